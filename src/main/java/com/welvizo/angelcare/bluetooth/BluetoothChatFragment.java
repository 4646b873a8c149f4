/*
 * Drives a Bluetooth measurement session for one device: it shows the target device and a stored
 * user profile, connects to the device's MAC when Start is pressed, runs a ten-second countdown,
 * and hands incoming bytes to a subclass to parse. BluetoothChatService reports connection state
 * and data through mHandler. On connect, mHandler resets the protocol flags and calls
 * sendFirstCmd; on each read, it appends the bytes to baos and calls checkRecieveData. The status
 * text in text_connectDetail is itself shared state: the timer thread and onResume compare it with
 * the connected message to decide whether to show the "can't connect" dialog and stop the service.
 * Subclasses pass decoded readings to the uploadHistoryData methods, which build gateway packets
 * and send them through AsyncUploadPacket, whose progress callbacks this class implements.
 */
package com.welvizo.angelcare.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvizo.angelcare.Gooson;
import com.welvizo.angelcare.MyApplication;
import com.welvizo.angelcare.custom.CustomDialogInterface;
import com.welvizo.angelcare.definition.Gateway;
import com.welvizo.angelcare.definition.GlobalTextSize;
import com.welvizo.angelcare.http.AsyncUploadPacket;
import com.welvizo.angelcare.util.Util;
import com.welvizo.angelcare_cn_kiss.R;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;

/**
 * Subclasses supply sendFirstCmd, which opens the device dialogue, and checkRecieveData, which
 * parses whatever has built up in baos; the host activity must implement BluetoothChatListener.
 */
public abstract class BluetoothChatFragment extends Fragment implements AsyncUploadPacket.AsyncUploadPacketListener{
    // Debugging
    public static final String TAG = "BTC"; 
    /**
     * When true, mHandler logs each connection-state change at info level.
     */
    private static final boolean D = true;
	
    // Intent request codes
    private static final int REQUEST_ENABLE_BT = 3;

    // Name of the connected device
    public static final String DEVICE_NAME = "device_name";

    // Message types handled by mHandler
    public static final int MESSAGE_STATE_CHANGE = 1;
    /**
     * Values of Message.what that mHandler switches on; messages whose value has no case there are
     * ignored.
     */
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    public static final int MESSAGE_TRYTO_SHOWDATA = 6;
    public static final int SHOW_BTDEVICE_NOT_ON_DIALOG = 10;
    /**
     * Posted by the timer thread; UPDATE_TIMER carries the elapsed seconds in arg1 and the total
     * in arg2.
     */
    public static final int SHOW_TIMER_PROGRESS = 11;
    public static final int UPDATE_TIMER = 12;
    public static final int HIDE_TIMER_PROGRESS = 13;
    public static final int FINISH_THIS = 88;
    public static final int SET_IMG = 99; 
    
    

    // Key names received from the BluetoothChatService Handler
    public static final String TOAST = "toast";
    
    /**
     * Keys in a SharedPreferences file named "RPE_" plus the runtime class name, so each concrete
     * subclass keeps its own profile.
     */
    private final String KEY_BDAY_Y = "birghY";
    private final String KEY_BDAY_M = "birghM";
    private final String KEY_BDAY_D = "birghD";
    /**
     * Weight and height are stored in tenths: setUserInfo divides by 10, so a stored 1705 shows as
     * 170.5cm.
     */
    private final String KEY_WEIGHT = "wt";
    private final String KEY_TALL = "tall";
    private final String KEY_GENDER = "gen";
    
    /**
     * setUserInfo shows the male icon only for 0; any other value shows the female icon.
     */
    final int GENDER_FEMALE = 1;
    final int GENDER_MALE = 0;

    // Local Bluetooth adapter
    private BluetoothAdapter mBluetoothAdapter = null;
    // Member object for the chat services
    private BluetoothChatService mChatService = null;  
   
    Integer PorG = null;
    Boolean readAll = true;
    
    
    boolean isStartConnect  = false;
    /**
     * isPause and hasExit are set by onPause, onStop and onDestroy, and cleared on start when
     * Bluetooth is usable; the timer thread and mHandler check them so that no dialog or reconnect
     * happens after the user has left.
     */
    boolean isPause = false;
    boolean canUseBt = false;
    /**
     * Passed to BluetoothChatService.connect on every attempt, including the automatic reconnect.
     */
    boolean secure = false;
    
    BluetoothChatListener listener = null;
    TextView label_device = null;
    TextView label_type = null;
    TextView label_role = null;
    TextView label_userinfo = null;
    ProgressBar progress_timer = null;
    ProgressBar progress_connection = null;
    TextView text_deviceName = null;
    TextView text_deviceMac = null;
    TextView text_type = null;
    TextView text_basicData = null;
    TextView text_connectDetail = null;
    ImageView image_gender = null;
    
    Button btn_role1 = null;
    Button btn_role2 = null;
    Button btn_role3 = null;
    Button btn_role4 = null;
  
