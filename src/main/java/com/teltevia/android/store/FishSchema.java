/*
 * Holds the SQLite statements for the fish database and the column names its two views expose.
 * onCreate runs the table, index and view statements in that order, and onDrop removes the same
 * four tables and two views. The nested interfaces give the aliased names that readers of the
 * views must use; these are the same strings Projections builds from FishStore.
 */
package com.teltevia.android.store;

import android.database.sqlite.SQLiteDatabase;

/**
 * {@link ContentProvider} schema definition.
 */
public class FishSchema {
    public static final int DB_VERSION = 18;

    public static final String DB_NAME = "fish.db";

    /**
     * ON CONFLICT REPLACE on mongo_id means inserting a user whose mongo_id already exists deletes
     * the old row and inserts the new one instead of failing, so, unless _id is given, the row
     * gets a new autoincrement _id.
     */
    public static final String SQL_CREATE_USER = "create table user( avatar TEXT, name TEXT, type INTEGER, _id INTEGER PRIMARY KEY AUTOINCREMENT, mongo_id TEXT UNIQUE ON CONFLICT REPLACE)";

    /**
     * uid holds a user's mongo_id, which chat_view joins on; unread_msgs is 0 when an insert omits
     * it.
     */
    public static final String SQL_CREATE_CHAT = "create table chat( uid TEXT, last_msg TEXT, last_msg_dt INTEGER, unread_msgs INTEGER DEFAULT (0), _id INTEGER PRIMARY KEY AUTOINCREMENT, mongo_id TEXT UNIQUE ON CONFLICT REPLACE)";

    public static final String SQL_CREATE_CHAT_MSG = "create table chat_msg( cid TEXT, uid TEXT, msg TEXT, dt INTEGER, sys_sending INTEGER DEFAULT (0), sys_unread INTEGER DEFAULT (0), _id INTEGER PRIMARY KEY AUTOINCREMENT, mongo_id TEXT UNIQUE ON CONFLICT REPLACE)";

    /**
     * Unlike the other tables, attribute has no mongo_id and its _id is a plain INTEGER PRIMARY
     * KEY, so rows keep whatever _id the insert supplies.
     */
    public static final String SQL_CREATE_ATTRIBUTE = "create table attribute( _id INTEGER PRIMARY KEY, type INTEGER, name TEXT)";

    public static final String SQL_CREATE_USER_MONGO_ID = "create index idx_user_mongo_id on user( mongo_id)";

    public static final String SQL_CREATE_CHAT_MONGO_ID = "create index idx_chat_mongo_id on chat( mongo_id)";

    /**
     * Indexes chat_msg on cid so lookups of messages by cid avoid a full scan.
     */
    public static final String SQL_CREATE_CHAT_MSG_CID = "create index idx_chat_msg_cid on chat_msg( cid)";

    /**
     * LEFT OUTER JOIN keeps chats that have no user whose mongo_id equals chat.uid; their
     * user_table_ columns are then null. Every column is renamed alias_column except _id, which
     * stays _id.
     */
    public static final String SQL_CREATE_CHAT_VIEW = "CREATE VIEW chat_view AS SELECT  table_chat.uid as table_chat_uid, table_chat.last_msg as table_chat_last_msg, table_chat.last_msg_dt as table_chat_last_msg_dt, table_chat.unread_msgs as table_chat_unread_msgs, table_chat._id as _id, table_chat.mongo_id as table_chat_mongo_id, user_table.mongo_id as user_table_mongo_id, user_table.name as user_table_name, user_table.avatar as user_table_avatar FROM chat AS table_chat LEFT OUTER JOIN user AS user_table ON user_table.mongo_id = table_chat.uid";

    public static final String SQL_CREATE_CHAT_MSGS_VIEW = "CREATE VIEW chat_msgs_view AS SELECT  table_chat_msgs.cid as table_chat_msgs_cid, table_chat_msgs.uid as table_chat_msgs_uid, table_chat_msgs.msg as table_chat_msgs_msg, table_chat_msgs.dt as table_chat_msgs_dt, table_chat_msgs.sys_sending as table_chat_msgs_sys_sending, table_chat_msgs.sys_unread as table_chat_msgs_sys_unread, table_chat_msgs._id as _id, table_chat_msgs.mongo_id as table_chat_msgs_mongo_id, user_table.mongo_id as user_table_mongo_id, user_table.name as user_table_name, user_table.avatar as user_table_avatar FROM chat_msg AS table_chat_msgs LEFT OUTER JOIN user AS user_table ON user_table.mongo_id = table_chat_msgs.uid";

    /**
     * Tables are created first because the indexes and views refer to them; on a database that
     * already has them each CREATE fails, since none uses IF NOT EXISTS.
     */
    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_USER);
        db.execSQL(SQL_CREATE_CHAT);
        db.execSQL(SQL_CREATE_CHAT_MSG);
        db.execSQL(SQL_CREATE_ATTRIBUTE);

        db.execSQL(SQL_CREATE_USER_MONGO_ID);
        db.execSQL(SQL_CREATE_CHAT_MONGO_ID);
        db.execSQL(SQL_CREATE_CHAT_MSG_CID);

        db.execSQL(SQL_CREATE_CHAT_VIEW);
        db.execSQL(SQL_CREATE_CHAT_MSGS_VIEW);
    }

    /**
     * IF EXISTS lets this run when some tables or views are absent; calling onCreate afterwards
     * rebuilds everything without the old rows.
     */
    public static void onDrop(SQLiteDatabase db) {
        db.execSQL("drop table if exists user");
        db.execSQL("drop table if exists chat");
        db.execSQL("drop table if exists chat_msg");
        db.execSQL("drop table if exists attribute");
        db.execSQL("drop view if exists chat_view");
        db.execSQL("drop view if exists chat_msgs_view");
    }

    /**
     * Column names of the two views. Each value must equal an alias in the CREATE VIEW statements
     * above.
     */
	public interface ChatMessagesView {
		/**
		 * ID is the view's _id; _ID, despite the name, is the message's mongo_id.
		 */
		interface TableChatMsgs {
		      String CID = "table_chat_msgs_cid";
		      String UID = "table_chat_msgs_uid";
		      String MSG = "table_chat_msgs_msg";
		      String DT = "table_chat_msgs_dt";
		      String __SENDING = "table_chat_msgs_sys_sending";
		      String __UNREAD = "table_chat_msgs_sys_unread";
		      String ID = "_id";
		      String _ID = "table_chat_msgs_mongo_id";
		    }
		    interface UserTable {
		      String _ID = "user_table_mongo_id";
		      String NAME = "user_table_name";
		      String AVATAR = "user_table_avatar";
		    }
	}
	
	public interface ChatsView {
		interface TableChat {
		      String UID = "table_chat_uid";
		      String LAST_MSG = "table_chat_last_msg";
		      String LAST_MSG_DT = "table_chat_last_msg_dt";
		      String UNREAD_MSGS = "table_chat_unread_msgs";
		      String ID = "_id";
		      String _ID = "table_chat_mongo_id";
		    }
		    interface UserTable {
		      String _ID = "user_table_mongo_id";
		      String NAME = "user_table_name";
		      String AVATAR = "user_table_avatar";
		    }
	}
}
