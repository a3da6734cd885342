/*
 * Tests for the post screen, plus static helpers that the other screen tests reuse. Those helpers
 * build the feed's intent, open a post and wait until postDetails is visible, and read a view's
 * text without its icon glyph. The BusLog rule records bus events, and the tests query it with
 * first(type) to learn what the screen sent. The tests cover five flows: liking, commenting,
 * paging older comments and the result handed back on Back; subscribing to the author; a
 * subscription event arriving during loading; and the dialog shown to an account whose email is
 * unconfirmed.
 */
package com.teltevia.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltevia.android.AppTestBase;
import com.teltevia.android.R;
import com.teltevia.android.event.NewCommentEvent;
import com.teltevia.android.event.PostLikedEvent;
import com.teltevia.android.event.SubscribeToNewUser;

import org.junit.Rule;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.SubscriberExceptionEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PostActivityTest extends AppTestBase {

    @Rule
    public BusLog bus = new BusLog();

    /** The intent the feed opens a post or report with. */
    static Intent post(Class<?> cls, String postId) {
        // Both PostActivity and ReviewActivity are given the post through the "postId" extra.
        return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("postId", postId);
    }

    /** The screen once its post is shown. */
    static <T extends Activity> T shown(final T a) {
        waitFor("the post", new Callable<Boolean>() {
            // A visible postDetails view is taken as the sign that the post has loaded and been
            // bound.
            public Boolean call() { return a.findViewById(R.id.postDetails).getVisibility() == View.VISIBLE; }
        });
        return a;
    }

    /** Opens the post or report as the feed does and waits until it is shown. */
    static <T extends Activity> T open(Class<T> cls, String postId) {
        // The static form builds and sets up the activity through Robolectric directly, while the
        // private form below goes through the base class's start.
        return shown(Robolectric.buildActivity(cls, post(cls, postId)).setup().get());
    }

    private PostActivity open(String postId) {
        return shown(start(PostActivity.class, post(PostActivity.class, postId)));
    }

    /** The text of a view; of an icon button, the text after its glyph. */
    static String text(Activity a, int id) {
        // The regex drops one leading character that is neither a digit nor a minus, together with
        // the whitespace after it. A glyph, a space and "4" becomes "4", while "-1" and "4" stay
        // as they are.
        return ((TextView) a.findViewById(id)).getText().toString().replaceFirst("^[^\\d-]\\s+", "");
    }

    static String firstRowText(LinearLayout rows) {
        // The text of the first row is used to see which comment heads the list after older
        // comments are prepended.
        return ((TextView) rows.getChildAt(0).findViewById(R.id.commentMsg)).getText().toString();
    }

    @Test
    public void likeCommentLoadOlderAndBackReturnsCounts() {
        signIn("ivan@example.com");
        PostActivity a = open("p02");
        assertEquals("4", text(a, R.id.btnLikes));
        // Post p02 starts at 4 likes, one of them ivan's, so this click removes a like rather than
        // adding one.
        a.findViewById(R.id.btnLikes).performClick(); // ivan's like is taken back
        assertEquals("3", text(a, R.id.btnLikes));

        ((EditText) a.findViewById(R.id.newComment)).setText("Был в субботу, клюёт");
        a.findViewById(R.id.sendMsg).performClick();
        final LinearLayout rows = (LinearLayout) a.findViewById(R.id.commentsList2);
        // Before sending there are 5 rows and a count of 32, as the unconfirmed-email test shows.
        // The comment is therefore shown at once, giving 6 rows and 33.
        assertEquals(6, rows.getChildCount());
        assertEquals("33", text(a, R.id.btnComments));
        waitFor("the comment and the like sent", new Callable<Boolean>() {
            public Boolean call() { return bus.first(NewCommentEvent.class) != null && bus.first(PostLikedEvent.class) != null; }
        });
        assertEquals("Был в субботу, клюёт", bus.first(NewCommentEvent.class).comment.msg);
        assertEquals(3, bus.first(PostLikedEvent.class).liked.likes);

        Button older = (Button) a.findViewById(R.id.btnLoadComments);
        // 33 comments minus the 6 shown leaves 27. One load brings 25 more rows (6 + 25 = 31),
        // leaving 33 - 31 = 2.
        assertEquals("еще 27 комментариев", older.getText().toString());
        older.performClick();
        waitFor("older comments", new Callable<Boolean>() {
            public Boolean call() { return rows.getChildCount() == 31; }
        });
        // Rows are numbered from the oldest, so after each load the earliest fetched comment heads
        // the list.
        assertTrue(firstRowText(rows).startsWith("3."));
        assertEquals("еще 2 комментариев", older.getText().toString());
        older.performClick();
        waitFor("the oldest comments", new Callable<Boolean>() {
            public Boolean call() { return rows.getChildCount() == 33; }
        });
        assertTrue(firstRowText(rows).startsWith("1."));
        // Once all 33 rows are shown, the load button is hidden.
        assertEquals(View.GONE, older.getVisibility());

        a.onBackPressed();
        // On Back the screen returns RESULT_OK with the post's id, its new like count (3), isLiked
        // 0 for the removed like, and 33 comments.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent r = shadowOf(a).getResultIntent();
        assertEquals("p02", r.getStringExtra("postId"));
        assertEquals(3, r.getIntExtra("likesCount", -1));
        assertEquals(0, r.getIntExtra("isLiked", -1));
        assertEquals(33, r.getIntExtra("commentCount", -1));
    }

    @Test
    public void subscribeToTheAuthorIsReturnedAlone() {
        signIn("ivan@example.com");
        final PostActivity a = open("p24");
        a.findViewById(R.id.readUser).performClick();
        waitFor("the subscription", new Callable<Boolean>() {
            public Boolean call() { return a.findViewById(R.id.readUser).getVisibility() == View.GONE; }
        });
        a.onBackPressed();
        Intent r = shadowOf(a).getResultIntent();
        // After a subscription the result holds only the author's id, u6, and carries no postId.
        assertEquals("u6", r.getStringExtra("subscribeToUserId"));
        assertFalse(r.hasExtra("postId"));
        // the server keeps it: the post opened again offers no subscription
        assertEquals(View.GONE, open("p24").findViewById(R.id.readUser).getVisibility());
    }

    /** A subscription announced while the post still loads is no error, and the post shows. */
    @Test
    public void subscriptionBeforeThePostLoads() {
        signIn("ivan@example.com");
        PostActivity a;
        // The screen is started and the event posted while the lock on server is held; the test
        // relies on this to make the event arrive before the post has loaded.
        synchronized (server) {
            a = start(PostActivity.class, post(PostActivity.class, "p24"));
            EventBus.getDefault().post(new SubscribeToNewUser("u6"));
        }
        shown(a);
        // Had any bus subscriber thrown on the event, a SubscriberExceptionEvent would have been
        // recorded.
        assertNull(bus.first(SubscriberExceptionEvent.class));
    }

    @Test
    public void unconfirmedEmailCannotComment() {
        signIn("pavel@example.com");
        PostActivity a = open("p02");
        ((EditText) a.findViewById(R.id.newComment)).setText("Привет");
        a.findViewById(R.id.sendMsg).performClick();
        waitFor("the dialog", new Callable<Boolean>() {
            public Boolean call() { return ShadowDialog.getLatestDialog() != null; }
        });
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("Необходимо подтвердить email, чтобы иметь возможность оставлять комментарии."));
        // Still 5 rows and a count of 32, so a refused comment is neither added to the list nor
        // counted.
        assertEquals(5, ((LinearLayout) a.findViewById(R.id.commentsList2)).getChildCount());
        assertEquals("32", text(a, R.id.btnComments));
    }
}
