/*
 * Lets the user log in by SMS code, by phone and password, or through WeChat or QQ, and sends
 * every attempt through the one shared loginCallback. Each login method first records its type in
 * loginType and checks the privacy checkbox, then validates its input and hands off to
 * LoginHelper. When the server reports a first login, the callback reads loginType to choose which
 * profile-setup page to open. Clicks arrive in noFastClick, which also switches the ViewFlipper
 * between the code page (child 0) and the password page (child 1), and the activity finishes
 * itself on the LOGIN_SUCCESS event.
 */
package com.example.moliao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.example.moliao.R;
import com.example.moliao.model.moliao.ResultEntity;
import com.vd.baselibrary.base.BaseAppCompatActivity;

import api.ApiClient;

import account.AppUtil;
import account.LoginCallback;
import account.LoginHelper;
import app.share.ShareHelper;

import util.CodeCountDownTimer;
import app.tracker.EventTracker;

import storage.AppPreferences;

import log.Logger2;

import common.AppContext;
import common.ToastHelper;

public class UserLoginActivity extends BaseAppCompatActivity {
    /**
     * The four TYPE values are the only ones loginType takes here; onFail switches on them, and
     * any other value only logs an error.
     */
    public static final int TYPE_CODE = 0;
    public static final int TYPE_PASSWORD = 1;
    public static final int TYPE_WECHAT = 2;
    public static final int TYPE_QQ = 3;
    private ViewFlipper imgViewFlipper;
    private ImageView imgLogo;
    private CheckBox cbRegister;
    private EditText etPhone, etPsw, etCodePhone, etCode;
    private CodeCountDownTimer countDownTimer;
    /**
     * Set only inside onFail, from the value stored in AppPreferences, not by the login calls
     * themselves.
     */
    private String wxOpenId;
    private String qqOpenId;
    /**
     * Each login method overwrites this before its privacy check, so an attempt blocked by the
     * unchecked box still changes the type the callback will see.
     */
    private int loginType = TYPE_CODE;
    /**
     * Written by loginWithCode and loginWithPassword. The callback's first-login branch passes it
     * on for both phone-based types.
     */
    private String phone;
    // 登录回调：
    private final LoginCallback loginCallback = new LoginCallback() {
        // The loading dialog opened by onProgress is closed before control passes to
        // LoginHelper.onLoginSuccess.
        @Override
        public void success() {
            Logger2.log("login success");
            hideLoading();//关闭加载框
            LoginHelper.onLoginSuccess(getActivity());
        }

        @Override
        public void onProgress(String message) {
            showLoading(message);
            Logger2.log("login process");
        }

        @Override
        public void onFail(String code) {
            Logger2.log("login fail", code);
            hideLoading();//关闭加载框
            // "firstLogin" is a marker rather than a message; every other code is shown to the
            // user as the toast text itself.
            if (code.equals("firstLogin")) {
                ToastHelper.show(getString(R.string.aml_str_finish_data));
                switch (loginType) {
                    case TYPE_WECHAT:
                        // The open id is read back from AppPreferences. If none is stored, the
                        // toast still appears but no setup page opens.
                        wxOpenId = AppPreferences.getInstance().getString("WX_OPEN_ID");
                        String wxLogo = AppPreferences.getInstance().getString("WX_LOGO_IMG");
                        if (!TextUtils.isEmpty(wxOpenId)) {
                            MySetInformationActivity.start(getActivity(), "wxOpenId", wxOpenId, wxLogo);
                        }
                        break;
                    case TYPE_QQ:
                        qqOpenId = AppPreferences.getInstance().getString("QQ_OPEN_ID");
                        String qqLogo = AppPreferences.getInstance().getString("QQ_LOGO_IMG");
                        if (!TextUtils.isEmpty(qqOpenId)) {
                            MySetInformationActivity.start(getActivity(), "qqOpenId", qqOpenId, qqLogo);
                        }
                        break;
                    case TYPE_CODE:
                    case TYPE_PASSWORD:
                        // Both phone types open the same page with the phone value trimmed by the
                        // last login method that ran, and an empty image argument.
                        MySetInformationActivity.start(getActivity(), "phone", phone, "");
                        break;
                    default:
                        Logger2.logError(getString(R.string.aml_str_login_type_err), null);
                        break;
                }
            } else {
                ToastHelper.show(code);
            }
        }
    };

    /**
     * Opens this screen from the given Activity with an explicit intent and no extras.
     */
    public static void start2(Activity context) {
        Intent intent = new Intent();
        intent.setClass(context, UserLoginActivity.class);
        context.startActivity(intent);
    }

