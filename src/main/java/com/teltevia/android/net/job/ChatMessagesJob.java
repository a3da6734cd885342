/*
 * Loads one page of messages for a single chat and publishes them as ChatMessagesEvent on the
 * default EventBus. The constructor stores the chat id and paging values. onRun sends a JSON query
 * with toId, skip and limit and blocks on the response. shouldReRunOnThrowable retries only
 * network-level failures and notifies FishApp when they happen.
 */
package com.teltevia.android.net.job;

import android.content.Context;
import android.util.Log;

import com.teltevia.android.util.Constant;
import com.teltevia.android.FishApp;
import com.teltevia.android.event.ChatMessagesEvent;
import com.teltevia.android.net.FishNetException;
import com.teltevia.android.net.model.QChatMessages;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.ion.Ion;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import java.util.concurrent.ExecutionException;

public class ChatMessagesJob extends Job {
    private static final String TAG = "ChatMessagesJob";

    private String chatId;
    private int skip = 0;
    private int limit = 10;

    public ChatMessagesJob(String chatId, int skip, int limit) {
        // The group key includes chatId, so loads for one chat run one after another while loads
        // for different chats may run side by side; priority 490 sits just below the chat-list
        // job's 499.
        super(new Params(490).persist().requireNetwork().groupBy("chat.messages."+chatId));

        this.skip = skip;
        this.limit = limit;
        this.chatId = chatId;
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
        options.addProperty("noUsers", 1);

        JsonObject query = new JsonObject();
        query.add("options", options);
        // The stored chatId is sent as toId; the same value also keys the queue group.
        query.addProperty("toId", chatId);
        query.addProperty("skip", skip);
        query.addProperty("limit", limit);

        QChatMessages res = Ion.with(context)
                .load(Constant.QAPI_CHAT_MSG_LIST)
                .setHeader("access-token", FishApp.apiToken())
                .setJsonObjectBody(query)
                .as(new TypeToken<QChatMessages>() {})
                .get();

        // A non-zero e is logged through FishNetException, is not retried, and no
        // ChatMessagesEvent is posted.
        if (res.e != 0) {
            throw new FishNetException("Fish API Error Code: "+res.e);
        }

        EventBus.getDefault().post(new ChatMessagesEvent(res.l));
    }

    @Override
    protected void onCancel() {

    }

    @Override
    protected boolean shouldReRunOnThrowable (Throwable throwable) {
        boolean rerun = false;

        Log.d(TAG, "shouldReRunOnThrowable: ");

        // A network failure reports fishNetworkFailed to FishApp first, then asks the queue to run
        // the job again.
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
