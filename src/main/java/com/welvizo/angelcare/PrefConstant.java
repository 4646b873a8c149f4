/*
 * Collects the app's persisted settings as static getter/setter pairs over one SharedPreferences
 * file named PreferenceName, opened on first use and cached in sp. Each setter writes one key with
 * commit(), which blocks until the write is done and returns whether it succeeded. Each getter
 * returns a default when its key is absent. Besides plain values, it manages a rotation of server
 * base URLs: a failure counter, a URL index that picks from the base_url array, and an optional
 * manual address that overrides the rotation. It also holds the map display mode that the map
 * activity reads, plus stored measurement values.
 */
package com.welvizo.angelcare;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvizo.angelcare_cn_kiss.R;

public class PrefConstant {
	/**
	 * Default for load_intro, so a fresh install loads the introduction until false is stored.
	 */
	public final static boolean FirstUser = true;
	public final static String PreferenceName = "angelCarePre";
	public final static String TEST_ACCOUNT = "test";
	/**
	 * Filled by getInstances with the first context passed in. Later calls reuse it whatever
	 * context they pass.
	 */
	public static SharedPreferences sp = null;
    /**
     * Stored under map_d. The map activity compares the stored value with satelliteMode, so any
     * value other than 1 gives the road view.
     */
    public final static int streetMode = 0;
    public final static int satelliteMode = 1;
    // The IP camera's stream (IPcamFragment); the hosts file maps ipcam.example to the camera.
    public final static String IPCAM_URI = "rtsp://ipcam.example/master.sdp";

	/**
	 * Every accessor goes through here, so the preferences file is opened only while sp is still
	 * null.
	 */
	private static SharedPreferences getInstances(Context context){  
        if(sp == null) {
            sp = context.getSharedPreferences(PreferenceName, Context.MODE_PRIVATE);
        }
        return sp;  
   }
	
	public static boolean getGcmTokenSuccess(Context context) {  
        return getInstances(context).getBoolean("get_gcm_token", false);  
    }  
  
    public static boolean setGcmTokenSuccess(Context context, boolean success) {
    	return getInstances(context).edit().putBoolean("get_gcm_token", success).commit();  
    } 
    
	public static boolean getShouldLoadIntroduction(Context context) {  
        return getInstances(context).getBoolean("load_intro", FirstUser);  
    }  
  
    public static boolean setShouldLoadIntroduction(Context context, boolean success) {
    	return getInstances(context).edit().putBoolean("load_intro", success).commit();  
    } 
    
    /**
     * Returns TEST_ACCOUNT until a login account has been stored.
     */
    public static String getLastLoginAccount(Context context) {  
        return getInstances(context).getString("last_login_acc", TEST_ACCOUNT);  
    }  
  
    public static boolean setLastLoginAccount(Context context, String value) {
    	return getInstances(context).edit().putString("last_login_acc", value).commit();  
    } 

    public static boolean getFistUserInstructions(Context context) { 
        return getInstances(context).getBoolean("first_instruction", true);
    }

    public static boolean setFistUserInstructions(Context context,Boolean firstUserInstructions) {
    	return getInstances(context).edit().putBoolean("first_instruction", firstUserInstructions).commit();
    }

    /**
     * Falls back to the same TEST_ACCOUNT text as the account getter when nothing has been stored.
     */
    public static String getLastLoginPw(Context context) {  
        return getInstances(context).getString("last_login_pw", TEST_ACCOUNT);
    }  
  
    public static boolean setLastLoginPw(Context context, String value) {
    	return getInstances(context).edit().putString("last_login_pw", value).commit();  
    } 
    
    public static boolean getIsAutoLogin(Context context) {  
        return getInstances(context).getBoolean("autoLogin", false);  
    }  
  
    public static boolean setIsAutoLogin(Context context, boolean success) {
    	return getInstances(context).edit().putBoolean("autoLogin", success).commit();  
    } 
    
    public static boolean getRememberMe(Context context) {  
        return getInstances(context).getBoolean("rememberMe", false);  
    }  
  
    public static boolean setRememberMe(Context context, boolean success) {
    	return getInstances(context).edit().putBoolean("rememberMe", success).commit();  
    } 
    
    public static boolean isTestAccount(Context context) {  
        return getInstances(context).getBoolean("TestAccount", false);  
    }  
  
    public static boolean setTestAccount(Context context, boolean success) {
    	return getInstances(context).edit().putBoolean("TestAccount", success).commit();  
    }
    
    /**
     * The key is built from the type; for example, type 3 reads last_modify_3. Returns 0 if that
     * type was never stamped.
     */
    public static long getLastModify(Context context, int type) {  
        return getInstances(context).getLong("last_modify_" + type, 0);
    }  
  
    /**
     * Stores the current wall-clock time in milliseconds rather than a value from the caller.
     */
    public static boolean setLastModify(Context context, int type) {
    	return getInstances(context).edit().putLong("last_modify_" + type, System.currentTimeMillis()).commit();  
    }
    
    public static int getOnChartType(Context context) {  
        return getInstances(context).getInt("charttype", 0);  
    }  
  
