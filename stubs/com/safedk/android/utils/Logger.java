// Stand-in for SafeDK's logger (an ad-SDK monitor that no registry here serves):
// only the member that Platform calls, logging through android.util.Log.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {

    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
