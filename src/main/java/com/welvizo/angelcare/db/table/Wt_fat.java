/*
 * Describes the weight and body fat table: account text plus integer time, fat rate, BMI, VAT,
 * BMR, weight and target weight, all required.
 */
package com.welvizo.angelcare.db.table;

import android.provider.BaseColumns;

public class Wt_fat implements BaseColumns {
	/**
	 * 体重体脂测量表
	 */

	public static final String TABLE_NAME = "weight_fat";
	public static final String ACCOUNT = "account"; // 用户账号
	public static final String TIME = "time"; // 体重开始时间
	public static final String FAT_RATE = "fat";
	public static final String BMI = "bmi";
	public static final String VAT = "vat";
	public static final String BMR = "bmr";
	public static final String WEIGHT = "weight";
	public static final String TARGET_WT = "target_weight";

	/**
	 * Each measure column has integer affinity and is not null, so an insert must supply all seven
	 * values, including the target weight.
	 */
	public static final String SQL_CREATE_TABLE = "create table if not exists "
			+ TABLE_NAME + " (" + _ID
			+ " integer primary key autoincrement, " + ACCOUNT
			+ " text not null," + TIME + " integer not null, " + FAT_RATE
			+ " integer not null, " + BMI + " integer not null, " + VAT
			+ " integer not null, " + BMR + " integer not null, " + WEIGHT
			+ " integer not null, " + TARGET_WT + " integer not null);";

}
