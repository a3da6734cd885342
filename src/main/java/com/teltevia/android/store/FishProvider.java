/*
 * Exposes a SQLite database through a content provider. A static UriMatcher turns each incoming
 * URI into a match code, and that code picks the table or view and whether the last path segment
 * filters by _id or by mongo_id. query, insert, bulkInsert, update and delete each switch on that
 * code and run against the database opened by the inner AnnotationSql helper. After a write they
 * call notifyUri unless the URI carries the no-notify fragment, and notifyUri also notifies the
 * chat_view or chat_msgs_view URI. The nested UriBuilder writes limit, groupBy, conflict-mode and
 * no-notify options into URIs, and its static getters read them back inside the provider.
 */
package com.teltevia.android.store;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;

/**
 * The only per-instance state is the helper and resolver set in onCreate plus the two default
 * conflict modes; the matcher and customTypes are static and filled when the class loads.
 */
public class FishProvider extends ContentProvider {

    public final static String TAG = FishProvider.class.getSimpleName();

    public static final String AUTHORITY = "com.teltevia.app.AUTHORITY";
    /**
     * Every builder method starts from BASE_URI, and AUTHORITY is also embedded in the MIME types
     * getType returns, so changing AUTHORITY changes both the URIs and the types.
     */
    public final static Uri BASE_URI = Uri.parse("content://" + AUTHORITY);

    // The low four bits of each match code hold its MATCH_TYPE.
    protected static final int MATCH_USERTABLE_CONTENT_URI = 0x1002;
    /**
     * For example 0x1011 & MATCH_TYPE_MASK is 0x1, so user/# reports an item type, while 0x1002
     * gives 0x2, so user reports a directory type; the higher bits only keep the codes distinct.
     */
    protected static final int MATCH_USERTABLE_CONTENT_URI_ITEM = 0x1011;
    protected static final int MATCH_USERTABLE_CONTENT_URI_BY_ID = 0x1022;
    protected static final int MATCH_USERTABLE_CONTENT_URI_BY_ID_ITEM = 0x1031;

    protected static final int MATCH_CHATTABLE_CONTENT_URI = 0x1042;
    protected static final int MATCH_CHATTABLE_CONTENT_URI_ITEM = 0x1051;

    protected static final int MATCH_CHATMSGTABLE_CONTENT_URI = 0x1062;
    protected static final int MATCH_CHATMSGTABLE_CONTENT_URI_ITEM = 0x1071;
    protected static final int MATCH_CHATMSGTABLE_CONTENT_URI_BY_ID_ITEM = 0x1081;

    protected static final int MATCH_ATTRIBUTETABLE_CONTENT_URI = 0x1092;
    protected static final int MATCH_ATTRIBUTETABLE_CONTENT_URI_ITEM = 0x10A1;

    protected static final int MATCH_CHATSVIEW_CONTENT_URI = 0x10B2;
    protected static final int MATCH_CHATMESSAGESVIEW_CONTENT_URI = 0x10C2;

    /**
     * UriMatcher.NO_MATCH is -1, whose low nibble is 0xF and matches none of the three types, so
     * getType reaches its exception for unknown URIs.
     */
    protected static final int MATCH_TYPE_MASK = 0xF;
    protected static final int MATCH_TYPE_ITEM = 0x1;
    protected static final int MATCH_TYPE_DIR = 0x2;
    protected static final int MATCH_TYPE_CUSTOM = 0x3;

    /**
     * Appended to "vnd." + AUTHORITY to form the MIME subtype, so the directory type ends in
     * AUTHORITY followed by ".dir".
     */
    public final static String SUBTYPE_ITEM = ".item";
    public final static String SUBTYPE_DIR = ".dir";

    /**
     * Shared by every instance and by the static notifyUri; it is filled only in the static block
     * below and only read afterwards.
     */
    protected static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Keyed by the full match code, not by its type nibble; getType consults it only when the low
     * nibble equals MATCH_TYPE_CUSTOM and returns whatever is stored, or null if that code has no
     * entry.
     */
    protected static final SparseArray<String> customTypes = new SparseArray<String>();

