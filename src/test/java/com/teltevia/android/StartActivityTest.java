package com.teltevia.android;

import android.content.Intent;

import com.teltevia.android.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertTrue;

public class StartActivityTest extends AppTestBase {

    @Test
    public void firstStartWithoutTokenReachesSignIn() {
        assertTrue("FishApp runs as the application", app() instanceof FishApp);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        waitForNextStarted(start);
        LoginActivity login = next(start, LoginActivity.class);
        assertTrue(texts(login.getWindow().getDecorView()).contains("Войти"));
    }
}
