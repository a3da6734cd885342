/*
 * Lists chats, each with an id, a user, an unread count, and the last message's text and dt.
 */
package com.teltevia.android.net.model;

import java.util.ArrayList;

public class QChatList extends QBaseResult {
    public ArrayList<ChatInfo> l;

    public class ChatInfo {
        public String id;
        public String _id;
        public String __userId;
        public User __user;
        public int __unread;
        public ChatLastMsg __last;
    }

    public class ChatLastMsg {
        public String msg;
        public int dt;
    }
}
