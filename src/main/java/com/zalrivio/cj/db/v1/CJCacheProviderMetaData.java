/*
 * Constants describing a content provider's SQLite cache: the database name and version, the
 * provider authority, and one nested holder each for the user, coupon and wishlist tables. Each
 * holder gives the table name, its column names, its content URI built from AUTHORITY, the dir and
 * item MIME types, and a default sort order. The holders implement BaseColumns, so each also
 * inherits the standard _ID and _COUNT column names. Private constructors keep every class here
 * from being instantiated.
 */
package com.zalrivio.cj.db.v1;

import android.net.Uri;
import android.provider.BaseColumns;

public class CJCacheProviderMetaData {
	public static final String DATABASE_NAME = "cjcache";
	public static final int DATABASE_VERSION = 1;
	/**
	 * Host part of every CONTENT_URI below, so changing it changes all three URIs together.
	 */
	public static final String AUTHORITY = "com.zalrivio.cj.provider";
	private CJCacheProviderMetaData() {
	}

	/**
	 * Column constants for the "user" table; the inherited BaseColumns._ID is the "_id" column
	 * that DEFAULT_SORT_ORDER names.
	 */
	public static final class UserTableMetaData implements BaseColumns {
		private UserTableMetaData() {	}
		
		public static final String TABLE_NAME = "user";
		public static final String USER_FIRST_NAME = "first_name";
		public static final String USER_LAST_NAME = "last_name";
		public static final String USER_MEMBER_ID = "member_id";
		public static final String USER_PHONE_NO = "phone_no";
		public static final String USER_CITIZEN_ID = "citizen_id";
		public static final String USER_POINT = "point";
		public static final String USER_RESOURCE_URI = "resource_uri";
		public static final String USER_SERVER_USER_ID = "server_user_id";
		public static final String USER_UPDATED_AT = "updated_at";	
		
		// content://com.zalrivio.cj.provider/user
		public static final Uri CONTENT_URI = Uri.parse("content://" +
		AUTHORITY + "/user");
		// MIME types used for getting a set or one entity
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.cjcache.user";
		/**
		 * "vnd.android.cursor.dir" marks a result of many rows and "vnd.android.cursor.item" a
		 * single row; both end in the same per-table subtype.
		 */
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.cjcache.user";

		/**
		* The default sort order for this table
		*/
		public static final String DEFAULT_SORT_ORDER = "_id";
	}
	
	/**
	 * The URI path segment is "coupons" while the table name is "coupon", so the path and the
	 * table name cannot be used in place of each other.
	 */
	public static final class CouponTableMetaData implements BaseColumns {
		private CouponTableMetaData() {	}
		
		public static final String TABLE_NAME = "coupon";
		
	    public static final String COUPON_TYPE = "type";
	    public static final String COUPON_DATA = "data";
	    public static final String COUPON_PROMOTION_ID = "promotion_id";
	    public static final String COUPON_CAMPAIGN_ID = "campaign_id";
	    public static final String COUPON_REF_ID = "ref_id";
	    /**
	     * Same column name "point" as USER_POINT in the user table.
	     */
	    public static final String COUPON_POINT = "point";
	    public static final String COUPON_STATUS = "status";
	    public static final String COUPON_CREATED_AT = "created_at";
	    public static final String COUPON_UPDATED_AT = "updated_at";
	    public static final String COUPON_DELETED_AT = "deleted_at";			
		
		// content://com.zalrivio.cj.provider/coupons
		public static final Uri CONTENT_URI = Uri.parse("content://" +
		AUTHORITY + "/coupons");
		// MIME types used for getting a set or one entity
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.cjcache.coupon";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.cjcache.coupon";
		
		/**
		* The default sort order for this table
		*/
		public static final String DEFAULT_SORT_ORDER = "_id";
	}
	
	/**
	 * Same column set as the coupon table minus "point" and "status"; its URI path is likewise
	 * plural ("wishlists") against the table name "wishlist".
	 */
	public static final class WishListTableMetaData implements BaseColumns {
		private WishListTableMetaData() {	}
		
		public static final String TABLE_NAME = "wishlist";
		
	    public static final String WISHLIST_TYPE = "type";
	    public static final String WISHLIST_DATA = "data";
	    public static final String WISHLIST_PROMOTION_ID = "promotion_id";
	    public static final String WISHLIST_CAMPAIGN_ID = "campaign_id";
	    public static final String WISHLIST_REF_ID = "ref_id";
	    public static final String WISHLIST_CREATED_AT = "created_at";
	    public static final String WISHLIST_UPDATED_AT = "updated_at";
	    public static final String WISHLIST_DELETED_AT = "deleted_at";			
		
		// content://com.zalrivio.cj.provider/wishlists
		public static final Uri CONTENT_URI = Uri.parse("content://" +
		AUTHORITY + "/wishlists");
		// MIME types used for getting a set or one entity
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.cjcache.wishlist";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.cjcache.wishlist";
		
		/**
		* The default sort order for this table
		*/
		public static final String DEFAULT_SORT_ORDER = "_id";
	}
	
}
