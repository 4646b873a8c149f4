/*
 * Shows a scrollable list of measurement records for a chosen time window and keeps it in step
 * with a background update service. A subclass supplies the rows, layouts, key mappings, unit
 * labels and update code, while this class picks the window, starts UpdateIntentService and builds
 * a CustomListAdapter from getShowList. The window can be the week ending on the latest record,
 * the current day, week or month, or a span picked in a dialog. A receiver registered in onResume
 * handles the service's broadcasts by reloading and refreshing the list, sending a follow-up
 * request for the Bg and Ped subclasses, or showing an error. The order that matters is: onAttach
 * captures the host interfaces and subclass name, onCreateView binds the views, and onStart loads
 * the first window and wires the clicks.
 */
package com.welvizo.angelcare;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvizo.angelcare.custom.SelectDayRangeDialog;
import com.welvizo.angelcare.definition.ApiAttr;
import com.welvizo.angelcare.service.UpdateIntentService;
import com.welvizo.angelcare.util.Util;
import com.welvizo.angelcare_cn_kiss.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Abstract base for the per-measurement list screens; the subclass's exact class name selects
 * analytics categories, row views and receiver behaviour.
 */
public abstract class MeasureListFragment extends BaseFragment  implements MeasureChartListInterface, FooterBarFragment.OnFooterPageChangeListener {
	public static final String TAG="LIST";
	private ListView listView = null;
	protected Activity activity = null;
	
	private ImageView btn_showType = null;
	private Button btn_showDay = null;
	private Button btn_showWeek = null;
	private Button btn_showMonth = null;
	private Button btn_range = null;
	private LinearLayout info = null;
	/**
	 * Holds the current window as {startMillis, endMillis}; it stays null until showLastWeekData
	 * or a range button first assigns it, and getShowRange hands out this same array.
	 */
	private long range[] = null;
	
	private UpdateReceiver receiver = null;
	private String subClassName = null;
	
	/**
	 * Analytics categories passed to sendEventToGA; setContent fills them, and they stay empty
	 * when the subclass is none of the five known ones.
	 */
	private String switchTypeCataology="";
	private String switchRangeCataology="";
	
	protected MeasureInterface listener = null;
	protected MainPageInterface listener2 = null;
	
	private LinearLayout unit_parent;
	/**
	 * Holds one map per list row from view id to background colour; getItemBgColor indexes it by
	 * row position.
	 */
	ArrayList<HashMap<Integer, Integer>> bg_color_list;
	
	/**
	 * Inserts at index 0, so adding map A and then map B gives [B, A], and the last map added
	 * colours row 0.
	 */
	void setItemBgColorList(HashMap<Integer, Integer> vo){
		if(bg_color_list==null)
			bg_color_list = new ArrayList<HashMap<Integer, Integer>>();
		bg_color_list.add(0,vo);
	}
	/**
	 * Looks up the colour for a view id in the map for that row, falling back to BLACK when no
	 * maps exist or the id is absent; for example, with [{idX: red}], (idX, 0) gives red and (idY,
	 * 0) gives BLACK.
	 */
	private  int getItemBgColor(int id, int position){
		int retColor = 0;
		if(bg_color_list!=null && bg_color_list.size()>0){
			Object bg = bg_color_list.get(position).get(id);
			if(bg!=null){
				retColor = (Integer)bg;
			}else{
				retColor = Color.BLACK;
			}
		}else{
			retColor = Color.BLACK;
		}
		return retColor;
	}
	/**
	 * Uses black text on one specific background colour and white text on every other colour.
	 */
	private int getItemTextColor(int bg_color){
		return bg_color==0xFFFCCE01?Color.BLACK:Color.WHITE;
	}

