/*
 * Receives push messages through the GCM base service and turns each one into a status-bar
 * notification plus a local broadcast. Registration stores the token through Gooson and may start
 * a refresh in UpdateMsgIntentService. onMessage reads the type, account and message extras and
 * hands them to generateNotification. That method maps the type to a string resource and a "page"
 * extra on a MainPageActivity intent. getNotfication builds and posts the Notification, and alert
 * and system types also pass it to UpdateMsgIntentService with an action code and hash
 * credentials. Once the account is known, an ACTION_FOREGROUND broadcast with the account and type
 * follows every message, whatever its type.
 */
package com.welvizo.angelcare_cn_kiss;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.welvizo.angelcare.Gooson;
import com.welvizo.angelcare.MainPageActivity;
import com.welvizo.angelcare.MyApplication;
import com.welvizo.angelcare.PrefConstant;
import com.welvizo.angelcare.definition.ApiAttr;
import com.welvizo.angelcare.service.UpdateMsgIntentService;

import java.util.ArrayList;
import java.util.HashMap;

/** 推播service 
 * 取用System service 中的StatusBar（系統狀態列）
 * 
 * */
public class GCMIntentService extends GCMBaseIntentService {
	
	/**
	 * Shared tag for both Log.e and MyApplication.log output.
	 */
	private static final String TAG = "GCMIntentService";
	
	// PUSH MESSAGE
	public static final int PUSH_MSG_TURNOFF_BY_SELF = 1; 			//關機
	public static final int PUSH_MSG_TURNOFF_BY_LOW_BATTERY = 2; 	// 關機
	public static final int PUSH_MSG_EMERGENCY_SOS = 3; 			// 緊急求援
	public static final int PUSH_MSG_EMERGENCY_GPS_SUCCESS = 4; 	// 緊急求援GPS定位成功
	public static final int PUSH_MSG_FALLDOWN_ACTIVATE = 5; 		// 跌倒偵測
	public static final int PUSH_MSG_FALLDOWN_GPS_SUCCESS = 6; 		// 跌倒偵測GPS定位成功
	public static final int PUSH_MSG_VITAL_HIGH_BP = 7; 			// 收縮壓/舒張壓 過高
	public static final int PUSH_MSG_SMS_GPS_SUCCESS = 8; 			// 簡訊定位成功
	public static final int PUSH_MSG_VITAL_HIGH_BG = 9; 			// 血糖 過高
	public static final int PUSH_MSG_VITAL_HIGH_WT = 10; 			// 體重 過高
	public static final int PUSH_MSG_FENCE_ALERT_ARRIVAL = 11; 		// 走入圍籬
	public static final int PUSH_MSG_FENCE_ALERT_AWAY = 12;	 		// 超出圍籬
	public static final int PUSH_MSG_DEVICE_LOWPOWER = 13; 			// 裝置低電量
	public static final int PUSH_MSG_NONMOVENT = 14; 				// 不動狀態
	public static final int PUSH_MSG_GEOFENCE_OUT = 15; 			// 走出範圍
	public static final int PUSH_MSG_GEOFENCE_IN = 16; 				// 歸來
	
	/**
	 * Values 20 and 21 are switched on like 1-16 in generateNotification; any other type value
	 * reaches the default branch, which posts nothing but still sends the refresh broadcast.
	 */
	public static final int PUSH_MSG_SYSTEM_MESSAGE =20;      //系統通知			
	public static final int PUSH_MSG_EXPIRED_TOKEN = 21; 			// GCM token 過期
	
