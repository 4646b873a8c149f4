/*
 * Gives chart fragments the data and screen controls of their host. Each data method takes an
 * account and a start and end time in milliseconds and returns records of one measurement type.
 * MeasureChartFragmentWt treats a null return from getWeightData as no data and passes the current
 * account from getNowAccount. The remaining methods change titles, switch content, show loading
 * and alert dialogs, and give the time ranges.
 */
package com.welvizo.angelcare;

import android.support.v4.app.Fragment;

import com.welvizo.angelcare.db.data.BloodGlucose;
import com.welvizo.angelcare.db.data.BloodOxygen;
import com.welvizo.angelcare.db.data.BloodPressure;
import com.welvizo.angelcare.db.data.Pedometer;
import com.welvizo.angelcare.db.data.WeightFat;

import java.util.ArrayList;

public interface MeasureInterface {

	ArrayList<BloodPressure> getBloodPressureData(String account,
			long timeStartMill, long timeEndMill);

	ArrayList<BloodGlucose> getBloodGlucoseData(String account,
			long timeStartMill, long timeEndMill);

	ArrayList<BloodOxygen> getBloodOxygenData(String account,
			long timeStartMill, long timeEndMill);

	ArrayList<WeightFat> getWeightData(String account, long timeStartMill,
			long timeEndMill);

	ArrayList<Pedometer> getSportDaySumData(String account,
            long timeStartMill, long timeEndMill);

    ArrayList<Pedometer> getSportData(String account,
            long timeStartMill, long timeEndMill);

	String getNowAccount();

	void switchContentType(Fragment fragment, MainPageActivity.showType type);

	void setHeaderTitle(String r);

	public void setPageTitle(String title);

	public void showLoadingDialog();

	public void hideLoadingDialog();

	public void showAlert(String msg, String title);

	/**
	 * These two methods have the same signatures as MeasureChartListInterface, so a class
	 * implementing both interfaces needs only one pair of methods.
	 */
	public long[] getShowRange();
	
	public long[] getShowRangeChart();
}
