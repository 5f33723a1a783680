/*
 * Plain stand-in for the Rong IM SDK, whose IM server can't be had here.
 * sendMessage keeps each sent text, in order, per (conversation type, target id) in memory, and
 * reports the outcome on the main looper; getSentMessages reads that history back.
 */
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The IM client: sends text messages and keeps what was sent.
 */
public class RongIMClient {
    private static final String TAG = "RongStub";
    private static final RongIMClient INSTANCE = new RongIMClient();

    private final Map<String, List<String>> sent = new HashMap<>();
    private int lastMessageId;

    private RongIMClient() {
    }

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    /** Outcome of one send, on the main looper. */
    public interface SendMessageCallback {
        void onSuccess(int messageId);

        void onError(int messageId, String error);
    }

    /**
     * Sends a text to the target; an empty target or text, or no type, fails and keeps nothing.
     */
    public void sendMessage(Conversation.ConversationType type, String targetId, String text,
                            SendMessageCallback callback) {
        final int messageId;
        final String error;
        synchronized (this) {
            messageId = ++lastMessageId;
            if (type == null || TextUtils.isEmpty(targetId) || TextUtils.isEmpty(text)) {
                error = "INVALID_PARAMETER";
            } else {
                error = null;
                List<String> history = sent.get(key(type, targetId));
                if (history == null) {
                    history = new ArrayList<>();
                    sent.put(key(type, targetId), history);
                }
                history.add(text);
            }
        }
        Log.i(TAG, "send " + messageId + " to " + type + "/" + targetId + ": " + (error == null ? text : error));
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error == null) {
                callback.onSuccess(messageId);
            } else {
                callback.onError(messageId, error);
            }
        });
    }

    /** The texts sent to the target in this conversation type, oldest first. */
    public synchronized List<String> getSentMessages(Conversation.ConversationType type, String targetId) {
        List<String> history = sent.get(key(type, targetId));
        return history == null ? Collections.emptyList() : new ArrayList<>(history);
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type + "/" + targetId;
    }
}
