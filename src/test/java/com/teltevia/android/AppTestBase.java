package com.teltevia.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltevia.android.net.model.User;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.ApiServer;

import static org.junit.Assert.fail;

/**
 * Shared set-up of the job tests: the API server stand-in on 127.0.0.1 at the port of the server
 * setting (BuildConfig.SERVER_URL, set by surefire), fresh seed state for each test, and waiting
 * helpers that run the main looper while requests and jobs finish.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected ApiServer server;
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void startServer() {
        server = ApiServer.start(URI.create(BuildConfig.SERVER_URL).getPort());
        server.reset();
    }

    /** Ends the activities that {@link #start} built, so their fragments leave the event bus. */
    @After
    public void destroyStarted() {
        for (ActivityController<?> c : started) c.pause().stop().destroy();
    }

    /** The next test's app gets a new default EventBus: the old one keeps this test's
     *  subscribers, and its main-thread poster stalls for good once the looper reset drops the
     *  message it was waiting on. */
    @After
    public void forgetEventBus() throws Exception {
        java.lang.reflect.Field f = de.greenrobot.event.EventBus.class.getDeclaredField("defaultInstance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** PrettySharedPreferences keeps its editors in a static map, bound to the prefs of the test
     *  that first used each key; the next test's app must get its own. */
    @After
    public void forgetPrefEditors() throws Exception {
        java.lang.reflect.Field f = com.tale.prettysharedpreferences.PrettySharedPreferences.class.getDeclaredField("TYPE_EDITOR_MAP");
        f.setAccessible(true);
        ((java.util.Map<?, ?>) f.get(null)).clear();
    }

    /** Builds and shows the activity; it is destroyed after the test. */
    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        started.add(c);
        return c.setup().get();
    }

    /** Signs the seeded user in as the sign-in screen would: token and user stored. */
    protected void signIn(String email) {
        FishApp.saveToken(server.tokenOf(email));
        FishApp.saveMeEmail(email);
        final User[] me = new User[1];
        com.teltevia.android.net.NetApi.getMe(new com.teltevia.android.net.NetApi.GetMeCallback() {
            public void onSuccess(User u) { me[0] = u; }
            public void onError(int error) { fail("user/me failed: " + error); }
        });
        waitFor("user/me", new Callable<Boolean>() {
            public Boolean call() { return me[0] != null; }
        });
        FishApp.saveMe(me[0]);
    }

    /** Calls the API as the user with this email (JSON body), as that user's own client would. */
    protected void api(String email, String path, String json) throws java.io.IOException {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection)
                new java.net.URL(BuildConfig.API_BASE_URL + "/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("access-token", server.tokenOf(email));
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(json.getBytes("UTF-8"));
        if (c.getResponseCode() != 200) fail(path + ": HTTP " + c.getResponseCode());
    }

    /** Runs the main looper in short steps until the condition holds; fails after 10 s. */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) return;
                if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The activity that the given one started last, created and shown; destroyed after the test. */
    protected <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent i = Shadows.shadowOf(from).getNextStartedActivity();
        if (i == null || !cls.getName().equals(i.getComponent().getClassName()))
            fail("expected " + cls.getSimpleName() + " to start, got " + i);
        return start(cls, i);
    }

    public static void waitForNextStarted(final Activity from) {
        waitFor("an activity to start", new Callable<Boolean>() {
            public Boolean call() { return Shadows.shadowOf(from).peekNextStartedActivity() != null; }
        });
    }

    /** Every shown text under the view, in order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), out);
    }

    protected static FishApp app() {
        return (FishApp) RuntimeEnvironment.getApplication();
    }
}
