// Stand-in for Google Maps v1's MapController: moves and zooms its MapView.
package com.google.android.maps;

public class MapController {
    private final MapView view;

    MapController(MapView view) {
        this.view = view;
    }

    public void animateTo(GeoPoint point) {
        view.center = point;
        view.changed();
    }

    public int setZoom(int zoom) {
        view.zoom = Math.max(1, Math.min(21, zoom));
        view.changed();
        return view.zoom;
    }

    /** Zooms so that the given spans (microdegrees) fit in the view. */
    public void zoomToSpan(int latSpanE6, int lonSpanE6) {
        double span = Math.max(Math.abs(latSpanE6), Math.abs(lonSpanE6)) / 1e6;
        int pixels = Math.min(view.getWidth(), view.getHeight());
        if (pixels <= 0) {
            pixels = 256;
        }
        if (span <= 0) {
            return;
        }
        // 256 * 2^zoom pixels per 360 degrees
        setZoom((int) Math.floor(Math.log(pixels * 360.0 / (256.0 * span)) / Math.log(2)));
    }
}
