/*
 * Shows one drawable resource in an image view, for use as a pager page. newInstance puts the page
 * index and the image resource id into the arguments, and onCreateView reads the id back to fill
 * the layout's image view.
 */
package com.welvizo.angelcare.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welvizo.angelcare_cn_kiss.R;

public class ImageFragment extends Fragment {
	private static final String KEY_IDX = "index", KEY_IMAGE_ID = "imgId";
	
	public static ImageFragment newInstance(int index, int imageId) {
		ImageFragment f = new ImageFragment();

		// Supply index input as an argument.
		Bundle args = new Bundle();
		args.putInt(KEY_IDX, index);
		args.putInt(KEY_IMAGE_ID, imageId);
		f.setArguments(args);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.item_image, container, false);

		int imgId = getArguments().getInt(KEY_IMAGE_ID);
		// Requests a garbage collection before the image resource is decoded into the view.
		System.gc();
		ImageView imgView = (ImageView) view.findViewById(R.id.img);
		imgView.setImageResource(imgId);

		return view;
	}

}
