/*
 * Tests the chat conversation screen against the API server and the local chat store Chats. Each
 * test signs in, then opens ChatMessagesActivity with chatId, userId and chatName extras. The
 * store's counts show messages being loaded, marked read, sent and saved, while the list rows show
 * the sending marker.
 */
package com.teltevia.android.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.teltevia.android.AppTestBase;
import com.teltevia.android.R;
import com.teltevia.android.net.Jobs;
import com.teltevia.android.store.Chats;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ChatMessagesActivityTest extends AppTestBase {

    /** J11: a conversation opens with its title, loads its messages, marks them read and sends. */
    @Test
    public void conversationLoadsMarksReadAndSends() {
        signIn("ivan@example.com");
        // Loading the chat list first puts both chats in the store, so ch1 exists locally before a
        // message is received for it.
        Jobs.chatList(0, 50);
        waitFor("the chats", new Callable<Boolean>() {
            public Boolean call() { return Chats.getChatsCount() == 2; }
        });
        // One incoming message, stamped a minute ago in seconds, makes the unread count of ch1
        // exactly 1 before the screen opens.
        Chats.newMessageRcv("m90", "ch1", "u2", "Ты где?", System.currentTimeMillis() / 1000 - 60);
        assertEquals(1, Chats.getUnreadMessagesInChat("ch1"));

        Intent i = new Intent().putExtra("chatId", "ch1").putExtra("userId", "u2").putExtra("chatName", "Сергей Волков");
        ChatMessagesActivity chat = start(ChatMessagesActivity.class, i);
        assertEquals("Сергей Волков", chat.getSupportActionBar().getTitle());
        // Opening the conversation clears the unread count at once, before its messages arrive.
        assertEquals(0, Chats.getUnreadMessagesInChat("ch1"));
        final ListView list = (ListView) chat.findViewById(R.id.list);
        // Seven rows: the six messages the server has for ch1 (the third test counts 6 stored)
        // plus the one received above.
        waitFor("the messages", new Callable<Boolean>() {
            public Boolean call() { return list.getCount() == 7; }
        });
        assertTrue(texts(list).contains("Не забудь спиннинг"));

        // The server is held while the message goes out, so it shows as sending until released.
        synchronized (server) {
            ((EditText) chat.findViewById(R.id.newMesssage)).setText("Выезжаю");
            chat.findViewById(R.id.sendMsg).performClick();
            waitFor("the message sending", new Callable<Boolean>() {
                public Boolean call() {
                    return list.getCount() == 8 && lastRow(list).findViewById(R.id.msgSending).getVisibility() == View.VISIBLE;
                }
            });
        }
        // The server was released when the synchronized block ended; the last row's first text is
        // the message body.
        assertEquals("Выезжаю", texts(lastRow(list)).get(0));
        waitFor("the message sent", new Callable<Boolean>() {
            public Boolean call() { return lastRow(list).findViewById(R.id.msgSending).getVisibility() == View.GONE; }
        });
        // Eight stored in ch1: the seven shown plus the one just sent.
        assertEquals(8, Chats.getMessagesInChat("ch1"));
    }

    /** From a profile, with no chat with that user yet: the first message makes the chat, the
     *  conversation follows it, and the chat is stored. */
    @Test
    public void firstMessageToANewUserMakesTheChat() {
        signIn("ivan@example.com");
        // No chatId extra, and u4 has no chat yet, so the screen must get its chat from the first
        // send.
        Intent i = new Intent().putExtra("userId", "u4").putExtra("chatName", "Олег Кузнецов");
        ChatMessagesActivity chat = start(ChatMessagesActivity.class, i);
        ((EditText) chat.findViewById(R.id.newMesssage)).setText("Привет!");
        chat.findViewById(R.id.sendMsg).performClick();
        final ListView list = (ListView) chat.findViewById(R.id.list);
        waitFor("the message sent and its chat stored", new Callable<Boolean>() {
            public Boolean call() {
                // All three must hold at once: a chat id stored for u4, a single row, and that
                // row's sending marker gone.
                return Chats.getChatIdByUserId("u4") != null && list.getCount() == 1
                        && lastRow(list).findViewById(R.id.msgSending).getVisibility() == View.GONE;
            }
        });
        // The new chat holds exactly the one message, found through the id the send stored.
        assertEquals(1, Chats.getMessagesInChat(Chats.getChatIdByUserId("u4")));
    }

    /** A chat screen left under another one still sends to its own user. */
    @Test
    public void screenUnderAnotherChatSendsToItsOwnUser() {
        signIn("ivan@example.com");
        Intent i = new Intent().putExtra("chatId", "ch1").putExtra("userId", "u2");
        ChatMessagesActivity first = start(ChatMessagesActivity.class, i);
        waitFor("the messages", new Callable<Boolean>() {
            public Boolean call() { return Chats.getMessagesInChat("ch1") == 6; }
        });
        // A second conversation, for u4, is started on top of the ch1 screen.
        start(ChatMessagesActivity.class, new Intent().putExtra("userId", "u4"));
        ((EditText) first.findViewById(R.id.newMesssage)).setText("Выезжаю");
        // The count of ch1 going from 6 to 7 shows the message went to u2's chat and not to u4,
        // whose screen opened later.
        first.findViewById(R.id.sendMsg).performClick();
        waitFor("the message in the first chat", new Callable<Boolean>() {
            public Boolean call() { return Chats.getMessagesInChat("ch1") == 7; }
        });
    }

    /**
     * The last attached child view, the newest row only while the list shows its end; on an empty
     * list getChildAt(-1) gives null.
     */
    private static View lastRow(ListView list) {
        return list.getChildAt(list.getChildCount() - 1);
    }
}
