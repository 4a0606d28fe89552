/*
 * Tests notification scheduling in Platform through the alarm and notification shadows. In these
 * cases, items without an icon are skipped, and each call replaces the alarms of the call before.
 * Alarms are fired with UnityExample.deliver, which runs the real service so its notification is
 * posted. Each notification is checked for its text, its icon and the activity its tap opens.
 */
package com.dream.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dream.platform.example.UnityExample;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /**
     * Single-quoted JSON, which org.json reads. The third item has no icon, the first names a
     * drawable that does not exist, and only the first has a sub text.
     */
    private static final String ITEMS = "{'list':["
            + "{'type':7,'title':'T1','content':'C1','param':'p1','time':5000,'icon':'no_such_icon','subText':'S1'},"
            + "{'type':8,'title':'T2','content':'C2','param':'p2','time':9000,'icon':'notify_icon'},"
            + "{'type':9,'title':'T3','content':'C3','param':'p3','time':7000}]}";

    private Activity activity;
    private Platform platform;
    private ShadowAlarmManager alarms;
    /**
     * The preferences file in which the test looks for the stored alarm id.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        platform = new Platform(activity, null);
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        prefs = activity.getSharedPreferences("SHARE_PREFERENCE_NOTIFICATION", 0);
    }

    @Test
    public void scheduleSetsOneAlarmPerCompleteItemAndCancelsEarlierOnes() {
        // Giving the third item an icon makes all three items qualify, so there are 3 alarms.
        platform.scheduleNotifications(ITEMS.replace("'time':7000", "'time':7000,'icon':'x'"));
        assertEquals(3, alarms.getScheduledAlarms().size());

        // Bracketing the call means each trigger time must be the call time plus the item's time:
        // for the first item, between before+5000 and after+5000.
        long before = System.currentTimeMillis();
        platform.scheduleNotifications(ITEMS);
        long after = System.currentTimeMillis();
        List<ScheduledAlarm> set = alarms.getScheduledAlarms();
        // The third item now lacks an icon, so only two alarms are left, and the earlier three
        // were replaced, not added to.
        assertEquals(2, set.size());
        // The order is expected to follow the items: index 0 is the 5000 ms item and index 1 the
        // 9000 ms item.
        long[] times = {5000, 9000};
        for (int i = 0; i < 2; i++) {
            long goesOff = set.get(i).triggerAtTime - times[i];
            assertTrue(goesOff >= before && goesOff <= after);
            assertTrue(shadowOf(set.get(i).operation).getSavedIntent().hasExtra("KEY_NOTIFY"));
        }
        // The stored value is 2, reflecting only the latest call, not 3+2.
        assertEquals(2, prefs.getInt("KEY_MAX_ALARM_ID", 0));

        // Input that does not parse still clears the alarms set before.
        platform.scheduleNotifications("not json");
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void dueAlarmPostsNotificationThatOpensUnityActivity() throws Exception {
        platform.scheduleNotifications(ITEMS);
        Service service = UnityExample.deliver(activity, alarms.getScheduledAlarms().get(0));
        // The service stops itself after posting.
        assertTrue(shadowOf(service).isStoppedBySelf());
        // A direct second start, with a null intent and startId 2, checks that the service asks
        // not to be restarted after being killed.
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(null, 0, 2));
        // Firing removed the first alarm, so index 0 is now the 9000 ms item of type 8.
        UnityExample.deliver(activity, alarms.getScheduledAlarms().get(0));

        ShadowNotificationManager posted = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
        // A notification's id is its item's type, so id 8 carries that item's param p2.
        assertEquals("p2", shadowOf(posted.getNotification(8).contentIntent).getSavedIntent().getStringExtra("param"));
        Notification notification = posted.getNotification(7);
        assertEquals("T1", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("C1", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("S1", notification.extras.getString(Notification.EXTRA_SUB_TEXT));
        // The drawable 'no_such_icon' is not found, yet the small icon is notify_icon.
        assertEquals(R.drawable.notify_icon, notification.getSmallIcon().getResId());
        // notify_icon is found by name in this package, the same lookup a name from the item goes
        // through.
        assertEquals(R.drawable.notify_icon, activity.getResources().getIdentifier("notify_icon", "drawable", activity.getPackageName()));

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // Tapping opens the class of the activity Platform was built over.
        assertEquals(Activity.class.getName(), tap.getComponent().getClassName());
        assertEquals("p1", tap.getStringExtra("param"));
    }

    @Test
    public void cancelAllClearsAlarmsNotificationsAndKeptId() throws Exception {
        platform.scheduleNotifications(ITEMS);
        // One fired alarm leaves both a pending alarm and a posted notification for
        // cancelAllNotifications to clear.
        UnityExample.deliver(activity, alarms.getScheduledAlarms().get(0));

        platform.cancelAllNotifications();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(0, shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        assertFalse(prefs.contains("KEY_MAX_ALARM_ID"));
    }
}
