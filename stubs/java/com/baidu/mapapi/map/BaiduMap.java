// Stand-in for the Baidu map SDK's BaiduMap: the map drawn by a MapView. It keeps its overlays,
// map type, status (centre and zoom) and listeners, and calls onMapLoaded once the view is
// attached to a window. It may be changed from any thread, as the app does.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    /**
     * Nothing in this stub calls the status-change, double-click, long-click, marker-click,
     * my-location-click or snapshot callbacks, and BaiduMap has no setter for them. The SDK calls
     * each through its own setter or method.
     */
    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMapDoubleClickListener {
        void onMapDoubleClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMyLocationClickListener {
        boolean onMyLocationClick();
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    public interface OnMarkerDragListener {
        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);

        void onMarkerDragStart(Marker marker);
    }

    private final View surface;
    private final Handler main = new Handler(Looper.getMainLooper());
    final List<Overlay> overlays = new CopyOnWriteArrayList<Overlay>();
    private volatile int mapType = MAP_TYPE_NORMAL;
    private volatile MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12f);
    private volatile OnMapLoadedCallback loadedCallback;
    volatile OnMapClickListener mapClickListener;
    volatile OnMarkerDragListener markerDragListener;
    private boolean loadPosted;
    private volatile boolean loaded;

    BaiduMap(View surface) {
        this.surface = surface;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
        surface.postInvalidate();
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.build();
        overlays.add(overlay);
        surface.postInvalidate();
        return overlay;
    }

    public void clear() {
        overlays.clear();
        surface.postInvalidate();
    }

    public void setMapStatus(MapStatusUpdate update) {
        status = update.status.over(status);
        surface.postInvalidate();
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        loadedCallback = callback;
        if (loaded && callback != null) {
            main.post(new Runnable() {
                public void run() {
                    callback.onMapLoaded();
                }
            });
        }
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    /** Called by the MapView when it is first attached to a window. */
    void attached() {
        if (loadPosted) {
            return;
        }
        loadPosted = true;
        main.post(new Runnable() {
            public void run() {
                loaded = true;
                OnMapLoadedCallback callback = loadedCallback;
                if (callback != null) {
                    callback.onMapLoaded();
                }
            }
        });
    }

    void zoomBy(float delta) {
        setMapStatus(new MapStatusUpdate(new MapStatus.Builder().zoom(status.zoom + delta).build()));
    }

    Frame frame(int width, int height) {
        return new Frame(status, width, height);
    }
}
