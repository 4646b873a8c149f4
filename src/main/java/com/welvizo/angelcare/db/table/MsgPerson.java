/*
 * Describes the personal notice message table: sender service and account, recipient account and
 * name, title, content, read status and an integer time, all of them required.
 */
package com.welvizo.angelcare.db.table;

import android.provider.BaseColumns;

public class MsgPerson implements BaseColumns {
	/**
	 * 个人通告消息表
	 */

	public static final String TABLE_NAME = "msg_person";
	/**
	 * It appears in no column of SQL_CREATE_TABLE, so it only works as an alias named inside a
	 * query.
	 */
	public static final String rowId = "row"; // 内部数据库id的别名
	public static final String TOUSER = "touser"; // 用户账号
	public static final String SERVICE = "service";
	public static final String CONTENT = "content";
	public static final String TITLE = "title";
	public static final String TIME = "time";
	public static final String SOURCE_ACCOUNT = "source_account";
	public static final String TOUSERNAME = "tousername";
	/**
	 * Stored as text not null, so the read state is written as a string value and must always be
	 * given.
	 */
	public static final String VIEWSTATUS = "viewstatus"; // 阅读状态

	public static final String SQL_CREATE_TABLE = "create table if not exists "
			+ TABLE_NAME + " (" + _ID + " integer primary key autoincrement, "
			+ SERVICE + " text not null, " + SOURCE_ACCOUNT + " text not null,"
			+ TOUSERNAME + " text not null, " + TOUSER + " text not null, "
			+ TITLE + " text not null, " + CONTENT + " text not null, "
			+ VIEWSTATUS + " text not null, " + TIME + " integer not null);";

}
