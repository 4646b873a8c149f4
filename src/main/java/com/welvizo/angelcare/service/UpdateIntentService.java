/*
 * Runs the app's server synchronisation on the IntentService worker thread, handling one intent at
 * a time in one of two modes chosen by the KEY_EDIT extra. Edit requests post form fields, upload
 * a recompressed photo or delete a photo, and the server's reply becomes a finish or error
 * broadcast. Fetch requests are packed into an UpdateData and run by updateData, which writes the
 * reply to a per-account cache file, inserts it as database rows or downloads it as an image. Most
 * HTTP calls go through doPost, which also sends progress broadcasts and copies each reply into a
 * static field. The send* helpers all broadcast on ACTION_FOREGROUND with a return-type code and
 * receiverPermission, stay silent when the per-intent dontNotifyUser flag is set, and a fetch that
 * succeeds is removed from the database's pending update list.
 */
package com.welvizo.angelcare.service;

import android.app.IntentService;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import com.baidu.push.example.MyPushMessageReceiver;
import com.welvizo.angelcare.Gooson;
import com.welvizo.angelcare.MyApplication;
import com.welvizo.angelcare.PrefConstant;
import com.welvizo.angelcare.db.Db;
import com.welvizo.angelcare.db.data.BloodGlucose;
import com.welvizo.angelcare.db.data.BloodOxygen;
import com.welvizo.angelcare.db.data.BloodPressure;
import com.welvizo.angelcare.db.data.Pedometer;
import com.welvizo.angelcare.db.data.UpdateData;
import com.welvizo.angelcare.db.data.WeightFat;
import com.welvizo.angelcare.definition.ApiUrl;
import com.welvizo.angelcare.http.ApiHandler;
import com.welvizo.angelcare.util.BitmapHandler;
import com.welvizo.angelcare.util.GMTHandler;
import com.welvizo.angelcare.util.Util;
import com.welvizo.angelcare_cn_kiss.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * usage<br>
 *<code>
 * Intent it = new Intent(mContext, UpdateIntentService.class);<br>
 * it.putExtra(UpdateIntentService.KEY_ACTION, UpdateIntentService.UPDATE_USER_INFO);<br>
 * it.putExtra(UpdateIntentService.KEY_ACCOUNT, usr);<br>
 * mContext.startService(it);<br>
 *<code>
 *
 */
public class UpdateIntentService extends IntentService {
    public static final String TAG = "UpdateIntentService";
    /**
     * Action of every progress, finish, error and response-error broadcast sent by the send*
     * helpers. Receivers tell these apart by the KEY_RETURN_TYPE extra, not by the action. The
     * show-off photo results use their own action strings instead.
     */
    public final static String ACTION_FOREGROUND	= "forground";
    /**
     * Pattern that turns the start and end millisecond extras into the "Start"/"End" or
     * "PrStartTime"/"PrEndTime" fields. SimpleDateFormat formats in the device's default time
     * zone, so the same instant can give a different text on a device set to another zone. For
     * example, half past one in the morning local time becomes that local date followed by
     * "01:30".
     */
    public final static String API_DATE_TIME_FORMAT	= "yyyy-MM-dd HH:mm";
    /**
     * Carries the request code. When KEY_EDIT is true the code is matched in onHandleIntent's edit
     * switch; otherwise it becomes UpdateData's update type and is matched in updateData. The
     * EDIT_* and UPDATE_* constants below share one numbering in which no two constants have the
     * same value. A missing extra reads as 0, and no case matches 0.
     */
    public final static String KEY_ACTION		= "action";
    public final static String KEY_UPDATE_TYPE	= "type";
    /**
     * Chooses between the two modes of onHandleIntent. True sends a change, a photo upload or a
     * photo deletion. False, or a missing extra, runs a fetch through updateData.
     */
    public final static String KEY_EDIT			= "edit";
    /**
     * The send* helpers write the bare literals 0 to 3 under this key. These equal
     * RETURN_PROGRESS, RETURN_UPDATE_FINISH, RETURN_UPDATE_ERROR and RETURN_UPDATE_RESPONSE_ERROR,
     * so the literals and the constants must be changed together.
     */
    public final static String KEY_RETURN_TYPE	= "return_type";
    /**
     * Progress pair, sent only with return type 0. doPost sends 1 of 10 before writing, then
     * characters read so far against the reported content length, and finally 0 of 0. uploadPic
     * sends bytes written against the size of the compressed image.
     */
    public final static String KEY_NOW			= "now";
    public final static String KEY_TOTAL		= "total";
    /**
     * Same text as the literal "message" key under which the error helpers put the error code or
     * HTTP status, so a receiver can read that value through this constant.
     */
    public final static String KEY_MSG			= "message";
    public final static String KEY_ACCOUNT		= "account";
    public final static String KEY_UPDATE_FROM_WIFI_STSTE = "wificonnect";
    /**
     * GKey id and JSON payload for the requests that post GKeyId, TimeStamp, DataHash and
     * AppDataJson instead of the account fields. On the fetch path both are copied into
     * UpdateData.
     */
    public final static String KEY_Gkey_Id		= "Gkey";
    public final static String KEY_App_Data_Json= "json";
    /**
     * The time stamp and hash are forwarded exactly as the caller supplied them, as "timeStamp"
     * and "data", or as "TimeStamp" and "DataHash" for GKey requests. Photo uploads ignore them
     * and compute their own through ApiHandler.hashCodeForUrl.
     */
    public final static String KEY_TIME_STAMP	= "timestamp";
    public final static String KEY_HASH_DATA	= "hash";
    /**
     * Account of the signed-in user, sent as "userAccount". KEY_ACCOUNT instead names the account
     * whose data is read or changed; that account also keys the cache files and the broadcasts.
     */
    public final static String KEY_LOGIN_ACCOUNT= "login_account";
    /**
     * Only copied into UpdateData on the fetch path. The request URLs themselves come from the
     * constants below.
     */
    public final static String KEY_URL			= "url";
    /**
     * Like KEY_URL, this is only stored in UpdateData; no request built here sends it.
     */
    public final static String KEY_UUID			= "uuid";
    /**
     * Read into dontNotifyUser at the top of onHandleIntent, which silences the send* helpers for
     * the whole intent. On the fetch path it is read again to skip the final finish broadcast.
     */
    public final static String KEY_NOT_NOTIFY_USER   = "no_notify";
    public final static String KEY_USER_LOGOUT   = "userLogout";

    /**
     * Extras of EDIT_MY_ACCOUNT and EDIT_MY_PW, posted as "name", "email", "phone", "pwOld" and
     * "pwNew".
     */
    public final static String KEY_MYACC_NAME	= "my_name";
    public final static String KEY_MYACC_PHONE	= "my_phone";
    public final static String KEY_MYACC_EMAIL	= "my_email";
    public final static String KEY_PW_OLD		= "pw_old";
    public final static String KEY_PW_NEW		= "pw_new";
    /**
     * In the user-info edit, only the phone is URL-encoded before posting. The numbered name and
     * phone keys below fill either the SOS slots or the family slots, depending on the request
     * code.
     */
    public final static String KEY_EDIT_NAME	= "edit_name";
    public final static String KEY_EDIT_GENDER	= "edit_gender";
    public final static String KEY_EDIT_ADDRESS = "edit_ader";
    public final static String KEY_EDIT_PHONE	= "edit_phone";
    public final static String KEY_EDIT_TELECON	= "edit_telec";
    public final static String KEY_EDIT_NAME_1	= "edit_n1";
    public final static String KEY_EDIT_NAME_2	= "edit_n2";
    public final static String KEY_EDIT_NAME_3	= "edit_n3";
    public final static String KEY_EDIT_PHONE_1	= "edit_sp1";
    public final static String KEY_EDIT_PHONE_2	= "edit_sp2";
    public final static String KEY_EDIT_PHONE_3	= "edit_sp3";
    /**
     * Paths of local image files to upload. Each EDIT_*_PHOTO code reads only its own key. The
     * path must be present, because a File is built from it before the existence check.
     */
    public final static String KEY_USER_PHOTO_PATH	= "edit_photo_path";
    public final static String KEY_FAMILY_1_PHOTO_PATH = "edit_family_1_path";
    public final static String KEY_FAMILY_2_PHOTO_PATH = "edit_family_2_path";
    public final static String KEY_FAMILY_3_PHOTO_PATH = "edit_family_3_path";
    public final static String KEY_SHOWOFF_1_PHOTO_PATH = "edit_showoff_1_path";
    public final static String KEY_SHOWOFF_2_PHOTO_PATH = "edit_showoff_2_path";
    public final static String KEY_SHOWOFF_3_PHOTO_PATH = "edit_showoff_3_path";

    /*----- warm setting -----*/
    // measure
    public final static String KEY_EDIT_BPS_UP	= "edit_bps_u";
    public final static String KEY_EDIT_BPS_DOWN= "edit_bps_d";
    public final static String KEY_EDIT_BPD_UP	= "edit_bpd_u";
    public final static String KEY_EDIT_BPD_DOWN= "edit_bpd_d";
    public final static String KEY_EDIT_BO_UP	= "edit_bo_u";
    public final static String KEY_EDIT_BO_DOWN	= "edit_bo_d";
    /**
     * Blood-glucose limits before meals, after meals and at bed time, plus the three meal windows.
     * EDIT_WARM_MEASURE_SETTING_BG sends all twelve values as one request.
     */
    public final static String KEY_EDIT_BEFORE_MEAL_UP
    	= "edit_b_m_u";
    public final static String KEY_EDIT_BEFORE_MEAL_DOWN
		= "edit_b_m_d";
    public final static String KEY_EDIT_AFTER_MEAL_UP
		= "edit_a_m_u";
    public final static String KEY_EDIT_AFTER_MEAL_DOWN
		= "edit_a_m_d";
    public final static String KEY_EDIT_BEFORE_SLEEP_UP
		= "edit_b_s_u";
    public final static String KEY_EDIT_BEFORE_SLEEP_DOWN
		= "edit_b_s_d";
    public final static String KEY_EDIT_BREAKFAST_S
		= "edit_b_s";
    public final static String KEY_EDIT_BREAKFAST_E
		= "edit_b_e";
    public final static String KEY_EDIT_LUNCH_S
		= "edit_l_s";
    public final static String KEY_EDIT_LUNCH_E
		= "edit_l_e";
    public final static String KEY_EDIT_DINNER_S
		= "edit_d_s";
    public final static String KEY_EDIT_DINNER_E
		= "edit_d_e";
    /**
     * Weight settings. KEY_EDIT_WT_WTT is sent as "weightT" and KEY_EDIT_WT_FATT as "bodyfatT",
     * next to the plain "weight" and "bodyfat" values.
     */
    public final static String KEY_EDIT_WT_YEAR
		= "edit_w_y";
    public final static String KEY_EDIT_WT_GENDER
		= "edit_w_g";
    public final static String KEY_EDIT_WT_HEIGHT
		= "edit_w_h";
    public final static String KEY_EDIT_WT_WT
		= "edit_w_w";
    public final static String KEY_EDIT_WT_FAT
		= "edit_w_f";
    public final static String KEY_EDIT_WT_FATT
		= "edit_w_b";
    public final static String KEY_EDIT_WT_WTT
		= "edit_w_w_t";
    /**
     * Sport targets, posted as "StepCount", "Distance" and "StepRange" by
     * EDIT_WARM_MEASURE_SETTING_SPORT.
     */
    public final static String KEY_EDIT_SPORT_TARGET_STEPCOUNT
		= "edit_sport_t_count";
    public final static String KEY_EDIT_SPORT_TARGET_DISTANCE
		= "edit_sport_t_dist";
    public final static String KEY_EDIT_SPORT_STEPRANGE
		= "edit_sport_step";
    // hardware
    public final static String KEY_EDIT_HARDWARE_TYPE
		= "edit_hd_type";
    public final static String KEY_EDIT_HARDWARE_VALUE
		= "edit_hd_value";
    // call
    public final static String KEY_EDIT_CALL_TYPE
		= "edit_call_type";
    public final static String KEY_EDIT_CALL_VALUE
		= "edit_call_value";
	// fall
    public final static String KEY_EDIT_FALL_SWITCHON
		= "edit_fall_switch";
    /**
     * The fall phones are passed through URLEncoder before posting, so each must be present. The
     * switch and the level are sent as given.
     */
    public final static String KEY_EDIT_FALL_LEVEL
		= "edit_fall_level";
    public final static String KEY_EDIT_FALL_PHONE1
		= "edit_fall_p1";
    public final static String KEY_EDIT_FALL_PHONE2
		= "edit_fall_p2";
    public final static String KEY_EDIT_FALL_PHONE3
		= "edit_fall_p3";
	// leave home
    public final static String KEY_EDIT_LEAVE_RANGE
    	= "edit_leave_range";
    /**
     * Leave-home area and schedule. The range is sent as "radius", and T1 to T7 as "t1" to "t7".
     */
    public final static String KEY_EDIT_LEAVE_LONGITUDE
    	= "edit_leave_longi";
    public final static String KEY_EDIT_LEAVE_LATITUDE
    	= "edit_leave_latit";
    public final static String KEY_EDIT_LEAVE_ADDRESS
    	= "edit_leave_address";
    public final static String KEY_EDIT_LEAVE_NUMBER
		= "edit_leave_number";
    public final static String KEY_EDIT_LEAVE_START
		= "edit_leave_start";
    public final static String KEY_EDIT_LEAVE_END
    	= "edit_leave_end";
    public final static String KEY_EDIT_LEAVE_T1
		= "edit_leave_t1";
    public final static String KEY_EDIT_LEAVE_T2
		= "edit_leave_t2";
    public final static String KEY_EDIT_LEAVE_T3
		= "edit_leave_t3";
    public final static String KEY_EDIT_LEAVE_T4
		= "edit_leave_t4";
    public final static String KEY_EDIT_LEAVE_T5
		= "edit_leave_t5";
    public final static String KEY_EDIT_LEAVE_T6
		= "edit_leave_t6";
    public final static String KEY_EDIT_LEAVE_T7
		= "edit_leave_t7";
	//Geo Fence
    public final static String KEY_EDIT_FENCE_NO
    	= "edit_fence_no";
    /**
     * Geo-fence fields. "no" alone identifies the fence to delete, while an edit also sends the
     * title, time window, week, marker points and enable flag.
     */
    public final static String KEY_EDIT_FENCE_TITLE
		= "edit_fence_name";
    public final static String KEY_EDIT_FENCE_START
		= "edit_fence_start";
    public final static String KEY_EDIT_FENCE_END
    	= "edit_fence_end";
    public final static String KEY_EDIT_FENCE_WEEK
		= "edit_fence_week";
    public final static String KEY_EDIT_FENCE_MARKERS
		= "edit_fence_markers";
    public final static String KEY_EDIT_FENCE_ENABLE
		= "edit_fence_enable";
    //時間追蹤控制
    public final static String KEY_MEASURE_TIME_START
    	= "time_start";   
    /**
     * Millisecond bounds read with getLongExtra, defaulting to 0. A bound that is not above 0 is
     * sent as an empty string, so leaving both out requests no range. Only the BP, BO, pedometer,
     * weight and geo-fence search requests use both bounds; the active-area search uses only the
     * start.
     */
    public final static String KEY_MEASURE_TIME_END
    	= "time_end";   

    // broadcast return types
    public final static int RETURN_PROGRESS				= 0;
    public final static int RETURN_UPDATE_FINISH		= 1;
    public final static int RETURN_UPDATE_ERROR			= 2;
    /**
     * Sent only when the server answers with an HTTP status other than 200. The status goes as
     * text under "message", for example "500".
     */
    public final static int RETURN_UPDATE_RESPONSE_ERROR= 3;

