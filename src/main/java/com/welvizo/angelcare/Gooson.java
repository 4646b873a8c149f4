/*
 * Keeps app-wide state in static fields, filled by one private constructor that startGooson() runs
 * only while no instance exists. The constructor reads the device IDs, the push setting and ID,
 * the map type and the unit type from a private SharedPreferences file, opens the database, loads
 * the care-target lists and restores the saved current index. Most getters call startGooson()
 * first, so the first access triggers loading, and goodbye() clears the instance so the next
 * access loads everything again. A Timer runs a one-shot task that sends a broadcast and posts a
 * notification unless closeLogoutTimeing() cancels it first.
 */
package com.welvizo.angelcare;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.baidu.push.example.PushDemoActivity;
import com.google.android.gcm.GCMRegistrar;
import com.welvizo.angelcare.db.Db;
import com.welvizo.angelcare.http.ApiHandler;
import com.welvizo.angelcare_cn_kiss.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class Gooson {
	
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID"; // GCM sender id
	private final static String PRE_NAME = "myDataStorage";
	public static final int MAP_TYPE_GOOGLE = 0;
	public static final int MAP_TYPE_BAIDU = 1;
	private static final String TAG = "Gooson";

	/**
	 * Set by ReadPersonFromDB: true if the care-target query returned any row, even rows it later
	 * skips, and false only when the query is empty. An early return for an empty login account
	 * leaves it unchanged.
	 */
	private static boolean IS_PERSON_EXIST = false;

	private static String DeviceIMEI;
	private static String DeviceIMSI;
	private static String CurrentUserAccount;
	private static String CurrentTimeStamp;
	private static int BgUnitType;
	/**
	 * Position in the parallel user lists; it is saved under "currentIndex" and restored on start.
	 */
	static int CurrentUserIndex;

	public static int DisplayWidth;

	private static String CurrentUserPhone;
	private static String CurrentUserHashData;

	private static int MapType;

	/**
	 * These four lists run in parallel: position i in each one describes the same care-target row.
	 * ReadPersonFromDB replaces all four together.
	 */
	private static ArrayList<Long> UserIdArray;
	public static ArrayList<String> UserNameArray;
	public static ArrayList<String> UserAccountArray;
	private static ArrayList<Integer> UserTypeArray;

	private static boolean hasGoogleMaps = true;
	public static boolean isUseGCM = true;

	public static HashMap<String, String> Error_Code_Message = new HashMap<String, String>();

	private static String RegistrationId;

	/**
	 * Non-null once the constructor has run; startGooson() tests this to avoid loading twice.
	 */
	private static Gooson gooson = null;
	private static Context context;

	private static Db myDB;

	public static final int mmol_L = 0;
	public static final int mg_dl = 1;
	/**
	 * Shared by logoutTiming(), closeLogoutTimeing() and the task, which cancels it after firing.
	 * Each scheduling creates a new Timer.
	 */
	private static Timer timer;

	/**
	 * The constructor does all the loading, so this is the call that makes the static fields hold
	 * real values.
	 */
	public static void startGooson() {
		if (gooson == null) {
			MyApplication.logE(TAG, "start gooson!");
			gooson = new Gooson(MyApplication.getAppContext());
			MyApplication.log(TAG, "start gooson finish=[" + RegistrationId
					+ "]");
		}
	}

	public static void setLoginState(boolean state) {
		getPreference().edit().putBoolean("loginState", state).commit();
	}

	public static boolean isNowLogin() {
		return getPreference().getBoolean("loginState", false);
	}

	/**
	 * Cancelling any earlier Timer first means only the task from the latest call stays pending.
	 */
	public static void logoutTiming(Context context, String title, Intent intent, String account, int type){
		if(timer != null){
			timer.cancel();
		}
		MyApplication.logE(TAG,"start logout Timeing");
		timer = new Timer();
		LongTimeNotLogin task= new LongTimeNotLogin(context, title, intent, account, type);
		// fires after 5 days
		timer.schedule(task, 432000000L); 
	}

	/**
	 * Cancels the pending task but keeps the reference. Calling cancel() again later has no
	 * effect.
	 */
	public static void closeLogoutTimeing(){
		if(timer != null){
			MyApplication.logE(TAG,"close logout Timeing");
			timer.cancel();
		}
	}
		
	/**
	 * Keeps the arguments passed at scheduling time so run() can use them when the delay ends.
	 */
	private static class LongTimeNotLogin extends TimerTask{
		public static final String KEY_ACCOUNT = "account";
		public static final String KEY_TYPE = "type";
		Context context;
		String title;
		Intent intent;
		String account;
		int type;
		
		
	    public LongTimeNotLogin(Context context, String title, Intent intent, String account, int type) {
	        this.context = context;
	        this.title = title;
	        this.intent = intent;
	        this.account = account;
	        this.type = type;
	    }
		/**
		 * Sends a "gcm_foreground" broadcast with the account and type, then posts the
		 * notification, then cancels the shared timer so its thread ends.
		 */
		@Override
		public void run() {
        	
        	Intent tIntent=new Intent();
        	tIntent.setAction("gcm_foreground");
        	tIntent.putExtra("account", account);
        	tIntent.putExtra("type", type);
        	context.sendBroadcast(tIntent);
            getNotfication(context, title, intent, account, type);
            timer.cancel();		
		}
		/**
		 * The message becomes both the ticker and the content text, and the app name is the title.
		 * Notification id 1 and request code 1 are fixed, so a new notification replaces the last
		 * one, and FLAG_UPDATE_CURRENT swaps the extras of the existing PendingIntent. The
		 * caller's intent is changed in place.
		 */
		private Notification getNotfication(Context context, String message, Intent intent, String account, int type) {
			int icon = R.drawable.ic_launcher1;
			long when = System.currentTimeMillis();
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification(icon, message, when);
			String title = context.getString(R.string.app_name);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra(KEY_ACCOUNT, account);
			intent.putExtra(KEY_TYPE, type);
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 1,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(context, title, message, pendingIntent);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.defaults |= Notification.DEFAULT_SOUND;
			notificationManager.notify(1, notification);
			return notification;
		}		
	}

	/**
	 * Needs the static context, which is set only in the constructor. Calling this before
	 * startGooson() dereferences null.
	 */
	private static SharedPreferences getPreference() {
		return context.getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Order matters here. The context must be set before getPreference() is used, and myDB must be
	 * opened before ReadPersonFromDB() and setCurrentUserIndex(), which needs the lists to restore
	 * the current person.
	 */
	private Gooson(Context context) {
		Gooson.context = context;
		WindowManager mWinMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayWidth = mWinMgr.getDefaultDisplay().getWidth();

		SharedPreferences prefs;

		prefs = getPreference();

		// The IMEI is stored on first run so later starts skip the telephony lookup. The telephony
		// field must be set before getIMEI(), which does not fetch it.
		DeviceIMEI = prefs.getString("IMEI", null);
		if (DeviceIMEI == null) {
			telephonyManager = getTelephonyManager();
			DeviceIMEI = getIMEI();
			MyApplication.logE(TAG, "DeviceIMEI = " + DeviceIMEI);
			Editor mEditor = prefs.edit();
			mEditor.putString("IMEI", getIMEI());
			mEditor.commit();
		}
		// The IMSI is not stored and is read again on every start.
		DeviceIMSI = getIMSI();


		isUseGCM = prefs.getBoolean("isUseGCM", true);
		RegistrationId = prefs.getString("RegistrationId", "");
		MyApplication.logE(TAG, "RegistrationId: " + RegistrationId);
		boolean isUpdate = prefs.getBoolean("isUpdate", false);
		// Because && binds tighter than ||, registration happens when push is enabled with no
		// stored ID, or whenever "isUpdate" is false. Example: isUseGCM false, ID empty, isUpdate
		// false gives (false && true) || true, so it registers.
		if((isUseGCM && RegistrationId.equals("") || !isUpdate)){
			registerGCM();
			PushDemoActivity.updateDisplay();
		}
		// The locale only chooses the default. A MapType already saved wins in either branch.
		if(ApiHandler.getLocaleLanguage().equals("zh-CN")){
			MapType = prefs.getInt("MapType", MAP_TYPE_BAIDU);
		}else{
			MapType = prefs.getInt("MapType", MAP_TYPE_GOOGLE);
		}
		BgUnitType = prefs.getInt("BgUnitType", mmol_L);

		// create db data manager
		myDB = Db.getInstance(context);
		myDB.open();

		ReadPersonFromDB();

		// Restores the saved selection, or 0 if none. At index 0 ReadPersonFromDB puts the login
		// account's own entry.
		Gooson.setCurrentUserIndex(prefs.getInt("currentIndex", 0));

		Gooson.gooson = this;
	}

	private TelephonyManager telephonyManager;
	/**
	 * Returns null with no telephony manager, and "Android_Emulator" when the device reports no
	 * ID.
	 */
	private String getIMEI() {
		String ret;
		if (telephonyManager == null) {
			ret = null;
		} else {
			ret = telephonyManager.getDeviceId();
			if (ret == null) {
				ret = "Android_Emulator";
			}
		}
		return ret;
	}

	/**
	 * Fetches the telephony manager itself if needed, and falls back to "NO_IMSI" when no
	 * subscriber ID is available.
	 */
	public String getIMSI() {
		String ret;
		if (telephonyManager == null) {
			telephonyManager = getTelephonyManager();
		}
		if (telephonyManager == null) {
			ret = null;
		} else {
			ret = telephonyManager.getSubscriberId();
			if (ret == null) {
				ret = "NO_IMSI";
			}
		}
		return ret;
	}

	private TelephonyManager getTelephonyManager() {
		if (telephonyManager == null) {
			telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
		}
		return telephonyManager;
	}

	/**
	 * Only drops the instance. The static fields, lists and database handle stay, and the next
	 * startGooson() reloads them.
	 */
	public static void goodbye() {
		gooson = null;
		MyApplication.logE(TAG, "goodbye");
	}

	/**
	 * If checkDevice() throws, push is turned off in memory only (setIsUseGCM is what saves it)
	 * and false is returned. Otherwise the result is always true, because register() only starts
	 * registration and the ID comes back later. The lifespan is 1000*60*60*24*7 = 604,800,000 ms
	 * (7 days), which fits in an int. The effective time is worked out only for logging.
	 */
	public static boolean registerGCM() {
		boolean ret = true;
		MyApplication.log(TAG, "registerGCM()");
		try {
			GCMRegistrar.checkDevice(context);
		} catch (UnsupportedOperationException e) {
			MyApplication.logE(TAG, "UnsupportedOperationException!");
			isUseGCM = false;
			return false;
		}
		GCMRegistrar.checkManifest(context);
		GCMRegistrar.register(context, SENDER_ID);
		GCMRegistrar.setRegisterOnServerLifespan(context, 1000 * 60 * 60 * 24 * 7);
		Calendar calendar = Calendar.getInstance();   
		long serverLifeTime = GCMRegistrar.getRegisterOnServerLifespan(context);
		long currentTime = System.currentTimeMillis();
		long effectiveTime = currentTime+serverLifeTime;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		String timeString = sdf.format(effectiveTime);
		System.out.println("effectiveTime=="+timeString);
		MyApplication.logE(TAG, "GCMRegistrar.register(context, YOUR_GCM_SENDER_ID);");
		return ret;
	}

	/**
	 * Saves the flag so the next constructor run reads the same value.
	 */
	public static void setIsUseGCM(boolean is) {
		isUseGCM = is;
		SharedPreferences prefs;
		prefs = getPreference();
		Editor mEditor = prefs.edit();
		mEditor.putBoolean("isUseGCM", isUseGCM);
		mEditor.commit();
	}

	public static boolean isGCMRegistered(Context mContext) {
		return GCMRegistrar.isRegistered(mContext);
	}

	// =========== DB ==========
	public static long insertLoginData(String account, String result, String phone, String timestamp, String data) {
		// Unlike most DB helpers, this one does not call startGooson(), so myDB must already be
		// set.
		return myDB.insertLoginAccountData(account, result, phone, timestamp, data);
	}
	
	public static void saveLoginAccount(String account){
		PrefConstant.setLastLoginAccount(context, account);
	}
	
	public static String getLoginAccount(){
		return PrefConstant.getLastLoginAccount(context);
	}
	
	/**
	 * The in-memory user lists keep their old entries until ReadPersonFromDB runs again.
	 */
	public static void clearCareTargetTable(){
		MyApplication.log(TAG,"clear care target table");
		myDB.clearTable("careTarget");
	}
	
	public static boolean getIsPersonExist() {
		return IS_PERSON_EXIST;
	}

	/**
	 * The lists are reset before any early return, so callers see empty lists when there is no
	 * login account. When myDB is null, startGooson() loads the lists itself.
	 */
	public static void ReadPersonFromDB() {
		UserIdArray = new ArrayList<Long>();
		UserNameArray = new ArrayList<String>();
		UserAccountArray = new ArrayList<String>();
		UserTypeArray = new ArrayList<Integer>();
		
		// Starting Gooson reads the persons itself, so they are not read a second time here.
		if (myDB == null) {
			startGooson();
			return;
		}

		final String loginAccount = getLoginAccount();
		if(loginAccount.equals("")){
			MyApplication.log(TAG, "\ufffdn\ufffdJ\ufffdb\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u016d\ufffd, \ufffd@\ufffdw\ufffdO\ufffdQ\ufffdM\ufffdL\ufffd\ufffd\ufffd, \ufffd\ufffd\ufffd\u04edn\ufffd\ufffdn\ufffdX......");
			return ;
		}
		Cursor cursor = myDB.getAllCareTargetData();
			if (cursor.moveToFirst()) {
				System.out.println("Cursor moveToFirst");
				do {
					IS_PERSON_EXIST = true;
					String username = cursor.getString(cursor.getColumnIndex("name"));
					String useraccount = cursor.getString(cursor.getColumnIndex("account"));
					System.out.println("useraccount = "+useraccount);
					long id = cursor.getLong(cursor.getColumnIndex("_id"));
					int type = cursor.getInt(cursor.getColumnIndex("pw"));
					// A "pw" value of 0 keeps the row out of all four lists but still sets
					// IS_PERSON_EXIST.
					if(type == 0){
						MyApplication.log(TAG, "mobile phone user will not be added to list");
						continue;
					}
					// The login account's row goes to the front, so it sits at index 0, the
					// default current index. Example: rows A, B (login), C (pw 0) give the lists
					// [B, A]. If several rows match, the last one read ends up first.
					if(useraccount.equals(loginAccount)){
						MyApplication.log(TAG, "\ufffdN\ufffdn\ufffdJ\ufffdb\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0124@\ufffd\ufffd["+username +"]");
						UserIdArray.add(0, id);
						UserNameArray.add(0, username);
						UserAccountArray.add(0, useraccount);
						UserTypeArray.add(0, type);
					}else{
						MyApplication.log(TAG, "\ufffdt\ufffd\ufffd\ufffd\u0331b\ufffd\ufffd["+username +"]");
						UserIdArray.add(id);
						UserNameArray.add(username);
						UserAccountArray.add(useraccount);
						UserTypeArray.add(type);
					}
				} while (cursor.moveToNext());
			} else {
				IS_PERSON_EXIST = false;
			}
			cursor.close();
			if (MyApplication.inDebug) {
				MyApplication.log(TAG, "UserNameArray: " + UserNameArray);
				MyApplication.log(TAG, "UserAccountArray: " + UserAccountArray);
			}
	}

	/**
	 * Reads every row with no "pw" filter, so positions here need not line up with the user lists.
	 */
	public static ArrayList<String> getPersonPhoneNumberFromDB() {
		ArrayList<String> phoneArray = new ArrayList<String>();
		startGooson();
		Cursor cursor = myDB.getAllCareTargetData();
		if (cursor.moveToFirst()) {
			do {
				String phone = cursor.getString(cursor.getColumnIndex("phone"));
				phoneArray.add(phone);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return phoneArray;
	}

	/**
	 * Only the saved index is reset to 0. CurrentUserIndex in memory and the user lists stay as
	 * they were.
	 */
	public static void removeCareTarget(String account) {
		startGooson();
		myDB.deleteFromAccount(account);
		Editor editor = getPreference().edit();
		editor.putInt("currentIndex", 0).commit();
	}

	/**
	 * Turns a list position into a row id. whichOne must be within UserIdArray, or get() throws
	 * IndexOutOfBoundsException.
	 */
	public static void deleteFromId(int whichOne) {
		startGooson();
		myDB.deleteFromId(UserIdArray.get(whichOne));
	}

	public static boolean checkIfUserExist(String newPersonAccount) {
		startGooson();
		return myDB.checkIfUserExist(newPersonAccount);
	}

	public static long insertCareTargetData(String userAccount, String account,
			String name, String phone, String timestamp, String pw, int pwNumber) {
		MyApplication.log(TAG, "\ufffds\ufffdJ");
		startGooson();
		return myDB.insertCareTargetData(userAccount, account, name, phone, timestamp, pw, pwNumber);
	}

	public static long updateData(String account, String name, String phone) {
		startGooson();
		return myDB.UpdateUserInfo(account, name, phone);
	}

	public static int getCurrentUserIndex() {
		startGooson();
		return CurrentUserIndex;
	}

	public static String getCurrentUserAccount() {
		startGooson();
		MyApplication.log(TAG, "currentUserAccount=[" + CurrentUserAccount + "]");
		return CurrentUserAccount;
	}

	public static String getCurrentTimeStamp() {
		startGooson();
		return CurrentTimeStamp;
	}

	public static String getCurrentUserPhone() {
		startGooson();
		return CurrentUserPhone;
	}

	public static String getCurrentUserHashData() {
		startGooson();
		return CurrentUserHashData;
	}

	public static String getDeviceIMEI() {
		startGooson();
		return DeviceIMEI;
	}

	public static String getDeviceIMSI() {
		startGooson();
		return DeviceIMSI;
	}

	public static String getRegistrationId() {
		startGooson();
		return RegistrationId;
	}

	public static ArrayList<String> getUserNameArray() {
		startGooson();
		return UserNameArray;
	}

	public static ArrayList<String> getUserAccountArray() {
		startGooson();
		return UserAccountArray;
	}
	public static ArrayList<Integer> getUserTypeArray() {
		startGooson();
		return UserTypeArray;
	}
	public static ArrayList<Long> getUserIdArray() {
		startGooson();
		return UserIdArray;
	}

	public static int getMapType() {
		startGooson();
		return MapType;
	}

	public static int getBgUnitType() {
		startGooson();
		return BgUnitType;
	}

	public static boolean hasGoogleMaps() {
		return hasGoogleMaps;
	}

	/**
	 * An empty ID never overwrites anything. The stored value is reloaded instead, so a good ID is
	 * kept.
	 */
	public static void setRegistrationId(String id) {
		startGooson();
		MyApplication.logE(TAG, "in setRegistrationId()");
		if (id.equals("")) {
			MyApplication.log(TAG, "RegistrationId is empty string.");
			RegistrationId = getPreference().getString("RegistrationId", "");
			MyApplication.logE(TAG, "RegistrationId: " + RegistrationId);
		} else {
			RegistrationId = id;
			SharedPreferences prefs;
			prefs = getPreference();
			Editor mEditor = prefs.edit();
			mEditor.putString("RegistrationId", RegistrationId);
			MyApplication.logE(TAG, "save RegistrationId success? "
					+ mEditor.commit());
			MyApplication.logE(TAG, "RegistrationId: " + RegistrationId);
		}
	}

	/**
	 * The index is stored and saved even when the lists are empty, in which case no details are
	 * loaded. When the lists are not empty, the index must be within them, because get() runs
	 * outside the try. If no row matches, the previous current-user values are kept.
	 */
	public static void setCurrentUserIndex(int index) {
		MyApplication.log(TAG, "in setCurrentUserIndex(" + index + ")");
		System.out.println("UserAccountArray ="+UserAccountArray);
		CurrentUserIndex = index;

		if (UserAccountArray != null && UserAccountArray.size() > 0) {

			// Reopens the database if it was closed, because this can be called after the
			// constructor has finished.
			if (!myDB.isOpen()) {
				myDB = Db.getInstance(context);
				myDB.open();
			}

			MyApplication.log(TAG, "userNameArray!=null");

			final String acc = UserAccountArray.get(CurrentUserIndex);

			MyApplication.log(TAG, "current useracc=[" + acc + "]");
			Cursor c = null;
			try {
				c = myDB.getCareTargetData(acc);
				if (c.moveToFirst()) {
					CurrentUserAccount = c.getString(c.getColumnIndex("account"));
					CurrentUserPhone = c.getString(c.getColumnIndex("phone"));
					CurrentTimeStamp = c.getString(c.getColumnIndex("timestamp"));
					CurrentUserHashData = c.getString(c.getColumnIndex("data"));

					MyApplication.log(TAG, "currentUserAccount=["
							+ CurrentUserAccount + "]");
				} else {
					MyApplication.log(TAG, "select null from db");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				c.close();
			}
		}
		Editor editor = getPreference().edit();
		editor.putInt("currentIndex", CurrentUserIndex).commit();
	}

	/**
	 * Google is refused while hasGoogleMaps is false. Only the two known constants are saved, and
	 * any other value returns false with no change.
	 */
	public static boolean setMapType(int type) {
		boolean ret = false;
		if (!hasGoogleMaps && type == MAP_TYPE_GOOGLE) {
			return ret;
		}
		if (type == MAP_TYPE_GOOGLE || type == MAP_TYPE_BAIDU) {
			MapType = type;
			SharedPreferences prefs;
			prefs = getPreference();
			Editor mEditor = prefs.edit();
			mEditor.putInt("MapType", MapType);
			mEditor.commit();
			ret = true;
		}
		return ret;
	}

	/**
	 * Accepts only mmol_L or mg_dl. For any other value nothing is saved and false is returned.
	 */
	public static boolean setBgUnitType(int type) {
		boolean ret = false;
		if (type == mmol_L || type == mg_dl) {
			BgUnitType = type;
			SharedPreferences prefs;
			prefs = getPreference();
			Editor mEditor = prefs.edit();
			mEditor.putInt("BgUnitType", BgUnitType);
			mEditor.commit();
			ret = true;
			MyApplication.log(TAG, "BgUnitType=" + BgUnitType);
		}
		return ret;
	}

	/**
	 * CurrentUserPhone and CurrentUserIndex are left unchanged.
	 */
	public static void clearCurrent() {
		CurrentUserAccount = "";
		CurrentTimeStamp = "";
		CurrentUserHashData = "";
	}

	/**
	 * A new cursor starts before the first row, so moveToNext() alone visits every row, including
	 * "pw" 0 rows. This method does not call startGooson().
	 */
	public static ArrayList<String> getUserHashArray() {
		final ArrayList<String> userHashData = new ArrayList<String>();
		final Cursor cursor = myDB.getAllCareTargetData();

		while (cursor.moveToNext()) {
			final String hashdata = cursor.getString(cursor
					.getColumnIndex("data"));
			userHashData.add(hashdata);
		}

		cursor.close();
		return userHashData;
	}

	/**
	 * Returns the first name that matches ignoring case, or -1. Example: the list [Ann, bob] and
	 * "BOB" give 1. A null name throws.
	 */
	public static int getUserNameIndex(String name) {
		final ArrayList<String> list = getUserNameArray();
		for (int i = 0; i < list.size(); i++) {
			if (name.equalsIgnoreCase(list.get(i))) {
				MyApplication.log(TAG, "user name [i]=[" + list.get(i) + "] compare to [" + name + "] > true");
				return i;
			}else{
				MyApplication.log(TAG, "user name [i]=[" + list.get(i) + "] compare to [" + name + "] > false");
			}
		}
		return -1;
	}
	/**
	 * Same search over accounts. The result is a position that setCurrentUserIndex() accepts,
	 * except -1.
	 */
	public static int getUserIndex(String name) {
		final ArrayList<String> list = getUserAccountArray();
		for (int i = 0; i < list.size(); i++) {
			MyApplication.log(TAG, "user[i]=[" + list.get(i) + "] compare to [" + name + "]");
			if (name.equalsIgnoreCase(list.get(i))) {
				return i;
			}
		}
		return -1;
	}
}
