// Part of the stand-in for the Baidu map SDK (no SDK counterpart): the linear mapping between
// degrees and view pixels around the map's centre, at 256 * 2^zoom pixels per 360 degrees.
package com.baidu.mapapi.map;

import android.graphics.PointF;

import com.baidu.mapapi.model.LatLng;

final class Frame {
    private final float cx, cy;
    private final double lat, lng, pxPerDeg;

    Frame(MapStatus status, int width, int height) {
        cx = width / 2f;
        cy = height / 2f;
        lat = status.target.latitude;
        lng = status.target.longitude;
        pxPerDeg = 256 * Math.pow(2, status.zoom) / 360;
    }

    PointF toScreen(LatLng p) {
        return new PointF((float) (cx + (p.longitude - lng) * pxPerDeg), (float) (cy - (p.latitude - lat) * pxPerDeg));
    }

    LatLng fromScreen(float x, float y) {
        return new LatLng(lat - (y - cy) / pxPerDeg, lng + (x - cx) / pxPerDeg);
    }

    float metresToPixels(double metres) {
        return (float) (metres / 111320.0 * pxPerDeg);
    }
}
