/*
 * Blocking client for the care server's form-POST endpoints. Each public method builds alternating
 * key/value strings. Logged-in calls go through postWithAuth, which prepends userAccount, account,
 * data (hash) and timeStamp from a fresh ApiAttr. post then URL-encodes the values, sends them to
 * PrefConstant.getAddress plus the path with the configured timeout, and turns a null reply or any
 * exception into "". Raw-string methods return the reply unparsed; the others pass it through
 * firstObject and map the array's first object into a struct. A few helpers work locally only: the
 * upload hash, coordinate conversion, reverse geocoding and the locale tag.
 */
package com.welvizo.angelcare.http;

import android.content.Context;

import com.welvizo.angelcare.MyApplication;
import com.welvizo.angelcare.PrefConstant;
import com.welvizo.angelcare.caretarget.CareTargetDataStruct;
import com.welvizo.angelcare.definition.ApiAttr;
import com.welvizo.angelcare.definition.ApiUrl;
import com.welvizo.angelcare.event.eventDataStruct;
import com.welvizo.angelcare.newsinfo.newsInfoStruct;
import com.welvizo.angelcare.service.UpdateIntentService;
import com.welvizo.angelcare.struct.historyrecord.SosDataStruct;
import com.welvizo.angelcare.util.MapPosition;
import com.welvizo.angelcare.util.MapPositionUtil;
import com.welvizo.angelcare.util.Util;
import com.welvizo.angelcare_cn_kiss.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 直接向服务器请求（阻塞，须在工作线程中调用）的接口。
 * 所有请求都是POST到 PrefConstant.getAddress(ctx) + 路径，表单字段的值做URL编码；
 * 需要登录的请求带 userAccount（登录账号）、account（被看顾者账号）、data（hash）、timeStamp。
 * 回复是JSON数组，第一个对象的 "status" 为 "0" 表示成功，否则 "msg" 为错误码。
 * 请求失败时返回 ""（返回结构体的方法见各自说明），不抛出异常。
 */
public class ApiHandler {

	/**
	 * Tag for the MyApplication.log line that post writes for every request, including the raw
	 * reply.
	 */
	private static final String TAG = "ApiHandler";

	/*************************** 接口路径 ******************************/
	// 不需要登录（与 /AppLoginCN.html 一样在根路径下）
	// account → [{"status":"0","msg":"","duplicate":"0"}]，duplicate "0" 表示未被注册
	public static final String URL_CHECK_ACCOUNT = "/AppCheckAccount.html";
	// email → [{"status":"0","msg":"","duplicate":"0"}]
	public static final String URL_CHECK_EMAIL = "/AppCheckEmail.html";
	// account, realName, password, email, phone → [{"status":"0","msg":""}]
	public static final String URL_REGISTER = "/AppRegister.html";
	// account → [{"status":"0","msg":""}]
	public static final String URL_SEND_AUTH_MAIL = "/AppSendAuthMail.html";
	// email 或 account → [{"status":"0","msg":""}]
	public static final String URL_FORGET_PW = "/AppForgetPw.html";

