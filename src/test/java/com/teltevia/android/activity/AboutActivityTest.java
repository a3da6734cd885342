/*
 * Opens AboutActivity, checks that its window shows the version label, and checks that choosing
 * the home (up) menu item finishes the activity.
 */
package com.teltevia.android.activity;

import com.teltevia.android.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AboutActivityTest extends AppTestBase {

    @Test
    public void showsVersionAndUpLeaves() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertTrue(texts(about.getWindow().getDecorView()).contains("Версия 1.1.9"));
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }
}
