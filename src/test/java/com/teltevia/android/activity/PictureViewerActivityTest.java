/*
 * A Robolectric test that follows a tap on a post's second picture into the picture viewer and
 * checks the viewer's page and like count. Another account first likes picture pc06 through api,
 * then ivan opens post p05 and taps a picture. The viewer should show three pages with page 1
 * current. The test repaints the pager until the picture and its info have arrived, then checks
 * two things: a late reply for pc05 leaves the count alone, and ivan's like raises the count on
 * screen and on the server.
 */
package com.teltevia.android.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.teltevia.android.AppTestBase;
import com.teltevia.android.R;
import com.teltevia.android.event.PicInfoEvent;
import com.teltevia.android.net.NetApi;

import org.junit.Test;

import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;

public class PictureViewerActivityTest extends AppTestBase {

    /** J14: a post's second picture opens in the viewer on its page with its likes; a like counts. */
    @Test
    public void viewerShowsTheSelectedPictureAndItsLikes() throws Exception {
        // This like by another account sets the starting count to 1, so ivan's click below should
        // give 2 on screen and on the server.
        api("sergey@example.com", "pic/like", "{_id: 'pc06'}");
        signIn("ivan@example.com");
        PostActivity post = PostActivityTest.open(PostActivity.class, "p05");
        ((LinearLayout) post.findViewById(R.id.postPics)).getChildAt(1).performClick();
        PictureViewerActivity viewer = next(post, PictureViewerActivity.class);

        final ViewPager pager = (ViewPager) viewer.findViewById(R.id.picPager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // Pictures load when drawn; the page in view shows its picture (160 px wide in the seed).
        final Canvas screen = new Canvas(Bitmap.createBitmap(pager.getWidth(), pager.getHeight(), Bitmap.Config.ARGB_8888));
        final View likes = viewer.findViewById(R.id.btnLikes);
        waitFor("the picture and its info", new Callable<Boolean>() {
            public Boolean call() {
                // The pager is repainted on every poll because the picture arrives asynchronously
                // and is only taken up when drawn.
                pager.draw(screen);
                // An enabled like button shows the picture's info has arrived, and an intrinsic
                // width of 160 shows the page in view holds the loaded picture.
                return likes.isEnabled() && shownPicture(pager).getDrawable().getIntrinsicWidth() == 160;
            }
        });
        assertEquals("1", PostActivityTest.text(viewer, R.id.btnLikes));

        // a late reply for the picture before is not taken for this one
        EventBus.getDefault().post(new PicInfoEvent(NetApi.picGet("pc05")));
        likes.performClick();
        // The count changes at once on click; the server's count is checked separately by polling
        // picGet below.
        assertEquals("2", PostActivityTest.text(viewer, R.id.btnLikes));
        waitFor("the like on the server", new Callable<Boolean>() {
            public Boolean call() throws Exception { return NetApi.picGet("pc06").cnt.likes == 2; }
        });
    }

    /**
     * Finds the page in view as the child whose left edge equals the pager's horizontal scroll
     * offset; other cached pages sit to its left or right.
     */
    private static ImageView shownPicture(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return (ImageView) pager.getChildAt(i);
        throw new AssertionError("no page in view");
    }
}
