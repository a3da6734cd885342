/*
 * Sends one chat message to a user and announces the result as ChatMessageSentEvent, pairing the
 * message from the reply with the tempId echoed back. The constructor stores the recipient, text
 * and tempId. onRun posts them as JSON, blocks on the reply and checks its error code. After a
 * successful send it calls Jobs.chatList(0, 10) when the Chats store has no chat id for the
 * recipient. Network failures are retried; API error codes stop the job.
 */
package com.teltevia.android.net.job;

import android.content.Context;
import android.util.Log;

import com.teltevia.android.util.Constant;
import com.teltevia.android.FishApp;
import com.teltevia.android.event.ChatMessageSentEvent;
import com.teltevia.android.net.FishNetException;
import com.teltevia.android.net.Jobs;
import com.teltevia.android.net.model.QChatMessageSend;
import com.teltevia.android.store.Chats;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.ion.Ion;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import java.util.concurrent.ExecutionException;

public class ChatSendMessageJob extends Job {
    private static final String TAG = "ChatSendMessageJob";

    private String userId;
    private String msg;
    private String tempId;

    public ChatSendMessageJob(String userId, String msg, String tempId) {
        // Priority 799 ranks sends above the chat loading jobs. Grouping by recipient makes
        // messages to one user go out in queue order, one at a time, and persistence keeps unsent
        // messages across restarts.
        super(new Params(799).persist().requireNetwork().groupBy("chat.messages.send."+userId));

        this.userId = userId;
        this.msg = msg;
        this.tempId = tempId;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {

        Log.d(TAG, "Loading chats list...");

        Context context = FishApp.getInstance();

        JsonObject options = new JsonObject();
        options.addProperty("unescape", 1);
        options.addProperty("dateAsLong", 1);
        // tempId travels inside options, and the posted event takes its tempId from the reply
        // (res.o.tempId), not from this field.
        options.addProperty("tempId", tempId);

        JsonObject query = new JsonObject();
        query.add("options", options);
        query.addProperty("toId", userId);
        query.addProperty("msg", msg);

        QChatMessageSend res = Ion.with(context)
                .load(Constant.QAPI_CHAT_MSG_SEND)
                .setHeader("access-token", FishApp.apiToken())
                .setJsonObjectBody(query)
                .as(new TypeToken<QChatMessageSend>() {})
                .get();

        // A non-zero e throws FishNetException before the event or the chat lookup, and the send
        // is not retried.
        if (res.e != 0) {
            throw new FishNetException("Fish API Error Code: "+res.e);
        }

        EventBus.getDefault().post(new ChatMessageSentEvent(res.o.message, res.o.tempId));

        // Reached only after a successful send. A null result means the Chats store knows no chat
        // for this user yet, so Jobs.chatList(0, 10) is called.
        String chatId = Chats.getChatIdByUserId(userId);
        if (chatId == null) {
            Jobs.chatList(0, 10);
        }
    }

    @Override
    protected void onCancel() {

    }

    @Override
    protected boolean shouldReRunOnThrowable (Throwable throwable) {
        boolean rerun = false;

        Log.d(TAG, "shouldReRunOnThrowable: ");

        // A network failure calls fishNetworkFailed on FishApp and reruns the send with the same
        // stored message and tempId.
        if (throwable instanceof ExecutionException) {
            Log.d(TAG, "Network error.... "+this.getCurrentRunCount());

            FishApp.getInstance().fishNetworkFailed();

            rerun = true;
        } else if (throwable instanceof FishNetException) {
            Log.d(TAG, throwable.getMessage());
        }

        return rerun;
    }
}
