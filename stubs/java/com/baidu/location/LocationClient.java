// Stand-in for the Baidu location SDK's LocationClient: start() answers on the main looper with
// the platform LocationManager's last known location (GPS, then network, as the option's mode and
// openGps allow), converted from WGS-84 to the option's coordinate type ("bd09ll" or "gcj02";
// any other type is answered in WGS-84).
// With no known location it waits for the providers' next fix. A scan span of 1000 ms or more
// repeats the answer until stop().
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
    private volatile LocationClientOption option = new LocationClientOption();
    private volatile boolean started;
    private LocationListener waiting;

    private final Runnable locate = new Runnable() {
        public void run() {
            if (!started) {
                return;
            }
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location last = null;
            for (String provider : providers()) {
                try {
                    last = manager.getLastKnownLocation(provider);
                } catch (RuntimeException e) {
                    // no such provider or no permission: try the next one
                }
                if (last != null) {
                    break;
                }
            }
            if (last != null) {
                deliver(last);
            } else {
                // When neither provider has a last known location, this stub calls no listener and
                // waits for a fix instead. The SDK answers a failed request with a BDLocation
                // whose location type is an error code.
                waitForFix(manager);
            }
            if (started && option.scanSpan >= 1000) {
                main.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        started = true;
        main.removeCallbacks(locate);
        main.post(locate);
    }

    public void stop() {
        started = false;
        main.removeCallbacks(locate);
        main.post(new Runnable() {
            public void run() {
                stopWaiting();
            }
        });
    }

    private List<String> providers() {
        List<String> list = new ArrayList<String>();
        if (option.openGps && option.mode != LocationClientOption.LocationMode.Battery_Saving) {
            list.add(LocationManager.GPS_PROVIDER);
        }
        if (option.mode != LocationClientOption.LocationMode.Device_Sensors) {
            list.add(LocationManager.NETWORK_PROVIDER);
        }
        return list;
    }

    private void waitForFix(final LocationManager manager) {
        if (waiting != null) {
            return;
        }
        waiting = new LocationListener() {
            public void onLocationChanged(Location location) {
                stopWaiting();
                if (started) {
                    deliver(location);
                }
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            public void onProviderEnabled(String provider) {
            }

            public void onProviderDisabled(String provider) {
            }
        };
        for (String provider : providers()) {
            try {
                manager.requestLocationUpdates(provider, 0, 0, waiting, Looper.getMainLooper());
            } catch (RuntimeException e) {
                // no such provider or no permission
            }
        }
    }

    private void stopWaiting() {
        if (waiting != null) {
            ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(waiting);
            waiting = null;
        }
    }

    private void deliver(Location fix) {
        LatLng p = new LatLng(fix.getLatitude(), fix.getLongitude());
        if ("bd09ll".equalsIgnoreCase(option.coorType) || "gcj02".equalsIgnoreCase(option.coorType)) {
            p = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(p).convert();
            if ("gcj02".equalsIgnoreCase(option.coorType)) {
                // BD-09 back to GCJ-02 by the inverse of the public formula
                double x = p.longitude - 0.0065, y = p.latitude - 0.006, k = Math.PI * 3000.0 / 180.0;
                double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * k);
                double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * k);
                p = new LatLng(z * Math.sin(theta), z * Math.cos(theta));
            }
        }
        // option.needAddress is never read here, so no address is filled in. The SDK adds an
        // address when setIsNeedAddress(true) is set.
        BDLocation location = new BDLocation(p.latitude, p.longitude, fix.hasAccuracy() ? fix.getAccuracy() : 0f);
        for (BDLocationListener listener : listeners) {
            listener.onReceiveLocation(location);
        }
    }
}
