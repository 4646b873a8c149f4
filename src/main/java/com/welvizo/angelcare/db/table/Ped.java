/*
 * Describes the pedometer table: account, start and end times, and step, distance and calorie
 * counts, all required integers except the text account.
 */
package com.welvizo.angelcare.db.table;

import android.provider.BaseColumns;

public class Ped implements BaseColumns {
	/**
	 * 计步信息
	 */

	public static final String TABLE_NAME = "pedometer";
	public static final String ACCOUNT = "account"; // 用户账号
	public static final String TIME_START = "time_start";
	public static final String TIME_END = "time_end";
	public static final String STEP = "step";
	public static final String DIST = "dist";
	public static final String CALO = "cal";

	public static final String SQL_CREATE_TABLE = "create table if not exists "
			+ TABLE_NAME + " (" + _ID
			+ " integer primary key autoincrement, " + ACCOUNT
			+ " text not null, " + TIME_START + " integer not null, "
			+ TIME_END + " integer not null, " + STEP + " integer not null, "
			+ DIST + " integer not null, " + CALO + " integer not null );";

	/**
	 * Pattern for minute-precision display text such as year-month-day hour:minute; the table
	 * stores times as integers, so it applies only when they are turned into text.
	 */
	public static final String FORMAT_TIME = "yyyy-MM-dd HH:mm"; // 日期格式字符串
}
