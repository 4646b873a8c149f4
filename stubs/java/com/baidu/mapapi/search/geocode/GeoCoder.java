// Stand-in for the Baidu search SDK's GeoCoder: answers from its input (see TextPlaces), always
// later on the main looper, to the listener set at that time.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.core.TextPlaces;

public class GeoCoder {
    private volatile OnGetGeoCoderResultListener listener;
    private volatile boolean destroyed;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final LatLng p = option.location;
        TextPlaces.post(new Runnable() {
            public void run() {
                OnGetGeoCoderResultListener l = listener;
                if (l == null || destroyed) {
                    return;
                }
                ReverseGeoCodeResult result = new ReverseGeoCodeResult(p == null ? null : TextPlaces.address(p));
                if (p == null) {
                    result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                }
                l.onGetReverseGeoCodeResult(result);
            }
        });
        return true;
    }

    public boolean geocode(GeoCodeOption option) {
        // Only the address is read here; the option's city plays no part, whereas the Baidu SDK
        // uses the city to narrow the address search.
        final String address = option.address;
        TextPlaces.post(new Runnable() {
            public void run() {
                OnGetGeoCoderResultListener l = listener;
                if (l == null || destroyed) {
                    return;
                }
                LatLng p = TextPlaces.place(address);
                GeoCodeResult result = new GeoCodeResult(address, p);
                if (p == null) {
                    result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                }
                l.onGetGeoCodeResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
    }
}