	/**
	 * KEY_TYPE and KEY_ACCOUNT serve both to read the GCM payload and to label extras on the
	 * notification and broadcast intents, so receivers read the same keys the sender wrote.
	 */
	public static final String KEY_TYPE = "type";
	public static final String KEY_ACCOUNT = "account";
	public static final String KEY_ACTIVITY_NEED_FINISH = "need_finish";
	/**
	 * Action string of the broadcast sent at the end of generateNotification.
	 */
	public static final String ACTION_FOREGROUND = "gcm_foreground";

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID"); // The gcm SENDER_ID
		// 紀錄 <user帳號, user姓名> 對應"表"
		ArrayList<String> userNameList = Gooson.getUserNameArray();
		// The two lists are treated as parallel: index i of the account list pairs with index i of
		// the name list. The size check skips names that have no account, e.g. 3 names and 2
		// accounts give 2 map entries. Because the map is static, entries from earlier instances
		// stay, and a repeated account overwrites its name.
		ArrayList<String> userAccountList = Gooson.getUserAccountArray();
		for (int i = 0; i < userNameList.size(); i++) {
			if (userAccountList.size() > i)
				UserNameMap.put(userAccountList.get(i), userNameList.get(i));
		}
	}

	/** if register success, send deviceToken to server */
	@Override
	protected void onRegistered(Context context, String regId) {
		Log.e(TAG, "Device registered: regId = " + regId);
		Gooson.setRegistrationId(regId);
		Gooson.setIsUseGCM(true);
		// The refresh request (action 33) starts once, for the first token received while a user
		// is logged in.
		if(!PrefConstant.getGcmTokenSuccess(this) && Gooson.isNowLogin()){
			// The flag is set before the service starts, so a later onRegistered that sees it true
			// skips this block.
			PrefConstant.setGcmTokenSuccess(this, true);
			Intent intent = new Intent(context, UpdateMsgIntentService.class);
			// UpdateMsgIntentService reads "action" to choose its request; 33 is the refresh sent
			// after registration.
			intent.putExtra("userLogin", true);
			intent.putExtra("action", 33);
			startService(intent);
		}
	}

	@Override
	protected void onUnregistered(Context context, String regId) {
		Log.e(TAG, "Device unregistered");
		// Only the GCM flag is cleared; the stored registration id is left as it was.
		Gooson.setIsUseGCM(false);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		// While Gooson reports no registration, messages are dropped with no notification and no
		// broadcast.
		if (!Gooson.isGCMRegistered(context)) {Log.e(TAG, "gcm not regist" ); return; }
		Bundle b = intent.getExtras();
		Log.e(TAG, "keySet: " + b.keySet());
		for(String key : b.keySet()) {
			// getString returns null for extras that are not Strings, so such values log as null.
			Log.e(TAG, key + ": " + b.getString(key));
		}
		// Integer.parseInt throws NumberFormatException for a missing extra as well as a
		// non-numeric one, so either case leaves type at 0. Type 0 matches no case and only
		// triggers the broadcast.
		int type = 0;
		try {
			type = Integer.parseInt(b.getString(KEY_TYPE));
		} catch (NumberFormatException e) {
			Log.e(TAG, "NumberFormatException!");
		}
		// account may be null here; generateNotification replaces null with an empty string.
		String account = b.getString(KEY_ACCOUNT);
		String message = b.getString("message");
		Log.e(TAG, "type: " + type + ", account: " + account + ", message: " + message);
		generateNotification(context, type, account, message);
	}	

	/**
  * 將GCM訊息寄給 {@link UpdateMsgIntentService} <br>
  * @param context
  * @param showNotit
  */
 @SuppressWarnings("unused")
 private void sendUpdateMessageIntent(Context context, Notification showNotit) {
     Intent intent = new Intent(context, UpdateMsgIntentService.class);
     intent.putExtra("action", 36); // ACTION for Update Notify
     // Hash and timestamp come from the same ApiAttr instance, built from the login account and
     // the last login password, so the pair the service receives belongs together.
     ApiAttr mAttr = new ApiAttr(Gooson.getLoginAccount(), PrefConstant.getLastLoginPw(context));
     intent.putExtra("account", Gooson.getCurrentUserAccount());
     intent.putExtra("hash", mAttr.getHashData());
     intent.putExtra("timestamp", mAttr.getTimeStamp());
     intent.putExtra("login_account", Gooson.getLoginAccount());
     // Notification is Parcelable, so the already-built notification travels to the service as an
     // extra.
     intent.putExtra("show_notif", showNotit);
     startService(intent);       
 }
 
 /**
  * Same extras as the alert variant, but action 37 marks a system message.
  */
 private void sendUpdateSysMessageIntent(Context context, Notification showNotit) {
     Intent intent = new Intent(context, UpdateMsgIntentService.class);
     intent.putExtra("action", 37); // ACTION for Update Notify
     ApiAttr mAttr = new ApiAttr(Gooson.getLoginAccount(), PrefConstant.getLastLoginPw(context));
     intent.putExtra("account", Gooson.getCurrentUserAccount());
     intent.putExtra("hash", mAttr.getHashData());
     intent.putExtra("timestamp", mAttr.getTimeStamp());
     intent.putExtra("login_account", Gooson.getLoginAccount());
     intent.putExtra("show_notif", showNotit);
     startService(intent);
	
 }
 
 /**
  * Same credentials as the other two senders, with action 35 and no notification extra.
  */
 private void sendUpdatePersonMessageIntent(Context context) {
     Intent intent = new Intent(context, UpdateMsgIntentService.class);
     intent.putExtra("action", 35); // ACTION for Update Notify
     ApiAttr mAttr = new ApiAttr(Gooson.getLoginAccount(), PrefConstant.getLastLoginPw(context));
     intent.putExtra("account", Gooson.getCurrentUserAccount());
     intent.putExtra("hash", mAttr.getHashData());
     intent.putExtra("timestamp", mAttr.getTimeStamp());
     intent.putExtra("login_account", Gooson.getLoginAccount());
     startService(intent);
 }

 /**
  * Static account-to-name map shared by every instance of the service, filled only by the
  * constructor.
  */
 private static HashMap<String, String>UserNameMap = new HashMap<String, String>();
	/**
	 * Issues a notification to inform the user that server has sent a message.
	 */
	private void generateNotification(Context context, int type, String account, String message) {
		// From here account is non-null, so getUserIndex and the intent extras always get a
		// string; name starts out as the account itself.
		if (account == null)
			account = "";
		String name = account;
		System.out.println(" generateNotificationtype==" + type);
		// TODO 收到登出訊息 -> 關閉extra intent    PUSH_MSG_EXPIRED_TOKEN
		int index = Gooson.getUserIndex(account);
		// An account that Gooson cannot find (negative index) ends the method: no notification and
		// no refresh broadcast.
		if (index < 0 ) {
			MyApplication.log(TAG, "\ufffdw\ufffdg\ufffd\ufffd\ufffdO\ufffd\ufffd\ufffd\u07e6W\ufffd\u6aba\ufffd\u03e5\u03aa\ufffd, \ufffd\ufffd\ufffd\ufffd\u0733o\ufffdh\ufffd\ufffd\ufffd\ufffd");
			return;
		}
		// Always true after the null replacement above, so name is taken from the name array at
		// the found index.
		if (account != null)
			name = Gooson.getUserNameArray().get(index);
		
		Intent notificationIntent;
		
		String msg = "";
		// One fresh intent per message; the switch adds "page", and getNotfication adds flags,
		// account and type.
		notificationIntent = new Intent(this, MainPageActivity.class);
		// The "page" extra picks the tab MainPageActivity opens: 1, 5, 7, 8, 11, 12 or 21. Alert types
		// (3-6, 10-12) hand their notification to UpdateMsgIntentService. The other types post
		// with id 0 here, and getNotfication has already posted with id 0, so the second post
		// replaces the first.
		switch (type) {
		case PUSH_MSG_TURNOFF_BY_SELF:
			// name is passed to getString as the format argument of the resource string.
			msg = context.getString(R.string.gcm_message_1, name);
			notificationIntent.putExtra("page", 8);// Go to "裝置&更多" page,
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(0,getNotfication(context, msg, notificationIntent, account, type));
			break;
		case PUSH_MSG_TURNOFF_BY_LOW_BATTERY:
			msg = context.getString(R.string.gcm_message_2, name);
			notificationIntent.putExtra("page", 8);// Go to "裝置&更多" page,
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(0,getNotfication(context, msg, notificationIntent, account, type));
			break;
		case PUSH_MSG_EMERGENCY_SOS:
			msg = context.getString(R.string.gcm_message_3, name);
			// The alert path builds the notification (getNotfication posts it too) and then passes
			// it to UpdateMsgIntentService with action 36.
			notificationIntent.putExtra("page", 5);// Go to "警示" page
			MyApplication.log(TAG, "PUSH_MSG_HELP");
			sendUpdateMessageIntent(context,getNotfication(context, msg, notificationIntent, account, type));
			break;
		case PUSH_MSG_EMERGENCY_GPS_SUCCESS:
			msg = context.getString(R.string.gcm_message_4, name);
			notificationIntent.putExtra("page", 5);// Go to "警示" page, 
			MyApplication.log(TAG, "PUSH_MSG_HELP_GPS");
			sendUpdateMessageIntent(context, getNotfication(context, msg, notificationIntent, account, type));
			break;
			
		case PUSH_MSG_FALLDOWN_ACTIVATE:
			msg = context.getString(R.string.gcm_message_5, name);
			notificationIntent.putExtra("page", 5);// Go to "警示" page,
			MyApplication.log(TAG, "PUSH_MSG_FALL_DETECTION");
			sendUpdateMessageIntent(context,getNotfication(context, msg, notificationIntent, account, type));
			break;
		case PUSH_MSG_FALLDOWN_GPS_SUCCESS:
			msg = context.getString(R.string.gcm_message_6, name);
			notificationIntent.putExtra("page", 5);// Go to "警示" page, 
			MyApplication.log(TAG, "PUSH_MSG_FALL_DETECTION_GPS");
			sendUpdateMessageIntent(context, getNotfication(context, msg, notificationIntent, account, type));
			break;
		case PUSH_MSG_VITAL_HIGH_BP:
			msg = context.getString(R.string.gcm_message_7, name);
			notificationIntent.putExtra("page", 1);// Go to "血壓" page
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(0,getNotfication(context, msg, notificationIntent, account, type));
			break;
		case PUSH_MSG_SMS_GPS_SUCCESS:
			msg = context.getString(R.string.gcm_message_8, name);
			notificationIntent.putExtra("page", 1);// Go to "血壓" page
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(0,getNotfication(context, msg, notificationIntent, account, type));
			break;
		case PUSH_MSG_VITAL_HIGH_BG:
			msg = context.getString(R.string.gcm_message_9, name);
			notificationIntent.putExtra("page", 1);// Go to "血壓" page
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(0,getNotfication(context, msg, notificationIntent, account, type));
			break;
		case PUSH_MSG_VITAL_HIGH_WT:
			msg = context.getString(R.string.gcm_message_10, name);
			// High weight goes the alert route with page 5, like the SOS and fall types.
			notificationIntent.putExtra("page", 5);// Go to "警示" page, 
			MyApplication.log(TAG, "PUSH_MSG_HELP_GPS");
			sendUpdateMessageIntent(context, getNotfication(context, msg, notificationIntent, account, type));
			break;
		case PUSH_MSG_FENCE_ALERT_ARRIVAL:
			msg = context.getString(R.string.gcm_message_11, name);
			notificationIntent.putExtra("page", 5);//Go to "警示" page, 
			MyApplication.log(TAG, "PUSH_MSG_HELP_GPS");
			sendUpdateMessageIntent(context, getNotfication(context, msg, notificationIntent, account, type));
			break;
		case PUSH_MSG_FENCE_ALERT_AWAY:
			msg = context.getString(R.string.gcm_message_12, name);
			notificationIntent.putExtra("page", 5);// Go to "警示" page
			MyApplication.log(TAG, "PUSH_MSG_HELP_GPS");
			sendUpdateMessageIntent(context, getNotfication(context, msg, notificationIntent, account, type));
			break;
		case PUSH_MSG_DEVICE_LOWPOWER:
			msg = context.getString(R.string.gcm_message_13, name);
			notificationIntent.putExtra("page", 8);// Go to 裝置&更多page
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(0,getNotfication(context, msg, notificationIntent, account, type));
			break;
		case PUSH_MSG_NONMOVENT:
			msg = context.getString(R.string.gcm_message_14, name);
			// Non-movement opens page 12, a value used by no other type.
			notificationIntent.putExtra("page", 12);
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(0,getNotfication(context, msg, notificationIntent, account, type));
			break;
		case PUSH_MSG_GEOFENCE_OUT:
			msg = context.getString(R.string.gcm_message_15, name);
			notificationIntent.putExtra("page",11);// Go to "安全圍籬" page
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(0, getNotfication(context, msg, notificationIntent, account, type));
			break;
		case PUSH_MSG_GEOFENCE_IN:
			msg = context.getString(R.string.gcm_message_16, name);
			notificationIntent.putExtra("page",11);   // Go to "安全圍籬" page
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(0, getNotfication(context, msg, notificationIntent, account, type));
			break;
		case PUSH_MSG_SYSTEM_MESSAGE://系統
			 // System messages use action 37 instead of 36.
			 msg = context.getString(R.string.gcm_message_20, name);
			notificationIntent.putExtra("page", 7);
			MyApplication.log(TAG, "PUSH_MSG_HELP_GPS");
			sendUpdateSysMessageIntent(context, getNotfication(context, msg, notificationIntent, account, type));
			break;
		case PUSH_MSG_EXPIRED_TOKEN:
			// TODO 將MessageMap 清除, MessageList 清除.
			msg = context.getString(R.string.gcm_message_21);
			notificationIntent.putExtra("page", 21);
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(0,getNotfication(context, msg, notificationIntent, account, type));
			break;
		// Unknown types post nothing but still fall through to the broadcast below.
		default:
			break;
		}
		
		// 後景刷新 page
		Intent mIntent = new Intent();
		// Reached for every message whose account was found, including type 0 and unmatched types.
		mIntent.setAction(GCMIntentService.ACTION_FOREGROUND);
		mIntent.putExtra(GCMIntentService.KEY_ACCOUNT, account);
		mIntent.putExtra(GCMIntentService.KEY_TYPE, type);
		context.sendBroadcast(mIntent);
		MyApplication.log(TAG, "gcm refresh account=[" +account+"]");
	}
	/**
	 * 傳送推播訊息 (把資料放進  Nofication )
	 * 
	 * @param context
	 * @param message
	 * @param notificationIntent
	 */
	private Notification getNotfication(	Context context, String message, 
								Intent notificationIntent, String account, int type) {
		int icon = R.drawable.ic_launcher1;
		long when = System.currentTimeMillis();
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(icon, message, when);
		String title = context.getString(R.string.app_name);
		// Flags are chosen by comparing the text, not the type. Only a message equal to
		// gcm_message_21 gets CLEAR_TASK, which with NEW_TASK discards the whole task so
		// MainPageActivity starts fresh. Other messages only clear activities above an existing
		// MainPageActivity.
		if(message.equals(context.getString(R.string.gcm_message_21))){
			//token過期強制重新登入的page >> PUSH_MSG_EXPIRED_TOKEN
			notificationIntent.setFlags(	Intent.FLAG_ACTIVITY_NEW_TASK | 
															Intent.FLAG_ACTIVITY_CLEAR_TOP | 
															Intent.FLAG_ACTIVITY_CLEAR_TASK);
		} else {
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | 
														 Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		// Account and type ride on the intent under the same keys as the broadcast, so
		// MainPageActivity can tell which user and event were tapped.
		notificationIntent.putExtra(KEY_ACCOUNT, account);
		notificationIntent.putExtra(KEY_TYPE, type);
		// Request code 0 and an intent to the same component make every notification share one
		// PendingIntent. FLAG_UPDATE_CURRENT replaces its extras with the newest ones, so the
		// latest page, account and type are what a tap delivers.
		PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, title, message, intent);
		// AUTO_CANCEL removes the notification when tapped; DEFAULT_SOUND plays the system
		// notification sound.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		// Id 0 is used for every post, so each new notification replaces the one before it and at
		// most one is shown.
		mNotificationManager.notify(0, notification); 
		return notification;
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		// Only logged; no resync of missed messages is started here.
		Log.e(TAG, "Received deleted messages notification, total=[" + total + "]");
	}
	

	@Override
	public void onError(Context context, String errorId) {
		Log.e(TAG, "GCM - onError, errorId=[" + errorId + "]");
		System.out.println("GCM - onError, errorId=[3................" + errorId );
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Log.e(TAG, "GCM - onRecoverableError, errorId=[" + errorId + "]");
		// Delegating keeps the base class's decision on whether to retry registration.
		return super.onRecoverableError(context, errorId);
	}


}
