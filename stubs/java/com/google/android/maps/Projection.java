// Stand-in for Google Maps v1's Projection: a linear mapping between microdegrees and view
// pixels around the MapView's centre, at 256 * 2^zoom pixels per 360 degrees.
package com.google.android.maps;

import android.graphics.Point;

public class Projection {
    private final MapView view;

    Projection(MapView view) {
        this.view = view;
    }

    private double pixelsPerDegree() {
        return 256 * Math.pow(2, view.zoom) / 360;
    }

    public Point toPixels(GeoPoint in, Point out) {
        if (out == null) {
            out = new Point();
        }
        double ppd = pixelsPerDegree();
        out.x = (int) Math.round(view.getWidth() / 2.0 + (in.getLongitudeE6() - view.center.getLongitudeE6()) / 1e6 * ppd);
        out.y = (int) Math.round(view.getHeight() / 2.0 - (in.getLatitudeE6() - view.center.getLatitudeE6()) / 1e6 * ppd);
        return out;
    }

    GeoPoint fromPixels(int x, int y) {
        double ppd = pixelsPerDegree();
        return new GeoPoint((int) Math.round(view.center.getLatitudeE6() - (y - view.getHeight() / 2.0) / ppd * 1e6),
                (int) Math.round(view.center.getLongitudeE6() + (x - view.getWidth() / 2.0) / ppd * 1e6));
    }

    public float metersToEquatorPixels(float meters) {
        return (float) (meters / 111320.0 * pixelsPerDegree());
    }
}
