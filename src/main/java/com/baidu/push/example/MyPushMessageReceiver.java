/*
 * Handles Baidu push broadcasts of three actions: a transparent message is parsed as JSON and
 * turned into a notification, a bind response stores the channel and user ids in static fields,
 * and a notification click is read. generateNotification checks the notificationsEnable
 * preference, picks a localized text and a page number by push type, then either posts the
 * notification or hands it to UpdateMsgIntentService with login credentials. getNotfication builds
 * and posts each notification under id 0, so a later push replaces the earlier one. After the
 * switch a gcm_foreground broadcast carries the account and type to any registered receiver.
 */
package com.baidu.push.example;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.welvizo.angelcare.Gooson;
import com.welvizo.angelcare.MainPageActivity;
import com.welvizo.angelcare.MyApplication;
import com.welvizo.angelcare.PrefConstant;
import com.welvizo.angelcare.definition.ApiAttr;
import com.welvizo.angelcare.service.UpdateMsgIntentService;
import com.welvizo.angelcare_cn_kiss.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接收百度推送广播的receiver：记录透传消息，保存绑定返回的channel_id和user_id。
 */
public class MyPushMessageReceiver extends BroadcastReceiver {
	/**
	 * Action of the refresh broadcast sent at the end of generateNotification, whether or not the
	 * push type matched a case.
	 */
	public static final String ACTION_FOREGROUND = "gcm_foreground";
	/**
	 * Same key as the account extra put in the refresh broadcast and in the notification's launch
	 * intent.
	 */
	public static final String KEY_ACCOUNT = "account";
	public static final String KEY_ACTIVITY_NEED_FINISH = "need_finish";
	/**
	 * Same key as the type extra put in the refresh broadcast and in the notification's launch
	 * intent.
	 */
	public static final String KEY_TYPE = "type";
	private static final String TAG = MyPushMessageReceiver.class.getSimpleName();
	private static HashMap<String, String> UserNameMap = new HashMap<String, String>();
	/**
	 * Static, so it holds the latest bind result for the whole process; it stays null until a
	 * RECEIVE intent parses.
	 */
	public  static  String Channel_ID;
	/**
	 * Set right after Channel_ID from the same response; if user_id is missing, the exception
	 * leaves this at its previous value while Channel_ID is already updated.
	 */
	public  static String User_ID;
	public static String DeviceAccount = null;
	private ProgressDialog pdialog = null;


	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("push server-----------------------------");
		Log.d(TAG, ">>>>>>>>Receive intent:\r\n" + intent.getAction());
		System.out.println("receive action :" + intent.getAction());

