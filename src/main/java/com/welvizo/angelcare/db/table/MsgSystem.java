/*
 * Describes the system message table, which records edit events: who edited whom, their names, the
 * function, action, integer time and detail, plus the owning user account and read state. Every
 * column besides _ID is required.
 */
package com.welvizo.angelcare.db.table;

import android.provider.BaseColumns;

public class MsgSystem implements BaseColumns {
	/**
	 * 系统消息表
	 */

	public static final String TABLE_NAME = "msg_system";
	/**
	 * It appears in no column of the create statement, so it only works as an alias named inside a
	 * query.
	 */
	public static final String rowId = "row"; // 内部数据库id的别名
	public static final String LOG_ID = "log_id";

	public static final String EDITOR = "editor";
	public static final String EDITED = "edited";
	public static final String EDITOR_NAME = "editor_n";
	public static final String EDITED_NAME = "edited_n";
	public static final String EDIT_FUNCTION = "function";
	public static final String EDIT_ACTION = "action";
	/**
	 * The only integer column besides _ID; the log id and every other field are text.
	 */
	public static final String EDIT_TIME = "edit_time";

	public static final String EDIT_DETAIL = "edit_detail";
	public static final String ISREAD = "is_read";
	public static final String USER_ACCOUNT = "user_account";

	/**
	 * Repeated runs leave an existing table untouched, so new columns need a separate alter
	 * statement.
	 */
	public static final String SQL_CREATE_TABLE = "create table if not exists "
			+ TABLE_NAME + " (" + _ID + " integer primary key autoincrement, "
			+ USER_ACCOUNT + " text not null, " + LOG_ID + " text not null,"
			+ EDITOR + " text not null, " + EDITED + " text not null, "
			+ EDITOR_NAME + " text not null, " + EDITED_NAME
			+ " text not null, " + EDIT_FUNCTION + " text not null, "
			+ EDIT_ACTION + " text not null, " + EDIT_TIME
			+ " integer not null, " + EDIT_DETAIL + " text not null, " + ISREAD
			+ " text not null);";

}
