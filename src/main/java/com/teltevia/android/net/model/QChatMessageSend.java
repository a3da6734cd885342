/*
 * Reply to a sent chat message, pairing the stored message with tempId.
 */
package com.teltevia.android.net.model;

public class QChatMessageSend extends QBaseResult {
    public MessageSent o;

    public class MessageSent {
        public QChatMessages.ChatMessage message;
        public String tempId;
    }
}
