/*
 * Builds three rows through AlarmAdapter, each reading its switch and time from SettingsState, and
 * writes every change back under keys built from the alarm number. The adapter reports 0-based
 * positions and each handler adds one before building a key, so the row at position 0 is alarm 1.
 * After each write the whole reminder schedule is rebuilt from the stored values, not only the
 * alarm that changed. The writes use apply, which updates the in-memory preferences at once, so
 * the rescheduling that follows already sees the new value.
 */
package com.velvitia.resolution;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateFormat;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.AlarmAdapter;
import app.ui.ReminderScheduler;

/**
 * Reminder settings: the three daily alarms, each switched on or off and set to a time. Every
 * change is stored in the preferences that ReminderScheduler reads, and the alarms are scheduled
 * again at once.
 */
public class AppSettingsActivity extends AppCompatActivity implements AlarmAdapter.AlarmListener {
    private SettingsState settings;
    private AlarmAdapter alarmAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_settings);

        settings = new SettingsState(this);
        // The row count of 3 must not pass the length of DEFAULT_HOURS, because getHour indexes
        // that array with alarm - 1.
        alarmAdapter = new AlarmAdapter(this, settings, 3, this);
        RecyclerView recyclerView = findViewById(R.id.alarmRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(alarmAdapter);
    }

    @Override
    public void onAlarmChecked(int position, boolean isChecked) {
        // Position 1, for example, writes "Remind_Use_Alarm_2". The row is not rebound here
        // because its switch already shows the new state.
        settings.preferences.edit().putBoolean(SettingsState.useKey(position + 1), isChecked).apply();
        ReminderScheduler.scheduleAllReminders(this);
    }

    @Override
    public void onAlarmEdit(final int position) {
        // Held in a final local so the picker's callback builds the same 1-based keys after the
        // dialog closes.
        final int alarm = position + 1;
        // The picker opens on the stored time, or on the default hour and minute 0, and uses 12-
        // or 24-hour display as the device is set.
        new TimePickerDialog(this, (view, hour, minute) -> {
            settings.preferences.edit()
                    .putInt(SettingsState.hourKey(alarm), hour)
                    .putInt(SettingsState.minKey(alarm), minute)
                    .apply();
            ReminderScheduler.scheduleAllReminders(this);
            // Only the edited row is rebound, so it shows the time just stored.
            alarmAdapter.notifyItemChanged(position);
        }, settings.getHour(alarm), settings.getMin(alarm), DateFormat.is24HourFormat(this)).show();
    }

    /**
     * Reads the alarm settings from the "AppSettings" preferences, with ReminderScheduler's
     * defaults: alarm 1 on at 7:00, alarm 2 off at 12:00 and alarm 3 off at 19:00.
     */
    public static final class SettingsState {
        /**
         * Indexed by alarm - 1; an alarm number outside 1 to 3 throws in getHour.
         */
        private static final int[] DEFAULT_HOURS = {7, 12, 19};
        final SharedPreferences preferences;

        SettingsState(Context context) {
            preferences = context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
        }

        static String useKey(int alarm) {
            return "Remind_Use_Alarm_" + alarm;
        }

        static String hourKey(int alarm) {
            return "Remind_Alarm_" + alarm + "_Hour";
        }

        static String minKey(int alarm) {
            return "Remind_Alarm_" + alarm + "_Min";
        }

        boolean isEnabled(int alarm) {
            // Only alarm 1 defaults to on.
            return preferences.getBoolean(useKey(alarm), alarm == 1);
        }

        int getHour(int alarm) {
            return preferences.getInt(hourKey(alarm), DEFAULT_HOURS[alarm - 1]);
        }

        int getMin(int alarm) {
            // Every alarm defaults to minute 0, so the default times fall on the hour.
            return preferences.getInt(minKey(alarm), 0);
        }

        /**
         * These public accessors fix the alarm number and pass it to the package-private readers.
         */
        public boolean isAlarm1Enabled() {
            return isEnabled(1);
        }

        public int getAlarm1Hour() {
            return getHour(1);
        }

        public int getAlarm1Min() {
            return getMin(1);
        }

        public boolean isAlarm2Enabled() {
            return isEnabled(2);
        }

        public int getAlarm2Hour() {
            return getHour(2);
        }

        public int getAlarm2Min() {
            return getMin(2);
        }

        public boolean isAlarm3Enabled() {
            return isEnabled(3);
        }

        public int getAlarm3Hour() {
            return getHour(3);
        }

        public int getAlarm3Min() {
            return getMin(3);
        }
    }
}
