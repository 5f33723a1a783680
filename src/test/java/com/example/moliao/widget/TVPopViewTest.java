/*
 * Tests TVPopView in a plain activity, logged in as MAN, against the TestSupport server. The
 * view's recentBeans list is static, so clearQueue() empties it by reflection before and after
 * each test. Entries arrive either from the server, after a gift is sent through ApiClient, or
 * directly through TVPopView.enqueueBean. idle() advances the main looper by virtual milliseconds,
 * and tvCalls() counts the answered GET /api/tv/last lines in the server log.
 */
package com.example.moliao.widget;

import static com.example.moliao.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.moliao.R;
import com.example.moliao.activity.PublicWebViewActivity;
import com.example.moliao.activity.UserDetailsActivity;
import com.example.moliao.model.moliao.ResultEntity;
import com.example.moliao.model.moliao.TVbeanEntity;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import api.ApiClient;

/** TVPopView: the latest gift from the server, the queued entries every 5 s, its taps and dismiss. */
@RunWith(RobolectricTestRunner.class)
public class TVPopViewTest {
    private Activity activity;
    private TVPopView tv;

    @Before
    public void setUp() throws Exception {
        clearQueue();
        startServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        login(activity, MAN);
    }

    @After
    public void tearDown() throws Exception {
        // dismiss() stops the view's timed steps, as the second test shows, so they don't keep
        // running after the test.
        if (tv != null) tv.dismiss();
        clearQueue();
        stopServer();
    }

    /** The queue is static: each test starts and ends with it empty. */
    private static void clearQueue() throws Exception {
        // get(null) works because the field is static.
        Field queue = TVPopView.class.getDeclaredField("recentBeans");
        queue.setAccessible(true);
        ((List<?>) queue.get(null)).clear();
    }

    private void open() {
        tv = new TVPopView(activity);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        activity.addContentView(tv, new ViewGroup.LayoutParams(-1, -2));
    }

    private String text(int id) {
        return ((TextView) tv.findViewById(id)).getText().toString();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static long tvCalls() {
        try {
            return serverLog().stream().filter("GET /api/tv/last -> 0"::equals).count();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Returns the started intent so callers can check its extras.
     */
    private Intent tapOpens(int id, Class<?> screen) {
        tap(tv.findViewById(id));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Empty queue: hidden, asks the server; after a gift was sent it shows that entry; its taps open users, copy, help. */
    @Test
    public void showsTheLastGiftAndItsTaps() throws Exception {
        open();
        // With an empty queue the view starts hidden and asks the server once.
        assertEquals(View.GONE, tv.getVisibility());
        waitFor(() -> tvCalls() == 1);
        boolean[] sent = {false};
        // The flag is an array so the anonymous callback can set it.
        ApiClient.request(ApiClient.getService().sendGift(2, 1, "10002", ""), new ApiClient.ApiCallback<ResultEntity>(true) {
            public void onSuccess(ResultEntity data) {
                sent[0] = true;
            }
        });
        waitFor(() -> sent[0]);
        // Advances 100 ms of looper time per check until the view shows the gift; by then it has
        // asked the server at least twice.
        waitFor(() -> {
            idle(100);
            return tv.getVisibility() == View.VISIBLE;
        });
        assertTrue(tvCalls() >= 2);
        assertEquals("阿明", text(R.id.tvSendName));
        assertEquals("小美", text(R.id.tvResName));
        assertEquals("跑车", text(R.id.tvGiftName));
        // The avatar and the sender's name open the sender (10001); the receiver's name opens the
        // receiver (10002).
        int[] ids = {R.id.imgSendPortrait, R.id.tvSendName, R.id.tvResName};
        String[] users = {"10001", "10001", "10002"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(users[i], tapOpens(ids[i], UserDetailsActivity.class).getStringExtra(UserDetailsActivity.EXTRA_USER_ID));
        }
        // Tapping the gift name copies it to the clipboard.
        tap(tv.findViewById(R.id.tvGiftName));
        ClipboardManager clipboard = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class);
        assertEquals("跑车", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        String help = tapOpens(R.id.tvUpTVHelp, PublicWebViewActivity.class).getStringExtra(PublicWebViewActivity.EXTRA_URL);
        // The help URL carries the logged-in user's id.
        assertTrue(help.endsWith("userId=10001"));
    }

    /** 21 queued entries keep the last 20, shown oldest first, one every 5 s after the slide-in; dismiss() stops them. */
    @Test
    public void queuedEntriesFollowEveryFiveSecondsUntilDismissed() {
        // i runs 0..20, giving 21 entries; n0 is dropped and n1..n20 are kept.
        for (int i = 0; i <= 20; i++) {
            TVPopView.enqueueBean(new Gson().fromJson("{\"nickname\":\"n" + i + "\"}", TVbeanEntity.DataBean.class));
        }
        open();
        // n1 shows at once. It is still there at 5000 ms and n2 is there by 6000 ms, so the first
        // 5 s interval starts after the slide-in, within 1 s of opening. n3 follows 5 s after n2,
        // by 11500 ms.
        assertEquals("n1", text(R.id.tvSendName));
        idle(5000);
        assertEquals("n1", text(R.id.tvSendName));
        idle(1000);
        assertEquals("n2", text(R.id.tvSendName));
        idle(5500);
        assertEquals("n3", text(R.id.tvSendName));
        // After dismiss, 20 s, four intervals, pass with no further change.
        tv.dismiss();
        idle(20000);
        assertEquals("n3", text(R.id.tvSendName));
    }
}
