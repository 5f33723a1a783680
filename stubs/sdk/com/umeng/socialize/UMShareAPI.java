/*
 * Plain stand-in for the UMeng share / sign-in SDK, which can't be had here.
 * No WeChat or QQ app answers here: getPlatformInfo answers itself, on the main looper, with an open
 * id that is stable for the platform on this install (platform name + a UUID kept in the
 * SharedPreferences "umeng_stub") and an avatar URL on avatar.thirdparty.example. Shares
 * (ShareAction) are logged and answered the same way. release() drops answers still pending.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Entry point of the SDK: third-party sign-in, activity results and release.
 */
public class UMShareAPI {
    static final String TAG = "UMengStub";
    private static final String AVATAR_HOST = "https://avatar.thirdparty.example/";
    private static UMShareAPI instance;

    private Context context;
    /** Bumped by release(); answers posted under an older value are dropped. */
    private int generation;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) instance = new UMShareAPI();
        if (context != null) instance.context = context.getApplicationContext();
        return instance;
    }

    /**
     * Signs in on the platform (WEIXIN or QQ) and answers the user's open id, name and avatar.
     */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (listener == null) return;
        int action = UMAuthListener.ACTION_GET_PROFILE;
        if (platform != SHARE_MEDIA.WEIXIN && platform != SHARE_MEDIA.QQ) {
            post(() -> listener.onError(platform, action,
                    new UnsupportedOperationException("no sign-in on " + platform)));
            return;
        }
        if (activity != null) context = activity.getApplicationContext();
        if (context == null) {
            post(() -> listener.onError(platform, action, new IllegalStateException("no context")));
            return;
        }
        String openId = openId(platform);
        Map<String, String> data = new HashMap<>();
        data.put("uid", openId);
        data.put("openid", openId);
        data.put("name", (platform == SHARE_MEDIA.WEIXIN ? "微信用户" : "QQ用户") + openId.substring(openId.length() - 4));
        data.put("iconurl", AVATAR_HOST + openId + ".png");
        Log.i(TAG, "sign-in " + platform + ": " + openId);
        post(() -> listener.onStart(platform));
        post(() -> listener.onComplete(platform, action, data));
    }

    /** Results of the third-party apps; none run here, so there is nothing to take from them. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    /** Drops every answer (sign-in or share) still pending. */
    public synchronized void release() {
        generation++;
        Log.i(TAG, "release");
    }

    /** Runs the answer on the main looper unless release() came in between. */
    synchronized void post(Runnable answer) {
        final int posted = generation;
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (UMShareAPI.this) {
                if (posted != generation) return;
            }
            answer.run();
        });
    }

    private synchronized String openId(SHARE_MEDIA platform) {
        SharedPreferences prefs = context.getSharedPreferences("umeng_stub", Context.MODE_PRIVATE);
        String key = "openid_" + platform.name();
        String openId = prefs.getString(key, null);
        if (openId == null) {
            openId = platform.name().toLowerCase(Locale.ROOT) + "_" + UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(key, openId).apply();
        }
        return openId;
    }
}
