/*
 * Describes the table of measuring devices, keyed by an autoincrement _ID, with name, custom name
 * and MAC as text, one integer column per module type, and a last-use datetime. Module columns
 * default to 0, so a row inserted without them stores 0 in each.
 */
package com.welvizo.angelcare.db.table;

import android.provider.BaseColumns;

/**
 * 功能：存储设备的相关信息，设备的模块对应的列默认值为0
 *
 */
public class MeasureDeviceInfo implements BaseColumns{
	public static final String TABLE_NAME = "measure_device_info";
	public static final String DEVICE_MAC = "mac"; // 设备mac地址
	public static final String DEVICE_NAME = "name";
	public static final String DEVICE_CUSTOM_NAME = "custom_name";
	public static final String DEVICE_MODULE_BP = "bp"; // 设备模块
	public static final String DEVICE_MODULE_BO = "bo"; // 设备模块
	public static final String DEVICE_MODULE_BG = "bg"; // 设备模块
	public static final String DEVICE_MODULE_WEIGHT = "wt"; // 设备模块
	public static final String DEVICE_MODULE_BODYFAT = "bf"; // 设备模块
	/**
	 * Declared as datetime, which SQLite treats by type affinity rather than as a distinct type;
	 * it is not null, so every insert must give it.
	 */
	public static final String LAST_USE_TIME = "last_use"; // 时间
	
	/**
	 * Column order in the statement (bp, bg, bo, wt, bf) differs from the declaration order, which
	 * only matters for inserts that omit column names.
	 */
	public static final String SQL_CREATE_TABLE = "create table if not exists "
			+ TABLE_NAME
			+" ("
			+_ID + " integer primary key autoincrement, "
			+DEVICE_NAME+" text not null, "
			+DEVICE_CUSTOM_NAME+" text not null, "
			+DEVICE_MAC + " text not null, "
			+DEVICE_MODULE_BP+" int default 0, "
			+DEVICE_MODULE_BG+" int default 0,"
			+DEVICE_MODULE_BO+" int default 0,"
			+DEVICE_MODULE_WEIGHT+" int default 0,"
			+DEVICE_MODULE_BODYFAT+" int default 0,"
			+LAST_USE_TIME + " datetime not null);"; 
}
