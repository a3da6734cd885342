package com.teltevia.android.service;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class FishInstanceIDListenerService extends InstanceIDListenerService {

    private static final String TAG = "FishInstanceIDListenerService";

    /**
     * Called if InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() {
        // Fetch updated Instance ID token and notify our app's server of any changes (if applicable).
        Intent intent = new Intent(this, RegistrationIntentService.class);
        // Rerunning registration fetches a fresh token, then resends it to the server and
        // resubscribes its topics.
        startService(intent);
    }

}
