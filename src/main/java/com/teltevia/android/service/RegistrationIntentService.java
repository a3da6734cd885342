/*
 * Runs on the IntentService worker thread to get a GCM registration token, send it to the API with
 * the current access token, then subscribe it to each topic in TOPICS. The upload reports its own
 * outcome through FishApp.gcmIdSent and swallows its failures, so subscribing still runs after a
 * failed upload. Any exception from fetching the token or subscribing is caught in onHandleIntent,
 * which also reports false.
 */
package com.teltevia.android.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.teltevia.android.util.Constant;
import com.teltevia.android.FishApp;
import com.teltevia.android.net.model.QUserSaveGcm;
import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.ion.Ion;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    private static final String[] TOPICS = {"global"};

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            // Holds one lock across the token fetch, the upload and the subscription, so two
            // registrations cannot interleave.
            synchronized (TAG) {
                String token = instanceID.getToken("GCM_SENDER_ID",
                        "GCM", null);

                Log.i(TAG, "GCM Registration Token received");

                sendRegistrationToServer(token);

                // Subscribe to topic channels
                subscribeTopics(token);
            }
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
            FishApp.gcmIdSent(false);
        }
    }

    private void sendRegistrationToServer(String gcmToken) {
        try {
            // Blocks on get() until the response is parsed; an e of 0 counts as saved, and any
            // other code as not sent.
            QUserSaveGcm res = Ion.with(this)
                    .load(Constant.QAPI_SAVE_GCM_ID)
                    .setHeader("access-token", FishApp.apiToken())
                    .setBodyParameter("gcmId", gcmToken)
                    .as(new TypeToken<QUserSaveGcm>(){})
                    .get();
            if (res.e == 0) {
                Log.d(TAG, "Saved to server");
                FishApp.gcmIdSent(true);
            } else {
                FishApp.gcmIdSent(false);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            FishApp.gcmIdSent(false);
        } catch (ExecutionException e) {
            e.printStackTrace();
            FishApp.gcmIdSent(false);
        }
    }

    /**
     * With TOPICS as shown this subscribes to /topics/global; an IOException propagates to
     * onHandleIntent, which reports gcmIdSent(false).
     */
    private void subscribeTopics(String token) throws IOException {
        for (String topic : TOPICS) {
            GcmPubSub pubSub = GcmPubSub.getInstance(this);
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }
}
