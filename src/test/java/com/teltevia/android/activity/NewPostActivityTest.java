/*
 * Tests composing a post: picking pictures from a gallery fed by a test ContentProvider, adding
 * text and location, sending, and finding the result in the feed once it reloads. Before each
 * test, openNewPost registers the provider, signs in, waits for the feed, sets a current GPS fix
 * and opens NewPostActivity from MainActivity's new-post button. picture writes a real JPEG file
 * and adds its MediaStore row. Whether send is allowed is read from the toolbar item's enabled
 * state after the looper idles.
 */
package com.teltevia.android.activity;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.GridView;

import com.teltevia.android.AppTestBase;
import com.teltevia.android.R;
import com.teltevia.android.adapter.StreamRViewAdapter;
import com.teltevia.android.net.model.Post;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewPostActivityTest extends AppTestBase {

    /** The device gallery: MediaStore's images table, queried with SQL as MediaProvider does. */
    public static class Media extends ContentProvider {
        /**
         * In-memory database, one per provider instance, made in onCreate.
         */
        SQLiteDatabase db;

        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // Just the columns picture fills: file path, orientation, and the date added that
            // orders the gallery.
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, orientation INTEGER, date_added INTEGER)");
            return true;
        }

        public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
            // The uri is ignored; every query reads the single images table, and selection,
            // arguments and sort order pass straight through.
            return db.query("images", cols, sel, args, null, null, order);
        }

        public Uri insert(Uri uri, ContentValues v) {
            // The returned uri ends with the row id that db.insert gives.
            return ContentUris.withAppendedId(uri, db.insert("images", null, v));
        }

        public String getType(Uri uri) { return null; }
        /**
         * Delete and update change nothing and report zero rows.
         */
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MainActivity main;
    private NewPostActivity newPost;

    @Before
    public void openNewPost() {
        // Registered under the authority media, the one MediaStore's content uris use, so
        // EXTERNAL_CONTENT_URI calls reach this provider.
        Robolectric.setupContentProvider(Media.class, "media");
        signIn("ivan@example.com");
        main = start(MainActivity.class, null);
        // 11 items in the feed mark the main screen as loaded before composing starts.
        waitFor("the feed", new Callable<Boolean>() {
            public Boolean call() { return ((RecyclerView) main.findViewById(R.id.list)).getAdapter().getItemCount() == 11; }
        });
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(55.75);
        here.setLongitude(37.61);
        here.setTime(System.currentTimeMillis());
        // Location and the GPS provider are enabled, and the last known fix at 55.75, 37.61 comes
        // back in the post's ll within 1e-4.
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        main.findViewById(R.id.btnNewPost).performClick();
        // The intent MainActivity started is reused, so NewPostActivity receives exactly its
        // extras.
        newPost = start(NewPostActivity.class, shadowOf(main).getNextStartedActivity());
    }

    private String picture(String name, int dateAdded) throws Exception {
        File f = tmp.newFile(name);
        // A 40 by 30 black JPEG; only its path and the row's date_added matter to the gallery.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", f);
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DATA, f.getPath());
        v.put(MediaStore.Images.Media.ORIENTATION, 0);
        v.put(MediaStore.Images.Media.DATE_ADDED, dateAdded);
        app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        return f.getPath();
    }

    private boolean sendEnabled() {
        // Idling first lets pending menu updates run before the item's state is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) newPost.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_new_post_send).isEnabled();
    }

    /** The feed's first post once it reloaded after the post was sent. */
    private Post waitForNewPost() {
        waitFor("the sent post in the feed", new Callable<Boolean>() {
            // p01 moving to index 2 shows a new post was put in front of it; that post is the one
            // returned at offset 1.
            public Boolean call() { return StreamRViewAdapter.getPostIndexById("p01") == 2; }
        });
        return StreamRViewAdapter.getPostByOffset(1);
    }

    @Test
    public void postWithTextPicturesAndLocationReachesTheFeed() throws Exception {
        // Dates 100, 50 and 300 sort the gallery newest, older, oldest, so clicking the first two
        // cells selects newest then older, the list checked below.
        String older = picture("older.jpg", 100);
        picture("oldest.jpg", 50);
        String newest = picture("newest.jpg", 300);
        assertFalse("nothing to send yet", sendEnabled());

        newPost.findViewById(R.id.btnGallery).performClick();
        Intent pick = shadowOf(newPost).getNextStartedActivity();
        SelectImageActivity gallery = start(SelectImageActivity.class, pick);
        final RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.galleryView);
        waitFor("the gallery", new Callable<Boolean>() {
            public Boolean call() { return grid.getChildCount() == 3; }
        });
        grid.getChildAt(0).performClick();
        grid.getChildAt(1).performClick();
        // Select finishes the picker, putting the chosen paths in the files extra in the order
        // they were clicked.
        shadowOf(gallery).clickMenuItem(R.id.action_select);
        assertTrue(gallery.isFinishing());
        Intent picked = shadowOf(gallery).getResultIntent();
        assertEquals(Arrays.asList(newest, older), picked.getStringArrayListExtra("files"));
        // The picker's result is handed to NewPostActivity by hand through receiveResult, paired
        // with the original pick intent.
        shadowOf(newPost).receiveResult(pick, shadowOf(gallery).getResultCode(), picked);

        ((EditText) newPost.findViewById(R.id.postMsg)).setText("Новая запись с озера");
        // With text and pictures present, send becomes enabled; it was disabled with neither.
        assertTrue(sendEnabled());
        shadowOf(newPost).clickMenuItem(R.id.action_new_post_send);
        // Sending finishes the composer at once; the post then shows up in the feed.
        assertTrue(newPost.isFinishing());

        Post sent = waitForNewPost();
        assertEquals("Новая запись с озера", sent.msg);
        assertEquals(2, sent.pics.size());
        assertTrue(sent.pics.get(0).endsWith(".jpg"));
        assertEquals(55.75, sent.ll.get(0), 1e-4);
        assertEquals(37.61, sent.ll.get(1), 1e-4);
    }

    @Test
    public void aPictureAloneCanBeSentAndLocationOffSendsNone() throws Exception {
        // Turning location off shows this toast, and the post later goes out with a null ll.
        newPost.findViewById(R.id.btnLocation).performClick();
        assertEquals("Ваше текущее местоположение НЕ будет отправлено!", ShadowToast.getTextOfLatestToast());
        newPost.findViewById(R.id.btnGallery).performClick();
        Intent pick = shadowOf(newPost).getNextStartedActivity();
        // A result intent built directly skips the picker screen and carries one picture.
        Intent picked = new Intent().putStringArrayListExtra("files", new ArrayList<>(Arrays.asList(picture("one.jpg", 1))));
        shadowOf(newPost).receiveResult(pick, Activity.RESULT_OK, picked);
        assertTrue(sendEnabled());

        // removing the only picture disables send again
        GridView pics = (GridView) newPost.findViewById(R.id.postPics);
        pics.getChildAt(0).findViewById(R.id.delPic).performClick();
        // 400 ms of main-looper time is run so the removal takes effect before the count is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(0, pics.getAdapter().getCount());
        assertFalse(sendEnabled());

        // The same result is delivered again to put the picture back, then sent with no text.
        shadowOf(newPost).receiveResult(pick, Activity.RESULT_OK, picked);
        shadowOf(newPost).clickMenuItem(R.id.action_new_post_send);
        Post sent = waitForNewPost();
        // With no text, msg is null rather than an empty string.
        assertNull(sent.msg);
        assertEquals(1, sent.pics.size());
        assertNull(sent.ll);
    }
}
