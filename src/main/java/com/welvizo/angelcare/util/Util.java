/*
 * Stateless static helpers: battery and BMI conversions, geocoding through the platform Geocoder,
 * relative-time text and Calendar day, week and month ranges, bitmap downsampling, text files in
 * the app cache directory, hex and binary byte conversions, and a blocking HTTP POST. The byte
 * helpers build on byteToHex, toHexChar and hexStrToByte. The range helpers clone the Calendar
 * they are given. decodeBitmap relies on getOpts for a bounds-only first decode. IOExceptions in
 * the file, geocoding and network helpers are caught, printing a stack trace only when
 * MyApplication.inDebug is set, and the caller sees null, an empty string or partial data instead.
 */
package com.welvizo.angelcare.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welvizo.angelcare.MyApplication;
import com.welvizo.angelcare_cn_kiss.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Util
{
	public static final String TAG = "UTIL"; 

	/**
	 * Maps the reading piecewise: at most 3697 gives 0, 3698 to 3876 rises one point per 3 units
	 * (0 to 59), 3877 to 4200 rises one point per 8 units (59 to 99), and anything higher gives
	 * 100. Integer division truncates, so 3800 gives 102/3 = 34 and returns "34%".
	 */
	public static String electricityToPercent(int vol)
	{
		int Percent;
		if(vol<=3697){
			Percent=0;
		}else if(3698<=vol && vol<=3876){
			Percent=(vol-3698)/3;
		}else if(3877<=vol && vol<=4200){
			Percent=(vol-3876)/8+59;
		}else {
			Percent=100;
			}
		return Percent+"%";
	}
	/**
	 * Scales span by one million, divides by R and rounds to the nearest int, so a span of 1.0
	 * gives 1000000/6371 ≈ 156.96, which rounds to 157.
	 */
	public static int mapCalculateSpan(double span)
	{
		double R = 6371; 
		int r;
		r = (int)Math.round(span*1000000 / R);
		return r;
	}
 
	/**
	 * Geocodes the text and keeps only the first match. It returns {latitude, longitude}, latitude
	 * first, each scaled by 1E6, so 25.5 becomes 25500000.0. It returns null when there is no
	 * match or the lookup throws an IOException.
	 */
	public static double[] getLongitudeLatitude(Context	context,String	data)	{
		Geocoder	geocoder	=	new	Geocoder(context,	Locale.getDefault());
		try	{
			List<Address>	addresses	=	geocoder.getFromLocationName(data,	1);
			if	(addresses	!=	null	&&	!	addresses.isEmpty())	{
				Address	add	=	addresses.get(0);
				double	geolat	=	add.getLatitude() *	1E6;
				double	geolon	=	add.getLongitude() *	1E6;
				return	new double[]{geolat,	geolon};
			}	else	{
				MyApplication.log(TAG,	"address not available");
			}
		}	catch (IOException e) {
			if(MyApplication.inDebug) {e.printStackTrace();}
		}
		return	null;
	}
	
	public static String getAddressByLocation(Context context,Double longtitude, Double latitude,int MODE) { 	
		String returnAddress = ""; 
		try { 
			StringBuilder sb	=	new	StringBuilder(); 
			Geocoder gc = new Geocoder(context, Locale.getDefault()); 
			// Geocoder takes latitude before longitude, the reverse of this method's parameter
			// order.
			List<Address> lstAddress = gc.getFromLocation(latitude, longtitude, 1); 
			if(lstAddress.size() >	0)	{
				//取得縣市
				String tempString;
				tempString = lstAddress.get(0).getAdminArea();
				if (tempString != null) {
					sb.append(tempString);
				}
				//取得地區
				tempString = lstAddress.get(0).getLocality();
				if (tempString != null) {
					sb.append(tempString);
				}				
				//取得路段
				tempString = lstAddress.get(0).getThoroughfare() ;
				if (tempString != null) {
					sb.append(tempString);
				}
				
				//取得巷弄
				tempString = lstAddress.get(0).getFeatureName();
				if (tempString != null) {
					sb.append(tempString);
					// The "號" suffix is added only when the feature name is non-empty.
					if (!lstAddress.get(0).getFeatureName().equals("")) {
						sb.append("號");
					}
				}
			}			
			// MODE 1 returns the joined parts and MODE 2 or 3 returns the raw admin area or
			// locality, which may be null. Any other MODE leaves "". With an empty result list,
			// MODE 2 or 3 throws in get(0), and the catch below turns that into "".
			switch (MODE) {
			case 1:
				returnAddress = sb.toString(); 
				break;
			case 2:
				returnAddress = lstAddress.get(0).getAdminArea(); 
				break;
			case 3:
				returnAddress = lstAddress.get(0).getLocality(); 
				break;
			
			}
		} 
		catch (Exception e) {
			if(MyApplication.inDebug) {e.printStackTrace();}
		} 
		return returnAddress;
	}
	
	/**
	 * Builds relative-time text from now minus timeMill. Under one hour it gives whole minutes,
	 * under one day whole hours, strictly between one and two days "yesterday", and otherwise
	 * under seven days whole days. Seven days or more falls back to defaultFormat. For example, a
	 * difference of 12,000,000 ms is under a day, and 12,000,000 / 3,600,000 = 3 gives "3" plus
	 * the hours-ago string. A timeMill in the future makes timeDiff negative, which lands in the
	 * minutes branch.
	 */
	public static String getTimeStr(SimpleDateFormat defaultFormat,long timeMill, Context c)
	{
		Calendar start = Calendar.getInstance();    //得到現在的時間
		long timeEnd = start.getTimeInMillis();
		long timeDiff = timeEnd - timeMill;
		if(timeDiff<1000*60*60*24*7)//小於七天
		{
			if(timeDiff<1000*60*60*24) //小於一天
			{
				if(timeDiff<1000*60*60){ //小於一小時
					return (int) ((timeDiff%(1000*60*60))/(1000*60))+c.getResources().getString(R.string.alarm_date_min_ago);
				}else {
					return (int) ((timeDiff%(1000*60*60*24))/(1000*60*60))+c.getResources().getString(R.string.alarm_date_hours_ago);
				}
			}else if(timeDiff > 1000 * 60 * 60 * 24
					&& timeDiff < 1000*60*60 * 24 * 2){
				// A difference of exactly one day matches neither bound here and falls to the days
				// branch, giving "1" plus the few-days string.
				return c.getResources().getString(R.string.alarm_date_yesterday);
			}else {
				return (int) ((timeDiff%(1000*60*60*24*7))/(1000*60*60*24))+c.getResources().getString(R.string.alarm_date_few_day);
			} 
		}else {
			return defaultFormat.format(new Date(timeMill));
		} 
		 
	}
	
	/**
	 * Starts from the current time and overwrites fields only for 6, 5 or 3 parts. Any other
	 * length returns the current time unchanged. Month parts are 1-based, so "1" becomes
	 * Calendar.JANUARY (0). A non-numeric part throws NumberFormatException to the caller.
	 */
	public static Calendar getCalendar(String[]	t)	{
		Calendar	cal	=Calendar.getInstance();
		if	(t.length ==	6)	{
			cal.set(Calendar.YEAR,	Integer.parseInt(t[0]));
			cal.set(Calendar.MONTH,	Integer.parseInt(t[1]) -1);	//月，1月以0起始
			cal.set(Calendar.DAY_OF_MONTH,	Integer.parseInt(t[2]));	//號
			cal.set(Calendar.HOUR_OF_DAY,	Integer.parseInt(t[3]));	//小時
			cal.set(Calendar.MINUTE,	Integer.parseInt(t[4]));	//分鐘
			cal.set(Calendar.SECOND,	Integer.parseInt(t[5]));	//秒
			cal.set(Calendar.MILLISECOND,	0);
		}	else	if	(t.length ==	5)	{
			cal.set(Calendar.YEAR,	Integer.parseInt(t[0]));
			cal.set(Calendar.MONTH,	Integer.parseInt(t[1]) -1);	//月，1月以0起始
			cal.set(Calendar.DAY_OF_MONTH,	Integer.parseInt(t[2]));	//號
			cal.set(Calendar.HOUR_OF_DAY,	Integer.parseInt(t[3]));	//小時
			cal.set(Calendar.MINUTE,	Integer.parseInt(t[4]));	//分鐘
			cal.set(Calendar.SECOND,	0);	//秒
			cal.set(Calendar.MILLISECOND,	0);
		}	else	if	(t.length ==	3)	{
			// With only a date, the hour, minute, second and millisecond fields keep the current
			// time's values.
			cal.set(Calendar.YEAR,	Integer.parseInt(t[0]));
			cal.set(Calendar.MONTH,	Integer.parseInt(t[1])	-1);	//月，1月以0起始
			cal.set(Calendar.DAY_OF_MONTH,	Integer.parseInt(t[2]));	//號
		}
		return	cal;
	}
	
	//字串轉時間 yyyy/mm/dd/hh/mm/ss
	public static long getTimeMill(String[]	t)	{
		// Converts the parts through getCalendar, so its length rules and current-time defaults
		// apply here too.
		return getCalendar(t).getTimeInMillis();
	}
	
	/**
	 * True only when there is an active network and it reports itself connected.
	 */
	public static boolean hasNet(Context context)
	{
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); 
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}
	
	/**
	 * Returns null when width or height is 0 or the file cannot be opened. Otherwise it decodes at
	 * the sample size getOpts picks for half of MyApplication.screenSizePxS, with width and height
	 * as the lower size bounds.
	 */
	public static Bitmap decodeBitmap(File bitmapFile, int width, int height)
	{
    	Bitmap bitmap = null;
    	if(width != 0 && height != 0)
    	{
	    	try
	        {
				BitmapFactory.Options o = getOpts(bitmapFile, width, height, MyApplication.screenSizePxS/2);
	            bitmap = BitmapFactory.decodeStream(new FileInputStream(bitmapFile), null, o);
	        } 
	        catch (FileNotFoundException e) {if(MyApplication.inDebug) {e.printStackTrace();}}
    	}
		return bitmap;
	}
	
	/**
	 * Two passes: a bounds-only decode reads the image size, then inSampleSize is chosen and
	 * inJustDecodeBounds cleared so the caller's decode produces pixels. RGB_565 uses 2 bytes per
	 * pixel.
	 */
	public static BitmapFactory.Options getOpts(File bitmapFile, int minW,int minH, int viewWidth)
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		try 
		{
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(new FileInputStream(bitmapFile), null, opts);
            int sampleSize = 1;
            // Grows the divisor until both sides fit within viewWidth, but steps back one and
            // stops if either side would drop below minW or minH. For a 4000x3000 image with
            // viewWidth 540 and minimums of 200, this ends at 8 (500x375). With minH 400, 375 <
            // 400 backs off to 7.
            while (opts.outWidth / sampleSize > viewWidth || opts.outHeight / sampleSize > viewWidth)
            {
            	sampleSize++;
            	if( (opts.outWidth/sampleSize) < minW ||
            		(opts.outHeight/sampleSize) < minH  )
            	{
            		sampleSize--;
            		break;
            	}
            }
            opts.inSampleSize = sampleSize;
            opts.inJustDecodeBounds = false;
            MyApplication.log("UTIL", "samplesaie=["+opts.inSampleSize+"]");
		}
		catch (FileNotFoundException e) {if(MyApplication.inDebug) {e.printStackTrace();}}
		return opts;
	}
	
	public static BitmapFactory.Options getOpts(Resources res, int id, int viewWidth)
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, id, opts);
        
        int sampleSize = 1;
        // Has no lower bound, so a 1080-wide image with viewWidth 500 tries 2 (540, still too
        // wide) and stops at 3 (360).
        while (opts.outWidth / sampleSize > viewWidth || opts.outHeight / sampleSize > viewWidth)
        {
        	sampleSize++;
        }
        opts.inSampleSize = sampleSize;
        opts.inJustDecodeBounds = false;
        MyApplication.log("UTIL", "samplesaie=["+opts.inSampleSize+"]");
		return opts;
	}
	
	public static long getCatchDataLastModify(Context context, String fileName)
	{
		// Times use the file's last-modified value: 0 when the file does not exist.
		File file = new File(context.getCacheDir(), fileName);
		return file.lastModified();
	}
	
	public static File getCatchFile(Context context, String fileName)
	{
		return new File(context.getCacheDir(), fileName);
	}
	
	/**
	 * Replaces any existing content of the file in the cache directory. The whole data string is
	 * logged before writing.
	 */
	public static void writeDataToCatch(Context context, String fileName, String data)
	{
		MyApplication.log("UTIL", "fileName = ["+fileName+"]");
		MyApplication.log("UTIL", "write data["+data+"]");
		File file = new File(context.getCacheDir(), fileName);
		FileWriter fw = null;
		BufferedWriter br = null;
		try{
			fw = new FileWriter(file);
			br = new BufferedWriter(fw);
			br.write(data);
			br.close();
			fw.close();
		}catch (IOException e) {if(MyApplication.inDebug) {e.printStackTrace();}}
	}
	
	/**
	 * Opens the writer in append mode, so data is added after the existing content, and the file
	 * is created if it is absent.
	 */
	public static void appendDataToCatch(Context context, String fileName, String data)
	{
		File file = new File(context.getCacheDir(), fileName);
		FileWriter fw = null;
		BufferedWriter br = null;
		try{
			fw = new FileWriter(file, true);
			br = new BufferedWriter(fw);
			br.append(data);
			br.close();
			fw.close();
		}catch (IOException e) {if(MyApplication.inDebug) {e.printStackTrace();}}
	}
	
	/**
	 * Returns "" when the file does not exist. If a read fails partway, whatever was read so far
	 * is returned.
	 */
	public static String readDataFromCatch(Context context, String fileName)
	{
		File file = new File(context.getCacheDir(), fileName);
		MyApplication.log("UTIL", "read path["+file+"]");
		StringBuilder sb = new StringBuilder();
		if(!file.exists()){
			MyApplication.log("UTIL", String.format("file[%s] not exist", fileName));
			return "";
		}
		FileReader fw = null;
		BufferedReader br = null;
		String str;
		try{
			fw = new FileReader(file);
			br = new BufferedReader(fw);
			// readLine strips line terminators and none are re-added, so "a\nb" on disk comes back
			// as "ab".
			while((str = br.readLine()) != null)
			{
				sb.append(str);
			}
			br.close();
			fw.close();
		}catch (IOException e) {if(MyApplication.inDebug) {e.printStackTrace();}}
		return sb.toString();
	}
	
	/**
	 * Truncates toward zero to count decimal places by scaling, casting to int and scaling back.
	 * With count 1, 23.456 becomes 234.56, then 234, then 23.4, and -1.25 becomes -1.2. The int
	 * cast clamps results beyond the int range, and float rounding can leave trailing digits.
	 */
	public static float setDecimal(int count, float f)
	{
		float x = 1;
		for(int a=0; a<count; a++){
			x = x*10;
		}
		f = f*x;
		f=(int)f;
		f=f/x;
		return f;
	}
	
	public static float getBmi(float w, float h)
	{
		if(w<0){
			return 0;
		}
		// With w = 70 and h = 175, 70/175/175*10000 ≈ 22.857, truncated to 22.8. An h of 0 makes f
		// infinite, and the int cast in setDecimal clamps it to about 2.1E8.
		float f = w/h/h*10000;
		return setDecimal(1, f);
	}
	
	/**
	 * Works on a clone, so the caller's Calendar is not changed. The start is day 1 of the month
	 * at 00:00:00.
	 */
	public static long[] getMonthTimeMillRange(Calendar cal)
	{
		Calendar c = (Calendar) cal.clone();
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MINUTE, 0);
		long timeStartMill = c.getTimeInMillis();
		
		// Day 1 was set first, so adding a month cannot be clamped by a short month. Stepping back
		// one day then lands on the last day of the original month, which gets 23:59:59.
		c.add(Calendar.MONTH, 1);
		c.add(Calendar.DAY_OF_MONTH, -1);
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.SECOND, 59);
		c.set(Calendar.MINUTE, 59);
		long timeEndMill = c.getTimeInMillis();
		return new long[]{timeStartMill, timeEndMill};
	}
	
	public static long[] getMonthTimeMillRange(long timeMill) 
	{
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeMill);
		return getMonthTimeMillRange(cal);
	}
	
	/**
	 * Clones, then returns the same calendar day from 00:00:00 to 23:59:59.
	 */
	public static long[] getDayTimeMillRange(Calendar cal) 
	{
		Calendar c = (Calendar) cal.clone();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MINUTE, 0);
		long timeStartMill = c.getTimeInMillis();
		
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.SECOND, 59);
		c.set(Calendar.MINUTE, 59);
		long timeEndMill = c.getTimeInMillis();
		return new long[]{timeStartMill, timeEndMill};
	}
	
	/**
	 * The end is taken before shifting: the given day at 23:59:59.
	 */
	public static long[] getWeekTimeMillRange(Calendar cal) 
	{
		Calendar c = (Calendar) cal.clone();	
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.SECOND, 59);
		c.set(Calendar.MINUTE, 59);
		long timeEndMill = c.getTimeInMillis();
		
		// The start is seven days earlier at 00:01:00, since the minute is set to 1, not 0.
		c.add(Calendar.DAY_OF_MONTH, -7);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MINUTE, 1);
		long timeStartMill = c.getTimeInMillis();
		return new long[]{timeStartMill, timeEndMill};
	}
	
	public static long[] getDayTimeMillRange(long timeMill)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeMill);
		return getDayTimeMillRange(cal);
	}
	
	/**
	 * Unlike the range helpers, this changes and returns the Calendar passed in, moving it to the
	 * last day of its month and leaving the time of day as it was.
	 */
	public static Calendar getLastDay(Calendar cal)
	{
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.add(Calendar.MONTH, 1);
		cal.add(Calendar.DAY_OF_MONTH, -1);
		return cal;
	}
	
	/**
	 * Each byte becomes two lowercase hex digits followed by a comma, trailing comma included, so
	 * {0x0A, 0xFF} gives "0a,ff,". An empty array gives "".
	 */
	public static String getHexString(byte[] buff)
	{
		String str = "";
		for(byte b : buff)
		{
			str += byteToHex(b)+",";
		}
		return str;
	}
	
	public static String byteToBinaryString(byte b)
	{
		// Going through hex yields the unsigned value 0–255, so the padded result is always 8
		// bits: (byte)5 gives "00000101" and (byte)-1 gives "11111111".
		Integer b1 = Integer.parseInt(byteToHex(b), 16);
		String Data = Integer.toBinaryString(b1);
		while(Data.length()!=8){
			Data = "0" +Data;
		}
		return Data;
	}
	
	/**
	 * Sums the unsigned values, so 0xFF and 0x01 give 256, not 0.
	 */
	public static int getSum(byte...bytes)
	{
		int sum = 0;
		for(byte b : bytes)
		{
			sum += Integer.parseInt(byteToHex(b), 16);
		}
		return sum;
	}
	
	/**
	 * Pads on the right with ch until the length reaches at least 16, regardless of digit. A
	 * multi-character ch can overshoot 16.
	 */
	public static String addToEnd(String str, int digit, String ch) {
		while (str.length() < 16) {
			str = str+ch;
		}
		return str;
	}
	
	// 二進制轉十六進制
	public static String bytesToHex(byte[] data) {
		// Uppercase with no separator, so {0x0A, 0xFF} gives "0AFF".
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < data.length; i++) {
			buf.append(byteToHex(data[i]).toUpperCase());
		}
		return buf.toString();
	}
	
	//二進制轉十六進制
	public static String byteToHex(byte b) {
		StringBuffer buf = new StringBuffer();
		// >>> on a byte first widens it to a sign-extended int, so the 0x0F mask is what keeps
		// just the high nibble: (byte)0xAB (-85) yields 'a' then 'b'.
		buf.append(toHexChar((b >>> 4) & 0x0F));
		buf.append(toHexChar(b & 0x0F));
		return buf.toString();
	}
	
	/**
	 * Gives the unsigned value of b, for example 255 for (byte)-1.
	 */
	public static int byteToHexToInt(byte b) {
		StringBuffer buf = new StringBuffer();
		buf.append(toHexChar((b >>> 4) & 0x0F));
		buf.append(toHexChar(b & 0x0F));
		return Integer.parseInt(buf.toString(), 16);
	}
	
	/**
	 * Expects 0–15 and returns lowercase digits.
	 */
	public static char toHexChar(int i) {
		if ((0 <= i) && (i <= 9))
			return (char) ('0' + i);
		else
			return (char) ('a' + (i - 10));
	}
	

	//十六進制 string > byte
	public static byte hexStrToByte(String str) {
		// Only the last two characters count, so "1ab" is read as 0xAB and returned as (byte)-85.
		// A single character is read on its own.
		if (str.length() == 1) {
			return (byte) Character.digit(str.charAt(0), 16);
		} else {
			return (byte) ((Character.digit(str.charAt(str.length() - 2), 16) << 4) + Character
					.digit(str.charAt(str.length() - 1), 16));
		}

	}
	
	//bytes --> 轉換後就直接二進制字串，再轉換二進制
	public static int bytesToBinaryStringToInt(byte...b) {
    	// Concatenates 8 bits per byte, most significant byte first, and parses base 2. {0x01,
    	// 0x02} gives 258. No bytes, or four bytes with the top bit set, throws
    	// NumberFormatException.
    	String binary = "";
    	for (byte bb : b){
    		binary += (byteToBinaryString(bb));
    	}
    	return Integer.parseInt(binary,2);
	}
	
	//int to hex
	public static byte intToHexToByte(int x) {
		// Prints the hex text to standard output. hexStrToByte keeps only its last two digits, so
		// 0x1AB gives 0xAB, and a negative x such as -123 ("ffffff85") gives 0x85.
		String hex = Integer.toHexString(x);
		System.out.println(hex);
		return hexStrToByte(hex);
	}	
	//int to hex 1 digit 	--> 自動提取2位字元轉換
	public static byte intToHexToByte_1digit(int x) {
		// Cuts the hex to its last two digits before converting. The result matches
		// intToHexToByte, without the printing.
		String hex = Integer.toHexString(x);
		if(hex.length()>2)
		{ hex = hex.substring(hex.length()-2); }
		return hexStrToByte(hex);
	}
	//int to hex 2 digit 	--> 自動提取4位字元轉換
	public static byte[] intToHexToByte_2digit(int x) {
		// Returns the low 16 bits as {high byte, low byte}. 0x1234 gives {0x12, 0x34}, 0xABC
		// ("abc") gives {0x0A, 0xBC}, and 0 gives {0, 0}.
		String hex = Integer.toHexString(x);
		String yH = "";
		String yL = "";
		if(hex.length()>4)
		{ hex = hex.substring(hex.length()-4); }
		String hexTmp;
		// Each case pads the hex text to four digits before splitting it into two-digit halves.
		switch (hex.length()) {
		case 4:
			yH = hex.substring(0, 2);
			yL = hex.substring(2);
			break;
		case 3:
			hexTmp = hex.substring(0, 1);
			yH = "0"+hexTmp;
			hexTmp = hex.substring(1);
			yL = hexTmp;
			break;
		case 2:
			yH = "00";
			yL = hex;
			break;
		case 1:
			yH = "00";
			yL = "0"+hex;
			break;
		}
		byte yHByte = hexStrToByte(yH);
		byte yLByte = hexStrToByte(yL);
		return new byte[] { yHByte, yLByte };
	}
	
	// byte array to hex string
	public static String bytesToHexString(byte[] bytes) {
		// Lowercase, zero-padded to two digits per byte, no separator: {0x0A, 0xFF} gives "0aff".
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			String hex = Integer.toHexString(bytes[i] & 0xFF);

			if (hex.length() == 1) {
				sb.append('0');
			}
			sb.append(hex);
		}
		return sb.toString();
	}
	
	/**
	 * Sends postContent as the body and returns the response body only for HTTP 200; any other
	 * status, a malformed URL or an IOException yields "". The account argument is not read here.
	 */
	public static String doPost(String account, String postUrl, String postContent, int connectingTimeout)
	{
		MyApplication.log("UTIL","post url["+postUrl+"]");
		MyApplication.log("UTIL","post content=["+postContent+"]");
		HttpURLConnection httpconn = null;
		int responseCode = 0;
		OutputStream streamOut = null;
		OutputStreamWriter streamWriter = null;
		BufferedWriter bufferWriter = null;
		BufferedReader bufferReader = null;
		InputStreamReader streamReader = null;
		InputStream streamIn = null;
		char[] buff = null;
		StringBuffer sb;
		int readLen;
		String result = "";
		try{
			URL url = new URL(postUrl);
			httpconn = (HttpURLConnection) url.openConnection();
			// setFollowRedirects is static, so it changes the default for every HttpURLConnection
			// in the process, not just this one.
			HttpURLConnection.setFollowRedirects(true);
			httpconn.setDoOutput(true);// 允許寫出 
			httpconn.setDoInput(true); // 允許讀入
			httpconn.setRequestMethod("POST");
			httpconn.setUseCaches(false);// 不允許使用快取
			httpconn.setInstanceFollowRedirects(true);
			// values below 1000 are taken as seconds, otherwise as milliseconds
			if(connectingTimeout<1000){
				httpconn.setReadTimeout(connectingTimeout*1000);
				httpconn.setConnectTimeout(connectingTimeout*1000);
			}else{
				httpconn.setReadTimeout(connectingTimeout);
				httpconn.setConnectTimeout(connectingTimeout);	
			}
			httpconn.setRequestProperty("Accept","text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
			httpconn.setRequestProperty("User-Agent","Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/27.0.1453.116 Safari/537.36");
			httpconn.setRequestProperty("Accept-Encoding", "gzip,deflate,sdch");
			httpconn.setRequestProperty("Accept-Language", "zh-TW,zh;q=0.8,en-US;q=0.6,en;q=0.4");
			// Content-Length counts bytes in the platform default charset, the same charset the
			// OutputStreamWriter below encodes with.
			httpconn.setRequestProperty("Content-Length",""+postContent.getBytes().length);
	
			// A failed write is only logged, and the method still goes on to ask for the response
			// code.
			try{
				streamOut = httpconn.getOutputStream();
				streamWriter = new OutputStreamWriter(streamOut);
				bufferWriter = new BufferedWriter(streamWriter);
				bufferWriter.write(postContent);
				bufferWriter.flush();//清出緩衝器
			}catch (IOException e) {if(MyApplication.inDebug) {e.printStackTrace();}}

			responseCode = httpconn.getResponseCode();

			if (responseCode == HttpURLConnection.HTTP_OK) 
			{ 
				streamIn = httpconn.getInputStream();
				streamReader = new InputStreamReader(httpconn.getInputStream());
				bufferReader = new BufferedReader(streamReader,8192);
				buff = new char[32];
				sb = new StringBuffer();
				// Reads in 32-character chunks until read returns -1. The response is decoded with
				// the platform default charset.
				while ((readLen = bufferReader.read(buff)) > 0) {
					sb.append(buff, 0, readLen);
				}
				result = sb.toString();
				bufferReader.close();
				bufferReader = null;
				streamReader.close();
				streamReader = null;
				streamIn.close();
				streamIn = null;
			}else
			{
				MyApplication.log(TAG, "udpate failed, response code = ["+responseCode+"]");
				result = "";
			}
			
			// On the normal path each stream is closed and set to null, so the checks below close
			// only what an exception left open.
			bufferWriter.close();
			bufferWriter = null;
			streamWriter.close();
			streamWriter = null;
			streamOut.close();
			streamOut = null;
		} 
		catch (IOException e) {if(MyApplication.inDebug) {e.printStackTrace();}}
		
		if(bufferWriter != null)
			try{ bufferWriter.close(); }
			catch (IOException e) {if(MyApplication.inDebug) {e.printStackTrace();}}
		if(streamWriter != null)
			try{ streamWriter.close(); }
			catch (IOException e) {if(MyApplication.inDebug) {e.printStackTrace();}}
		if(streamOut != null)
			try{ streamOut.close(); }
			catch (IOException e) {if(MyApplication.inDebug) {e.printStackTrace();}}
		if(bufferReader != null)
			try{ bufferReader.close(); }
			catch (IOException e) {if(MyApplication.inDebug) {e.printStackTrace();}}
		if(streamReader != null)
			try{ streamReader.close(); }
			catch (IOException e) {if(MyApplication.inDebug) {e.printStackTrace();}}
		if(streamIn != null)
			try{ streamIn.close(); }
			catch (IOException e) {if(MyApplication.inDebug) {e.printStackTrace();}}
		
		return result;
	}
}
