/*
 * MainActivity runs the main screen: a navigation drawer with an account header, a toolbar that
 * can turn into a search field, and a frame container into which page fragments are swapped.
 * Drawer clicks with ids below 100 go to switchPage, which saves the outgoing page's search state
 * into leftMenuStates, restores the incoming page's title and search, and replaces the fragment;
 * higher ids go to showActivity. currentPageId is the shared state read by the options-menu
 * callbacks, the search listeners and onSaveInstanceState. onCreate must build leftMenuStates and
 * the drawer before hideSearch and the initial selection, because both depend on them.
 */
package com.teltevia.android.activity;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.teltevia.android.util.Constant;
import com.teltevia.android.FishApp;
import com.teltevia.android.R;
import com.teltevia.android.StartActivity;
import com.teltevia.android.fragment.ChatsFragment;
import com.teltevia.android.fragment.DepthsFragment;
import com.teltevia.android.fragment.MapChatsFragment;
import com.teltevia.android.fragment.StreamFragment;
import com.teltevia.android.net.Jobs;
import com.teltevia.android.net.model.QBaseResult;
import com.teltevia.android.net.model.User;
import com.teltevia.android.store.FishProvider;
import com.teltevia.android.util.Notify;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.accountswitcher.AccountHeader;
import com.mikepenz.materialdrawer.accountswitcher.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileSettingDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;
import com.mikepenz.materialdrawer.model.interfaces.Nameable;
import com.mikepenz.materialdrawer.util.DrawerImageLoader;

