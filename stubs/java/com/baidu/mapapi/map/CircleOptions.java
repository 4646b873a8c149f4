// Stand-in for the Baidu map SDK's CircleOptions: a circle of a radius in metres around a centre.
package com.baidu.mapapi.map;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.baidu.mapapi.model.LatLng;

public final class CircleOptions extends OverlayOptions {
    private LatLng center;
    private int radius;
    private int fillColor;
    private Stroke stroke;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(int radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions fillColor(int fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    public CircleOptions stroke(Stroke stroke) {
        this.stroke = stroke;
        return this;
    }

    @Override
    Overlay build() {
        final LatLng c = center;
        final int r = radius, fill = fillColor;
        final Stroke s = stroke;
        return new Overlay(0) {
            @Override
            void draw(Canvas canvas, Frame frame, Paint paint, Resources res) {
                if (c == null) {
                    return;
                }
                PointF p = frame.toScreen(c);
                // The radius is scaled at one fixed number of metres per degree at every latitude.
                // On the SDK's Mercator map, a circle of the same radius is drawn larger in pixels
                // the farther it is from the equator.
                float px = frame.metresToPixels(r);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(fill);
                canvas.drawCircle(p.x, p.y, px, paint);
                if (s != null) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(s.strokeWidth);
                    paint.setColor(s.color);
                    canvas.drawCircle(p.x, p.y, px, paint);
                }
            }
        };
    }
}
