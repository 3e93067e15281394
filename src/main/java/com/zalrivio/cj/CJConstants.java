package com.zalrivio.cj;

/**
 * The int, long and float fields without final can be reassigned at runtime, and every reader then
 * sees the new value.
 */
public class CJConstants {

	public static final String MEMBER_STORE = "member.json";
	
	public static final String COOKIE_FILE = "cj.cookie";
	
	public static final String BROADCAST_REFRESH_LIST = "com.zalrivio.cj.intents.refreshList";
	
	public static final String BROADCAST_MOVE_TO_MY_CJ = "com.zalrivio.cj.intents.moveToMyCJ";
	
	public static final String BASE_URL = "http://shop-backend.example";

	public static final String ICON_URL = "http://www.icons.example/logo.png";
	
	public static int BC_WIDTH = 1000;
	public static int BC_HEIGHT = 400;
	
	/**
	 * 5 * 60 * 1000 = 300000 ms, five minutes.
	 */
	public static int SYNC_DELAY = 5 * 60 * 1000;
	
	/**
	 * 1 * 1000 = 1000 ms, one second.
	 */
	public static int SHOP_LOAD_DELAY = 1 * 1000;
	
	public static float MAP_ZOOM = 13.0f;
	
	/** One day in milliseconds, minus one */
	public static long MILLISECS_BEFORE_NEXT_DAY = (24 * 60 * 60 * 1000) - 1;
	
	/** Location constants */
	// Milliseconds per second
    private static final int MILLISECONDS_PER_SECOND = 1000;
    // Update frequency in seconds
    private static final int UPDATE_INTERVAL_IN_SECONDS = 30;
    // Update frequency in milliseconds
    public static final long UPDATE_INTERVAL =
    		MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;
    // The fastest update frequency, in seconds
    private static final int FASTEST_INTERVAL_IN_SECONDS = 30;
    // A fast frequency ceiling in milliseconds
    public static final long FASTEST_INTERVAL =
            MILLISECONDS_PER_SECOND * FASTEST_INTERVAL_IN_SECONDS;
    
    /** Product types */
    // Use associated point
    public static final int PRODUCT_SHOW_USE_POINT = 1;
    // Hide button use point
    public static final int PRODUCT_HIDE_USE_POINT = 2;
    // Use associated coupon
    public static final int PRODUCT_SHOW_USE_COUPON = 3;
}
