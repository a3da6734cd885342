/*
 * Delivers GCM push intents to FishGcmListenerService with Robolectric and checks the results in
 * the Chats store, the notification manager shadow and the vibrator. The push helper builds the
 * message extras, starts the service and waits until the service stops itself, so every check
 * after a push sees that message handled. The first test follows one message from its notification
 * to the chat screen it opens, then sends a message while that chat is on screen. The second test
 * sends a message from the signed-in user's own id, then two unread messages in two chats that
 * produce a single summary.
 */
package com.teltevia.android.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.widget.ListView;

import com.teltevia.android.AppTestBase;
import com.teltevia.android.R;
import com.teltevia.android.activity.ChatMessagesActivity;
import com.teltevia.android.activity.MainActivity;
import com.teltevia.android.net.Jobs;
import com.teltevia.android.store.Chats;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FishGcmListenerServiceTest extends AppTestBase {

    /** J12: a pushed message of a chat not stored yet is stored and, once its chat is fetched,
     *  notified; from the notification the chat opens, and a message in the open chat is shown
     *  there with a short vibration instead of a notification. */
    @Test
    public void pushedMessageIsNotifiedAndRefreshesTheOpenChat() {
        signIn("ivan@example.com");
        push("m90", "ch1", "u2", "Ты где?");
        // The message counts as unread right after the push, but its notification only comes once
        // the chat is fetched, so the test waits for it.
        assertEquals(1, Chats.getUnreadMessagesInChat("ch1"));
        waitFor("the notification", new Callable<Boolean>() {
            public Boolean call() { return !notifications().isEmpty(); }
        });
        Notification n = notification();
        assertEquals("Сергей Волков", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Ты где?", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Reads back the notification's pending intent and starts the chat screen with it.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ChatMessagesActivity.class.getName(), open.getComponent().getClassName());
        ChatMessagesActivity chat = start(ChatMessagesActivity.class, open);
        assertEquals("Сергей Волков", chat.getSupportActionBar().getTitle());
        // Opening the chat clears its notification.
        waitFor("the notification cancelled", new Callable<Boolean>() {
            public Boolean call() { return notifications().isEmpty(); }
        });

        // With the chat open, the message is listed and marked read at once, and no notification
        // is posted.
        push("m91", "ch1", "u2", "Я у моста");
        final ListView list = (ListView) chat.findViewById(R.id.list);
        waitFor("the message shown read in the open chat", new Callable<Boolean>() {
            public Boolean call() { return texts(list).contains("Я у моста") && Chats.getUnreadMessagesInChat("ch1") == 0; }
        });
        assertTrue(notifications().isEmpty());
        Vibrator v = (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);
        // The vibrator shadow records the length of the last vibration, here 50 ms.
        assertEquals(50, shadowOf(v).getMilliseconds());
    }

    /** The user's own message (sent from another device) notifies nothing; more than one unread
     *  message shows a count that opens the chats page. */
    @Test
    public void ownMessageNotifiesNothingAndSeveralShowACount() {
        signIn("ivan@example.com");
        // Loads both chats first, so the pushes below find their chats stored and can notify
        // without a fetch.
        loadChats();
        // u1 is the signed-in user's id; the message is stored, as the count of 1 shows, but
        // nothing is notified.
        push("m90", "ch1", "u1", "Это я с планшета");
        assertEquals(1, Chats.getMessagesInChat("ch1"));
        assertTrue(notifications().isEmpty());

        // Clears the unread message so that the next two pushes give a count of exactly 2.
        Chats.readAllMessagesInChat("ch1"); // as opening the chat does
        push("m91", "ch1", "u2", "Ты где?");
        push("m92", "ch2", "u3", "Клюёт?");
        // notification() requires exactly one notification, so two unread messages in two chats
        // collapse into one summary that opens MainActivity on the chats menu item.
        Notification n = notification();
        assertEquals("У вас 2", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("непрочитанных личных сообщений", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(MainActivity.LMENU_CHATS, open.getIntExtra(MainActivity.BUNDLE_ACTIVE_LEFT_MENU_ITEM, 0));
    }

    private void loadChats() {
        Jobs.chatList(0, 50);
        waitFor("the chats", new Callable<Boolean>() {
            public Boolean call() { return Chats.getChatsCount() == 2; }
        });
    }

    /** Delivers a new-message push as Play services would, and waits until it is handled. */
    private void push(String id, String cid, String uid, String msg) {
        // dt is Unix time in whole seconds, passed as a string like the other extras.
        Intent i = new Intent().putExtra("from", "gcm").putExtra("__msgId", "1").putExtra("_id", id)
                .putExtra("cid", cid).putExtra("uid", uid).putExtra("msg", msg)
                .putExtra("dt", String.valueOf(System.currentTimeMillis() / 1000));
        // Starts the service with flags 0 and start id 1.
        final FishGcmListenerService s = Robolectric.buildService(FishGcmListenerService.class, i)
                .create().startCommand(0, 1).get();
        waitFor("the push handled", new Callable<Boolean>() {
            // The service stops itself once the push is processed, and this wait relies on that
            // signal.
            public Boolean call() { return shadowOf(s).isStoppedBySelf(); }
        });
    }

    private static List<Notification> notifications() {
        return shadow().getAllNotifications();
    }

    private static Notification notification() {
        // Fails unless exactly one notification is shown.
        assertEquals(1, notifications().size());
        return notifications().get(0);
    }

    private static ShadowNotificationManager shadow() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
