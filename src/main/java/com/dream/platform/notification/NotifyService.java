/*
 * Handles a start command carrying a "KEY_NOTIFY" string, decodes it with
 * NotifyObject.fromStreamData and posts it through NotifyMgr.notifyMsg.
 */
package com.dream.platform.notification;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class NotifyService extends Service {

    public NotifyService() {

    }

    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    /**
     * stopSelf(startId) ends only this start request. START_NOT_STICKY keeps the system from
     * recreating the service after it is killed unless new commands are pending.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {

            String streamData = intent.getStringExtra("KEY_NOTIFY");
            if (streamData != null && streamData.trim().length() > 0) {
                try {
                    NotifyObject notifyObject = NotifyObject.fromStreamData(streamData);
                    NotifyMgr.notifyMsg(this, notifyObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
