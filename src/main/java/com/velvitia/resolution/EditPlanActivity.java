/*
 * In edit mode the stored row is read once into original and into the working plan; showPlan
 * copies plan onto the widgets, and save reads the widgets back into plan. Save then turns plan
 * into column values and compares them with the values built from original, which is how an edit
 * that changes nothing is detected without a write. The two Calendars hold the dates the buttons
 * show; they reach plan only when their box is ticked. Any change also stamps the decided date,
 * and a new plan is inserted with run_state and result_state 0.
 */
package com.velvitia.resolution;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.AppUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Adds a plan, or with the extras "recordId" and "mode" 1 edits that plan_data row. It finishes
 * with RESULT_OK and the int extra "dbResult": 1 when the plan was saved, 2 when an edit changed
 * nothing. A plan without a title is refused, because fromCursor cannot read a null title.
 */
public class EditPlanActivity extends AppCompatActivity {
    /**
     * The working copy the form reads from and writes to; while adding it keeps the defaults of a
     * new Resolution.
     */
    private final Resolution plan = new Resolution();
    // The stored row while editing; null while adding.
    private Resolution original = null;
    /**
     * Both dates start as today and are only overwritten in showPlan when the plan uses them, so
     * an unused date's button shows today.
     */
    private final Calendar startDate = Calendar.getInstance();
    private final Calendar endDate = Calendar.getInstance();
    private ResolutionDbHelper databaseHelper;

