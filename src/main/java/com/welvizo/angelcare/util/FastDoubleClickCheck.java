/*
 * Reports a double click when called within 500 ms of the last accepted call; only accepted calls
 * reset the shared static timestamp.
 */
package com.welvizo.angelcare.util;

public class FastDoubleClickCheck {
	private static long lastClickTime;

	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (timeD < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
