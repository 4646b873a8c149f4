/*
 * Supplies a grid with one button cell per entry in the text array, filling each cell from
 * parallel resource arrays that share one index. Each getView call inflates a new cell and sets
 * its label, label background, icon and icon background from the position. Every cell gets the
 * same click listener, and the listener can tell cells apart by the tag, which holds the position
 * as a string.
 */
package com.welvizo.angelcare.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvizo.angelcare.MyApplication;
import com.welvizo.angelcare.definition.GlobalTextSize;
import com.welvizo.angelcare_cn_kiss.R;

public class GridButtonAdapter extends BaseAdapter
{
	private OnClickListener clickEvent = null;
	LayoutInflater inflater = null;
	/**
	 * These four arrays are parallel, so entry i of each describes cell i. getCount reads only
	 * btnText's length, so the other three must be at least as long.
	 */
	private String[] btnText = null;
	private int[] btnTextBgRes = null;
	private int[] btnIconRes = null;
	private int[] btnIconBgRes = null;
	private int itemRes = 0;
	private int itemWidth = 0;
	private int itemHeight = 0;
	/**
	 * Taken from the first icon built and then reused for every later icon, so all icons share one
	 * params object whose height is set once.
	 */
	private LinearLayout.LayoutParams iconLp = null;

	public GridButtonAdapter(LayoutInflater in, String[] txt, int[] txtBg, int[] icon, int[] IconBg, int itemResources, int w, int h, OnClickListener onClick)
	{
		itemRes = itemResources;
		inflater = in;
		btnText = txt;
		btnTextBgRes = txtBg;
		btnIconRes = icon;
		btnIconBgRes = IconBg;
		itemWidth = w;
		itemHeight = h;

		clickEvent = onClick;
	}

	@Override
	public int getCount()
	{
		return btnText.length;
	}

	@Override
	public Object getItem(int position)
	{
		// Builds a whole new cell view for the position rather than returning stored data.
		return getView(position, null, null);
	}

	@Override
	public long getItemId(int position)
	{
		// Every item reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		// A new cell is inflated on every call because convertView is not reused.
		View view = inflater.inflate(itemRes, null);
		view.setBackgroundResource(R.drawable.btn_grid_bg);
		view.setMinimumWidth(itemWidth);
		view.setMinimumHeight(itemHeight);
		ImageView icon = (ImageView) view.findViewById(R.id.item_icon);
		TextView text = (TextView) view.findViewById(R.id.item_text);

		text.setText(btnText[position]);
		text.setBackgroundResource(btnTextBgRes[position]);
		text.setSelected(true);
		MyApplication.setTextSize(text, GlobalTextSize.HOME_PAGE_BUTTON9);
		icon.setImageResource(btnIconRes[position]);
		if (iconLp == null)
		{
			iconLp = (LinearLayout.LayoutParams) icon.getLayoutParams();
			// The icon height is 60% of the item height, truncated: an itemHeight of 150 gives 90.
			iconLp.height = (int) (itemHeight * 0.6f);
		}
		icon.setLayoutParams(iconLp);
		icon.setAdjustViewBounds(true);
		icon.setBackgroundResource(btnIconBgRes[position]);
		// The tag is the position as text, for example "3", which the shared listener can read.
		view.setTag(position + "");
		view.setOnClickListener(clickEvent);

		return view;
	}

}