	// 需要登录：userAccount, account, data, timeStamp（+ 各自的字段）
	// + type → [{"status":"0","msg":"","SysParameter":[{"id":{"itemNo":".."},"itemName":"..","itemNameCn":"..","itemNameJp":"..","itemNameEn":"..","value":".."}]}]
	public static final String URL_SYS_PARAMETER = "/API/AppGetSysParameter.html";
	// （无account）+ account, password 或 imei, regId → [{"status":"0","msg":"","list":[{"account","name","phone","type"}]}]
	public static final String URL_ADD_CARE_TARGET = "/API/AppAddCareTarget.html";
	// + regId → [{"status":"0","msg":""}]
	public static final String URL_DEL_CARE_TARGET = "/API/AppDelCareTarget.html";
	// + language → [{"status":"0","msg":"","Data":[{"name","startTime","endTime","detail","url"}]}]
	public static final String URL_NEWS_LIST = "/API/AppGetNewsList.html";
	// → [{"status":"0","msg":"","Data":[{"team","hour","min","week1".."week7","s_id","on_off"}]}]（week1 星期一 … week7 星期日，on_off "Y"/"N"）
	public static final String URL_GET_MEDIC_REMIND = "/API/AppGetMedicRemind.html";
	// + s_id, team, hour, min, week1..week7, on_off → [{"status":"0","msg":""}]
	public static final String URL_SET_MEDIC_REMIND = "/API/AppSetMedicRemind.html";
	// → [{"status":"0","msg":"","Data":[{"team","year","mon","day","hour","min","s_id","on_off"}]}]
	public static final String URL_GET_REVISIT_REMIND = "/API/AppGetRevisitRemind.html";
	// + s_id, team, year, mon, day, hour, min, on_off → [{"status":"0","msg":""}]
	public static final String URL_SET_REVISIT_REMIND = "/API/AppSetRevisitRemind.html";
	// + familyPicNum (1..3) → [{"status":"0","msg":""}]
	public static final String URL_DEL_FAMILY_PHOTO = "/API/AppDelFamilyPhoto.html";
	// + otherPicNum (1..3) → [{"status":"0","msg":""}]
	public static final String URL_DEL_OTHER_PIC = "/API/AppDelOtherPic.html";
	// 历史记录见 historyList，路径为 UpdateIntentService.URL_HISTORY_*

	/*************************** 不需要登录 ******************************/

	public static String checkAccountAvailable(Context ctx, String account) {
		// Returns the raw reply; the caller reads duplicate out of it.
		return post(ctx, URL_CHECK_ACCOUNT, "account", account);
	}

	public static String checkEmailAvailable(Context ctx, String email) {
		return post(ctx, URL_CHECK_EMAIL, "email", email);
	}

	public static String RegisterAccount(Context ctx, String account, String realName, String password,
			String email, String phone) {
		// All five values go through post's URL encoding, so a password containing & or = arrives
		// intact instead of splitting the form.
		return post(ctx, URL_REGISTER, "account", account, "realName", realName, "password", password,
				"email", email, "phone", phone);
	}

	/**
	 * 重新寄送账号验证信。返回服务器回复的status（"0" 为已寄出），失败为 ""。
	 */
	public static String SendAuthEmail(Context ctx, String account) {
		// firstObject gives null for "", so a network failure and an unparsable reply both come
		// back as "" rather than as a status.
		JSONObject obj = firstObject(post(ctx, URL_SEND_AUTH_MAIL, "account", account));
		return obj == null ? "" : obj.optString("status");
	}

	public static String FindPasswordBackByEMail(Context ctx, String email) {
		return post(ctx, URL_FORGET_PW, "email", email);
	}

	public static String FindPasswordBackByUserName(Context ctx, String account) {
		// Same path as the e-mail variant; only the key differs, and the raw reply is returned.
		return post(ctx, URL_FORGET_PW, "account", account);
	}

	/*************************** 需要登录 ******************************/

	/**
	 * 取系统参数列表，type 如 "timeZoneString"、"language"、"returnTime"、"gpsSync"、"fallConfig"、"geoRange"。
	 */
	public static String getSysParamList(Context ctx, String loginAccount, String account, String loginPw,
			String type) {
		// The raw JSON is returned unparsed; type selects which SysParameter list the server
		// sends.
		return postWithAuth(ctx, URL_SYS_PARAMETER, loginAccount, account, loginPw, "type", type);
	}

	/**
	 * 用被看顾者的账号和密码加入看顾名单。失败（无回复或回复无法解析）时返回null。
	 */
	public static CareTargetDataStruct AddCareTarge(Context ctx, String loginAccount, String loginPw,
			String targetAccount, String targetPw, String regId) {
		// Sends the auth fields by hand. Here account is the target's account, paired with its
		// password, and data is the hash of the login account and password with the timeStamp from
		// the same ApiAttr.
		ApiAttr attr = new ApiAttr(loginAccount, loginPw);
		return toCareTargetData(post(ctx, URL_ADD_CARE_TARGET, "userAccount", loginAccount,
				"data", attr.getHashData(), "timeStamp", attr.getTimeStamp(),
				"account", targetAccount, "password", targetPw, "regId", regId));
	}

