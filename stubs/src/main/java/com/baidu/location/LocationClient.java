// Stand-in for the Baidu location SDK (com.baidu.lbsyun:BaiduMapSDK_Location, not served).
// Instead of Baidu's servers it reports this machine's own position: the newest last-known fix
// of Android's LocationManager (any provider), with the address from Android's Geocoder when the
// option asks for one. Coordinates stay WGS84 (coorType "wgs84"). start() looks the position up
// on a background thread and reports it once, on the main thread, to every registered listener.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    private final Context context;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private volatile boolean started;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        final LocationClientOption asked = option;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final BDLocation location = locate(asked);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        List<BDAbstractLocationListener> targets;
                        synchronized (listeners) {
                            targets = new ArrayList<>(listeners);
                        }
                        for (BDAbstractLocationListener listener : targets) {
                            listener.onReceiveLocation(location);
                        }
                    }
                });
            }
        }).start();
    }

    public void stop() {
        // Only the flag is cleared: a lookup already running still reports to the listeners,
        // whereas Baidu's stop ends delivery, and a later start() runs a fresh lookup.
        started = false;
    }

    private BDLocation locate(LocationClientOption asked) {
        BDLocation result = new BDLocation();
        Location fix = null;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            for (String provider : manager.getProviders(false)) {
                try {
                    Location candidate = manager.getLastKnownLocation(provider);
                    if (candidate != null && (fix == null || candidate.getTime() > fix.getTime())) {
                        fix = candidate;
                    }
                } catch (SecurityException e) {
                    // no location permission: no fix from this provider
                }
            }
        }
        if (fix == null) {
            return result;
        }
        result.latitude = fix.getLatitude();
        result.longitude = fix.getLongitude();
        result.radius = fix.getAccuracy();
        result.coorType = "wgs84";
        if (asked.needAddress && Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context, Locale.getDefault())
                        .getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    Address address = found.get(0);
                    result.addrStr = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
                    result.country = address.getCountryName();
                    result.city = address.getLocality();
                    result.district = address.getSubLocality();
                    result.locationWhere = "CN".equals(address.getCountryCode())
                            ? BDLocation.LOCATION_WHERE_IN_CN : BDLocation.LOCATION_WHERE_OUT_CN;
                }
            } catch (IOException e) {
                // no geocoder service: the fix goes out without its address
            }
        }
        return result;
    }
}
