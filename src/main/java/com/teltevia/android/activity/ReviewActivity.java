/*
 * Shows one stream post (a fishing report) with its catches, pictures, rating and comments, and
 * lets the user rate it, comment, share it and subscribe to its author. onCreate reads "postId"
 * and "scrollDown" from the intent and asks Jobs.getPost for the post. The result comes back as a
 * PostInfoEvent on the EventBus, which is registered only between onStart and onStop, and the
 * handler stores it in the post field and fills the views. Most click handlers and helpers read
 * post, which only that event sets. Local edits set postChanged, and onBackPressed hands the
 * changed counts and any newly subscribed user id back to the caller.
 */
package com.teltevia.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teltevia.android.util.Constant;
import com.teltevia.android.FishApp;
import com.teltevia.android.R;
import com.teltevia.android.event.PostInfoEvent;
import com.teltevia.android.event.PostLikedEvent;
import com.teltevia.android.event.SubscribeToNewUser;
import com.teltevia.android.net.Jobs;
import com.teltevia.android.net.NetApi;
import com.teltevia.android.net.model.Comment;
import com.teltevia.android.net.model.FishingCatch;
import com.teltevia.android.net.model.Post;
import com.teltevia.android.store.Attributes;
import com.teltevia.android.util.DialogBox;
import com.teltevia.android.util.Share;
import com.koushikdutta.ion.Ion;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import trikita.knork.Knork;

public class ReviewActivity extends AppCompatActivity {
    private static final String TAG = "";

    /**
     * Views bound by Knork.inject in onCreate and cleared again by Knork.reset in onDestroy.
     */
    @Knork.Id(R.id.postMsg)
    TextView postMsg;
    @Knork.Id(R.id.loadingBlock) LinearLayout loadingBlock;
    @Knork.Id(R.id.reviewCatch) LinearLayout reviewCatch;
    @Knork.Id(R.id.postPics) LinearLayout postPics;
    @Knork.Id(R.id.commentsList2) LinearLayout commentsList2;
    @Knork.Id(R.id.scrollView) ScrollView scrollView;
    @Knork.Id(R.id.reviewTitle) TextView reviewTitle;
    @Knork.Id(R.id.reviewTopPic) ImageView reviewTopPic;
    @Knork.Id(R.id.postDetails) LinearLayout postDetails;
    @Knork.Id(R.id.postDate) TextView postDate;
    @Knork.Id(R.id.fishingStartDate) TextView fishingStartDate;
    @Knork.Id(R.id.userName) TextView userName;
    @Knork.Id(R.id.userAvatar) ImageView userAvatar;
    @Knork.Id(R.id.newComment) EditText newComment;
    @Knork.Id(R.id.btnLoadComments) Button btnLoadComments;
    @Knork.Id(R.id.btnShare) Button btnShare;
    @Knork.Id(R.id.btnComments) Button btnComments;
    @Knork.Id(R.id.sendMsg) Button btnSendComment;
    @Knork.Id(R.id.btnRateUp) TextView rateUp;
    @Knork.Id(R.id.btnRateDown) TextView rateDown;
    @Knork.Id(R.id.readUser) Button readUser;

    /**
     * Holds this activity so anonymous listeners and dialogs can start activities and format dates
     * with it.
     */
    private Context _context;
    private Post post;
    /**
     * Set when the user posts a comment, so onBackPressed adds the post's updated counts to the
     * result.
     */
    private boolean postChanged = false;
    /**
     * Read from the intent; when true, addComments2 scrolls to the bottom after the first comments
     * are shown.
     */
    private boolean scrollDown = false;
    /**
     * Every picture id from the post and its catches, in display order, handed to the picture
     * viewer when a thumbnail is tapped.
     */
    private ArrayList<String> picsAll = new ArrayList<String>();
    /**
     * Ids of the first picture of each shown comment, shared by all comment picture click
     * handlers.
     */
    private ArrayList<String> commentsPics;
    /**
     * Stays null unless a SubscribeToNewUser event matches this post's author; onBackPressed then
     * returns it.
     */
    private String subscribeToUserId = null;
    /**
     * Id from the intent; PostInfoEvent handling ignores events whose post has a different id.
     */
    private String postId;

    public static final int REQUEST_CODE = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _context = this;
        setContentView(R.layout.activity_review);
        // Injection looks up ids in the decor view, so it must follow setContentView and come
        // before any bound field is used.
        Knork.inject(getWindow().getDecorView(),this);

