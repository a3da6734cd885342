/*
 * Declares the fish database with annotatedsql annotations: four tables with their columns,
 * indexes and content URIs, and two views that join chat and chat_msg rows to the user row whose
 * mongo_id matches their uid. @Schema names FishSchema and takes the database name and version
 * from it, and @Provider names FishProvider and its authority. FishSchema's SQL and the column
 * lists in Projections follow these declarations, so a change here has to be matched there.
 */
package com.teltevia.android.store;

import com.annotatedsql.annotation.provider.Provider;
import com.annotatedsql.annotation.provider.URI;
import com.annotatedsql.annotation.sql.Autoincrement;
import com.annotatedsql.annotation.sql.Column;
import com.annotatedsql.annotation.sql.Columns;
import com.annotatedsql.annotation.sql.From;
import com.annotatedsql.annotation.sql.Index;
import com.annotatedsql.annotation.sql.Join;
import com.annotatedsql.annotation.sql.PrimaryKey;
import com.annotatedsql.annotation.sql.Schema;
import com.annotatedsql.annotation.sql.SimpleView;
import com.annotatedsql.annotation.sql.Table;
import com.annotatedsql.annotation.sql.Unique;
import com.hamsterksu.asql.projections.Projection;

/**
 * {@link ContentProvider} schema definition.
 */
@Schema(className = "FishSchema", dbName = FishSchema.DB_NAME, dbVersion = FishSchema.DB_VERSION)
@Provider(authority = "com.teltevia.app.AUTHORITY", schemaClass = "FishSchema", name = "FishProvider")
public interface FishStore {

    /**
     * Shared by user, chat and chat_msg: each gets an autoincrement integer _id and a unique text
     * mongo_id; the constant named _ID holds "mongo_id", not "_id".
     */
    interface BaseTable {
        @Projection
        String PROJECTION_ALL = "All";

        @Column(type = Column.Type.INTEGER)
        @Autoincrement
        @PrimaryKey
        String ID = "_id";

        @Column(type = Column.Type.TEXT)
        @Unique
        String _ID = "mongo_id";
    }

    @Table("user")
    @Index(columns = "mongo_id", name = "mongo_id")
    interface UserTable extends BaseTable {
        String TABLE_NAME = "user";

        /**
         * altNotify names chat_view, the view that joins user rows into chats.
         */
        @URI(altNotify = "chat_view")
        String CONTENT_URI = "user";

        /**
         * Query-only URI that selects users by their mongo_id.
         */
        @URI(column = "mongo_id", onlyQuery = true)
        String CONTENT_URI_BY_ID = "user_by_id";

        @Column(type = Column.Type.INTEGER)
        String TYPE = "type";

        @Column(type = Column.Type.TEXT)
        String NAME = "name";

        @Column(type = Column.Type.TEXT)
        String AVATAR = "avatar";

    }

    @Table("chat")
    @Index(columns = "mongo_id", name = "mongo_id")
    interface ChatTable extends BaseTable {
        String TABLE_NAME = "chat";

        @URI(altNotify = ChatsView.VIEW_NAME)
        String CONTENT_URI = "chat";

        @Column(type = Column.Type.TEXT)
        String UID = "uid";

        @Column(type = Column.Type.TEXT)
        String LAST_MSG = "last_msg";

        @Column(type = Column.Type.INTEGER)
        String LAST_MSG_DT = "last_msg_dt";

        /**
         * defVal 0 becomes DEFAULT (0) in FishSchema, so a new chat starts with no unread
         * messages.
         */
        @Column(type = Column.Type.INTEGER, defVal = "0")
        String UNREAD_MSGS = "unread_msgs";

    }

    @Table("chat_msg")
    @Index(columns = "cid", name = "cid")
    interface ChatMsgTable extends BaseTable {
        String TABLE_NAME = "chat_msg";

        @URI(altNotify = ChatMessagesView.VIEW_NAME)
        String CONTENT_URI = "chat_msg";

