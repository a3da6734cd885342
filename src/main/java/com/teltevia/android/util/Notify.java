/*
 * Shows or clears the single personal-message notification according to the unread count from
 * Chats. A count of zero cancels it. A count of one reads the unread row from the chat-messages
 * view and shows the sender and text, with a tap opening that chat. Higher counts show the number
 * and open the main screen on the chats menu. The static currentOpenedChat, set through
 * setCurrentChat, suppresses the one-message notification while that chat is on screen.
 */
package com.teltevia.android.util;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;

import br.com.goncalves.pugnotification.notification.Load;
import br.com.goncalves.pugnotification.notification.PugNotification;

import com.teltevia.android.FishApp;
import com.teltevia.android.R;
import com.teltevia.android.activity.ChatMessagesActivity;
import com.teltevia.android.activity.MainActivity;
import com.teltevia.android.store.Chats;
import com.teltevia.android.store.FishProvider;
import com.teltevia.android.store.StoreUtil;

public class Notify {
    private static final String TAG = "Notify";
    /**
     * Id of the chat currently on screen, or null when none is open. Compared case-insensitively
     * against the unread message's chat id.
     */
    private static String currentOpenedChat = null;

    public static void setCurrentChat(String cid) {
        Log.d(TAG, "Current chat: " + cid);
        currentOpenedChat = cid;
    }

    /*
    Если колличество сообщений больше 1
    "У вас [n] непрочитанных личных сообщений"
    Если сообщений 1
    [имя отправителя]
    [текст последнего сообщения]
     */
    public static void notifyNewPersonMessage() {
        // The count picks the branch: 0 cancels, 1 shows sender and text, and any larger value
        // shows only the count.
        int allUnread = Chats.getUnreadMessagesInChat(null);
        if (allUnread == 0) {
            cancelPersonMessage();
        } else {
            // Both branches below finish configuring this same builder. Its fixed identifier makes
            // the result replace any notification already shown.
            Load noti = PugNotification.with(FishApp.getInstance()).load()
                    .autoCancel(true)
                    .identifier(Constant.NOTIFY_ID_NEW_PERSONAL_MESSAGE)
                    .smallIcon(R.drawable.chat_notify)
                    .largeIcon(R.drawable.app_icon);

            if (allUnread == 1) {
                String unreadMsg = null;
                String chatId = null;
                String uName = null;
                String uID = null;

                // Filters the joined view on sys_unread=1 and reads only the first row, which
                // matches the count of exactly one.
                Cursor cursor = FishApp.getInstance().getContentResolver().query(FishProvider.contentUri("chat_msgs_view"), null, StoreUtil.col("table_chat_msgs", "sys_unread") + "=1", null, null);
                if (cursor.moveToFirst()) {
                    unreadMsg = cursor.getString(cursor.getColumnIndex(StoreUtil.col("table_chat_msgs", "msg")));
                    chatId = cursor.getString(cursor.getColumnIndex(StoreUtil.col("table_chat_msgs", "cid")));
                    uName = cursor.getString(cursor.getColumnIndex(StoreUtil.col("user_table", "name")));
                    uID = cursor.getString(cursor.getColumnIndex(StoreUtil.col("user_table", "mongo_id")));
                }
                cursor.close();
                // An empty cursor leaves uID null, so nothing is shown and any existing
                // notification stays as it is.
                if (uID == null) {
                    Log.d(TAG, "Can't show notification");
                    return;
                }
                // A message sent by the current user produces no notification.
                if (uID.equalsIgnoreCase(FishApp.getMe()._id)) {
                    //Сообщение отправлено самим пользователем
                    return;
                }


                // When the message's chat is open, the user only gets a 50 ms vibration instead of
                // a notification.
                if (chatId.equalsIgnoreCase(currentOpenedChat)) {
                    //Пользователь в данный момент открыл необходимый чат - в этом случае иконку не показуем!
                    ((Vibrator) FishApp.getInstance().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50);
                    return;
                }

                noti.title(uName).message(unreadMsg);
                // ChatMessagesActivity receives the chat id, the sender id and the sender's name
                // as the chat title.
                Bundle extra = new Bundle();
                extra.putString("chatId", chatId);
                extra.putString("userId", uID);
                extra.putString("chatName", uName);
                noti.click(ChatMessagesActivity.class, extra);

            } else {
                noti.title("У вас " + allUnread)
                        .message("непрочитанных личных сообщений");
                Bundle extra = new Bundle();
                // Opens MainActivity with the chats item selected in its left menu.
                extra.putInt(MainActivity.BUNDLE_ACTIVE_LEFT_MENU_ITEM, MainActivity.LMENU_CHATS);
                noti.click(MainActivity.class, extra);
            }
            noti.wear()
                    .background(R.drawable.awear)
                    .build();
        }
    }

    public static void cancelPersonMessage() {
        // The cancel is posted to the main looper, so it runs on the main thread whichever thread
        // calls this method.
        Handler mainHandler = new Handler(FishApp.getInstance().getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                PugNotification.with(FishApp.getInstance()).cancel(Constant.NOTIFY_ID_NEW_PERSONAL_MESSAGE);
            }
        };
        mainHandler.post(myRunnable);
    }
}
