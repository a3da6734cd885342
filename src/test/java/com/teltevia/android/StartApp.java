package com.teltevia.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * Starts the app as its launcher would (README: the start command): FishApp, then StartActivity
 * with the launcher intent, against the API server stand-in. Prints the screen it reached and its
 * texts, and writes a screenshot (the teltevia.shot setting, target/start.png).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        final Activity start = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        System.out.println("App: " + app().getClass().getName() + ", server " + BuildConfig.SERVER_URL);
        waitForNextStarted(start);
        Intent i = Shadows.shadowOf(start).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(
                Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
        waitFor("the screen", new Callable<Boolean>() {
            public Boolean call() { return true; }
        });
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        System.out.println("Texts: " + texts(root));
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        String file = System.getProperty("teltevia.shot", "target/start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }
}
