/*
 * Describes the safety fence message table. Each row pairs message fields (service, source
 * account, title, content) with location fields (longitude, latitude, radius, address, location
 * type, note, flag) and four integer times, all scoped by a user account. Every column other than
 * _ID is declared not null.
 */
package com.welvizo.angelcare.db.table;

import android.provider.BaseColumns;

public class MsgSafe implements BaseColumns {
	/**
	 * 安全围栏消息表
	 */

	public static final String TABLE_NAME = "msg_safe";
	/**
	 * Coordinates and radius are stored as text, so callers convert them to numbers themselves,
	 * and sorting on these columns is by string.
	 */
	public static final String LONGITUDE = "longi";
	public static final String LATITUDE = "lati";
	public static final String NOTE = "note";
	public static final String STATION_RADIUS = "radius";
	public static final String FLAG = "flag";
	public static final String MSG_TIME = "msg_time";

	public static final String SERVICE = "service";
	public static final String SOURCE_ACCOUNT = "source_acc";
	public static final String TITLE = "title";
	public static final String CONTENT = "content";

	/**
	 * These three and MSG_TIME are the integer columns; the read state is text like the other
	 * flags.
	 */
	public static final String DATE_TIME = "date_time";
	public static final String WATCH_TIME = "watch_time";
	public static final String SERVER_TIME = "server_time";
	public static final String ISREAD = "is_read";
	public static final String LOCATION_TYPE = "location_type";
	public static final String ADDRESS = "address";
	public static final String USER_ACCOUNT = "user_account";

	/**
	 * Column order here differs from the constant order, so code that inserts by position must
	 * follow this statement, not the field list.
	 */
	public static final String SQL_CREATE_TABLE = "create table if not exists "
			+ TABLE_NAME + " (" + _ID
			+ " integer primary key autoincrement, " + USER_ACCOUNT
			+ " text not null," + SERVICE + " text not null, " + SOURCE_ACCOUNT
			+ " text not null, " + TITLE + " text not null, " + CONTENT
			+ " text not null, " + FLAG + " text not null, " + LONGITUDE
			+ " text not null, " + LATITUDE + " text not null, " + NOTE
			+ " text not null, " + STATION_RADIUS + " text not null, "
			+ ADDRESS + " text not null, " + LOCATION_TYPE + " text not null, "
			+ DATE_TIME + " integer not null, " + MSG_TIME
			+ " integer not null, " + WATCH_TIME + " integer not null, "
			+ SERVER_TIME + " integer not null, " + ISREAD
			+ " text not null);";

}
