/*
 * Shows a title-less dialog that embeds a map fragment for picking a leave-home address and range,
 * plus buttons the caller configures. Callers set the title, buttons and address before the dialog
 * is shown. setTitle and setButtonClickEvent only record values, and onCreateView applies them to
 * the inflated layout. Address and range are kept in fields and pushed to the map host through
 * MapLeaveHomeInterface on each resume, or at once by setAddress once attached; getAddress and
 * getRange read them back through that interface. Every button click goes through one shared
 * handler, which finds the caller's listener by the index stored in the button tag.
 */
package com.welvizo.angelcare;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.welvizo.angelcare.custom.CustomDialog;
import com.welvizo.angelcare.map.MapLeaveHomeFragment;
import com.welvizo.angelcare.map.MapLeaveHomeInterface;
import com.welvizo.angelcare.util.Util;
import com.welvizo.angelcare_cn_kiss.R;

import java.util.ArrayList;
import java.util.HashMap;

public class WarmSettingLeaveHomeMapFragmentDialog extends DialogFragment {

	public static final String TAG = "warm";
	MapLeaveHomeFragment mapFragment = null;
	MapLeaveHomeInterface mapInterface = null;
	/**
	 * Set in onAttach; while it is null, onResume, setAddress and showAlert skip their work.
	 */
	Activity activity = null;
	
	private String title = "";
	/**
	 * A nonzero titleResId wins over title in onCreateView.
	 */
	private int titleResId = 0;
	private String address ="";
	private int range = 0;
	/**
	 * Listeners in the order they were added; a button's tag holds its index here as a string, so
	 * the first listener added is tag "0".
	 */
	private ArrayList<onClickListener> listenerList = null;
	/**
	 * Pending button settings, one map per setButtonClickEvent(id, ...) call, keyed by the three
	 * KEY_ constants below and applied only when the view is created.
	 */
	private ArrayList<HashMap<String, Object>> tempList = null;
	
