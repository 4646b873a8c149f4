/*
 * Runs queued update requests on the IntentService worker thread, one intent at a time, and
 * reports outcomes back through broadcasts limited to this package. An intent with KEY_USER_LOGIN
 * logs in with the saved credentials and push ids and rebuilds the care-target table. Any other
 * intent becomes an UpdateData that is posted to the endpoint chosen by its KEY_ACTION type; the
 * JSON reply is then stored as Db rows or only status-checked. Replies are JSON arrays whose first
 * object carries status "0" on success. The dontNotifyUser field is set at the start of each
 * intent and mutes the result broadcasts built by the two send helpers.
 */
package com.welvizo.angelcare.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.baidu.push.example.MyPushMessageReceiver;
import com.baidu.push.example.PushDemoActivity;
import com.welvizo.angelcare.Gooson;
import com.welvizo.angelcare.MyApplication;
import com.welvizo.angelcare.PrefConstant;
import com.welvizo.angelcare.db.Db;
import com.welvizo.angelcare.db.data.MessagePerson;
import com.welvizo.angelcare.db.data.MessageSafe;
import com.welvizo.angelcare.db.data.MessageSystem;
import com.welvizo.angelcare.db.data.UpdateData;
import com.welvizo.angelcare.definition.ApiAttr;
import com.welvizo.angelcare.definition.ApiUrl;
import com.welvizo.angelcare.util.Util;
import com.welvizo.angelcare_cn_kiss.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新資料的IntentService, 接收並進行更新工作
 */
public class UpdateMsgIntentService extends IntentService {
	/** Bundle key, 回傳的訊息 */
	public static final String KEY_MSG = "message";
	/** Bundle key, IntentService 回傳的狀況 type */
	public static final String KEY_RETURN_TYPE = "return_type";
	/** Bundle key, 要更新資料的類型, 使用 action 裡的數值 */
	public static final String KEY_UPDATE_TYPE = "type";
	/** Bundle key, 傳遞目前登入的帳號 */
	public static final String KEY_LOGIN_ACCOUNT = "login_account";
	/** Bundle key, 傳遞查看對象的帳號 */
	public static final String KEY_ACCOUNT = "account";
	/** Bundle key, 傳遞目前登入帳號的hash資料 */
	public static final String KEY_HASH_DATA = "hash";
	/** Bundle key, 傳遞 timeStamp */
	public static final String KEY_TIME_STAMP = "timestamp";
	/** Bundle key, 傳遞 uuid */
	public static final String KEY_UUID = "uuid";
	/** Bundle key, 傳遞 api call 要使用的 url */
	public static final String KEY_URL = "url";
	/** 回傳更新狀況, 開始更新資料的 action */
	public static final int RETURN_PROGRESS = 0;
	/** 回傳更新狀況, 更新資料完成的 action */
	public static final int RETURN_UPDATE_FINISH = 1;
	/** 回傳更新狀況, 更新資料失敗的 action */
	public static final int RETURN_UPDATE_ERROR = 2;
	/** 回傳更新狀況, 更新資料發生 Http 錯誤的 action */
	public static final int RETURN_UPDATE_RESPONSE_ERROR = 3;
	/** Bundle key, 傳遞 long 的 start time */
	public static final String KEY_MEASURE_TIME_START = "time_start";
	/** Bundle key, 傳遞 long 的 end time */
	public static final String KEY_MEASURE_TIME_END = "time_end";
	/** Bundle key, 更新完成後要發出的 notification, 值為 Notification */
	public static final String KEY_NOTIFICATION = "show_notif";
	public static final String KEY_NOW = "now";
	/** Bundle key, 是否不提示使用者更新結果, 值為 boolean */
	public static final String KEY_NOT_NOTIFY_USER = "no_notify";
	/** Bundle key, 是否為使用者登入 */
	public static final String KEY_USER_LOGIN = "userLogin";
	/** Bundle key, 是否編輯資料 */
	public static final String KEY_EDIT = "edit";
	/** Bundle key, key_action */
	public static final String KEY_ACTION = "action";
	public static final String KEY_TOTAL = "total";
	/**
	 * Appended directly to the server address from PrefConstant, without the /API prefix that the
	 * message endpoints in updateData use.
	 */
	final String URL_LOGIN = "/AppLoginCN.html";
	/** 要更新 系統訊息 的 action */
	public static final int UPDATE_MSG_SYSTEM = 37;
	/** 要更新 登入資料 login data 的 action */
	public static final int UPDATE_LOGIN_DATA = 17;
	/** 要更新 安全訊息 的 action */
	public static final int UPDATE_MSG_SAFE = 36;
	/** 要更新 個人訊息 的 action */
	public static final int UPDATE_MSG_PERSON = 35;
	/** 要更新 user login 的 action */
	public static final int UPDATE_USER_LOGIN = 33;
	/** 要更新 user modify 的 action */
	public static final int UPDATE_USER_NOTIFY = 402;
	/** 要更新 上傳已讀時間 安全訊息 */
	public static final int UPDATE_MSG_SAFE_READTIME = 38;
	/** 要更新 上傳已讀時間 系統訊息 */
	public static final int UPDATE_MSG_SYSTEM_READTIME = 39;
	/** 要更新 上傳已讀時間 通知訊息 */
	public static final int UPDATE_MSG_PERSON_READTIME = 40;

