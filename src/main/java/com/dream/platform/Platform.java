/*
 * Bridges string requests from the game side to Android services: scheduling and cancelling local
 * notifications, sharing, sending email, opening the store page, and reading device, locale and OS
 * details. Request methods parse a JSON string into a NotifyObject, ShareObject or EmailObject and
 * hand it to the matching manager, printing and swallowing any exception. The constructor must run
 * first, because every call reads the Activity it stores.
 */
package com.dream.platform;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.dream.platform.email.EmailMgr;
import com.dream.platform.email.EmailObject;
import com.dream.platform.notification.NotifyMgr;
import com.dream.platform.notification.NotifyObject;
import com.dream.platform.share.ShareMgr;
import com.dream.platform.share.ShareObject;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class Platform {

    private Activity activity;
    private UnityCallAgent agent;

    /**
     * Set by each constructor call, so it always refers to the most recently created instance.
     */
    public static Platform platform;

    public Platform(Activity ctx, UnityCallAgent ag) {

        platform = this;
        activity = ctx;
        agent = ag;
    }

    /**
     * Replaces the whole schedule, because existing notifications and alarms are cancelled before
     * the "list" array is parsed. Entries for which NotifyObject.fromJSON returns null are
     * skipped. A parse error stops the loop, but entries collected before it are still scheduled.
     * Each entry gets this activity's class, so tapping the notification opens it.
     */
    public void scheduleNotifications(String strData) {
        Log.d("Unity", strData);
        NotifyMgr.cancelAllNotifications(activity);

        List<NotifyObject> list = new ArrayList<>();
        try {
            JSONObject jsonObj = new JSONObject(strData);
            JSONArray jsonArr = jsonObj.getJSONArray("list");
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject tmpObj = jsonArr.getJSONObject(i);
                NotifyObject nobj = NotifyObject.fromJSON(tmpObj);
                if (nobj != null) {
                    nobj.activityClass = activity.getClass();
                    list.add(nobj);
                }
            }
            Log.e("Unity", "total " + list.size() + " notify object");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // An empty list schedules nothing and leaves the state cleared by the cancel above.
        if (list.size() > 0) {
            NotifyMgr.scheduleNotifications(activity, list);
        }
    }

    public void cancelAllNotifications() {
        Log.e("Unity", "cancelAllNotifications");
        NotifyMgr.cancelAllNotifications(activity);
    }

    public void share(String strData) {
        Log.d("Unity", strData);
        try {
            JSONObject obj = new JSONObject(strData);
            ShareObject shareObj = ShareObject.fromJSON(obj);
            ShareMgr.share(activity, shareObj);
            Log.d("Unity", "share completed.");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void sendEmail(String strData) {

        Log.d("Unity", strData);
        try {
            JSONObject obj = new JSONObject(strData);
            EmailObject emailObj = EmailObject.fromJSON(obj);
            EmailMgr.send(activity, emailObj);
            Log.d("Unity", "send email completed.");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns currentUDID only when no activity was given; otherwise it returns the system
     * ANDROID_ID whatever currentUDID holds.
     */
    public String getUDID(String currentUDID) {

        if (activity == null) {
            return currentUDID;
        }

        return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getDeviceName() {

        return Build.MODEL;
    }

    /**
     * Only Chinese is remapped. A zh locale with country TW, HK or MO returns "zh", and any other
     * zh country (CN, SG or empty) returns "zhs". Other languages come back from
     * Locale.getLanguage unchanged, for example "en".
     */
    public String getLanguage() {
        Locale locale = Locale.getDefault();
        String lan = locale.getLanguage();
        if (lan.equals("zh")) {
            String country = locale.getCountry();
            if (!country.equals("CN") && (country.equals("TW") || country.equals("HK") || country.equals("MO"))) {
                lan = "zh";
            } else {
                lan = "zhs";
            }
        }
        return lan;
    }

    public String getCountryCode() {

        return Locale.getDefault().getCountry();
    }

    public String getOSVersion() {

        return Build.VERSION.RELEASE;
    }

    public void rateApp(String id) {

        try {
            //Try to open it from markets
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id));
            safedkStartActivity(activity, intent);
        } catch (ActivityNotFoundException anfe) {
            //If markets are not installed open with a browser
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id));
            safedkStartActivity(activity, intent);
        }
    }

    /**
     * A null intent is ignored after a fixed log line. An ActivityNotFoundException from
     * startActivity propagates, and rateApp relies on it to fall back to the browser.
     */
    public static void safedkStartActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
