// Stand-in for Splunk Mint crash reporting (com.splunk.mint, not served): logs and keeps what it was given.
package com.splunk.mint;

import android.app.Application;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends nothing, unlike Splunk Mint: it only logs to Logcat and keeps each logged exception in a
 * list.
 */
public final class Mint {
    private static final String TAG = "Mint";
    public static String apiKey;
    public static boolean networkMonitoring = true;
    public static final List<Exception> exceptions = new ArrayList<>();

    public static void initAndStartSession(Application application, String apiKey) {
        Mint.apiKey = apiKey;
        Log.i(TAG, "session started for " + apiKey);
    }

    public static void disableNetworkMonitoring() {
        networkMonitoring = false;
    }

    public static void logException(String key, String value, Exception exception) {
        exceptions.add(exception);
        Log.w(TAG, key + "=" + value, exception);
    }
}