    private EditText etTitle;
    private EditText etDesc;
    private Spinner spItemType;
    private CheckBox cbStartDate;
    private CheckBox cbEndDate;
    private LinearLayout runDaysLayout;
    private CheckBox cbReminder;
    private RatingBar rbarPriority;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_plan);
        databaseHelper = new ResolutionDbHelper(this);

        etTitle = findViewById(R.id.etTitle);
        etDesc = findViewById(R.id.etDesc);
        spItemType = findViewById(R.id.spItemType);
        cbStartDate = findViewById(R.id.cbStartDate);
        cbEndDate = findViewById(R.id.cbEndDate);
        runDaysLayout = findViewById(R.id.runDaysLayout);
        cbReminder = findViewById(R.id.cbReminder);
        rbarPriority = findViewById(R.id.rbarPriority);

        ArrayList<String> typeNames = new ArrayList<>();
        // Types 0 to 4 are added in order, so a spinner position equals an itemType and
        // setSelection and getSelectedItemPosition need no mapping.
        for (int i = 0; i <= 4; i++) {
            typeNames.add(Resolution.getItemTypeName(this, i));
        }
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(this, R.layout.my_simple_spinner_item, typeNames);
        typeAdapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
        spItemType.setAdapter(typeAdapter);

        // Without mode 1 the screen adds. If no row has the given id (recordId defaults to -1),
        // original stays null and save inserts a new row.
        if (getIntent().getIntExtra("mode", 0) == 1) {
            loadRecord(getIntent().getIntExtra("recordId", -1));
        }
        showPlan();

        setupDateButton((Button) findViewById(R.id.btnStartDate), startDate, cbStartDate);
        setupDateButton((Button) findViewById(R.id.btnEndDate), endDate, cbEndDate);
        findViewById(R.id.btnSave).setOnClickListener(v -> save());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The helper lives as long as the screen, so loadRecord and save can open databases from
        // it.
        databaseHelper.close();
    }

    private void loadRecord(int id) {
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM plan_data WHERE _id=?", new String[]{String.valueOf(id)});
        // Only the first matching row is read. original keeps the stored values for save's
        // comparison, while edits go to plan.
        if (cursor.moveToNext()) {
            original = databaseHelper.fromCursor(cursor);
            original.copyTo(plan);
        }
        cursor.close();
    }

    private void showPlan() {
        etTitle.setText(plan.title);
        etDesc.setText(plan.description);
        spItemType.setSelection(plan.itemType);
        cbStartDate.setChecked(plan.useStartDate);
        if (plan.useStartDate) {
            // Stored months are 0-based like Calendar's, so they are set without adjustment.
            startDate.set(plan.startDateYear, plan.startDateMonth, plan.startDateDay);
        }
        cbEndDate.setChecked(plan.useEndDate);
        if (plan.useEndDate) {
            endDate.set(plan.endDateYear, plan.endDateMonth, plan.endDateDay);
        }
        for (int i = 0; i < 7; i++) {
            // runDaysLayout must hold at least seven CheckBoxes, Sunday first: Calendar.SUNDAY is
            // 1, so i = 2 gives Calendar.TUESDAY and runDaysOfWeek[2].
            CheckBox day = (CheckBox) runDaysLayout.getChildAt(i);
            day.setText(AppUtil.getWeekdayInitial(this, Calendar.SUNDAY + i));
            day.setChecked(plan.runDaysOfWeek[i]);
        }
        cbReminder.setChecked(plan.useReminder);
        rbarPriority.setRating(plan.priority);
    }

    /**
     * The button shows the date and opens a picker on it. Picking a date also ticks its box.
     */
    private void setupDateButton(final Button button, final Calendar date, final CheckBox useBox) {
        button.setText(formatDate(date));
        button.setOnClickListener(v -> new DatePickerDialog(this, (picker, year, month, day) -> {
            // The picker's month is 0-based, the same as Calendar's, so the value passes straight
            // through.
            date.set(year, month, day);
            useBox.setChecked(true);
            button.setText(formatDate(date));
        }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH)).show());
    }

    private String formatDate(Calendar date) {
        return AppUtil.formatDate(this, true,
                date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
    }

    private void save() {
        // Trimming makes a title of only spaces count as empty.
        String title = etTitle.getText().toString().trim();
        if (title.length() == 0) {
            Toast.makeText(this, R.string.Please_enter_a_title, Toast.LENGTH_SHORT).show();
            return;
        }
        plan.title = title;
        plan.description = etDesc.getText().toString().trim();
        plan.itemType = spItemType.getSelectedItemPosition();
        plan.useStartDate = cbStartDate.isChecked();
        // An unticked date leaves plan's earlier date fields as they were; toValues still writes
        // them, with the use flag at 0.
        if (plan.useStartDate) {
            plan.startDateYear = startDate.get(Calendar.YEAR);
            plan.startDateMonth = startDate.get(Calendar.MONTH);
            plan.startDateDay = startDate.get(Calendar.DAY_OF_MONTH);
        }
        plan.useEndDate = cbEndDate.isChecked();
        if (plan.useEndDate) {
            plan.endDateYear = endDate.get(Calendar.YEAR);
            plan.endDateMonth = endDate.get(Calendar.MONTH);
            plan.endDateDay = endDate.get(Calendar.DAY_OF_MONTH);
        }
        for (int i = 0; i < 7; i++) {
            plan.runDaysOfWeek[i] = ((CheckBox) runDaysLayout.getChildAt(i)).isChecked();
        }
        plan.useReminder = cbReminder.isChecked();
        // The cast drops any fraction, so a rating of 3.5 is saved as 3.
        plan.priority = (int) rbarPriority.getRating();

        ContentValues values = toValues(plan);
        int dbResult = 1;
        // ContentValues equality compares every key and value, so any edited field, even only a
        // date that is not in use, counts as a change. The decided date is not part of toValues,
        // so it cannot cause a difference.
        if (original != null && toValues(original).equals(values)) {
            dbResult = 2;
        } else {
            // The decided date is the day the plan was last saved. Months are 0-based.
            Calendar today = Calendar.getInstance();
            // The decided date is written only when something changed, so an unchanged edit keeps
            // its old date.
            values.put("use_decided_date", 1);
            values.put("decided_date_year", today.get(Calendar.YEAR));
            values.put("decided_date_month", today.get(Calendar.MONTH));
            values.put("decided_date_day", today.get(Calendar.DAY_OF_MONTH));
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            if (original != null) {
                db.update("plan_data", values, "_id=?", new String[]{String.valueOf(original.id)});
            } else {
                // Only new plans get these states; an update leaves the stored run and result
                // states as they are.
                values.put("run_state", 0);
                values.put("result_state", 0);
                db.insert("plan_data", null, values);
            }
        }
        setResult(RESULT_OK, new Intent().putExtra("dbResult", dbResult));
        finish();
    }

    /**
     * The columns this screen edits. Text is stored URL-encoded as UTF-8, as fromCursor reads it.
     */
    private static ContentValues toValues(Resolution r) {
        String[] days = {"sun", "mon", "tue", "wed", "thu", "fri", "sat"};
        ContentValues values = new ContentValues();
        values.put("title", encode(r.title));
        // An empty and a missing description both give null, so they compare as equal in save.
        values.put("desc", r.description == null || r.description.length() == 0 ? null : encode(r.description));
        values.put("item_type", r.itemType);
        values.put("use_start_date", r.useStartDate ? 1 : 0);
        values.put("start_date_year", r.startDateYear);
        values.put("start_date_month", r.startDateMonth);
        values.put("start_date_day", r.startDateDay);
        values.put("use_end_date", r.useEndDate ? 1 : 0);
        values.put("end_date_year", r.endDateYear);
        values.put("end_date_month", r.endDateMonth);
        values.put("end_date_day", r.endDateDay);
        for (int i = 0; i < 7; i++) {
            // Index 0 gives the column run_day_of_week_sun, matching runDaysOfWeek[0] as Sunday.
            values.put("run_day_of_week_" + days[i], r.runDaysOfWeek[i] ? 1 : 0);
        }
        values.put("use_reminder", r.useReminder ? 1 : 0);
        values.put("priority", r.priority);
        return values;
    }

    private static String encode(String text) {
        try {
            // URLEncoder turns spaces into "+", so "Read books" is stored as "Read+books".
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported on the Java platform, so the checked exception is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }
}
