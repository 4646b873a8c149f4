/*
 * Serves as the shared base for the measurement chart screens. The runtime class name of the
 * concrete subclass selects the detail layout, a numeric data type and the event-category strings.
 * The subclass supplies data loading, chart lines, the last record time and the update code. A
 * chosen time range goes to UpdateIntentService through sendUpdateIntent, while showData rebuilds
 * the ViewPager adapter from convertChartLineData for that range. The service's broadcasts come
 * back to UpdateReceiver, which reloads and calls refresh, and to UpdateDetailReceiver, which
 * fills the detail panel from saved preferences. The range array, updateLast and allLines are the
 * state these paths share.
 */
package com.welvizo.angelcare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivelio.CircleColor;
import com.brivelio.DataObject;
import com.brivelio.MyCanvas;
import com.brivelio.MyPagerAdapter;
import com.brivelio.MyPedPagerAdapter;
import com.welvizo.angelcare.custom.SelectDayRangeDialog;
import com.welvizo.angelcare.definition.ApiAttr;
import com.welvizo.angelcare.service.UpdateIntentService;
import com.welvizo.angelcare.util.Util;
import com.welvizo.angelcare_cn_kiss.R;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Subclasses implement loadData, getHeaderTitle, convertChartLineData, getLastDataTimeMill and
 * getUpdateCode. The base class calls them from its lifecycle methods and its two broadcast
 * receivers.
 */
