/*
 * Ends itself as soon as it is created, so nothing is shown. Its static helper can be called
 * without starting the activity.
 */
package com.example.moliao.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * WeChat pay result screen. There is no WeChat SDK here, so when opened it just closes; it also
 * tells whether the WeChat app is installed.
 */
public class WXPayEntryActivity extends Activity {
    public static final String WEIXIN_PACKAGE = "com.tencent.mm";

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, and that exception
     * becomes false; flag 0 asks for no extra details.
     */
    public static boolean isWeixinInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(WEIXIN_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish in onCreate closes the screen before it is drawn.
        finish();
    }
}
