/*
 * Shared helpers for the Robolectric tests. One API server is held in a static field and reached
 * only by reflection, because a class in the default package cannot be imported from a named
 * package. The order is startServer, then any serverLog or smsCode calls, then stopServer;
 * serverLog after stop throws NullPointerException. waitFor spins the main looper against the
 * clock, tap clears FastClickGuard's static memory before clicking, and login runs LoginHelper and
 * blocks on waitFor until its callback succeeds.
 */
package com.example.moliao;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import account.AppUtil;
import account.LoginCallback;
import account.LoginHelper;
import util.FastClickGuard;

/**
 * Test helpers: the API stand-in started in-process on the app's base-URL port, waits on the main
 * looper for answers, taps past the fast-click guard, and a real login of a seeded user.
 */
public final class TestSupport {
    /**
     * Seeded phones; login pairs each with the one PASSWORD.
     */
    public static final String MAN = "13800000001", WOMAN = "13800000002", POOR = "13800000003";
    public static final String PASSWORD = "123456";
    /**
     * Typed as Object because the server class is known only by name.
     */
    private static Object server;

    private TestSupport() {
    }

    /** Starts a freshly seeded API stand-in (ApiServer lives in the default package). */
    public static void startServer() throws Exception {
        Class<?> type = Class.forName("ApiServer");
        // Calls the static start(int) on port 8765 and keeps the instance it returns.
        server = type.getMethod("start", int.class).invoke(null, 8765);
    }

    public static void stopServer() throws Exception {
        // The null check makes a second stop, or a stop without a start, do nothing.
        if (server != null) server.getClass().getMethod("stop").invoke(server);
        server = null;
    }

    @SuppressWarnings("unchecked")
    public static List<String> serverLog() throws Exception {
        Method log = server.getClass().getMethod("log");
        return (List<String>) log.invoke(server);
    }

    /** The SMS code the stand-in printed last for this phone. */
    public static String smsCode(String phone) throws Exception {
        String code = null;
        for (String line : serverLog()) {
            // The last matching line wins, so after two requests the newest code is returned. The
            // code is the text after the final space: "SMS code for P: 123456" gives "123456". If
            // no line matches, the result is null.
            if (line.startsWith("SMS code for " + phone + ": ")) code = line.substring(line.lastIndexOf(' ') + 1);
        }
        return code;
    }

    /** Runs the main looper until the condition holds, or fails after about ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        // 500 rounds of 20 ms sleep is about ten seconds plus idle time. The looper idles before
        // each check, so a condition that is already true returns after one idle.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps polling rather than giving up early.
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not met in time");
    }

    /**
     * Lets the fast-click guard's interval pass, then taps the view. The guard's last click is
     * forgotten first: Robolectric turns the clock back for each test, the guard's memory stays.
     */
    public static void tap(View view) {
        try {
            Field last = FastClickGuard.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            // lastClickTime is static, hence the null target. It is reset to -1 because
            // Robolectric's clock restarts for each test while this static value survives from
            // earlier tests.
            last.setLong(null, -1);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Moves the looper clock forward 600 ms before the click so the guard's interval has
        // passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        view.performClick();
        // Runs the work the click posted, so callers see its direct effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs a seeded user in through LoginHelper and waits until the user is saved. */
    public static void login(Activity activity, String phone) {
        // The phone and password are stored before the call, since loginByPassword takes no
        // credentials of its own.
        AppUtil.savePhone(phone);
        AppUtil.savePassword(PASSWORD);
        // A one-element array, because the anonymous callback can only write to an effectively
        // final local through its contents.
        boolean[] done = new boolean[1];
        LoginHelper.create(activity, new LoginCallback() {
            @Override
            public void success() {
                done[0] = true;
            }

            @Override
            public void onProgress(String message) {
            }

            @Override
            public void onFail(String code) {
                // fail throws AssertionError from inside the callback, so a refused login surfaces
                // as a test failure.
                fail("login failed: " + code);
            }
        }).loginByPassword();
        waitFor(() -> done[0]);
    }
}
