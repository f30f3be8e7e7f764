/*
 * Singleton access to record_data, built like MeasureDataDao on DaoCenter's shared handle. The
 * bean's record id carries the table's _id: add fills it, and delete, update and findMemberById
 * match on it. deleteNameIsNullDatas removes unnamed records, and deleting a record leaves its
 * measurements in place.
 */
package com.velrotro.imit.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velrotro.imit.data.bean.RecordData;

import java.util.ArrayList;
import java.util.List;

import static com.velrotro.imit.data.dao.DaoCenter.*;

/**
 * Reads and writes record_data rows. Lists come back in row id (insertion) order.
 */
public class RecordDataDao {
	private static RecordDataDao dataDao;

	private RecordDataDao() {
	}

	public static synchronized RecordDataDao getInstance() {
		if (dataDao == null)
			dataDao = new RecordDataDao();
		return dataDao;
	}

	/**
	 * Fetched on every call so that a database reopened by DaoCenter is used.
	 */
	private SQLiteDatabase db() {
		return DaoCenter.getInstance().getDatabase();
	}

	/**
	 * Inserts the row; returns the new row id, or -1 on failure.
	 */
	public long add(RecordData data) {
		// When insert returns -1, the bean's record id is left unchanged.
		long id = db().insert(TABLE_RECORD, null, toValues(data));
		if (id != -1)
			data.setRecord_Id((int) id);
		return id;
	}

	/**
	 * Deletes by the bean's row id; true when a row was deleted. Its measurements stay until
	 * MeasureDataDao.deleteDataIdIsNullData runs.
	 */
	public boolean delete(RecordData data) {
		// A bean that was never added carries record id 0, which matches no row.
		return db().delete(TABLE_RECORD, COLUMN_ID + "=?",
				new String[] { String.valueOf(data.getRecord_Id()) }) > 0;
	}

	/**
	 * true when any row was deleted.
	 */
	public boolean deleteAll() {
		// Afterwards every measurement points at a missing record, so one deleteDataIdIsNullData
		// call clears them all.
		return db().delete(TABLE_RECORD, null, null) > 0;
	}

	/**
	 * Deletes records whose name is null or empty.
	 */
	public void deleteNameIsNullDatas() {
		// A name made only of spaces is not empty, so that record survives.
		db().delete(TABLE_RECORD, COLUMN_RECORD_NAME + " IS NULL OR "
				+ COLUMN_RECORD_NAME + "=''", null);
	}

	/**
	 * Rewrites every column of the bean's row; true when a row was updated.
	 */
	public boolean update(RecordData data) {
		// Returns false when no row has this id, and does not insert one.
		return db().update(TABLE_RECORD, toValues(data), COLUMN_ID + "=?",
				new String[] { String.valueOf(data.getRecord_Id()) }) > 0;
	}

	public List<RecordData> getAll() {
		return query(null, null);
	}

	/**
	 * The row with this id, or null.
	 */
	public RecordData findMemberById(int id) {
		// _id is unique, so there is zero or one match.
		List<RecordData> list = query(COLUMN_ID + "=?",
				new String[] { String.valueOf(id) });
		return list.isEmpty() ? null : list.get(0);
	}

	private List<RecordData> query(String selection, String[] args) {
		List<RecordData> list = new ArrayList<RecordData>();
		// Ascending _id is insertion order, because AUTOINCREMENT ids only grow.
		Cursor cursor = db().query(TABLE_RECORD, null, selection, args, null,
				null, COLUMN_ID + " ASC");
		try {
			while (cursor.moveToNext()) {
				RecordData data = new RecordData();
				// The _id column fills the record id, so the bean has no separate row-id field.
				data.setRecord_Id(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_ID)));
				data.setRecordName(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_RECORD_NAME)));
				data.setCompany(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_COMPANY)));
				data.setAddress(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_ADDRESS)));
				data.setOperator(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_OPERATOR)));
				data.setSerial(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_SERIAL)));
				data.setSamples(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_SAMPLES)));
				data.setDate(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_DATE)));
				data.setStartTime(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_START_TIME)));
				list.add(data);
			}
		} finally {
			// The finally block closes the cursor even when a column lookup throws.
			cursor.close();
		}
		return list;
	}

	// every column but the row id
	private ContentValues toValues(RecordData data) {
		// Leaving out _id lets SQLite choose the id on insert and stops update from moving a row
		// to another key.
		ContentValues values = new ContentValues();
		values.put(COLUMN_RECORD_NAME, data.getRecordName());
		values.put(COLUMN_COMPANY, data.getCompany());
		values.put(COLUMN_ADDRESS, data.getAddress());
		values.put(COLUMN_OPERATOR, data.getOperator());
		values.put(COLUMN_SERIAL, data.getSerial());
		// samples is a primitive int, so an unset count is stored as 0, never as NULL.
		values.put(COLUMN_SAMPLES, data.getSamples());
		values.put(COLUMN_DATE, data.getDate());
		values.put(COLUMN_START_TIME, data.getStartTime());
		return values;
	}
}
