/*
 * Singleton access to measure_data through DaoCenter's shared handle, so DaoCenter.initDaoCenter
 * must have run first. Writes go through toValues, which maps every bean field except the id.
 * Reads go through query, which builds one bean per row in ascending _id order. delete and update
 * match on the bean's id, while the record-id and function methods filter on the owning record.
 */
package com.velrotro.imit.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velrotro.imit.data.bean.MeasureData;

import java.util.ArrayList;
import java.util.List;

import static com.velrotro.imit.data.dao.DaoCenter.*;

/**
 * Reads and writes measure_data rows. Lists come back in row id (insertion) order.
 */
public class MeasureDataDao {
	private static MeasureDataDao dataDao;

	private MeasureDataDao() {
	}

	public static synchronized MeasureDataDao getInstance() {
		if (dataDao == null)
			dataDao = new MeasureDataDao();
		return dataDao;
	}

	/**
	 * Fetched on every call so that a database reopened by DaoCenter is used.
	 */
	private SQLiteDatabase db() {
		return DaoCenter.getInstance().getDatabase();
	}

	/**
	 * Inserts the row, record id and name included; returns the new row id, or -1 on failure.
	 */
	public long add(MeasureData data) {
		// insert returns -1 instead of throwing. The id is written back only on success, so after
		// a failure the bean keeps its old id.
		long id = db().insert(TABLE_MEASURE, null, toValues(data));
		if (id != -1)
			data.setId((int) id);
		return id;
	}

	/**
	 * Deletes by the bean's row id; true when a row was deleted.
	 */
	public boolean delete(MeasureData data) {
		// A bean that was never added has id 0, which matches no AUTOINCREMENT row, so this
		// returns false.
		return db().delete(TABLE_MEASURE, COLUMN_ID + "=?",
				new String[] { String.valueOf(data.getId()) }) > 0;
	}

	/**
	 * true when any row was deleted.
	 */
	public boolean deleteAll() {
		return db().delete(TABLE_MEASURE, null, null) > 0;
	}

	/**
	 * true when any row was deleted.
	 */
	public boolean deleteAllByRecordId(int recordId) {
		return db().delete(TABLE_MEASURE, COLUMN_RECORD_ID + "=?",
				new String[] { String.valueOf(recordId) }) > 0;
	}

	/**
	 * Deletes measurements tied to no saved record: record id null or 0, or not in record_data.
	 */
	public void deleteDataIdIsNullData() {
		// Example: with records 1 and 2 saved, rows whose record id is null, 0 or 5 are deleted
		// and rows with 1 or 2 stay. Running it after RecordDataDao.delete removes that record's
		// measurements.
		db().delete(TABLE_MEASURE, COLUMN_RECORD_ID + " IS NULL OR "
				+ COLUMN_RECORD_ID + "=0 OR " + COLUMN_RECORD_ID + " NOT IN (SELECT "
				+ COLUMN_ID + " FROM " + TABLE_RECORD + ")", null);
	}

	/**
	 * Rewrites every column of the bean's row; true when a row was updated.
	 */
	public boolean update(MeasureData data) {
		// Returns false when no row has this id, and inserts nothing in that case.
		return db().update(TABLE_MEASURE, toValues(data), COLUMN_ID + "=?",
				new String[] { String.valueOf(data.getId()) }) > 0;
	}

	public List<MeasureData> getAll() {
		return query(null, null);
	}

	public List<MeasureData> getAllByRecordId(int recordId) {
		// The id is bound as text, and SQLite's INTEGER affinity on the column still makes 3 match
		// "3".
		return query(COLUMN_RECORD_ID + "=?",
				new String[] { String.valueOf(recordId) });
	}

	public List<MeasureData> getAllByFunction(int recordId, String function) {
		// Both conditions must hold. The function is compared exactly, including case.
		return query(COLUMN_RECORD_ID + "=? AND " + COLUMN_FUNCTION + "=?",
				new String[] { String.valueOf(recordId), function });
	}

	/**
	 * The row with this id, or null.
	 */
	public MeasureData findMemberById(int id) {
		List<MeasureData> list = query(COLUMN_ID + "=?",
				new String[] { String.valueOf(id) });
		// Ids are unique, so the list holds zero or one bean.
		return list.isEmpty() ? null : list.get(0);
	}

	private List<MeasureData> query(String selection, String[] args) {
		List<MeasureData> list = new ArrayList<MeasureData>();
		// A null column list selects every column, and getColumnIndexOrThrow fails at once if an
		// expected column is missing.
		Cursor cursor = db().query(TABLE_MEASURE, null, selection, args, null,
				null, COLUMN_ID + " ASC");
		try {
			while (cursor.moveToNext()) {
				MeasureData data = new MeasureData();
				data.setId(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_ID)));
				data.setData_Name(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_DATA_NAME)));
				data.setFunction(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_FUNCTION)));
				data.setParameters(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_PARAMETERS)));
				data.setResult(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_RESULT)));
				data.setDateTime(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_DATE_TIME)));
				data.setRecord_Id(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_RECORD_ID)));
				data.setRecord_Name(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_RECORD_NAME)));
				list.add(data);
			}
		} finally {
			// The finally block closes the cursor even when a column lookup throws.
			cursor.close();
		}
		return list;
	}

	// every column but the row id
	private ContentValues toValues(MeasureData data) {
		// Leaving out _id lets insert assign a new id and stops update from changing the key.
		ContentValues values = new ContentValues();
		values.put(COLUMN_DATA_NAME, data.getData_Name());
		values.put(COLUMN_FUNCTION, data.getFunction());
		values.put(COLUMN_PARAMETERS, data.getParameters());
		values.put(COLUMN_RESULT, data.getResult());
		values.put(COLUMN_DATE_TIME, data.getDateTime());
		// An unset record id is written as 0, which deleteDataIdIsNullData treats as orphaned.
		values.put(COLUMN_RECORD_ID, data.getRecord_Id());
		values.put(COLUMN_RECORD_NAME, data.getRecord_Name());
		return values;
	}
}
