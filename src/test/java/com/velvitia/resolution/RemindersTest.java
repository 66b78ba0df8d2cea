/*
 * Tests the daily reminders end to end. Alarm switches and times kept in the AppSettings
 * preferences are shown and changed on the settings screen, and each change is stored and
 * scheduled with AlarmManager. A firing alarm posts a notification listing today's plans. Alarms
 * are found by their PendingIntent request codes, 17201 to 17203 for alarms 1 to 3. They are
 * compared in whole seconds with the next time the clock shows the set hour and minute.
 */
package com.velvitia.resolution;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

    /** Seconds of the next time the clock shows hour:minute. */
    private static long next(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        // Milliseconds are not cleared, so both sides are compared in whole seconds. A time at or
        // before now moves to tomorrow, so at 10:00 next(7, 0) is 7:00 tomorrow.
        if (c.getTimeInMillis() / 1000 <= System.currentTimeMillis() / 1000) c.add(Calendar.DATE, 1);
        return c.getTimeInMillis() / 1000;
    }

    /** Seconds at which the slot's exact idle-proof alarm fires, -1 when it holds none. */
    private long alarmAt(int requestCode) {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            // Only an exact RTC_WAKEUP alarm allowed while idle counts, and other alarms with the
            // same request code are skipped.
            if (shadowOf(a.operation).getRequestCode() == requestCode && a.allowWhileIdle
                    && a.type == AlarmManager.RTC_WAKEUP) return a.triggerAtTime / 1000;
        }
        return -1;
    }

    private static String rows(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // A 480x800 layout binds view holders for the three alarm rows read below. Each row is
        // written as label, on or off, and the shown time.
        list.layout(0, 0, 480, 800);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            CheckBox box = row.findViewById(R.id.alarmUseCheckBox);
            s.append(box.getText()).append(box.isChecked() ? " on " : " off ")
                    .append(((TextView) row.findViewById(R.id.alarmTimeTextView)).getText()).append('|');
        }
        return s.toString();
    }

    @Test
    public void settingsShowStoredAlarmsAndStoreAndScheduleEachChange() {
        // Alarm 2 is preset on at 8:30. Alarms 1 and 3 keep their defaults, on at 7:00 and off at
        // 19:00, as the first row check shows.
        context.getSharedPreferences("AppSettings", 0).edit().putBoolean("Remind_Use_Alarm_2", true)
                .putInt("Remind_Alarm_2_Hour", 8).putInt("Remind_Alarm_2_Min", 30).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.btnSettings).performClick();
        RecyclerView list = SplashActivityTest.follow(splash, AppSettingsActivity.class).findViewById(R.id.alarmRecyclerView);
        assertEquals("Alarm 1 on AM 7:00|Alarm 2 on AM 8:30|Alarm 3 off PM 7:00|", rows(list));

        // Alarm 1 is switched off and alarm 3 on, and alarm 2's time button opens a picker set to
        // its stored 8:30.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.alarmUseCheckBox).performClick();
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.alarmUseCheckBox).performClick();
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.alarmImageButton).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals("8:30", shadowOf(picker).getHourOfDay() + ":" + shadowOf(picker).getMinute());
        // This is one hour before the current hour, so the new time at 5 past is mostly already
        // past today and next() moves it to tomorrow. At hour 0 it gives 23:05, later today.
        int hour = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 23) % 24;
        picker.updateTime(hour, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String shown = "Alarm 1 off AM 7:00|Alarm 2 on " + app.ui.AppUtil.formatTime(context, hour, 5) + "|Alarm 3 on PM 7:00|";
        assertEquals(shown, rows(list));

        // The switched-off alarm has no scheduled alarm, and each switched-on alarm fires at the
        // next time of day it shows.
        assertEquals(Arrays.asList(-1L, next(hour, 5), next(19, 0)),
                Arrays.asList(alarmAt(17201), alarmAt(17202), alarmAt(17203)));
        // A new settings screen shows the same rows, so every change was stored.
        assertEquals(shown, rows(Robolectric.buildActivity(AppSettingsActivity.class).setup().get()
                .findViewById(R.id.alarmRecyclerView)));
    }

    /**
     * Titles are URL-encoded before storing. runDay is a Calendar day of week, 1 for Sunday,
     * matching days[runDay - 1], and 0 sets no run day. The first period value is the start date
     * and the second the end date, in days from today.
     */
    private static void plan(String title, int priority, int state, int reminder, int runDay, int... period) {
        ContentValues v = new ContentValues();
        v.put("title", URLEncoder.encode(title, StandardCharsets.UTF_8));
        v.put("priority", priority);
        v.put("run_state", state);
        v.put("use_reminder", reminder);
        String[] days = {"sun", "mon", "tue", "wed", "thu", "fri", "sat"};
        for (int d = 0; d < 7; d++) v.put("run_day_of_week_" + days[d], runDay == d + 1 ? 1 : 0);
        for (int i = 0; i < period.length; i++) {
            String name = i == 0 ? "start_date" : "end_date";
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DATE, period[i]);
            v.put("use_" + name, 1);
            v.put(name + "_year", c.get(Calendar.YEAR));
            v.put(name + "_month", c.get(Calendar.MONTH));
            v.put(name + "_day", c.get(Calendar.DAY_OF_MONTH));
        }
        try (SQLiteDatabase db = new ResolutionDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase()) {
            db.insert("plan_data", null, v);
        }
    }

    private Notification notification() {
        shadowOf(Looper.getMainLooper()).idle();
        // The plans notification is posted with id 1.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    private static String lines(Notification n) {
        return Arrays.toString(NotificationCompat.getExtras(n).getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
    }

    @Test
    public void alarmPostsTodaysPlansByPriorityOpeningSplashAndSchedulesAgain() throws Exception {
        // Starting the splash screen schedules the reminder alarm that is fired below.
        Robolectric.buildActivity(SplashActivity.class).setup();
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        plan("Walk", 2, 0, 1, today, -2, 2);
        plan("Read a book", 5, 2, 1, 0);
        plan("Stretch", 9, 4, 1, 0);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // Before it fires, slot 17201 holds no exact idle alarm.
        assertEquals(-1, alarmAt(17201));

        alarm.operation.send(context, 0, null);
        Notification n = notification();
        // Plans are listed under a heading, higher priority first, so Read a book at 5 comes
        // before Walk at 2. Stretch, with run_state 4, is left out. Read a book has no run day and
        // no period yet is listed, while Walk runs today within its period.
        assertEquals("[Today's plans,     ✓ Read a book,     ✓ Walk]", lines(n));
        assertEquals(SplashActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // Firing schedules alarm 1 again for the next 7:00.
        assertEquals(next(7, 0), alarmAt(17201));
    }

    @Test
    public void plansFinishedUnremindedOrOutOfPeriodOrRunDayLeaveNoPlansToday() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Each plan is left out for one reason: run_state 3 or 4, use_reminder 0, a period that
        // starts in two days or ended two days ago, or a run day of tomorrow.
        plan("Failed", 5, 3, 1, 0);
        plan("Done", 5, 4, 1, 0);
        plan("Quiet", 5, 0, 0, today);
        plan("Later", 5, 0, 1, 0, 2, 5);
        plan("Over", 5, 0, 1, 0, -5, -2);
        // today % 7 + 1 is tomorrow's day of week, wrapping Saturday, 7, to Sunday, 1.
        plan("Tomorrow", 5, 0, 1, today % 7 + 1);

        // A broadcast to the receiver posts the notification directly, and with no plan left it
        // shows the no-plans line.
        context.sendBroadcast(new Intent(context, PopupPlanNotiReceiver.class));
        assertEquals("[Today's plans, There are no plans today.]", lines(notification()));
    }
}
