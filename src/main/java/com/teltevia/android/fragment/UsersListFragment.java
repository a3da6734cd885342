/*
 * Shows a paged list of users tied to one user id and lets the viewer open a listed user's profile
 * or subscribe to them. newInstance stores the id and list type in the arguments. onCreateView
 * reads them back, builds a RecyclerView whose adapter wraps the fragment's own ArrayList, and
 * requests the first page. Each reply is appended to that shared list, and its size becomes the
 * skip of the next request. Scrolling to the end asks for more unless the type is FRIENDS.
 * SubscribeToNewUser events arrive only between onStart and onStop and mark the matching row as
 * subscribed.
 */
package com.teltevia.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltevia.android.util.Constant;
import com.teltevia.android.FishApp;
import com.teltevia.android.R;
import com.teltevia.android.activity.ProfileActivity;
import com.teltevia.android.adapter.EndlessRecyclerOnScrollListener;
import com.teltevia.android.event.SubscribeToNewUser;
import com.teltevia.android.net.Jobs;
import com.teltevia.android.net.model.QUsersList;
import com.teltevia.android.net.model.User;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class UsersListFragment extends Fragment {

    /**
     * Values for type. loadUsers maps READ and SUBS to their own endpoints, and any other value,
     * FRIENDS included, uses the friends endpoint.
     */
    public static final int FRIENDS = 0;
    public static final int READ = 1;
    public static final int SUBS = 2;
    /**
     * Only used as the screen label in the analytics event sent from onStart.
     */
    private static final String TAG = "FriendsListFragment";
    /**
     * Page size of every request: with skip set to the current list length, pages of up to 10
     * follow one another without overlap.
     */
    private static final int MAX_QUERY_USERS = 10;
    public String userId;
    public int type;
    private RecyclerView rv;
    private UserListAdapter la;
    private LinearLayoutManager lm;
    /**
     * The same object is handed to the adapter, so users the adapter appends also raise the skip
     * that loadUsers sends next.
     */
    private ArrayList<User> list;

    public static UsersListFragment newInstance(String uid, int type) {

        UsersListFragment fragment = new UsersListFragment();
        // Kept in the arguments, so a fragment that the system recreates gets them back.
        Bundle args = new Bundle();
        args.putString("userId", uid);
        args.putInt("type", type);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_friends_list, container, false);
        // getArguments is dereferenced without a check, so the fragment has to be created with
        // arguments, as newInstance does.
        userId = getArguments().getString("userId");
        type = getArguments().getInt("type");

        rv = (RecyclerView) v.findViewById(R.id.list);
        rv.setHasFixedSize(true);
        // With a zero change duration, the notifyItemChanged from a subscription event redraws the
        // row at once instead of cross-fading it.
        rv.getItemAnimator().setChangeDuration(0);
        lm = new LinearLayoutManager(getActivity());
        rv.setLayoutManager(lm);

        // The scroll listener receives the same layout manager as the RecyclerView, so it sees the
        // same visible positions.
        rv.setOnScrollListener(new EndlessRecyclerOnScrollListener(lm) {
            @Override
            public void onLoadMore(int current_page) {
                // Only a positive type pages, so a FRIENDS list (type 0) stops at its first
                // request of at most 10 users.
                if (type > 0) {
                    loadUsers();
                }
            }

            @Override
            public void onToolbarShow(boolean show) {

            }
        });

        // A fresh list on every view creation, so a recreated view starts again from skip 0.
        list = new ArrayList<>();
        la = new UserListAdapter(list, this);
        rv.setAdapter(la);

        loadUsers();
        return v;
    }

    /**
     * Runs on the main thread through EventBus's naming convention, so it can touch the list and
     * adapter directly. Ids match case-insensitively, and only the first matching row changes,
     * because the loop breaks there.
     */
    public void onEventMainThread(SubscribeToNewUser ev) {
        for (int i = 0; i < list.size(); i++)
            if (list.get(i)._id.equalsIgnoreCase(ev.userId)) {
                list.get(i).__subscribed = 1;
                la.notifyItemChanged(i);
                break;
            }
    }

    /**
     * Builds the JSON query and picks the endpoint from type, then posts the request
     * asynchronously. The callback appends the returned users through the adapter.
     */
    private void loadUsers() {
        JsonObject options = new JsonObject();
        options.addProperty("unescape", 1);
        options.addProperty("dateAsLong", 1);
        JsonObject query = new JsonObject();
        query.add("options", options);
        query.addProperty("_id", userId);
        query.addProperty("limit", MAX_QUERY_USERS);
        // Example: after two full pages the list holds 20 users, so the next request sends skip 20
        // with limit 10.
        query.addProperty("skip", list.size());

        String url = Constant.QAPI_USER_FRIENDS;
        switch (type) {
            case READ:
                url = Constant.QAPI_USER_READERS;
                break;
            case SUBS:
                url = Constant.QAPI_USER_SUBS_LIST;
                break;
        }

        // noCache makes every page come from the server, since a cached reply for the same body
        // could repeat rows already shown.
        Ion.with(this).load(url)
                .noCache()
                .setHeader("access-token", FishApp.apiToken())
                .setJsonObjectBody(query)
                .as(new TypeToken<QUsersList>() {
                })
                .setCallback(new FutureCallback<QUsersList>() {
                    @Override
                    public void onCompleted(Exception e, QUsersList r) {
                        // A failed request and a nonzero e each show a Toast. A zero e with no o
                        // or no l adds nothing, so the next request repeats the same skip.
                        if (e != null) {
                            Toast.makeText(getActivity(), "Network error!", Toast.LENGTH_LONG).show();
                        } else if (r.e == 0) {
                            if (r.o != null && r.o.l != null)
                                la.addUsers(r.o.l);
                        } else {
                            Toast.makeText(getActivity(), "Server error!", Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with the unregister in onStop, so events that arrive while the
        // fragment is stopped are not delivered here.
        EventBus.getDefault().register(this);

        FishApp.gaEvent("UX", "show", TAG);
    }

    @Override
    public void onStop() {
        // The fragment is unregistered before super.onStop, so no event is handled during or after
        // the stop.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }


    /**
     * An inner class. It holds the fragment's list, not a copy, and opens profiles through the
     * fragment passed in.
     */
    public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.ViewHolder> {

        private List<User> list;
        private UsersListFragment frag;

        public UserListAdapter(List<User> list, UsersListFragment fragment) {
            this.list = list;
            frag = fragment;
        }

        /**
         * A null page is ignored. Otherwise the whole data set is redrawn, not just the appended
         * range.
         */
        public void addUsers(List<User> l) {
            if (l != null) {
                list.addAll(l);
                notifyDataSetChanged();
            } //TODO: fix to use items insert/append method
        }

        /**
         * Starts ProfileActivity from the fragment, passing the chosen id as the "userId" extra.
         */
        public void showProfile(String userId) {
            Intent intent = new Intent(frag.getActivity(), ProfileActivity.class);
            intent.putExtra("userId", userId);
            frag.startActivity(intent);
        }

        @Override
        public void onBindViewHolder(ViewHolder vh, int position) {
            User user = list.get(position);
            // The holder keeps the bound user so its click listeners act on whichever row it
            // currently shows.
            vh.user = user;
            vh.name.setText(user.name);
            // The avatar URL is the IMG_AVATAR prefix followed by the user's avatar value, loaded
            // straight into the ImageView.
            Ion.with(vh.avatar).load(Constant.IMG_AVATAR + user.avatar);
            // Both branches set the visibility because holders are reused. Without the else, a row
            // recycled from the viewer's own row or a subscribed row would keep its hidden button.
            if (FishApp.getMe()._id.equalsIgnoreCase(user._id) || user.__subscribed == 1)
                vh.readUser.setVisibility(View.GONE);
            else
                vh.readUser.setVisibility(View.VISIBLE);

        }

        @Override
        public UserListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_userslist_item, parent, false);
            return new ViewHolder(itemView);
        }

        // Return the size of your dataSet (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Listeners are attached once, when the holder is created, and read user at click time. A
         * click before the first bind does nothing.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            ImageView avatar;
            TextView name;
            Button readUser;
            User user;

            public ViewHolder(View v) {
                super(v);

                avatar = (ImageView) v.findViewById(R.id.userAvatar);
                name = (TextView) v.findViewById(R.id.userName);
                readUser = (Button) v.findViewById(R.id.readUser);

                // A click only enqueues a subscribe job. The button stays visible until a matching
                // SubscribeToNewUser event sets __subscribed and rebinds the row.
                readUser.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (user != null) {
                            Jobs.subscribeToUser(user._id);
                        }
                    }
                });

                // The avatar and the name both open the bound user's profile.
                avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (user != null) {
                            showProfile(user._id);
                        }
                    }
                });


                name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (user != null) {
                            showProfile(user._id);
                        }
                    }
                });
            }
        }
    }
}
