/*
 * Offers title and body as plain text to any app that accepts ACTION_SEND, through the system
 * chooser. A null object starts nothing.
 */
package com.dream.platform.share;

import android.app.Activity;
import android.content.Intent;

public class ShareMgr {

    public static void share(Activity activity, ShareObject shareObject) {
        if (shareObject == null) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, shareObject.title);
        intent.putExtra(Intent.EXTRA_TEXT, shareObject.body);
        // The chooser carries the send intent under EXTRA_INTENT, which is where PlatformTest
        // reads it back.
        activity.startActivity(Intent.createChooser(intent, shareObject.title));
    }
}
