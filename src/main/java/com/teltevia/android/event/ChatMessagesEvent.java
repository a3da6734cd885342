/*
 * Event carrying a batch of chat messages, copied into a new list at construction;
 * ChatMessagesFragment bulk-inserts them into the local store.
 */
package com.teltevia.android.event;

import com.teltevia.android.net.model.QChatMessages;

import java.util.ArrayList;

public class ChatMessagesEvent {
    public ArrayList<QChatMessages.ChatMessage> list;
    public ChatMessagesEvent(ArrayList<QChatMessages.ChatMessage> list) {
        this.list = new ArrayList<QChatMessages.ChatMessage>(list);
    }
}
