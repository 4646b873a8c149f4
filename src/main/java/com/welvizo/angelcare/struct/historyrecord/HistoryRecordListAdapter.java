/*
 * Renders one history row per SosDataStruct.Data entry for a list view, and the mode fixed in
 * SELECT_STATE at construction decides which of three boxes in the row layout is shown and which
 * fields of the entry fill it. Rows in modes 0, 1, 3, 5 and 6 pass their position back to the
 * fragment through HistoryRecordInterface.onClickItem when tapped, while call rows (mode 2) and
 * mode 4 rows get click handlers that do nothing. The adapter works on the caller's own list
 * object, so add() and outside changes to that list share one backing store.
 */
package com.welvizo.angelcare.struct.historyrecord;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvizo.angelcare.HistoryRecordFragment;
import com.welvizo.angelcare.MyApplication;
import com.welvizo.angelcare.definition.GlobalTextSize;
import com.welvizo.angelcare.util.GMTHandler;
import com.welvizo.angelcare_cn_kiss.R;

import java.util.ArrayList;
import java.util.List;

public class HistoryRecordListAdapter extends BaseAdapter {
	private List<SosDataStruct.Data> list = new ArrayList<SosDataStruct.Data>();
	private LayoutInflater layoutInflater;
	/**
	 * Row mode read by getView: 0 to 6 each pick a box, and any other value falls to default,
	 * which sets no visibility, text or listener.
	 */
	int SELECT_STATE = 0;
	private HistoryRecordFragment.HistoryRecordInterface historyRecordInterface = null;
	/**
	 * These two times only appear in the log lines of mode 4 and never reach the screen.
	 */
	private String activityStartTime;
	private String activityEndTime;
	
