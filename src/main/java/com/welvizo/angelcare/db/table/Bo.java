/*
 * Names the blood oxygen table, its columns and its create statement, which is built from these
 * constants so the names used in queries and in the schema match.
 */
package com.welvizo.angelcare.db.table;

import android.provider.BaseColumns;

public class Bo implements BaseColumns {
	/**
	 * 血氧测量表
	 */

	public static final String TABLE_NAME = "measure_bo";
	public static final String ACCOUNT = "account"; // 用户账号
	public static final String TIME = "time"; // 血氧开始时间
	public static final String BO = "bo"; // 血氧测量值
	public static final String PULSE = "pulse";// 脉率

	/**
	 * Every column except _ID is not null; account is text, while time, bo and pulse are integers.
	 */
	public static final String SQL_CREATE_TABLE = "create table if not exists "
			+ TABLE_NAME + " (" + _ID
			+ " integer primary key autoincrement, " + ACCOUNT
			+ " text not null, " + TIME + " integer not null, " + BO
			+ " integer not null, " + PULSE + " integer not null);";
}
