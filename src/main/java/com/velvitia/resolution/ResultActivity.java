/*
 * Hosts the results tabs fragment under a toolbar, along with a banner ad and a year spinner.
 * onCreate fills the spinner with labels from 2010 to the current year, selects the current year,
 * and adds the tabs fragment once under its tag. Picking a spinner entry turns its position back
 * into a year and pushes it to that fragment. applyQuickSelect sets the header and spinner
 * visibility for four quick choices. The lifecycle callbacks forward pause, resume and destroy to
 * the banner manager and keep AppUtil.increment and decrement in pairs.
 */
package com.velvitia.resolution;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ads.AdBannerManager;
import app.ui.AppUtil;
import app.ui.ResultTabsFragment;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 결과 액티비티
 */
public class ResultActivity extends AppCompatActivity {
    // 광고
    private AdBannerManager bannerAd;

    // 표시년도
    public int queryYear = 0;

    // Spinner
    private ArrayAdapter<String> yearAdapter;

    /**
     * Finds the fragment by the tag used in onCreate's transaction. It must already be attached as
     * a ResultTabsFragment when a year is picked.
     */
    private void updateFragmentYear(int year) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment curFragment = fm.findFragmentByTag("ResultSlidingTabsFragment");
        ((ResultTabsFragment) curFragment).updateQueryYear(year);
    }

    /**
     * -99 shows the select prompt and -1 the whole-year label. Any other value shows a localized
     * year: 2023 becomes "2023년" in Korean and "Year 2023" otherwise.
     */
    public void setYearHeader(int tmpYear) {
        TextView header = findViewById(R.id.tvYearHeader);
        if (tmpYear == -99) {
            header.setVisibility(View.VISIBLE);
            header.setText(R.string.Select_);
        } else {
            header.setVisibility(View.VISIBLE);
            if (tmpYear == -1) {
                header.setText(R.string.the_entire_year);
            } else {
                if (AppUtil.getLanguageCode(this).equals("ko")) {
                    header.setText(Integer.toString(tmpYear) + "년");
                } else {
                    header.setText("Year " + Integer.toString(tmpYear));
                }
            }
        }
    }

    public void setSpinnerVisible(boolean visible) {
        Spinner spinner = findViewById(R.id.spinner_toolbar);
        spinner.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Choices 0 and 1 show this year and last year, 2 shows the entire year, and 3 shows the
     * select prompt. Only choice 3 makes the spinner visible, and other values change nothing.
     * Only the header and spinner change; queryYear and the fragment are left as they are.
     */
    public void applyQuickSelect(int quickSelect) {
        Calendar tmp = Calendar.getInstance();
        switch (quickSelect) {
            case 0:
                setYearHeader(tmp.get(Calendar.YEAR));
                setSpinnerVisible(false);
                break;
            case 1:
                setYearHeader(tmp.get(Calendar.YEAR) - 1);
                setSpinnerVisible(false);
                break;
            case 2:
                setYearHeader(-1);
                setSpinnerVisible(false);
                break;
            case 3:
                setYearHeader(-99);
                setSpinnerVisible(true);
                break;
        }//switch
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_results);

        // 툴바를 AppCompatActivity 의 ActionBar로 지정한다.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        bannerAd = new AdBannerManager();
        bannerAd.load(this, R.id.bannerAdContainer, getResources().getString(R.string.admobBannerUnitId));

        // 버튼 활성화
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // 2010 ~ 현재년도까지만 표시
        final int startYear = 2010;
        int endYear = Calendar.getInstance().get(Calendar.YEAR);
        // Years 설정
        ArrayList<String> selectableYears = new ArrayList<String>();
        // One entry per year, so position p stands for year 2010 + p, the mapping the spinner
        // listener reverses.
        for (int i = startYear; i <= endYear; i++) {
            if (AppUtil.getLanguageCode(this).equals("ko")) {
                selectableYears.add(Integer.toString(i) + "년");
            } else {
                selectableYears.add("Year " + Integer.toString(i));
            }
        }
        yearAdapter = new ArrayAdapter<String>(this, R.layout.my_simple_spinner_item, selectableYears);
        yearAdapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);

        final Calendar cal = Calendar.getInstance();

        // initialize spinners
        Spinner spinner = findViewById(R.id.spinner_toolbar);
        spinner.setAdapter(yearAdapter);

        // With 2010 as the start, a current year 12 later gives idx 12, the last of 13 entries.
        // The bounds check skips the selection if the clock reads a year before 2010.
        int idx = cal.get(Calendar.YEAR) - startYear;
        if (idx >= 0 && idx < selectableYears.size()) {
            spinner.setSelection(idx);
        }

        spinner.setOnItemSelectedListener(yearSelectedListener);

        queryYear = cal.get(Calendar.YEAR);

        AppUtil.logKeyValue("ResultActivity", "mQueryYear : " + Integer.toString(queryYear));

        // Only on first creation. After recreation the fragment manager restores the existing
        // fragment under the same tag.
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.replace(R.id.fragmentAreaLayout, new ResultTabsFragment(), "ResultSlidingTabsFragment");
            fragmentTransaction.commit();
        }

        // Runs after the spinner is set up, because it hides the spinner. The header starts on the
        // current year.
        applyQuickSelect(0); // select 금년 as default
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_results, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        bannerAd.destroy(this);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Kept in step with AppUtil.increment in onResume.
        AppUtil.decrement();

        bannerAd.pause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        AppUtil.increment();

        bannerAd.resume(this);
    }

    private AdapterView.OnItemSelectedListener yearSelectedListener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The 2010 here must match startYear in onCreate. For example, position 3 gives 2013.
            queryYear = position + 2010;

            AppUtil.logKeyValue("SelectedYear", "Year " + Integer.toString(queryYear));

            updateFragmentYear(queryYear);
        }

        public void onNothingSelected(AdapterView<?> parent) {
            // do nothing...
        }
    };
}
