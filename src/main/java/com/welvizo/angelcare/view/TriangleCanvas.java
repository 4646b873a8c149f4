/*
 * Paints a bitmap as a tile: a rounded rectangle in the background colour, topped by a filled
 * triangle that points up, down, left or right. All drawing happens in the constructor.
 */
package com.welvizo.angelcare.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class TriangleCanvas extends Canvas {

	public static final int Triangle_UP = 0;
	public static final int Triangle_LEFT = 1;
	public static final int Triangle_RIGHT = 2;
	public static final int Triangle_DOWN = 3;
	/**
	 * Field initialisers run after super(bitmap), so these hold the bitmap's size.
	 */
	private int dispWidth = getWidth();
	private int dispHeight = getHeight();

	public TriangleCanvas(Bitmap bitmap, int Triangl_mode, String bgColor,
			String Trianlge_color) {
		super(bitmap);
		Paint roundStyle = new Paint();
		roundStyle.setAntiAlias(true); // 抗锯齿
		roundStyle.setStyle(Paint.Style.FILL);
		roundStyle.setColor(Color.parseColor(bgColor));
		// Paired with restore, so the rotation does not affect later drawing on this canvas.
		this.save();
		this.drawRoundRect(new RectF(0, 0, dispWidth, dispHeight), 2.0f, 2.0f,
				roundStyle);
		roundStyle.setStyle(Paint.Style.STROKE); // 空心设置

		// The triangle is built pointing right, so the other modes rotate the canvas about its
		// centre. Any other mode value leaves the triangle in the background colour.
		if (Triangl_mode == Triangle_DOWN) {
			roundStyle.setColor(Color.parseColor(Trianlge_color));
			this.rotate(90, dispWidth / 2, dispHeight / 2);

		} else if (Triangl_mode == Triangle_UP) {
			roundStyle.setColor(Color.parseColor(Trianlge_color));
			this.rotate(-90, dispWidth / 2, dispHeight / 2);
		} else if (Triangl_mode == Triangle_LEFT) {
			roundStyle.setColor(Color.parseColor(Trianlge_color));
			this.rotate(180, dispWidth / 2, dispHeight / 2);
		} else if (Triangl_mode == Triangle_RIGHT) {
			roundStyle.setColor(Color.parseColor(Trianlge_color));
		}

		Path trianglePath = drawTriangle(dispWidth);
		roundStyle.setStyle(Paint.Style.FILL);
		this.drawPath(trianglePath, roundStyle);
		this.restore();
	}

	/**
	 * Uses the width for both axes. For example, at width 100 the points are (10,10), (10,90) and
	 * (90,50), with the tip pointing right.
	 */
	Path drawTriangle(float dispWidth) {
		Path triPath = new Path();
		triPath.moveTo(dispWidth * 0.1f, dispWidth * 0.1f); // 此点为多边形的起点
		triPath.lineTo(dispWidth * 0.1f, dispWidth * 0.9f);

		triPath.lineTo(dispWidth * 0.9f, dispWidth * 0.5f);
		triPath.lineTo(dispWidth * 0.1f, dispWidth * 0.1f);
		return triPath;
	}

}
