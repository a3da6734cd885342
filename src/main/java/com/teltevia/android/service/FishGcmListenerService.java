package com.teltevia.android.service;

import android.os.Bundle;
import android.util.Log;

import com.teltevia.android.store.Chats;
import com.google.android.gms.gcm.GcmListenerService;

public class FishGcmListenerService extends GcmListenerService {

    private static final String TAG = "FishGcmListenerService";

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        Log.d(TAG, "GCM Data: " + data);
        // A missing __msgId defaults to -1, which matches no branch; a non-numeric value throws
        // NumberFormatException.
        int __msgId = Integer.parseInt(data.getString("__msgId", "-1"));

        Log.i(TAG, "Working... " + __msgId);

        // Only message type 1 is handled; every other value is just logged.
        if (__msgId == 1) {
            // new message receiver handle
            String _id = data.getString("_id");
            String cid = data.getString("cid");
            String uid = data.getString("uid");
            String msg = data.getString("msg");
            // dt must be present and numeric, or parseLong throws before Chats is notified.
            long dt = Long.parseLong(data.getString("dt"));
            Chats.newMessageRcv(_id, cid, uid, msg, dt);
        }
    }
}
