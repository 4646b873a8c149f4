/*
 * Weight chart screen built on MeasureChartFragment. convertChartLineData turns the WeightFat
 * records for the current account into one DataObject per record, with weight as the plotted
 * value, a color chosen from BMI, and BMI, fat and a date string in its bundle. onAttach installs
 * subHandler, which takes a message holding such a DataObject, colors the weight, BMI and fat
 * panels with the item's color, and writes the three values and the date. Fat is stored raw in the
 * bundle and divided by ten only when displayed.
 */
package com.welvizo.angelcare;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.brivelio.CircleColor;
import com.brivelio.DataObject;
import com.brivelio.DataObjectItem;
import com.google.analytics.tracking.android.MapBuilder;
import com.welvizo.angelcare.db.Db;
import com.welvizo.angelcare.db.data.WeightFat;
import com.welvizo.angelcare.util.GMTHandler;
import com.welvizo.angelcare_cn_kiss.R;

import java.util.ArrayList;

public class MeasureChartFragmentWt extends MeasureChartFragment {

	Activity activity;

	@Override
	public int getUpdateCode() {
		return 26;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		// Reports this screen to the analytics tracker under its view name each time the fragment
		// attaches.
		easyTracker.set("&cd","View_Measure_Weight_Chart");
		easyTracker.send(MapBuilder.createAppView().build());

		subHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only what == 0 is handled; other message codes are ignored.
				switch (msg.what) {
				case 0:
					Bundle b = (Bundle) msg.obj;

					// 確認是否需要改變圖示點位置
					if (b.getInt("page", -1) > -1) {

						updateDots(b.getInt("page"));
					}

					DataObject obj = b.getParcelable("data");
					DataObjectItem[] items = obj.getItems();
					Bundle extra = obj.getBundle();

					// Every DataObject made by convertChartLineData has exactly one item, so
					// items[0] is the weight item.
					int newColor = items[0].getColor();

					wtValueParent.setBackgroundColor(newColor);
					bmiValueParent.setBackgroundColor(newColor);
					fatValueParent.setBackgroundColor(newColor);
					// dark text on the yellow background, white otherwise
					wtTextValue
							.setTextColor(items[0].getColor() == -209407 ? Color.BLACK
									: Color.WHITE);
					bmiTextValue
							.setTextColor(items[0].getColor() == -209407 ? Color.BLACK
									: Color.WHITE);
					fatTextValue
							.setTextColor(items[0].getColor() == -209407 ? Color.BLACK
									: Color.WHITE);

					wtTextValue.setText(getString(R.string.chart_wt_weight)
							+ "\n"
							+ String.format(items[0].getFormat(),
									items[0].getValue()) + " "
							+ getString(R.string.chart_wt_unit));

					bmiTextValue.setText(getString(R.string.chart_wt_bmi)
							+ "\n" + extra.getFloat("bmi"));

					// The raw fat value is divided by ten here: a stored 235 displays as "23.5"
					// followed by the percent string.
					fatTextValue.setText(getString(R.string.chart_wt_fat)
							+ "\n"
							+ String.format("%.1f",
									(extra.getFloat("fat") / 10F))
							+ getString(R.string.chart_wt_percent));

					wtTextDate.setText(extra.getString("date"));

					break;
				}
			}
		};
	}

	@Override
	String getHeaderTitle() {
		return getResources().getString(R.string.btn_menu_manage_wt);
	}

	@Override
	long getLastDataTimeMill() {

		// Returns -1 before onAttach has stored the activity, otherwise the account's last weight
		// time from the database.
		if (activity != null) {
			return Db.getInstance(activity).getWtLastDataTime(
					listener.getNowAccount());
		} else {
			return -1;
		}
	}

	@Override
	void loadData(String account) {
	}

	@Override
	protected ArrayList<DataObject> convertChartLineData(long timeStartMill,
			long timeEndMill) {

		ArrayList<WeightFat> list = listener.getWeightData(
				listener.getNowAccount(), timeStartMill, timeEndMill);

		// A null from the listener is passed on as null, not turned into an empty list.
		if (list == null) {
			return null;
		} else {

			ArrayList<DataObject> chartList = new ArrayList<DataObject>();

			for (int i = 0; i < list.size(); i++) {

				WeightFat data = list.get(i);

				// The stored weight is in tenths: 652 gives 65.2, and negative values are clamped
				// to 0.
				DataObjectItem weigth = new DataObjectItem(activity, "bmi",
						"%.1f", Math.max((data.getWeight() / 10F), 0F));

				// The point color comes from the clamped BMI, not from the weight that is plotted.
				weigth.setColor(CircleColor.getColor(activity, "bmi",
						Math.max(data.getBmi(), 0F)));

				String date = GMTHandler.timeToString(data.getTimeMill(),
						13);

				Bundle b = new Bundle();

				b.putFloat("bmi", Math.max(data.getBmi(), 0F));
				// Fat stays raw here; the handler divides it by ten when it shows it.
				b.putFloat("fat", Math.max(data.getFatRate(), 0F));
				b.putString("date", date);

				DataObject tmpObj = new DataObject(
						3, b, weigth);

				chartList.add(tmpObj);

			}
			return chartList;
		}
	}
}
