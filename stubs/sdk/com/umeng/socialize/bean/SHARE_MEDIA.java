/*
 * Plain stand-in for the UMeng share / sign-in SDK, which can't be had here.
 * The share and sign-in targets the app uses.
 */
package com.umeng.socialize.bean;

/**
 * Share / sign-in platforms: WeChat, WeChat Moments, QQ and QZone.
 */
public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE
}
