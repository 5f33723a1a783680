/*
 * Static analytics hooks that pass each event to Logger2 with the tag, the method name as the
 * event name and any values. No state is kept between calls, so the methods can be called in any
 * order and from any caller.
 */
package app.tracker;

import android.app.Activity;
import android.content.Context;

import log.Logger2;

/**
 * Analytics events. There is no analytics service here, so each event is logged through Logger2
 * as "EventTracker", the method name and its values.
 */
public class EventTracker {

    private static final String TAG = "EventTracker";

    /** A page view by page id. */
    public static void report(String pageId) {
        Logger2.log(TAG, "report", pageId);
    }

    /** A screen shown; logs the activity's simple class name. */
    public static void record(Activity activity) {
        Logger2.log(TAG, "record", nameOf(activity));
    }

    /** A video match refused because the user can't pay. */
    public static void track(Activity activity) {
        Logger2.log(TAG, "track", nameOf(activity));
    }

    /**
     * Logs only the activity's name; nothing here checks a balance.
     */
    public static void onInsufficientDiamonds(Activity activity) {
        Logger2.log(TAG, "onInsufficientDiamonds", nameOf(activity));
    }

    public static void onEncounterDismissed() {
        Logger2.log(TAG, "onEncounterDismissed");
    }

    public static void onFateDismissed() {
        Logger2.log(TAG, "onFateDismissed");
    }

    public static void trackSignIn() {
        Logger2.log(TAG, "trackSignIn");
    }

    /**
     * Only diamonds, name and desc reach the log; context is not passed on.
     */
    public static void trackReward(Context context, int diamonds, String name, String desc) {
        Logger2.log(TAG, "trackReward", diamonds, name, desc);
    }

    public static void trackNoTipsToday() {
        Logger2.log(TAG, "trackNoTipsToday");
    }

    private static String nameOf(Activity activity) {
        // A null activity is logged as the text "null" instead of throwing.
        return activity == null ? "null" : activity.getClass().getSimpleName();
    }
}
