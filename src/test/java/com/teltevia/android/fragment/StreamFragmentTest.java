/*
 * Drives the main feed screen with Robolectric. Each test signs in, starts MainActivity and waits
 * until the RecyclerView adapter reaches a given row count, then pages, searches, likes, shares,
 * opens posts or switches to the recommended page. Row lookups go through StreamRViewAdapter's
 * static post index, so ids, row and count read the same posts the adapter binds. Adapter position
 * 0 is a header row with an empty id, so post offsets start at 1 and each row count is one more
 * than the post count. Each test stores its activity in main before calling row, count,
 * navigationButton or clickDrawerItem, which all read that field.
 */
package com.teltevia.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.teltevia.android.AppTestBase;
import com.teltevia.android.R;
import com.teltevia.android.activity.MainActivity;
import com.teltevia.android.activity.PostActivity;
import com.teltevia.android.adapter.StreamRViewAdapter;
import com.teltevia.android.net.NetApi;
import com.teltevia.android.net.model.Post;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StreamFragmentTest extends AppTestBase {

    /**
     * The activity under test; each test sets it before the helpers that read it are called.
     */
    private MainActivity main;

    /** Ivan's feed, first page shown: the under-toolbar row and 10 posts. */
    private MainActivity startFeed() {
        signIn("ivan@example.com");
        MainActivity main = start(MainActivity.class, null);
        // 11 is the header row plus a first page of 10 posts.
        waitForRows(main, 11);
        return main;
    }

    static RecyclerView list(Activity main) {
        return (RecyclerView) main.findViewById(R.id.list);
    }

    /**
     * Waits until the adapter's item count equals n exactly, so a count that jumps past n never
     * satisfies the wait.
     */
    static void waitForRows(final Activity main, final int n) {
        waitFor(n + " rows", new Callable<Boolean>() {
            public Boolean call() { return list(main).getAdapter().getItemCount() == n; }
        });
    }

    /**
     * Reads post ids by adapter offset through the adapter's static lookup; offset 0 gives "" for
     * the header row, as the expected lists show.
     */
    static List<String> ids(Activity main) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list(main).getAdapter().getItemCount(); i++)
            out.add(StreamRViewAdapter.getPostByOffset(i)._id);
        return out;
    }

    /**
     * Scrolls to the post's position, then waits until a view holder is bound there, because
     * RecyclerView only keeps holders for positions laid out on screen.
     */
    private View row(String postId) {
        RecyclerView rv = list(main);
        int pos = StreamRViewAdapter.getPostIndexById(postId);
        rv.scrollToPosition(pos);
        waitFor("row " + postId, new Callable<Boolean>() {
            public Boolean call() { return list(main).findViewHolderForAdapterPosition(
                    StreamRViewAdapter.getPostIndexById(postId)) != null; }
        });
        // Uses the position found before the wait; the wait itself looked the index up again on
        // each poll.
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    @Test
    public void feedPagesSearchesAndActsOnRows() throws Exception {
        main = startFeed();
        // p04, p08 and p12 are absent from this feed; they appear later on the recommended page,
        // where the subscribe control shows.
        assertEquals(Arrays.asList("", "p01", "p02", "p03", "p05", "p06", "p07", "p09", "p10", "p11", "p13"), ids(main));
        assertTrue(texts(row("p01")).contains("Утренний клёв на Москве-реке, окунь берёт на мормышку"));

        // Scrolling to the last row, position 10, loads the next page: 21 rows are the header plus
        // 20 posts.
        list(main).scrollToPosition(10);
        waitForRows(main, 21);
        assertEquals("p14", ids(main).get(11));

        // search from the toolbar, then the up arrow brings the feed back
        shadowOf(main).clickMenuItem(R.id.action_search);
        EditText search = (EditText) main.findViewById(R.id.search_view);
        search.setText("окунь");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search has taken effect once p02, which does not match, is gone from the list.
        waitFor("search results", new Callable<Boolean>() {
            public Boolean call() { return !ids(main).contains("p02"); }
        });
        // Starts at 1 to skip the header row, which has no post text.
        for (int i = 1; i < ids(main).size(); i++)
            assertTrue(StreamRViewAdapter.getPostByOffset(i).msg.toLowerCase().contains("окунь"));
        // The up arrow is the first ImageButton child of the toolbar; clicking it brings back the
        // first feed page of 11 rows.
        navigationButton().performClick();
        waitForRows(main, 11);
        assertEquals("p02", ids(main).get(2));

        // like from a row: shown at once, kept by the server
        row("p01").findViewById(R.id.btnLikes).performClick();
        // The row shows the new count without a reload; NetApi.postGet then reads the post back to
        // check that the server kept the like.
        waitFor("the like shown", new Callable<Boolean>() {
            public Boolean call() { return count("p01", R.id.btnLikes).equals("4"); }
        });
        Post p01 = NetApi.postGet("p01");
        assertEquals(1, p01.__isLiked);
        assertEquals(4, p01.cnt.likes);

        // share and open
        row("p02").findViewById(R.id.btnShare).performClick();
        // The share button starts a chooser whose wrapped send intent carries the post link as its
        // text.
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("https://app.example/p/p02",
                ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // Clicking the row itself opens PostActivity with the post id as the postId extra.
        row("p02").performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(PostActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("p02", open.getStringExtra("postId"));

        // the post screen returns new counts
        Intent back = new Intent().putExtra("postId", "p02").putExtra("likesCount", 7)
                .putExtra("isLiked", 0).putExtra("commentCount", 12);
        // Delivers the result as if PostActivity finished with OK, so the fragment copies the
        // likes and comment counts onto the p02 row.
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, back);
        waitFor("row updated", new Callable<Boolean>() {
            public Boolean call() { return count("p02", R.id.btnLikes).equals("7"); }
        });
        assertEquals("12", count("p02", R.id.btnComments));

        // the recommended page: other people's posts; subscribe from a row
        clickDrawerItem("Рекомендовано");
        waitFor("recommended", new Callable<Boolean>() {
            public Boolean call() { return ids(main).size() == 11 && ids(main).get(1).equals("p04"); }
        });
        View read = row("p04").findViewById(R.id.readUser);
        assertEquals(View.VISIBLE, read.getVisibility());
        // Subscribing through p04's row also hides the control on p12, while p08 keeps it, so the
        // change follows the post's author and not only the clicked row.
        read.performClick();
        waitFor("subscribed", new Callable<Boolean>() {
            public Boolean call() { return row("p12").findViewById(R.id.readUser).getVisibility() == View.GONE; }
        });
        assertEquals(View.VISIBLE, row("p08").findViewById(R.id.readUser).getVisibility());
    }

    @Test
    public void pagesSkipLoadedPostsButNotTheRowUnderTheToolbar() {
        main = startFeed();
        RecyclerView rv = list(main);
        // Position 0 has view type 99999 and shows no text; it is the row under the toolbar that
        // holds no post.
        assertEquals(99999, rv.getAdapter().getItemViewType(0));
        assertTrue(texts(rv.findViewHolderForAdapterPosition(0).itemView).isEmpty());

        // 34 rows are the header plus 33 posts; the set size proves that no post repeats across
        // pages.
        scrollUntilRows(34);
        List<String> ids = ids(main);
        assertEquals(34, new HashSet<>(ids).size());
        // Starts at 2 so only posts are compared; each post's dt must be strictly greater than the
        // next one's, newest first.
        for (int i = 2; i < 34; i++)
            assertTrue(StreamRViewAdapter.getPostByOffset(i - 1).dt > StreamRViewAdapter.getPostByOffset(i).dt);

        // counts returned for the last post land on its row, and on no other
        StreamFragment feed = (StreamFragment) main.getSupportFragmentManager().findFragmentByTag("FRAG_LM_1");
        // The id is sent as P42 but lands on p42, so the match ignores case; 101 is passed as the
        // request code.
        feed.onActivityResult(101, Activity.RESULT_OK, new Intent().putExtra("postId", "P42")
                .putExtra("likesCount", 9).putExtra("isLiked", 1).putExtra("commentCount", 5));
        assertEquals("p42", ids.get(32));
        assertEquals("9", count("p42", R.id.btnLikes));
        // The neighbours at offsets 31 and 33 keep their 2 likes, so only the matched row changed.
        assertEquals(2, StreamRViewAdapter.getPostByOffset(31).cnt.likes);
        assertEquals(2, StreamRViewAdapter.getPostByOffset(33).cnt.likes);
        // An unknown id and a cancelled result with null data both leave p42 at 9 likes.
        feed.onActivityResult(101, Activity.RESULT_OK, new Intent().putExtra("postId", "nope").putExtra("likesCount", 0));
        feed.onActivityResult(101, Activity.RESULT_CANCELED, null);
        assertEquals(9, StreamRViewAdapter.getPostByOffset(32).cnt.likes);
    }

    @Test
    public void searchPagesThroughResultsAndNullShowsTheFeedAgain() {
        main = startFeed();
        StreamFragment feed = (StreamFragment) main.getSupportFragmentManager().findFragmentByTag("FRAG_LM_1");
        // Calls the fragment's search directly; 14 rows are the header plus 13 matching posts,
        // gathered over several pages.
        feed.searchPosts("ок");
        scrollUntilRows(14);
        assertEquals(Arrays.asList("", "p01", "p04", "p07", "p09", "p11", "p15", "p22", "p25", "p26", "p31",
                "p37", "p39", "p42"), ids(main));
        // A null query returns to the plain feed, with its first page of 11 rows.
        feed.searchPosts(null);
        waitFor("the feed", new Callable<Boolean>() {
            public Boolean call() { return ids(main).size() == 11 && ids(main).get(3).equals("p03"); }
        });
    }

    /** A row that showed p01 by Ivan, bound again to a post without a user, keeps no author. */
    @Test
    public void recycledRowOfAPostWithoutUserShowsNoAuthor() {
        main = startFeed();
        // The holder at position 1 shows p01; it is then bound to the post at offset 2 after that
        // post's user is cleared.
        StreamRViewAdapter.ViewHolder vh = (StreamRViewAdapter.ViewHolder) list(main).findViewHolderForAdapterPosition(1);
        assertEquals("Иван Петров", vh.userName.getText().toString());
        StreamRViewAdapter.getPostByOffset(2).__user = null;
        ((StreamRViewAdapter) list(main).getAdapter()).onBindViewHolder(vh, 2);
        // Binding must reset both the name and the avatar, or p01's author would stay on the
        // recycled row.
        assertEquals("", vh.userName.getText().toString());
        assertEquals(null, vh.userAvatar.getDrawable());
    }

    /**
     * Each poll scrolls to the last row to trigger the next page, then compares the count; if a
     * page overshoots n, the wait never succeeds.
     */
    private void scrollUntilRows(final int n) {
        waitFor(n + " rows", new Callable<Boolean>() {
            public Boolean call() {
                int have = list(main).getAdapter().getItemCount();
                list(main).scrollToPosition(have - 1);
                return have == n;
            }
        });
    }

    /** The number an icon button of the row shows after its icon. */
    private String count(String postId, int id) {
        String s = ((TextView) row(postId).findViewById(id)).getText().toString();
        // Keeps the text after the last space: a label ending in " 12" gives "12", and a label
        // with no space is returned whole.
        return s.substring(s.lastIndexOf(' ') + 1);
    }

    private View navigationButton() {
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton) return toolbar.getChildAt(i);
        throw new AssertionError("no navigation button");
    }

    private void clickDrawerItem(String name) {
        // Takes the first ListView found depth-first in the window as the drawer list.
        ListView lv = find(main.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < lv.getChildCount(); i++) {
            if (texts(lv.getChildAt(i)).contains(name)) {
                // getChildAt counts only visible children, so the first visible position is added
                // to get the adapter position.
                int pos = lv.getFirstVisiblePosition() + i;
                lv.performItemClick(lv.getChildAt(i), pos, lv.getItemIdAtPosition(pos));
                return;
            }
        }
        throw new AssertionError("no drawer item " + name);
    }

    /**
     * Depth-first search that returns the first view of the class, the root included, or null if
     * none matches.
     */
    private static <T> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) return cls.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), cls);
                if (t != null) return t;
            }
        return null;
    }
}
