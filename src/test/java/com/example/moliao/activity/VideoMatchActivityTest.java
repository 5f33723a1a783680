/*
 * Drives VideoMatchActivity under Robolectric against the TestSupport server, checking each flow
 * through the visible views, the exact lines of the server's request log and the static matchState
 * field, which is read by reflection. open() can log a user in on a plain host activity, then
 * builds and records the screen; startMatch() also stores consent and taps start. Progress is
 * watched by polling: waitState() waits until matchState reaches a value, and waitStop() waits
 * until the log holds exactly n stop lines and the state is back to STATE_IDLE. matchState is
 * static (it is read and set with a null receiver), so setUp resets it before each test.
 */
package com.example.moliao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.moliao.R;
import com.example.moliao.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import account.LoginHelper;
import app.dialog.ConfirmDialog;
import app.dialog.PrivacyVideoDialog;
import event.EventBus;
import storage.AppPreferences;

/** VideoMatchActivity's jobs (consent, matching, stop, refusals, events, help, no user) against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VideoMatchActivityTest {
    /**
     * Exact log lines that count() matches for a match request and for a stop request; a line with
     * any other text is not counted.
     */
    private static final String MATCH = "POST /api/video/match -> 0", STOP = "POST /api/video/stop -> 0";
    /**
     * Every controller built by open(), kept so tearDown can pause, stop and destroy each screen,
     * including ones a test left finishing.
     */
    private final List<ActivityController<VideoMatchActivity>> screens = new ArrayList<>();
    /**
     * A plain activity that open() logs users in on, and whose next started activity shows what
     * LoginHelper.onLoginSuccess launched.
     */
    private Activity host;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // Without this reset, a state left by the previous test would carry over, because the
        // field belongs to the class and not to a screen.
        state().setInt(null, VideoMatchActivity.STATE_IDLE);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<VideoMatchActivity> c : screens) c.pause().stop().destroy();
        TestSupport.stopServer();
    }

    /** The idle screen's backdrop and logo show on the window; first start asks consent (sure saves it and matches, its link opens the voice rules); later starts don't. */
    @Test
    public void consentDialogGuardsTheFirstStart() throws Exception {
        VideoMatchActivity a = open(TestSupport.MAN);
        // The centre pixel of each image is compared with the plain window colour: both must
        // differ from it and from each other, so each view drew its own picture.
        int back = centre(a, R.id.gifImageView1), logo = centre(a, R.id.imgMan1), window = a.getColor(R.color.base_violet_plus);
        assertTrue(back != window && logo != window && logo != back);
        TestSupport.tap(a.findViewById(R.id.tvStartMatch));
        // The first start shows the consent dialog instead of matching: no match line is logged
        // and the idle views stay.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyVideoDialog && dialog.isShowing());
        assertEquals(0, count(MATCH));
        assertViews(a, false);

        // The link starts PublicWebViewActivity with the voice-rule title, formatted with the app
        // name, and the voice-rule URL, and it leaves the dialog open.
        TestSupport.tap(dialog.findViewById(R.id.tvPrivacy));
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(PublicWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(a.getString(R.string.aml_str_user_voice_rule, a.getString(R.string.app_name)),
                page.getStringExtra(PublicWebViewActivity.EXTRA_TITLE));
        assertEquals(a.getString(R.string.aml_url_voice_rule), page.getStringExtra(PublicWebViewActivity.EXTRA_URL));
        assertTrue(dialog.isShowing());

        // Confirming closes the dialog, stores SAVE_VIDEO_PRIVACY as true and goes straight into
        // matching; the match is then stopped with imgReturn, which must be stop number 1.
        TestSupport.tap(dialog.findViewById(R.id.tvSure));
        assertFalse(dialog.isShowing());
        assertTrue(AppPreferences.getInstance().getBoolean("SAVE_VIDEO_PRIVACY"));
        assertViews(a, true);
        waitState(VideoMatchActivity.STATE_MATCHED);
        stopAndWait(a, a.findViewById(R.id.imgReturn), 1);

        // The second start must not show a new dialog, because the latest dialog is still the
        // first one; it reaches MATCHED, giving 2 match lines in total.
        TestSupport.tap(a.findViewById(R.id.tvStartMatch));
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertViews(a, true);
        waitState(VideoMatchActivity.STATE_MATCHED);
        assertEquals(2, count(MATCH));
    }

    /** Matching shows its views and the avatar; the server's accept -> MATCHED; after 30 s the match is stopped. */
    @Test
    public void matchRunsThirtySecondsThenStops() throws Exception {
        VideoMatchActivity a = startMatch(TestSupport.MAN);
        assertViews(a, true);
        ImageView man = a.findViewById(R.id.imgMan);
        // The avatar counts as loaded once imgMan holds a BitmapDrawable, and the log must show an
        // image request under /img/ that was answered with 200.
        TestSupport.waitFor(() -> man.getDrawable() instanceof BitmapDrawable);
        assertTrue(TestSupport.serverLog().stream().anyMatch(l -> l.startsWith("GET /img/") && l.endsWith("-> 200")));
        waitState(VideoMatchActivity.STATE_MATCHED);
        assertEquals(1, count(MATCH));

        // Virtual main-looper time: after 29 s the state is still MATCHED with the matching views;
        // 2 s more makes 31 s, past the 30 s limit, so the views are idle again and exactly one
        // stop is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals(VideoMatchActivity.STATE_MATCHED, state().getInt(null));
        assertViews(a, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertViews(a, false);
        waitStop(1);
    }

    /** imgReturn or Back during a match stops it (idle views, IDLE once the server agrees); when idle they close the screen. */
    @Test
    public void returnAndBackStopAMatchThenClose() throws Exception {
        // Stopping through imgReturn keeps the screen open; n=1 is the first stop of this test.
        VideoMatchActivity a = startMatch(TestSupport.MAN);
        stopAndWait(a, a.findViewById(R.id.imgReturn), 1);
        assertFalse(a.isFinishing());

        TestSupport.tap(a.findViewById(R.id.tvStartMatch));
        assertViews(a, true);
        // The second match is stopped with Back (view null), which is stop 2; the screen still
        // stays open.
        stopAndWait(a, null, 2);
        assertFalse(a.isFinishing());

        // On the idle screen imgReturn closes the screen instead of stopping anything.
        TestSupport.tap(a.findViewById(R.id.imgReturn));
        assertTrue(a.isFinishing());
        // open(null) logs no one in again. Back on the idle screen b is consumed, because
        // onKeyDown returns true, and it finishes the screen; the stop count stays at 2, so
        // closing an idle screen sends no stop.
        VideoMatchActivity b = open(null);
        assertTrue(b.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(b.isFinishing());
        assertEquals(2, count(STOP));
    }

    /** 506: its message, the match undone, tracked; an unverified woman: the real-name dialog, whose sure opens RealAuthActivity. */
    @Test
    public void refusalsUndoTheMatch() throws Exception {
        // The POOR user's refusal ends in that toast, the idle views, one stop and one tracker log
        // line, and no dialog.
        VideoMatchActivity a = startMatch(TestSupport.POOR);
        TestSupport.waitFor(() -> "钻石不足，无法匹配".equals(ShadowToast.getTextOfLatestToast()));
        assertViews(a, false);
        waitStop(1);
        assertEquals(1, tracks());
        assertNull(ShadowDialog.getLatestDialog());

        // The WOMAN user's refusal shows a toast and a ConfirmDialog. Its title is compared with a
        // freshly inflated layout_smrz_tip_dialog to identify the layout. The views go idle, stop
        // 2 is sent, and the tracker count stays at 1, so this refusal is not tracked.
        VideoMatchActivity w = startMatch(TestSupport.WOMAN);
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("请先完成实名认证", ShadowToast.getTextOfLatestToast());
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title(View.inflate(w, R.layout.layout_smrz_tip_dialog, null)), title(dialog.getContentView()));
        assertViews(w, false);
        waitStop(2);
        assertEquals(1, tracks());
        // Neither refused match logged the line for success, so MATCH counts 0 across both users.
        assertEquals(0, count(MATCH));

        // The dialog's sure button starts RealAuthActivity and closes the dialog.
        TestSupport.tap(dialog.findViewById(R.id.tvSure));
        assertEquals(RealAuthActivity.class.getName(),
                shadowOf(w).getNextStartedActivity().getComponent().getClassName());
        assertFalse(dialog.isShowing());
    }

    /** GET_VIDEO_MATCH and GET_VIDEO_MATCH_FAIL on the bus end a pending match; other actions or idle: nothing. */
    @Test
    public void busEventsEndAPendingMatch() throws Exception {
        VideoMatchActivity a = startMatch(TestSupport.MAN);
        int stops = 0;
        // Each action ends its own match. The second pass starts again by a tap; consent is
        // already saved, so no dialog appears. LOGIN_SUCCESS, sent first, must leave MATCHED in
        // place. After each action the views are idle and the stop total goes to 1, then to 2.
        for (String action : new String[]{"GET_VIDEO_MATCH", "GET_VIDEO_MATCH_FAIL"}) {
            if (stops > 0) TestSupport.tap(a.findViewById(R.id.tvStartMatch));
            waitState(VideoMatchActivity.STATE_MATCHED);
            EventBus.getDefault().post("LOGIN_SUCCESS");
            assertEquals(VideoMatchActivity.STATE_MATCHED, state().getInt(null));
            EventBus.getDefault().post(action);
            assertViews(a, false);
            waitStop(++stops);
        }
        // The same event on an idle screen changes nothing, and the state stays STATE_IDLE.
        EventBus.getDefault().post("GET_VIDEO_MATCH");
        assertEquals(VideoMatchActivity.STATE_IDLE, state().getInt(null));
    }

    /** imgHelp shows the help dialog; its 知道了 button closes it. */
    @Test
    public void helpShowsTheHelpDialog() throws Exception {
        VideoMatchActivity a = open(TestSupport.MAN);
        TestSupport.tap(a.findViewById(R.id.imgHelp));
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog is identified by comparing its title with a fresh inflate of the help layout;
        // the close button is found by its text because it is looked up without an id.
        assertEquals(title(View.inflate(a, R.layout.layout_video_match_help_dialog, null)), title(dialog.getContentView()));
        ArrayList<View> button = new ArrayList<>();
        dialog.getContentView().findViewsWithText(button, "知道了", View.FIND_VIEWS_WITH_TEXT);
        TestSupport.tap(button.get(0));
        assertFalse(dialog.isShowing());
    }

    /** No user: the log-in toast, the login screen, the screen closes; a login success opens the screen. */
    @Test
    public void noUserGoesToLoginAndLoginSuccessOpensIt() throws Exception {
        // With no one logged in, creating the screen shows the login toast, starts
        // UserLoginActivity and finishes the screen.
        VideoMatchActivity a = open(null);
        assertEquals(a.getString(R.string.aml_str_please_login), ShadowToast.getTextOfLatestToast());
        assertEquals(UserLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());

        // A later login success, reported on host, starts VideoMatchActivity again from host.
        LoginHelper.onLoginSuccess(host);
        assertEquals(VideoMatchActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * setup() takes the screen through create, start and resume; phone null skips the login.
     */
    private VideoMatchActivity open(String phone) {
        if (phone != null) TestSupport.login(host, phone);
        ActivityController<VideoMatchActivity> c = Robolectric.buildActivity(VideoMatchActivity.class).setup();
        screens.add(c);
        return c.get();
    }

    /** Opens the screen for this user with consent given and taps start. */
    private VideoMatchActivity startMatch(String phone) {
        VideoMatchActivity a = open(phone);
        // Consent is stored before the tap, so start goes straight into matching without the
        // dialog.
        AppPreferences.getInstance().putBoolean("SAVE_VIDEO_PRIVACY", true);
        TestSupport.tap(a.findViewById(R.id.tvStartMatch));
        return a;
    }

    /** Waits for MATCHED, stops by tapping the view (Back when null), and waits for the n-th stop and IDLE. */
    private void stopAndWait(VideoMatchActivity a, View view, int n) throws Exception {
        waitState(VideoMatchActivity.STATE_MATCHED);
        if (view != null) TestSupport.tap(view);
        else assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertViews(a, false);
        waitStop(n);
    }

    private void waitStop(int n) throws Exception {
        // The count must equal n exactly, so an extra stop line keeps the condition false.
        TestSupport.waitFor(() -> count(STOP) == n);
        waitState(VideoMatchActivity.STATE_IDLE);
    }

    /**
     * Colour of the middle pixel of the image view's bitmap, e.g. pixel (50, 50) for a 100x100
     * bitmap; the drawable must be a BitmapDrawable or the cast fails.
     */
    private static int centre(Activity a, int id) {
        Bitmap b = ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /**
     * matching=true expects layoutMatching and gifUFO VISIBLE, tvStartMatch and imgMan1 GONE, and
     * the close icon on imgReturn; false expects the reverse and the left arrow. The icon is
     * checked by the resource id Robolectric records for the drawable.
     */
    private static void assertViews(VideoMatchActivity a, boolean matching) {
        int on = matching ? View.VISIBLE : View.GONE, off = matching ? View.GONE : View.VISIBLE;
        assertEquals(on, a.findViewById(R.id.layoutMatching).getVisibility());
        assertEquals(on, a.findViewById(R.id.gifUFO).getVisibility());
        assertEquals(off, a.findViewById(R.id.tvStartMatch).getVisibility());
        assertEquals(off, a.findViewById(R.id.imgMan1).getVisibility());
        assertEquals(matching ? R.mipmap.icon_close_x1 : R.mipmap.icon_left_arrow,
                shadowOf(((ImageView) a.findViewById(R.id.imgReturn)).getDrawable()).getCreatedFromResId());
    }

    private static void waitState(int expected) {
        TestSupport.waitFor(() -> {
            try {
                // A reflection failure becomes an AssertionError because the lambda may not throw
                // checked exceptions.
                return state().getInt(null) == expected;
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
    }

    private static Field state() throws NoSuchFieldException {
        // Looked up by name on every call; setAccessible lets the test read and set the field
        // whatever its access modifier.
        Field f = VideoMatchActivity.class.getDeclaredField("matchState");
        f.setAccessible(true);
        return f;
    }

    private static int count(String line) {
        try {
            return (int) TestSupport.serverLog().stream().filter(line::equals).count();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Counts Logcat entries under tag Logger2 whose message is exactly the tracker line for this
     * screen.
     */
    private static long tracks() {
        return ShadowLog.getLogsForTag("Logger2").stream()
                .filter(l -> l.msg.equals("EventTracker track VideoMatchActivity")).count();
    }

    private static CharSequence title(View root) {
        return ((TextView) root.findViewById(R.id.tvTitle)).getText().toString();
    }
}
