/*
 * Singleton facade over MeasureDataDao that forwards adds, deletes, updates and lookups of
 * MeasureData entries, returning the DAO's results unchanged. The DAO is fetched once in the
 * private constructor and shared by every caller through getInstance. The batch add is the only
 * method that changes its input: it tags each entry with a record id and name before storing it.
 */
package com.velrotro.imit.data.manager;

import com.velrotro.imit.data.bean.MeasureData;
import com.velrotro.imit.data.dao.MeasureDataDao;

import java.util.List;

public class MeasureDataDaoManager {
	private static MeasureDataDaoManager daoManager;
	private MeasureDataDao dataDao;

	private MeasureDataDaoManager() {
		dataDao = MeasureDataDao.getInstance();
	}

	/**
	 * Builds the instance on the first call and returns that same object afterwards; the null
	 * check has no locking.
	 */
	public static MeasureDataDaoManager getInstance() {
		if (daoManager == null)
			daoManager = new MeasureDataDaoManager();
		return daoManager;
	}

	public long addMeasureData(MeasureData MeasureData) {
		return dataDao.add(MeasureData);
	}

	/**
	 * Changes the caller's objects in place, then stores them one by one and discards the values
	 * that add returns; an empty list stores nothing.
	 */
	public void addMeasureData(List<MeasureData> list,long id,String recordName){
		for(MeasureData measureData : list){
			// The long id is narrowed to int, so only its low 32 bits are kept.
			measureData.setRecord_Id((int)id);
			measureData.setRecord_Name(recordName);
			dataDao.add(measureData);
		}		
	}
	
	public boolean deleteMeasureData(MeasureData MeasureData) {
		return dataDao.delete(MeasureData);
	}

	public boolean deleteMeasureDatas() {
		return dataDao.deleteAll();
	}

	public boolean deleteMeasureDatasByRecordId(int recordId) {
		return (dataDao.deleteAllByRecordId(recordId));
	}

	public boolean updataMeasureData(MeasureData MeasureData) {
		return dataDao.update(MeasureData);
	}

	public List<MeasureData> getMeasureDatas() {
		return dataDao.getAll();
	}

	public List<MeasureData> getMeasureDatas(int id, String Function) {
		return dataDao.getAllByFunction(id,Function);
	}

	public List<MeasureData> getMeasureDatas(int id) {
		return dataDao.getAllByRecordId(id);
	}

	public MeasureData getByDataId(int id) {
		return dataDao.findMemberById(id);
	}

	public void deleteByNameIsNull(){
		dataDao.deleteDataIdIsNullData();
	}
}
