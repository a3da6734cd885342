/*
 * Checks the chat store built on FishProvider: unread counts per chat and in total, the last
 * message, time and unread badge kept on each chat row, reading a chat, and a sent message taking
 * over its local row. The chats are loaded with Jobs.chatList first and messages then arrive
 * through Chats.newMessageRcv. Results are read back by queries that join several columns into one
 * string with SQL concatenation.
 */
package com.teltevia.android.store;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.teltevia.android.AppTestBase;
import com.teltevia.android.FishApp;
import com.teltevia.android.event.ChatMessageSentEvent;
import com.teltevia.android.net.Jobs;
import com.teltevia.android.net.model.QChatMessages;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

public class ChatsTest extends AppTestBase {

    /** Unread counts per chat and over all chats, the chat rows' badges and last messages, reading
     *  one chat, and a sent message taking the place of its "sending" row. */
    @Test
    public void unreadCountsReadingAndTheSentMessageSwap() {
        signIn("ivan@example.com");
        Jobs.chatList(0, 50);
        waitFor("the chats", new Callable<Boolean>() {
            public Boolean call() { return Chats.getChatsCount() == 2; }
        });
        // The ch1 row's badge reads 3 while its stored unread count is 1, so the two counts are
        // checked separately.
        Chats.newMessageRcv("m90", "ch1", "u2", "Ты где?", 1797000000);
        Chats.newMessageRcv("m91", "ch2", "u3", "Клюёт?", 1797000060);
        assertEquals(1, Chats.getUnreadMessagesInChat("ch1"));
        // A null chat id counts over all chats: 1 in ch1 plus 1 in ch2.
        assertEquals(2, Chats.getUnreadMessagesInChat(null));
        assertEquals("Ты где?/1797000000/3", chat("ch1"));
        assertEquals("Клюёт?/1797000060/1", chat("ch2"));

        // Reading ch1 zeroes both its stored count and its row badge, leaves ch2 untouched, and
        // drops the total to 1.
        Chats.readAllMessagesInChat("ch1");
        assertEquals(0, Chats.getUnreadMessagesInChat("ch1"));
        assertEquals(1, Chats.getUnreadMessagesInChat(null));
        assertEquals("Ты где?/1797000000/0", chat("ch1"));
        assertEquals("Клюёт?/1797000060/1", chat("ch2"));

        // The conversation's local row of a message being sent, then the server's answer.
        ContentValues cv = new ContentValues();
        cv.put("mongo_id", "temp-1");
        cv.put("cid", "ch2");
        cv.put("uid", "u1");
        cv.put("msg", "Да, на червя");
        cv.put("dt", 1797000100);
        // sys_sending 1 marks the row as still being sent; temp-1 is the id the server answer
        // names as tempId.
        cv.put("sys_sending", 1);
        FishApp.getInstance().getContentResolver().insert(FishProvider.contentUri("chat_msg"), cv);
        // The row found by tempId takes the server id m92, sys_sending 0 and the server time
        // instead of a second row being added, so ch2 holds 2 messages and its row shows the sent
        // text as last message.
        Chats.messageSentSuccess(new Gson().fromJson("{message: {_id: 'm92', cid: 'ch2', uid: 'u1',"
                + " msg: 'Да, на червя', dt: 1797000120}, tempId: 'temp-1'}", ChatMessageSentEvent.class));
        assertEquals("m92/0/1797000120", message("Да, на червя"));
        assertEquals(2, Chats.getMessagesInChat("ch2"));
        assertEquals("Да, на червя/1797000120/1", chat("ch2"));
    }

    /** A chat row as last message/its time/unread count. */
    private static String chat(String cid) {
        return row(Projections.ChatTableQuery.CONTENT_URI, "last_msg||'/'||last_msg_dt||'/'||unread_msgs", "mongo_id=?", cid);
    }

    /** A message row as mongo_id/sys_sending/dt. */
    private static String message(String msg) {
        return row(Projections.ChatMsgTableQuery.CONTENT_URI, "mongo_id||'/'||sys_sending||'/'||dt", "msg=?", msg);
    }

    /**
     * Queries one computed column, asserts exactly one matching row, and closes the cursor before
     * returning.
     */
    private static String row(android.net.Uri uri, String column, String where, String arg) {
        Cursor c = FishApp.getInstance().getContentResolver().query(uri, new String[]{column}, where, new String[]{arg}, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        String s = c.getString(0);
        c.close();
        return s;
    }
}
