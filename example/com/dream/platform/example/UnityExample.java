/*
 * Runs Platform under Robolectric against a plain Activity and writes each step to standard
 * output. Before running the next line of the calls file, it drains the activity's queue of
 * started intents and compares the shadow alarm list with the last one printed. A changed alarm
 * list is printed again in full, each alarm decoded from the KEY_NOTIFY string its PendingIntent
 * carries. The static deliver method is also used by NotificationsTest to fire an alarm and get
 * back the service it started.
 */
package com.dream.platform.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;

import com.dream.platform.Platform;
import com.dream.platform.UnityCallAgent;
import com.dream.platform.notification.NotifyObject;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * Plays Unity's part: creates Platform over an activity and calls its methods by name, one line of the
 * calls file (-Dcalls=...) each, then lets the alarms go off. Prints what Android was asked to do; asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the device's own id, which Robolectric leaves unset
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // Every callback Platform makes to Unity is printed, so it appears between the call that
        // caused it and that call's results.
        UnityCallAgent agent = (methodName, args) -> System.out.println("Unity called: " + methodName + " " + args);
        Platform platform = new Platform(activity, agent);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        // The last alarm list printed; the list is reprinted only when the shadow's current list
        // differs from it, so a call that leaves alarms alone prints nothing about them.
        List<ScheduledAlarm> shown = new ArrayList<>();

        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (line.isBlank()) {
                continue;
            }
            // Splits at the first space into at most two parts, so a JSON argument may contain
            // spaces: "share {...}" gives the name "share" and one argument. A line with no space
            // selects methods that take no arguments.
            String[] call = line.trim().split(" ", 2);
            System.out.println("> " + line.trim());
            for (Method method : Platform.class.getMethods()) {
                // Any method of that name and parameter count is invoked, and the argument is
                // always passed as a String; a line naming no such method prints only its echo.
                if (method.getName().equals(call[0]) && method.getParameterCount() == call.length - 1) {
                    // The cast makes the String array the varargs array itself, not its single
                    // element.
                    Object result = method.invoke(platform, (Object[]) (call.length > 1 ? new String[]{call[1]} : new String[0]));
                    if (method.getReturnType() != void.class) {
                        System.out.println("  returned: " + result);
                    }
                }
            }
            // Each getNextStartedActivity removes the intent it returns, so this loop empties the
            // queue before the next call.
            for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
                System.out.println("  activity started: " + describe(started, "    "));
            }
            if (!alarms.getScheduledAlarms().equals(shown)) {
                shown = alarms.getScheduledAlarms();
                System.out.println("  alarms set: " + shown.size());
                for (ScheduledAlarm alarm : shown) {
                    // Each alarm's PendingIntent still holds the intent it was made with, whose
                    // KEY_NOTIFY extra NotifyObject.fromStreamData turns back into the
                    // notification's fields.
                    NotifyObject notify = NotifyObject.fromStreamData(shadowOf(alarm.operation).getSavedIntent().getStringExtra("KEY_NOTIFY"));
                    // The delay is measured from now, so it shrinks over the run: an alarm set for
                    // now+5000 and read 3 ms later prints 4997.
                    System.out.println("    in " + (alarm.triggerAtTime - System.currentTimeMillis()) + " ms: notification "
                            + notify.type + " '" + notify.title + "' / '" + notify.content + "'");
                }
            }
        }

        // Peeking does not remove the alarm; fireAlarm inside deliver does, and that is what ends
        // the loop.
        for (ScheduledAlarm alarm; (alarm = alarms.peekNextScheduledAlarm()) != null; ) {
            System.out.println("> the alarm due in " + (alarm.triggerAtTime - System.currentTimeMillis()) + " ms goes off");
            deliver(activity, alarm);
        }
        // These are the notifications the services started by deliver posted.
        for (StatusBarNotification posted : ((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications()) {
            Bundle extras = posted.getNotification().extras;
            System.out.println("  notification " + posted.getId() + " posted: '" + extras.get(Notification.EXTRA_TITLE) + "' / '"
                    + extras.get(Notification.EXTRA_TEXT) + "' / sub text '" + extras.get(Notification.EXTRA_SUB_TEXT) + "' / tap param '"
                    + shadowOf(posted.getNotification().contentIntent).getSavedIntent().getStringExtra("param") + "'");
        }
    }

    /** Does Android's part when an alarm goes off: starts the service that the alarm's intent resolves to, and returns it. */
    public static Service deliver(Context context, ScheduledAlarm alarm) throws Exception {
        // Under Robolectric, firing the alarm only records the service intent of its
        // PendingIntent; no service runs, hence the steps below.
        shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm);
        Intent intent = shadowOf((Application) context.getApplicationContext()).getNextStartedService();
        // The intent names only an action and a package, so the package manager resolves it to a
        // service class from the manifest; if nothing matches, resolveService gives null and the
        // next line throws a NullPointerException.
        ResolveInfo service = context.getPackageManager().resolveService(intent, 0);
        // Runs onCreate, then onStartCommand with flags 0 and startId 1, and returns the instance
        // so callers can check, for example, whether it stopped itself.
        return Robolectric.buildService(Class.forName(service.serviceInfo.name).asSubclass(Service.class), intent).create().startCommand(0, 1).get();
    }

    /**
     * Recursive: an extra that is itself an Intent, such as the chooser's EXTRA_INTENT, is printed
     * on its own lines, indented two more spaces per level.
     */
    private static String describe(Intent intent, String indent) {
        StringBuilder text = new StringBuilder(intent.getAction() + " " + intent.getData());
        Bundle extras = intent.getExtras();
        // getExtras gives null for an intent with no extras, and then no keys are listed.
        for (String key : extras == null ? new ArrayList<String>() : extras.keySet()) {
            Object value = extras.get(key);
            text.append("\n").append(indent).append(key).append(" = ")
                    .append(value instanceof Intent ? describe((Intent) value, indent + "  ") : value);
        }
        return text.toString();
    }
}
