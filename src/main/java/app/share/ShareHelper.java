/*
 * Wraps ShareAction and UMShareAPI so a screen can share or authorise in one call. One static weak
 * reference records the screen whose share is waiting. isSharing refuses a second share from that
 * same screen until finishShare or release clears the record. Because the reference is weak, a
 * finished screen is not kept alive and no longer counts as sharing. Authorisation reads the open
 * id, falling back to uid, and reports every error, cancel or missing id with the same failure
 * text.
 */
package app.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.example.moliao.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.lang.ref.WeakReference;
import java.util.Map;

import common.AppContext;
import log.Logger2;

/**
 * Shares links and images and signs in with WeChat / QQ through the UMeng SDK.
 */
public final class ShareHelper {
    /** The screen of the share in progress, until its listener calls finishShare() or release(). */
    private static WeakReference<Activity> sharing;

    private ShareHelper() {
    }

    /** Answer of a third-party sign-in, on the main thread. */
    public interface AuthCallback {
        /**
         * avatarUrl is null when the platform's map has no iconurl.
         */
        void onSuccess(String openId, String avatarUrl);

        void onFail(String msg);
    }

    /**
     * Shares a link with its title, text and thumbnail (imageUrl may be empty); one at a time per
     * screen.
     */
    public static void shareWeb(Activity activity, SHARE_MEDIA platform, String title, String text,
                                String url, String imageUrl, UMShareListener listener) {
        // Checked before anything is built, so a refused share does nothing and the listener is
        // never called.
        if (isSharing(activity)) return;
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setDescription(text);
        // Without a thumbnail url, the link goes out with no image.
        if (!TextUtils.isEmpty(imageUrl)) {
            web.setThumb(new UMImage(activity, imageUrl));
        }
        // Recorded before share(), so the check applies at once. A share from another screen
        // replaces the record.
        sharing = new WeakReference<>(activity);
        Logger2.log("ShareHelper", "shareWeb", platform, url);
        new ShareAction(activity).setPlatform(platform).withMedia(web).setCallback(listener).share();
    }

    /** Shares a picture; one at a time per screen. */
    public static void shareImage(Activity activity, SHARE_MEDIA platform, Bitmap bitmap, UMShareListener listener) {
        if (isSharing(activity)) return;
        sharing = new WeakReference<>(activity);
        Logger2.log("ShareHelper", "shareImage", platform);
        new ShareAction(activity).setPlatform(platform).withMedia(new UMImage(activity, bitmap))
                .setCallback(listener).share();
    }

    /**
     * True while an earlier share of this same screen waits for its answer (its third-party app is
     * open); the new share is then refused (logged).
     */
    private static boolean isSharing(Activity activity) {
        Activity pending = sharing == null ? null : sharing.get();
        // A collected, finishing or destroyed screen can no longer get its answer, so the stale
        // record is cleared and the share goes ahead.
        if (pending == null || pending.isFinishing() || pending.isDestroyed()) {
            sharing = null;
            return false;
        }
        // Only the screen that started the pending share is blocked; other screens may share.
        if (pending != activity) return false;
        Logger2.log("ShareHelper", "a share is in progress, refused");
        return true;
    }

    /** The share has ended (result, error or cancel): forget its screen. */
    public static void finishShare() {
        // Until this or release runs, the same screen's next share is refused, unless that screen
        // is finishing or destroyed.
        sharing = null;
    }

    /** Forwards a screen's activity result to the SDK (the third-party apps answer that way). */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Uses the application context, so no screen is passed to the SDK here.
        UMShareAPI.get(AppContext.context).onActivityResult(requestCode, resultCode, data);
    }

    /** The screen is going away: drop pending answers and the share in progress. */
    public static void release() {
        sharing = null;
        UMShareAPI.get(AppContext.context).release();
    }

    /**
     * Signs in on WEIXIN or QQ; answers the user's open id and avatar, or R.string.aml_str_auth_fail.
     */
    public static void authorize(Activity activity, SHARE_MEDIA platform, AuthCallback callback) {
        // getPlatformInfo authorises and then delivers the user's profile as a string map.
        UMShareAPI.get(activity).getPlatformInfo(activity, platform, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA media) {
                Logger2.log("ShareHelper", "authorize start", media);
            }

            @Override
            public void onComplete(SHARE_MEDIA media, int action, Map<String, String> data) {
                String openId = data == null ? null : data.get("openid");
                // openid is tried first and uid second; a map holding only uid "123" answers
                // "123".
                if (TextUtils.isEmpty(openId) && data != null) openId = data.get("uid");
                // An answer without any id is a failure, since loginByOpenId needs one.
                if (TextUtils.isEmpty(openId)) {
                    Logger2.log("ShareHelper", "authorize without open id", media);
                    callback.onFail(AppContext.getString(R.string.aml_str_auth_fail));
                    return;
                }
                // data is non-null here, because a null map leaves openId empty and returns above.
                callback.onSuccess(openId, data.get("iconurl"));
            }

            @Override
            public void onError(SHARE_MEDIA media, int action, Throwable t) {
                Logger2.logError("ShareHelper authorize " + media, t);
                callback.onFail(AppContext.getString(R.string.aml_str_auth_fail));
            }

            @Override
            public void onCancel(SHARE_MEDIA media, int action) {
                Logger2.log("ShareHelper", "authorize cancelled", media);
                // A cancel reports the same text as an error, so callers cannot tell the two
                // apart.
                callback.onFail(AppContext.getString(R.string.aml_str_auth_fail));
            }
        });
    }
}
