/*
 * Activity lifecycle callbacks keep a list of resumed activities, and getTopActivity reads its
 * last entry through the static current, which each new ContextHolder overwrites. An activity
 * leaves the list only when it is destroyed, so a paused or stopped one can still be returned, for
 * example while the app is in the background.
 */
package common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Knows the activity on top: the one most recently resumed that is not destroyed yet. MoliaoApp
 * registers one instance per Application; the newest instance is the one consulted.
 */
public class ContextHolder implements Application.ActivityLifecycleCallbacks {

    private static ContextHolder current;

    /** Resumed activities, the most recently resumed last; destroyed ones are removed. */
    private final List<Activity> resumed = new ArrayList<>();

    public ContextHolder() {
        // A later instance replaces this one for getTopActivity; an earlier instance that is still
        // registered keeps receiving callbacks.
        current = this;
    }

    /**
     * Returns null before any activity has been resumed, or once all resumed ones are destroyed.
     */
    @Nullable
    public static Activity getTopActivity() {
        ContextHolder holder = current;
        if (holder == null || holder.resumed.isEmpty()) return null;
        return holder.resumed.get(holder.resumed.size() - 1);
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        // Removing and then adding keeps each activity once and moves it to the end; after A, B,
        // then A resumes, the list is B, A.
        resumed.remove(activity);
        resumed.add(activity);
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // After A and B are resumed and B is destroyed, getTopActivity returns A again.
        resumed.remove(activity);
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }
}
