/*
 * Handles the reminder broadcast: reads all plans by descending priority, keeps those that count
 * as running today, and posts one inbox-style notification listing their titles. Plans are
 * filtered twice: loadTodaysPlans keeps rows inside their date range that have a run day and a
 * running state, then onReceive keeps only titled rows with reminders switched on. After posting,
 * it asks ReminderScheduler to schedule every reminder again.
 */
package com.velvitia.resolution;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import app.ui.AppUtil;
import app.ui.ReminderScheduler;

import java.util.ArrayList;
import java.util.Calendar;

import androidx.core.app.NotificationCompat;

public class PopupPlanNotiReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Logs the counter that activities raise in onResume and lower in onPause.
        AppUtil.logKeyValue("PopupPlanNotiReceiver", String.format("MainActivity State : %d", AppUtil.getCount()));

        // 오늘 알람으로 간주되는 플랜들 가져오기.
        ArrayList<Resolution> plans = loadTodaysPlans(context);

        // 가져온 Plan 들 이름으로 표시.
        ArrayList<String> plansTitles = new ArrayList<>();
        if (plans != null) {
            for (int i = 0; i < plans.size(); ++i) {
                String title = plans.get(i).title;
                boolean enable = plans.get(i).useReminder;
                // A plan is listed only when it has a title and its reminder is switched on; the
                // notification is posted even when no plan is left.
                if (title != null && enable) {
                    plansTitles.add(title);
                }
            }
        }

        showNotification(context, plansTitles);

        // Runs after the notification, so the next alarms are set even when no plan was listed.
        ReminderScheduler.scheduleAllReminders(context);
    }

    private ArrayList<Resolution> loadTodaysPlans(Context context) {
        ResolutionDbHelper databaseHelper = new ResolutionDbHelper(context);
        ArrayList<Resolution> plansToday = new ArrayList<>();

        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        try {
            String sql = "SELECT * FROM plan_data ORDER BY priority DESC;";
            Cursor cursor = db.rawQuery(sql, null);

            int todayYear = Calendar.getInstance().get(Calendar.YEAR);
            int todayMonth = Calendar.getInstance().get(Calendar.MONTH);
            int todayDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

            while (cursor.moveToNext()) {
                Resolution resolution = databaseHelper.fromCursor(cursor);

                // An unused start or end date leaves its difference at 0, which passes both tests
                // below.
                int startDateDiff = 0;
                if (resolution.useStartDate) {
                    startDateDiff = AppUtil.daysBetween(todayYear, todayMonth, todayDay,
                            resolution.startDateYear, resolution.startDateMonth, resolution.startDateDay);
                }

                int endDateDiff = 0;
                if (resolution.useEndDate) {
                    endDateDiff = AppUtil.daysBetween(todayYear, todayMonth, todayDay,
                            resolution.endDateYear, resolution.endDateMonth, resolution.endDateDay);
                }

                // Keeps a row when its start difference is zero or negative, its end difference is
                // zero or positive, nextRunDayOfWeek is positive (99 included) and its state
                // counts as running.
                if (startDateDiff <= 0 && endDateDiff >= 0 && resolution.nextRunDayOfWeek() > 0) {
                    if (resolution.isRunningState())
                        plansToday.add(resolution);
                }
                AppUtil.logKeyValue("Record:",
                        String.format("ID:%d, Title:%s (diff Day:%d)",
                                resolution.id, resolution.title, endDateDiff));
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The database is closed even when reading a row throws; the exception is only
            // printed, and the plans gathered so far are returned.
            db.close();
        }

        databaseHelper.close();

        return plansToday;
    }

    private void showNotification(Context context, ArrayList<String> plansTitles) {
        // Notification 표시
        final String NOTIFICATION_ID = "todays_resolution";
        NotificationManager notificationMgr = (NotificationManager)context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Intent activityIntent = new Intent(context, SplashActivity.class);
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // A tap opens SplashActivity; request code 0 with FLAG_UPDATE_CURRENT reuses one pending
        // intent for every notification.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, NOTIFICATION_ID);
        mBuilder.setSmallIcon(R.drawable.ic_notification);
        mBuilder.setWhen(System.currentTimeMillis());
        mBuilder.setContentTitle(context.getString(R.string.app_name));
        // The collapsed text depends on whether any title survived the filtering.
        mBuilder.setContentText(plansTitles != null && plansTitles.size() > 0 ?
                context.getString(R.string.Notification_title) :
                context.getString(R.string.Notification_no_plans_today));
        mBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
        mBuilder.setContentIntent(pIntent);
        mBuilder.setAutoCancel(true);

        NotificationCompat.InboxStyle inboxStyle =
                new NotificationCompat.InboxStyle(mBuilder);
        inboxStyle.addLine(context.getString(R.string.Notification_title));
        // Example: two titles give a count of 2 and the lines header, "    ✓ A" and "    ✓ B"; no
        // titles give the no-plans line and a count of 0.
        if (plansTitles != null && plansTitles.size() > 0) {
            // 제목 리스트 개수 표시
            mBuilder.setNumber(plansTitles.size());

            // 제목 리스트를 추가
            for (int i = 0; i < plansTitles.size(); ++i) {
                inboxStyle.addLine(new StringBuffer().append("    ✓ ").append(plansTitles.get(i)));
            }
        } else {
            inboxStyle.addLine(context.getString(R.string.Notification_no_plans_today));

            // 개수를 숫자 0으로 표시
            mBuilder.setNumber(0);
        }

        inboxStyle.setSummaryText(context.getString(R.string.Detail_and_more));

        mBuilder.setStyle(inboxStyle);

        // Channels exist only from Android O on, so the channel id, equal to NOTIFICATION_ID, is
        // attached only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder.setChannelId(NOTIFICATION_ID);
        }

        // A fixed id makes each new notification replace the previous one instead of stacking.
        int uniqueId =  1;
        notificationMgr.notify(uniqueId, mBuilder.build());
    }
}
