/*
 * Gives readers of the content provider, for each table and view, its content URIs and an All
 * class: a PROJECTION array of column names plus INDEX_ constants that are positions in that
 * array, so a cursor queried with PROJECTION can be read by position. View column names are
 * rebuilt as alias + '_' + column from FishStore constants and must equal the AS aliases in
 * FishSchema's CREATE VIEW statements.
 */
package com.teltevia.android.store;

import android.net.Uri;

/**
 * Class with nested classes for all {@link android.content.ContentProvider} projections. Projection
 * is a set of columns which should be selected.
 */
public final class Projections {

  /**
   * Only holds nested constant classes and is never instantiated.
   */
  private Projections() {
  }

  /**
   * {@link android.content.ContentProvider} projections for
   * {@link FishStore.ChatsView} URI entries.
   */
  public static class ChatsViewQuery {

    /**
     * Built from VIEW_NAME, which equals the view's declared CONTENT_URI "chat_view".
     */
    public static final Uri CONTENT_URI =
        FishProvider.contentUri(FishStore.ChatsView.VIEW_NAME);

    public static final Uri CONTENT_URI_NO_NOTIFY =
        FishProvider.contentUriNoNotify(FishStore.ChatsView.VIEW_NAME);

    /**
     * {@link android.content.ContentProvider} projection of all columns of {@link FishStore.ChatsView}
     */
    public static class All {

      /**
       * Each INDEX_ value is the position of its column in PROJECTION below; reordering or
       * inserting a column there shifts every later index, so both must change together.
       */
      public static final int INDEX_TABLECHAT_UID = 0;

      public static final int INDEX_TABLECHAT_LAST_MSG = 1;

      public static final int INDEX_TABLECHAT_LAST_MSG_DT = 2;

      public static final int INDEX_TABLECHAT_UNREAD_MSGS = 3;

      /**
       * Position 4 is plain _id, since the view keeps _id unprefixed; INDEX_TABLECHAT__ID at 5 is
       * the chat's mongo_id.
       */
      public static final int INDEX_TABLECHAT_ID = 4;
  
      public static final int INDEX_TABLECHAT__ID = 5;
      
      /**
       * Positions 6 to 8 are the joined user columns and are null when no user matches the chat's
       * uid.
       */
      public static final int INDEX_USERTABLE__ID = 6;

      public static final int INDEX_USERTABLE_NAME = 7;

      public static final int INDEX_USERTABLE_AVATAR = 8;

      /**
       * Each entry joins alias and column with the char '_', e.g. "table_chat" + '_' + "last_msg"
       * gives "table_chat_last_msg", the alias chat_view gives chat.last_msg.
       */
      public static final String[] PROJECTION = new String[]{
          FishStore.ChatsView.TABLE_CHAT + '_'
              + FishStore.ChatTable.UID,
          FishStore.ChatsView.TABLE_CHAT + '_'
              + FishStore.ChatTable.LAST_MSG,
          FishStore.ChatsView.TABLE_CHAT + '_'
              + FishStore.ChatTable.LAST_MSG_DT,
          FishStore.ChatsView.TABLE_CHAT + '_'
              + FishStore.ChatTable.UNREAD_MSGS,
          FishStore.ChatTable.ID,
          FishStore.ChatsView.TABLE_CHAT + '_'
              + FishStore.ChatTable._ID, FishStore.ChatsView.TABLE_USER + '_'
              + FishStore.UserTable._ID,
          FishStore.ChatsView.TABLE_USER + '_'
              + FishStore.UserTable.NAME,
          FishStore.ChatsView.TABLE_USER + '_'
              + FishStore.UserTable.AVATAR,
      };

    }

  }

  /**
   * {@link android.content.ContentProvider} projections for
   * {@link FishStore.ChatMessagesView} URI entries.
   */
  public static class ChatMessagesViewQuery {

    /**
     * Built from VIEW_NAME "chat_msgs_view", the same string as the view's CONTENT_URI.
     */
    public static final Uri CONTENT_URI =
        FishProvider.contentUri(FishStore.ChatMessagesView.VIEW_NAME);

