/*
 * Logs each reported exception at error level under TAG with its stack trace; tests count these
 * entries as reports.
 */
package app.boot;

import android.util.Log;

/**
 * Receives every exception that the navigator catches and logs it.
 */
public class ErrorReporter {
    static final String TAG = "ErrorReporter";

    public static void report(Exception e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
