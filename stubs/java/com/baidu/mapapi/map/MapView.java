// Stand-in for the Baidu map SDK's MapView: a ViewGroup (from layout XML or code) whose children
// are the map surface (0), a logo (1) and ZoomControls (2). The surface draws the overlays on a
// plain background, reports taps as map clicks and drags draggable markers.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MapView extends FrameLayout {
    private final Surface surface;
    private final BaiduMap map;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surface = new Surface(context);
        map = new BaiduMap(surface);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        TextView logo = new TextView(context);
        logo.setText("Baidu");
        addView(logo, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT));
        ZoomControls zoom = new ZoomControls(context);
        zoom.setOnZoomInClickListener(new OnClickListener() {
            public void onClick(View v) {
                map.zoomBy(1);
            }
        });
        zoom.setOnZoomOutClickListener(new OnClickListener() {
            public void onClick(View v) {
                map.zoomBy(-1);
            }
        });
        addView(zoom, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
    }

    public BaiduMap getMap() {
        return map;
    }

    // The surface needs no pausing; these keep the SDK's lifecycle calls.
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.clear();
    }

    private class Surface extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int slop;
        private Marker pressed;
        private boolean moved, dragging;
        private float downX, downY;

        Surface(Context context) {
            super(context);
            slop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            map.attached();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            boolean satellite = map.getMapType() == BaiduMap.MAP_TYPE_SATELLITE;
            canvas.drawColor(satellite ? 0xFF3B5236 : 0xFFF3F0E8);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1);
            paint.setColor(satellite ? 0x33FFFFFF : 0x22000000);
            for (int x = 0; x < getWidth(); x += 64) {
                canvas.drawLine(x, 0, x, getHeight(), paint);
            }
            for (int y = 0; y < getHeight(); y += 64) {
                canvas.drawLine(0, y, getWidth(), y, paint);
            }
            Frame frame = map.frame(getWidth(), getHeight());
            for (Overlay overlay : sorted()) {
                overlay.draw(canvas, frame, paint, getResources());
            }
        }

        private List<Overlay> sorted() {
            List<Overlay> list = new ArrayList<Overlay>(map.overlays);
            Collections.sort(list, new Comparator<Overlay>() {
                public int compare(Overlay a, Overlay b) {
                    return a.zIndex - b.zIndex;
                }
            });
            return list;
        }

        /** The topmost marker whose icon covers (x, y), or null. */
        private Marker markerAt(Frame frame, float x, float y) {
            List<Overlay> list = sorted();
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i) instanceof Marker) {
                    Marker m = (Marker) list.get(i);
                    RectF r = m.bounds(frame, getResources());
                    if (m.getPosition() != null && r.contains(x, y)) {
                        return m;
                    }
                }
            }
            return null;
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            Frame frame = map.frame(getWidth(), getHeight());
            BaiduMap.OnMarkerDragListener drag = map.markerDragListener;
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = e.getX();
                    downY = e.getY();
                    moved = false;
                    dragging = false;
                    pressed = markerAt(frame, downX, downY);
                    return true;
                // A drag that does not start on a draggable marker moves nothing, and there is no
                // pinch zoom. In the SDK, the map pans with the finger and zooms with a pinch.
                case MotionEvent.ACTION_MOVE:
                    if (!moved && Math.hypot(e.getX() - downX, e.getY() - downY) < slop) {
                        return true;
                    }
                    moved = true;
                    if (pressed != null && pressed.draggable) {
                        if (!dragging) {
                            dragging = true;
                            if (drag != null) {
                                drag.onMarkerDragStart(pressed);
                            }
                        }
                        pressed.moveTo(frame.fromScreen(e.getX(), e.getY()));
                        invalidate();
                        if (drag != null) {
                            drag.onMarkerDrag(pressed);
                        }
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (dragging) {
                        if (drag != null) {
                            drag.onMarkerDragEnd(pressed);
                        }
                    } else if (!moved && pressed == null && e.getActionMasked() == MotionEvent.ACTION_UP
                            && map.mapClickListener != null) {
                        map.mapClickListener.onMapClick(frame.fromScreen(e.getX(), e.getY()));
                    }
                    pressed = null;
                    dragging = false;
                    return true;
            }
            return super.onTouchEvent(e);
        }
    }
}
