/*
 * Plain stand-in for the UMeng share / sign-in SDK, which can't be had here.
 * No WeChat or QQ app takes the share here: share() logs what would be shared and reports onStart
 * then onResult on the main looper (onError when the platform or the media is missing).
 */
package com.umeng.socialize;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * One share: the platform, a link or an image, and the listener.
 */
public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMWeb web;
    private UMImage image;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        UMShareAPI api = UMShareAPI.get(activity);
        String what = describe();
        if (platform == null || what == null) {
            Log.w(UMShareAPI.TAG, "share refused: " + (platform == null ? "no platform" : "no media"));
            if (listener != null) {
                api.post(() -> listener.onError(platform, new IllegalArgumentException(
                        platform == null ? "no platform" : "nothing to share")));
            }
            return;
        }
        Log.i(UMShareAPI.TAG, "share to " + platform + ": " + what);
        if (listener != null) {
            api.post(() -> listener.onStart(platform));
            api.post(() -> listener.onResult(platform));
        }
    }

    /** What is shared, or null when there is nothing. */
    private String describe() {
        if (web != null && !TextUtils.isEmpty(web.toUrl())) {
            return "web " + web.toUrl() + " title=" + web.getTitle() + " description=" + web.getDescription()
                    + (web.getThumbImage() != null ? " thumb=" + web.getThumbImage().toUrl() : "");
        }
        if (image != null && image.asBitmap() != null) {
            return "image " + image.asBitmap().getWidth() + "x" + image.asBitmap().getHeight();
        }
        if (image != null && !TextUtils.isEmpty(image.toUrl())) {
            return "image " + image.toUrl();
        }
        return null;
    }
}
