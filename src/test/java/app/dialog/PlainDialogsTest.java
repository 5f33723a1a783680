/*
 * Robolectric tests open each simple dialog over a plain Activity and drive it by clicks, idling
 * the main looper after each show and each click. cur is the dialog under test. The rec listener
 * records the view it was given and whether cur was still showing at that moment. close asserts
 * that a tap closes cur. runs also asserts that rec got the tapped view before the dialog
 * dismissed. Some dialogs have static showing flags, checked around opening and closing, and
 * Logger2 and RongStub log lines reveal side effects.
 */
package app.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.moliao.R;
import com.example.moliao.activity.PublicWebViewActivity;
import com.example.moliao.model.moliao.UserEntity;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

import account.AppUtil;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

/** The plain dialogs over a plain Activity: rows, buttons, texts, pages and showing flags. */
@RunWith(RobolectricTestRunner.class)
public class PlainDialogsTest {
    private Activity activity;
    /**
     * Set by show and read by v, close, opens and rec.
     */
    private Dialog cur;
    private View got;
    private boolean gotWhileShowing;
    /**
     * gotWhileShowing being true proves the listener ran before the dialog dismissed itself.
     */
    private final View.OnClickListener rec = v -> {
        got = v;
        gotWhileShowing = cur.isShowing();
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private <D extends Dialog> D show(D d) {
        cur = d;
        d.show();
        // Idling lets layout and any posted work finish before views are read.
        shadowOf(Looper.getMainLooper()).idle();
        return d;
    }

    private View v(int id) {
        return cur.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    /** Taps the view; the dialog closes. */
    private void close(View view) {
        // Reset so runs can tell this tap's listener call apart from an earlier one.
        got = null;
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(cur.isShowing());
    }

    /** Taps the view: its listener gets it while the dialog shows, then the dialog closes. */
    private void runs(View view) {
        close(view);
        assertSame(view, got);
        assertTrue(gotWhileShowing);
    }

    /** The rows on screen are the first phrases of the array; the list holds them all. */
    private RecyclerView rows(String target, int arrayId) {
        // The expected phrases are the string array the dialog should use for the saved user's
        // gender.
        String[] words = activity.getResources().getStringArray(arrayId);
        show(new AwayWordDialog(activity, target));
        RecyclerView list = (RecyclerView) v(R.id.recyclerView);
        // The adapter holds every phrase, but only the rows laid out as children are compared.
        assertEquals(words.length, list.getAdapter().getItemCount());
        // At least two rows, so the second-row tap in awayWordSendsPhraseAndCloses has a target.
        assertTrue(list.getChildCount() > 1);
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(words[i], ((TextView) list.getChildAt(i).findViewById(R.id.tvAwayWord)).getText());
        }
        return list;
    }

    /** Man list for gender 1, else woman; a row sends a private text, then closes; no target sends nothing. */
    @Test
    public void awayWordSendsPhraseAndCloses() {
        // Gender 2 is saved, so the woman phrase list is expected.
        AppUtil.saveUser(new Gson().fromJson("{\"gender\":2}", UserEntity.DataBean.class));
        // Counts RongStub log lines before the tap; an unchanged count afterwards shows that the
        // empty target sent nothing.
        int logs = ShadowLog.getLogsForTag("RongStub").size();
        close(rows("", R.array.aml_array_away_word_woman).getChildAt(0));
        assertEquals(logs, ShadowLog.getLogsForTag("RongStub").size());

        AppUtil.saveUser(new Gson().fromJson("{\"gender\":1}", UserEntity.DataBean.class));
        // nanoTime gives a target that no earlier send used, so the sent list can hold only this
        // message.
        String target = "away" + System.nanoTime();
        RecyclerView list = rows(target, R.array.aml_array_away_word_man);
        // The static flag is true while the dialog is open and false once the row closes it.
        assertTrue(AwayWordDialog.showing);
        close(list.getChildAt(1));
        assertFalse(AwayWordDialog.showing);
        // The target's private conversation holds exactly the second phrase, once.
        assertEquals(Arrays.asList(activity.getResources().getStringArray(R.array.aml_array_away_word_man)[1]),
                RongIMClient.getInstance().getSentMessages(Conversation.ConversationType.PRIVATE, target));
    }

    /** Choosers: SD-card and camera rows pass their own view then close; cancel closes; rows in call order. */
    @Test
    public void choosersRunRowListenersThenClose() {
        // Each row is tested on a new dialog, because the tapped row closes it.
        show(new ChooseListDialog(activity).setSdCardListener(rec));
        runs(v(R.id.tvSDCard));
        show(new ChooseListDialog(activity).setCameraListener(rec));
        // The back layout stays hidden until showBackLayout is called.
        assertEquals(View.GONE, v(R.id.layoutBack).getVisibility());
        ((ChooseListDialog) cur).showBackLayout();
        assertEquals(View.VISIBLE, v(R.id.layoutBack).getVisibility());
        runs(v(R.id.tvCamera));
        show(new ChooseListDialog(activity));
        close(v(R.id.tvCancel));

        show(new VideoChooseDialog(activity).setSdCardClickListener(rec));
        runs(v(R.id.tvSDCard));
        show(new VideoChooseDialog(activity).setCameraClickListener(rec));
        runs(v(R.id.tvCamera));
        show(new VideoChooseDialog(activity));
        close(v(R.id.tvCancel));

        // Rows are appended in call order, and a row may have a null listener.
        show(new ChooseListDialog2(activity).addItem("相册", null).addDivider().addItem("拍照", rec));
        ViewGroup group = (ViewGroup) v(R.id.layoutGroup);
        assertEquals(3, group.getChildCount());
        assertEquals("相册", ((TextView) group.getChildAt(0)).getText().toString());
        // The divider is a plain view, not a TextView.
        assertFalse(group.getChildAt(1) instanceof TextView);
        assertEquals("拍照", ((TextView) group.getChildAt(2)).getText().toString());
        // The third child is the 拍照 row; tapping it runs rec and closes the dialog.
        runs(group.getChildAt(2));
    }

    /**
     * Counts the EventTracker line that sure logs when tvDoNotTipsToday was clicked first.
     */
    private static long tipsLogged() {
        return ShadowLog.getLogsForTag("Logger2").stream()
                .filter(l -> l.msg.equals("EventTracker trackNoTipsToday")).count();
    }

    /** Confirm, message and VIP dialogs: setters fill views, sure and cancel run then close, showing flags. */
    @Test
    public void confirmFamilyFillsViewsAndRunsButtons() {
        // The setters chain and return the dialog, so show receives the built ConfirmDialog.
        show(new ConfirmDialog(activity, R.layout.layout_smrz_tip_dialog)
                .setTitleText("标题").setMessage("内容").setTotalText("共10").setSureListener(rec));
        assertTrue(ConfirmDialog.showing);
        // The three texts are joined so one assertion checks them all.
        assertEquals("标题内容共10", text(R.id.tvTitle) + text(R.id.tvMsg) + text(R.id.tvTotal));
        runs(v(R.id.tvSure));
        assertFalse(ConfirmDialog.showing);
        show(new ConfirmDialog(activity, R.layout.layout_smrz_tip_dialog).setCancelListener(rec));
        runs(v(R.id.tvCancel));

        show(new MessageDialog(activity, R.layout.layout_message_dialog).setTitle("提醒").setMessage("余额不足")
                .setCancelButton(rec));
        assertEquals("提醒余额不足", text(R.id.tvTitle) + text(R.id.tvMsg));
        runs(v(R.id.tvCancel));
        // Cancel without that click logs nothing.
        assertEquals(0, tipsLogged());
        show(new MessageDialog(activity, R.layout.layout_message_dialog).setSureButton(rec));
        // Clicking tvDoNotTipsToday before sure makes sure log trackNoTipsToday exactly once.
        v(R.id.tvDoNotTipsToday).performClick();
        runs(v(R.id.tvSure));
        assertEquals(1, tipsLogged());

        show(new MessageDialog2(activity).setTitleText("提示").setMessage("确定吗").setSureButton("好", rec));
        assertTrue(MessageDialog2.isShowing);
        assertEquals("提示确定吗好", text(R.id.tvTitle) + text(R.id.tvMsg) + text(R.id.tvSure));
        // tvCheck stays hidden until setCheckListener is called, and even a null listener shows
        // it.
        assertEquals(View.GONE, v(R.id.tvCheck).getVisibility());
        ((MessageDialog2) cur).setCheckListener(null);
        assertEquals(View.VISIBLE, v(R.id.tvCheck).getVisibility());
        runs(v(R.id.tvSure));
        assertFalse(MessageDialog2.isShowing);
        // The layout-id constructor with a null cancel text still gives a working cancel button.
        show(new MessageDialog2(activity, R.layout.layout_message_dialog).setCancelButton(null, rec));
        runs(v(R.id.tvCancel));

        show(new VipTipDialog(activity).setSureListener(rec));
        runs(v(R.id.tvSure));
        // With no sure listener set, cancel still closes the dialog.
        show(new VipTipDialog(activity));
        close(v(R.id.tvCancel));
    }

    /** Dismiss closes dialogs built on a wrapped context, and dialogs over a screen that is finishing. */
    @Test
    public void dismissClosesOnWrappedContextAndFinishingScreen() {
        // Theme 0 only wraps the activity, so these dialogs get a Context that is not itself an
        // Activity.
        Context wrapped = new ContextThemeWrapper(activity, 0);
        show(new MessageDialog2(wrapped).setSureButton(null, rec));
        runs(v(R.id.tvSure));
        show(new MessageDialog(wrapped, R.layout.layout_message_dialog).setSureButton(rec));
        runs(v(R.id.tvSure));
        // Each one is dismissed directly, not by a button, and must close under the wrapped
        // context.
        for (Dialog d : new Dialog[]{new ConfirmDialog(wrapped, R.layout.layout_smrz_tip_dialog),
                new VipTipDialog(wrapped), new ChooseListDialog2(wrapped), new MonthPickerDialog(wrapped, null)}) {
            show(d).dismiss();
            // The class name labels the failure.
            assertFalse(d.getClass().getSimpleName(), d.isShowing());
        }
        // Three dialogs are open at once before the screen finishes; each must still close when
        // dismissed afterwards.
        Dialog[] open = {show(new MessageDialog2(activity)), show(new ShareDialog(activity, "t", "x", "u", "i")),
                show(new GiftDialog2(activity, "", "n", "1"))};
        activity.finish();
        for (Dialog d : open) {
            d.dismiss();
            assertFalse(d.getClass().getSimpleName(), d.isShowing());
        }
    }

    /**
     * Clicks a link view. It must start the web screen with this title and URL while the dialog
     * stays open.
     */
    private void opens(int id, String title, String url) {
        v(id).performClick();
        // Consuming the next started intent means each call checks only its own click.
        Intent i = shadowOf(activity).getNextStartedActivity();
        assertEquals(PublicWebViewActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(title, i.getStringExtra(PublicWebViewActivity.EXTRA_TITLE));
        assertEquals(url, i.getStringExtra(PublicWebViewActivity.EXTRA_URL));
        assertTrue(cur.isShowing());
    }

    /** Privacy dialogs ignore Back and outside taps, open their pages, and close by sure / cancel. */
    @Test
    public void privacyDialogsOpenPagesAndCloseOnlyByButtons() {
        for (Dialog d : new Dialog[]{new PrivacyDialog(activity), new PrivacyVideoDialog(activity)}) {
            // Back, and an ACTION_OUTSIDE touch at (-50, -50) beyond the window, must both leave
            // the dialog showing.
            show(d).onBackPressed();
            d.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, -50, -50, 0));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(d.isShowing());
        }
        show(new PrivacyDialog(activity).setSureListener(rec));
        // Both links start their pages without closing the dialog; only sure or cancel closes it.
        opens(R.id.tvAgree, "用户协议", "https://www.chatapp.example/agreement.html");
        opens(R.id.tvPrivacy, "隐私政策", "https://www.chatapp.example/privacy.html");
        runs(v(R.id.tvSure));
        show(new PrivacyDialog(activity).setCancelButton(null, rec));
        runs(v(R.id.tvCancel));

        show(new PrivacyVideoDialog(activity).setSureListener(rec));
        // The video dialog has one link, the voice rules page.
        opens(R.id.tvPrivacy, "陌聊语音规则", "https://www.chatapp.example/voice_rule.html");
        runs(v(R.id.tvSure));
        show(new PrivacyVideoDialog(activity).setCancelListener(rec));
        runs(v(R.id.tvCancel));
    }
}
