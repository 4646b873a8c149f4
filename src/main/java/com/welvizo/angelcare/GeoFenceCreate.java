/*
 * A screen for creating a new geofence or editing an existing one, with a name, start and end
 * times, weekday toggles and a map fragment where markers are placed and places are searched. The
 * map fragment is reached through IGeoFenceMapActivity and calls back through
 * CreateFenceInterface. Pressing save asks the fragment for its markers, and a marker string that
 * reaches reportMarkers is checked by checkForm. A valid form is sent by sendEditIntent to
 * UpdateIntentService as action 52. UpdateReceiver then waits for the matching type 52 broadcast,
 * which either finishes the screen with RESULT_OK or shows the error.
 */
package com.welvizo.angelcare;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.baidu.mapapi.search.sug.SuggestionResult.SuggestionInfo;
import com.welvizo.angelcare.custom.TimePickerDialog;
import com.welvizo.angelcare.definition.ApiAttr;
import com.welvizo.angelcare.event.eventDataStruct;
import com.welvizo.angelcare.map.GeoFenceData;
import com.welvizo.angelcare.map.IGeoFenceMapActivity;
import com.welvizo.angelcare.service.UpdateIntentService;
import com.welvizo.angelcare_cn_kiss.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class GeoFenceCreate extends BaseActivity {

	/**
	 * These are the message codes the handler uses to choose which time label gets the string
	 * built by the time picker callbacks.
	 */
	private static final int TYPE_START_TIME = 0;
	private static final int TYPE_END_TIME = 1;

	/**
	 * The map fragment uses these callbacks to hand the marker string, search keywords and
	 * suggestion results back to this screen, and to read the fence being edited.
	 */
	public interface CreateFenceInterface {
		
		void reportMarkers(String marks);
		void reportSearch(String keyword);
		void updateSuggest(List<SuggestionInfo> infos);
		GeoFenceData.Data getGeoFence();
		void showLoadingDialog(String title,String msg);
		void hideLodingDialog();
		void showAlertDialog(String title, String msg);
	}

	private AutoCompleteTextView search;
	private TextView start;
	private TextView end;
	private Button cancel;
	private Button save;
	private Button reset;
	private LinearLayout week;
	private EditText name;
	private IGeoFenceMapActivity mapActivity;
	private GeoFenceData.Data posData;
	private SugAdapter sugAdapter = null;
	private UpdateReceiver receiver = null;
	private MainPageActivityCloseReceiver mainPageActivityCloseReceiver =null;
	private InputMethodManager imm;
	/**
	 * The action and fence number come from the launching intent; -1 stays when the extra is
	 * absent. An action of 2 means a new fence, and any other value means editing posData.
	 */
	private int action=-1;
	private int newNo=-1;

	/**
	 * This handler writes a formatted time string into the start label for TYPE_START_TIME or the
	 * end label for TYPE_END_TIME. Other message codes are ignored.
	 */
	@SuppressLint("HandlerLeak") private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TYPE_START_TIME:
				start.setText((String) msg.obj);
				break;
			case TYPE_END_TIME:
				end.setText((String) msg.obj);
				break;
			}
		}
	};

	private boolean isSuggestSearch = true;
	Drawable searchRightDraw;
	/**
	 * This flag is true while the search box is empty. It lets the text watcher swap the
	 * right-hand icon and touch listener only when the text goes from empty to non-empty, not on
	 * every keystroke.
	 */
	boolean SEARCH_TEXT_LAST_LENGTH_EQUALS_0 = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_warm_setting_geo_fence_create);
		imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// posData is read only when editing; fillDataFromIntent and sendEditIntent use it whenever
		// action is not 2.
		posData = getIntent().getParcelableExtra("data");
		action = getIntent().getIntExtra("action", -1);
		newNo = getIntent().getIntExtra("no", -1);
		name = (EditText) findViewById(R.id.name);
		search = (AutoCompleteTextView) findViewById(R.id.search);
		start = (TextView) findViewById(R.id.start);
		end = (TextView) findViewById(R.id.end);
		cancel = (Button) findViewById(R.id.btn_cancel);
		save = (Button) findViewById(R.id.btn_save);
		reset = (Button) findViewById(R.id.btn_reset);
		week = (LinearLayout) findViewById(R.id.week);
		mapActivity = (IGeoFenceMapActivity) getSupportFragmentManager().findFragmentById(R.id.mapFragment);
		// The callbacks must be installed before any map interaction, because reportMarkers is the
		// only path from the save button to checkForm and sendEditIntent.
		mapActivity.setCreateFenceInterface(new CreateFenceInterface() {
			
			@Override
			public void showLoadingDialog(String title, String msg) {
			}
			
			@Override
			public void hideLodingDialog() {
			}
			
			@Override
			public void showAlertDialog(String title, String msg) {
			}

			@Override
			public GeoFenceData.Data getGeoFence() {
				return posData;
			}

			@Override
			public void reportMarkers(String marks) {
				checkForm(marks);
			}

			@Override
			public void reportSearch(String keyword) {
				showAlert(keyword);
			}

			@Override
			public void updateSuggest(List<SuggestionInfo> infos) {
				// The display strings are added in the same order as infos, skipping entries with
				// a null key. For key "Park", city "A" and district "B" the row reads "Park(AB)".
				// A null or empty city gives just "Park".
				if (sugAdapter != null) {
					sugAdapter.clear();
					sugAdapter.setSuggestionInfos(infos);
					if (infos != null) {
						for (SuggestionInfo info : infos) {
							if (info.key != null) {
								String s = "";
								if (info.city!=null&&!info.city.equals(""))
									s = "("+info.city + info.district+")";
								sugAdapter.add(info.key+s);
							}
						}
					}
					// ArrayAdapter's filter with an empty prefix keeps every item, so the dropdown
					// shows the fresh suggestions instead of filtering them against the typed
					// text.
					sugAdapter.getFilter().filter("", null);
				}
			}
		});	
        
		ClickHandler click = new ClickHandler();
		start.setOnClickListener(click);
		end.setOnClickListener(click);
		cancel.setOnClickListener(click);
		save.setOnClickListener(click);
		reset.setOnClickListener(click);
		
		setSearchListener();
		fillDataFromIntent();
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Each receiver is registered only while its field is null, so repeated resumes never
		// register it twice. The update receiver is released in onPause and comes back here on the
		// next resume.
		if (receiver == null)
		{
			try 
			{
				IntentFilter filter=new IntentFilter("forground");
				receiver = new UpdateReceiver();
				registerReceiver(receiver, filter);
			}catch(Exception e)
			{
				if(MyApplication.inDebug)
				{
					e.printStackTrace();
				}
			}
		}
		
		// The close receiver is released only in onDestroy, so an "activity_close" broadcast still
		// finishes this screen while it is paused.
		if (mainPageActivityCloseReceiver == null)
		{
			try 
			{
				IntentFilter filter=new IntentFilter("activity_close");
				mainPageActivityCloseReceiver = new MainPageActivityCloseReceiver();
				registerReceiver(mainPageActivityCloseReceiver, filter);
			}catch(Exception e)
			{
				if(MyApplication.inDebug)
				{
					e.printStackTrace();
				}
			}
		}
	}

	private void setSearchListener() {
		// A threshold of 1 lets the suggestion dropdown open after a single typed character.
		search.setThreshold(1);
		search.setOnEditorActionListener(new SearchHandler());
		//创建Adapter对象
	    sugAdapter = new SugAdapter( this,R.layout.geofence_create_search_suggest_list_item,R.id.listItemText);
	    //为控件设置Adapter 
	    search.setAdapter(sugAdapter);
		search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
										isSuggestSearch = false;
										SuggestionInfo suggestionInfo = sugAdapter.getSuggestionInfo(position);
										// A suggestion with a coordinate moves the map straight to
										// it. Without one, the map falls back to a POI search by
										// the suggestion's key.
										if (suggestionInfo.pt != null) {
											((GeoFenceCreateBaiduMapActivity)mapActivity).moveToPoint(suggestionInfo.pt);
										} else {
											((GeoFenceCreateBaiduMapActivity)mapActivity).searchPoi(suggestionInfo.key);
										}
										
										if (imm == null)
											imm = (InputMethodManager) GeoFenceCreate.this.getSystemService(Context.INPUT_METHOD_SERVICE);
										imm.hideSoftInputFromWindow(GeoFenceCreate.this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS); 
									}
								});
				
		search.addTextChangedListener(new TextWatcher() {			
			public void afterTextChanged(Editable arg0) {
			}

			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
			}

			public void onTextChanged(CharSequence cs, int arg1, int arg2,int arg3) {
				
				// When the box becomes empty, the search icon comes back with the old drawable's
				// bounds, so its size and position stay the same, and the clear-on-tap listener is
				// removed.
				if (cs.length() <= 0) {
					
					SEARCH_TEXT_LAST_LENGTH_EQUALS_0 = true;
					
					searchRightDraw = search.getCompoundDrawables()[2];
					Rect dawableRectBounds = searchRightDraw.getBounds();
					
					searchRightDraw = getResources().getDrawable(R.drawable.search);
					
					searchRightDraw.setBounds(dawableRectBounds);

					search.setCompoundDrawables(null, null, searchRightDraw,null);
					
					search.setOnTouchListener(null);

				} else {
					if(SEARCH_TEXT_LAST_LENGTH_EQUALS_0)
					{
						SEARCH_TEXT_LAST_LENGTH_EQUALS_0 = false;
						
						searchRightDraw = search.getCompoundDrawables()[2];
						Rect dawableRectBounds = searchRightDraw.getBounds();
						
						searchRightDraw = getResources().getDrawable(R.drawable.own_position_item_delete_icon);
						
						searchRightDraw.setBounds(dawableRectBounds);

						search.setCompoundDrawables(null, null, searchRightDraw,null);
						
						// On ACTION_UP, a touch whose raw X is at or right of the view's right
						// edge minus the icon width counts as a tap on the delete icon. That tap
						// clears the text, and the empty text then restores the search icon.
						search.setOnTouchListener(new OnTouchListener() {

							@Override
							public boolean onTouch(View v, MotionEvent event) {
								if(event.getAction() == MotionEvent.ACTION_UP){
									if(event.getRawX() >= (search.getRight() - search.getCompoundDrawables()[2].getBounds().width()))
									{
										search.setText("");
										return true;
									}
								}
								return false;
							}
						});
					}

					// Every non-empty change asks the map fragment for new suggestions, which come
					// back through updateSuggest.
					mapActivity.searchSuggest(cs.toString());
				}
			}

		});
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
		
		try 
		{
			if (receiver != null) 
			{
				unregisterReceiver(receiver);
				receiver = null;
			}
		} 
		catch (Exception e) 
		{
			if(MyApplication.inDebug)
			{
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		try 
		{
			if (mainPageActivityCloseReceiver != null) 
			{
				unregisterReceiver(mainPageActivityCloseReceiver);
				mainPageActivityCloseReceiver = null;
			}
		} 
		catch (Exception e) 
		{
			if(MyApplication.inDebug)
			{
				e.printStackTrace();
			}
		}
	}

	protected void checkForm(String marks) {
		int msg = 0;
		boolean err = true;
		
		// The first failing check picks the message. A time shorter than five characters is
		// rejected, so "00:00" passes while "0:00" fails.
		if (name.getText().toString().length() == 0) {
			msg = R.string.fence_check_name;
		}else if (start.getText().toString().length() < 5) {
			msg = R.string.fence_check_start;
		}else if (end.getText().toString().length() < 5) {
			msg = R.string.fence_check_end;
		}else if (marks.split("\\),\\(").length < 3) {
			msg = R.string.fence_check_marker;
		}else {
			err = false;
		}	
		if (!err) {
			String weekVal = "";
			// Weekdays are numbered by child index plus one and joined with commas. If the toggles
			// at indexes 0 and 2 are checked, the value is "1,3". This matches the numbering
			// fillDataFromIntent reads back.
			for (int i=0;i<week.getChildCount();i++) {
				if (week.getChildAt(i) instanceof ToggleButton) {
					 if (((ToggleButton)(week.getChildAt(i))).isChecked()) {
						if(weekVal.length() > 0)
						{
							weekVal+=",";
						}
						weekVal+= String.valueOf(i+1);
					 }
				}
			}
			
			sendEditIntent(weekVal,marks);
		} else {
			showAlert(getString(msg));
		}
	}

	private void fillDataFromIntent() {
		// action 2 creates a new fence
		if(action == 2)
		{
			start.setText("00:00");
			end.setText("00:00");
		}
		else
		{
		    name.setText(posData.getTitle() );
		    start.setText(posData.getStart());
		    end.setText(posData.getEnd());
		    ArrayList<Integer> weeks = posData.getWeek();
		    // Only the first seven children of the week layout are checked. A toggle is turned on
		    // when posData's week list contains its index plus one.
		    for (int i=0; i<7; i++) {
		    	if (week.getChildAt(i) instanceof ToggleButton) {
		    		if (weeks.indexOf(i+1) > -1) {
		    			((ToggleButton)(week.getChildAt(i))).setChecked(true);
		    		}
		    	} 
		    }
		}
	}

	@Override
	public void setLayoutTextSize() {

	}
	@Override
	public void clickBack() {

	}
	
	private void sendEditIntent(String week,String marks) {
		// The wait progress shown here is hidden by UpdateReceiver when the service reports
		// success or failure.
		showWaitProgress();
		
		// The timestamp and hash sent with the request are produced by ApiAttr from the login
		// account and the stored password.
		ApiAttr attr=new ApiAttr(Gooson.getLoginAccount(), PrefConstant.getLastLoginPw(this));
		
		Intent intentService = new Intent(this, UpdateIntentService.class);
		// The action code 52 is the same value UpdateReceiver matches in the broadcast "type"
		// extra.
		intentService.putExtra("action", 52);
		intentService.putExtra("edit", true);
		intentService.putExtra("login_account", Gooson.getLoginAccount());
		intentService.putExtra("account", Gooson.getCurrentUserAccount());
		intentService.putExtra("timestamp", attr.getTimeStamp());
		intentService.putExtra("hash", attr.getHashData());
		
		intentService.putExtra("edit_fence_name", name.getText().toString());
		intentService.putExtra("edit_fence_start", start.getText().toString());
		intentService.putExtra("edit_fence_end", end.getText().toString());
		intentService.putExtra("edit_fence_week", week);
		intentService.putExtra("edit_fence_markers", marks);
		
		// A new fence takes its number from the launching intent and is always enabled. An edited
		// fence keeps posData's number and enabled state, encoded as 1 or 0.
		if(action == 2)
		{
			intentService.putExtra("edit_fence_no", String.valueOf(newNo));	
			intentService.putExtra("edit_fence_enable", String.valueOf(1));
		}
		else
		{
			intentService.putExtra("edit_fence_no", String.valueOf(posData.getNo()));	
			intentService.putExtra("edit_fence_enable", String.valueOf(posData.getEnable()?1:0));	
		}
	
		startService(intentService);
	}
	
	private class ClickHandler implements View.OnClickListener {
		/**
		 * The arr and date fields are shared by the start and end cases. The picker callback
		 * writes the chosen hour and minute back into the same arr before posting them.
		 */
		String[] arr;
		eventDataStruct.Data date;
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_cancel:
				GeoFenceCreate.this.finish();
				break;
			case R.id.btn_save:
				// Saving does not read the form directly; validation runs only once the marker
				// string arrives through reportMarkers.
				mapActivity.getMarkers();
				break;
			case R.id.start:
				// The current label, for example "08:30", is split into hour "08" and minute "30"
				// to seed the picker.
				arr = start.getText().toString().split(":");
				date = new eventDataStruct.Data();
				date.setHour(arr[0]);
				date.setMin(arr[1]);
				System.out.println("start "+" " + date.getHour() + " "
						+ date.getMin() + " " + date.getSec());
				new TimePickerDialog(GeoFenceCreate.this,
						getString(R.string.fence_timepicker), null,
						new TimePickerDialog.onClickListener() {

							@Override
							public boolean onClick(long timeMill) {
								Calendar cal = Calendar.getInstance();
								cal.setTimeInMillis(timeMill);

								// The chosen time is zero-padded, so 9:05 becomes "09:05", which
								// is five characters and passes checkForm.
								arr[0] = String.format("%02d", cal.get(Calendar.HOUR_OF_DAY));
								arr[1] = String.format("%02d", cal.get(Calendar.MINUTE));
								
								handler.sendMessage(handler.obtainMessage(TYPE_START_TIME, arr[0]+":"+arr[1]));																

								return true;
							}

						}, date.getSec()).show();

				break;
			case R.id.end:
				arr = end.getText().toString().split(":");
				date = new eventDataStruct.Data();
				date.setHour(arr[0]);
				date.setMin(arr[1]);
				new TimePickerDialog(GeoFenceCreate.this,
						getString(R.string.fence_timepicker), null,
						new TimePickerDialog.onClickListener() {

							@Override
							public boolean onClick(long timeMill) {
								Calendar cal = Calendar.getInstance();
								cal.setTimeInMillis(timeMill);

								arr[0] = String.format("%02d", cal.get(Calendar.HOUR_OF_DAY));
								arr[1] = String.format("%02d", cal.get(Calendar.MINUTE));
								
								handler.sendMessage(handler.obtainMessage(TYPE_END_TIME, arr[0]+":"+arr[1]));																
								
								return true;
							}

						}, date.getSec()).show();

				break;
			case R.id.btn_reset:
				mapActivity.clearMarkers();
				break;
			}
		}
	}

	private class SearchHandler implements TextView.OnEditorActionListener {

		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean handle = true;
			// Only the keyboard's search action is consumed. Any other action returns false so the
			// default editor handling runs.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				System.out.println("search click");

				String keyword = search.getText().toString();
				System.out.println(!keyword.isEmpty());
				// An empty keyword is consumed but ignored. A non-empty one closes the dropdown
				// and the keyboard before asking the map to search.
				if (!keyword.isEmpty()) {
					search.dismissDropDown();
					if (imm == null)
						imm = (InputMethodManager) GeoFenceCreate.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(GeoFenceCreate.this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS); 
					mapActivity.search(keyword);
				}
			} else {
				handle = false;
			}

			return handle;
		}

	}

	private class SugAdapter extends ArrayAdapter<String> {
		Context context;
		int resource;
		int textViewResourceId;
		List<SuggestionInfo> infos;

		public SugAdapter(Context context, int resource, int textViewResourceId) {
			super(context, resource, textViewResourceId);
			this.context = context;
			this.resource = resource;
			this.textViewResourceId = textViewResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);

			return view;
		}

		public void setSuggestionInfos(List<SuggestionInfo> infos) {
			this.infos = infos;
		}

		/**
		 * This returns the entry from the list given to setSuggestionInfos, or null when the list
		 * is unset or the position is past its end.
		 */
		public SuggestionInfo getSuggestionInfo(int position) {
			return (this.infos != null && this.infos.size() >= position + 1 ? this.infos.get(position) : null);
		}
	}

	private class UpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String updateAccount = intent.getStringExtra("account");

			// Broadcasts without an account, or for an account other than the current user, are
			// ignored.
			if (updateAccount == null) return;

			if (Gooson.getCurrentUserAccount().equals(updateAccount)) {
				int type = intent.getIntExtra("type", 0);
				switch (type) {
				case 52:

					int returnType = intent.getIntExtra("return_type", 0);
					
					switch (returnType) {

					// Return type 1 is success. The result intent carries the action back to the
					// caller, so it can tell a creation from an edit.
					case 1:
						// update
						hideProgress();
						
						Toast.makeText(GeoFenceCreate.this, getString(R.string.fence_saved),Toast.LENGTH_SHORT).show();
						
						Intent i = new Intent(GeoFenceCreate.this,WarmSettingGeoFenceFragment.class);
						i.putExtra("action", action);
						GeoFenceCreate.this.setResult(Activity.RESULT_OK,i);
						GeoFenceCreate.this.finish();
						break;

					// Return types 2 and 3 keep the screen open and show the service's message,
					// translated by parseErrorCodeMessage. Other return types are ignored.
					case 2:
					case 3:
						// failed
						hideProgress();
						
						showAlert(((MyApplication)getApplication()).parseErrorCodeMessage(intent.getStringExtra("message")));
						break;

					default:
						break;
					}
					break;
				}
			}
		}

	}
	
	private class MainPageActivityCloseReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String key = intent.getAction();
			
			// The receiver's filter already limits it to "activity_close"; this check finishes the
			// screen only when the action is exactly that.
			if(key != null && key.equals("activity_close"))
			{
				GeoFenceCreate.this.finish();
			}
		}
	}
}
