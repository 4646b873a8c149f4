/*
 * Describes the care target table, which links a user account to a target account along with name,
 * phone, timestamp and data text, plus an integer type column stored under the name pw. It holds a
 * create statement for new databases and an alter statement that adds the type column to a table
 * built without it.
 */
package com.welvizo.angelcare.db.table;

import android.provider.BaseColumns;

public class CareTarget implements BaseColumns {
	/**
	 * 关心对象数据表
	 */

	public static final String TABLE_NAME = "careTarget";
	public static final String USER_ACCOUNT = "user_account"; // 用户账号
	public static final String TARGET_ACCOUNT = "account"; // 关心对象账号
	public static final String TARGET_NAME = "name"; // 关心对象名字
	public static final String TARGET_PHONE = "phone";
	public static final String TIME_STAMP = "timestamp";
	public static final String DATA = "data";
	/**
	 * The column is named pw, yet it holds the care type as an integer.
	 */
	public static final String TYPE = "pw"; // 关心类型

	public static final String SQL_CREATE_TABLE = "create table if not exists "
			+ TABLE_NAME + " (" + _ID + " integer primary key autoincrement, "
			+ USER_ACCOUNT + " text not null, " + TARGET_ACCOUNT
			+ " text not null, " + TARGET_NAME + " text not null, "
			+ TARGET_PHONE + " text not null, " + TIME_STAMP
			+ " text not null, " + DATA + " text not null, " + TYPE
			+ " integer not null default -1);";

	// 更新添加TYPE

	public static final String SQL_ALTER_ADD_TYPE = "alter table " + TABLE_NAME
			+ " add column " + TYPE + " integer not null default 0";

}
