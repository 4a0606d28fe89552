/*
 * Sets and cancels one-shot wake-up alarms that start a service of this app. An alarm is
 * identified by its request code id and its action, so cancelAlarmTimer must get the same pair
 * that setAlarmTimer used.
 */
package com.dream.platform.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.util.Map;

public class AlarmTimerUtils {

    /**
     * The extras map must not be null; each value is stored with putExtra as a Serializable.
     */
    public static void setAlarmTimer(Context context, int id, long triggerAtMillis, String action, Map<String, Serializable> extras) {
        Intent intent = getIntent(context, action);
        for (Map.Entry<String, Serializable> entry : extras.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        // With FLAG_UPDATE_CURRENT, scheduling again with the same id and action reuses the
        // PendingIntent with the new extras, and set then replaces the earlier alarm for it.
        PendingIntent pendingIntent = PendingIntent.getService(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // triggerAtMillis is wall-clock epoch time, for example System.currentTimeMillis() + 5000,
        // and the device wakes for it.
        alarmMgr.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
    }

    public static void cancelAlarmTimer(Context context, String action, int id) {
        // Extras are ignored when intents are compared, so this intent without them matches the
        // one that was scheduled.
        PendingIntent pendingIntent = PendingIntent.getService(context, id, getIntent(context, action), PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmMgr.cancel(pendingIntent);
    }

    // the manifest routes the action to its service in this package
    private static Intent getIntent(Context context, String action) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        return intent;
    }
}
