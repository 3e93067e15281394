/*
 * Fetches nearby shops from the web service and collects them in one growing list, skipping
 * duplicates. After each successful load it hands the whole list to a listener. loadShops
 * throttles requests. While a request is in flight, or fewer than SHOP_LOAD_DELAY ms have passed
 * since the last request started, the coordinates are parked in nextLocation. Parked coordinates
 * are retried either by the response callback or by the repeating task that startTimer schedules.
 * The fields loading, lastLoadingTime and nextLocation are shared by callers, the timer thread and
 * the callback. updateMap draws every shop collected so far.
 */
package com.zalrivio.cj.manager;

import android.content.Context;

import com.zalrivio.cj.CJApplication;
import com.zalrivio.cj.CJConstants;
import com.zalrivio.cj.CJWebService;
import com.zalrivio.cj.custom.data.Metadata;
import com.zalrivio.cj.custom.data.Shop;
import com.zalrivio.cj.custom.data.ShopList;
import com.zalrivio.cj.custom.fragment.ShopLocationFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CJShopManager {

    private Context context;

    /**
     * Only the newest deferred request is kept, because each deferral overwrites this field.
     */
    private Location nextLocation;

    /**
     * Accumulates across loads. No method here removes entries.
     */
    private List<Shop> shopList;

    private Timer shopLoadTimer;

    private ShopsLoadListener shopsLoadListener;

    /**
     * Start time of the last request in ms. It is zero at first, so the first call passes the
     * delay check.
     */
    private long lastLoadingTime;
    private boolean loading;

    private class Location {

        private double latitude;
        private double longitude;

        public Location(double latitude, double longitude) {

            setLatitude(latitude);
            setLongitude(longitude);

        }

        public double getLatitude() {
            return latitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

    }

    public CJShopManager(Context context) {

        this.context = context;

        shopList = new ArrayList<Shop>();

    }

    public void startTimer() {

        // Cancelling the old timer first means repeated calls never leave two tasks polling.
        if (shopLoadTimer != null) {
            shopLoadTimer.cancel();
        }

        shopLoadTimer = new Timer();
        // The task runs on the Timer's own thread: first after one delay, then once per delay.
        shopLoadTimer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {

                if (nextLocation != null) {

                    double latitude = nextLocation.getLatitude();
                    double longitude = nextLocation.getLongitude();

                    // Cleared before the call. If loadShops is still throttled, it parks the
                    // coordinates again.
                    nextLocation = null;

                    loadShops(latitude, longitude);

                }

            }

        }, CJConstants.SHOP_LOAD_DELAY, CJConstants.SHOP_LOAD_DELAY);

    }

    public void stopTimer() {

        // Needs a prior startTimer; otherwise shopLoadTimer is null here.
        shopLoadTimer.cancel();
        shopLoadTimer = null;

    }

    public void loadShops(final double latitude, final double longitude) {

        // With a delay of D ms, a call made less than D ms after the previous request started is
        // deferred, not sent.
        final long loadingDelay = System.currentTimeMillis() - lastLoadingTime;
        if (loading || loadingDelay < CJConstants.SHOP_LOAD_DELAY) {
            nextLocation = new Location(latitude, longitude);
            return;
        }
        else {

            // The timestamp marks when the request starts, not when its response arrives.
            lastLoadingTime = System.currentTimeMillis();
            loading = true;

            CJApplication app = (CJApplication) context.getApplicationContext();
            CJWebService webService = app.getWebService();

            // Each request asks for at most 32 shops around the given point.
            webService.getShops(String.format("latitude=%s&longitude=%s&limit=32", latitude + "", longitude + ""), new CJWebService.WebServiceCallback<ShopList>() {

                @Override
                public void serviceResponsed(boolean success, Metadata metadata, ShopList data, String messageToShow, Exception ex) {

                    // Reset on every response, success or not, so a failed request does not block
                    // later loads.
                    loading = false;

                    // On failure, a parked nextLocation is left for the timer task to pick up.
                    if (success) {

                        Shop[] shops = data.getShops();
                        for (Shop shop : shops) {

                            // Duplicates are judged by Shop.equals through indexOf, which makes
                            // each check linear in the list size.
                            int index = shopList.indexOf(shop);
                            if (index == -1) {
                                shopList.add(shop);
                            }

                        }

                        if (shopsLoadListener != null) {
                            // The listener gets every shop collected so far, not only the new
                            // ones.
                            shopsLoadListener.shopsLoaded(shopList.toArray(new Shop[0]));
                        }

                        // lastLoadingTime was set when this request started. If the response came
                        // back within SHOP_LOAD_DELAY, this call parks the coordinates again and
                        // the timer handles them.
                        if (nextLocation != null) {

                            double latitude = nextLocation.getLatitude();
                            double longitude = nextLocation.getLongitude();

                            nextLocation = null;

                            loadShops(latitude, longitude);

                        }

                    }

                }

            });

        }

    }

    public ShopsLoadListener getShopsLoadListener() {
        return shopsLoadListener;
    }

    public void setShopsLoadListener(ShopsLoadListener shopsLoadListener) {
        this.shopsLoadListener = shopsLoadListener;
    }

    public interface ShopsLoadListener {
        public void shopsLoaded(Shop[] shops);
    }

    public void updateMap(ShopLocationFragment map) {
        // Adds markers for all accumulated shops, including those from earlier loads.
        map.addMarkers(shopList.toArray(new Shop[0]));
    }

}
