/*
 * Shows ShareDialog on a plain activity and taps one share target per call. It then reads what was
 * shared from log lines under the UMengStub tag, and the listener callbacks from Logger2 lines
 * that start with "on". At first Robolectric reports WeChat as not installed and storage
 * permission as not granted, so those paths end in a toast with nothing shared. Granting
 * WRITE_EXTERNAL_STORAGE through the application shadow opens the image path.
 */
package app.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;

import com.example.moliao.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** ShareDialog over a plain Activity: WeChat needs its app, QQ / QZone share through the UMeng stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Shows the dialog, taps the target row; the dialog closes; answers the UMeng stand-in's log. */
    private List<String> tap(ShareDialog d, int id) {
        d.show();
        d.findViewById(id).performClick();
        // Idling runs the work and toasts the click posted before the logs are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(d.isShowing());
        List<String> shared = new ArrayList<>();
        // ShadowLog is not cleared between taps within a test, so the list holds every share since
        // the test began, not only this tap's.
        ShadowLog.getLogsForTag("UMengStub").forEach(l -> shared.add(l.msg));
        return shared;
    }

    private List<String> listenerLog() {
        List<String> calls = new ArrayList<>();
        ShadowLog.getLogsForTag("Logger2").forEach(l -> {
            // Keeps only listener callback lines, dropping other Logger2 output.
            if (l.msg.startsWith("on")) calls.add(l.msg);
        });
        return calls;
    }

    private ShareDialog link() {
        return new ShareDialog(activity, "陌聊", "来聊天", "https://www.chatapp.example/s", "");
    }

    /** WeChat and Moments without WeChat: their toast, then not-installed, nothing shared; QQ shares the link. */
    @Test
    public void linkSharesToQqButNotWithoutWechat() {
        assertTrue(tap(link(), R.id.layoutWX).isEmpty());
        assertTrue(ShadowToast.showedToast("分享到微信"));
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        assertTrue(tap(link(), R.id.layoutPYQ).isEmpty());
        assertTrue(ShadowToast.showedToast("分享到朋友圈"));
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());

        List<String> shared = tap(link(), R.id.layoutQQ);
        assertEquals("分享到QQ", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shared.size());
        assertTrue(shared.get(0), shared.get(0).startsWith("share to QQ: web https://www.chatapp.example/s title=陌聊"));
        assertEquals(List.of("onStart", "onResult"), listenerLog());
    }

    /** An image to QQ needs storage permission (else the permission toast); granted, QZone shares it. */
    @Test
    public void imageShareNeedsStoragePermission() {
        // A small 4x3 bitmap; its size reappears in the share log line, which identifies the
        // shared image.
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        assertTrue(tap(new ShareDialog(activity, bitmap), R.id.layoutQQ).isEmpty());
        assertEquals("没有存储权限，无法分享", ShadowToast.getTextOfLatestToast());
        assertTrue(listenerLog().isEmpty());

        // Granting the permission makes the image share go through; without it the same tap only
        // toasts the permission message.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(List.of("share to QZONE: image 4x3"), tap(new ShareDialog(activity, bitmap), R.id.layoutZONE));
        assertEquals("分享到QQ空间", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("onStart", "onResult"), listenerLog());
    }
}
