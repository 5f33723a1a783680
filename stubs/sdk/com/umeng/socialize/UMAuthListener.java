/*
 * Plain stand-in for the UMeng share / sign-in SDK, which can't be had here.
 * The listener of a sign-in: the stand-in reports onStart then onComplete (or onError) on the main
 * looper; the data map holds "uid", "openid", "name" and "iconurl".
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * Progress and outcome of one third-party sign-in.
 */
public interface UMAuthListener {
    /** The action of getPlatformInfo. */
    int ACTION_GET_PROFILE = 2;

    void onStart(SHARE_MEDIA platform);

    void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data);

    void onError(SHARE_MEDIA platform, int action, Throwable t);

    void onCancel(SHARE_MEDIA platform, int action);
}