    public static boolean setOnChartType(Context context, int value) {
    	return getInstances(context).edit().putInt("charttype", value).commit();  
    }
    
    public static boolean getShowScale(Context context) {  
        return getInstances(context).getBoolean("showScale", false);  
    }  
  
    public static boolean setShowScale(Context context, boolean values) {
    	return getInstances(context).edit().putBoolean("showScale", values).commit();  
    } 
    
    public static String getDomain(Context context) {
        return getInstances(context).getString("guider_domain", "www.vendor.example");
    }

    public static boolean setDomain(Context context, String replace) {
        return getInstances(context).edit().putString("guider_domain", replace).commit();
    }

    /**
     * Falls back to the base_url_timeout integer resource until a value is set;
     * resetConnectTimeoutSecond writes that resource value back explicitly.
     */
    public static int getConnectTimeoutSecond(Context context) {
        return getInstances(context).getInt(
                "api_conn_timeout",
                context.getResources().getInteger(R.integer.base_url_timeout));
    }

    public static boolean setConnectTimeoutSecond(Context context, int timeout) {
        return getInstances(context).edit().putInt("api_conn_timeout", timeout).commit();
    }

    public static boolean resetConnectTimeoutSecond(Context context) {
        return getInstances(context).edit().putInt("api_conn_timeout",
                context.getResources().getInteger(R.integer.base_url_timeout)).commit();
    }

    public static int getFailedTimes(Context context) {
        return getInstances(context).getInt("url_failed_times", 0);
    }

    public static boolean resetFailedTimes(Context context) {
        return getInstances(context).edit().putInt("url_failed_times", 0).commit();
    }

    /**
     * Reads the stored count (0 if absent), adds one and commits it as a separate write.
     */
    public static boolean updateFailedTimes(Context context) {
        return getInstances(context).edit().putInt("url_failed_times", getInstances(context).getInt("url_failed_times", 0) + 1).commit();
    }

    /**
     * Counts up until the stored count exceeds base_url_failed_try_times, then goes back to 0.
     * With a limit of 3, four calls take the count to 1, 2, 3 and 4; the fifth finds 4 > 3 and
     * resets it to 0.
     */
    public static void updateTimeoutInfo(Context context) {
        if (getFailedTimes(context) > context.getResources().getInteger(R.integer.base_url_failed_try_times)) {
            resetFailedTimes(context);
        } else {
            updateFailedTimes(context);
        }
    }

    public static int getUrlIndex(Context context) {
        return getInstances(context).getInt("url_try_times", 0);
    }

    /**
     * The index only ever grows. getAddress and resetAddress reduce it modulo the base_url array
     * length when they pick an entry.
     */
    public static boolean updateUrlIndex(Context context) {
        int newIndex = getInstances(context).getInt("url_try_times", 0) + 1;

        MyApplication.log("preference", "url index update to [" + newIndex + "]");
        return getInstances(context).edit().putInt("url_try_times", newIndex).commit();
    }

    /**
     * When true, getAddress returns the stored address key instead of the rotating list entry.
     */
    private static boolean isManualChangeAddressMode(Context context) {
        return getInstances(context).getBoolean("is_manual_change_url", false);
    }

    private static boolean openManualChangeAddressMode(Context context) {
        return getInstances(context).edit().putBoolean("is_manual_change_url", true).commit();
    }

    private static boolean closeManualChangeAddressMode(Context context) {
        return getInstances(context).edit().putBoolean("is_manual_change_url", false).commit();
    }

    /**
     * A null context is replaced by the application context and logged as an error. The rotating
     * entry is address[index % length]; with three URLs and index 4 that is address[1]. In manual
     * mode the stored address takes precedence, and the rotating entry is used only if no address
     * was stored.
     */
    public static String getAddress(Context context) {

        if (context == null) {
            MyApplication.logE("PrefConstant", "Context null");
            context = MyApplication.getAppContext();
        }

        String[] address = context.getResources().getStringArray(R.array.base_url);
        if (isManualChangeAddressMode(context))
            return getInstances(context).getString("address", address[getUrlIndex(context) % address.length]);
        else
            return address[getUrlIndex(context) % address.length];
    }

    /**
     * Turns manual mode on before saving, so getAddress returns this address from now on. The flag
     * and the address are committed in two separate writes.
     */
    public static boolean setAddress(Context context, String address) {
        openManualChangeAddressMode(context);
        return getInstances(context).edit().putString("address", address).commit();
    }

    /**
     * Leaves manual mode and overwrites the stored address with the current rotating entry, so the
     * two match until the URL index moves.
     */
    public static boolean resetAddress(Context context) {

        closeManualChangeAddressMode(context);

        String[] address = context.getResources().getStringArray(R.array.base_url);
        return getInstances(context).edit().putString("address", address[getUrlIndex(context) % address.length]).commit();

    }

    public static int getPagerHeight(Context context) {
        return getInstances(context).getInt("pager_height", 0);
    }

    public static boolean setPagerHeight(Context context, int height) {
        return getInstances(context).edit().putInt("pager_height", height).commit();
    }