public abstract class MeasureChartFragment extends BaseFragment implements MeasureChartListInterface,
		FooterBarFragment.OnFooterPageChangeListener, MyCanvas.SurfaceClickListener {
	
	public static final String TAG = "CHART";
	private View AlerDialogViewLayoutSuccess;
	protected AlertDialog AlertDialogLayoutSuccess;
	protected AlertDialog AlertDialogOutputData;
	private View AlertDialogViewOutputData;
	private Button BtnSubmit;
	private EditText emailEdit;
	private LinearLayout measure_dialog1;
	private LinearLayout measure_dialog3;
	/**
	 * Holds the fully qualified runtime class name, set in onAttach. Every per-type branch
	 * compares it with a subclass's getName(). A subclass missing from a chain therefore gets no
	 * setLayoutResource call in onCreateView and keeps the default dataType of 0.
	 */
	private String subClassName;
	ViewPager pager = null;
	
	private String switchTypeCataology = "";
	private String switchRangeCataology = "";
	/**
	 * Set in setContent: 0 and 6 for the two BP subclasses, 1 and 5 for BG, 2 for BO, 3 for WT, 4
	 * for Ped2, 7 and 8 for EC, and 9 and 10 for Ur. showData, onPagerChange and
	 * onFooterBarChangePage branch on it.
	 */
	private int dataType;
	
	View view;
	
	int nowPage = 0;
	SimpleDateFormat sdfMonth = null;
	SimpleDateFormat sdfTime = null;
	
	boolean isResume = false;
	
	/**
	 * Start and end of the range on screen, in epoch milliseconds. It is replaced by each show
	 * method and by the range dialog. It stays null until showLastWeekData first runs, and refresh
	 * and onFooterBarChangePage use that null to tell whether anything has been shown yet.
	 */
	private long[] range = null;			//set range
	private long[] rangeChart = null;			//set range
	
	/**
	 * Holds the chart lines from the last convertChartLineData call in showData. The receivers
	 * test it for null or empty to decide whether to open the help screen. UpdateDetailReceiver
	 * skips the page-2 and BP detail text while it is null.
	 */
	ArrayList<DataObject> allLines = null;
	protected MeasureInterface listener = null;
	protected MainPageInterface listener2 = null;
	Activity activity = null;
	TextView tvUpdateTime = null;			//update time

	//chart
	long[] xAxisValue = null;
	String[] xAxisLabel = null;
	int[] yAxisValue = null;
	String[] yAxisLabel = null;

	public LinearLayout dots;
	
    /**
     * Message what 0 rebuilds the page dots, with arg1 as the page count and arg2 as the selected
     * page, as UpdateReceiver sends after an EC reload. insertDots must run before updateDots,
     * because updateDots only walks dots that already exist.
     */
    Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				insertDots(msg.arg1);
				updateDots(msg.arg2);
				break;
				
			}
		};
	};
	
	/**
	 * Keeping these references makes registration in onCreateView and onResume happen once, and
	 * lets onDestroyView unregister and clear them for the next view.
	 */
	UpdateReceiver receiver = null;
	UpdateDetailReceiver detailReceiver = null;
	
  	TextView trend = null;
	ImageView btn_showType = null;
	
	Button btn_showDay = null;
	Button btn_showWeek = null;
	Button btn_showMonth = null;
	Button btn_range = null;
	
	private LinearLayout info;
	Button info_btn = null;    
	
	/**
	 * Receives the Bundle messages with what 0 that clickSurface and onPagerChange build. This
	 * class only posts to it and adds no handling of its own.
	 */
	public Handler subHandler = new Handler();
		
		
		private View.OnClickListener setRightBtnClick = new View.OnClickListener() {
			public void onClick(View v) {
				System.out.println("getUpdateCodecode..."+getUpdateCode());
				new dialogOutputData(activity,getUpdateCode());
			}
		};
		
		
		/**
		 * Records the click under switchTypeCataology, then asks the host activity to show this
		 * same fragment's data as a list.
		 */
		private View.OnClickListener click_switchContentType = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendEventToGA(switchTypeCataology,"Click_List_Display");
				listener.switchContentType(MeasureChartFragment.this, MainPageActivity.showType.LIST);
			}
		};
	    /**
	     * Set by showLastWeekData and cleared by the day, week, month and range buttons. This way
	     * refresh only recomputes the last-week window while the user has not picked a period of
	     * their own.
	     */
	    boolean updateLast = false;	//是否更新最後一筆的時間
	/**
	 * Both interface casts share one try, so if the activity is not a MeasureInterface neither
	 * listener gets set; the exception is only printed when MyApplication.inDebug is set.
	 * subClassName is read from the runtime class here, which is why it is ready before
	 * onCreateView and setContent compare it.
	 */
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		//assign interface
		try {
			listener = (MeasureInterface) activity;
			listener2 = (MainPageInterface) activity;
		} catch (ClassCastException e) {
			if(MyApplication.inDebug)
				e.printStackTrace();
		}
		subClassName = this.getClass().getName();
	}
	
	/**
	 * Builds the shared chart layout, then fills the ViewStub with the detail layout that matches
	 * subClassName. It looks up every type's detail views, registers both receivers and finally
	 * runs setContent. isResume is cleared because a newly built view is not yet resumed.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		isResume = false;
		view =inflater.inflate(R.layout.fragment_measure_chart, container, false);
		this.btn_showType= (ImageView) view.findViewById(R.id.btn_showType);//切換圖表按鈕
		this.btn_showDay=(Button) view.findViewById(R.id.btn_showDay);
		this.btn_showWeek=(Button) view.findViewById(R.id.btn_showWeek);
		this.btn_showMonth=(Button) view.findViewById(R.id.btn_showMonth);
		this.btn_range=(Button) view.findViewById(R.id.btn_range);
		this.info_btn=(Button) view.findViewById(R.id.info_btn);
		this.RelativeLayoutTitle=(RelativeLayout)view.findViewById(R.id.title);
		//目前分頁小點
		this.dots = (LinearLayout) view.findViewById(R.id.dots);
		
		this.info=(LinearLayout)view.findViewById(R.id.info);
		// Opens RecordInfo with subClassName passed under the extra "subClassName". info_btn in
		// setClickEvent starts the same screen the same way.
		info.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent =new Intent();
				intent.setClass(getActivity(), RecordInfo.class);
				intent.putExtra("subClassName", subClassName);
				startActivity(intent);
			}
		});

		//界面右側大tab
		listener2.setRightBtn(0, "", null);
		
		//下方內容拋出 子類自行設定
		this.stub = (ViewStub) view.findViewById(R.id.detail);
		// Only one branch of the chain below matches. BP, BG, BO and WT show the info row, while
		// BpPage2, BgPage2 and Ec hide the title bar. Ur and UrViewPager share one detail layout.
		System.out.println("subclassnameequalssssaa...."+subClassName.toString());
		
		
		//判斷是哪類型數據 拋出不同的layout
		if(subClassName.equals(MeasureChartFragmentBp.class.getName())){
			stub.setLayoutResource(R.layout.measure_chart_detail_bp);
			this.info.setVisibility(View.VISIBLE);
		}else if(subClassName.equals(MeasureChartFragmentBpPage2.class.getName())){
			stub.setLayoutResource(R.layout.measure_chart_detail_bp2);
			this.RelativeLayoutTitle.setVisibility(View.GONE);
		}else if(subClassName.equals(MeasureChartFragmentBg.class.getName())){
			stub.setLayoutResource(R.layout.measure_chart_detail_bg);
			this.info.setVisibility(View.VISIBLE);
		}else if(subClassName.equals(MeasureChartFragmentBgPage2.class.getName())){
			stub.setLayoutResource(R.layout.measure_chart_detail_bg2);
			this.RelativeLayoutTitle.setVisibility(View.GONE);
		}else if(subClassName.equals(MeasureChartFragmentBo.class.getName())){
			stub.setLayoutResource(R.layout.measure_chart_detail_bo);
			this.info.setVisibility(View.VISIBLE);
		}else if(subClassName.equals(MeasureChartFragmentWt.class.getName())){
			stub.setLayoutResource(R.layout.measure_chart_detail_wt);
			this.info.setVisibility(View.VISIBLE);
		}else if(subClassName.equals(MeasureChartFragmentPed2.class.getName())){
			stub.setLayoutResource(R.layout.measure_chart_detail_step2);
		}else if(subClassName.equals(MeasureChartFragmentVs.class.getName())){
			stub.setLayoutResource(R.layout.measure_chart_detail_vs);
		}else if(subClassName.equals(MeasureChartFragmentEc.class.getName())){
			stub.setLayoutResource(R.layout.measure_chart_detail_ec);
			this.RelativeLayoutTitle.setVisibility(View.GONE);
		}else if(subClassName.equals(MeasureChartFragmentUr.class.getName())){
			stub.setLayoutResource(R.layout.measure_viewpager_detail_ur_list);
		}else if(subClassName.equals(MeasureChartFragmentUrViewPager.class.getName())){
			stub.setLayoutResource(R.layout.measure_viewpager_detail_ur_list);
		}
		
		// Inflating replaces the stub in the view hierarchy, so the detail lookups below must come
		// after it to find their views.
		stub.inflate();	
			
			// Every type's detail views are looked up whichever layout was inflated. Ids that are
			// absent from the inflated layout leave their field null.
			bpValueParent=(RelativeLayout)view.findViewById(R.id.bpValueParent);
			bpValueParent2=(LinearLayout)view.findViewById(R.id.bpValueParent2);
			bpTextValue=(TextView)view.findViewById(R.id.bpTextValue);
			bpTextValue2=(TextView)view.findViewById(R.id.bpTextValue2);
			bpTextDate=(TextView)view.findViewById(R.id.bpTextDate);
			bpTextPulse=(TextView)view.findViewById(R.id.bpTextPulse);
			rl_bpPulse=(RelativeLayout)view.findViewById(R.id.rl_bpPulse);
			
			bgValueParent=(LinearLayout)view.findViewById(R.id.bgValueParent);
			bgTextValue=(TextView)view.findViewById(R.id.bgTextValue);
			bgTextValue2=(TextView)view.findViewById(R.id.bgTextValue2);
			bgTextDate=(TextView)view.findViewById(R.id.bgTextDate);
			
			boValueParent=(LinearLayout)view.findViewById(R.id.boValueParent);
			boTextValue=(TextView)view.findViewById(R.id.boTextValue);
			boTextDate=(TextView)view.findViewById(R.id.boTextDate);
			boTextPulse=(TextView)view.findViewById(R.id.boTextPulse);
			boPulseValueParent=(RelativeLayout)view.findViewById(R.id.boPulseValueParent);
			
			wtTextDate=(TextView)view.findViewById(R.id.wtTextDate);
			wtValueParent=(RelativeLayout)view.findViewById(R.id.wtValueParent);
			wtTextValue=(TextView)view.findViewById(R.id.wtTextValue);
			bmiValueParent=(RelativeLayout)view.findViewById(R.id.bmiValueParent);
			bmiTextValue=(TextView)view.findViewById(R.id.bmiTextValue);
			fatValueParent=(RelativeLayout)view.findViewById(R.id.fatValueParent);
			fatTextValue=(TextView)view.findViewById(R.id.fatTextValue);
		
			ecValueParent=(LinearLayout)view.findViewById(R.id.ecValueParent);
			ecTextValue=(TextView)view.findViewById(R.id.ecTextValue);
			ecTextDate=(TextView)view.findViewById(R.id.ecTextDate);
		
		// The weight views are null unless the WT layout was inflated. The NullPointerException
		// that other types then hit is caught here, so the step lookups and receiver registration
		// still run.
		try{
			wtTextValue.setTextSize(TypedValue.COMPLEX_UNIT_PX,MyApplication.textSizePxS );
			bmiTextValue.setTextSize(TypedValue.COMPLEX_UNIT_PX,MyApplication.textSizePxS );
			fatTextValue.setTextSize(TypedValue.COMPLEX_UNIT_PX,MyApplication.textSizePxS );
		}catch(Exception e){
			e.printStackTrace();
		}
		stepTextDate=(TextView)view.findViewById(R.id.stepTextDate);
		stepValueParent=(LinearLayout)view.findViewById(R.id.stepValueParent);
		pedTextValue=(TextView)view.findViewById(R.id.pedTextValue);
		try{
	        // onResume runs the same null-guarded registration. The guard keeps a receiver from
	        // being registered twice when both methods run for one view.
	        if(receiver == null){
	        	IntentFilter filter = new IntentFilter("forground");
	    		receiver = new UpdateReceiver();
				activity.registerReceiver(receiver, filter);
	        }
	        
	        if(detailReceiver==null){
	        	IntentFilter filter = new IntentFilter("updateDetail");
	        	detailReceiver = new UpdateDetailReceiver();
	        	activity.registerReceiver(detailReceiver,filter);
	        }
	      
	     }catch(Exception e){
	    	 if(MyApplication.inDebug)
	    		 e.printStackTrace();
	     }
		 
		// setContent depends on subClassName from onAttach. It picks dataType, which the first
		// showData in onStart needs to choose the pager adapter type.
		setContent();
		return view;
	}
	public static boolean isValidEmail (String email){
       boolean isValid;
       if (email == null) {
           isValid = false;
       }else {
           String emailPattern = "^([\\w]+)(([-\\.][\\w]+)?)*@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([\\w-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
           isValid = email.matches(emailPattern);
       }
       return isValid;
    }	
	public ViewStub stub;
	 RelativeLayout RelativeLayoutTitle;
	 /**
	  * Detail-panel views for each measurement type; only those in the inflated layout are
	  * non-null. UpdateDetailReceiver and mhandler write the tapped or latest reading into the BP
	  * ones.
	  */
	 RelativeLayout bpValueParent;
		public LinearLayout bpValueParent2;
		public TextView bpTextValue;
		public TextView bpTextValue2;
		public TextView bpTextDate;
		public TextView bpTextPulse;
		RelativeLayout rl_bpPulse;
		
		public LinearLayout bgValueParent;
		public TextView bgTextValue;
		public TextView bgTextValue2;
		public TextView bgTextDate;
		
		public LinearLayout boValueParent;
		public TextView boTextValue;
		public TextView boTextDate;
		public TextView boTextPulse;
		RelativeLayout boPulseValueParent;
		
		public TextView wtTextDate;
		RelativeLayout wtValueParent;
		public TextView wtTextValue;
		RelativeLayout bmiValueParent;
		public TextView bmiTextValue;
		RelativeLayout fatValueParent;
		public TextView fatTextValue;
	
		public LinearLayout ecValueParent;
		public TextView ecTextValue;
		public TextView ecTextDate;
	
		public TextView stepTextDate;
		public LinearLayout stepValueParent;
		public TextView pedTextValue;
	/**
	 * Maps subClassName to dataType and to the two category strings sent with the header button
	 * clicks. When no branch matches, these fields keep the values they already had.
	 */
	private void setContent(){
		
		if(subClassName.equals(MeasureChartFragmentBp.class.getName())){
			dataType = 0;
			switchTypeCataology = "View_Measure_BP_Chart";
			switchRangeCataology = "View_Measure_BP_Chart";
			
		}else if(subClassName.equals(MeasureChartFragmentBpPage2.class.getName())){
			dataType = 6;
			switchTypeCataology = "View_Measure_BP_Chart";
			switchRangeCataology = "View_Measure_BP_Chart";
			
		}else if(subClassName.equals(MeasureChartFragmentBg.class.getName())){
			dataType = 1;
			switchTypeCataology = "View_Measure_BG_Chart";
			switchRangeCataology = "View_Measure_BG_Chart";
			
		}else if(subClassName.equals(MeasureChartFragmentBgPage2.class.getName())){
			dataType = 5;
			 switchTypeCataology = "View_Measure_BG_Chart";
			 switchRangeCataology = "View_Measure_BG_Chart";
			
		}else if(subClassName.equals(MeasureChartFragmentBo.class.getName())){
			dataType = 2;
			 switchTypeCataology = "View_Measure_BO_Chart";
			 switchRangeCataology = "View_Measure_BO_Chart";

		}else if(subClassName.equals(MeasureChartFragmentWt.class.getName())){
			dataType = 3;
			 switchTypeCataology = "View_Measure_Weight_Chart";
			 switchRangeCataology = "View_Measure_Weight_Chart";
			
		}else if(subClassName.equals(MeasureChartFragmentPed2.class.getName())){
			dataType = 4;
			 switchTypeCataology = "View_Measure_Sport_Chart";
			 switchRangeCataology = "View_Measure_Sport_Chart";
			
		}else if(subClassName.equals(MeasureChartFragmentEc.class.getName())){
			dataType = 7;
			 switchTypeCataology = "View_Measure_EC_Chart";
			 switchRangeCataology = "View_Measure_EC_Chart";
	       }else if(subClassName.equals(MeasureChartFragmentEcPage2.class.getName())){
	        	dataType = 8;
	   		 switchTypeCataology = "View_Measure_EC_Chart";
			 switchRangeCataology = "View_Measure_EC_Chart";
			
	       }else if(subClassName.equals(MeasureChartFragmentUr.class.getName())){
	        	dataType = 9;
	    		 switchTypeCataology = "View_Measure_Urine_Chart";
				 switchRangeCataology = "View_Measure_Urine_Chart";
			
	       }else if(subClassName.equals(MeasureChartFragmentUrPage2.class.getName())){
	        	dataType = 10;
	    		 switchTypeCataology = "View_Measure_Urine_Chart";
				switchRangeCataology = "View_Measure_Urine_Chart";
				
	        }
		}

	/**
	 * Runs on every start, so the page listener, the header title and the last-week load are set
	 * up again each time. The pager lookup needs the view from onCreateView.
	 */
	@Override
	public void onStart() {
		super.onStart();
		MyApplication.log(TAG,"in onStart()");
		pager = (ViewPager) getView().findViewById(R.id.pager);

		try{
			pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
				
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {

				}
				
				@Override
				public void onPageSelected(int index) {
					onPagerChange(index);
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}

		// Without a listener nothing is requested or drawn here; showData also returns without
		// drawing in that case.
		if(listener!=null){
		
			listener.setHeaderTitle(getHeaderTitle());
		
			
			// Passing true also asks the service for fresh data. The broadcast that comes back
			// later drives refresh through UpdateReceiver.
			showLastWeekData(true);
		}else{
			MyApplication.log(TAG,"listener = null...");
		}
		// When the header title equals the string R.string.btn_menu_manage_ur, the range and type
		// buttons get no click handlers.
		if(!getHeaderTitle().equals(getActivity().getString(R.string.btn_menu_manage_ur))){
			setClickEvent();
		}
	
	}

	/**
	 * A MyCanvas calls this when a point is tapped, and only BG canvases are given this fragment
	 * as listener. The DataObject is wrapped under "data" and posted to subHandler with what 0, in
	 * the same shape onPagerChange sends but without the page.
	 */
	@Override
	public void clickSurface(DataObject obj) {
		Bundle b = new Bundle();
		b.putParcelable("data", obj);
		
		subHandler.sendMessage(subHandler.obtainMessage(0, b));
		
	}
	
	/**
	 * The page comes from pager.getCurrentItem(), which after onPageSelected equals the selected
	 * index. The adapter cast follows showData, which installs MyPedPagerAdapter only for dataType
	 * 4. The page number and the page's last DataObject go to subHandler.
	 */
	public void onPagerChange(int index) {
		DataObject d;
		if(dataType==4){
			d = ((MyPedPagerAdapter) pager.getAdapter()).getPageLastData(pager.getCurrentItem());
		}else{
			d = ((MyPagerAdapter) pager.getAdapter()).getPageLastData(pager.getCurrentItem());
		}
		
		Bundle b = new Bundle();
		b.putInt("page", pager.getCurrentItem());
		b.putParcelable("data", d);
		
		subHandler.sendMessage(subHandler.obtainMessage(0, b));
		
	}				
	
	/**
	 * Registers this fragment as the host's current one and marks it resumed. It also re-registers
	 * the receivers if onDestroyView cleared them.
	 */
	public void onResume() {
		super.onResume();
		MyApplication.log(TAG,"in onResume()");
		
		listener2.setNowFragment(this);
		
		this.isResume = true;

        
        try{
	        if(receiver == null){
	        	IntentFilter filter = new IntentFilter("forground");
	    		receiver = new UpdateReceiver();
				activity.registerReceiver(receiver, filter);
	        }
	        
	        if(detailReceiver==null){
	        	IntentFilter filter = new IntentFilter("updateDetail");
	        	detailReceiver = new UpdateDetailReceiver();
	        	activity.registerReceiver(detailReceiver,filter);
	        }
	     }catch(Exception e){
	    	 if(MyApplication.inDebug)
	    		 e.printStackTrace();
	     }
	}
	
	public void onStop() {
		super.onStop();
		this.isResume = false;
		
	}
	
	
	/**
	 * Unregistering and nulling the fields lets the next onCreateView or onResume register fresh
	 * receivers. Exceptions from the first unregister are caught, and when one is thrown that
	 * field keeps its value.
	 */
	public void onDestroyView() {
		super.onDestroyView();
		System.out.println("onDestroyView");
		if (receiver != null && activity!=null) {
			try {
				activity.unregisterReceiver(receiver);
				receiver = null;
			}
			catch (IllegalArgumentException e) {
				if(MyApplication.inDebug)
					e.printStackTrace();
			}
			catch (Exception e) {
				if(MyApplication.inDebug)
					e.printStackTrace();
			}
		}
		if (detailReceiver != null && activity!=null) {
				activity.unregisterReceiver(detailReceiver);
				detailReceiver = null;
		}
		
	}

	
	/**
	 * Returns the range field itself, not a copy. It is null until the first range has been shown.
	 */
	@Override
	public long[] getShowRange() {
		return range;
	}
	
	@Override
	public long[] getShowRangeChart(){
		return rangeChart;
	}
	
	/**
	 * BP and BG types hand the change to static methods on their view-pager classes. The other
	 * types fetch and redraw the current range, except EC, which always goes back to the last-week
	 * window. When no range exists yet, every remaining type loads the last week.
	 */
	@Override
	public void onFooterBarChangePage() {
		System.out.println("onFooterBarChangePage aaaa"+(range!=null));
		if(dataType==0||dataType==6){
			MeasureChartFragmentBpViewPager.onFooterBarChangePage();
		}else if(dataType==1||dataType==5){
			MeasureChartFragmentBgViewPager.onFooterBarChangePage();
		}else if(range!=null){
			if(this.subClassName.equals(MeasureChartFragmentEcViewPager.class.getName()) || this.subClassName.equals(MeasureChartFragmentEc.class.getName())){
				
				showLastWeekData(true);
			}
			else{
				sendUpdateIntent(range[0],range[1]);
				showData(range[0],range[1]);
			}
		}else{
			showLastWeekData(true);
		}
	}
    
	private boolean first_show_Instructions = true;
	/**
	 * Called from onStart to wire the type switch and the day, week, month, range and info
	 * buttons. Each day, week or month click clears updateLast, so a later refresh keeps the
	 * chosen period.
	 */
	private void setClickEvent() {
		
		 if(this.activity !=null){
			 btn_showType.setOnClickListener(click_switchContentType);
			 
			 btn_showDay.setOnClickListener(new View.OnClickListener() {
				 
				 @Override
				 public void onClick(View arg0) {
					 sendEventToGA(switchRangeCataology,"Click_Day_Block");
					 updateLast = false;
					 showDateData(true);
					 updateTypeBtn(btn_showDay.getId());
				 }
			 });
			 
			 btn_showWeek.setOnClickListener(new View.OnClickListener() {
				 
				 @Override
				 public void onClick(View arg0) {
					 sendEventToGA(switchRangeCataology,"Click_Week_Block");
					 updateLast = false;
					 showWeekData(true);
					 updateTypeBtn(btn_showWeek.getId());
				 }
			 });
			 
			 btn_showMonth.setOnClickListener(new View.OnClickListener() {
				 
				 @Override
				 public void onClick(View arg0) {
					 sendEventToGA(switchRangeCataology,"Click_Month_Block");
					 updateLast = false;
					 showMonthData(true);
					 updateTypeBtn(btn_showMonth.getId());
				 }
			 });
			 
			 btn_range.setOnClickListener(new View.OnClickListener() {
				 
				 @Override
				 public void onClick(View arg0) {
					
					 sendEventToGA(switchRangeCataology,"Click_Interval_Display");
					 System.out.println("start time="+range[0]);
					 SelectDayRangeDialog dialog = new SelectDayRangeDialog(getActivity(), "", null, new SelectDayRangeDialog.onClickListener() {
						 
						 @Override
						 public boolean onClick(long start, long end) {
							 updateLast =false;
							 // The chosen end moves to 23:59:59 of its own day so that records
							 // from the last day fall inside the range. For example, an end picked
							 // at 00:00 then covers that whole day; milliseconds stay as picked.
							 Calendar calendar = Calendar.getInstance();
							 calendar.setTimeInMillis(end);
							 calendar.set(Calendar.HOUR_OF_DAY,23);
							 calendar.set(Calendar.MINUTE,59);
							 calendar.set(Calendar.SECOND,59);
							 end = calendar.getTimeInMillis();

							 // The new range is stored before the fetch, so getShowRange and later
							 // footer changes use it.
							 range = new long[]{start,end};
							 sendUpdateIntent(range[0],range[1]);
							 
							 showData(start,end);
							 
							 updateTypeBtn(btn_range.getId());
							 return true;
						 }
					 },range[0],new java.util.Date().getTime());
					 // The dialog is only shown while the fragment is still attached.
					 if(!isDetached()){
					 dialog.show();
					 }
				 }
			 });
			 info_btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent intent =new Intent();
						intent.setClass(getActivity(), RecordInfo.class);
						intent.putExtra("subClassName", subClassName);
						startActivity(intent);
					}
				});			 
		 }


		 
	}
	
	/**
	 * Walks the five header buttons and marks only the one with the given id as selected. For
	 * example, btn_showWeek's id selects it and deselects the day, month, range and type buttons.
	 * A lookup error is printed and ends the loop early.
	 */
	private void updateTypeBtn(int id) {
		int[] arr={R.id.btn_showType,R.id.btn_showDay,R.id.btn_showWeek,R.id.btn_showMonth,R.id.btn_range};
		try{
			for(int i=0;i<arr.length;i++){
				if(arr[i]==id){
					getView().findViewById(arr[i]).setSelected(true);
				}else{
					getView().findViewById(arr[i]).setSelected(false);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
			
	}
	/**
	 * With update true it first asks the service for data. EC and Ur types use their JSON
	 * requests, and every other type calls sendUpdateIntent with -1 for both times. It then shows
	 * the window that ends at 23:59 of the last record's day and starts at 00:00 seven days
	 * earlier.
	 */
	private void showLastWeekData(boolean update){
		MyApplication.log(TAG,"in showLastWeekData()");
		updateLast = true;
			 
		if(update){
		
			 if(this.subClassName.equals(MeasureChartFragmentEcViewPager.class.getName()) || this.subClassName.equals(MeasureChartFragmentEc.class.getName()) ){
					sendUpdateEcIntent();
			}else if(this.subClassName.equals(MeasureChartFragmentUrViewPager.class.getName()) || this.subClassName.equals(MeasureChartFragmentUr.class.getName())){
				sendUpdateUrIntent();
			}
			 else{
				sendUpdateIntent(-1,-1);
			 }
		}
		// _range holds the same values as range, and _range is what showData receives.
		long[] _range = new long[2];
		range = new long[2];
		Calendar cal = Calendar.getInstance();
			
		long last = getLastDataTimeMill();   //get last data record time
		System.out.println("showLastWeekData "+(last==-1));
		// When getLastDataTimeMill returns -1, both arrays stay at 0 and showData runs for 0 to 0.
		if(last != -1){
			cal.setTimeInMillis(last);									// set last data time
			cal.set(Calendar.HOUR_OF_DAY, 23);							// move to 23:59 of that day
			cal.set(Calendar.MINUTE, 59);
				
			// Seconds and milliseconds keep the record's own values. A last record at 14:30:15 on
			// day D gives an end of 23:59:15 on day D and a start of 00:00:15 on day D-7, so eight
			// calendar days are covered.
			_range[1] = cal.getTimeInMillis();							//set last data time to end time
			range[1] = cal.getTimeInMillis();
			
			cal.add(Calendar.DATE, -7);									//go back 7 days, to 00:00
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
				
			_range[0] = cal.getTimeInMillis();
			range[0] = cal.getTimeInMillis();
				
				MyApplication.log(TAG,"last data timeMill=["+_range[1]+"]");
				SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.format_timeToYear));
				MyApplication.log(TAG,"last week _range=["+sdf.format(_range[0])+"] - ["+sdf.format(_range[1])+"]");
			}
			showData(_range[0], _range[1]);

	}
	
	/**
	 * Takes today's range from Util, asks the service for it when update is true, and redraws.
	 * showWeekData and showMonthData follow the same steps with Util's week and month ranges.
	 */
	private void showDateData(boolean update) {
		System.out.println("showDateData");
		 range = Util.getDayTimeMillRange(Calendar.getInstance());
		 if(update){
			 sendUpdateIntent(range[0],range[1]);
		 }
		 showData(range[0],range[1]);
	}
	
	private void showWeekData(boolean update){
		System.out.println("showWeekData");
		 range = Util.getWeekTimeMillRange(Calendar.getInstance());
		 if(update){
			 sendUpdateIntent(range[0],range[1]);
		 }
		 showData(range[0],range[1]);
		
	}
	
	private void showMonthData(boolean update){
		System.out.println("showMonthData");
		 range = Util.getMonthTimeMillRange(Calendar.getInstance());
		 if(update){
			 sendUpdateIntent(range[0],range[1]);
		 }
		 showData(range[0],range[1]);
	}
	
	/**
	 * Called after the service reports new data, and it never asks the service again because it
	 * passes false. With no range yet it shows the last week. With a range but no records, only EC
	 * recomputes the last week. With records it recomputes only while updateLast is true, so a
	 * chosen day, week, month or picked range stays on screen.
	 */
	public void refresh(){
		if(this.range !=null){
			if(getLastDataTimeMill()==-1){
				if(this.subClassName.equals(MeasureChartFragmentEc.class.getName())){
					showLastWeekData(false);
				}
			}
			else if(updateLast){
				showLastWeekData(false);
			}
		}
		else{
			showLastWeekData(false);
		}
		
	}
	/**
	 * Shows the wait dialog and starts UpdateIntentService with this screen's update code as the
	 * action. The intent carries credentials built by ApiAttr from the login account and last
	 * saved password, the account being viewed, the device id and the time bounds. UpdateReceiver
	 * hides the dialog in most of its branches when the matching broadcast arrives.
	 */
	private void sendUpdateIntent(long timeStart,long timeEnd){
		showWaitProgress(activity);
		
		Intent intent = new Intent(activity,UpdateIntentService.class);
		intent.putExtra("action", getUpdateCode());
		
		ApiAttr attr = new ApiAttr(Gooson.getLoginAccount(), PrefConstant.getLastLoginPw(activity) );
		intent.putExtra("account", Gooson.getCurrentUserAccount());
		intent.putExtra("hash", attr.getHashData());
		intent.putExtra("timestamp", attr.getTimeStamp());
		intent.putExtra("login_account", attr.getAccount());
		intent.putExtra("uuid", Gooson.getDeviceIMEI());
		
		intent.putExtra("time_end", timeEnd);
		intent.putExtra("time_start", timeStart);
		activity.startService(intent);
	}
	
	/**
	 * Second request in the BG chain, sent by UpdateReceiver after a success for the BG update
	 * code. The service's later broadcast with type 31 makes the receiver load and redraw. No time
	 * range is sent and no wait dialog is opened here.
	 */
	private void sendUpdateBgIntent() {
		Intent intent = new Intent(activity,UpdateIntentService.class);
		intent.putExtra("action", 31);
		
		ApiAttr attr = new ApiAttr(Gooson.getLoginAccount(), PrefConstant.getLastLoginPw(activity) );
		intent.putExtra("account", Gooson.getCurrentUserAccount());
		intent.putExtra("hash", attr.getHashData());
		intent.putExtra("timestamp", attr.getTimeStamp());
		intent.putExtra("login_account", Gooson.getLoginAccount());
		intent.putExtra("uuid", Gooson.getDeviceIMEI());
		activity.startService(intent);
	}

	
	/**
	 * Second request in the Ped2 chain, sent by UpdateReceiver after a success for the Ped2 update
	 * code. A later broadcast with type 37 leads to loadData and refresh.
	 */
	private void sendUpdateStepIntent() {
		Intent intent = new Intent(activity,UpdateIntentService.class);
		intent.putExtra("action", 37);
		
		ApiAttr attr = new ApiAttr(Gooson.getLoginAccount(), PrefConstant.getLastLoginPw(activity) );
		intent.putExtra("account", Gooson.getCurrentUserAccount());
		intent.putExtra("hash", attr.getHashData());
		intent.putExtra("timestamp", attr.getTimeStamp());
		intent.putExtra("login_account", Gooson.getLoginAccount());
		intent.putExtra("uuid", Gooson.getDeviceIMEI());
		activity.startService(intent);
	}
	
	
	
	/**
	 * Builds a JSON body with the viewed account, hashes it with getDataHash, and sends the JSON,
	 * the hash and the TimeStamp that getDataHash just set. getDataHash must run before TimeStamp
	 * is read, or an earlier value would go out. The wait dialog shown at the start is hidden at
	 * the end, right after the service is started.
	 */
	private void sendUpdateUrIntent() {
		showWaitProgress(getActivity());
		Intent intent = new Intent(getActivity(), UpdateIntentService.class);
		intent.putExtra("action", 66);        
		String Gkey = "GKEY_PLACEHOLDER";
		String AppDataJson = "{\"account\":\"" + Gooson.getCurrentUserAccount() + "\",\"timeStamp\":\"\"}";
		String DataHash = this.getDataHash(Gkey, AppDataJson);
		intent.putExtra("timestamp", TimeStamp);
		intent.putExtra("hash", DataHash);
		intent.putExtra("Gkey", "1");
		intent.putExtra("json", AppDataJson);
		activity.startService(intent);
		hideProgress();
	}


	
	/**
	 * Follows the same steps as sendUpdateUrIntent, but the JSON has Start and End keys and the
	 * account also goes out as its own extra. The wait dialog stays up until UpdateReceiver's EC
	 * branch hides it.
	 */
	private void sendUpdateEcIntent() {
	 showWaitProgress(getActivity());
     Intent intent = new Intent(getActivity(), UpdateIntentService.class);
     intent.putExtra("action", 65);        
     String Gkey = "GKEY_PLACEHOLDER";
     String AppDataJson = "{\"account\":\""+Gooson.getCurrentUserAccount()+"\",\"Start\":\"\",\"End\":\"\"}";
     String DataHash = this.getDataHash(Gkey, AppDataJson);
     intent.putExtra("account", Gooson.getCurrentUserAccount());
     intent.putExtra("timestamp", TimeStamp);
     intent.putExtra("hash", DataHash);
     intent.putExtra("Gkey", "1");
     intent.putExtra("json", AppDataJson);
     activity.startService(intent);
	}
    /**
     * Millisecond time written by each getDataHash call and read straight after by the request
     * builders. That order ties the timestamp sent in the intent to the one that was hashed.
     */
    String TimeStamp;
	/**
	 * 取得Hash字串
	 * 
	 * @param Gkey
	 *            =  Gooson key : String
	 * @param AppDataJson
	 *            = AppDta : String
	 * @return HashData : String
	 */
	public String getDataHash(String Gkey, String AppDataJson) {
		// Joins Gkey, the current time in milliseconds and the JSON, then hashes the
		// platform-default bytes with SHA-256 and returns 64 upper-case hex characters. TimeStamp
		// is updated even when hashing fails, and in that case an empty string is returned.
		TimeStamp = String.valueOf((new java.util.Date()).getTime());
		String dataStructure = Gkey + TimeStamp + AppDataJson;
		MessageDigest shaCode;

		try {
			shaCode = MessageDigest.getInstance("SHA-256");
            shaCode.update(dataStructure.getBytes());
            System.out.println("dataStructure="+TimeStamp+AppDataJson);
		}
		catch (Exception e) {
			e.printStackTrace();
			return "";
		}

		return byte2Hex(shaCode.digest());
	}

	/**
	 * Masks each byte to 0..255 so negative bytes print as two digits, and pads single digits with
	 * a leading zero. For example, -1 gives ff and 10 gives 0a, so {-1, 10} becomes FF0A after
	 * upper-casing.
	 */
	private static String byte2Hex(byte[] data) {
		String hexString = "";
		for (int i = 0; i < data.length; i++) {
			String stmp = (Integer.toHexString(data[i] & 0XFF));

			if (stmp.length() == 1) hexString += ("0" + stmp);
			else hexString += stmp;
		}

		return hexString.toUpperCase();
	}

	/**
	 * Acts only on broadcasts for the viewed account. Return type 1 reloads the data or chains the
	 * next request, while types 2 and 3 hide the wait dialog and show the parsed error message for
	 * this screen's update code.
	 */
	private class UpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String updateAccount = intent.getStringExtra("account");
			String gonnaUpdateAccount = Gooson.getCurrentUserAccount();
			// Broadcasts for another account are ignored, and so are those with no account extra.
			if(updateAccount!=null && updateAccount.equals(gonnaUpdateAccount)){
				int key_return_type = intent.getIntExtra("return_type"	,0);
				MyApplication.log(TAG,"UpdateReceiver get KEY_RETURN_TYPE = "+key_return_type);
	    		switch(key_return_type){
	    		case 1:
	    			int key_update_type = intent.getIntExtra("type", 0);
		    		MyApplication.log(TAG,"UpdateReceiver get KEY_UPDATE_TYPE = "+key_update_type);

	    			// For BG and Ped2, this first success only triggers the second request, whose
	    			// broadcast comes back with type 31 or 37 and is handled further down.
	    			if(getUpdateCode() == key_update_type){
	        			if(subClassName.equals(MeasureChartFragmentBg.class.getName()) || subClassName.equals(MeasureChartFragmentBgPage2.class.getName())){
	        				sendUpdateBgIntent();
	       				}else if(subClassName.equals(MeasureChartFragmentPed2.class.getName())){
	        				sendUpdateStepIntent();
	        			}else if(MeasureChartFragment.this.subClassName.equals(MeasureChartFragmentEcViewPager.class.getName()) || MeasureChartFragment.this.subClassName.equals(MeasureChartFragmentEc.class.getName()) ){
	        				loadData(Gooson.getCurrentUserAccount());
	        				refresh();
	        				// After the EC reload, handler rebuilds the dots with the new page
	        				// count and the current page.
	        				handler.sendMessage(handler.obtainMessage(0,pager.getAdapter().getCount(),pager.getCurrentItem()));
	        			    hideProgress();
	        			}else if(MeasureChartFragment.this.subClassName.equals(MeasureChartFragmentUrViewPager.class.getName())){
	        				loadData(Gooson.getCurrentUserAccount());	
	        				refresh();
	        			}
	        			else{
	        				refresh();
	        			    hideProgress();
	        			}
	        			// When nothing was loaded, the help screen opens once per fragment
	        			// instance for BP, WT, BO and EC. first_show_Instructions is cleared
	        			// before starting it, so a later empty result does not open it again.
	        			if(allLines==null||allLines.size()==0){
	        				if(first_show_Instructions==true){
						if (subClassName.equals(MeasureChartFragmentBp.class.getName()) || subClassName.equals(MeasureChartFragmentWt.class.getName()) || subClassName.equals(MeasureChartFragmentBo.class.getName()) ||subClassName.equals(MeasureChartFragmentEc.class.getName())) {
							first_show_Instructions = false;
								try {// show the help info
									Intent infoIntent = new Intent();
									infoIntent.setClass(getActivity(),
											RecordInfo.class);   //启动说明页面
									infoIntent.putExtra("subClassName", subClassName);
									startActivity(infoIntent);
								} catch (Exception e) {
									if (MyApplication.inDebug)
										e.printStackTrace();
								}
							}
	        			}
	        			}
	    			}else if(intent.getIntExtra("type", 0)== 31){
	    				loadData(Gooson.getCurrentUserAccount());
	    				refresh();
	    				hideProgress();
	    			if(allLines==null||allLines.size()==0){
						if(first_show_Instructions==true){
							if (subClassName.equals(MeasureChartFragmentBg.class.getName())) {
								first_show_Instructions = false;
								try {// show the help info
									Intent infoIntent = new Intent();
									infoIntent.setClass(getActivity(),
											RecordInfo.class);   //启动说明页面
									infoIntent.putExtra("subClassName", subClassName);
									startActivity(infoIntent);
								} catch (Exception e) {
									if (MyApplication.inDebug)
										e.printStackTrace();
								}
							}
						}
	    			}
	    			}else if(intent.getIntExtra("type", 0)== 37){
	    				loadData(Gooson.getCurrentUserAccount());
	    				refresh();
	    				hideProgress();
	    			if(allLines==null||allLines.size()==0){
						if(first_show_Instructions==true){
							if (subClassName.equals(MeasureChartFragmentPed2.class.getName())) {
								first_show_Instructions = false;
								try {// show the help info
									Intent infoIntent = new Intent();
									infoIntent.setClass(getActivity(),
											RecordInfo.class);   //启动说明页面
									infoIntent.putExtra("subClassName", subClassName);
									startActivity(infoIntent);
								} catch (Exception e) {
									if (MyApplication.inDebug)
										e.printStackTrace();
								}
							}
						}
	    			}
	    			}
	    			
	    			break;
	    		// Both return types are treated alike. When the message extra is missing, the wait
	    		// dialog is hidden and no alert is shown.
	    		case 2:
	    		case 3:
	    			if(getUpdateCode() == intent.getIntExtra("type", 0)){
	        			hideProgress();
	        			String msg = intent.getStringExtra("message");
	        			if(msg != null){
	        				showAlert(((MyApplication)activity.getApplication()).parseErrorCodeMessage(msg));
	        			}
	        		}
    				break;
	    		}
			}
		}
	}
	
	/**
	 * Fills the detail text from values saved in preferences, then marks the last data point on
	 * the current page's chart. Any exception is printed and dropped.
	 */
	private class UpdateDetailReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			try{
				// overX and Beta pick one of six messages for the page-2 BP and BG screens.
				// Traced: overX 5 with Beta 0.2 gives text1, overX 2 with Beta -1 gives text4, and
				// overX 0 with Beta 0 gives textB. overX 2 with Beta exactly 0 matches no branch
				// and writes a newline.
				int overX = PrefConstant.getMeasureBeforeX(context);
                float Beta = PrefConstant.getMeasureBeforeBate(context);
	        	System.out.println("allLines..."+allLines);
				if(subClassName.equals(MeasureChartFragmentBpPage2.class.getName()) && allLines != null){
					if(overX > 3 && Beta>0){
						bpTextValue2.setText(context.getString(R.string.listitem_bp_text1));
					}else if((overX>0 && overX<=3) && Beta>0){
						bpTextValue2.setText(context.getString(R.string.listitem_bp_text2));
					}else if(overX>3 && Beta<0){
						bpTextValue2.setText(context.getString(R.string.listitem_bp_text3));
					}else if((overX>0 && overX<=3) && Beta<0){
						bpTextValue2.setText(context.getString(R.string.listitem_bp_text4));
					}else if(overX==0 && Beta>0){
						bpTextValue2.setText(context.getString(R.string.listitem_bp_textA));
					}else if(overX==0 && Beta<=0){
						bpTextValue2.setText(context.getString(R.string.listitem_bp_textB));
					}else{
						bpTextValue2.setText("\n");
					}
				}else if(subClassName.equals(MeasureChartFragmentBgPage2.class.getName()) && allLines != null){
					if(overX > 3 && Beta>0){
						bgTextValue2.setText(context.getString(R.string.listitem_bg_text1));
					}else if((overX>0 && overX<=3) && Beta>0){
						bgTextValue2.setText(context.getString(R.string.listitem_bg_text2));
					}else if(overX>3 && Beta<0){
						bgTextValue2.setText(context.getString(R.string.listitem_bg_text3));
					}else if((overX>0 && overX<=3) && Beta<0){
						bgTextValue2.setText(context.getString(R.string.listitem_bg_text4));
					}else if(overX==0 && Beta>0){
						bgTextValue2.setText(context.getString(R.string.listitem_bg_textA));
					}else if(overX==0 && Beta<=0){
						bgTextValue2.setText(context.getString(R.string.listitem_bg_textB));
					}else{
						bgTextValue2.setText("\n");
					}
				}else if(subClassName.equals(MeasureChartFragmentBp.class.getName()) && allLines != null){
					System.out.println("PrefConstant.getMeasureClickValue2(context)..."+PrefConstant.getMeasureClickValue2(context)+","+PrefConstant.getMeasureClickValue(context));
					
					try{
					// The tapped point's colour is stored as a number string, and the pulse colour
					// comes from CircleColor for the saved pulse. Text turns black on a 0xFFFCCE01
					// background and white on any other. A NullPointerException here is caught so
					// the texts below are still written.
					int i = Integer.valueOf(PrefConstant.getMeasureClickColor(context));
					int j = CircleColor.getColor(null,"pulse", PrefConstant.getMeasureClickValuePulse(activity));
					
					bpValueParent.setBackgroundColor(i);
					rl_bpPulse.setBackgroundColor(j);
					bpTextValue.setTextColor( i==0xFFFCCE01?0xFF000000:0xFFFFFFFF);
					bpTextPulse.setTextColor( j==0xFFFCCE01?0xFF000000:0xFFFFFFFF);
					}catch(NullPointerException e){
						e.printStackTrace();
					}
					bpTextValue.setText(""+PrefConstant.getMeasureClickValue(context)+"/"+PrefConstant.getMeasureClickValue2(context)+context.getString(R.string.chart_bp_unit));//mmHg
					bpTextPulse.setText(""+PrefConstant.getMeasureClickValuePulse(activity).toString()+context.getString(R.string.chart_bp_pulse));//P/min
					bpTextDate.setText(PrefConstant.getMeasureClickDate(context).toString());
				
				}
				// The pager's children are not in page order: the current page's canvas is the one
				// whose tag holds that page.
				for(int i=0;i<pager.getChildCount();i++){
					MyCanvas chart = (MyCanvas)pager.getChildAt(i).findViewById(R.id.chart);
					// Every canvas currently in the pager gets mhandler, so a tap on any of them
					// updates the BP panel. Only BG canvases also report taps to clickSurface.
					chart.setHandler(mhandler);
					if(subClassName.equals(MeasureChartFragmentBg.class.getName())){
						chart.setListener(MeasureChartFragment.this);
					}
					// selectLastData runs only when the broadcast's page is the current page, so a
					// broadcast for another page changes no selection.
					if(intent.getIntExtra("page", 0)==pager.getCurrentItem() && ((Bundle)chart.getTag()).getInt("page")==pager.getCurrentItem())
						chart.selectLastData();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}

	}
	/**
	 * Takes a Bundle under what 0 and copies the BP values, pulse, date and colours into the BP
	 * panel. The pressure floats are cut to whole numbers, so 120.7 shows as 120, while the pulse
	 * keeps its decimal. Returning false lets the Handler's own handleMessage run as well.
	 */
	private Handler mhandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			Bundle b = (Bundle) msg.obj;
			System.out.println("msgmsgmsg..."+msg.what);
			switch (msg.what) {
			case 0:
				bpValueParent.setBackgroundColor(b.getInt("BpColor"));
				int pulseColor=CircleColor.getColor(null,"pulse", b.getFloat("BpPulse"));
				rl_bpPulse.setBackgroundColor(pulseColor);
				bpTextValue.setTextColor( b.getInt("BpColor")==0xFFFCCE01?0xFF000000:0xFFFFFFFF);
				bpTextPulse.setTextColor( pulseColor==0xFFFCCE01?0xFF000000:0xFFFFFFFF);
				bpTextValue.setText("" + (int) b.getFloat("BpValue1") + "/"+ (int) b.getFloat("BpValue2")+ activity.getString(R.string.chart_bp_unit));
				bpTextPulse.setText("" + b.getFloat("BpPulse")+ activity.getString(R.string.chart_bp_pulse));
				bpTextDate.setText("" + b.getString("BpDate"));
				break;

			default:
				break;
			}
			
			return false;
		}
	});
	
	/**
	 * loadData is called with the current account after a successful update broadcast and before
	 * refresh. convertChartLineData supplies the lines that showData pages through.
	 */
	abstract void loadData(String account);
	
	abstract String getHeaderTitle(); 
	
	abstract ArrayList<DataObject>  convertChartLineData(long start,long end);
	
	
	
	/**
	 * Builds a new pager adapter from convertChartLineData for the range on every call. dataType 4
	 * uses MyPedPagerAdapter and keeps two offscreen pages, and dataType 2 jumps to the last page.
	 * Nothing is drawn while listener is null, and errors are printed and dropped.
	 */
	protected void showData(long start,long end) {
		MyApplication.log(TAG,"showData("+start+","+end+")");
		MeasureInterface listener = this.listener;
		
		try{
			if (listener != null) {
				allLines = convertChartLineData(start,end);
				if(dataType == 4){
					pager.setAdapter(new MyPedPagerAdapter(getChildFragmentManager(), allLines, dataType));
					pager.setOffscreenPageLimit(2);
				}else{
					pager.setAdapter(new MyPagerAdapter(getChildFragmentManager(), allLines, dataType));
					if(dataType==2){
						pager.setCurrentItem(pager.getAdapter().getCount()-1);
					}
				}
				
				pager.getAdapter().notifyDataSetChanged();
				
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		

	}
	
	
	/**insert pager indicator*/
	public void insertDots(int total) {
		// Adds one ImageView per page, each with its own dot_transition drawable and tagged with
		// its position, which updateDots compares against. A total of 0 leaves the row empty.
		dots.removeAllViews();
		for (int i = 0; i < total; i++) {
			TransitionDrawable td=(TransitionDrawable) activity.getResources().getDrawable(R.drawable.dot_transition);
	        td.setCrossFadeEnabled(true);
	        td.reverseTransition(200);

			ImageView img = new ImageView(activity);
	        img.setImageDrawable(td);
			img.setTag(i);
			dots.addView(img);
		}
	}
	
	/**set changed pager indicator*/
	public void updateDots(int index) {
	
		
		// Starts the 200 ms transition on the dot whose tag equals index and resets every other
		// dot. An index with no matching dot resets them all.
		int total = dots.getChildCount();
		
		for (int i = 0; i < total; i++) {
			if(dots.getChildAt(i) instanceof ImageView){
				ImageView img = ((ImageView)dots.getChildAt(i));
				TransitionDrawable td=(TransitionDrawable) img.getDrawable();
				
				if(                (Integer)img.getTag() == index){
					td.startTransition(200);
					
				}else{
					td.resetTransition();
				}
			}
	
		}
	}
	
	/**
	 * showLastWeekData and refresh treat -1 from this as meaning no record exists.
	 */
	abstract long getLastDataTimeMill();
	
	/**
	 * Sent to UpdateIntentService as the action of this screen's requests, and matched against the
	 * type extra of incoming broadcasts.
	 */
	public abstract int getUpdateCode();
	
}
