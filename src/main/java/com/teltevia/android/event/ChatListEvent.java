/*
 * Event carrying a list of chat summaries; the constructor copies the given list, so later changes
 * to the caller's list do not show here.
 */
package com.teltevia.android.event;

import com.teltevia.android.net.model.QChatList;

import java.util.ArrayList;

public class ChatListEvent {
    public ArrayList<QChatList.ChatInfo> list;
    public ChatListEvent(ArrayList<QChatList.ChatInfo> list) {
        this.list = new ArrayList<QChatList.ChatInfo>(list);
    }
}
