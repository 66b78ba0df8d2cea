/*
 * Lists the user's resolutions for one year, or for all years, under a toolbar year spinner, an ad
 * banner and a tabbed fragment. onCreate opens the database, fills the spinner, loads the current
 * year's records into the records list and adds the fragment once under a fixed tag. Changing the
 * spinner sets selectedYear and calls refreshLists, which reloads that same list and tells the
 * fragment found by that tag to redraw. onActivityResult handles the edit screen (request 1) and a
 * record's action screen (request 2), refreshing after changes and opening the edit screen when
 * asked.
 */
package com.velvitia.resolution;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import ads.AdBannerManager;

import app.ui.AllListsTabsFragment;
import app.ui.AppUtil;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Calendar;

public class AllListsActivity extends AppCompatActivity {
    private ResolutionDbHelper database;                //사용자의 계획 데이터를 DB
    private AdBannerManager adBannerManager;         //Admob 광고
    /**
     * Created once in onCreate and then passed back to loadByYear on every refresh, so code that
     * got it through getRecords keeps holding the same list object.
     */
    private ArrayList<Resolution> records = null;      //사용자의 전체 계획
    private ArrayAdapter<String> yearAdapter;

    /**
     * Public so other code can read which year is shown; any nonzero value is a calendar year
     * passed straight to loadByYear.
     */
    public int selectedYear = 0;    //선택된 연도 (0은 전체 연도)

    public ResolutionDbHelper getDatabase() {
        return database;
    }