	/**
	 * The list is kept by reference, not copied, so a null list makes getCount throw. The
	 * interface must be non-null in modes 0, 1, 3, 5 and 6, or tapping a row throws when
	 * onClickItem is called.
	 */
	public HistoryRecordListAdapter(LayoutInflater layoutInflater, List<SosDataStruct.Data> list, String activityStartTime, String activityEndTime,
			int state, HistoryRecordFragment.HistoryRecordInterface historyRecordInterface) {
		this.historyRecordInterface = historyRecordInterface;
		this.layoutInflater = layoutInflater;
		this.list = list;
		this.activityStartTime = activityStartTime;
		this.activityEndTime = activityEndTime;
		this.SELECT_STATE = state;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int location) {
		return list.get(location);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just its position, matching what onClickItem receives.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is never reused. The switch makes
		// at most one box VISIBLE, so the other two keep whatever visibility the layout gives
		// them.
		View view = layoutInflater.inflate(R.layout.history_item, null);
		ViewHolder viewHolder = new ViewHolder((LinearLayout) view.findViewById(R.id.historyItemSosAndFallBox),
				(LinearLayout) view.findViewById(R.id.historyItemCallBox), (LinearLayout) view.findViewById(R.id.historyItemActivityBox),
				(TextView) view.findViewById(R.id.historyItemSosAndFallTime),
				(TextView) view.findViewById(R.id.historyItemCallStart), (TextView) view.findViewById(R.id.historyItemCallEnd),
				(TextView) view.findViewById(R.id.historyItemCallSumTime), (TextView) view.findViewById(R.id.historyItemActivityFeature));
		view.setTag(viewHolder);
		switch (SELECT_STATE) {
		// Modes 0, 3 and 1 run identical bodies: datatime_or_end_time is shown as raw text with no
		// parsing, and a tap reports the row position.
		case 0:
		case 3:
			viewHolder.historyItemSosAndFallBox.setVisibility(View.VISIBLE);
			viewHolder.historyItemSosAndFallTime.setText(list.get(position).datatime_or_end_time);
			viewHolder.historyItemSosAndFallTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxM);
			viewHolder.historyItemSosAndFallBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					historyRecordInterface.onClickItem(position);
				}
			});
			break;
		case 1:
			viewHolder.historyItemSosAndFallBox.setVisibility(View.VISIBLE);
			viewHolder.historyItemSosAndFallTime.setText(list.get(position).datatime_or_end_time);
			viewHolder.historyItemSosAndFallTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxM);
			viewHolder.historyItemSosAndFallBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					historyRecordInterface.onClickItem(position);
				}
			});
			break;
		// Call mode reuses the location fields: longitude_or_start_time holds the start,
		// datatime_or_end_time the end and latitude_or_duration the duration.
		case 2:
			viewHolder.historyItemCallBox.setVisibility(View.VISIBLE);
			MyApplication.log("history", "starttime=[" + list.get(position).longitude_or_start_time + "]");
			MyApplication.log("history", "endtime=[" + list.get(position).datatime_or_end_time + "]");
			MyApplication.log("history", "count=[" + list.get(position).latitude_or_duration + "]");
			// Start and end strings are parsed with GMTHandler format code 10 and printed back
			// with code 7, so a string the parser cannot read affects only that label. The
			// duration on the next lines is shown unchanged.
			viewHolder.historyItemCallStart.setText(GMTHandler.timeToString(
					GMTHandler.stringToTime(list.get(position).longitude_or_start_time, 10), 7));
			viewHolder.historyItemCallEnd.setText(
					GMTHandler.timeToString(GMTHandler.stringToTime(list.get(position).datatime_or_end_time, 10), 7));
			viewHolder.historyItemCallSumTime.setText(list.get(position).latitude_or_duration);

			viewHolder.historyItemCallStart.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxM);
			viewHolder.historyItemCallEnd.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxM);
			viewHolder.historyItemCallSumTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxM);
			// The listener is empty, so a tap on a call row reaches no callback.
			viewHolder.historyItemCallBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
			break;
            // Mode 4 shows createTime. The activity period is written to the log only, and a tap
            // does nothing.
            case 4:
                viewHolder.historyItemActivityBox.setVisibility(View.VISIBLE);
                MyApplication.log("history", "starttime=[" + activityStartTime + "]");
                MyApplication.log("history", "endtime=[" + activityEndTime + "]");
                MyApplication.log("history", "createTime=[" + list.get(position).createTime + "]");
                viewHolder.historyItemActivityFeature.setText(list.get(position).createTime);
                viewHolder.historyItemActivityFeature.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxM);
                viewHolder.historyItemActivityBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                break;
		// Modes 5 and 6 show createTime like mode 4, but a tap also prints a console line and then
		// reports the position.
		case 5:
		case 6:
			viewHolder.historyItemActivityBox.setVisibility(View.VISIBLE);
			viewHolder.historyItemActivityFeature.setText(list.get(position).createTime);
			viewHolder.historyItemActivityFeature.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxM);
			viewHolder.historyItemActivityBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					System.out.println("aaaaaa電子圍籬aaaaaaaaaaaa");
					historyRecordInterface.onClickItem(position);
				}
			});
			break;

		default:
			break;
		}
		return view;
	}

	/**
	 * Appends to the shared list without notifying observers, so the view shows new rows only
	 * after notifyDataSetChanged is called.
	 */
	public void add(SosDataStruct.Data common) {
		list.add(common);
	}

	/**
	 * Same as the single-item add, for a whole batch in list order.
	 */
	public void add(List<SosDataStruct.Data> itemsToAdd) {
		list.addAll(itemsToAdd);
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * Applies GlobalTextSize.TEXT_LIST_ITEM to each view passed, through
	 * MyApplication.setTextSize. An empty call changes nothing.
	 */
	private void setTitleTextSize(View... resId) {
		for (int i = 0; i < resId.length; i++) {
			MyApplication.setTextSize(resId[i], GlobalTextSize.TEXT_LIST_ITEM);
		}
	}

	/**
	 * Same loop as setTitleTextSize, but it uses the TEXT_LIST_ITEM_SUB size.
	 */
	private void setTextSubSize(View... resId) {
		for (int i = 0; i < resId.length; i++) {
			MyApplication.setTextSize(resId[i], GlobalTextSize.TEXT_LIST_ITEM_SUB);
		}
	}

	/**
	 * Holds the three boxes and five text views found in one inflated row. Each row builds its own
	 * holder and stores it as the row's tag.
	 */
	class ViewHolder {
		public LinearLayout historyItemSosAndFallBox;
		public LinearLayout historyItemCallBox;
		public LinearLayout historyItemActivityBox;
		public TextView historyItemSosAndFallTime;
		public TextView historyItemCallStart;
		public TextView historyItemCallEnd;
		public TextView historyItemCallSumTime;
		public TextView historyItemActivityFeature;

		public ViewHolder(LinearLayout historyItemSosAndFallBox, LinearLayout historyItemCallBox, LinearLayout historyItemActivityBox,
				TextView historyItemSosAndFallTime, TextView historyItemCallStart,TextView historyItemCallEnd, TextView historyItemCallSumTime, TextView historyItemActivityFeature) {
			this.historyItemSosAndFallBox = historyItemSosAndFallBox;
			this.historyItemCallBox = historyItemCallBox;
			this.historyItemActivityBox = historyItemActivityBox;
			this.historyItemSosAndFallTime = historyItemSosAndFallTime;
			this.historyItemCallStart = historyItemCallStart;
			this.historyItemCallEnd = historyItemCallEnd;
			this.historyItemCallSumTime = historyItemCallSumTime;
			this.historyItemActivityFeature = historyItemActivityFeature;
		}
	}
}
