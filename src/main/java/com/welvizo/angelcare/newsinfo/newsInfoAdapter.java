/*
 * Adapts a list of newsInfoStruct.Data for a list view; each row shows the title, start and end
 * times and a picture, and a click on the row box reports its position through
 * newsInfoListInterface. Pictures load lazily: when an entry has no bitmap and a non-empty URL, a
 * background thread downloads and decodes it, stores it on the entry, and messages a Handler that
 * sets it on the row's ImageView. Later getView calls for that entry use the stored bitmap
 * directly. The add methods change the list without notifying the view.
 */
package com.welvizo.angelcare.newsinfo;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvizo.angelcare.newsInfoListFragment;
import com.welvizo.angelcare.util.BitmapHandler;
import com.welvizo.angelcare_cn_kiss.R;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class newsInfoAdapter extends BaseAdapter {
	
	private LayoutInflater layoutInflater; 
	private List<newsInfoStruct.Data> list;
	private newsInfoListFragment.newsInfoListInterface newsInterface ;
	
	//构造
	public newsInfoAdapter(LayoutInflater layoutInflater ,List<newsInfoStruct.Data> list, newsInfoListFragment.newsInfoListInterface newsInterface)
	{   
		this.list = new ArrayList<newsInfoStruct.Data>();
		this.newsInterface = newsInterface;
		this.layoutInflater = layoutInflater;
		// Keeps the caller's list reference itself, so additions and stored bitmaps are shared
		// with the caller.
		this.list = list;
	}
	
	//获得当前的长度
	public int getCount() {
		return list.size();
	}

	//获得下标对应的数据
	public Object getItem(int location) {
		return list.get(location);
	}

	//获得下标id
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// A fresh row is inflated on every call; convertView is not used.
		View view = layoutInflater.inflate(R.layout.item_newsinfolist, null);
		ViewHolder viewHolder = new ViewHolder(
						(RelativeLayout)view.findViewById(R.id.newsItemBox),
						(ImageView)view.findViewById(R.id.adPic),
						(TextView)view.findViewById(R.id.title),
						(TextView)view.findViewById(R.id.startTime),
						(TextView)view.findViewById(R.id.endTime));
		
		view.setTag(viewHolder);
		
		viewHolder.newsItemBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				newsInterface.onClickItem(position);
			}
		});

		
		viewHolder.title.setText(list.get(position).getName());
		viewHolder.startTime.setText(list.get(position).getStartTime());
		viewHolder.endTime.setText(list.get(position).getEndTime());

		final ImageView asyncIV = viewHolder.adPic;
		final newsInfoStruct.Data boundItem = list.get(position);
		final Handler updateIconHandler;
		// The Handler binds to the looper of the thread calling getView, so the image is set on
		// that thread; it reads the entry's bitmap when the message arrives.
		updateIconHandler = new Handler() {
			public void handleMessage(Message msg) {
				asyncIV.setImageBitmap(boundItem.getPic());
			}
		};
		
		if(list.get(position).getPic() == null)
		{
			// With an empty URL nothing is fetched and the row keeps the layout's default image.
			if(!list.get(position).getUrl().equals("")){
				new Thread() {
					public void run() {
						try {
							URL url = new URL(list.get(position).getUrl());
							InputStream is = (InputStream) url.getContent();
							if (is != null) {
								InputStream is2 = new BitmapHandler.FlushedInputStream(is);
								// If decoding fails the bitmap stays null, so a later getView for
								// this entry starts another download.
								list.get(position).setPic(BitmapFactory.decodeStream(is2));
								is2.close();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						// Sent even after an exception, so the handler may set a null bitmap.
						updateIconHandler.sendEmptyMessage(1);
					}
				}.start();
			}
		}
		else
		{
			viewHolder.adPic.setImageBitmap(list.get(position).getPic());
		}

		return view;
	}
	
	class ViewHolder{
		
		public RelativeLayout newsItemBox;
		public ImageView   adPic;
		public TextView   title;
		public TextView   startTime;
		public TextView   endTime;
		
		public ViewHolder(RelativeLayout newsItemBox,ImageView adPic, TextView title,TextView startTime, TextView endTime) {
			this.newsItemBox = newsItemBox;
			this.adPic = adPic;
			this.title = title;
	        this.startTime = startTime;
	        this.endTime = endTime;
		}
	}
	
	public void add(newsInfoStruct.Data common) {  
		list.add(common);  
	}  
	/**
	 * Appends to the shared list; the caller must refresh the view itself.
	 */
	public void add(List<newsInfoStruct.Data> itemsToAdd){
		list.addAll(itemsToAdd);
	}
	
	@Override
	public boolean hasStableIds() {
		return true;
	}
}
