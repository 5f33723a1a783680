/*
 * Static helpers usable from anywhere; toasts, the login redirect and the clipboard go through
 * AppContext.context, so MoliaoApp.onCreate must have run first. Image loads go from load to fetch
 * on a LOADER thread, then to a main-thread post that sets the bitmap. PENDING ties each view to
 * its one live task, and cancel, clear and every new load remove that tie first, so a late result
 * for a replaced or cleared view is dropped.
 */
package common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.moliao.R;
import com.example.moliao.activity.UserLoginActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import display.DensityUtil;
import log.Logger2;

/**
 * Toasts, clipboard and image loading. Images are fetched over HTTP on a small background pool and
 * set on the main thread, unless clear() or a newer load for the same view cancelled them.
 */
public class ToastHelper {

    private static final int TIMEOUT_MS = 10000;

    /**
     * Two daemon threads, so at most two downloads run at once and the pool never keeps the
     * process alive; further loads wait in the queue.
     */
    private static final ExecutorService LOADER = Executors.newFixedThreadPool(2, runnable -> {
        Thread thread = new Thread(runnable, "ToastHelper-image");
        thread.setDaemon(true);
        return thread;
    });

    /** The pending load of each view; a load only sets its bitmap while it is still the one here. */
    private static final Map<View, Future<?>> PENDING = Collections.synchronizedMap(new WeakHashMap<>());

    public static void show(String text) {
        // A Toast is shown from the main thread, so calls from other threads are posted there.
        runOnMain(() -> Toast.makeText(AppContext.context, text, Toast.LENGTH_SHORT).show());
    }

    public static void showError() {
        show(AppContext.getString(R.string.aml_str_error));
    }

    public static void showPermissionDenied() {
        show(AppContext.getString(R.string.aml_str_permission_denied));
    }

    /** Asks the user to log in and opens the login screen. */
    public static void handleNoUser() {
        show(AppContext.getString(R.string.aml_str_please_login));
        Intent intent = new Intent(AppContext.context, UserLoginActivity.class);
        // Starting from the Application context rather than an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext.context.startActivity(intent);
    }

    /** Copies the text to the clipboard and confirms with a toast; empty text copies nothing. */
    public static void copyText(String text) {
        if (TextUtils.isEmpty(text)) return;
        ClipboardManager clipboard =
                (ClipboardManager) AppContext.context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        show(AppContext.getString(R.string.aml_str_copied));
    }

    /** Loads the URL's image into the view at its own size. An empty URL does nothing. */
    public static void loadImage(Context context, ImageView view, String url) {
        // Passing 0 for both sizes makes fetch keep the decoded size.
        load(view, url, 0, 0);
    }

    /** Loads the URL's image scaled to wDp x hDp. An empty URL does nothing. */
    public static void loadImageSized(Context context, ImageView view, String url, int wDp, int hDp) {
        // Both sizes pass through DensityUtil.dp, and fetch scales only when both results are
        // above 0.
        load(view, url, DensityUtil.dp(context, wDp), DensityUtil.dp(context, hDp));
    }

    /** Shows the animated drawable resource in the view and starts it when it can animate. */
    public static void loadGif(Context context, ImageView view, int res) {
        if (view == null) return;
        // A download still pending for this view is cancelled first, so it cannot replace the
        // resource image later.
        cancel(view);
        view.setImageResource(res);
        Drawable drawable = view.getDrawable();
        // Only drawables that implement Animatable, such as AnimationDrawable, are started; a
        // plain bitmap resource is just shown.
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
    }

    /** Cancels the pending loads of these views and clears their images; null views are skipped. */
    public static void clear(View... views) {
        if (views == null) return;
        for (View view : views) {
            if (view == null) continue;
            cancel(view);
            if (view instanceof ImageView) {
                ImageView image = (ImageView) view;
                // Stops a running animation before the drawable is dropped.
                if (image.getDrawable() instanceof Animatable) {
                    ((Animatable) image.getDrawable()).stop();
                }
                image.setImageDrawable(null);
            }
        }
    }

    private static void load(ImageView view, String url, int widthPx, int heightPx) {
        if (view == null || TextUtils.isEmpty(url)) return;
        // Cancelling the old load first means only the newest URL for a view can be shown.
        cancel(view);
        // The task looks itself up through this holder, filled right after submit.
        final Future<?>[] self = new Future<?>[1];
        // Holding the lock across submit and put means the main-thread check cannot run before
        // self[0] and the PENDING entry are both set, even if the download ends at once.
        synchronized (PENDING) {
            self[0] = LOADER.submit(() -> {
                Bitmap bitmap = fetch(url, widthPx, heightPx);
                // A failure leaves the view unchanged, and the PENDING entry waits for the next
                // cancel or load to replace it.
                if (bitmap == null) return;
                new Handler(Looper.getMainLooper()).post(() -> {
                    synchronized (PENDING) {
                        // Load A and then load B on the same view removes A's entry, so A's bitmap
                        // is discarded even if it arrives after B's.
                        if (PENDING.get(view) != self[0] || self[0].isCancelled()) return;
                        PENDING.remove(view);
                    }
                    view.setImageBitmap(bitmap);
                });
            });
            PENDING.put(view, self[0]);
        }
    }

    private static void cancel(View view) {
        Future<?> pending = PENDING.remove(view);
        if (pending != null) {
            // Passing true interrupts the running download thread; fetch then sees the interrupt
            // and skips its error log.
            pending.cancel(true);
        }
    }

    /** Downloads and decodes the image, scaled when a size is given; null (logged) on failure. */
    private static Bitmap fetch(String url, int widthPx, int heightPx) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int code = connection.getResponseCode();
            // Integer division keeps only the hundreds digit, so 200–299 pass while, for example,
            // 304 or 404 is refused.
            if (code / 100 != 2) {
                Logger2.logError("loadImage " + url + ": HTTP " + code, null);
                return null;
            }
            Bitmap bitmap;
            try (InputStream in = connection.getInputStream()) {
                // decodeStream returns null for data it cannot decode, which the check below
                // handles.
                bitmap = BitmapFactory.decodeStream(in);
            }
            if (bitmap == null) {
                Logger2.logError("loadImage " + url + ": not an image", null);
                return null;
            }
            if (widthPx > 0 && heightPx > 0) {
                // Scales to exactly these pixels and ignores the aspect ratio, so a 400x200 image
                // asked for at 100x100 is squashed.
                bitmap = Bitmap.createScaledBitmap(bitmap, widthPx, heightPx, true);
            }
            return bitmap;
        } catch (IOException | RuntimeException e) {
            // A load cancelled by clear() is interrupted; that is not a failure.
            if (!Thread.currentThread().isInterrupted()) {
                Logger2.logError("loadImage " + url, e);
            }
            return null;
        } finally {
            // Runs on every path, including early returns and exceptions.
            if (connection != null) connection.disconnect();
        }
    }

    private static void runOnMain(Runnable action) {
        // Already on the main thread, so the action runs at once and keeps the order of calls.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            new Handler(Looper.getMainLooper()).post(action);
        }
    }
}