    static {
        // Each table gets a bare path for its whole set of rows and a path ending in # for one
        // row; # accepts only digits, so a non-numeric last segment gives NO_MATCH.
        matcher.addURI(AUTHORITY, "user", MATCH_USERTABLE_CONTENT_URI);
        matcher.addURI(AUTHORITY, "user/#", MATCH_USERTABLE_CONTENT_URI_ITEM);

        // In query, user_by_id/# filters on mongo_id instead of _id; update and delete have no
        // case for either user_by_id path, so they reject it with IllegalArgumentException.
        matcher.addURI(AUTHORITY, "user_by_id", MATCH_USERTABLE_CONTENT_URI_BY_ID);
        matcher.addURI(AUTHORITY, "user_by_id/#", MATCH_USERTABLE_CONTENT_URI_BY_ID_ITEM);

        matcher.addURI(AUTHORITY, "chat", MATCH_CHATTABLE_CONTENT_URI);
        matcher.addURI(AUTHORITY, "chat/#", MATCH_CHATTABLE_CONTENT_URI_ITEM);

        matcher.addURI(AUTHORITY, "chat_msg", MATCH_CHATMSGTABLE_CONTENT_URI);
        matcher.addURI(AUTHORITY, "chat_msg/#", MATCH_CHATMSGTABLE_CONTENT_URI_ITEM);

        // chat_msg_by_id has no bare form; only the single-row path exists, and it is matched
        // against mongo_id.
        matcher.addURI(AUTHORITY, "chat_msg_by_id/#", MATCH_CHATMSGTABLE_CONTENT_URI_BY_ID_ITEM);

        matcher.addURI(AUTHORITY, "attribute", MATCH_ATTRIBUTETABLE_CONTENT_URI);
        matcher.addURI(AUTHORITY, "attribute/#", MATCH_ATTRIBUTETABLE_CONTENT_URI_ITEM);

        // The two views can only be read: insert, bulkInsert, update and delete throw for them,
        // and their cursors learn of changes through the extra notifications sent by notifyUri.
        matcher.addURI(AUTHORITY, "chat_view", MATCH_CHATSVIEW_CONTENT_URI);

        matcher.addURI(AUTHORITY, "chat_msgs_view", MATCH_CHATMESSAGESVIEW_CONTENT_URI);
    }

    /**
     * Cached in onCreate and handed to notifyUri after each write that is not marked no-notify.
     */
    protected ContentResolver contentResolver;

    /**
     * SQLiteOpenHelper opens or creates the database file only on the first getReadableDatabase or
     * getWritableDatabase call, which happens in query or in a write method.
     */
    protected SQLiteOpenHelper dbHelper;

    /**
     * Returns true without opening the database, so schema creation through AnnotationSql waits
     * until the first operation.
     */
    @Override
    public boolean onCreate() {
        final Context context = getContext();
        dbHelper = new AnnotationSql(context);

        contentResolver = context.getContentResolver();
        return true;
    }

