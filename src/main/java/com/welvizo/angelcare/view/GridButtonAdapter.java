/*
 * Adapter for a grid of icon-and-text buttons with one item per btnText entry. Each item is
 * inflated from itemRes at a minimum size, gets its label and icon by position, and gets the
 * shared click listener. Items with empty text are inflated but left blank and made non-clickable.
 * A clicked item's position is stored as a string tag so the listener can tell the buttons apart,
 * and the optional background arrays apply only when the longer constructor is used.
 */
package com.welvizo.angelcare.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvizo.angelcare.MyApplication;
import com.welvizo.angelcare.definition.GlobalTextSize;
import com.welvizo.angelcare_cn_kiss.R;

public class GridButtonAdapter extends BaseAdapter {
    private View.OnClickListener clickEvent = null;
    LayoutInflater inflater = null;
    /**
     * Its length sets the item count; the other arrays are read at the same positions, so they
     * need at least as many entries.
     */
    private String[] btnText = null;
    private int[] btnTextBgRes = null;
    private int[] btnIconRes = null;
    private int[] btnIconBgRes = null;
    private int itemRes = 0;
    private int itemWidth = 0;
    private int itemHeight = 0;
    private LinearLayout.LayoutParams iconLp = null;
    private float spaceH = 0.9F;
    /**
     * Icon height as a fraction of item height. Example: 0.65 × 200 gives 130 px.
     */
    private float spaceV = 0.65F;

    public GridButtonAdapter(LayoutInflater inflater, String[] btnText, int[] btnIconRes, int itemResources, int itemW, int itemH, View.OnClickListener clickEvent) {
        this.itemRes = itemResources;
        this.inflater = inflater;
        this.btnText = btnText;
        this.btnIconRes = btnIconRes;
        this.itemWidth = itemW;
        this.itemHeight = itemH;
        this.clickEvent = clickEvent;
    }

    public GridButtonAdapter(LayoutInflater inflater, String[] btnText, int[] btnTextBgRes, int[] btnIconRes, int[] btnIconBgRes, int itemResources, int itemW, int itemH, View.OnClickListener clickEvent) {
        this.itemRes = itemResources;
        this.inflater = inflater;
        this.btnText = btnText;
        this.btnTextBgRes = btnTextBgRes;
        this.btnIconRes = btnIconRes;
        this.btnIconBgRes = btnIconBgRes;
        this.itemWidth = itemW;
        this.itemHeight = itemH;
        this.clickEvent = clickEvent;
    }

    public int getCount() {
        return this.btnText.length;
    }

    public Object getItem(int position) {
        // Builds a new view that is not attached to anything, rather than returning a stored one.
        return this.getView(position, (View) null, (ViewGroup) null);
    }

    public long getItemId(int position) {
        return 0L;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused; every call inflates a fresh item.
        View itemView = this.inflater.inflate(this.itemRes, (ViewGroup) null);
        itemView.setMinimumWidth(this.itemWidth);
        itemView.setMinimumHeight(this.itemHeight);
        if(!btnText[position].equals("")){
	        ImageView icon = (ImageView) itemView.findViewById(R.id.item_icon);
	        TextView text = (TextView) itemView.findViewById(R.id.item_text);
	        text.setText(this.btnText[position]);
	        if (this.btnTextBgRes != null) {
	            text.setBackgroundResource(this.btnTextBgRes[position]);
	        }
	        text.setSelected(true);
	        MyApplication.setTextSize(text, GlobalTextSize.HOME_PAGE_BUTTON9);
	        icon.setImageResource(this.btnIconRes[position]);
	        // The first icon's LayoutParams are captured once with their height changed, and that
	        // same object is then set on every later icon.
	        if (this.iconLp == null) {
	            this.iconLp = (android.widget.LinearLayout.LayoutParams) icon.getLayoutParams();
	            this.iconLp.height = (int)((float)this.itemHeight * this.spaceV);
	        }
	
	        icon.setLayoutParams(this.iconLp);
	        icon.setAdjustViewBounds(true);
	        if (this.btnIconBgRes != null) {
	            icon.setBackgroundResource(this.btnIconBgRes[position]);
	        }
	
	        // The tag is the position as text, for example "3", for the click listener to read.
	        itemView.setTag("" + position);
	        itemView.setBackgroundResource(R.drawable.btn_iconbg_default);
	        itemView.setOnClickListener(this.clickEvent);
        }else{
        	itemView.setClickable(false);
        }
        return itemView;
    }
}
