/*
 * Stores and reads the app's local health measurements, paired Bluetooth measuring devices, login
 * and care-target accounts, sync bookkeeping rows and three kinds of messages in one SQLite
 * database, reached through a single shared Db instance. Callers get the instance from
 * getInstance, and nearly every public method first calls open so the shared handle is reopened if
 * something closed it. Measurement inserts delete any row with the same account and timestamp
 * before inserting. Message inserts look up an existing row by a set of identifying columns and
 * return its id instead of inserting a second copy. Readers turn cursor rows into the data classes
 * and return null, -1 or an empty value when nothing matches.
 */
package com.welvizo.angelcare.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.welvizo.angelcare.db.data.BloodGlucose;
import com.welvizo.angelcare.db.data.BloodOxygen;
import com.welvizo.angelcare.db.data.BloodPressure;
import com.welvizo.angelcare.db.data.MeasureDevice;
import com.welvizo.angelcare.db.data.MessagePerson;
import com.welvizo.angelcare.db.data.MessageSafe;
import com.welvizo.angelcare.db.data.MessageSystem;
import com.welvizo.angelcare.db.data.Pedometer;
import com.welvizo.angelcare.db.data.UpdateData;
import com.welvizo.angelcare.db.data.WeightFat;

import java.util.ArrayList;
import java.util.HashMap;

public class Db{

	public static final String TAG = "Dbbb";
	/**
	 * Helper that creates or opens the database file; it is built once in the constructor and used
	 * by open to obtain the handle.
	 */
	private DbHelper dbHelper = null;
	/**
	 * Shared handle used by every query; it is null until open first succeeds, and open replaces
	 * it whenever it has been closed.
	 */
	private SQLiteDatabase db = null;
	/**
	 * Single instance handed out by getInstance; it is created on the first call only.
	 */
	private static Db instance = null;

	/**
	 * Protected so callers go through getInstance. At this point db is still null, so close has
	 * nothing to close and open performs the first real open.
	 */
	protected Db(Context context) {
		dbHelper = new DbHelper(context, "angel_care_2_0", null, 14);
		close();
		open();
	}
	
	/**
	 * Creates the instance lazily on the first call, so only the first caller's Context ever
	 * reaches DbHelper and later contexts are ignored. It also reopens the handle if it was
	 * closed, so the returned instance had an open handle when the call returned.
	 */
	public static Db getInstance(Context context) {
		if (instance == null) {
			instance = new Db(context);
		}

		if (!instance.isOpen()) {
			instance.open();
		}

		return instance;
	}
	