    /**
     * The type is chosen from the low nibble alone, so every directory URI shares one MIME type
     * and every single-row URI shares another, whatever table they name.
     */
    @Override
    public String getType(Uri uri) {
        final int match = matcher.match(uri);
        final int matchType = match & MATCH_TYPE_MASK;
        String type;
        switch (matchType) {
            case MATCH_TYPE_DIR:
                type = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + AUTHORITY + SUBTYPE_DIR;
                break;
            case MATCH_TYPE_ITEM:
                type = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + AUTHORITY + SUBTYPE_ITEM;
                break;

            case MATCH_TYPE_CUSTOM:
                type = customTypes.get(match);
                break;

            default:
                throw new IllegalArgumentException("Unsupported uri " + uri);
        }

        return type;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        String tables;
        String having = null;
        final SQLiteQueryBuilder query = new SQLiteQueryBuilder();
        // The caller's clause is kept first: concatenateWhere puts the caller's selection before
        // the id clause, and appendSelectionArgs puts the caller's args before the id, so each ?
        // lines up with its argument. Example: selection "name = ?" with args ["a"] on chat/7
        // becomes "(name = ?) AND (_id = ?)" with ["a", "7"].
        switch (matcher.match(uri)) {

            case MATCH_USERTABLE_CONTENT_URI:
                query.setTables("user");
                break;

            case MATCH_USERTABLE_CONTENT_URI_ITEM:
                query.setTables("user");
                selection = concatenateWhere(selection, "_id = ?");
                selectionArgs = appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
                break;

            // user_by_id without an id reads the whole user table, just like the plain user path.
            case MATCH_USERTABLE_CONTENT_URI_BY_ID:
                query.setTables("user");
                break;

            case MATCH_USERTABLE_CONTENT_URI_BY_ID_ITEM:
                query.setTables("user");
                selection = concatenateWhere(selection, "mongo_id = ?");
                selectionArgs = appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
                break;

            case MATCH_CHATTABLE_CONTENT_URI:
                query.setTables("chat");
                break;

            case MATCH_CHATTABLE_CONTENT_URI_ITEM:
                query.setTables("chat");
                selection = concatenateWhere(selection, "_id = ?");
                selectionArgs = appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
                break;

            case MATCH_CHATMSGTABLE_CONTENT_URI:
                query.setTables("chat_msg");
                break;

            case MATCH_CHATMSGTABLE_CONTENT_URI_ITEM:
                query.setTables("chat_msg");
                selection = concatenateWhere(selection, "_id = ?");
                selectionArgs = appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
                break;

            case MATCH_CHATMSGTABLE_CONTENT_URI_BY_ID_ITEM:
                query.setTables("chat_msg");
                selection = concatenateWhere(selection, "mongo_id = ?");
                selectionArgs = appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
                break;

            case MATCH_ATTRIBUTETABLE_CONTENT_URI:
                query.setTables("attribute");
                break;

            case MATCH_ATTRIBUTETABLE_CONTENT_URI_ITEM:
                query.setTables("attribute");
                selection = concatenateWhere(selection, "_id = ?");
                selectionArgs = appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
                break;

            // Views are read only as a whole; no id filter is added for them.
            case MATCH_CHATSVIEW_CONTENT_URI:
                tables = "chat_view";

                query.setTables(tables);
                break;

            case MATCH_CHATMESSAGESVIEW_CONTENT_URI:
                tables = "chat_msgs_view";

                query.setTables(tables);
                break;
            default:
                throw new IllegalArgumentException("Unsupported uri " + uri);

        }

        // groupBy and limit come from the URI's query parameters and are null when absent, which
        // SQLiteQueryBuilder treats as no clause; having stays null on every path.
        Cursor cursor = query.query(dbHelper.getReadableDatabase(), projection, selection, selectionArgs,
                UriBuilder.getGroupBy(uri), having, sortOrder, UriBuilder.getLimit(uri));

        // Ties the cursor to the exact query URI, so a later notifyChange covering this URI,
        // whether from a write to it or from notifyUri's view notifications, marks the cursor as
        // changed.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    /**
     * Runs all operations inside one transaction; SQLiteOpenHelper hands the individual insert,
     * update and delete calls the same database object, so their work joins it. If any operation
     * throws, setTransactionSuccessful is skipped and endTransaction rolls all of them back. Each
     * operation still sends its notification before the commit.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();

        db.beginTransaction();
        try {
            final ContentProviderResult[] res = super.applyBatch(operations);

            db.setTransactionSuccessful();
            return res;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] valuesArray) {
        final String table;
        // Only the four bare table paths are accepted; item, by-id and view URIs throw before any
        // database work.
        switch (matcher.match(uri)) {
            case MATCH_USERTABLE_CONTENT_URI:
                table = "user";
                break;
            case MATCH_CHATTABLE_CONTENT_URI:
                table = "chat";
                break;
            case MATCH_CHATMSGTABLE_CONTENT_URI:
                table = "chat_msg";
                break;
            case MATCH_ATTRIBUTETABLE_CONTENT_URI:
                table = "attribute";
                break;
            default:
                throw new IllegalArgumentException("Unsupported uri " + uri);
        }

        // Reads biMode from the URI and falls back to the default; an unknown mode name makes
        // valueOf throw, still before the transaction starts.
        final BulkInsertConflictMode conflict = UriBuilder.getBulkInsertConflictMode(uri, defaultBulkInsertConflictMode);
        final SQLiteDatabase db = dbHelper.getWritableDatabase();

        int inserted = 0;
        // One InsertHelper compiles its statements once and reuses them for every row, and the
        // surrounding transaction commits the rows together.
        final DatabaseUtils.InsertHelper helper = new DatabaseUtils.InsertHelper(db, table);
        db.beginTransaction();
        try {
            for (final ContentValues values : valuesArray) {
                final long id;
                if (conflict == BulkInsertConflictMode.REPLACE) {
                    id = helper.replace(values);
                } else {
                    id = helper.insert(values);
                }
                // The helper returns -1 for a row it could not write and the loop goes on with the
                // next row, so three rows with one failing return 2.
                if (id != -1L) {
                    inserted++;
                }
            }

            // Reached only when the loop completes; an exception from a row skips it, so
            // endTransaction rolls back every row of this call.
            db.setTransactionSuccessful();
        } finally {
            // Closed even when a row throws, so its compiled statements are released.
            helper.close();
            db.endTransaction();
        }

        // Sent once after the commit for the whole array, not once per row.
        if (!UriBuilder.isIgnoreNotify(uri)) {
            notifyUri(contentResolver, uri);
        }

        return inserted;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final String table;
        // Like bulkInsert, only the four bare table paths are accepted.
        switch (matcher.match(uri)) {
            case MATCH_USERTABLE_CONTENT_URI:
                table = "user";
                break;
            case MATCH_CHATTABLE_CONTENT_URI:
                table = "chat";
                break;
            case MATCH_CHATMSGTABLE_CONTENT_URI:
                table = "chat_msg";
                break;
            case MATCH_ATTRIBUTETABLE_CONTENT_URI:
                table = "attribute";
                break;
            default:
                throw new IllegalArgumentException("Unsupported uri " + uri);
        }

        // icMode is expected to hold one of SQLiteDatabase's CONFLICT_* ints; a missing or
        // unparsable value leaves the default, CONFLICT_REPLACE.
        final int conflictMode = UriBuilder.getInsertConflictMode(uri, defaultInsertConflictMode);
        final long id = dbHelper.getWritableDatabase().insertWithOnConflict(table, null, values, conflictMode);

        if (!UriBuilder.isIgnoreNotify(uri)) {
            notifyUri(contentResolver, uri);
        }

        // The row id is appended to the request URI as given, so an insert for which
        // insertWithOnConflict returns -1 yields a URI ending in -1.
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final String table;
        String id = null;
        // Item URIs only record the id here; it becomes an _id clause after the switch, while the
        // chat_msg_by_id path adds its mongo_id clause directly.
        switch (matcher.match(uri)) {
            case MATCH_USERTABLE_CONTENT_URI:
                table = "user";
                break;
            case MATCH_USERTABLE_CONTENT_URI_ITEM:
                table = "user";
                id = uri.getLastPathSegment();
                break;
            case MATCH_CHATTABLE_CONTENT_URI:
                table = "chat";
                break;
            case MATCH_CHATTABLE_CONTENT_URI_ITEM:
                table = "chat";
                id = uri.getLastPathSegment();
                break;
            case MATCH_CHATMSGTABLE_CONTENT_URI:
                table = "chat_msg";
                break;
            case MATCH_CHATMSGTABLE_CONTENT_URI_ITEM:
                table = "chat_msg";
                id = uri.getLastPathSegment();
                break;
            case MATCH_CHATMSGTABLE_CONTENT_URI_BY_ID_ITEM:
                table = "chat_msg";
                // The last segment goes into the SQL text rather than into a ? argument, so
                // selectionArgs is left unchanged and still matches the caller's own placeholders.
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "mongo_id");
                break;
            case MATCH_ATTRIBUTETABLE_CONTENT_URI:
                table = "attribute";
                break;
            case MATCH_ATTRIBUTETABLE_CONTENT_URI_ITEM:
                table = "attribute";
                id = uri.getLastPathSegment();
                break;
            default:
                throw new IllegalArgumentException("Unsupported uri " + uri);
        }

