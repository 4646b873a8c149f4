/*
 * Fragment that shows a numbered list of times, taken from a map handed in through updateList.
 * onCreateView inflates the layout and calls refreshList. refreshList makes the progress bar
 * visible, then posts a task 500 ms later that builds rows from the map's "count" and "time"
 * entries, installs a CustomListAdapter and hides the progress bar. CustomListAdapter creates each
 * row and copies the mapped values as text into its TextViews, applying the shared text size.
 */
package com.welvizo.angelcare.map;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.welvizo.angelcare.MyApplication;
import com.welvizo.angelcare.definition.GlobalTextSize;
import com.welvizo.angelcare_cn_kiss.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActiveListActivity extends Fragment {
	private static final String TAG = "ActiveListActivity";
	/**
	 * Null until updateList is called; the code expects "count" to be a String holding an integer
	 * and "time" to be an ArrayList.
	 */
	private HashMap<String, Object> myData = null;
	private CustomListAdapter  listItemAdapter;		// 單元顯示自定內容

	/**
	 * Created with the constructing thread's looper, and the delayed list building runs on that
	 * looper.
	 */
	Handler handler =new Handler();
	ListView listView = null;
	View view = null ;
	ProgressBar progress = null;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		view =  inflater.inflate(R.layout.active_area_list, container, false);

		//////////// Find List View
		listView = (ListView) view.findViewById(R.id.active_listview);


		///////////// Listener
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});
		view.findViewById(R.id.imgSideBar).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		progress = (ProgressBar)view.findViewById(R.id.progress);
		// On first creation myData is normally still null, so this call only shows and then hides
		// the progress bar.
		refreshList();


		return view;
	}


	/*
	 * 更新清單與進度
	 */
	synchronized  private void refreshList(){

		// show
		if (progress != null ) progress.setVisibility(View.VISIBLE);

		//
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				MyApplication.logE("onCreateView", "start");
				if (myData != null && myData.containsKey("count")) {
					// Throws if "count" holds something other than a String of digits.
					int dataCount = Integer.parseInt((String) myData.get("count"));

					ArrayList<?> timeArray = (ArrayList<?>) myData.get("time");
					ArrayList<HashMap<String,Object>> listData = new ArrayList<HashMap<String, Object>>();

					for (int i = 0; i < dataCount; i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						// Evaluated left to right as int addition then concatenation, so i = 0
						// gives "1.".
						map.put("ItemTitle", i + 1 + ".");
						// Rows beyond the time list get blank text: a count of 3 with two times
						// leaves row "3." empty.
						map.put("ItemText", (timeArray.size() > i) ? MyApplication.fixTimeFormat(timeArray.get(i).toString()," ") : "");
						listData.add(map);
					}
					// A new adapter replaces the old one on each refresh, rather than updating the
					// existing list.
					listItemAdapter = new CustomListAdapter(view.getContext(),listData,// 資料來源
							R.layout.active_area_listitem,            // ListItem的XML實作
							new String[]{"ItemTitle", "ItemText"},    // 動態陣列與ImageItem對應的子項
							new int[]{R.id.listItemTitle, R.id.listItemText});                        // ListItem的XML檔裡面的兩個TextView ID
					listView.setAdapter(listItemAdapter);                    // 添加並且顯示


				}

				// hide
				if (progress != null ) progress.setVisibility(View.GONE);
			}
		}, 500);
	}






	/*
	 * 重新整理資料
	 *
	*/
	public void updateList(HashMap<String, Object> myData) {
		MyApplication.logE("updateList", "start");
		// Stores the caller's map itself, so the posted task sees the map as it is when the task
		// runs.
		this.myData = myData;
		refreshList();
	}






	/*
	 * 自訂 Simple Adapter
	 *
	*/

	public class CustomListAdapter extends SimpleAdapter
	{

		/**
		 * Copies of the constructor arguments, read by getView to build each row.
		 */
		Context context = null;
		int layoutResId = 0;
		List<? extends Map<String, ?>> data = null;
		String[] from = null;
		int[] to = null;

		public CustomListAdapter(Context context,List<? extends Map<String, ?>> data, int resource, String[] from, int[] to)
		{
			super(context, data,resource,from,to);

			this.context = context;
			this.layoutResId = resource;
			this.data = data;
			this.from = from;
			this.to = to;
		}



		public View getView(int position, View convertView, ViewGroup parent)
		{
			View v = null;


			// If any of these is missing, the method falls through and returns null.
			if ( layoutResId != 0
					&& data != null
					&& from != null
					&& to != null  ) {
				Map<String, ?> map = data.get(position);
				if ( map != null ) {
					// A fresh row is inflated on every call; convertView is not reused.
					v = View.inflate(context, layoutResId, null); // inflate the row

					for (int i = 0; i < to.length; i++) {
						View vi = v.findViewById(to[i]);
						// from[i] is paired with to[i] by index; ids that are not TextViews are
						// skipped.
						if ( vi != null && vi instanceof TextView) {
							Object obj = map.get(from[i]);
							if ( obj != null )
								((TextView) vi).setText(obj.toString());
							else
								Log.d(TAG,"from[" + i + "]=[" +from[i] + "]  obj = null");
							// The text size is applied even when the value was null and the text
							// was left unchanged.
							MyApplication.setTextSize(vi, GlobalTextSize.TEXT);
						} else
							Log.d(TAG,"");

					} //// ennd for()

					Log.d(TAG,"return view[" + position + "]" );
					return v;

				}  else
					Log.d(TAG, "map=null " + " [" + position + "]");
			}
			Log.d(TAG,"return null");
			return v;
		} // end get view.
	}
} // end class
