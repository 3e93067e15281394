/*
 * Content provider over a local SQLite database holding three tables, wishlist, user and coupon,
 * each reachable through one collection URI recognised by uriMatcher. query chooses the table and
 * its projection map, and sorts by _id when no order is given. insert checks required keys, adds a
 * timestamp, writes the row and notifies observers with the new row's URI. delete handles all
 * three tables; update handles only coupon. An unrecognised URI throws in query and insert but
 * returns 0 in delete and update. DatabaseHelper builds the schema the first time the database is
 * opened. Because user inserts clear the table first, the user table holds at most one row.
 */
package com.zalrivio.cj.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import com.zalrivio.cj.db.v1.CJCacheProviderMetaData;

import java.util.HashMap;

public class CJCacheProvider extends ContentProvider {

    /**
     * Codes returned by uriMatcher.match. Any other URI yields NO_MATCH, -1.
     */
    private static final int WISHLIST_COLLECTION_URI_INDICATOR = 1;
    private static final int USER_COLLECTION_URI_INDICATOR = 2;
    private static final int COUPON_COLLECTION_URI_INDICATOR = 3;

    private static final UriMatcher uriMatcher;
    /**
     * SQLiteQueryBuilder accepts only columns listed in the active map. With a null projection it
     * selects all of the map's columns. The user map has no _id, so a null projection on user
     * returns no _id column, although ordering by _id still works in SQL.
     */
    private static HashMap<String, String> wishlistProjectionMap;
    private static HashMap<String, String> userProjectionMap;
    private static HashMap<String, String> couponProjectionMap;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Only the bare collection paths match. A URI with a row id appended, like the ones insert
        // returns, is not recognised.
        uriMatcher.addURI(CJCacheProviderMetaData.AUTHORITY, "wishlists", WISHLIST_COLLECTION_URI_INDICATOR);
        uriMatcher.addURI(CJCacheProviderMetaData.AUTHORITY, "user", USER_COLLECTION_URI_INDICATOR);
        uriMatcher.addURI(CJCacheProviderMetaData.AUTHORITY, "coupons", COUPON_COLLECTION_URI_INDICATOR);

        wishlistProjectionMap = new HashMap<String, String>();
        userProjectionMap = new HashMap<String, String>();
        couponProjectionMap = new HashMap<String, String>();

        wishlistProjectionMap.put("_id", "_id");
        wishlistProjectionMap.put("promotion_id", "promotion_id");
        wishlistProjectionMap.put("campaign_id", "campaign_id");
        wishlistProjectionMap.put("ref_id", "ref_id");
        wishlistProjectionMap.put("type", "type");
        wishlistProjectionMap.put("data", "data");
        wishlistProjectionMap.put("created_at", "created_at");
        wishlistProjectionMap.put("updated_at", "updated_at");
        wishlistProjectionMap.put("deleted_at", "deleted_at");

        couponProjectionMap.put("_id", "_id");
        couponProjectionMap.put("promotion_id", "promotion_id");
        couponProjectionMap.put("campaign_id", "campaign_id");
        couponProjectionMap.put("ref_id", "ref_id");
        couponProjectionMap.put("type", "type");
        couponProjectionMap.put("data", "data");
        couponProjectionMap.put("point", "point");
        couponProjectionMap.put("status", "status");
        couponProjectionMap.put("created_at", "created_at");
        couponProjectionMap.put("updated_at", "updated_at");
        couponProjectionMap.put("deleted_at", "deleted_at");

