package util.log;

import android.util.Log;

/**
 * Stand-in for the logging helper util.log.Logger (not served): hands the message to
 * android.util.Log.
 */
public class Logger {
    private static final String TAG = "Logger";

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
