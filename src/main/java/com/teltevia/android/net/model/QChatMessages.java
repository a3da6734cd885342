/*
 * Holds a list of chat messages, each with _id, uid, cid, text and dt.
 */
package com.teltevia.android.net.model;

import java.util.ArrayList;

public class QChatMessages  extends QBaseResult {
    public ArrayList<ChatMessage> l;

    public class ChatMessage {
        public String _id;
        public int dt;
        public String uid;
        public String msg;
        public String cid;
    }
}
