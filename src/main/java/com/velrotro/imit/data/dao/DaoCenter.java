/*
 * Lazy singleton that owns one SQLiteOpenHelper and the writable database handle shared by the two
 * DAOs. initDaoCenter must run first; it builds the helper on the application context. getDatabase
 * then opens or reopens the handle on demand, and the helper's onCreate builds both tables the
 * first time. All of its methods are synchronized, so concurrent callers get the same handle.
 */
package com.velrotro.imit.data.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Owns the app's SQLite database: one table for measurements, one for records.
 */
public class DaoCenter {
	private static final String DB_NAME = "imit.db";
	/**
	 * Raising this makes onUpgrade drop and recreate both tables, which loses every row.
	 */
	private static final int DB_VERSION = 1;

	public static final String TABLE_MEASURE = "measure_data";
	public static final String TABLE_RECORD = "record_data";

	// shared row id column
	public static final String COLUMN_ID = "_id";

	// measure_data columns
	public static final String COLUMN_DATA_NAME = "data_name";
	public static final String COLUMN_FUNCTION = "function";
	public static final String COLUMN_PARAMETERS = "parameters";
	public static final String COLUMN_RESULT = "result";
	public static final String COLUMN_DATE_TIME = "date_time";
	public static final String COLUMN_RECORD_ID = "record_id";
	public static final String COLUMN_RECORD_NAME = "record_name";

	// record_data columns (record_name as above)
	public static final String COLUMN_COMPANY = "company";
	public static final String COLUMN_ADDRESS = "address";
	public static final String COLUMN_OPERATOR = "operator";
	public static final String COLUMN_SERIAL = "serial";
	public static final String COLUMN_SAMPLES = "samples";
	public static final String COLUMN_DATE = "date";
	public static final String COLUMN_START_TIME = "start_time";

	/**
	 * Created on the first getInstance call, but the helper inside stays null until initDaoCenter
	 * runs.
	 */
	private static DaoCenter daoCenter;
	private DBHelper helper;
	private SQLiteDatabase database;

	private DaoCenter() {
	}

	public static synchronized DaoCenter getInstance() {
		if (daoCenter == null)
			daoCenter = new DaoCenter();
		return daoCenter;
	}

	/**
	 * Must run before any DAO call. Calling it again closes the old database first.
	 */
	public synchronized void initDaoCenter(Context context) {
		// Closing the old helper releases its open database before the new helper replaces it.
		if (helper != null)
			helper.close();
		Context appContext = context.getApplicationContext();
		// The application context outlives activities, so the helper keeps no activity alive. The
		// fallback covers a context whose getApplicationContext returns null.
		helper = new DBHelper(appContext != null ? appContext : context);
		// Setting this to null forces the next getDatabase call to open through the new helper.
		database = null;
	}

	/**
	 * Opens (creating if needed) the database for writing.
	 */
	public synchronized void measureOpen() {
		getDatabase();
	}

	/**
	 * The open database the DAOs read and write; reopened if it was closed.
	 */
	public synchronized SQLiteDatabase getDatabase() {
		// Reopens when the handle was never opened, was reset by initDaoCenter, or was closed
		// elsewhere.
		if (database == null || !database.isOpen())
			database = helper.getWritableDatabase();
		return database;
	}

	/**
	 * onCreate runs only when imit.db does not exist yet, and onUpgrade runs when the stored
	 * version is below DB_VERSION.
	 */
	private static class DBHelper extends SQLiteOpenHelper {

		DBHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Both tables use AUTOINCREMENT, so ids of deleted rows are never handed out again.
			// record_id holds a record_data _id but has no foreign-key constraint.
			db.execSQL("CREATE TABLE " + TABLE_MEASURE + " ("
					+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ COLUMN_DATA_NAME + " TEXT, "
					+ COLUMN_FUNCTION + " TEXT, "
					+ COLUMN_PARAMETERS + " TEXT, "
					+ COLUMN_RESULT + " TEXT, "
					+ COLUMN_DATE_TIME + " TEXT, "
					+ COLUMN_RECORD_ID + " INTEGER, "
					+ COLUMN_RECORD_NAME + " TEXT)");
			db.execSQL("CREATE TABLE " + TABLE_RECORD + " ("
					+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ COLUMN_RECORD_NAME + " TEXT, "
					+ COLUMN_COMPANY + " TEXT, "
					+ COLUMN_ADDRESS + " TEXT, "
					+ COLUMN_OPERATOR + " TEXT, "
					+ COLUMN_SERIAL + " TEXT, "
					+ COLUMN_SAMPLES + " INTEGER, "
					+ COLUMN_DATE + " TEXT, "
					+ COLUMN_START_TIME + " TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Drops the tables instead of migrating them, so an upgrade erases all measurements
			// and records.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_MEASURE);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_RECORD);
			onCreate(db);
		}
	}
}
