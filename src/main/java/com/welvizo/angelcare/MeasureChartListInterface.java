/*
 * Gives the time ranges that list items and charts each show.
 */
package com.welvizo.angelcare;

public interface MeasureChartListInterface {

	public long[] getShowRange();	//listItem的資料範圍
	public long[] getShowRangeChart(); //chart的資料範圍

}
