/*
 * Keeps chats, chat users and messages in FishProvider as static helpers over the chat and message
 * URIs. An incoming message is stored unread and raises its chat's unread count and last message.
 * A message for a chat not yet stored sets notifyPending and requests the chat list;
 * updateChatsList then writes the chats and users and shows the delayed notification. A sent
 * message replaces its temporary row. The count helpers and readAllMessagesInChat work on the
 * sys_unread flag.
 */
package com.teltevia.android.store;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.teltevia.android.FishApp;
import com.teltevia.android.event.ChatListEvent;
import com.teltevia.android.event.ChatMessageSentEvent;
import com.teltevia.android.event.NewMessageInChatEvent;
import com.teltevia.android.net.Jobs;
import com.teltevia.android.net.model.QChatList;
import com.teltevia.android.net.model.QChatMessages;
import com.teltevia.android.util.Notify;

import de.greenrobot.event.EventBus;

/**
 * The local chat store: chats, their users and messages in FishProvider.
 */
public class Chats {
    private static final Uri CHAT = Projections.ChatTableQuery.CONTENT_URI;
    private static final Uri MSG = Projections.ChatMsgTableQuery.CONTENT_URI;

    /**
     * Set when a message came for a chat not stored yet: the notification waits for its chat
     * (and user) from the chat list.
     */
    private static volatile boolean notifyPending = false;

    /**
     * The resolver comes from the app instance, so these static helpers need no Context.
     */
    private static ContentResolver cr() {
        return FishApp.getInstance().getContentResolver();
    }

    public static void updateChatsList(ChatListEvent ev) {
        // One chat row and one user row per list entry, at the same index.
        ContentValues[] chats = new ContentValues[ev.list.size()];
        ContentValues[] users = new ContentValues[ev.list.size()];
        for (int i = 0; i < ev.list.size(); i++) {
            QChatList.ChatInfo it = ev.list.get(i);
            ContentValues cv = new ContentValues();
            cv.put(FishStore.ChatTable._ID, it._id);
            cv.put(FishStore.ChatTable.UID, it.__userId);
            cv.put(FishStore.ChatTable.LAST_MSG, it.__last.msg);
            cv.put(FishStore.ChatTable.LAST_MSG_DT, it.__last.dt);
            cv.put(FishStore.ChatTable.UNREAD_MSGS, it.__unread);
            chats[i] = cv;
            cv = new ContentValues();
            cv.put(FishStore.UserTable._ID, it.__user._id);
            cv.put(FishStore.UserTable.NAME, it.__user.name);
            cv.put(FishStore.UserTable.AVATAR, it.__user.avatar);
            users[i] = cv;
        }
        // Users are written before chats, so each stored chat's uid already has its user row. The
        // pending notification fires only after both are written.
        cr().bulkInsert(Projections.UserTableQuery.CONTENT_URI, users);
        cr().bulkInsert(CHAT, chats);
        if (notifyPending) {
            // The flag is cleared before notifying, so any number of messages that set it give a
            // single notification.
            notifyPending = false;
            Notify.notifyNewPersonMessage();
        }
    }

    /**
     * The local "sending" row (mongo_id = tempId) becomes the message the server stored.
     */
    public static void messageSentSuccess(ChatMessageSentEvent ev) {
        QChatMessages.ChatMessage m = ev.message;
        ContentValues cv = new ContentValues();
        // The row found by tempId takes the server's id, chat and time.
        cv.put(FishStore.ChatMsgTable._ID, m._id);
        cv.put(FishStore.ChatMsgTable.CID, m.cid);
        cv.put(FishStore.ChatMsgTable.DT, m.dt);
        cv.put(FishStore.ChatMsgTable.__SENDING, 0);
        cr().update(MSG, cv, "mongo_id=?", new String[]{ev.tempId});
        // A null unread count leaves the chat's count as it was.
        setLastMessage(m.cid, m.msg, m.dt, null);
    }

    public static void newMessageRcv(String _id, String cid, String uid, String msg, long dt) {
        ContentValues cv = new ContentValues();
        cv.put(FishStore.ChatMsgTable._ID, _id);
        cv.put(FishStore.ChatMsgTable.CID, cid);
        cv.put(FishStore.ChatMsgTable.UID, uid);
        cv.put(FishStore.ChatMsgTable.MSG, msg);
        cv.put(FishStore.ChatMsgTable.DT, dt);
        // Every received message starts unread.
        cv.put(FishStore.ChatMsgTable.__UNREAD, 1);
        cr().insert(MSG, cv);

        Cursor c = cr().query(CHAT, new String[]{FishStore.ChatTable.UNREAD_MSGS}, "mongo_id=?", new String[]{cid}, null);
        boolean known = c.moveToFirst();
        // An unknown chat reads as 0. A known chat with 2 unread is written with 3.
        int unread = known ? c.getInt(0) : 0;
        c.close();
        if (known) {
            setLastMessage(cid, msg, dt, unread + 1);
            // Before the event, so an open chat still sees its message unread (a vibration).
            Notify.notifyNewPersonMessage();
        } else {
            notifyPending = true;
            // The notification waits until updateChatsList stores the missing chat.
            Jobs.chatList(0, 50);
        }
        // The event is posted for known and unknown chats alike.
        EventBus.getDefault().post(new NewMessageInChatEvent(cid));
    }

    private static void setLastMessage(String cid, String msg, long dt, Integer unread) {
        ContentValues cv = new ContentValues();
        cv.put(FishStore.ChatTable.LAST_MSG, msg);
        cv.put(FishStore.ChatTable.LAST_MSG_DT, dt);
        // Only a non-null value changes the chat's unread count.
        if (unread != null) {
            cv.put(FishStore.ChatTable.UNREAD_MSGS, unread);
        }
        cr().update(CHAT, cv, "mongo_id=?", new String[]{cid});
    }

    /**
     * The chat's mongo_id, or null when no chat with that user is stored.
     */
    public static String getChatIdByUserId(String userId) {
        Cursor c = cr().query(CHAT, new String[]{FishStore.ChatTable._ID}, "uid=?", new String[]{String.valueOf(userId)}, null);
        // Takes the first matching row, or null when none matches.
        String id = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return id;
    }

    public static int getChatsCount() {
        return count(CHAT, null, null);
    }

    public static int getMessagesInChat(String chatId) {
        return count(MSG, "cid=?", new String[]{String.valueOf(chatId)});
    }

    /**
     * Unread messages of one chat, or of all chats when cid is null.
     */
    public static int getUnreadMessagesInChat(String cid) {
        if (cid == null) {
            // Counts unread messages across all chats.
            return count(MSG, "sys_unread=1", null);
        }
        return count(MSG, "sys_unread=1 AND cid=?", new String[]{cid});
    }

    public static void readAllMessagesInChat(String chatId) {
        String[] args = {String.valueOf(chatId)};
        ContentValues cv = new ContentValues();
        cv.put(FishStore.ChatMsgTable.__UNREAD, 0);
        // Only rows still flagged unread are updated.
        cr().update(MSG, cv, "cid=? AND sys_unread=1", args);
        cv = new ContentValues();
        cv.put(FishStore.ChatTable.UNREAD_MSGS, 0);
        // The chat's stored count is set to zero to match its messages.
        cr().update(CHAT, cv, "mongo_id=?", args);
    }

    private static int count(Uri uri, String selection, String[] args) {
        // Only _id is requested, since only the number of rows is used.
        Cursor c = cr().query(uri, new String[]{"_id"}, selection, args, null);
        int n = c.getCount();
        c.close();
        return n;
    }
}