	/**
	 * 用扫描到的手表IMEI加入看顾名单。失败时返回null。
	 */
	public static CareTargetDataStruct AddCareTarge(Context ctx, String loginAccount, String loginPw,
			String imei, String regId) {
		// Same as the overload above, but the target is identified by imei, so no account or
		// password field is sent.
		ApiAttr attr = new ApiAttr(loginAccount, loginPw);
		return toCareTargetData(post(ctx, URL_ADD_CARE_TARGET, "userAccount", loginAccount,
				"data", attr.getHashData(), "timeStamp", attr.getTimeStamp(),
				"imei", imei, "regId", regId));
	}

	public static CareTargetDataStruct RemoveCareTarge(Context ctx, String loginAccount, String loginPw,
			String targetAccount, String regId) {
		// loginPw is hashed with loginAccount, while targetAccount fills the account field.
		// Returns null when the reply is empty or unparsable.
		return toCareTargetData(postWithAuth(ctx, URL_DEL_CARE_TARGET, loginAccount, targetAccount, loginPw,
				"regId", regId));
	}

	/**
	 * 取新闻列表，不会返回null；失败时列表为空，status 为 "1"。
	 */
	public static newsInfoStruct getNewsInfoList(Context ctx, String loginAccount, String account, String loginPw) {
		List<newsInfoStruct.Data> list = new ArrayList<newsInfoStruct.Data>();
		// Resolved here because ctx.getString below needs a non-null Context; post resolves it
		// again harmlessly.
		ctx = context(ctx);
		JSONObject obj = firstObject(postWithAuth(ctx, URL_NEWS_LIST, loginAccount, account, loginPw,
				"language", ctx.getString(R.string.api_language_param)));
		// On failure the result is msg "01", status "1" and an empty list, so callers never
		// receive null.
		if (obj == null)
			return new newsInfoStruct("01", "1", list);
		JSONArray arr = obj.optJSONArray("Data");
		// A missing Data array gives an empty list, and entries that are not objects are skipped.
		for (int i = 0; arr != null && i < arr.length(); i++) {
			JSONObject item = arr.optJSONObject(i);
			if (item == null)
				continue;
			list.add(new newsInfoStruct.Data(item.optString("name"), item.optString("startTime"),
					item.optString("endTime"), item.optString("detail"), item.optString("url")));
		}
		// status is passed through as sent, so a non-zero status still returns whatever items Data
		// held.
		return new newsInfoStruct(obj.optString("msg"), obj.optString("status"), list);
	}

	public static String getMedicRemind(Context ctx, String loginAccount, String account, String loginPw) {
		// The reply uses the server's weekday order noted at URL_GET_MEDIC_REMIND, not the local
		// week1-is-Sunday order.
		return postWithAuth(ctx, URL_GET_MEDIC_REMIND, loginAccount, account, loginPw);
	}

	public static String getRevisitList(Context ctx, String loginAccount, String account, String loginPw) {
		return postWithAuth(ctx, URL_GET_REVISIT_REMIND, loginAccount, account, loginPw);
	}

	/**
	 * 上传一条用药提醒。本地 week1 是星期日，服务器 week1 是星期一、week7 是星期日。
	 */
	public static String updateMedicRemind(Context ctx, String loginAccount, String account, String loginPw,
			eventDataStruct.Data data) {
		// Weekdays are shifted: local week2..week7 (Monday..Saturday) go to server week1..week6,
		// and local week1 (Sunday) goes to server week7. For example, a Sunday-only reminder
		// (local week1 "1") is sent as week7=1 with week1..week6 "0".
		return postWithAuth(ctx, URL_SET_MEDIC_REMIND, loginAccount, account, loginPw,
				"s_id", String.valueOf(data.getsid()),
				"team", data.getTeam(),
				"hour", data.getHour(),
				"min", data.getMin(),
				"week1", data.week2,
				"week2", data.week3,
				"week3", data.week4,
				"week4", data.week5,
				"week5", data.week6,
				"week6", data.week7,
				"week7", data.week1,
				"on_off", data.isOn_off() ? "Y" : "N");
	}