	/**
	 * Closes the shared handle but keeps the reference, so isOpen reports false afterwards and the
	 * next open or getInstance call obtains a fresh handle.
	 */
	public void close() {
		if (db != null) {
			try {
				db.close();
			}
			catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns false both when no handle has been opened yet and when the handle was closed.
	 */
	public boolean isOpen() {
		boolean ret = false;
		
		if (db != null) {
			try {
				ret = db.isOpen();
			}
			catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		
		return ret;
	}

	/**
	 * Acts only when there is no handle or it is closed, so calling it before every operation
	 * costs little once the handle is open. If a writable database cannot be obtained, the
	 * helper's readable database is used instead, and inserts, updates and deletes may then fail.
	 * An exception from that fallback propagates to the caller.
	 */
	public void open() throws SQLiteException {
		if (db == null || !db.isOpen()) {
			try {
				db = dbHelper.getWritableDatabase();
			} catch (SQLiteException ex) {
				Log.v("Open database exception caught", ex.getMessage());
				db = dbHelper.getReadableDatabase();
			}
		}
	}
	
	/**
	 * Empties the table, then sets its sqlite_sequence entry back to 0 so an AUTOINCREMENT key
	 * starts from 1 again. If the table has no sequence entry, the second statement changes
	 * nothing. The name is placed directly into both statements, so it must be a real table name.
	 */
	public void clearTable(String table) {
		this.open();
		String sql = "DELETE FROM " + table +";";
		this.db.execSQL(sql);
		sql = "Update sqlite_sequence SET seq=0 Where name='" + table + "'";
		this.db.execSQL(sql);
	}
	
	
	
	/**
	 * Writes one device row with SQLite's insert-or-replace, where a row clashing on a unique or
	 * primary key is removed and the new one is inserted. custom_name must not be null. Returns
	 * the new row id, or -1 when the write fails.
	 */
	public long insertOrReplaceBluetoothDevice(String custom_name, MeasureDevice info) {
		this.open();
		long id = -1;
		try{
			ContentValues values = new ContentValues();
			// A non-empty custom_name becomes the row key, so saving again under the same name
			// replaces that row; an empty one leaves _id to the table's own key rule.
			if (!custom_name.equals(""))
				values.put("_id", custom_name);
			values.put("name", info.getDeviceName());
			values.put("custom_name", info.getCustomName());
			values.put("mac", info.getDeviceMac());
			values.put("bp", info.getDeviceModuleBp());
			values.put("bg", info.getDeviceModuleBg());
			values.put("bo", info.getDeviceModuleBo());
			values.put("wt", info.getDeviceModuleWt());
			values.put("bf", info.getDeviceModuleBf());
			values.put("last_use", info.getLastUseTime());
			
			 id = db.replace("measure_device_info", null, values);
		} catch (SQLiteException ex) {
			ex.printStackTrace();
		}
		return id;
	}
	
	/**
	 * Returns the custom_name of the first row with this MAC, or an empty string when none matches
	 * or the query throws SQLiteException.
	 */
	public String getBluetoothDeviceCustomName(String mac) {
		this.open();
		String custom_name = "";
		String sql = "";
		Cursor c = null;
		try{
			sql = "SELECT custom_name FROM measure_device_info WHERE mac=?;";
			c = db.rawQuery(sql, new String[]{mac});
			if(c.moveToFirst())
				custom_name = c.getString(c.getColumnIndex("custom_name"));

		}catch(SQLiteException ex){
			ex.printStackTrace();
		}finally{
			if (c != null)
				c.close();
		}
		return custom_name;
	}
	
	/**
	 * The map always holds the keys custom_name and _id, filled from the first row for the MAC or
	 * set to empty strings when there is none. Unlike the method above, a query exception is not
	 * caught and reaches the caller.
	 */
	public HashMap<String, String> getBluetoothDeviceInfo(String mac) {
		this.open();
		HashMap<String, String> ret = null;
		Cursor c = null;
		try{
			// Empty strings for group by, having and order by are treated by the platform as
			// absent clauses.
			c = db.query("measure_device_info", new String[]{"custom_name", "_id"}, "mac=?", new String[]{mac}, "", "", "");
			if(c.moveToFirst()) {
				ret = new HashMap<String, String>();
				ret.put("custom_name", c.getString(c.getColumnIndex("custom_name")));
				ret.put("_id", c.getString(c.getColumnIndex("_id")));
			}
			else {
				ret = new HashMap<String, String>();
				ret.put("custom_name", "");
				ret.put("_id", "");
			}
		}finally{
			if (c != null)
				c.close();
		}
		return ret;
	}
	
	/**
	 * Maps module_type 0 to 4 onto the flag columns bp, bg, bo, wt and bf and returns the devices
	 * whose flag is 1, most recently used first. Any other value, such as 5 or -1, returns every
	 * device in the table's default order. Only name, custom name, MAC and last-use time are
	 * copied into each MeasureDevice. An empty list, not null, means no match.
	 */
	public ArrayList<MeasureDevice> getMatchBluetoothDevice(int module_type) {
		this.open();
		String module = "";
		switch (module_type) {
		case 0:
			module = "bp";
			break;
		case 1:
			module = "bg";
			break;
		case 2:
			module = "bo";
			break;
		case 3:
			module = "wt";
			break;
		case 4:
			module = "bf";
			break;
		}
		String sql = "";
		if (module.equals(""))
			sql = "SELECT * FROM measure_device_info";
		else
			sql = "SELECT * FROM measure_device_info WHERE " + module +"=1 ORDER BY last_use DESC ;";
		
		ArrayList<MeasureDevice> info = new ArrayList<MeasureDevice>();
		
		Cursor c = null;
		try{
			c = db.rawQuery(sql, new String[]{});
			if(c.moveToFirst()) {
				do{
					MeasureDevice d = new MeasureDevice();
					d.setCustomName(c.getString(c.getColumnIndex("custom_name")));
					d.setDeviceName(c.getString(c.getColumnIndex("name")));
					d.setDeviceMac(c.getString(c.getColumnIndex("mac")));
					d.setLastUseTime(c.getString(c.getColumnIndex("last_use")));
					
					info.add(d);
				}while(c.moveToNext());
			}
		}finally{
			if(c != null)
				c.close();
		}
		return info;
	}
	
	/**
	 * Left-pads a one-character string with a zero: "7" becomes "07", while "12" and "" come back
	 * unchanged. A null argument throws.
	 */
	public String get2Digit(String number) {
		if(number.length() == 1) return "0"+number;
		return number;
	}

	/**
	 * Keeps at most one glucose reading per account and time by deleting any row with that pair
	 * before the insert. The delete and the insert are separate statements, so if the insert fails
	 * after the delete, neither reading remains. Returns the new row id, or -1 on failure.
	 */
	public long insertBg(BloodGlucose data) {
		this.open();
		long id = -1;
		try{
			// The time is written into the SQL text, while the account is bound as a parameter.
			String sql = "DELETE FROM measure_bg WHERE account=? AND time=" + data.getTime();
			this.db.execSQL(sql, new Object[]{String.valueOf(data.getAccount())});
			
			ContentValues values = new ContentValues();
			values.put("account", data.getAccount());
			values.put("time", data.getTime());
			values.put("bg", data.getBg());
			values.put("unit", data.getUnit());

			id = db.insert("measure_bg", null, values);
		} catch (SQLiteException ex) {
			ex.printStackTrace();
		}
		return id;
	}
	
	/**
	 * Returns the seven newest readings for the account, newest first. Returns null when there are
	 * none or when any exception occurs.
	 */
	public ArrayList<BloodGlucose> getBgData(String account) {
		this.open();
		Cursor c = null;

		try {			
            String sql = "SELECT * FROM measure_bg WHERE account = ? " +
                    "ORDER BY time DESC LIMIT 0,7";
            System.out.println("sql = "+sql);
			c = db.rawQuery(sql, new String[]{account});

			if (!c.moveToFirst())
				return null;
			
            ArrayList<BloodGlucose> result = new ArrayList<BloodGlucose>();

			BloodGlucose tmp;

			do{
				tmp = new BloodGlucose();
				tmp.setAccount(c.getString(c.getColumnIndex("account")));
				tmp.setTime(c.getLong(c.getColumnIndex("time")));
				tmp.setBg(c.getFloat(c.getColumnIndex("bg")));
				tmp.setUnit(c.getString(c.getColumnIndex("unit")));

				result.add(tmp);
			} while (c.moveToNext());

			return result;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}

		return null;
	}

	
	/**
	 * Takes the newest seven readings whose time lies between start and end inclusive, then
	 * reverses them so the list runs oldest first. For example, with readings at times 1 to 10 all
	 * in range, the query yields 10 down to 4 and the list becomes 4, 5 up to 10. Returns null
	 * when none match or on any exception.
	 */
	public ArrayList<BloodGlucose> getBgData(String account, long start, long end) {
		this.open();
		Cursor c = null;

		try {
		
			// The limit rides on the order-by text because this call passes no separate limit
			// argument.
			c = db.query("measure_bg",null, "account=? AND time BETWEEN ? AND ?",new String[]{account,start+"",end+""  },null,null,"time DESC LIMIT 0,7");
			if (!c.moveToFirst())
				return null;

			ArrayList<BloodGlucose> result = new ArrayList<BloodGlucose>();

			BloodGlucose tmp;

			do{
				tmp = new BloodGlucose();
				tmp.setAccount(c.getString(c.getColumnIndex("account")));
				tmp.setTime(c.getLong(c.getColumnIndex("time")));
				tmp.setBg(c.getFloat(c.getColumnIndex("bg")));
				tmp.setUnit(c.getString(c.getColumnIndex("unit")));

				// Inserting at index 0 reverses the descending cursor order.
				result.add(0, tmp);
			} while (c.moveToNext());

			return result;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}

		return null;
	}
	
	/**
	 * Returns the time of the newest reading for the account, or -1 when there is none; query
	 * exceptions propagate.
	 */
	public long getBgLastDataTime(String account) {
		this.open();
		Cursor c = null;

		try {
		
			c = db.query("measure_bg",null, "account=?",new String[]{account},null,null,"time DESC LIMIT 1");
			if (!c.moveToFirst())
				return -1;
			return c.getLong(c.getColumnIndex("time"));
		} finally {
			if (c != null)
				c.close();
		}
	}
	
	
	/**
	 * Uses the same delete-then-insert pattern as the glucose insert, keyed on account and time
	 * but writing to for_demo_bp. Returns the new row id or -1.
	 */
	public long insertBp(BloodPressure bpData) {
		this.open();
		long id = -1;
		try{
			String sql = "DELETE FROM for_demo_bp WHERE account=?"
					 + " AND time=" + bpData.getTime();

			this.db.execSQL(sql, new Object[]{String.valueOf(bpData.getAccount())});
			
			ContentValues values = new ContentValues();
			values.put("account", bpData.getAccount());
			values.put("time", bpData.getTime());
			values.put("bps", bpData.getBps());
			values.put("bpd", bpData.getBpd());
			values.put("pulse", bpData.getPulse());

			id = db.insert("for_demo_bp", null, values);
		} catch (SQLiteException ex) {
			ex.printStackTrace();
		}
		return id;
	}


	/**
	 * Returns every pressure reading in the inclusive range, oldest first, with no count limit.
	 * Returns null when none match or on any exception.
	 */
	public ArrayList<BloodPressure> getBpData(String account, long start, long end) {
		this.open();
		Cursor c = null;

		String where = "account=? AND time BETWEEN ? AND ?";
		String orderBy = "time ASC";
		String[] args = new String[]{account,start+"",end+""};

		try {
			c = db.query("for_demo_bp",null,where,args,null,null,orderBy);
			if (!c.moveToFirst())
				return null;

			ArrayList<BloodPressure> result = new ArrayList<BloodPressure>();

			BloodPressure bpData;

			do{
				bpData = new BloodPressure();
				bpData.setAccount(c.getString(c.getColumnIndex("account")));
				bpData.setTime(c.getLong(c.getColumnIndex("time")));
				bpData.setBps(c.getInt(c.getColumnIndex("bps")));
				bpData.setBpd(c.getInt(c.getColumnIndex("bpd")));
				bpData.setPulse(c.getInt(c.getColumnIndex("pulse")));

				result.add(bpData);
			} while (c.moveToNext());

			return result;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}

		return null;
	}

	/**
	 * Returns the time of the newest pressure row for the account, or -1 when there is none.
	 */
	public long getBpLastDataTime(String account) {
		this.open();
		Cursor c = null;
		BloodPressure bpData;
		try {
		
			c = db.query("for_demo_bp",null, "account=?",new String[]{account},null,null,"time DESC LIMIT 1");
			if (!c.moveToFirst())
				return -1;
			
			bpData = new BloodPressure();
			bpData.setAccount(c.getString(c.getColumnIndex("account")));
			bpData.setTime(c.getLong(c.getColumnIndex("time")));
			bpData.setBps(c.getInt(c.getColumnIndex("bps")));
			bpData.setBpd(c.getInt(c.getColumnIndex("bpd")));
			bpData.setPulse(c.getInt(c.getColumnIndex("pulse")));
			return c.getLong(c.getColumnIndex("time"));
		} finally {
			if (c != null)
				c.close();
		}
	}

	/**
	 * Oxygen readings follow the same one-row-per-account-and-time rule as the other measurement
	 * inserts; returns the new row id or -1.
	 */
	public long insertBo(BloodOxygen data) {
		this.open();
		long id = -1;
		try{
			String sql = "DELETE FROM measure_bo WHERE account=? AND time=" + data.getTime();
			this.db.execSQL(sql, new Object[]{String.valueOf(data.getAccount())});
			
			ContentValues values = new ContentValues();
			values.put("account", data.getAccount());
			values.put("time", data.getTime());
			values.put("bo", data.getBo());
			values.put("pulse", data.getPulse());

			id = db.insert("measure_bo", null, values);
		} catch (SQLiteException ex) {
			ex.printStackTrace();
		}
		return id;
	}
	
	/**
	 * Returns all oxygen readings in the inclusive range, oldest first. Returns null when none
	 * match or on any exception.
	 */
	public ArrayList<BloodOxygen> getBoData(String account, long start, long end) {
		this.open();
		Cursor c = null;

		try {
		
			c = db.query("measure_bo", null, "account=? AND time BETWEEN ? AND ?",
					new String[]{account,start+"",end+""}, null, null, "time ASC");
			if (!c.moveToFirst())
				return null;

			ArrayList<BloodOxygen> result = new ArrayList<BloodOxygen>();

			BloodOxygen tmp;

			do{
				tmp = new BloodOxygen();
				tmp.setAccount(c.getString(c.getColumnIndex("account")));
				tmp.setTime(c.getLong(c.getColumnIndex("time")));
				tmp.setBo(c.getInt(c.getColumnIndex("bo")));
				tmp.setPulse(c.getInt(c.getColumnIndex("pulse")));

				result.add(tmp);
			} while (c.moveToNext());

			return result;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}

		return null;
	}

	/**
	 * Returns the newest oxygen time for the account, or -1 when there is none.
	 */
	public long getBoLastDataTime(String account) {
		this.open();
		Cursor c = null;

		try {
		
			c = db.query("measure_bo",null, "account=?",new String[]{account},null,null,"time DESC LIMIT 1");
			if (!c.moveToFirst())
				return -1;
			
			return c.getLong(c.getColumnIndex("time"));
		} finally {
			if (c != null)
				c.close();
		}
	}
	
	/**
	 * Replaces any weight row with the same account and time, taking the time from getTimeMill for
	 * both the delete and the insert. Returns the new row id or -1.
	 */
	public long insertWtFat(WeightFat data) {
		this.open();
		long id = -1;
		try{
			String sql = "DELETE FROM weight_fat WHERE account=?"
					 + " AND time=" + data.getTimeMill();
			this.db.execSQL(sql, new Object[]{String.valueOf(data.getAccount())});
			
			ContentValues values = new ContentValues();
			values.put("account", data.getAccount());
			values.put("bmi", data.getBmi());
			values.put("bmr", data.getBmr());
			values.put("fat", data.getFatRate());
			values.put("target_weight", data.getTarget_weight());
			values.put("time", data.getTimeMill());
			values.put("vat", data.getVat());
			values.put("weight", data.getWeight());

			id = db.insert("weight_fat", null, values);
		} catch (SQLiteException ex) {
			ex.printStackTrace();
		}
		return id;
	}
	

	/**
	 * Unlike the other range readers, it writes the bounds into the SQL text and binds only the
	 * account. Only SQLiteException is turned into null, so other exceptions propagate. Rows come
	 * oldest first with no limit.
	 */
	public ArrayList<WeightFat> getWtFatData(String account, long start, long end) {
		this.open();
		Cursor c = null;
		try{
			c = db.query("weight_fat", null, "account=? AND time BETWEEN "+start+" AND "+end,
					new String[]{account}, "", "", "time ASC;");
			
			if (!c.moveToFirst())
				return null;

			ArrayList<WeightFat> result = new ArrayList<WeightFat>();

			WeightFat weigh;

			do{
				weigh = new WeightFat();
				weigh.setTimeMill(c.getLong(c.getColumnIndex("time")));
				weigh.setAccount(c.getString(c.getColumnIndex("account")));
				weigh.setBmi(c.getFloat(c.getColumnIndex("bmi")));
				weigh.setBmr(c.getInt(c.getColumnIndex("bmr")));
				weigh.setFatRate(c.getFloat(c.getColumnIndex("fat")));
				weigh.setTarget_weight(c.getFloat(c.getColumnIndex("target_weight")));
				weigh.setVat(c.getInt(c.getColumnIndex("vat")));
				weigh.setWeight(c.getFloat(c.getColumnIndex("weight")));

				result.add(weigh);
			} while (c.moveToNext());

			return result;
		} catch (SQLiteException ex) {
			ex.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}

		return null;
	}

	/**
	 * Returns the newest weight time for the account, or -1 when there is none.
	 */
	public long getWtLastDataTime(String account) {
		this.open();
		Cursor c = null;
		try {
		
			c = db.query("weight_fat",null, "account=?",new String[]{account},null,null,"time DESC LIMIT 1");
			if (!c.moveToFirst())
				return -1;
			
			return c.getLong(c.getColumnIndex("time"));
		} finally {
			if (c != null)
				c.close();
		}
	}
	
	/**
	 * A pedometer row covers an interval, so it is replaced only when account, start and end all
	 * match. A record with the same start but a different end is kept alongside the old one.
	 * Returns the new row id or -1.
	 */
	public long insertPedometer(Pedometer pedData) {
		long id = -1;
		try {
			this.open();
			String sql = "DELETE FROM pedometer WHERE account=?"
					 + " AND time_start=" + pedData.getTimeMillStart() + " AND time_end=" + pedData.getTimeMillEnd();

			this.db.execSQL(sql, new Object[]{String.valueOf(pedData.getAccount())});
			
			ContentValues values = new ContentValues();
			values.put("account", pedData.getAccount());
			values.put("time_start", pedData.getTimeMillStart());
			values.put("time_end", pedData.getTimeMillEnd());
			values.put("step", pedData.getStep());
			values.put("dist", pedData.getDist());
			values.put("cal", pedData.getCalo());
			
			id = db.insert("pedometer", null, values);
		} catch (SQLiteException ex) {
			ex.printStackTrace();
		}
		return id;
	}
	
	/**
	 * Returns pedometer rows whose start time falls in the inclusive range, ordered by end time
	 * ascending. Returns null when none match or on any exception, which is only printed.
	 */
	public ArrayList<Pedometer> getPedometerData(String account, String date, long start, long end){
		this.open();
		Cursor c = null;

		try {
		
			c = db.query("pedometer",null, "account=? AND time_start BETWEEN ? AND ?",
					new String[]{account,start+"",end+""},null,null,"time_end ASC");
			if (!c.moveToFirst())
				return null;

			ArrayList<Pedometer> result = new ArrayList<Pedometer>();

			Pedometer pedData;

			do{
				pedData = new Pedometer();
				pedData.setAccount(c.getString(c.getColumnIndex("account")));
				pedData.setTimeMillStart(c.getLong(c.getColumnIndex("time_start")));
				pedData.setTimeMillEnd(c.getLong(c.getColumnIndex("time_end")));
				pedData.setStep(c.getInt(c.getColumnIndex("step")));
				pedData.setDist(c.getInt(c.getColumnIndex("dist")));
				pedData.setCalo(c.getInt(c.getColumnIndex("cal")));

				result.add(pedData);
			} while (c.moveToNext());

			return result;
		} catch (Exception ex) {
			System.out.println(ex);
		} finally {
			if (c != null)
				c.close();
		}

		return null;
	}
	
	/**
	 * Delegates to getPedometerData and returns its list, or null when that list is null or empty.
	 */
	public ArrayList<Pedometer> getPedometerDaySumData(String account, long start, long end){
		ArrayList<Pedometer> data = getPedometerData(account, account, start, end);
		if (data == null || data.size() <= 0) {
			return null;
		}
			
		return data;
	}
	
	/**
	 * Picks the row with the latest start time but returns that row's end time, or -1 when the
	 * account has no pedometer rows.
	 */
	public long getPedometerLastDataTime(String account) {
		this.open();
		Cursor c = null;

		try {
		
			c = db.query("pedometer",null, "account=?",new String[]{account},null,null,"time_start DESC LIMIT 1");
			if (!c.moveToFirst())
				return -1;
			
			return c.getLong(c.getColumnIndex("time_end"));
		} finally {
			if (c != null)
				c.close();
		}
	}

	/**
	 * Finds the latest-starting pedometer row and returns every row whose start lies in the seven
	 * days ending at that row's end time. For an end of 1,000,000,000,000 ms, the window starts at
	 * 999,395,200,000 ms. Returns null when the account has no rows. The first cursor stays open
	 * until the nested query returns and is closed in the finally block.
	 */
	public ArrayList<Pedometer> getPedometerDaySumLastWeekData(String account){
		this.open();
		Cursor c = null;

		try {
		
			c = db.query("pedometer",null, "account=?",new String[]{account},null,null,"time_start DESC LIMIT 1");
			if (!c.moveToFirst())
				return null;
			
			long end_mill = c.getLong(c.getColumnIndex("time_end"));
			// seven days in milliseconds
			long start_mill = end_mill - 604800000L;
			
			return getPedometerDaySumData(account, start_mill, end_mill);
		} finally {
			if (c != null)
				c.close();
		}
	}
	
	/**
	 * Inserts the login account data unless the same account and data are already stored.
	 * 
	 * @return the new row id, or -1 if nothing was inserted
	 */
	public long insertLoginAccountData(String AccountId, String Name, String Phone, String TimeStamp, String AccountData) {
		// The duplicate check compares only account and data. A login whose name, phone or
		// timestamp changed, but whose account and data match, is therefore not stored again. A
		// result of -1 means either already present or failed.
		long insertStatus = -1;
		try {
			this.open();
			String sql = "SELECT user_account FROM loginUser WHERE user_account=?"
					+ " AND data=?";
			Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(AccountId), String.valueOf(AccountData)});
			if (!cursor.moveToFirst()) {
				ContentValues newTaskValue = new ContentValues();
				newTaskValue.put("user_account", AccountId);
				newTaskValue.put("user_name", Name);
				newTaskValue.put("user_phone", Phone);
				newTaskValue.put("timestamp", TimeStamp);
				newTaskValue.put("data", AccountData);
				insertStatus = db.insert("loginUser", null, newTaskValue);
			}
		} catch (SQLiteException ex) {
			Log.v("Insert into database exception caught", ex.getMessage());
		}

		return insertStatus;
	}

	/**
	 * Returns the last stored login account, or null if there is none.
	 */
	public HashMap<String, String> getLoginAccountData() {
		// Reads the row that comes last in the unordered query over the whole table and returns
		// its five columns. Returns null when the table is empty or the query fails.
		Cursor c  = null;
		HashMap<String, String> ret = null;
		try {
			this.open();
			String sql = "SELECT * FROM loginUser";
			c = db.rawQuery(sql, null);

			if (c.moveToLast()) {
				ret = new HashMap<String, String>();
				ret.put("user_account", c.getString(c.getColumnIndex("user_account")));
				ret.put("timestamp", c.getString(c.getColumnIndex("timestamp")));
				ret.put("user_name", c.getString(c.getColumnIndex("user_name")));
				ret.put("user_phone", c.getString(c.getColumnIndex("user_phone")));
				ret.put("data", c.getString(c.getColumnIndex("data")));
				return ret;
			}

		} catch (SQLiteException ex) {
			Log.v("Insert into database exception caught", ex.getMessage());
		} finally {
			if (c != null)
				c.close();
		}

		return ret;
	}
	
	/**
	 * Inserts without checking for an existing row, so two calls for the same account store two
	 * rows. The access token goes into the data column and the permission into pw. Returns the new
	 * row id, or -1 on failure.
	 */
	public long insertCareTargetData(String userAccount, String account, String name, 
			String phone, String timeStamp, String accessToken, int permission) {
		this.open();
		long id = -1;
		try {
			ContentValues newTaskValue = new ContentValues();
			newTaskValue.put("user_account", userAccount);
			newTaskValue.put("account", account);
			newTaskValue.put("name", name);
			newTaskValue.put("phone", phone);
			newTaskValue.put("timestamp", timeStamp);
			newTaskValue.put("data", accessToken);
			newTaskValue.put("pw", permission);
			id = db.insert("careTarget", null, newTaskValue);
		} catch (SQLiteException ex) {
			Log.v("Insert into database exception caught", ex.getMessage());
		}

		return id;
	}
	
	/**
	 * Changes name and phone on every care-target row with this account and returns how many rows
	 * changed, 0 when none match. Exceptions are not caught.
	 */
	public int UpdateUserInfo(String acc, String name, String number) {
		this.open();
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		cv.put("phone", number);
		
		String[] args = {acc};
		return db.update("careTarget",cv, "account=?", args);
	}
	
	/**
	 * Returns a cursor over all care targets
	 * */
	public Cursor getAllCareTargetData() {
		// The caller owns the returned cursor and must close it.
		this.open();
		Cursor c = db.query("careTarget", null, null, null, null, null, null);
		return c;
	}

	/**
	 * Retrieving target data
	 * */
	public Cursor getCareTargetData(String acc) {
		// Returns an open cursor over all care targets with this account; the caller must close
		// it.
		this.open();
		String sql = "SELECT * FROM careTarget WHERE account=?";
		Cursor c = db.rawQuery(sql, new String[]{acc});
		return c;
	}
	
	/**
	 * On a fresh cursor, moveToNext moves to the first row, so the result is true when at least
	 * one care target has the account.
	 */
	public boolean checkIfUserExist(String account) {
		this.open();
		String sql = "SELECT * FROM careTarget WHERE account=?";
		boolean flag = false;
		Cursor c = db.rawQuery(sql, new String[]{account});
		if(c.moveToNext())
			flag = true;
		
		c.close();
		
		return flag;
		
	}
	
	/**
	 * Returns the name of the care target with the given row id, or an empty string
	 * */
	public String getNameFromId(long id) {
		// Looks the row up by id, with the id bound as its decimal text.
		String ret = "";
		String[] columns = {"name"};
		String selection = "_id=?";
		String[] selectionArgs = {""+id};
		this.open();
		Cursor c = db.query("careTarget", columns, selection, selectionArgs, null, null, null);
		if(c.moveToNext()) {
			ret = c.getString(c.getColumnIndex("name"));
		}
		
		c.close();
		return ret;
	}
	
	/**
	 * Delete the care targets of the given account
	 * */
	public void deleteFromAccount(String acc) {
		this.open();
		db.delete("careTarget", "account=?", new String[] {String.valueOf(acc)});
	}
	
	/**
	 * Removes the care target with this row id; nothing happens when no row has that id.
	 */
	public void deleteFromId(long id) {
		this.open();
		db.delete("careTarget", "_id=?", new String[] {String.valueOf(id)});
	}
	
	
	/**
	 * Keeps one sync row per account and update type by deleting the existing one first. The start
	 * time is stored in time_end and the end time in time_start. getUpdateData reads them back
	 * with the same crossing, so the values round-trip unchanged. Returns the new row id or -1.
	 */
	public long insertUpdateData(UpdateData data) {
		this.open();
		long id = -1;
		try{
			deleteUpdateData(data);
			
			ContentValues values = new ContentValues();
			values.put("user_account", data.getUser_account());
			values.put("account", data.getAccount());
			values.put("time_stamp", data.getTime_stamp());
			values.put("uuid", data.getUuid());
			values.put("type", data.getUpdate_type());
			values.put("time_end", data.getStart_time_mill());
			values.put("time_start", data.getEnd_time_mill());

			id = db.insert("bg_update", null, values);
		} catch (SQLiteException ex) {
			ex.printStackTrace();
		}
		return id;
	}
	
	/**
	 * Deletes by account and type only, whatever the user account, and returns the number of rows
	 * removed.
	 */
	public long deleteUpdateData(UpdateData data) {
		this.open();
		return db.delete("bg_update", "account=?"
				 + " AND type=" + data.getUpdate_type(), new String[]{String.valueOf(data.getAccount())});
	}
	
	/**
	 * Returns every sync row in the table's default order, or null when the table is empty;
	 * exceptions propagate.
	 */
	public ArrayList<UpdateData> getUpdateData() {
		this.open();
		Cursor c = null;

		try{
			c = db.query("bg_update", null, "", null, null, null, "");
			if (!c.moveToFirst())
				return null;

			ArrayList<UpdateData> result = new ArrayList<UpdateData>();

			UpdateData data;

			do{
				data = new UpdateData();
				data.setUser_account(c.getString(c.getColumnIndex("user_account")));
				data.setAccount(c.getString(c.getColumnIndex("account")));
				data.setHash(c.getString(c.getColumnIndex("hash")));
				data.setTime_stamp(c.getString(c.getColumnIndex("time_stamp")));
				data.setUuid(c.getString(c.getColumnIndex("uuid")));
				data.setUpdate_type(c.getInt(c.getColumnIndex("type")));
				data.setStart_time_mill(c.getLong(c.getColumnIndex("time_end")));
				data.setEnd_time_mill(c.getLong(c.getColumnIndex("time_start")));
				
				result.add(data);
			} while (c.moveToNext());

			return result;
		} finally {
			if (c != null)
				c.close();
		}
	}
	
	/**
	 * A message is identified by user account, flag, source account and message time. When such a
	 * row exists, its id is returned, and if isLanguageChange is true only its title and content
	 * are overwritten. Otherwise a new row is inserted and its id returned, or -1 on failure.
	 */
	public long insertMsgSafeData(MessageSafe data, boolean isLanguageChange) {
		this.open();
		long id = -1;
		try{
			//an already stored message is not inserted again, only its language may be updated
			id = this.getMsgSafeRow(data);
			// getMsgSafeRow returns -1 when no row matches, so only a positive row id counts as a
			// match.
			if(id > 0){
				if(isLanguageChange){
					this.updateMsgSafeLanguage(data, id);
				}
				return id;
			}
			
		
			ContentValues values = new ContentValues();
			values.put("user_account", data.getUserAccount());
			values.put("source_acc", data.getSourceAccount());
			values.put("service", data.getService());
			values.put("msg_time", data.getMsgTimeMill());
			values.put("date_time", data.getTimeMill());
			values.put("server_time", data.getServerTime());
			values.put("watch_time", data.getWatchTime());
			values.put("flag", data.getFlag());
			values.put("is_read", data.getIsRead());
			values.put("title", data.getTitle());
			values.put("content", data.getContent());
			values.put("longi", data.getLongitude());
			values.put("lati", data.getLatitude());
			values.put("note", data.getNote());
			values.put("radius", data.getStation_radius());
			values.put("address", data.getAddress());
			values.put("location_type", data.getLocationType());

			id = db.insert("msg_safe", null, values);
		} catch (SQLiteException ex) {
			ex.printStackTrace();
		}
		return id;
	}
	
	/**
	 * Runs on the current handle without calling open, so the caller must have opened it first, as
	 * insertMsgSafeData does.
	 */
	public void updateMsgSafeLanguage(MessageSafe data, long id){
		db.execSQL("update msg_safe set title = ?,content = ? where _id = ?",
				new Object[]{String.valueOf(data.getTitle()), String.valueOf(data.getContent()), id});
	}
	
	/**
	 * A row id of 0 marks a message not loaded from the table, so nothing is written and -1 is
	 * returned. Otherwise every column is overwritten, and the result is updateRow's count.
	 */
	public long updateMsgSafe(MessageSafe data) {
		long ret = -1;
		if(data.getRowId() == 0)
			return -1;
		ContentValues values = new ContentValues();
		values.put("is_read", data.getIsRead());
		values.put("user_account", data.getUserAccount());
		values.put("source_acc", data.getSourceAccount());
		values.put("service", data.getService());
		values.put("msg_time", data.getMsgTimeMill());
		values.put("date_time", data.getTimeMill());
		values.put("server_time", data.getServerTime());
		values.put("watch_time", data.getWatchTime());
		values.put("flag", data.getFlag());
		values.put("is_read", data.getIsRead());
		values.put("title", data.getTitle());
		values.put("content", data.getContent());
		values.put("longi", data.getLongitude());
		values.put("lati", data.getLatitude());
		values.put("note", data.getNote());
		values.put("radius", data.getStation_radius());
		values.put("address", data.getAddress());
		values.put("location_type", data.getLocationType());

		ret = updateRow(data.getRowId(), "msg_safe", values);
		return ret;
	}
	
	/**
	 * Returns how many rows were updated, 0 when no row has that id, or -1 when SQLite throws.
	 */
	public long updateRow(long rowId, String table, ContentValues values) {
		this.open();
		long id = -1;
		try{
			id = db.update(table, values, "_id=" + rowId, null);
		} catch (SQLiteException ex) {
			ex.printStackTrace();
		}
		
		return id;
	}
	
	/**
	 * Does not call open, so it relies on the handle already being open. Returns the _id of the
	 * first row matching the four identifying columns, or -1.
	 */
	public long getMsgSafeRow(MessageSafe data) {
		Cursor c = null;
		try{
			c = db.query("msg_safe", null, "user_account=?"
					+ " AND flag=?"
					+ " AND source_acc=?"
					+ " AND msg_time=" + data.getMsgTimeMill(),
					new String[]{String.valueOf(data.getUserAccount()), String.valueOf(data.getFlag()),
							String.valueOf(data.getSourceAccount())}, null, null, null);
			if (!c.moveToFirst())
				return -1;
			long id = c.getLong(c.getColumnIndex("_id"));
			return id;
		}finally{
			if (c != null)
				c.close();
		}
	}
	
	/**
	 * Deletes with the same four-column match that getMsgSafeRow uses and returns the number of
	 * rows removed.
	 */
	public long deleteMsgSafeData(MessageSafe data) {
		this.open();
		return db.delete("msg_safe", "user_account=?"
				+ " AND flag=?"
				+ " AND source_acc=?"
				+ " AND msg_time=" + data.getMsgTimeMill()
				, new String[]{String.valueOf(data.getUserAccount()), String.valueOf(data.getFlag()),
						String.valueOf(data.getSourceAccount())});
	}
	
	/**
	 * With isBefore true, returns up to recordNum messages at or before startTime, newest first;
	 * otherwise up to recordNum at or after it, oldest first. For times 100, 200 and 300 with
	 * startTime 200 and recordNum 2, the first case gives 200, 100 and the second gives 200, 300.
	 * Returns null when none match; exceptions propagate.
	 */
	public ArrayList<MessageSafe> getMsgSafeData(String account, long startTime, boolean isBefore, int recordNum) {
		this.open();

		Cursor c = null;

		try{
			if(isBefore) {
				c = db.query("msg_safe", null, "user_account=? AND msg_time <= " + startTime, 
						new String[]{account}, null, null, "msg_time DESC LIMIT " + recordNum);
			} else {
				c = db.query("msg_safe", null, "user_account=? AND msg_time >= " + startTime, 
						new String[]{account}, null, null, "msg_time ASC LIMIT " + recordNum);
			}
			if (!c.moveToFirst())
				return null;

			ArrayList<MessageSafe> result = new ArrayList<MessageSafe>();

			MessageSafe service;
			do{
				service = new MessageSafe();
				service.setRowId(c.getLong(c.getColumnIndex("_id")));
				service.setUserAccount(c.getString(c.getColumnIndex("user_account")));
				service.setSourceAccount(c.getString(c.getColumnIndex("source_acc")));
				service.setService(c.getString(c.getColumnIndex("service")));
				service.setTitle(c.getString(c.getColumnIndex("title")));
				service.setContent(c.getString(c.getColumnIndex("content")));
				service.setMsgTimeMill(c.getLong(c.getColumnIndex("msg_time")));
				service.setTimeMill(c.getLong(c.getColumnIndex("date_time")));
				service.setWatchTime(c.getLong(c.getColumnIndex("watch_time")));
				service.setServerTime(c.getLong(c.getColumnIndex("server_time")));
				service.setLongitude(c.getString(c.getColumnIndex("longi")));
				service.setLatitude(c.getString(c.getColumnIndex("lati")));
				service.setFlag(c.getString(c.getColumnIndex("flag")));
				service.setNote(c.getString(c.getColumnIndex("note")));
				service.setStation_radius(c.getString(c.getColumnIndex("radius")));
				service.setIsRead(c.getString(c.getColumnIndex("is_read")));
				service.setAddress(c.getString(c.getColumnIndex("address")));
				service.setLocationType(c.getString(c.getColumnIndex("location_type")));
				
				result.add(service);
			} while (c.moveToNext());

			return result;
		} finally {
			if (c != null)
				c.close();
		}
	}
	
	/**
	 * Counts the account's safety messages whose is_read value is the text '1'.
	 */
	public long getMsgSafeDataUnreadCount(String account, long startTime) {
		this.open();
		Cursor c = null;
		try{
			
			c = db.query("msg_safe",null,"user_account=? AND is_read='1'", new String[]{account}, null, null, "");
			return c.getCount();

		} finally {
			if (c != null)
				c.close();
		}
	}
	
	/**
	 * System messages are identified by user account and log id. An existing row's id is returned
	 * without changes; otherwise the new row's id is returned, or -1.
	 */
	public long insertMsgSystemData(MessageSystem data) {
		this.open();
		long id = -1;
		try{
			//if the msg_system data is already stored, do nothing.
			id = this.getMsgSystemRow(data);
			if(id > 0){
				return id;
			}
			
		
			ContentValues values = new ContentValues();
			values.put("log_id", data.getLogId());
			values.put("user_account", data.getUserAccount());
			values.put("editor", data.getEditor());
			values.put("edited", data.getEdited());
			values.put("edited_n", data.getEditedName());
			values.put("editor_n", data.getEditorName());
			values.put("edit_time", data.getEdit_time());
			values.put("action", data.getEdit_action());
			values.put("edit_detail", data.getEdit_detail());
			values.put("function", data.getEdit_function());
			values.put("is_read", data.getIsRead());

			
			id = db.insert("msg_system", null, values);
		} catch (SQLiteException ex) {
			ex.printStackTrace();
		}
		return id;
	}
	
	/**
	 * Follows the same rule as updateMsgSafe: row id 0 returns -1 without writing, and otherwise
	 * all columns are overwritten through updateRow.
	 */
	public long updateMsgSystem(MessageSystem data) {
		long ret = -1;
		if(data.getRowId() == 0)
			return -1;
		ContentValues values = new ContentValues();
		values.put("log_id", data.getLogId());
		values.put("user_account", data.getUserAccount());
		values.put("editor", data.getEditor());
		values.put("edited", data.getEdited());
		values.put("edited_n", data.getEditedName());
		values.put("editor_n", data.getEditorName());
		values.put("edit_time", data.getEdit_time());
		values.put("action", data.getEdit_action());
		values.put("edit_detail", data.getEdit_detail());
		values.put("function", data.getEdit_function());
		values.put("is_read", data.getIsRead());
		
		ret = updateRow(data.getRowId(), "msg_system", values);
		return ret;
	}
	
	/**
	 * Like getMsgSafeRow, it needs an already open handle; returns the matching _id or -1.
	 */
	public long getMsgSystemRow(MessageSystem data) {
		Cursor c = null;
		try{
			c = db.query("msg_system", null, "user_account=? AND log_id=?",
					new String[]{String.valueOf(data.getUserAccount()), String.valueOf(data.getLogId())},
					null, null, null);
			if (!c.moveToFirst())
				return -1;
			return c.getLong(c.getColumnIndex("_id"));
		}finally{
			if (c != null)
				c.close();
		}
	}
	
	/**
	 * Returns the number of rows removed for the account and log id.
	 */
	public long deleteMsgSystemData(MessageSystem data) {
		this.open();
		return db.delete("msg_system", "user_account=? AND log_id=?",
				new String[]{String.valueOf(data.getUserAccount()), String.valueOf(data.getLogId())});
	}
	
	/**
	 * A column missing from the cursor gives index -1, and reading that index throws, so the name
	 * must be one of the selected columns.
	 */
	private long getCursorLong(Cursor c, String columnName) {
		return c.getLong(c.getColumnIndex(columnName));
	}
	
	private String getCursorString(Cursor c, String columnName) {
		return c.getString(c.getColumnIndex(columnName));
	}
	
	/**
	 * A startTime of -1 returns the newest recordNum messages regardless of time. Any other value
	 * pages by edit_time like getMsgSafeData: at or before startTime newest first, or at or after
	 * it oldest first. Returns null when none match.
	 */
	public ArrayList<MessageSystem> getMsgSystemData(String account, 
			long startTime, boolean isBefore, int recordNum) {
		this.open();

		Cursor c = null;

		try{
			if(startTime == -1) {
				c = db.query("msg_system", null, "user_account=?",
						new String[]{account}, null, null, "edit_time DESC LIMIT " + recordNum);
			}
			else if(isBefore) {
				c = db.query("msg_system", null, "user_account=? AND edit_time <= " + startTime, 
						new String[]{account}, null, null, "edit_time DESC LIMIT " + recordNum);
			} else {
				c = db.query("msg_system", null, "user_account=? AND edit_time >= " + startTime, 
						new String[]{account}, null, null, "edit_time ASC LIMIT " + recordNum);
			}
			if (!c.moveToFirst())
				return null;

			ArrayList<MessageSystem> result = new ArrayList<MessageSystem>();

			MessageSystem service;
			do{
				service = new MessageSystem();
				service.setRowId(getCursorLong(c, "_id"));
				service.setLogId(getCursorString(c, "log_id"));
				service.setUserAccount(getCursorString(c, "user_account"));
				service.setEditor(getCursorString(c, "editor"));
				service.setEdited(getCursorString(c, "edited"));
				service.setEditorName(getCursorString(c, "editor_n"));
				service.setEditedName(getCursorString(c, "edited_n"));
				service.setEdit_time(getCursorLong(c, "edit_time"));
				service.setEdit_function(getCursorString(c, "function"));
				service.setEdit_action(getCursorString(c, "action"));
				service.setEdit_detail(getCursorString(c, "edit_detail"));
				service.setIsRead(getCursorString(c, "is_read"));
				result.add(service);
			} while (c.moveToNext());

			return result;
		} finally {
			if (c != null)
				c.close();
		}
	}
	
	/**
	 * Counts the account's system messages whose is_read value is the text '1'.
	 */
	public long getMsgSystemDataUnreadCount(String account, long startTime) {
		this.open();
		Cursor c = null;
		try{
			
			c = db.query("msg_system",null,"user_account=? AND is_read='1'", new String[]{account}, null, null, "");
			return c.getCount();

		} finally {
			if (c != null)
				c.close();
		}
	}
	
	//insert the message data into db, but if there is already having same data, return Id.
	public long insertMsgPersonData(MessagePerson data) {
		// Identity is title, service, recipient and time. Any exception other than SQLiteException
		// also yields -1, without being printed.
		this.open();
		long id = -1;
		try{
			id = getMsgPersonRow(data);
			if(id > 0)
				return id;
			else{
				ContentValues values = new ContentValues();
				values.put("service", data.getService());
				values.put("source_account", data.getSourceAccount());
				values.put("tousername", data.getToUserName());
				values.put("touser", data.getToUser());
				values.put("title", data.getTitle());
				values.put("content", data.getContent());
				values.put("time", data.getTime());
				values.put("viewstatus", data.getViewStatus());
				id = db.insert("msg_person", null, values);
			}

		} catch (SQLiteException ex) {
			ex.printStackTrace();
		} catch (Exception ex){
			id = -1;
		}
		return id;
	}
	
	/**
	 * A row id of 0 returns -1; otherwise every column is overwritten through updateRow.
	 */
	public long updateMsgPerson(MessagePerson data) {
		long ret = -1;
		if(data.getRowId() == 0)
			return -1;
		ContentValues values = new ContentValues();
		values.put("service", data.getService());
		values.put("source_account", data.getSourceAccount());
		values.put("tousername", data.getToUserName());
		values.put("touser", data.getToUser());
		values.put("title", data.getTitle());
		values.put("content", data.getContent());
		values.put("time", data.getTime());
		values.put("viewstatus", data.getViewStatus());
		ret = updateRow(data.getRowId(), "msg_person", values);
		return ret;
	}
	
	/**
	 * Returns the first matching _id, or -1 when none matches; the handle must already be open.
	 */
	public long getMsgPersonRow(MessagePerson data) {
		Cursor c = null;
		try{
			c = db.query("msg_person", null, "title=? AND service=? AND touser=? AND time=?",
					new String[]{String.valueOf(data.getTitle()), String.valueOf(data.getService()),
							String.valueOf(data.getToUser()), String.valueOf(data.getTime())},
					null, null, null);
			if (!c.moveToFirst())
				return -1;
			
			long id = c.getLong(c.getColumnIndex("_id"));
			return id;
		}finally{
			if (c != null)
				c.close();
		}
	}
	
	/**
	 * Removes rows matching the same four columns that getMsgPersonRow uses and returns the count
	 * removed.
	 */
	public long deleteMsgPersonData(MessagePerson data) {
		this.open();
		return db.delete("msg_person", "title=? AND service=? AND touser=? AND time=?",
				new String[]{String.valueOf(data.getTitle()), String.valueOf(data.getService()),
						String.valueOf(data.getToUser()), String.valueOf(data.getTime())});
		
	}
	
	/**
	 * Pages messages addressed to the account, selected through the touser column, by time in the
	 * same way as getMsgSafeData. Returns null when none match.
	 */
	public ArrayList<MessagePerson> getMsgPersonData(String account, long startTime, boolean isBefore, int recordNum) {
		this.open();

		Cursor c = null;

		try{
			if(isBefore) {
				c = db.query("msg_person", null, "touser=? AND time <= " + startTime, 
						new String[]{account}, null, null, "time DESC LIMIT " + recordNum);
			} else {
				c = db.query("msg_person", null, "touser=? AND time >= " + startTime, 
						new String[]{account}, null, null, "time ASC LIMIT " + recordNum);
			}
			if (!c.moveToFirst())
				return null;

			ArrayList<MessagePerson> result = new ArrayList<MessagePerson>();

			MessagePerson service;
			do{
				service = new MessagePerson();
				service.setRowId(getCursorLong(c, "_id"));
				service.setService(getCursorString(c, "service"));
				service.setSourceAccount(getCursorString(c, "source_account"));
				service.setToUserName(getCursorString(c, "tousername"));
				service.setToUser(getCursorString(c, "touser"));
				service.setTitle(getCursorString(c, "title"));
				service.setContent(getCursorString(c, "content"));
				service.setViewStatus(getCursorString(c, "viewstatus"));
				service.setTime(getCursorLong(c, "time"));
				
				result.add(service);
			} while (c.moveToNext());

			return result;
		} finally {
			if (c != null)
				c.close();
		}
	}
	
	/**
	 * Counts messages to the account whose viewstatus is '1'; the time ordering does not change
	 * the count.
	 */
	public long getMsgPersonDataUnreadCount(String account, long startTime) {
		this.open();
		Cursor c = null;
		try{
			
			c = db.query("msg_person",null,"touser=? AND viewstatus='1'", new String[]{account}, null, null, "time");
			return c.getCount();

		} finally {
			if (c != null)
				c.close();
		}
	}
	
}
