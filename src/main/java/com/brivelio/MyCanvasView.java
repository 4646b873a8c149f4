/*
 * Draws a horizontally scrollable bar or line chart from x labels and integer y values. setValue
 * stores both lists and requests a redraw. onMeasure sizes the width from the label count and sets
 * the baseline yori from the height. onDraw paints the x axis and labels, then bars or a line
 * depending on canvas_type. clickItem records a touch x, and each later draw maps it to a column,
 * highlights that column and passes its label and value to the current fragment of
 * MainPageActivity if that fragment implements MyCanvasInterface.
 */
package com.brivelio;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.welvizo.angelcare.MainPageActivity;
import com.welvizo.angelcare.MyApplication;
import com.welvizo.angelcare.definition.TextSize;
import com.welvizo.angelcare_cn_kiss.R;

import java.util.ArrayList;

public class MyCanvasView extends View {
	/**
	 * Minimum milliseconds a bar-chart draw lasts, since onDraw spins until this much time has
	 * passed since it began.
	 */
	public static final int TIME_IN_FRAME = 30;
    /** 要畫Rectangle **/
    public static final int RECT = 0;
    /** 要畫Line **/
    public static final int LINE = 1;


    /**
     * Set in onMeasure, where the width is at least screenSizePxS and grows when the columns need
     * more room.
     */
    public int mCanvasViewWidth;
    public int mCanvasViewHeight;
	/**
	 * Selects RECT or LINE drawing in onDraw, and any other value draws bars; it starts at 0,
	 * which is RECT.
	 */
	private int canvas_type;
	private int xylinecolor;// 坐標Line顏色
	private int xyTextColor;// 坐標TEXT顏色

	private int xyLineWidth;// 坐標Line寬度
	private int xyLineTextsize;// 坐標Line上文字大小

	private int xLineTextsize;// X坐標Line上文字大小
	private int yLineTextsize;// Y坐標Line上文字大小

	private int mRecColor;// Rect主色
	private int mLineColor;// Line主色


	private Paint mXYPaint = null;// 畫 x和y
	private Paint mXPaint = null;// 畫 x
	private Paint mRecPaintClick =null;//點到後顯示的value
	
	private Paint mXBGPaint = null;// 畫 x 背景

	private Paint mYPaint = null;// 畫 y
	private Paint mRecPaint = null;// 畫 Rect
	private Paint tRecPaint = null;// 畫 tRect

	private Paint mLinePaint = null;// 畫 Line
	private Paint mClickPaint =null;//點到時顯示的點
	
	/**
	 * xori stays 0; yori is set in onMeasure and is the baseline y in pixels where the bars stand
	 * and the x axis runs.
	 */
	private int xori = 0;
	private int yori = 0;

	/**
	 * Index j gives one column's label and value; these are the list objects passed to setValue,
	 * held by reference.
	 */
	private ArrayList<String> xValue;
	private ArrayList<Integer> yValue;
	
	/**
	 * Each bar draw adds 0.05 and bar heights are multiplied by it, so bars rise over about 20
	 * frames; nothing resets it, so later data appears at full height.
	 */
	float animScale = 0;//用來做組件出來動畫用
	

	/**
	 * Once clickItem sets this it stays true, so every later draw highlights the stored touchX
	 * again and fires the callback again.
	 */
	private boolean isClicked=false;//是否有點到自已
	private int touchX;
	/**
	 * In pixels, column j starts at xInitInterval + xInterval * j, and a bar spans recWidth from
	 * there.
	 */
	private int xInitInterval;// 起始X座標的間隔距離
	private int xInterval;// X座標的間隔距離
	private int recWidth;// rect寬度
	
	private Context context;