		// Transparent messages carry a JSON object with the push "type", "account" and "message".
		if (intent.getAction().equals("com.baidu.android.pushservice.action.MESSAGE")) {
			// 获取消息内容
			String messag1 = intent.getExtras().getString("message_string");

			System.out.println("message1...." + messag1 );
			try {
				// optInt gives 0 when type is absent, which no case in generateNotification
				// matches, so only the refresh broadcast goes out; a missing account becomes null
				// here and an empty string there.
				JSONObject push = new JSONObject(messag1);
				generateNotification(context, push.optInt("type"), push.optString("account", null), push.optString("message"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		else if (intent.getAction().equals(
				"com.baidu.android.pushservice.action.RECEIVE")) {
			String method = intent
					.getStringExtra("method");
			int errorCode = intent
					.getIntExtra("error_msg", 0);
			// getByteArrayExtra returns null when "content" is absent; content is then empty and
			// the parse below ends in the JSONException catch.
			byte[] contentBytes = intent.getByteArrayExtra("content");
			String content = contentBytes == null ? "" : new String(
					contentBytes);
			try {
				// The content is nested: the outer object holds a response_params string, which in
				// turn holds channel_id and user_id; any missing key throws and skips the rest of
				// the block.
				String response_params = new JSONObject(content).getString("response_params");
				String Channel_id = new JSONObject(response_params).getString("channel_id");
				Channel_ID = Channel_id;
				String user_id = new JSONObject(response_params).getString("user_id");
				User_ID = user_id;


				System.out.println("User_ID:...." + user_id  + "Chennel_ID:....." +Channel_id  );


			} catch (JSONException e) {
				e.printStackTrace();
			}

			// These logs run whether or not the parse succeeded.
			Log.d(TAG, "onMessage: method : " + method);
			Log.d(TAG, "onMessage: result : " + errorCode);
			Log.d(TAG, "onMessage: content : " + content);
		} else if (intent.getAction().equals(
				"com.baidu.android.pushservice.action.notification.CLICK")) {
			// 通知被点击
			String title = intent.getStringExtra("notification_title");
			String description = intent.getStringExtra("notification_content");
		}
	}

	/*****
	 * 按推送类型生成通知，并广播ACTION_FOREGROUND刷新界面
	 *
	 * @param context
	 * @param type 推送类型
	 * @param userName 账号
	 * @param content
	 */
	private void generateNotification(Context context, int type, String userName, String content) {
		// Notifications are on unless the stored flag is false; when it is false the method
		// returns before both the notification and the refresh broadcast.
		SharedPreferences preferences = context.getSharedPreferences("guider_angel_care_v2", Context.MODE_PRIVATE);
		boolean isPush = preferences.getBoolean("notificationsEnable", true);
		if(!isPush){
			System.out.println("don't push message");
			return;
		}
		// Normalized so the string format arguments and the intent extras never receive null.
		if (userName == null)
			userName = "";
		System.out.println("generateNotificationtype==" + type);
		// One launch intent per push; each case adds a page extra, and getNotfication later adds
		// account, type and launch flags to this same object.
		Intent intent = new Intent(context, MainPageActivity.class);
		NotificationManager notificationManager;
		// Cases 3, 4, 5, 6, 10, 11 and 12 hand the notification to the message service, case 20 to
		// the system-message request, and the rest post it directly; any other type, such as 0 or
		// 17, matches nothing and produces no notification.
		switch (type) {
			case PUSH_MSG_TURNOFF_BY_SELF:
			{
				String message2 = context.getString(R.string.gcm_message_1, userName);
				intent.putExtra("page", 8);
				notificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				// getNotfication has already posted this notification under id 0, so this call
				// posts the same id again and the shown notification is replaced by itself.
				notificationManager.notify(0, getNotfication(context, message2, intent, userName, type));
			}
			break;

			case PUSH_MSG_TURNOFF_BY_LOW_BATTERY:
			{
				String message2 = context.getString(R.string.gcm_message_2, userName);
				intent.putExtra("page", 8);
				notificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.notify(0, getNotfication(context, message2, intent, userName, type));
			}
			break;

			case PUSH_MSG_EMERGENCY_SOS:
				String message3 = context.getString(R.string.gcm_message_3, userName);
				MyApplication.log(TAG, "PUSH_MSG_HELP");
				intent.putExtra("page", 5);
				// The notification is posted inside getNotfication and is also passed to the
				// service in the show_notif extra.
				sendUpdateMessageIntent(context,
						getNotfication(context, message3, intent, userName, type));
				break;

			case PUSH_MSG_EMERGENCY_GPS_SUCCESS:
				String message4 = context.getString(R.string.gcm_message_4, userName);
				intent.putExtra("page", 5);
				MyApplication.log(TAG, "PUSH_MSG_HELP_GPS");
				sendUpdateMessageIntent(context,
						getNotfication(context, message4, intent, userName, type));
				break;

			case PUSH_MSG_FALLDOWN_ACTIVATE:
				String message5 = context.getString(R.string.gcm_message_5, userName);
				intent.putExtra("page", 5);
				MyApplication.log(TAG, "PUSH_MSG_FALL_DETECTION");
				sendUpdateMessageIntent(context,
						getNotfication(context, message5, intent, userName, type));
				break;

			case PUSH_MSG_FALLDOWN_GPS_SUCCESS:
				String message6 = context.getString(R.string.gcm_message_6, userName);
				intent.putExtra("page", 5);
				MyApplication.log(TAG, "PUSH_MSG_FALL_DETECTION_GPS");
				sendUpdateMessageIntent(context,
						getNotfication(context, message6, intent, userName, type));
				break;

			case PUSH_MSG_VITAL_HIGH_BP:
				String message7 = context.getString(R.string.gcm_message_7, userName);
				intent.putExtra("page", 1);
				notificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.notify(0, getNotfication(context, message7, intent, userName, type));
				break;

			case PUSH_MSG_SMS_GPS_SUCCESS:
				String message8 = context.getString(R.string.gcm_message_8, userName);
				intent.putExtra("page", 1);
				notificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.notify(0, getNotfication(context, message8, intent, userName, type));
				break;

			case PUSH_MSG_VITAL_HIGH_BG:
				String message9 = context.getString(R.string.gcm_message_9, userName);
				intent.putExtra("page", 1);
				notificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.notify(0, getNotfication(context, message9, intent, userName, type));
				break;

			case PUSH_MSG_VITAL_HIGH_WT:
				String message10 = context.getString(R.string.gcm_message_10, userName);
				intent.putExtra("page", 5);
				MyApplication.log(TAG, "PUSH_MSG_HELP_GPS");
				sendUpdateMessageIntent(context,
						getNotfication(context, message10, intent, userName, type));
				break;

			case PUSH_MSG_FENCE_ALERT_ARRIVAL:
				String message11 = context.getString(R.string.gcm_message_11, userName);
				intent.putExtra("page", 5);
				MyApplication.log(TAG, "PUSH_MSG_HELP_GPS");
				sendUpdateMessageIntent(context,
						getNotfication(context, message11, intent, userName, type));
				break;

			case PUSH_MSG_FENCE_ALERT_AWAY:
				String message12 = context.getString(R.string.gcm_message_12, userName);
				intent.putExtra("page", 5);
				MyApplication.log(TAG, "PUSH_MSG_HELP_GPS");
				sendUpdateMessageIntent(context,
						getNotfication(context, message12, intent, userName, type));
				break;

			case PUSH_MSG_DEVICE_LOWPOWER:
				String message13 = context.getString(R.string.gcm_message_13, userName);
				intent.putExtra("page", 8);
				notificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.notify(0, getNotfication(context, message13, intent, userName, type));
				break;

			case PUSH_MSG_NONMOVENT:
				String message14 = context.getString(R.string.gcm_message_14, userName);
				intent.putExtra("page", 12);
				notificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.notify(0, getNotfication(context, message14, intent, userName, type));
				break;

			case PUSH_MSG_GEOFENCE_OUT:
				String message15 = context.getString(R.string.gcm_message_15, userName);
				intent.putExtra("page", 11);
				notificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.notify(0, getNotfication(context, message15, intent, userName, type));
				break;

			case PUSH_MSG_GEOFENCE_IN:
				String message16 = context.getString(R.string.gcm_message_16, userName);
				intent.putExtra("page", 11);
				notificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.notify(0, getNotfication(context, message16, intent, userName, type));
				break;

			case PUSH_MSG_SYSTEM_MESSAGE:
				String message20 = context.getString(R.string.gcm_message_20, userName);
				intent.putExtra("page", 7);
				MyApplication.log(TAG, "PUSH_MSG_HELP_GPS");
				sendUpdateSysMessageIntent(context,
						getNotfication(context, message20, intent, userName, type));
				break;

			case PUSH_MSG_EXPIRED_TOKEN:
				// Unlike the other cases, this text takes no account argument.
				String message21 = context.getString(R.string.gcm_message_21);
				intent.putExtra("page", 21);
				notificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.notify(0, getNotfication(context, message21, intent, userName, type));
				break;
		}

		// Sent for every type, matched or not, so listeners can refresh for the given account;
		// with the early return above, nothing is sent when notifications are off.
		Intent mIntent = new Intent();
		mIntent.setAction(ACTION_FOREGROUND);
		mIntent.putExtra("account", userName);
		mIntent.putExtra("type", type);
		context.sendBroadcast(mIntent);
		MyApplication.log(TAG, "gcm refresh account=[" + userName + "]");
	}

	/**
	 * Builds the notification with the launcher icon and the app name as title, sets flags and
	 * extras on the caller's intent, wraps it in a PendingIntent, and posts the result under id 0
	 * before returning it.
	 */
	private Notification getNotfication(Context context, String message, Intent intent, String account, int type) {
		int icon = R.drawable.ic_launcher1;
		// The current time becomes the notification's timestamp.
		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(icon, message,
				when);
		CharSequence contentTitle = context.getString(R.string.app_name);
		CharSequence contentText = message;
		// The expired-token text is recognised by string comparison, so only that case adds
		// CLEAR_TASK and opens the page on a fresh task stack.
		if(message.equals(context.getString(R.string.gcm_message_21))){
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}else{
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}

		intent.putExtra("account", account);
		intent.putExtra("type", type);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every notification
		// and replaces its extras, so a tap opens with the latest push's account, type and page.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, contentTitle, contentText,
				contentIntent);
		// The notification is dismissed when tapped and plays the default sound.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		// A fixed id of 0 means only the newest push stays in the notification shade.
		notificationManager.notify(0, notification);
		return notification;
	}

	/**
	 * Refreshes the safe messages (action 36), as the system and person variants send 37 and 35.
	 */
	private void sendUpdateMessageIntent(Context context, Notification notification) {
		Intent intent = new Intent(context, UpdateMsgIntentService.class);
		intent.putExtra("action", 36);
		// The hash and timestamp come from the login account and the last saved login password;
		// the account extra is the current user's account, sent separately from login_account.
		ApiAttr mAttr = new ApiAttr(Gooson.getLoginAccount(), 
				PrefConstant.getLastLoginPw(context));
		intent.putExtra("account", Gooson.getCurrentUserAccount());
		intent.putExtra("hash", mAttr.getHashData());
		intent.putExtra("timestamp", mAttr.getTimeStamp());
		intent.putExtra("login_account", Gooson.getLoginAccount());
		intent.putExtra("show_notif", notification);
		context.startService(intent);
	}

	/**
	 * Same request as sendUpdateMessageIntent but with action 37; it is used only for type 20.
	 */
	private void sendUpdateSysMessageIntent(Context context, Notification notification) {
		Intent intent = new Intent(context, UpdateMsgIntentService.class);
		intent.putExtra("action", 37);
		ApiAttr mAttr = new ApiAttr(Gooson.getLoginAccount(),
				PrefConstant.getLastLoginPw(context));
		intent.putExtra("account", Gooson.getCurrentUserAccount());
		intent.putExtra("hash", mAttr.getHashData());
		intent.putExtra("timestamp", mAttr.getTimeStamp());
		intent.putExtra("login_account", Gooson.getLoginAccount());
		intent.putExtra("show_notif", notification);
		context.startService(intent);
	}

	/**
	 * Carries the same credential extras as the other two requests, with action 35, but no
	 * show_notif extra.
	 */
	private void sendUpdatePersonMessageIntent(Context context) {
		Intent intent = new Intent(context, UpdateMsgIntentService.class);
		intent.putExtra("action", 35);
		ApiAttr mAttr = new ApiAttr(Gooson.getLoginAccount(),
				PrefConstant.getLastLoginPw(context));
		intent.putExtra("account", Gooson.getCurrentUserAccount());
		intent.putExtra("hash", mAttr.getHashData());
		intent.putExtra("timestamp", mAttr.getTimeStamp());
		intent.putExtra("login_account", Gooson.getLoginAccount());
		context.startService(intent);
	}

	/**
	 * Push type codes read from the JSON type field; each one has a case in generateNotification,
	 * and 17 to 19 are not defined.
	 */
	public static final int PUSH_MSG_TURNOFF_BY_SELF = 1;          // 手机关机
	public static final int PUSH_MSG_TURNOFF_BY_LOW_BATTERY = 2;   // 手机电池快没电了，关机了
	public static final int PUSH_MSG_EMERGENCY_SOS = 3;            // 用户紧急呼救
	public static final int PUSH_MSG_EMERGENCY_GPS_SUCCESS = 4;   // 成功定位
	public static final int PUSH_MSG_FALLDOWN_ACTIVATE = 5;        // 跌倒激活
	public static final int PUSH_MSG_FALLDOWN_GPS_SUCCESS = 6;     // 跌倒成功定位 和 3 相同位置
	public static final int PUSH_MSG_VITAL_HIGH_BP = 7;            // 血压过高
	public static final int PUSH_MSG_SMS_GPS_SUCCESS = 8;        	// 收到短信报警
	public static final int PUSH_MSG_VITAL_HIGH_BG = 9;            // 血糖过高
	public static final int PUSH_MSG_VITAL_HIGH_WT = 10;           // 体重过高
	public static final int PUSH_MSG_FENCE_ALERT_ARRIVAL = 11; 	// 到达设置区域
	public static final int PUSH_MSG_FENCE_ALERT_AWAY = 12;		// 离开设置区域


	public static final int PUSH_MSG_DEVICE_LOWPOWER = 13;			// 设备低电量
	public static final int PUSH_MSG_NONMOVENT = 14;				// 设备不活动
	public static final int PUSH_MSG_GEOFENCE_OUT = 15;            // 地理围栏外面
	public static final int PUSH_MSG_GEOFENCE_IN = 16;             // 地理围栏里面
	public static final int PUSH_MSG_SYSTEM_MESSAGE = 20;			// 系统更新
	public static final int PUSH_MSG_EXPIRED_TOKEN = 21;


}
