/*
 * Static holder for the Application context; getString throws a NullPointerException until context
 * is set.
 */
package common;

import android.content.Context;

/**
 * Application-wide context, set by MoliaoApp when the process starts.
 */
public class AppContext {

    public static Context context;

    public static String getString(int resId) {
        return context.getString(resId);
    }
}
