/*
 * Shows a user's profile header above a two-tab pager of user lists, and offers a menu action that
 * opens a chat with that user. onCreate reads the user id, sets up the pager and toolbar, and
 * calls loadProfile, which sends a JSON query to the user API with Ion. A successful result is not
 * applied directly: it is posted as a sticky User event. onEventMainThread picks that event up
 * while the activity is registered between onStart and onStop, fills the header, stores the
 * profile and invalidates the menu, so onPrepareOptionsMenu can show the first menu item.
 */
package com.teltevia.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltevia.android.util.Constant;
import com.teltevia.android.FishApp;
import com.teltevia.android.R;
import com.teltevia.android.adapter.ProfileViewPager;
import com.teltevia.android.fragment.UsersListFragment;
import com.teltevia.android.net.model.QUserGet;
import com.teltevia.android.net.model.User;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.rey.material.widget.TabPageIndicator;

import de.greenrobot.event.EventBus;

import trikita.knork.Knork;

public class ProfileActivity extends AppCompatActivity {

    private static final String TAG = "ProfileActivity";

    private ProfileFragmentPagerAdapter pagerAdapter;
    private ProfileViewPager vp;
    private TabPageIndicator tpi;
    private Context context;

    @Knork.Id(R.id.profileInfo)
    RelativeLayout profileInfo;

    @Knork.Id(R.id.userAvatar)
    ImageView userAvatar;

    @Knork.Id(R.id.userName)
    TextView userName;

    @Knork.Id(R.id.userTopImage)
    ImageView userTopImage;

    /**
     * Null until a matching User event arrives; while it is null the first menu item stays hidden
     * and the chat action does nothing.
     */
    private User profile = null;

    /**
     * Taken from the "userId" intent extra; it is passed to each tab's fragment and used to filter
     * User events.
     */
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        Knork.inject(getWindow().getDecorView(), this);
        context = this;

        // INVISIBLE rather than GONE, so the header keeps its space while it is empty until the
        // profile arrives.
        profileInfo.setVisibility(View.INVISIBLE);

        vp = (ProfileViewPager) findViewById(R.id.main_vp);
        tpi = (TabPageIndicator) findViewById(R.id.main_tpi);
        pagerAdapter = new ProfileFragmentPagerAdapter(getSupportFragmentManager());

        vp.setAdapter(pagerAdapter);
        // Binds the tab indicator to the pager, starting on the first tab.
        tpi.setViewPager(vp, 0);
        vp.setCurrentItem(0);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        this.userId = getIntent().getStringExtra("userId");
        loadProfile();

        FishApp.gaEvent("UX", "show", "ProfileActivity");
    }

    /**
     * Sends {"options":{"unescape":1,"dateAsLong":1},"_id":userId} with the API token header,
     * bypassing Ion's cache. On failure a network toast is shown; when r.e is not 0 a server toast
     * is shown; r.e of 0 with no user object does nothing, so the header stays hidden.
     */
    public void loadProfile() {
        JsonObject queryOptions = new JsonObject();
        queryOptions.addProperty("unescape", 1);
        queryOptions.addProperty("dateAsLong", 1);

        JsonObject q = new JsonObject();
        q.add("options", queryOptions);
        q.addProperty("_id", userId);

        Ion.with(this)
                .load(Constant.QAPI_USER_GET)
                .noCache()
                .setHeader("access-token", FishApp.apiToken())
                .setJsonObjectBody(q)
                .as(new TypeToken<QUserGet>() {})
                .setCallback(new FutureCallback<QUserGet>() {
                    @Override
                    public void onCompleted(Exception e, QUserGet r) {
                        if (e != null) {
                            Toast.makeText(context, "Network error!", Toast.LENGTH_LONG).show();
                        }
                        else {
                            if (r.e == 0) {
                                if (r.o != null) {
                                    // The user goes out on the bus, so every registered User
                                    // subscriber gets it. It is sticky, so a screen stopped
                                    // meanwhile gets it when it starts again; this screen applies
                                    // it only if the id matches.
                                    EventBus.getDefault().postSticky(r.o);
                                }
                            } else {
                                Toast.makeText(context, "Server error!", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
    }

    public void onEventMainThread(User user) {
        // Ids are compared ignoring case; User events for anyone else are ignored.
        if (user._id.equalsIgnoreCase(userId)) {
            userName.setText(user.name);
            // The avatar and top image are loaded only when their ids are set, so the layout
            // defaults remain otherwise.
            if (user.avatar != null) {
                Ion.with(userAvatar).load(Constant.IMG_AVATAR + user.avatar);
            }
            if (user.pagePhoto != null) {
                Ion.with(userTopImage).load(Constant.IMG_ORIG + user.pagePhoto);
            }
            profileInfo.setVisibility(View.VISIBLE);

            profile = user;

            // Causes onPrepareOptionsMenu to run again now that the profile is known.
            invalidateOptionsMenu();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // registerSticky delivers the latest sticky User at once, so a profile posted while the
        // screen was stopped is applied when it starts again.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_profile, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The first menu item is shown only for someone other than the current user, and only once
        // the profile has loaded.
        if (menu != null && menu.size() > 0) {

            if (!FishApp.getMe()._id.equalsIgnoreCase(userId) && profile != null) {
                menu.getItem(0).setVisible(true);
            }
            else {
                menu.getItem(0).setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home and the chat action both report the item as handled, even when no chat is opened.
        boolean result = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_open_chat:
                if (profile != null) {
                    Intent intent = new Intent(context, ChatMessagesActivity.class);
                    intent.putExtra("userId", profile._id);
                    intent.putExtra("chatName", profile.name);
                    startActivity(intent);
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }


    /**
     * Creates each tab's UsersListFragment on first request, passing the user id and the tab
     * position, and returns the same instance afterwards; the number of tabs comes from the titles
     * array.
     */
    private class ProfileFragmentPagerAdapter extends FragmentPagerAdapter {
        private final String[] tabs = {"Друзья", "Читатели"};

        private UsersListFragment[] ul = new UsersListFragment[3];

        public ProfileFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
            ul[0] = null;
            ul[1] = null;
            ul[2] = null;
        }

        @Override
        public Fragment getItem(int position) {
            if (ul[position] == null) {
                ul[position] = UsersListFragment.newInstance(userId, position);
            }
            return ul[position];
        }

        @Override
        public int getCount() { return tabs.length; }

        @Override
        public CharSequence getPageTitle(int position) { return tabs[position]; }
    }
}
