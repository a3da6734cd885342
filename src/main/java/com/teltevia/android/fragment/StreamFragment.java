/*
 * Lists posts from the stream API in a RecyclerView, up to MAX_QUERY_POSTS per request, for the
 * plain feed, the recommended feed or a text search. reload() resets the shared list to its
 * placeholder row, installs a fresh paging listener and starts the first loadPosts. That listener
 * calls loadPosts as the end of the list nears and shows or hides MainActivity's toolbar.
 * requestNo and loading keep one request in flight and let only the newest reply add posts.
 * Activity results and bus events update posts in place, add a subscription, or reload after a
 * post was sent.
 */
package com.teltevia.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.teltevia.android.FishApp;
import com.teltevia.android.R;
import com.teltevia.android.activity.MainActivity;
import com.teltevia.android.activity.NewPostActivity;
import com.teltevia.android.activity.PostActivity;
import com.teltevia.android.adapter.EndlessRecyclerOnScrollListener;
import com.teltevia.android.adapter.StreamRViewAdapter;
import com.teltevia.android.event.CommonEvent;
import com.teltevia.android.event.PostLikedEvent;
import com.teltevia.android.event.SubscribeToNewUser;
import com.teltevia.android.net.model.Post;
import com.teltevia.android.net.model.QStreamGet;
import com.teltevia.android.util.Constant;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * The feed, the recommended page and the post search. Row 0 of the list is a blank row under the
 * toolbar, so a post's index in the list is its adapter position and skip is list.size() - 1.
 */
public class StreamFragment extends Fragment {
    private static final int MAX_QUERY_POSTS = 10;
    /**
     * Type set on the placeholder row that reload puts at index 0.
     */
    private static final int ROW_UNDER_TOOLBAR = 99999;

    /**
     * Read on every feed request; false gives the plain feed. Changing it takes effect from the
     * next request and does not reload.
     */
    private boolean recommend = false;
    private String searchText = null;
    /**
     * True while a request is out, so loadPosts returns early. An accepted reply or reload clears
     * it.
     */
    private boolean loading = false;
    // Bumped by every request and reload; a reply that is not the latest request is dropped.
    private int requestNo = 0;
    private ArrayList<Post> list = new ArrayList<>();
    private StreamRViewAdapter adapter;
    private RecyclerView rv;
    private LinearLayoutManager lm;
    private SwipeRefreshLayout swipe;

    public void setRecommend(boolean recommend) {
        this.recommend = recommend;
    }

