/*
 * Describes the update table, which records for each user account a target account, hash, text
 * time stamp, uuid, integer type, and start and end times. Every column besides _ID is required.
 */
package com.welvizo.angelcare.db.table;

import android.provider.BaseColumns;

public class Update implements BaseColumns {
	/**
	 * 设备更新数据表
	 */

	public static final String TABLE_NAME = "bg_update";
	public static final String USER_ACCOUNT = "user_account"; // 用户账号
	public static final String UPDATE_ACCOUNT = "account"; // 账号
	public static final String HASH = "hash";
	public static final String TIME_STAMP = "time_stamp"; // 时间戳

	public static final String TIME_START = "time_end";
	public static final String TIME_END = "time_start";
	public static final String UUID = "uuid";
	public static final String UPDATE_TYPE = "type";

	/**
	 * The time stamp is stored as text while type and both time columns are integers, and
	 * if-not-exists leaves an existing table untouched.
	 */
	public static final String SQL_CREATE_TABLE = "create table if not exists "
			+ TABLE_NAME + " (" + _ID
			+ " integer primary key autoincrement, " + USER_ACCOUNT
			+ " text not null," + UPDATE_ACCOUNT + " text not null, " + HASH
			+ " text not null, " + TIME_STAMP + " text not null, " + UUID
			+ " text not null, " + UPDATE_TYPE + " integer not null,"
			+ TIME_START + " integer not null," + TIME_END
			+ " integer not null);";

}