        // Stays hidden until a PostInfoEvent has filled in the post details.
        postDetails.setVisibility(View.GONE);
        commentsPics = new ArrayList<String>();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        scrollDown = getIntent().getBooleanExtra("scrollDown", false);

        // Starts disabled because the comment field is empty; the watcher below keeps it in step
        // with the text.
        btnSendComment.setEnabled(false);

        // Send button is only enabled while the comment field has text
        newComment.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {           }
            public void  beforeTextChanged (CharSequence s, int start, int count, int after) {                                        }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length() == 0){
                    btnSendComment.setEnabled(false);
                } else {
                    btnSendComment.setEnabled(true);
                }
            }
        });

        // The post is fetched asynchronously; nothing is shown until
        // onEventMainThread(PostInfoEvent) receives it.
        postId = getIntent().getStringExtra("postId");
        loadPostInfo(postId);

        FishApp.gaEvent("UX","show", "");
    }

    @Override
    public void onDestroy() {
        Knork.reset(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Dropping focus on resume keeps the comment field from taking focus by itself when the
        // screen returns.
        newComment.clearFocus();
    }

    // Shows the +1 / -1 rating dialog unless the user has already rated this post
    @Knork.On({R.id.btnRateUp, R.id.btnRateDown})
    public void rateReview(View v) {
        // A __rated value of 1 means this user has already rated the post, so nothing happens; any
        // other value opens the dialog.
        if(post.__rated != 1) {
            Dialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
                @Override
                protected void onBuildDone(Dialog dialog) {
                    // The buttons are looked up in the dialog's own layout, and each listener is
                    // set only if that id exists there.
                    dialog.layoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

                    TextView rateUp = (TextView)dialog.findViewById(R.id.btnRateUp);
                    if(rateUp != null) {
                        rateUp.setText("+1");
                        rateUp.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Sends the vote and updates the local post right away, so
                                // showRate can redraw from the post without another fetch.
                                Jobs.rateReview(post._id, 1);
                                post.rateReview(1);

                                showRate();
                                dialog.cancel();
                            }
                        });
                    }

                    TextView rateDown = (TextView)dialog.findViewById(R.id.btnRateDown);
                    if(rateDown != null) {
                        rateDown.setText("-1");
                        rateDown.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Jobs.rateReview(post._id, -1);
                                post.rateReview(-1);

                                showRate();
                                dialog.cancel();
                            }
                        });
                    }
                }
            };

            // The content layout must be set before the fragment is created, since onBuildDone
            // looks up the buttons in it.
            builder.contentView(R.layout.dialog_rate_review);

            DialogFragment fragment = DialogFragment.newInstance(builder);
            fragment.show(getSupportFragmentManager(), null);
        }
    }

    @Knork.On({R.id.userName, R.id.userAvatar})
    public void showProfile(View v) {
        // A post without an author opens no profile.
        if(post.__user != null) {
            Intent intent = new Intent(this, ProfileActivity.class);
            intent.putExtra("userId", post.__user._id);
            startActivity(intent);
        }
    }

    @Knork.On(R.id.btnShare)
    public void sharePost(View v) {
        Share.sharePost(this, post);
    }

    @Knork.On(R.id.btnComments)
    public void onBtnComment(View v) {
        scrollCommentsDown(50);
    }

    @Knork.On(R.id.sendMsg)
    public void sendComment(View v) {
        // Users who cannot write get an error dialog instead and nothing is sent.
        if(FishApp.isCanWrite()) {
            String commentMsg = newComment.getText().toString();
            Comment c = new Comment(commentMsg, FishApp.getMe());

            // The comment row is added and the count raised locally before the server job is
            // queued, so the screen updates without waiting for a reply.
            newComment.setText("");

            addCommentView(c);
            scrollCommentsDown(50);

            Jobs.newPostComment(post._id, commentMsg);
            postChanged = true;
            post.cnt.comments +=1;
            showCommentsCount();
            FishApp.gaEvent("UX","click", "new_comment");
        } else {
            DialogBox.error(getSupportFragmentManager(), "Необходимо подтвердить email, чтобы иметь возможность оставлять комментарии.");
        }
    }

    @Knork.On(R.id.btnLoadComments)
    public void onBtnLoadComments(View v) {
        // The number of rows already shown is the offset for the next page; for example, with 10
        // rows shown the request starts at 10.
        int loadedComments = commentsList2.getChildCount();

        NetApi.postCommenstList(this, post._id, loadedComments, new NetApi.PostCommentsCallback() {
            @Override
            public void onSuccess(List<Comment> list) {
                // Each result is inserted at the top, so a page [A, B] ends up as B above A above
                // the older rows.
                for (int i = 0; i < list.size(); i++) {
                    addCommentView(list.get(i), true);
                }

                // Recomputes how many comments are still hidden once the page is added.
                fixLoadCommentBtn();
            };
        });
    }

    @Knork.On(R.id.readUser)
    public void readUserClick(View v) {
        // The button is hidden only when the matching SubscribeToNewUser event arrives.
        Jobs.subscribeToUser(post.__user._id);
    }

    public void onEventMainThread(SubscribeToNewUser ev) {
        // Matches the event's user id to this post's author ignoring case; events for other users
        // are ignored.
        if(post != null && post.__user != null && post.__user._id.equalsIgnoreCase(ev.userId)) {
            readUser.setVisibility(View.GONE);
            subscribeToUserId = ev.userId;
        }
    }

    public void onEventMainThread(PostInfoEvent ev) {
        // Drops events that carry no post or belong to another post id.
        if(ev.post != null &&  postId.equalsIgnoreCase(ev.post._id)) {

            if(loadingBlock != null) loadingBlock.setVisibility(View.GONE);

            post = ev.post;

            getSupportActionBar().setTitle("Отчет пользователя");

            // The two post types keep title, start time and header picture in different fields;
            // other types leave these views as they are.
            if(post.type == Constant.STREAM_OBJ_REVIEW) {
                reviewTitle.setText(post.fishingTitle);
                // Multiplying by 1000L makes the product a long, so a seconds value like
                // 1,500,000,000 becomes 1,500,000,000,000 ms without int overflow.
                fishingStartDate.setText(DateUtils.formatDateTime(FishApp.getInstance(), post.fishingStart*1000L, 0));
                if(reviewTopPic != null && post.fishingPic != null && !post.fishingPic.contentEquals("")) {
                    Ion.with(reviewTopPic)
                            .load(Constant.IMG_STREAM_FULL_WIDTH + post.fishingPic);
                }
            } else
            if(post.type == Constant.STREAM_OBJ_REVIEW3) {
                reviewTitle.setText(post.title);
                fishingStartDate.setText(DateUtils.formatDateTime(FishApp.getInstance(), post.dtStart*1000L, 0));
                if(reviewTopPic != null && post.titlePic != null && !post.titlePic.contentEquals("")) {
                    Ion.with(reviewTopPic)
                            .load(Constant.IMG_STREAM_FULL_WIDTH + post.titlePic);
                }
            }

            if(post.__user != null) {
                userName.setText(post.__user.name);
                Ion.with(userAvatar)
                        .load(Constant.IMG_AVATAR + post.__user.avatar);

                // The subscribe button shows only when the author is not the current user and is
                // not yet followed.
                if(!FishApp.getMe()._id.equalsIgnoreCase(post.__user._id) &&
                        post.__user.__subscribed != 1) {
                    readUser.setVisibility(View.VISIBLE);
                } else {
                    readUser.setVisibility(View.GONE);
                }
            }

            // Relative time with minute resolution; posts older than two days show a date instead
            // of "ago" text.
            postDate.setText(DateUtils.getRelativeDateTimeString(_context, post.dt*1000L, DateUtils.MINUTE_IN_MILLIS, DateUtils.DAY_IN_MILLIS*2, 0));

            if(post.msg != null && !post.msg.contentEquals("")) {
                postMsg.setVisibility(View.VISIBLE);
                postMsg.setText(post.msg);
            } else {
                postMsg.setVisibility(View.GONE);
            }

            // Tracks whether the post or any catch has pictures; the picture strip is hidden if
            // none do.
            boolean picsAdded = false;
            if(post.pics != null && post.pics.size() > 0) {
                addPics(post.pics);
                picsAdded = true;
            }

            // Each catch adds its row, and its pictures go into the same strip and into picsAll
            // after the post's own pictures.
            if(post.fishingCatch != null && post.fishingCatch.size() > 0) {
                for(int i=0; i<post.fishingCatch.size(); i++) {
                    FishingCatch c = post.fishingCatch.get(i);
                    addCatch(c);

                    if(c.pics != null && c.pics.size() > 0) {
                        addPics(c.pics);

                        picsAdded = true;
                    }
                };
            }

            if(!picsAdded) {
                postPics.setVisibility(View.GONE);
            }

            // These run after post is set because each reads its counts; addComments2 also updates
            // the load button.
            showCommentsCount();
            showRate();
            addComments2(post);

            postDetails.setVisibility(View.VISIBLE);
        }
    }

    private void loadPostInfo(String postId) {
        Jobs.getPost(postId);
    }

    private void addCommentView(Comment c) {
        addCommentView(c, false);
    }


    /**
     * Builds one comment row; toTop inserts it at index 0 for older pages, otherwise it is
     * appended.
     */
    private void addCommentView(Comment c, boolean toTop) {
        View view = getLayoutInflater().inflate(R.layout.row_comment, null);
        TextView userName = (TextView)view.findViewById(R.id.userName);
        ImageView userAvatar = (ImageView)view.findViewById(R.id.userAvatar);
        TextView commentMsg = (TextView)view.findViewById(R.id.commentMsg);
        TextView commentDate = (TextView)view.findViewById(R.id.commentDate);
        ImageView commentPic = (ImageView)view.findViewById(R.id.commentPic);

        if(c.__user != null) {
            Ion.with(userAvatar).load(Constant.IMG_AVATAR + c.__user.avatar);
            userName.setText(c.__user.name);
        }

        if(c.msg != null) {
            commentMsg.setText(c.msg);
        } else {
            commentMsg.setVisibility(View.GONE);
        }

        // Only a comment's first picture is shown; tapping it passes commentsPics as it is at that
        // moment, including pictures of comments added later.
        if(c.pics != null && c.pics.size() >  0) {
            final String picId = c.pics.get(0);
            commentPic.setVisibility(View.VISIBLE);
            Ion.with(commentPic).load(Constant.IMG_STREAM_HALF_WIDTH + picId);

            commentsPics.add(picId);

            commentPic.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(_context, PictureViewerActivity.class);
                    intent.putStringArrayListExtra("pics", commentsPics);
                    intent.putExtra("selectedPic", picId);
                    _context.startActivity(intent);
                }
            });
        } else {
            commentPic.setVisibility(View.GONE);
        }


        // Same relative time format as the post date: minute resolution, switching to a date after
        // two days.
        commentDate.setText(DateUtils.getRelativeDateTimeString(_context, c.dt*1000L, DateUtils.MINUTE_IN_MILLIS, DateUtils.DAY_IN_MILLIS*2, 0));

        view.setTag(c);

        if(toTop)
            commentsList2.addView(view, 0);
        else
            commentsList2.addView(view);
    }

    /**
     * Posting with a delay lets the layout measure rows added just before, so the scroll reaches
     * the real bottom; the null check covers views already reset.
     */
    private void scrollCommentsDown(int delay) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(scrollView != null)
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        }, delay);
    }


    /**
     * Only comments embedded in the post are shown here; older ones come through the load button.
     */
    private void addComments2(Post p) {
        if(p.__comments != null) {
            for (int i = 0; i < p.__comments.size(); i++) {
                Comment c = p.__comments.get(i);
                addCommentView(c);
            }
        }

        fixLoadCommentBtn();

        if(scrollDown) {
            Log.d(TAG, "Scroll down");
            scrollCommentsDown(500);
        }
    }

    // Shows the "load more" button with the number of comments not yet displayed
    private void fixLoadCommentBtn() {
        // For example, 5 rows shown with a total of 12 makes the button offer 7 more; when the
        // rows reach the total the button is hidden.
        int displayCommentsCount = commentsList2.getChildCount();
        Log.d(TAG, "Comments: "+displayCommentsCount);

        if(displayCommentsCount < post.cnt.comments) {
            btnLoadComments.setVisibility(View.VISIBLE);
            btnLoadComments.setText("еще " + (post.cnt.comments - displayCommentsCount) + " комментариев");
        } else {
            btnLoadComments.setVisibility(View.GONE);
        }
    }

    private void showRate() {
        // The sign picks the view: a rate of 0 or 3 appears on the up view, -3 on the down view.
        if(post.rate >= 0) {
            rateUp.setVisibility(View.VISIBLE);
            rateDown.setVisibility(View.GONE);
            rateUp.setText(String.valueOf(post.rate));
        } else {
            rateUp.setVisibility(View.GONE);
            rateDown.setVisibility(View.VISIBLE);
            rateDown.setText(String.valueOf(post.rate));
        }
    }

    private void showCommentsCount() {
        // A count of zero leaves the button label empty instead of showing 0.
        if(post.cnt.comments > 0) {
            btnComments.setText(String.valueOf(post.cnt.comments));
        } else {
            btnComments.setText("");
        }
    }

    /**
     * Each picture becomes a 70dp square thumbnail with a 4dp right margin; its id is kept as the
     * view tag and read back on click.
     */
    private void addPics(List<String> pics) {
        picsAll.addAll(pics);

        for(int i=0; i<pics.size(); i++){
            ImageView imageView = new ImageView(getApplicationContext());
            int px = FishApp.dipInPixel(70);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(px, px);
            lp.setMargins(0, 0, FishApp.dipInPixel(4), 0);
            imageView.setLayoutParams(lp);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Ion.with(imageView)
                    .load(Constant.IMG_STREAM_HALF_WIDTH + pics.get(i));

            imageView.setTag(pics.get(i));

            postPics.addView(imageView);

            imageView.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String picId = (String)v.getTag();
                    final String postId = post._id;

                    Log.d(TAG, "Pic " + picId + " / post "+postId);

                    Intent intent = new Intent(_context, PictureViewerActivity.class);
                    // The viewer gets a copy of picsAll with the tapped id as the selected
                    // picture.
                    intent.putStringArrayListExtra("pics", new ArrayList<String>(picsAll));
                    intent.putExtra("selectedPic", picId);
                    _context.startActivity(intent);
                }
            });
        }
    }

    private void addCatch(FishingCatch fish) {
        View v =  LayoutInflater.from(this)
                .inflate(R.layout.row_catch_item, null);

        TextView fishName = (TextView)v.findViewById(R.id.fishName);
        TextView fishCount = (TextView)v.findViewById(R.id.fishCount);
        TextView fishWeight = (TextView)v.findViewById(R.id.fishWeight);
        TextView fishBait = (TextView)v.findViewById(R.id.fishBait);
        TextView fishGetIt = (TextView)v.findViewById(R.id.fishGetIt);
        TextView fishDesc = (TextView)v.findViewById(R.id.fishDesc);

        // Weight and count are written only when positive; otherwise the row keeps the layout's
        // default text.
        if(fish.weight > 0) {
            fishWeight.setText(String.valueOf(fish.weight) + " кг");
        }

        if(fish.count > 0) {
            fishCount.setText(String.valueOf(fish.count) + " шт");
        }

        if(fish.msg != null && fish.msg.length() > 0) {
            fishDesc.setText(fish.msg);
        } else {
            fishDesc.setVisibility(View.GONE);
        }

        // getit equal to 1 means the fish was kept; every other value is shown as released.
        if(fish.getit == 1) {
            fishGetIt.setText("забрали");
        } else {
            fishGetIt.setText("выпустили");
        }

        // Fish and bait names are looked up from their ids in the Attributes store.
        fishName.setText(Attributes.getStrAttrById(fish.fishId));
        fishBait.setText(Attributes.getStrAttrById(fish.baitId));

        reviewCatch.addView(v);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            // The toolbar home button goes through onBackPressed so the result intent is set there
            // too.
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        // The result is always RESULT_OK; the post extras are present only when postChanged is
        // true, so the caller must check for each key.
        Intent returnIntent = new Intent();
        if(postChanged) {
            returnIntent.putExtra("postId", post._id);
            returnIntent.putExtra("likesCount", post.cnt.likes);
            returnIntent.putExtra("isLiked", post.__isLiked);
            returnIntent.putExtra("commentCount", post.cnt.comments);
        }

        if(subscribeToUserId != null) {
            returnIntent.putExtra("subscribeToUserId", subscribeToUserId);
        }

        setResult(RESULT_OK, returnIntent);
        super.onBackPressed();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registering here and unregistering in onStop means events posted while the activity is
        // stopped do not reach these handlers.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Only logs the event; the screen is not changed.
     */
    public void onEvent(PostLikedEvent ev) {
        Log.d("", "Post liked");
    }
}
