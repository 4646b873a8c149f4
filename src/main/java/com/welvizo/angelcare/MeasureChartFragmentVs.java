/*
 * Shows a step-count chart for today, the current week or the current month, and the distance and
 * burn figures for a tapped bar. A button or footer-bar change picks the mode and the time range,
 * then starts UpdateIntentService with action 63 and a signed JSON request. Action 64 fetches the
 * walking setting. UpdateReceiver, registered between onResume and onPause, takes the reply and
 * reads cached JSON into parallel per-row lists. The mode flags, the time-range fields and those
 * lists are shared by the request, parse, draw and click code, and the flags are read when the
 * reply arrives, not when the request is sent.
 */
package com.welvizo.angelcare;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivelio.MyCanvasInterface;
import com.brivelio.MyCanvasView;
import com.brivelio.ScrollViewY;
import com.welvizo.angelcare.custom.CustomDialog;
import com.welvizo.angelcare.service.UpdateIntentService;
import com.welvizo.angelcare.util.Util;
import com.welvizo.angelcare_cn_kiss.R;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

public class MeasureChartFragmentVs extends BaseFragment implements
		FooterBarFragment.OnFooterPageChangeListener, MyCanvasInterface {
	private ScrollViewY hScrollView;
	private MyCanvasView mCanvas;
	View view;
	/**
	 * Text views filled by myCanvasClick with the steps, the distance and the burn figure of the
	 * bar that was tapped.
	 */
	private TextView stepTextDate, distanceTextDate, burnTextDate;
	/**
	 * Created again in each onResume and unregistered in onPause, so replies are handled only
	 * while the fragment is resumed.
	 */
	UpdateReceiver updateReceiver = null;
	private Button btn_range, measure_chart_vs_today, measure_chart_vs_week,
			measure_chart_vs_month;
	private LinearLayout measure_chart_linear_vs;
	/**
	 * Set from the "Rows" value of the cached reply and used as the loop bound when the lists are
	 * filled.
	 */
	private int countRows = 0;
	MainPageInterface listener = null;
	/**
	 * Ends are "now" at the time of the click and starts are local midnights. The draw methods
	 * read them when the reply arrives.
	 */
	long getNowStartTime = 0, getNowEndTime = 0, getWeekStartTime = 0,
			getWeekEndTime = 0;
	/**
	 * Each handler sets exactly one of these to true, and readRescuePositionData and myCanvasClick
	 * branch on them.
	 */
	boolean setDayButton = true, setWeekButton = false, setMonthButton = false;
	/**
	 * Sent as the "Gkey" extra. The hash itself is computed over the local Gkey string in each
	 * request method, not over this value.
	 */
	public String GkeyId = "1";
	/**
	 * Written by getDataHash on every call, so it must be called before this field is put into an
	 * intent.
	 */
	private String TimeStamp;
	private String DataHash;
	private String data;

	/**
	 * Parallel lists: index i in every list belongs to row i of the cached "Data" array.
	 */
	ArrayList<String> getVsWeightArray = new ArrayList<String>();
	ArrayList<String> getVsDate_timeArray = new ArrayList<String>();
	ArrayList<String> getVsdate_MMdd = new ArrayList<String>();
	/**
	 * Hour-bucket counts, one list per hour key from h00 to h23, each holding one value per row.
	 */
	ArrayList<Integer> getVsh00Array = new ArrayList<Integer>();
	ArrayList<Integer> getVsh01Array = new ArrayList<Integer>();
	ArrayList<Integer> getVsh02Array = new ArrayList<Integer>();
	ArrayList<Integer> getVsh03Array = new ArrayList<Integer>();
	ArrayList<Integer> getVsh04Array = new ArrayList<Integer>();
	ArrayList<Integer> getVsh05Array = new ArrayList<Integer>();
	ArrayList<Integer> getVsh06Array = new ArrayList<Integer>();
	ArrayList<Integer> getVsh07Array = new ArrayList<Integer>();
	ArrayList<Integer> getVsh08Array = new ArrayList<Integer>();
	ArrayList<Integer> getVsh09Array = new ArrayList<Integer>();
	ArrayList<Integer> getVsh10Array = new ArrayList<Integer>();
	ArrayList<Integer> getVsh11Array = new ArrayList<Integer>();
	ArrayList<Integer> getVsh12Array = new ArrayList<Integer>();
	ArrayList<Integer> getVsh13Array = new ArrayList<Integer>();
	ArrayList<Integer> getVsh14Array = new ArrayList<Integer>();
	ArrayList<Integer> getVsh15Array = new ArrayList<Integer>();
	ArrayList<Integer> getVsh16Array = new ArrayList<Integer>();
	ArrayList<Integer> getVsh17Array = new ArrayList<Integer>();
	ArrayList<Integer> getVsh18Array = new ArrayList<Integer>();
	ArrayList<Integer> getVsh19Array = new ArrayList<Integer>();
	ArrayList<Integer> getVsh20Array = new ArrayList<Integer>();
	ArrayList<Integer> getVsh21Array = new ArrayList<Integer>();
	ArrayList<Integer> getVsh22Array = new ArrayList<Integer>();
	ArrayList<Integer> getVsh23Array = new ArrayList<Integer>();
	/**
	 * Per-row total of the 24 hour values. The week and month charts use it as the bar height.
	 */
	ArrayList<Integer> getVshAllArray = new ArrayList<Integer>();

	/**
	 * Switches to day mode and requests today from midnight to now. The button shade marks the
	 * selected mode.
	 */
	private View.OnClickListener measure_chart_vs_today_Click = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {

			setDayButton = true;
			setWeekButton = false;
			setMonthButton = false;
			getNowTime();
			measure_chart_vs_today.setBackgroundColor(Color.argb(255, 141, 141,
					141));
			measure_chart_vs_week.setBackgroundColor(Color.argb(255, 0, 0, 0));
			measure_chart_vs_month.setBackgroundColor(Color.argb(255, 0, 0, 0));
		}
	};

	/**
	 * Switches to week mode and requests the span from Monday 00:00 of the current week to now.
	 */
	private View.OnClickListener measure_chart_vs_week_Click = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			setDayButton = false;
			setWeekButton = true;
			setMonthButton = false;
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(new Date().getTime());
			// Calendar constants run from SUNDAY = 1 to SATURDAY = 7, so Sunday is mapped below to
			// six days back, which keeps Monday as the first day of the week.
			int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
			long getWeekStart00 = 0;
			try {
				// Formatting to "yyyy-MM-dd" and parsing it back drops the time of day and gives
				// local midnight of today. If parsing fails, the value stays 0.
				getWeekStart00 = new SimpleDateFormat("yyyy-MM-dd").parse(
						new SimpleDateFormat("yyyy-MM-dd").format(new Date()
								.getTime())).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			getWeekStartTime = 0;
			getWeekEndTime = new Date().getTime();
			// Days since Monday times 86,400,000 ms. For example, on a Thursday three days are
			// subtracted, which gives Monday 00:00.
			switch (dayOfWeek) {
			case Calendar.MONDAY:
				getWeekStartTime = getWeekStart00 - (24 * 3600 * 1000) * 0;
				System.out.println("星期一");
				break;
			case Calendar.TUESDAY:
				getWeekStartTime = getWeekStart00 - (24 * 3600 * 1000) * 1;
				System.out.println("星期二");
				break;
			case Calendar.WEDNESDAY:
				getWeekStartTime = getWeekStart00 - (24 * 3600 * 1000) * 2;
				System.out.println("星期三");
				break;
			case Calendar.THURSDAY:
				getWeekStartTime = getWeekStart00 - (24 * 3600 * 1000) * 3;
				System.out.println("星期四");
				break;
			case Calendar.FRIDAY:
				getWeekStartTime = getWeekStart00 - (24 * 3600 * 1000) * 4;
				System.out.println("星期五");
				break;
			case Calendar.SATURDAY:
				getWeekStartTime = getWeekStart00 - (24 * 3600 * 1000) * 5;
				System.out.println("星期六");
				break;
			case Calendar.SUNDAY:
				getWeekStartTime = getWeekStart00 - (24 * 3600 * 1000) * 6;
				System.out.println("星期日");
				break;
			default:
				break;
			}
			sendTimeUpdateVsIntent(getWeekEndTime, getWeekStartTime);
			measure_chart_vs_today
					.setBackgroundColor(Color.argb(255, 0, 0, 0));
			measure_chart_vs_week.setBackgroundColor(Color.argb(255, 141, 141,
					141));
			measure_chart_vs_month
					.setBackgroundColor(Color.argb(255, 0, 0, 0));
		}
	};
	long getMonthStartTime = 0, getMonthEndTime = 0;
	/**
	 * Switches to month mode and requests the span from 00:00 on day 01 of the current month to
	 * now.
	 */
	private View.OnClickListener measure_chart_vs_month_Click = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			setDayButton = false;
			setWeekButton = false;
			setMonthButton = true;
			try {
				// The "yyyy-MM-" prefix of now with "01" appended is parsed as a date, which gives
				// the first day of the month at local midnight.
				getMonthStartTime = new SimpleDateFormat("yyyy-MM-dd")
						.parse(
								new SimpleDateFormat("yyyy-MM-").format(
										new Date().getTime()).toString()
										+ "01").getTime();
				getMonthEndTime = new Date().getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			sendTimeUpdateVsIntent(getMonthEndTime, getMonthStartTime);
			measure_chart_vs_today
					.setBackgroundColor(Color.argb(255, 0, 0, 0));
			measure_chart_vs_week.setBackgroundColor(Color.argb(255, 0, 0, 0));
			measure_chart_vs_month.setBackgroundColor(Color.argb(255, 141, 141,
					141));
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Binds the views, then sends the day request and the walking-setting request. Both show
		// the wait dialog until a reply hides it.
		view = inflater.inflate(R.layout.measure_chart_detail_vs, container,
				false);
		hScrollView = (ScrollViewY) view.findViewById(R.id.hScrollView);
		mCanvas = (MyCanvasView) view.findViewById(R.id.myCanvas);
		measure_chart_linear_vs = (LinearLayout) view
				.findViewById(R.id.measure_chart_linear_vs);
		stepTextDate = (TextView) view.findViewById(R.id.stepTextDate);
		distanceTextDate = (TextView) view.findViewById(R.id.distanceTextDate);
		burnTextDate = (TextView) view.findViewById(R.id.burnTextDate);
		btn_range = (Button) view.findViewById(R.id.btn_range);
		measure_chart_vs_today = (Button) view
				.findViewById(R.id.measure_chart_vs_today);
		measure_chart_vs_week = (Button) view
				.findViewById(R.id.measure_chart_vs_week);
		measure_chart_vs_month = (Button) view
				.findViewById(R.id.measure_chart_vs_month);
		// listener is set in onAttach, which runs before onCreateView.
		listener.setHeaderTitle(getString(R.string.btn_menu_manage_pd));
		getNowTime();
		EventListener();
		sendGetSettingWalking();
		return view;
	}

	/**
	 * Today's range is local midnight to the current millisecond. getNowEndTime is also what
	 * DrawChartHr uses for the last hour.
	 */
	private void getNowTime() {
		try {
			getNowStartTime = new SimpleDateFormat("yyyy-MM-dd").parse(
					new SimpleDateFormat("yyyy-MM-dd").format(new Date()
							.getTime())).getTime();
			getNowEndTime = new Date().getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		sendTimeUpdateVsIntent(getNowEndTime, getNowStartTime);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must be a MainPageActivity, otherwise this cast throws
		// ClassCastException.
		listener = (MainPageActivity) activity;
	}

	private void EventListener() {
		measure_chart_vs_today.setOnClickListener(measure_chart_vs_today_Click);
		measure_chart_vs_week.setOnClickListener(measure_chart_vs_week_Click);
		measure_chart_vs_month.setOnClickListener(measure_chart_vs_month_Click);
	}

	/**
	 * Builds the action-63 request. Both times are sent at minute precision as "yyyy-MM-dd HH:mm",
	 * so seconds are dropped from the end time.
	 */
	private void sendTimeUpdateVsIntent(long endsTime, long startTime) {
		String endsTimeDate = new SimpleDateFormat("yyyy-MM-dd HH:mm")
				.format(endsTime);
		String startTimeDate = new SimpleDateFormat("yyyy-MM-dd HH:mm")
				.format(startTime);
		// 設定Dialog
		showWaitProgress(getActivity());
		Intent intent = new Intent(getActivity(), UpdateIntentService.class);
		intent.putExtra("action", 63);
		String Gkey = "AAAAAAAAZZZZZZZZZZZZ999999999";
		// JSON is built by string concatenation with the account, Start and End values placed
		// inside quotes.
		String AppDataJson = "{" + "\"account\":" + "\""
				+ Gooson.getCurrentUserAccount() + "\"" + "," + "\"Start\":"
				+ "\"" + startTimeDate + "\"" + "," + "\"End\":" + "\""
				+ endsTimeDate + "\"" + "}";

		// This call also sets TimeStamp, so it must come before the "timestamp" extra below. The
		// service receives the same time that went into the hash.
		String DataHash = getDataHash(Gkey, AppDataJson);
		intent.putExtra("Gkey", GkeyId);
		intent.putExtra("timestamp", TimeStamp);
		intent.putExtra("hash", DataHash);
		intent.putExtra("json", AppDataJson);
		intent.putExtra("account", Gooson.getCurrentUserAccount());
		// The reply comes back as a "forground" broadcast handled by UpdateReceiver.
		getActivity().startService(intent);

	}

	// 取得走路設定
	private void sendGetSettingWalking() {
		showWaitProgress(getActivity());
		Intent intent = new Intent(getActivity(), UpdateIntentService.class);
		intent.putExtra("action", 64);
		String Gkey = "AAAAAAAAZZZZZZZZZZZZ999999999";
		String AppDataJson = "{" + "\"account\":" + "\""
				+ Gooson.getCurrentUserAccount() + "\"" + "," + "\"role\":"
				+ 1 + " " + "}";

		String DataHash = getDataHash(Gkey, AppDataJson);
		intent.putExtra("Gkey", GkeyId);
		intent.putExtra("timestamp", TimeStamp);
		intent.putExtra("hash", DataHash);
		intent.putExtra("json", AppDataJson);
		intent.putExtra("account", Gooson.getCurrentUserAccount());
		getActivity().startService(intent);
	}

	/**
	 * Shows a one-button alert. The confirm button has no listener.
	 */
	private void showMsg(String msg) {
		CustomDialog dialog = new CustomDialog(getActivity(),
				R.style.CustomDialogTheme1);
		dialog.setTitle(getString(R.string.text_alert));
		dialog.setMessage(msg);
		dialog.setCenterButton(getString(R.string.btn_confirm), null);
		dialog.show();
	}

	private void readGetSettingWalking(String account) {
		// Reads the walking setting that the service cached under "GET_SETTING_WALKING_vs_" plus
		// the account.
		data = Util.readDataFromCatch(getActivity(),
				"GET_SETTING_WALKING_vs_" + account);
		System.out.println("readGetSettingWalking........." + data);
		try {
			// Only the first element of the cached array is used.
			getStepRange = new JSONArray(data).getJSONObject(0).getInt(
					"stepRange");
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, such as missing cache, bad JSON or a missing key, falls back to a step
			// range of 30.
			getStepRange = 30;
		}

	}

	private void readRescuePositionData(String account) {
		// Empties every list first so that rows from an earlier reply do not stay mixed in. This
		// runs on a worker thread that holds the fragment's lock.
		clearArrayList();
		String data = Util.readDataFromCatch(getActivity(),
				"MEASURE_vs_" + account);
		System.out.println("data./........dfaf" + data);
		try {
			// "Data" is itself a JSON array string, and it is parsed again for each field that is
			// read.
			String getVsData = new JSONArray(data).getJSONObject(0).getString(
					"Data");
			// Rows sets how many entries are read. If it is larger than the Data array,
			// getJSONObject throws JSONException, the catch below handles it, and the rows added
			// before the failure stay in the lists.
			countRows = new JSONArray(data).getJSONObject(0).getInt("Rows");
			for (int i = 0; i < countRows; i++) {
				getVsWeightArray.add(new JSONArray(getVsData).getJSONObject(i)
						.getString("weight"));
				getVsDate_timeArray.add(new JSONArray(getVsData).getJSONObject(
						i).getString("date_time"));
				System.out.println("getvsdataedgaete..."
						+ new JSONArray(getVsData).getJSONObject(i).getString(
								"date_time"));
				// The label is the first five characters of date_time, for example "dd-MM" when
				// date_time is "dd-MM-yyyy".
				getVsdate_MMdd.add(getVsDate_timeArray.get(i).substring(0, 5));
				getVsh00Array.add(new JSONArray(getVsData).getJSONObject(i)
						.getInt("h00"));
				getVsh01Array.add(new JSONArray(getVsData).getJSONObject(i)
						.getInt("h01"));
				getVsh02Array.add(new JSONArray(getVsData).getJSONObject(i)
						.getInt("h02"));
				getVsh03Array.add(new JSONArray(getVsData).getJSONObject(i)
						.getInt("h03"));
				getVsh04Array.add(new JSONArray(getVsData).getJSONObject(i)
						.getInt("h04"));
				getVsh05Array.add(new JSONArray(getVsData).getJSONObject(i)
						.getInt("h05"));
				getVsh06Array.add(new JSONArray(getVsData).getJSONObject(i)
						.getInt("h06"));
				getVsh07Array.add(new JSONArray(getVsData).getJSONObject(i)
						.getInt("h07"));
				getVsh08Array.add(new JSONArray(getVsData).getJSONObject(i)
						.getInt("h08"));
				getVsh09Array.add(new JSONArray(getVsData).getJSONObject(i)
						.getInt("h09"));
				getVsh10Array.add(new JSONArray(getVsData).getJSONObject(i)
						.getInt("h10"));
				getVsh11Array.add(new JSONArray(getVsData).getJSONObject(i)
						.getInt("h11"));
				getVsh12Array.add(new JSONArray(getVsData).getJSONObject(i)
						.getInt("h12"));
				getVsh13Array.add(new JSONArray(getVsData).getJSONObject(i)
						.getInt("h13"));
				getVsh14Array.add(new JSONArray(getVsData).getJSONObject(i)
						.getInt("h14"));
				getVsh15Array.add(new JSONArray(getVsData).getJSONObject(i)
						.getInt("h15"));
				getVsh16Array.add(new JSONArray(getVsData).getJSONObject(i)
						.getInt("h16"));
				getVsh17Array.add(new JSONArray(getVsData).getJSONObject(i)
						.getInt("h17"));
				getVsh18Array.add(new JSONArray(getVsData).getJSONObject(i)
						.getInt("h18"));
				getVsh19Array.add(new JSONArray(getVsData).getJSONObject(i)
						.getInt("h19"));
				getVsh20Array.add(new JSONArray(getVsData).getJSONObject(i)
						.getInt("h20"));
				getVsh21Array.add(new JSONArray(getVsData).getJSONObject(i)
						.getInt("h21"));
				getVsh22Array.add(new JSONArray(getVsData).getJSONObject(i)
						.getInt("h22"));
				getVsh23Array.add(new JSONArray(getVsData).getJSONObject(i)
						.getInt("h23"));
				// The daily total is the sum of the 24 hour values of the same row.
				getVshAllArray
						.add(getVsh00Array.get(i) + getVsh01Array.get(i)
								+ getVsh02Array.get(i) + getVsh03Array.get(i)
								+ getVsh04Array.get(i) + getVsh05Array.get(i)
								+ getVsh06Array.get(i) + getVsh07Array.get(i)
								+ getVsh08Array.get(i) + getVsh09Array.get(i)
								+ getVsh10Array.get(i) + getVsh11Array.get(i)
								+ getVsh12Array.get(i) + getVsh13Array.get(i)
								+ getVsh14Array.get(i) + getVsh15Array.get(i)
								+ getVsh16Array.get(i) + getVsh17Array.get(i)
								+ getVsh18Array.get(i) + getVsh19Array.get(i)
								+ getVsh20Array.get(i) + getVsh21Array.get(i)
								+ getVsh22Array.get(i) + getVsh23Array.get(i));
			}

			// Drawing touches views, so it is posted to the UI thread. The mode flags in effect at
			// this moment choose the chart.
			if (setDayButton) {
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						DrawChartHr();
					}

				});
			} else if (setWeekButton) {
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						DrawChartThisWeek(getWeekEndTime, getWeekStartTime);
					}

				});
			} else if (setMonthButton) {
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						DrawChartThisMonth(getMonthEndTime, getMonthStartTime);
					}

				});
			} else {
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						DrawChartHr();
					}

				});
			}

		} catch (JSONException e) {
			// Only JSONException is caught here, and it hides the wait dialog so the screen does
			// not stay blocked.
			e.printStackTrace();
			hideProgress();
		}
	}

	/**
	 * Draws one bar per calendar day from start to end. Days with no matching row get a bar of 0
	 * labelled with their date.
	 */
	private void DrawChartThisWeek(long getEndTime, long getStartTime) {
		showWaitProgress(getActivity());
		measure_chart_linear_vs.removeAllViews();
		measure_chart_linear_vs.addView(mCanvas);
		ArrayList<String> xValue = new ArrayList<String>();
		ArrayList<Integer> yValue = new ArrayList<Integer>();
		// The day count is rounded up. For example, from Monday 00:00 to Wednesday 10:00 is 2.42
		// days, which becomes 3 bars: Monday, Tuesday and Wednesday.
		int getHowDay = (int) Math.ceil((Double.valueOf(getEndTime) - Double
				.valueOf(getStartTime)) / 86400000);
		for (int iDay = 0; iDay < getHowDay; iDay++) {
			// The start plus iDay days is formatted through DateFormat.format(Object), which takes
			// a Number as epoch milliseconds.
			BigInteger getTime = BigInteger.valueOf(getStartTime).add(
					BigInteger.valueOf(86400000).multiply(
							BigInteger.valueOf(iDay)));
			String SearchDay = new SimpleDateFormat("dd-MM-yyyy")
					.format(getTime);
			System.out.println("seartchdeidladdiao..." + SearchDay);
			// A match needs date_time to equal the "dd-MM-yyyy" string exactly. With duplicate
			// dates, indexOf takes the first row.
			if (getVsDate_timeArray.contains(SearchDay)) {
				xValue.add(getVsdate_MMdd.get(getVsDate_timeArray
						.indexOf(SearchDay)));
				yValue.add(getVshAllArray.get(getVsDate_timeArray
						.indexOf(SearchDay)));
			} else {
				// Dates with no data still get a bar, labelled with their first five characters.
				xValue.add(SearchDay.substring(0, 5));
				yValue.add(0);
			}
		}
		mCanvas.setValue(xValue, yValue);
		hScrollView.setCanvas(mCanvas);
		hideProgress();
	}

	/**
	 * Same day-by-day build as DrawChartThisWeek, over the span from the start of the month. This
	 * method does not open the wait dialog itself.
	 */
	private void DrawChartThisMonth(long getEndTime, long getStartTime) {
		measure_chart_linear_vs.removeAllViews();
		measure_chart_linear_vs.addView(mCanvas);
		ArrayList<String> xValue = new ArrayList<String>();
		ArrayList<Integer> yValue = new ArrayList<Integer>();
		// For example, from day 01 00:00 to day 05 09:00 is 4.375 days, which becomes 5 bars.
		int getHowDay = (int) Math.ceil((Double.valueOf(getEndTime) - Double
				.valueOf(getStartTime)) / 86400000);
		System.out.println("adjfkojoksajdkfjl..." + getHowDay);
		for (int iDay = 0; iDay < getHowDay; iDay++) {
			BigInteger getTime = BigInteger.valueOf(getStartTime).add(
					BigInteger.valueOf(86400000).multiply(
							BigInteger.valueOf(iDay)));
			String SearchDay = new SimpleDateFormat("dd-MM-yyyy")
					.format(getTime);
			if (getVsDate_timeArray.contains(SearchDay)) {
				xValue.add(getVsdate_MMdd.get(getVsDate_timeArray
						.indexOf(SearchDay)));
				yValue.add(getVshAllArray.get(getVsDate_timeArray
						.indexOf(SearchDay)));
			} else {
				xValue.add(SearchDay.substring(0, 5));
				yValue.add(0);
			}
		}
		mCanvas.setValue(xValue, yValue);
		hScrollView.setCanvas(mCanvas);
		hideProgress();
	}

	/**
	 * Builds the hourly chart for today up to the current hour from the hourly counts of row 0.
	 */
	private void DrawChartHr() {
		measure_chart_linear_vs.removeAllViews();
		measure_chart_linear_vs.addView(mCanvas);

		ArrayList<String> xValue = new ArrayList<String>();
		ArrayList<Integer> yValue = new ArrayList<Integer>();
		// The end hour is read from getNowEndTime, so it reflects the last day request and not the
		// time of drawing.
		int getTodayEndHour = Integer.valueOf(new SimpleDateFormat("HH")
				.format(getNowEndTime));
		System.out.println("totodaydtodadky..." + getTodayEndHour);
		// One bar per hour: hour i's count of today's row (row 0).
		ArrayList<?>[] hours = { getVsh00Array, getVsh01Array, getVsh02Array, getVsh03Array, getVsh04Array, getVsh05Array,
				getVsh06Array, getVsh07Array, getVsh08Array, getVsh09Array, getVsh10Array, getVsh11Array,
				getVsh12Array, getVsh13Array, getVsh14Array, getVsh15Array, getVsh16Array, getVsh17Array,
				getVsh18Array, getVsh19Array, getVsh20Array, getVsh21Array, getVsh22Array, getVsh23Array };
		// The current hour is not included: at 14:30 the bars run from 00:00 to 13:00, and before
		// 01:00 the chart is empty.
		for (int i = 0; i < getTodayEndHour; i++) {
			xValue.add(String.format("%02d", i) + ":00");
			// If a list is empty because the reply had no rows, that hour shows 0 instead of
			// throwing.
			yValue.add(hours[i].size() != 0 ? (Integer) hours[i].get(0) : 0);
		}
		mCanvas.setValue(xValue, yValue);
		hScrollView.setCanvas(mCanvas);
		hideProgress();
	}

	/**
	 * Signs a request: SHA-256 over the key, the new timestamp and the JSON, in that order,
	 * encoded as uppercase hex.
	 */
	public String getDataHash(String Gkey, String AppDataJson) {
		Date curDate = new Date(); // get current date
		// Side effect: the shared TimeStamp field is replaced with the current epoch milliseconds.
		TimeStamp = String.valueOf(curDate.getTime());
		MessageDigest shaCode;
		// getBytes() uses the platform default charset, so non-ASCII account text hashes as that
		// charset encodes it.
		String dataStructure = Gkey + TimeStamp + AppDataJson;
		try {
			shaCode = MessageDigest.getInstance("SHA-256");
			shaCode.update(dataStructure.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
			// If the digest cannot be created, the hash sent is an empty string.
			return "";
		}
		return byte2Hex(shaCode.digest());
	}

	/**
	 * Each byte becomes exactly two hex digits, so a 32-byte SHA-256 digest gives 64 characters.
	 */
	private static String byte2Hex(byte[] data) {
		String hexString = "";
		for (int i = 0; i < data.length; i++) {
			// Masking with 0xFF turns a signed byte such as -1 into 255 ("ff"). A value below 16,
			// such as 0x0A, gives "a" and is padded below to "0a".
			String stmp = (java.lang.Integer.toHexString(data[i] & 0xFF));

			if (stmp.length() == 1) {
				hexString += ("0" + stmp);
			} else {
				hexString += stmp;
			}
		}
		return hexString.toUpperCase();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	public void onPause() {
		super.onPause();
		// This pairs with the registration in onResume. Replies that arrive while paused are not
		// received.
		getActivity().unregisterReceiver(updateReceiver);
	}

	@Override
	public void onFooterBarChangePage() {
		// Resets to day mode as if the today button had been pressed, and fetches the walking
		// setting again.
		measure_chart_vs_today.setBackgroundColor(Color.argb(255, 141, 141,
				141));
		measure_chart_vs_week.setBackgroundColor(Color.argb(255, 0, 0, 0));
		measure_chart_vs_month.setBackgroundColor(Color.argb(255, 0, 0, 0));

		setDayButton = true;
		setWeekButton = false;
		setMonthButton = false;
		getNowTime();
		sendGetSettingWalking();
	}

	public void onResume() {
		super.onResume();
		// Listens for the "forground" action broadcast by the service.
		IntentFilter filter = new IntentFilter("forground");
		updateReceiver = new UpdateReceiver();
		getActivity().registerReceiver(updateReceiver, filter);
	}

	private class UpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String updateAccount = intent.getStringExtra("account");
			// The network check comes first, so with no network the alert shows for any broadcast,
			// whatever its account.
			if (!Util.hasNet(getActivity())) {
				showMsg(getString(R.string.alert_no_network));
				hideProgress();
			} else if (updateAccount != null
					&& updateAccount.equals(Gooson.getCurrentUserAccount())) {
				// return_type 1 is a successful reply dispatched by action type, and 2 is an error
				// message. Any other value is ignored.
				int returnType = intent.getIntExtra("return_type", 0);
				switch (returnType) {
				case 1:
					int updateType = intent.getIntExtra("type", 0);
					switch (updateType) {
					case 63:
						// Parsing and list filling run off the UI thread. Synchronizing on the
						// fragment keeps two replies from clearing and filling the lists at the
						// same time.
						new Thread(new Runnable() {
							public void run() {
								synchronized (MeasureChartFragmentVs.this) {
									readRescuePositionData(updateAccount);
								}
							}
						}).start();

						break;
					case 64:
						// The setting is read on the thread that delivers the broadcast, with no
						// worker thread.
						readGetSettingWalking(updateAccount);
						break;
					}
					break;
				// The error code is turned into text by MyApplication before it is shown. If the
				// fragment is detached, getActivity() is null and the alert is skipped.
				case 2:
					hideProgress();
					String message = intent.getStringExtra("message");
					if (getActivity() != null) {
						MyApplication ma = (MyApplication) getActivity()
								.getApplication();
						String errorMsg = ma.parseErrorCodeMessage(message);

						showAlert(errorMsg);
					}
					break;
				}
			}
		}
	}

	/**
	 * Step range set by readGetSettingWalking. It stays 0 until that runs, so distances and burns
	 * read 0.
	 */
	int getStepRange;

	/**
	 * Called by MyCanvasView with the tapped bar's label and step count. For example, with a step
	 * range of 60 and 2000 steps, 1200 m exceeds 1000, so the distance shows "1.20km".
	 */
	@Override
	public void myCanvasClick(String xValue, int yValue) {
		String getDistance;

		// stepRange is in cm: above 1000 m the distance is shown in km.
		if (getStepRange * yValue / (double) 100 > 1000) {
			getDistance = String.format("%.2f", getStepRange * yValue
					/ (double) 100000)
					+ "km";
		} else {
			getDistance = String.format("%.2f", getStepRange * yValue
					/ (double) 100)
					+ "m";
		}
		distanceTextDate.setText(getDistance);

		// Steps are grouped by thousands, for example 12345 becomes "12,345".
		stepTextDate.setText(new DecimalFormat(",###").format(yValue));
		try {
			if (setDayButton) {
				// Burn is weight times step range times steps, divided by 100000 and multiplied by
				// 0.635. For example, 50 × 60 × 2000 / 100000 × 0.635 gives "38.10". In day mode
				// the weight comes from row 0, and the three factors are multiplied as ints before
				// the division by a double.
				double getBurn = Integer.valueOf(getVsWeightArray.get(0))
						* getStepRange * yValue / (double) 100000 * 0.635;
				System.out.println("adsfiemkckisls"
						+ Integer.valueOf(getVsWeightArray.get(0))
								* getStepRange * yValue / (double) 100000
								* 0.635);
				burnTextDate.setText(String.format("%.2f", getBurn));
			} else if (setWeekButton) {
				// In week and month modes the weight is taken from the row whose "dd-MM" label
				// matches the tapped bar. Bars with no matching row show a burn of "0".
				if (getVsdate_MMdd.contains(xValue)) {
					double getBurn = Integer.valueOf(getVsWeightArray
							.get(getVsdate_MMdd.indexOf(xValue)))
							* getStepRange * yValue / (double) 100000 * 0.635;
					burnTextDate.setText(String.format("%.2f", getBurn));
				} else {
					burnTextDate.setText("0");
				}
			} else if (setMonthButton) {
				if (getVsdate_MMdd.contains(xValue)) {
					double getBurn = Integer.valueOf(getVsWeightArray
							.get(getVsdate_MMdd.indexOf(xValue)))
							* getStepRange * yValue / (double) 100000 * 0.635;
					burnTextDate.setText(String.format("%.2f", getBurn));
				} else {
					burnTextDate.setText("0");
				}
			}
		} catch (Exception e) {
			// A weight that is not an integer or an empty list lands here, and the burn text keeps
			// its earlier value.
			e.printStackTrace();
		}
	}

	/**
	 * Empties all the parallel lists together so their indexes stay aligned for the next parse.
	 */
	private void clearArrayList() {
		getVsWeightArray.clear();
		getVsDate_timeArray.clear();
		getVsdate_MMdd.clear();
		getVsh00Array.clear();
		getVsh01Array.clear();
		getVsh02Array.clear();
		getVsh03Array.clear();
		getVsh04Array.clear();
		getVsh05Array.clear();
		getVsh06Array.clear();
		getVsh07Array.clear();
		getVsh08Array.clear();
		getVsh09Array.clear();
		getVsh10Array.clear();
		getVsh11Array.clear();
		getVsh12Array.clear();
		getVsh13Array.clear();
		getVsh14Array.clear();
		getVsh15Array.clear();
		getVsh16Array.clear();
		getVsh17Array.clear();
		getVsh18Array.clear();
		getVsh19Array.clear();
		getVsh20Array.clear();
		getVsh21Array.clear();
		getVsh22Array.clear();
		getVsh23Array.clear();
		getVshAllArray.clear();
	}
}
