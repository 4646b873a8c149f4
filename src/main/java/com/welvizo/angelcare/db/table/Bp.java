/*
 * Names the blood pressure table, stored as for_demo_bp, with systolic, diastolic and pulse
 * columns, and builds its create statement from the same constants that queries use.
 */
package com.welvizo.angelcare.db.table;

import android.provider.BaseColumns;

public class Bp implements BaseColumns {
	/**
	 * 血压测量表
	 */

	public static final String TABLE_NAME = "for_demo_bp";
	public static final String ACCOUNT = "account"; // 用户账号
	public static final String TIME = "time"; // 血压开始时间
	public static final String BPS = "bps"; // 收缩压
	public static final String BPD = "bpd"; // 舒张压
	public static final String PULSE = "pulse";// 脉率

	/**
	 * Every value column is not null, so an insert must supply account, time, bps, bpd and pulse;
	 * the if-not-exists clause makes repeated runs harmless.
	 */
	public static final String SQL_CREATE_TABLE = "create table if not exists "
			+ TABLE_NAME + " (" + _ID
			+ " integer primary key autoincrement, " + ACCOUNT
			+ " text not null, " + TIME + " integer not null, " + BPS
			+ " integer not null, " + BPD + " integer not null, "
			+ PULSE + " integer not null );";

}