import java.util.HashMap;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";
    /**
     * Holds the activity itself so anonymous listeners can pass it where a Context is needed,
     * since inside them `this` is the listener.
     */
    private Context context;

    private Toolbar        toolbar;
    private FrameLayout    frameContainer;

    /**
     * Page ids double as drawer item identifiers and as keys of leftMenuStates; values below 100
     * are pages swapped into frame_container.
     */
    public static final int LMENU_STREAM           = 1;
    public static final int LMENU_STREAM_RECOMMEND = 2;

    public static final int LMENU_CHATS            = 10;

    public static final int LMENU_MAP_CHATS        = 11;
    public static final int LMENU_MAP_DEPTHS       = 12;

    /**
     * Ids of 100 and above are routed to showActivity instead of switchPage.
     */
    private static final int LMENU_SETTINGS        = 101;
    private static final int LMENU_ABOUT           = 102;

    /**
     * Intent extra naming the page to open; read in onCreate and onNewIntent, defaulting to
     * LMENU_STREAM.
     */
    public static final String BUNDLE_ACTIVE_LEFT_MENU_ITEM = "leftMenuActiveItem";
    /**
     * Bundle key under which onSaveInstanceState stores currentPageId; onCreate prefers it over
     * the intent extra.
     */
    private static final String STATE_LMENU_ITEM      = "leftMenuItem";

    private LinearLayout searchContainer;
    private EditText     toolbarSearchView;
    private ImageView    searchClearButton;

    private static final int PROFILE_SETTING    = 1;
    private AccountHeader headerResult = null;
    private Drawer        result = null;
    /**
     * Filled from FishApp.getMe() in onCreate and shown as the single account in the drawer
     * header.
     */
    final IProfile profile = new ProfileDrawerItem();
    /**
     * Stays -1 until the first switchPage; -1 has no entry in leftMenuStates, so every lookup
     * before then returns null and is skipped.
     */
    private int currentPageId                  = -1;
    /**
     * Fragments are created lazily on first visit and reused on later switches; streamFrag and
     * recommendFrag are separate StreamFragment instances told apart by setRecommend.
     */
    private StreamFragment      streamFrag     = null;
    private StreamFragment      recommendFrag  = null;
    private MapChatsFragment    mapChatsFrag   = null;
    private ChatsFragment       chatFrag       = null;
    private DepthsFragment      depthsFrag     = null;
    private User            me                 = null;

    /**
     * Per-page toolbar settings keyed by page id; only four pages have entries, and code reading
     * it must handle null for any other id.
     */
    private HashMap<Integer, LeftMenuState> leftMenuStates;

    /**
     * Per-page toolbar state: menuRes of -1 means no options menu, and searchShow/searchString
     * remember an open search across page switches.
     */
    private class LeftMenuState {
        public boolean searchShow;
        public String  searchString;
        public boolean searchEnable;
        public String  toolbarTitle;
        public int     menuRes;
        public LeftMenuState(boolean enableSearch, String title, int menuRes) {
            this.searchEnable = enableSearch;
            this.toolbarTitle = title;
            this.menuRes      = menuRes;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;

        int initMenuItem = getIntent().getIntExtra(BUNDLE_ACTIVE_LEFT_MENU_ITEM, LMENU_STREAM);
        // A saved state wins over the intent extra, so after a rotation the page shown before it
        // is restored rather than the one the intent asked for.
        if (savedInstanceState != null) {
            initMenuItem = savedInstanceState.getInt(STATE_LMENU_ITEM);
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Cleared here; switchPage sets the page title once a page is chosen.
        getSupportActionBar().setTitle("");

        frameContainer = (FrameLayout) findViewById(R.id.frame_container);

        // Routes the drawer library's image loads, such as the profile icon URI, through Ion;
        // cancel does nothing and no default placeholder is supplied.
        DrawerImageLoader.init(new DrawerImageLoader.IDrawerImageLoader() {
            @Override
            public void set(ImageView imageView, Uri uri, Drawable placeholder) {
                Ion.with(imageView).placeholder(placeholder).load(uri.toString());
            }

            @Override
            public void cancel(ImageView imageView) {
            }

            @Override
            public Drawable placeholder(Context ctx) {
                return null;
            }
        });

        // Assumes a signed-in user: the result is dereferenced with no null check.
        me = FishApp.getMe();
        profile.setEmail(me.email);
        profile.setName(me.name);
        // The icon URL is the avatar path appended to the Constant.IMG_AVATAR prefix.
        profile.setIcon(Constant.IMG_AVATAR + me.avatar);

        // The header holds the user profile plus a settings entry with identifier -101, which the
        // listener below treats as sign-out.
        headerResult = new AccountHeaderBuilder()
            .withActivity(this)
            .withTranslucentStatusBar(true)
            .withSelectionListEnabledForSingleProfile(false)
            .withProfileImagesVisible(true)
            .withHeaderBackground(R.drawable.page_photo)
            .withHeaderBackgroundScaleType(ImageView.ScaleType.CENTER_CROP)
            .withProfileImagesClickable(true)
            .addProfiles(
                profile,
                new ProfileSettingDrawerItem().withName("Выйти").withIcon(GoogleMaterial.Icon.gmd_exit_to_app).withIdentifier(-101)
            )
            .withOnAccountHeaderListener(new AccountHeader.OnAccountHeaderListener() {
                @Override
                public boolean onProfileChanged(View view, final IProfile profile, boolean b) {
                    // Sign-out clears the local user, chat and chat_msg tables and calls the
                    // sign-out endpoint. The header token is read when setHeader runs, before
                    // saveToken("") clears it, so the request still carries the old token. The
                    // callback ignores the result, so a failed request does not stop the switch to
                    // StartActivity.
                    if (profile.getIdentifier() == -101) {
                        Notify.cancelPersonMessage();
                        getContentResolver().delete(FishProvider.contentUri("user"), null, null);
                        getContentResolver().delete(FishProvider.contentUri("chat"), null, null);
                        getContentResolver().delete(FishProvider.contentUri("chat_msg"), null, null);
                        Ion.with(context)
                           .load(Constant.QAPI_LOGIN_MOBI_SIGNOUT)
                           .setHeader("access-token", FishApp.apiToken())
                           .setBodyParameter("id", "1")
                           .as(new TypeToken<QBaseResult>(){})
                           .setCallback(new FutureCallback<QBaseResult>() {
                                @Override
                                public void onCompleted(Exception e, QBaseResult r) {
                                }
                            });
                        FishApp.saveToken("");
                        Intent intent = new Intent(context, StartActivity.class);
                        startActivity(intent);
                        finish();
                    }

                    return false;
                }
            })
            .build();

        // The header background photo is optional; on a failed load the bitmap is null and the
        // default background stays.
        if (me.pagePhoto != null) {
            Ion.with(this).load(Constant.IMG_ORIG + me.pagePhoto)
              .withBitmap()
              .asBitmap()
              .setCallback(new FutureCallback<Bitmap>() {
                  @Override
                  public void onCompleted(Exception e, Bitmap b) {
                      if (b != null) {
                          headerResult.setBackground( new BitmapDrawable(getResources(), b) );
                      }
                  }
             });
        }

        // Must be filled before hideSearch and the options-menu callbacks run, since they look up
        // currentPageId here. Only the stream page has a menu resource, so only it offers search.
        leftMenuStates = new HashMap<>();
        leftMenuStates.put(LMENU_STREAM,           new LeftMenuState(true,  "Лента",           R.menu.menu_main_search));
        leftMenuStates.put(LMENU_STREAM_RECOMMEND, new LeftMenuState(false, "Рекомендовано",   -1));
        leftMenuStates.put(LMENU_CHATS,            new LeftMenuState(false, "Сообщения",       -1));
        leftMenuStates.put(LMENU_MAP_DEPTHS,       new LeftMenuState(false, "Карта глубин",    -1));

        // Item identifiers match the page constants; the about item is not checkable, so opening
        // it leaves the current page selected in the drawer.
        result = new DrawerBuilder()
                .withActivity(this)
                .withToolbar(toolbar)
                .withAccountHeader(headerResult)
                .addDrawerItems(
                        new PrimaryDrawerItem().withName("Лента").withIcon(GoogleMaterial.Icon.gmd_view_stream).withIdentifier(LMENU_STREAM),
                        new PrimaryDrawerItem().withName("Рекомендовано").withIcon(GoogleMaterial.Icon.gmd_star).withIdentifier(LMENU_STREAM_RECOMMEND),
                        new PrimaryDrawerItem().withName("Сообщения").withIcon(GoogleMaterial.Icon.gmd_message).withIdentifier(LMENU_CHATS),
                        new PrimaryDrawerItem().withName("Карта глубин").withIcon(GoogleMaterial.Icon.gmd_map).withIdentifier(LMENU_MAP_DEPTHS),
                        new DividerDrawerItem(),
                        new SecondaryDrawerItem().withName("О программе").withIcon(GoogleMaterial.Icon.gmd_help).withIdentifier(LMENU_ABOUT).withCheckable(false)
                )
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(AdapterView<?> parent, View view, int position, long id, IDrawerItem drawerItem) {
                        // Returns true only for activity ids and false for pages or non-nameable
                        // items such as the divider. Example: the about item, 102, is not below
                        // 100, so showActivity opens AboutActivity.
                        if (drawerItem != null && drawerItem instanceof Nameable) {
                            boolean closeDrawerFlag = false;
                            int pageId = drawerItem.getIdentifier();
                            // ids below 100 are pages, the rest open separate activities
                            if (pageId < 100) {
                                switchPage(pageId);
                            } else {
                                showActivity(pageId);
                                closeDrawerFlag = true;
                            }

                            return closeDrawerFlag;
                        }
                        return false;
                    }
                })
                .withOnDrawerNavigationListener(new Drawer.OnDrawerNavigationListener() {
                    // This fires when the toolbar shows the up arrow, which happens only in search
                    // mode because switchToSearch disables the drawer indicator. Leaving search on
                    // the stream page also clears its filter by passing null.
                    @Override
                    public boolean onNavigationClickListener(View view) {
                        hideSearch();
                        if (currentPageId == LMENU_STREAM && streamFrag != null) {
                            streamFrag.searchPosts(null);
                        }
                        return true;
                    }
                })
                .build();

        searchContainer = (LinearLayout) findViewById(R.id.search_container);
        toolbarSearchView = (EditText) findViewById(R.id.search_view);
        searchClearButton = (ImageView) findViewById(R.id.search_clear);
        toolbarSearchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is shown only while the field holds text.
                if (s.length() > 0) {
                    searchClearButton.setVisibility(View.VISIBLE);
                } else {
                    searchClearButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        toolbarSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action is consumed; other actions return false and
                // get default handling. Only the stream page acts on the query, and on other pages
                // the keyboard just closes.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideSearchKeyboard();
                    // Search
                    String searchString = toolbarSearchView.getText().toString();
                    if (currentPageId == LMENU_STREAM && streamFrag != null) {
                        streamFrag.searchPosts(searchString);
                    }
                    handled = true;
                }
                return handled;
            }
        });
        searchClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing keeps search open and refocuses the field so the user can type again at
                // once.
                toolbarSearchView.setText("");
                showSearchKeyboard();
            }
        });
        // Starts with search hidden. It must follow the drawer build because hideSearch uses the
        // drawer toggle; currentPageId is still -1 here, so no page state changes.
        hideSearch();

        // Selects the drawer item for the page chosen above, from the saved state or the intent.
        result.setSelectionByIdentifier(initMenuItem);

        Jobs.loadAttributes();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Lets a new intent to the running activity pick a page through the same extra, with the
        // stream page as default.
        int initMenuItem = intent.getIntExtra(BUNDLE_ACTIVE_LEFT_MENU_ITEM, LMENU_STREAM);
        result.setSelectionByIdentifier(initMenuItem);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the visible page so onCreate can restore it; if no page has been switched yet, -1
        // is saved.
        outState.putInt(STATE_LMENU_ITEM, currentPageId);
        super.onSaveInstanceState(outState);
    }

    /**
     * Only LMENU_ABOUT is handled; any other id reaching here does nothing.
     */
    private void showActivity(int id) {
        Intent intent;
        switch (id) {
            case LMENU_ABOUT:
                intent = new Intent(this, AboutActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Returning early for the current page avoids recommitting its fragment and resetting its
     * search bar.
     */
    private void switchPage(int id) {
        if (currentPageId == id) return;

        // searchShow is recomputed from the visible container, so the outgoing page reopens its
        // search with the same text when it is next selected.
        LeftMenuState lms = leftMenuStates.get(currentPageId);
        if (lms != null) {
            lms.searchShow = false;
            if (searchContainer.getVisibility() == View.VISIBLE) { // есть строка поиска
                lms.searchShow   = true;
                lms.searchString = toolbarSearchView.getText().toString();
            }
        }
        currentPageId = id;
        // Sends the new page id as a string label, e.g. "10" for chats.
        FishApp.gaEvent("UX", "switchPage", String.valueOf(currentPageId));

        LeftMenuState newState = leftMenuStates.get(currentPageId);
        // Pages without an entry keep the previous title and search bar as they are.
        if (newState != null) {
            getSupportActionBar().setTitle(newState.toolbarTitle);

            if (newState.searchShow) { // есть строка поиска
                toolbarSearchView.setText(newState.searchString);
                switchToSearch();
            } else {
                hideSearch();
            }
        }
        // Brings the toolbar back in case a page moved it off screen with hideToolbar.
        showToolbar();

        // Tag per page, e.g. "FRAG_LM_12" for the depths map; chats and depths replace the
        // container only if no fragment already carries this tag.
        String fragTag = "FRAG_LM_" + String.valueOf(currentPageId);
        switch (currentPageId) {
            case LMENU_CHATS:
                if (chatFrag == null) {
                    chatFrag = new ChatsFragment();
                }
                if (getSupportFragmentManager().findFragmentByTag(fragTag) == null) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, chatFrag, fragTag).commit();
                }
                break;
            case LMENU_MAP_DEPTHS:
                if (depthsFrag == null) {
                    depthsFrag = new DepthsFragment();
                }
                if (getSupportFragmentManager().findFragmentByTag(fragTag) == null) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, depthsFrag, fragTag).commit();
                }
                Answers.getInstance().logCustom(new CustomEvent("Show_DepthsMap"));
                break;
            case LMENU_STREAM:
                if (streamFrag == null) {
                    streamFrag = new StreamFragment();
                }
                // The stream and recommend pages always replace the container. setRecommend(false)
                // is set only when the tag is absent; a new StreamFragment starts false anyway.
                if (getSupportFragmentManager().findFragmentByTag(fragTag) == null) {
                    streamFrag.setRecommend(false);
                }
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, streamFrag, fragTag).commit();
                break;
            case LMENU_STREAM_RECOMMEND:
                if (recommendFrag == null) {
                    recommendFrag = new StreamFragment();
                }
                // Always set: after a rotation the tag holds the restored fragment, not this one.
                recommendFrag.setRecommend(true);
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, recommendFrag, fragTag).commit();
                Answers.getInstance().logCustom(new CustomEvent("Show_Recommend"));
                break;
        }
        // Makes the menu be rebuilt so onCreateOptionsMenu inflates the new page's menu or none.
        supportInvalidateOptionsMenu();
    }

    // также отвечает за высоту контейнера с фрагментом
    protected int getScreenHeight() {
        return findViewById(android.R.id.content).getHeight();
    }

    /**
     * Animates from the current offset to the target over 200 ms. Each frame moves the toolbar and
     * the container by the same amount and enlarges the container so its bottom stays at the
     * screen bottom. Example: toolbar 56, screen 1000, topMargin 56: at -56 the height is 56 +
     * 1000 - 56 = 1000, and at 0 it is 944.
     */
    private void moveToolbar(float toTranslationY) {
        ValueAnimator animator = ValueAnimator.ofFloat(toolbar.getTranslationY(), toTranslationY).setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float translationY = (float) animation.getAnimatedValue();
                toolbar.setTranslationY(translationY);
                frameContainer.setTranslationY(translationY);
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) frameContainer.getLayoutParams();
                lp.height = (int) (-translationY) + getScreenHeight() - lp.topMargin;

                frameContainer.requestLayout();
            }
        });
        animator.start();
    }

    /**
     * Slides the toolbar up by its own height, fully off the top, and lets the container take its
     * space.
     */
    public void hideToolbar() {
        moveToolbar(-toolbar.getHeight());
    }

    /**
     * Slides the toolbar back to its resting offset of 0.
     */
    public void showToolbar() {
        moveToolbar(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Pages with menuRes -1 or no entry get an empty menu, and onPrepareOptionsMenu then skips
        // its item logic.
        LeftMenuState lms = leftMenuStates.get(currentPageId);
        if (lms != null) {
            if (lms.menuRes > 0) {
                getMenuInflater().inflate(lms.menuRes, menu);
            }
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Item 0 is treated as the search action: hidden while the search field is open and shown
        // otherwise.
        if (menu.size() > 0) {
            LeftMenuState lms = leftMenuStates.get(currentPageId);
            if (lms != null) {
                if (lms.searchShow) {
                    menu.getItem(0).setVisible(false);
                } else {
                    menu.getItem(0).setVisible(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // The search action opens an empty search field with the keyboard up; any other item goes
        // to the default handling.
        if (item.getItemId() == R.id.action_search) {
            switchToSearch();
            toolbarSearchView.setText("");
            showSearchKeyboard();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Reverses switchToSearch: the drawer indicator returns in place of the up arrow, the page
     * forgets its open search, and the keyboard closes.
     */
    private void hideSearch() {
        searchContainer.setVisibility(View.GONE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        result.getActionBarDrawerToggle().setDrawerIndicatorEnabled(true);
        supportInvalidateOptionsMenu();
        LeftMenuState lms = leftMenuStates.get(currentPageId);
        if (lms != null) {
            lms.searchShow = false;
        }
        hideSearchKeyboard();
    }

    /**
     * Swaps the drawer indicator for the up arrow handled by the navigation listener. It sets
     * neither text nor keyboard; callers do that, e.g. switchPage restores saved text first.
     */
    private void switchToSearch() {
        searchContainer.setVisibility(View.VISIBLE);
        result.closeDrawer();
        result.getActionBarDrawerToggle().setDrawerIndicatorEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        supportInvalidateOptionsMenu();
        LeftMenuState lms = leftMenuStates.get(currentPageId);
        if (lms != null) {
            lms.searchShow = true;
        }
    }

    private void showSearchKeyboard() {
        // Focus is requested first so the keyboard attaches to the search field.
        toolbarSearchView.requestFocus();
        InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(toolbarSearchView, 0);
    }

    private void hideSearchKeyboard() {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides by the field's window token and then drops focus so no cursor stays in the hidden
        // field.
        imm.hideSoftInputFromWindow(toolbarSearchView.getWindowToken(), 0);
        toolbarSearchView.clearFocus();
    }
}
