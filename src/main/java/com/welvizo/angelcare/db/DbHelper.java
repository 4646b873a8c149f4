/*
 * Builds and migrates the app's SQLite schema through SQLiteOpenHelper. onCreate issues "create
 * table if not exists" for twelve tables holding users, care targets, devices, measurements,
 * update records and messages. onUpgrade drops or alters tables by version range and then calls
 * onCreate. As a result, any dropped table is rebuilt empty with its current columns, while
 * untouched tables keep their rows. The database name, cursor factory and version all come from
 * the caller.
 */
package com.welvizo.angelcare.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DbHelper extends SQLiteOpenHelper {
	

	/**
	 * All arguments go straight to SQLiteOpenHelper. The version passed here decides whether
	 * onCreate or onUpgrade runs when the database is opened.
	 */
	public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) 
	{
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// On a fresh create, pw defaults to -1, while the upgrade alter adds it with default 0.
		// The value a row gets therefore depends on how the table came to exist.
		db.execSQL("create table if not exists careTarget (_id integer primary key autoincrement, user_account text not null, account text not null, name text not null, phone text not null, timestamp text not null, data text not null, pw integer not null default -1);");

        // Each module flag column defaults to 0 when an insert omits it. last_use has no default,
        // so every insert must supply it.
        db.execSQL("create table if not exists measure_device_info " +
                "(" +
                "_id integer primary key autoincrement" +
                ", name text not null" +
                ", custom_name text not null" +
                ", mac text not null" +
                ", bp int default 0" +
                ", bg int default 0" +
                ",bo int default 0" +
                ",wt int default 0" +
                ",bf int default 0" +
                ",last_use datetime not null" +
                ");");
		
		db.execSQL("create table if not exists loginUser (_id integer primary key autoincrement, user_account text not null, user_password text not null, user_name text not null, user_phone text not null, timestamp text not null, data text not null );");

        // Start and end times are integer columns, unlike the text timestamp columns of careTarget
        // and loginUser.
        db.execSQL("create table if not exists pedometer " +
                "(" +
                "_id integer primary key autoincrement" +
                ", account text not null" +
                ", time_start integer not null" +
                ", time_end integer not null" +
                ", step integer not null" +
                ", dist integer not null" +
                ", cal integer not null" +
                ");");

        db.execSQL("create table if not exists for_demo_bp " +
                "(" +
                "_id integer primary key autoincrement" +
                ", account text not null" +
                ", time integer not null" +
                ", bps integer not null" +
                ", bpd integer not null" +
                ", pulse integer not null" +
                ");");

        // unit is the only nullable column here. Inserts that omit it, and rows that existed
        // before the version-14 alter, hold null in unit.
        db.execSQL("create table if not exists measure_bg " +
                "(" +
                "_id integer primary key autoincrement" +
                ", account text not null" +
                ", time integer not null" +
                ", bg integer not null" +
                ", unit text" +
                ");");

        db.execSQL("create table if not exists measure_bo " +
                "(" +
                "_id integer primary key autoincrement" +
                ", account text not null" +
                ", time integer not null" +
                ", bo integer not null" +
                ", pulse integer not null" +
                ");");

        // Every measurement column is integer and not null with no default, so an insert must
        // supply all eight values besides _id.
        db.execSQL("create table if not exists weight_fat " +
                "(" +
                "_id integer primary key autoincrement" +
                ", account text not null" +
                ",time integer not null" +
                ", fat integer not null" +
                ", bmi integer not null" +
                ", vat integer not null" +
                ", bmr integer not null" +
                ", weight integer not null" +
                ", target_weight integer not null" +
                ");");

        // bg_update is dropped at version 6 and rebuilt here. Its time_start and time_end are
        // required integers while time_stamp is text.
        db.execSQL("create table if not exists bg_update (_id integer primary key autoincrement, user_account text not null,account text not null, hash text not null, time_stamp text not null, uuid text not null, type integer not null,time_end integer not null,time_start integer not null);");

        //msg_safe
        db.execSQL("create table if not exists msg_safe " +
                "(" +
                "_id integer primary key autoincrement" +
                ", user_account text not null" +
                ", service text not null" +
                ", source_acc text not null" +
                ", title text not null" +
                ", content text not null" +
                ", flag text not null" +
                ", longi text not null" +
                ", lati text not null" +
                ", note text not null" +
                ", radius text not null" +
                ", address text not null" +
                ", location_type text not null" +
                ", date_time integer not null" +
                ", msg_time integer not null" +
                ", watch_time integer not null" +
                ", server_time integer not null" +
                ", is_read text not null" +
                ");");

        //msg_system

        db.execSQL("create table if not exists msg_system " +
                "(" +
                "_id integer primary key autoincrement" +
                ", user_account text not null" +
                ", log_id text not null" +
                ", editor text not null" +
                ", edited text not null" +
                ", editor_n text not null" +
                ", edited_n text not null" +
                ", function text not null" +
                ", action text not null" +
                ", edit_time integer not null" +
                ", edit_detail text not null" +
                ", is_read text not null" +
                ");");

        //msg_person
        db.execSQL("create table if not exists msg_person " +
                "(" +
                "_id integer primary key autoincrement" +
                ", service text not null" +
                ", source_account text not null" +

                ", tousername text not null" +
                ", touser text not null" +

                ", title text not null" +
                ", content text not null" +
                ", viewstatus text not null" +
                ", time integer not null" +
                ");");
	}

	/**
	 * Each branch runs when its version lies above oldVersion and at or below newVersion, so a
	 * jump across several versions runs every intermediate step in order.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // These six tables are dropped without copying their data, so their rows are lost.
        // onCreate at the end recreates them empty.
        if( oldVersion < 3 && newVersion >= 3 )
        {
            db.execSQL("drop table if exists for_demo_bp");
            db.execSQL("drop table if exists pedometer");
            db.execSQL("drop table if exists weight_fat");
            db.execSQL("drop table if exists loginUser");
            db.execSQL("drop table if exists measure_device_info");
            db.execSQL("drop table if exists careTarget");
        }
        // bg_update loses its rows; onCreate rebuilds it with the current column list.
        if( oldVersion < 6 && newVersion >= 6 )
        {
            db.execSQL("drop table if exists bg_update");
        }
        if( oldVersion < 10 && newVersion >= 9 )
        {
            // no schema changes for these versions
        }
        // careTarget dropped at step 3 is recreated by onCreate with pw, so no alter is needed then.
        if( oldVersion >= 3 && oldVersion < 12 && newVersion >= 12 ){
            // Example: upgrading 5 to 14 skips the version-3 drops, so careTarget still exists and
            // gains pw here with default 0. Upgrading 2 to 14 drops it at version 3, skips this
            // alter because oldVersion is below 3, and onCreate rebuilds it with pw defaulting to
            // -1.
            db.execSQL("alter table careTarget add column pw integer not null default 0");
            Log.d("db", "exec alter - [alter table careTarget add column pw integer not null default 0]");
        }
        if( oldVersion < 13 && newVersion >= 13 )
        {
            // msg_safe loses all stored messages; onCreate recreates it empty with its current
            // columns.
            db.execSQL("drop table if exists msg_safe");
        }
        if( oldVersion < 14 && newVersion >= 14 )
        {
            // This alter must run before onCreate, because "create table if not exists" would
            // leave an existing measure_bg untouched and the unit column would never appear.
            // Existing rows keep their data and get null in unit.
            db.execSQL("ALTER TABLE measure_bg ADD COLUMN unit text");
        }

        // onCreate runs last so every table dropped above is rebuilt. Because each create uses "if
        // not exists", a column change to a table that survives needs its own alter branch above
        // this call.
        this.onCreate(db);
	}

}
