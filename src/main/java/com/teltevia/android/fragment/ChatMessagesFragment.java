/*
 * Shows one chat's messages from the local content provider and sends new ones. onCreateView works
 * out the chat from the activity's intent extras, starts a cursor loader filtered on that chat id,
 * asks the server for recent messages and marks the chat read. Sent text is first inserted locally
 * as a pending row keyed by a random id and then handed to Jobs for sending. Fetched message
 * batches arrive on the event bus and are bulk-inserted into the same table the loader reads. The
 * fragment listens to the bus only between onStart and onStop.
 */
package com.teltevia.android.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.teltevia.android.util.Constant;
import com.teltevia.android.FishApp;
import com.teltevia.android.R;
import com.teltevia.android.event.ChatMessageSentEvent;
import com.teltevia.android.event.ChatMessagesEvent;
import com.teltevia.android.event.NewMessageInChatEvent;
import com.teltevia.android.net.Jobs;
import com.teltevia.android.net.model.QChatMessages;
import com.teltevia.android.net.model.User;
import com.teltevia.android.store.Chats;
import com.teltevia.android.store.FishProvider;
import com.teltevia.android.store.Projections;
import com.teltevia.android.store.StoreUtil;
import com.teltevia.android.util.Notify;
import com.koushikdutta.ion.Ion;

import de.greenrobot.event.EventBus;

import java.util.UUID;

import trikita.knork.Knork;