	/** api 呼叫時候用到的時間格式 */
	public static final String API_DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm";
	/** api 呼叫限制時間的格式 */
	public static final String API_CALL_LIMIT_TIME_FORMAT = "HH:mm:ss";
	/**
	 * Also serves as the worker-thread name passed to IntentService by the no-argument
	 * constructor.
	 */
	public static final String TAG = "UpdateIntentService";

	/** 回傳更新結果的 broadcast action */
	public static final String ACTION_FOREGROUND = "forground";

	/**
	 * Android creates the service through this no-argument constructor when it is started by an
	 * Intent, so it has to stay public.
	 */
	public UpdateMsgIntentService() {
		super(TAG);
	}

	public UpdateMsgIntentService(String name) {
		super(name);
	}

	/** 是否不提示使用者資料更新成功. */
	private boolean dontNotifyUser = false;

	/**
	 * Called once per startService intent on a single background thread, so the blocking
	 * Util.doPost calls are allowed here and intents never overlap. This is also what keeps the
	 * per-intent dontNotifyUser field consistent.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (MyApplication.inDebug) MyApplication.log(TAG, "in onHandleIntent - intent=[" + intent + "]");
		// Read again from each intent, so a silent request never mutes the one after it; it must
		// be set before any send helper runs.
		this.dontNotifyUser = intent.getBooleanExtra(KEY_NOT_NOTIFY_USER, false);
		if (intent.getBooleanExtra(KEY_USER_LOGIN, false)) {
			// Credentials come from the last saved login in PrefConstant, not from intent extras;
			// ApiAttr supplies the hash and time stamp posted with them.
			ApiAttr attr = new ApiAttr(PrefConstant.getLastLoginAccount(this), PrefConstant.getLastLoginPw(this));
			if (MyApplication.inDebug) Log.d(TAG, "account=[" + attr.getAccount() + "]");
			ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			mConnectivityManager.getActiveNetworkInfo();
			// Without a connection only a bare "noNetwork" broadcast goes out, and no
			// ACTION_FOREGROUND result is sent, so UpdateBroadcastReceiver listeners get no
			// callback in this case.
			if (!Util.hasNet(getBaseContext())) {
				final Intent mIntent = new Intent();
				mIntent.setAction("noNetwork");
				mIntent.setPackage(getPackageName());
				this.sendBroadcast(mIntent);
			}else{
				// Login is only posted once push registration has filled in both User_ID and
				// Channel_ID; until then an "easyLogin" broadcast is sent instead.
				if(MyPushMessageReceiver.User_ID==null||MyPushMessageReceiver.Channel_ID==null){
					/**
					 * 未接收到百度推播的user_id 或 channel_id(null)
					 */
					if(MyPushMessageReceiver.User_ID==null||MyPushMessageReceiver.Channel_ID==null){
						PushDemoActivity.updateDisplay();
						final Intent mIntent = new Intent();
						mIntent.setAction("easyLogin");
						mIntent.setPackage(getPackageName());
						this.sendBroadcast(mIntent);
					}

				}else{

					// The timeout is configured in seconds and multiplied by 1000 to get
					// milliseconds. Device "1" and appid "25" are sent with every login, and the
					// KEY_ACTION extra later decides how saveLoginData treats the reply.
					String result = Util.doPost(attr.getAccount(),PrefConstant.getAddress(this) + URL_LOGIN, ApiUrl.getPostContent(
							"userAccount", attr.getAccount(),
							"data", attr.getHashData(),
							"timeStamp", attr.getTimeStamp(),
							"baidu_userid", MyPushMessageReceiver.User_ID,
							"baidu_channelid",MyPushMessageReceiver.Channel_ID,
							"device","1",
							"appid","25"
							)
							, PrefConstant.getConnectTimeoutSecond(this) * 1000);
					// save user login data
					saveLoginData(result, attr,intent.getIntExtra(KEY_ACTION, 0));
					MyApplication.log(TAG, "post result=[" + result + "]");
				}
			}
		}else {
			// Missing string extras read as null and missing times as 0; everything is copied into
			// UpdateData so that the save methods can reach it.
			String loginAccount = intent.getStringExtra(KEY_LOGIN_ACCOUNT);
			String account = intent.getStringExtra(KEY_ACCOUNT);
			String hash = intent.getStringExtra(KEY_HASH_DATA);
			String timeStamp = intent.getStringExtra(KEY_TIME_STAMP);
			String uuid = intent.getStringExtra(KEY_UUID);
			long startTime = intent.getLongExtra(KEY_MEASURE_TIME_START, 0);
			long endTime = intent.getLongExtra(KEY_MEASURE_TIME_END, 0);
			// Requests carry their type under KEY_ACTION, while outgoing results carry it under
			// KEY_UPDATE_TYPE; this value picks the branch in updateData.
			int updateType = intent.getIntExtra(KEY_ACTION, 0);
			String url = intent.getStringExtra(KEY_URL);

			UpdateData data = new UpdateData();
			data.setUser_account(loginAccount);
			data.setAccount(account);
			data.setHash(hash);
			data.setTime_stamp(timeStamp);
			data.setUuid(uuid);
			data.setUpdate_type(updateType);
			data.setStart_time_mill(startTime);
			data.setEnd_time_mill(endTime);
			data.setUrl(url);
			// 確認有沒有網路
			if (!Util.hasNet(this)) {
				// Error code "03" marks a missing connection. The other codes are "01" for an
				// empty login reply and "02" for unparsable JSON.
				sendUpdateErrorIntent(account, updateType, "03");
			} else {
				// Blocks for the network call and the database writes. An API or JSON failure
				// inside the save methods has already broadcast its own error by the time this
				// returns.
				boolean isSuccess = updateData(data);

				if (intent.getBooleanExtra(KEY_NOT_NOTIFY_USER, false)) {
					MyApplication.log(TAG, "silent update, no notification");
				} else {
					MyApplication.log(TAG, "update success? [" + isSuccess + "]");
					// Sent whether isSuccess is true or false, so a listener that already got
					// onUpdateError for this request also gets onUpdateFinish.
					sendUpdateCompleteIntent(account, updateType);
					try {
						// Posted with the fixed id 1, so each notification replaces the last one
						// shown with that id. Any exception here is swallowed, so it cannot cut
						// short the handling of the intent.
						if (intent.getParcelableExtra(KEY_NOTIFICATION) != null) {
							NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
							manager.notify(1, (Notification) intent.getParcelableExtra(KEY_NOTIFICATION));
						}
					} catch (Exception e) {
						if (MyApplication.inDebug) e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Posts the request matching data's type and hands the reply to the matching parser. Every
	 * branch sends the login account, hash and time stamp. A type not listed returns false without
	 * any network call.
	 */
	private boolean updateData(final UpdateData data) {
		boolean result = false;
		MyApplication.log(" updateData "," :" + data.getUpdate_type());

		switch (data.getUpdate_type()) {
			case UPDATE_MSG_PERSON:
				String person = Util.doPost(data.getUser_account(),
						PrefConstant.getAddress(this) + "/API/AppGetPersonSMS.html", ApiUrl.getPostContent(
								"userAccount", data.getUser_account(),
								"data", data.getHash(),
								"timeStamp", data.getTime_stamp()),
						PrefConstant.getConnectTimeoutSecond(this) * 1000);
				result = saveMsgPersonData(data, person);
				break;
			// Only the safe-message request also sends the app's language string, which
			// saveMsgSafeData compares with the stored one.
			case UPDATE_MSG_SAFE:
				String safe = Util.doPost(data.getUser_account(),
						PrefConstant.getAddress(this) + "/API/AppGetMsgSafe.html", ApiUrl.getPostContent(
								"userAccount", data.getUser_account(),
								"data", data.getHash(),
								"timeStamp", data.getTime_stamp(),
								"language", getResources().getString(R.string.multi_language)),
						PrefConstant.getConnectTimeoutSecond(this) * 1000);
				result = saveMsgSafeData(data, safe);
				break;
			case UPDATE_MSG_SYSTEM:
				String system = Util.doPost(data.getUser_account(),
						PrefConstant.getAddress(this) + "/API/getAopLog.html", ApiUrl.getPostContent(
								"userAccount", data.getUser_account(),
								"data", data.getHash(),
								"timeStamp", data.getTime_stamp()),
						PrefConstant.getConnectTimeoutSecond(this) * 1000);
				result = saveMsgSystemData(data, system);
				break;
			// The three read-time cases share one endpoint and differ only in the type value: "1"
			// for safe, "0" for system and "2" for personal messages. Nothing is stored; only the
			// status is checked.
			case UpdateMsgIntentService.UPDATE_MSG_SAFE_READTIME:
				String set_msg_safe = Util.doPost(data.getUser_account(),
						PrefConstant.getAddress(this) + "/API/AppSetMsgReadTime.html", ApiUrl.getPostContent(
								"userAccount", data.getUser_account(),
								"data", data.getHash(),
								"timeStamp", data.getTime_stamp(),
								"type", "1"),
						PrefConstant.getConnectTimeoutSecond(this) * 1000);
				result = checkResultStatus(set_msg_safe);
				break;
			case UpdateMsgIntentService.UPDATE_MSG_SYSTEM_READTIME:
				String set_msg_system = Util.doPost(data.getUser_account(),
						PrefConstant.getAddress(this) + "/API/AppSetMsgReadTime.html", ApiUrl.getPostContent(
								"userAccount", data.getUser_account(),
								"data", data.getHash(),
								"timeStamp", data.getTime_stamp(),
								"type", "0"),
						PrefConstant.getConnectTimeoutSecond(this) * 1000);
				result = checkResultStatus(set_msg_system);
				break;
			case UpdateMsgIntentService.UPDATE_MSG_PERSON_READTIME:
				String set_msg_person = Util.doPost(data.getUser_account(),
						PrefConstant.getAddress(this) + "/API/AppSetMsgReadTime.html", ApiUrl.getPostContent(
								"userAccount", data.getUser_account(),
								"data", data.getHash(),
								"timeStamp", data.getTime_stamp(),
								"type", "2"),
						PrefConstant.getConnectTimeoutSecond(this) * 1000);
				result = checkResultStatus(set_msg_person);
				break;
		}
		return result;
	}

	/**
	 * True only when the reply parses as a JSON array whose first object has status "0". An empty
	 * array, a missing status or malformed text all end in the JSONException branch and give
	 * false, with no error broadcast.
	 */
	private boolean checkResultStatus(String set_msg_person) {
		boolean result = false;
		try {
			JSONArray array = new JSONArray(set_msg_person);
			if ("0".equals(array.getJSONObject(0).getString("status"))) result = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/** 保存系統訊息的訊息引數
	 * @param result */
	private boolean saveMsgSystemData(UpdateData data, String result) {
		// An empty reply returns false without any broadcast, unlike the login path, which reports
		// "01".
		if (result.equals("")) return false;

		try {
			JSONArray array = new JSONArray(result);
			JSONObject jobject = array.getJSONObject(0);
			System.out.println("status=="+jobject.optString("status"));
			if (jobject.optString("status").equals("0")) {

				// This endpoint's list key is "Data" with a capital D, unlike the lowercase "data"
				// read by the other two parsers.
				array = jobject.getJSONArray("Data");

				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					MessageSystem messagesystem = new MessageSystem();
					messagesystem.setUserAccount(data.getUser_account());
					messagesystem.setLogId(obj.optString("id"));
					// Every system entry is stored with read flag "1".
					messagesystem.setIsRead("1");
					messagesystem.setEditor(obj.optString("Editor"));
					messagesystem.setEdited(obj.optString("Edited"));
					messagesystem.setEditorName(obj.optString("EditorName"));
					messagesystem.setEditedName(obj.optString("EditedName"));
					try {
						// Parsed in the device's default time zone to minute precision. A value
						// that does not match the pattern is only logged, and the row is still
						// inserted without an edit time.
						SimpleDateFormat format = new SimpleDateFormat(API_DATE_TIME_FORMAT);
						messagesystem.setEdit_time(format.parse(obj.optString("Time")).getTime());
					} catch (ParseException e) {
						e.printStackTrace();
					}

					messagesystem.setEdit_action(obj.optString("Action"));
					JSONArray detail = obj.optJSONArray("Detail");
					// Detail is kept as its JSON text, or as an empty string when the field is
					// absent or not an array.
					messagesystem.setEdit_detail(detail == null ? "" : detail.toString());
					messagesystem.setEdit_function(obj.optString("Function"));

					// Rows are inserted one at a time, so a JSONException partway through leaves
					// the earlier rows stored while "02" is reported and false is returned.
					long insertRow = Db.getInstance(UpdateMsgIntentService.this).insertMsgSystemData(messagesystem);
					MyApplication.log(TAG, String.format("insert message safe row [%s] time=[" + messagesystem.getEdit_time() + "]", insertRow));
				}
				return true;
			} else {
				System.out.println("1");
				MyApplication.log(TAG, "api return error - " + jobject.optString("msg"));
				// Errors are reported for the viewed account from data.getAccount(), while rows
				// are stored under the login account.
				sendUpdateErrorIntent(data.getAccount(), UPDATE_MSG_SYSTEM, jobject.optString("msg"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			sendUpdateErrorIntent(data.getAccount(), UPDATE_MSG_SYSTEM, "02");
		}

		return false;
	}

	/** 個人的訊息引數的保存
	 * @param result */
	private boolean saveMsgPersonData(UpdateData data, String result) {
		Log.d(TAG,"result=["+result+"]");
		if (result.equals("")) {

			return false;
		}

		try {
			JSONArray array = new JSONArray(result);
			JSONObject jobject = array.getJSONObject(0);
			if (jobject.optString("status").equals("0")) {
				array = jobject.getJSONArray("data");

				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					MessagePerson person = new MessagePerson();
					person.setService(obj.optString("service"));
					person.setSourceAccount(obj.optString("source_account"));
					person.setToUserName(obj.optString("tousername"));
					// Personal messages are tied to the viewed account rather than the login
					// account.
					person.setToUser(data.getAccount());
					person.setContent(obj.optString("content"));
					person.setTitle(obj.optString("title"));
					// The server flag is inverted: "0" is stored as "1", and any other value,
					// including a missing one, is stored as "0".
					person.setViewStatus(obj.optString("viewstatus").equals("0") ? "1" : "0");
					// The time text is split on every run of non-digits, so "09:15:30" becomes
					// {"09","15","30"}; text that starts with a non-digit also yields an empty
					// first element. The parts are then passed to Util.getTimeMill.
					person.setTime(Util.getTimeMill(obj.optString("time").split("[^0-9]+")));

					long insetRow = Db.getInstance(UpdateMsgIntentService.this).insertMsgPersonData(person);
					MyApplication.log(TAG, String.format("insert message safe row [%s] time=[" + person.getTime() + "]", insetRow));
				}

				return true;
			} else {
				System.out.println("2");
				MyApplication.log(TAG, "api return error - " + jobject.optString("msg"));
				sendUpdateErrorIntent(data.getAccount(), UPDATE_MSG_PERSON, jobject.optString("msg"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			sendUpdateErrorIntent(data.getAccount(), UPDATE_MSG_PERSON, "02");
		}

		return false;
	}

	/** 安全訊息引數的保存
	 * @param result */
	private boolean saveMsgSafeData(UpdateData data, String result) {
		if (result.equals("")) return false;
		try {
			JSONArray array = new JSONArray(result);
			JSONObject jobject = array.getJSONObject(0);
			if (jobject.optString("status").equals("0")) {
				boolean changeLang = false;
				// Worked out once, before the loop, by comparing the language saved after the last
				// successful safe-message sync with the current resource language. The same flag
				// is passed to every insert in this batch.
				if (!PrefConstant.getMsgSafeLanguage(this).equals(getResources().getString(R.string.multi_language))) {
					changeLang = true;
				}

				array = jobject.getJSONArray("data");

				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);

					MessageSafe messageSafe = new MessageSafe();
					messageSafe.setUserAccount(data.getUser_account());
					messageSafe.setService(obj.optString("service"));
					messageSafe.setSourceAccount(obj.optString("source_account"));
					messageSafe.setTitle(obj.optString("title"));
					messageSafe.setContent(obj.optString("content"));
					messageSafe.setFlag(obj.optString("flag"));

					// All four times share one try block. If "datatime" fails to parse, for
					// example, MsgTimeMill is set but TimeMill, WatchTime and ServerTime stay
					// unset, and the row is still inserted.
					try {
						SimpleDateFormat dateFormat = new SimpleDateFormat(API_DATE_TIME_FORMAT);
						messageSafe.setMsgTimeMill(dateFormat.parse(obj.optString("date")).getTime());
						messageSafe.setTimeMill(dateFormat.parse(obj.optString("datatime")).getTime());
						messageSafe.setWatchTime(dateFormat.parse(obj.optString("watch_time")).getTime());
						messageSafe.setServerTime(dateFormat.parse(obj.optString("server_time")).getTime());
					} catch (ParseException e) {
						e.printStackTrace();
					}


					messageSafe.setLongitude(obj.optString("longitude"));
					messageSafe.setLatitude(obj.optString("latitude"));
					messageSafe.setNote(obj.optString("note"));
					messageSafe.setStation_radius(obj.optString("station_radius"));
					messageSafe.setAddress(obj.optString("place"));
					messageSafe.setIsRead(obj.optString("read"));
					messageSafe.setLocationType(obj.optString("location_type"));
					long insertRow = Db.getInstance(UpdateMsgIntentService.this).insertMsgSafeData(messageSafe, changeLang);
					MyApplication.log(TAG, String.format("insert message safe row [%s] time=[" + messageSafe.getTimeMill() + "]", insertRow));
				}
				// Saved only after every row has gone in, so a reply that breaks partway keeps the
				// old language stored and the next sync passes changeLang again.
				PrefConstant.setMsgSafeLanguage(this, getResources().getString(R.string.multi_language));
				return true;
			} else {
				System.out.println("3");
				MyApplication.log(TAG, "api return error - " + jobject.optString("msg"));
				sendUpdateErrorIntent(data.getAccount(), UPDATE_MSG_SAFE, jobject.optString("msg"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			sendUpdateErrorIntent(data.getAccount(), UPDATE_MSG_SAFE, "02");
		}

		return false;
	}

	/**
	 * On status "0" this either just confirms a notify request or replaces the care-target table
	 * with the listed accounts, and then broadcasts completion. Any other status becomes an error
	 * broadcast of type UPDATE_USER_LOGIN carrying the server's msg.
	 */
	private void saveLoginData(String result, ApiAttr attr, int key_action) {
		MyApplication.log(TAG, "in save login data");
		MyApplication.log(TAG, "result=[" + result + "]");
		// An empty reply (no answer, timeout, HTTP error) is reported as error "01".
		if (result.equals(""))
			sendUpdateErrorIntent(attr.getAccount(), UPDATE_USER_LOGIN, "01");
		else {
			try {
				JSONArray array = new JSONArray(result);
				JSONObject obj = array.getJSONObject(0);
				if (obj.optString("status").equals("0")) {
					// An UPDATE_USER_NOTIFY request only confirms success and leaves the stored
					// care targets untouched.
					if(key_action==UPDATE_USER_NOTIFY){
						sendUpdateCompleteIntent(attr.getAccount(),UPDATE_USER_NOTIFY);
					}else{
						JSONArray listArray = obj.optJSONArray("list");
						// Without a "list" array the table is left as it was, but completion is
						// still broadcast.
						if (listArray != null) {
							// The table is cleared before the entries are read, so a JSONException
							// on a later entry (missing account, name, phone or type) leaves it
							// empty or partly refilled while "02" is reported.
							Gooson.clearCareTargetTable();
							for (int i = 0; i < listArray.length(); i++) {
								JSONObject jobj = listArray.optJSONObject(i);
								// Only entries of type 0, 1 or 85 are stored; every other type is
								// skipped.
								if (jobj.getInt("type") == 0||jobj.getInt("type")==1||jobj.getInt("type")==85) {

									// Each row is owned by Gooson's login account and also keeps
									// the time stamp and hash used for this login.
									long insrtResult = Gooson.insertCareTargetData(Gooson.getLoginAccount(), jobj.getString("account"),
											jobj.getString("name"), jobj.getString("phone"),
											attr.getTimeStamp(), attr.getHashData(), jobj.getInt("type"));
									MyApplication.log(TAG, "save login data[" + i + "] result=[" + insrtResult + "]");
								}
							}
						}
						sendUpdateCompleteIntent(attr.getAccount(),UPDATE_USER_LOGIN);
					}
				} else {
					sendUpdateErrorIntent(attr.getAccount(),UPDATE_USER_LOGIN, obj.optString("msg"));
					if(MyApplication.inDebug)Log.d(TAG, "msg=[" + obj.optString("msg") + "]");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				sendUpdateErrorIntent(attr.getAccount(),UPDATE_USER_LOGIN, "02");
			}
		}
	}

	/**
	 * Both helpers send to this app's package only, under ACTION_FOREGROUND, which
	 * UpdateBroadcastReceiver decodes. When dontNotifyUser is set they only log.
	 */
	private void sendUpdateCompleteIntent(String account,int updateType){

		if (dontNotifyUser) {
			MyApplication.log(TAG, "sendUpdateCompleteIntent");
		}else {
			// 回傳 Update 完成 intent
			Intent i = new Intent();
			i.setAction(ACTION_FOREGROUND);
			i.setPackage(getPackageName());
			i.putExtra(KEY_RETURN_TYPE, RETURN_UPDATE_FINISH);
			i.putExtra(KEY_ACCOUNT, account);
			i.putExtra(KEY_UPDATE_TYPE, updateType);
			sendBroadcast(i);
		}

	}
	/**
	 * Carries the error code or server message under KEY_MSG, which UpdateBroadcastReceiver passes
	 * to onUpdateError.
	 */
	private void sendUpdateErrorIntent(String account,int updateType, String msg){
		if (dontNotifyUser) {
			MyApplication.log(TAG, "sendUpdateErrorIntent");
		} else {

			// 回傳 Update 失敗 intent
			Intent i = new Intent();
			i.setAction(ACTION_FOREGROUND);
			i.setPackage(getPackageName());
			i.putExtra(KEY_RETURN_TYPE, RETURN_UPDATE_ERROR);
			i.putExtra(KEY_MSG, msg);
			i.putExtra(KEY_ACCOUNT, account);
			i.putExtra(KEY_UPDATE_TYPE, updateType);
			sendBroadcast(i);
		}
	}

}