	private final String KEY_RESID = "id";
	private final String KEY_TEXTSHOW = "text";
	private final String KEY_TAG = "btnTag";
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CustomDialogTheme1);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		if (getDialog() != null) {
			WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
			// Width is 99% of the stored screen size, truncated: a 1080 px value gives 1069 px.
			lp.width = (int)(MyApplication.screenSizePxS * 0.99f);
			getDialog().getWindow().setAttributes(lp);
			
			getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					boolean result = false;
					// Back is consumed and closes the dialog; other keys return false so default
					// handling still runs.
					if(keyCode == KeyEvent.KEYCODE_BACK){
						dismissThis();
						result = true;
					}
					return result;
				}
			});
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the map host gets the stored address and range again after
		// returning; without network only an alert is shown.
		if (activity != null) {
			if (!Util.hasNet(activity)) {
				showAlert(R.string.alert_no_network);
			} else {
				try {
					getLeaveHomeInterface().setAddressAndRange(address, range);
				} catch (Exception e) {
					if (MyApplication.inDebug)
						e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.dialog_leavehome_map, container, false);
		
		TextView title = (TextView)contentView.findViewById(R.id.dialog_title);
		if (this.titleResId != 0)
			title.setText(this.titleResId);
		else
			title.setText(this.title);
		
		// add map fragment to dialog fragment
		mapFragment = new MapLeaveHomeFragment();
		// A child fragment manager ties the map fragment's lifetime to this dialog, and replace on
		// the container removes any map already there if the view is recreated.
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
		ft.replace(R.id.fragment_field, mapFragment, "map");
		ft.commit();
		
		// Each entry shows its button and routes clicks to clickButton; entries run in order, so a
		// later entry for the same id overrides the text and tag. A missing view id or null text
		// throws NullPointerException, which skips only that entry.
		if(tempList != null){
			MyApplication.log("warm","templist != null");
			for(HashMap<String, Object> map : tempList){
				MyApplication.log("warm","set view ["+map.toString()+"]");
				try{
					Button btn = (Button)contentView.findViewById((Integer)map.get(KEY_RESID));
					btn.setText(map.get(KEY_TEXTSHOW).toString());
					btn.setTag(map.get(KEY_TAG));
					btn.setVisibility(View.VISIBLE);
					btn.setOnClickListener(clickButton);
				}catch(NullPointerException e){
					if(MyApplication.inDebug)
						e.printStackTrace();
				}
			}
		}else
			MyApplication.log("warm","templist is null...");
		
		return contentView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		MyApplication.log(TAG, "onDestroyView()");
		// The map fragment lives in the child fragment manager, which tears it down with this dialog.
	}
	
	/* dialog related */
	CustomDialog alertDialog = null;
	public void showAlert(int msgId) {
		showAlert(getString(msgId));
	}

	void showAlert(String message) {
		try {
			if (activity != null) {
				// While an alert is already showing, new messages are appended to it instead of
				// opening a second dialog.
				if (alertDialog != null && alertDialog.isShowing()) {
					alertDialog.appendMessage(message);
				} else {
					alertDialog = new CustomDialog.Builder(activity)
							.setTitle(getString(R.string.text_alert))
							.setMessage(message)
							.setCenterButton(getString(R.string.btn_confirm), null)
							.create();
					alertDialog.show();
				}
			}
		} catch (Exception e) {
			if (MyApplication.inDebug)
				e.printStackTrace();
		}
	}
	
	/* map related */
	private MapLeaveHomeInterface getLeaveHomeInterface(){
		// mapFragment is null until onCreateView, which gives a NullPointerException, and a host
		// that isn't a MapLeaveHomeInterface makes the cast throw ClassCastException; every caller
		// catches both.
		Activity hostActivity = mapFragment.getHostedActivity();
		MyApplication.log(TAG, "hostActivity=["+hostActivity+"]");
		MapLeaveHomeInterface interf = (MapLeaveHomeInterface)hostActivity;
		MyApplication.log(TAG, "MapLeaveHomeInterface=["+interf+"]");
		return interf;
	}
	/**
	 * Stores the values so the next onResume reapplies them, and pushes them at once if attached;
	 * if the map isn't ready yet the push fails quietly and the stored copy is used later.
	 */
	public void setAddress(String add, int range){
		address = add;
		this.range = range;
		if(activity != null){
			try {
				getLeaveHomeInterface().setAddressAndRange(add, range);
			} catch (Exception e) {
				if (MyApplication.inDebug)
					e.printStackTrace();
			}
		}
	}
	/**
	 * Reads the live value from the map host, not the stored field, and returns "" if the host
	 * can't be reached.
	 */
	public String getAddress(){
		try {
			return getLeaveHomeInterface().getAddress();
		} catch (Exception e) {
			if (MyApplication.inDebug)
				e.printStackTrace();
		}
		return "";
	}
	/**
	 * Same as getAddress, falling back to 0.
	 */
	public int getRange(){
		try {
			return getLeaveHomeInterface().getRange();
		} catch (Exception e) {
			if (MyApplication.inDebug)
				e.printStackTrace();
		}
		return 0;
	}
	
	/** public methods for dialog */	
	
	public void setTitle(int titleResId){
		this.titleResId = titleResId;
	}
	
	/**
	 * Clears the resource id so this string is shown; both setters take effect only if called
	 * before onCreateView.
	 */
	public void setTitle(String title){
		this.title = title;
		this.titleResId = 0;
	}
	
	private void dismissThis() {
		dismiss();
	}

	/**
	 * Records a button for onCreateView; a null listener stores a null tag, so that button simply
	 * dismisses.
	 */
	public void setButtonClickEvent(int id, String text, onClickListener customInterface){
		if(tempList == null)
			tempList = new ArrayList<HashMap<String,Object>>();
		
		HashMap<String, Object> map = new HashMap<String, Object>();
		
		if(customInterface != null){
			if(listenerList == null)
				listenerList = new ArrayList<>();
			listenerList.add(customInterface);
			map.put(KEY_TAG, ""+(listenerList.size()-1));
		}else{
			map.put(KEY_TAG, null);
		}
		
		map.put(KEY_RESID, id);
		map.put(KEY_TEXTSHOW, text);
		
		tempList.add(map);
		MyApplication.log(TAG,"add ["+map+"] to temp list");
	}
	
	/**
	 * Wires an existing view at once instead of deferring; with a null listener the tag is left
	 * unchanged, so a view without a tag dismisses on click.
	 */
	public void setButtonClickEvent(View v, onClickListener customInterface){
		if(listenerList == null)
			listenerList = new ArrayList<>();
		if(customInterface != null){
			listenerList.add(customInterface);
			v.setTag(""+(listenerList.size()-1));
		}
		
		v.setOnClickListener(clickButton);
	}
	
	public void setLeftButton(String text, onClickListener customInterface){
		setButtonClickEvent(R.id.buttonLeft, text, customInterface);
	}
	
	public void setCenterButton(String text, onClickListener customInterface){
		setButtonClickEvent(R.id.buttonCenter, text, customInterface);
	}
	
	public void setRightButton(String text, onClickListener customInterface){
		setButtonClickEvent(R.id.buttonRight, text, customInterface);
	}
	
	public interface onClickListener{
		/**
		 * If return true, auto-dismiss this dialog.<br>
		 * Otherwise, the dialog stays open.
		 */
		boolean onClick();
	}
	
	private View.OnClickListener clickButton = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			MyApplication.log(TAG, "click button! ");
			
			// A tag picks the listenerList entry by index, and the dialog closes only if that
			// listener returns true; with no tag the button closes the dialog directly.
			if(v.getTag() != null){
				if(listenerList.get(Integer.parseInt(v.getTag().toString())).onClick()){
					dismissThis();
				}
			}
			else
				dismissThis();
		}
	};
}
