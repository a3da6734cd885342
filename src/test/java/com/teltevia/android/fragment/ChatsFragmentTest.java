/*
 * Tests the chats page of the main screen against the server. It opens the main activity on the
 * chats menu item and waits for the two seeded chats. Anna then sends a message through api, and
 * the test calls the swipe-refresh listener directly, found by reflection. After the refresh
 * Anna's chat should be on top with one unread message. Clicking Sergey's chat, now the second
 * row, should start ChatMessagesActivity with that chat's id, user id and name.
 */
package com.teltevia.android.fragment;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.teltevia.android.AppTestBase;
import com.teltevia.android.R;
import com.teltevia.android.activity.ChatMessagesActivity;
import com.teltevia.android.activity.MainActivity;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ChatsFragmentTest extends AppTestBase {

    /** J10: the chats page lists the user's chats from the server, refreshes, and opens one. */
    @Test
    public void chatsPageListsRefreshesAndOpensAChat() throws Exception {
        signIn("ivan@example.com");
        // The extra picks which left-menu page the main screen opens on, here the chats page.
        Intent i = new Intent().putExtra(MainActivity.BUNDLE_ACTIVE_LEFT_MENU_ITEM, MainActivity.LMENU_CHATS);
        MainActivity main = start(MainActivity.class, i);
        final ListView list = (ListView) main.findViewById(R.id.chatsList);
        waitFor("two chats", new Callable<Boolean>() {
            // The list's child count is polled because the chats come from the server.
            public Boolean call() { return list.getChildCount() == 2; }
        });
        // Each row reads "name: last message", followed by the unread count in brackets when the
        // badge is shown.
        assertEquals("Сергей Волков: Не забудь спиннинг (2)", rowTexts(list, 0));
        assertEquals("Анна Смирнова: Спасибо!", rowTexts(list, 1));

        // Anna writes again; a refresh brings her chat to the top with one unread message.
        api("anna@example.com", "chat/msg/send", "{toId: 'u1', msg: 'Завтра на рыбалку?'}");
        refreshListener(main).onRefresh();
        waitFor("the refreshed list", new Callable<Boolean>() {
            // Waiting for Anna's name in row 0 detects the reordered list before its texts are
            // checked.
            public Boolean call() { return rowTexts(list, 0).startsWith("Анна"); }
        });
        assertEquals("Анна Смирнова: Завтра на рыбалку? (1)", rowTexts(list, 0));

        // After the refresh Sergey's chat has moved to index 1, so this click opens chat ch1 with
        // user u2.
        list.getChildAt(1).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatMessagesActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("ch1", open.getStringExtra("chatId"));
        assertEquals("u2", open.getStringExtra("userId"));
        assertEquals("Сергей Волков", open.getStringExtra("chatName"));
    }

    /** A row's name, last message and unread badge (when shown). */
    private static String rowTexts(ListView list, int row) {
        View v = list.getChildAt(row);
        TextView unread = (TextView) v.findViewById(R.id.unreadMsgs);
        return ((TextView) v.findViewById(R.id.userName)).getText() + ": "
                + ((TextView) v.findViewById(R.id.lastMsg)).getText()
                + (unread.getVisibility() == View.VISIBLE ? " (" + unread.getText() + ")" : "");
    }

    /** The swipe's listener; a swipe gesture only calls it at the end of an animation. */
    private static SwipeRefreshLayout.OnRefreshListener refreshListener(MainActivity main) throws Exception {
        // Reads the private listener field of the support SwipeRefreshLayout; getDeclaredField
        // throws NoSuchFieldException if the library has no field by that name.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        return (SwipeRefreshLayout.OnRefreshListener) f.get(main.findViewById(R.id.swipeRefreshLayout));
    }
}