    public static final Uri CONTENT_URI_NO_NOTIFY =
        FishProvider.contentUriNoNotify(FishStore.ChatMessagesView.VIEW_NAME);

    /**
     * {@link android.content.ContentProvider} projection of all columns of {@link FishStore.ChatMessagesView}
     */
    public static class All {

      public static final int INDEX_TABLECHATMSGS_CID = 0;

      public static final int INDEX_TABLECHATMSGS_UID = 1;

      public static final int INDEX_TABLECHATMSGS_MSG = 2;

      public static final int INDEX_TABLECHATMSGS_DT = 3;

      /**
       * The double underscore comes from the field name __SENDING; the column itself is
       * table_chat_msgs_sys_sending.
       */
      public static final int INDEX_TABLECHATMSGS___SENDING = 4;

      public static final int INDEX_TABLECHATMSGS___UNREAD = 5;

      /**
       * Plain _id at 6 and the message's mongo_id at 7, then three user columns at 8 to 10 that
       * are null when no user matches.
       */
      public static final int INDEX_TABLECHATMSGS_ID = 6;

      public static final int INDEX_TABLECHATMSGS__ID = 7;

      public static final int INDEX_USERTABLE__ID = 8;

      public static final int INDEX_USERTABLE_NAME = 9;

      public static final int INDEX_USERTABLE_AVATAR = 10;

      /**
       * Eleven names in the order of the INDEX_ constants; e.g. "table_chat_msgs" + '_' +
       * "sys_unread" gives "table_chat_msgs_sys_unread", index 5.
       */
      public static final String[] PROJECTION = new String[]{
          FishStore.ChatMessagesView.TABLE_MSG_CHAT + '_'
              + FishStore.ChatMsgTable.CID,
          FishStore.ChatMessagesView.TABLE_MSG_CHAT + '_'
              + FishStore.ChatMsgTable.UID,
          FishStore.ChatMessagesView.TABLE_MSG_CHAT + '_'
              + FishStore.ChatMsgTable.MSG,
          FishStore.ChatMessagesView.TABLE_MSG_CHAT + '_'
              + FishStore.ChatMsgTable.DT,
          FishStore.ChatMessagesView.TABLE_MSG_CHAT + '_'
              + FishStore.ChatMsgTable.__SENDING,
          FishStore.ChatMessagesView.TABLE_MSG_CHAT + '_'
              + FishStore.ChatMsgTable.__UNREAD,
          FishStore.ChatMsgTable.ID,
          FishStore.ChatMessagesView.TABLE_MSG_CHAT + '_'
              + FishStore.ChatMsgTable._ID, FishStore.ChatMessagesView.TABLE_USER + '_'
              + FishStore.UserTable._ID,
          FishStore.ChatMessagesView.TABLE_USER + '_'
              + FishStore.UserTable.NAME,
          FishStore.ChatMessagesView.TABLE_USER + '_'
              + FishStore.UserTable.AVATAR,
      };

    }

  }

  /**
   * {@link android.content.ContentProvider} projections for
   * {@link FishStore.UserTable} URI entries.
   */
  public static class UserTableQuery {

    public static final Uri CONTENT_URI =
        FishProvider.contentUri(FishStore.UserTable.CONTENT_URI);

    public static final Uri CONTENT_URI_NO_NOTIFY =
        FishProvider.contentUriNoNotify(FishStore.UserTable.CONTENT_URI);

    /**
     * Uses the user_by_id URI, which FishStore declares query-only and keyed on mongo_id.
     */
    public static final Uri CONTENT_URI_BY_ID =
        FishProvider.contentUri(FishStore.UserTable.CONTENT_URI_BY_ID);

    public static final Uri CONTENT_URI_BY_ID_NO_NOTIFY =
        FishProvider.contentUriNoNotify(FishStore.UserTable.CONTENT_URI_BY_ID);

    /**
     * {@link android.content.ContentProvider} projection of all columns of {@link FishStore.UserTable}
     */
    public static class All {

      /**
       * Positions follow the column order of CREATE TABLE user: avatar, name, type, _id, mongo_id.
       */
      public static final int INDEX_AVATAR = 0;

