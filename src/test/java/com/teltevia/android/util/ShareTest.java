/*
 * Checks Share.sharePost by building a post with a fixed id and author, sharing it from a bare
 * Robolectric activity, and reading the send intent wrapped in the chooser. Type 0 posts take
 * their text as the subject, cut to 34 characters plus "..." when longer, or an author line when
 * the text is empty or null. The other types take a title chosen by type, or no subject at all.
 */
package com.teltevia.android.util;

import android.app.Activity;
import android.content.Intent;

import com.teltevia.android.net.model.Post;
import com.teltevia.android.net.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /** The text the chooser is asked to share for the post. */
    private static Intent shared(int type, String msg, String fishingTitle, String title) {
        Post p = new Post();
        p._id = "p9";
        p.type = type;
        p.msg = msg;
        p.fishingTitle = fishingTitle;
        p.title = title;
        p.__user = new User();
        p.__user.name = "Иван";
        // A fresh activity for each call makes getNextStartedActivity return this share's chooser
        // and nothing earlier.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        Share.sharePost(a, p);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static String subject(Intent i) {
        return i.getStringExtra(Intent.EXTRA_SUBJECT);
    }

    @Test
    public void postSubjectIsItsTextCutAt34OrTheAuthor() {
        String text34 = "Утренний клёв на Москве-реке, окун";
        // Pins the boundary: 34 characters stay whole, while the 41-character text below is cut to
        // these 34 plus "...".
        assertEquals(34, text34.length());
        assertEquals(text34, subject(shared(0, text34, null, null)));
        Intent cut = shared(0, text34 + "ь берёт", null, null);
        assertEquals(text34 + "...", subject(cut));
        // The link text is built from the post id, p9, under the post path.
        assertEquals("https://app.example/p/p9", cut.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Сообщение пользователя Иван", subject(shared(0, "", null, null)));
        assertEquals("Сообщение пользователя Иван", subject(shared(0, null, null, null)));
    }

    @Test
    public void reportSubjectIsItsTitleByType() {
        // Type 1 uses fishingTitle and links under the report path, type 3 uses title, and type 2
        // sets no subject even with both titles present.
        Intent r1 = shared(1, "Коротко о главном", "Рыбалка на Оке", null);
        assertEquals("Рыбалка на Оке", subject(r1));
        assertEquals("https://app.example/r/p9", r1.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Отчёт: зимний окунь", subject(shared(3, "Коротко о главном", null, "Отчёт: зимний окунь")));
        assertFalse(shared(2, "Коротко о главном", "Рыбалка", "Отчёт").hasExtra(Intent.EXTRA_SUBJECT));
    }
}