    /**
     * Null shows the feed again.
     */
    public void searchPosts(String text) {
        // Without a view the text is kept, and the reload in the next onCreateView uses it.
        searchText = text;
        if (rv != null) {
            reload();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_stream, container, false);

        swipe = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh starts over from the first page.
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });

        v.findViewById(R.id.btnNewPost).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), NewPostActivity.class));
            }
        });

        rv = (RecyclerView) v.findViewById(R.id.list);
        // With zero change duration, a row updated in place (likes, comments) redraws without a
        // cross-fade.
        rv.getItemAnimator().setChangeDuration(0);
        lm = new LinearLayoutManager(getActivity());
        rv.setLayoutManager(lm);
        // A new adapter every time, as its rows reach the fragment through the last one made.
        adapter = new StreamRViewAdapter(list, this);
        rv.setAdapter(adapter);

        // Registered once per view and unregistered in onDestroyView.
        EventBus.getDefault().register(this);
        reload();
        return v;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        // A null rv marks the view as gone; replies, searchPosts and onActivityResult all check
        // it.
        rv = null;
        super.onDestroyView();
    }

    private void reload() {
        // Bumping the counter drops any reply still in flight. loading is cleared so the loadPosts
        // below is not blocked by the request just dropped.
        requestNo++;
        loading = false;
        list.clear();
        Post under = new Post();
        under._id = "";
        under.type = ROW_UNDER_TOOLBAR;
        // The placeholder has an empty id, so lookups by post id do not match it.
        list.add(under);
        adapter.notifyDataSetChanged();
        // A fresh listener, so its paging state starts over with the list.
        rv.setOnScrollListener(new EndlessRecyclerOnScrollListener(lm) {
            @Override
            public void onLoadMore(int page) {
                loadPosts();
            }

            @Override
            public void onToolbarShow(boolean show) {
                // The host must be MainActivity because of the casts below.
                if (show) {
                    ((MainActivity) getActivity()).showToolbar();
                } else {
                    ((MainActivity) getActivity()).hideToolbar();
                }
            }
        });
        loadPosts();
    }

    private void loadPosts() {
        if (loading) return;
        loading = true;
        // loadPosts bumps the counter again, so req is this request's own number.
        final int req = ++requestNo;

        JsonObject query = new JsonObject();
        // The placeholder row is not counted. Right after reload the size is 1, so skip is 0; with
        // 10 posts loaded the size is 11, so skip is 10 and the next page follows.
        query.addProperty("skip", list.size() - 1);
        query.addProperty("limit", MAX_QUERY_POSTS);
        String url = Constant.QAPI_STREAM_GET;
        // A search sends the text and no options. The feed sends an options object, which is empty
        // for the plain feed or holds recommend = 1.
        if (searchText != null) {
            url = Constant.QAPI_STREAM_SEARCH;
            query.addProperty("text", searchText);
        } else {
            JsonObject options = new JsonObject();
            if (recommend) {
                options.addProperty("recommend", 1);
            }
            query.add("options", options);
        }

        Ion.with(this).load(url)
                .setHeader("access-token", FishApp.apiToken())
                .setJsonObjectBody(query)
                .as(new TypeToken<QStreamGet>() {
                })
                .setCallback(new FutureCallback<QStreamGet>() {
                    @Override
                    public void onCompleted(Exception e, QStreamGet r) {
                        // A stale reply or one with no view returns without touching loading;
                        // reload has already cleared it.
                        if (req != requestNo || rv == null) return;
                        loading = false;
                        // The spinner stops on every reply that is accepted, whatever its outcome.
                        swipe.setRefreshing(false);
                        if (e != null) {
                            Toast.makeText(getActivity(), R.string.stream_network_error, Toast.LENGTH_LONG).show();
                        } else if (r.e == 0) {
                            // A success with no list adds nothing.
                            if (r.o != null && r.o.list != null) {
                                adapter.addPosts(r.o.list);
                            }
                        } else {
                            Toast.makeText(getActivity(), R.string.stream_server_error, Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * PostActivity and ReviewActivity (request code 101) return the counts of a changed post and
     * the author subscribed to there.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, results without data, and calls with no view are ignored.
        if (requestCode != PostActivity.REQUEST_CODE || data == null || rv == null) return;
        String postId = data.getStringExtra("postId");
        // idx is -1 when no id came back or the post is not in the list.
        int idx = postId == null ? -1 : StreamRViewAdapter.getPostIndexById(postId);
        if (idx >= 0) {
            Post p = StreamRViewAdapter.getPostByOffset(idx);
            // Each getIntExtra falls back to the current value, so an absent extra leaves that
            // count unchanged.
            p.cnt.likes = data.getIntExtra("likesCount", p.cnt.likes);
            p.__isLiked = data.getIntExtra("isLiked", p.__isLiked);
            p.cnt.comments = data.getIntExtra("commentCount", p.cnt.comments);
            adapter.updatePostInList(idx);
        }
        String userId = data.getStringExtra("subscribeToUserId");
        // Present only when the user subscribed to the author on that screen.
        if (userId != null) {
            adapter.subscribeToUserId(userId);
        }
    }

    public void onEventMainThread(SubscribeToNewUser ev) {
        adapter.subscribeToUserId(ev.userId);
    }

    public void onEventMainThread(PostLikedEvent ev) {
        // A liked post that is not in the list is ignored.
        int idx = StreamRViewAdapter.getPostIndexById(ev.liked._id);
        if (idx >= 0) {
            StreamRViewAdapter.getPostByOffset(idx).updateLikes(ev.liked);
            adapter.updatePostInList(idx);
        }
    }

    public void onEventMainThread(CommonEvent ev) {
        // Only EV_POST_SENT reloads the list; other common events are ignored.
        if (ev.event == CommonEvent.EV_POST_SENT) {
            reload();
        }
    }
}
