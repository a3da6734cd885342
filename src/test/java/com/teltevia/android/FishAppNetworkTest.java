package com.teltevia.android;

import android.os.Looper;
import android.os.SystemClock;

import com.teltevia.android.net.Jobs;
import com.teltevia.android.net.NetApi;

import org.junit.Test;

import java.net.URI;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.server.ApiServer;

import static org.robolectric.Shadows.shadowOf;

public class FishAppNetworkTest extends AppTestBase {

    @Test
    public void jobQueuedDuringOutagesRunsWhenServerAnswersAgain() {
        signIn("ivan@example.com");
        likeWhileDown();
        checkIn4s(); // still down: this check schedules the next one
        waitFor("the next check", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis();
            }
        });
        serverBack();
        checkIn4s();
        waitForLike();

        likeWhileDown(); // a second outage, after the server was found again
        serverBack();
        checkIn4s();
        waitForLike();
    }

    @Test
    public void probeJobFindsServerWithoutWaitingForCheck() {
        signIn("ivan@example.com");
        likeWhileDown();
        serverBack();
        Jobs.checkFishNetwork();
        waitForLike();
    }

    /** Stops the server and queues a like, which finds the server down. */
    private void likeWhileDown() {
        server.stop();
        Jobs.postLike("p01");
        waitFor("the job to find the server down", new Callable<Boolean>() {
            public Boolean call() { return !app().isNetworkReady(); }
        });
    }

    /** The restarted server has its seed state again, so the user signs in anew. */
    private void serverBack() {
        server = ApiServer.start(URI.create(BuildConfig.SERVER_URL).getPort());
        signIn("ivan@example.com");
    }

    private static void checkIn4s() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    private static void waitForLike() {
        waitFor("the like on the server", new Callable<Boolean>() {
            public Boolean call() throws Exception { return NetApi.postGet("p01").__isLiked == 1; }
        });
    }
}
