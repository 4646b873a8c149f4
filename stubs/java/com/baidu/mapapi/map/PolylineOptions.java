// Stand-in for the Baidu map SDK's PolylineOptions: a line through points.
package com.baidu.mapapi.map;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions extends OverlayOptions {
    private List<LatLng> points = new ArrayList<LatLng>();
    private int width = 5;
    private int color = 0xFF000000;

    public PolylineOptions points(List<LatLng> points) {
        this.points = new ArrayList<LatLng>(points);
        return this;
    }

    public PolylineOptions width(int width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    @Override
    Overlay build() {
        final List<LatLng> pts = points;
        final int w = width, c = color;
        // The line is always drawn at zIndex 0, with no setter. The SDK's overlay options take a
        // zIndex.
        return new Overlay(0) {
            @Override
            void draw(Canvas canvas, Frame frame, Paint paint, Resources res) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(w);
                paint.setColor(c);
                canvas.drawPath(path(frame, pts, false), paint);
            }
        };
    }
}
