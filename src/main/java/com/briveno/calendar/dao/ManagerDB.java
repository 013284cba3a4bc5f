/*
 * Carries table rows across DBHelper's schema rebuild. getOldVersionData loads old agendas,
 * events, archives and timetable rows through AllAgendaOp according to the old version, and it
 * must run before the tables are dropped. addNewVersionData then copies each saved item into a
 * fresh entity and inserts it into the recreated tables. The saved lists are static, so every
 * instance shares them between the two calls.
 */
package com.briveno.calendar.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.briveno.calendar.business.AllAgendaOp;
import com.briveno.calendar.entity.ArchiveInfo;
import com.briveno.calendar.entity.EventAgenda;
import com.briveno.calendar.entity.EventEntity;
import com.briveno.calendar.entity.Syllabus;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * <p>注意：单表数据插入比较全，复杂的业务逻辑比如有表关联的数据没有管理
 */
public class ManagerDB {

    private int mOldVersion;
    private int mNewVersion;
    private SQLiteDatabase mSQLiteDatabase;
    private static List<EventAgenda> mOldAdagenda;
    private static List<Syllabus> mOldSyllabus;
    private static List<EventEntity> mOldEventEntity;
    private static List<ArchiveInfo> mOldArchive;
    private AllAgendaOp mAllAgendaOp;
    
    public ManagerDB(int oldVersion,int newVersion,SQLiteDatabase sqLiteDatabase,Context pContext) {
	mOldVersion = oldVersion;
	mNewVersion = newVersion;
	mSQLiteDatabase = sqLiteDatabase;
	mAllAgendaOp = AllAgendaOp.getInstance(mSQLiteDatabase, pContext);
    }
    
    public boolean getOldVersionData(){
	// Version 1 reads the old agenda table and the syllabus. Version 4 reads the syllabus, all
	// events and the archive records. Any other version leaves every list as it was.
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
	
	// Always true, so DBHelper rebuilds the tables whatever was loaded.
	return true;
    }
    
    /** 必须为每一个数据库版本做对应的新的操作(将旧库数据插入当前版本数据库) */
    public void addNewVersionData(){
	if (mOldAdagenda != null) {
	    EventEntity newEvent;
	    for (int i = 0; i < mOldAdagenda.size(); i++) {
		EventAgenda event = mOldAdagenda.get(i);
		newEvent = new EventEntity();
		// Money type is tested before the flag, so an expense entry becomes an amount record with
		// no title. An entry that is neither money nor an event still produces an empty
		// EventEntity, and that entity is inserted.
		if (event.getType() == DBHelper.AGENDATYPE_MONEY){
		newEvent.CreateTime = event.getDisplayDatetime();
		newEvent.ModifyTime = event.getDisplayDatetime();
		newEvent.RemindTime = event.getDtstart();
		newEvent.Descpriton = event.getDescription();
		newEvent.InMoney = event.getMoneyIn();
		newEvent.OutMoney = event.getMoneyOut();
		newEvent.IsSync = 1;
		//添加一个事件
		}else   if (event.getFlag() == DBHelper.FLAG_EVENT_AGENDA) {
		    newEvent.Title = event.getTitle();
		    newEvent.CreateTime = event.getDisplayDatetime();
		    newEvent.ModifyTime = event.getDisplayDatetime();
		    newEvent.RemindTime = event.getDtstart();
		    newEvent.BeforTime = event.getMinutes();
		    newEvent.Descpriton = event.getDescription();
		    newEvent.IsSync = 1;

		    // Joins the phone-to-name map as phone-name pairs, each followed by a comma, in
		    // key-set order: a map {100: x} gives "100-x,".
		    if (event.getPhones() != null && event.getPhones().size() > 0) {
			String phones = "";
			Set<String> set = event.getPhones().keySet();
			for (Iterator<String> iter = set.iterator(); iter.hasNext();) {
			    String phone = iter.next();
			    String name = event.getPhones().get(phone);
			    phones = phones + phone + "-" + name + ",";
			}
			newEvent.Phone = phones;
		    }
		   
		    String vPath  =  event.getPath();
		    // The extension is matched case-insensitively to a path type of 1 for image, 2 for
		    // audio or 3 for video, so photo.JPG gets 1. A path with any other extension is not
		    // copied.
		    if (vPath!=null&&!"".equals(vPath)) {
			// 图片
			if (vPath.toLowerCase().endsWith(".jpg") || vPath.toLowerCase().endsWith(".png") || vPath.toLowerCase().endsWith(".gif")) {
			    newEvent.PathType =  1;
			    newEvent.Path = vPath;
			    // 声音
			} else if (vPath.toLowerCase().endsWith(".mp3") || vPath.toLowerCase().endsWith(".amr")) {
			    newEvent.PathType =  2;
			    newEvent.Path = vPath;
			    // 视频
			} else if (vPath.toLowerCase().endsWith(".mp4") || vPath.toLowerCase().endsWith(".3gp") || vPath.toLowerCase().endsWith(".3gpp")) {
			    newEvent.PathType = 3;
			    newEvent.Path = vPath;
			}
		    }
		   
		}
		mAllAgendaOp.InsertAgenda(newEvent);
	    }
	}//end if mOldAdagenda
	
	// Version 4 events are copied field by field; only the fields listed here are carried into the
	// new row.
	if (mOldEventEntity != null) {
	    EventEntity newEvent;
	    for (int i = 0; i < mOldEventEntity.size(); i++) {
		EventEntity event = mOldEventEntity.get(i);
		newEvent = new EventEntity();
		newEvent.CreateTime = event.CreateTime;
		newEvent.ModifyTime = event.ModifyTime;
		newEvent.Title = event.Title;
		newEvent.BackId = event.BackId;
		newEvent.BeforTime = event.BeforTime;
		newEvent.Birthday = event.Birthday;
		newEvent.Descpriton = event.Descpriton;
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
	}//end if mOldEventEntity
	
	// Archive records are copied the same way and inserted through InsertSyncArchiveInfo.
	if (mOldArchive != null) {
	    ArchiveInfo newArch;
	    for (int i = 0; i < mOldArchive.size(); i++) {
		ArchiveInfo arch = mOldArchive.get(i);
		newArch = new ArchiveInfo();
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

	    // The rebuilt syllabus already holds the four default slots; clearing it first keeps them
	    // from sitting beside the restored rows.
	    mAllAgendaOp.deleteSyllabus();

	    Syllabus newsyll;
	    
	    for (int i = 0; i < mOldSyllabus.size(); i++) {
		Syllabus voldsyll = mOldSyllabus.get(i);
		newsyll = new Syllabus();
		newsyll.time=	voldsyll.time	;
		newsyll.monday=	voldsyll.monday	;
		newsyll.saturday=	voldsyll.saturday	;
		newsyll.friday=	voldsyll.friday	;
		newsyll.sunday=	voldsyll.sunday	;
		newsyll.thursday=	voldsyll.thursday	;
		newsyll.tuesday=	voldsyll.tuesday	;
		newsyll.wednesday=	voldsyll.wednesday;
		 
		mAllAgendaOp.insertSyllabus(newsyll);
	    }
	}
	
	// Clears the static DataBaseUtil.mUpdateDb field once all saved data has been written.
	DataBaseUtil.mUpdateDb = null;
    }

}
