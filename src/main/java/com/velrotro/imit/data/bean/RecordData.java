/*
 * Plain bean for one record_data row. RecordDataDao.query fills it and RecordDataDao.toValues
 * writes it, and measure rows point back to it through their record id.
 */
package com.velrotro.imit.data.bean;

import java.io.Serializable;

/**
 * One saved record; Serializable because it travels in an Intent as "record_object".
 */
public class RecordData implements Serializable {
	/**
	 * This is a fixed version id, and changing it makes instances serialized earlier fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Holds the table's _id column rather than a separate column. RecordDataDao.add fills it after
	 * an insert, and delete and update match on it.
	 */
	private int record_Id;
	/**
	 * A null or empty name marks the record for RecordDataDao.deleteNameIsNullDatas.
	 */
	private String recordName;
	private String company;
	private String address;
	private String operator;
	private String serial;
	/**
	 * Stored as INTEGER, so an unset count is written as 0.
	 */
	private int samples;
	private String date;
	private String startTime;

	public int getRecord_Id() {
		return record_Id;
	}

	public void setRecord_Id(int record_Id) {
		this.record_Id = record_Id;
	}

	public String getRecordName() {
		return recordName;
	}

	public void setRecordName(String recordName) {
		this.recordName = recordName;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getSerial() {
		return serial;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public int getSamples() {
		return samples;
	}

	public void setSamples(int samples) {
		this.samples = samples;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
}
