/*
 * Singleton facade over RecordDataDao that adds, deletes, updates and reads RecordData entries.
 * Each method passes its argument straight to the DAO and returns the DAO's result. The DAO is
 * fetched once in the private constructor, so every caller shares it through getInstance.
 */
package com.velrotro.imit.data.manager;

import com.velrotro.imit.data.bean.RecordData;
import com.velrotro.imit.data.dao.RecordDataDao;

import java.util.List;

public class RecordDataDaoManager {
    private static RecordDataDaoManager daoManager;
    private RecordDataDao dataDao;

    private 
    RecordDataDaoManager(){
        dataDao = RecordDataDao.getInstance();
    }

    /**
     * Creates the instance on the first call and hands back the same object afterwards; the null
     * check is not locked.
     */
    public static RecordDataDaoManager getInstance() {
        if (daoManager == null)
            daoManager = new RecordDataDaoManager();
        return daoManager;
    }

    public long addRecordData(RecordData recordData) {
        return dataDao.add(recordData);
    }
    
    public boolean deleteRecordData(RecordData recordData){
        return dataDao.delete(recordData);
    }

    public  boolean deleteRecordDatas(){
        return dataDao.deleteAll();
    }

    public  boolean updateRecordData(RecordData recordData){
        return dataDao.update(recordData);
    }

    public List<RecordData> getAllRecordDatas(){
        return dataDao.getAll();
    }

    public RecordData getRecordDataById(int id){
    	return dataDao.findMemberById(id);
    }

    public void deleteByNameIsNull(){
    	dataDao.deleteNameIsNullDatas();
    }
}
