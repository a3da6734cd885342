/*
 * Event naming one chat by id; ChatMessagesFragment compares it case-insensitively with its open
 * chat.
 */
package com.teltevia.android.event;

public class NewMessageInChatEvent {
    public String cid;

    public NewMessageInChatEvent(String cid) {
        this.cid = cid;
    }
}
