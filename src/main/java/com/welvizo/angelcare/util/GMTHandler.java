/*
 * Formats and parses millisecond times with SimpleDateFormat in the device's default time zone,
 * choosing the pattern from an integer code; codes not listed, such as 3 or 11, fall back to the
 * full pattern with seconds.
 */
package com.welvizo.angelcare.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间（毫秒）与字符串之间的转换，按格式代码选择格式，使用手机所在时区。
 */
public class GMTHandler {

	/**
	 * 格式代码：
	 * 1 日期；2、10 服务器的完整时间（到秒）；4 日期+空格+时间；7、13 到分钟的完整时间；
	 * 8 只有时间；9 斜线分隔的日期；14 图表横轴的两行标签。
	 */
	private static String getPattern(int format) {
		switch (format) {
		case 1:
			return "yyyy-MM-dd";
		case 4:
			return "yyyy/MM/dd HH:mm";
		case 7:
		case 13:
			return "yyyy-MM-dd HH:mm";
		case 8:
			return "HH:mm";
		case 9:
			return "yyyy/MM/dd";
		case 14:
			return "MM/dd\nHH:mm";
		case 2:
		case 10:
		default:
			return "yyyy-MM-dd HH:mm:ss";
		}
	}

	public static String timeToString(long timeMillis, int format) {
		return new SimpleDateFormat(getPattern(format)).format(new Date(timeMillis));
	}

	/**
	 * 无法解析的字符串（包括null）返回0。
	 */
	public static long stringToTime(String text, int format) {
		if (text == null)
			return 0;
		try {
			// The input is trimmed first, and parse only needs a matching prefix, so extra
			// characters after a valid value are ignored rather than causing a 0 result.
			return new SimpleDateFormat(getPattern(format)).parse(text.trim()).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}
}
