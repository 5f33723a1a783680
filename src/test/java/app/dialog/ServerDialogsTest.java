/*
 * Drives the encounter, fate and sign-in dialogs on a bare Robolectric activity. Before each test
 * the in-process API server is started and the seeded MAN account is logged in. Each test builds a
 * dialog from Gson-parsed JSON, shows it and idles the main looper, then taps its views. It checks
 * three things: the latest toast, server request-log lines counted by prefix, and lines logged
 * under the Logger2 tag. Requests answer asynchronously, so their outcomes are awaited with
 * TestSupport.waitFor rather than a single idle. The server is stopped after every test and
 * started again before the next.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.moliao.R;
import com.example.moliao.TestSupport;
import com.example.moliao.model.moliao.EncounterEntity;
import com.example.moliao.model.moliao.FateEntity;
import com.example.moliao.model.moliao.SignV2GetEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import api.ApiClient;

/** Encounter, fate and sign-in dialogs against the API stand-in, the seeded man logged in. */
@RunWith(RobolectricTestRunner.class)
public class ServerDialogsTest {
    /**
     * Gson reads this leniently, so unquoted keys and single-quoted values parse. Three entries
     * fill exactly one row of the three-column grid, so every cell has a bound view holder to tap.
     */
    private static final String ENCOUNTERS = "[{encounterId:5,name:'看电影'},{encounterId:9,name:'喝咖啡'},{encounterId:12,name:'散步'}]";
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The server must be running before login, because TestSupport.login blocks until
        // LoginHelper reports success against it.
        TestSupport.startServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TestSupport.login(activity, TestSupport.MAN);
    }

    @After
    public void tearDown() throws Exception {
        // Stopping after each test frees the server so the next setUp can start it again.
        TestSupport.stopServer();
    }

    /** 3-column grid, two choices at most (un-choosing allowed), sure sends them, talk toast, closes, tracked. */
    @Test
    public void encounterChoosesAtMostTwoAndSends() throws Exception {
        EncounterDialog d = new EncounterDialog(activity, list(ENCOUNTERS, EncounterEntity.DataBean.class), "10002");
        show(d);
        RecyclerView rv = d.findViewById(R.id.recyclerView);
        assertEquals(3, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        TextView[] names = new TextView[3];
        // row() needs bound view holders; show() already idled the looper, so the grid has been
        // laid out.
        for (int i = 0; i < 3; i++) names[i] = row(rv, i).findViewById(R.id.tvName);
        assertEquals("散步", names[2].getText().toString());
        View sure = d.findViewById(R.id.tvSure);
        // With nothing chosen, sure only toasts and leaves the dialog open.
        sure.performClick();
        assertToast(R.string.aml_str_choose_empty);
        assertTrue(d.isShowing());
        names[0].performClick();
        names[1].performClick();
        // The third choice is refused: it gets the limit toast and stays unselected while the
        // first two stay chosen.
        names[2].performClick();
        assertToast(R.string.aml_str_min_choose);
        assertFalse(names[2].isSelected());
        // Tapping a chosen name unchooses it, which frees a slot so the third name can then be
        // chosen.
        names[1].performClick();
        names[2].performClick();
        assertFalse(names[1].isSelected());
        assertTrue(names[0].isSelected() && names[2].isSelected());
        // tvChoose is tapped before sending; the next test never taps it and expects no
        // onEncounterDismissed log line.
        d.findViewById(R.id.tvChoose).performClick();
        sure.performClick();
        // The submit answers asynchronously, so the test waits for the dialog to close before
        // reading the toast and the server log.
        TestSupport.waitFor(() -> !d.isShowing());
        assertToast(R.string.aml_str_talk);
        // The " -> 0" suffix counts only submits the server answered with code 0.
        assertEquals(1, count("POST /api/encounter/submit -> 0"));
        assertTrue(logged("EventTracker onEncounterDismissed"));
    }

    /** No list or no user id: the error toast, nothing sent; closing unticked is not tracked. */
    @Test
    public void encounterWithoutListOrUserShowsError() throws Exception {
        // Two bad inputs share one loop: a null list, and a valid list with an empty user id.
        for (EncounterDialog d : new EncounterDialog[]{new EncounterDialog(activity, null, "10002"),
                new EncounterDialog(activity, list(ENCOUNTERS, EncounterEntity.DataBean.class), "")}) {
            show(d);
            // Clearing toasts here keeps a toast left from the first loop pass from satisfying the
            // check for the second.
            ShadowToast.reset();
            d.findViewById(R.id.tvSure).performClick();
            assertToast(R.string.aml_str_error);
            assertTrue(d.isShowing());
            d.findViewById(R.id.tvCancel).performClick();
            assertFalse(d.isShowing());
        }
        // Idling lets any queued work run, so a request sent by either dialog would already be in
        // the log before the zero count.
        idle();
        // This prefix has no result suffix, so it counts submits with any outcome.
        assertEquals(0, count("POST /api/encounter/submit"));
        assertFalse(logged("EventTracker onEncounterDismissed"));
    }

    /** Checkbox or portrait toggles a user, kept while the grid scrolls; sure sends them once (second tap waits), success toast, closes. */
    @Test
    public void fateSendsChosenUsers() throws Exception {
        StringBuilder json = new StringBuilder("[{userIds:'10002',nickname:'小美'},{userIds:'10003',nickname:'老王'}");
        // Adds 28 users whose ids are "200" plus the index (i = 2 gives "2002", i = 29 gives
        // "20029"). Thirty rows are enough for scrolling to recycle the first rows' holders.
        for (int i = 2; i < 30; i++) json.append(",{userIds:'200").append(i).append("'}");
        List<FateEntity.DataBean> users = list(json + "]", FateEntity.DataBean.class);
        FateDialog d = new FateDialog(activity, users);
        show(d);
        RecyclerView rv = d.findViewById(R.id.recyclerView);
        CheckBox box = row(rv, 1).findViewById(R.id.cbSelect);
        View portrait = row(rv, 1).findViewById(R.id.imgPortrait);
        row(rv, 0).findViewById(R.id.cbSelect).performClick();
        // The portrait and the checkbox drive the same state: one portrait tap both checks the box
        // and marks the bean selected.
        portrait.performClick();
        assertTrue(box.isChecked() && users.get(1).isSelect());
        portrait.performClick();
        assertFalse(box.isChecked() || users.get(1).isSelect());
        box.performClick();
        assertTrue(users.get(0).isSelect() && users.get(1).isSelect());
        // Scrolling to the end and back rebinds rows 0 and 1. The count below proves the choices
        // live on the beans, not on the recycled views.
        rv.scrollToPosition(29);
        idle();
        rv.scrollToPosition(0);
        idle();
        assertEquals(2, users.stream().filter(FateEntity.DataBean::isSelect).count());
        View sure = d.findViewById(R.id.tvSure);
        sure.performClick();
        // The second tap comes while the first request is still out. It only shows the don't-worry
        // toast, and the single-request counts below confirm it.
        sure.performClick();
        assertToast(R.string.aml_tip_don_not_worry);
        TestSupport.waitFor(() -> !d.isShowing());
        assertToast(R.string.aml_str_fate_success);
        assertEquals(1, count("POST /api/fate/submit"));
        assertEquals(1, count("POST /api/fate/submit -> 0"));
    }

    /** Nothing chosen: cancel toast, closes; a refused id: fail toast, stays open and can be sent again. */
    @Test
    public void fateEmptyClosesAndRefusalAllowsRetry() throws Exception {
        // A single unselected user means nothing is chosen: sure shows the cancel toast and closes
        // at once.
        FateDialog empty = new FateDialog(activity, list("[{userIds:'10002'}]", FateEntity.DataBean.class));
        show(empty);
        empty.findViewById(R.id.tvSure).performClick();
        assertToast(R.string.aml_str_cancel_fate_tip);
        assertFalse(empty.isShowing());
        // select:true pre-chooses the only user, so each sure tap sends straight away. The counts
        // below show the server answering 509 both times.
        FateDialog d = new FateDialog(activity, list("[{userIds:'19999',select:true}]", FateEntity.DataBean.class));
        show(d);
        String fail = activity.getString(R.string.aml_str_fate_fails);
        for (int i = 1; i <= 2; i++) {
            ShadowToast.reset();
            d.findViewById(R.id.tvSure).performClick();
            // The dialog stays open on refusal, so the wait is on the failure toast text rather
            // than on the dialog closing.
            TestSupport.waitFor(() -> fail.equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(d.isShowing());
            // After pass i there are i refused requests in total. This shows that a refusal
            // re-enables sending instead of leaving the in-flight block on.
            assertEquals(i, count("POST /api/fate/submit -> 509"));
        }
    }

    /** Slots by day text; sign in: success toast, sign-in and the server's reward tracked, closes; a second tap waits. */
    @Test
    public void signInFillsSlotsAndSigns() throws Exception {
        // signData(false) means not yet signed today, so the button offers signing.
        SignInDialog d = new SignInDialog(activity, signData(false));
        show(d);
        int[] slots = {R.id.sign1, R.id.sign2, R.id.sign3, R.id.sign4, R.id.sign5, R.id.sign6, R.id.sign7};
        for (int i = 1; i <= 7; i++) {
            View slot = d.findViewById(slots[i - 1]);
            assertEquals("第" + i + "天", text(slot, R.id.tvDay));
            String count = activity.getString(R.string.aml_str_format_x, i * 5);
            // Days 4 and 7 prefix the gift name to the formatted count; other days show the count
            // alone. For example, day 4 shows its name plus the formatted 20, and day 5 shows only
            // the formatted 25.
            assertEquals((i == 4 || i == 7 ? "礼物" + i : "") + count, text(slot, R.id.tvNumber));
            // imgFront is visible only for slots whose signin is true, which signData sets for
            // days 1 and 2.
            assertEquals(i < 3 ? View.VISIBLE : View.GONE, slot.findViewById(R.id.imgFront).getVisibility());
        }
        TextView button = d.findViewById(R.id.tvSignIn);
        assertEquals(activity.getString(R.string.aml_str_just_sign), button.getText().toString());
        button.performClick();
        // A double tap: the second one hits the in-flight guard and only toasts.
        button.performClick();
        assertToast(R.string.aml_tip_don_not_worry);
        TestSupport.waitFor(() -> !d.isShowing());
        assertToast(R.string.aml_tip_sign_success);
        assertEquals(1, count("POST /api/sign"));
        assertTrue(logged("EventTracker trackSignIn"));
        // The expected line joins the reward count, the work-award string and a fixed suffix,
        // separated by single spaces.
        assertTrue(logged("EventTracker trackReward 10 " + activity.getString(R.string.aml_str_work_award) + " 完成签到获得"));
    }

    /** Already signed: disabled, says so; refused by the server (signed already): failure toast, retry allowed. */
    @Test
    public void signInSignedOrRefused() throws Exception {
        // The dialog is never shown; its button is read straight after construction, so the
        // signed-state text and disabled flag are set while it is built.
        TextView signed = new SignInDialog(activity, signData(true)).findViewById(R.id.tvSignIn);
        assertFalse(signed.isEnabled());
        assertEquals(activity.getString(R.string.aml_str_today_signed), signed.getText().toString());
        // A direct synchronous signV2 call through Retrofit answers code 0. The dialog's sign taps
        // that follow are then answered 508.
        assertEquals(0, ApiClient.getService().signV2().execute().body().getCode());
        SignInDialog d = new SignInDialog(activity, signData(false));
        show(d);
        // The failure toast embeds the server's message in the format string.
        String fail = activity.getString(R.string.aml_str_format_sign_fails, "今天已经签到过了");
        for (int i = 1; i <= 2; i++) {
            ShadowToast.reset();
            d.findViewById(R.id.tvSignIn).performClick();
            TestSupport.waitFor(() -> fail.equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(d.isShowing());
            assertEquals(i, count("POST /api/sign -> 508"));
        }
    }

    /**
     * Builds seven days in which day i has num i*5, name '礼物' plus i, an empty img and signin true
     * only for i < 3. For example, i = 3 yields {day:'第3天',num:15,name:'礼物3',img:'',signin:false}.
     */
    private static SignV2GetEntity.DataBean signData(boolean sign) {
        StringBuilder b = new StringBuilder("{sign:" + sign + ",signins:[");
        for (int i = 1; i <= 7; i++) {
            b.append(i > 1 ? "," : "").append("{day:'第").append(i).append("天',num:").append(i * 5)
                    .append(",name:'礼物").append(i).append("',img:'',signin:").append(i < 3).append('}');
        }
        return new Gson().fromJson(b + "]}", SignV2GetEntity.DataBean.class);
    }

    static <T> List<T> list(String json, Class<T> type) {
        // TypeToken.getParameterized builds List<T> at run time. Erasure loses T, so a plain
        // List.class would leave Gson producing maps instead of beans.
        return new Gson().fromJson(json, TypeToken.getParameterized(List.class, type).getType());
    }

    private static View row(RecyclerView rv, int position) {
        // Only works for positions with a bound holder. An unbound position (for example a row
        // scrolled off) gives null, and this throws NullPointerException.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private void assertToast(int res) {
        assertEquals(activity.getString(res), ShadowToast.getTextOfLatestToast());
    }

    private static boolean logged(String line) {
        // Needs an exact match on the whole message under the Logger2 tag.
        return ShadowLog.getLogsForTag("Logger2").stream().anyMatch(l -> l.msg.equals(line));
    }

    private static long count(String prefix) throws Exception {
        // Prefix match: "POST /api/fate/submit" counts every outcome, while adding " -> 0" counts
        // only successes.
        return TestSupport.serverLog().stream().filter(l -> l.startsWith(prefix)).count();
    }

    private static void show(android.app.Dialog d) {
        d.show();
        idle();
    }

    private static void idle() {
        // Runs only tasks already due, without moving the looper clock forward.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
