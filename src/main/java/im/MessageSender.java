/*
 * Hands a text and a conversation type to the RongIMClient singleton and reports the asynchronous
 * result. Success goes to Logger2.log with the message id, type and target; failure goes to
 * Logger2.logError with the error text.
 */
package im;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import log.Logger2;

/**
 * Sends IM messages through the Rong client and logs the outcome.
 */
public final class MessageSender {

    private MessageSender() {
    }

    public static void sendTextMessage(String targetId, String text, Conversation.ConversationType type) {
        RongIMClient.getInstance().sendMessage(type, targetId, text, new RongIMClient.SendMessageCallback() {
            @Override
            public void onSuccess(int messageId) {
                Logger2.log("MessageSender", "sent", messageId, type, targetId);
            }

            @Override
            public void onError(int messageId, String error) {
                // The Throwable passed is null, so only the built message text reaches the log.
                Logger2.logError("MessageSender: send " + messageId + " to " + targetId + " failed: " + error, null);
            }
        });
    }
}
