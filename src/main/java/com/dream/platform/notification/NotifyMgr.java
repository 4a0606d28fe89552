/*
 * Schedules delayed notifications as alarms, cancels them, and builds and posts a notification
 * when one fires. scheduleNotifications serializes each NotifyObject into the alarm's "KEY_NOTIFY"
 * argument and records the highest alarm id in private preferences. cancelAllNotifications reads
 * that id back and cancels alarms 1 through it, so both must use the same preference name, key and
 * "TIMER_ACTION" action. notifyMsg is the display step, which NotifyService calls with the
 * deserialized object.
 */
package com.dream.platform.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.dream.platform.R;
import com.dream.platform.utils.AlarmTimerUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotifyMgr {

    private static final String TAG = "NotifyMgr";

    /**
     * Alarm ids are numbered from 1 and are given only to objects with a positive time, which is a
     * delay in milliseconds added to the current clock. Example: three objects with times 60000, 0
     * and 5000 get ids 1 and 2, firing 60 s and 5 s from now, and 2 is stored as the maximum. An
     * object whose serialization fails gets no id, because the counter increments only after
     * toStreamData succeeds.
     */
    public static void scheduleNotifications(Context context, List<NotifyObject> list) {

        int alarmId = 0;
        for (int i = 0; i < list.size(); ++i) {
            NotifyObject obj = list.get(i);
            if (obj != null && obj.time > 0) {

                try {
                    Map<String, Serializable> argList = new HashMap<>();
                    argList.put("KEY_NOTIFY", NotifyObject.toStreamData(obj));
                    ++alarmId;

                    AlarmTimerUtils.setAlarmTimer(context, alarmId, System.currentTimeMillis() + obj.time, "TIMER_ACTION", argList);
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
            }
        }

        // Stored even when zero, overwriting the previous maximum. commit writes synchronously, so
        // a cancel that follows sees the new value.
        SharedPreferences sp = context.getSharedPreferences("SHARE_PREFERENCE_NOTIFICATION", Context.MODE_PRIVATE);
        sp.edit().putInt("KEY_MAX_ALARM_ID", alarmId).commit();
    }

    public static void cancelAllNotifications(Context context) {

        try {
            NotificationManager notificationMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Clears notifications already shown; pending alarms are cancelled separately below.
            notificationMgr.cancelAll();

            SharedPreferences sp = context.getSharedPreferences("SHARE_PREFERENCE_NOTIFICATION", Context.MODE_PRIVATE);
            int maxAlarmId = sp.getInt("KEY_MAX_ALARM_ID", 0);
            // alarm ids are assigned from 1 up to and including maxAlarmId
            for (int i = 1; i <= maxAlarmId; ++i) {
                AlarmTimerUtils.cancelAlarmTimer(context, "TIMER_ACTION", i);
            }
            //clear
            sp.edit().remove("KEY_MAX_ALARM_ID").commit();
        } catch (Exception ex) {
            Log.e(TAG, "取消通知失败", ex);
        }
    }

    /**
     * Looks up a drawable by name in the app's own package. Returns 0 for a null context, a blank
     * name or a name with no matching resource, and notifyMsg treats 0 as a signal to use the
     * default icon.
     */
    private static int getDrawableId(Context context, String name) {
        if (context == null || name == null || name.trim().length() == 0) {
            return 0;
        }

        ApplicationInfo applicationInfo = context.getApplicationInfo();
        return context.getResources().getIdentifier(name, "drawable", applicationInfo.packageName);
    }

    public static void notifyMsg(Context context, NotifyObject notify) {
        if (context == null || notify == null) {
            return;
        }

        NotificationManager notificationMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationMgr == null) {
            return;
        }

        // Tapping the notification opens the activity class recorded at scheduling. The intent
        // carries param as the "param" extra only when param is non-blank.
        Intent intent = new Intent(context, notify.activityClass);
        if (notify.param != null && notify.param.trim().length() > 0) {
            intent.putExtra("param", notify.param);
        }

        PendingIntent pendingIntent = null;
        Notification notification = null;

        // The type is both the PendingIntent request code and, below, the notification id. So a
        // later notification of the same type replaces the one shown, and FLAG_UPDATE_CURRENT
        // swaps in its extras.
        pendingIntent = PendingIntent.getActivity(context, notify.type, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        int smallicon = getDrawableId(context, notify.icon);
        if (smallicon == 0) {
            smallicon = R.drawable.notify_icon;
        }

        // Android O and later require a channel. Below Jelly Bean no branch runs, so notification
        // stays null and nothing is posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String channelId = "my_channel_id";
            String channelName = "my_channel_name";
            String channelDescription = "show notice";
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
            channel.enableLights(true);
            channel.setDescription(channelDescription);
            channel.setLightColor(Color.GREEN);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationMgr.createNotificationChannel(channel);

            Notification.Builder builder = new Notification.Builder(context, channel.getId());

            builder.setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(notify.title)
                    .setContentText(notify.content)
                    .setOngoing(false)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(smallicon);
            if (notify.subText != null && notify.subText.trim().length() > 0) {
                builder.setSubText(notify.subText);
            }
            notification = builder.build();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(notify.title)
                    .setContentText(notify.content)
                    .setOngoing(false)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(smallicon);
            if (notify.subText != null && notify.subText.trim().length() > 0) {
                builder.setSubText(notify.subText);
            }
            notification = builder.build();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Notification.Builder builder = new Notification.Builder(context);

            builder.setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(notify.title)
                    .setContentText(notify.content)
                    .setOngoing(false)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(smallicon);
            if (notify.subText != null && notify.subText.trim().length() > 0) {
                builder.setSubText(notify.subText);
            }
            notification = builder.build();
        }

        if (notification != null) {
            notificationMgr.notify(notify.type, notification);
        }
    }
}