	/**
	 * Attributes are read by index from R.styleable.LineChar, and they must be read before init
	 * because init copies the colors and widths into the paints.
	 */
	public MyCanvasView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.LineChar);

		xylinecolor = a.getColor(0, Color.BLACK);
		xyTextColor = a.getColor(4, Color.BLACK);
		xyLineWidth = a.getInt(3, 4);
		xyLineTextsize = a.getLayoutDimension(5, 20);
		xLineTextsize = a.getLayoutDimension(9, 20);
		yLineTextsize = a.getLayoutDimension(10, 20);

		mRecColor = a.getLayoutDimension(1, 0x7F275EB1);
		mLineColor = a.getLayoutDimension(2, Color.RED);

		init(context);
	}

	@Override
	public void refreshDrawableState() {
		super.refreshDrawableState();
	}

	private void init(Context mContext) {
		// Starting with empty lists means a draw before setValue paints only the axis.
		xValue = new ArrayList<String>();
		yValue = new ArrayList<Integer>();

		mRecPaint = new Paint();
		mRecPaint.setAntiAlias(true);// 抗鋸齒
		mRecPaint.setFlags(Paint.ANTI_ALIAS_FLAG);// 抗鋸齒
		mRecPaint.setColor(mRecColor);
		mRecPaint.setTextSize(MyApplication.textSizePxXXS);
		mRecPaint.setStyle(Style.FILL);
		
		tRecPaint = new Paint();
		tRecPaint.setAntiAlias(true);// 抗鋸齒
		tRecPaint.setFlags(Paint.ANTI_ALIAS_FLAG);// 抗鋸齒
		tRecPaint.setColor(Color.WHITE);
		tRecPaint.setTextSize(MyApplication.textSizePxXXS);
		tRecPaint.setStyle(Style.FILL);
		
		mRecPaintClick = new Paint();
		mRecPaintClick.setAntiAlias(true);// 抗鋸齒
		mRecPaintClick.setFlags(Paint.ANTI_ALIAS_FLAG);// 抗鋸齒
		mRecPaintClick.setColor(Color.WHITE);
		mRecPaintClick.setTextSize(MyApplication.textSizePxXXS);
		mRecPaintClick.setStyle(Style.FILL);
		

		mLinePaint = new Paint();
		mLinePaint.setAntiAlias(true);// 抗鋸齒
		// This copies xyLineWidth as read in the constructor, so later setXYLineWidth calls do not
		// change any paint.
		mLinePaint.setStrokeWidth(xyLineWidth);// 畫筆線寬
		mLinePaint.setFlags(Paint.ANTI_ALIAS_FLAG);// 抗鋸齒
		mLinePaint.setColor(mLineColor);
		mLinePaint.setStyle(Style.STROKE);
		
		mClickPaint = new Paint();
		mClickPaint.setAntiAlias(true);// 抗鋸齒
		mClickPaint.setStrokeWidth(2);// 畫筆線寬
		mClickPaint.setFlags(Paint.ANTI_ALIAS_FLAG);// 抗鋸齒
		mClickPaint.setColor(0xFF329493);
		mClickPaint.setStyle(Style.FILL);

		mXYPaint = new Paint();
		mXYPaint.setTextSize(MyApplication.textSizePxXXS);// 文字大小
		mXYPaint.setStrokeWidth(xyLineWidth);// 畫筆線寬
		mXYPaint.setAntiAlias(true);// 抗鋸齒
		mXYPaint.setFlags(Paint.ANTI_ALIAS_FLAG);// 抗鋸齒
		mXYPaint.setColor(xyTextColor);
		mXYPaint.setStyle(Style.FILL);

		mXPaint = new Paint();
		mXPaint.setTextSize(MyApplication.textSizePxXXS);// 文字大小
		mXPaint.setStrokeWidth(xyLineWidth);// 畫筆線寬
		mXPaint.setAntiAlias(true);// 抗鋸齒
		mXPaint.setFlags(Paint.ANTI_ALIAS_FLAG);// 抗鋸齒
		mXPaint.setColor(xyTextColor);
		mXPaint.setStyle(Style.FILL);

		mXBGPaint = new Paint();
		mXBGPaint.setTextSize(MyApplication.textSizePxXXS);// 文字大小
		mXBGPaint .setStrokeWidth(1);// 畫筆線寬
		mXBGPaint.setAntiAlias(true);// 抗鋸齒
		mXBGPaint.setFlags(Paint.ANTI_ALIAS_FLAG);// 抗鋸齒
		mXBGPaint.setColor(Color.GRAY);
		mXBGPaint.setStyle(Style.STROKE);

		mYPaint = new Paint();
		mYPaint.setTextSize(MyApplication.textSizePxXXS);// 文字大小
		mYPaint.setStrokeWidth(xyLineWidth);// 畫筆線寬
		mYPaint.setAntiAlias(true);// 抗鋸齒
		mYPaint.setFlags(Paint.ANTI_ALIAS_FLAG);// 抗鋸齒
		mYPaint.setColor(xyTextColor);
		mYPaint.setStyle(Style.FILL);
		
		// Column spacing scales with screenSizePxS: a 1080 px screen gives 86, 142 and 124 px.
		xInitInterval = (int)(MyApplication.screenSizePxS*0.08);
		xInterval = (int)(MyApplication.screenSizePxS*0.132);
		recWidth = (int)(MyApplication.screenSizePxS*0.115);
	}

	public void setCanvasType(int c) {
		this.canvas_type = c;
	}
	public void setXYLineTextSize(TextSize textSize)
	{
		switch (textSize) {
		case XXS:
			mXYPaint.setTextSize(MyApplication.textSizePxXXS);// 文字大小
			break;
		case XS:
			mXYPaint.setTextSize(MyApplication.textSizePxXS);// 文字大小
			break;
		case S:
			mXYPaint.setTextSize(MyApplication.textSizePxS);// 文字大小
			break;
		case M:
			mXYPaint.setTextSize(MyApplication.textSizePxM);// 文字大小
			break;
		case L:
			mXYPaint.setTextSize(MyApplication.textSizePxL);// 文字大小
			break;
		case XL:
			mXYPaint.setTextSize(MyApplication.textSizePxXL);// 文字大小
			break;
		case XXL:
			mXYPaint.setTextSize(MyApplication.textSizePxXXL);// 文字大小
			break;
		}
		// The cached size is read back from the paint after the setTextSize call in this method.
		xyLineTextsize = getTextSize(mXYPaint);
	}
	/**
	 * mXPaint draws the axis and labels, and its font metrics set the baseline in onMeasure, so
	 * call this before layout for it to move yori.
	 */
	public void setXLineTextSize(TextSize textSize)
	{
		switch (textSize) {
		case XXS:
			mXPaint.setTextSize(MyApplication.textSizePxXXS);// 文字大小
			break;
		case XS:
			mXPaint.setTextSize(MyApplication.textSizePxXS);// 文字大小
			break;
		case S:
			mXPaint.setTextSize(MyApplication.textSizePxS);// 文字大小
			break;
		case M:
			mXPaint.setTextSize(MyApplication.textSizePxM);// 文字大小
			break;
		case L:
			mXPaint.setTextSize(MyApplication.textSizePxL);// 文字大小
			break;
		case XL:
			mXPaint.setTextSize(MyApplication.textSizePxXL);// 文字大小
			break;
		case XXL:
			mXPaint.setTextSize(MyApplication.textSizePxXXL);// 文字大小
			break;
		}
		xLineTextsize = getTextSize(mXPaint);
	}
	
	public void setYLineTextSize(TextSize textSize)
	{
		switch (textSize) {
		case XXS:
			mYPaint.setTextSize(MyApplication.textSizePxXXS);// 文字大小
			break;
		case XS:
			mYPaint.setTextSize(MyApplication.textSizePxXS);// 文字大小
			break;
		case S:
			mYPaint.setTextSize(MyApplication.textSizePxS);// 文字大小
			break;
		case M:
			mYPaint.setTextSize(MyApplication.textSizePxM);// 文字大小
			break;
		case L:
			mYPaint.setTextSize(MyApplication.textSizePxL);// 文字大小
			break;
		case XL:
			mYPaint.setTextSize(MyApplication.textSizePxXL);// 文字大小
			break;
		case XXL:
			mYPaint.setTextSize(MyApplication.textSizePxXXL);// 文字大小
			break;
		}
		yLineTextsize = getTextSize(mYPaint);
	}
	
	public int getCanvasWidth()
	{
		return mCanvasViewWidth;
	}
	/** 從paint中取得文字大小 */
	public int getTextSize(Paint mTextPaint) {
		// The float size is truncated, so 13.5 becomes 13.
		return (int) mTextPaint.getTextSize();
	}
	
	/** 從paint中取得文字高度 */
	public int getTextHeight(Paint mTextPaint) {
		FontMetrics fm = mTextPaint.getFontMetrics();
		// Ascent is negative, so descent minus ascent is the full line height, which is then
		// rounded up.
		return (int) Math.ceil(fm.descent - fm.ascent);
	}

	/**
	 * This is a per-character estimate rather than a measured string width: bottom minus leading,
	 * rounded up, which callers multiply by the character count.
	 */
	public int getTextWidth(Paint mTextPaint) {
		FontMetrics fm = mTextPaint.getFontMetrics();
		return (int) Math.ceil(fm.bottom - fm.leading);
	}

	public int getXTextHeight()
	{
		return getTextHeight(mXPaint);
	}
	public int getXTextWidth()
	{
		return getTextWidth(mXPaint);
	}
	/**
	 * Only onMeasure reads this, where it raises the baseline by the width.
	 */
	public void setXYLineWidth(int xyLineWidth)
	{
		this.xyLineWidth = xyLineWidth;
	}
	
	public int getXYLineWidth()
	{
		return this.xyLineWidth;
	}
	/**
	 * Call before layout, because onMeasure uses xInterval to compute the view width.
	 */
	public void setXInterval(int xInterval)
	{
		this.xInterval = xInterval;
	}
	public void setRectWidth(int width)
	{
		this.recWidth = width;
	}
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The baseline leaves room for the line width plus 1.2 label heights: a height of 600, a
		// width of 4 and a label height of 30 give yori 560.
		mCanvasViewHeight = MeasureSpec.getSize(heightMeasureSpec);
		System.out.println("getxtextheight..."+(int)(getXTextHeight()*0.9)+","+this.getXYLineWidth());
		yori = mCanvasViewHeight -this.getXYLineWidth() - (int)(getXTextHeight() *1.2);//離到最底的距離
		// xInterval per column plus xInitInterval, but never narrower than screenSizePxS; e.g. 10
		// columns at 142 and 86 give 1506.
		mCanvasViewWidth = ((xInterval*xValue.size()) + xInitInterval<MyApplication.screenSizePxS)?MyApplication.screenSizePxS:(xInterval*xValue.size()) + xInitInterval;
		System.out.println("mCanvasViewWidth = "+mCanvasViewWidth+"heightMeasureSpec = "+heightMeasureSpec);
		this.setMeasuredDimension(mCanvasViewWidth, heightMeasureSpec);
	}

	@Override
	public synchronized void onDraw(Canvas canvas) {
		long startTime = System.currentTimeMillis();
		// Axis and labels are drawn first, so the bars or the line paint over them.
		drawX(canvas);
		switch (this.canvas_type) {
		case LINE:
			drawLine(canvas);
			break;
		case RECT:
			drawRect(canvas);
			break;
		default:
			drawRect(canvas);
			break;
		}
		
		long endTime = System.currentTimeMillis();
		int diffTime = (int) (endTime - startTime);
		// For bars only, the frame is padded to at least TIME_IN_FRAME ms by yielding, then
		// another redraw is posted until animScale reaches 1.
		if(canvas_type==RECT)
		{
			while (diffTime <= TIME_IN_FRAME) {
				diffTime = (int) (System.currentTimeMillis() - startTime);
				// 等待下一帧到来
	            Thread.yield();
			}
			if(animScale < 1)
				this.postInvalidate();
		}
	}

	/**
	 * min stays 0 here, so bars grow from zero and the largest value reaches yori / 1.1 pixels
	 * above the baseline.
	 */
	private void drawRect(Canvas canvas) {
		int j = 0;
		float min = 0;
		float max = 0;
		for (j = 0; j < this.yValue.size(); j++) {
			// 抓出最大值
			if (this.yValue.get(j) > max)
				max = yValue.get(j);
		}
		
		// With yori 560 and max 200, scale is 560/220 ≈ 2.545, so a 200 bar is 509 px tall at full
		// animScale, with its top at y 51.
		float  scale = (float) (yori / (max * 1.1 - min));
		System.out.println("scales...scale = yori / ((max * 1.1) - min)" + scale
				+ "=(" + yori + "((" + max + "* 1.1) -" + min
				+ "))");
		//用來做組件出來動畫用
		if(animScale < 1)
		{
			animScale+=0.05f;
			System.out.println("animScale = "+ animScale);
		}
		
		for (j = 0; j < this.xValue.size(); j++) {
			String value = String.valueOf(this.yValue.get(j));
			// Despite its name, recHeight is the bar's top y: the baseline minus the scaled and
			// animated value.
			int recHeight =(int)(yori	- yValue.get(j) * scale * animScale);
			int textoffsetHeihgt = getXTextWidth() *value.length();
			
			// When every value is 0 or below, max is 0 and the scale divides by zero, so this
			// check skips all bars.
			if(max!=0){
				canvas.drawRect(xInitInterval + xInterval * j
					, recHeight
					, xInitInterval + xInterval * j+recWidth
					, yori, mRecPaint);
			}
		}
		
		try
		{
			if(isClicked)
			{
				// The integer division runs before Math.round, so the result is the column slot
				// containing the tap: touchX 300 with 86 and 142 gives 214/142 = 1. Taps past the
				// last column clamp to it, and with empty lists ind becomes -1 and the get below
				// throws into the catch.
				int ind = Math.round((touchX-xInitInterval)/(xInterval));
				if(ind>=xValue.size())
					ind = xValue.size()-1;
				
				
				int ArecHeight =(int)(yori	- yValue.get(ind) * scale * animScale);
				//畫到0的時候給條直線出來給點
				if(min==0 && max==0){
					canvas.drawRect(xInitInterval + xInterval * ind
							, yori
							, yori+recWidth
							, yori, mRecPaint);
				}else{
					// The tapped bar is drawn a second time with mRecPaint, over the bar already
					// there.
					canvas.drawRect(xInitInterval + xInterval * ind
							, ArecHeight
							, xInitInterval + xInterval * ind+recWidth
							, yori, mRecPaint);
				}
				// This assumes the context is a MainPageActivity and fires on every draw while
				// isClicked stays true.
				if(context!=null && ((MainPageActivity)context).getNowFragment() instanceof MyCanvasInterface)
					((MyCanvasInterface)(((MainPageActivity)context).getNowFragment())).myCanvasClick(xValue.get(ind), yValue.get(ind));
			}
		}catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("MyCanvasView點擊錯誤");
		}
	}
	
	public void ReDrawRect()
	{
		invalidate();
	}
	
	/**
	 * min and max cover all values, so the line spans the full vertical range.
	 */
	private void drawLine(Canvas canvas) {
		int j = 0;
		float min = 0;
		float max = 0;
		int moveToX=0;
		int moveToHeiht=0;
		for (j = 0; j < this.yValue.size(); j++) {
			if (j == 0)
				min = yValue.get(j);
			if (this.yValue.get(j) > max)
				max = yValue.get(j);

			if (this.yValue.get(j) < min)
				min = yValue.get(j);
		}
		
		// This scales by the range, so the lowest point sits on the baseline before the 0.9
		// factor. When all values are equal the range is 0, and the flat line sits there.
		float scale = (max == min) ? 0 : (float) (yori / ((max-min) * 1.1));
		Path path=null;
		
		for (j = 0; j < this.xValue.size(); j++) {
			String value = String.valueOf(this.yValue.get(j));
			
			// With yori 560, min 100 and max 200, scale is ≈ 5.09: a 200 point lands at y ≈ 45 and
			// a 100 point at 504.
			int recHeight =(int)((yori	- yValue.get(j) * scale+min * scale )*(0.9));
			// 每4個點開始新的一段，起點接在前一個點上
			if (j % 4 == 0) {
				if (j == 0) {
					moveToX = xInitInterval + recWidth / 2;
					moveToHeiht = (int)((yori	- yValue.get(j) * scale+min * scale )*(0.9));
				} else {
					moveToX = (int) (xInitInterval + xInterval * (j - 1) + recWidth / 2);
					moveToHeiht = (int)((yori	- yValue.get(j-1) * scale+min * scale )*(0.9));
				}
			}
			
			int textoffsetHeihgt = getTextWidth(mXPaint) *value.length();
			if (j % 4 == 0) {
				if(path!=null){
					canvas.drawPath(path,mLinePaint);
				}
				path = new Path();
				if(j==0){
					//宣告第一個點
					path.moveTo(this.xInitInterval + this.xInterval * j + recWidth / 2, recHeight);
				}else{
					path.moveTo(moveToX, moveToHeiht);
					path.lineTo(this.xInitInterval + this.xInterval * j + recWidth / 2,recHeight);
				}
			} else {
				path.lineTo(this.xInitInterval + this.xInterval * j + recWidth / 2,recHeight);
			}
			// Drawing after each point is what puts the final run on screen, because a finished
			// path is otherwise drawn only when the next run starts.
			canvas.drawPath(path,mLinePaint);
		}
		// The size check keeps the index valid here; the marker is a vertical line from the top
		// down to the baseline through the column centre.
		if(isClicked && xValue.size() > 0)
		{
			int ind = Math.round((touchX-xInitInterval)/(xInterval));
			if(ind>=xValue.size())
				ind = xValue.size()-1;
			canvas.drawLine(this.xInitInterval + this.xInterval * ind + recWidth / 2,0, this.xInitInterval + this.xInterval * ind + recWidth / 2,yori, mClickPaint);
			// This block has no catch, so a context that is not a MainPageActivity fails here.
			if(context!=null && ((MainPageActivity)context).getNowFragment() instanceof MyCanvasInterface)
				((MyCanvasInterface)(((MainPageActivity)context).getNowFragment())).myCanvasClick(xValue.get(ind), yValue.get(ind));
		}
	}

	private void drawX(Canvas canvas) {
		canvas.drawLine(xori, yori, mCanvasViewWidth, yori, mXPaint);// x轴
	      for (int i = 0; i < this.xValue.size(); i++) {
		        // The label is shifted left from the column centre by the estimated text width,
		        // and it is drawn with its baseline at the view's bottom edge.
		        int textoffsetHeihgt = getXTextWidth() * String.valueOf(xValue.get(i)).length();
		        canvas.drawText(xValue.get(i),xInitInterval+xInterval*i+recWidth/2-textoffsetHeihgt, mCanvasViewHeight, mXPaint);
		      }

	}
	/**
	 * The two lists must stay index-aligned, with yValue at least as long as xValue, because the
	 * draw loops read yValue at xValue's positions. The width depends on xValue.size, but only
	 * onMeasure applies it, and postInvalidate does not request a new layout.
	 */
	public void setValue(
			ArrayList<String> xValue,
			ArrayList<Integer> yValue
			)
	{
		this.xValue = xValue;
		this.yValue = yValue;
		
		//invalidate() 與 postInvalidate() 都可以更新畫面，差別在於 
		//“Invalidate是在UI thread里面调用的，而UI thread是不能被长时间阻滞的”。
		this.postInvalidate();
	}
	/**
	 * touchX is in view coordinates; the column is resolved during the next draw, not here.
	 */
	public void clickItem(int touchX)
	{
		this.isClicked=true;
		this.touchX = touchX;
		this.postInvalidate();
	}
}
