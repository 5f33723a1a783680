/*
 * Plain stand-in for the Rong IM SDK, whose IM server can't be had here.
 * Only the conversation types the app names.
 */
package io.rong.imlib.model;

/**
 * A conversation of the IM; the app only names its types.
 */
public class Conversation {

    /** Kind of conversation a message goes to. */
    public enum ConversationType {
        PRIVATE, GROUP, SYSTEM
    }
}