      public static final int INDEX_NAME = 1;

      public static final int INDEX_TYPE = 2;

      public static final int INDEX_ID = 3;

      public static final int INDEX__ID = 4;

      /**
       * Raw column names, as table columns carry no alias prefix.
       */
      public static final String[] PROJECTION = new String[]{
          FishStore.UserTable.AVATAR,
          FishStore.UserTable.NAME,
          FishStore.UserTable.TYPE,
          FishStore.UserTable.ID,
          FishStore.UserTable._ID,
      };

    }

  }

  /**
   * {@link android.content.ContentProvider} projections for
   * {@link FishStore.ChatTable} URI entries.
   */
  public static class ChatTableQuery {

    public static final Uri CONTENT_URI =
        FishProvider.contentUri(FishStore.ChatTable.CONTENT_URI);

    public static final Uri CONTENT_URI_NO_NOTIFY =
        FishProvider.contentUriNoNotify(FishStore.ChatTable.CONTENT_URI);

    /**
     * {@link android.content.ContentProvider} projection of all columns of {@link FishStore.ChatTable}
     */
    public static class All {

      /**
       * uid at 0 holds the mongo_id of a user; _id at 4 and mongo_id at 5 come last, as in CREATE
       * TABLE chat.
       */
      public static final int INDEX_UID = 0;

      public static final int INDEX_LAST_MSG = 1;

      public static final int INDEX_LAST_MSG_DT = 2;

      public static final int INDEX_UNREAD_MSGS = 3;

      public static final int INDEX_ID = 4;

      public static final int INDEX__ID = 5;

      public static final String[] PROJECTION = new String[]{
          FishStore.ChatTable.UID,
          FishStore.ChatTable.LAST_MSG,
          FishStore.ChatTable.LAST_MSG_DT,
          FishStore.ChatTable.UNREAD_MSGS,
          FishStore.ChatTable.ID,
          FishStore.ChatTable._ID,
      };

    }

  }

  /**
   * {@link android.content.ContentProvider} projections for
   * {@link FishStore.ChatMsgTable} URI entries.
   */
  public static class ChatMsgTableQuery {

    public static final Uri CONTENT_URI =
        FishProvider.contentUri(FishStore.ChatMsgTable.CONTENT_URI);

    public static final Uri CONTENT_URI_NO_NOTIFY =
        FishProvider.contentUriNoNotify(FishStore.ChatMsgTable.CONTENT_URI);

    /**
     * chat_msg_by_id is declared an item URI keyed on mongo_id.
     */
    public static final Uri CONTENT_URI_BY_ID =
        FishProvider.contentUri(FishStore.ChatMsgTable.CONTENT_URI_BY_ID);

    public static final Uri CONTENT_URI_BY_ID_NO_NOTIFY =
        FishProvider.contentUriNoNotify(FishStore.ChatMsgTable.CONTENT_URI_BY_ID);

    /**
     * {@link android.content.ContentProvider} projection of all columns of {@link FishStore.ChatMsgTable}
     */
    public static class All {

      /**
       * Positions 0 to 7 match PROJECTION below and the column order of CREATE TABLE chat_msg.
       */
      public static final int INDEX_CID = 0;

      public static final int INDEX_UID = 1;

      public static final int INDEX_MSG = 2;

      public static final int INDEX_DT = 3;

      public static final int INDEX___SENDING = 4;

      public static final int INDEX___UNREAD = 5;

      public static final int INDEX_ID = 6;

      public static final int INDEX__ID = 7;

      /**
       * Eight names; INDEX___SENDING at 4 reads sys_sending, which is 0 unless an insert sets it.
       */
      public static final String[] PROJECTION = new String[]{
          FishStore.ChatMsgTable.CID,
          FishStore.ChatMsgTable.UID,
          FishStore.ChatMsgTable.MSG,
          FishStore.ChatMsgTable.DT,
          FishStore.ChatMsgTable.__SENDING,
          FishStore.ChatMsgTable.__UNREAD,
          FishStore.ChatMsgTable.ID,
          FishStore.ChatMsgTable._ID,
      };

    }

  }

}
