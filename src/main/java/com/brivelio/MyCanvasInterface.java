/*
 * Callback for a chart tap, given the tapped label and value.
 */
package com.brivelio;

public interface MyCanvasInterface{
	public void myCanvasClick(String x, int y);
}
