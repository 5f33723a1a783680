/*
 * Keeps the signed-in account as string entries in AppPreferences. Phone and password are stored
 * and read back as given. The user is stored as Gson JSON, and its token is copied to a separate
 * key. The derived getters parse that JSON again on every call through getUserInfo, so they always
 * follow the latest saveUser. When logged out, the user string is empty; getUserInfo then returns
 * null and the derived getters return 0 or "".
 */
package account;

import android.text.TextUtils;

import com.example.moliao.model.moliao.UserEntity;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import log.Logger2;
import storage.AppPreferences;

/**
 * The signed-in account: phone, password, user profile and token, kept in AppPreferences.
 */
public final class AppUtil {
    /**
     * These strings name the stored entries; renaming one leaves values saved under the old key
     * unread.
     */
    private static final String KEY_PHONE = "USER_PHONE";
    private static final String KEY_PASSWORD = "USER_PASSWORD";
    private static final String KEY_USER = "USER_INFO";
    private static final String KEY_TOKEN = "USER_TOKEN";
    /**
     * One Gson instance serves both directions, so fromJson reads back the same field mapping that
     * toJson wrote.
     */
    private static final Gson GSON = new Gson();

    private AppUtil() {
    }

    public static void savePhone(String phone) {
        AppPreferences.getInstance().putString(KEY_PHONE, phone);
    }

    public static String getPhone() {
        return AppPreferences.getInstance().getString(KEY_PHONE);
    }

    public static void savePassword(String password) {
        AppPreferences.getInstance().putString(KEY_PASSWORD, password);
    }

    public static String getPassword() {
        return AppPreferences.getInstance().getString(KEY_PASSWORD);
    }

    /**
     * Stores the user (as JSON) and its token; null logs out (clears both).
     */
    public static void saveUser(UserEntity.DataBean user) {
        if (user == null) {
            // Empty strings stand for logged out: getUserInfo returns null for them, and ApiClient
            // sends no token header for an empty token.
            AppPreferences.getInstance().putString(KEY_USER, "");
            AppPreferences.getInstance().putString(KEY_TOKEN, "");
            return;
        }
        AppPreferences.getInstance().putString(KEY_USER, GSON.toJson(user));
        // A user without a token stores "" in place of null, which the ApiClient interceptor
        // treats as no token.
        AppPreferences.getInstance().putString(KEY_TOKEN, user.getToken() == null ? "" : user.getToken());
    }

    /** The signed-in user, or null when logged out. */
    public static UserEntity.DataBean getUserInfo() {
        String json = AppPreferences.getInstance().getString(KEY_USER);
        if (TextUtils.isEmpty(json)) return null;
        try {
            return GSON.fromJson(json, UserEntity.DataBean.class);
        } catch (JsonParseException e) {
            Logger2.logError("AppUtil: stored user unreadable", e);
            return null;
        }
    }

    /** The session token, or "" when logged out. */
    public static String getToken() {
        return AppPreferences.getInstance().getString(KEY_TOKEN);
    }

    /** 1 man, 2 woman; 0 when logged out. */
    public static int getGender() {
        UserEntity.DataBean user = getUserInfo();
        return user == null ? 0 : user.getGender();
    }

    /** The user's id, or "" when logged out. */
    public static String getUserId() {
        UserEntity.DataBean user = getUserInfo();
        // A missing user and a user with a null id both give "", so the result is never null.
        return user == null || user.getUserId() == null ? "" : user.getUserId();
    }
}
