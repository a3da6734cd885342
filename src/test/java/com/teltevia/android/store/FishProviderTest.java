/*
 * Exercises FishProvider through the application's ContentResolver. The tests cover which URIs it
 * accepts and their MIME types, and how an id, limit, group-by or bulk-insert conflict mode in the
 * URI combines with a selection. They also check which observed URIs are notified of a change.
 * URIs come from FishProvider's builder methods. row turns key/value pairs into ContentValues, and
 * query returns the first column of every row, sorted by that column.
 */
package com.teltevia.android.store;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.teltevia.android.store.FishProvider.contentUri;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class FishProviderTest {

    private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Pairs are read as key then value; every value is stored as its String.valueOf text, and an
     * odd number of arguments throws on the missing value.
     */
    private static ContentValues row(Object... kv) {
        ContentValues cv = new ContentValues();
        for (int i = 0; i < kv.length; i += 2) cv.put((String) kv[i], String.valueOf(kv[i + 1]));
        return cv;
    }

    /** The first column of every row. */
    private List<String> query(Uri uri, String column, String selection, String... args) {
        // An empty args array is passed as null, and rows are sorted by the queried column so the
        // expected lists have a fixed order.
        Cursor c = cr.query(uri, new String[]{column}, selection, args.length == 0 ? null : args, column);
        List<String> out = new ArrayList<>();
        while (c.moveToNext()) out.add(c.getString(0));
        c.close();
        return out;
    }

    /**
     * Passes only when the call throws IllegalArgumentException; any other exception propagates
     * and fails the test.
     */
    private static void assertUnsupported(Runnable r) {
        try {
            r.run();
            fail("an unsupported uri was accepted");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void urisMatchTablesItemsAndViewsOnly() {
        // Collection URIs, views and no-notify URIs included, report the dir type; URIs ending in
        // an id report the item type.
        String dir = "vnd.android.cursor.dir/vnd." + FishProvider.AUTHORITY + ".dir";
        String item = "vnd.android.cursor.item/vnd." + FishProvider.AUTHORITY + ".item";
        assertEquals(dir, cr.getType(contentUri("chat_msg")));
        assertEquals(dir, cr.getType(contentUri("chat_view")));
        assertEquals(dir, cr.getType(FishProvider.contentUriNoNotify("user")));
        assertEquals(item, cr.getType(contentUri("user", 3)));
        assertEquals(item, cr.getType(contentUri("chat_msg_by_id", 7)));
        // Refused calls: an unknown table, a chat id that is not numeric, an insert into a view,
        // and a bulk insert on an item URI.
        assertUnsupported(new Runnable() {
            public void run() { cr.getType(contentUri("post")); }
        });
        assertUnsupported(new Runnable() {
            public void run() { cr.query(contentUri("chat", "abc"), null, null, null, null); }
        });
        assertUnsupported(new Runnable() {
            public void run() { cr.insert(contentUri("chat_view"), row("uid", "u2")); }
        });
        assertUnsupported(new Runnable() {
            public void run() { cr.bulkInsert(contentUri("user", 1), new ContentValues[]{row("name", "Иван")}); }
        });
    }

    @Test
    public void selectionsCombineWithIdsLimitsAndConflictModes() {
        cr.bulkInsert(contentUri("user"), new ContentValues[]{
                row("mongo_id", "u1", "name", "Иван"), row("mongo_id", "u2", "name", "Сергей")});
        // Looks up u1's row id and builds the item URI from it.
        String ivanId = query(contentUri("user"), "_id", "mongo_id=?", "u1").get(0);
        Uri ivan = contentUri("user", ivanId);
        // The URI's id and the selection must both hold, so the u1 URI with the other name's
        // selection finds nothing.
        assertEquals(Arrays.asList("u1"), query(ivan, "mongo_id", "name=?", "Иван"));
        assertEquals(Arrays.asList(), query(ivan, "mongo_id", "name=?", "Сергей"));
        assertEquals(1, cr.update(ivan, row("name", "Иван П."), "name=?", new String[]{"Иван"}));
        assertEquals(Arrays.asList("Иван П.", "Сергей"), query(contentUri("user"), "name", null));
        // Deletes nothing, because no row has both this id and that name.
        assertEquals(0, cr.delete(ivan, "name=?", new String[]{"Сергей"}));

        // the chat list view joins the chat to its user
        cr.insert(contentUri("chat"), row("mongo_id", "ch1", "uid", "u2", "last_msg", "Привет"));
        // chat_view joins each chat to its user, exposing the user's name as user_table_name and
        // the chat id as table_chat_mongo_id.
        assertEquals(Arrays.asList("Сергей"), query(contentUri("chat_view"), "user_table_name", "table_chat_mongo_id=?", "ch1"));

        Uri attr = contentUri("attribute");
        assertEquals(3, cr.bulkInsert(attr, new ContentValues[]{
                row("_id", 1, "type", 0, "name", "Щука"), row("_id", 2, "type", 0, "name", "Окунь"),
                row("_id", 101, "type", 1, "name", "Воблер")}));
        // The item URI picks by _id; the limit of 1 with rows sorted by name returns the name that
        // sorts first, and grouping by type gives one row each for types 0 and 1.
        assertEquals(Arrays.asList("Воблер"), query(contentUri("attribute", 101), "name", null));
        assertEquals(Arrays.asList("Воблер"), query(FishProvider.contentUriWithLimit("attribute", 1), "name", null));
        assertEquals(Arrays.asList("0", "1"), query(FishProvider.contentUriGroupBy("attribute", "type"), "type", null));
        // a list loaded again replaces the rows; an INSERT-mode bulk insert keeps them
        assertEquals(1, cr.bulkInsert(attr, new ContentValues[]{row("_id", 1, "type", 0, "name", "Щука обыкновенная")}));
        assertEquals(0, cr.bulkInsert(FishProvider.contentUriBulkInsert("attribute", FishProvider.BulkInsertConflictMode.INSERT),
                new ContentValues[]{row("_id", 1, "type", 0, "name", "Щука")}));
        assertEquals(Arrays.asList("Щука обыкновенная"), query(attr, "name", "_id=?", "1"));
        assertEquals(3, cr.delete(attr, null, null));
    }

    @Test
    public void changesNotifyTheTableAndTheViewThatReadsIt() {
        // Collects the path name of each observer that fires, in the order the notifications
        // arrive.
        final List<String> changed = new ArrayList<>();
        for (String path : new String[]{"chat", "chat_view", "chat_msgs_view", "attribute"}) {
            final String name = path;
            // notifyForDescendants is false, so each observer fires only for its exact URI.
            cr.registerContentObserver(contentUri(path), false, new ContentObserver(null) {
                @Override
                public void onChange(boolean selfChange, Uri uri) { changed.add(name); }
            });
        }
        cr.insert(contentUri("chat"), row("mongo_id", "ch1", "uid", "u2"));
        // An insert into chat notifies both the table and the chat_view built on it.
        assertEquals(Arrays.asList("chat", "chat_view"), changed);
        changed.clear();
        cr.insert(contentUri("user"), row("mongo_id", "u2", "name", "Сергей"));
        cr.insert(contentUri("chat_msg"), row("mongo_id", "m1", "cid", "ch1", "msg", "Привет"));
        cr.bulkInsert(contentUri("attribute"), new ContentValues[]{row("_id", 1, "type", 0, "name", "Щука")});
        // The user insert notifies chat_view only, because user itself is not observed; the
        // chat_msg insert notifies chat_msgs_view, and the bulk insert notifies attribute once.
        assertEquals(Arrays.asList("chat_view", "chat_msgs_view", "attribute"), changed);
        changed.clear();
        // No-notify URIs change the data without notifying any observer.
        cr.update(FishProvider.contentUriNoNotify("chat"), row("last_msg", "Пока"), null, null);
        cr.delete(FishProvider.contentUriNoNotify("chat_msg"), null, null);
        assertEquals(Arrays.asList(), changed);
    }
}
