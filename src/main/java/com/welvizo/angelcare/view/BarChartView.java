/*
 * Draws a chart on a View canvas: bars and/or points joined by segments, one set per ChartLine
 * series, against labelled x and y axes. onDraw rebuilds the drawing field from the view size and
 * fills default axes or demo series when none are set. It then calls drawAxis, which computes the
 * layout fields (maxValueX, maxValueY, axisLeft, axisBottom, axisW, axisH), and after it drawData,
 * which scales every point by those fields; drawData therefore depends on drawAxis having run
 * first in the same draw. A centred hint text is drawn when there is no data, an axis spans no
 * range, or no positioned point lands in the x range. One shared Paint is reused for everything,
 * so each step sets its own colour, stroke width and text size before drawing.
 */
package com.welvizo.angelcare.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.welvizo.angelcare.MyApplication;

import java.util.ArrayList;
import java.util.Arrays;

public class BarChartView extends View {
    /**
     * Type codes read through ChartLine.getChartType: drawData draws 0 as vertical bars and 1 as
     * points joined by segments.
     */
    public static final int CHARTTYPE_BAR = 0;
    public static final int CHARTTYPE_LINE = 1;
    private static final String TAG = "BarChart";
    /**
     * When true and no data has been set, onDraw fills built-in demo series before drawing.
     */
    private boolean showDefaultData = false;
    private String chartTitle = "";
    private ArrayList<ChartLine> data = null;
    /**
     * Axis positions paired index by index with xLabel, so this array needs at least as many
     * entries as xLabel; the last entry becomes maxValueX, the value mapped to the right end of
     * the axis.
     */
    private long[] xValue = null;
    private String[] xLabel = null;
    /**
     * Paired index by index with yLabel; the last entry becomes maxValueY, the value mapped to the
     * top of the plot.
     */
    private int[] yValue = null;
    private String[] yLabel = null;
    private int chartBgColor = -1;
    /**
     * Inset in pixels between each view edge and axisField.
     */
    private float axisDis = 5.0F;
    /**
     * Rebuilt from the view size on every onDraw, so changes in size are picked up without any
     * extra call.
     */
    private RectF axisField = null;
    private int bgLineColor = -3355444;
    private int axisLineWidth = 2;
    private int axisLineColor = -16777216;
    private Paint p = null;
    private int textColor = -16777216;
    private String noDataHint = "";
    /**
     * In series that carry their own x positions, values at or below this are skipped, tick
     * included.
     */
    private int lowerBounds = 0;
    private int axisTextSize = 10;
    private int textSize = 20;
    private String xAxiaUnit = "";
    private String yAxiaUnit = "";
    /**
     * Gap in pixels used around labels, unit texts and the axis ends.
     */
    private int padding = 5;
    /**
     * Layout values written by drawAxis on each draw and read by drawData: axisLeft and axisBottom
     * are the origin in view pixels, axisW and axisH the plot size, maxValueX and maxValueY the
     * values that map to the right and top edges.
     */
    int maxValueY = 0;
    long maxValueX = 0;
    float textHei = 0.0F;
    float xAxisDis = 0.0F;
    float yAxisDis = 0.0F;
    float axisLeft = 0.0F;
    float axisBottom = 0.0F;
    float axisTop = 0.0F;
    float axisRight = 0.0F;
    float axisH = 0.0F;
    float axisW = 0.0F;
    /**
     * Point radius for line series drawn by index, that is, without their own x positions.
     */
    private int LineChartPointWidth = 3;

    public void setLowerBounds(int value) {
        this.lowerBounds = value;
    }

    public BarChartView(Context context) {
        this(context, (AttributeSet) null);
    }

