/*
 * Shows one feed post with its author, text, pictures, link preview, video thumbnail, likes and
 * comments, and lets the user like, share, comment and subscribe to the author. onCreate hides the
 * details, reads the post id from the intent and asks Jobs to fetch the post. The result arrives
 * as a PostInfoEvent on the EventBus, which is registered between onStart and onStop, and only
 * that handler sets the post field and fills the views. Likes and new comments are applied to the
 * local post at once, sent through Jobs, and mark postChanged. onBackPressed hands the changed
 * counters and any new subscription back to the caller as the activity result.
 */
package com.teltevia.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.teltevia.android.net.model.Post;
import com.teltevia.android.util.DialogBox;
import com.teltevia.android.util.Share;
import com.koushikdutta.ion.Ion;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import trikita.knork.Knork;

public class PostActivity extends AppCompatActivity {

    public static final int REQUEST_CODE = 101;

    private static final String TAG = "PostActivity";

    private Context _context;
    /**
     * Null until a PostInfoEvent with a matching id arrives; the like, share, comment and profile
     * handlers and fixLoadCommentBtn all read it.
     */
    private Post post;

    /**
     * Each field annotated with Knork.Id is filled from the view with that id when onCreate calls
     * Knork.inject.
     */
    @Knork.Id(R.id.postDetails)
    LinearLayout postDetails;

    @Knork.Id(R.id.loadingBlock)
    LinearLayout loadingBlock;

    @Knork.Id(R.id.userName)
    TextView userName;

    @Knork.Id(R.id.userAvatar)
    ImageView userAvatar;

    @Knork.Id(R.id.postDate)
    TextView postDate;

    @Knork.Id(R.id.postMsg)
    TextView postMsg;

    @Knork.Id(R.id.postPics)
    LinearLayout postPics;

    @Knork.Id(R.id.resImage)
    ImageView resImage;

    @Knork.Id(R.id.resTitle)
    TextView resTitle;

    @Knork.Id(R.id.resDescription)
    TextView resDesc;

    @Knork.Id(R.id.resHost)
    TextView resHost;

    @Knork.Id(R.id.resBlock)
    RelativeLayout resBlock;

    @Knork.Id(R.id.btnLikes)
    Button btnLikes;

    @Knork.Id(R.id.btnShare)
    Button btnShare;

    @Knork.Id(R.id.btnLoadComments)
    Button btnLoadComments;

    @Knork.Id(R.id.newComment)
    EditText newComment;

    @Knork.Id(R.id.commentsList2)
    LinearLayout commentsList2;

    @Knork.Id(R.id.btnComments)
    Button btnComments;

    @Knork.Id(R.id.sendMsg)
    Button btnSendComment;

    @Knork.Id(R.id.vidBlock)
    RelativeLayout vidBlock;

    @Knork.Id(R.id.vidImage)
    ImageView vidImage;

    @Knork.Id(R.id.readUser)
    Button readUser;

    @Knork.Id(R.id.scrollView)
    ScrollView scrollView;

    /**
     * Picture ids of every comment row built so far, in build order, not screen order: rows
     * inserted at the top by older-comment loads still append here. The whole list goes to the
     * picture viewer so it can page through all comment pictures.
     */
    private ArrayList<String> commentsPics;

    /**
     * Set by a like or a sent comment; only when true does onBackPressed put the post id and
     * counters into the result.
     */
    private boolean postChanged = false;
    /**
     * Taken from the "scrollDown" intent extra; when true, addComments2 scrolls to the bottom
     * after the first batch of comments is added.
     */
    private boolean scrollDown = false;

    private String postId;
    /**
     * Id of an author followed while this screen was open, returned to the caller; null means no
     * subscription happened here.
     */
    private String subscribeToUserId = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _context = this;
        setContentView(R.layout.activity_post);
        // Must come after setContentView, because the annotated views only exist once the layout
        // is inflated.
        Knork.inject(getWindow().getDecorView(), this);

