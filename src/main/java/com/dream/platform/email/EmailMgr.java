/*
 * Opens a mail app with a mailto intent holding the subject and body. A null email object starts
 * nothing.
 */
package com.dream.platform.email;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class EmailMgr {

    public static void send(Activity activity, EmailObject emailObject) {
        if (emailObject == null) {
            return;
        }

        // The address is appended to the URI unescaped.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + emailObject.to));
        intent.putExtra(Intent.EXTRA_SUBJECT, emailObject.title);
        intent.putExtra(Intent.EXTRA_TEXT, emailObject.body);
        activity.startActivity(intent);
    }
}
