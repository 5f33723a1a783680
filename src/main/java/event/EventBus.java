/*
 * Keeps one process-wide list of screens. register and unregister change the list under the
 * instance lock, and post calls each listed screen's onEvent with the action on the main thread. A
 * screen stays listed until unregister is called with it, because nothing else removes entries.
 */
package event;

import android.os.Handler;
import android.os.Looper;

import com.vd.baselibrary.base.BaseAppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Broadcasts string actions to the registered screens' onEvent, always on the main thread.
 */
public class EventBus {

    private static final EventBus DEFAULT = new EventBus();

    private final List<BaseAppCompatActivity> subscribers = new ArrayList<>();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public synchronized void register(BaseAppCompatActivity activity) {
        if (activity == null) return;
        // contains compares with equals, so registering the same screen twice keeps one entry and
        // gives one delivery per post.
        if (!subscribers.contains(activity)) {
            subscribers.add(activity);
        }
    }

    public synchronized void unregister(BaseAppCompatActivity activity) {
        subscribers.remove(activity);
    }

    /**
     * Delivers to the screens registered at the time of the call: at once when called on the main
     * thread, else posted to it.
     */
    public void post(String action) {
        final List<BaseAppCompatActivity> targets;
        synchronized (this) {
            // Delivery works on a copy taken under the lock, so an onEvent handler can register or
            // unregister without breaking the loop. A screen registered after post returns is not
            // reached by that post.
            targets = new ArrayList<>(subscribers);
        }
        Runnable delivery = () -> {
            for (BaseAppCompatActivity activity : targets) {
                activity.onEvent(action);
            }
        };
        // On the main thread, delivery finishes before post returns. From other threads it runs
        // later, and separate posts run in the order they were posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            delivery.run();
        } else {
            new Handler(Looper.getMainLooper()).post(delivery);
        }
    }
}
