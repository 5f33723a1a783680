/*
 * Keeps one static timestamp for every caller, so a click in one screen can make a click in
 * another screen count as fast within 500 ms. uptimeMillis doesn't count deep sleep and doesn't
 * change when the wall clock is set.
 */
package util;

import android.os.SystemClock;

/**
 * Fast-click guard shared by all screens: a click less than 500 ms after the last accepted one is
 * fast.
 */
public class FastClickGuard {

    private static final long MIN_CLICK_INTERVAL = 500;

    /** uptimeMillis of the last accepted click; -1 before the first one. */
    private static long lastClickTime = -1;

    /**
     * Returns true when the previous accepted click was under 500 ms ago. Only an accepted click
     * (false returned) records the time, so a run of fast clicks doesn't extend the guard.
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.uptimeMillis();
        // Example: after an accepted click at 1000, calls at 1300 and 1499 are fast; a call at
        // 1500 gives 500, which is not under the limit, so it is accepted and becomes the new
        // mark.
        if (lastClickTime >= 0 && now - lastClickTime < MIN_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
