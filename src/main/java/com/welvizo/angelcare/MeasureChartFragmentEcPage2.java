/*
 * Lists ECG records in a ListView. onCreateView inflates the layout and keeps the title,
 * empty-state text and list views. getEcData, the data callback, turns the records into parallel
 * string lists for MeasureChartFragmentEcListViewAdapter, with each record's time string becoming
 * a three-line label of weekday, month-day and year. A null record list hides the ListView and
 * shows the empty-state text instead. getEcData uses views set in onCreateView, so that method
 * must have run with a container first.
 */
package com.welvizo.angelcare;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welvizo.angelcare.db.data.ECGVO;
import com.welvizo.angelcare.definition.GlobalTextSize;
import com.welvizo.angelcare_cn_kiss.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MeasureChartFragmentEcPage2 extends BaseFragment implements MeasureChartFragmentEc.convertChartLineDataListener{
	View view;
	MeasureChartFragmentEcListViewAdapter mAdapter;
	private TextView EcTitleTime;
	private TextView ecTitleResult,tv_no_data;
	private ListView EcViewList; 
	ArrayList<ECGVO> ecData;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without a container nothing is inflated, and the view fields stay null.
		if (container == null)
			return null;
		view = inflater.inflate(R.layout.measure_viewpager_detail_ec2, container, false);
		EcTitleTime = (TextView) view.findViewById(R.id.ecTitleTime);
		ecTitleResult = (TextView) view.findViewById(R.id.ecTitleResult);
		tv_no_data= (TextView) view.findViewById(R.id.tv_no_data);
		EcViewList = (ListView) view.findViewById(R.id.ecListView);
		MyApplication.setTextSize(EcTitleTime, GlobalTextSize.HOME_PAGE_RUNNER);
		MyApplication.setTextSize(ecTitleResult, GlobalTextSize.HOME_PAGE_RUNNER);
		
		 
		return view;
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}


	
	/**
	 * Maps Calendar's DAY_OF_WEEK values Sunday through Friday to the week1 to week6 string
	 * resources. Saturday and any other value fall through to week7.
	 */
	private String ConvertToWeekDay(int weekday){  
	    String weekDay = "";  
	    switch (weekday){  
	         case Calendar.SUNDAY:{    
	              weekDay =getString(R.string.list_ecg_week1).toString();    
	              break;  
	         }    
	         case Calendar.MONDAY:{   
	              weekDay =getString(R.string.list_ecg_week2).toString();   
	              break;  
	         }    
	         case Calendar.TUESDAY:{    
	              weekDay =getString(R.string.list_ecg_week3).toString();   
	              break;  
	         }   
	         case Calendar.WEDNESDAY:{   
	              weekDay =getString(R.string.list_ecg_week4).toString();    
	              break;  
	         }   
	         case Calendar.THURSDAY:{    
	              weekDay =getString(R.string.list_ecg_week5).toString();    
	              break;  
	         }    
	         case Calendar.FRIDAY:{    
	              weekDay =getString(R.string.list_ecg_week6).toString();   
	              break;  
	         }   
	         default:{    
	              weekDay =getString(R.string.list_ecg_week7).toString();    
	              break;  
	         }  
	    }  
	    return weekDay;  
	}

	@Override
	public void getEcData(ArrayList<ECGVO> ecData) {
		this.ecData=ecData;
		// A non-null but empty list still takes this branch. The adapter gets no rows, the list
		// stays visible and the empty-state text stays hidden.
		if(ecData!=null){
			tv_no_data.setVisibility(View.GONE);
			EcViewList.setVisibility(View.VISIBLE);
			ArrayList<String> timed_list = new ArrayList<String>();
			ArrayList<String> result1_list = new ArrayList<String>();
			ArrayList<String> checkno_list = new ArrayList<String>();
			ArrayList<String> puls_list = new ArrayList<String>();
			String getWeekDay="";
			Calendar c = Calendar.getInstance();
			// Walking from the last record to the first fills the lists, and so the rows, in
			// reverse of the given order.
			for (int i = ecData.size()-1; i >=0 ; i--) {
				ECGVO ecgVO = ecData.get(i);
				System.out.println("ecgVO..." + ecgVO.getEcgTime());
				Date dt = null;
				try {
					// In this pattern hh is the 12-hour field, and only the date part reaches the
					// label. On a parse failure the row reuses the previous row's label, or an
					// empty one for the first row, because getWeekDay is not reset.
					dt = (new SimpleDateFormat("yyyy-MM-dd hh:mm:ss")).parse(ecgVO.getEcgTime());
					c.setTime(dt);
					// The label's three lines are the weekday name, MM-dd and yyyy.
					getWeekDay =ConvertToWeekDay(c.get(Calendar.DAY_OF_WEEK))+"\n"+new SimpleDateFormat("MM-dd\nyyyy").format(dt);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				System.out.println("getResult..." + ecgVO.getResult());
				timed_list.add(getWeekDay);
				puls_list.add(ecgVO.getPuls());
				result1_list.add(ecgVO.getResult());
				checkno_list.add(ecgVO.getCheckno());
			}
			
			// A new adapter is made on each call instead of updating the old one through
			// adapterDataChange.
			mAdapter = new MeasureChartFragmentEcListViewAdapter(getActivity(), timed_list, result1_list, checkno_list,puls_list);
			EcViewList.setAdapter(mAdapter);
		}else{
			EcViewList.setAdapter(null);
			tv_no_data.setVisibility(View.VISIBLE);
			EcViewList.setVisibility(View.GONE);
		}
	
		
	}

}
