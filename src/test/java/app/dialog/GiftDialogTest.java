/*
 * Robolectric tests drive the gift dialog, the in-screen gift panel and the small gift result
 * dialog while logged in as MAN, with a server started and stopped around each test. An anonymous
 * screen registered on EventBus records every posted action, so each send can check that it
 * broadcast one refresh. Helpers look views up in the dialog's decor view and step through the
 * count menu. The send helper follows a send to the web screen it starts and returns that URL. The
 * tests then read the diamond text, server log lines and toasts to check each path.
 */
package app.dialog;

import static com.example.moliao.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.moliao.R;
import com.example.moliao.activity.PublicWebViewActivity;
import com.example.moliao.activity.RechargeDiamondActivity;
import com.vd.baselibrary.base.BaseAppCompatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import event.EventBus;

/** GiftDialog, GiftPanel and GiftDialog2 with a logged-in man against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GiftDialogTest {
    /**
     * Actions received by the subscriber, in delivery order; send clears the list just before its
     * tap.
     */
    private final List<String> events = new ArrayList<>();
    private BaseAppCompatActivity subscriber;
    private Activity activity;
    private GiftDialog dialog;
    private View root;

    @Before
    public void setUp() throws Exception {
        startServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        login(activity, MAN);
        // This screen is never started; it exists only so it can be registered and record onEvent
        // calls.
        subscriber = new BaseAppCompatActivity() {
            public int getLayoutId() {
                return 0;
            }

            public void initView(Bundle b) {
            }

            public void onEvent(String action) {
                events.add(action);
            }
        };
        EventBus.getDefault().register(subscriber);
    }

    @After
    public void tearDown() throws Exception {
        // EventBus is a process-wide singleton, so unregistering here keeps a later test's posts
        // out of this test's list.
        EventBus.getDefault().unregister(subscriber);
        stopServer();
    }

    private void open(boolean guard, boolean secret) {
        // guard and secret pick which send call the dialog uses, as the cases in
        // sendsReachTheirCallsAndDebit show.
        dialog = new GiftDialog(activity, "10002", "hi", guard, secret);
        dialog.show();
        // The decor view holds the whole dialog content, so lookups by id reach every part of it.
        root = dialog.getWindow().getDecorView();
        // Waits until the pager has dots, which shows the gift list has loaded before any tap.
        waitFor(() -> dots().getChildCount() > 0);
    }

    private View v(int id) {
        return root.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    private ViewGroup dots() {
        return (ViewGroup) v(R.id.pointLayout);
    }

    /** The pager cell whose name text is this. */
    private static View item(View view, String name) {
        // If a TextView's text equals the name, its parent is the cell. Otherwise the search walks
        // the children depth-first and returns the first match, or null when nothing matches.
        if (view instanceof TextView && name.contentEquals(((TextView) view).getText())) return (View) view.getParent();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = item(((ViewGroup) view).getChildAt(i), name);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Opens the count menu by tapping the current count, picks one option, and checks that the
     * menu shows and then hides again.
     */
    private void count(int layoutId) {
        tap(v(R.id.tvGiveCount));
        assertEquals(View.VISIBLE, v(R.id.groupNum).getVisibility());
        tap(v(layoutId));
        assertEquals(View.GONE, v(R.id.groupNum).getVisibility());
    }

    /** Picks the gift (and a count), taps send and returns the url the web screen opened with. */
    private String send(String gift, int countId) {
        tap(item(root, gift));
        if (countId != 0) count(countId);
        // Cleared just before the tap, so the check afterwards sees only the events this send
        // caused.
        events.clear();
        tap(v(R.id.tvToGive));
        // The web screen may start only after the server answers, so this polls for a started
        // activity.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the intent, so later steps see only newer starts.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PublicWebViewActivity.class.getName(), intent.getComponent().getClassName());
        // Exactly one refresh broadcast per send; a second post or a different action fails the
        // test.
        assertEquals(List.of("REFRESH_GIFTS_VIEW"), events);
        return intent.getStringExtra(PublicWebViewActivity.EXTRA_URL);
    }

    /** Opens at the bottom with the diamonds, two gift pages and their dots; a tap selects one gift alone; the count menu. */
    @Test
    public void dialogLoadsSelectsAndSetsCounts() {
        open(false, false);
        // The dialog window sits at the bottom of the screen.
        assertEquals(Gravity.BOTTOM, dialog.getWindow().getAttributes().gravity);
        // 5000 is the starting balance that the debit check in sendsReachTheirCallsAndDebit counts
        // down from.
        assertEquals("5000", text(R.id.tvNumberDiamond));
        assertEquals(2, dots().getChildCount());
        assertTrue(dots().getChildAt(0).isSelected());
        assertFalse(dots().getChildAt(1).isSelected());
        // Tapping a second gift must clear the first, so only one cell is selected at a time.
        tap(item(root, "玫瑰"));
        tap(item(root, "火箭"));
        assertTrue(item(root, "火箭").isSelected());
        assertFalse(item(root, "玫瑰").isSelected());
        // Each option is tried in turn, ending with layout1, so the count is back at 1 when the
        // loop ends.
        int[] ids = {R.id.layout10, R.id.layout77, R.id.layout188, R.id.layout365, R.id.layout1};
        String[] counts = {"10", "77", "188", "365", "1"};
        for (int i = 0; i < ids.length; i++) {
            count(ids[i]);
            assertEquals(counts[i], text(R.id.tvGiveCount));
        }
    }

    /** Plain, secret and guard sends reach their own calls, close, open the animation (else the image) and debit count x price. */
    @Test
    public void sendsReachTheirCallsAndDebit() throws Exception {
        // Each row holds guard, secret, gift name, count option (0 keeps the current count),
        // expected API path and expected image suffix. 玫瑰 uses the plain image; the other two use
        // an -anim image.
        Object[][] cases = {{false, false, "玫瑰", R.id.layout10, "send", "/img/gift-1.png"},
                {false, true, "跑车", 0, "send-secret", "/img/gift-2-anim.png"},
                {true, false, "火箭", 0, "send-guard", "/img/gift-3-anim.png"}};
        for (Object[] c : cases) {
            open((boolean) c[0], (boolean) c[1]);
            // The URL the web screen opened with must end with this case's image path.
            assertTrue(send((String) c[2], (int) c[3]).endsWith((String) c[5]));
            // Each case must log a POST to its own endpoint, followed by "-> 0".
            assertTrue(serverLog().contains("POST /api/gift/" + c[4] + " -> 0"));
            assertFalse(dialog.isShowing());
        }
        // Reopening reads the balance again after the three sends.
        open(false, false);
        // Worked: 5000 - 10 × 10 for the 玫瑰, - 520 for the 跑车, - 1314 for the 火箭 = 3066.
        assertEquals(String.valueOf(5000 - 10 * 10 - 520 - 1314), text(R.id.tvNumberDiamond));
    }

    /** No gift chosen: its toast; short of diamonds: tracked, toast, closed, nothing sent; recharge opens its screen. */
    @Test
    public void refusalsAndRecharge() throws Exception {
        open(false, false);
        // With nothing picked, sending only shows the toast.
        tap(v(R.id.tvToGive));
        assertEquals("请选择礼物", ShadowToast.getTextOfLatestToast());
        tap(item(root, "火箭"));
        // Ten 火箭 at 1314 cost 13140, which is over the 5000 balance, so this send is refused.
        count(R.id.layout10);
        tap(v(R.id.tvToGive));
        // The refusal is tracked as a Logger2 line with exactly this text.
        assertTrue(ShadowLog.getLogsForTag("Logger2").stream()
                .anyMatch(l -> l.msg.equals("EventTracker onInsufficientDiamonds Activity")));
        assertEquals("钻石不足，请先充值", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        open(false, false);
        // No POST to any gift path appears in the server log, so neither refused attempt reached
        // the server.
        assertTrue(serverLog().stream().noneMatch(l -> l.startsWith("POST /api/gift")));
        tap(v(R.id.tvRecharge));
        assertEquals(RechargeDiamondActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(dialog.isShowing());
    }

    /** The bag tab sends the bag gift through the bag call; the server takes it from the bag, not the diamonds. */
    @Test
    public void bagTabSendsFromTheBag() throws Exception {
        open(false, false);
        // The bag tab fills the pager with the bag contents, which fit on a single page.
        tap(v(R.id.tvBag));
        assertEquals(1, dots().getChildCount());
        // The bag cell's name carries its count, ×5 before the send.
        assertTrue(send("跑车×5", 0).endsWith("/img/gift-2-anim.png"));
        assertTrue(serverLog().contains("POST /api/gift/send-bag -> 0"));
        assertFalse(dialog.isShowing());
        open(false, false);
        // The balance stays at 5000 and the cell now reads ×4, so the gift came from the bag and
        // not the diamonds.
        assertEquals("5000", text(R.id.tvNumberDiamond));
        assertNotNull(item(root, "跑车×4"));
    }

    /** GiftPanel in a screen loads and sends, then hides; show() makes it visible and reloads; a tap on the container hides it. */
    @Test
    public void panelLoadsSendsShowsAndHides() throws Exception {
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        // The layout is inflated without attaching and then added by hand, so root is the panel
        // and container is the view whose visibility the test checks.
        root = LayoutInflater.from(activity).inflate(R.layout.layout_give_present, container, false);
        container.addView(root);
        GiftPanel panel = new GiftPanel(container, root, activity, "10002", "hi");
        // Loading starts in the constructor; no show() call comes before this wait.
        waitFor(() -> dots().getChildCount() == 2);
        assertEquals("5000", text(R.id.tvNumberDiamond));
        assertTrue(send("跑车", 0).endsWith("/img/gift-2-anim.png"));
        assertTrue(serverLog().contains("POST /api/gift/send -> 0"));
        assertEquals(View.GONE, container.getVisibility());
        panel.show();
        assertEquals(View.VISIBLE, container.getVisibility());
        // 5000 - 520 for the 跑车 sent above; show reloads the balance asynchronously, hence the
        // poll.
        waitFor(() -> text(R.id.tvNumberDiamond).equals("4480"));
        tap(container);
        assertEquals(View.GONE, container.getVisibility());
    }

    /** GiftDialog2 shows portrait, name and number; setSureButton shows sure, which runs its listener and closes. */
    @Test
    public void giftDialog2ShowsAndSureCloses() {
        // A one-element array lets the lambda set the flag.
        boolean[] ran = {false};
        // The portrait URL is built on the API base string, so the image is requested from the
        // test's server.
        String url = activity.getString(R.string.aml_url_api_base) + "img/avatar-10002.png";
        GiftDialog2 d = new GiftDialog2(activity, url, "小美", "×3");
        d.show();
        root = d.getWindow().getDecorView();
        assertEquals("小美", text(R.id.tvName));
        assertEquals("×3", text(R.id.tvNumber));
        // The portrait loads asynchronously, so the test polls until a drawable is set.
        waitFor(() -> ((ImageView) v(R.id.imgPortrait)).getDrawable() != null);
        assertEquals(View.GONE, v(R.id.tvSure).getVisibility());
        d.setSureButton(x -> ran[0] = true);
        assertEquals(View.VISIBLE, v(R.id.tvSure).getVisibility());
        tap(v(R.id.tvSure));
        assertTrue(ran[0]);
        assertFalse(d.isShowing());
    }
}
