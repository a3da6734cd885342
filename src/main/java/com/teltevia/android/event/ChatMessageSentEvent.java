/*
 * Event carrying a chat message and a temporary id string; ChatMessagesFragment takes the chat id
 * from its message when it has none yet.
 */
package com.teltevia.android.event;

import com.teltevia.android.net.model.QChatMessages;

public class ChatMessageSentEvent {
    public QChatMessages.ChatMessage message;
    public String tempId;

    public ChatMessageSentEvent(QChatMessages.ChatMessage message, String tempId) {
        this.message = message;
        this.tempId = tempId;
    }
}
