/*
 * Shows one news item from the launching intent's extras: name, start and end time, detail text
 * and a picture. The picture comes from the "Pic" byte array when that extra is present. Otherwise
 * it is fetched from the "url" extra on a worker thread, which posts the bitmap to handler on the
 * main thread. Close finishes the activity, and share sends the shown fields as plain text through
 * a chooser.
 */
package com.welvizo.angelcare;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvizo.angelcare.util.BitmapHandler;
import com.welvizo.angelcare_cn_kiss.R;

import java.io.InputStream;
import java.net.URL;

public class newsInfoDetailPopupActivity extends Activity{
	
	private TextView actionName, s_time, e_time,newsinfoDetailText;
	private Button  btn_close, newsinfoShareBtn;
	private ImageView newsinfoAdImage;

	private Handler handler;
	private String uris="";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Created on the main thread before initActivity can start a download, so the worker's
		// bitmap is applied here; a null bitmap clears the image.
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				if(msg!=null){
					newsinfoAdImage.setImageBitmap((Bitmap)msg.obj);
				}
			}
			
		};
		
		// Order matters: setLayout binds the views that setAction and initActivity then
		// dereference.
		setLayout();
		setAction();
		initActivity(getIntent().getExtras());
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void initActivity(Bundle bundle) {
		// Without extras the layout stays as inflated and no download starts.
		if(bundle!=null){
			actionName.setText(bundle.getString("Name"));
			s_time.setText(bundle.getString("StartTime"));
			e_time.setText(bundle.getString("EndTime"));
			newsinfoDetailText.setText(bundle.getString("Detail"));
			// The whole byte array, from offset 0 to its length, is decoded directly on the main
			// thread.
			if(bundle.getByteArray("Pic")!=null){
				newsinfoAdImage.setImageBitmap(BitmapFactory.decodeByteArray(bundle.getByteArray("Pic"), 0, bundle.getByteArray("Pic").length));
			}else{
				// If the "url" extra is missing, new URL(null) throws inside the thread, so the
				// handler receives a null bitmap.
				final String picUrlStr = bundle.getString("url");
				new Thread(){
					public void run(){
						Bitmap bitmap = null;
						try {
							URL url = new URL(picUrlStr);
							InputStream is = (InputStream)url.getContent();
							
							if(is!=null){
								InputStream is1 = new BitmapHandler.FlushedInputStream(is);
								bitmap = BitmapFactory.decodeStream(is1);
								is1.close();
							}
						} catch (Exception e) {
							if (MyApplication.inDebug)
								e.printStackTrace();
						}
						
						Message msg = new Message();
						msg.obj = bitmap;
						handler.sendMessage(msg);
					}
				}.start();
			}
		}
	}
	
	private void setLayout() {
		setContentView(R.layout.activity_newsinfo_detail);
		
		actionName = (TextView) findViewById(R.id.actionName);
		newsinfoDetailText = (TextView) findViewById(R.id.newsinfoDetailText);
		s_time = (TextView) findViewById(R.id.s_time);
		e_time = (TextView) findViewById(R.id.e_time);
		btn_close = (Button) findViewById(R.id.btn_close);
		newsinfoShareBtn = (Button) findViewById(R.id.newsinfoShareBtn);
		newsinfoAdImage = (ImageView) findViewById(R.id.newsinfoAdImage);
	}
	
	private void setAction() {
		btn_close.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
		newsinfoShareBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Builds three lines: the name, the detail text, and the period written as "start
				// - end", each after its label string.
				String sendString=getString(R.string.xml_active_name) + actionName.getText().toString() + "\n" +getString(R.string.active_content) + newsinfoDetailText.getText().toString()+ "\n" + getString(R.string.active_period) +s_time.getText().toString()+" - "+ e_time.getText().toString();
				shareSlink(sendString);
			}
			
		});
	}
	
	public void shareSlink(String Slink){
		Intent intent=new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, Slink);
		// The chooser lets the user pick the receiving app, under the title from xml_active_share.
		startActivity(Intent.createChooser(intent, getString(R.string.xml_active_share)));
	}
	
}
