/*
 * Stand-in for the Baidu location SDK's LocationClient. The fix comes from Android's LocationManager: start()
 * asks the GPS (if the option opens it) and network providers for updates no more often than the option's
 * scan span and answers each new fix. A fix takes time: unless an update came first, one second after start()
 * it answers the newest last known location of those providers, or a failed fix (4.9E-324, 4.9E-324) if none.
 * Addresses come from the nearest entry of the places file (com.baidu.mapapi.Places) within 50 km, country
 * "中国"; farther away there is no address. Listeners are called on the main thread.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.Places;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static final double ADDRESS_RANGE_KM = 50;
    private static final long FIRST_FIX_MS = 1000;
    private final LocationManager manager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (!started) return;
            mainHandler.removeCallbacks(firstAnswer);
            deliver(location);
        }
    };
    private final Runnable firstAnswer = new Runnable() {
        @Override
        public void run() {
            Location newest = null;
            for (String provider : providers()) {
                try {
                    Location last = manager.getLastKnownLocation(provider);
                    if (last != null && (newest == null || last.getTime() > newest.getTime())) newest = last;
                } catch (SecurityException | IllegalArgumentException e) {
                    // no permission for this provider, or the device lacks it
                }
            }
            deliver(newest);
        }
    };

    public LocationClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (started) return;
        started = true;
        for (String provider : providers()) {
            try {
                // A scan span of 0 (the default here) makes this ask for every update the
                // providers give, while the Baidu SDK takes a span of 0 to mean a single fix.
                manager.requestLocationUpdates(provider, option.scanSpan, 0, updates, Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException e) {
                // no permission for this provider, or the device lacks it: use the others
            }
        }
        mainHandler.postDelayed(firstAnswer, FIRST_FIX_MS);
    }

    public void stop() {
        started = false;
        mainHandler.removeCallbacksAndMessages(null);
        manager.removeUpdates(updates);
    }

    private String[] providers() {
        return option.openGps
                ? new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}
                : new String[]{LocationManager.NETWORK_PROVIDER};
    }

    private void deliver(Location fix) {
        BDLocation answer = new BDLocation();
        if (fix != null) {
            answer.latitude = fix.getLatitude();
            answer.longitude = fix.getLongitude();
            answer.radius = fix.getAccuracy();
            Places.Place place = option.needAddress ? Places.nearest(fix.getLatitude(), fix.getLongitude(), ADDRESS_RANGE_KM) : null;
            if (place != null) {
                answer.country = "中国";
                answer.province = place.province;
                answer.city = place.city;
                answer.district = place.district;
                answer.street = place.street;
                answer.addrStr = answer.country + place.province + (place.city.equals(place.province) ? "" : place.city)
                        + place.district + place.street;
            }
        }
        for (BDLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(answer);
        }
    }
}
