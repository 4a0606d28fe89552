/*
 * Tests the Platform methods that start activities or report device facts, under Robolectric. Each
 * test builds a fresh activity and Platform. Started intents are read back one at a time from the
 * activity's shadow, so a null afterwards proves that nothing was launched. The JVM default
 * locale, which languageMapsChinese changes, is put back after every test.
 */
package com.dream.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest {

    /**
     * JUnit makes a new instance for each test, so this holds the locale as it was before that
     * test, and restoreLocale puts it back.
     */
    private final Locale locale = Locale.getDefault();
    private Activity activity;
    private Platform platform;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        platform = new Platform(activity, null);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void shareStartsChooserOverTextIntent() {
        platform.share("{\"title\":\"T\",\"body\":\"B\"}");
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("T", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, inner.getAction());
        assertEquals("text/plain", inner.getType());
        assertEquals("T", inner.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("B", inner.getStringExtra(Intent.EXTRA_TEXT));

        // Without a body, ShareObject.fromJSON gives null and no chooser starts.
        platform.share("{\"title\":\"T\"}");
        assertNull(started());
    }

    @Test
    public void sendEmailStartsMailtoIntent() {
        platform.sendEmail("{\"title\":\"T\",\"body\":\"B\",\"to\":\"a@b.c\"}");
        Intent intent = started();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals("mailto:a@b.c", intent.getDataString());
        assertEquals("T", intent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("B", intent.getStringExtra(Intent.EXTRA_TEXT));

        // Without "to", no mail intent is started.
        platform.sendEmail("{\"title\":\"T\",\"body\":\"B\"}");
        assertNull(started());
    }

    @Test
    public void deviceIdentity() {
        // Once ANDROID_ID is set, getUDID returns it instead of the fallback it is given.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "abc123");
        ShadowBuild.setModel("Pixel");
        ShadowBuild.setVersionRelease("15");
        assertEquals("abc123", platform.getUDID("old"));
        // A Platform with no activity returns the fallback.
        assertEquals("old", new Platform(null, null).getUDID("old"));
        assertEquals("Pixel", platform.getDeviceName());
        assertEquals("15", platform.getOSVersion());
    }

    @Test
    public void languageMapsChinese() {
        // Each case is language, country, expected result: TW, HK and MO give "zh", CN and SG give
        // "zhs", and other languages give their own code. The country is returned unchanged.
        String[][] cases = {{"zh", "TW", "zh"}, {"zh", "HK", "zh"}, {"zh", "MO", "zh"}, {"zh", "CN", "zhs"}, {"zh", "SG", "zhs"}, {"fr", "CA", "fr"}};
        for (String[] c : cases) {
            Locale.setDefault(new Locale(c[0], c[1]));
            assertEquals(c[2], platform.getLanguage());
            assertEquals(c[1], platform.getCountryCode());
        }
    }

    @Test
    public void rateAppOpensMarketElseStorePage() {
        // By default Robolectric accepts any started intent, so the market URI is launched.
        platform.rateApp("x.y");
        assertEquals("market://details?id=x.y", started().getDataString());

        // From here, startActivity throws when no activity handles the intent. No market handler
        // is registered, so rateApp falls back to the https store page, which the browser
        // registered below handles.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("a.browser", "a.browser.Main");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        // Implicit activity intents match only filters that include CATEGORY_DEFAULT, so without
        // it the browser would not resolve.
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, web);
        platform.rateApp("x.y");
        assertEquals("https://play.google.com/store/apps/details?id=x.y", started().getDataString());
    }
}
