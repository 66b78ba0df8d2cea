/*
 * Schedules up to three daily reminder alarms that broadcast to PopupPlanNotiReceiver, and creates
 * the notification channel for them. scheduleAllReminders reads each slot's on/off flag and time
 * from the "AppSettings" preferences. It then either arms an exact one-shot alarm at that time's
 * next occurrence or cancels the slot. Each slot is identified only by its request code, 17201 to
 * 17203. scheduleReminder and cancelAlarm both pair that code with the same receiver intent, so a
 * cancel matches the scheduled PendingIntent.
 */
package app.ui;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;

import com.velvitia.resolution.R;

import java.util.Calendar;

public class ReminderScheduler {


    private static void cancelAlarm(Context context, int alarmID) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, com.velvitia.resolution.PopupPlanNotiReceiver.class);
        // PendingIntents match on request code and intent component, so this rebuilds the one
        // scheduleReminder registered for alarmID. If no alarm was set, cancel has no effect.
        PendingIntent sender = PendingIntent.getBroadcast(context, alarmID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        manager.cancel(sender);
    }


    public static void createReminderChannel(Context context){
        // Channels exist only from API 26, so older versions create nothing. Calling again with
        // the same id keeps any importance the user has changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel("todays_resolution",
                    "Today's reminder.",
                    NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription(context.getString(R.string.notification_channel_description_reminder));
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.enableLights(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationChannel.enableVibration(true);
            notificationChannel.setShowBadge(false);

            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    public static void scheduleAllReminders(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
        // Defaults when nothing is stored: slot 1 on at 7:00, slots 2 and 3 off at 12:00 and
        // 19:00.
        boolean use_a1 = sharedPreferences.getBoolean("Remind_Use_Alarm_1", true);
        int a1_hour = sharedPreferences.getInt("Remind_Alarm_1_Hour", 7);
        int a1_min = sharedPreferences.getInt("Remind_Alarm_1_Min", 0);

        boolean use_a2 = sharedPreferences.getBoolean("Remind_Use_Alarm_2", false);
        int a2_hour = sharedPreferences.getInt("Remind_Alarm_2_Hour", 12);
        int a2_min = sharedPreferences.getInt("Remind_Alarm_2_Min", 0);

        boolean use_a3 = sharedPreferences.getBoolean("Remind_Use_Alarm_3", false);
        int a3_hour = sharedPreferences.getInt("Remind_Alarm_3_Hour", 19);
        int a3_min = sharedPreferences.getInt("Remind_Alarm_3_Min", 0);



        // 알림 설정
        if(use_a1) {
            // These request codes are the slot identities. Changing one would leave an alarm
            // already armed under the old code outside the reach of cancelAlarm.
            scheduleReminder(context, 17201, a1_hour, a1_min);
        }else{cancelAlarm(context, 17201);}

        if(use_a2) {
            scheduleReminder(context, 17202, a2_hour, a2_min);
        }else{cancelAlarm(context, 17202);}


        if(use_a3) {
            scheduleReminder(context, 17203, a3_hour, a3_min);
        }else{cancelAlarm(context, 17203);}


    }


    private static void scheduleReminder(Context context, int id, int hour, int minute) {
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id,
                new Intent(context, com.velvitia.resolution.PopupPlanNotiReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar calendar = Calendar.getInstance();

        // 고정된 시간으로 설정
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        // The date stays today and milliseconds keep their current value, which is why the
        // comparison below is at whole-second precision.
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);

        // 현재 시간을 초 단위의 정수로 변환
        long currentTimeInSeconds = System.currentTimeMillis() / 1000;

        // 알람 시간을 초 단위의 정수로 변환
        long alarmTimeInSeconds = calendar.getTimeInMillis() / 1000;

        // 알람 시간이 현재 시간보다 이전인 경우 다음 날로 설정
        if (alarmTimeInSeconds <= currentTimeInSeconds) {
            // A time not later than now moves to the same time tomorrow. At 08:30 with hour 7 the
            // alarm goes to 7:00 the next day, and a time equal to the current second also moves.
            calendar.add(Calendar.DATE, 1);
        }


        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Clears any alarm already registered under this PendingIntent before arming the new time.
        alarmManager.cancel(pendingIntent);
        // The alarm fires once, using wall-clock RTC_WAKEUP time, which wakes the device. It is
        // set exact and allowed during Doze from API 23, exact from 19, and with plain set below
        // that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 23 버전 이상에서는 Doze Mode에서도 알람이 잘 동작하도록 setExactAndAllowWhileIdle 사용
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 19 버전 이상에서는 정확한 알람 설정이 가능한 setExact 사용
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } else {
            // 그 외의 경우에는 일반적인 set 사용
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }
}