    /**
     * Returns streetMode (0) unless setMapModeIsSatellite has stored satelliteMode (1).
     */
    public static int getMapDisplayMode(Context context) {
        return getInstances(context).getInt("map_d", streetMode);
    }

    public static boolean setMapModeIsStreet(Context context) {
        return getInstances(context).edit().putInt("map_d", streetMode).commit();
    }

    public static boolean setMapModeIsSatellite(Context context) {
        return getInstances(context).edit().putInt("map_d", satelliteMode).commit();
    }

	/**
	 * The measurement values from here on default to 0 when never stored, or to "0" for the string
	 * ones.
	 */
	public static boolean setMeasureSystolicUp(Context context, int register) {
		return getInstances(context).edit().putInt("Systolic_Up", register).commit();
	}
	public static int getMeasureSystolicUp(Context context) {
		return getInstances(context).getInt("Systolic_Up", 0);
	}
	public static boolean setMeasureDiastolicUp(Context context, int register) {
		return getInstances(context).edit().putInt("Diastolic_Up", register).commit();
	}
	public static int getMeasureDiastolicUp(Context context) {
		return getInstances(context).getInt("Diastolic_Up", 0);
	}
	public static boolean setMeasureBeforeMealUp(Context context, int beforeMealUp) {
		return getInstances(context).edit().putInt("beforeMealUp", beforeMealUp).commit();
	}
	public static int getMeasureBeforeMealUp(Context context) {
		return getInstances(context).getInt("beforeMealUp", 0);
	}

    /**
     * Float values go through putFloat and getFloat; the getter returns a boxed Float that
     * defaults to 0.
     */
    public static boolean setMeasureBeforeBate(Context context, Float apBMR ) {
        return getInstances(context).edit().putFloat("setMeasureBeforeBate", apBMR).commit();
    }
    public static Float getMeasureBeforeBate(Context context) {
        return getInstances(context).getFloat("setMeasureBeforeBate", 0);
    }

	public static boolean setMeasureBeforeX(Context context, int beforeX) {
		return getInstances(context).edit().putInt("setMeasureBeforeX", beforeX).commit();
	}
	public static int getMeasureBeforeX(Context context) {
		return getInstances(context).getInt("setMeasureBeforeX", 0);
	}


    public static boolean setMeasureDistance(Context context, int autID ) {
        return getInstances(context).edit().putInt("Distance", autID).commit();
    }
    public static int getMeasureDistance(Context context){
        return getInstances(context).getInt("Distance",0);
    }

    public static boolean setMeasureStepCount(Context context, int tesa ) {
        return getInstances(context).edit().putInt("StepCount", tesa).commit();
    }
    public static int getMeasureStepCount(Context context){
        return getInstances(context).getInt("StepCount",0);
    }


    /**
     * Kept as text rather than a number, with "0" as the default, as is ClickColor.
     */
    public static boolean setMeasureClickDate(Context context, String ClickDate ) {
        return getInstances(context).edit().putString("ClickDate", ClickDate).commit();
    }
    public static String getMeasureClickDate(Context context){
        return getInstances(context).getString("ClickDate","0");
    }

    public static boolean setMeasureClickValue(Context context, int ClickSteps ) {
        return getInstances(context).edit().putInt("ClickValue", ClickSteps).commit();
    }
    public static  int getMeasureClickValue(Context context){
        return getInstances(context).getInt("ClickValue", 0);
    }

    public static boolean setMeasureClickValue2(Context context, int ClickDBP ) {
        return getInstances(context).edit().putInt("ClickValue2", ClickDBP).commit();
    }
    public static int getMeasureClickValue2(Context context){
        return getInstances(context).getInt("ClickValue2", 0);
    }

    /**
     * Stored under the key ClickFloat, whose name does not match the method name.
     */
    public static boolean setMeasureClickValuePulse(Context context, Float ClickPulse ) {
        return getInstances(context).edit().putFloat("ClickFloat", ClickPulse).commit();
    }
    public static  Float getMeasureClickValuePulse(Context context){
        return getInstances(context).getFloat("ClickFloat", 0);
    }

    public static boolean setMeasureClickColor(Context context, String ColorNum ) {
        return getInstances(context).edit().putString("ClickColor", ColorNum).commit();
    }
    public static String getMeasureClickColor(Context context){
        return getInstances(context).getString("ClickColor", "0");
    }

    // whether the own position provision was agreed to
    public static boolean getOwnPositionProvisionIsAgree(Context context) {
        return getInstances(context).getBoolean("Own_Position_Provision_Is_Agree", false);
    }
    public static boolean setOwnPositionProvisionIsAgree(Context context,boolean isAgree) {
        return getInstances(context).edit().putBoolean("Own_Position_Provision_Is_Agree", isAgree).commit();
    }

	// set MsgSafe language
	public static boolean setMsgSafeLanguage(Context context, String language) {
		return getInstances(context).edit().putString("MsgSafeLanguage", language).commit();
	}
	// get MsgSafe language
	public static String getMsgSafeLanguage(Context context) {
		return getInstances(context).getString("MsgSafeLanguage", "");
	}

}
