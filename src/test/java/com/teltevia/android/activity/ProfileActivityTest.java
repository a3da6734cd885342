/*
 * Tests for the profile screen: its header, its two user-list tabs (friends and readers), paging
 * through the readers, subscribing from a row, the chat menu item, and keeping the tabs when the
 * activity is recreated. open waits until profileInfo is visible. tab picks the list fragment by
 * its type and waits until its adapter holds a given number of items. row scrolls to a position
 * and waits until a view holder is bound there. The helpers return live views, and later polls
 * re-read them, because the rows change under them after network replies.
 */
package com.teltevia.android.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.teltevia.android.AppTestBase;
import com.teltevia.android.R;
import com.teltevia.android.fragment.UsersListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileActivityTest extends AppTestBase {

    private ProfileActivity open(String userId) {
        final ProfileActivity a = start(ProfileActivity.class, new Intent(app(), ProfileActivity.class).putExtra("userId", userId));
        waitFor("the header", new Callable<Boolean>() {
            public Boolean call() { return a.findViewById(R.id.profileInfo).getVisibility() == View.VISIBLE; }
        });
        return a;
    }

    /** The list of the tab (UsersListFragment.FRIENDS or READ) once it has n rows. */
    private static RecyclerView tab(ProfileActivity a, int type, final int n) {
        // Every fragment in the manager is cast to UsersListFragment. If more than one has the
        // type, the last one found is used.
        RecyclerView rv = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (((UsersListFragment) f).type == type) rv = (RecyclerView) f.getView();
        final RecyclerView list = rv;
        // The wait is on the adapter's item count rather than the child count, because a
        // RecyclerView only lays out the rows in view.
        waitFor(n + " rows", new Callable<Boolean>() {
            public Boolean call() { return list.getAdapter().getItemCount() == n; }
        });
        return list;
    }

    private static View row(final RecyclerView rv, final int pos) {
        // The row at pos may not be laid out yet, so the test scrolls to it first and then polls
        // until a holder is bound there.
        rv.scrollToPosition(pos);
        waitFor("row " + pos, new Callable<Boolean>() {
            public Boolean call() { return rv.findViewHolderForAdapterPosition(pos) != null; }
        });
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static boolean chatItemVisible(ProfileActivity a) {
        return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_open_chat).isVisible();
    }

    @Test
    public void tabsPageSubscribeFromRowAndOpenChat() {
        signIn("ivan@example.com");
        ProfileActivity a = open("u2");
        assertTrue(texts(a.findViewById(R.id.profileInfo)).contains("Сергей Волков"));
        RecyclerView friends = tab(a, UsersListFragment.FRIENDS, 2);
        assertTrue(texts(friends).containsAll(Arrays.asList("Иван Петров", "Анна Смирнова")));

        ((android.support.v4.view.ViewPager) a.findViewById(R.id.main_vp)).setCurrentItem(1);
        RecyclerView readers = tab(a, UsersListFragment.READ, 10);
        // Scrolling to the tenth and last loaded reader is what the next wait expects to bring the
        // list to 12 items.
        row(readers, 9);
        tab(a, UsersListFragment.READ, 12);
        View last = row(readers, 11);
        assertTrue(texts(last).contains("Виктор Зайцев"));
        last.findViewById(R.id.readUser).performClick();
        final RecyclerView rv = readers;
        waitFor("the subscription", new Callable<Boolean>() {
            public Boolean call() { // the changed row is bound anew
                // The holder is looked up again on each poll, so the test sees the row's new
                // binding rather than an old view.
                return row(rv, 11).findViewById(R.id.readUser).getVisibility() == View.GONE;
            }
        });

        // The chat item is visible on another user's profile and hidden on one's own, as checked
        // further down.
        assertTrue(chatItemVisible(a));
        shadowOf(a).clickMenuItem(R.id.action_open_chat);
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(ChatMessagesActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("u2", chat.getStringExtra("userId"));
        // The chat intent takes the profile's user id and display name as its chatName.
        assertEquals("Сергей Волков", chat.getStringExtra("chatName"));

        // one's own profile: no chat item; the new subscription is among the friends
        ProfileActivity own = open("u1");
        assertFalse(chatItemVisible(own));
        // Ivan's friends now number 5, with the newly followed Виктор Зайцев at index 4.
        assertTrue(texts(row(tab(own, UsersListFragment.FRIENDS, 5), 4)).contains("Виктор Зайцев"));
    }

    @Test
    public void recreatedProfileKeepsItsTabs() {
        signIn("ivan@example.com");
        ActivityController<ProfileActivity> c = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(app(), ProfileActivity.class).putExtra("userId", "u2")).setup();
        // recreate tears the activity down and builds it again. The friends tab must still be
        // found through the fragment manager and reload its 2 rows.
        c.recreate();
        RecyclerView friends = tab(c.get(), UsersListFragment.FRIENDS, 2);
        assertTrue(texts(friends).containsAll(Arrays.asList("Иван Петров", "Анна Смирнова")));
        // Drives the recreated activity through the rest of its lifecycle so the test ends with it
        // destroyed.
        c.pause().stop().destroy();
    }
}
