/*
 * Plain bean for one measure_data row. MeasureDataDao.query fills it and MeasureDataDao.toValues
 * writes it back, with its fields matching the table's columns one to one.
 */
package com.velrotro.imit.data.bean;

/**
 * One recorded measurement row; record id and name link it to its saved RecordData.
 */
public class MeasureData {
	/**
	 * The database assigns this row id. MeasureDataDao.add sets it after a successful insert, and
	 * delete and update match on it.
	 */
	private int id;
	/**
	 * A name built on IMitConstant.DATA_NAME_BEGIN, such as "Data1".
	 */
	private String data_Name;
	private String function;
	private String parameters;
	private String result;
	private String dateTime;
	/**
	 * The _id of the owning record_data row. A value of 0, or an id missing from record_data,
	 * marks the row as orphaned for MeasureDataDao.deleteDataIdIsNullData.
	 */
	private int record_Id;
	private String record_Name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getData_Name() {
		return data_Name;
	}

	public void setData_Name(String data_Name) {
		this.data_Name = data_Name;
	}

	public String getFunction() {
		return function;
	}

	public void setFunction(String function) {
		this.function = function;
	}

	public String getParameters() {
		return parameters;
	}

	public void setParameters(String parameters) {
		this.parameters = parameters;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public int getRecord_Id() {
		return record_Id;
	}

	public void setRecord_Id(int record_Id) {
		this.record_Id = record_Id;
	}

	public String getRecord_Name() {
		return record_Name;
	}

	public void setRecord_Name(String record_Name) {
		this.record_Name = record_Name;
	}
}