    // measure
    public final static int EDIT_MY_ACCOUNT		= 2;
    /**
     * Codes handled when KEY_EDIT is true. A few update-group codes are also matched on the edit
     * path: USER_LOGOUT, USER_NOTIFY, UPDATE_VS and UPDATE_WARM_MEASURE_SETTING_UR.
     */
    public final static int EDIT_MY_PW			= 3;
    public final static int EDIT_USER_INFO		= 14;
    public final static int EDIT_USER_SOS_PHONE	= 15;
    public final static int EDIT_USER_FAMILY_PHONE=16;
    /**
     * The photo codes 18 to 20 and 47 to 49 also serve as the "delete_id" values of DELETE_PHOTO.
     * There, 18 to 20 select family slots 1 to 3, and 47 to 49 select show-off slots 1 to 3.
     */
    public final static int EDIT_USER_PHOTO		= 17;
    public final static int EDIT_FAMILY_1_PHOTO	= 18;
    public final static int EDIT_FAMILY_2_PHOTO	= 19;
    public final static int EDIT_FAMILY_3_PHOTO	= 20;
    public final static int EDIT_WARM_MEASURE_SETTING_BP
    											= 30;
    public final static int EDIT_WARM_MEASURE_SETTING_BG
												= 32;
    public final static int EDIT_WARM_MEASURE_SETTING_BO
    											= 34;
    public final static int EDIT_WARM_MEASURE_SETTING_WT
												= 36;
    public final static int EDIT_WARM_MEASURE_SETTING_SPORT
												= 38;
    public final static int EDIT_WARM_SETTING_HARDWARE
    											= 40;
    public final static int EDIT_WARM_SETTING_CALL
    											= 42;
    public final static int EDIT_WARM_SETTING_FALL
    											= 44;
    public final static int EDIT_WARM_SETTING_LEAVEHOME
    											= 45;
    public final static int EDIT_SHOW_OFF_1_PHOTO	= 47;
    public final static int EDIT_SHOW_OFF_2_PHOTO	= 48;
    public final static int EDIT_SHOW_OFF_3_PHOTO	= 49;
    public final static int DELETE_PHOTO			= 50;
    public final static int EDIT_WARM_SETTING_GEO_FENCE
    											= 52;
    public final static int DEL_WARM_SETTING_GEO_FENCE
    											= 53;
    public final static int EDIT_WARM_SETTING_TRACKING_WITH_INTERVAL
    											= 54;
    public final static int EDIT_WARM_MEASURE_SETTING_SPORT_TIME = 56;
    public final static int EDIT_OWN_POSITION	        = 61;
    public final static int DELETE_OWN_POSITION	        = 62;
    //measure //symptoms 
    public final static int GCARE_GET_SETTING_WALKING = 64;
    
    
    /**
     * Codes handled by updateData when KEY_EDIT is false. Codes without a case there, such as the
     * message codes, make updateData return false, so their pending records are not removed.
     */
    public final static int UPDATE_MY_ACCOUNT	=	1;
    public final static int UPDATE_MSG_SYSTEM	=	7;
    public final static int UPDATE_MSG_SAFE		=	6;
    public final static int UPDATE_MSG_PERSON	=	5;
    public final static int UPDATE_MSG_PERSON_READTIME	=	8;
    public final static int UPDATE_MSG_SAFE_READTIME	=	9;
    public final static int UPDATE_MSG_SYSTEM_READTIME	=	10;
    /**
     * Although listed with the update codes, these two are handled on the edit path. Both clear
     * the notification preference and then post to the logout URL.
     */
    public final static int USER_LOGOUT			=	4;
    public final static int USER_NOTIFY			=	401;
    public final static int UPDATE_USER_INFO	=	11;
    public final static int UPDATE_USER_INFO_ICON=	12;
    public final static int UPDATE_USER_PHONE	= 	13;
    public final static int UPDATE_BP			=	22;
    public final static int UPDATE_BG			=	23;
    public final static int UPDATE_BO			=	24;
    public final static int UPDATE_PEDOMETER	=	25;
    public final static int UPDATE_WT			=	26;
    public final static int UPDATE_POSITION_RESCUE = 27;
    public final static int UPDATE_OWN_POSITION =	60;
    public final static int UPDATE_ACTIVE_AREA	= 	28;
    public final static int UPDATE_ACTIVE_AREA_SEARCH	= 58;
    public final static int UPDATE_DEVICE_STATUS= 	21;
    public final static int UPDATE_WARM_MEASURE_SETTING_BP
    										=	29;
    public final static int UPDATE_WARM_MEASURE_SETTING_BG
												=	31;
    public final static int UPDATE_WARM_MEASURE_SETTING_BO
												=	33;
    public final static int UPDATE_WARM_MEASURE_SETTING_WT
												=	35;
    public final static int UPDATE_WARM_MEASURE_SETTING_SPORT
												=	37;
    public final static int UPDATE_WARM_SETTING_HARDWARE
    											=	39;
    public final static int UPDATE_WARM_SETTING_CALL
    											=	41;
    public final static int UPDATE_WARM_SETTING_FALL
    											=	43;
    public final static int UPDATE_WARM_SETTING_LEAVEHOME
    											=	67;
    public final static int UPDATE_SHOWOFF		=	46;
    public final static int UPDATE_WARM_SETTING_GEO_FENCE = 51;
    public final static int UPDATE_WARM_SETTING_TRACKING_WITH_INTERVAL
    											=	55;
    public final static int UPDATE_WARM_SETTING_HARDWARE_VOICEMAIL
    											=	57;
    public final static int UPDATE_WARM_SETTING_GEO_FENCE_SEARCH = 59;
    //measure //symptoms
    public final static int UPDATE_VS = 63;
    /**
     * EC and UR fetches post the GKey fields rather than the account fields. UR is also matched on
     * the edit path when KEY_EDIT is true.
     */
    public final static int UPDATE_WARM_MEASURE_SETTING_EC = 65;
    public final static int UPDATE_WARM_MEASURE_SETTING_UR = 66;

    
    public final static String URL_MSG_SYSTEM	= "/API/getAopLog.html";
    public final static String URL_MSG_SAFE		= "/API/AppGetMsgSafe.html";
    public final static String URL_MSG_PERSON	= "/API/AppGetPersonSMS.html";
    public final static String URL_SET_MSG_READ_TIME
    											= "/API/AppSetMsgReadTime.html";

    public final static String URL_HISTORY_SOS = "/API/AppGetHistorySos.html";
    public final static String URL_HISTORY_FALL = "/API/AppGetHistoryFall.html";
    public final static String URL_HISTORY_LEAVE
    											= "/API/AppGetHistoryLeaveHome.html";
    public final static String URL_HISTORY_CALL = "/API/AppGetHistoryCall.html";
    public final static String URL_HISTORY_ACTIVITY
    											= "/API/AppGetHistoryNonmovement.html";
    public final static String URL_HISTORY_GEOFENCE
    											= "/API/AppGetHistoryGeoFence.html";
    public final static String URL_HISTORY_GEOFENCE_SEARCH
    											= "/API/AppSearchGeofence.html";

    /**
     * Prefixes of the cache file names. The fetch path appends the target account, so each account
     * gets its own files. The my-account cache is the exception: it appends the signed-in user's
     * account.
     */
    public final static String FILE_NAME_INFO			= "info_";//如info_aaaa
    public final static String FILE_NAME_INFO_ICON		= "info_icon_";//如info_icon_aaaa
    public final static String FILE_NAME_USER_PHONE		= "userphone_"; // userphone_aaaa
    public final static String FILE_NAME_POSITION_RESCUE = "position_"; // position_aaaa
    public final static String FILE_NAME_OWN_POSITION = "own_position_"; // own_position_aaaa
    public final static String FILE_NAME_ACTIVE_AREA	= "activearea_";// activearea_aaaa
    public final static String FILE_NAME_ACTIVE_AREA_SEARCH	= "activearea_search_";// activearea_search_aaaa
    public final static String FILE_NAME_STATUS			= "status_"; //status_aaaa
    public final static String FILE_NAME_MEDICINE		= "revisit_";
    public final static String FILE_NAME_REVISIT		= "medicine_";
    public final static String FILE_NAME_MSG_SAFE		= "msg_safe_";
    public final static String FILE_NAME_MY_ACCOUNT	= "myacc_";
    public final static String FILE_NAME_MEASURE_SETTING_BP
    									= "warm_setting_bp_";
    public final static String FILE_NAME_MEASURE_SETTING_BG
										= "warm_setting_bg_";
    public final static String FILE_NAME_MEASURE_SETTING_BO
										= "warm_setting_bo_";
    public final static String FILE_NAME_MEASURE_SETTING_WT
										= "warm_setting_wt_";
    public final static String FILE_NAME_MEASURE_SETTING_SPORT
										= "warm_setting_sport_";
    public final static String FILE_NAME_MEASURE_SETTING_SPORT_TIME
										= "warm_setting_sport_time_";
    public final static String FILE_NAME_SETTING_HARDWARE
    									= "warm_setting_hardware_";
    public final static String FILE_NAME_SETTING_HARDWARE_VOICEMAIL
    								= "warm_setting_hardware_voicemail_";
    public final static String FILE_NAME_SETTING_CALL
    									= "warm_setting_call_";
    public final static String FILE_NAME_SETTING_FALL
    									= "warm_setting_fall_";
    public final static String FILE_NAME_SETTING_LEAVEHOME
    									= "warm_setting_leavehome_";
    public final static String FILE_NAME_SETTING_TRACKING
								        = "warm_setting_tracking_";
    /**
     * Both the geo-fence fetch and the geo-fence search write to this file, so it holds whichever
     * reply arrived last.
     */
    public final static String FILE_NAME_SETTING_GEO_FENCT
											= "warm_setting_geo_fence_";
    //measure //symptoms
    public final static String FILE_NAME_MEASURE_VS                       = "MEASURE_vs_";
    public final static String FILE_NAME_GCARE_GET_SETTING_WALKING        = "GET_SETTING_WALKING_vs_";
    public final static String FILE_NAME_MEASURE_SETTING_EC               = "warm_setting_ec_";
    public final static String FILE_NAME_MEASURE_SETTING_UR               = "warm_setting_ur_";
    /**
     * Passed to every sendBroadcast call here, so only receivers holding this permission get
     * progress, result and show-off broadcasts.
     */
    private final static String receiverPermission = "com.android.permission.RECV_GUIDER_CN";
    
    /**
     * Endpoint paths. Each is appended to PrefConstant.getAddress at the moment the request is
     * built.
     */
    public final String URL_UPDATE_USER_INFO	= "/API/AppGetMember.html";
    public final String URL_EDIT_USER_INFO		= "/API/AppEditMember.html";
    public final String URL_UPDATE_USER_PHONE	= "/API/AppGetMemberPhone.html";
    public final String URL_EDIT_USER_PHONE	= "/API/AppEditMemberPhone.html";
    public final String URL_POSITION_RESCUE	= "/API/AppGetSOSLocation.html";
    public final String URL_OWN_POSITION	= "/API/AppGetMemberWifi.html";
    public final String URL_EDIT_OWN_POSITION	= "/API/AppSetMemberWifi.html";
    public final String URL_DEL_OWN_POSITION	= "/API/AppDelMemberWifi.html";
    public final String URL_ACTIVE_AREA		= "/API/AppGetActiveRegion.html";
    public final String URL_ACTIVE_AREA_SEARCH		= "/API/AppGetSearchActiveRegionByDate.html";
    public final String URL_LOGIN		= "/AppLogin.html";
    public final String URL_LOGOUT		= "/AppLogout.html";
    public final String URL_EDIT_WARM_SETTING_MEASURE_BP
    									= "/API/AppSetSettingBp.html";
    public final String URL_EDIT_WARM_SETTING_MEASURE_BG
    									= "/API/AppSetSettingBg.html";
    public final String URL_EDIT_WARM_SETTING_MEASURE_BO
										= "/API/AppSetSettingBo.html";
    public final String URL_EDIT_WARM_SETTING_MEASURE_WT
										= "/API/AppSetSettingWeight.html";
    /**
     * These two paths sit under "/APP/" rather than "/API/". Despite their EDIT prefix, they are
     * requested by the fetch path's EC and UR cases.
     */
    public final String URL_EDIT_WARM_SETTING_MEASURE_EC
	   = "/APP/GcareCustEviGetEcgData.html";
    public final String URL_EDIT_WARM_SETTING_MEASURE_UR
	   = "/APP/GcareCustEviGetPsrUrineTextData.html";
	public final String URL_EDIT_WARM_SETTING_MEASURE_SPORT
										= "/API/AppSetSettingPedometer.html";
    public final String URL_EDIT_WARM_SETTING_MEASURE_SPORT_TIME
    									= "/API/AppSetSettingNonmovement.html";
    /**
     * Target of EDIT_WARM_SETTING_HARDWARE, which sends up to seven number/value pairs plus
     * "voiceMail".
     */
    public final String URL_EDIT_WARM_SETTING_HARDWARE
    									= "/API/AppSetSettingHardwareMuti.html";
    public final String URL_EDIT_WARM_SETTING_HARDWARE2
				= "/API/AppSetSettingHardware.html";
    public final String URL_EDIT_WARM_SETTING_CALL
    									= "/API/AppSetSettingCallMuti.html";
    public final String URL_EDIT_WARM_SETTING_FALL
    									= "/API/AppSetSettingFall.html";
    public final String URL_GCARE_GET_SETTING_WALKING
				= "/APP/GcareGetSettingWalking.html";
    public final String URL_EDIT_WARM_SETTING_LEAVEHOME
    									= "/API/AppSetSettingLeaveHome.html";
    public final String URL_EDIT_WARM_SETTING_GEO_FENCE
    									= "/API/AppSetGeoFence.html";
    public final String URL_DEL_WARM_SETTING_GEO_FENCE
    									= "/API/AppDelGeoFence.html";
    public final String URL_EDIT_USER_PHOTO	
    									= "/angelcareUploadPhoto";
    /**
     * Settings-fetch endpoints. The hardware fetch also requests URL_WARM_SETTING_CALL, so the
     * call settings are refreshed along with it.
     */
    public final String URL_WARM_SETTING_MEASURE_BP
    									= "/API/AppGetSettingBp.html";
    public final String URL_WARM_SETTING_MEASURE_BG
										= "/API/AppGetSettingBg.html";
    public final String URL_WARM_SETTING_MEASURE_BO
    									= "/API/AppGetSettingBo.html";
    public final String URL_WARM_SETTING_MEASURE_WT
    									= "/API/AppGetSettingWeight.html";
    public final String URL_WARM_SETTING_MEASURE_SPORT
										= "/API/AppGetSettingPedometer.html";
    public final String URL_WARM_SETTING_MEASURE_SPORT_TIME
										= "/API/AppGetSettingNonmovement.html";
	public final String URL_WARM_SETTING_HARDWARE
										= "/API/AppGetSettingHardware.html";
	public final String URL_WARM_SETTING_HARDWARE_VOICEMAIL
										= "/API/AppGetVoiceMail.html";
	public final String URL_WARM_SETTING_CALL
										= "/API/AppGetSettingCall.html";
	public final String URL_WARM_SETTING_FALL
										= "/API/AppGetSettingFall.html";
	public final String URL_WARM_SETTING_LEAVEHOME
	               						= "/API/AppGetSettingLeaveHome.html";
	public final String URL_WARM_SETTING_GEO_FENCE
	               						= "/API/AppGetGeoFence.html";
	public final String URL_WARM_SETTING_GEO_FENCE_SEARCH
	           						= "/API/AppSearchGeofence.html";
	/**
	 * Measurement endpoints. Their replies are parsed and inserted into the database instead of
	 * being cached as files.
	 */
	public final String URL_MEASURE_BP	= "/API/AppGetBPData.html";
	public final String URL_MEASURE_BG	= "/API/AppGetBSData.html";
	public final String URL_MEASURE_BO	= "/API/AppGetBloodOxyData.html";
	public final String URL_MEASURE_PEDOMETER
										= "/API/AppGetStepData.html";
	public final String URL_MEASURE_WT	= "/API/AppGetWeightData.html";
	public final String URL_MEASURE_VS	  = "/APP/GcareGetWalkData.html";
	public final String URL_MY_ACCOUNT	= "/API/AppGetMyAccount.html";
	public final String URL_EDIT_MY_ACCOUNT
	        							= "/API/AppSetMyAccount.html";
	public final String URL_EDIT_MY_PW	= "/API/AppSetMyPw.html";
	public final String URL_DEVICE_STATUS = "/API/AppGetStatus.html";
	public final String URL_GET_PHOTO_URL = "/AppGetPhotoUrl.html";
	/**
	 * Multipart upload targets, chosen by uploadPic from the request code: the user photo, the
	 * three family slots and the three show-off slots.
	 */
	public final String URL_UPLOAD_PHOTO = "/UploadPhoto";
	public final String URL_UPLOAD_FAMILY_PHOTO = "/UploadFamilyPhoto";
	public final String URL_UPLOAD_SHOWOFF_PHOTO = "/UploadOtherPic";
	/**
	 * Requested by UPDATE_SHOWOFF with "role" set to "1". The reply is broadcast raw and not
	 * cached.
	 */
	public final String URL_GET_SHOWOFF_PHOTO = "/API/AppGetSettingOtherPic.html";
	private ProgressDialog pdialog	= null;
    /**
     * Reassigned from the intent at the start of each onHandleIntent. IntentService delivers
     * intents one at a time on one worker thread, so one intent's setting is replaced before the
     * next is handled.
     */
    private boolean dontNotifyUser	= false;
    String searchTime;
    
    /**
     * The name is given to the worker thread that IntentService starts. The no-argument form is
     * the one the system uses when it creates the service.
     */
    public UpdateIntentService() {
        super("UpdateIntentService");
    }
    public UpdateIntentService(String name) {
    	super(name);
    }

    /**
     * Overwritten at the end of every doPost with that call's reply, or with "" on failure,
     * whatever the endpoint. It therefore holds the latest reply of any posted request, not only
     * rescue-position ones. Being public and static, it can be read from outside this class.
     */
    public static String getPosistionRescureData;

    /**
     * Deletes the pending record matching item from the database. onHandleIntent calls this only
     * after updateData reports success, so failed fetches stay in the list.
     */
    private void removeFromUpdateList(UpdateData item) {
    	Db.getInstance(UpdateIntentService.this).deleteUpdateData(item);
    } // end of removeFromUpdateList()

