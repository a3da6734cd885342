/*
 * Lists the user's chats from the local store, newest last message first, and opens a chat on tap.
 * A cursor loader reads the chats view. Jobs.chatList(0, 50) runs on a swipe refresh, and also at
 * creation when the store holds no chats, in which case the refresh spinner stays on until a
 * ChatListEvent arrives. Tapping a row starts ChatMessagesActivity with chatId, userId and
 * chatName extras; ChatMessagesFragment reads the first two from its activity's intent.
 */
package com.teltevia.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltevia.android.util.Constant;
import com.teltevia.android.FishApp;
import com.teltevia.android.R;
import com.teltevia.android.activity.ChatMessagesActivity;
import com.teltevia.android.event.ChatListEvent;
import com.teltevia.android.net.Jobs;
import com.teltevia.android.store.Chats;
import com.teltevia.android.store.FishProvider;
import com.teltevia.android.store.Projections;
import com.teltevia.android.store.StoreUtil;
import com.koushikdutta.ion.Ion;

import de.greenrobot.event.EventBus;

public class ChatsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = "ChatFragment";
    private SwipeRefreshLayout refreshLayout;
    private ListView chatsList;
    private ChatsListAdapter chatsAdapter;

    public ChatsFragment() {
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_chats, container, false);

        chatsList = (ListView) v.findViewById(R.id.chatsList);

        chatsAdapter = new ChatsListAdapter(getActivity(), null);
        chatsList.setAdapter(chatsAdapter);

        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Jobs.chatList(0, 50);
                // The spinner is cleared straight after the job is queued rather than on its
                // result, so a manual refresh shows no progress while the list loads.
                refreshLayout.setRefreshing(false);
                FishApp.gaEvent("UX", "reload", "chats");
            }
        });

        // Loader id 0 on the activity's loader manager; the results reach chatsAdapter through the
        // callbacks below.
        getActivity().getSupportLoaderManager().initLoader(0, null, this);

        // Only an empty store triggers a fetch here. With any chat stored, nothing is fetched
        // until the user swipes.
        if(Chats.getChatsCount() == 0) {
            Jobs.chatList(0, 50);
            refreshLayout.setRefreshing(true);
        }

        return v;
    }

    @Override public void onStart() {
        super.onStart();
        // Registration spans onStart to onStop, so a ChatListEvent that arrives while the fragment
        // is stopped does not clear the spinner.
        EventBus.getDefault().register(this);
        FishApp.gaEvent("UX","show","ChatFragment");
    }

    @Override public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    // The first load shows the spinner until the list has come from the server.
    public void onEventMainThread(ChatListEvent ev) {
        // The event's list is not used here; any ChatListEvent clears the spinner.
        refreshLayout.setRefreshing(false);
    }

    /**
     * No selection, so every chat row is loaded, sorted by last message time descending.
     */
    @Override public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(
                getActivity(),
                FishProvider.UriBuilder.contentUriNoNotify(Projections.ChatsViewQuery.CONTENT_URI),
                Projections.ChatsViewQuery.All.PROJECTION,
                null,
                null, StoreUtil.col("table_chat", "last_msg_dt") + " DESC");
    }

    @Override public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        chatsAdapter.swapCursor(data);
    }

    @Override public void onLoaderReset(Loader<Cursor> loader) {
        chatsAdapter.swapCursor(null);
    }

    public class ChatsListAdapter extends CursorAdapter {
        /**
         * Context given at construction; inside newView, the method's own context parameter
         * shadows it.
         */
        Context context;

        public ChatsListAdapter(Context context, Cursor c) {
            super(context, c, 0);
            this.context = context;
        }

        @Override public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View v = LayoutInflater.from(context).inflate(R.layout.row_chats_list, parent, false);
            ViewHolder vh = new ViewHolder();
            vh.userName = (TextView) v.findViewById(R.id.userName);
            vh.lastMsg = (TextView) v.findViewById(R.id.lastMsg);
            vh.lastMsgDt = (TextView) v.findViewById(R.id.lastMsgDt);
            vh.userAvatar = (ImageView) v.findViewById(R.id.userAvatar);
            vh.unreadMsgs = (TextView) v.findViewById(R.id.unreadMsgs);
            v.setTag(vh);
            // The listener reads the holder from the clicked view's tag, which bindView refreshes
            // on every bind. After recycling, a tap therefore opens the chat the row currently
            // shows, not the one it was created for.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewHolder vh = (ViewHolder) v.getTag();
                    Log.d(TAG, "Open " + vh.chatId);
                    Intent intent = new Intent(context, ChatMessagesActivity.class);
                    intent.putExtra("chatId", vh.chatId);
                    intent.putExtra("userId", vh.userId);
                    intent.putExtra("chatName", vh.name);
                    startActivity(intent);
                }
            });
            return v;
        }

        @Override public void bindView(View view, Context context, Cursor cursor) {

            ViewHolder vh = (ViewHolder) view.getTag();
            if(vh != null) {
                // The ids and name are kept in the holder for the click listener as well as for
                // display.
                vh.chatId = cursor.getString(cursor.getColumnIndexOrThrow(StoreUtil.col("table_chat", "mongo_id")));
                vh.userId = cursor.getString(cursor.getColumnIndexOrThrow(StoreUtil.col("table_chat", "uid")));
                vh.unread = cursor.getInt(cursor.getColumnIndexOrThrow(StoreUtil.col("table_chat", "unread_msgs")));
                vh.name = cursor.getString(cursor.getColumnIndexOrThrow(StoreUtil.col("user_table", "name")));
                vh.userName.setText(vh.name);
                vh.lastMsg.setText(cursor.getString(cursor.getColumnIndexOrThrow(StoreUtil.col("table_chat", "last_msg"))));
                long dt = cursor.getLong(cursor.getColumnIndexOrThrow(StoreUtil.col("table_chat", "last_msg_dt")));
                // last_msg_dt is in seconds and is scaled to milliseconds; within two days it
                // shows relative to now at minute resolution.
                vh.lastMsgDt.setText(DateUtils.getRelativeDateTimeString(context, dt * 1000, DateUtils.MINUTE_IN_MILLIS, DateUtils.DAY_IN_MILLIS * 2, 0));
                Ion.with(vh.userAvatar).load(Constant.IMG_AVATAR + cursor.getString(cursor.getColumnIndexOrThrow(StoreUtil.col("user_table", "avatar"))));
                // The badge shows the count only when positive, e.g. 3 shows "3". 0 or less hides
                // it, which also clears a badge left on a recycled row.
                if(vh.unread > 0) {
                    vh.unreadMsgs.setText(String.valueOf(vh.unread));
                    vh.unreadMsgs.setVisibility(View.VISIBLE);
                } else
                    vh.unreadMsgs.setVisibility(View.GONE);
            }
        }

        /**
         * Holds both the row's child views and its chat's ids, so one tag serves binding and
         * clicks.
         */
        class ViewHolder {
            public String chatId;
            public String userId;
            public TextView userName;
            public int unread;
            public String name;
            public TextView unreadMsgs;
            public ImageView userAvatar;
            public TextView lastMsg;
            public TextView lastMsgDt;
        }
    }

}
