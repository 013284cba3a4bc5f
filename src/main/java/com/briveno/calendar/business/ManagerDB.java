/*
 * Carries user data across a database schema upgrade in two calls: getOldVersionData reads the
 * tables of the old layout into memory, chosen by the old version number, and addNewVersionData
 * writes each saved list back through AllAgendaOp in the new row types. The four lists are static,
 * so they outlive the instance and are shared by every ManagerDB; they are assigned only in
 * getOldVersionData. The same AllAgendaOp, built from the database passed in, serves both the
 * reads and the inserts.
 */
package com.briveno.calendar.business;

import android.database.sqlite.SQLiteDatabase;

import com.briveno.calendar.entity.ArchiveInfo;
import com.briveno.calendar.entity.EventAgenda;
import com.briveno.calendar.entity.EventEntity;
import com.briveno.calendar.entity.Syllabus;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ManagerDB {
    
    /** agenda表中原有的数据 */
    private static List<EventAgenda> mOldAdagenda;
    
    /** archive表中原有的数据 */
    private static List<ArchiveInfo> mOldArchive;
    
    /** eventEntity表中原有的数据 */
    private static List<EventEntity> mOldEventEntity;
    
    /** syllabus表中原有的数据 */
    private static List<Syllabus> mOldSyllabus;
    
    /** 更新前的版本 */
    private int mOldVersion;
    
    /** 更新后的版本 */
    private int mNewVersion;
    
    /** 数据库 */
    private SQLiteDatabase mSQLiteDatabase;
    
    /** 操作数据库的类 */
    private AllAgendaOp mAllAgendaOp;
    
    
    

    /**
     * Only stores its arguments and looks up AllAgendaOp for db; no data is read until
     * getOldVersionData runs.
     */
    public ManagerDB(int oldVersion, int newVersion, SQLiteDatabase db) {
        mOldVersion = oldVersion;
        mNewVersion = newVersion;
        mSQLiteDatabase = db;
        mAllAgendaOp = AllAgendaOp.getInstance(db);
    }
    
    /**
     * Version 1 saves the legacy agenda rows and the syllabus; version 4 saves the syllabus, event
     * rows and archive rows; any other version reads nothing and leaves the static lists as they
     * were, null until first set. The result is true in every case.
     */
    public boolean getOldVersionData() { 
        switch (mOldVersion) {
            case 1:
                mOldAdagenda = mAllAgendaOp.getOldAdagendaInfo();
                mOldSyllabus = mAllAgendaOp.getSyllabus();
                break;
            case 4:
                mOldSyllabus = mAllAgendaOp.getSyllabus();
                mOldEventEntity = mAllAgendaOp.getAgendaForAll();
                mOldArchive = mAllAgendaOp.getSyncArchiveInfo();
                break;
            default:
                break;
        }
        return true;
    }
    
    /**
     * Inserts run in a fixed order: legacy agenda, events, archive, then syllabus; a list that is
     * null is skipped.
     */
    public void addNewVersionData() {
        
        if (mOldAdagenda != null) {
            // Each legacy row gives exactly one insert, including rows that match neither branch
            // below, which are inserted as a default EventEntity.
            for (int i = 0; i < mOldAdagenda.size(); i ++) {
                EventAgenda event = mOldAdagenda.get(i);
                EventEntity newEvent = new EventEntity();
                // Type 5 rows keep only time, description and money fields; the display datetime
                // serves as both create and modify time, and dtstart becomes the remind time.
                if (event.getType() == 5) {
                    newEvent.CreateTime = event.getDisplayDatetime();
                    newEvent.ModifyTime = event.getDisplayDatetime();
                    newEvent.RemindTime = event.getDtstart();
                    newEvent.Descpriton = event.getDescription();
                    newEvent.InMoney = event.getMoneyIn();
                    newEvent.OutMoney = event.getMoneyOut();
                    newEvent.IsSync = 1;
                } else if (event.getFlag() == 1) {
                    newEvent.Title = event.getTitle();
                    newEvent.CreateTime = event.getDisplayDatetime();
                    newEvent.ModifyTime = event.getDisplayDatetime();
                    newEvent.RemindTime = event. getDtstart();
                    newEvent.BeforTime = event.getMinutes();
                    newEvent.Descpriton = event.getDescription();
                    newEvent.IsSync = 1;
                    
                    // Phones are joined as "number-name," pairs in key-set order, e.g.
                    // {"123"->"Ann", "456"->"Bo"} gives "123-Ann,456-Bo," with a trailing comma.
                    if (event.getPhones() != null && event.getPhones().size() > 0) {
                        String phones = "";
                        Set<String> set = event.getPhones().keySet();
                        Iterator<String> iter = set.iterator();
                        while (iter.hasNext()) {
                            String phone = iter.next();
                            String name = event.getPhones().get(phone);
                            phones += phone + "-" + name + ",";
                        }
                        newEvent.Phone = phones;
                    }
                    String vPath = event.getPath();
                    // The path type follows the lower-cased extension: .jpg/.png/.gif is 1,
                    // .mp3/.amr is 2, .mp4/.3gp/.3gpp is 3; e.g. "clip.3GPP" gives 3. Any other
                    // extension leaves Path and PathType unset.
                    if (vPath != null && !"".equals(vPath)) {
                        if(vPath.toLowerCase().endsWith(".jpg")
                                || vPath.toLowerCase().endsWith(".png")
                                || vPath.toLowerCase().endsWith(".gif")) {
                            newEvent.PathType = 1;
                            newEvent.Path = vPath;
                        } else if (vPath.toLowerCase().endsWith(".mp3")
                                || vPath.toLowerCase().endsWith(".amr")) {
                            newEvent.PathType = 2;
                            newEvent.Path = vPath;
                        } else if (vPath.toLowerCase().endsWith(".mp4")
                                || vPath.toLowerCase().endsWith(".3gp")
                                || vPath.toLowerCase().endsWith(".3gpp")) {
                            newEvent.PathType = 3;
                            newEvent.Path = vPath;
                        }
                    }
                    
                }
                mAllAgendaOp.InsertAgenda(newEvent);
            }
        }
        
        if (mOldEventEntity != null) {
            for (int i = 0; i < mOldEventEntity.size(); i ++) {
                EventEntity event = mOldEventEntity.get(i);
                // Each saved event is copied field by field into a fresh EventEntity before
                // insertion; fields not listed here keep their defaults.
                EventEntity newEvent = new EventEntity();
                newEvent.CreateTime = event.CreateTime;
                newEvent.ModifyTime =event.ModifyTime;
                newEvent.Title = event.Title;
                newEvent. BackId = event.BackId;
                newEvent. BeforTime = event.BeforTime;
                newEvent.Birthday = event.Birthday;
                newEvent.Descpriton = event. Descpriton;
                newEvent.InMoney = event.InMoney; 
                newEvent.OutMoney = event.OutMoney;
                newEvent.Isnoyear = event.Isnoyear;
                newEvent.IsSync = event.IsSync;
                newEvent.Jnr = event.Jnr;
                newEvent.MoneyDesc = event.MoneyDesc;
                newEvent.OutMoney = event.OutMoney;
                newEvent.Path = event.Path;
                newEvent.PathType = event.PathType;
                newEvent.Phone = event.Phone;
                newEvent.Place = event.Place; 
                newEvent.RemindTime = event.RemindTime; 
                newEvent.Round = event.Round;
                
                mAllAgendaOp.InsertAgenda(newEvent);
            }
        }
        
        if (mOldArchive != null) {
            for (int i = 0; i< mOldArchive.size(); i ++) {
                ArchiveInfo arch = mOldArchive.get(i);
                // Archive rows are rebuilt the same way, one fresh ArchiveInfo per saved row.
                ArchiveInfo newArch = new ArchiveInfo();
                newArch.mArchiveTime = arch.mArchiveTime;
                newArch.mBackId = arch.mBackId;
                newArch.mCloudPath = arch.mCloudPath;
                newArch.mCreateTime = arch.mCreateTime;
                newArch.mDescription = arch.mDescription;
                newArch.mFlag = arch.mFlag;
                newArch.mIsSyn = arch.mIsSyn;
                newArch.mPath = arch.mPath;
                newArch.mSize = arch.mSize;
                mAllAgendaOp.InsertSyncArchiveInfo(newArch);
            }
        }
        
        if (mOldSyllabus != null) {
            // deleteSyllabus runs once, and only when saved syllabus rows exist, before those rows
            // are inserted again one by one.
            mAllAgendaOp.deleteSyllabus();
            for (int i = 0; i < mOldSyllabus.size(); i ++) {
                Syllabus voldsyll = mOldSyllabus.get(i);
                Syllabus newsyll = new Syllabus();
                newsyll.time = voldsyll.time;
                newsyll.monday = voldsyll.monday;
                newsyll.saturday = voldsyll.saturday;
                newsyll.friday = voldsyll.friday;
                newsyll.sunday = voldsyll.sunday;
                newsyll.thursday = voldsyll.thursday;
                newsyll.tuesday = voldsyll.tuesday;
                newsyll.wednesday = voldsyll.wednesday;
                mAllAgendaOp.insertSyllabus(newsyll);
            }
        }
        // Clears the static DataBaseUtil.mUpdateDb reference once all inserts have been issued.
        DataBaseUtil.mUpdateDb = null;
    }

}
