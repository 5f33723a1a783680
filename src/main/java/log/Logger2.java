/*
 * Writes debug and error lines to Android's Log under one fixed tag, so logcat filters and tests
 * can find every line by that tag.
 */
package log;

import android.util.Log;

/**
 * Debug log helper writing under the tag "Logger2".
 */
public class Logger2 {

    private static final String TAG = "Logger2";

    /** Logs the parts joined by single spaces (null parts print as "null"). */
    public static void log(Object... parts) {
        StringBuilder sb = new StringBuilder();
        // A null array, as from log((Object[]) null), logs an empty line instead of failing.
        if (parts != null) {
            for (int i = 0; i < parts.length; i++) {
                if (i > 0) sb.append(' ');
                sb.append(parts[i]);
            }
        }
        Log.d(TAG, sb.toString());
    }

    public static void logError(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }
}
