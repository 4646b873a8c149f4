/*
 * Holds one data series for BarChartView: its values, optional x positions, colour, stroke width
 * and chart type, plus a title and a visibility flag. Arrays are stored as passed, not copied.
 */
package com.welvizo.angelcare.view;

public class ChartLine {
    private int lineColor = -12303292;
    private int lineWidth = 2;
    private String title = "";
    /**
     * value[j] pairs with x[j] when x positions are set, so x needs at least as many entries as
     * value.
     */
    private float[] value;
    private long[] x;
    /**
     * BarChartView draws 0 as bars and 1 as a line with points.
     */
    private int type = 0;
    private boolean show = true;

    public ChartLine(String lineTitle) {
        this.setTitle(lineTitle);
    }

    public ChartLine(String lineTitle, int color, int width, int type) {
        this.setTitle(lineTitle);
        this.setLineColor(color);
        this.setLineWidth(width);
        this.setChartType(type);
        this.show = true;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setChartType(int type) {
        this.type = type;
    }

    public int getChartType() {
        return this.type;
    }

    public void setShow(boolean visible) {
        this.show = visible;
    }

    public boolean isShow() {
        return this.show;
    }

    public String getTitle() {
        return this.title;
    }

    public void setLineColor(int color) {
        this.lineColor = color;
    }

    public int getLineColor() {
        return this.lineColor;
    }

    public void setLineWidth(int wid) {
        this.lineWidth = wid;
    }

    public int getLineWidth() {
        return this.lineWidth;
    }

    public void setLineData(float[] data) {
        this.value = data;
    }

    public void setXvalue(long[] x) {
        this.x = x;
    }

    public long[] getXvalue() {
        return this.x;
    }

    public float[] getLineData() {
        return this.value;
    }
}
