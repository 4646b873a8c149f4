/*
 * Shows an array of time strings as list rows, and tapping a row opens an AlertDialog filled from
 * the UrineArrayList entry at the same index. getView inflates or reuses the row view, stores a
 * new dialog view and dialog in the adapter's fields, and tags the row with its position. The one
 * shared click listener reads that tag, sets text sizes and values on the dialog view held in the
 * fields at that moment, then shows the dialog and sizes its window. The time array and UrineData
 * are matched only by index, so UrineData needs an entry for every row that can be clicked.
 */
package com.welvizo.angelcare;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvizo.angelcare.definition.GlobalTextSize;
import com.welvizo.angelcare_cn_kiss.R;

import java.util.ArrayList;

public class MeasureChartFragmentUrListViewAdapter extends
		BaseAdapter {
	View view;
	/**
	 * Static, so it is shared by every instance of this adapter and holds the inflater from the
	 * context passed to the most recent constructor.
	 */
	private static LayoutInflater inflater = null;
	Context context;
	String[] UrListViewTimeString;
	TextView UrListViewTime;
	ArrayList<UrineArrayList> UrineData = new ArrayList<UrineArrayList>();
	
	LinearLayout MyListItem;

	Button urBtnDialog;
	/**
	 * dialogListView and dialogView are replaced on every getView call, so a click shows the
	 * dialog built by the latest getView, whichever row was tapped.
	 */
	protected AlertDialog dialogListView;
	private View dialogView;
	
	// listview dialog click response
	private View.OnClickListener UrListViewDialog = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Row 0 of the dialog (No0 and Value0) uses the footer text size, and rows 1 to 11 use
			// the runner size; the Eng labels use their own size.
			MyApplication.setTextSize((TextView)dialogView.findViewById(R.id.urDialogNo0), GlobalTextSize.TEXT_FOOTER);
			MyApplication.setTextSize((TextView)dialogView.findViewById(R.id.urDialogNo1), GlobalTextSize.HOME_PAGE_RUNNER);
			MyApplication.setTextSize((TextView)dialogView.findViewById(R.id.urDialogNo2), GlobalTextSize.HOME_PAGE_RUNNER);
			MyApplication.setTextSize((TextView)dialogView.findViewById(R.id.urDialogNo3), GlobalTextSize.HOME_PAGE_RUNNER);
			MyApplication.setTextSize((TextView)dialogView.findViewById(R.id.urDialogNo4), GlobalTextSize.HOME_PAGE_RUNNER);
			MyApplication.setTextSize((TextView)dialogView.findViewById(R.id.urDialogNo5), GlobalTextSize.HOME_PAGE_RUNNER);
			MyApplication.setTextSize((TextView)dialogView.findViewById(R.id.urDialogNo6), GlobalTextSize.HOME_PAGE_RUNNER);
			MyApplication.setTextSize((TextView)dialogView.findViewById(R.id.urDialogNo7), GlobalTextSize.HOME_PAGE_RUNNER);
			MyApplication.setTextSize((TextView)dialogView.findViewById(R.id.urDialogNo8), GlobalTextSize.HOME_PAGE_RUNNER);
			MyApplication.setTextSize((TextView)dialogView.findViewById(R.id.urDialogNo9), GlobalTextSize.HOME_PAGE_RUNNER);
			MyApplication.setTextSize((TextView)dialogView.findViewById(R.id.urDialogNo10), GlobalTextSize.HOME_PAGE_RUNNER);
			MyApplication.setTextSize((TextView)dialogView.findViewById(R.id.urDialogNo11), GlobalTextSize.HOME_PAGE_RUNNER);
			MyApplication.setTextSize((TextView)dialogView.findViewById(R.id.urDialogValue0), GlobalTextSize.TEXT_FOOTER);
			MyApplication.setTextSize((TextView)dialogView.findViewById(R.id.urDialogValue1), GlobalTextSize.HOME_PAGE_RUNNER);
			MyApplication.setTextSize((TextView)dialogView.findViewById(R.id.urDialogValue2), GlobalTextSize.HOME_PAGE_RUNNER);
			MyApplication.setTextSize((TextView)dialogView.findViewById(R.id.urDialogValue3), GlobalTextSize.HOME_PAGE_RUNNER);
			MyApplication.setTextSize((TextView)dialogView.findViewById(R.id.urDialogValue4), GlobalTextSize.HOME_PAGE_RUNNER);
			MyApplication.setTextSize((TextView)dialogView.findViewById(R.id.urDialogValue5), GlobalTextSize.HOME_PAGE_RUNNER);
			MyApplication.setTextSize((TextView)dialogView.findViewById(R.id.urDialogValue6), GlobalTextSize.HOME_PAGE_RUNNER);
			MyApplication.setTextSize((TextView)dialogView.findViewById(R.id.urDialogValue7), GlobalTextSize.HOME_PAGE_RUNNER);
			MyApplication.setTextSize((TextView)dialogView.findViewById(R.id.urDialogValue8), GlobalTextSize.HOME_PAGE_RUNNER);
			MyApplication.setTextSize((TextView)dialogView.findViewById(R.id.urDialogValue9), GlobalTextSize.HOME_PAGE_RUNNER);
			MyApplication.setTextSize((TextView)dialogView.findViewById(R.id.urDialogValue10), GlobalTextSize.HOME_PAGE_RUNNER);
			MyApplication.setTextSize((TextView)dialogView.findViewById(R.id.urDialogValue11), GlobalTextSize.HOME_PAGE_RUNNER);
			MyApplication.setTextSize((TextView)dialogView.findViewById(R.id.urDialogEng1), GlobalTextSize.HOME_PAGE_BUTTON9);
			MyApplication.setTextSize((TextView)dialogView.findViewById(R.id.urDialogEng2), GlobalTextSize.HOME_PAGE_BUTTON9);
			MyApplication.setTextSize((TextView)dialogView.findViewById(R.id.urDialogEng3), GlobalTextSize.HOME_PAGE_BUTTON9);
			MyApplication.setTextSize((TextView)dialogView.findViewById(R.id.urDialogEng4), GlobalTextSize.HOME_PAGE_BUTTON9);
			MyApplication.setTextSize((TextView)dialogView.findViewById(R.id.urDialogEng5), GlobalTextSize.HOME_PAGE_BUTTON9);
			MyApplication.setTextSize((TextView)dialogView.findViewById(R.id.urDialogEng6), GlobalTextSize.HOME_PAGE_BUTTON9);
			MyApplication.setTextSize((TextView)dialogView.findViewById(R.id.urDialogEng7), GlobalTextSize.HOME_PAGE_BUTTON9);
			MyApplication.setTextSize((TextView)dialogView.findViewById(R.id.urDialogEng8), GlobalTextSize.HOME_PAGE_BUTTON9);
			MyApplication.setTextSize((TextView)dialogView.findViewById(R.id.urDialogEng9), GlobalTextSize.HOME_PAGE_BUTTON9);
			MyApplication.setTextSize((TextView)dialogView.findViewById(R.id.urDialogEng10), GlobalTextSize.HOME_PAGE_BUTTON9);
			MyApplication.setTextSize((TextView)dialogView.findViewById(R.id.urDialogEng11), GlobalTextSize.HOME_PAGE_BUTTON9);
			// The tag is the boxed row position set in getView; a view clicked without that tag
			// would fail this cast. An index past the end of UrineData throws
			// IndexOutOfBoundsException.
			int index = (Integer) v.getTag();
			((TextView)dialogView.findViewById(R.id.urDialogValue1)).setText(UrineData.get(index).getWbc());
			((TextView)dialogView.findViewById(R.id.urDialogValue2)).setText(UrineData.get(index).getKet());
			((TextView)dialogView.findViewById(R.id.urDialogValue3)).setText(UrineData.get(index).getSg());
			((TextView)dialogView.findViewById(R.id.urDialogValue4)).setText(UrineData.get(index).getUro());
			((TextView)dialogView.findViewById(R.id.urDialogValue5)).setText(UrineData.get(index).getPh());
			((TextView)dialogView.findViewById(R.id.urDialogValue6)).setText(UrineData.get(index).getPro());
			((TextView)dialogView.findViewById(R.id.urDialogValue7)).setText(UrineData.get(index).getNit());
			((TextView)dialogView.findViewById(R.id.urDialogValue8)).setText(UrineData.get(index).getBil());
			((TextView)dialogView.findViewById(R.id.urDialogValue9)).setText(UrineData.get(index).getGlu());
			((TextView)dialogView.findViewById(R.id.urDialogValue10)).setText(UrineData.get(index).getBlo());
			((TextView)dialogView.findViewById(R.id.urDialogValue11)).setText(UrineData.get(index).getVc());
			
			// The window size is changed after show(), on the attributes of the window that is
			// already showing.
			dialogListView.show();
			android.view.WindowManager.LayoutParams params= dialogListView.getWindow().getAttributes();
			// Both sizes scale with densityDpi: at 320 the width is 640 and the height is
			// (int)(320 * 2.5) = 800.
			params.width=MyApplication.densityDpi*2; //窗体宽度
			params.height=(int)(MyApplication.densityDpi*2.5); //窗体高度
			dialogListView.getWindow().setAttributes(params);

			// The close button's listener is attached again on every row click; cancel() dismisses
			// the dialog that is showing.
			urBtnDialog = (Button)dialogView.findViewById(R.id.urDialogButton);
			urBtnDialog.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogListView.cancel();
				}
			});
		};
	}; 
	
	/**
	 * The array sets the row count, and UrineData supplies the dialog contents for each row by
	 * position.
	 */
	public MeasureChartFragmentUrListViewAdapter(Context context, 
			String[] UrListViewTimeString,
			ArrayList<UrineArrayList> UrineData) {
        this.context = context;
        this.UrListViewTimeString = UrListViewTimeString;
        this.UrineData = UrineData;
        inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
	
	@Override
	public int getCount() {
		// The row count comes only from the time array, never from UrineData.size().
		return UrListViewTimeString.length;
	}
	

	@Override
	public Object getItem(int position) {
		return UrListViewTimeString[position];
	}

	@Override
	public long getItemId(int position) {
		// The row position itself serves as the id, so ids are not stable if the array changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		// convertView is a recycled row or null; a new row is inflated only when none is offered.
		view= convertView;
		if(view == null){
	        view = inflater.inflate(R.layout.measure_viewpager_detail_ur_listviewtext, null);  
		}

		MyListItem = (LinearLayout)view.findViewById(R.id.MyListItem);  
		UrListViewTime = (TextView)view.findViewById(R.id.urListViewTime);
		MyApplication.setTextSize(UrListViewTime, GlobalTextSize.HOME_PAGE_RUNNER);
        
		// getCount returns the array length, so for a non-empty array every position passed here
		// indexes the array directly.
		if(UrListViewTimeString.length != 0){
			UrListViewTime.setText(this.UrListViewTimeString[position]);
		}
		// A new dialog view and dialog are made for each row that is bound, and each one
		// overwrites the previous pair in the fields.
		dialogView = LayoutInflater.from(context).inflate(R.layout.measure_viewpager_detail_ur_dialog, null);
        dialogListView = new AlertDialog.Builder(context).create();
        dialogListView.setView(dialogView);
        
        // list item click opens the detail dialog for this position
        MyListItem.setTag(position);
        // Every row shares the same listener, which tells rows apart only by the tag set just
        // above.
        MyListItem.setOnClickListener(UrListViewDialog);
        
		return view;
	}
}