        // The details stay hidden and the loading block stays visible until the PostInfoEvent
        // handler fills the views and swaps them.
        postDetails.setVisibility(View.GONE);

        commentsPics = new ArrayList<>();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        this.scrollDown = getIntent().getBooleanExtra("scrollDown", false);

        // Starts disabled because the comment box starts empty; the watcher below enables the
        // button from then on.
        btnSendComment.setEnabled(false);
        newComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the length is checked, so text made only of spaces still enables sending;
                // for example typing " " gives length 1 and enables the button.
                if (s.length() == 0)
                    btnSendComment.setEnabled(false);
                else
                    btnSendComment.setEnabled(true);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The same id is used later to ignore PostInfoEvents for other posts; the fetch itself is
        // asynchronous, and its result comes back through the bus.
        postId = getIntent().getStringExtra("postId");
        loadPostInfo(postId);

        FishApp.gaEvent("UX", "show", "PostActivity");
    }

    @Override
    public void onDestroy() {
        // Releases the Knork bindings before the activity is torn down.
        Knork.reset(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Clears the comment box's focus each time the screen resumes.
        newComment.clearFocus();
    }

    @Knork.On(R.id.btnLikes)
    public void onPostLike(View v) {
        // The local post flips its like state and the button is redrawn before Jobs.postLike sends
        // the change to the server.
        postChanged = true;
        post.clickLikes();
        showLike();

        Jobs.postLike(post._id);
    }

    @Knork.On({R.id.userName, R.id.userAvatar})
    public void showProfile(View v) {
        // Does nothing when the post has no author object.
        if (post.__user != null) {
            Intent intent = new Intent(PostActivity.this, ProfileActivity.class);
            intent.putExtra("userId", post.__user._id);
            startActivity(intent);
        }
    }

    @Knork.On(R.id.btnShare)
    public void sharePost(View v) { Share.sharePost(this, post); }

    @Knork.On(R.id.btnComments)
    public void onBtnComment(View v) {
        // Goes through scrollCommentsDown, so the scroll runs 50 ms later, after the current UI
        // pass.
        scrollCommentsDown(50);
    }

    @Knork.On(R.id.sendMsg)
    public void sendComment(View v) {
        // When FishApp.isCanWrite() is false, nothing is sent and an error dialog about email
        // confirmation is shown instead.
        if (FishApp.isCanWrite()) {
            String commentMsg = newComment.getText().toString();

            // The comment is built locally with the current user as author and shown at the bottom
            // immediately, before the server has received it.
            Comment c = new Comment(commentMsg, FishApp.getMe());
            newComment.setText("");
            addCommentView(c);

            scrollCommentsDown(50);

            Jobs.newPostComment(post._id, commentMsg);
            postChanged = true;
            // The total grows by one because the shown row count also grew by one, so
            // fixLoadCommentBtn's difference stays right: with 3 of 10 shown, sending gives 4 of
            // 11, still 7 left to load.
            post.cnt.comments += 1;
            showCommentsCount();

            FishApp.gaEvent("UX", "click", "new_comment");
        }
        else {
            DialogBox.error(getSupportFragmentManager(), "Необходимо подтвердить email, чтобы иметь возможность оставлять комментарии.");
        }
    }

    @Knork.On(R.id.btnLoadComments)
    public void onBtnLoadComments(View v) {
        // The number of rows already shown, including locally added ones, is the offset for the
        // next page; with 5 rows shown, the request starts at 5.
        int loadedComments = commentsList2.getChildCount();
        NetApi.postCommenstList(this, post._id, loadedComments, new NetApi.PostCommentsCallback() {
            @Override
            public void onSuccess(List<Comment> list) {
                for (int i = 0; i < list.size(); i++) {
                    // Each returned comment is inserted at index 0, so a page [a, b, c] ends up
                    // shown as c, b, a above the existing rows.
                    addCommentView(list.get(i), true);
                }
                fixLoadCommentBtn();
            }
        });
    }

    @Knork.On(R.id.readUser)
    public void readUserClick(View v) {
        // Only the request is sent here; the subscribe button is hidden when the matching
        // SubscribeToNewUser event arrives.
        Jobs.subscribeToUser(post.__user._id);
    }

    /**
     * Ignores the event until the post and its author are loaded, and ignores events for other
     * users; otherwise it records the id so onBackPressed can return it.
     */
    public void onEventMainThread(SubscribeToNewUser ev) {
        if (post != null && post.__user != null) {
            if (post.__user._id.equalsIgnoreCase(ev.userId)) {
                readUser.setVisibility(View.GONE);
                this.subscribeToUserId = ev.userId;
            }
        }
    }

    public void onEventMainThread(PostInfoEvent ev) {
        if (ev.post != null) {
            // Ids are compared ignoring case, and events for any other post are dropped, so other
            // post loads never fill this screen.
            if (postId.equalsIgnoreCase(ev.post._id)) {
                loadingBlock.setVisibility(View.GONE);

                post = ev.post;

                getSupportActionBar().setTitle("Запись в ленте");

                if (post.__user != null) {
                    userName.setText(post.__user.name);
                    Ion.with(userAvatar).load(Constant.IMG_AVATAR + post.__user.avatar);

                    // The subscribe button is shown only when the author is someone else and
                    // __subscribed is not 1; any other value counts as not subscribed.
                    if (!FishApp.getMe()._id.equalsIgnoreCase(post.__user._id) && post.__user.__subscribed != 1) {
                        readUser.setVisibility(View.VISIBLE);
                    }
                    else {
                        readUser.setVisibility(View.GONE);
                    }
                }

                // post.dt is in seconds and is widened to long before multiplying: 1,500,000,000 ×
                // 1000 would overflow an int. The date is shown relative to now at minute
                // resolution for times up to two days old, and as an absolute date beyond that.
                postDate.setText(DateUtils.getRelativeDateTimeString(_context, post.dt * 1000L, DateUtils.MINUTE_IN_MILLIS, DateUtils.DAY_IN_MILLIS * 2, 0));

                // An empty or null message hides the text view completely instead of leaving a
                // blank line.
                if (post.msg != null && ! post.msg.contentEquals("")) {
                    postMsg.setVisibility(View.VISIBLE);
                    postMsg.setText(post.msg);
                }
                else
                    postMsg.setVisibility(View.GONE);

                if (post.pics != null && post.pics.size() > 0)
                    addPics(post.pics);
                else
                    postPics.setVisibility(View.GONE);

                // A link preview needs both a non-empty resource id and its loaded details; the
                // preview image is loaded by the resource id, and only when the details report at
                // least one image.
                if (post.res != null && !post.res.isEmpty() && post.__res != null) {
                    resBlock.setVisibility(View.VISIBLE);
                    resTitle.setText(post.__res.title);
                    resDesc.setText(post.__res.description);
                    resHost.setText(post.__res.resHost);
                    if (post.__res.images > 0) {
                        resImage.setVisibility(View.VISIBLE);
                        Ion.with(resImage).load(Constant.IMG_EXT_RESOURCE0 + post.res);
                    }
                    else {
                        resImage.setVisibility(View.GONE);
                    }

                    resBlock.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Checks the details again at click time before opening their URL in
                            // an external viewer.
                            if (post.__res != null) {
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(post.__res.resUrl));
                                startActivity(i);
                            }
                        }
                    });
                }
                else {
                    resBlock.setVisibility(View.GONE);
                }

                if (post.vids != null && post.vids.size() > 0) {
                    int show = View.GONE;
                    // Video entries have the form "<provider>#<videoId>"
                    String[] v = post.vids.get(0).split("#");
                    // Only the first video entry is used, and only the youtube provider gets a
                    // thumbnail. For example, "youtube#abc" splits into ["youtube", "abc"] and
                    // loads the thumbnail for abc, while "other#x" or an entry without '#' leaves
                    // the block hidden.
                    if (v.length > 1 && v[0].equalsIgnoreCase("youtube")) {
                        Ion.with(vidImage).load("http://img.youtube.com/vi/" + v[1] + "/hqdefault.jpg");
                        show = View.VISIBLE;
                    }

                    vidBlock.setVisibility(show);

                    // The listener is attached even when the block is hidden; it parses the first
                    // entry again and opens the watch page only for youtube entries.
                    if (vidImage != null) {
                        vidImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String[] vd = post.vids.get(0).split("#");
                                if (vd.length > 1 && vd[0].equalsIgnoreCase("youtube")) {
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse("http://www.youtube.com/watch?v=" + vd[1]));
                                    startActivity(i);
                                }
                            }
                        });
                    }
                }
                else {
                    vidBlock.setVisibility(View.GONE);
                }

                // Counters and comments are filled last, and only then is the whole details block
                // made visible.
                showLike();
                showCommentsCount();
                addComments2(post);

                postDetails.setVisibility(View.VISIBLE);
            }
        }
    }

    private void loadPostInfo(String postId) { Jobs.getPost(postId); }

    /**
     * Appends the row at the bottom; used for embedded comments and newly sent ones.
     */
    private void addCommentView(Comment c) {
        addCommentView(c, false);
    }

    /**
     * Inflates one comment row and fills it; toTop puts the row at index 0, as used for older
     * pages. The Comment is kept as the view's tag.
     */
    private void addCommentView(Comment c, boolean toTop) {
        View view = getLayoutInflater().inflate(R.layout.row_comment, null);

        TextView userName = (TextView) view.findViewById(R.id.userName);
        ImageView userAvatar = (ImageView) view.findViewById(R.id.userAvatar);
        TextView commentMsg = (TextView) view.findViewById(R.id.commentMsg);
        TextView commentDate = (TextView) view.findViewById(R.id.commentDate);
        ImageView commentPic = (ImageView) view.findViewById(R.id.commentPic);

        // Without an author the row keeps the layout's default name and avatar.
        if (c.__user != null) {
            Ion.with(userAvatar).load(Constant.IMG_AVATAR + c.__user.avatar);
            userName.setText(c.__user.name);
        }

        if (c.msg != null) {
            commentMsg.setText(c.msg);
        } else {
            commentMsg.setVisibility(View.GONE);
        }

        // Only the first picture of a comment is shown, and its id is added to the shared
        // commentsPics list.
        if (c.pics != null && c.pics.size() > 0) {
            final String picId = c.pics.get(0);
            commentPic.setVisibility(View.VISIBLE);
            Ion.with(commentPic).load(Constant.IMG_STREAM_HALF_WIDTH + picId);

            commentsPics.add(picId);

            commentPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(_context, PictureViewerActivity.class);
                    // The shared list is read when the picture is clicked, so it also holds
                    // pictures from rows built after this one.
                    intent.putStringArrayListExtra("pics", commentsPics);
                    intent.putExtra("selectedPic", picId);
                    _context.startActivity(intent);
                }
            });
        } else {
            commentPic.setVisibility(View.GONE);
        }

        // Same seconds-to-milliseconds conversion and two-day relative format as the post date.
        commentDate.setText(DateUtils.getRelativeDateTimeString(_context, c.dt * 1000L, DateUtils.MINUTE_IN_MILLIS, DateUtils.DAY_IN_MILLIS * 2, 0));

        view.setTag(c);
        if (toTop)
            commentsList2.addView(view, 0);
        else
            commentsList2.addView(view);
    }

    /**
     * Posts the scroll on a Handler after the given delay in milliseconds, and skips it if the
     * scroll view field is null by then.
     */
    private void scrollCommentsDown(int delay) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (scrollView != null)
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        }, delay);
    }

    /**
     * Appends the comments embedded in the post in their given order, then updates the load-more
     * button. It scrolls to the bottom after 500 ms only when the intent asked for that.
     */
    private void addComments2(Post p) {
        if (p.__comments != null) {
            for (int i=0; i < p.__comments.size(); i++) {
                Comment c = p.__comments.get(i);
                addCommentView(c);
            }
        }

        fixLoadCommentBtn();

        if (scrollDown) {
            Log.d(TAG, "Scroll down");
            scrollCommentsDown(500);
        }
    }

    /**
     * Compares shown rows with the post's total: with 3 shown and 10 in total the button appears
     * with the count 7; with as many shown as the total, or more, the button is hidden.
     */
    private void fixLoadCommentBtn() {
        int displayCommentsCount = commentsList2.getChildCount();
        Log.d(TAG, "Comments: " + displayCommentsCount);

        if (displayCommentsCount < post.cnt.comments) {
            btnLoadComments.setVisibility(View.VISIBLE);
            btnLoadComments.setText("еще " + (post.cnt.comments - displayCommentsCount) + " комментариев");
        } else {
            btnLoadComments.setVisibility(View.GONE);
        }
    }

    /**
     * Zero comments shows an empty label rather than "0".
     */
    private void showCommentsCount() {
        if (post.cnt.comments > 0) {
            btnComments.setText(String.valueOf(post.cnt.comments));
        } else {
            btnComments.setText("");
        }
    }

    /**
     * The post id is stored on the button under VIEWTAG_POST_ID. The content description uses the
     * liked string only when __isLiked is exactly 1, and the button text shows the like count.
     */
    private void showLike() {
        btnLikes.setTag(R.id.VIEWTAG_POST_ID, post._id);
        if (post.__isLiked == 1) {
            btnLikes.setContentDescription(_context.getResources().getString(R.string.icon_likes));
        } else {
            btnLikes.setContentDescription(_context.getResources().getString(R.string.icon_likes0));
        }
        btnLikes.setText(String.valueOf(post.cnt.likes));
    }

    /**
     * Adds one 70 dp square, center-cropped thumbnail per picture id, with a 4 dp right margin,
     * tagging each view with its id. A click opens the viewer with a copy of the whole list and
     * the tapped id selected.
     */
    private void addPics(final List<String> pics) {
        for (int i=0; i < pics.size(); i++) {
            ImageView imageView = new ImageView(getApplicationContext());
            int px = FishApp.dipInPixel(70);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(px, px);
            lp.setMargins(0, 0, FishApp.dipInPixel(4), 0);
            imageView.setLayoutParams(lp);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Ion.with(imageView).load(Constant.IMG_STREAM_HALF_WIDTH + pics.get(i));
            imageView.setTag(pics.get(i));
            postPics.addView(imageView);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String picId = (String) v.getTag();
                    String postId = post._id;

                    Log.d(TAG, "Pic " + picId + " / post " + postId);

                    Intent intent = new Intent(_context, PictureViewerActivity.class);
                    intent.putStringArrayListExtra("pics", new ArrayList<String>(pics));
                    intent.putExtra("selectedPic", picId);
                    _context.startActivity(intent);
                }
            });
        }
    }

    /**
     * The toolbar's up button goes through onBackPressed, so it returns the same result as the
     * back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onBackPressed() {
        // The result is always RESULT_OK; the post extras are added only after a like or comment,
        // and the subscription extra only when one happened.
        Intent returnIntent = new Intent();
        if (postChanged) {
            returnIntent.putExtra("postId", post._id);
            returnIntent.putExtra("likesCount", post.cnt.likes);
            returnIntent.putExtra("isLiked", post.__isLiked);
            returnIntent.putExtra("commentCount", post.cnt.comments);
        }
        if (this.subscribeToUserId != null)
            returnIntent.putExtra("subscribeToUserId", this.subscribeToUserId);

        setResult(Activity.RESULT_OK, returnIntent);

        super.onBackPressed();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while the screen is started; plain register means events posted while it
        // is stopped are not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Runs on the posting thread, as EventBus does for onEvent methods, and only logs.
     */
    public void onEvent(PostLikedEvent ev){
        Log.d(TAG, "Post liked");
    }


}
