/*
 * Tests for the report screen, reusing the intent, wait and text helpers from PostActivityTest.
 * Before a report opens, loadAttributes loads the attribute list the way the main screen does and
 * waits until id 108 resolves to its seeded name. The first test rates a report through the rate
 * dialog, checks that a second dialog is refused, then comments, subscribes, checks the result,
 * and reopens the report to see the rating, the comment and the refusal persist. The second test
 * rates a type-3 report down.
 */
package com.teltevia.android.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.teltevia.android.AppTestBase;
import com.teltevia.android.R;
import com.teltevia.android.event.NewCommentEvent;
import com.teltevia.android.event.ReviewRatedEvent;
import com.teltevia.android.net.Jobs;
import com.teltevia.android.store.Attributes;

import org.junit.Rule;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;

import static com.teltevia.android.activity.PostActivityTest.post;
import static com.teltevia.android.activity.PostActivityTest.shown;
import static com.teltevia.android.activity.PostActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReviewActivityTest extends AppTestBase {

    @Rule
    public BusLog bus = new BusLog();

    /** The attributes as the main screen loads them. */
    private void loadAttributes() {
        // The attributes load asynchronously, so the wait below polls until id 108 resolves.
        Jobs.loadAttributes();
        waitFor("the attributes", new Callable<Boolean>() {
            public Boolean call() { return Attributes.getStrAttrById(108).equals("Живец"); }
        });
    }

    private ReviewActivity open(String postId) {
        return shown(start(ReviewActivity.class, post(ReviewActivity.class, postId)));
    }

    @Test
    public void reportShowsCatchesRatesOnceCommentsAndSubscribes() {
        signIn("ivan@example.com");
        loadAttributes();
        final ReviewActivity a = open("p08");
        List<String> shown = texts(a.getWindow().getDecorView());
        // Passing the list's text as the failure message prints everything the screen shows if an
        // expected text is missing.
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList(
                "Два дня на Волге", "Лещ", "Кукуруза", "4 шт", "1.9 кг", "выпустили", "У берега")));

        assertEquals("1", text(a, R.id.btnRateUp));
        a.findViewById(R.id.btnRateUp).performClick();
        waitFor("the rate dialog", new Callable<Boolean>() {
            public Boolean call() { return ShadowDialog.getLatestDialog() != null; }
        });
        Dialog d = ShadowDialog.getLatestDialog();
        // Choosing up in the dialog raises the rate from 1 to 2 on screen at once, before the
        // server replies.
        d.findViewById(R.id.btnRateUp).performClick();
        assertEquals("2", text(a, R.id.btnRateUp));
        a.findViewById(R.id.btnRateUp).performClick(); // rated: no second dialog
        // Running the main looper's queued tasks gives a second dialog the chance to appear before
        // checking that the latest one is still d.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(d, ShadowDialog.getLatestDialog());
        waitFor("the rate sent", new Callable<Boolean>() {
            public Boolean call() { return bus.first(ReviewRatedEvent.class) != null; }
        });
        // The bus event carries the rate as the server sees it, 2.
        assertEquals(2, bus.first(ReviewRatedEvent.class).rateInfo.rate);

        ((EditText) a.findViewById(R.id.newComment)).setText("Отличный улов");
        a.findViewById(R.id.sendMsg).performClick();
        // The comment count goes from 0 to 1 at once.
        assertEquals("1", text(a, R.id.btnComments));
        a.findViewById(R.id.readUser).performClick();
        waitFor("the subscription and the comment", new Callable<Boolean>() {
            public Boolean call() {
                return a.findViewById(R.id.readUser).getVisibility() == View.GONE && bus.first(NewCommentEvent.class) != null;
            }
        });
        a.onBackPressed();
        Intent r = shadowOf(a).getResultIntent();
        assertEquals(1, r.getIntExtra("commentCount", -1));
        // The result carries the comment count and the author's id for the subscription, u6.
        assertEquals("u6", r.getStringExtra("subscribeToUserId"));

        // opened again: the server's rate, already rated, and the comment
        ReviewActivity again = open("p08");
        assertEquals("2", text(again, R.id.btnRateUp));
        again.findViewById(R.id.btnRateUp).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A rating already stored on the server also keeps the reopened screen from showing a
        // dialog, so the latest dialog is still the first screen's.
        assertSame(d, ShadowDialog.getLatestDialog());
        // The comment sent earlier is loaded back with the report.
        assertTrue(texts(again.findViewById(R.id.commentsList2)).contains("Отличный улов"));
    }

    @Test
    public void type3ReportShowsItsTitleAndCatchesAndRatesDown() {
        signIn("ivan@example.com");
        loadAttributes();
        ReviewActivity a = open("p34");
        List<String> shown = texts(a.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList(
                "Отчёт: лещ на фидер", "Плотва", "Лещ", "Мотыль", "забрали", "1.0 кг")));
        assertEquals("0", text(a, R.id.btnRateUp));
        a.findViewById(R.id.btnRateUp).performClick();
        waitFor("the rate dialog", new Callable<Boolean>() {
            public Boolean call() { return ShadowDialog.getLatestDialog() != null; }
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRateDown).performClick();
        // After a down rating the up button is hidden and the down count goes from 0 to -1.
        assertEquals(View.GONE, a.findViewById(R.id.btnRateUp).getVisibility());
        assertEquals("-1", text(a, R.id.btnRateDown));
    }
}
