// Stand-in for the Baidu map SDK's Marker: an icon at a position, with a title; a draggable
// marker follows a drag on the map view.
package com.baidu.mapapi.map;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    private volatile LatLng position;
    private final String title;
    private final BitmapDescriptor icon;
    final boolean draggable;

    Marker(LatLng position, String title, BitmapDescriptor icon, boolean draggable, int zIndex) {
        super(zIndex);
        this.position = position;
        this.title = title;
        this.icon = icon;
        this.draggable = draggable;
    }

    public String getTitle() {
        return title;
    }

    public LatLng getPosition() {
        return position;
    }

    void moveTo(LatLng position) {
        this.position = position;
    }

    /** Where the icon is drawn: its bottom centre sits on the position. */
    RectF bounds(Frame frame, Resources res) {
        PointF p = frame.toScreen(position);
        Bitmap b = icon != null ? icon.bitmap(res) : null;
        float w = b != null ? b.getWidth() : 24, h = b != null ? b.getHeight() : 24;
        return new RectF(p.x - w / 2, p.y - h, p.x + w / 2, p.y);
    }

    @Override
    void draw(Canvas canvas, Frame frame, Paint paint, Resources res) {
        if (position == null) {
            return;
        }
        RectF r = bounds(frame, res);
        Bitmap b = icon != null ? icon.bitmap(res) : null;
        if (b != null) {
            canvas.drawBitmap(b, r.left, r.top, null);
        } else {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFE53935);
            canvas.drawCircle(r.centerX(), r.centerY(), r.width() / 2, paint);
        }
    }
}
