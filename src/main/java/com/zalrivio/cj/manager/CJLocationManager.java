/*
 * Keeps the latest known latitude and longitude in memory and in a private SharedPreferences file,
 * so the last fix survives restarts. The constructor loads the saved values, or defaults, and
 * builds a Play services LocationClient that reports back to this object. connect() must be called
 * before anything changes. Once connected, onConnected asks for periodic low-power updates and
 * reads the cached last location. If that location exists, it is stored and used to start a shop
 * load in the application's shop manager. getLocation and updateMap only read the current fields.
 */
package com.zalrivio.cj.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.zalrivio.cj.CJApplication;
import com.zalrivio.cj.CJConstants;
import com.zalrivio.cj.custom.fragment.ShopLocationFragment;

public class CJLocationManager implements GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener {

    /**
     * Overwritten by every fix through updateLocation. Until a fix arrives they hold the loaded or
     * default values.
     */
    private double latitude;
    private double longitude;

    /**
     * Created with this object as both listener arguments, so connection results arrive in
     * onConnected and onConnectionFailed.
     */
    private LocationClient locationClient;

    private Context context;

    /**
     * Snapshot type: getLocation fills a new instance, so later fixes do not change a returned
     * object.
     */
    public static class CJLocation {

        private double latitude;
        private double longitude;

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

    public CJLocationManager(Context context) {
        this.context = context;
        // Runs before the client exists, so getLocation returns values even if connect() is never
        // called.
        load();
        locationClient = new LocationClient(context, this, this);
    }

    private void load() {
        // Preference file named after this class. updateLocation writes the same file, so the two
        // names must stay equal.
        SharedPreferences pref = context.getSharedPreferences(CJLocationManager.class.getCanonicalName(), Context.MODE_PRIVATE);
        // Coordinates are stored as strings and parsed here. A stored value that is not numeric
        // makes Double.valueOf throw NumberFormatException.
        latitude = Double.valueOf(pref.getString("latitude", "13.54"));
        longitude = Double.valueOf(pref.getString("longitude", "99.82"));
    }

    public void connect() {
        locationClient.connect();
    }

    public void disconnect() {
        locationClient.disconnect();
    }

    public CJLocation getLocation() {

        CJLocation location = new CJLocation();
        location.setLatitude(latitude);
        location.setLongitude(longitude);

        return location;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only logs the error code, with no retry, so the stored coordinates stay as they are.
        Log.d("CJLOG", "######>> "+connectionResult.getErrorCode());
    }

    @Override
    public void onConnected(Bundle connectionHint) {

        LocationRequest locationRequest = LocationRequest.create();
        // Low-power updates, at most once every 30 s.
        locationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
        locationRequest.setInterval(CJConstants.UPDATE_INTERVAL);
        locationRequest.setFastestInterval(CJConstants.FASTEST_INTERVAL);

        // Later fixes are persisted but do not start a shop load, unlike the last-location path
        // below.
        locationClient.requestLocationUpdates(locationRequest, new LocationListener() {

            @Override
            public void onLocationChanged(Location location) {
                updateLocation(location.getLatitude(), location.getLongitude());
            }

        });

        // Can be null when no fix is cached yet. Then nothing is updated and no shop load starts
        // here.
        Location location = locationClient.getLastLocation();
        if (location != null) {

            updateLocation(location.getLatitude(), location.getLongitude());

            // Comes after updateLocation so that loadShops receives the freshly stored fields.
            CJApplication app = (CJApplication) context.getApplicationContext();
            app.getShopManager().loadShops(latitude, longitude);

        }

    }

    private void updateLocation(double latitude, double longitude) {

        this.latitude = latitude;
        this.longitude = longitude;

        SharedPreferences pref = context.getSharedPreferences(CJLocationManager.class.getCanonicalName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = pref.edit();
        // Concatenation turns each double into decimal text, for example 13.54 becomes "13.54",
        // which load parses back.
        prefEditor.putString("latitude", latitude+"");
        prefEditor.putString("longitude", longitude+"");
        // commit writes synchronously on the calling thread.
        prefEditor.commit();

    }

    @Override
    public void onDisconnected() {}

    public void updateMap(ShopLocationFragment map) {
        map.setCenter(latitude, longitude, true);
    }

}
