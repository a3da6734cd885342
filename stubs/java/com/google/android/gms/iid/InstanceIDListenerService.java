// Stand-in for Google Play services' InstanceIDListenerService. The host starts it with an intent
// of action "com.google.android.gms.iid.InstanceID" to announce a token refresh: the stored tokens
// are dropped (as the real service does when it rotates them) and onTokenRefresh is called.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.google.android.gms.iid.InstanceID".equals(intent.getAction())) {
            InstanceID.getInstance(this).clearTokens();
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
