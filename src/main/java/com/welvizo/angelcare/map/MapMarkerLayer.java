/*
 * Keeps a list of map points as an ItemizedOverlay, outlines and fills a radius circle around the
 * selected point, and builds a distance scale bitmap for a listener. Every change to the list is
 * followed by populate(), so the base class reads the items again through createItem and size.
 * Each draw first paints the selected item's circle, then hands the listener the scale bitmap,
 * then lets the superclass draw the markers over the circle. The scale bitmap is cached and
 * rebuilt only when the pixel length of 1000 m changes. Taps change the selection only when the
 * context is an ActiveAreaGoogleMapActivity.
 */
package com.welvizo.angelcare.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Projection;
import com.welvizo.angelcare.ActiveAreaGoogleMapActivity;
import com.welvizo.angelcare.MyApplication;
import com.welvizo.angelcare_cn_kiss.R;

import java.util.ArrayList;

public class MapMarkerLayer extends ItemizedOverlay<MapOverlayItem>
{
	private static final String TAG = "MapMarkerLayer";
	/**
	 * 存放位置点的列表
	 */
	private ArrayList<MapOverlayItem> mOverlays = new ArrayList<MapOverlayItem>();

	/**
	 * 地图上当前选中的点
	 */
	private int currentSelected = 0;

	private Context mContext = null;

	/**
	 * 画笔
	 */
	private Paint mPaint = null;

	final int RADIUS_STROKE_WIDTH = 2;
	/**
	 * Fill alpha out of 255, so the filled circle is mostly transparent over the map.
	 */
	final int RADIUS_FILL_ALPHA = 30;

	/**
	 * Unit suffixes are loaded only by the Context constructor; with the one-argument constructor
	 * they stay empty and the scale labels show bare numbers.
	 */
	String unitM = "";
	String unitKm = "";
	
	
	
	private ScaleUpdateListener listener = null;
	
	public void setScaleUpdateListener(ScaleUpdateListener l)
	{
		listener = l;
	}


	/**
	 * @param defaultMarker
	 */
	public MapMarkerLayer(Drawable defaultMarker)
	{
		// boundCenterBottom sets the marker's bounds so the bottom centre of the drawable sits on
		// the point.
		super(boundCenterBottom(defaultMarker));
		populate();
		mPaint = new Paint();
		mPaint.setAntiAlias(true);// 设置画笔的锯齿效果
	}

