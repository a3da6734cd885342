/*
 * Runs RegistrationIntentService with Robolectric and checks that the instance-ID token reaches
 * the server and that a stored preference records whether the save succeeded. The first test also
 * refreshes the token through FishInstanceIDListenerService, which starts the registration service
 * again. The second test runs without signing in, so the save is refused. Before starting the
 * service, run lists it as running in the ActivityManager shadow.
 */
package com.teltevia.android.service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.iid.InstanceID;
import com.teltevia.android.AppTestBase;
import com.teltevia.android.FishApp;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

public class RegistrationTest extends AppTestBase {

    @Test
    public void tokenReachesServerAndRefreshSendsNewOne() throws Exception {
        signIn("ivan@example.com");
        register(new Intent(app(), RegistrationIntentService.class));
        // server keeps the id saved for each account; it must equal the token that the InstanceID
        // API returns for the sender.
        String first = server.gcmIdOf("ivan@example.com");
        assertEquals(InstanceID.getInstance(app()).getToken("GCM_SENDER_ID", "GCM", null), first);
        waitFor("the topic subscribed", new Callable<Boolean>() { // after the save, on the service's thread
            public Boolean call() { return app().getSharedPreferences("gcm_pubsub", 0).getStringSet("topics", Collections.<String>emptySet()).contains("/topics/global"); }
        });

        // Clears the sent flag so that register's wait can only pass once the refresh run sets it
        // again.
        FishApp.gcmIdSent(false);
        // The listener handles the token-refresh action by starting the registration service,
        // which is then read as the next started service.
        Robolectric.buildService(FishInstanceIDListenerService.class,
                new Intent("com.google.android.gms.iid.InstanceID")).create().startCommand(0, 1);
        register(shadowOf(app()).getNextStartedService());
        // After the refresh, the server holds a different token, and it is the current one.
        assertNotEquals(first, server.gcmIdOf("ivan@example.com"));
        assertEquals(InstanceID.getInstance(app()).getToken("GCM_SENDER_ID", "GCM", null), server.gcmIdOf("ivan@example.com"));
    }

    @Test
    public void refusedSaveStoresFlagAsNotSent() {
        // Starts with the flag true so that the wait can see it cleared; getOr(true) keeps the
        // wait going while the key is absent.
        FishApp.gcmIdSent(true);
        run(new Intent(app(), RegistrationIntentService.class)); // no token: user/save/gcm answers e != 0
        waitFor("the flag cleared", new Callable<Boolean>() {
            public Boolean call() { return !FishApp.pref().bool("googleCloudMessagesIDSentSuccess").getOr(true); }
        });
    }

    /** Runs the registration service with the intent it was started with, until the sent flag is stored. */
    private static void register(Intent started) {
        run(started);
        waitFor("the sent flag", new Callable<Boolean>() {
            // getOr(false) treats a missing key as not sent.
            public Boolean call() { return FishApp.pref().bool("googleCloudMessagesIDSentSuccess").getOr(false); }
        });
    }

    private static void run(Intent started) {
        // Fails early if the intent is not for the registration service.
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
        // Ion drops a service's requests unless the system lists the service as running.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = started.getComponent();
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        Robolectric.buildService(RegistrationIntentService.class, started).create().startCommand(0, 1);
    }
}