        // For example, chat/7 with selection "read = 0" becomes "_id=7 AND (read = 0)".
        if (null != id) {
            selection = composeIdSelection(selection, id, "_id");
        }

        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Returns the number of rows changed; the notification below is sent even when that number
        // is zero.
        final int count = db.update(table, values, selection, selectionArgs);

        if (!UriBuilder.isIgnoreNotify(uri)) {
            notifyUri(contentResolver, uri);
        }

        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final String table;
        String id = null;
        // URI handling mirrors update: item paths filter on _id, and chat_msg_by_id filters on
        // mongo_id.
        switch (matcher.match(uri)) {
            case MATCH_USERTABLE_CONTENT_URI:
                table = "user";
                break;
            case MATCH_USERTABLE_CONTENT_URI_ITEM:
                table = "user";
                id = uri.getLastPathSegment();
                break;
            case MATCH_CHATTABLE_CONTENT_URI:
                table = "chat";
                break;
            case MATCH_CHATTABLE_CONTENT_URI_ITEM:
                table = "chat";
                id = uri.getLastPathSegment();
                break;
            case MATCH_CHATMSGTABLE_CONTENT_URI:
                table = "chat_msg";
                break;
            case MATCH_CHATMSGTABLE_CONTENT_URI_ITEM:
                table = "chat_msg";
                id = uri.getLastPathSegment();
                break;
            case MATCH_CHATMSGTABLE_CONTENT_URI_BY_ID_ITEM:
                table = "chat_msg";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "mongo_id");
                break;
            case MATCH_ATTRIBUTETABLE_CONTENT_URI:
                table = "attribute";
                break;
            case MATCH_ATTRIBUTETABLE_CONTENT_URI_ITEM:
                table = "attribute";
                id = uri.getLastPathSegment();
                break;
            default:
                throw new IllegalArgumentException("Unsupported uri " + uri);
        }

        if (null != id) {
            selection = composeIdSelection(selection, id, "_id");
        }

        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        // On a bare path with a null selection, every row of the table is deleted.
        final int count = db.delete(table, selection, selectionArgs);

        if (!UriBuilder.isIgnoreNotify(uri)) {
            notifyUri(contentResolver, uri);
        }

        return count;
    }

    /**
     * Static so code outside the provider can send the same notifications. It always notifies the
     * URI itself, then the view fed by that table: user and chat changes reach chat_view and
     * chat_msg changes reach chat_msgs_view. attribute and user_by_id URIs get no extra
     * notification. Matching uses only the path, so a no-notify fragment or query parameters on
     * the URI do not change the case taken.
     */
    public static void notifyUri(ContentResolver cr, Uri uri) {
        cr.notifyChange(uri, null);
        switch (matcher.match(uri)) {
            case MATCH_USERTABLE_CONTENT_URI:
                // The view URI is built fresh, without the caller's fragment or query parameters.
                cr.notifyChange(getContentUri("chat_view"), null);
                break;
            case MATCH_USERTABLE_CONTENT_URI_ITEM:
                cr.notifyChange(getContentUri("chat_view"), null);
                break;
            case MATCH_CHATTABLE_CONTENT_URI:
                cr.notifyChange(getContentUri("chat_view"), null);
                break;
            case MATCH_CHATTABLE_CONTENT_URI_ITEM:
                cr.notifyChange(getContentUri("chat_view"), null);
                break;
            case MATCH_CHATMSGTABLE_CONTENT_URI:
                cr.notifyChange(getContentUri("chat_msgs_view"), null);
                break;
            case MATCH_CHATMSGTABLE_CONTENT_URI_ITEM:
                cr.notifyChange(getContentUri("chat_msgs_view"), null);
                break;
            case MATCH_CHATMSGTABLE_CONTENT_URI_BY_ID_ITEM:
                cr.notifyChange(getContentUri("chat_msgs_view"), null);
                break;
        }
    }

    /**
     * Used when a URI carries no biMode or icMode parameter; both defaults resolve a conflict by
     * replacing the existing row.
     */
    protected BulkInsertConflictMode defaultBulkInsertConflictMode = BulkInsertConflictMode.REPLACE;
    protected int defaultInsertConflictMode = SQLiteDatabase.CONFLICT_REPLACE;

    /**
     * Chooses between InsertHelper.insert and InsertHelper.replace in bulkInsert; bulkInsertMode
     * writes name() into the URI and valueOf reads it back, so renaming a constant breaks URIs
     * built with the old name.
     */
    public enum BulkInsertConflictMode {
        INSERT, REPLACE;
    }

    /**
     * Each deprecated member below keeps an older name working by delegating to UriBuilder or to
     * the contentUri* method of the same shape.
     */
    @Deprecated
    protected static boolean ignoreNotify(Uri uri) {
        return UriBuilder.isIgnoreNotify(uri);
    }

    /**
     * Same value as UriBuilder.FRAGMENT_NO_NOTIFY, which is the constant that isIgnoreNotify
     * actually reads.
     */
    @Deprecated
    public static final String FRAGMENT_NO_NOTIFY = "no-notify";

    @Deprecated
    public static final String QUERY_LIMIT = "limit";

    @Deprecated
    public static final String QUERY_GROUP_BY = "groupBy";

    @Deprecated
    public static Uri getContentUri(String path) {
        return contentUri(path);
    }

    /**
     * A null or empty path adds no segment, so the result is then BASE_URI itself.
     */
    public static Uri contentUri(String path) {
        return getUriBuilder().append(path).build();
    }

    @Deprecated
    public static Uri getContentUri(String path, long id) {
        return contentUri(path, id);
    }

    /**
     * The long overload always appends the id, while the String overload below skips a null or
     * empty id and returns just the table URI.
     */
    public static Uri contentUri(String path, long id) {
        return getUriBuilder().append(path).append(id).build();
    }

    @Deprecated
    public static Uri getContentUri(String path, String id) {
        return contentUri(path, id);
    }

    public static Uri contentUri(String path, String id) {
        return getUriBuilder().append(path).append(id).build();
    }

    @Deprecated
    public static Uri getNoNotifyContentUri(String path) {
        return contentUriNoNotify(path);
    }

    /**
     * The result is the table URI with fragment no-notify; writes through it skip notifyUri, but a
     * query through it still registers its cursor on this URI.
     */
    public static Uri contentUriNoNotify(String path) {
        return getUriBuilder().append(path).noNotify().build();
    }

    @Deprecated
    public static Uri getNoNotifyContentUri(String path, long id) {
        return contentUriNoNotify(path, id);
    }

    public static Uri contentUriNoNotify(String path, long id) {
        return getUriBuilder().append(path).append(id).noNotify().build();
    }

    public static Uri contentUriNoNotify(String path, String id) {
        return getUriBuilder().append(path).append(id).noNotify().build();
    }

    @Deprecated
    public static Uri getContentUriGroupBy(String path, String groupBy) {
        return contentUriGroupBy(path, groupBy);
    }

    public static Uri contentUriGroupBy(String path, String groupBy) {
        return getUriBuilder().append(path).groupBy(groupBy).build();
    }

    @Deprecated
    public static Uri getContentWithLimitUri(String path, int limit) {
        return contentUriWithLimit(path, limit);
    }

    /**
     * For example, limit 10 adds the parameter limit=10, and query later passes the string "10" to
     * SQLiteQueryBuilder.
     */
    public static Uri contentUriWithLimit(String path, int limit) {
        return getUriBuilder().append(path).limit(limit).build();
    }

    /**
     * conflicResolution is written as a decimal int, and insert passes the parsed value straight
     * to insertWithOnConflict.
     */
    public static Uri contentUriInsertNoNotify(String path, int conflicResolution) {
        return getUriBuilder().append(path).noNotify().insertConflictMode(conflicResolution).build();
    }

    public static Uri contentUriInsert(String path, int conflicResolution) {
        return getUriBuilder().append(path).insertConflictMode(conflicResolution).build();
    }

    public static Uri contentUriBulkInsertNoNotify(String path, BulkInsertConflictMode conflict) {
        return getUriBuilder().append(path).noNotify().bulkInsertMode(conflict).build();
    }

    public static Uri contentUriBulkInsert(String path, BulkInsertConflictMode conflict) {
        return getUriBuilder().append(path).bulkInsertMode(conflict).build();
    }

    /**
     * Each call returns a new builder, so chains started by different callers never share state.
     */
    public static UriBuilder getUriBuilder() {
        return new UriBuilder(BASE_URI);
    }


    /**
     * Writes the id into the SQL text: ("read = 0", "7", "_id") returns "_id=7 AND (read = 0)",
     * and a null or empty selection gives just "_id=7". The original selection is parenthesised,
     * so an OR inside it cannot escape the id filter.
     */
    public static String composeIdSelection(String originalSelection, String id, String idColumn) {
        final StringBuffer sb = new StringBuffer();
        sb.append(idColumn).append('=').append(id);
        if (!TextUtils.isEmpty(originalSelection)) {
            sb.append(" AND (").append(originalSelection).append(')');
        }
        return sb.toString();
    }


    /**
     * When one argument is null or empty the other is returned unchanged, so (null, "_id = ?")
     * gives "_id = ?"; otherwise both are wrapped, as in "(a) AND (b)".
     */
    public static String concatenateWhere(String a, String b) {
        if (TextUtils.isEmpty(a)) {
            return b;
        }
        if (TextUtils.isEmpty(b)) {
            return a;
        }

        return "(" + a + ") AND (" + b + ")";
    }

    /**
     * When one side is null or empty the other array itself is returned, not a copy, and two nulls
     * give null; otherwise a new array holds the original values first and the new ones after.
     */
    public static String[] appendSelectionArgs(String[] originalValues, String[] newValues) {
        if (originalValues == null || originalValues.length == 0) {
            return newValues;
        }
        if (newValues == null || newValues.length == 0) {
            return originalValues;
        }

        final String[] result = new String[originalValues.length + newValues.length];
        System.arraycopy(originalValues, 0, result, 0, originalValues.length);
        System.arraycopy(newValues, 0, result, originalValues.length, newValues.length);

        return result;
    }

    /**
     * Wraps one mutable Uri.Builder: every instance method changes that builder and returns this,
     * so each URI needs its own instance. The static getters read the same parameter names inside
     * the provider, so the writers and readers must keep those names in step.
     */
    public static class UriBuilder {
        private Uri.Builder uri;

        public static final String QUERY_LIMIT = "limit";
        public static final String QUERY_GROUP_BY = "groupBy";

        public static final String QUERY_INSERT_CONFLICT_MODE = "icMode";
        public static final String QUERY_BULK_INSERT_CONFLICT_MODE = "biMode";

        public static final String FRAGMENT_NO_NOTIFY = "no-notify";

        /**
         * buildUpon carries the given URI's path, query and fragment into the builder, so options
         * already on it are kept and new ones are added after them.
         */
        public UriBuilder(Uri uri) {
            this.uri = uri.buildUpon();
        }

        public UriBuilder(String uri) {
            this.uri = Uri.parse(uri).buildUpon();
        }

        /**
         * A null or empty path is skipped, so optional segments can be passed without a check at
         * the call site.
         */
        public UriBuilder append(String path) {
            if (!TextUtils.isEmpty(path)) {
                uri.appendPath(path);
            }
            return this;
        }

        public UriBuilder append(long id) {
            uri.appendPath(String.valueOf(id));
            return this;
        }

        /**
         * A URI has at most one fragment, so this replaces any fragment already set.
         */
        public UriBuilder noNotify() {
            uri.fragment(FRAGMENT_NO_NOTIFY);
            return this;
        }

        /**
         * Each call adds another entry; calling limit twice leaves two limit parameters, and
         * getQueryParameter returns the first.
         */
        public UriBuilder limit(int limit) {
            uri.appendQueryParameter(QUERY_LIMIT, String.valueOf(limit));
            return this;
        }

        public UriBuilder insertConflictMode(int conflictMode) {
            uri.appendQueryParameter(QUERY_INSERT_CONFLICT_MODE, String.valueOf(conflictMode));
            return this;
        }

        public UriBuilder bulkInsertMode(BulkInsertConflictMode conflict) {
            uri.appendQueryParameter(QUERY_BULK_INSERT_CONFLICT_MODE, conflict.name());
            return this;
        }

        public UriBuilder groupBy(String groupBy) {
            uri.appendQueryParameter(QUERY_GROUP_BY, groupBy);
            return this;
        }

        public Uri build() {
            return uri.build();
        }

        /**
         * Returns the live builder, not a copy, so changes made through it appear in later build
         * calls.
         */
        public Uri.Builder raw() {
            return uri;
        }

        /**
         * Compares the whole fragment, so a URI with any other fragment, or with none, still gets
         * notifications.
         */
        public static boolean isIgnoreNotify(Uri uri) {
            return FRAGMENT_NO_NOTIFY.equals(uri.getFragment());
        }

        /**
         * The value must match a constant name exactly: "REPLACE" works, while "replace" makes
         * valueOf throw IllegalArgumentException.
         */
        public static BulkInsertConflictMode getBulkInsertConflictMode(Uri uri, BulkInsertConflictMode defValue) {
            String mode = uri.getQueryParameter(QUERY_BULK_INSERT_CONFLICT_MODE);
            if (!TextUtils.isEmpty(mode)) {
                defValue = BulkInsertConflictMode.valueOf(mode);
            }
            return defValue;
        }

        /**
         * For example icMode=4 returns 4, while icMode=x logs the NumberFormatException and
         * returns defValue.
         */
        public static int getInsertConflictMode(Uri uri, int defValue) {
            String mode = uri.getQueryParameter(QUERY_INSERT_CONFLICT_MODE);
            if (!TextUtils.isEmpty(mode)) {
                try {
                    defValue = Integer.parseInt(mode);
                } catch (NumberFormatException e) {
                    Log.e(TAG, "getInsertConflict parse mode error", e);
                }
            }
            return defValue;
        }

        /**
         * Returns the raw string, or null when absent, with no validation; query hands it to
         * SQLiteQueryBuilder as is.
         */
        public static String getLimit(Uri uri) {
            return uri.getQueryParameter(QUERY_LIMIT);
        }

        public static String getGroupBy(Uri uri) {
            return uri.getQueryParameter(QUERY_GROUP_BY);
        }

        /**
         * These helpers mirror the provider's path-based ones but start from any URI and keep its
         * existing path, query and fragment.
         */
        public static Uri contentUri(Uri uri, long id) {
            return new UriBuilder(uri).append(id).build();
        }

        public static Uri contentUri(Uri uri, String id) {
            return new UriBuilder(uri).append(id).build();
        }

        public static Uri contentUriNoNotify(Uri uri) {
            return new UriBuilder(uri).noNotify().build();
        }

        public static Uri contentUriNoNotify(Uri uri, long id) {
            return new UriBuilder(uri).append(id).noNotify().build();
        }

        public static Uri contentUriNoNotify(Uri uri, String id) {
            return new UriBuilder(uri).append(id).noNotify().build();
        }

        public static Uri contentUriWithLimit(Uri uri, int limit) {
            return new UriBuilder(uri).limit(limit).build();
        }

        public static Uri contentUriGroupBy(Uri uri, String groupBy) {
            return new UriBuilder(uri).groupBy(groupBy).build();
        }

        public static Uri contentUriInsertNoNotify(Uri uri, int conflicResolution) {
            return new UriBuilder(uri).noNotify().insertConflictMode(conflicResolution).build();
        }

        public static Uri contentUriInsert(Uri uri, int conflicResolution) {
            return new UriBuilder(uri).insertConflictMode(conflicResolution).build();
        }

        public static Uri contentUriBulkInsertNoNotify(Uri uri, BulkInsertConflictMode conflict) {
            return new UriBuilder(uri).noNotify().bulkInsertMode(conflict).build();
        }

        public static Uri contentUriBulkInsert(Uri uri, BulkInsertConflictMode conflict) {
            return new UriBuilder(uri).bulkInsertMode(conflict).build();
        }
    }

    /**
     * An inner class, so each helper belongs to a provider instance; the database name, version
     * and table SQL all come from FishSchema.
     */
    protected class AnnotationSql extends SQLiteOpenHelper {

        public AnnotationSql(Context context) {
            // Any schema change needs a higher FishSchema.DB_VERSION, or existing installs will
            // keep the old tables.
            super(context, FishSchema.DB_NAME, null, FishSchema.DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            FishSchema.onCreate(db);

        }

        /**
         * oldVersion and newVersion are not consulted: every upgrade runs FishSchema.onDrop and
         * then onCreate, so there is no step-by-step migration, and whatever onDrop removes is
         * rebuilt from the current schema.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            FishSchema.onDrop(db);
            onCreate(db);
        }
    }
}