	public static String updateRevisitRemind(Context ctx, String loginAccount, String account, String loginPw,
			eventDataStruct.Data data) {
		// Date fields are sent as the stored strings with no validation; on_off true becomes "Y"
		// and false becomes "N".
		return postWithAuth(ctx, URL_SET_REVISIT_REMIND, loginAccount, account, loginPw,
				"s_id", String.valueOf(data.getsid()),
				"team", data.getTeam(),
				"year", data.getYear(),
				"mon", data.getMon(),
				"day", data.getDay(),
				"hour", data.getHour(),
				"min", data.getMin(),
				"on_off", data.isOn_off() ? "Y" : "N");
	}

	public static String RemoveFamilyPic(Context ctx, String loginAccount, String loginPw, String account,
			String picNum) {
		// The parameter order here is loginPw before account, unlike the getters above; swapping
		// them would hash the wrong values.
		return postWithAuth(ctx, URL_DEL_FAMILY_PHOTO, loginAccount, account, loginPw, "familyPicNum", picNum);
	}

	public static String RemoveShowOffPic(Context ctx, String loginAccount, String loginPw, String account,
			String picNum) {
		return postWithAuth(ctx, URL_DEL_OTHER_PIC, loginAccount, account, loginPw, "otherPicNum", picNum);
	}

	/**
	 * 取被看顾者的历史记录，登录账号和密码取自上次登录。
	 * state：0 SOS，1 跌倒，2 通话，3 离家，4 活动（不动），5 电子围栏搜索，6 电子围栏。
	 * 回复 [{"status":"0","msg":"","From":"..","To":"..","Data":[{...}]}]，Data 各项的键：
	 * longitude, latitude, WifiLongitude, WifiLatitude, _points, place, datatime, note,
	 * station_radius, location_type, createTime；通话记录（state 2）为 start_time, end_time, duration。
	 * 无回复或回复无法解析时返回null。
	 */
	public static SosDataStruct historyList(Context ctx, String account, int state) {
		// Any state outside 0..6 returns null before any request is made.
		String path;
		switch (state) {
		case 0:
			path = UpdateIntentService.URL_HISTORY_SOS;
			break;
		case 1:
			path = UpdateIntentService.URL_HISTORY_FALL;
			break;
		case 2:
			path = UpdateIntentService.URL_HISTORY_CALL;
			break;
		case 3:
			path = UpdateIntentService.URL_HISTORY_LEAVE;
			break;
		case 4:
			path = UpdateIntentService.URL_HISTORY_ACTIVITY;
			break;
		case 5:
			path = UpdateIntentService.URL_HISTORY_GEOFENCE_SEARCH;
			break;
		case 6:
			path = UpdateIntentService.URL_HISTORY_GEOFENCE;
			break;
		default:
			return null;
		}
		// Credentials come from the last login stored in preferences, not from arguments.
		ctx = context(ctx);
		JSONObject obj = firstObject(postWithAuth(ctx, path, PrefConstant.getLastLoginAccount(ctx), account,
				PrefConstant.getLastLoginPw(ctx)));
		if (obj == null)
			return null;
		// status is normalised next: a non-numeric or missing status (optString gives "") becomes
		// "1", so the struct's status always parses as an integer.
		String status = obj.optString("status");
		try {
			Integer.valueOf(status);
		} catch (NumberFormatException e) {
			status = "1";
		}
		List<SosDataStruct.Data> list = new ArrayList<SosDataStruct.Data>();
		JSONArray arr = obj.optJSONArray("Data");
		for (int i = 0; arr != null && i < arr.length(); i++) {
			JSONObject item = arr.optJSONObject(i);
			if (item == null)
				continue;
			// Call records reuse the location struct: start_time fills the longitude slot,
			// duration the latitude slot and end_time the datatime slot. The Wi-Fi and points
			// slots stay empty, with radius and type "0".
			if (state == 2) {
				list.add(new SosDataStruct.Data(item.optString("start_time"), item.optString("duration"), "", "", "",
						item.optString("place"), item.optString("end_time"), item.optString("note"), "0", "0",
						item.optString("createTime")));
			} else {
				// station_radius and location_type default to "0" when absent; any other missing
				// key gives "" through optString.
				list.add(new SosDataStruct.Data(item.optString("longitude"), item.optString("latitude"),
						item.optString("WifiLongitude"), item.optString("WifiLatitude"), item.optString("_points"),
						item.optString("place"), item.optString("datatime"), item.optString("note"),
						item.optString("station_radius", "0"), item.optString("location_type", "0"),
						item.optString("createTime")));
			}
		}
		return new SosDataStruct(obj.optString("msg"), status, obj.optString("From"), obj.optString("To"), list);
	}

