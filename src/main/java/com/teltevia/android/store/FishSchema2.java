package com.teltevia.android.store;

/**
 * Column names of the two views. Each value must equal an alias in the CREATE VIEW statements of
 * FishSchema.
 */
public interface FishSchema2 {

	interface ChatMessagesView2 {
		interface TableChatMsgs {
		      String CID = "table_chat_msgs_cid";
		      String UID = "table_chat_msgs_uid";
		      String MSG = "table_chat_msgs_msg";
		      String DT = "table_chat_msgs_dt";
		      String __SENDING = "table_chat_msgs_sys_sending";
		      String __UNREAD = "table_chat_msgs_sys_unread";
		      /**
		       * The only view column without a table prefix.
		       */
		      String ID = "_id";
		      String _ID = "table_chat_msgs_mongo_id";
		    }
		    interface UserTable {
		      String _ID = "user_table_mongo_id";
		      String NAME = "user_table_name";
		      String AVATAR = "user_table_avatar";
		    }
	}
	
	interface ChatsView2 {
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
