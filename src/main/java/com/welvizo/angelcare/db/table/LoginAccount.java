/*
 * Describes the login account table, keeping account, password, real name, phone, timestamp and
 * data as text, and builds the statement that creates it.
 */
package com.welvizo.angelcare.db.table;

import android.provider.BaseColumns;

public class LoginAccount implements BaseColumns {
	/**
	 * 登陆账号数据表
	 */

	public static final String TABLE_NAME = "loginUser";
	public static final String USER_ACCOUNT = "user_account"; // 用户账号
	public static final String USER_PW = "user_password"; // 用户密码
	public static final String USER_NAME = "user_name"; // 用户真实姓名
	public static final String USER_PHONE = "user_phone"; // 用户手机

	public static final String TIME_STAMP = "timestamp";
	public static final String DATA = "data";

	/**
	 * Every column besides _ID is text not null, including the timestamp, so an insert that leaves
	 * out any field fails.
	 */
	public static final String SQL_CREATE_TABLE = "create table if not exists "
			+ TABLE_NAME + " (" + _ID + " integer primary key autoincrement, "
			+ USER_ACCOUNT + " text not null, " + USER_PW + " text not null, "
			+ USER_NAME + " text not null, " + USER_PHONE
			+ " text not null, " + TIME_STAMP + " text not null, " + DATA
			+ " text not null );";

}