	/*************************** 本地计算 ******************************/

	/**
	 * 与 ApiAttr 相同的hash：hash = sha256(account + pw + 时间戳)。
	 * posttimestamp 是时间戳原文（空格不替换，multipart 字段不做URL解码），
	 * boundary 是multipart分隔线的后缀。
	 */
	public static HashMap<String, String> hashCodeForUrl(String account, String pw) {
		// One ApiAttr supplies both the hash and the timestamp, so the two always belong together.
		ApiAttr attr = new ApiAttr(account, pw);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("hash", attr.getHashData());
		// ApiAttr's timestamp carries spaces as %20 for form posts. Multipart fields are not
		// URL-decoded, so the spaces are restored here.
		map.put("posttimestamp", attr.getTimeStamp().replace("%20", " "));
		// The current millisecond count as a string; two calls within the same millisecond would
		// get the same boundary.
		map.put("boundary", String.valueOf(System.currentTimeMillis()));
		return map;
	}

	/**
	 * 百度坐标（BD-09）转GPS坐标（WGS-84），返回 {"Lat":..,"Lng":..}。
	 */
	public static JSONObject getBd2toWgs(Context ctx, double lat, double lon) {
		// Conversion is done locally by MapPositionUtil; no request is made.
		MapPosition position = MapPositionUtil.bd09_To_Gps84(lat, lon);
		JSONObject obj = new JSONObject();
		try {
			// Both coordinates are stored as strings, so readers must use getString or parse them.
			obj.put("Lat", String.valueOf(position.getLat()));
			obj.put("Lng", String.valueOf(position.getLon()));
		} catch (JSONException e) {
			if (MyApplication.inDebug)
				e.printStackTrace();
		}
		return obj;
	}

	/**
	 * 由经纬度反查地址（系统的Geocoder）。查不到地址时返回 ""，不会返回null。
	 */
	public static String getGoogleQueryReturnAddress(Context ctx, double lat, double lon) {
		// Passes lon before lat, the reverse of this method's own parameter order.
		String address = Util.getAddressByLocation(context(ctx), lon, lat, 1);
		return address == null ? "" : address;
	}

	public static String getBaiduQueryReturnAddress(Context ctx, double lat, double lon) {
		// Delegates to the same Geocoder lookup; no Baidu service is called.
		return getGoogleQueryReturnAddress(ctx, lat, lon);
	}

	/**
	 * 手机的语言与地区，如 "zh-CN"、"en-US"；没有地区时只有语言。
	 */
	public static String getLocaleLanguage() {
		Locale locale = Locale.getDefault();
		String country = locale.getCountry();
		// getCountry returns "" for a locale with no region, giving e.g. "fr" instead of "fr-".
		return country.equals("") ? locale.getLanguage() : locale.getLanguage() + "-" + country;
	}

	/*************************** 内部 ******************************/

