/*
 * Turns a gift url into a web-view screen whose title comes from the url path.
 */
package app.dialog;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.example.moliao.activity.PublicWebViewActivity;

/**
 * Opens a sent gift's animation or image url in PublicWebViewActivity.
 */
public class RouteHelper {

    /** The title is the url's last path segment, or "礼物" when it has none. Empty urls are ignored. */
    public static void open(Activity activity, String url) {
        if (TextUtils.isEmpty(url)) return;
        // For example, a url ending in /gift/a.png gives "a.png"; a url with only a host has no
        // segment and gets the fixed title.
        String title = Uri.parse(url).getLastPathSegment();
        if (TextUtils.isEmpty(title)) {
            title = "礼物";
        }
        PublicWebViewActivity.start(activity, title, url);
    }
}
