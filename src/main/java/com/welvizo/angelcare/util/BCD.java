/*
 * Packs the absolute value of a long into eight packed-BCD bytes, most significant first; digits
 * beyond the sixteenth are dropped.
 */
package com.welvizo.angelcare.util;

/**
 * 十进制数转压缩BCD码。
 */
public class BCD {

	/**
	 * 转为8个字节（16位十进制数）的压缩BCD码，高位在前，每个字节两位数字，
	 * 不足16位时前面补0。例如 1234 → 00 00 00 00 00 00 12 34。
	 */
	public static byte[] DecToBCDArray(long num) {
		byte[] bcd = new byte[8];
		long n = Math.abs(num);
		for (int i = bcd.length - 1; i >= 0; i--) {
			int low = (int) (n % 10);
			n /= 10;
			int high = (int) (n % 10);
			n /= 10;
			bcd[i] = (byte) ((high << 4) | low);
		}
		return bcd;
	}
}