    public ArrayList<Resolution> getRecords() {
        return records;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_lists);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        adBannerManager = new AdBannerManager();
        adBannerManager.load(this,
                R.id.bannerAdContainer, getResources().getString(R.string.admobBannerUnitId));
        database = new ResolutionDbHelper(this);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);  //Up(위로가기) 네비게이션 표시

        // Entry 0 is the all-years label and entries 1 to 190 are the years 2010 to 2199, so any
        // position p above 0 stands for year p + 2009; the listener below relies on the same
        // offset.
        ArrayList<String> years = new ArrayList<String>();
        years.add(getString(R.string.the_entire_year));
        int firstYear = 2010;
        int lastYear = 2199;
        for(int year = firstYear; year <= lastYear; year++) {
            // The language code is checked on each pass; for "ko" a year reads like "2025년",
            // otherwise like "Year 2025".
            if(AppUtil.getLanguageCode(this).equals("ko")) {
                years.add(Integer.toString(year) + "년");
            }else{
                years.add("Year " + Integer.toString(year));
            }

        }

        yearAdapter = new ArrayAdapter<String>(this,R.layout.my_simple_spinner_item, years);
        yearAdapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);

        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);

        final Spinner yearSpinner = (Spinner) findViewById(R.id.spinner_toolbar);
        yearSpinner.setAdapter(yearAdapter);
        // Maps the current year to its position: in 2025 this is 2025 - 2010 + 1 = 16, and the
        // bounds check leaves the spinner on its default first entry for years outside 2010 to
        // 2199.
        int selection = thisYear - firstYear + 1;
        if(selection >= 0 && selection < years.size()) yearSpinner.setSelection(selection);
        yearSpinner.setOnItemSelectedListener(yearSelectedListener);

        // The first load uses the current calendar year directly, so records is filled before the
        // fragment is created.
        selectedYear = now.get(Calendar.YEAR);
        records = new ArrayList<Resolution>();
        database.loadByYear(selectedYear, records);

        // On recreation the fragment manager restores the existing fragment under the same tag, so
        // a new one is added only on first creation.
        if (savedInstanceState == null) {
            // Add frag
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragmentAreaLayout,
                    new AllListsTabsFragment(), "AllListsSlidingTabsFragment");
            transaction.commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_all_lists, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the database helper and the banner created in onCreate.
        database.close();
        adBannerManager.destroy(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // AppUtil.decrement here and AppUtil.increment in onResume are kept paired, one call on
        // each pause and each resume.
        AppUtil.decrement();
        adBannerManager.pause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        AppUtil.increment();
        adBannerManager.resume(this);
    }

    /**
     * Years 스피너 변경되었을때 리스너
     */
    private AdapterView.OnItemSelectedListener yearSelectedListener = new AdapterView
            .OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            AppUtil.logKeyValue("SelectedYear", String.format("%d", position + 2010 - 1));
            // Position 0 is the all-years entry and gives 0; any other position p gives p + 2009,
            // so position 16 gives 2025.
            if(position == 0) selectedYear = 0;
            else selectedYear = position + 2010 - 1;
            refreshLists();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    public void refreshLists() {
        // Fills the shared records list for selectedYear, then finds the fragment by the tag used
        // in onCreate and tells it to refresh, so the two tag strings must match.
        database.loadByYear(selectedYear, records);
        AllListsTabsFragment tabsF = (AllListsTabsFragment) getSupportFragmentManager()
                .findFragmentByTag("AllListsSlidingTabsFragment");
        tabsF.refreshAllLists();
    }       //refreshLists

    /**
     * SNS 공유창을 띄운다
     *
     * @param selRecord 공유할 계획
     */
    public void shareRecord(final Resolution selRecord) {
        if(selRecord == null) return;

        Intent intent = new Intent(this, ShareResolutionPopupActivity.class);
        selRecord.putExtrasInto(intent); // 인텐트에 값을 넣음
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        /*
         * requestCode 1: 계획 추가/편집 후 EditPlanActivity 에서
         * requestCode 2: 선택한 계획의 처리 결과
         */
        int selectedRecordId = -1;
        AppUtil.logKeyValue("AllListsActivity", "***********onActivityResult**************");
        super.onActivityResult(requestCode, resultCode, intent);
        // Request 1 refreshes only on RESULT_OK; a dbResult of 1 shows the saved message, 2 shows
        // the no-change message, and any other value, including a missing extra read as 0, shows
        // none but still refreshes.
        switch(requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    int dbResult = intent.getIntExtra("dbResult", 0);
                    switch (dbResult) {
                        case 1:
                            Toast.makeText(this, R.string.save_completed, Toast.LENGTH_SHORT)
                                    .show();
                            break;
                        case 2:
                            Toast.makeText(this, R.string.no_content_changed, Toast.LENGTH_SHORT)
                                    .show();
                            break;
                    }
                    refreshLists();
                }
                break;
            case 2:
                // A screen closed without a result brings no intent, and nothing changed.
                if (intent == null) break;
                selectedRecordId = intent.getIntExtra("recordId", -1);
                boolean isStateChanged = false;
                boolean needRunEdit = false;

                // Each flag counts only when it equals 1; when both the state-change and delete
                // flags are set, isStateChanged keeps the delete branch from reloading the list a
                // second time.
                if (intent.getIntExtra("RESPONSE_FLAG_STATE_CHANGED", 0) == 1) {
                    isStateChanged = true;
                    refreshLists();
                }

                if( intent.getIntExtra("RESPONSE_FLAG_DELETE", 0) == 1) {
                    String selTitle = intent.getStringExtra("title");
                    Toast.makeText(this,
                            String.format(getString(R.string.title_record_deleted), selTitle),
                            Toast.LENGTH_SHORT).show();
                    if(!isStateChanged) refreshLists();
                }

                if( intent.getIntExtra("RESPONSE_FLAG_RUN_EDIT", 0) == 1) {
                    needRunEdit = true;
                }

                // The edit screen is opened for the same record id with mode 1 under request 1, so
                // its result comes back through the first case and refreshes the list.
                if(needRunEdit) {
                    Intent eIntent = new Intent(this, EditPlanActivity.class);
                    eIntent.putExtra("recordId", selectedRecordId);
                    eIntent.putExtra("mode", 1);
                    startActivityForResult(eIntent, 1);
                }
                break;
        }

    }
}