	/**
	 * Both casts sit in one try, so if the first cast fails, listener2 also stays null; an
	 * activity that implements only MeasureInterface leaves listener set and listener2 null.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			listener = (MeasureInterface) activity;
			listener2 = (MainPageInterface) activity;
		}  catch (ClassCastException e) {  
			if(MyApplication.inDebug)e.printStackTrace();
		}
		subClassName = this.getClass().getName();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_measure_list, container,
				false);
		
		listView = (ListView) view.findViewById(R.id.list);

		listView.setFastScrollEnabled(true);

		// The list shows the empty view whenever the adapter has zero rows.
		listView.setEmptyView(view.findViewById(R.id.empty));
		
		// Selection callbacks only log; row taps are handled by the subclass listener set in
		// showData.
		listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				MyApplication.log(TAG, String.format("onItemSelected(%s, %s, %s, %s)", arg0, arg1, arg2, arg3 ));
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				MyApplication.log(TAG, "onNothingSelected");
				
			}
		});
		
		// Every view creation starts with an empty colour list, so maps from an earlier view are
		// dropped.
		bg_color_list = new ArrayList<HashMap<Integer,Integer>>();
		
		
		unit_parent = (LinearLayout)view.findViewById(R.id.unit_parent);
		
		btn_showType = (ImageView)view.findViewById(R.id.btn_showType);
		btn_showDay = (Button)view.findViewById(R.id.btn_showDay);		
		btn_showWeek = (Button)view.findViewById(R.id.btn_showWeek);
		btn_showMonth = (Button)view.findViewById(R.id.btn_showMonth);
		btn_range = (Button)view.findViewById(R.id.btn_range);
		info = (LinearLayout) view.findViewById(R.id.info);		
		
		// setContent needs info and unit_parent to be bound first, and it needs subClassName from
		// onAttach.
		setContent();
		
		return view;
	}
	
	/**
	 * Builds one label per unit string, alternating deep yellow with black text at even indexes
	 * and black with white text at odd ones; every label after the first gets a 5dp left margin,
	 * so three units give yellow at 0dp, black at 5dp and yellow at 5dp.
	 */
	private void setUnitView(){
		for(int i=0;i< getUnitText().length;i++){
			int bg_color = getResources().getColor(R.color.deep_yellow);
			int txt_color = Color.BLACK;
			int padding = 0;
			if(i>0){
				padding = 5;
			}
			if(i%2==1){
				bg_color = Color.BLACK;
				txt_color = Color.WHITE;
			}
			TextView tv = new TextView(getActivity());
			tv.setBackgroundColor(bg_color);
			tv.setMinimumWidth((int)(20*MyApplication.dp));
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(txt_color);
			tv.setText(getUnitText()[i]);
			
			unit_parent.addView(tv);
			// The layout params are read after addView, because the LinearLayout supplies them
			// when the child is added.
			LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) tv.getLayoutParams();
			p.setMargins((int)(padding*MyApplication.dp), 0, 0, 0);
			tv.requestLayout();
		}
	}
	/**
	 * Matches the exact runtime class name, so a further subclass of, say, MeasureListFragmentBp
	 * falls through every branch and keeps empty categories.
	 */
	private void setContent() {
		
		setUnitView();
		
		if (subClassName.equals(MeasureListFragmentBp.class.getName())) {
			switchTypeCataology="View_Measure_BP_List";
			switchRangeCataology="View_Measure_BP_List";
			
		} else if (subClassName.equals(MeasureListFragmentBg.class.getName())) {
			switchTypeCataology="View_Measure_BG_List";
			switchRangeCataology="View_Measure_BG_List";
			
		} else if (subClassName.equals(MeasureListFragmentWt.class.getName())) {
			switchTypeCataology="View_Measure_Weight_List";
			switchRangeCataology="View_Measure_Weight_List";
			
		} else if (subClassName.equals(MeasureListFragmentBo.class.getName())) {
			switchTypeCataology="View_Measure_BO_List";
			switchRangeCataology="View_Measure_BO_List";
		}else if(subClassName.equals(MeasureListFragmentPed.class.getName())){
			switchTypeCataology="View_Measure_Sport_List";
			switchRangeCataology="View_Measure_Sport_List";
			// The Ped screen hides the info button, so its click handler never fires there.
			info.setVisibility(View.GONE);
		}
		
		
	}
	
	/**
	 * Loads the last-week window and asks the service for fresh data only when the host implements
	 * MeasureInterface; the click handlers are rewired on every start, replacing the earlier ones.
	 */
	@Override
	public void onStart() {
		super.onStart();
		MyApplication.log("LIST", "in onStart()");
		if(listener!=null){
			listener.setHeaderTitle(getHeaderTitle());
			showLastWeekData(true);
		}else{
			MyApplication.log("LIST", "listener = null...");
		}
		setClickEvent();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		listener2.setNowFragment(this);
		MyApplication.log("LIST", "in onResume()");
		activity = getActivity();
		try{
			
			// The null check stops a second registration on repeated resumes; onDestroyView clears
			// the field, so a recreated view registers again.
			if(receiver==null){
				IntentFilter f = new  IntentFilter(
						"forground");
				receiver = new UpdateReceiver();
				getActivity().registerReceiver(receiver, f);
			}
		}
		catch( Exception e)
		{
			if(MyApplication.inDebug) e.printStackTrace();
		}
	}
	
	@Override
	public void onDestroyView() 
	{
		super.onDestroyView();
		
		// The field is cleared only when unregistering succeeds; if it throws, the old receiver
		// stays referenced and onResume will not register a new one.
		if(receiver!=null){
			try { 
				getActivity().unregisterReceiver(receiver);
				receiver = null;
			} catch (IllegalArgumentException e) {  
				if(MyApplication.inDebug)e.printStackTrace();  
	        } catch (Exception e) { 
	        	if(MyApplication.inDebug)e.printStackTrace();  
	        } 	
		}
	}
	
	
	/**
	 * Returns the row key whose value "true" or "false" chooses between the data layout and the
	 * no-data layout.
	 */
	abstract String getChangeLayoutKey();
	
	/**
	 * Returns one map per list row for records between the two millisecond bounds.
	 */
	abstract ArrayList<HashMap<String, String>> getShowList(long fileFrom,long fileTo);
	
	/**
	 * Parallel arrays: the value under from[i] in a row is written into the view with id to[i].
	 */
	abstract String[] getListAdapterFromKey();
	
	abstract int[] getListAdapterToId();
	
	abstract int getListLayoutResourcesId();
	
	abstract int getListLayoutNoDataResourcesId();
	
	abstract AdapterView.OnItemClickListener getListItemClickEvent();
	
	abstract String[] getUnitText();
	
	abstract String getHeaderTitle();
	
	/**
	 * Sent as the service "action" and compared with the "type" extra of incoming broadcasts.
	 */
	public abstract int getUpdateCode();
	
	abstract void loadData(String account);
	
	/**
	 * Returns -1 when there is no record; showLastWeekData and refresh branch on that value.
	 */
	abstract long getLastDataTimeMill();
	
	public long[] getShowRange(){
		return range;
	}
	
	long[] showRangeChart = null;
	/**
	 * The chart uses its own window once setRangeChart has been called, and the list window before
	 * that.
	 */
	public long[] getShowRangeChart(){
		
		return (showRangeChart==null?range:showRangeChart);
	}
	
	/**
	 * Re-requests and redisplays the current window; it does nothing before any window has been
	 * set.
	 */
	public void onFooterBarChangePage() {
		if(range!=null){
			sendUpdateIntent(range[0], range[1]) ;
			showData(range[0],range[1]);
		}
	}
	
	protected void loadChart() {
		MyApplication.log("LIST", "loadChart()");
		if(listener!=null){
			listener.switchContentType(this,MainPageActivity.showType.CHART);
		}else{
			MyApplication.log("LIST", "listener = null...");
		}
		
	}
	
	protected void loadList() {
		if(listener!=null){
			listener.switchContentType(this,MainPageActivity.showType.LIST);
		}
		
	}
	
	View.OnClickListener clickMeasure = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(),
					SyncBtDeviceActivity.class);
			startActivity(intent);

		}
	};
	
	
	private View.OnClickListener click_switchContentType =  new View.OnClickListener(){
		@Override
		public void onClick(View arg0) {
			sendEventToGA(switchTypeCataology, "Click_Chart_Display");
			loadChart();
		}
	};
	
	private void setClickEvent() {
		
		btn_showType.setOnClickListener(click_switchContentType);
		
		// Choosing day, week or month clears updateLast, so a later refresh keeps the chosen
		// window instead of recomputing the last-week one.
		btn_showDay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				sendEventToGA(switchRangeCataology, "Click_Day_Block");
				updateLast = false;
				showDateData(true);
				updateTypeBtn(btn_showDay.getId());
			}
		});
		
		btn_showWeek.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				sendEventToGA(switchRangeCataology, "Click_Week_Block");
				updateLast = false;
				showWeekData(true);
				updateTypeBtn(btn_showWeek.getId());
			}
		});

		btn_showMonth.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				sendEventToGA(switchRangeCataology, "Click_Month_Block");
				updateLast = false;
				showMonthData(true);
				updateTypeBtn(btn_showMonth.getId());
			}
		});
		
		btn_range.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				sendEventToGA(switchRangeCataology, "Click_Interval_Display");
				// The dialog opens spanning range[0] to now; on confirm, the end is moved to
				// 23:59:59 of the chosen end day, so an end at 00:00 on a day still includes that
				// whole day's records.
				SelectDayRangeDialog dialog=new SelectDayRangeDialog(getActivity(),"",null, new SelectDayRangeDialog.onClickListener(){
					@Override
					public boolean onClick(long start, long end) {
						updateLast = false;
						Calendar cal = Calendar.getInstance();
						cal.setTimeInMillis(end);
						cal.set(Calendar.HOUR_OF_DAY, 23);
						cal.set(Calendar.MINUTE, 59);
						cal.set(Calendar.SECOND, 59);
						long endTimeMill = cal.getTimeInMillis();
						range = new long[]{start,endTimeMill};
						sendUpdateIntent(range[0], range[1]) ;
						showData(start,endTimeMill);
						updateTypeBtn(btn_range.getId());
						return true;
					}
				}, range[0], (new Date().getTime()));
				// The dialog is shown only while the fragment is attached to its activity.
				if (!isDetached()) {
					dialog.show();
				}
			}
		});
		
		// Passes the subclass name so RecordInfo can tell which measurement screen opened it.
		info.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent ();
				intent.setClass(getActivity(), RecordInfo.class);
				intent.putExtra("subClassName", subClassName);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Marks the matching button as selected and deselects the other four; an exception, for
	 * example when getView returns null, is printed and leaves the states partly updated.
	 */
	private  void updateTypeBtn(int typeBtn_id) {
		int[] ids = {R.id.btn_showType,R.id.btn_showDay,R.id.btn_showWeek,R.id.btn_showMonth,R.id.btn_range};
		try {
			for(int i=0;i<ids.length;i++){
				if(ids[i]==typeBtn_id){
					getView().findViewById(ids[i]).setSelected(true);
				}else{
					getView().findViewById(ids[i]).setSelected(false);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Writes into the existing array rather than replacing it, so anyone holding the array from
	 * getShowRange sees the new bounds; range must already be non-null.
	 */
	protected void setRange(long start, long end){
		range[0] = start;
		range[1] = end;	
	}
	protected void setRangeChart(long start, long end){
		showRangeChart = new long[]{start,end};
	}
	
	/**
	 * Set to true by showLastWeekData and to false by any manual window choice; refresh recomputes
	 * the last-week window only while it is true.
	 */
	boolean updateLast = false;
	/**
	 * Builds a window from 00:00 seven days before the latest record's day to 23:59 on that day,
	 * so a record at 14:30 on day D gives [D-7 00:00, D 23:59], which spans eight calendar days;
	 * seconds and milliseconds carry over from the record time.
	 */
	private void showLastWeekData(boolean update) {
		MyApplication.log("LIST", "in showLastWeekData()");
		updateLast = true;
		if (update) {
			// The service request goes out with -1/-1 before the window is known.
			sendUpdateIntent(-1, -1);
		}
		range = new long[2];
		Calendar cal = Calendar.getInstance();
		
		long last = getLastDataTimeMill();
		
		MyApplication.log("LIST", "getLastDataTimeMill()=["+last+"]");

		if(last==-1){
			MyApplication.log("LIST", "last == -1");
			// With no records at all, the view falls back to the current calendar week without
			// sending a second request.
			showWeekData(false);
		}else{
			cal.setTimeInMillis(last);
			cal.set(Calendar.HOUR_OF_DAY, 23);
			cal.set(Calendar.MINUTE, 59);
			range[1] = cal.getTimeInMillis();
			cal.add(Calendar.DATE, -7);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			range[0] = cal.getTimeInMillis();
			MyApplication.log("LIST", "last data timeMill=["+range[1]+"]");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
			MyApplication.log("LIST", "last week range=["+sdf.format(range[0])+"] - ["+sdf.format(range[1])+"]");
			// A window with a non-positive bound is kept in range but is not displayed.
			if(range[0] > 0 && range[1] > 0){
				MyApplication.log("LIST", "sendUpdateIntent(range[0], range[1]);");
				showData(range[0], range[1]);
			}
			else
				MyApplication.log("LIST", "sendUpdateIntent(-1, -1)]");
		}
	}
	
	/**
	 * Util supplies the bounds of the calendar day containing now; the week and month variants
	 * below follow the same pattern with update controlling the service request.
	 */
	private void showDateData(boolean update) {
		range = Util.getDayTimeMillRange(Calendar.getInstance());
		if(update)
			sendUpdateIntent(range[0], range[1]);
		showData(range[0], range[1]);
	}

	private void showWeekData(boolean update) {
		range = Util.getWeekTimeMillRange(Calendar.getInstance());
		if(update)
			sendUpdateIntent(range[0], range[1]);
		showData(range[0], range[1]);
	}

	private void showMonthData(boolean update) {
		range = Util.getMonthTimeMillRange(Calendar.getInstance());
		if(update)
			sendUpdateIntent(range[0], range[1]);
		showData(range[0], range[1]);
	}
	
	/**
	 * When records exist and the window came from the last-week logic, the window is recomputed
	 * without a new request; the list is then redrawn whatever the inner conditions decide.
	 */
	public void refresh(){
		if(range!=null){
			if(getLastDataTimeMill()!=-1)
				if(updateLast)showLastWeekData(false);
			showData(range[0], range[1]);
		}
	}
	
	/**
	 * Does nothing visible when the host lacks MeasureInterface; otherwise it builds a fresh
	 * adapter on every call from the subclass rows.
	 */
	public void showData(long startTimeMill, long endTimeMill) {
		MyApplication.log("LIST", "showData("+startTimeMill+","+endTimeMill+")");
		if(listener!=null){
			listView.setOnItemClickListener(getListItemClickEvent());
	
			System.out.println("showData " + startTimeMill + ","
					+ endTimeMill);
	
			ArrayList<HashMap<String, String>> list = getShowList(
					startTimeMill, endTimeMill);
			
			// select the first item that has data
			int selectItem = 0;
			// Stops at the first row flagged "true"; when no row has data, the index ends equal to
			// the list size.
			for(;selectItem<list.size();selectItem++){
				if(list.get(selectItem).get(getChangeLayoutKey()).equals("true")){
					break;
				}
			}
			
			
			CustomListAdapter adapter = new CustomListAdapter(getActivity(), list,
					getListLayoutResourcesId(), getListLayoutNoDataResourcesId(), getChangeLayoutKey(),
					getListAdapterFromKey(), getListAdapterToId());

			listView.setAdapter(adapter);
			listView.setSelection(selectItem);
	
			System.gc();
			MyApplication.log("LIST", "list refresh()");
		}
		System.gc();
	}
	
	public void setDataType(int type){
		MyApplication.log("LIST", "setDataType("+type+")");
	}
	
	
	/**
	 * Renders two kinds of row from the same layout: a no-data panel showing only the day, or the
	 * data panel filled from the from/to mappings.
	 */
	class CustomListAdapter extends BaseAdapter {

		Context context = null;
		ArrayList<HashMap<String, String>> list = null;
		int layoutRes = 0;
		int layoutRes_nodata = 0;
		String[] from = null;
		int[] to = null;
		String CHANGE_LAYOUT_KEY = null;

		public CustomListAdapter(Context context,
				ArrayList<HashMap<String, String>> list, int layoutRes, int layoutRes_nodata,String CHANGE_LAYOUT_KEY,String[] from, int[] to) {
			
			this.CHANGE_LAYOUT_KEY = CHANGE_LAYOUT_KEY;
			this.layoutRes = layoutRes;
			this.layoutRes_nodata = layoutRes_nodata;
			this.context = context;
			this.list = list;
			this.from = from;
			this.to = to;
			this.layoutRes = layoutRes;
		}

		@Override
		public int getCount() {
			return (list == null ? 0 : list.size());
		}

		@Override
		public HashMap<String, String> getItem(int arg0) {
			return (list == null ? null : list.get(arg0));
		}

		/**
		 * Every row reports id 0.
		 */
		@Override
		public long getItemId(int arg0) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View layout = convertView;
			MeasureListItemHolder holder = null;

			// New rows cache the shared views plus the value views for the current subclass in a
			// holder; recycled rows reuse the holder stored in the tag.
			if(layout==null){
				layout = View.inflate(context, layoutRes, null);

				holder = new MeasureListItemHolder();
				
				holder.setView(layout.findViewById(R.id.measure_list_item_main));
				holder.setView(layout.findViewById(R.id.measure_list_item_nodata));
				holder.setView(layout.findViewById(R.id.textLabelDay));
				holder.setView(layout.findViewById(R.id.textLabelDay2));
				holder.setView(layout.findViewById(R.id.textLabelWeek));
				
				if (subClassName.equals(MeasureListFragmentBp.class.getName())) {
					holder.setView(layout.findViewById(R.id.textValueBps));
					holder.setView(layout.findViewById(R.id.textValueBpd));
					holder.setView(layout.findViewById(R.id.textValuePulse));
				} else if (subClassName.equals(MeasureListFragmentBg.class.getName())) {
					holder.setView(layout.findViewById(R.id.textValueBg));
				} else if (subClassName.equals(MeasureListFragmentWt.class.getName())) {
					holder.setView(layout.findViewById(R.id.textValueWt));
					holder.setView(layout.findViewById(R.id.textValueBmi));
					holder.setView(layout.findViewById(R.id.textValueFat));
				} else if (subClassName.equals(MeasureListFragmentBo.class.getName())) {
					holder.setView(layout.findViewById(R.id.textValueBo));
					holder.setView(layout.findViewById(R.id.textValuePulse));
				}else if(subClassName.equals(MeasureListFragmentPed.class.getName())){
					holder.setView(layout.findViewById(R.id.textValueStep));
					holder.setView(layout.findViewById(R.id.textValueDist));
					holder.setView(layout.findViewById(R.id.textValueCalories));
				}
				
				layout.setTag(holder);
			}else{
				holder = (MeasureListItemHolder)layout.getTag();
			}

			HashMap<String, String> vo = list.get(position);
			
			// A row whose change-layout value is "false" hides the data panel and shows just its
			// "day" text; any other value is treated as a data row.
			if(vo.get(CHANGE_LAYOUT_KEY).equals("false")){
				layout.findViewById(R.id.measure_list_item_main).setVisibility(View.GONE);
				layout.findViewById(R.id.measure_list_item_nodata).setVisibility(View.VISIBLE);
				
				TextView dateText = (TextView)holder.getView(R.id.textLabelDay2);
				dateText.setText(vo.get("day"));
			}else{
				layout.findViewById(R.id.measure_list_item_main).setVisibility(View.VISIBLE);
				layout.findViewById(R.id.measure_list_item_nodata).setVisibility(View.GONE);
				
				// Views missing from the holder are skipped, so mappings to ids the subclass
				// branch did not register are ignored.
				for (int i = 0; i < to.length; i++) {
					View v = holder.getView(to[i]);
					if (v != null) {
						// Blood-oxygen and pulse values get a label before them and a unit after
						// them; other values are shown as they are.
						if(to[i]==R.id.textValueBo){
							((TextView) v).setText(getString(R.string.chart_bo)+" "+vo.get(from[i])+" "+getString(R.string.chart_bo_unit));
						}else if(to[i]==R.id.textValuePulse){
							((TextView) v).setText(getString(R.string.chart_bo_pulse)+" "+vo.get(from[i])+" "+getString(R.string.chart_bo_pulse_unit));
						}else{
							((TextView) v).setText(vo.get(from[i]));
						}
						// The day label is re-rendered with characters 0–4 bold and extra large
						// and the rest extra small; the week label keeps its plain text, and
						// neither label gets a background colour.
						if(v.getId()==R.id.textLabelDay || v.getId() == R.id.textLabelWeek){
							if(v.getId()==R.id.textLabelDay){
								SpannableStringBuilder dateText = new SpannableStringBuilder(vo.get(from[i]));
								dateText.setSpan(new StyleSpan(Typeface.BOLD), 0, 5, Spannable.SPAN_INCLUSIVE_INCLUSIVE); 
								dateText.setSpan(new AbsoluteSizeSpan(MyApplication.textSizePxXL), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
								dateText.setSpan(new AbsoluteSizeSpan(MyApplication.textSizePxXXS), 5, dateText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
								((TextView) v).setText(dateText);
							}
						}
						else{
							// Value views take this row's background colour and a matching text
							// colour; a stored 0 skips the change, so a recycled view keeps its
							// old colour.
							int bg_color = getItemBgColor(v.getId(),position);
							if(bg_color !=0){
								((TextView) v).setBackgroundColor(bg_color);
								((TextView) v).setTextColor(getItemTextColor(bg_color));
							}
						}
					}
				}
			}

			return layout;
		}


		
	}

	
	
	/**
	 * Caches row views by id so getView avoids repeated lookups; registering a second view with
	 * the same id replaces the first.
	 */
	public class MeasureListItemHolder{
		HashMap<Integer,View> map = new HashMap<Integer, View>();
		public void setView(View tv) {
			map.put(tv.getId(), tv);
			
		}
		public View getView(int id) {
			return map.get(id);
		}
	}
	
	/**
	 * Ignores broadcasts for any account other than the current one. For return_type 1, a matching
	 * update code refreshes the list directly, except on the Bg and Ped screens, which first chain
	 * a second request (action 31 or 37). When that chained result arrives as type 31 or 37, the
	 * data is reloaded and the list refreshed. Return types 2 and 3 with a matching code hide the
	 * progress and show the parsed error message.
	 */
	private class UpdateReceiver extends BroadcastReceiver{ 
	        @Override 
	        public void onReceive(Context context, Intent intent) { 
	        	String updateAccount = intent.getStringExtra("account"); 
	        	
	        	if(updateAccount!=null && updateAccount.equals(Gooson.getCurrentUserAccount())){
	        		switch(intent.getIntExtra("return_type",0)){
		        		case 1:
		        			if(getUpdateCode()==intent.getIntExtra("type",0)){
		        				if(subClassName.equals(MeasureListFragmentBg.class.getName()))
		        				{
		        					// The progress shown by sendUpdateIntent stays up here and is
		        					// hidden only when the type-31 result arrives.
		        					sendUpdateBgIntent();
		        				}else if(subClassName.equals(MeasureListFragmentPed.class.getName())){
		        					sendUpdateStepIntent();
		        				}
		        				else{
		        					refresh();
		        					hideProgress();
		        				}
		        				
		        			}else if(intent.getIntExtra("type",0) == 31){
		        				loadData(Gooson.getCurrentUserAccount());
		        				refresh();
		        				hideProgress();
		        			}
		        			else if(intent.getIntExtra("type",0) == 37)
		        			{
		        			    loadData(Gooson.getCurrentUserAccount());
		        				refresh();
		        				hideProgress();
		        			}
		        			break;
		        		case 2:
		        		case 3:
		        			if(getUpdateCode()==intent.getIntExtra("type",0)){
		        				hideProgress();
		        				String msg = intent.getStringExtra("message");
		        				if(msg!=null){
		        					showAlert(((MyApplication)getActivity().getApplication()).parseErrorCodeMessage(msg));
		        				}
		        			}
		        			break;
	        		}
	        	}
	        } 
	}
	
	/**
	 * Shows the wait progress and starts the service with the subclass update code, hashed
	 * credentials and the window bounds, where -1/-1 means no window; the receiver hides the
	 * progress when the result arrives.
	 */
	private void sendUpdateIntent(long timeStart, long timeEnd) {
		showWaitProgress(getActivity());
		Intent intent = new Intent(
				getActivity(), UpdateIntentService.class);
	   	
		intent.putExtra("action", getUpdateCode());
		ApiAttr attr = new ApiAttr(PrefConstant.getLastLoginAccount(getActivity()), PrefConstant.getLastLoginPw(getActivity()));
		intent.putExtra("account", Gooson.getCurrentUserAccount());
		intent.putExtra("hash",
				attr.getHashData());
		intent.putExtra("timestamp", attr.getTimeStamp());
		intent.putExtra("login_account", attr.getAccount());
		intent.putExtra("uuid", Gooson.getDeviceIMEI());
		intent.putExtra("time_start", timeStart);
		intent.putExtra("time_end", timeEnd);

		getActivity().startService(intent);
	}
	
	/**
	 * Starts the follow-up request with fixed action 31 and no window, using the login account
	 * from Gooson instead of the stored preference; no progress is shown here because the one from
	 * the first request is still visible.
	 */
	private void sendUpdateBgIntent(){
		Intent intent = new Intent(
				getActivity(), UpdateIntentService.class);
		
		intent.putExtra("action",
				31);
		ApiAttr attr = new ApiAttr(Gooson.getLoginAccount(), PrefConstant.getLastLoginPw(getActivity()));
		intent.putExtra("account", Gooson.getCurrentUserAccount());
		intent.putExtra("hash",
				attr.getHashData());
		intent.putExtra("timestamp", attr.getTimeStamp());
		intent.putExtra("login_account", Gooson.getLoginAccount());
		intent.putExtra("uuid", Gooson.getDeviceIMEI());
		getActivity().startService(intent);
	}
	
	/**
	 * Starts the same kind of follow-up request as sendUpdateBgIntent but with action 37, used by
	 * the Ped screen.
	 */
	private void sendUpdateStepIntent()
	{
		Intent intent = new Intent(
				getActivity(), UpdateIntentService.class);
		
		intent.putExtra("action",
				37);
		ApiAttr attr = new ApiAttr(Gooson.getLoginAccount(), PrefConstant.getLastLoginPw(getActivity()));
		intent.putExtra("account", Gooson.getCurrentUserAccount());
		intent.putExtra("hash",
				attr.getHashData());
		intent.putExtra("timestamp", attr.getTimeStamp());
		intent.putExtra("login_account", Gooson.getLoginAccount());
		intent.putExtra("uuid", Gooson.getDeviceIMEI());
		getActivity().startService(intent);
	}

	private void setUpdateTimeText() {
	}
	
	
}