    /**
     * Protocol progress flags that subclasses read and set; initiateAllConnectFlat clears most of
     * them on each new connection.
     */
    boolean SEND_HAND_SHAKE = false;
    boolean SEND_SYNC_TIME = false;
    boolean SEND_SYNC_USER_INFO = false;
    boolean SEND_SYNC_USER_INFO_RESULT = false;
    boolean SEND_HISTORY_RECIEVE_RESULT = false;
    boolean RECIEVE_HISTORY_RESULT_OK = false;
    boolean RECIEVE_HAND_SHAKE_RESULT = false;
    boolean RECIEVE_SYNC_TIME = false;
    boolean RECIEVE_SYNC_USER_INFO = false;
    boolean RECIEVE_HISTORY = false;
    boolean RECIEVE_SHUT_DOWN = false;

    /**
     * Byte constants that subclasses can use to build and match device frames.
     */
    byte cmd_0 = (byte)0xEB;
    byte cmd_1 = (byte)0x90;
    byte cmd_2 = (byte)0x02;
    byte cmd_last = (byte)0x03;
    
    byte cmd_0A = (byte)0x0a;
    byte cmd_18 = (byte)0x18;
    byte cmd_handShakeResult = (byte)0x40;
    byte cmd_userInfo = (byte)0x44;
    byte cmd_SyncTimeReuslt = (byte)0x50;
    byte cmd_userNoHistoryData = (byte)0x50;
    byte cmd_userHistoryData = (byte)0x42;
    
    String connectDeviceType = "";
    
    boolean TIME_SET = false;
    
    int recieveIndex = 0;
    boolean isCounting = false;
    int checkIndexMeasureDt_tryTime = 10;
    
    boolean isAniRun = true;
    
    int tryTime = 10;
    /**
     * When true, the STATE_NONE branch of mHandler skips the automatic reconnect.
     */
    boolean hasShow = false;
    boolean hasExit = false;
    
    /**
     * Collects every byte read across MESSAGE_READ messages. It is created only on the first
     * STATE_CONNECTED and kept across reconnections, so clearing it is left to the subclass that
     * consumes it.
     */
    ByteArrayOutputStream baos = null;
    
    String add = "";

