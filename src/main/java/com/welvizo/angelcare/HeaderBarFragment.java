package com.welvizo.angelcare;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvizo.angelcare.db.Db;
import com.welvizo.angelcare.definition.GlobalTextSize;
import com.welvizo.angelcare.map.ActiveAreaData;
import com.welvizo.angelcare.util.MyThread;
import com.welvizo.angelcare_cn_kiss.R;

import java.io.File;
import java.util.ArrayList;

/**
 * @description 标题栏
 */
public class HeaderBarFragment extends BaseFragment {

	/**
	 * Static, so the last attached activity is shared by every instance and outlives detach;
	 * onDetach never clears it, and the click handlers only test it for null.
	 */
	static Activity activity = null;
	View view;

	/**
	 * Stays null when the host does not implement HeaderBarListener; the cast failure is only
	 * logged, and only in debug builds.
	 */
	HeaderBarListener listener = null;

	public interface HeaderBarListener {
		public void onBackBtnPress();
	}

	public HeaderBarFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		HeaderBarFragment.activity = activity;

		try {
			listener = (HeaderBarListener) activity;
		} catch (java.lang.ClassCastException e) {
			if (MyApplication.inDebug)
				MyApplication.log(getClass().getName(), "class[" + activity.toString() + "]must implements HeaderBarListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	Button btn_back = null;
	Button btn_measure = null;
	Button btn_search = null;
	Button btn_info = null;
	private ArrayList<ActiveAreaData> data = new ArrayList<ActiveAreaData>();
	TextView tvUnread1 = null;
	TextView tvUnread2 = null;
	TextView tvUnread3 = null;
	ImageView header_logo = null;

	/**
	 * Reloads the cached header logo on every resume. If the file is missing or cannot be decoded,
	 * decodeFile returns null and the layout's own image stays.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (activity != null) {
			File file = new File(activity.getCacheDir(), "app_bar.png");
			if (file != null) {
				Bitmap b = BitmapFactory.decodeFile(file.getPath());
				if (b != null) {
					header_logo.setImageBitmap(b);
				}
			}
		}
	}

	/**
	 * Message what == 1 shows the version dialog. If the package lookup fails, a second format
	 * string without the version name is used, with the address only.
	 */
	Handler showInfoHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				try {
					new AlertDialog.Builder(getActivity()).setTitle(getActivity().getString(R.string.hide_version_info))
							.setMessage(String.format(getActivity().getString(R.string.hide_version_info_detail),
									getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName, PrefConstant.getAddress(getActivity())))
							.create().show();
				} catch (PackageManager.NameNotFoundException e) {
					if (MyApplication.inDebug)
						e.printStackTrace();
					new AlertDialog.Builder(getActivity()).setTitle(getActivity().getString(R.string.hide_version_info))
							.setMessage(String.format(getActivity().getString(R.string.hide_version_info_detail_), PrefConstant.getAddress(getActivity()))).create().show();
				}

			}
		};
	};

	/**
	 * Timer for the hidden long press on the logo. The touch listener replaces it on each press
	 * and clears it on release.
	 */
	MyThread mThread = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.include_header, container, false);
		// 创建按钮

		btn_back = (Button) view.findViewById(R.id.btn_back);
		btn_measure = (Button) view.findViewById(R.id.btn_right);
		btn_search = (Button) view.findViewById(R.id.btn_search);
		btn_info = (Button) view.findViewById(R.id.btn_info);

		tvUnread1 = (TextView) view.findViewById(R.id.tvNote1_count);
		tvUnread2 = (TextView) view.findViewById(R.id.tvNote2_count);
		tvUnread3 = (TextView) view.findViewById(R.id.tvNote3_count);

		header_logo = (ImageView) view.findViewById(R.id.header_logo);
		// 設定字體大小
		MyApplication.setTextSize(view.findViewById(R.id.text_title), GlobalTextSize.BUTTON);
		MyApplication.setTextSize(btn_back, GlobalTextSize.BUTTON);
		MyApplication.setTextSize(btn_measure, GlobalTextSize.BUTTON);
		MyApplication.setTextSize(btn_search, GlobalTextSize.BUTTON);

		// 偵測版本號資訊
		header_logo.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				// Each press stops any earlier timer before starting a new one, so two timers
				// never count at once.
				case MotionEvent.ACTION_DOWN:
					if (mThread != null)
						mThread.setStop();
					// doInRun appears to repeat until setStop: each pass sleeps 1000 ms and adds
					// one to count. The dialog opens on the pass where count passes 10, about 11
					// seconds of holding.
					mThread = new MyThread(new MyThread.MyThreadListener() {
						@Override
						public void doInRun() {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								if (MyApplication.inDebug)
									e.printStackTrace();
							}

							// count is shared with the UI thread without synchronization; both the
							// release handler and this loop reset it to 0.
							count++;
							if (count > 10) {
								// Posted through the handler so the dialog is built on the main
								// thread, not on the timer thread.
								showInfoHandler.sendMessage(showInfoHandler.obtainMessage(1));
								count = 0;
								if (mThread != null) {
									mThread.setStop();
									mThread = null;
								}
							}
						}
					});
					mThread.start();
					break;
				// Falls through on purpose, so ACTION_OUTSIDE also stops the timer and resets the
				// count the same way as ACTION_UP.
				case MotionEvent.ACTION_OUTSIDE:
					MyApplication.log("header", "outside");
				case MotionEvent.ACTION_UP:
					MyApplication.log("header", "up");
					if (mThread != null) {
						MyApplication.log("header", "thread set stop");
						mThread.setStop();
					}
					mThread = null;
					count = 0;
					break;
				}
				// Returning true consumes the whole gesture, so the logo keeps receiving the
				// events that follow ACTION_DOWN.
				return true;
			}
		});
		view.findViewById(R.id.btn_back).setOnClickListener(click_btn_back);
		view.findViewById(R.id.icon_notification_personal).setOnClickListener(click_icon_personal);

		view.findViewById(R.id.icon_notification_safe).setOnClickListener(click_icon_safe);
		view.findViewById(R.id.icon_notification_system).setOnClickListener(click_icon_system);
		view.findViewById(R.id.icon_setting).setOnClickListener(click_icon_setting);

		return view;
	}

	int count = 0;

	private View.OnClickListener click_btn_back = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			sendEventToGA("Header_Bar", "Click_Return_Btn");
			if (activity != null) {

				activity.onBackPressed();
			} else {
				// Falls back to the fragment's current activity when the static one is null, and
				// stores it for later clicks.
				activity = getActivity();
				if (activity != null) {
					activity.onBackPressed();
				}
			}
		}
	};

	/**
	 * The three notification icons open PopListActivity anchored under the tapped icon. x is the
	 * icon's horizontal centre on screen, and the key "Y" is the icon's bottom edge; the key is
	 * upper case while "x" is lower. For an icon at (100, 40) that is 48x48 px, x = 124 and Y =
	 * 88.
	 */
	private View.OnClickListener click_icon_personal = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			sendEventToGA("Header_Bar", "Click_Person_Info");
			if (activity != null) {
				int[] coor = new int[2];
				v.getLocationOnScreen(coor);
				MyApplication.log("header", "click x=[" + coor[0] + "] y=[" + coor[1] + "]");
				Bundle b = new Bundle();
				b.putInt("x", coor[0] + v.getWidth() / 2);
				b.putInt("Y", coor[1] + v.getHeight());
				b.putString("title", getString(R.string.text_personal_msg));

				Intent intent = new Intent(activity, PopListActivity.class);
				intent.putExtras(b);
				startActivity(intent);
			}

		}
	};
	private View.OnClickListener click_icon_safe = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			sendEventToGA("Header_Bar", "Click_Safe_Info");
			MyApplication.log("header", "click safe msg");
			if (activity != null) {
				int[] coor = new int[2];
				v.getLocationOnScreen(coor);
				MyApplication.log("header", "click x=[" + coor[0] + "] y=[" + coor[1] + "]");
				Bundle b = new Bundle();
				b.putInt("x", coor[0] + v.getWidth() / 2);
				b.putInt("Y", coor[1] + v.getHeight());
				b.putString("title", getString(R.string.text_safe_msg));
				Intent intent = new Intent(activity, PopListActivity.class);
				intent.putExtras(b);
				startActivity(intent);
			} else {
				MyApplication.log("header", "activity = null");
			}

		}
	};

	private View.OnClickListener click_icon_system = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			sendEventToGA("Header_Bar", "Click_System_Info");
			if (activity != null) {
				int[] coor = new int[2];
				v.getLocationOnScreen(coor);
				MyApplication.log("header", "click x=[" + coor[0] + "] y=[" + coor[1] + "]");
				Bundle b = new Bundle();
				b.putInt("x", coor[0] + v.getWidth() / 2);
				b.putInt("Y", coor[1] + v.getHeight());
				b.putString("title", getString(R.string.text_system_msg));
				Intent intent = new Intent(activity, PopListActivity.class);
				intent.putExtras(b);
				startActivity(intent);
			}

		}
	};
	private View.OnClickListener click_icon_setting = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			sendEventToGA("Header_Bar", "Click_Menu");
			toSetting();

		}
	};

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP with SINGLE_TOP reuses an existing SettingActivity instead of
	 * stacking a second one. Request code 2 is matched in onActivityResult.
	 */
	private void toSetting() {
		if (activity != null) {
			Intent intent = new Intent(activity, SettingActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivityForResult(intent, 2);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (activity != null) {
			switch (requestCode) {
			case 2:
				if (data != null) {
					// A "type" extra from settings: 1 ends the session and returns to login, 3
					// closes the host, and 9 opens care-target management, but only on
					// MainPageActivity. A missing type (-1) or any other value does nothing.
					switch (data.getIntExtra("type", -1)) {
					case 1:
						Gooson.goodbye();// call by header
						startActivity(new Intent(activity, EasyLoginActivity.class));
						activity.finish();
						break;
					case 3:
						activity.finish();
						break;
					case 9:
						if (activity instanceof MainPageActivity)
							((MainPageActivity) activity).showCareTargetMangementPage();
						break;
					default: {
						break;
					}
					}

				}
				break;
			}

		}
	}

	/**
	 * 更新系統未讀
	 */
	public void updateSystemUnread() {
		// Counts unread system messages from the last 3 days: 1000*60*60*24*3 = 259,200,000 ms,
		// which fits in int. Zero or fewer shows an empty badge.
		long sysUnread = Db.getInstance(getActivity()).getMsgSystemDataUnreadCount(Gooson.getLoginAccount(), System.currentTimeMillis() - 1000 * 60 * 60 * 24 * 3);
		if (sysUnread > 0)
			tvUnread3.setText("" + sysUnread);
		else
			tvUnread3.setText("");
	}

	/**
	 * 更新個人未讀
	 */
	public void updatePersonUnread() {
		// Same 3-day window as the system count, applied to personal messages.
		long iasMsgCount = Db.getInstance(getActivity()).getMsgPersonDataUnreadCount(Gooson.getCurrentUserAccount(), System.currentTimeMillis() - 1000 * 60 * 60 * 24 * 3);
		if (iasMsgCount > 0)
			tvUnread1.setText("" + iasMsgCount);
		else
			tvUnread1.setText("");
	}

	/**
	 * 更新安全未讀
	 */
	public void updateSafeUnread() {
		// Same 3-day window, applied to safety messages.
		long safeUnread = Db.getInstance(getActivity()).getMsgSafeDataUnreadCount(Gooson.getLoginAccount(), System.currentTimeMillis() - 1000 * 60 * 60 * 24 * 3);
		if (safeUnread > 0)
			tvUnread2.setText("" + safeUnread);
		else
			tvUnread2.setText("");
	}

	/**
	 * 設定header的右方按鈕
	 * 
	 * @param drawableId
	 *            圖片ID
	 * @param btnText
	 *            按鈕顯示文字
	 * @param clickEvent
	 */
	public void setRightButton(int drawableId, String btnText, View.OnClickListener clickEvent) {
		// Passing both an empty text and drawable 0 hides every right-side button. btnText must
		// not be null. The measure button is INVISIBLE, keeping its space, while search and info
		// are GONE.
		if (btnText.equals("") && (drawableId == 0)) {
			btn_measure.setVisibility(View.INVISIBLE);
			btn_search.setVisibility(View.GONE);
			btn_info.setVisibility(View.GONE);
		} else {
			btn_measure.setVisibility(View.VISIBLE);
			btn_measure.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
			btn_measure.setText(btnText);
			btn_measure.setOnClickListener(clickEvent);
		}
	}

	/**
	 * 设置新的右上角info按钮
	 * 
	 * @param drawableId
	 * @param clickEvent
	 */
	public void setInfoButton(int drawableId, View.OnClickListener clickEvent) {
		System.out.println("=====================22222222222=============");
		btn_info.setVisibility(View.VISIBLE);
		btn_info.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
		btn_info.setOnClickListener(clickEvent);

	}

	@SuppressLint("NewApi")
	public void setSearchButton(int drawableId, View.OnClickListener clickEvent) {
		btn_search.setVisibility(View.VISIBLE);
		btn_search.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
		btn_search.setOnClickListener(clickEvent);

	}

	/**
	 * 設置右邊按鈕的文字
	 * 
	 * @param btnText
	 */
	public void setRightButtonText(String btnText) {
		btn_measure.setText(btnText);
	}

	/**
	 * 取得右邊按鈕的文字
	 * 
	 * @return
	 */
	public String getRightButtonText() {
		return btn_measure.getText().toString();
	}

	/**
	 * 設定返回鍵是否顯示
	 * 
	 * @param isShow
	 */
	public void setBackButtonIsShow(boolean isShow) {
		if (isShow)
			btn_back.setVisibility(View.VISIBLE);
		else
			btn_back.setVisibility(View.INVISIBLE);
	}
}
