package account;

/**
 * Outcome of a login attempt started through LoginHelper (called on the main thread).
 */
public interface LoginCallback {
    /** Logged in; the user and token are saved. */
    void success();

    /** The attempt is under way; message is for a progress dialog. */
    void onProgress(String message);

    /** "firstLogin" when the account has no profile yet, else a message for the user. */
    void onFail(String code);
}