    /**
     * Reads into a local phone, so the phone field that the callback passes on is not touched. The
     * check only rejects empty input or fewer than 11 characters: a 10-digit number shows the
     * error toast, while a 12-character one passes.
     */
    private void sendSmsCode() {
        String phone = etCodePhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone) || phone.length() < 11) {
            ToastHelper.show(getString(R.string.aml_tip_input_phone_err));
            return;
        }
        showLoading(getString(R.string.aml_str_get_ing));
        ApiClient.request(ApiClient.getService().sendSmsCode(phone, 1), new ApiClient.ApiCallback<ResultEntity>(getActivity()) {

            @Override
            public void onError(String msg) {
                super.onError(msg);
                hideLoading();
            }

            @Override
            public void onSuccess(@NonNull ResultEntity data) {
                hideLoading();//关闭加载框
                ToastHelper.show(getString(R.string.aml_tip_get_yzm_success));
                // Each success binds a new 60-second timer that ticks every second to the tvCode
                // view; the reference is kept so onDestroy can cancel it.
                countDownTimer = new CodeCountDownTimer(findViewById(R.id.tvCode), 60 * 1000, 1000);
                countDownTimer.start();
            }
        });
    }

    /**
     * Steps run in a fixed order: set the type, check privacy, read and trim both fields,
     * validate, store the phone through AppUtil, then start the code login.
     */
    private void loginWithCode() {
        loginType = TYPE_CODE;
        if (isPrivacyUnchecked()) return;
        phone = etCodePhone.getText().toString().trim();
        String code = etCode.getText().toString().trim();
        if (TextUtils.isEmpty(phone) || phone.length() < 11) {
            ToastHelper.show(getString(R.string.aml_tip_input_phone_err));
            return;
        }

        if (TextUtils.isEmpty(code)) {
            ToastHelper.show(getString(R.string.aml_str_input_yzm));
            return;
        }

        AppUtil.savePhone(phone);
        // Only the code is passed here; the phone goes through AppUtil.savePhone on the line
        // before.
        LoginHelper.create(this, loginCallback).loginByCode(code);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ShareHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Same order as loginWithCode, but the password must be at least 6 characters after trimming:
     * "12345" is rejected and "123456" passes. Both values are stored through AppUtil, and
     * loginByPassword itself takes no arguments.
     */
    private void loginWithPassword() {
        loginType = TYPE_PASSWORD;
        if (isPrivacyUnchecked()) return;
        phone = etPhone.getText().toString().trim();
        String psw = etPsw.getText().toString().trim();
        if (TextUtils.isEmpty(phone) || phone.length() < 11) {
            ToastHelper.show(getString(R.string.aml_tip_input_phone_err));
            return;
        }

        if (TextUtils.isEmpty(psw) || psw.length() < 6) {
            ToastHelper.show(getString(R.string.aml_tip_min_psw_length));
            return;
        }
        AppUtil.savePhone(phone);
        AppUtil.savePassword(psw);
        LoginHelper.create(getActivity(), loginCallback).loginByPassword();
    }

    /**
     * Third-party logins check no input; only the privacy box stands before the call, which passes
     * 30000 to createForThirdParty.
     */
    private void loginWithWx() {
        loginType = TYPE_WECHAT;
        if (isPrivacyUnchecked()) return;
        LoginHelper.createForThirdParty(this, 30000, loginCallback).loginByWechat();
    }

    private void loginWithQq() {
        loginType = TYPE_QQ;
        if (isPrivacyUnchecked()) return;
        LoginHelper.createForThirdParty(this, 30000, loginCallback).loginByQQ();//qq登陆配置
    }

    /**
     * Returns true and shows the agreement toast when the box is unchecked, so every login method
     * returns at once without contacting LoginHelper.
     */
    private boolean isPrivacyUnchecked() {
        if (!cbRegister.isChecked()) {
            ToastHelper.show(getString(R.string.aml_tip_read_agree_privacy));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Clears the logo and the two first-row social icons through ToastHelper, releases
     * ShareHelper, and cancels the SMS timer only if sendSmsCode ever succeeded and created one.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ToastHelper.clear(findViewById(R.id.imgLogo)
                , findViewById(R.id.imgWXLogin)
                , findViewById(R.id.imgQQLogin));
        ShareHelper.release();
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

    /**
     * Every clickable view uses this activity as its listener, so all taps end up in noFastClick;
     * layout4 is wired only when the layout contains it.
     */
    @Override
    public void initView(Bundle savedInstanceState) {
        setStatusBarStyle(true, R.color.transparent_base);
        findViewById(R.id.tvCode).setOnClickListener(this);
        findViewById(R.id.tvLogin).setOnClickListener(this);
        findViewById(R.id.tvCodeLogin).setOnClickListener(this);
        findViewById(R.id.tvChooseMsgLogin).setOnClickListener(this);
        findViewById(R.id.tvChoosePswLogin).setOnClickListener(this);
        findViewById(R.id.tvCodeToPsw).setOnClickListener(this);
        findViewById(R.id.tvPswToCode).setOnClickListener(this);
        findViewById(R.id.tvForgetPsw).setOnClickListener(this);
        findViewById(R.id.imgWXLogin).setOnClickListener(this);
        findViewById(R.id.imgQQLogin).setOnClickListener(this);
        findViewById(R.id.imgWXLogin1).setOnClickListener(this);
        findViewById(R.id.imgQQLogin1).setOnClickListener(this);
        findViewById(R.id.tvAgree).setOnClickListener(this);
        findViewById(R.id.tvPrivacy).setOnClickListener(this);
        if (findViewById(R.id.layout4) != null)
            findViewById(R.id.layout4).setOnClickListener(this);

        imgLogo = findViewById(R.id.imgLogo);
        cbRegister = findViewById(R.id.cbRegister);
        imgViewFlipper = findViewById(R.id.imgViewFlipper);
        etPhone = findViewById(R.id.etPhone);
        etPsw = findViewById(R.id.etPsw);
        etCodePhone = findViewById(R.id.etCodePhone);
        etCode = findViewById(R.id.etCode);
        // The slide animations are set on the flipper here, before either login page is first
        // shown.
        setupAnimations();
        EventTracker.record(getActivity());
    }

    private void setupAnimations() {
        imgViewFlipper.setInAnimation(this, R.anim.slide_in_right);
        imgViewFlipper.setOutAnimation(this, R.anim.slide_out_left);
    }


    /**
     * Each view id maps to one action. The two chooser cases fall through into the page-switch
     * cases, so hiding the chooser buttons and showing the flipper page share code.
     */
    @Override
    public void noFastClick(View v) {
        super.noFastClick(v);
        switch (v.getId()) {
            case R.id.imgQQLogin1:
            case R.id.imgQQLogin:
                loginWithQq();
                break;
            case R.id.imgWXLogin:
            case R.id.imgWXLogin1:

                loginWithWx();
                break;
            case R.id.tvCode:
                sendSmsCode();
                break;
            case R.id.tvLogin:
                loginWithPassword();
                break;
            case R.id.tvCodeLogin:
                loginWithCode();
                break;
            case R.id.tvChooseMsgLogin:
                // Choosing SMS login also swaps the social icons to the second row (imgWXLogin1,
                // imgQQLogin1); choosing password login leaves the icons as they are.
                findViewById(R.id.tvChooseMsgLogin).setVisibility(View.GONE);
                findViewById(R.id.tvChoosePswLogin).setVisibility(View.GONE);
                findViewById(R.id.imgWXLogin).setVisibility(View.GONE);
                findViewById(R.id.imgQQLogin).setVisibility(View.GONE);
                findViewById(R.id.imgWXLogin1).setVisibility(View.VISIBLE);
                findViewById(R.id.imgQQLogin1).setVisibility(View.VISIBLE);
                // falls through to show the code login page
            case R.id.tvPswToCode:
                imgViewFlipper.setVisibility(View.VISIBLE);
                imgViewFlipper.setDisplayedChild(0);
                break;
            case R.id.tvChoosePswLogin:
                findViewById(R.id.tvChoosePswLogin).setVisibility(View.GONE);
                findViewById(R.id.tvChooseMsgLogin).setVisibility(View.GONE);
                // falls through to show the password login page
            case R.id.tvCodeToPsw:
                imgViewFlipper.setVisibility(View.VISIBLE);
                imgViewFlipper.setDisplayedChild(1);
                break;
            case R.id.tvPrivacy:
                PublicWebViewActivity.start(getActivity(), getString(R.string.aml_str_user_privacy), AppContext.getString(R.string.aml_url_user_privacy));
                break;
            case R.id.tvAgree:
                PublicWebViewActivity.start(getActivity(), getString(R.string.aml_str_user_agree), AppContext.getString(R.string.aml_url_user_agree));
                break;
            case R.id.tvForgetPsw:
                SetPasswordActivity.start(this, 0);
                break;
            // Tapping layout4 only ever checks the box; unchecking is left to the CheckBox itself.
            case R.id.layout4:
                cbRegister.setChecked(true);
                break;
            default:
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    /**
     * Any other event action is ignored.
     */
    @Override
    public void onEvent(String action) {
        if (action.equals("LOGIN_SUCCESS")) {
            finish();
        }
    }
}
