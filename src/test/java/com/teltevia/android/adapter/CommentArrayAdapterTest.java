/*
 * Checks that CommentArrayAdapter shows its comments in list order inside a ListView and that
 * addToHead puts a new comment first. rows lays the list out at a fixed 480 by 800 size and reads
 * each shown row's first text, which is the author's name.
 */
package com.teltevia.android.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.teltevia.android.AppTestBase;
import com.teltevia.android.net.model.Comment;
import com.teltevia.android.net.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class CommentArrayAdapterTest extends AppTestBase {

    /**
     * Builds a comment whose author has a name and an avatar file name.
     */
    private static Comment comment(String author, String msg) {
        User u = new User();
        u.name = author;
        u.avatar = "av1.png";
        return new Comment(msg, u);
    }

    /** Lays the list out and gives the first text of each shown row: the author. */
    private static List<String> rows(ListView lv) {
        // A ListView only creates row views when measured and laid out, so the list is laid out
        // again on each call and reflects the adapter's latest contents.
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 800);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getChildCount(); i++) out.add(texts(lv.getChildAt(i)).get(0));
        return out;
    }

    @Test
    public void listShowsItsCommentsAndAddToHeadPutsOneFirst() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ListView lv = new ListView(a);
        // The list is wrapped in an ArrayList because Arrays.asList alone is fixed-size and cannot
        // grow.
        List<Comment> list = new ArrayList<>(Arrays.asList(comment("Иван", "Где это?"), comment("Анна", "На Оке")));
        CommentArrayAdapter adapter = new CommentArrayAdapter(a, list);
        lv.setAdapter(adapter);
        assertEquals(Arrays.asList("Иван", "Анна"), rows(lv));

        adapter.addToHead(comment("Олег", "Я тоже был"));
        // The new comment comes before the two existing ones, whose order is unchanged.
        assertEquals(Arrays.asList("Олег", "Иван", "Анна"), rows(lv));
    }
}
