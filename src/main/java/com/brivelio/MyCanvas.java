/*
 * Draws a line chart of readings on a SurfaceView and reports which reading the user touches. Its
 * settings and readings come from a Bundle stored as the view's tag: surfaceCreated reads the
 * type, unit and vertical range, then redraw hands painting to a MyCanvasThread built from the
 * holder and this view. onDraw picks one of three layouts by dataType, reloads the readings from
 * the tag's "data" entry and stores each item's screen position back into the item. The draw also
 * leaves chartArea, xPosArr and itemWidth in fields, and onTouch uses them to hit-test, highlight
 * the reading, pass it to the click listener and post its values to the handler from setHandler.
 */
package com.brivelio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnTouchListener;

import com.welvizo.angelcare.Gooson;
import com.welvizo.angelcare.PrefConstant;
import com.welvizo.angelcare.util.GMTHandler;
import com.welvizo.angelcare_cn_kiss.R;

import java.lang.Thread.State;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class MyCanvas extends SurfaceView implements Callback, OnTouchListener {

	/**
	 * Broadcast action sent by surfaceChanged; the intent carries the tag's "page" int as its only
	 * extra.
	 */
	final public static String INTENT_ACTION = "updateDetail";
	/**
	 * Thread that paints a frame; redraw replaces it once it has been started, and
	 * surfaceDestroyed joins it.
	 */
	private MyCanvasThread canvasthread;
	private Context context;
	/**
	 * Set from getWidth and getHeight at the start of each draw; onTouch ignores touches while w
	 * is still 0, so nothing is hit-tested before the first draw.
	 */
	private int w, h;
	/**
	 * Display density, set in surfaceCreated; until then px returns 0 for every input.
	 */
	private float logicalDensity;

	/**
	 * Index into al and xPosArr of the highlighted reading, or -1 when none is highlighted.
	 */
	private int selected = -1;
	/**
	 * Dot radius in pixels, px(6); it also caps the highlight band at radius * 4 each side and
	 * lifts value labels radius * 3 above a dot.
	 */
	private float radius;

	/**
	 * Receives each reading passed to update, which can be a touched reading, the newest reading,
	 * a placeholder or null.
	 */
	public interface SurfaceClickListener {
		void clickSurface(DataObject data);
	}

	/**
	 * Lets the chart fragment swap the click listener; init keeps whatever setSurfaceListener
	 * returns, including null.
	 */
	public interface SurfaceListener {
		SurfaceClickListener setSurfaceListener(SurfaceClickListener listener);
	}

	private String unitString = "";
	/**
	 * -1 until surfaceCreated reads it from the tag. 2 selects drawBloodOximeter, 4 selects
	 * drawPed, and any other value selects the main chart; 0 and 1 add gap labels and handler
	 * messages, and 5 and 6 draw fitted lines instead of connecting lines.
	 */
	private int dataType = -1;

	/**
	 * Layout fractions of the view size: padding1, leftTextArea and space scale by w across and by
	 * h down. Example: w = 1000 puts the chart's left edge at (0.02 + 0.1 + 0.02) * 1000 = 140.
	 */
	private float padding1 = 0.02f;
	private float padding2 = 0.07f;
	private float space = 0.02f;
	private float leftTextArea = 0.1f;
	private float bottomTextArea = 0.12f;
	private float bottomTextArea2 = 0.06f;
	/**
	 * Vertical value range mapped by valToPosY; surfaceCreated and setRange overwrite it, and
	 * onDraw widens it for types 1 and 5, keeping the change for later draws.
	 */
	private float maxH = 200;
	private float minH = 40;
	/**
	 * Number of horizontal grid lines and left labels; spacing divides by divH - 1, so at least 2
	 * are needed for a finite step.
	 */
	private int divH = 9;

	/**
	 * Types 0 and 1 give chartArea a taller bottom margin (0.12 of h) than chartArea2 (0.06) so
	 * that two label rows fit; other types use the same bounds for both.
	 */
	private RectF chartArea;
	private RectF chartArea2;

	/**
	 * Horizontal spacing between readings from the last draw; onTouch treats half of it each side
	 * of a reading as that reading's touch band.
	 */
	private int itemWidth;
	/**
	 * x of the last ACTION_DOWN; ACTION_MOVE measures the drag against it.
	 */
	private float startX;

	private SurfaceListener surfaceListener;
	/**
	 * Set by init from the fragment tagged "chart" or by setListener; while null, update only
	 * prints a line.
	 */
	SurfaceClickListener listener = null;

	/**
	 * Target of touch messages; while it is null, obtainMessage throws and the catch in onTouch
	 * swallows it, so no message is sent.
	 */
	private Handler mhandler;
	/**
	 * Readings of the current page, reloaded from the tag's "data" entry by each draw; if the tag
	 * has none, the previous list stays.
	 */
	private ArrayList<DataObject> al;
	/**
	 * x centre of each reading from the last draw, index i matching al.get(i); types 0 and 1
	 * append more entries after al.size(), which is why onTouch also checks i < al.size().
	 */
	private ArrayList<Integer> xPosArr;
	Handler handler = new Handler();

	/**
	 * Both constructors keep the context, which init casts to FragmentActivity to find the "chart"
	 * fragment and surfaceCreated casts to Activity to read display metrics.
	 */
	public MyCanvas(Context context, Bundle b) {
		super(context);
		this.context = context;
		init();
	}

	public MyCanvas(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	/**
	 * If the fragment does not implement SurfaceClickListener, the cast throws, the catch prints
	 * the exception and the current listener stays.
	 */
	public void setListener(Fragment f) {
		try {
			listener = (SurfaceClickListener) f;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates the first thread in state NEW so the first redraw can start it without replacing it.
	 */
	private void init() {

		getHolder().addCallback(this);
		canvasthread = new MyCanvasThread(getHolder(), this);
		setFocusable(true);
		try {
			// The "chart" fragment becomes the listener when it implements SurfaceClickListener;
			// if it also implements SurfaceListener, the listener found so far is handed to it and
			// its return value replaces it.
			if (((FragmentActivity) context).getSupportFragmentManager().findFragmentByTag("chart") instanceof SurfaceClickListener) {
				listener = (SurfaceClickListener) ((FragmentActivity) context).getSupportFragmentManager().findFragmentByTag("chart");		
			}
			if (((FragmentActivity) context).getSupportFragmentManager().findFragmentByTag("chart") instanceof SurfaceListener) {
				surfaceListener = (SurfaceListener) ((FragmentActivity) context).getSupportFragmentManager().findFragmentByTag("chart");
				listener = surfaceListener.setSurfaceListener(listener);
			}
		} catch (ClassCastException e) {
			System.out.println("must implements SurfaceClickListener");
			e.printStackTrace();

		}
		setOnTouchListener(this);
	}

	/**
	 * Consumes the event only when a draw has produced readings, x positions and a width;
	 * otherwise it returns false and the event passes on.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent e) {
		if (al != null && al.size() != 0) {
			if (xPosArr != null && xPosArr.size() != 0) {
				if (w >= 1) {
					switch (e.getAction()) {
					// Lifting or cancelling the touch removes the highlight, so a reading stays
					// highlighted only while it is pressed.
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						selected = -1;
						redraw();
						break;
					case MotionEvent.ACTION_DOWN:
						// Each reading owns an open band of itemWidth centred on its x. Example:
						// itemWidth 100 and x 300 give the band (250, 350); a touch at exactly 250
						// hits no reading.
						startX = e.getX();
						if (chartArea.contains(e.getX(), e.getY())) {
							int half = (int) (itemWidth / 2);
							for (int i = 0; i < xPosArr.size(); i++) {
								if (e.getX() > (xPosArr.get(i) - half) && e.getX() < (xPosArr.get(i) + half)
										&& i < al.size()) {
									// The reading is highlighted, repainted and passed to the
									// listener before its values are posted to the handler.
									selected = i;
									redraw();
									update(al.get(selected));
									try {
										Message message = mhandler.obtainMessage();
										Bundle mhandlerBundle = new Bundle();
										// Type 0 posts message 0 with the date, both item values,
										// the pulse and one colour. The colour is the first match,
										// checked in the order 0xFFC00000, 0xFFC10E75, 0xFFFF6600
										// against either item, and 0xFFFCCE01 if none matches.
										// Example: item 0 at 0xFFFF6600 and item 1 at 0xFFC00000
										// give 0xFFC00000, because that check comes first.
										if (dataType == 0) {									
											message.what =0;
											int bloodPressureColor = 0xFFFCCE01;
											if ((al.get(selected).getItems()[0].getColor() == 0xFFC00000 || al.get(selected).getItems()[1].getColor() == 0xFFC00000)) {
												bloodPressureColor = 0xFFC00000;
											} else if (al.get(selected).getItems()[0].getColor() == 0xFFC10E75 || al.get(selected).getItems()[1].getColor() == 0xFFC10E75) {
												bloodPressureColor = 0xFFC10E75;
											} else if (al.get(selected).getItems()[0].getColor() == 0xFFFF6600 || al.get(selected).getItems()[1].getColor() == 0xFFFF6600) {
												bloodPressureColor = 0xFFFF6600;
											}
											mhandlerBundle.putString("BpDate",al.get(selected).getBundle().getString("date"));
											mhandlerBundle.putFloat("BpValue1",al.get(selected).getItems()[0].getValue());
											mhandlerBundle.putFloat("BpValue2",al.get(selected).getItems()[1].getValue());
											mhandlerBundle.putFloat("BpPulse",al.get(selected).getBundle().getFloat("pulse"));
											mhandlerBundle.putInt("BpColor",bloodPressureColor);
											message.obj = mhandlerBundle;
											mhandler.sendMessage(message);
										} else if (dataType == 1) {										
											// Type 1 posts message 1 with the date, item 0's value
											// and item 0's colour; other types post nothing.
											message.what =1;
											mhandlerBundle.putString("BgDate",al.get(selected).getBundle().getString("date"));
											mhandlerBundle.putFloat("BgValue",al.get(selected).getItems()[0].getValue());								
											mhandlerBundle.putInt("BgColor",al.get(selected).getItems()[0].getColor());									
											message.obj = mhandlerBundle;	
											mhandler.sendMessage(message);
										}
									} catch (Exception ex) {
										ex.printStackTrace();
									}

									// Stops at the first band that contains the touch; the break
									// after the loop only leaves the switch case.
									break;
								}
							}
						}
						break;
					case MotionEvent.ACTION_MOVE:
						// The drag distance goes through px, so it is scaled by density and
						// rounded up before the 100 test. Example: density 2 and a drag of 51
						// pixels give 102, which clears the highlight.
						if (Math.abs(px(e.getX() - startX)) > 100) {
							selected = -1;
							redraw();
						}
						break;
					}
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * If the tag is not a Bundle, the cast or getInt throws, the exception is printed and nothing
	 * is broadcast.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		try {
			Bundle bundle = new Bundle();
			bundle.putInt("page", ((Bundle) getTag()).getInt("page"));
			Intent response = new Intent();
			response.setAction(INTENT_ACTION);
			response.putExtras(bundle);
			context.sendBroadcast(response);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Density is read first because px, used for radius below, depends on it.
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		logicalDensity = metrics.density;

		try {
			// Keys missing from the tag read as 0, 0.0 or null by Bundle's defaults, so a tag
			// without "divH" sets divH to 0. If the tag is null, the first access throws and all
			// these fields keep their earlier values.
			Bundle b = (Bundle) getTag();
			dataType = b.getInt("dataType");
			unitString = b.getString("unit");
			minH = b.getFloat("minH");
			maxH = b.getFloat("maxH");
			divH = b.getInt("divH");

		} catch (Exception e) {
			e.printStackTrace();
		}

		radius = px(6);
		redraw();
	}

	/**
	 * Paints one frame from a drawing thread. A Thread can be started only once, so a finished one
	 * is replaced by a new one (a SurfaceView is not redrawn by invalidate()).
	 */
	private void redraw() {
		// Only a thread that has never been started can be started, so any other state (running or
		// finished) gets a fresh thread.
		if (canvasthread.getState() != State.NEW) {
			canvasthread = new MyCanvasThread(getHolder(), this);
		}
		canvasthread.setRunning(true);
		canvasthread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The running flag is cleared first, then join is retried until it completes without
		// interruption, so this method returns only after the thread has ended.
		boolean retry = true;
		canvasthread.setRunning(false);
		while (retry) {
			try {
				canvasthread.join();
				retry = false;
			} catch (InterruptedException e) {
			}
		}
	}

	// ***********************************************************************
	String getSubtractorValue;
	int setBloodGlucoseRedX;

	/**
	 * Any exception in a draw path is printed and the rest of that frame is skipped.
	 */
	@SuppressLint("DrawAllocation")
	@Override
	public synchronized void onDraw(Canvas canvas) {
		try {
			if (dataType != 2) {
				if (dataType != 4) {
					w = getWidth();
					h = getHeight();
					Paint paint = new Paint();
					Paint BgPaint = new Paint();
					// 畫表格
					if (dataType == 1 || dataType == 0) {
						// For types 0 and 1 the example h = 1000 gives chartArea a bottom of 840
						// and chartArea2 a bottom of 900.
						chartArea = new RectF((padding1 + leftTextArea + space) * w, padding1 * h, w - padding1 * w,h - (padding1 + bottomTextArea + space) * h);
						chartArea2 = new RectF((padding1 + leftTextArea + space) * w, padding1 * h, w - padding1 * w,h - (padding1 + bottomTextArea2 + space) * h);
					} else {
						chartArea = new RectF((padding1 + leftTextArea + space) * w, padding1 * h, w - padding1 * w,h - (padding1 + bottomTextArea2 + space) * h);
						chartArea2 = new RectF((padding1 + leftTextArea + space) * w, padding1 * h, w - padding1 * w,h - (padding1 + bottomTextArea2 + space) * h);
					}
					paint.setAntiAlias(true);
					// Both gradient stops are the same colour, so this fills the whole view with
					// one colour.
					paint.setShader(new LinearGradient(0, 0, 0, h, new int[] { 0xffffffff, 0xffffffff }, null,Shader.TileMode.CLAMP));
					canvas.drawRect(0, 0, w, h, paint);
					paint.setShader(null);
					paint.setColor(0xffffffff);
					paint.setStrokeWidth(px(2));
					paint.setStyle(Style.STROKE);
					paint.setStrokeJoin(Join.ROUND);
					paint.setStrokeCap(Cap.ROUND);
					BgPaint.setColor(0xffff0000);
					BgPaint.setStrokeWidth(px(2));
					BgPaint.setStyle(Style.STROKE);

					paint.setStrokeWidth(1);
					Path tinyLine = new Path();
					tinyLine.moveTo(chartArea.left, chartArea.top + padding2 * h);
					tinyLine.rLineTo(chartArea.width(), 0);
					float tinyLineDist = (chartArea.height() - padding2 * 2 * h) / (divH - 1);
					paint.setColor(0xff888888);
					for (int i = 0; i < divH; i++) {
						// The same path is shifted each time, so the offsets add up: the first
						// line sits at the top, and each later one is tinyLineDist lower.
						tinyLine.offset(0, (i == 0) ? 0 : tinyLineDist);
						canvas.drawPath(tinyLine, paint);
					}
					paint.setColor(0xff000000);

					// For types 1 and 5 the limit from PrefConstant, divided by 18 when the unit
					// type is 0, is brought into range by moving only one bound. Example: min 4,
					// max 10 and limit 12 make max 12; a limit inside the range changes nothing.
					if (dataType == 1 || dataType == 5) {
						float getMeasureMax = PrefConstant.getMeasureBeforeMealUp(context);
						if (Gooson.getBgUnitType() == 0) {
							getMeasureMax = getMeasureMax / 18;
						}
						if (maxH < getMeasureMax) {
							maxH = getMeasureMax;
						} else if (minH > getMeasureMax) {
							minH = getMeasureMax;
						}

					}

					// Drawn after the range is widened, so the left labels match the plotted
					// range.
					drawLeftTextRect(canvas);
					if (dataType == 1) {
						// 飯前血糖上限 紅色虛線
						Path chartAreaPath2 = new Path();
						float getMeasureMax = PrefConstant.getMeasureBeforeMealUp(context);
						if (Gooson.getBgUnitType() == 0) {
							getMeasureMax = getMeasureMax / 18;
						}
						chartAreaPath2.moveTo(chartArea.left, valToPosY(getMeasureMax));
						chartAreaPath2.lineTo(chartArea.right, valToPosY(getMeasureMax));
						// Dashes are padding2 * h long with px(5) gaps and use BgPaint, so they
						// stay separate from the main paint's state.
						DashPathEffect dashPath = new DashPathEffect(new float[] { padding2 * h, px(5) }, 0);

						BgPaint.setPathEffect(dashPath);
						canvas.drawPath(chartAreaPath2, BgPaint);

					}
					// 下方時間文字區域
					RectF bottomTextRect = new RectF(chartArea2.left, chartArea2.bottom + space * h, w - padding1 * w, h - padding1 * h);
					RectF bottomTextRect2 = new RectF(chartArea.left, chartArea.bottom + space * h, w - padding1 * w, h - padding1 * h);
					try {
						// The first element of the tag's "data" list is itself the list of
						// readings.
						ArrayList<Parcelable> tmpAL = ((Bundle) getTag()).getParcelableArrayList("data");
						if (tmpAL != null && tmpAL.size() > 0) {
							al = (ArrayList<DataObject>) tmpAL.get(0);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

					if (al != null && al.size() >= 1) {
						xPosArr = new ArrayList<Integer>();
						// The width is split into al.size() + 1 slots and the first reading sits
						// one slot in. Example: width 800, left 140 and 3 readings give x = 340,
						// 540 and 740.
						float bottomTextDist = bottomTextRect.width() / (al.size() + 1);
						float bottomTextStartX = bottomTextRect.left + bottomTextDist;
						String recordTime = "";
						ArrayList<Float> getSaveTimeSSS = new ArrayList<Float>();
						// 根據資料打印時間點
						for (int a = 0; a < al.size(); a++) {
							String num = GMTHandler.timeToString(GMTHandler.stringToTime(al.get(a).getBundle().getString("date"), 7), 14);
							xPosArr.add((int) (bottomTextStartX + (bottomTextDist * a)));
							drawText(canvas, num, 0xff000000, px(10), xPosArr.get(a), (int) bottomTextRect.top, 0, "center_horizontal");

							//高血壓，血糖量測時間間距計算
							System.out.println("recordTime..." + recordTime);
							// From the second reading on, the milliseconds since the previous
							// reading's date are recorded, so the list ends with al.size() - 1
							// entries. A date that does not parse as "yyyy-MM-dd HH:mm" throws and
							// ends the frame.
							if (!recordTime.equals("") && (dataType == 1 || dataType == 0)) {
								long mRecordTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(recordTime).getTime();
								long getPredayTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(al.get(a).getBundle().getString("date")).getTime();
								getSaveTimeSSS.add((float) (long) (getPredayTime - mRecordTime));
							}
							// The value panel shows the newest reading of the page.
							if (a == al.size() - 1 && (dataType == 1 || dataType == 0)) {
								System.out.println("al.get(a).getItems()[0].getValue()..." + al.get(a).getItems()[0].getValue());

								// The newest reading's colour, value and date are saved through
								// PrefConstant, with values truncated to int; type 0 also saves
								// the second value and the pulse.
								PrefConstant.setMeasureClickColor(context, String.valueOf(al.get(a).getItems()[0].getColor()));
								PrefConstant.setMeasureClickValue(context, (int) al.get(a).getItems()[0].getValue());
								PrefConstant.setMeasureClickDate(context, al.get(a).getBundle().getString("date"));
								if (dataType == 0) {
									PrefConstant.setMeasureClickValue2(context, (int) al.get(a).getItems()[1].getValue());
									PrefConstant.setMeasureClickValuePulse(context, al.get(a).getBundle().getFloat("pulse"));
								}
							}
							// Updated after the gap is computed, so the next reading is compared
							// with this one.
							recordTime = al.get(a).getBundle().getString("date");
						}
						// 打印時間間距
						if (dataType == 1 || dataType == 0) {						
							for (int a = 0; a < getSaveTimeSSS.size(); a++) {
								String setTimeGap = "";
								long setDaySSS = 86400000;
								long setHourSSS = 3600000;
								// Gaps of a day or more are shown in days and shorter ones in
								// hours, each with one decimal. Example: 5,400,000 ms becomes
								// "1.5" followed by the hour unit.
								if (getSaveTimeSSS.get(a) >= setDaySSS) {

									Float curMemory = getSaveTimeSSS.get(a) / setDaySSS;
									setTimeGap = String.valueOf(new DecimalFormat("#,##0.0").format(curMemory)) + "" + context.getString(R.string.unit_day); // 天
								} else {
									Float curMemory = getSaveTimeSSS.get(a) / setHourSSS;
									setTimeGap = String.valueOf(new DecimalFormat("#,##0.0").format(curMemory)) + "" + context.getString(R.string.unit_hour); // 時

								}
								System.out.println("setTimeGap..." + setTimeGap);

								String num = al.get(a).getBundle().getString("date");
								long time = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(num).getTime();
								System.out.println("wefwef..." + time);

								// The appended x is past al.size(), so get(a) below still returns
								// reading a's x, and the gap label for readings a and a + 1 is
								// anchored there.
								xPosArr.add((int) (bottomTextStartX + (bottomTextDist * a)));

								int drasTextDistance =0;
								
								// Fixed pixel shift by number of gaps, not scaled by density: 2
								// gaps give 100, down to 7 gaps giving 50, and 1 gap or more than
								// 7 gives 0. Example: 4 readings give 3 gaps and a shift of 90.
								switch (getSaveTimeSSS.size()) {						
								case 2:
									drasTextDistance = 100;
									break;
								case 3:
									drasTextDistance = 90;
									break;
								case 4:
									drasTextDistance = 80;
									break;
								case 5:
									drasTextDistance = 70;
									break;
								case 6:
									drasTextDistance = 60;
									break;									
								case 7:
									drasTextDistance = 50;
									break;
								case 8:
									drasTextDistance = 0;
									break;
								case 9:
									drasTextDistance = 0;
									break;
								case 10:
									drasTextDistance = 0;
									break;
								default:
									
									break;
								}
								drawText(canvas, setTimeGap, 0xff000000, px(10), xPosArr.get(a) + drasTextDistance, (int) bottomTextRect2.top, 0, "center_horizontal");
							}
						}
						itemWidth = (int) bottomTextDist;
						if (selected > -1) {
							// The band's half-width is the smaller of itemWidth / 2 (integer
							// division) and radius * 4, clipped to the chart's sides. Example:
							// itemWidth 200 and radius 12 give 48 on each side of the reading.
							RectF selectedRect = new RectF(Math.max(xPosArr.get(selected) - Math.min(itemWidth / 2, radius * 4), chartArea.left),
									chartArea.top - padding2 * h, Math.min(xPosArr.get(selected)+ Math.min(itemWidth / 2, radius * 4),chartArea.right), chartArea.bottom);
							paint.setAlpha(60);
							paint.setStyle(Style.FILL);
							canvas.drawRect(selectedRect, paint);
							paint.setAlpha(255);
							paint.setStyle(Style.STROKE);
						}

						// 血壓參考虛線
						if (dataType == 0) {
							try {
								ArrayList<Parcelable> tmpAL = ((Bundle) getTag()).getParcelableArrayList("extra");
								if (tmpAL != null && tmpAL.size() > 0) {
									ArrayList<ExtraLine> extra = (ArrayList<ExtraLine>) tmpAL.get(0);
									paint.setStrokeWidth(px(2));
									for (int i = 0; i < extra.size(); i++) {
										paint.setColor(extra.get(i).color);
										Path tinyLine1 = new Path();
										tinyLine1.moveTo(chartArea.left, valToPosY(extra.get(i).val));
										tinyLine1.rLineTo(chartArea.width(), 0);
										DashPathEffect dashPath = new DashPathEffect(new float[] { padding2 * h, px(5) }, 0);
										paint.setPathEffect(dashPath); 
										canvas.drawPath(tinyLine1, paint);
									}
									// reset clears the colour, width, style, path effect and
									// antialiasing left by the dashed lines; the code below sets
									// colour, width and style again.
									paint.reset();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						// 畫線條
						ArrayList<Path> paths = new ArrayList<Path>();
						for (int i = 0; i < al.size(); i++) {
							DataObjectItem[] items = al.get(i).getItems();
							float posX = xPosArr.get(i);
							Path path;
							float val;
							for (int j = 0; j < items.length; j++) {
								if (paths.size() < j + 1) {
									paths.add(new Path());
								}
								path = paths.get(j);
								val = valToPosY(items[j].getValue());
								items[j].setX(posX);
								items[j].setY(val);
								if (i == 0) {
									path.moveTo(posX, val);
								} else {
									path.lineTo(posX, val);
								}
							}
						}
						paint.setColor(0xff000000);
						paint.setStrokeWidth(px(2));
						paint.setStyle(Style.STROKE);

						// Types 5 and 6 show only dots and the fitted lines.
						if (dataType != 5 && dataType != 6) {
							for (int i = 0; i < paths.size(); i++) {
								canvas.drawPath(paths.get(i), paint);
							}
						}
						paint.setPathEffect(null); // 消除 pathEffect

						// 畫點點跟數字
						int setBloodGlucoseRedX = 0;
						itemsBackLine_X.clear();
						itemsBackLine_Y.clear();
						itemsBackLine_X2.clear();
						itemsBackLine_Y2.clear();
						BackLine_Y.clear();
						BackLine_Y2.clear();
						for (int i = 0; i < al.size(); i++) {
							DataObjectItem[] items = al.get(i).getItems();
							for (int j = 0; j < items.length; j++) {

								// 數紅色(飯前)的點數
								if (items[j].getColor() == 0xffc00000) {
									setBloodGlucoseRedX++;

								}
								if (dataType == 1 || dataType == 0 || dataType == 5 || dataType == 6) {
									// Item 0 and item 1 screen positions feed two separate lists
									// for the fitted lines. These lists are fields that are
									// cleared before this loop, so each redraw starts them afresh.
									if (j == 0) {
										// 直線上的座標點
										itemsBackLine_X.add(items[j].getX());
										itemsBackLine_Y.add(items[j].getY());

										// Value minus the limit from PrefConstant, truncated to
										// int. Example: value 152 and limit 140 give "12", which
										// drawCircle shows as "+12" for type 0.
										getSubtractorValue = String.valueOf((int) (items[j].getValue() - Float.valueOf(PrefConstant.getMeasureSystolicUp(context)).floatValue()));
									} else {
										// 直線上的座標點
										itemsBackLine_X2.add(items[j].getX());		
										itemsBackLine_Y2.add(items[j].getY());
										getSubtractorValue = String.valueOf((int) (items[j].getValue() - Float.valueOf(PrefConstant.getMeasureDiastolicUp(context)).floatValue()));

									}
								}

								// Called after getSubtractorValue is set for this item, which type
								// 0 labels rely on.
								drawCircle(canvas, items[j]);
								
							}
						}
						PrefConstant.setMeasureBeforeX(context, setBloodGlucoseRedX);
						// 找出斜直線上的B
						if (dataType == 5) {
							// The fitted line is drawn only from the first to the last x, using y
							// = k*x + b at both ends. BackLine_Y.get(0) and get(1) are the two
							// values added in this draw, because the list is cleared first.
							float getBgMyCanvasAfa = getBackLineAfa(itemsBackLine_X, itemsBackLine_Y);
							float getBgMyCanvasBeta = getBackLineBeta(itemsBackLine_X, itemsBackLine_Y);
							BackLine_Y.add(itemsBackLine_X.get(0) * getBgMyCanvasBeta + getBgMyCanvasAfa);
							BackLine_Y.add(itemsBackLine_X.get(itemsBackLine_X.size() - 1) * getBgMyCanvasBeta + getBgMyCanvasAfa);

							Path chartAreaPath2 = new Path();
							BgPaint.setColor(0xff000000);
							BgPaint.setStrokeWidth(px(4));
							chartAreaPath2.moveTo(itemsBackLine_X.get(0), BackLine_Y.get(0));
							chartAreaPath2.lineTo(itemsBackLine_X.get(itemsBackLine_X.size() - 1), BackLine_Y.get(1));
							canvas.drawPath(chartAreaPath2, BgPaint);
							// The fit runs on screen y, which grows downward: the readings' slope is
							// its negative.
							PrefConstant.setMeasureBeforeBate(context, -getBgMyCanvasBeta);
						} else if (dataType == 6) {
							// Type 6 fits item 0 and item 1 separately and draws both lines with
							// the same paint; only item 0's slope, negated, is saved.
							float getBgMyCanvasAfa = getBackLineAfa(itemsBackLine_X, itemsBackLine_Y);
							float getBgMyCanvasBeta = getBackLineBeta(itemsBackLine_X, itemsBackLine_Y);

							float getBgMyCanvasAfa2 = getBackLineAfa(itemsBackLine_X2, itemsBackLine_Y2);
							float getBgMyCanvasBeta2 = getBackLineBeta(itemsBackLine_X2, itemsBackLine_Y2);

							BackLine_Y.add(itemsBackLine_X.get(0) * getBgMyCanvasBeta + getBgMyCanvasAfa);
							BackLine_Y.add(itemsBackLine_X.get(itemsBackLine_X.size() - 1) * getBgMyCanvasBeta + getBgMyCanvasAfa);

							BackLine_Y2.add(itemsBackLine_X2.get(0) * getBgMyCanvasBeta2 + getBgMyCanvasAfa2);
							BackLine_Y2.add(itemsBackLine_X2.get(itemsBackLine_X.size() - 1) * getBgMyCanvasBeta2 + getBgMyCanvasAfa2);
							Path chartAreaPath2 = new Path();
							BgPaint.setColor(0xff000000);
							BgPaint.setStrokeWidth(px(4));
							chartAreaPath2.moveTo(itemsBackLine_X.get(0), BackLine_Y.get(0));
							chartAreaPath2.lineTo(itemsBackLine_X.get(itemsBackLine_X.size() - 1), BackLine_Y.get(1));
							canvas.drawPath(chartAreaPath2, BgPaint);

							Path chartAreaPath3 = new Path();
							chartAreaPath3.moveTo(itemsBackLine_X2.get(0), BackLine_Y2.get(0));
							chartAreaPath3.lineTo(itemsBackLine_X2.get(itemsBackLine_X2.size() - 1), BackLine_Y2.get(1));
							canvas.drawPath(chartAreaPath3, BgPaint);

							PrefConstant.setMeasureBeforeBate(context, -getBgMyCanvasBeta);
						}
					} else {
						// With no readings the hint text is centred in the chart, and the listener
						// gets a placeholder reading dated "0000-00-00 00:00" with two zero items.
						drawText(canvas, ((Bundle) getTag()).getString("noDataHint"), 0xff000000, px(20), (int) chartArea.centerX(), (int) chartArea.centerY(), 0,
								"center");
						Bundle b = new Bundle();
						b.putString("date", "0000-00-00 00:00");
						DataObject err = new DataObject(0, b, new DataObjectItem((Activity) context, "systolic", "%.0f", 0), new DataObjectItem(
								(Activity) context, "diastolic", "%.0f", 0));
						update(err);
					}

				} else { // 畫運動的地方
					drawPed(canvas);
				}
			} else { // 畫血氧的地方
				drawBloodOximeter(canvas);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Screen positions of item 0 (X, Y) and item 1 (X2, Y2) for each reading from the last draw;
	 * BackLine_Y and BackLine_Y2 hold the fitted y at the first and last x.
	 */
	ArrayList<Float> itemsBackLine_X = new ArrayList<Float>();
	ArrayList<Float> itemsBackLine_Y = new ArrayList<Float>();
	ArrayList<Float> itemsBackLine_X2 = new ArrayList<Float>();
	ArrayList<Float> itemsBackLine_Y2 = new ArrayList<Float>();
	ArrayList<Float> BackLine_Y = new ArrayList<Float>();
	ArrayList<Float> BackLine_Y2 = new ArrayList<Float>();

	/**
	 * Returns the intercept of the least-squares line y = k * x + b: k = sum of (x - mean x)(y -
	 * mean y) over sum of (x - mean x)^2, and b = mean y - k * mean x. Example: (0, 10) and (10,
	 * 30) give means (5, 20), k = 100 / 50 = 2 and b = 10. m_y needs at least as many entries as
	 * m_x.
	 */
	private Float getBackLineAfa(ArrayList<Float> m_x, ArrayList<Float> m_y) {
		int count = m_x.size(); // 資料的個數
		float x_avg = 0;
		float y_avg = 0;
		for (int i = 0; i < m_x.size(); i++) {
			x_avg += m_x.get(i);
			y_avg += m_y.get(i);
		}
		x_avg /= m_x.size();
		y_avg /= m_y.size();

		// 求出N次多項式的項的係數
		float[] beta = new float[1];

		float beta_up = 0.0f;
		float beta_down = 0.0f;
		for (int i = 0; i < count; i++) {
			float xi = m_x.get(i);
			float yi = m_y.get(i);

			beta_up += (xi - x_avg) * (yi - y_avg);
			beta_down += (xi - x_avg) * (xi - x_avg);
		}

		beta[0] = beta_up / beta_down;

		// 求出b例如y = k*x +b 中的b(即第0項式子)
		beta[0] = y_avg - beta[0] * x_avg;
		return beta[0];
	}

	/**
	 * Returns the slope k from the same sums as getBackLineAfa. With a single point or all x
	 * equal, the denominator is 0 and float division gives NaN or infinity rather than an
	 * exception.
	 */
	private Float getBackLineBeta(ArrayList<Float> m_x, ArrayList<Float> m_y) {
		int count = m_x.size(); // 資料的個數
		float x_avg = 0;
		float y_avg = 0;
		for (int i = 0; i < m_x.size(); i++) {
			x_avg += m_x.get(i);
			y_avg += m_y.get(i);
		}
		x_avg /= m_x.size();
		y_avg /= m_y.size();

		// 求出N次多項式的項的係數
		float[] beta = new float[1];

		float beta_up = 0.0f;
		float beta_down = 0.0f;
		for (int i = 0; i < count; i++) {
			float xi = m_x.get(i);
			float yi = m_y.get(i);

			beta_up += (xi - x_avg) * (yi - y_avg);
			beta_down += (xi - x_avg) * (xi - x_avg);
		}

		// 斜率 k
		beta[0] = beta_up / beta_down;

		// 求出b例如y = k*x +b 中的b(即第0項式子)
		float f = y_avg - beta[0] * x_avg;
		return beta[0];
	}

	/**
	 * Maps minH to the inner bottom and maxH to the inner top, padding2 * h inside chartArea, with
	 * no clamping for values outside. Example: inner top 90, inner height 360, range 40 to 200 and
	 * value 120 give 90 + 360 - 180 = 270.
	 */
	private float valToPosY(float value) {
		float chartInnerTop = chartArea.top + padding2 * h;
		float chartInnerH = chartArea.height() - padding2 * 2 * h;
		float val = (value - minH) / (maxH - minH);
		return chartInnerTop + chartInnerH - val * chartInnerH;
	}

	/**
	 * Same mapping with an explicit range; the oximeter chart uses it for item 1 on the pulse
	 * scale.
	 */
	private float valToPosY(float value, float min, float max) {
		float chartInnerTop = chartArea.top + padding2 * h;
		float chartInnerH = chartArea.height() - padding2 * 2 * h;
		float val = (value - min) / (max - min);
		return chartInnerTop + chartInnerH - val * chartInnerH;
	}

	/**
	 * Wraps the text to width with StaticLayout, draws it at (x, y) rotated by angle degrees, and
	 * returns the rotated bounding box of its lines in canvas coordinates.
	 */
	private Rect drawBreakText(Canvas c, String str, int color, int size, int x, int y, float angle, int width, int height) {
		TextPaint textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(color);
		textPaint.setTextSize(size);
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setColor(color);
		p.setStyle(Style.STROKE);

		c.save();
		c.translate(x, y);
		c.rotate(angle, 0, 0);

		StaticLayout layout = new StaticLayout(str, textPaint, width, Alignment.ALIGN_NORMAL, 0.9f, 0.0f, false);
		layout.draw(c);

		Rect r1 = new Rect();
		Rect r2 = new Rect();
		for (int i = 0; i < layout.getLineCount(); i++) {
			layout.getLineBounds(i, r1);
			r2.union(r1);
		}
		// The union is moved to start at 0,0 so the matrix rotates it about the drawing origin
		// before it is moved to (x, y).
		r2.offset(-r2.left, -r2.top);

		c.restore();
		Matrix m = new Matrix();
		m.setRotate(angle, 0, 0);

		RectF r3 = new RectF(r2.left, r2.top, r2.right, r2.bottom);
		m.mapRect(r3);
		r3.offset(r2.left + x, r2.top + y);
		return new Rect((int) r3.left, (int) r3.top, (int) r3.right, (int) r3.bottom);
	}

	/**
	 * Draws each newline-separated line at (x, y) after rotating by angle. Bounds are shifted down
	 * by their own height, so for a line without descenders (bounds -20 to 0) the baseline lands
	 * at y + 20 and the glyphs start at y; in effect y is the top of the text. "center" also moves
	 * it up by half its height, and "right" or "center_horizontal" align to x; any other align
	 * string leaves x as the left edge.
	 */
	private void drawText(Canvas c, String str, int color, int size, int x, int y, float angle, String align) {
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setColor(color);
		p.setTextSize(size);
		p.setStyle(Style.FILL);

		String[] strArr = str.split("\\n");
		ArrayList<Rect> rectArr = new ArrayList<Rect>();
		for (int i = 0; i < strArr.length; i++) {
			Rect r = new Rect();
			p.getTextBounds(strArr[i], 0, strArr[i].length(), r);
			int h2 = r.height();
			r.offset(0, r.height());
			rectArr.add(r);
		}

		c.save();
		c.translate(x, y);
		c.rotate(angle, 0, 0);
		for (int i = 0; i < strArr.length; i++) {
			float offsetX = -rectArr.get(i).left;
			float offsetY = rectArr.get(i).height();
			rectArr.get(i).offset(-rectArr.get(i).left, 0);

			if (i > 0) {
				// Lines after the first move down by one and a half times the previous line's
				// height.
				rectArr.get(i).offset(0, rectArr.get(i - 1).height() / 1 + (int) (rectArr.get(i - 1).height() * .5));
			}

			if (align.equals("center")) {
				rectArr.get(i).offset(-rectArr.get(i).width() / 2, -rectArr.get(i).height() / 2);
			} else if (align.equals("center_horizontal")) {
				rectArr.get(i).offset(-rectArr.get(i).width() / 2, 0);
			} else if (align.equals("right")) {
				rectArr.get(i).offset(-rectArr.get(i).width(), 0);
			}
			c.drawText(strArr[i], offsetX + rectArr.get(i).left, rectArr.get(i).top + offsetY, p);
		}
		c.restore();
	}

	/**
	 * Draws a row of filled boxes along the top of leftTextRect, one per string, each with its
	 * text centred and its baseline at three quarters of the box height (integer quarter). Boxes
	 * are 1.2 times the font height, capped at padding2 * h, split by gaps of width / 20 (at least
	 * 1, none for a single box). Example: width 200 and two strings give boxes 0-95 and 105-200.
	 * color, bgColor and str must each have at least color.length entries.
	 */
	private void drawTextAndBg2(Canvas c, RectF leftTextRect,  int[] color, int[] bgColor, int size, String[] str) {
		Paint p = new Paint();
		p.setAntiAlias(true);

		p.setTextSize(size);
		p.setStyle(Style.FILL);

		c.save();
		c.translate(leftTextRect.left, leftTextRect.top);
		Rect r;

		int interval = (int) (leftTextRect.width() / 20);
		interval = (interval == 0) ? 1 : interval;
		interval = (color.length <= 1) ? 0 : interval;
		int width = (int) ((leftTextRect.width() - interval) / color.length);

		int rHeight = (int) (getTextHeight(p) * 1.2);
		rHeight = (int) ((rHeight > padding2 * h) ? padding2 * h : rHeight);
		for (int i = 0; i < color.length; i++) {
			float sumTextWidth = getTextsWidth(p, str[i]);

			r = new Rect(interval * i + width * i, 0, interval * i + width * (i + 1), rHeight);

			// A string wider than the whole rectangle widens its box to the text width.
			if (sumTextWidth > leftTextRect.width()) {
				r = new Rect(interval * i + width * i, 0, (int) (interval * i + (i + 1) * sumTextWidth), rHeight);
			}

			p.setColor(bgColor[i]);
			c.drawRect(r, p);
			p.setColor(color[i]);
			c.drawText(str[i], r.centerX() - sumTextWidth / 2, (float) (r.bottom / 4) * 3, p);
		}
		c.restore();
	}

	// 右上方說明文字與圖示
	private void drawInfoText(Canvas canvas) {
		// Draws a fixed label at the chart's top-right followed by an icon scaled to a square one
		// text line high, each time building a scaled copy of the bitmap.
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setTextSize(px(11));
		p.setColor(0xff888888);
		p.setStyle(Style.FILL);
		float height = getTextHeight(p) * 1.2f;
		int width = (int) height;
		float textWidth = getTextsWidth(p, "相關說明 ");
		float x = chartArea.right - (width + textWidth);
		float y = padding1 * h;
		canvas.save();
		canvas.translate(x, y);

		canvas.drawText("相關說明 ", 0, height / 4 * 3, p);

		// 顯示圖片
		Drawable drawable = getResources().getDrawable(R.drawable.record_info_icon);
		int drawableWidth = drawable.getIntrinsicWidth();
		int drawableHeight = drawable.getIntrinsicHeight();
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

		Matrix matrix = new Matrix();
		float sx = (float) width / drawableWidth;
		float sy = (float) width / drawableHeight;
		matrix.postScale(sx, sy);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, drawableWidth, drawableHeight, matrix, true);
		canvas.drawBitmap(bitmap, textWidth, 0, null);

		canvas.restore();
	}

	/**
	 * Sum of the per-character advance widths; an empty string gives 0.
	 */
	private float getTextsWidth(Paint mTextPaint, String str) {
		float sumTextWidth = 0;
		float[] widths = new float[str.length()];
		mTextPaint.getTextWidths(str, widths);
		for (float textWidth : widths) {
			sumTextWidth += textWidth;
		}
		return sumTextWidth;
	}

	/**
	 * ascent is negative, so descent - ascent is the full line height.
	 */
	public float getTextHeight(Paint mTextPaint) {
		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		return fm.descent - fm.ascent;
	}

	/**
	 * Same layout as drawText, but each line's text-bounds rectangle is filled with bgColor before
	 * the text, with no padding around it.
	 */
	private void drawTextAndBg(Canvas c, String str, int color, int bgColor, int size, int x, int y, float angle, String align) {
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setColor(color);
		p.setTextSize(size);
		p.setStyle(Style.FILL);

		String[] strArr = str.split("\\n");
		ArrayList<Rect> rectArr = new ArrayList<Rect>();
		for (int i = 0; i < strArr.length; i++) {
			Rect r = new Rect();
			p.getTextBounds(strArr[i], 0, strArr[i].length(), r);
			int h2 = r.height();
			r.offset(0, r.height());
			rectArr.add(r);
		}

		c.save();
		c.translate(x, y);
		c.rotate(angle, 0, 0);
		for (int i = 0; i < strArr.length; i++) {
			float offsetX = -rectArr.get(i).left;
			float offsetY = rectArr.get(i).height();
			rectArr.get(i).offset(-rectArr.get(i).left, 0);

			if (i > 0) {
				rectArr.get(i).offset(0, rectArr.get(i - 1).height() / 1 + (int) (rectArr.get(i - 1).height() * .5));
			}

			if (align.equals("center")) {
				rectArr.get(i).offset(-rectArr.get(i).width() / 2, -rectArr.get(i).height() / 2);
			} else if (align.equals("center_horizontal")) {
				rectArr.get(i).offset(-rectArr.get(i).width() / 2, 0);
			} else if (align.equals("right")) {
				rectArr.get(i).offset(-rectArr.get(i).width(), 0);
			}

			p.setColor(bgColor);
			c.drawRect(rectArr.get(i), p);

			p.setColor(color);
			c.drawText(strArr[i], offsetX + rectArr.get(i).left, rectArr.get(i).top + offsetY, p);
		}
		c.restore();
	}

	/**
	 * Draws a dot at the position stored in the item, so items must be positioned by a draw before
	 * this call.
	 */
	private void drawCircle(Canvas c, DataObjectItem item) {
		Paint p = new Paint();
		p.setColor(item.getColor());
		p.setAntiAlias(true);

		c.drawCircle(item.getX(), item.getY(), radius, p);

		System.out.println("dataType2..." + dataType);
		if (dataType == 5) {

		}

		// Only the limit is divided by 18 for unit type 0. The label shows only when the
		// difference is positive; "0" and negatives are skipped. Example: value 7.8 and limit 6.0
		// give (int) 1.8 = 1, shown as "+1".
		if (dataType == 1) {
			if (Gooson.getBgUnitType() == 0) {
				getSubtractorValue = String.valueOf((int) (item.getValue() - Float.valueOf(PrefConstant.getMeasureBeforeMealUp(context)).floatValue() / 18));
			} else {
				getSubtractorValue = String.valueOf((int) (item.getValue() - Float.valueOf(PrefConstant.getMeasureBeforeMealUp(context)).floatValue()));
			}
			if (getSubtractorValue.indexOf("-") != 0 && !getSubtractorValue.equals("0")) {
				getSubtractorValue = "+" + getSubtractorValue;
				drawText(c, getSubtractorValue, 0xff000000, px(10), (int) item.getX(), (int) (item.getY() - radius * 3), 0, "center_horizontal");
			}
		}

		// Uses the difference the caller set for this item just before the call.
		if (dataType == 0) { // 高血壓提示數字
			if (getSubtractorValue.indexOf("-") != 0 && !getSubtractorValue.equals("0")) {
				getSubtractorValue = "+" + getSubtractorValue;
				drawText(c, getSubtractorValue, 0xff000000, px(10), (int) item.getX(), (int) (item.getY() - radius * 3), 0, "center_horizontal");
			}
		}

		// Types 0, 1, 5 and 6 show no value label; other types show the value through the item's
		// own format string.
		if (dataType == 1 || dataType == 5 || dataType == 0 || dataType == 6) {

		} else {
			drawText(c, String.format(item.getFormat(), item.getValue()), 0xff000000, px(10), (int) item.getX(), (int) (item.getY() - radius * 3), 0,"center_horizontal");
		}
	}

	/**
	 * Draws the unit box, then divH labels from maxH down to minH, each level with a grid line
	 * because this rectangle has chartArea's top and bottom.
	 */
	private void drawLeftTextRect(Canvas canvas) {
		RectF leftTextRect = new RectF(padding1 * w, padding1 * h, (padding1 + leftTextArea) * w, chartArea.bottom);
		float leftTextValDist = (maxH - minH) / (divH - 1);
		float leftTextDist = (leftTextRect.height() - padding2 * 2 * h) / (divH - 1);
		float leftTextStartY = leftTextRect.top + padding2 * h;
		float leftTextCenterX = leftTextRect.left + (leftTextRect.width() / 2);
		drawTextAndBg2(canvas, leftTextRect, new int[] { 0xffffffff }, new int[] { 0xff000000 }, px(11), new String[] { unitString });

		for (int i = 0; i < divH; i++) {
			// Labels are rounded up to whole numbers unless the range plus 1 is below divH, in
			// which case one decimal is shown. Example: range 0 to 4 with divH 9 gives 5 < 9 and
			// the labels "4.0", "3.5" down to "0.0".
			String num = String.valueOf((int) Math.ceil(maxH - (i * leftTextValDist)));
			if ((maxH - minH + 1) < divH) {
				num = String.format("%.1f", maxH - (i * leftTextValDist));
			}

			drawText(canvas, num, 0xff000000, px(11), (int) leftTextCenterX, (int) (leftTextStartY + (i * leftTextDist)), 0, "center_horizontal");
		}
	}

	private void drawBloodOximeter(Canvas canvas) {
		w = getWidth();
		h = getHeight();
		Paint paint = new Paint();
		// The wider label area stays in the field, so later draws of any type also use 0.2.
		leftTextArea = 0.2f;
		// 畫表格
		chartArea = new RectF((padding1 + leftTextArea + space) * w, padding1 * h, w - padding1 * w, h
				- (padding1 + bottomTextArea2 + space) * h);
		chartArea2 = new RectF((padding1 + leftTextArea + space) * w, padding1 * h, w - padding1 * w, h
				- (padding1 + bottomTextArea2 + space) * h);
		paint.setAntiAlias(true);
		paint.setShader(new LinearGradient(0, 0, 0, h, new int[] { 0xffffffff, 0xffffffff }, null, Shader.TileMode.CLAMP));
		canvas.drawRect(0, 0, w, h, paint);
		paint.setShader(null);
		paint.setColor(0xff000000);
		paint.setStrokeWidth(px(2));
		paint.setStyle(Style.STROKE);
		paint.setStrokeJoin(Join.ROUND);
		paint.setStrokeCap(Cap.ROUND);

		paint.setStrokeWidth(1);
		Path tinyLine = new Path();
		tinyLine.moveTo(chartArea.left, chartArea.top + padding2 * h);
		tinyLine.rLineTo(chartArea.width(), 0);
		float tinyLineDist = (chartArea.height() - padding2 * 2 * h) / (divH - 1);
		paint.setColor(0xff888888);
		for (int i = 0; i < divH; i++) {
			tinyLine.offset(0, (i == 0) ? 0 : tinyLineDist);
			canvas.drawPath(tinyLine, paint);
		}
		paint.setColor(0xff000000);

		RectF leftTextRect = new RectF(padding1 * w, padding1 * h, (padding1 + leftTextArea) * w, chartArea.bottom);

		// 血氧脈搏最小最大值
		float pulseMinH = 0, pulseMaxH = 0;
		try {
			Bundle b = (Bundle) getTag();
			pulseMinH = b.getFloat("pulseMinH", 0);
			pulseMaxH = b.getFloat("pulseMaxH", 80);
		} catch (Exception e) {
			e.printStackTrace();
		}
		float pulseLeftTextValDist = (pulseMaxH - pulseMinH) / (divH - 1);
		float leftTextValDist = (maxH - minH) / (divH - 1);
		float leftTextDist = (leftTextRect.height() - padding2 * 2 * h) / (divH - 1);
		float leftTextStartY = leftTextRect.top + padding2 * h;
		// The pulse scale is labelled at a quarter of the label area in black, and the minH to
		// maxH scale at three quarters in grey, matching the line colours below.
		float leftPulseTextCenterX = leftTextRect.left + (leftTextRect.width() / 4); // 血氧脈搏數
		float leftBOTextCenterX = leftTextRect.left + (leftTextRect.width() / 4) * 3; // 血氧濃度數
		drawTextAndBg2(
				canvas,
				leftTextRect,
				new int[] { 0xff000000, 0xffffffff },
				new int[] { 0xFFFCCE01, 0xff000000 },
				px(11),
				new String[] { context.getString(R.string.chart_bo_pulse_unit), "%" });

		for (int i = 0; i < divH; i++) {
			String pulseNum = String.valueOf((int) Math.ceil(pulseMaxH - (i * pulseLeftTextValDist)));
			String num = String.valueOf((int) Math.ceil(maxH - (i * leftTextValDist)));
			if ((pulseMaxH - pulseMinH + 1) < divH) {
				pulseNum = String.format("%.1f", pulseMaxH - (i * pulseLeftTextValDist));
			}
			if ((maxH - minH + 1) < divH) {
				num = String.format("%.1f", maxH - (i * leftTextValDist));
			}

			drawText(canvas, pulseNum, 0xff000000, px(11), (int) leftPulseTextCenterX, (int) (leftTextStartY + (i * leftTextDist)), 0, "center_horizontal");
			drawText(canvas, num, 0xff888888, px(11), (int) leftBOTextCenterX, (int) (leftTextStartY + (i * leftTextDist)), 0, "center_horizontal");
		}
		// 下方時間文字區域
		RectF bottomTextRect = new RectF(chartArea2.left, chartArea2.bottom + space * h, w - padding1 * w, h - padding1 * h);
		RectF bottomTextRect2 = new RectF(chartArea.left, chartArea.bottom + space * h, w - padding1 * w, h - padding1 * h);
		try {
			ArrayList<Parcelable> tmpAL = ((Bundle) getTag()).getParcelableArrayList("data");
			if (tmpAL != null && tmpAL.size() > 0) {
				al = (ArrayList<DataObject>) tmpAL.get(0);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (al != null && al.size() >= 1) {
			xPosArr = new ArrayList<Integer>();
			float bottomTextDist = bottomTextRect.width() / (al.size() + 1);
			float bottomTextStartX = bottomTextRect.left + bottomTextDist;
			ArrayList<Float> getSaveTimeSSS = new ArrayList<Float>();
			for (int a = 0; a < al.size(); a++) {
				String num = GMTHandler.timeToString(GMTHandler.stringToTime(al.get(a).getBundle().getString("date"), 7), 14);
				xPosArr.add((int) (bottomTextStartX + (bottomTextDist * a)));
				drawText(canvas, num, 0xff000000, px(10), xPosArr.get(a), (int) bottomTextRect.top, 0, "center_horizontal");
				String recordTime = al.get(a).getBundle().getString("date");
			}
			itemWidth = (int) bottomTextDist;
			if (selected > -1) {
				RectF selectedRect = new RectF(Math.max(xPosArr.get(selected) - Math.min(itemWidth / 2, radius * 4),
						chartArea.left), chartArea.top, Math.min(xPosArr.get(selected)
						+ Math.min(itemWidth / 2, radius * 4), chartArea.right), chartArea.bottom);

				paint.setAlpha(60);
				paint.setStyle(Style.FILL);
				canvas.drawRect(selectedRect, paint);
				paint.setAlpha(255);
				paint.setStyle(Style.STROKE);
			}

			// 畫線條
			ArrayList<Path> paths = new ArrayList<Path>();;
			for (int i = 0; i < al.size(); i++) {
				DataObjectItem[] items = al.get(i).getItems();

				float posX = xPosArr.get(i);
				Path path;
				float val;
				for (int j = 0; j < items.length; j++) {

					if (paths.size() < j + 1) {
						paths.add(new Path());
					}
					path = paths.get(j);

					if (j == 0) {
						val = valToPosY(items[j].getValue());

					} else {
						val = valToPosY(items[j].getValue(), pulseMinH, pulseMaxH);
					}

					items[j].setX(posX);
					items[j].setY(val);

					if (i == 0) {
						path.moveTo(posX, val);
					} else {
						path.lineTo(posX, val);
					}
				}
			}
			paint.setColor(0xff000000);
			paint.setStrokeWidth(px(2));
			paint.setStyle(Style.STROKE);

			// Path 0 (item 0, minH to maxH scale) is grey and later paths are black, matching the
			// label columns.
			for (int i = 0; i < paths.size(); i++) {
				if (i == 0) {
					paint.setColor(0xff888888);
				} else {
					paint.setColor(0xff000000);
				}
				canvas.drawPath(paths.get(i), paint);
			}

			paint.setPathEffect(null); // 消除 pathEffect

			for (int i = 0; i < al.size(); i++) {
				DataObjectItem[] items = al.get(i).getItems();
				for (int j = 0; j < items.length; j++) {
					drawCircle(canvas, items[j]);
				}
			}
		} else {
			drawText(canvas, ((Bundle) getTag()).getString("noDataHint"), 0xff000000, px(20), (int) chartArea.centerX(), (int) chartArea.centerY(), 0,
					"center");
			// With no readings the listener receives null here, unlike the placeholder sent by the
			// other layouts.
			update(null);
		}
	}

	/**
	 * Plots one series picked by the tag's "page": page 0, 1 or 2 uses item 0, 1 or 2 of each
	 * reading, and any other page draws the axes and time labels with no line or dots.
	 */
	private void drawPed(Canvas canvas) {
		try {
			w = getWidth();
			h = getHeight();
			Paint paint = new Paint();
			Paint BgPaint = new Paint();
			// 畫表格
			chartArea = new RectF((padding1 + leftTextArea + space) * w, padding1 * h, w - padding1 * w,
					h - (padding1 + bottomTextArea2 + space) * h);
			chartArea2 = new RectF((padding1 + leftTextArea + space) * w, padding1 * h, w - padding1 * w,
					h - (padding1 + bottomTextArea2 + space) * h);
			paint.setAntiAlias(true);
			paint.setShader(new LinearGradient(0, 0, 0, h, new int[] { 0xffffffff, 0xffffffff }, null, Shader.TileMode.CLAMP));
			canvas.drawRect(0, 0, w, h, paint);
			paint.setShader(null);
			paint.setColor(0xffffffff);
			paint.setStrokeWidth(px(2));
			paint.setStyle(Style.STROKE);
			paint.setStrokeJoin(Join.ROUND);
			paint.setStrokeCap(Cap.ROUND);
			BgPaint.setColor(0xffff0000);
			BgPaint.setStrokeWidth(px(2));
			BgPaint.setStyle(Style.STROKE);

			paint.setStrokeWidth(1);
			Path tinyLine = new Path();
			tinyLine.moveTo(chartArea.left, chartArea.top + padding2 * h);
			tinyLine.rLineTo(chartArea.width(), 0);
			float tinyLineDist = (chartArea.height() - padding2 * 2 * h) / (divH - 1);
			paint.setColor(0xff888888);
			for (int i = 0; i < divH; i++) {
				tinyLine.offset(0, (i == 0) ? 0 : tinyLineDist);
				canvas.drawPath(tinyLine, paint);
			}
			paint.setColor(0xff000000);
			drawLeftTextRect(canvas);
			// 下方時間文字區域
			RectF bottomTextRect = new RectF(chartArea2.left, chartArea2.bottom + space * h, w - padding1 * w, h - padding1 * h);
			try {
				ArrayList<Parcelable> tmpAL = ((Bundle) getTag()).getParcelableArrayList("data");
				if (tmpAL != null && tmpAL.size() > 0) {
					al = (ArrayList<DataObject>) tmpAL.get(0);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			if (al != null && al.size() >= 1) {
				xPosArr = new ArrayList<Integer>();
				float bottomTextDist = bottomTextRect.width() / (al.size() + 1);
				float bottomTextStartX = bottomTextRect.left + bottomTextDist;

				for (int a = 0; a < al.size(); a++) {
					String num = GMTHandler.timeToString(GMTHandler.stringToTime(al.get(a).getBundle().getString("date"), 7), 14);
					xPosArr.add((int) (bottomTextStartX + (bottomTextDist * a)));
					drawText(canvas, num, 0xff000000, px(10), xPosArr.get(a), (int) bottomTextRect.top, 0, "center_horizontal");
				}
				itemWidth = (int) bottomTextDist;
				if (selected > -1) {
					RectF selectedRect = new RectF(Math.max(xPosArr.get(selected) - Math.min(itemWidth / 2, radius * 4),
							chartArea.left), chartArea.top - padding2 * h, Math.min(xPosArr.get(selected)
							+ Math.min(itemWidth / 2, radius * 4), chartArea.right), chartArea.bottom);
					paint.setAlpha(60);
					paint.setStyle(Style.FILL);
					canvas.drawRect(selectedRect, paint);
					paint.setAlpha(255);
					paint.setStyle(Style.STROKE);
				}

				// 畫線條
				ArrayList<Path> paths = new ArrayList<Path>();
				for (int i = 0; i < al.size(); i++) {
					DataObjectItem[] items = al.get(i).getItems();
					float posX = xPosArr.get(i);
					Path path;
					float val;

					// The tag is read again for every reading; each case needs the reading to have
					// more items than the page number.
					switch (((Bundle) getTag()).getInt("page", 0)) {
					case 0:
						if (paths.size() < 1) {
							paths.add(new Path());
						}
						path = paths.get(0);
						val = valToPosY(items[0].getValue());
						items[0].setX(posX);
						items[0].setY(val);

						if (i == 0) {
							path.moveTo(posX, val);
						} else {
							path.lineTo(posX, val);
						}
						break;
					case 1:
						if (paths.size() < 1) {
							paths.add(new Path());
						}
						path = paths.get(0);
						val = valToPosY(items[1].getValue());
						items[1].setX(posX);
						items[1].setY(val);

						if (i == 0) {
							path.moveTo(posX, val);
						} else {
							path.lineTo(posX, val);
						}

						break;
					case 2:
						if (paths.size() < 1) {
							paths.add(new Path());
						}
						path = paths.get(0);
						val = valToPosY(items[2].getValue());
						items[2].setX(posX);
						items[2].setY(val);

						if (i == 0) {
							path.moveTo(posX, val);
						} else {
							path.lineTo(posX, val);
						}
						break;
					}

				}
				paint.setColor(0xff000000);
				paint.setStrokeWidth(px(2));
				paint.setStyle(Style.STROKE);

				for (int i = 0; i < paths.size(); i++) {
					canvas.drawPath(paths.get(i), paint);
				}

				paint.setPathEffect(null); // 消除 pathEffect

				for (int i = 0; i < al.size(); i++) {
					DataObjectItem[] items = al.get(i).getItems();
					switch (((Bundle) getTag()).getInt("page", 0)) {
					case 0:
						drawCircle(canvas, items[0]);
						break;
					case 1:
						drawCircle(canvas, items[1]);
						break;
					case 2:
						drawCircle(canvas, items[2]);
						break;
					}

				}

			} else {
				drawText(canvas, ((Bundle) getTag()).getString("noDataHint"), 0xff000000, px(20), (int) chartArea.centerX(), (int) chartArea.centerY(), 0,
						"center");
				// Same placeholder reading as the main chart sends when there is no data.
				Bundle b = new Bundle();
				b.putString("date", "0000-00-00 00:00");
				DataObject err = new DataObject(0, b, new DataObjectItem((Activity) context, "systolic", "%.0f", 0), new DataObjectItem(
						(Activity) context, "diastolic", "%.0f", 0));
				update(err);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Converts dp to pixels, rounding up. Example: density 1.5 turns 7 into 10.5 and then 11.
	 */
	private int px(float dp) {
		int n = (int) Math.ceil(logicalDensity * dp);
		return n;
	}

	/**
	 * Passes obj on unchanged, including null, so the listener must accept null.
	 */
	private void update(DataObject obj) {
		if (listener != null) {
			listener.clickSurface(obj);
		} else {
			System.out.println(getClass().getSimpleName() + " no listener");
		}
	}

	/**
	 * Sends the newest reading from the last draw; it does nothing before any readings have been
	 * drawn.
	 */
	public void selectLastData() {
		if (al != null && al.size() >= 1) {
			update(al.get(al.size() - 1));
		}
	}

	/**
	 * Takes effect on the next draw; surfaceCreated later overwrites both bounds from the tag, and
	 * types 1 and 5 may widen them.
	 */
	public void setRange(float minVal, float maxVal) {
		minH = minVal;
		maxH = maxVal;
	}

	public void setHandler(Handler mhandler) {
		this.mhandler = mhandler;
	}

	/**
	 * Reference line read from the tag's "extra" entry for type 0: val goes through valToPosY on
	 * the chart range, and color is the line colour.
	 */
	public static class ExtraLine implements Parcelable {
		public int val;
		public int color;

		public ExtraLine(int v, int c) {
			val = v;
			color = c;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {

		}
	}

}
