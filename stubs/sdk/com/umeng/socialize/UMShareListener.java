/*
 * Plain stand-in for the UMeng share / sign-in SDK, which can't be had here.
 * The listener of a share: the stand-in reports onStart then onResult (or onError) on the main looper.
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Progress and outcome of one share.
 */
public interface UMShareListener {
    void onStart(SHARE_MEDIA platform);

    void onResult(SHARE_MEDIA platform);

    void onError(SHARE_MEDIA platform, Throwable t);

    void onCancel(SHARE_MEDIA platform);
}
