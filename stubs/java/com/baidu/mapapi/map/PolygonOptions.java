// Stand-in for the Baidu map SDK's PolygonOptions: a filled, outlined polygon.
package com.baidu.mapapi.map;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions extends OverlayOptions {
    private List<LatLng> points = new ArrayList<LatLng>();
    private Stroke stroke;
    private int fillColor;

    public PolygonOptions points(List<LatLng> points) {
        this.points = new ArrayList<LatLng>(points);
        return this;
    }

    public PolygonOptions stroke(Stroke stroke) {
        this.stroke = stroke;
        return this;
    }

    public PolygonOptions fillColor(int fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    @Override
    Overlay build() {
        final List<LatLng> pts = points;
        final Stroke s = stroke;
        final int fill = fillColor;
        // The polygon is always built at zIndex 0, with no setter, so a marker with a higher
        // zIndex draws over it. The SDK's overlay options take a zIndex.
        return new Overlay(0) {
            @Override
            void draw(Canvas canvas, Frame frame, Paint paint, Resources res) {
                Path path = path(frame, pts, true);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(fill);
                canvas.drawPath(path, paint);
                if (s != null) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(s.strokeWidth);
                    paint.setColor(s.color);
                    canvas.drawPath(path, paint);
                }
            }
        };
    }
}
