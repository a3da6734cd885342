/*
 * Fetches one page of chats from the chat-list endpoint on a background job-queue thread and
 * broadcasts the result over the default EventBus. The constructor fixes the paging values and the
 * queue behaviour. onRun builds the JSON query, blocks on the Ion request and posts ChatListEvent.
 * shouldReRunOnThrowable then decides whether the queue tries again: network failures are retried
 * and reported to FishApp, while API error codes end the job.
 */
package com.teltevia.android.net.job;

import android.content.Context;
import android.util.Log;

import com.teltevia.android.util.Constant;
import com.teltevia.android.FishApp;
import com.teltevia.android.event.ChatListEvent;
import com.teltevia.android.net.FishNetException;
import com.teltevia.android.net.model.QChatList;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.ion.Ion;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import java.util.concurrent.ExecutionException;

public class ChatListJob extends Job {
    private static final String TAG = "ChatListJob";

    /**
     * Because the job is persisted, these fields are saved with it and restored for a later run.
     */
    private int skip = 0;
    private int limit = 10;

    public ChatListJob(int skip, int limit) {
        // The queue keeps the job across restarts and waits for connectivity before running it;
        // the shared "chat.list" group makes list loads run one at a time.
        super(new Params(499).persist().requireNetwork().groupBy("chat.list"));

        this.skip = skip;
        this.limit = limit;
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
        options.addProperty("lastMsg", 50);

        JsonObject query = new JsonObject();
        query.add("options", options);
        query.addProperty("skip", skip);
        query.addProperty("limit", limit);

        // get() blocks this worker thread until the reply is parsed; transport failures surface as
        // ExecutionException, which is treated as retryable below.
        QChatList res = Ion.with(context)
                .load(Constant.QAPI_CHAT_LIST)
                .setHeader("access-token", FishApp.apiToken())
                .setJsonObjectBody(query)
                .as(new TypeToken<QChatList>() {})
                .get();

        // A non-zero e field becomes FishNetException, so no event is posted and the job is not
        // rerun.
        if (res.e != 0) {
            throw new FishNetException("Fish API Error Code: "+res.e);
        }

        EventBus.getDefault().post(new ChatListEvent(res.l));
    }

    @Override
    protected void onCancel() {

    }

    @Override
    protected boolean shouldReRunOnThrowable (Throwable throwable) {
        boolean rerun = false;

        Log.d(TAG, "shouldReRunOnThrowable: ");

        // Only ExecutionException reruns; FishNetException and every other throwable leave rerun
        // false, and the queue drops the job.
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
