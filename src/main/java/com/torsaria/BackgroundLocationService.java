/*
 * Android service that relays device locations to the native side through locationUpdated. A
 * client binds, takes the instance from LocalBinder.getService and must call init before
 * requestLocationUpdates, because init sets the location manager and listener that the request and
 * removal paths use. requestLocationUpdates stores the interval and distance and registers with
 * each enabled provider. The two setters re-register only while mUpdating is true. getLastLocation
 * looks up its own LocationManager, so it does not depend on init.
 */
package com.torsaria;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;

/**
 * Bound by BaseActivity from onStart to onStop; sends each location from the enabled providers to
 * the native side.
 */
public class BackgroundLocationService extends Service {
    /**
     * Each binding client gets this same binder, and getService returns the live service so its
     * methods can be called directly.
     */
    private final IBinder mBinder = new LocalBinder();

    /**
     * Both fields stay null until init runs, so requestLocationUpdates before init fails on
     * mLocationManager.
     */
    private LocationManager mLocationManager = null;
    private LocationListener mLocationListener = null;
    /**
     * Tells the setters whether a registration exists to refresh, and stops removeLocationUpdates
     * from calling removeUpdates when nothing is registered.
     */
    private boolean mUpdating = false;
    /**
     * Both values are held between calls so that changing one of them re-registers with the other
     * unchanged; the units are milliseconds and metres.
     */
    private int mInterval = 0;
    private int mMinDistance = 0;

    public class LocalBinder extends Binder {
        public BackgroundLocationService getService() {
            return BackgroundLocationService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void init() {
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // A single listener instance is kept because removeUpdates matches registrations by the
        // listener object passed to it.
        mLocationListener = this::sendLocation;
    }

    public void requestLocationUpdates(int intervalMs, int minDistanceM) {
        mInterval = intervalMs;
        mMinDistance = minDistanceM;
        mUpdating = true;
        // For example, requestLocationUpdates(1000, 10) followed by setInterval(5000) ends with
        // each provider registered at 5000 ms and 10 m.
        requestUpdates();
    }

    public void removeLocationUpdates() {
        if (mUpdating) {
            mLocationManager.removeUpdates(mLocationListener);
            mUpdating = false;
        }
    }

    public void setInterval(int intervalMs) {
        mInterval = intervalMs;
        if (mUpdating) {
            requestUpdates();
        }
    }

    public void setMinDistance(int minDistanceM) {
        mMinDistance = minDistanceM;
        if (mUpdating) {
            requestUpdates();
        }
    }

    /**
     * Asks every enabled provider but the passive one for updates; asking again replaces the
     * earlier request with the current interval and distance.
     */
    private void requestUpdates() {
        // Only providers enabled at this moment are asked, so a provider enabled later is not used
        // until the next re-registration.
        for (String provider : mLocationManager.getProviders(true)) {
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                // Callbacks go to the main looper, so sendLocation runs on the main thread.
                mLocationManager.requestLocationUpdates(provider, mInterval, mMinDistance, mLocationListener, Looper.getMainLooper());
            }
        }
    }

    /**
     * Sends the newest last known location of all providers; nothing when none has one.
     */
    public void getLastLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            // With a GPS fix at time 1000 and a network fix at 2000, the network fix wins; on
            // equal times the earlier provider in the list is kept, because the comparison is
            // strict.
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        if (newest != null) {
            sendLocation(newest);
        }
    }

    private void sendLocation(Location location) {
        // The time passed on is Location.getTime, milliseconds since the epoch.
        locationUpdated(location.getLatitude(), location.getLongitude(), location.getAltitude(), location.getAccuracy(), location.getTime());
    }

    public native void locationUpdated(double latitude, double longitude, double altitude, float accuracy, long time);
}
