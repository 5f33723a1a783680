/*
 * Each test starts the in-process API server and launches UserLoginActivity from the package's
 * launch intent. It drives the screen through TestSupport.tap, which clicks past the fast-click
 * guard. Outcomes are read from the latest toast, from request-log lines counted with a "call -> "
 * prefix, from SMS codes the server logs, and from started intents. Started intents are taken one
 * at a time off the activity shadow's queue. Every controller is kept and destroyed after the
 * test, then the server is stopped.
 */
package com.example.moliao.activity;

import static com.example.moliao.TestSupport.MAN;
import static com.example.moliao.TestSupport.PASSWORD;
import static com.example.moliao.TestSupport.serverLog;
import static com.example.moliao.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.example.moliao.R;
import com.example.moliao.TestSupport;
import com.umeng.socialize.UMShareAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import account.AppUtil;
import storage.AppPreferences;

/** UserLoginActivity's jobs, started from the launcher, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserLoginActivityTest {
    /**
     * A phone the server has no profile for: logging in with it leads to MySetInformationActivity
     * rather than a finished login.
     */
    private static final String NEW_PHONE = "13900000009";
    /**
     * Holds every controller built, including relaunches and web-view screens, so tearDown can
     * destroy them all.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private UserLoginActivity a;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        a = launch();
    }

    @After
    public void tearDown() throws Exception {
        // Activities are destroyed before the server stops.
        for (ActivityController<?> c : controllers) c.destroy();
        TestSupport.stopServer();
    }

    private UserLoginActivity launch() {
        // getLaunchIntentForPackage gives the launcher intent, so the screen starts as the
        // launcher would start it.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<UserLoginActivity> c = Robolectric.buildActivity(UserLoginActivity.class, intent).setup();
        controllers.add(c);
        return c.get();
    }

    private View v(int id) {
        return a.findViewById(id);
    }

    private void tap(int id) {
        TestSupport.tap(v(id));
    }

    private void type(int id, String text) {
        ((EditText) v(id)).setText(text);
    }

    private void agree() {
        ((CheckBox) v(R.id.cbRegister)).setChecked(true);
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private void waitToast(String text) {
        waitFor(() -> text.equals(toast()));
    }

    private long hits(String call) throws Exception {
        // The appended " -> " means only requests the server answered are counted, whatever their
        // result.
        return serverLog().stream().filter(l -> l.startsWith(call + " -> ")).count();
    }

    private String requestCode(String phone) throws Exception {
        type(R.id.etCodePhone, phone);
        tap(R.id.tvCode);
        // Waits for the success toast, which means the server has answered and logged the code
        // that smsCode then reads.
        waitToast(a.getString(R.string.aml_tip_get_yzm_success));
        return TestSupport.smsCode(phone);
    }

    private Intent started(Activity from, Class<?> type) {
        Intent[] i = new Intent[1];
        // getNextStartedActivity removes the intent it returns from the queue, so each started
        // intent can be checked once only. The assignment inside the lambda keeps the last value
        // polled.
        waitFor(() -> (i[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), i[0].getComponent().getClassName());
        return i[0];
    }

    private void assertSetInfo(String key, String value, String logo) {
        Intent i = started(a, MySetInformationActivity.class);
        // The finish-data toast is checked only after the intent arrives, since both come from the
        // same server answer.
        assertEquals(a.getString(R.string.aml_str_finish_data), toast());
        assertEquals(key, i.getStringExtra(MySetInformationActivity.EXTRA_KEY));
        assertEquals(value, i.getStringExtra(MySetInformationActivity.EXTRA_VALUE));
        assertEquals(logo, i.getStringExtra(MySetInformationActivity.EXTRA_LOGO));
    }

    private void assertLoggedIn(String userId) {
        // The screen finishing marks the end of the login; the saved user, token and next screen
        // are checked after it.
        waitFor(a::isFinishing);
        assertEquals(userId, AppUtil.getUserInfo().getUserId());
        assertFalse(AppUtil.getToken().isEmpty());
        started(a, VideoMatchActivity.class);
    }

    /** Get code: the stand-in makes and logs a code, tvCode counts 60 s disabled; a short phone asks nothing. */
    @Test
    public void getCodeSendsCodeAndCountsDown() throws Exception {
        tap(R.id.tvChooseMsgLogin);
        TextView code = (TextView) v(R.id.tvCode);
        String label = code.getText().toString();
        // Ten digits, one short of a phone number: tvCode only toasts, and the one-request count
        // below shows nothing was sent.
        type(R.id.etCodePhone, "1380000000");
        tap(R.id.tvCode);
        assertEquals(a.getString(R.string.aml_tip_input_phone_err), toast());
        assertNotNull(requestCode(MAN));
        assertEquals(1, hits("POST /api/sms/send"));
        assertFalse(code.isEnabled());
        assertEquals("60s", code.getText().toString());
        // Moving the clock 59 s leaves one second on the counter: "60s" becomes "1s" and the
        // button stays disabled. The next second restores the label and enables it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertFalse(code.isEnabled());
        assertEquals("1s", code.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(code.isEnabled());
        assertEquals(label, code.getText().toString());
    }

    /** Code login with the stand-in's code saves user and token, closes the screen, opens VideoMatchActivity. */
    @Test
    public void codeLoginLogsIn() throws Exception {
        tap(R.id.tvChooseMsgLogin);
        agree();
        type(R.id.etCode, requestCode(MAN));
        tap(R.id.tvCodeLogin);
        assertLoggedIn("10001");
    }

    /** Code login refusals: no agreement, empty code, wrong code, and a phone without a profile. */
    @Test
    public void codeLoginRefusals() throws Exception {
        tap(R.id.tvChooseMsgLogin);
        type(R.id.etCodePhone, MAN);
        type(R.id.etCode, "000000");
        // The agreement is not ticked, so the login is refused before the code is looked at.
        tap(R.id.tvCodeLogin);
        assertEquals(a.getString(R.string.aml_tip_read_agree_privacy), toast());
        agree();
        type(R.id.etCode, "");
        tap(R.id.tvCodeLogin);
        assertEquals(a.getString(R.string.aml_str_input_yzm), toast());
        type(R.id.etCode, "000000");
        tap(R.id.tvCodeLogin);
        // A wrong code reaches the server and its message is toasted. The single count below shows
        // that the two earlier refusals never sent a request.
        waitToast("验证码错误");
        assertEquals(1, hits("POST /api/login/code"));

        type(R.id.etCode, requestCode(NEW_PHONE));
        tap(R.id.tvCodeLogin);
        assertSetInfo("phone", NEW_PHONE, "");
        // A phone without a profile opens setup but leaves the login screen open.
        assertFalse(a.isFinishing());
    }

    /** Password login: under 6 characters asks nothing, a wrong one shows the server's message, a new phone opens setup with it, the seeded one logs in. */
    @Test
    public void passwordLogin() throws Exception {
        tap(R.id.tvChoosePswLogin);
        agree();
        type(R.id.etPhone, MAN);
        // Five characters: the minimum-length toast, and no request reaches the server.
        type(R.id.etPsw, "12345");
        tap(R.id.tvLogin);
        assertEquals(a.getString(R.string.aml_tip_min_psw_length), toast());
        type(R.id.etPsw, "654321");
        tap(R.id.tvLogin);
        waitToast("密码错误");
        assertEquals(1, hits("POST /api/login/password"));
        // The wrong password is still typed, yet the new phone leads to setup, not to a password
        // error.
        type(R.id.etPhone, NEW_PHONE);
        tap(R.id.tvLogin);
        assertSetInfo("phone", NEW_PHONE, "");
        type(R.id.etPhone, MAN);
        type(R.id.etPsw, PASSWORD);
        tap(R.id.tvLogin);
        assertLoggedIn("10001");
    }

    /** WeChat and QQ, both icon sets: open id and avatar stored, no profile -> MySetInformationActivity. */
    @Test
    public void wechatAndQqLogin() throws Exception {
        agree();
        thirdParty(R.id.imgWXLogin, "WX", "wxOpenId");
        thirdParty(R.id.imgQQLogin, "QQ", "qqOpenId");
        // Switching to the code page swaps in the second icon set, imgWXLogin1 and imgQQLogin1.
        tap(R.id.tvChooseMsgLogin);
        thirdParty(R.id.imgWXLogin1, "WX", "wxOpenId");
        thirdParty(R.id.imgQQLogin1, "QQ", "qqOpenId");
        // Four logins, one per icon, each reached the openid endpoint.
        assertEquals(4, hits("POST /api/login/openid"));
    }

    private void thirdParty(int icon, String store, String key) {
        // The stored id and avatar are cleared so the wait below can only succeed on values
        // written by this tap.
        AppPreferences.getInstance().putString(store + "_OPEN_ID", "");
        AppPreferences.getInstance().putString(store + "_LOGO_IMG", "");
        tap(icon);
        waitFor(() -> !AppPreferences.getInstance().getString(store + "_OPEN_ID").isEmpty());
        String id = AppPreferences.getInstance().getString(store + "_OPEN_ID");
        String logo = AppPreferences.getInstance().getString(store + "_LOGO_IMG");
        assertFalse(logo.isEmpty());
        // Setup receives the open id under the key wxOpenId or qqOpenId, together with the stored
        // avatar.
        assertSetInfo(key, id, logo);
    }

    /** A third-party sign-in without an authorisation answer fails with the timeout message after 30 s. */
    @Test
    public void thirdPartyTimesOut() throws Exception {
        agree();
        // The click handler is invoked directly instead of through TestSupport.tap.
        a.noFastClick(v(R.id.imgQQLogin));
        // UMShareAPI is released right after the tap, so the sign-in gets no authorisation answer.
        UMShareAPI.get(a).release();
        // Moving the clock 30 s lets the sign-in's timeout fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(a.getString(R.string.aml_str_login_timeout), toast());
        assertEquals("", AppPreferences.getInstance().getString("QQ_OPEN_ID"));
        // No request of any kind reached the server.
        assertTrue(serverLog().isEmpty());
    }

    /** Pages: the choosers show flipper child 0 or 1 (code swaps the social icons); the links flip between them. */
    @Test
    public void pagesFlip() {
        ViewFlipper flipper = (ViewFlipper) v(R.id.imgViewFlipper);
        tap(R.id.tvChooseMsgLogin);
        assertTrue(flipper.isShown());
        assertEquals(0, flipper.getDisplayedChild());
        // After the code chooser, both choosers and the first icon set are hidden.
        for (int id : new int[]{R.id.tvChooseMsgLogin, R.id.tvChoosePswLogin, R.id.imgWXLogin, R.id.imgQQLogin}) {
            assertFalse(v(id).isShown());
        }
        assertTrue(v(R.id.imgWXLogin1).isShown() && v(R.id.imgQQLogin1).isShown());
        tap(R.id.tvCodeToPsw);
        assertEquals(1, flipper.getDisplayedChild());
        tap(R.id.tvPswToCode);
        assertEquals(0, flipper.getDisplayedChild());

        // A fresh launch checks the password chooser from the initial screen; the first controller
        // is still destroyed in tearDown.
        a = launch();
        tap(R.id.tvChoosePswLogin);
        assertEquals(1, ((ViewFlipper) v(R.id.imgViewFlipper)).getDisplayedChild());
        assertTrue(v(R.id.imgViewFlipper).isShown() && v(R.id.imgWXLogin).isShown());
        assertFalse(v(R.id.tvChooseMsgLogin).isShown() || v(R.id.tvChoosePswLogin).isShown());
    }

    /** Links: agreement / privacy pages load their URL, forgot-password opens SetPasswordActivity, layout4 ticks the box. */
    @Test
    public void links() {
        // Each row holds the link view, the expected page title and the expected URL string
        // resource.
        int[][] links = {{R.id.tvAgree, R.string.aml_str_user_agree, R.string.aml_url_user_agree},
                {R.id.tvPrivacy, R.string.aml_str_user_privacy, R.string.aml_url_user_privacy}};
        for (int[] link : links) {
            tap(link[0]);
            Intent i = started(a, PublicWebViewActivity.class);
            // Robolectric does not start the target activity itself, so the captured intent is
            // used to build it by hand.
            ActivityController<PublicWebViewActivity> c = Robolectric.buildActivity(PublicWebViewActivity.class, i).setup();
            controllers.add(c);
            assertEquals(a.getString(link[1]), c.get().getTitle().toString());
            // The WebView is expected as the first child of the content frame; its shadow reports
            // the last URL loaded.
            WebView web = (WebView) ((ViewGroup) c.get().findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(a.getString(link[2]), shadowOf(web).getLastLoadedUrl());
        }
        tap(R.id.tvChoosePswLogin);
        tap(R.id.tvForgetPsw);
        // The -1 default tells a missing extra apart from the expected 0.
        assertEquals(0, started(a, SetPasswordActivity.class).getIntExtra(SetPasswordActivity.EXTRA_TYPE, -1));
        CheckBox box = (CheckBox) v(R.id.cbRegister);
        assertFalse(box.isChecked());
        tap(R.id.layout4);
        assertTrue(box.isChecked());
    }
}