    public BarChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initiateChartSetting(attrs);
    }

    public void setChartTitle(String title) {
        this.chartTitle = title;
    }

    public String getChartTitle() {
        return this.chartTitle;
    }

    /**
     * Only stores the list; nothing here requests a redraw, so the change shows on the next
     * onDraw.
     */
    public void setData(ArrayList<ChartLine> data) {
        this.data = data;
        MyApplication.log("BarChart", "setData(" + this.data + ")");
    }

    public void setAxisX(long[] xAxisValue, String[] xAxisLabel) {
        this.xValue = xAxisValue;
        this.xLabel = xAxisLabel;
        MyApplication.log("BarChart", "setAxisX() -  xValue=[" + this.xValue + "]   xLabel=[" + this.xLabel + "]");
    }

    /**
     * yAxisValue needs at least as many entries as yAxisLabel, since drawAxis indexes both with
     * one counter.
     */
    public void setAxisY(int[] yAxisValue, String[] yAxisLabel) {
        this.yValue = yAxisValue;
        this.yLabel = yAxisLabel;
    }

    /**
     * Creates the shared Paint once, from the constructor chain, so p is set before any draw.
     */
    private void initiateChartSetting(AttributeSet attrs) {
        MyApplication.log("BarChart", "initiateChartSetting(AttributeSet attrs)");
        this.p = new Paint();
        this.p.setAntiAlias(true);
        this.p.setDither(true);
        this.setAxisDistance(5.0F);
    }

    public void setAxisDistance(float distance) {
        this.axisDis = distance;
    }

    /**
     * Example: width 300, height 200 and axisDis 5 give the rectangle (5,5) to (295,195).
     */
    public void setAxisField(int wid, int hei) {
        this.axisField = new RectF(this.axisDis, this.axisDis, (float) wid - this.axisDis, (float) hei - this.axisDis);
    }

    public void setChartBackgroundColor(int color) {
        this.chartBgColor = color;
    }

    /**
     * Sets the colour of the horizontal grid lines that drawAxis draws at the y label positions.
     */
    public void setBgLine(int lineWidth, int lineColor) {
        this.bgLineColor = lineColor;
    }

    public void setAxisLine(int lineWidth, int lineColor) {
        this.axisLineWidth = lineWidth;
        this.axisLineColor = lineColor;
    }

    public void setNoDataHint(String hint) {
        this.noDataHint = hint;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setShowDefaultData(boolean isShow) {
        this.showDefaultData = isShow;
    }

    public void setAxisTextSize(int size) {
        this.axisTextSize = size;
    }

    public void setTextSize(int size) {
        this.textSize = size;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        MyApplication.log("BarChart", "onDraw()");
        // Reset on every draw because drawNoDataHint switches the paint to textSize, and drawAxis
        // measures label widths and textHei with whatever size is current.
        this.p.setTextSize((float) this.axisTextSize);
        canvas.drawColor(this.chartBgColor);
        this.setAxisField(this.getWidth(), this.getHeight());
        if (this.data == null && this.showDefaultData) {
            this.initiateDefaultData();
        }

        // Default axes are filled for whichever label array is not set.
        if (this.yLabel == null || this.xLabel == null) {
            this.initiateAxia();
        }

        // A null list draws only the hint, with no axes; an empty list draws the axes with the
        // hint over them.
        if (this.data == null) {
            this.drawNoDataHint(canvas);
        } else {
            this.drawAxis(canvas);
            if (this.data.size() == 0) {
                this.drawNoDataHint(canvas);
            } else {
                int dataLength = 0;
                // An axis whose first and last values are equal spans no range, so the hint
                // replaces the data while the axes already drawn stay.
                if (this.xValue[0] == this.xValue[this.xValue.length - 1] || this.yValue[0] == this.yValue[this.yValue.length - 1]) {
                    this.drawNoDataHint(canvas);
                    return;
                }

                // Counts points over all series, skipping series whose data is null, so a list
                // holding only null or empty series totals 0.
                for (int i = 0; i < this.data.size(); ++i) {
                    if (((ChartLine) this.data.get(i)).getLineData() != null) {
                        dataLength += ((ChartLine) this.data.get(i)).getLineData().length;
                    }
                }

                if (dataLength == 0) {
                    this.drawNoDataHint(canvas);
                    MyApplication.log("BarChart", "no data");
                    return;
                }

                MyApplication.log("BarChart", "draw data");
                this.drawData(canvas);
            }
        }

    }

    /**
     * Centres the text: x is half the view width minus half the text width, and the baseline sits
     * half the text height below the middle. For example, height 200 and text height 24 give a
     * baseline at 112.
     */
    private void drawNoDataHint(Canvas canvas) {
        MyApplication.log("BarChart", "barchart no data");
        this.p.setColor(this.textColor);
        this.p.setTextSize((float) this.textSize);
        canvas.drawText(this.noDataHint, (float) (this.getWidth() / 2) - this.p.measureText(this.noDataHint) / 2.0F, (float) (this.getHeight() / 2) + (this.p.descent() - this.p.ascent()) / 2.0F, this.p);
    }

    /**
     * Returns the widest non-null y label, or half the width of the first x label if that is
     * wider, because x labels are centred on their position and the first one sits next to the y
     * axis. Example: y labels 7 and 21 px wide with a 50 px first x label give 25.
     */
    private float getMaxWidth(String[] label, String firstXLabel, Paint p) {
        float maxWid = 0.0F;

        for (int i = 0; i < label.length; ++i) {
            if (label[i] != null) {
                float lblW = p.measureText(label[i]);
                if (lblW > maxWid) {
                    maxWid = lblW;
                }
            }
        }

        float firstXlblWidth = p.measureText(firstXLabel) / 2.0F;
        if (firstXlblWidth > maxWid) {
            maxWid = firstXlblWidth;
        }

        return maxWid;
    }

    /**
     * Unit texts drawAxis places above the y axis and to the right of the x axis end.
     */
    public void setAxiasUnit(String xAxiaUnit, String yAxiaUnit) {
        this.xAxiaUnit = xAxiaUnit;
        this.yAxiaUnit = yAxiaUnit;
    }

    /**
     * Each axis is replaced only when its label array is null, and the replacement overwrites that
     * axis's values too. The defaults are y from 0 to 150 in steps of 50 and x from 1 to 30.
     */
    private void initiateAxia() {
        if (this.yLabel == null) {
            this.yLabel = new String[]{"0", "50", "100", "150"};
            this.yValue = new int[]{0, 50, 100, 150};
        }

        if (this.xLabel == null) {
            // The first label is empty while its value is 1, so the first position carries no
            // text.
            this.xLabel = new String[]{"", "2", "4", "6", "8", "10", "12", "14", "16", "18", "20", "22", "24", "26", "28", "30"};
            this.xValue = new long[]{1L, 2L, 4L, 6L, 8L, 10L, 12L, 14L, 16L, 18L, 20L, 22L, 24L, 26L, 28L, 30L};
        }

    }

    /**
     * Builds two demo series of 30 values each, one bar series (type 0) and one line series (type
     * 1), neither with its own x positions, so drawData places value j at j+1 on a default x axis
     * ending at 30.
     */
    private void initiateDefaultData() {
        if (this.data == null) {
            this.setAxiasUnit("\ufffd\ufffd", "\ufffdB\ufffd\ufffd");
            ChartLine cl1 = new ChartLine("\ufffd\u0124@\ufffd\ufffdu");
            cl1.setLineColor(Color.rgb(153, 171, 78));
            cl1.setLineWidth(2);
            cl1.setLineData(new float[]{100.0F, 120.0F, 105.0F, 50.0F, 68.0F, 32.0F, 79.0F, 88.0F, 34.0F, 130.0F, 128.0F, 114.0F, 135.0F, 149.0F, 20.0F, 4.0F, 68.0F, 32.0F, 79.0F, 88.0F, 34.0F, 130.0F, 128.0F, 114.0F, 135.0F, 88.0F, 28.0F, 14.0F, 79.0F, 100.0F});
            cl1.setChartType(0);
            this.data = new ArrayList();
            this.data.add(cl1);
            ChartLine cl2 = new ChartLine("\ufffd\u0124G\ufffd\ufffdu");
            cl2.setLineColor(Color.rgb(153, 171, 78));
            cl2.setLineWidth(2);
            cl2.setLineData(new float[]{68.0F, 100.0F, 120.0F, 50.0F, 32.0F, 79.0F, 88.0F, 34.0F, 114.0F, 135.0F, 88.0F, 28.0F, 14.0F, 79.0F, 100.0F, 105.0F, 130.0F, 128.0F, 114.0F, 135.0F, 149.0F, 20.0F, 4.0F, 68.0F, 32.0F, 79.0F, 88.0F, 34.0F, 130.0F, 128.0F});
            cl2.setChartType(1);
            this.data.add(cl2);
            this.setData(this.data);
        }

    }

    /**
     * Places each series in one of two ways. With getXvalue set, value j goes at its own x
     * position scaled by maxValueX and is filtered by lowerBounds and the x range. Without it,
     * value j goes at index j+1 with no filtering. realShowData counts only points placed the
     * first way.
     */
    private void drawData(Canvas canvas) {
        if (this.data != null) {
            int realShowData = 0;
            int nowBarIdx = 0;

            for (int i = 0; i < this.data.size(); ++i) {
                ChartLine line = (ChartLine) this.data.get(i);
                this.p.setColor(line.getLineColor());
                MyApplication.log("BarChart", "maxValueX=[" + this.xValue[this.xValue.length - 1] + "]    maxValueX=[" + this.maxValueX + "]");
                float x_pre = 0.0F;
                float y_pre = 0.0F;
                float lineWidth = (float) line.getLineWidth();
                float[] lineData = line.getLineData();
                if (lineData == null) {
                    continue;
                }
                long[] xValue = line.getXvalue();
                MyApplication.log("BarChart", "xValue[] = " + Arrays.toString(xValue));
                MyApplication.log("BarChart", "xAxis[]  = " + Arrays.toString(this.xValue));
                float y;
                if (xValue != null) {
                    for (int j = 0; j < lineData.length; ++j) {
                        if (!(lineData[j] <= (float) this.lowerBounds)) {
                            // Computed in double. Example: axisLeft 40, axisW 200, maxValueX 30
                            // and an x value of 15 give x = 140.
                            float x = (float) ((double) this.axisLeft + (double) this.axisW * ((double) xValue[j] / (double) this.maxValueX));
                            this.p.setStrokeWidth((float) this.axisLineWidth);
                            // Draws a 10 px tick under the x axis at the point's position, using
                            // the axis line width, before the range check below.
                            canvas.drawLine(x, this.axisBottom, x, this.axisBottom + 10.0F, this.p);
                            MyApplication.log("BarChart", "axisLeft=[" + this.axisLeft + "]  axisW=[" + this.axisW + "]");
                            MyApplication.log("BarChart", "xValue[" + j + "]=[" + xValue[j] + "]   maxValueX=[" + this.maxValueX + "] xValue[j]/maxValueX=[" + xValue[j] / this.maxValueX + "]");
                            MyApplication.log("BarChart", "x=[" + x + "]");
                            // Skips points left of axisLeft or right of axisLeft+axisW, that is, x
                            // values below 0 or above maxValueX.
                            if (x < this.axisLeft || x > this.axisLeft + this.axisW) {
                                MyApplication.log("BarChart", "continue");
                                continue;
                            }

                            ++realShowData;
                            // Same scaling as the y labels. Example: axisBottom 180, axisH 150,
                            // maxValueY 150 and a value of 50 give y = 130. Values above maxValueY
                            // land above axisTop and are not clipped.
                            y = this.axisBottom - this.axisH / (float) this.maxValueY * lineData[j];
                            switch (line.getChartType()) {
                                case 0:
                                    // bars of successive bar lines are placed side by side
                                    this.p.setStrokeWidth(lineWidth);
                                    // x - w/2 + w*nowBarIdx shifts each bar series one stroke
                                    // width right of the one before it. With width 6 the first bar
                                    // series is centred at x-3 and the second at x+3. Bars stop 1
                                    // px above the x axis.
                                    canvas.drawLine(x - this.p.getStrokeWidth() / 2.0F + this.p.getStrokeWidth() * (float) nowBarIdx, y, x - this.p.getStrokeWidth() / 2.0F + this.p.getStrokeWidth() * (float) nowBarIdx, this.axisBottom - 1.0F, this.p);
                                    break;
                                case 1:
                                    this.p.setStrokeWidth(lineWidth);
                                    // A segment is drawn only when the previous value was also
                                    // above lowerBounds. x_pre stays 0 until this series has
                                    // plotted a point. The point circle here uses the series line
                                    // width as its radius.
                                    if (j > 0 && x_pre != 0.0F && lineData[j - 1] > (float) this.lowerBounds) {
                                        canvas.drawLine(x, y, x_pre, y_pre, this.p);
                                    }

                                    canvas.drawCircle(x, y, lineWidth, this.p);
                                    x_pre = x;
                                    y_pre = y;
                            }
                        }
                    }
                } else {
                    MyApplication.log("BarChart", "xValue = null");

                    for (int j = 0; j < lineData.length; ++j) {
                        // Example with maxValueX 30: the first value sits one thirtieth of axisW
                        // right of axisLeft, and the 30th value sits at axisRight.
                        float x = this.axisLeft + this.axisW / (float) this.maxValueX * (float) (j + 1);
                        y = this.axisBottom - this.axisH / (float) this.maxValueY * lineData[j];
                        switch (line.getChartType()) {
                            case 0:
                                this.p.setStrokeWidth(lineWidth);
                                canvas.drawLine(x, y, x, this.axisBottom - 1.0F, this.p);
                                break;
                            case 1:
                                this.p.setStrokeWidth(lineWidth);
                                // In this mode every consecutive pair is joined, since no value is
                                // skipped.
                                if (j > 0) {
                                    canvas.drawLine(x, y, x_pre, y_pre, this.p);
                                }

                                canvas.drawCircle(x, y, (float) this.LineChartPointWidth, this.p);
                                x_pre = x;
                                y_pre = y;
                            default:
                                break;
                        }
                    }
                }

                // Advances only for bar series that have data, because series with null data exit
                // the loop earlier through continue.
                if (line.getChartType() == 0) {
                    ++nowBarIdx;
                }
            }

            // Because only positioned points are counted, a chart made only of index-placed series
            // gets the hint drawn over its plot.
            if (realShowData == 0) {
                this.drawNoDataHint(canvas);
            }
        }

    }

    private void drawAxis(Canvas canvas) {
        // Clears the field in the background colour before drawing the axes.
        this.p.setColor(this.chartBgColor);
        canvas.drawRect(this.axisField, this.p);
        this.p.setColor(this.axisLineColor);
        this.p.setStrokeWidth((float) this.axisLineWidth);
        // The last entries become the scale maxima, so the value arrays must end with their
        // largest value.
        this.maxValueY = this.yValue[this.yValue.length - 1];
        this.maxValueX = this.xValue[this.xValue.length - 1];
        MyApplication.log("BarChart", "xValue.length=[" + this.xValue.length + "]");
        MyApplication.log("BarChart", "maxValueX=[" + this.xValue[this.xValue.length - 1] + "]    maxValueX=[" + this.maxValueX + "]");
        this.textHei = this.p.descent() - this.p.ascent();
        // The bottom margin holds two text lines, the x labels and the x unit. Example: padding 5
        // and textHei 14 give 38 px.
        this.xAxisDis = (float) (2 * this.padding) + this.textHei * 2.0F;
        // The left margin is the widest y label (see getMaxWidth) plus padding on both sides.
        this.yAxisDis = (float) (2 * this.padding) + this.getMaxWidth(this.yLabel, this.xLabel[0], this.p);
        this.axisLeft = this.axisField.left + this.yAxisDis;
        this.axisBottom = this.axisField.bottom - this.xAxisDis;
        this.axisTop = this.axisField.top + (float) (2 * this.padding) + this.textHei;
        float lastXLabelWidth = this.p.measureText(this.xLabel[this.xLabel.length - 1]);
        // Leaves room for half the last x label, which is centred on the axis end.
        this.axisRight = this.axisField.right - lastXLabelWidth / 2.0F - (float) this.padding;
        this.axisH = this.axisBottom - this.axisTop;
        this.axisW = this.axisRight - this.axisLeft;
        canvas.drawLine(this.axisLeft, this.axisBottom, this.axisLeft, this.axisTop - (float) this.padding, this.p);
        canvas.drawLine(this.axisLeft, this.axisBottom, this.axisRight + (float) this.padding, this.axisBottom, this.p);

        int i;
        float x;
        for (i = 0; i < this.yLabel.length; ++i) {
            x = this.axisLeft - this.p.measureText(this.yLabel[i]) - (float) this.padding;
            // The baseline is moved by textHei/2 + ascent/2 (ascent is negative) so the text sits
            // roughly centred on its grid line.
            float y = this.axisBottom - this.axisH / (float) this.maxValueY * (float) this.yValue[i] + this.textHei / 2.0F + this.p.ascent() / 2.0F;
            // Stops at the first label that would land above axisTop.
            if (y < this.axisTop) {
                break;
            }

            canvas.drawText(this.yLabel[i], x, y, this.p);
        }

        canvas.drawText(this.yAxiaUnit, this.axisLeft - this.p.measureText(this.yAxiaUnit) - (float) this.padding, this.axisTop - (float) (this.padding * 2), this.p);

        for (i = 0; i < this.xLabel.length; ++i) {
            // Each x label is centred on its scaled position.
            x = this.axisLeft + this.axisW / (float) this.maxValueX * (float) this.xValue[i] - this.p.measureText(this.xLabel[i]) / 2.0F;
            float y = this.axisBottom + this.textHei;
            // with more than 20 labels, every third label is skipped
            if (this.xLabel.length > 20 && i % 3 == 1) {
                continue;
            }

            // Stops at the first label whose left edge lies past axisRight.
            if (x > this.axisRight) {
                break;
            }

            canvas.drawText(this.xLabel[i], x, y, this.p);
        }

        // The x unit goes right of the axis end, in the middle of the bottom margin.
        canvas.drawText(this.xAxiaUnit, this.axisRight + (float) (this.padding * 2), this.axisBottom + this.xAxisDis / 2.0F + (float) this.padding, this.p);
        this.p.setColor(this.bgLineColor);

        // Starts at index 1, so no grid line is drawn at the first y value, which with the default
        // axis is 0 and lies on the x axis.
        for (i = 1; i < this.yLabel.length; ++i) {
            float y = this.axisBottom - this.axisH / (float) this.maxValueY * (float) this.yValue[i];
            if (y < this.axisTop) {
                break;
            }

            canvas.drawLine(this.axisLeft, y, this.axisRight, y, this.p);
        }

    }
}