    /**
     * Entry point for each started intent, run on the worker thread. Edit requests check the
     * network, run one request and then map its reply to a broadcast. Fetch requests build an
     * UpdateData and hand it to updateData. Nothing is returned; callers learn the outcome only
     * from broadcasts.
     */
    @Override
	protected void onHandleIntent(Intent intent) {
		MyApplication.log(TAG, "in onHandleIntent - intent=[" + intent + "]");
		int requestAction;
		String jsonResult;
		// Set before anything else, so that every helper called for this intent honours the
		// no-notify request, including those inside doPost and the save methods.
		dontNotifyUser = intent.getBooleanExtra(KEY_NOT_NOTIFY_USER, false);
		if (intent.getBooleanExtra(KEY_EDIT, false)) {
			// Checked before any extra is read. With no network nothing is attempted, and the else
			// branch below broadcasts error "03".
			if (Util.hasNet(UpdateIntentService.this)) {
				String loginAccount	= intent.getStringExtra(KEY_LOGIN_ACCOUNT);
				String targetAccount= intent.getStringExtra(KEY_ACCOUNT);
				String hashData		= intent.getStringExtra(KEY_HASH_DATA);
				String timeStamp	= intent.getStringExtra(KEY_TIME_STAMP);
				// With no action extra the code is 0 and no case matches. jsonResult stays "", the
				// generic result check below fails to parse it, and error "02" is broadcast.
				requestAction		= intent.getIntExtra(KEY_ACTION, 0);
				// Starting from "" keeps the equals checks after the switch from failing when a
				// case posts nothing, such as a photo file that does not exist.
				jsonResult = "";
				switch (requestAction) {
					// The signed-in user edits their own account here. loginAccount therefore
					// fills both "userAccount" and "account", and is also the account named on the
					// progress broadcasts.
					case EDIT_MY_ACCOUNT:
						jsonResult = doPost(
							loginAccount
							, requestAction
							, PrefConstant.getAddress(UpdateIntentService.this) + URL_EDIT_MY_ACCOUNT 
							, ApiUrl.getPostContent(
								"userAccount", loginAccount
								, "account", loginAccount
								, "data", hashData
								, "timeStamp", timeStamp
								, "name", intent.getStringExtra(KEY_MYACC_NAME)
								, "email", intent.getStringExtra(KEY_MYACC_EMAIL)
								, "phone", intent.getStringExtra(KEY_MYACC_PHONE)));
						break;
					case EDIT_MY_PW:
						jsonResult = doPost(loginAccount,requestAction,
							PrefConstant.getAddress(UpdateIntentService.this)+ URL_EDIT_MY_PW, 
							ApiUrl.getPostContent(  
									"userAccount",loginAccount,
									"account",loginAccount,
									"data",hashData,
									"timeStamp",timeStamp,
									"pwOld",intent.getStringExtra(KEY_PW_OLD),
									"pwNew",intent.getStringExtra(KEY_PW_NEW)
									));
						break;
					// Clears "notificationsEnable" in the "guider_angel_care_v2" preferences
					// before posting, so the flag is off even if the logout request fails. The
					// push registration id and the push receiver's user and channel ids are sent,
					// with fixed "device" and "appid" values.
					case USER_LOGOUT:
					case USER_NOTIFY:
						SharedPreferences settings = getSharedPreferences("guider_angel_care_v2", 0);
						settings.edit().putBoolean("notificationsEnable", false).commit();
						jsonResult = doPost(targetAccount, requestAction,
							PrefConstant.getAddress(UpdateIntentService.this)+URL_LOGOUT, 
							ApiUrl.getPostContent(  
								"userAccount",loginAccount,
								"data",hashData,
								"timeStamp",timeStamp,
								"token",Gooson.getRegistrationId(),
								"baidu_userid",MyPushMessageReceiver.User_ID,
								"baidu_channelid",MyPushMessageReceiver.Channel_ID,
								"device","1",
								"appid","25"
								));
						break;
					// Only the phone goes through URLEncoder before
					// ApiUrl.getEditUserInfoPostContent builds the body. The one-argument encode
					// uses the platform default charset and throws on null, so the phone extra
					// must be present.
					case EDIT_USER_INFO:
						jsonResult = doPost(targetAccount,requestAction,
								PrefConstant.getAddress(UpdateIntentService.this)+URL_EDIT_USER_INFO, 
							ApiUrl.getEditUserInfoPostContent(
									loginAccount, targetAccount, hashData, timeStamp, 
									intent.getStringExtra(KEY_EDIT_NAME), 
									intent.getStringExtra(KEY_EDIT_GENDER), 
									intent.getStringExtra(KEY_EDIT_ADDRESS), 
									URLEncoder.encode(intent.getStringExtra(KEY_EDIT_PHONE))
							) 
						);
						break;
					// SOS and family contacts go to the same endpoint and differ only in the field
					// names, person* versus family*. All three phone extras are URL-encoded, so
					// each must be present.
					case EDIT_USER_SOS_PHONE:
						jsonResult = doPost(targetAccount, requestAction,
							PrefConstant.getAddress(UpdateIntentService.this)+URL_EDIT_USER_PHONE, 
							ApiUrl.getPostContent(  
								"userAccount",loginAccount,
								"account", targetAccount,
								"data",hashData,
								"timeStamp",timeStamp,
								
								"personName1",intent.getStringExtra(KEY_EDIT_NAME_1),
								"personPhone1",URLEncoder.encode(intent.getStringExtra(KEY_EDIT_PHONE_1)),
								"personName2",intent.getStringExtra(KEY_EDIT_NAME_2),
								"personPhone2",URLEncoder.encode(intent.getStringExtra(KEY_EDIT_PHONE_2)),
								"personName3",intent.getStringExtra(KEY_EDIT_NAME_3),
								"personPhone3",URLEncoder.encode(intent.getStringExtra(KEY_EDIT_PHONE_3))
								));
						break;
					case EDIT_USER_FAMILY_PHONE:
						jsonResult = doPost(targetAccount, requestAction,
							PrefConstant.getAddress(UpdateIntentService.this)+URL_EDIT_USER_PHONE, 
							ApiUrl.getPostContent(  
								"userAccount",loginAccount,
								"account", targetAccount,
								"data",hashData,
								"timeStamp",timeStamp,
								
								"familyName1",intent.getStringExtra(KEY_EDIT_NAME_1),
								"familyPhone1",URLEncoder.encode(intent.getStringExtra(KEY_EDIT_PHONE_1)),
								"familyName2",intent.getStringExtra(KEY_EDIT_NAME_2),
								"familyPhone2",URLEncoder.encode(intent.getStringExtra(KEY_EDIT_PHONE_2)),
								"familyName3",intent.getStringExtra(KEY_EDIT_NAME_3),
								"familyPhone3",URLEncoder.encode(intent.getStringExtra(KEY_EDIT_PHONE_3))
								));
						break;
					// Systolic and diastolic upper and lower limits, forwarded exactly as
					// supplied; no range check is made on this side.
					case EDIT_WARM_MEASURE_SETTING_BP:
						jsonResult = doPost(targetAccount, requestAction,
							PrefConstant.getAddress(UpdateIntentService.this)+URL_EDIT_WARM_SETTING_MEASURE_BP, 
							ApiUrl.getPostContent(  
								"userAccount",loginAccount,
								"account", targetAccount,
								"data",hashData,
								"timeStamp",timeStamp,
								
								"bpsUplimit",intent.getStringExtra(KEY_EDIT_BPS_UP),
								"bpsDownlimit",intent.getStringExtra(KEY_EDIT_BPS_DOWN),
								"bpdUplimit",intent.getStringExtra(KEY_EDIT_BPD_UP),
								"bpdDownlimit",intent.getStringExtra(KEY_EDIT_BPD_DOWN)
								));
						break;
					case EDIT_WARM_MEASURE_SETTING_BG:
						jsonResult = doPost(targetAccount, requestAction,
							PrefConstant.getAddress(UpdateIntentService.this)+URL_EDIT_WARM_SETTING_MEASURE_BG, 
							ApiUrl.getPostContent(  
								"userAccount",loginAccount,
								"account", targetAccount,
								"data",hashData,
								"timeStamp",timeStamp,
								
								"beforeMealUp",intent.getStringExtra(KEY_EDIT_BEFORE_MEAL_UP),
								"beforeMealDown",intent.getStringExtra(KEY_EDIT_BEFORE_MEAL_DOWN),
								"afterMealUp",intent.getStringExtra(KEY_EDIT_AFTER_MEAL_UP),
								"afterMealDown",intent.getStringExtra(KEY_EDIT_AFTER_MEAL_DOWN),
								"bedTimeUp",intent.getStringExtra(KEY_EDIT_BEFORE_SLEEP_UP),
								"bedTimeDown",intent.getStringExtra(KEY_EDIT_BEFORE_SLEEP_DOWN),
								"breakfastStart",intent.getStringExtra(KEY_EDIT_BREAKFAST_S),
								"breakfastEnd",intent.getStringExtra(KEY_EDIT_BREAKFAST_E),
								"lunchStart",intent.getStringExtra(KEY_EDIT_LUNCH_S),
								"lunchEnd",intent.getStringExtra(KEY_EDIT_LUNCH_E),
								"dinnerStart",intent.getStringExtra(KEY_EDIT_DINNER_S),
								"dinnerEnd",intent.getStringExtra(KEY_EDIT_DINNER_E)
								));
						break;
					case EDIT_WARM_MEASURE_SETTING_BO:
						jsonResult = doPost(targetAccount, requestAction,
							PrefConstant.getAddress(UpdateIntentService.this)+URL_EDIT_WARM_SETTING_MEASURE_BO, 
							ApiUrl.getPostContent(  
								"userAccount",loginAccount,
								"account", targetAccount,
								"data",hashData,
								"timeStamp",timeStamp,
								
								"uplimit",intent.getStringExtra(KEY_EDIT_BO_UP),
								"downlimit",intent.getStringExtra(KEY_EDIT_BO_DOWN)
								));
						break;
					case EDIT_WARM_MEASURE_SETTING_WT:
						jsonResult = doPost(targetAccount, requestAction,
							PrefConstant.getAddress(UpdateIntentService.this)+URL_EDIT_WARM_SETTING_MEASURE_WT, 
							ApiUrl.getPostContent(  
								"userAccount",loginAccount,
								"account", targetAccount,
								"data",hashData,
								"timeStamp",timeStamp,
								
								"sex",intent.getStringExtra(KEY_EDIT_WT_GENDER),
								"years",intent.getStringExtra(KEY_EDIT_WT_YEAR),
								"height",intent.getStringExtra(KEY_EDIT_WT_HEIGHT),
								"weight",intent.getStringExtra(KEY_EDIT_WT_WT),
								"bodyfat",intent.getStringExtra(KEY_EDIT_WT_FAT),
								"weightT",intent.getStringExtra(KEY_EDIT_WT_WTT),
								"bodyfatT",intent.getStringExtra(KEY_EDIT_WT_FATT)
								));
						break;
					case EDIT_WARM_MEASURE_SETTING_SPORT:
						jsonResult = doPost(targetAccount, requestAction,
							PrefConstant.getAddress(UpdateIntentService.this)+URL_EDIT_WARM_SETTING_MEASURE_SPORT, 
							ApiUrl.getPostContent(  
								"userAccount",loginAccount,
								"account", targetAccount,
								"data",hashData,
								"timeStamp",timeStamp,
								"StepRange",intent.getStringExtra(KEY_EDIT_SPORT_STEPRANGE),
								"Distance",intent.getStringExtra(KEY_EDIT_SPORT_TARGET_DISTANCE),
								"StepCount",intent.getStringExtra(KEY_EDIT_SPORT_TARGET_STEPCOUNT)
								));
						break;
					// Unlike most cases, these extras are read by the literal keys "startTime",
					// "endTime", "status" and "weekly" rather than KEY_ constants. Senders must
					// use exactly those names.
					case EDIT_WARM_MEASURE_SETTING_SPORT_TIME:
						jsonResult = doPost(targetAccount, requestAction,
							PrefConstant.getAddress(UpdateIntentService.this)+URL_EDIT_WARM_SETTING_MEASURE_SPORT_TIME, 
							ApiUrl.getPostContent(  
								"userAccount",loginAccount,
								"account", targetAccount,
								"data",hashData,
								"timeStamp",timeStamp,
								"startTime",intent.getStringExtra("startTime"),
								"endTime",intent.getStringExtra("endTime"),
								"status",intent.getStringExtra("status"),
								"weekly",intent.getStringExtra("weekly")
								));
						break;
					// Reads up to seven number/value pairs from the literal keys "n1" to "n7" and
					// "v1" to "v7", plus "voiceMail". Absent extras reach ApiUrl.getPostContent as
					// null.
					case EDIT_WARM_SETTING_HARDWARE:
						jsonResult = doPost(targetAccount, requestAction,
							PrefConstant.getAddress(UpdateIntentService.this)+URL_EDIT_WARM_SETTING_HARDWARE, 
							ApiUrl.getPostContent(  
								"userAccount",loginAccount,
								"account", targetAccount,
								"data",hashData,
								"timeStamp",timeStamp,
								"number1",intent.getStringExtra("n1"),
								"value1",intent.getStringExtra("v1"),
								"number2",intent.getStringExtra("n2"),
								"value2",intent.getStringExtra("v2"),	
								"number3",intent.getStringExtra("n3"),
								"value3",intent.getStringExtra("v3"),
								"number4",intent.getStringExtra("n4"),
								"value4",intent.getStringExtra("v4"),
								"number5",intent.getStringExtra("n5"),
								"value5",intent.getStringExtra("v5"),
								"number6",intent.getStringExtra("n6"),
								"value6",intent.getStringExtra("v6"),
								"number7",intent.getStringExtra("n7"),
								"value7",intent.getStringExtra("v7"),
								"voiceMail",intent.getStringExtra("voiceMail")
								));
						break;
					// Uses the same literal "n" and "v" keys as the hardware case, but only four
					// pairs.
					case EDIT_WARM_SETTING_CALL:
						jsonResult = doPost(targetAccount, requestAction,
							PrefConstant.getAddress(UpdateIntentService.this)+URL_EDIT_WARM_SETTING_CALL, 
							ApiUrl.getPostContent(  
								"userAccount",loginAccount,
								"account", targetAccount,
								"data",hashData,
								"timeStamp",timeStamp,
								"number1",intent.getStringExtra("n1"),
								"value1",intent.getStringExtra("v1"),
								"number2",intent.getStringExtra("n2"),
								"value2",intent.getStringExtra("v2"),
								"number3",intent.getStringExtra("n3"),
								"value3",intent.getStringExtra("v3"),
								"number4",intent.getStringExtra("n4"),
								"value4",intent.getStringExtra("v4")
								));
						break;
					// The three fall-alert phones are URL-encoded, so every phone extra must be
					// non-null even if fewer contacts are wanted.
					case EDIT_WARM_SETTING_FALL:
						jsonResult = doPost(targetAccount, requestAction,
							PrefConstant.getAddress(UpdateIntentService.this)+URL_EDIT_WARM_SETTING_FALL, 
							ApiUrl.getPostContent(  
								"userAccount",loginAccount,
								"account", targetAccount,
								"data",hashData,
								"timeStamp",timeStamp,
								"FallSwitch",intent.getStringExtra(KEY_EDIT_FALL_SWITCHON),
								"Level",intent.getStringExtra(KEY_EDIT_FALL_LEVEL),
								"Phone1",URLEncoder.encode(intent.getStringExtra(KEY_EDIT_FALL_PHONE1)),
								"Phone2",URLEncoder.encode(intent.getStringExtra(KEY_EDIT_FALL_PHONE2)),
								"Phone3",URLEncoder.encode(intent.getStringExtra(KEY_EDIT_FALL_PHONE3))
								));
						break;
					case EDIT_WARM_SETTING_LEAVEHOME:
						jsonResult = doPost(targetAccount, requestAction,
							PrefConstant.getAddress(UpdateIntentService.this)+URL_EDIT_WARM_SETTING_LEAVEHOME, 
							ApiUrl.getPostContent(  
								"userAccount",loginAccount,
								"account", targetAccount,
								"data",hashData,
								"timeStamp",timeStamp,
								"number",intent.getStringExtra(KEY_EDIT_LEAVE_NUMBER),
								"start",intent.getStringExtra(KEY_EDIT_LEAVE_START),
								"end",intent.getStringExtra(KEY_EDIT_LEAVE_END),
								"longitude",intent.getStringExtra(KEY_EDIT_LEAVE_LONGITUDE),
								"latitude",intent.getStringExtra(KEY_EDIT_LEAVE_LATITUDE),
								"radius",intent.getStringExtra(KEY_EDIT_LEAVE_RANGE),
								"address",intent.getStringExtra(KEY_EDIT_LEAVE_ADDRESS),
								"t1",intent.getStringExtra(KEY_EDIT_LEAVE_T1),
								"t2",intent.getStringExtra(KEY_EDIT_LEAVE_T2),
								"t3",intent.getStringExtra(KEY_EDIT_LEAVE_T3),
								"t4",intent.getStringExtra(KEY_EDIT_LEAVE_T4),
								"t5",intent.getStringExtra(KEY_EDIT_LEAVE_T5),
								"t6",intent.getStringExtra(KEY_EDIT_LEAVE_T6),
								"t7",intent.getStringExtra(KEY_EDIT_LEAVE_T7)
								));
						break;
					// A delete sends only the fence's "no". The edit case below sends the same
					// "no" together with the new values.
					case DEL_WARM_SETTING_GEO_FENCE:
						jsonResult = doPost(targetAccount, requestAction,
							PrefConstant.getAddress(UpdateIntentService.this)+URL_DEL_WARM_SETTING_GEO_FENCE, 
							ApiUrl.getPostContent(  
								"userAccount",loginAccount,
								"account", targetAccount,
								"timeStamp",timeStamp,
								"data",hashData,
								"no",intent.getStringExtra(KEY_EDIT_FENCE_NO)								
								));
						break;
					case EDIT_WARM_SETTING_GEO_FENCE:
						jsonResult = doPost(targetAccount, requestAction,
							PrefConstant.getAddress(UpdateIntentService.this)+URL_EDIT_WARM_SETTING_GEO_FENCE, 
							ApiUrl.getPostContent(  
								"userAccount",loginAccount,
								"account", targetAccount,
								"timeStamp",timeStamp,
								"data",hashData,
								"no",intent.getStringExtra(KEY_EDIT_FENCE_NO),
								"title",intent.getStringExtra(KEY_EDIT_FENCE_TITLE),
								"fromtime",intent.getStringExtra(KEY_EDIT_FENCE_START),
								"totime",intent.getStringExtra(KEY_EDIT_FENCE_END),
								"week",intent.getStringExtra(KEY_EDIT_FENCE_WEEK),
								"points",intent.getStringExtra(KEY_EDIT_FENCE_MARKERS),
								"enable",intent.getStringExtra(KEY_EDIT_FENCE_ENABLE)
								));
						break;
						
					// Posts to a literal path. Progress broadcasts name loginAccount, while the
					// result broadcast after the switch names targetAccount.
					case EDIT_WARM_SETTING_TRACKING_WITH_INTERVAL:
						jsonResult = doPost(loginAccount, requestAction, 
						PrefConstant.getAddress(UpdateIntentService.this)+ "/API/AppSetSettingAutochange.html", 
						ApiUrl.getPostContent(
								"userAccount",loginAccount,
								"account", targetAccount,
								"data",hashData,
								"timeStamp",timeStamp,
								"type1", intent.getStringExtra("type1"),
								"type2", intent.getStringExtra("type2"),
								"statusPr",  intent.getStringExtra("statusPr"),
								"statusGps", intent.getStringExtra("statusGps"),
								"valuePr", intent.getStringExtra("valuePr"),
								"valueGps", intent.getStringExtra("valueGps"),
								"startTimePr",   intent.getStringExtra("startTimePr"),
								"endTimePr",  intent.getStringExtra("endTimePr"),
								"startTimeGps", intent.getStringExtra("startTimeGps"),
								"endTimeGps", intent.getStringExtra("endTimeGps"),
								"weeklyPr", intent.getStringExtra("weeklyPr"),
								"weeklyGps", intent.getStringExtra("weeklyGps")
								));
						break;
					// Own-position entries are keyed by "no" and carry a name, "mac", "gps_latlng"
					// and address. DELETE_OWN_POSITION below sends only the "no".
					case EDIT_OWN_POSITION:
						jsonResult = doPost(targetAccount, requestAction,
							PrefConstant.getAddress(UpdateIntentService.this)+URL_EDIT_OWN_POSITION, 
							ApiUrl.getPostContent(  
								"userAccount",loginAccount,
								"account", targetAccount,
								"data",hashData,
								"timeStamp",timeStamp,
								"no",intent.getStringExtra("no"),
								"name",intent.getStringExtra("name"),
								"mac",intent.getStringExtra("mac"),
								"gps_latlng",intent.getStringExtra("gps_latlng"),
								"address",intent.getStringExtra("address")
								));
						break;
					case DELETE_OWN_POSITION:
						jsonResult = doPost(targetAccount, requestAction,
							PrefConstant.getAddress(UpdateIntentService.this)+URL_DEL_OWN_POSITION, 
							ApiUrl.getPostContent(  
								"userAccount",loginAccount,
								"account", targetAccount,
								"timeStamp",timeStamp,
								"data",hashData,
								"no",intent.getStringExtra("no")
								));
						break;
						   
					// System.gc runs before the bitmap is decoded. If the file is missing,
					// jsonResult stays "" and the check below reports "02". The user photo is
					// decoded by setBitmap, while family and show-off photos go through
					// setBitmapFamily, which crops them square.
					case EDIT_USER_PHOTO:
						String userPhotoPath = intent.getStringExtra(KEY_USER_PHOTO_PATH);
						File file = new File(userPhotoPath);
						System.gc();
						if (file.exists()) {
							Bitmap bmp = setBitmap(userPhotoPath);
							// Uploads use the stored login account and password rather than the
							// hash and time-stamp extras, because uploadPic derives its own hash
							// from them.
							jsonResult = uploadPic(
									PrefConstant.getLastLoginAccount(UpdateIntentService.this), 
									PrefConstant.getLastLoginPw(UpdateIntentService.this), 
									targetAccount, 
									file, 
									requestAction, 
									bmp
									);
						} else {
							MyApplication.log(TAG, "photo file to upload is not exist...");
						}
						break;
					case EDIT_FAMILY_1_PHOTO:
						String family1PhotoPath = intent.getStringExtra(KEY_FAMILY_1_PHOTO_PATH);
						File file1 = new File(family1PhotoPath);
						System.gc();
						if (file1.exists()) {
							Bitmap bmp = setBitmapFamily(family1PhotoPath);
							jsonResult = uploadPic(
									PrefConstant.getLastLoginAccount(UpdateIntentService.this), 
									PrefConstant.getLastLoginPw(UpdateIntentService.this), 
									targetAccount, 
									file1, 
									requestAction, 
									bmp
									);
						} else {
							MyApplication.log(TAG, "photo file to upload is not exist...");
						}
						break;
					case EDIT_FAMILY_2_PHOTO:
						String family2PhotoPath = intent.getStringExtra(KEY_FAMILY_2_PHOTO_PATH);
						File file2 = new File(family2PhotoPath);
						System.gc();
						if (file2.exists()) {
							Bitmap bmp = setBitmapFamily(family2PhotoPath);
							jsonResult = uploadPic(
								PrefConstant.getLastLoginAccount(UpdateIntentService.this), 
								PrefConstant.getLastLoginPw(UpdateIntentService.this), 
								targetAccount, 
								file2, 
								requestAction, 
								bmp
							);
						} else {
							MyApplication.log(TAG, "photo file to upload is not exist...");
						}
						break;
					case EDIT_FAMILY_3_PHOTO:
						String family3PhotoPath = intent.getStringExtra(KEY_FAMILY_3_PHOTO_PATH);
						File file3 = new File(family3PhotoPath);
						System.gc();
						if (file3.exists()) {
							Bitmap bmp = setBitmapFamily(family3PhotoPath);
							jsonResult = uploadPic(
									PrefConstant.getLastLoginAccount(UpdateIntentService.this), 
									PrefConstant.getLastLoginPw(UpdateIntentService.this), 
									targetAccount, 
									file3, 
									requestAction, 
									bmp
							);
						} else {
							MyApplication.log(TAG, "photo file to upload is not exist...");
						}
						break;
					case EDIT_SHOW_OFF_1_PHOTO:
						String showOFF1PhotoPath = intent.getStringExtra(KEY_SHOWOFF_1_PHOTO_PATH);
						File showOFFFile1 = new File(showOFF1PhotoPath);
						System.gc();
						if (showOFFFile1.exists()) {
							Bitmap bmp = setBitmapFamily(showOFF1PhotoPath);
							jsonResult = uploadPic(
									PrefConstant.getLastLoginAccount(UpdateIntentService.this), 
									PrefConstant.getLastLoginPw(UpdateIntentService.this), 
									targetAccount, 
									showOFFFile1, 
									requestAction, 
									bmp
							);
							Log.e("EDIT_SHOW_OFF_1_PHOTO", "result:"+jsonResult);
						} else {
							MyApplication.log(TAG, "photo file to upload is not exist...");
						}
						break;
					case EDIT_SHOW_OFF_2_PHOTO:
						String showOFF2PhotoPath = intent.getStringExtra(KEY_SHOWOFF_2_PHOTO_PATH);
						File showOFFFile2 = new File(showOFF2PhotoPath);
						System.gc();
						if (showOFFFile2.exists()) {
							Bitmap bmp = setBitmapFamily(showOFF2PhotoPath);
							jsonResult = uploadPic(
									PrefConstant.getLastLoginAccount(UpdateIntentService.this), 
									PrefConstant.getLastLoginPw(UpdateIntentService.this), 
									targetAccount, 
									showOFFFile2, 
									requestAction, 
									bmp
							);
							Log.e("EDIT_SHOW_OFF_2_PHOTO", "result:"+jsonResult);
						} else {
							MyApplication.log(TAG, "photo file to upload is not exist...");
						}
						break;
					case EDIT_SHOW_OFF_3_PHOTO:
						String showOFF3PhotoPath = intent.getStringExtra(KEY_SHOWOFF_3_PHOTO_PATH);
						File showOFFFile3 = new File(showOFF3PhotoPath);
						System.gc();
						if (showOFFFile3.exists()) {
							Bitmap bmp = setBitmapFamily(showOFF3PhotoPath);
							jsonResult = uploadPic(
									PrefConstant.getLastLoginAccount(UpdateIntentService.this), 
									PrefConstant.getLastLoginPw(UpdateIntentService.this), 
									targetAccount, 
									showOFFFile3, 
									requestAction, 
									bmp
							);
							Log.e("EDIT_SHOW_OFF_3_PHOTO", "result:"+jsonResult);
						} else {
							MyApplication.log(TAG, "photo file to upload is not exist...");
						}
						break;
					
					// delete_id picks the photo to remove. 18 to 20 remove family photos 1 to 3
					// through ApiHandler.RemoveFamilyPic, and 47 to 49 remove show-off photos 1 to
					// 3 through RemoveShowOffPic. Any other id, including a missing extra read as
					// 0, leaves jsonResult "".
					case DELETE_PHOTO:
						switch (intent.getIntExtra("delete_id", 0)) {
						case 18:
							Log.e("DELETE_PHOTO", "delete EDIT_FAMILY_1_PHOTO");
							jsonResult = ApiHandler.RemoveFamilyPic(UpdateIntentService.this, 
									PrefConstant.getLastLoginAccount(UpdateIntentService.this), 
									PrefConstant.getLastLoginPw(UpdateIntentService.this), 
									targetAccount, 
									"1"
							);
							Log.e("DELETE_PHOTO", "result:"+jsonResult);
							break;
						case 19:
							Log.e("DELETE_PHOTO", "delete EDIT_FAMILY_2_PHOTO");
							jsonResult = ApiHandler.RemoveFamilyPic(UpdateIntentService.this, 
									PrefConstant.getLastLoginAccount(UpdateIntentService.this), 
									PrefConstant.getLastLoginPw(UpdateIntentService.this), 
									targetAccount, 
									"2"
							);
							Log.e("DELETE_PHOTO", "result:"+jsonResult);
							break;
						case 20:
							Log.e("DELETE_PHOTO", "delete EDIT_FAMILY_3_PHOTO");
							jsonResult = ApiHandler.RemoveFamilyPic(UpdateIntentService.this, 
									PrefConstant.getLastLoginAccount(UpdateIntentService.this), 
									PrefConstant.getLastLoginPw(UpdateIntentService.this), 
									targetAccount, 
									"3"
							);
							Log.e("DELETE_PHOTO", "result:"+jsonResult);
							break;
						case 47:
							Log.e("DELETE_PHOTO", "delete EDIT_SHOW_OFF_1_PHOTO");
							jsonResult = ApiHandler.RemoveShowOffPic(UpdateIntentService.this, 
									PrefConstant.getLastLoginAccount(UpdateIntentService.this), 
									PrefConstant.getLastLoginPw(UpdateIntentService.this), 
									targetAccount, 
									"1"
							);
							Log.e("DELETE_PHOTO", "result:"+jsonResult);
							break;
						case 48:
							Log.e("DELETE_PHOTO", "delete EDIT_SHOW_OFF_2_PHOTO");
							jsonResult = ApiHandler.RemoveShowOffPic(UpdateIntentService.this, 
									PrefConstant.getLastLoginAccount(UpdateIntentService.this), 
									PrefConstant.getLastLoginPw(UpdateIntentService.this), 
									targetAccount, 
									"2"
							);
							Log.e("DELETE_PHOTO", "result:"+jsonResult);
							break;
						case 49:
							Log.e("DELETE_PHOTO", "delete EDIT_SHOW_OFF_3_PHOTO");
							jsonResult = ApiHandler.RemoveShowOffPic(UpdateIntentService.this, 
									PrefConstant.getLastLoginAccount(UpdateIntentService.this), 
									PrefConstant.getLastLoginPw(UpdateIntentService.this), 
									targetAccount, 
									"3"
							);
							Log.e("DELETE_PHOTO", "result:"+jsonResult);
							break;
						}
						break;
					// These GKey requests post GKeyId, TimeStamp, DataHash and AppDataJson instead
					// of the account fields. Their replies go through the generic status check
					// below.
					case UPDATE_VS:
					jsonResult = doPost(loginAccount, requestAction,
							PrefConstant.getAddress(UpdateIntentService.this)
							+ URL_EDIT_MY_ACCOUNT,
							ApiUrl.getPostContent
							  ("GKeyId",intent.getStringExtra(KEY_Gkey_Id),
							   "TimeStamp",timeStamp,
							   "DataHash",hashData,
							   "AppDataJson",intent.getStringExtra(KEY_App_Data_Json)
						    ));						
					break;
					
					case GCARE_GET_SETTING_WALKING:
					     jsonResult = doPost(loginAccount, requestAction,
						       PrefConstant.getAddress(UpdateIntentService.this)
						       + URL_GCARE_GET_SETTING_WALKING,
						 ApiUrl.getPostContent
						 ("GKeyId", intent.getStringExtra(KEY_Gkey_Id),
						  "TimeStamp", timeStamp, "DataHash", hashData,
						  "AppDataJson", intent.getStringExtra(KEY_App_Data_Json)
						 ));
					break;
					
					case UPDATE_WARM_MEASURE_SETTING_UR:
						jsonResult = doPost(loginAccount, requestAction,
						PrefConstant.getAddress(UpdateIntentService.this)
						  + URL_EDIT_MY_ACCOUNT,
						  ApiUrl.getPostContent(
			        		  "GKeyId",intent.getStringExtra(KEY_Gkey_Id),
							  "TimeStamp",timeStamp,
							  "DataHash",hashData,
							  "AppDataJson",intent.getStringExtra(KEY_App_Data_Json)
							  ));
				  break;
				}

				// check if photo upload; an upload answers "msg" "0" when it is stored, and an empty
				// result means no answer or no file
				if (requestAction == EDIT_USER_PHOTO) {
					// Any non-empty text other than "0" is passed on unchanged as the error code,
					// so the server's message reaches the listener.
					if (jsonResult.equals("0"))
						sendUpdateCompleteIntent(targetAccount, requestAction);
					else
						sendUpdateErrorIntent(targetAccount, requestAction, jsonResult.equals("") ? "02" : jsonResult);
				} else if (requestAction == DELETE_PHOTO) {
					// The same delete_id is read again here, so an id outside 18 to 20 and 47 to
					// 49 produces no broadcast at all.
					switch (intent.getIntExtra("delete_id", 0)) {
					case 18:
					case 19:
					case 20:
						try {
							JSONObject jsonObj = new JSONArray(jsonResult).getJSONObject(0);
							if (jsonObj.optString("status").equals("0"))
								sendUpdateCompleteIntent(targetAccount, requestAction);
							else
								sendUpdateErrorIntent(targetAccount, requestAction, jsonObj.optString("msg"));
						} catch (JSONException e) {
							e.printStackTrace();
							sendUpdateErrorIntent(targetAccount, requestAction, "02");
						}
						break;
					case 47:
						Intent intent47 = new Intent("WarmSettingShowOffFragment_updateDone");
						Bundle data47 = new Bundle();
						data47.putString("result", jsonResult);
						intent47.putExtras(data47);
						sendBroadcast(intent47, receiverPermission);	
						break;
					case 48:
						Intent intent48 = new Intent("WarmSettingShowOffFragment_updateDone");
						Bundle data48 = new Bundle();
						data48.putString("result", jsonResult);
						intent48.putExtras(data48);
						sendBroadcast(intent48, receiverPermission);	
						break;
					case 49:
						Intent intent49 = new Intent("WarmSettingShowOffFragment_updateDone");
						Bundle data49 = new Bundle();
						data49.putString("result", jsonResult);
						intent49.putExtras(data49);
						sendBroadcast(intent49, receiverPermission);	
						break;
					}
					Log.e("DELETE_PHOTO", "done");
				}else if (requestAction == 18 || requestAction == 19 || requestAction == 20) {
					if (jsonResult.equals("0"))
						sendUpdateCompleteIntent(targetAccount, requestAction);
					else
						sendUpdateErrorIntent(targetAccount, requestAction, jsonResult.equals("") ? "02" : jsonResult);
				} else if (requestAction == 47 || requestAction == 48 || requestAction == 49) {
					Intent intent47 = new Intent("WarmSettingShowOffFragment_updateDone");
					Bundle data47 = new Bundle();
					data47.putString("result", jsonResult);
					intent47.putExtras(data47);
					sendBroadcast(intent47, receiverPermission);	
				} else {
					try {
						JSONArray jsonArr = new JSONArray(jsonResult);
						JSONObject jsonObj = jsonArr.getJSONObject(0);
						String status = jsonObj.optString("status");
						if (status.equals("0")) {
							sendUpdateCompleteIntent(targetAccount, requestAction);
						} else {
							String errorMsg = jsonObj.optString("msg");
							sendUpdateErrorIntent(targetAccount, requestAction, errorMsg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						sendUpdateErrorIntent(targetAccount, requestAction, "02");
					}
				}
				

			} else {
				// The locals above are scoped to the network branch, so the account and code are
				// read from the intent again here.
				sendUpdateErrorIntent(intent.getStringExtra(KEY_ACCOUNT), intent.getIntExtra(KEY_ACTION, 0), "03");
			}
		} else {
			// Fetch path. Everything the request needs is copied into one UpdateData. updateData
			// works from that object, and removeFromUpdateList deletes the pending record that
			// matches it.
			MyApplication.log("update", "update data");
			
			final String loginAccount = intent.getStringExtra(KEY_LOGIN_ACCOUNT);
			final String account = intent.getStringExtra(KEY_ACCOUNT);
			final String hash = intent.getStringExtra(KEY_HASH_DATA);
			final String timeStamp = intent.getStringExtra(KEY_TIME_STAMP);
			final String uuid = intent.getStringExtra(KEY_UUID);
		
			//measure //symptoms
			final String GkeyId = intent.getStringExtra(KEY_Gkey_Id);
			final String AppDataJson = intent.getStringExtra(KEY_App_Data_Json);

			
			// Missing bounds read as 0, and the request builders send 0 as an empty bound.
			final long startTime = intent.getLongExtra(KEY_MEASURE_TIME_START, 0);
			final long endTime = intent.getLongExtra(KEY_MEASURE_TIME_END, 0);
			
			final int updateType = intent.getIntExtra(KEY_ACTION, 0);
			String url = intent.getStringExtra(KEY_URL);
			
			System.out.println("account = " +account);
			final UpdateData updateData = new UpdateData();
			
			//measure
			updateData.setGkeyId(GkeyId);
			updateData.setAppDataJson(AppDataJson);
			
			updateData.setUser_account(loginAccount);
			updateData.setAccount(account);
			updateData.setHash(hash);
			updateData.setTime_stamp(timeStamp);
			updateData.setUuid(uuid);
			updateData.setUpdate_type(updateType);
			updateData.setStart_time_mill(startTime);
			updateData.setEnd_time_mill(endTime);
			updateData.setUrl(url);

			// When offline, error "03" is broadcast and nothing is removed, so the pending record
			// stays in the database.
			if (!Util.hasNet(UpdateIntentService.this)) {
				sendUpdateErrorIntent(account, updateType, "03");
			} else {
				boolean isSuccess = updateData(updateData);
				
				// On success the pending record is deleted. On failure the save helper has usually
				// already broadcast an error, and the record stays.
				if (isSuccess) {
					MyApplication.log(TAG, "silent update success.");
					removeFromUpdateList(updateData);
				} else {
					MyApplication.log(TAG, "silent update failed.");
				}
				
				// Unless no-notify was requested, a finish broadcast follows whether or not the
				// fetch succeeded. After a failure a listener therefore sees the error first and
				// then the finish. For example, an empty reply gives error "01" followed by
				// finish.
				if (intent.getBooleanExtra(KEY_NOT_NOTIFY_USER, false)) {
					MyApplication.log(TAG, "silent update, no notification");
				} else {
					// send update complete
					MyApplication.log(TAG, "update success? [" + isSuccess + "]");
					sendUpdateCompleteIntent(account, updateType);
				}
			}//end of else {

		}// end of if (isEditData)
	}// end of onHandleIntent()
    
    /**
     * Sends the request named by the update type and stores its reply. It returns true only when
     * the store step succeeded. Each case pairs one doPost, or two, with a storer: saveCachData
     * writes the raw reply to a cache file, SaveTwoCachData writes two, the save*Data methods
     * insert rows, and the icon case downloads an image.
     */
    private boolean updateData(UpdateData updateData) {
    	MyApplication.log(" updateData " , "type :" + updateData.getUpdate_type() );
		boolean isSuccess = false;
		String downloadUrl;
		switch (updateData.getUpdate_type()) {
		// The show-off reply is neither checked nor cached; it is broadcast raw under "feedBack"
		// on "WarmSettingShowOffFragment_refresh". The fetch counts as successful even when the
		// reply is empty, so its pending record is always removed.
		case UPDATE_SHOWOFF:
			MyApplication.log(TAG, "update showoff data.");
			String doPostResult = doPost(
					updateData.getAccount(), updateData.getUpdate_type(), 
					PrefConstant.getAddress(this) + URL_GET_SHOWOFF_PHOTO, 
					ApiUrl.getPostContent(
						"userAccount", updateData.getUser_account(), 
						"account", updateData.getAccount(), 
						"data", updateData.getHash(), 
						"timeStamp", updateData.getTime_stamp(),
						"role","1"
					)
			);
			MyApplication.log(TAG, "feedBack=[" + doPostResult + "]");
			Intent intent = new Intent("WarmSettingShowOffFragment_refresh");
			Bundle data = new Bundle();
			data.putString("feedBack", doPostResult);
			intent.putExtras(data);
			sendBroadcast(intent, receiverPermission);
			isSuccess = true;
			break;
		// With an account, the post names it directly. Without one, "account" falls back to
		// MyPushMessageReceiver.DeviceAccount, but the cache file name still concatenates the null
		// account, giving "position_null". "language" comes from the multi_language string
		// resource.
		case UPDATE_POSITION_RESCUE:
			System.out.println("FILE_NAME_POSITION_RESCUE + data.getAccount() = " + FILE_NAME_POSITION_RESCUE + updateData.getAccount());
			if(updateData.getAccount()!=null){
			isSuccess = saveCachData(
					updateData, 
					doPost(updateData.getAccount(),
					updateData.getUpdate_type(),
					PrefConstant.getAddress(this) + URL_POSITION_RESCUE,
					ApiUrl.getPostContent(
						"userAccount", updateData.getUser_account(),
						"account", updateData.getAccount(),
						"data", updateData.getHash(),
						"timeStamp", updateData.getTime_stamp(),
						"language", UpdateIntentService.this.getResources().getString(R.string.multi_language)
					)
				),
				FILE_NAME_POSITION_RESCUE + updateData.getAccount());
			}
    		else{
			isSuccess = saveCachData(
					updateData,
					doPost(updateData.getAccount(),
							updateData.getUpdate_type(),
							PrefConstant.getAddress(this) + URL_POSITION_RESCUE,
							ApiUrl.getPostContent(
									"userAccount", updateData.getUser_account(),
									"account", MyPushMessageReceiver.DeviceAccount,
									"data", updateData.getHash(),
									"timeStamp", updateData.getTime_stamp(),
									"language", UpdateIntentService.this.getResources().getString(R.string.multi_language)
							)
						),
			FILE_NAME_POSITION_RESCUE + updateData.getAccount());
    		}
			break;
		// Only the start bound is used, formatted as a local "yyyy-MM-dd" date, so 08:00 and 20:00
		// on the same day give the same searchDate. A start of 0 sends "".
		case UPDATE_ACTIVE_AREA_SEARCH:
			isSuccess = saveCachData(
					updateData,
					doPost(updateData.getAccount(),
					updateData.getUpdate_type(),
					PrefConstant.getAddress(this) + URL_ACTIVE_AREA_SEARCH,
					ApiUrl.getPostContent(
						"userAccount", updateData.getUser_account(),
						"account", updateData.getAccount(),
						"data", updateData.getHash(),
						"timeStamp", updateData.getTime_stamp(),
						"searchDate",updateData.getStart_time_mill() > 0 ? new SimpleDateFormat("yyyy-MM-dd").format(new Date(updateData.getStart_time_mill())) : ""
					)),
					FILE_NAME_ACTIVE_AREA_SEARCH+ updateData.getAccount());
			break;
			
		case UPDATE_WARM_SETTING_GEO_FENCE:
			isSuccess = saveCachData(
					updateData, 
					doPost(updateData.getAccount(),
					updateData.getUpdate_type(),
					PrefConstant.getAddress(this) + URL_WARM_SETTING_GEO_FENCE,
					ApiUrl.getPostContent(
							"userAccount", updateData.getUser_account(),
							"account", updateData.getAccount(), 
							"data", updateData.getHash(),
							"timeStamp", updateData.getTime_stamp()
					)),
				FILE_NAME_SETTING_GEO_FENCT + updateData.getAccount()
			);
			break;
		// "imei" is set to the account, the paging fields are blank, and "isProcessed" "Y" and
		// "isPushed" "ALL" are fixed. The reply overwrites the same cache file as the plain
		// geo-fence fetch.
		case UPDATE_WARM_SETTING_GEO_FENCE_SEARCH:
			isSuccess = saveCachData(
					updateData, 
					doPost(updateData.getAccount(),
							updateData.getUpdate_type(),
							PrefConstant.getAddress(this) + URL_WARM_SETTING_GEO_FENCE_SEARCH,
							ApiUrl.getPostContent(
									"userAccount", updateData.getUser_account(),
									"account", updateData.getAccount(), 
									"data", updateData.getHash(),
									"timeStamp", updateData.getTime_stamp(),
									"imei",updateData.getAccount(),
									"DisplayStart", "",
									"iDisplayLength", "",
									"PrStartTime",updateData.getStart_time_mill() > 0 ? new SimpleDateFormat(API_DATE_TIME_FORMAT).format(new Date(updateData.getStart_time_mill())) : "",
									"PrEndTime",updateData.getEnd_time_mill() > 0 ? new SimpleDateFormat(API_DATE_TIME_FORMAT).format(new Date(updateData.getEnd_time_mill())) : "",
									"isProcessed","Y",
									"isPushed","ALL"
							)),
					FILE_NAME_SETTING_GEO_FENCT + updateData.getAccount()
			);
			break;
		// Both posts run, in argument order, before SaveTwoCachData sees either reply, so the
		// second request is sent even when the first fails. The step settings and the sport-time
		// settings go to separate files.
		case UPDATE_WARM_MEASURE_SETTING_SPORT:
			isSuccess = SaveTwoCachData(
					updateData, 
					doPost(
							updateData.getAccount(),
							updateData.getUpdate_type(),
							PrefConstant.getAddress(this) + URL_WARM_SETTING_MEASURE_SPORT,
							ApiUrl.getPostContent(
									"userAccount", updateData.getUser_account(),
									"account", updateData.getAccount(), 
									"data", updateData.getHash(),
									"timeStamp", updateData.getTime_stamp()
							)),
					doPost(
							updateData.getAccount(),
							updateData.getUpdate_type(),
							PrefConstant.getAddress(this) + URL_WARM_SETTING_MEASURE_SPORT_TIME,
							ApiUrl.getPostContent(
									"userAccount", updateData.getUser_account(),
									"account", updateData.getAccount(), 
									"data", updateData.getHash(),
									"timeStamp", updateData.getTime_stamp()
							)),
					FILE_NAME_MEASURE_SETTING_SPORT + updateData.getAccount(), 
					FILE_NAME_MEASURE_SETTING_SPORT_TIME + updateData.getAccount() 
			);
			break;
				
		// Requests both tracking kinds at once through the fixed "type1" "pr" and "type2" "gps",
		// into one cache file.
		case UPDATE_WARM_SETTING_TRACKING_WITH_INTERVAL:
			isSuccess = saveCachData(
					updateData, 
					doPost(updateData.getAccount(),
					updateData.getUpdate_type(),
					PrefConstant.getAddress(this) + "/API/AppGetSettingAutochange.html",
				ApiUrl.getPostContent("userAccount", updateData.getUser_account(), "account", updateData.getAccount(), "data", updateData.getHash(), "timeStamp", updateData.getTime_stamp(),
				"type1","pr", "type2","gps" )),
				FILE_NAME_SETTING_TRACKING + updateData.getAccount()
			);
			break;
		case UPDATE_WARM_SETTING_FALL:
			isSuccess = saveCachData(
					updateData, 
					doPost(updateData.getAccount(),
					updateData.getUpdate_type(),
					PrefConstant.getAddress(this) + URL_WARM_SETTING_FALL,
				ApiUrl.getPostContent("userAccount", updateData.getUser_account(), "account", updateData.getAccount(), "data", updateData.getHash(), "timeStamp", updateData.getTime_stamp())),
				FILE_NAME_SETTING_FALL + updateData.getAccount()
			);
			break;
		case UPDATE_WARM_SETTING_LEAVEHOME:
			isSuccess = saveCachData(
					updateData, 
					doPost(updateData.getAccount(),
					updateData.getUpdate_type(),
					PrefConstant.getAddress(this) + URL_WARM_SETTING_LEAVEHOME,
				ApiUrl.getPostContent("userAccount", updateData.getUser_account(), "account", updateData.getAccount(), "data", updateData.getHash(), "timeStamp", updateData.getTime_stamp())),
				FILE_NAME_SETTING_LEAVEHOME + updateData.getAccount()
			);
			break;						
		case UPDATE_WARM_SETTING_CALL:
			isSuccess = saveCachData(
					updateData, 
					doPost(updateData.getAccount(),
					updateData.getUpdate_type(),
					PrefConstant.getAddress(this) + URL_WARM_SETTING_CALL,
				ApiUrl.getPostContent("userAccount", updateData.getUser_account(), "account", updateData.getAccount(), "data", updateData.getHash(), "timeStamp", updateData.getTime_stamp())),
				FILE_NAME_SETTING_CALL + updateData.getAccount()
			);
			break;						
		case UPDATE_WARM_SETTING_HARDWARE_VOICEMAIL:
			isSuccess = saveCachData(
					updateData, 
					doPost(updateData.getAccount(),
					updateData.getUpdate_type(),
					PrefConstant.getAddress(this) + URL_WARM_SETTING_HARDWARE_VOICEMAIL,
				ApiUrl.getPostContent("userAccount", updateData.getUser_account(), "account", updateData.getAccount(), "data", updateData.getHash(), "timeStamp", updateData.getTime_stamp())),
				FILE_NAME_SETTING_HARDWARE_VOICEMAIL + updateData.getAccount()
			);
			break;	
		// The hardware fetch also requests the call settings and caches both.
		// FILE_NAME_SETTING_CALL is therefore refreshed by this case as well as by
		// UPDATE_WARM_SETTING_CALL.
		case UPDATE_WARM_SETTING_HARDWARE:
			isSuccess = SaveTwoCachData(
					updateData, 
					doPost(updateData.getAccount(),
					updateData.getUpdate_type(),
					PrefConstant.getAddress(this) + URL_WARM_SETTING_HARDWARE,
				ApiUrl.getPostContent("userAccount", updateData.getUser_account(), "account", updateData.getAccount(), "data", updateData.getHash(), "timeStamp", updateData.getTime_stamp())),
					doPost(updateData.getAccount(),
					updateData.getUpdate_type(),
					PrefConstant.getAddress(this) + URL_WARM_SETTING_CALL,
				ApiUrl.getPostContent("userAccount", updateData.getUser_account(), "account", updateData.getAccount(), "data", updateData.getHash(), "timeStamp", updateData.getTime_stamp())),
				FILE_NAME_SETTING_HARDWARE + updateData.getAccount(),
				FILE_NAME_SETTING_CALL + updateData.getAccount()
			);
			break;

		case UPDATE_WARM_MEASURE_SETTING_WT:
			isSuccess = saveCachData(
					updateData, 
					doPost(updateData.getAccount(),
					updateData.getUpdate_type(),
					PrefConstant.getAddress(this) + URL_WARM_SETTING_MEASURE_WT,
				ApiUrl.getPostContent("userAccount", updateData.getUser_account(), "account", updateData.getAccount(), "data", updateData.getHash(), "timeStamp", updateData.getTime_stamp())),
				FILE_NAME_MEASURE_SETTING_WT + updateData.getAccount()
			);
			break;
		case UPDATE_WARM_MEASURE_SETTING_BO:
			isSuccess = saveCachData(
					updateData, 
					doPost(updateData.getAccount(),
					updateData.getUpdate_type(),
					PrefConstant.getAddress(this) + URL_WARM_SETTING_MEASURE_BO,
				ApiUrl.getPostContent("userAccount", updateData.getUser_account(), "account", updateData.getAccount(), "data", updateData.getHash(), "timeStamp", updateData.getTime_stamp())),
				FILE_NAME_MEASURE_SETTING_BO + updateData.getAccount()
			);
			break;
		case UPDATE_WARM_MEASURE_SETTING_BG:
			isSuccess = saveCachData(
					updateData, 
					doPost(updateData.getAccount(),
					updateData.getUpdate_type(),
					PrefConstant.getAddress(this) + URL_WARM_SETTING_MEASURE_BG,
				ApiUrl.getPostContent("userAccount", updateData.getUser_account(), "account", updateData.getAccount(), "data", updateData.getHash(), "timeStamp", updateData.getTime_stamp())),
				FILE_NAME_MEASURE_SETTING_BG + updateData.getAccount()
			);
			break;
		case UPDATE_WARM_MEASURE_SETTING_BP:
			isSuccess = saveCachData(
					updateData, 
					doPost(updateData.getAccount(),
					updateData.getUpdate_type(),
					PrefConstant.getAddress(this) + URL_WARM_SETTING_MEASURE_BP,
				ApiUrl.getPostContent("userAccount", updateData.getUser_account(), "account", updateData.getAccount(), "data", updateData.getHash(), "timeStamp", updateData.getTime_stamp())),
				FILE_NAME_MEASURE_SETTING_BP + updateData.getAccount()
			);
			break;
		case UPDATE_OWN_POSITION:
			isSuccess = saveCachData(
					updateData, 
					doPost(updateData.getAccount(),
					updateData.getUpdate_type(),
					PrefConstant.getAddress(this) + URL_OWN_POSITION,
				ApiUrl.getPostContent("userAccount", updateData.getUser_account(), "account", updateData.getAccount(), "data", updateData.getHash(), "timeStamp", updateData.getTime_stamp())),
					FILE_NAME_OWN_POSITION + updateData.getAccount()
			);
			break;
		// This and the next three cases send the GKey fields instead of "userAccount" and
		// "account". The account only names the cache file and the broadcasts.
		case UPDATE_VS:
			isSuccess = saveCachData(
					updateData, 
					doPost(
							updateData.getAccount(), 
							updateData.getUpdate_type(), 
							PrefConstant.getAddress(this) + URL_MEASURE_VS, 
							ApiUrl.getPostContent(
									"GKeyId", updateData.getGkeyId(),
									"TimeStamp", updateData.getTime_stamp(),
									"DataHash", updateData.getHash(),
									"AppDataJson",updateData.getAppDataJson()
								)
					),
					FILE_NAME_MEASURE_VS + updateData.getAccount()
			);
			break;
		case GCARE_GET_SETTING_WALKING:
			isSuccess = saveCachData(
					updateData, 
					doPost(
							updateData.getAccount(), 
							updateData.getUpdate_type(), 
							PrefConstant.getAddress(this) + URL_GCARE_GET_SETTING_WALKING, 
							ApiUrl.getPostContent(
									"GKeyId", updateData.getGkeyId(),
									"TimeStamp", updateData.getTime_stamp(),
									"DataHash", updateData.getHash(),
									"AppDataJson",updateData.getAppDataJson()
								)
					),
					FILE_NAME_GCARE_GET_SETTING_WALKING + updateData.getAccount()
			);
			break;
		case UPDATE_WARM_MEASURE_SETTING_EC:
				  isSuccess = saveCachData(
		      			 	updateData, 
		      			 	doPost(
		      			 			updateData.getAccount(), 
		      			 			updateData.getUpdate_type(), 
		      			 			PrefConstant.getAddress(this) + URL_EDIT_WARM_SETTING_MEASURE_EC, 
		      			 			ApiUrl.getPostContent(
		      			 					"TimeStamp", updateData.getTime_stamp(),
		      			 					"DataHash", updateData.getHash(),
		      			 					"GKeyId", updateData.getGkeyId(),
		      			 					"AppDataJson",updateData.getAppDataJson()
		      			 				)
		      			 	),
		      			 	FILE_NAME_MEASURE_SETTING_EC + updateData.getAccount()
						 	
		      		);
				  break;
		case UPDATE_WARM_MEASURE_SETTING_UR:
		          isSuccess = saveCachData(
		        	 	updateData, 
		        	 	doPost(
		        	 			updateData.getAccount(), 
		        	 			updateData.getUpdate_type(), 
		        	 			PrefConstant.getAddress(this) + URL_EDIT_WARM_SETTING_MEASURE_UR, 
		        	 			ApiUrl.getPostContent(
		        	 					"GKeyId", updateData.getGkeyId(),
		        	 					"TimeStamp", updateData.getTime_stamp(),
		        	 					"DataHash", updateData.getHash(),
		        	 					"AppDataJson",updateData.getAppDataJson()
		        	 				)
		        	 	 ),
		        	 	FILE_NAME_MEASURE_SETTING_UR + updateData.getAccount()
						 	
		        	);
		          break; 
		case UPDATE_DEVICE_STATUS:
			isSuccess = saveCachData(
					updateData, 
					doPost(updateData.getAccount(),
					updateData.getUpdate_type(),
					PrefConstant.getAddress(this) + URL_DEVICE_STATUS,
				ApiUrl.getPostContent("userAccount", updateData.getUser_account(), "account", updateData.getAccount(), "data", updateData.getHash(), "timeStamp", updateData.getTime_stamp())),
				FILE_NAME_STATUS + updateData.getAccount()
			);
			break;
		// The my-account cache is keyed by the signed-in user's account, while the request and the
		// broadcasts use the target account.
		case UPDATE_MY_ACCOUNT:
			isSuccess = saveCachData(
					updateData, 
					doPost(updateData.getAccount(),
					updateData.getUpdate_type(),
					PrefConstant.getAddress(this) + URL_MY_ACCOUNT,
				ApiUrl.getPostContent("userAccount", updateData.getUser_account(), "account", updateData.getAccount(), "data", updateData.getHash(), "timeStamp", updateData.getTime_stamp())),
				FILE_NAME_MY_ACCOUNT + updateData.getUser_account()
			);
			break;
		
		case UPDATE_USER_INFO:
			isSuccess = saveCachData(
					updateData, 
					doPost(updateData.getAccount(),
					updateData.getUpdate_type(),
					PrefConstant.getAddress(this) + URL_UPDATE_USER_INFO,
					ApiUrl.getPostContent(
						"userAccount", updateData.getUser_account(),
						"account", updateData.getAccount(),
						"data", updateData.getHash(),
						"timeStamp", updateData.getTime_stamp()
					)
				),
				FILE_NAME_INFO + updateData.getAccount()
			);
			break;
			
		// selectPicSize reduces the photo-URL reply to one URL for the screen density. An empty
		// URL fails without a download. A failed download returns false without an error broadcast
		// of its own.
		case UPDATE_USER_INFO_ICON:
			downloadUrl = selectPicSize(
					updateData.getAccount(),
					doPost(
						updateData.getAccount(),
						updateData.getUpdate_type(),
						PrefConstant.getAddress(this) + URL_GET_PHOTO_URL,
						ApiUrl.getPostContent(
							"userAccount", updateData.getUser_account(), 
							"account", updateData.getAccount(), 
							"data", updateData.getHash(), 
							"timeStamp", updateData.getTime_stamp()
						)
					)
			);
			if (downloadUrl.equals("")) {
				isSuccess = false;
			} else {
				isSuccess = downloadImage(downloadUrl, FILE_NAME_INFO_ICON + updateData.getAccount());
			}
			break;
		case UPDATE_ACTIVE_AREA:
			isSuccess = saveCachData(
					updateData, 
					doPost(updateData.getAccount(),
					updateData.getUpdate_type(),
					PrefConstant.getAddress(this) + URL_ACTIVE_AREA,
					ApiUrl.getPostContent(
						"userAccount", updateData.getUser_account(), 
						"account", updateData.getAccount(), 
						"data", updateData.getHash(), 
						"timeStamp", updateData.getTime_stamp()
					)
				),
				FILE_NAME_ACTIVE_AREA + updateData.getAccount()
			);
			break;
		case UPDATE_USER_PHONE:
			isSuccess = saveCachData(
					updateData, 
					doPost(updateData.getAccount(),
					updateData.getUpdate_type(),
					PrefConstant.getAddress(this) + URL_UPDATE_USER_PHONE,
				ApiUrl.getPostContent("userAccount", updateData.getUser_account(), 
						"account", updateData.getAccount(), "data", updateData.getHash(), "timeStamp", updateData.getTime_stamp())),
				FILE_NAME_USER_PHONE + updateData.getAccount()
			);
			break;
		// The measurement fetches hand their reply to a saver that inserts rows. BP, BO, pedometer
		// and weight send the optional time range; blood glucose does not.
		case UPDATE_BP:
			MyApplication.log("UPDATE_BP", "UPDATE_BP is run");
			isSuccess = saveBpData(
					updateData.getAccount(),
					doPost(updateData.getAccount(),
					updateData.getUpdate_type(),
					PrefConstant.getAddress(this) + URL_MEASURE_BP,
				ApiUrl.getPostContent(
						"userAccount", updateData.getUser_account(), 
						"account", updateData.getAccount(), 
						"data", updateData.getHash(), 
						"timeStamp", updateData.getTime_stamp(),
						"Start",updateData.getStart_time_mill() > 0 ? new SimpleDateFormat(API_DATE_TIME_FORMAT).format(new Date(updateData.getStart_time_mill())) : "",
						"End",updateData.getEnd_time_mill() > 0 ? new SimpleDateFormat(API_DATE_TIME_FORMAT).format(new Date(updateData.getEnd_time_mill())) : ""
					)
				)
			);
			break;
		case UPDATE_BG:
			isSuccess = saveBgData(
					updateData.getAccount(),
					doPost(updateData.getAccount(),
					updateData.getUpdate_type(),
					PrefConstant.getAddress(this) + URL_MEASURE_BG,
				ApiUrl.getPostContent(
						"userAccount", updateData.getUser_account(), 
						"account", updateData.getAccount(), 
						"data", updateData.getHash(), 
						"timeStamp", updateData.getTime_stamp()
					)
				)
			);
			break;
		case UPDATE_BO:
			isSuccess = saveBoData(
					updateData.getAccount(),
					doPost(updateData.getAccount(),
					updateData.getUpdate_type(),
					PrefConstant.getAddress(this) + URL_MEASURE_BO,
				ApiUrl.getPostContent(
						"userAccount", updateData.getUser_account(), 
						"account", updateData.getAccount(), 
						"data", updateData.getHash(), 
						"timeStamp", updateData.getTime_stamp(),
						"Start",updateData.getStart_time_mill() > 0 ? new SimpleDateFormat(API_DATE_TIME_FORMAT).format(new Date(updateData.getStart_time_mill())) : "",
						"End",updateData.getEnd_time_mill() > 0 ? new SimpleDateFormat(API_DATE_TIME_FORMAT).format(new Date(updateData.getEnd_time_mill())) : ""
					)
				)
			);
			break;
		case UPDATE_PEDOMETER:
			isSuccess = savePedData(
					updateData.getAccount(),
					doPost(updateData.getAccount(),
						updateData.getUpdate_type(),
						PrefConstant.getAddress(this) + URL_MEASURE_PEDOMETER,
						ApiUrl.getPostContent(
								"userAccount", updateData.getUser_account(), 
								"account", updateData.getAccount(), 
								"data", updateData.getHash(), 
								"timeStamp", updateData.getTime_stamp(),
								"Start",updateData.getStart_time_mill() > 0 ? new SimpleDateFormat(API_DATE_TIME_FORMAT).format(new Date(updateData.getStart_time_mill())) : "",
								"End",updateData.getEnd_time_mill() > 0 ? new SimpleDateFormat(API_DATE_TIME_FORMAT).format(new Date(updateData.getEnd_time_mill())) : ""
							)
					)
			);
			break;
		case UPDATE_WT:
			isSuccess = saveWtData(
					updateData.getAccount(),
					doPost(updateData.getAccount(),
							updateData.getUpdate_type(),
							PrefConstant.getAddress(this) + URL_MEASURE_WT,
						ApiUrl.getPostContent(
								"userAccount", updateData.getUser_account(), 
								"account", updateData.getAccount(), 
								"data", updateData.getHash(), 
								"timeStamp", updateData.getTime_stamp(),
								"Start",updateData.getStart_time_mill() > 0 ? new SimpleDateFormat(API_DATE_TIME_FORMAT).format(new Date(updateData.getStart_time_mill())) : "",
								"End",updateData.getEnd_time_mill() > 0 ? new SimpleDateFormat(API_DATE_TIME_FORMAT).format(new Date(updateData.getEnd_time_mill())) : ""
							)
					)
			);
			break;
		// Unhandled types leave isSuccess false, so their pending records are never removed by
		// this service.
		default:
			break;
		}
		return isSuccess;
	}

	// writes the response to the cache file; reports true to the caller only when written
	private boolean saveCachData(UpdateData updateData, String jsonResult, String fileName){
        // The flag is set to true only after a successful write, so a failed request stays in the
        // pending list.
        boolean isSuccess = false;
		// doPost returns "" when offline, on a non-200 status or on an I/O error. All of these end
		// here as error "01", in addition to whatever doPost already broadcast.
		if (jsonResult.equals("")) {
			MyApplication.log(TAG, "無資料, 下載錯誤");
			sendUpdateErrorIntent(updateData.getAccount(), updateData.getUpdate_type(), "01");
		} else {
			// The success test is a plain text search that needs an index above 0. A reply such as
			// [{"status":"0",...}] has the marker at index 2 and passes. A reply written as
			// "status": "0" with a space does not match; it takes the error branch, where its
			// "msg", or "" if absent, becomes the error code.
			if (jsonResult.indexOf("\"status\":\"0\"") > 0) {
				System.out.println("dddassdffsdfsdfa");
				Util.writeDataToCatch(this, fileName, jsonResult);
				isSuccess = true;
			} else {
				MyApplication.log(TAG, "error - [" + jsonResult + "]");
				// The reply is parsed only to read "msg" from its first object. Text that is not a
				// JSON array gives "02".
				try {
					JSONArray jsonArr = new JSONArray(jsonResult);
					String errCode = jsonArr.getJSONObject(0).optString("msg");
					sendUpdateErrorIntent(updateData.getAccount(), updateData.getUpdate_type(), errCode);
				} catch (JSONException e) {
					e.printStackTrace();
					sendUpdateErrorIntent(updateData.getAccount(), updateData.getUpdate_type(), "02");
				}
			}			
		}	
		return isSuccess;
    }
    
    /**
     * Caches two related responses under two file names as one unit. Like saveCachData, this
     * returns true when both were written. It returns false, after one error broadcast, when the
     * first is empty or either lacks the success marker.
     */
    private boolean SaveTwoCachData(UpdateData updateData, String firstjsonResult, String secondjsonResult, String firstFileName, String secondFileName){
    	boolean isSuccess = false;
    	// Only the first reply is tested for emptiness. An empty second reply fails the marker
    	// test and falls to the error branch.
    	if (firstjsonResult.equals("")) {
			MyApplication.log(TAG, "無資料, 下載錯誤");
			sendUpdateErrorIntent(updateData.getAccount(), updateData.getUpdate_type(), "01");
		} else if (firstjsonResult.indexOf("\"status\":\"0\"") > 0 && secondjsonResult.indexOf("\"status\":\"0\"") > 0) {
			// Neither file is written unless both replies carry the marker, so the pair is never
			// refreshed from a half-successful fetch.
			Util.writeDataToCatch(this, firstFileName, firstjsonResult);
			Util.writeDataToCatch(this, secondFileName, secondjsonResult);
			isSuccess = true;
		} else {
			MyApplication.log(TAG, "error - [" + firstjsonResult + "]");
			try {
				// The first reply's error wins; the second is examined only when the first passed.
				// For example, if the first succeeded and the second is "", new JSONArray("")
				// throws and the code sent is "02".
				if (firstjsonResult.indexOf("\"status\":\"0\"") <= 0) {
					JSONArray jsonArr = new JSONArray(firstjsonResult);
					String errCode = jsonArr.getJSONObject(0).optString("msg");
					sendUpdateErrorIntent(updateData.getAccount(), updateData.getUpdate_type(), errCode);
				} else if (secondjsonResult.indexOf("\"status\":\"0\"") <= 0) {
					JSONArray secondjsonArr = new JSONArray(secondjsonResult);
					String errCode = secondjsonArr.getJSONObject(0).optString("msg");
					sendUpdateErrorIntent(updateData.getAccount(), updateData.getUpdate_type(), errCode);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				sendUpdateErrorIntent(updateData.getAccount(), updateData.getUpdate_type(), "02");
			}
		}
    	return isSuccess;
    }

	/**
	 * Progress broadcast with return type 0. doPost and uploadPic call it once per chunk, so one
	 * request can produce many broadcasts.
	 */
	private void sendUpdateIntent(String account, int type, int now, int total) {
    	if (dontNotifyUser) {
    		MyApplication.log(TAG, "不通知使用者");
    	} else {
			Intent intent = new Intent();
	    	intent.setAction(ACTION_FOREGROUND);
	    	intent.putExtra(KEY_RETURN_TYPE, 0);
	    	intent.putExtra(KEY_ACCOUNT, account);
	    	intent.putExtra(KEY_UPDATE_TYPE, type);
	    	intent.putExtra(KEY_NOW, now);
	    	intent.putExtra(KEY_TOTAL, total);
	    	sendBroadcast(intent, receiverPermission);
		}
	}
	
	/**
	 * Only this helper wraps its broadcast in try/catch, so a failing broadcast is printed instead
	 * of ending the handling of the intent.
	 */
	private void sendUpdateCompleteIntent(String account, int type) {
		try {
			if (dontNotifyUser) {
	    		MyApplication.log(TAG, "不通知使用者");
	    	} else {
				Intent intent = new Intent();
				intent.setAction(ACTION_FOREGROUND);
				intent.putExtra(KEY_RETURN_TYPE, 1);
				intent.putExtra(KEY_ACCOUNT, account);
				System.out.println("sendUpdateCompleteIntent = " + account);
				intent.putExtra(KEY_UPDATE_TYPE, type);
				sendBroadcast(intent, receiverPermission);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Codes used in this class are "01" for an empty reply, "02" for a reply that cannot be parsed
	 * or an empty upload result, and "03" for no network. Any other value is the server's "msg"
	 * passed through.
	 */
	private void sendUpdateErrorIntent(String account, int type, String errCode) {
		if (dontNotifyUser) {
    		MyApplication.log(TAG, "不通知使用者");
    	} else {
			Intent intent = new Intent();
			intent.setAction(ACTION_FOREGROUND);
			intent.putExtra(KEY_RETURN_TYPE, 2);
			intent.putExtra("message", errCode);
			intent.putExtra(KEY_ACCOUNT, account);
			intent.putExtra(KEY_UPDATE_TYPE, type);
			sendBroadcast(intent, receiverPermission);
		}
	}
	
	/**
	 * Sent by doPost for any HTTP status other than 200. doPost then returns "", so a saver or the
	 * edit result check usually follows with its own error.
	 */
	private void sendUpdateResponseErrorIntent(String account, int type, int responseCode) {
		if (dontNotifyUser) {
    		MyApplication.log(TAG, "不通知使用者");
    	} else {
			Intent intent = new Intent();
			intent.setAction(ACTION_FOREGROUND);
			intent.putExtra(KEY_RETURN_TYPE, 3);
			intent.putExtra("message", String.valueOf(responseCode));
			intent.putExtra(KEY_ACCOUNT, account);
			intent.putExtra(KEY_UPDATE_TYPE, type);
			sendBroadcast(intent, receiverPermission);	
		}
	}

	/**
	 * Streams downloadUrl into the cache file fileName in 512-byte chunks until read reports the
	 * end. It returns true only when copying and closing finished. Any IOException, including a
	 * malformed URL since that is a subclass, closes what was opened and returns false. No
	 * broadcast is sent in either case.
	 */
	public boolean downloadImage(String downloadUrl, String fileName) {
		MyApplication.log(TAG, "download[" + downloadUrl + "]");
		boolean isSuccess = false;
		InputStream in = null;
		FileOutputStream out = null;
		File file = Util.getCatchFile(this, fileName);
		MyApplication.log(TAG, "save to path[" + file.getAbsolutePath() + "]");
		try {
			URL url = new URL(downloadUrl);
			in = url.openStream();
			int len;
			out = new FileOutputStream(file);
			byte buff[] = new byte[512];
			while ((len = in.read(buff)) > 0) {
				out.write(buff, 0, len);
			}
			out.close();
			in.close();
			isSuccess = true;
		} catch (IOException e) {
			e.printStackTrace();
			if(out != null) {
				try {
					out.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			if(in != null) {
				try {
					in.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			isSuccess = false;
		}
		return isSuccess;
	}

	/******************* read text file from raw dir ********************/
	private String readTxt(int destination) {
		// Reads a raw resource one byte at a time into memory and decodes it with the platform
		// default charset. An I/O error is printed, and whatever was read before it is returned.
		InputStream fis = getResources().openRawResource(destination);
		System.out.println(fis);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			int ch = fis.read();
			while (ch != -1) {
				baos.write(ch);
				ch = fis.read();
			}
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return baos.toString();
	}
	
	/*********************** do our post ************************/
	public String doPost(String account, int type, String urlStr, String dataStr) {
		// Posts dataStr to urlStr and returns the body of a 200 reply. It returns "" when offline,
		// on another status or on an I/O error. Progress is broadcast for account and type
		// throughout, a final 0-of-0 progress broadcast is sent on every path, and the reply is
		// stored in getPosistionRescureData.
		MyApplication.log(TAG, "post url[" + urlStr + "]");
		// This log accepts a null dataStr, but the Content-Length line below calls getBytes on it,
		// so callers must pass a non-null body.
		MyApplication.log(TAG, "post content size=[" + (dataStr == null ? 0 : dataStr.length()) + "]");
		String resp = "";
		HttpURLConnection conn = null;
		OutputStream out = null;
		OutputStreamWriter wr = null;
		BufferedWriter bwr = null;
		BufferedReader rd = null;
		InputStreamReader isr = null;
		InputStream in = null;

		// When offline, "03" is broadcast and no connection is opened. The cleanup and the final
		// progress broadcast below still run, and "" is returned.
		if (!Util.hasNet(this)) {
			sendUpdateErrorIntent(account, type, "03");
		} else {
			try {
				URL url = new URL(urlStr);
				conn = (HttpURLConnection) url.openConnection();
				// setFollowRedirects is static and applies to every HttpURLConnection created
				// later in the process. setInstanceFollowRedirects below sets the same behaviour
				// for this connection alone.
				HttpURLConnection.setFollowRedirects(true);
				conn.setDoOutput(true);
				conn.setDoInput(true);
				conn.setRequestMethod("POST");
				conn.setUseCaches(false);
				conn.setInstanceFollowRedirects(true);
				// values below 1000 are seconds, otherwise milliseconds
				if(PrefConstant.getConnectTimeoutSecond(this) < 1000){
					// For example, a preference of 30 gives 30000 ms for both the connect and read
					// timeouts, while 15000 is used as 15000 ms.
					conn.setConnectTimeout(PrefConstant.getConnectTimeoutSecond(this)*1000);
					conn.setReadTimeout(PrefConstant.getConnectTimeoutSecond(this)*1000);
				}else{
					conn.setConnectTimeout(PrefConstant.getConnectTimeoutSecond(this));
					conn.setReadTimeout(PrefConstant.getConnectTimeoutSecond(this));
				}
				conn.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
				conn.setRequestProperty("User-Agent","Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/27.0.1453.116 Safari/537.36");
				conn.setRequestProperty("Accept-Encoding","gzip,deflate,sdch");
				conn.setRequestProperty("Accept-Language","zh-TW,zh;q=0.8,en-US;q=0.6,en;q=0.4");
				
				
				// The length is counted in the platform default charset, the same one the
				// OutputStreamWriter below uses, so the header matches the body even for non-ASCII
				// text.
				conn.setRequestProperty("Content-Length", dataStr.getBytes().length + "");
				// The first progress broadcast, 1 of 10, goes out before any byte is sent, so a
				// listener can show activity before a length is known.
				sendUpdateIntent(account, type, 1, 10);
				// A write failure is only printed. The code still asks for the response code, and
				// an error there ends in the outer catch.
				try {
					out = conn.getOutputStream();
					wr = new OutputStreamWriter(out);
					bwr = new BufferedWriter(wr);
					bwr.write(dataStr);
					bwr.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}

				// getContentLength returns -1 when the server gives no length. It counts bytes
				// while progress counts characters, so now against total is only an estimate.
				int total = conn.getContentLength();
				
				if (conn.getResponseCode() == 200) {
					in = conn.getInputStream();
					// The reader wraps a second getInputStream call, separate from in; the cleanup
					// below closes both references.
					isr = new InputStreamReader(conn.getInputStream());
					rd = new BufferedReader(isr, 8 * 1024);
					// Each read of up to 32 characters triggers a progress broadcast. A
					// 100-character reply read in full chunks sends now values of 32, 64, 96 and
					// 100.
					char[] buff = new char[32];
					int len;
					StringBuffer sb = new StringBuffer();
					while ((len = rd.read(buff)) > 0) {
						sb.append(buff, 0, len);
						sendUpdateIntent(account, type, sb.length(), total);
					}
					resp = sb.toString();
				} else {
					MyApplication.log(TAG, "udpate failed, response code = [" + conn.getResponseCode() + "]");
					sendUpdateResponseErrorIntent(account, type, conn.getResponseCode());
				}				
				// Closed and set to null on the normal path so the cleanup below skips them. After
				// an exception they are still set and are closed there.
				bwr.close();
				bwr = null;
				wr.close();
				wr = null;
				out.close();
				out = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Cleanup runs on every path, the offline one included. It closes each stream still
		// referenced and prints close errors rather than throwing them.
		if (bwr != null) {
			try {
				bwr.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (wr != null) {
			try {
				wr.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (rd != null) {
			try {
				rd.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (isr != null) {
			try {
				isr.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		MyApplication.log(TAG, "post result=[" + resp + "]");
		// The 0-of-0 progress broadcast marks the end of the request, whatever its outcome.
		sendUpdateIntent(account, type, 0, 0);
		getPosistionRescureData = resp;
		return resp;
	}// end of doPost()

	/**
	 * Parses a BP reply and inserts one row per "Data" entry. It then stores the reply's systolic
	 * and diastolic upper limits in preferences. It returns true only when the status is "0" and
	 * the whole pass finished.
	 */
	private boolean saveBpData(String account, String jsonStr) {
		boolean isSuccess = false;

		if (jsonStr.equals("")) {
			MyApplication.log(TAG, "可能網路有問題, 沒載到...");
			sendUpdateErrorIntent(account, UPDATE_BP, "01");
			isSuccess = false;
		} else {
			MyApplication.log(TAG, "result=[" + jsonStr + "]");			
			try {
				// Parsing starts at the first "[" so any text before the array is skipped. With no
				// "[", indexOf gives -1, Math.max turns it into 0, and the whole reply is parsed.
				JSONArray jsonRespArr = new JSONArray((String) jsonStr.subSequence(Math.max(jsonStr.indexOf("["), 0), jsonStr.length()));
				if (jsonRespArr.getJSONObject(0).get("status").toString().equals("0")) {
					MyApplication.log(TAG, "update success.");
					// A NumberFormatException skips only that entry. A missing key throws
					// JSONException and abandons the rest: rows already inserted stay, error "02"
					// is broadcast and false is returned.
					for (int i = 0; i < jsonRespArr.getJSONObject(0).getJSONArray("Data").length(); i++) {
						try {
							BloodPressure bpObj = new BloodPressure();
							bpObj.setAccount(account);
							
							String time = jsonRespArr.getJSONObject(0).getJSONArray("Data").getJSONObject(i).get("time").toString();
							String pulse = jsonRespArr.getJSONObject(0).getJSONArray("Data").getJSONObject(i).get("heartbeat").toString();
							String bps = jsonRespArr.getJSONObject(0).getJSONArray("Data").getJSONObject(i).get("systolic").toString();
							String bpd = jsonRespArr.getJSONObject(0).getJSONArray("Data").getJSONObject(i).get("diastolic").toString();
							
							bpObj.setBpd(Integer.parseInt(bpd));
							bpObj.setBps(Integer.parseInt(bps));
							bpObj.setPulse(Integer.parseInt(pulse));
							// Every saver here converts its time strings with
							// GMTHandler.stringToTime using the same second argument.
							bpObj.setTime(GMTHandler.stringToTime(time, 7));
							
							long row = Db.getInstance(this).insertBp(bpObj);
							MyApplication.log(TAG, String.format("insert bp row [%s] time=[" + bpObj.getTime() + "]", row));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
					
					// Missing limits also raise JSONException, after all rows were already
					// inserted, so the fetch reports failure while the new rows remain.
					String Systolic_Up = jsonRespArr.getJSONObject(0).get("Systolic_Up").toString();
					String Diastolic_Up = jsonRespArr.getJSONObject(0).get("Diastolic_Up").toString();
					PrefConstant.setMeasureSystolicUp(this, Integer.parseInt(Systolic_Up));
					PrefConstant.setMeasureDiastolicUp(this, Integer.parseInt(Diastolic_Up));
			
					// The value written equals UPDATE_BP, 22. The other savers write their own
					// codes: 23 for glucose, 24 for oxygen, 25 for pedometer and 26 for weight.
					PrefConstant.setLastModify(this, 22);
					isSuccess = true;
				} else {
					String code = jsonRespArr.getJSONObject(0).get("msg").toString();
					MyApplication.log(TAG, "error code = [" + code + "]");
					sendUpdateErrorIntent(account, UPDATE_BP, code);
					isSuccess = false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				MyApplication.log(TAG, "json exception...");
				sendUpdateErrorIntent(account, UPDATE_BP, "02");
				isSuccess = false;
			} //end of catch (JSONException e)
		}

		return isSuccess;
	}//end of saveBpData()
	
	/**
	 * Works like saveBpData without the limit step. Glucose is read with getDouble and narrowed to
	 * float, and a missing "unit" becomes 0, stored as the text "0".
	 */
	private boolean saveBgData(String account, String jsonStr) {
		boolean isSuccess = false;

		if (jsonStr.equals("")) {
			MyApplication.log(TAG, "可能網路有問題, 沒載到...");
			sendUpdateErrorIntent(account, UPDATE_BG, "01");
			isSuccess = false;
		} else {
			MyApplication.log(TAG, "result=[" + jsonStr + "]");			
			try {
				JSONArray jsonRespArr = new JSONArray((String) jsonStr.subSequence(Math.max(jsonStr.indexOf("["), 0), jsonStr.length()));
				
				if (jsonRespArr.getJSONObject(0).get("status").toString().equals("0")) {
					MyApplication.log(TAG, "update success.");
					for (int i = 0; i < jsonRespArr.getJSONObject(0).getJSONArray("Data").length(); i++) {
						try {
							BloodGlucose bgObj = new BloodGlucose();
							bgObj.setAccount(account);
							
							String time = jsonRespArr.getJSONObject(0).getJSONArray("Data").getJSONObject(i).get("time").toString();
							float bg = (float) jsonRespArr.getJSONObject(0).getJSONArray("Data").getJSONObject(i).getDouble("bloodglucose");
							
							bgObj.setBg(bg);
							bgObj.setTime(GMTHandler.stringToTime(time, 7));
							bgObj.setUnit(String.valueOf(jsonRespArr.getJSONObject(0).getJSONArray("Data").getJSONObject(i).optInt("unit", 0)));
							
							long row = Db.getInstance(this).insertBg(bgObj);
							MyApplication.log(TAG, String.format("insert bg row [%s] time=[" + bgObj.getTime() + "]", row));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
					
					PrefConstant.setLastModify(this, 23);
					isSuccess = true;
				} else {
					String code = jsonRespArr.getJSONObject(0).get("msg").toString();
					MyApplication.log(TAG, "error code = [" + code + "]");
					sendUpdateErrorIntent(account, UPDATE_BG, code);
					isSuccess = false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				MyApplication.log(TAG, "json exception...");
				sendUpdateErrorIntent(account, UPDATE_BG, "02");
				isSuccess = false;
			} //end of catch (JSONException e)
		}

		return isSuccess;
	}//end of saveBgData()
	
	/**
	 * Same flow as the other savers, storing oxygen, pulse and time per entry.
	 */
	private boolean saveBoData(String account, String jsonStr) {
		boolean isSuccess = false;

		if (jsonStr.equals("")) {
			MyApplication.log(TAG, "可能網路有問題, 沒載到...");
			sendUpdateErrorIntent(account, UPDATE_BO, "01");
			isSuccess = false;
		} else {
			MyApplication.log(TAG, "result=[" + jsonStr + "]");			
			try {
				JSONArray jsonRespArr = new JSONArray((String) jsonStr.subSequence(Math.max(jsonStr.indexOf("["), 0), jsonStr.length()));
				
				if (jsonRespArr.getJSONObject(0).get("status").toString().equals("0")) {
					MyApplication.log(TAG, "update success.");
					for (int i = 0; i < jsonRespArr.getJSONObject(0).getJSONArray("Data").length(); i++) {
						try {
							BloodOxygen boObj = new BloodOxygen();
							boObj.setAccount(account);
							
							String time = jsonRespArr.getJSONObject(0).getJSONArray("Data").getJSONObject(i).get("time").toString();
							// getInt is used here, so a value that JSON cannot read as a number
							// throws JSONException, not NumberFormatException, and ends the whole
							// loop instead of skipping one entry.
							int pulse = jsonRespArr.getJSONObject(0).getJSONArray("Data").getJSONObject(i).getInt("heartbeat");
							int bo = jsonRespArr.getJSONObject(0).getJSONArray("Data").getJSONObject(i).getInt("oxygen");
							
							boObj.setPulse(pulse);
							boObj.setBo(bo);
							boObj.setTime(GMTHandler.stringToTime(time, 7));
							
							long row = Db.getInstance(this).insertBo(boObj);
							MyApplication.log(TAG, String.format("insert bo row [%s] time=[" + boObj.getTime() + "]", row));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
					
					PrefConstant.setLastModify(this, 24);
					isSuccess = true;
				} else {
					String code = jsonRespArr.getJSONObject(0).get("msg").toString();
					MyApplication.log(TAG, "error code = [" + code + "]");
					sendUpdateErrorIntent(account, UPDATE_BO, code);
					isSuccess = false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				MyApplication.log(TAG, "json exception...");
				sendUpdateErrorIntent(account, UPDATE_BO, "02");
				isSuccess = false;
			} //end of catch (JSONException e)
		}

		return isSuccess;		
	}//end of saveBoData()
	
	/**
	 * Same flow, storing body fat rate, weight, BMI and time per entry.
	 */
	private boolean saveWtData(String account, String jsonStr) {
		boolean isSuccess = false;

		if (jsonStr.equals("")) {
			MyApplication.log(TAG, "可能網路有問題, 沒載到...");
			sendUpdateErrorIntent(account, UPDATE_WT, "01");
			isSuccess = false;
		} else {
			MyApplication.log(TAG, "result=[" + jsonStr + "]");			
			try {
				JSONArray jsonRespArr = new JSONArray((String) jsonStr.subSequence(Math.max(jsonStr.indexOf("["), 0), jsonStr.length()));
				
				if (jsonRespArr.getJSONObject(0).get("status").toString().equals("0")) {
					MyApplication.log(TAG, "update success.");
					for (int i = 0; i < jsonRespArr.getJSONObject(0).getJSONArray("Data").length(); i++) {
						try {
							WeightFat wtObj = new WeightFat();
							wtObj.setAccount(account);
							
							String time = jsonRespArr.getJSONObject(0).getJSONArray("Data").getJSONObject(i).get("time").toString();
							String fat = jsonRespArr.getJSONObject(0).getJSONArray("Data").getJSONObject(i).get("body_fat").toString();
							String wt = jsonRespArr.getJSONObject(0).getJSONArray("Data").getJSONObject(i).get("weight").toString();
							String bmi = jsonRespArr.getJSONObject(0).getJSONArray("Data").getJSONObject(i).get("bmi").toString();
							
							// These values are read as text and parsed with Float.parseFloat, so
							// an unparsable value skips only that entry.
							wtObj.setFatRate(Float.parseFloat(fat));
							wtObj.setWeight(Float.parseFloat(wt));
							wtObj.setBmi(Float.parseFloat(bmi));
							wtObj.setTimeMill(GMTHandler.stringToTime(time, 7));
							
							long row = Db.getInstance(this).insertWtFat(wtObj);
							MyApplication.log(TAG, String.format("insert wt row [%s] time=[" + wtObj.getTimeMill() + "]", row));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
					
					PrefConstant.setLastModify(this, 26);
					isSuccess = true;
				} else {
					String code = jsonRespArr.getJSONObject(0).get("msg").toString();
					MyApplication.log(TAG, "error code = [" + code + "]");
					sendUpdateErrorIntent(account, UPDATE_WT, code);
					isSuccess = false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				MyApplication.log(TAG, "json exception...");
				sendUpdateErrorIntent(account, UPDATE_WT, "02");
				isSuccess = false;
			} //end of catch (JSONException e)
		}

		return isSuccess;			
	}//end of saveWtData()
	
	/**
	 * Each entry supplies calories, steps and distance as ints, plus start and end times converted
	 * like the other savers' times. Both ends of the interval are stored in one row.
	 */
	private boolean savePedData(String account, String jsonStr) {
		boolean isSuccess = false;

		if (jsonStr.equals("")) {
			MyApplication.log(TAG, "可能網路有問題, 沒載到...");
			sendUpdateErrorIntent(account, UPDATE_PEDOMETER, "01");
			isSuccess = false;
		} else {
			MyApplication.log(TAG, "result=[" + jsonStr + "]");			
			try {
				JSONArray jsonRespArr = new JSONArray((String) jsonStr.subSequence(Math.max(jsonStr.indexOf("["), 0), jsonStr.length()));
				
				if (jsonRespArr.getJSONObject(0).get("status").toString().equals("0")) {
					MyApplication.log(TAG, "update success.");
					for (int i = 0; i < jsonRespArr.getJSONObject(0).getJSONArray("Data").length(); i++) {
						try {
							int calories = jsonRespArr.getJSONObject(0).getJSONArray("Data").getJSONObject(i).getInt("cal");
							int step = jsonRespArr.getJSONObject(0).getJSONArray("Data").getJSONObject(i).getInt("step");
							int dist = jsonRespArr.getJSONObject(0).getJSONArray("Data").getJSONObject(i).getInt("dist");
							String startTime = jsonRespArr.getJSONObject(0).getJSONArray("Data").getJSONObject(i).get("start").toString();
							String endTime = jsonRespArr.getJSONObject(0).getJSONArray("Data").getJSONObject(i).get("end").toString();

							Pedometer pedObj = new Pedometer();
							pedObj.setAccount(account);
							pedObj.setCalo(calories);
							pedObj.setStep(step);
							pedObj.setDist(dist);
							pedObj.setTimeMillStart(GMTHandler.stringToTime(startTime, 7));
							pedObj.setTimeMillEnd(GMTHandler.stringToTime(endTime, 7));

							long row = Db.getInstance(this).insertPedometer(pedObj);
							MyApplication.log(TAG, String.format("insert pedometer row [%s] time=[" + pedObj.getTimeMillStart() + "]", row));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}						
					}
					
					PrefConstant.setLastModify(this, 25);
					isSuccess = true;
				} else {
					String code = jsonRespArr.getJSONObject(0).get("msg").toString();
					MyApplication.log(TAG, "error code = [" + code + "]");
					sendUpdateErrorIntent(account, UPDATE_PEDOMETER, code);
					isSuccess = false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				MyApplication.log(TAG, "json exception...");
				sendUpdateErrorIntent(account, UPDATE_PEDOMETER, "02");
				isSuccess = false;
			} //end of catch (JSONException e)
		}

		return isSuccess;	
	}
	
	/**
	 * Decodes the file with options from Util.getOpts, corrects its orientation through
	 * BitmapHandler.resetImageOrientation, then passes it through BitmapHandler.decodeFile. Any
	 * exception, a missing file included, returns null; uploadPic then sends the form fields
	 * without an image part.
	 */
	private Bitmap setBitmap(String filePath) {
		Bitmap bitmap = null; 
		System.gc();
		File file = new File(filePath);
		BitmapFactory.Options opts = Util.getOpts(file, 300, 300, 500);
		try { 
			FileInputStream fs = new FileInputStream(file);
			bitmap = BitmapHandler.decodeFile(BitmapHandler.resetImageOrientation(filePath, 
						BitmapFactory.decodeStream(fs, null, opts)));
		} catch (Exception e) { 
			e.printStackTrace();
			Log.d(TAG, "in setBitmap() - filePath=[" + filePath + "]");
			Log.d(TAG, "in setBitmap() - bitmap = null");
		} 
		return bitmap;
	}
	
	/**
	 * Decodes the same way as setBitmap, then crops the result with BitmapHandler.getSquarePic
	 * using 240. Failures also return null.
	 */
	private Bitmap setBitmapFamily(String filePath) {
		Bitmap bitmap = null; 
		System.gc();
		File file = new File(filePath);
		BitmapFactory.Options opts = Util.getOpts(file, 300, 300, 500);
		try { 
			FileInputStream fs = new FileInputStream(file);
			bitmap =BitmapHandler.getSquarePic(
					BitmapHandler.decodeFile(BitmapHandler.resetImageOrientation(filePath, 
						BitmapFactory.decodeStream(fs, null, opts))), 240);
		} catch (Exception e) { 
			e.printStackTrace();
		} 
		return bitmap;
	}
	
    /**
     * Picks the URL for MyApplication.densityDpi using strict comparisons against the platform
     * densities LOW 120, MEDIUM 160, HIGH 240 and XHIGH 320. For example, 480 takes
     * "original_pic", 320 takes "xhdpi_pic" and 160 takes "mdpi_pic". An empty reply or a parse
     * error returns "" without a broadcast; a non-zero status broadcasts its "msg".
     */
    private String selectPicSize(String acc, String jsonStr) {
        String tempUrl = "";
    	if (jsonStr.equals("")) {
			MyApplication.log(TAG, "可能網路有問題, 沒載到...");
		} else {
			try {
				JSONArray jsonArr = new JSONArray(jsonStr);
				JSONObject jsonObj = jsonArr.getJSONObject(0);
				String status = jsonObj.getString("status");
				if (status.equals("0")) {
					MyApplication.log(TAG, "update success.");
					MyApplication.log(TAG, "device dpi=[" + MyApplication.densityDpi + "]");
					// If the chosen size is missing or empty in the reply, optString gives "" and
					// the check below falls back to "original_pic".
					if (MyApplication.densityDpi > DisplayMetrics.DENSITY_XHIGH) {
						tempUrl = jsonObj.optString("original_pic");
					} else if (MyApplication.densityDpi > DisplayMetrics.DENSITY_HIGH) {
						tempUrl = jsonObj.optString("xhdpi_pic");
					} else if (MyApplication.densityDpi > DisplayMetrics.DENSITY_MEDIUM) {
						tempUrl = jsonObj.optString("hdpi_pic");
					} else if (MyApplication.densityDpi > DisplayMetrics.DENSITY_LOW) {
						tempUrl = jsonObj.optString("mdpi_pic");
					} else {
						tempUrl = jsonObj.optString("ldpi_pic");
					}
					if (tempUrl.equals("")) {
						tempUrl = jsonObj.optString("original_pic");
					}
				} else {
					String code = jsonObj.getString("msg");
					MyApplication.log(TAG, "error code = [" + code + "]");
					sendUpdateErrorIntent(acc, UPDATE_USER_INFO_ICON, code);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				MyApplication.log(TAG, "json exception...");
			}
		}
		return tempUrl; 	
    }//end of selectPicSize()
    
    // upload photo to server
    private String uploadPic(String userAccount, String userPass, String targetAccount, File uploadFile, int type, Bitmap iBmp) {
    	// Builds a multipart POST holding the login fields and a JPEG of iBmp, and sends it to the
    	// endpoint chosen by type. It returns the reply's "msg" value, or "" on any caught error.
    	// Progress broadcasts always carry EDIT_USER_PHOTO as the type, whatever type is passed.
    	System.gc();
    	sendUpdateIntent(targetAccount, EDIT_USER_PHOTO, 1, 10);

    	// The map supplies "boundary", "posttimestamp" and "hash". The time stamp and hash sent
    	// come from the same call, so they belong together.
    	HashMap<String,String> hashResult = ApiHandler.hashCodeForUrl(userAccount, userPass);
		
		String end = "\r\n";
		String twoHyphens = "--";
		String boundary = "----androidAppKitFormBoundary";
		boundary += hashResult.get("boundary");
    	
    	List <NameValuePair> nvp = new ArrayList <NameValuePair> ();
    	nvp.add(new BasicNameValuePair("userAccount", userAccount));
    	nvp.add(new BasicNameValuePair("account", targetAccount));
    	nvp.add(new BasicNameValuePair("timeStamp", hashResult.get("posttimestamp")));
    	nvp.add(new BasicNameValuePair("data", hashResult.get("hash")));
    	
    	URL connectURL = null;
    	
    	// Family and show-off codes add a slot field, "familyPicNum" or "otherPicNum" set to 1 to
    	// 3, before choosing the URL. The user photo sends only the four login fields.
    	switch(type) {
    	case EDIT_USER_PHOTO:
    		try {
    			connectURL = new URL(PrefConstant.getAddress(this) + URL_UPLOAD_PHOTO);
    		} catch (Exception ex) {
    			ex.printStackTrace();
    		} 
    		break;
    	case EDIT_FAMILY_1_PHOTO:
    		try {
    			nvp.add(new BasicNameValuePair("familyPicNum", "1"));
    			connectURL = new URL(PrefConstant.getAddress(this) + URL_UPLOAD_FAMILY_PHOTO);
    		} catch (Exception ex) {
    			ex.printStackTrace();
    		} 
    		break;
    	case EDIT_FAMILY_2_PHOTO:
    		try {
    			nvp.add(new BasicNameValuePair("familyPicNum", "2"));
    			connectURL = new URL(PrefConstant.getAddress(this) + URL_UPLOAD_FAMILY_PHOTO);
    		} catch (Exception ex) {
    			ex.printStackTrace();
    		} 
    		break;
    	case EDIT_FAMILY_3_PHOTO:
    		try {
    			nvp.add(new BasicNameValuePair("familyPicNum", "3"));
    			connectURL = new URL(PrefConstant.getAddress(this) + URL_UPLOAD_FAMILY_PHOTO);
    		} catch (Exception ex) {
    			ex.printStackTrace();
    		} 
    		break;
    	case EDIT_SHOW_OFF_1_PHOTO:
    		try {
    			nvp.add(new BasicNameValuePair("otherPicNum", "1"));
    			connectURL = new URL(PrefConstant.getAddress(this) + URL_UPLOAD_SHOWOFF_PHOTO);
    		} catch (Exception ex) {
    			ex.printStackTrace();
    		} 
    		break;
    	case EDIT_SHOW_OFF_2_PHOTO:
    		try {
    			nvp.add(new BasicNameValuePair("otherPicNum", "2"));
    			connectURL = new URL(PrefConstant.getAddress(this) + URL_UPLOAD_SHOWOFF_PHOTO);
    		} catch (Exception ex) {
    			ex.printStackTrace();
    		} 
    		break;
    	case EDIT_SHOW_OFF_3_PHOTO:
    		try {
    			nvp.add(new BasicNameValuePair("otherPicNum", "3"));
    			connectURL = new URL(PrefConstant.getAddress(this) + URL_UPLOAD_SHOWOFF_PHOTO);
    		} catch (Exception ex) {
    			ex.printStackTrace();
    		} 
    		break;
    	}
    	Log.e("connectURL:", "" + connectURL);
    	String Tag = "HTTPHandler";
    	String feedBack = "";
		try {
			// The default object has no "msg". If the server sends an empty body, getString("msg")
			// throws JSONException and the method returns "".
			JSONObject JSONResp = new JSONObject().put("success", "0").put("errmsg", "http transport error");
	    	HttpURLConnection conn = (HttpURLConnection) connectURL.openConnection();
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
				
				DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
				Iterator<NameValuePair> listIterator = nvp.iterator();
				// Each field is written as its own part: a boundary line, a Content-Disposition
				// line with the name, a blank line, then the value.
				while(listIterator.hasNext()) {
					NameValuePair temp = listIterator.next();
					dos.writeBytes(twoHyphens + boundary + end); 
					dos.writeBytes("Content-Disposition: form-data; name=\""+temp.getName()+"\"" + end + end);
					dos.writeBytes(temp.getValue() + end);
					Log.e("conn:", twoHyphens + boundary + end); 
					Log.e("conn:", "Content-Disposition: form-data; name=\""+temp.getName()+"\"" + end + end);
					Log.e("conn:", temp.getValue() + end);
				}
				if(iBmp != null){
					
					 
					 // The part's file name always ends in "jpg", because the bytes sent are JPEG.
					 // "a.jpg" is sent as is, and "photo.png" becomes "photo.jpg". Only the name
					 // is used; the file itself is not read here.
					 String getFileJpgName=uploadFile.getName().substring(uploadFile.getName().length()-3,
					        uploadFile.getName().length());
					 System.out.println("getFileJpgName..."+getFileJpgName);
					 System.out.println("getFileJpgName1..."+uploadFile.getPath());
					 File imgFile1 = new File(uploadFile.getName().substring(0,
							        uploadFile.getName().length()-3)+"jpg");
					 File imgFile2;
					 if(uploadFile.getName().substring(uploadFile.getName().length()-3,
						        uploadFile.getName().length()).equals("jpg")){
					     imgFile2 = uploadFile;
					 }else{
						 imgFile2 = imgFile1;
					 }
					 
					 System.out.println("getFileJpgName2..."+imgFile2.getName());
					 
					dos.writeBytes(twoHyphens + boundary + end);
					dos.writeBytes("Content-Disposition: form-data; name=\"fileName\";filename=\""+ imgFile2.getName() +"\"" + end);
					dos.writeBytes("Content-Type: image/jpeg"+ end);
					dos.writeBytes(end);
					Log.e("conn:", twoHyphens + boundary + end);
					Log.e("conn:", "Content-Disposition: form-data; name=\"fileName\";filename=\"" + imgFile2.getName() + "\"" + end);
					Log.e("conn:", "Content-Type: image/jpeg" + end);
					Log.e("conn:", end);
					iBmp.setDensity(72);
					// lower the JPEG quality until the image is at most about 120 KB
					int quelity = 100;
					ByteArrayOutputStream baos;
					int file_len;
					// Each pass recompresses the whole bitmap at a quality 5 lower. The size test
					// uses whole KB: 123,000 bytes divides to 120 and is accepted, while 124,000
					// divides to 121 and triggers another pass.
					do {
						baos = new ByteArrayOutputStream();
						iBmp.compress(Bitmap.CompressFormat.JPEG, quelity, baos);
						file_len = baos.size();
						if (quelity > 0) {
							quelity -= 5;
						}
					} while (file_len / 1024 > 120);
					Log.e("baos.size()", String.valueOf(baos.size()));
					InputStream imageStream = new ByteArrayInputStream(baos.toByteArray());
					
					// The compressed bytes are copied to the connection in reads of up to 100 KB.
					// After each read, a progress broadcast reports bytes so far against the
					// total.
					byte[] fileByteArr = new byte[1024 * 100];
					Log.e(Tag, "file size : " + file_len / 1024 + "KB");
					int offset = 0;
					while (offset < file_len) {
						int numRead = imageStream.read(fileByteArr, 0, fileByteArr.length);
						dos.write(fileByteArr, 0, numRead);
						offset += numRead;
						Log.e(Tag, "offset:" + offset / 1024 + "KB, numRead:" + numRead / 1024 + "KB");
						sendUpdateIntent(targetAccount, EDIT_USER_PHOTO, offset, file_len);
					}
					Log.e("conn:", "image byte size=[" + baos.size() + "]");
					// Two line breaks close the image part before the final boundary.
					dos.writeBytes(end);
					Log.e("conn:", end);
					dos.writeBytes(end);
				}else if (uploadFile.exists()){
					MyApplication.log(TAG, "bitmap = null, should try to upload from file path");
				}else {
					MyApplication.log(TAG, "bitmap = null, and photo file not exist, so not upload photo data");
				}
				
				// The closing boundary has "--" on both sides, which ends the multipart body.
				dos.writeBytes(twoHyphens + boundary + twoHyphens + end);
				Log.e("conn:", twoHyphens + boundary + twoHyphens + end);
				dos.flush();		
				InputStream responseStream = conn.getInputStream();
				StringBuffer responseBuffer = new StringBuffer();
				int ch;
				// The reply is read one byte at a time and each byte is cast to a char, so
				// multi-byte UTF-8 text is not decoded.
				while((ch = responseStream.read()) != -1) {
					responseBuffer.append((char)ch);
				}
				String s = responseBuffer.toString();
				Log.e("HTTPHandler", "response:"+s);
				if (s.compareTo("") != 0) {
					// Parsing starts at the first "{", skipping any text before it. An empty reply
					// keeps the default object.
					JSONResp = new JSONObject(s.subSequence(Math.max(s.indexOf("{"), 0), s.length()).toString());
				}
				dos.close();
				feedBack = JSONResp.getString("msg").toString();
				return feedBack;
				
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
		    e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return feedBack;
    }    
}// end of UpdateIntentService class
