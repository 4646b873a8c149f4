/*
 * Shows a list of ECG measurement rows built from parallel string lists of time, result and check
 * number, indexed by position. getView recycles row views through a ViewHolder kept in the view
 * tag. It splits each unescaped result on runs of '*' and styles the row one way when the second
 * part equals a fixed constant, and another way otherwise. Rows of the second kind get a shared
 * click listener. The listener reads the row position from a view tag and opens a dialog with the
 * third part of the result and the check number.
 */
package com.welvizo.angelcare;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvizo.angelcare.definition.GlobalTextSize;
import com.welvizo.angelcare_cn_kiss.R;

import java.util.ArrayList;

import org.apache.commons.lang.StringEscapeUtils;

public class MeasureChartFragmentEcListViewAdapter extends BaseAdapter {
	/**
	 * These are parallel lists, where entry i of each belongs to the same row. Every list must
	 * have at least as many entries as EcListViewTime, because that list sets the row count.
	 */
	ArrayList<String> EcListViewNo; 
	ArrayList<String> EcListViewTime;
	ArrayList<String> EcListViewResult;
	ArrayList<String> EcListViewPuls;ViewHolder initHolder;
	Context context;
	/**
	 * The inflater is static, so each new adapter replaces the one shared by all instances with an
	 * inflater from its own constructor's context.
	 */
	private static LayoutInflater inflater = null;
	/**
	 * This field and initHolder hold a spare row that is inflated once. It is read only for its
	 * default background colours when the matching style is restored.
	 */
	View view;
	protected AlertDialog AlertDialogExclamation;
	private View AlertDialogViewExclamation;
	private TextView exclamationTextView1,exclamationTextView2;