	private static Context context(Context ctx) {
		// Falls back to the application context so callers may pass null; every request path goes
		// through here.
		return ctx != null ? ctx : MyApplication.getAppContext();
	}

	private static String postWithAuth(Context ctx, String path, String loginAccount, String account,
			String loginPw, String... extra) {
		ApiAttr attr = new ApiAttr(loginAccount, loginPw);
		// Eight slots for the four fixed auth pairs, followed by the caller's pairs copied in
		// order.
		String[] param = new String[8 + extra.length];
		param[0] = "userAccount";
		param[1] = loginAccount;
		param[2] = "account";
		param[3] = account;
		param[4] = "data";
		param[5] = attr.getHashData();
		param[6] = "timeStamp";
		param[7] = attr.getTimeStamp();
		System.arraycopy(extra, 0, param, 8, extra.length);
		return post(ctx, path, param);
	}

	/**
	 * param 为键、值交替。值做URL编码，只有 timeStamp 原样发送（ApiAttr已把空格换成%20）。
	 */
	private static String post(Context ctx, String path, String... param) {
		try {
			ctx = context(ctx);
			// Odd indexes hold values and the key before each decides the encoding. Keys are never
			// encoded and null values become "". For example {"account","a b"} becomes
			// {"account","a+b"}, since URLEncoder turns a space into '+'.
			String[] encoded = new String[param.length];
			for (int i = 0; i < param.length; i++) {
				String value = param[i] == null ? "" : param[i];
				// timeStamp is skipped because ApiAttr already wrote its spaces as %20; encoding
				// it again would turn each % into %25.
				if (i % 2 == 1 && !param[i - 1].equals("timeStamp"))
					value = URLEncoder.encode(value, "UTF-8");
				encoded[i] = value;
			}
			// The timeout preference is in seconds and is converted to milliseconds here; the
			// encoded pairs are handed to ApiUrl.getPostContent to form the post content.
			String result = Util.doPost(null, PrefConstant.getAddress(ctx) + path,
					ApiUrl.getPostContent(encoded), PrefConstant.getConnectTimeoutSecond(ctx) * 1000);
			MyApplication.log(TAG, path + " result=[" + result + "]");
			// A null reply becomes "", so "" is the single failure value callers check for.
			return result == null ? "" : result;
		} catch (Exception e) {
			// Any exception thrown while encoding or posting lands here; the stack trace is
			// printed only in debug builds, and the caller just gets "".
			if (MyApplication.inDebug)
				e.printStackTrace();
			return "";
		}
	}

	/**
	 * 回复JSON数组的第一个对象，无法解析时为null。
	 */
	private static JSONObject firstObject(String result) {
		try {
			// Only index 0 is read. "", a JSON object instead of an array, or an empty array all
			// throw JSONException and give null.
			return new JSONArray(result).getJSONObject(0);
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * 回复转为 CareTargetDataStruct。出错时 msg 须是数字（调用者用 Integer.valueOf 读取），
	 * 不是数字的错误码当作 "99"。
	 */
	private static CareTargetDataStruct toCareTargetData(String result) {
		JSONObject obj = firstObject(result);
		if (obj == null)
			return null;
		String status = obj.optString("status");
		String msg = obj.optString("msg");
		// When status is "0", msg is kept as is. Otherwise a non-numeric msg is replaced: status
		// "1" with msg "E12" or "" gives "99", while msg "12" stays "12".
		if (!status.equals("0") && !msg.matches("\\d+"))
			msg = "99";
		List<CareTargetDataStruct.list> list = new ArrayList<CareTargetDataStruct.list>();
		JSONArray arr = obj.optJSONArray("list");
		for (int i = 0; arr != null && i < arr.length(); i++) {
			JSONObject item = arr.optJSONObject(i);
			if (item == null)
				continue;
			// type defaults to "1" when an entry has no type key; the other fields default to "".
			list.add(new CareTargetDataStruct.list(item.optString("account"), item.optString("name"),
					item.optString("phone"), item.optString("type", "1")));
		}
		return new CareTargetDataStruct(msg, status, list);
	}
}
