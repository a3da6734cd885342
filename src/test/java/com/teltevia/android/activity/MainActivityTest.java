/*
 * Exercises MainActivity's navigation drawer: the user header, switching pages by clicking rows,
 * signing out from the profile list, and keeping the chosen page across recreation. A drawer row
 * is found by its visible text inside the first ListView under the slider layout, then clicked by
 * adapter position. The page shown is identified by the fragment in frame_container and its
 * FRAG_LM_ tag.
 */
package com.teltevia.android.activity;

import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.teltevia.android.AppTestBase;
import com.teltevia.android.FishApp;
import com.teltevia.android.StartActivity;
import com.teltevia.android.adapter.StreamRViewAdapter;
import com.teltevia.android.fragment.ChatsFragment;
import com.teltevia.android.fragment.DepthsFragment;
import com.teltevia.android.fragment.StreamFragment;
import com.teltevia.android.store.Attributes;
import com.teltevia.android.store.FishProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {

    @Test
    public void drawerShowsUserAndSwitchesPages() {
        signIn("ivan@example.com");
        MainActivity main = start(MainActivity.class, null);
        DrawerLayout drawer = drawer(main);
        assertTrue(texts(drawer).contains("Иван Петров"));
        assertTrue(texts(drawer).contains("ivan@example.com"));
        // The stream page is the default when the intent carries no page extra.
        assertPage(main, MainActivity.LMENU_STREAM, StreamFragment.class);
        clickRow(main, "Рекомендовано");
        assertPage(main, MainActivity.LMENU_STREAM_RECOMMEND, StreamFragment.class);
        clickRow(main, "Сообщения");
        assertPage(main, MainActivity.LMENU_CHATS, ChatsFragment.class);
        clickRow(main, "Карта глубин");
        assertPage(main, MainActivity.LMENU_MAP_DEPTHS, DepthsFragment.class);
        clickRow(main, "О программе");
        // The about row starts a separate activity instead of swapping the page fragment.
        next(main, AboutActivity.class);
        // Attribute names load in the background, so attribute 1 is polled until it reads the
        // expected fish name.
        waitFor("the fish names", new Callable<Boolean>() {
            public Boolean call() { return "Щука".equals(Attributes.getStrAttrById(1)); }
        });
    }

    @Test
    public void signOutClearsChatsAndTokenAndReturnsToStart() {
        signIn("ivan@example.com");
        // Starting on the chats page stores the two chats, which gives sign-out something to
        // clear.
        Intent chats = new Intent().putExtra(MainActivity.BUNDLE_ACTIVE_LEFT_MENU_ITEM, MainActivity.LMENU_CHATS);
        MainActivity main = start(MainActivity.class, chats);
        waitFor("the stored chats", new Callable<Boolean>() {
            public Boolean call() { return storedChats() == 2; }
        });
        // The header (the parent of its profile section) opens the list of profile items.
        ((View) drawer(main).findViewById(com.mikepenz.materialdrawer.R.id.account_header_drawer).getParent()).performClick();
        // Sign-out empties the chat table, sets the token to the empty string in FishApp and in
        // the preference, finishes the screen and starts StartActivity.
        clickRow(main, "Выйти");
        assertEquals(0, storedChats());
        assertEquals("", FishApp.apiToken());
        assertEquals("", FishApp.pref().token().getOr(null));
        assertTrue(main.isFinishing());
        assertEquals(StartActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void recreatedScreenKeepsItsPage() {
        signIn("ivan@example.com");
        // The controller is kept so recreate rebuilds this same activity through its saved state.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        clickRow(c.get(), "Сообщения");
        c.recreate();
        // After recreation the chats page must come back from saved state, not the default stream.
        assertPage(c.get(), MainActivity.LMENU_CHATS, ChatsFragment.class);
        // the recommended page stays recommended: other people's posts, p04 first
        clickRow(c.get(), "Рекомендовано");
        c.recreate();
        // c.get() now returns the recreated instance, so the list is looked up on it.
        final RecyclerView list = (RecyclerView) c.get().findViewById(com.teltevia.android.R.id.list);
        waitFor("the recommended posts", new Callable<Boolean>() {
            public Boolean call() { return list.getAdapter().getItemCount() == 11; }
        });
        // 11 items on the recommended page, and the first post, at offset 1, is someone else's,
        // p04.
        assertEquals("p04", StreamRViewAdapter.getPostByOffset(1)._id);
        // The recreated activity is driven through to destroy so its lifecycle ends within the
        // test.
        c.pause().stop().destroy();
    }

    private static int storedChats() {
        // Counts the rows of the chat table through FishProvider and closes the cursor before
        // returning.
        Cursor c = app().getContentResolver().query(FishProvider.contentUri("chat"), null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /** The drawer, opened without its slide (which never ends under Robolectric). */
    private static DrawerLayout drawer(MainActivity main) {
        DrawerLayout d = (DrawerLayout) main.findViewById(com.mikepenz.materialdrawer.R.id.drawer_layout);
        // Opening without animation sets the drawer open at once; idling the main looper then runs
        // whatever the open posted.
        d.openDrawer(GravityCompat.START, false);
        shadowOf(main.getMainLooper()).idle();
        return d;
    }

    private static void clickRow(MainActivity main, String label) {
        ListView list = listIn(drawer(main).findViewById(com.mikepenz.materialdrawer.R.id.slider_layout));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(label)) {
                // performItemClick wants the adapter position, so the first visible position is
                // added to the child index: child 2 with first visible 1 is position 3.
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
                shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(350)); // a profile item acts after 350 ms
                return;
            }
        }
        // The message lists the labels that were found, so a renamed or missing row is easy to
        // spot.
        throw new AssertionError(label + " not in " + texts(list));
    }

    /**
     * Depth-first search that returns the first ListView found, or null when the tree holds none.
     */
    private static ListView listIn(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = listIn(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        return null;
    }

    private static void assertPage(MainActivity main, int page, Class<? extends Fragment> cls) {
        Fragment shown = main.getSupportFragmentManager().findFragmentById(com.teltevia.android.R.id.frame_container);
        assertTrue(cls.isInstance(shown));
        // Both stream pages use StreamFragment, so only the tag, FRAG_LM_ plus the page constant,
        // tells which drawer item is shown.
        assertEquals("FRAG_LM_" + page, shown.getTag());
    }
}