public class ChatMessagesFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = "ChatMessagesFragment";
    /**
     * Id used both to init and to restart this fragment's cursor loader on the activity's loader
     * manager.
     */
    private static final int LOADER_ID = 0x0701;
    /**
     * Per instance, so a chat screen left in the back stack keeps its own chat.
     */
    private String chatId;
    /**
     * The other user's id; server fetches and sends are keyed on it rather than on chatId, so they
     * work before any chat id is known.
     */
    private String userId;
    /**
     * Current user from FishApp; its _id decides which rows count as own messages and is stored as
     * uid on locally added ones.
     */
    private User me;
    private MessagesAdapter messagesAdapter;
    private ListView messagesList;
    @Knork.Id(R.id.newMesssage) EditText newMesssage;
    @Knork.Id(R.id.sendMsg) Button sendMsg;

    public ChatMessagesFragment() {
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_chat_messages, container, false);
        Knork.inject(v, this);

        Intent intent = getActivity().getIntent();
        if(intent != null) {
            chatId = intent.getStringExtra("chatId");
            userId = intent.getStringExtra("userId");
            // With no chatId extra the chat is looked up from the user id; if that also yields
            // null, chatId stays null until a ChatMessageSentEvent supplies one.
            if(chatId == null)
                chatId = Chats.getChatIdByUserId(userId);
            Log.d(TAG, "Open " + chatId);
        }

        me = FishApp.getMe();

        messagesList = (ListView) v.findViewById(R.id.list);
        messagesAdapter = new MessagesAdapter(getActivity(), null, 0);
        messagesList.setAdapter(messagesAdapter);

        // chatId must already be set here, because onCreateLoader reads it to build the query.
        getActivity().getSupportLoaderManager().initLoader(LOADER_ID, null, this);

        // The button starts disabled and the watcher below enables it only while the field holds
        // text, so an empty message cannot be sent.
        sendMsg.setEnabled(false);
        newMesssage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(sendMsg != null) {
                    if(s.length() == 0)
                        sendMsg.setEnabled(false);
                    else
                        sendMsg.setEnabled(true);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Few cached messages: fetch a larger batch, otherwise only the latest ones
        if(Chats.getMessagesInChat(chatId) < 10) {
            Jobs.chatMessages(userId, 0, 100);
        } else {
            Jobs.chatMessages(userId, 0, 10);
        }

        // Opening the chat marks all its messages read and clears the personal-message
        // notification.
        updateUnreadStatus();

        return v;
    }

    @Override
    public void onDestroyView() {
        Knork.reset(this);
        super.onDestroyView();
    }

    @Override public void onStart() {
        super.onStart();
        // Tells Notify which chat is on screen, using the chatId held at this moment; onStop
        // resets it to null.
        Notify.setCurrentChat(chatId);
        EventBus.getDefault().register(this);
        FishApp.gaEvent("UX","show","ChatMessagesFragment");
    }

    @Override public void onStop() {
        // After unregistering no bus event reaches this fragment, so message batches fetched while
        // it is stopped are not stored by it.
        EventBus.getDefault().unregister(this);
        Notify.setCurrentChat(null);
        super.onStop();
    }

    @Knork.On(R.id.sendMsg)
    public void sendComment(View v) {
        String msg = newMesssage.getText().toString();
        // The same random UUID goes into the local row's mongo_id and into the send job, which is
        // what links the pending row and the send.
        String tempId = UUID.randomUUID().toString();
        // Clearing the field also disables the send button through the text watcher. The local row
        // is inserted before the job is queued, so the pending message shows at once.
        newMesssage.setText("");
        addMyMessageLocally(msg, tempId);
        Jobs.chatMessageSend(userId, msg, tempId);
        FishApp.gaEvent("UX", "click", "new_pm");
        Answers.getInstance().logCustom(new CustomEvent("ChatMessage"));
    }

    /**
     * Builds the pending row for an own message: mongo_id holds the temporary id, uid the current
     * user, and sys_sending 1 makes bindView show the sending icon. dt is in seconds, e.g.
     * 12,345,678 ms becomes 12,345; bindView multiplies it back by 1000.
     */
    private void addMyMessageLocally(String msg, String tempId) {
        ContentValues cv = new ContentValues();
        cv.put("mongo_id", tempId);
        cv.put("cid", chatId);
        cv.put("uid", me._id);
        cv.put("msg", msg);
        cv.put("dt", (int) (System.currentTimeMillis() / 1000));
        cv.put("sys_sending", 1);
        getActivity().getContentResolver().insert(FishProvider.contentUri("chat_msg"), cv);
    }

    /**
     * Acts only while no chat id is known: the server's reply carries the new chat's cid, which is
     * adopted, and the loader is restarted so its query filters on it. Later sends leave chatId
     * unchanged.
     */
    public void onEventMainThread(ChatMessageSentEvent ev) {
        if(chatId == null) {
            Log.d(TAG, "!!! Message sent " + ev.message.cid);
            chatId = ev.message.cid;
            getActivity().getSupportLoaderManager().restartLoader(LOADER_ID, null, this);
        }
    }

    public void onEventMainThread(NewMessageInChatEvent ev) {
        // A message arriving in the open chat is marked read at once; events for other chats are
        // ignored, as are all events while chatId is null, since equalsIgnoreCase(null) is false.
        if(ev.cid.equalsIgnoreCase(chatId)) {
            updateUnreadStatus();
        }
    }

    private void updateUnreadStatus() {
        Chats.readAllMessagesInChat(chatId);
        Notify.cancelPersonMessage();
    }

    /**
     * Runs on the event bus background thread, so the bulk insert stays off the main thread. Rows
     * are stored whatever chat they belong to, and they carry no sys_sending value. The app's
     * resolver is used, since the fragment may have left its activity by then.
     */
    public void onEventBackgroundThread(final ChatMessagesEvent ev) {
        Log.d(TAG, "Messages - " + ev.list.size());
        // One ContentValues per message, in list order; an empty list gives an empty array.
        ContentValues[] items = new ContentValues[ev.list.size()];
        for(int i = 0; i < ev.list.size(); i++) {
            QChatMessages.ChatMessage it = ev.list.get(i);
            ContentValues cv = new ContentValues();
            cv.put("mongo_id", it._id);
            cv.put("cid", it.cid);
            cv.put("uid", it.uid);
            cv.put("msg", it.msg);
            cv.put("dt", it.dt);
            items[i] = cv;
        }
        FishApp.getInstance().getContentResolver().bulkInsert(FishProvider.contentUri("chat_msg"), items);
    }

    /**
     * Selects the open chat's rows oldest first, so the newest message sits at the bottom of the
     * list. String.valueOf turns a null chatId into the text "null" for the bound argument.
     */
    @Override public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Log.d(TAG, "Create loader: " + chatId);
        return new CursorLoader(
                getActivity(),
                FishProvider.UriBuilder.contentUriNoNotify(Projections.ChatMessagesViewQuery.CONTENT_URI),
                Projections.ChatMessagesViewQuery.All.PROJECTION,
                StoreUtil.col("table_chat_msgs", "cid") + "=?", new String[] { String.valueOf(chatId) },
                StoreUtil.col("table_chat_msgs", "dt") + " ASC");
    }

    @Override public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor, unlike changeCursor, does not close the old cursor; the loader manages its
        // cursors.
        messagesAdapter.swapCursor(data);
    }

    @Override public void onLoaderReset(Loader<Cursor> loader) {
        messagesAdapter.swapCursor(null);
    }

    /**
     * Two row layouts: own messages with sending and error icons, and the other user's with an
     * avatar. The view type read from the cursor's uid column picks the layout in newView and the
     * branch in bindView, so a recycled row always has the holder fields its branch uses.
     */
    class MessagesAdapter extends CursorAdapter {
        public MessagesAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
        }

        // 0 for my own messages, 1 for the other user's
        private int getItemViewType(Cursor cursor) {
            String uid = cursor.getString(cursor.getColumnIndex(StoreUtil.col("table_chat_msgs", "uid")));
            if(uid.equalsIgnoreCase(me._id))
                return 0;
            else
                return 1;
        }

        /**
         * CursorAdapter.getItem moves the adapter's cursor to position and returns it, so the type
         * is read from that row.
         */
        @Override public int getItemViewType(int position) {
            Cursor cursor = (Cursor) getItem(position);
            return getItemViewType(cursor);
        }

        /**
         * Matches the two values getItemViewType returns, so ListView keeps a separate recycling
         * pool for each layout.
         */
        @Override public int getViewTypeCount() {
            return 2;
        }

        @Override public View newView(Context context, Cursor cursor, ViewGroup parent) {
            ViewHolder vh = new ViewHolder();
            View v = null;

            if(getItemViewType(cursor) == 0) {
                v = LayoutInflater.from(context).inflate(R.layout.row_chat_message_me, parent, false);
                vh.msg = (TextView) v.findViewById(R.id.msgText);
                vh.dt = (TextView) v.findViewById(R.id.msgDate);
                vh.sending = (ImageView) v.findViewById(R.id.msgSending);
                vh.sentError = (ImageView) v.findViewById(R.id.msgSendErr);
                vh.userAvatar = null;
            } else {
                v = LayoutInflater.from(context).inflate(R.layout.row_chat_message_other, parent, false);
                vh.msg = (TextView) v.findViewById(R.id.msgText);
                vh.dt = (TextView) v.findViewById(R.id.msgDate);
                vh.userAvatar = (ImageView) v.findViewById(R.id.userAvatar);
            }

            v.setTag(vh);

            return v;
        }

        @Override public void bindView(View view, Context context, Cursor cursor) {
            ViewHolder vh = (ViewHolder) view.getTag();
            if(vh != null) {
                vh.msg.setText(cursor.getString(cursor.getColumnIndexOrThrow(StoreUtil.col("table_chat_msgs", "msg"))));
                long dt = cursor.getLong(cursor.getColumnIndexOrThrow(StoreUtil.col("table_chat_msgs", "dt")));
                // dt is stored in seconds and scaled to milliseconds, e.g. 100 becomes 100,000.
                // Times within two days show relative to now at minute resolution, older ones as a
                // date and time.
                vh.dt.setText(DateUtils.getRelativeDateTimeString(context, dt * 1000, DateUtils.MINUTE_IN_MILLIS, DateUtils.DAY_IN_MILLIS * 2, 0));
                if(getItemViewType(cursor) == 0) {
                    // Only own rows read sys_sending: 1 shows the sending icon and any other value
                    // hides it, which also resets a recycled row.
                    int isSending = cursor.getInt(cursor.getColumnIndexOrThrow(StoreUtil.col("table_chat_msgs", "sys_sending")));
                    if(isSending == 1)
                        vh.sending.setVisibility(View.VISIBLE);
                    else
                        vh.sending.setVisibility(View.GONE);
                } else {
                    // The avatar URL is the IMG_AVATAR prefix plus the avatar column taken from
                    // user_table in the view's projection.
                    Ion.with(vh.userAvatar).load(Constant.IMG_AVATAR + cursor.getString(cursor.getColumnIndexOrThrow(StoreUtil.col("user_table", "avatar"))));
                }
            }
        }

        /**
         * Caches a row's child views in its tag so bindView skips findViewById; which fields are
         * filled depends on the row's view type.
         */
        class ViewHolder {
            TextView msg;
            TextView dt;
            ImageView sending;
            ImageView sentError;
            ImageView userAvatar;
        }
    }

}