    /**
     * The alert is dropped without notice when no listener is attached or the fragment is
     * detached.
     */
    public void showAlert(String msg, CustomDialogInterface.onClickListener clickEvent){
    	if(listener != null && !isDetached()){
    		listener.showAlertDialog(getString(R.string.text_alert), msg, clickEvent);
    	}
    }
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d("TEST", "in MainPageFragment() - onAttach()");
		try {
			listener = (BluetoothChatListener) activity;
		} catch (ClassCastException e) {
			if (MyApplication.inDebug)
				Log.d(getClass().getName(), "class[" + activity.toString()
						+ "]must implements BluetoothChatListener");
		}
	}
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates the layout, then binds views and role buttons, prepares Bluetooth, loads the
		// stored profile into the view, and wires the Start and edit buttons.
		View v = inflater.inflate(R.layout.fragment_measure_transmission,
				container, false);
		
		label_device = (TextView) v.findViewById(R.id.label_device);
		progress_timer = (ProgressBar) v.findViewById(R.id.progress_timer);
		text_deviceName = (TextView) v.findViewById(R.id.text_deviceName);
		text_deviceMac = (TextView) v.findViewById(R.id.text_deviceMac);
		label_type = (TextView) v.findViewById(R.id.label_type);
		text_type = (TextView) v.findViewById(R.id.text_type);
		
		label_role = (TextView) v.findViewById(R.id.label_role);
		btn_role1 = (Button) v.findViewById(R.id.btn_role1);
		btn_role2 = (Button) v.findViewById(R.id.btn_role2);
		btn_role3 = (Button) v.findViewById(R.id.btn_role3);
		btn_role4 = (Button) v.findViewById(R.id.btn_role4);
		
		label_userinfo = (TextView) v.findViewById(R.id.label_userinfo);
		image_gender = (ImageView) v.findViewById(R.id.image_sex);
		text_basicData = (TextView) v.findViewById(R.id.text_basicData);
		
		progress_connection = (ProgressBar) v.findViewById(R.id.progressBar1);
		text_connectDetail = (TextView) v.findViewById(R.id.text_connectDetail);
		
	
		// Role 1 starts selected; getUserCodeCmd treats the one disabled role button as the
		// selected role.
		btn_role1.setEnabled(false);
		btn_role2.setEnabled(true);
		btn_role3.setEnabled(true);
		btn_role4.setEnabled(true);
		
		MyApplication.setTextSize(label_device, GlobalTextSize.TEXT);
	    MyApplication.setTextSize(label_type, GlobalTextSize.TEXT);
	    MyApplication.setTextSize(label_role, GlobalTextSize.TEXT);
	    MyApplication.setTextSize(label_userinfo, GlobalTextSize.TEXT);
	    MyApplication.setTextSize(text_deviceName, GlobalTextSize.TEXT);
	    MyApplication.setTextSize(text_deviceMac, GlobalTextSize.TEXT);
	    MyApplication.setTextSize(text_type, GlobalTextSize.TEXT);
	    MyApplication.setTextSize(text_basicData, GlobalTextSize.TEXT);
	    MyApplication.setTextSize(text_connectDetail, GlobalTextSize.TEXT);
	   
		
		// Each role button disables itself and re-enables the other three, so only one role is
		// disabled at a time.
		btn_role1.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				v.setEnabled(false);
				btn_role2.setEnabled(true);
				btn_role3.setEnabled(true);
				btn_role4.setEnabled(true);
			}
		});
		
		btn_role2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				v.setEnabled(false);
				btn_role1.setEnabled(true);
				btn_role3.setEnabled(true);
				btn_role4.setEnabled(true);
			}
		});
		
		btn_role3.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				v.setEnabled(false);
				btn_role1.setEnabled(true);
				btn_role2.setEnabled(true);
				btn_role4.setEnabled(true);
			}
		});
		
		btn_role4.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				v.setEnabled(false);
				btn_role1.setEnabled(true);
				btn_role2.setEnabled(true);
				btn_role3.setEnabled(true);
			}
		});

        // Get local Bluetooth adapter
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // If the adapter is null, then Bluetooth is not supported
        if (mBluetoothAdapter == null) {
            // Without an adapter, the alert's button finishes the whole activity.
            canUseBt = false;
            if(listener != null && !isDetached()){
        		listener.showAlertDialog(
        				getString(R.string.text_alert), 
        				getString(R.string.text_bt_not_available), new CustomDialogInterface.onClickListener() {
						@Override
						public boolean onClick() {
							getActivity().finish();
							return true;
						}
					});
        	}
        }else{//打開藍芽裝置
        	if (!mBluetoothAdapter.isEnabled()) {
                // The user's answer arrives in onActivityResult, which then sets up the service
                // and connects.
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
                // Otherwise, setup the chat session
            } else {
            	// Bluetooth is already on, so the service is created now and the exit flags are
            	// cleared; connecting waits for Start.
            	canUseBt = true;
            	if (mChatService == null) setupChat();
            	hasExit = false;
            	isPause = false;
            	hasShow = false;
            }
        }

		// Mode 0 is Context.MODE_PRIVATE.
		SharedPreferences sp = getActivity().getSharedPreferences("RPE_"+ getClass().getName(), 0);
        int birghY = sp.getInt(KEY_BDAY_Y, 0);
        int birghM = sp.getInt(KEY_BDAY_M, 0);
        int birghD = sp.getInt(KEY_BDAY_D, 0);
        int tall = sp.getInt(KEY_TALL, 0);
        int wt = sp.getInt(KEY_WEIGHT, 0);
        // An unset gender defaults to 1 here, so the female icon is shown.
        int gen = sp.getInt(KEY_GENDER, 1);
        
        setUserInfo(birghY, birghM, birghD, wt, tall, gen);
		
		/** Button START */
		final Button btn_start = (Button) v.findViewById(R.id.btn_start);
		final Button btn_edit = (Button) v.findViewById(R.id.btn_edit);
		MyApplication.setTextSize(btn_start, GlobalTextSize.BUTTON);
		MyApplication.setTextSize(btn_edit, GlobalTextSize.BUTTON);
		btn_start.findViewById(R.id.btn_start).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Starts a connection attempt and the ten-second timer together. If the
						// MAC text is malformed, connectDevice only logs it, but the timer still
						// runs out and shows the "can't connect" dialog.
						connectDevice(getDeviceMac(), secure);
						startBtTimer();
					}
				});
		/** Button END */
		
		btn_edit.findViewById(R.id.btn_edit).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(listener != null){
							listener.showToast("基本資料修改功能建構中");
				       	}
					}
				});
		
	    // The listener fills the device labels; getDeviceMac later reads the address back from
	    // text_deviceMac, so that view's text is the only source of the MAC.
	    if(listener != null){
	    	listener.setDeviceInfo(
	    			text_deviceName, 
	    			text_deviceMac, 
	    			text_type);
	    }
		
		return v;
	}
	
	public String getDeviceMac(){
		return text_deviceMac.getText().toString();
	}
    
    /**
     * Each zero field is shown as "__". For example, (1990, 0, 5, 650, 1705, 0) shows the male
     * icon and the text "1990/__/5, 170.5cm,目標65.0kg ".
     */
    public void setUserInfo(int bday_year, int bday_month, int bday_day, int weight, int tall, int gender){
		String str_baseData = "";
		if(gender == GENDER_MALE){
			image_gender.setImageResource(R.drawable.icon_male);
        }else{
        	image_gender.setImageResource(R.drawable.icon_female);
        }
		str_baseData = 
				(bday_year==0?"__":bday_year)+"/"+
				(bday_month==0?"__":bday_month)+"/"+
				(bday_day==0?"__":bday_day)+", "+
				(tall==0?"__":tall/10F)+"cm,"+
				"目標"+(weight==0?"__":weight/10F)+"kg ";
		text_basicData.setText(str_baseData);
    }
    
    /**
     * Reads the stored birth date each time rather than using the fields shown in the view.
     */
    public int getUserYears(){
    	int years = 0;
    	SharedPreferences sp = getActivity().getSharedPreferences("RPE_"+ getClass().getName(), 0);
        int year  = sp.getInt(KEY_BDAY_Y, 0);
        int month = sp.getInt(KEY_BDAY_M, 0);
        int day   = sp.getInt(KEY_BDAY_D, 0);
        
        if(year != 0){
	        Calendar  calNow  = Calendar.getInstance();
	        Calendar  calBirth  = Calendar.getInstance();
	        //指定日期
	        calBirth.set(calNow.get(Calendar.YEAR), month-1, day, 0, 0, 0);
	     
	        // The age is the difference in calendar years, minus one before this year's birthday
	        // (calBirth holds this year's birthday).
	        // A year of 0 means no birthday is stored, and 0 is returned.
	        years = (calNow.get(Calendar.YEAR) - year) - 
	            ((calNow.before(calBirth)) ? 1 : 0);
        }
	    return years;
    }
    
    /**
     * Returns the raw stored value in tenths of a centimetre, or 0 when unset.
     */
    public int getUserTall(){
    	SharedPreferences sp = getActivity().getSharedPreferences("RPE_"+ getClass().getName(), 0);
        int tall = sp.getInt(KEY_TALL, 0);
    	return tall;
    }
    
    /**
     * Returns the raw stored value in tenths of a kilogram, or 0 when unset.
     */
    public int getUserWeight(){
    	SharedPreferences sp = getActivity().getSharedPreferences("RPE_"+ getClass().getName(), 0);
        int weight = sp.getInt(KEY_WEIGHT, 0);
    	return weight;
    }
    
    public int getUserGender(){
    	SharedPreferences sp = getActivity().getSharedPreferences("RPE_"+ getClass().getName(), 0);
        // Defaults to 0 (male) when unset, unlike the default of 1 used when filling the view.
        int gender = sp.getInt(KEY_GENDER, 0);
    	return gender;
    }
    
    /**
     * commit writes synchronously. The view is not refreshed here; the new values show after
     * setUserInfo is called or the view is rebuilt.
     */
    public void saveUserInfo(int bday_year, int bday_month, int bday_day, int weight, int tall, int gender){
    	SharedPreferences sp = getActivity().getSharedPreferences("RPE_"+ getClass().getName(), 0);
    	SharedPreferences.Editor ed = sp.edit();
    	ed.putInt(KEY_BDAY_Y, bday_year);
    	ed.putInt(KEY_BDAY_M, bday_month);
    	ed.putInt(KEY_BDAY_D, bday_day);
    	ed.putInt(KEY_WEIGHT, weight);
    	ed.putInt(KEY_TALL, tall);
    	ed.putInt(KEY_GENDER, gender);
        ed.commit();
    }
	
  
    //--------------------------------------------------------------------------------------------------------------
    private void initiateAllConnectFlat(){
    	// Runs before sendFirstCmd on every STATE_CONNECTED; SEND_SYNC_TIME and RECIEVE_SYNC_TIME
    	// are not cleared here.
    	SEND_HAND_SHAKE = false;
    	SEND_SYNC_USER_INFO = false;
    	SEND_SYNC_USER_INFO_RESULT = false;
    	SEND_HISTORY_RECIEVE_RESULT = false;
    	RECIEVE_HISTORY_RESULT_OK = false;
    	RECIEVE_HAND_SHAKE_RESULT = false;
    	RECIEVE_SYNC_USER_INFO = false;
    	RECIEVE_HISTORY = false;
    	RECIEVE_SHUT_DOWN = false;
    }
    
    /**
     * Multiplies by ten `time` times, then truncates toward zero: toLeft(65.46f, 1) gives 654. The
     * packets use it to carry one decimal place as an integer.
     */
    public int toLeft(float d, int time){
    	for (int i = 0; i < time; i++) {
    		d *= 10;
		}
    	return (int)d;
    }
    
    /**
     * Logs a summary and encodes the year and the one-decimal values as two bytes each;
     * single-byte fields go through intToHexToByte, along with the selected role byte. It starts
     * the upload in the background and returns the summary at once, without waiting for the
     * result.
     */
    protected String uploadHistoryData(
    		int idx, 
    		int yyyy, int MM,  int dd, 
    		int hh,  int mm,  int ss,  
    		int tall,  int sex,  int years,  
    		float fat,  float bmi,  int vat,  float bmr,  
    		float wt, float twt, 
    		int bone, int muscle, int bodyW, int water){
    	
    	String data = "["+idx+"] "+
    			yyyy+"/"+MM+"/"+dd+", "+fat+"%, BMI"+bmi+", "+bmr+"cal, "+
    			wt+"kg, 目標"+twt+"kg ";
    	System.out.println(data);
    	
    	
		byte[] measure_year = Util.intToHexToByte_2digit(yyyy);
		
    	// A weight of 65.4 becomes 654 and is split into the two bytes weight[0] and weight[1].
    	byte[] weight = Util.intToHexToByte_2digit(toLeft(wt, 1));
		byte[] fatRate = Util.intToHexToByte_2digit(toLeft(fat, 1));
		byte[] BMI = Util.intToHexToByte_2digit(toLeft(bmi, 1));
		byte[] BMR = Util.intToHexToByte_2digit(toLeft(bmr, 1));
		// muscle, bodyW and water are ints, so scaling them by ten only appends a zero digit: 35
		// becomes 350.
		byte[] MUSCLE = Util.intToHexToByte_2digit(toLeft(muscle, 1));
		byte[] BODY = Util.intToHexToByte_2digit(toLeft(bodyW, 1));
		byte[] WATER = Util.intToHexToByte_2digit(toLeft(water, 1));
		
		// Passing this as the listener routes the upload's progress dialog and its result back to
		// showProgressDialog, hideProgressDialog and onProgressFinish below.
		AsyncUploadPacket as = new AsyncUploadPacket(
				this,
				"gateway.example",
				5152, 
				Gateway.getPacket(
						Gateway.TYPE_UPLOAD_WT,
						MyApplication.inDebug? 
								"000000000000000": Gooson.getDeviceIMEI(), 
						Gooson.getDeviceIMSI(), 
						
						measure_year[0], measure_year[1],
						Util.intToHexToByte(MM),
						Util.intToHexToByte(dd),
						Util.intToHexToByte(hh),
						Util.intToHexToByte(mm),
						Util.intToHexToByte(ss),
						getUserCodeCmd(),
						Util.intToHexToByte(tall),
						Util.intToHexToByte(sex),
						Util.intToHexToByte(years),
						
						weight[0], weight[1], 
						fatRate[0], fatRate[1], 
						BMI[0], BMI[1], 
						BMR[0], BMR[1], 
						Util.intToHexToByte(vat),
						Util.intToHexToByte(bone),
						MUSCLE[0], MUSCLE[1], 
						BODY[0], BODY[1], 
						WATER[0], WATER[1]
						));
		as.execute(new String[]{""});
    	return data;
    }
    
    /**
     * Sends one reading with a fixed 0x01 byte after the time, and the value as two bytes after
     * scaling by ten: a bg of 6 is sent as 60.
     */
    protected String uploadHistoryDataBg(
    		int idx, 
    		int yyyy, int MM,  int dd, 
    		int hh,  int mm,  int ss, 
    		int bg ){
    	
    	String data = "upload["+idx+"] "+
    			yyyy+"/"+MM+"/"+dd+" "+hh+":"+mm+", "+bg+" mmol/L";
    	System.out.println(data);
    	
		byte[] measure_year = Util.intToHexToByte_2digit(yyyy);
    	byte[] bgValue = Util.intToHexToByte_2digit(toLeft(bg, 1));
    	AsyncUploadPacket as = new AsyncUploadPacket(
				this,
				"gateway.example",
				5152, 
				Gateway.getPacket(
						Gateway.TYPE_UPLOAD_BG,
						MyApplication.inDebug? 
								"000000000000000": Gooson.getDeviceIMEI(), 
						Gooson.getDeviceIMSI(), 

						measure_year[0], measure_year[1],
						Util.intToHexToByte(MM),
						Util.intToHexToByte(dd),
						Util.intToHexToByte(hh),
						Util.intToHexToByte(mm),
						Util.intToHexToByte(ss),
						(byte)0x01,
						bgValue[0], bgValue[1]
						));
		as.execute(new String[]{""});
    	return data;
    }
    /**
     * Each pressure and pulse value is sent as a single unscaled byte after the measurement time.
     */
    protected String uploadHistoryDataBp(
    		int idx, 
    		int yyyy, int MM,  int dd, 
    		int hh,  int mm,  int ss,  
    		int bps,  int bpd,  int pulse  ){
    	String data = "upload["+idx+"] "+
    			yyyy+"/"+MM+"/"+dd+" "+hh+":"+mm+", sys:"+bps+" dias:"+bpd+" pulse:"+pulse; 
    	System.out.println(data);
    	
		byte[] measure_year = Util.intToHexToByte_2digit(yyyy);
    	AsyncUploadPacket as = new AsyncUploadPacket(
				this,
				"gateway.example",
				5152, 
				Gateway.getPacket(
						Gateway.TYPE_UPLOAD_BP,
						MyApplication.inDebug? 
								"000000000000000": Gooson.getDeviceIMEI(), 
						Gooson.getDeviceIMSI(), 

						measure_year[0], measure_year[1],
						Util.intToHexToByte(MM),
						Util.intToHexToByte(dd),
						Util.intToHexToByte(hh),
						Util.intToHexToByte(mm),
						Util.intToHexToByte(ss),
						Util.intToHexToByte(bps),
						Util.intToHexToByte(bpd),
						Util.intToHexToByte(pulse)
						));
		as.execute(new String[]{""});
		
    	return data;
    }
    
    // The selected role button is the disabled one
    protected byte getUserCodeCmd(){
    	// Buttons are checked in order and the first disabled one wins; if none is disabled, role
    	// 4 is returned.
    	if(!btn_role1.isEnabled()) 		return (byte)1;
    	else if(!btn_role2.isEnabled())	return (byte)2;
    	else if(!btn_role3.isEnabled())	return (byte)3;
    	else return (byte)4;
    }
    
    
    /**
     * Called on the handler's thread after each read has been appended to baos; it must parse
     * whatever complete data the buffer now holds.
     */
    abstract public boolean checkRecieveData();
    
    //--------------------------------------------------------------------------------------------------------------
    public void writeCmd(byte[] b){
    	// Needs mChatService, which exists only after setupChat has run.
    	mChatService.write(b);
    }
    
    

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Only the Bluetooth-enable request is handled. When it succeeds, the device is connected
    	// and the timer started right away, without waiting for Start.
    	Log.d(TAG, "onActivityResult "+resultCode);
        super.onActivityResult(requestCode, resultCode, data);
       
        switch (requestCode) {
        case REQUEST_ENABLE_BT:
            // When the request to enable Bluetooth returns
            if (resultCode == Activity.RESULT_OK) {
                // Bluetooth is now enabled, so set up a Bluetooth session
            	canUseBt = true;
                if (mChatService == null) setupChat();
                
            	connectDevice(getDeviceMac(), secure);
            	startBtTimer();
            } else {
                // User did not enable Bluetooth or an error occurred
            	if(listener != null && !isDetached()){
            		listener.showAlertDialog(
            				getString(R.string.text_alert), 
            				getString(R.string.text_bt_not_available), new CustomDialogInterface.onClickListener() {
							@Override
							public boolean onClick() {
								getActivity().finish();
								return true;
							}
						});
            	}
            }
        }
    }
    
    @Override
	public void onStart() {
		super.onStart();
		Log.e(TAG, "++ ON START ++");
		// Clears the exit flags only when Bluetooth is usable, so a later timer or STATE_NONE can
		// again show dialogs or reconnect.
		if(canUseBt){
	    	hasExit = false;
	    	isPause = false;
	    	hasShow = false;
    	}
	}
    

    @Override
    public synchronized void onResume() {
        super.onResume();
        Log.e(TAG, "+ ON RESUME +");
        Log.d(TAG, "in onResume() - isCounting=["+isCounting+"]");
        // isCounting is written by the timer thread, so this check reads whatever that thread last
        // stored.
        if(!isCounting && progress_timer != null){
        	Log.d(TAG, "progress_timer.getMax()=["+progress_timer.getMax()+"] progress_timer.getProgress()=["+progress_timer.getProgress()+"]");
        	
        	// A full bar while no count is running and no device connected means a previous
        	// ten-second attempt ran out. Returning to the screen shows the "can't connect" dialog again.
        	if(progress_timer.getMax() == progress_timer.getProgress()
        			&& !getTransmissionState().equals("成功連結設備")){
        		mHandler.sendMessage(mHandler.obtainMessage(SHOW_BTDEVICE_NOT_ON_DIALOG));
        	}
        }
        
        // Performing this check in onResume() covers the case in which BT was
        // not enabled during onStart(), so we were paused to enable it...
        // onResume() will be called when ACTION_REQUEST_ENABLE activity
        // returns.
        if (canUseBt && mChatService != null) {
            // Only if the state is STATE_NONE, do we know that we haven't
            // started already
            if (mChatService.getState() == BluetoothChatService.STATE_NONE) {
              // Start the Bluetooth chat services
              mChatService.start();
            }
        }
    }
    
    /**
     * Counts ten one-second ticks on a background thread and sends every view update through
     * mHandler, because views may only be touched on the thread that owns them. Each call starts a
     * new thread.
     */
    public void startBtTimer(){
    	Thread timer = new Thread(){
    		@Override
			public void run() {
    			mHandler.sendMessage(mHandler.obtainMessage(SHOW_TIMER_PROGRESS));
    			
    			Log.d(TAG, "開始計時------------------------------------------------------");
    			isCounting = true;

    			Log.d(TAG, "isCounting = true; - isCounting=["+isCounting+"]");
    				
    			int totalTime = 10;//second
				long second = 1000;//millisecond - one second
				for (int i = 0; i < totalTime; i++) {
					try {
						Thread.sleep(second);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mHandler.sendMessage(mHandler.obtainMessage(UPDATE_TIMER, i+1, totalTime));
				}
				Log.d(TAG, "時間到--------------------------------------------------");
				
				
				// After ten seconds, the status text decides: if it is not the connected message
				// and the user is still on the screen, the "can't connect" dialog is posted.
				if(!getTransmissionState().equals("成功連結設備")){
					if(!hasExit && !isPause){
						mHandler.sendMessage(mHandler.obtainMessage(SHOW_BTDEVICE_NOT_ON_DIALOG));
						Log.d(TAG, "送出停止藍芽服務訊息--------------------------------------------------");
						Log.d(TAG, "送出[SHOW_BTDEVICE_NOT_ON_DIALOG]");
					}else{
						Log.d(TAG, "已退出");
					}
				}
				
				isCounting = false;
				
				Log.d(TAG, "isCounting = false; - isCounting=["+isCounting+"]");
				// The service is stopped whenever the connection did not succeed, even if the user
				// has already left.
				if(!getTransmissionState().equals("成功連結設備")){
					stopChatService();
					Log.d(TAG, "stopChatService()停止服務");
				}
    		}
    	};
    	timer.start();
    }

    
    /**
     * Called from mHandler on each STATE_CONNECTED, after the flags are reset and baos exists, to
     * start the device dialogue.
     */
    public abstract void sendFirstCmd();
    
    private void setupChat() {
        Log.d(TAG, "setupChat()");
        // Initialize the BluetoothChatService to perform bluetooth connections
        mChatService = new BluetoothChatService(getActivity(), mHandler);
    }
    @Override
    public synchronized void onPause() {
        super.onPause();
        // Marks the user as gone, so the timer and a dropped connection do not show dialogs or
        // reconnect.
        isPause = true;
    	hasExit = true;
        Log.e(TAG, "- ON PAUSE -");
    }

    @Override
    public void onStop() {
        super.onStop();
        isPause = true;
    	hasExit = true;
    	Log.e(TAG, "-- ON STOP --");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isPause = true;
    	hasExit = true;
        // Ends any Bluetooth connection together with the fragment.
        if (mChatService != null) mChatService.stop();
        Log.e(TAG, "--- ON DESTROY ---");
    }

    private void hideTransmissionView(){
    	
    }
    
    private void setTransmissionState(String state){
    	// The status text also serves as connection state: the timer and onResume compare it with
    	// the connected message.
    	text_connectDetail.setText(state);
    }
    
    private String getTransmissionState(){
    	return text_connectDetail.getText().toString();
    }
    
    /**
     * Writes each byte through Util.byteToHex followed by a comma, keeping the trailing comma; an
     * empty array gives "".
     */
    private String getHexString(byte[] buff){
    	String str = "";
    	for (byte b : buff) {
    		str += (Util.byteToHex(b)+",");
    	}
    	return str;
    }
    public void hideProgress(){
    	progress_connection.setVisibility(View.GONE);
    	progress_timer.setVisibility(View.GONE);
    	
    	// Clearing the status also clears the connected state that other code reads from this
    	// text.
    	text_connectDetail.setText("");
    }
    
    private void showCantFindBtDeviceDialog(){
    	progress_timer.setVisibility(View.GONE);
		// Only the timer bar is hidden, and the dialog has no click action.
		if(listener != null && !isDetached()){
    		listener.showAlertDialog(
    				getString(R.string.text_alert), 
    				getString(R.string.text_bt_cant_connect_device), null);
    	}else{
    		Log.d(TAG, "in show can't find bt device dialog, but exit, so not show");
    	}
    }
    
    
    
    // The Handler that gets information back from the BluetoothChatService
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	// All cases run on the handler's thread, so they may update views directly.
        	switch (msg.what) {
	        	case MESSAGE_STATE_CHANGE:
	        		switch (msg.arg1) {
	                case BluetoothChatService.STATE_CONNECTED:
	                    if (D) Log.i(TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1+"  (STATE_CONNECTED)");
	                    // On connect, the status is set first, then the flags are reset, the
	                    // buffer is ensured, and the first command is sent; sendFirstCmd can rely
	                    // on that order.
	                    progress_connection.setVisibility(View.VISIBLE);
	                    setTransmissionState("成功連結設備");
	                	
	                    initiateAllConnectFlat();
	                    Log.d(TAG, "成功連結設備, 送出handshake");
	                	
	                    if(baos == null){
	                    	baos = new ByteArrayOutputStream();
	                    }
	                    sendFirstCmd();
	                    
	                    // Resets the retry budget that subclasses may count down during the
	                    // exchange.
	                    tryTime=10;
	                	
	                    break;
	                case BluetoothChatService.STATE_CONNECTING:             
	                	if (D) Log.i(TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1+"  (STATE_CONNECTING)");
	                	setTransmissionState("設備連結中...");
	                    break;
	                case BluetoothChatService.STATE_NONE:
	                	if (D) Log.i(TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1+"  (STATE_NONE)");
	                	setTransmissionState("設備未連結");
	                	// The status text is set and then cleared again by hideProgress, so it
	                	// ends empty.
	                	hideProgress();
	                	
	                	// A reconnect is tried 500 ms later only if no dialog was shown, the user
	                	// has not left, and isStartConnect is set; the sleep runs on its own
	                	// thread so the handler is not blocked.
	                	if(!hasShow){
	                		if(!hasExit){
	                			Log.d(TAG, "hasExit == false, 重新連");
	                			if(isStartConnect){
		                			Thread reconnect = new Thread(){
										@Override
										public void run() {
											try {
												Thread.sleep(500);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
											connectDevice(getDeviceMac(), secure);
										};
									};
									reconnect.start();
	                			}else{
	                				Log.d(TAG, "還沒開始連設備, 這個state_none先不管");
	                			}
	                		}
	                	}
	                    break;
	                case BluetoothChatService.STATE_LISTEN:
	                	if (D) Log.i(TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1+"  (STATE_LISTEN)");
	                	setTransmissionState("等候藍芽連線中...");
	            		break;
	                }
	        		break;
	        	case MESSAGE_WRITE:
	        		byte[] writeBuf = (byte[]) msg.obj;
	                Log.d(TAG, "WRITE - "+getHexString(writeBuf));
	        		break;
	        		
	        	case MESSAGE_READ:
	                byte[] readBuf = (byte[]) msg.obj;
	                Log.d(TAG, "READ - "+getHexString(readBuf));
	                // Only the first arg1 bytes of the buffer are valid, so only those are
	                // appended.
	                int readLen = msg.arg1;
	                if(readLen > 0){
	            		baos.write(readBuf, 0, readLen);
	                }
	                
	                checkRecieveData();
	                break;
	        	case MESSAGE_TOAST:
	        		if(listener != null){
						listener.showToast(msg.getData().getString(TOAST));
	        		}
					break;
	        	case SHOW_BTDEVICE_NOT_ON_DIALOG:
	        		Log.d(TAG, "SHOW_BTDEVICE_NOT_ON_DIALOG");
	        		// Skipped once the user has left, so no dialog appears over another screen.
	        		if(!hasExit){
		        		showCantFindBtDeviceDialog();
		        		hideTransmissionView();
	        		}
	        		break;
	        	case FINISH_THIS:
	        		hideTransmissionView();
	        		break;
	        	case SHOW_TIMER_PROGRESS:
					if(progress_timer != null){
						progress_timer.setVisibility(View.VISIBLE);
					}
	        		break;
	        	case UPDATE_TIMER:
					if(progress_timer != null){
						// Progress is set before max; with arg1 of 3 and arg2 of 10, the bar shows
						// 3 of 10 seconds.
						progress_timer.setProgress(msg.arg1);
						progress_timer.setMax(msg.arg2);
					}
	        		break;
            }
        }
    };
    
    public void stopChatService(){
		Log.d(TAG, "stopChatService()");
    	// Calls both stopBtService and stop on the service; does nothing if setupChat never ran.
    	if(mChatService != null){
    		mChatService.stopBtService();
			mChatService.stop();
		}
    }
    
    private void connectDevice(String mac, boolean secure){
    	// The pattern checks only the shape, six colon-separated pairs of any characters;
    	// getRemoteDevice throws IllegalArgumentException for an address it does not accept.
    	if(mac.matches("..:..:..:..:..:..")){
    		// Get the device MAC address
            String address = mac;
            // Get the BLuetoothDevice object
            Log.d(TAG, "in connectDevice() - secure - ["+secure+"]" );
            Log.d(TAG, "in connectDevice() - mac address - ["+address+"]" );
    		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
            Log.d(TAG, "in connectDevice() - device.getAddress()=["+device.getAddress()+"]");
            Log.d(TAG, "in connectDevice() - device.getBondState()=["+device.getBondState()+"]");
            Log.d(TAG, "in connectDevice() - device.getName()=["+device.getName()+"]");
            
            // Creates the service lazily, so a connection can start even if the earlier setup was
            // skipped.
            if(mChatService == null){
            	setupChat();
            }
            // Attempt to connect to the device
            mChatService.connect(device, secure);
    	}else{
    		Log.d(TAG, "mac address - ["+mac+"] not matches ~" );
    	}
    }
    @Override
	public void showProgressDialog() {
		if(listener != null){
        	listener.showProgressDialog(getString(R.string.text_alert), "資料上傳中, 請稍候...");
        }
	}


	@Override
	public void hideProgressDialog() {
		if(listener != null){
        	listener.hideProgressDialog();
        }
	}


	@Override
	public void onProgressFinish(String result) {
		// Only a result of exactly "1" is shown to the user; any other result ends without a
		// message.
		if(result.equals("1")){
        	if(listener != null){
        		listener.showToast("已成功上傳一筆資料");
        	}
		}
	}
    
    /**
     * The host activity implements this to show dialogs and toasts and to fill in the device's
     * name, MAC and type labels.
     */
    public interface BluetoothChatListener {
    	public void showProgressDialog(String title, String msg);
    	public void hideProgressDialog();
    	public void showAlertDialog(String title, String msg, CustomDialogInterface.onClickListener clickEvent);
    	public void showToast(String message);
    	public void setDeviceInfo(TextView deviceName,TextView deviceMac,TextView deviceType);
    }
}
