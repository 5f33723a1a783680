/*
 * Drives one login attempt per call. Each entry point first reports onProgress, then builds a call
 * from ApiService and hands it to login. login runs the call through ApiClient.request with toasts
 * off and maps the answer onto the LoginCallback. SMS and password logins read the phone and
 * password held in AppUtil, so these must be saved beforehand. WeChat and QQ first run
 * ShareHelper.authorize, racing it against an optional main-thread timeout, and store the open id
 * and avatar before the same login call. onLoginSuccess is a separate static step, not called from
 * here.
 */
package account;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.example.moliao.R;
import com.example.moliao.activity.VideoMatchActivity;
import com.example.moliao.model.moliao.UserEntity;
import com.umeng.socialize.bean.SHARE_MEDIA;

import api.ApiClient;
import app.share.ShareHelper;
import common.AppContext;
import event.EventBus;
import log.Logger2;
import retrofit2.Call;
import storage.AppPreferences;

/**
 * Logs in by SMS code, password, WeChat or QQ and saves the user; the outcome goes to a LoginCallback.
 */
public class LoginHelper {
    /** Answer of the server when the account has no profile yet. */
    private static final int CODE_FIRST_LOGIN = 1001;

    private final Activity activity;
    private final LoginCallback callback;
    /** Time the third-party authorisation may take; 0 waits without limit. */
    private final int timeoutMs;
    /**
     * Main-looper handler used only for the authorisation timeout, so the timeout runs on the same
     * thread as AuthCallback's answers and the settled flag needs no locking.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private LoginHelper(Activity activity, int timeoutMs, LoginCallback callback) {
        this.activity = activity;
        this.timeoutMs = timeoutMs;
        this.callback = callback;
    }

    public static LoginHelper create(Activity activity, LoginCallback callback) {
        // timeoutMs 0 means no timeout is ever posted, so only the authorisation answer ends the
        // attempt.
        return new LoginHelper(activity, 0, callback);
    }

    /** For WeChat / QQ: no authorisation answer within timeoutMs fails the login. */
    public static LoginHelper createForThirdParty(Activity activity, int timeoutMs, LoginCallback callback) {
        return new LoginHelper(activity, timeoutMs, callback);
    }

    /** Logs in the phone saved by AppUtil.savePhone with an SMS code. */
    public void loginByCode(String code) {
        callback.onProgress(AppContext.getString(R.string.aml_str_loading));
        // The phone comes from AppPreferences, so AppUtil.savePhone must have run before this
        // call.
        login(ApiClient.getService().loginByCode(AppUtil.getPhone(), code));
    }

    /** Logs in with the phone and password saved in AppUtil. */
    public void loginByPassword() {
        callback.onProgress(AppContext.getString(R.string.aml_str_loading));
        // Both values are read at call time; AppUtil.savePhone and AppUtil.savePassword must have
        // run first.
        login(ApiClient.getService().loginByPassword(AppUtil.getPhone(), AppUtil.getPassword()));
    }

    public void loginByWechat() {
        // The platform name is the value that ApiService.loginByOpenId sends; the keys decide
        // where the open id and avatar are kept for later reads.
        loginByThirdParty(SHARE_MEDIA.WEIXIN, "wx", "WX_OPEN_ID", "WX_LOGO_IMG");
    }

    public void loginByQQ() {
        loginByThirdParty(SHARE_MEDIA.QQ, "qq", "QQ_OPEN_ID", "QQ_LOGO_IMG");
    }

    /**
     * Authorises on the platform, keeps the open id and avatar in AppPreferences, then logs in by
     * open id. The first of answer and timeout wins; the other is ignored.
     */
    private void loginByThirdParty(SHARE_MEDIA platform, String platformName, String openIdKey, String logoKey) {
        callback.onProgress(AppContext.getString(R.string.aml_str_loading));
        // A one-element array lets the lambda and the anonymous callback share and set one flag.
        // Whichever of timeout, success or failure sets it first wins; the others return early.
        final boolean[] settled = {false};
        final Runnable timeout = () -> {
            if (settled[0]) return;
            settled[0] = true;
            Logger2.log("LoginHelper", "authorisation timed out", platform);
            callback.onFail(AppContext.getString(R.string.aml_str_login_timeout));
        };
        // For example, 15000 fails the login 15 s later if no answer has come; 0 or a negative
        // value posts nothing.
        if (timeoutMs > 0) handler.postDelayed(timeout, timeoutMs);
        ShareHelper.authorize(activity, platform, new ShareHelper.AuthCallback() {
            @Override
            public void onSuccess(String openId, String avatarUrl) {
                if (settled[0]) return;
                settled[0] = true;
                // Dropping the pending timeout is tidy-up; the settled flag already stops it from
                // reporting after this.
                handler.removeCallbacks(timeout);
                AppPreferences.getInstance().putString(openIdKey, openId);
                // A null avatar is stored as "", so later reads of that key get a string.
                AppPreferences.getInstance().putString(logoKey, avatarUrl == null ? "" : avatarUrl);
                login(ApiClient.getService().loginByOpenId(platformName, openId));
            }

            @Override
            public void onFail(String msg) {
                if (settled[0]) return;
                settled[0] = true;
                handler.removeCallbacks(timeout);
                callback.onFail(msg);
            }
        });
    }

    /** Runs a login call: the user saved and success(), "firstLogin", or the refusal's message. */
    private void login(Call<UserEntity> call) {
        // false turns off ApiClient's toasts; every failure goes to callback.onFail instead, since
        // onFail below is overridden.
        ApiClient.request(call, new ApiClient.ApiCallback<UserEntity>(false) {
            @Override
            public void onSuccess(@NonNull UserEntity data) {
                // A code-0 answer without data counts as a failure, so saveUser never receives
                // null, which would log the user out.
                if (data.getData() == null) {
                    callback.onFail(AppContext.getString(R.string.aml_str_error));
                    return;
                }
                AppUtil.saveUser(data.getData());
                callback.success();
            }

            @Override
            public void onFail(int code, String msg) {
                Logger2.log("LoginHelper", "login refused", code, msg);
                // Server code 1001 gives "firstLogin". Any other code passes its message. An empty
                // message, for instance from an HTTP error without a reason phrase, falls back to
                // aml_str_error.
                if (code == CODE_FIRST_LOGIN) {
                    callback.onFail("firstLogin");
                } else {
                    callback.onFail(TextUtils.isEmpty(msg) ? AppContext.getString(R.string.aml_str_error) : msg);
                }
            }
        });
    }

    /** After a login: tells the open screens, then opens the screen that follows login. */
    public static void onLoginSuccess(Activity activity) {
        // The string event is what subscribers match on; the next screen is started only after it
        // is posted.
        EventBus.getDefault().post("LOGIN_SUCCESS");
        VideoMatchActivity.start(activity);
    }
}