	public MeasureChartFragmentEcListViewAdapter(Context context,ArrayList<String> EcListViewTime,ArrayList<String> EcListViewResult,ArrayList<String> EcListViewNo,ArrayList<String> EcListViewPuls) {
		this.context=context;
		this.EcListViewTime=EcListViewTime;
		this.EcListViewResult=EcListViewResult;
		this.EcListViewNo=EcListViewNo;
		this.EcListViewPuls=EcListViewPuls;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Swaps only the time, result and number lists; the pulse list stays as given to the
	 * constructor. Nothing here refreshes the ListView, so the caller has to trigger a redraw.
	 */
	public void adapterDataChange(ArrayList<String> EcListViewTime,ArrayList<String> EcListViewResult,ArrayList<String> EcListViewNo){
		this.EcListViewTime=EcListViewTime;
		this.EcListViewResult=EcListViewResult;
		this.EcListViewNo=EcListViewNo;
	}
	
	@Override
	public int getCount() {
		// The time list alone decides the row count.
		return EcListViewTime.size();
	}

	@Override
	public Object getItem(int position) {
		return EcListViewTime.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no row to recycle, so the layout is inflated, its
		// views are looked up once and the holder is stored as the tag. Later calls reuse those
		// views through getTag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.measure_viewpager_detail_ec_listviewtext, null);
			holder = new ViewHolder();
			holder.MyListItem = (LinearLayout) convertView.findViewById(R.id.MyListItem);
			holder.ecListViewTime = (TextView) convertView.findViewById(R.id.ecListViewTime);
			holder.ecListViewResult = (TextView) convertView.findViewById(R.id.ecListViewResult);
			holder.ecListViewNo = (TextView) convertView.findViewById(R.id.ecListViewNo);
			holder.ImageExclamation = (ImageView) convertView.findViewById(R.id.ImageExclamation);
			holder.ecLinearLayout1=(LinearLayout) convertView.findViewById(R.id.ecLinearLayout1);
			holder.ecLinearLayout2=(LinearLayout) convertView.findViewById(R.id.ecLinearLayout2);
			MyApplication.setTextSize(holder.ecListViewTime, GlobalTextSize.HOME_PAGE_RUNNER);
			MyApplication.setTextSize(holder.ecListViewResult, GlobalTextSize.HOME_PAGE_RUNNER);
			MyApplication.setTextSize(holder.ecListViewNo, GlobalTextSize.TEXT_LIST_ITEM2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();}
		
		// The result string is unescaped first, then split on runs of '*' characters. Index 1 is
		// shown as the result text (the whole result when it has no parts) and index 2 in the dialog.
		String[] getEcName=EcName("**",org.apache.commons.lang.StringEscapeUtils.unescapeJava(EcListViewResult.get(position)));
		holder.ecListViewTime.setText(EcListViewTime.get(position));
		holder.ecListViewNo.setText(EcListViewNo.get(position));
		
		// Both branches set every colour, text and listener, because a recycled row may still
		// carry the other branch's style. Example: a result of "a**b**c" splits into a, b, c, and
		// if b equals the constant the row takes this branch.
		if(getEcName.length>1&&getEcName[1].equals("\u6b63\u5e38\u5fc3\u7535\u56fe")){//正常心电图
			// The spare row is inflated only the first time this branch runs and is then kept. It
			// supplies the layout's own background colours to copy back onto a recycled row.
			if(view==null)view=inflater.inflate(R.layout.measure_viewpager_detail_ec_listviewtext, null);
			if(initHolder==null){
				initHolder = new ViewHolder();
				initHolder.MyListItem = (LinearLayout) view.findViewById(R.id.MyListItem);
				initHolder.ecListViewTime = (TextView) view.findViewById(R.id.ecListViewTime);
				initHolder.ecListViewResult = (TextView) view.findViewById(R.id.ecListViewResult);
				initHolder.ecListViewNo = (TextView) view.findViewById(R.id.ecListViewNo);
				initHolder.ImageExclamation = (ImageView) view.findViewById(R.id.ImageExclamation);
				initHolder.ecLinearLayout1=(LinearLayout) view.findViewById(R.id.ecLinearLayout1);
				initHolder.ecLinearLayout2=(LinearLayout) view.findViewById(R.id.ecLinearLayout2);
			}
			holder.ecLinearLayout1.setBackgroundColor(initHolder.ecLinearLayout1.getDrawingCacheBackgroundColor());
			holder.ecLinearLayout2.setBackgroundColor(initHolder.ecLinearLayout2.getDrawingCacheBackgroundColor());
			holder.ecListViewTime.setTextColor(context.getResources().getColor(R.color.main_text_color_black));
			holder.ecListViewResult.setText(getEcName[1]);
			holder.ecListViewResult.setTextColor(context.getResources().getColor(R.color.main_text_color_black));
			holder.ecListViewNo.setTextColor(context.getResources().getColor(R.color.main_text_bg_color_gray5));
			// Removing the listener makes rows in this branch ignore taps.
			holder.MyListItem.setOnClickListener(null);
			holder.ImageExclamation.setVisibility(View.GONE);
			
		}else{//异常心电图
			holder.ecLinearLayout1.setBackgroundColor(context.getResources().getColor(R.color.ec_linearLayout1));
			holder.ecLinearLayout2.setBackgroundColor(context.getResources().getColor(R.color.ec_linearLayout2));
			holder.ecListViewTime.setTextColor(context.getResources().getColor(R.color.main_text_color_white));
			// With no '*' in the result, split returns one part and the whole text is shown. An
			// empty result gives a single empty part.
			holder.ecListViewResult.setText(getEcName[getEcName.length>1?1:0]);
			holder.ecListViewResult.setTextColor(context.getResources().getColor(R.color.main_text_color_white));
			holder.ecListViewNo.setTextColor(context.getResources().getColor(R.color.main_text_color_white));
			// The position is stored on the clicked view under the MyListItem id so the shared click
			// listener can look up which entry was tapped.
			holder.MyListItem.setTag(R.id.MyListItem,position);
			holder.MyListItem.setOnClickListener(ImageExclamationClick);
			holder.ImageExclamation.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}
	
	private View.OnClickListener ImageExclamationClick= new View.OnClickListener() {
		public void onClick(View v) {
			// Reads the position that getView stored; the tag holds an Integer, which is unboxed
			// here.
			int position=(Integer) v.getTag(R.id.MyListItem);
			LayoutInflater factory = LayoutInflater.from(context);// 提示框  
			AlertDialogViewExclamation = factory.inflate( R.layout.measure_chart_detail_ec_dialog, null);
            TextView exclamationTextView1= (TextView) AlertDialogViewExclamation.findViewById(R.id.exclamationTextView1);
            TextView exclamationTextView2= (TextView) AlertDialogViewExclamation.findViewById(R.id.exclamationTextView2);
            // The result is split again the same way as in getView. Without a third part, the
            // first text is left empty.
            String[] parts=EcName("**",org.apache.commons.lang.StringEscapeUtils.unescapeJava(EcListViewResult.get(position)));
            exclamationTextView1.setText(parts.length>2?parts[2]:"");
            MyApplication.setTextSize(exclamationTextView1, GlobalTextSize.TEXT_FOOTER);
            MyApplication.setTextSize(exclamationTextView2, GlobalTextSize.TEXT_LIST_ITEM2);
            exclamationTextView2.setText(context.getResources().getString(R.string.chart_ecg_exclamation_text)+EcListViewNo.get(position));
			// A new dialog is built on every tap and kept in the field, replacing the previous
			// reference.
			AlertDialogExclamation = new AlertDialog.Builder(context).create();
			AlertDialogExclamation.setView(AlertDialogViewExclamation);
			AlertDialogExclamation.show();
		}
	};
	
	private class ViewHolder {
		private LinearLayout MyListItem; 
		private TextView ecListViewTime;
		private TextView ecListViewResult;
		private TextView ecListViewNo;
		private ImageView ImageExclamation;
		private LinearLayout ecLinearLayout1,ecLinearLayout2;
	}
	
	/**
	 * The separator goes inside a character class, so each character of reg counts on its own and
	 * a run of them splits once; with "**" that means runs of '*'. Leading separators give an
	 * empty first part, and String.split drops trailing empty parts.
	 */
	private String[] EcName(String reg,String Str) {// 示数心电
		String[] StringName = Str.split("[" + reg + "]+");// 运用正则表达式切出这个字符串
		return StringName;
	}

}
