/*
 * Holds process-wide values set once in onCreate: the application context, the screen's short and
 * long side, the density and seven text sizes that pages apply through setTextSize. Each text size
 * level fits a set number of characters across the screen's narrow side. The class also
 * initialises the map SDK, offers logging that depends on the debug switch, and turns server error
 * codes into message strings.
 */
package com.welvizo.angelcare;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.welvizo.angelcare.definition.GlobalTextSize;
import com.welvizo.angelcare.definition.TextSize;
import com.welvizo.angelcare_cn_kiss.BuildConfig;
import com.welvizo.angelcare_cn_kiss.R;

import java.text.SimpleDateFormat;

/**
 * 应用程序入口：保存全局的屏幕尺寸、字体大小、调试开关和应用Context。
 * 静态的尺寸在onCreate中根据屏幕计算，之后各页面直接读取。
 */
public class MyApplication extends Application {

	private static final String TAG = "MyApplication";

	// 调试开关，登录页隐藏操作可以切换
	public static boolean inDebug = BuildConfig.DEBUG;

	// 屏幕短边、长边（px）
	public static int screenSizePxS;
	public static int screenSizePxL;
	public static int densityDpi;
	// 1dp对应的px
	public static float dp;

	// 各级字体大小（px）：屏幕短边除以该级能显示的字数
	public static int textSizePxXXS;
	public static int textSizePxXS;
	public static int textSizePxS;
	public static int textSizePxM;
	public static int textSizePxL;
	public static int textSizePxXL;
	public static int textSizePxXXL;

	public static final SimpleDateFormat sdf_from_year_to_second = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private static Context appContext;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();

		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Taking the min and max makes the values independent of orientation, for example
		// 1080x1920 gives S=1080 and L=1920 in portrait and landscape alike.
		screenSizePxS = Math.min(dm.widthPixels, dm.heightPixels);
		screenSizePxL = Math.max(dm.widthPixels, dm.heightPixels);
		densityDpi = dm.densityDpi;
		dp = dm.density;

		// Integer division drops the remainder, for example 1080 px over a count of 20 gives 54
		// px; a count of 0 would throw ArithmeticException.
		textSizePxXXS = screenSizePxS / GlobalTextSize.wordsNumXXS;
		textSizePxXS = screenSizePxS / GlobalTextSize.wordsNumXS;
		textSizePxS = screenSizePxS / GlobalTextSize.wordsNumS;
		textSizePxM = screenSizePxS / GlobalTextSize.wordsNumM;
		textSizePxL = screenSizePxS / GlobalTextSize.wordsNumL;
		textSizePxXL = screenSizePxS / GlobalTextSize.wordsNumXL;
		textSizePxXXL = screenSizePxS / GlobalTextSize.wordsNumXXL;

		// 百度地图的MapView在使用前需要先初始化，有些页面没有自己初始化
		SDKInitializer.initialize(appContext);

		log(TAG, "screen S=[" + screenSizePxS + "] L=[" + screenSizePxL + "] dpi=[" + densityDpi + "]");
	}

	public static Context getAppContext() {
		return appContext;
	}

	public static void log(String tag, String msg) {
		// Debug messages are written only while inDebug is on, whereas logE always logs.
		if (inDebug)
			Log.d(String.valueOf(tag), String.valueOf(msg));
	}

	public static void logE(String tag, String msg) {
		Log.e(String.valueOf(tag), String.valueOf(msg));
	}

	private static int getTextSizePx(TextSize size) {
		switch (size) {
		case XXS:
			return textSizePxXXS;
		case XS:
			return textSizePxXS;
		case S:
			return textSizePxS;
		case M:
			return textSizePxM;
		case XL:
			return textSizePxXL;
		case XXL:
			return textSizePxXXL;
		// L is also the fallback for any level not listed above.
		case L:
		default:
			return textSizePxL;
		}
	}

	/**
	 * 设置文字大小。view为空或不是TextView（及其子类）时不做处理。
	 */
	public static void setTextSize(View v, TextSize size) {
		if (v instanceof TextView && size != null) {
			((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSizePx(size));
		}
	}

	/**
	 * 显示用的时间：日期和时间之间（以及其他空白处）统一用sep隔开。
	 * 非时间的文字只会去掉多余的空白，null返回""。
	 */
	public static String fixTimeFormat(String time, String sep) {
		if (time == null)
			return "";
		// Each run of whitespace becomes one sep, for example "  a \t b " with sep "_" gives
		// "a_b"; a null sep falls back to a single space.
		return time.trim().replaceAll("\\s+", sep == null ? " " : sep);
	}

	/**
	 * 服务器或程序本身的两位错误码转换为提示文字。
	 * 00-12、90、99对应error_msg_NN，13-15对应alert_apihandler_msg_NN；
	 * 没有错误码时为alert_unknow_error，其他错误码为alert_other_error。
	 */
	public String parseErrorCodeMessage(String code) {
		if (code == null || code.trim().equals(""))
			return getString(R.string.alert_unknow_error);
		// Trimming lets " 07 " parse as 7; leading zeros are fine for parseInt.
		code = code.trim();
		int id;
		try {
			id = Integer.parseInt(code);
		} catch (NumberFormatException e) {
			logE(TAG, "error code not a number [" + code + "]");
			return getString(R.string.alert_other_error);
		}
		// A numeric code such as "13" goes on to the int overload and maps to
		// alert_apihandler_msg_13.
		return parseErrorCodeMessage(id);
	}

	public String parseErrorCodeMessage(int code) {
		int resId;
		switch (code) {
		case 0: resId = R.string.error_msg_00; break;
		case 1: resId = R.string.error_msg_01; break;
		case 2: resId = R.string.error_msg_02; break;
		case 3: resId = R.string.error_msg_03; break;
		case 4: resId = R.string.error_msg_04; break;
		case 5: resId = R.string.error_msg_05; break;
		case 6: resId = R.string.error_msg_06; break;
		case 7: resId = R.string.error_msg_07; break;
		case 8: resId = R.string.error_msg_08; break;
		case 9: resId = R.string.error_msg_09; break;
		case 10: resId = R.string.error_msg_10; break;
		case 11: resId = R.string.error_msg_11; break;
		case 12: resId = R.string.error_msg_12; break;
		case 13: resId = R.string.alert_apihandler_msg_13; break;
		case 14: resId = R.string.alert_apihandler_msg_14; break;
		case 15: resId = R.string.alert_apihandler_msg_15; break;
		case 90: resId = R.string.error_msg_90; break;
		case 99: resId = R.string.error_msg_99; break;
		default:
			// Any other value, such as 16 or a negative number, is logged and gets the generic
			// message.
			logE(TAG, "unknown error code [" + String.format("%02d", code) + "]");
			resId = R.string.alert_other_error;
			break;
		}
		return getString(resId);
	}
}