        userProjectionMap.put("citizen_id", "citizen_id");
        userProjectionMap.put("server_user_id", "server_user_id");
        userProjectionMap.put("member_id", "member_id");
        userProjectionMap.put("first_name", "first_name");
        userProjectionMap.put("last_name", "last_name");
        userProjectionMap.put("point", "point");
        userProjectionMap.put("phone_no", "phone_no");
        userProjectionMap.put("resource_uri", "resource_uri");
        userProjectionMap.put("updated_at", "updated_at");
    }

    /**
     * Created in onCreate. The database itself opens on the first getWritableDatabase or
     * getReadableDatabase call.
     */
    private DatabaseHelper dbOpenHelper;

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {

        // Opened before the URI is checked, so an unknown URI still opens the database.
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        int count = 0;

        // An unmatched URI matches no case, and the count stays 0.
        switch (uriMatcher.match(uri)) {

            case WISHLIST_COLLECTION_URI_INDICATOR:

                // A null where clause makes SQLiteDatabase.delete remove every row.
                count = db.delete("wishlist", where, whereArgs);
                break;

            case USER_COLLECTION_URI_INDICATOR:

                count = db.delete("user", where, whereArgs);
                break;

            case COUPON_COLLECTION_URI_INDICATOR:

                count = db.delete("coupon", where, whereArgs);
                break;

        }

        return count;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME types are reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        ContentValues values;
        if (initialValues != null) {
            // Copied so that the added timestamp does not modify the caller's ContentValues.
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }

        Uri insertedUri;
        switch (uriMatcher.match(uri)) {

            case WISHLIST_COLLECTION_URI_INDICATOR:

                // promotion_id, campaign_id and data are required. A missing one throws with no
                // message.
                if (values.containsKey("promotion_id") == false || values.containsKey("campaign_id") == false || values.containsKey("data") == false) {
                    throw new IllegalArgumentException();
                }

                // Stored as epoch milliseconds in a DATETIME column.
                values.put("created_at", System.currentTimeMillis());

                long rowId = dbOpenHelper.getWritableDatabase().insert("wishlist", "promotion_id", values);
                // SQLiteDatabase.insert returns -1 on error. A rowId of 0 is also treated as a
                // failure.
                if (rowId > 0) {
                    // The notification URI is the table's CONTENT_URI with the new row id
                    // appended, for example id 7 as the last path segment.
                    insertedUri = ContentUris.withAppendedId(CJCacheProviderMetaData.WishListTableMetaData.CONTENT_URI, rowId);
                    getContext().getContentResolver().notifyChange(insertedUri, null);
                } else {
                    throw new SQLException("Failed to insert row into " + uri);
                }
                break;

            case USER_COLLECTION_URI_INDICATOR:

                // Unlike wishlist and coupon, a user insert requires no keys.
                values.put("updated_at", System.currentTimeMillis());

                SQLiteDatabase db = dbOpenHelper.getWritableDatabase();

                // Only one user is kept, so any previous row is removed first
                db.delete("user", "", new String[]{});

                // rowId is the variable declared in the wishlist case, because all switch cases
                // share one scope.
                rowId = db.insert("user", "server_user_id", values);
                if (rowId > 0) {
                    insertedUri = ContentUris.withAppendedId(CJCacheProviderMetaData.UserTableMetaData.CONTENT_URI, rowId);
                    getContext().getContentResolver().notifyChange(insertedUri, null);
                } else {
                    throw new SQLException("Failed to insert row into " + uri);
                }
                break;

            case COUPON_COLLECTION_URI_INDICATOR:

                // Coupons need the same three keys as wishlist entries.
                if (values.containsKey("promotion_id") == false || values.containsKey("campaign_id") == false || values.containsKey("data") == false) {
                    throw new IllegalArgumentException();
                }

                values.put("created_at", System.currentTimeMillis());

                // With ref_id UNIQUE ON CONFLICT REPLACE, inserting an existing ref_id deletes the
                // old row and adds a new one with a new _id. A missing ref_id is NULL, and NULLs
                // never conflict, so such rows pile up.
                rowId = dbOpenHelper.getWritableDatabase().insert("coupon", "promotion_id", values);
                if (rowId > 0) {
                    insertedUri = ContentUris.withAppendedId(CJCacheProviderMetaData.CouponTableMetaData.CONTENT_URI, rowId);
                    getContext().getContentResolver().notifyChange(insertedUri, null);
                } else {
                    throw new SQLException("Failed to insert row into " + uri);
                }
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Each case that does not throw assigns insertedUri before this return.
        return insertedUri;
    }

    @Override
    public boolean onCreate() {
        dbOpenHelper = new DatabaseHelper(getContext());
        // Returning true reports a successful start. No database work happens yet.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        String orderBy;
        switch (uriMatcher.match(uri)) {

            case WISHLIST_COLLECTION_URI_INDICATOR:

                queryBuilder.setTables("wishlist");
                queryBuilder.setProjectionMap(wishlistProjectionMap);
                orderBy = "_id";
                break;

            case USER_COLLECTION_URI_INDICATOR:

                queryBuilder.setTables("user");
                queryBuilder.setProjectionMap(userProjectionMap);
                orderBy = "_id";
                break;

            case COUPON_COLLECTION_URI_INDICATOR:

                queryBuilder.setTables("coupon");
                queryBuilder.setProjectionMap(couponProjectionMap);
                orderBy = "_id";
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // A caller's sort order wins. Null or empty falls back to _id.
        if(sortOrder == null || sortOrder.isEmpty()){
            sortOrder = orderBy;
        }

        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();

        // No grouping or having clause is applied.
        Cursor c = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // setNotificationUri also watches descendant URIs, so an insert's notification on the row
        // URI reaches cursors on the collection URI. Delete and update send no notification.
        c.setNotificationUri(getContext().getContentResolver(), uri);

        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        // Only the coupon table is handled. Any other URI changes nothing and returns 0.
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        int count = 0;

        switch (uriMatcher.match(uri)) {

            case COUPON_COLLECTION_URI_INDICATOR:

                count = db.update("coupon", values, where, whereArgs);
                break;

        }

        return count;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        private String DB_PATH;
        private String DB_NAME = "cjcache";
        private Context context;

        public DatabaseHelper(Context context) {
            // The file name and version come from the metadata class. A higher version than the
            // stored one triggers onUpgrade.
            super(context, CJCacheProviderMetaData.DATABASE_NAME, null, CJCacheProviderMetaData.DATABASE_VERSION);

            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The files directory path is only logged and plays no part in the schema.
            ContextWrapper cw = new ContextWrapper(context.getApplicationContext());
            String filePath = cw.getFilesDir().getAbsolutePath();

            Log.d("CJLOG", "(((((((((((((( >>>"+filePath);

            // Runs only when the database file does not exist yet.
            createTables(db);
        }

        private void createTables(SQLiteDatabase db) {

            db.execSQL("CREATE TABLE wishlist ( " +
                    "_id INTEGER PRIMARY KEY NOT NULL DEFAULT (null), " +
                    "promotion_id INTEGER UNIQUE, " +
                    "campaign_id INTEGER, " +
                    "ref_id INTEGER, " +
                    "type INTEGER, " +
                    "data TEXT, " +
                    "created_at DATETIME, " +
                    "updated_at DATETIME, " +
                    "deleted_at DATETIME, " +
                    "UNIQUE (promotion_id) ON CONFLICT REPLACE " +
                    ")");

            // There is no unique constraint here. The single-row rule is kept only by the
            // provider's insert.
            db.execSQL("CREATE TABLE user ( " +
                    "_id INTEGER PRIMARY KEY NOT NULL DEFAULT (null), " +
                    "citizen_id INTEGER, " +
                    "member_id TEXT, " +
                    "server_user_id INTEGER, " +
                    "first_name TEXT, " +
                    "last_name TEXT, " +
                    "point INTEGER, " +
                    "phone_no TEXT, " +
                    "resource_uri TEXT, " +
                    "updated_at DATETIME " +
                    ")");

            // The UNIQUE(ref_id) ON CONFLICT REPLACE constraint makes ref_id the coupon key for
            // replacement.
            db.execSQL("CREATE TABLE coupon ( " +
                    "_id INTEGER PRIMARY KEY NOT NULL DEFAULT (null), " +
                    "promotion_id INTEGER, " +
                    "campaign_id INTEGER, " +
                    "ref_id INTEGER, " +
                    "type INTEGER, " +
                    "point INTEGER, " +
                    "data TEXT, " +
                    "status INTEGER, " +
                    "created_at DATETIME, " +
                    "updated_at DATETIME, " +
                    "deleted_at DATETIME, " +
                    "UNIQUE (ref_id) ON CONFLICT REPLACE " +
                    ")");

        }

        /**
         * Does nothing, so raising DATABASE_VERSION leaves the existing tables and data as they
         * are.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

    }

}