	/**
	 *  @param defaultMarker
	 *  @param c
	 */
	public MapMarkerLayer(Drawable defaultMarker, Context c)
	{
		super(boundCenterBottom(defaultMarker));
		mContext = c;
		populate();
		// Needs a non-null Context, since the unit strings are read from its resources here.
		unitM = mContext.getString(R.string.unit_m);
		unitKm = mContext.getString(R.string.text_unit_distance);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);// 设置画笔的锯齿效果
	}

	public void addOverlayItem(MapOverlayItem overlay)
	{
		mOverlays.add(overlay);
		populate();
		mPaint = new Paint();
		mPaint.setAntiAlias(true);// 设置画笔的锯齿效果
	}

	@Override
	protected MapOverlayItem createItem(int i)
	{
		return mOverlays.get(i);
	}

	public int size()
	{
		return mOverlays.size();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow)
	{
		// Draws a circle only when the list is not empty and the selected index is inside it.
		if (0 < size() && size() > currentSelected)
		{
			MapOverlayItem item = mOverlays.get(currentSelected);
			float radius = item.getRadius();
			// A radius of 0 (the item default) means no circle.
			if (radius > 0)
			{
				mPaint.setColor(item.getRadiusColor());
				mPaint.setStyle(Style.STROKE);
				mPaint.setStrokeWidth(RADIUS_STROKE_WIDTH);
				Projection projection = mapView.getProjection();
				Point pt = new Point();
				GeoPoint gpt = item.getPoint();
				projection.toPixels(gpt, pt);
				// Radius in meters is turned into pixels at the equator scale of the current zoom,
				// then drawn as the outline.
				canvas.drawCircle(pt.x, pt.y, projection.metersToEquatorPixels(radius), mPaint);
				mPaint.setStyle(Style.FILL);
				// setAlpha comes after setColor, so the fill keeps the item's hue at alpha 30; the
				// next draw's setColor makes the outline opaque again.
				mPaint.setAlpha(RADIUS_FILL_ALPHA);
				canvas.drawCircle(pt.x, pt.y, projection.metersToEquatorPixels(radius), mPaint);
			}
		}
		
		if(listener != null)
		{
			// Runs on every draw, but getScaleImage returns the cached bitmap unless the zoom
			// changed.
			listener.onMapRefresh(getScaleImage(mapView.getProjection()));
		}
		
		super.draw(canvas, mapView, shadow);
	}

	/**
	 * Pixel length of 1000 m when the scale was last built; the starting 0 forces a build on the
	 * first draw.
	 */
	float lastMeterToPixels = 0;

	int scalePadding = 20;

	private Bitmap scaleBit = null;
	private Canvas scaleCanvas = null;

	private Bitmap getScaleImage(Projection projection)
	{
		float meterToPixels = projection.metersToEquatorPixels(1000);
		if(lastMeterToPixels != meterToPixels)
		{
			if(scaleBit != null)
			{
				scaleBit.recycle();
				scaleBit = null;
				System.gc();
				
			}
			
			// Sizes come from MyApplication.screenSizePxS: with 720, hei is 24, the bitmap is 720
			// by 72, the baseline sits at y 48 and ticks start at x 24.
			int hei = MyApplication.screenSizePxS / 30;
			int han = hei * 3;
			scaleBit = Bitmap.createBitmap(MyApplication.screenSizePxS, han, Config.ARGB_4444);
			
			scaleCanvas = new Canvas(scaleBit);
			
			// Resets the paint shared with draw to black fill with text size hei before any scale
			// marks are drawn.
			mPaint.setColor(Color.BLACK);
			mPaint.setStyle(Style.FILL);
			mPaint.setStrokeWidth(4);
			mPaint.setTextSize(hei);
			int left = hei;
			int top = han - hei;
			
			// The zero tick is always drawn; each larger step below is drawn only if it fits.
			drawScaleStr(left, top, hei, 0, "0", "", true);
			drawScaleStr(left, top, hei, projection.metersToEquatorPixels(20), "20", unitM, false);
			drawScaleStr(left, top, hei, projection.metersToEquatorPixels(50), "50", unitM, false);
			drawScaleStr(left, top, hei, projection.metersToEquatorPixels(100), "100", unitM, false);
			drawScaleStr(left, top, hei, projection.metersToEquatorPixels(500), "500", unitM, false);
			drawScaleStr(left, top, hei, projection.metersToEquatorPixels(1000), "1", unitKm, false);
			drawScaleStr(left, top, hei, projection.metersToEquatorPixels(2000), "2", unitKm, false);
			drawScaleStr(left, top, hei, projection.metersToEquatorPixels(5000), "5", unitKm, false);
			drawScaleStr(left, top, hei, projection.metersToEquatorPixels(10000), "10", unitKm, false);
			drawScaleStr(left, top, hei, projection.metersToEquatorPixels(20000), "20", unitKm, false);
			drawScaleStr(left, top, hei, projection.metersToEquatorPixels(50000), "50", unitKm, false);
			drawScaleStr(left, top, hei, projection.metersToEquatorPixels(100000), "100", unitKm, false);
			drawScaleStr(left, top, hei, projection.metersToEquatorPixels(200000), "200", unitKm, false);
			drawScaleStr(left, top, hei, projection.metersToEquatorPixels(500000), "500", unitKm, false);
			drawScaleStr(left, top, hei, projection.metersToEquatorPixels(1000000), "1000", unitKm, false);
			drawScaleStr(left, top, hei, projection.metersToEquatorPixels(5000000), "5000", unitKm, false);
			drawScaleStr(left, top, hei, projection.metersToEquatorPixels(10000000), "10000", unitKm, false);
			
			lastMeterToPixels = meterToPixels;
		}
		
		return scaleBit;
	}
	
	/**
	 * Draws a tick at left + distance rising hei/2 above the baseline, with its label above.
	 * Non-zero steps are skipped unless distance is under screenSizePxS and wider than the label
	 * plus unit text. The baseline reaches 1.5 times distance, so the largest step drawn sets the
	 * bar length: if 1000 m is 300 px on a 720 screen, 2 km (600 px) is drawn, 5 km (1500 px) is
	 * not.
	 */
	private void drawScaleStr(int left, int top, int hei, float distance, String label, String unit, boolean alwaysShow)
	{
		if (alwaysShow)
		{
			scaleCanvas.drawLine(left + distance, top, left + distance, top - hei / 2, mPaint);
			scaleCanvas.drawText(label, left + distance - mPaint.measureText(label) / 2, top - hei, mPaint);
		}
		else if (distance < MyApplication.screenSizePxS
				&& mPaint.measureText(label + unit) < distance)
		{
			scaleCanvas.drawLine(left, top, left + distance + distance / 2, top, mPaint);
			scaleCanvas.drawLine(left + distance, top, left + distance, top - hei / 2, mPaint);
			// The x offset centres only the number, not the unit, over the tick.
			scaleCanvas.drawText(label + unit, left + distance - mPaint.measureText(label) / 2, top - hei, mPaint);
		}
	}

	@Override
	protected boolean onTap(int index)
	{
		// Only this activity gets the selection update and the callback; other contexts leave the
		// tap ignored. False is returned in every case.
		if (mContext instanceof ActiveAreaGoogleMapActivity)
		{
			MyApplication.logE(TAG, "onTap: " + index);
			currentSelected = index;
			ActiveAreaGoogleMapActivity.onMapTap(index);
		}

		return false;
	}

	@Override
	protected int getIndexToDraw(int drawingOrder)
	{
		// Items are drawn in list order, so later items are drawn over earlier ones.
		return drawingOrder;
	}

	/**
	 * @param index
	 *            选中的点
	 */
	public void setCurrentSelected(int index)
	{
		this.currentSelected = index;
	}

	public void removeAll()
	{
		mOverlays.clear();
		this.currentSelected = 0;
		// Clears the base class's focus index so it does not point at a removed item.
		setLastFocusedIndex(-1);
		populate();
	}
	
	/**
	 * Receives the scale bitmap; the same instance is returned until the zoom changes, when it is
	 * recycled and replaced.
	 */
	public interface ScaleUpdateListener
	{
		void onMapRefresh(Bitmap img);
	}

}
