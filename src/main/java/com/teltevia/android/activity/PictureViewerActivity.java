/*
 * Shows a full-screen pager over the picture names passed in the "pics" extra, opened at the one
 * named by "selectedPic". Each page change derives an id from the name, disables the like and
 * share buttons and asks Jobs.picGet for that picture's info. The reply arrives as a PicInfoEvent
 * on the bus, registered between onStart and onStop, and re-enables the buttons only if it matches
 * the current page. Likes are toggled locally right after Jobs.picLike, so the count updates
 * without waiting for a reply.
 */
package com.teltevia.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.teltevia.android.FishApp;
import com.teltevia.android.R;
import com.teltevia.android.adapter.PictureViewerAdapter;
import com.teltevia.android.event.PicInfoEvent;
import com.teltevia.android.net.Jobs;
import com.teltevia.android.net.model.QPicGet;
import com.teltevia.android.util.Share;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class PictureViewerActivity extends AppCompatActivity {
  private static final String TAG = "PictureViewerActivity";

  private PictureViewerAdapter pictureViewerAdapter;
  private ArrayList<String> pics = new ArrayList<String>();
  private String currentPicId = "";
  private Context context;
  /**
   * Info for the current page, or null while its reply is pending; the buttons that use it stay
   * disabled during that time.
   */
  private QPicGet.PicInfo picInfo = null;

  Button btnLikes, btnShare;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_picture_viewer);
    context = this;

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    // The toolbar is drawn fully transparent over the pictures. It is set back to 255, fully
    // opaque, in onPause and made transparent again in onResume.
    toolbar.getBackground().setAlpha(0);
    getSupportActionBar().setHomeButtonEnabled(true);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    getSupportActionBar().setTitle("");

    btnLikes = (Button) findViewById(R.id.btnLikes);
    btnShare = (Button) findViewById(R.id.btnShare);

    btnLikes.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // A click is only possible once picInfo is set. The like state and count are flipped
        // locally: with 5 likes and __isLiked 1, a tap leaves 4 and 0.
        Jobs.picLike(picInfo._id);
        if (picInfo.__isLiked == 1) {
          picInfo.cnt.likes--;
          picInfo.__isLiked = 0;
        } else {
          picInfo.cnt.likes++;
          picInfo.__isLiked = 1;
        }
        showLike(picInfo);
      }
    });

    btnShare.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Sharing uses the id derived in newPage, not the file name.
        Share.sharePicture(context,currentPicId);
      }
    });

    // Received intent
    Intent intent = this.getIntent();
    pics.addAll(intent.getStringArrayListExtra("pics"));
    String selectedPic = intent.getStringExtra("selectedPic");

    pictureViewerAdapter = new PictureViewerAdapter(this, pics);
    ViewPager picPager = (ViewPager) findViewById(R.id.picPager);
    picPager.setAdapter(pictureViewerAdapter);
    picPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
      @Override
      public void onPageSelected(int position) {
        newPage(position);
      }
      @Override
      public void onPageScrollStateChanged(int state) {}
    });

    // Scroll to selected pic
    int idx = pics.indexOf(selectedPic);
    // Index 0 is loaded by calling newPage directly, and other found indexes through
    // setCurrentItem and the page listener; a name not in the list, index -1, loads no page.
    if (idx == 0) {
      newPage(0);
    } else
    if (idx != -1) {
      picPager.setCurrentItem(idx);
    }

    FishApp.gaEvent("UX","show","PictureViewerActivity");
  }

  /** Pic changed */
  private void newPage(int position) {
    // The id is the name up to its first dot, so "ab12.jpg" gives "ab12". The buttons are cleared
    // and disabled until the matching info arrives.
    currentPicId = pics.get(position);
    currentPicId = currentPicId.substring(0, currentPicId.indexOf('.'));
    Log.d(TAG,"Picture selected: "+currentPicId);
    btnLikes.setEnabled(false);
    btnLikes.setText("");
    btnShare.setEnabled(false);
    picInfo = null;
    Jobs.picGet(currentPicId);
  }

  public void onEventMainThread(PicInfoEvent ev) {
    // Only a reply for the page now shown is kept and enables the buttons. Replies for pages
    // already left change nothing.
    if (ev.pic._id.equalsIgnoreCase(currentPicId)) {
      picInfo = ev.pic;
      btnLikes.setEnabled(true);
      btnShare.setEnabled(true);
      showLike(picInfo);
    }
  }

  private void showLike(QPicGet.PicInfo picInfo) {
    if (picInfo.__isLiked == 1) {
      btnLikes.setContentDescription(getResources().getString(R.string.icon_likes));
    } else {
      btnLikes.setContentDescription(getResources().getString(R.string.icon_likes0));
    }
    if (picInfo.cnt.likes > 0) {
      // A zero count shows as an empty label rather than 0.
      btnLikes.setText(String.valueOf(picInfo.cnt.likes));
    } else {
      btnLikes.setText("");
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onStart() {
    super.onStart();
    // Registration must be active for the PicInfoEvent replies to picGet to arrive; replies posted
    // while stopped are not delivered.
    EventBus.getDefault().register(this);
  }

  @Override
  public void onStop() {
    EventBus.getDefault().unregister(this);
    super.onStop();
  }

  @Override
  protected void onResume() {
    super.onResume();
    findViewById(R.id.toolbar).getBackground().setAlpha(0);
  }

  @Override
  protected void onPause() {
    findViewById(R.id.toolbar).getBackground().setAlpha(255);
    super.onPause();
  }
}
