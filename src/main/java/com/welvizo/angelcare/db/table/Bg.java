/*
 * Names the blood glucose table and its columns, and builds the statement that creates it; _ID
 * comes from BaseColumns and serves as the autoincrement primary key.
 */
package com.welvizo.angelcare.db.table;

import android.provider.BaseColumns;

public class Bg implements BaseColumns {
	/**
	 * 血糖测量表
	 */

	public static final String TABLE_NAME = "measure_bg";
	public static final String ACCOUNT = "account"; // 用户账号
	public static final String TIME = "time"; // 血糖开始时间
	public static final String BG = "bg"; // 血糖测量值
	public static final String UNIT = "unit";// 单位

	/**
	 * Running it again does nothing once the table exists; time and bg are integers, and unit is
	 * the only column that may be null.
	 */
	public static final String SQL_CREATE_TABLE = "create table if not exists "
			+ TABLE_NAME + " (" + _ID
			+ " integer primary key autoincrement, " + ACCOUNT
			+ " text not null, " + TIME + " integer not null, " + BG
			+ " integer not null, " + UNIT + " text);";

}