        /**
         * Item URI keyed on mongo_id, tied like CONTENT_URI to chat_msgs_view.
         */
        @URI(altNotify = ChatMessagesView.VIEW_NAME, type = URI.Type.ITEM, column = "mongo_id")
        String CONTENT_URI_BY_ID = "chat_msg_by_id";

        @Column(type = Column.Type.TEXT)
        String CID = "cid";

        @Column(type = Column.Type.TEXT)
        String UID = "uid";

        @Column(type = Column.Type.TEXT)
        String MSG = "msg";

        @Column(type = Column.Type.INTEGER)
        String DT = "dt";

        /**
         * The field names __SENDING and __UNREAD map to the columns sys_sending and sys_unread,
         * both 0 by default.
         */
        @Column(type = Column.Type.INTEGER, defVal = "0")
        String __SENDING = "sys_sending";

        @Column(type = Column.Type.INTEGER, defVal = "0")
        String __UNREAD = "sys_unread";

    }

    /**
     * Does not extend BaseTable, so it has no mongo_id and its _id is not autoincrement.
     */
    @Table("attribute")
    interface AttributeTable {
        String TABLE_NAME = "attribute";

        @URI(column = "_id")
        String CONTENT_URI = "attribute";

        @Column(type = Column.Type.INTEGER)
        @PrimaryKey
        String ID = "_id";

        @Column(type = Column.Type.INTEGER)
        String TYPE = "type";

        @Column(type = Column.Type.TEXT)
        String NAME = "name";

    }

    @SimpleView(ChatsView.VIEW_NAME)
    interface ChatsView {

        /**
         * Marked onlyQuery, since rows change through the chat and user tables, not the view.
         */
        @URI(onlyQuery = true, type = URI.Type.DIR)
        String CONTENT_URI = "chat_view";
        
        @Projection
        String PROJECTION_ALL = "All";

        /**
         * The alias "table_chat" becomes the prefix of every view column. Renaming it changes the
         * names used in FishSchema.ChatsView and Projections.
         */
        @From(ChatTable.TABLE_NAME)
        String TABLE_CHAT = "table_chat";

        /**
         * LEFT join of user on user.mongo_id = table_chat.uid, adding the user's mongo_id, name
         * and avatar; chats with no matching user still appear, with those three columns null.
         */
        @Columns({UserTable._ID, UserTable.NAME, UserTable.AVATAR})
        @Join(type = Join.Type.LEFT, joinTable = UserTable.TABLE_NAME, joinColumn = UserTable._ID,
                onColumn = ChatTable.UID, onTableAlias = TABLE_CHAT)
        String TABLE_USER = "user_table";

        String VIEW_NAME = "chat_view";

    }

    @SimpleView(ChatMessagesView.VIEW_NAME)
    interface ChatMessagesView {

        @URI(onlyQuery = true, type = URI.Type.DIR)
        String CONTENT_URI = "chat_msgs_view";
        
        @Projection
        String PROJECTION_ALL = "All";

        /**
         * The alias "table_chat_msgs" prefixes every message column of chat_msgs_view, e.g.
         * table_chat_msgs_cid.
         */
        @From(ChatMsgTable.TABLE_NAME)
        String TABLE_MSG_CHAT = "table_chat_msgs";

        /**
         * Same LEFT join as in ChatsView but on the message's uid, so each message row carries the
         * name and avatar of the user whose mongo_id equals that uid.
         */
        @Columns({UserTable._ID, UserTable.NAME, UserTable.AVATAR})
        @Join(type = Join.Type.LEFT, joinTable = UserTable.TABLE_NAME, joinColumn = UserTable._ID,
                onColumn = ChatMsgTable.UID, onTableAlias = TABLE_MSG_CHAT)
        String TABLE_USER = "user_table";

        String VIEW_NAME = "chat_msgs_view";

    }

}
