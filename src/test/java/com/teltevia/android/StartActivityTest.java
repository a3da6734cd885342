/*
 * Drives StartActivity through Robolectric to check where each kind of launch lands. A launcher
 * intent goes to sign-in without a stored token, or to the main screen with one. View links to
 * posts and reviews go straight to their screens. Each test builds the activity, then reads the
 * next started activity or service from a shadow. The unreachable-server case instead matches the
 * latest toast text.
 */
package com.teltevia.android;

import android.content.Intent;
import android.net.Uri;

import com.teltevia.android.activity.LoginActivity;
import com.teltevia.android.activity.MainActivity;
import com.teltevia.android.activity.PostActivity;
import com.teltevia.android.activity.ReviewActivity;
import com.teltevia.android.service.RegistrationIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartActivityTest extends AppTestBase {

    /**
     * The intent a home-screen launcher sends, ACTION_MAIN with CATEGORY_LAUNCHER, shared by every
     * test that starts the app the normal way.
     */
    private static final Intent LAUNCH = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

    @Test
    public void firstStartWithoutTokenReachesSignIn() {
        assertTrue("FishApp runs as the application", app() instanceof FishApp);
        StartActivity start = Robolectric.buildActivity(StartActivity.class, LAUNCH).setup().get();
        waitForNextStarted(start);
        LoginActivity login = next(start, LoginActivity.class);
        // The label is compared verbatim with the texts collected from the sign-in window's decor
        // view.
        assertTrue(texts(login.getWindow().getDecorView()).contains("Войти"));
    }

    @Test
    public void storedTokenReachesMainScreenAndStartsPushRegistration() {
        // With a signed-in user, StartActivity must both start RegistrationIntentService and move
        // on to MainActivity; the service is read from the application's shadow, the activity from
        // StartActivity's.
        signIn("ivan@example.com");
        StartActivity start = Robolectric.buildActivity(StartActivity.class, LAUNCH).setup().get();
        waitForNextStarted(start);
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), service.getComponent().getClassName());
        next(start, MainActivity.class);
    }

    @Test
    public void postAndReviewLinksOpenTheirScreens() {
        // linkTarget returns the postId extra, so the path segment after /p/ or /r/ is the id:
        // /p/p01 gives p01 on PostActivity.
        assertEquals("p01", linkTarget("https://angler-hub.example/p/p01", PostActivity.class));
        assertEquals("p03", linkTarget("https://angler-hub.example/r/p03", ReviewActivity.class));
        // a link without an id falls through to the token check
        StartActivity start = Robolectric.buildActivity(StartActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://angler-hub.example/p"))).setup().get();
        // No one is signed in in this test, so the token check ends at LoginActivity.
        waitForNextStarted(start);
        next(start, LoginActivity.class);
    }

    private String linkTarget(String url, Class<?> screen) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        StartActivity start = Robolectric.buildActivity(StartActivity.class, view).setup().get();
        // No wait here, unlike the launcher cases: the screen for a link is expected to be started
        // during setup itself.
        Intent i = shadowOf(start).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i.getStringExtra("postId");
    }

    @Test
    public void unreachableServerShowsNetworkToast() {
        // The token is stored but the server is stopped, so StartActivity has to report the
        // failure as this exact toast text.
        signIn("ivan@example.com");
        server.stop();
        Robolectric.buildActivity(StartActivity.class, LAUNCH).setup();
        waitFor("the network toast", new Callable<Boolean>() {
            public Boolean call() { return "Network error!".equals(ShadowToast.getTextOfLatestToast()); }
        });
    }
}
