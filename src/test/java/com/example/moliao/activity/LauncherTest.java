/*
 * Resolves the MAIN/LAUNCHER activity of the app's own package and asserts that it is
 * UserLoginActivity. It then starts that activity with the same intent and checks the controls on
 * its first screen. The logo, agreement checkbox and links, the two login-mode choosers and the
 * WeChat and QQ icons are shown. The flipper holding the login forms is not shown before a mode is
 * picked.
 */
package com.example.moliao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.example.moliao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The manifest's launcher opens the login screen with its controls. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherOpensLoginScreenWithItsControls() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        assertEquals(UserLoginActivity.class.getName(), info.activityInfo.name);

        UserLoginActivity activity = Robolectric.buildActivity(UserLoginActivity.class, launch).setup().get();
        for (int id : new int[]{R.id.imgLogo, R.id.cbRegister, R.id.tvAgree, R.id.tvPrivacy,
                R.id.tvChooseMsgLogin, R.id.tvChoosePswLogin, R.id.imgWXLogin, R.id.imgQQLogin}) {
            // isShown is true only when the view and all its ancestors are visible and attached,
            // so this checks on-screen presence rather than mere existence.
            assertTrue(activity.findViewById(id).isShown());
        }
        assertFalse(activity.findViewById(R.id.imgViewFlipper).isShown());
    }
}
