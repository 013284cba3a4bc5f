/*
 * Pushes local backups, bookkeeping entries, agenda events and pending deletions to a cloud
 * service, and pulls those three kinds of records back for a date range. Each upload method reads
 * records through the shared AllAgendaOp. It turns each record into an insert request (a BackId or
 * mBackId of -1) or an update request, and posts the whole set as one batch through ApiHelper with
 * the Handler and a pair of message codes. The update and Insert methods take ResCode lists and
 * match them to the remembered records by index. The static bitmasks upFlag and flag keep a new
 * upload or download round from starting while any bit of the last round is still set.
 */
package com.briveno.calendar.business.synccloud;

import android.content.Context;
import android.os.Handler;

import com.briveno.calendar.business.AllAgendaOp;
import com.briveno.calendar.entity.ArchiveInfo;
import com.briveno.calendar.entity.EventEntity;
import com.briveno.calendar.protocol.ApiHelper;
import com.briveno.calendar.protocol.RequestString;
import com.briveno.calendar.protocol.ResponseString;
import com.briveno.calendar.service.AppStoreApplication;
import com.briveno.calendar.utils.PreferencesWrapper;

import java.util.Date;
import java.util.List;

public class SyncToSelfCloud
{
    private String mUserName, mPassWord;

   

    private Handler mHandler;

    private AllAgendaOp mAllAgendaOp;

    /**
     * Server-side user id, copied into the system_uid of every request package built here.
     */
    private int systemUid;

    /**
     * Static, so every instance shares it: bit 0x01 is backups, 0x02 bookkeeping, 0x04 agenda and
     * 0x08 deletions. syncAllInfo sets each bit before its step, the step clears it again with XOR
     * when it has nothing to send, and syncAllInfo does nothing while any bit is set.
     */
    public static int upFlag = 0;

    /**
     * Static download counterpart of upFlag, using bits 0x01 for backups, 0x02 for bookkeeping and
     * 0x04 for agenda; the download methods never clear it, so downloadSyncAllInfo sends requests
     * only while it is 0.
     */
    public static int flag = 0;

    /**
     * Query date range saved by downloadSyncAllInfo and read by the three download methods, so
     * those methods rely on a range already stored here.
     */
    private String startStr,endStr;
    /**
     * Backups sent by the last getSyncArihive call, kept in request order so updateArchive can
     * pair the i-th response with the i-th record.
     */
    List<ArchiveInfo> syncArchiveInfo;

    /**
     * Bookkeeping records sent by the last getSyncMoney call; updateSyncMoney edits these same
     * objects and writes them back.
     */
    List<EventEntity> syncMoneyInfo;

    /**
     * Agenda records sent by the last getSyncAdgenda call, kept in request order for
     * updateAdagenda.
     */
    List<EventEntity> syncAdgendaInfo;

   
    /**
     * Only stores the arguments; no request is sent until a sync, download or Login method is
     * called.
     */
    public SyncToSelfCloud(int uid, String userName, String pwd,
            Handler pHandler,Context pContext)
    {
        mAllAgendaOp = AllAgendaOp.getInstance(null, pContext);
        systemUid = uid;
        mUserName = userName;
        mPassWord = pwd;
        mHandler = pHandler;
    }

    /**
     * Builds a single login package with loginfrom 0 and the current epoch milliseconds as decimal
     * text, then posts it under its own pair of message codes.
     */
    public void Login()
    {
        RequestString.LoginUser rp = new RequestString.LoginUser();
        rp.loginfrom = 0;
        rp.timestamp = new Date().getTime()+"";
        rp.username = mUserName;
        rp.userpwd = mPassWord;
        new ApiHelper(mHandler, 10003,
                10004).post(new RequestString.ReqPackage[]{rp});
    }

    //上传数据
    public void syncAllInfo()
    {
        // Runs only when no bit of the last round is left. Each bit is set just before its step,
        // so the step's XOR clears exactly that bit when it has nothing to send. For example, with
        // no backups and no deletions but pending money and agenda records, upFlag ends as
        // 0x02|0x04 = 0x06.
        if(upFlag == 0)
        {
            upFlag |= 0x01;
            getSyncArihive();
            upFlag |= 0x02;
            getSyncMoney();
            upFlag |= 0x04;
            getSyncAdgenda();
            upFlag |= 0x08;
            getSyncDeleteInfo();
        }
    }
    
    //获取已经删除的数据
    public void getSyncDeleteInfo()
    {
        // Pending deletions are read as two preference strings, and each is passed unchanged as
        // delid; an empty string means nothing of that kind to delete. Bit 0x08 is cleared only
        // when both strings are empty, because otherwise at least one request is posted below.
        // Money deletions use deltype 2 and agenda deletions deltype 1, each with its own
        // message-code pair, so up to two requests go out.
        PreferencesWrapper mPw = new PreferencesWrapper(AppStoreApplication.getInstance().getApplicationContext());
        String moneyStr = mPw.getStringValue("money_delete", "");
        String eventStr = mPw.getStringValue("event_delete", "");
        if(moneyStr != null && moneyStr.equals("")
                && eventStr != null && eventStr.equals(""))
        {
            upFlag ^= 0x08;
        }
        if(moneyStr != null && !moneyStr.equals(""))
        {
            RequestString.DeleteMoneyEvent dme = new RequestString.DeleteMoneyEvent();
            dme.system_uid = systemUid;
            dme.deltype = 2;//代表的是money;
            dme.delid = moneyStr;
            new ApiHelper(mHandler, 10020,
                    10021).post(new RequestString.ReqPackage[]{dme});
        }
        if(eventStr != null && !eventStr.equals(""))
        {
            RequestString.DeleteMoneyEvent dme = new RequestString.DeleteMoneyEvent();
            dme.system_uid = systemUid;
            dme.deltype = 1;//代表的是日程;
            dme.delid = eventStr;
            new ApiHelper(mHandler, 10022,
                    10023).post(new RequestString.ReqPackage[]{dme});
        }
    }
    
    //同步备份
    private void getSyncArihive()
    {
        // A null list means nothing to upload and clears bit 0x01; otherwise the list becomes one
        // batch whose slot i matches syncArchiveInfo index i. A record with mBackId -1 has no
        // cloud id yet and is sent as an insert; any other value is sent as an update carrying
        // that id as archive_id. An empty but non-null list still posts an empty batch and leaves
        // the bit set.
        syncArchiveInfo = mAllAgendaOp.getSyncArchiveInfo();
        if(syncArchiveInfo != null)
        {
            RequestString.ReqPackage[] sai = new RequestString.ReqPackage[syncArchiveInfo.size()];
            for(int i = 0;i < syncArchiveInfo.size() ;i ++ )
            {
                ArchiveInfo ArchItemInfo = syncArchiveInfo.get(i);
                if(ArchItemInfo.mBackId == -1)
                {
                    RequestString.InsertArchiveInfo settingArchive = new RequestString.InsertArchiveInfo();
                    settingArchive.system_uid = systemUid;
                    settingArchive.date = ArchItemInfo.mArchiveTime;
                    settingArchive.create_time = ArchItemInfo.mCreateTime;
                    settingArchive.type = ArchItemInfo.mFlag;
                    settingArchive.size = ArchItemInfo.mSize;
                    settingArchive.path = ArchItemInfo.mPath;
                    settingArchive.is_cloud = ArchItemInfo.mCloudPath;
                    sai[i] = settingArchive;
                }
                else
                {
                    RequestString.SettingArchiveInfo settingArchive = new RequestString.SettingArchiveInfo();
                    settingArchive.system_uid = systemUid;
                    settingArchive.archive_id = ArchItemInfo.mBackId;
                    settingArchive.date = ArchItemInfo.mArchiveTime;
                    settingArchive.create_time = ArchItemInfo.mCreateTime;
                    settingArchive.type = ArchItemInfo.mFlag;
                    settingArchive.size = ArchItemInfo.mSize;
                    settingArchive.path = ArchItemInfo.mPath;
                    settingArchive.is_cloud = ArchItemInfo.mCloudPath;
                    sai[i] = settingArchive;
                }
            }
            new ApiHelper(mHandler, 10024,
                    10025).post(sai);
        }
        else
        {
            upFlag ^= 0x01;
        }
    }
    //上传成功并更新备份
    public void updateArchive(List<ResponseString.ResCode> pId)
    {
        // Walks syncArchiveInfo, not pId, so syncArchiveInfo must be non-null and pId must hold at
        // least as many entries, in the order of the batch sent by getSyncArihive. Only resultcode
        // 0 counts as success: with a package, the returned backid is stored with flag true;
        // without one, 0 and false are passed. Entries with any other code leave the local record
        // untouched.
        for(int i = 0;i < syncArchiveInfo.size();i ++){
            ResponseString.ResCode vCode = pId.get(i);
            if(vCode.resultcode == 0)
            {
                if(vCode.pkg != null)
                {
                    ResponseString.ResSettingArchiveInfo archiveInfo = (ResponseString.ResSettingArchiveInfo)vCode.pkg;
                    mAllAgendaOp.updateArchive(archiveInfo.backid,syncArchiveInfo.get(i).mArchiveId,true);
                }
                else
                {
                    mAllAgendaOp.updateArchive(0,syncArchiveInfo.get(i).mArchiveId,false);
                }
            }
        }
    }
    
    //同步记账
    public void getSyncMoney()
    {
        // Same shape as getSyncArihive: a BackId of -1 gives an insert request, any other value an
        // update keyed by money_id, and a null list clears bit 0x02 instead of posting.
        syncMoneyInfo = mAllAgendaOp.getSyncMoney();
        if(syncMoneyInfo != null)
        {
            RequestString.ReqPackage[] req = new RequestString.ReqPackage[syncMoneyInfo.size()]; 
            for(int i = 0;i < syncMoneyInfo.size();i ++)
            {
                EventEntity ee = syncMoneyInfo.get(i);
                if(ee.BackId == -1)
                {
                    RequestString.InsertJiZhangInfo jzInfo = new RequestString.InsertJiZhangInfo();
                    jzInfo.system_uid = systemUid;
                    jzInfo.date = ee.CreateTime;
                    jzInfo.editdate = ee.ModifyTime;
                    jzInfo.moneyin = ee.InMoney;
                    jzInfo.moneyout = ee.OutMoney;
                    jzInfo.description = ee.MoneyDesc;
                    jzInfo.photo_url = ee.Path;
                    req[i] = jzInfo;
                }
                else
                {
                    RequestString.SettingJiZhangInfo jzInfo = new RequestString.SettingJiZhangInfo();
                    jzInfo.money_id = ee.BackId;
                    jzInfo.system_uid = systemUid;
                    jzInfo.date = ee.CreateTime;
                    jzInfo.editdate = ee.ModifyTime;
                    jzInfo.moneyin = ee.InMoney;
                    jzInfo.moneyout = ee.OutMoney;
                    jzInfo.description = ee.MoneyDesc;
                    jzInfo.photo_url = ee.Path;
                    req[i] = jzInfo;
                }
            }
            new ApiHelper(mHandler, 10005,
                    10006).post(req);
        }
        else
        {
            upFlag ^= 0x02;
        }
    }
    //上传记帐成功后，跟新并改变标记位
    public void updateSyncMoney(List<ResponseString.ResCode> pId)
    {
        // Pairs the i-th response with the i-th sent record, so pId must be at least as long as
        // syncMoneyInfo. On resultcode 0 the record gets IsSync 2, and also the returned backid
        // when a package came back, before it is written back through modifyAgendaForOneDay. Any
        // other code leaves the record unchanged.
        if(syncMoneyInfo != null)
        {
            for(int i = 0;i < syncMoneyInfo.size();i ++)
            {
                ResponseString.ResCode vCode = pId.get(i);
                EventEntity ee = syncMoneyInfo.get(i);
                if(vCode.resultcode == 0)
                {
                    if(vCode.pkg != null)
                    {
                        RequestString.ResSettingJiZhangeInfo moneyInfo = (RequestString.ResSettingJiZhangeInfo)vCode.pkg;
                        ee.BackId = moneyInfo.backid;
                        ee.IsSync = 2;
                        mAllAgendaOp.modifyAgendaForOneDay(ee);
                    }
                    else
                    {
                        ee.IsSync = 2;
                        mAllAgendaOp.modifyAgendaForOneDay(ee);
                    }
                }
            } 
        }
    }
    //同步日程信息
    public void getSyncAdgenda()
    {
        // A BackId of -1 marks an event with no cloud id, which is sent as an insert; others go as
        // updates keyed by event_id. A null list clears bit 0x04 instead of posting.
        syncAdgendaInfo = mAllAgendaOp.getSyncAdgenda();
        if(syncAdgendaInfo != null)
        {
            RequestString.ReqPackage[] req = new RequestString.ReqPackage[syncAdgendaInfo.size()]; 
            for(int i = 0;i < syncAdgendaInfo.size();i ++)
            {
                EventEntity ee = syncAdgendaInfo.get(i);
                if(ee.BackId == -1)
                {
                    RequestString.InsertEventDayInfo eventInfo = new RequestString.InsertEventDayInfo();
                    eventInfo.system_uid = systemUid;
                    eventInfo.date = ee.CreateTime;
                    eventInfo.editdate = ee.ModifyTime;
                    eventInfo.title = ee.Title;
                    eventInfo.description = ee.Descpriton;
                    eventInfo.localtion = ee.Place;
                    eventInfo.all_day = ee.AllDay;
                    // has_remind is sent as 1 for every event, whatever BeforTime or RemindTime
                    // hold.
                    eventInfo.has_remind = 1;
                    eventInfo.remind_before = ee.BeforTime;
                    // The single local Path goes to just one media field, chosen by PathType; any
                    // type other than 1, 2 or 3 sends no media at all.
                    if(ee.PathType == 1)//代表是图片
                    {
                        eventInfo.photo_url = ee.Path;
                    }
                    else if(ee.PathType == 2)//音频
                    {
                        eventInfo.audio_url = ee.Path;
                    }
                    else if(ee.PathType == 3)//代表视频
                    {
                        eventInfo.video_url = ee.Path;
                    }
                    eventInfo.share_phones = ee.Phone;
                    eventInfo.round = ee.Round;
                    eventInfo.remind_datetime = ee.RemindTime;
                    req[i] = eventInfo;
                }
                else
                {
                    // Fills the same fields as the insert branch plus event_id, so the two request
                    // shapes differ only in that id.
                    RequestString.SettingEventDayInfo eventInfo = new RequestString.SettingEventDayInfo();
                    eventInfo.system_uid = systemUid;
                    eventInfo.event_id = ee.BackId;
                    eventInfo.date = ee.CreateTime;
                    eventInfo.editdate = ee.ModifyTime;
                    eventInfo.title = ee.Title;
                    eventInfo.description = ee.Descpriton;
                    eventInfo.localtion = ee.Place;
                    eventInfo.all_day = ee.AllDay;
                    eventInfo.has_remind = 1;
                    eventInfo.remind_before = ee.BeforTime;
                    if(ee.PathType == 1)//代表是图片
                    {
                        eventInfo.photo_url = ee.Path;
                    }
                    else if(ee.PathType == 2)//音频
                    {
                        eventInfo.audio_url = ee.Path;
                    }
                    else if(ee.PathType == 3)//代表视频
                    {
                        eventInfo.video_url = ee.Path;
                    }
                    eventInfo.share_phones = ee.Phone;
                    eventInfo.round = ee.Round;
                    eventInfo.remind_datetime = ee.RemindTime;
                    req[i] = eventInfo;
                }
            }
            new ApiHelper(mHandler, 10007,
                    10008).post(req);
        }
        else
        {
            upFlag ^= 0x04;
        }
    }
    //上传日程成功并更新
    public void updateAdagenda(List<ResponseString.ResCode> pId)
    {
        // Same pairing by index as updateSyncMoney. The package is read as ResInsertEventDayInfo
        // whichever request type produced it, and only its backid is used.
        if(syncAdgendaInfo != null)
        {
            for(int i = 0;i < syncAdgendaInfo.size();i ++)
            {
                ResponseString.ResCode vCode = pId.get(i);
                EventEntity ee = syncAdgendaInfo.get(i);
                if(vCode.resultcode == 0)
                {
                    if(vCode.pkg != null)
                    {
                        RequestString.ResInsertEventDayInfo adgendaInfo = (RequestString.ResInsertEventDayInfo)vCode.pkg;
                        ee.BackId = adgendaInfo.backid;
                        ee.IsSync = 2;
                        mAllAgendaOp.modifyAgendaForOneDay(ee);
                    }
                    else
                    {
                        ee.IsSync = 2;
                        mAllAgendaOp.modifyAgendaForOneDay(ee);
                    }
                }
            } 
        }
    }
    
    //得到云端的所有记录
    public void downloadSyncAllInfo(String pStartDate,String pEndDate)
    {
        // Stores the range first because the three download methods read startStr and endStr
        // rather than parameters. When flag is non-zero the range is still overwritten but no
        // request goes out; after a run flag is 0x07, and nothing in this class lowers it.
        startStr = pStartDate;
        endStr = pEndDate;
        if(flag == 0)
        {
            flag |= 0x01;
            downloadSyncArchive();
            flag |= 0x02;
            downloadSyncMoney();
            flag |= 0x04;
            downloadSyncEvent();
        }
    }
    
    /**
     * Posts one backup query for the stored range under its own message-code pair; called on its
     * own, it uses whatever range was stored last, or null before any range is stored.
     */
    public void downloadSyncArchive()
    {
        RequestString.GetArchiveInfo getArchive = new RequestString.GetArchiveInfo();
        getArchive.system_uid = systemUid;
        getArchive.querydate = startStr;
        getArchive.querydateend = endStr;
        new ApiHelper(mHandler, 10009,
                10010).post(new RequestString.ReqPackage[]{getArchive});    
    }
    
    //插入从云端得到的备份数据
    public void InsertSyncArchive(List<ResponseString.ResCode> list)
    {
        // Each ResCode with resultcode 0 and a non-null package carries a list of cloud backups.
        // Failed entries and a null list are skipped without any report.
        if(list != null)
        {
            for(int i = 0;i < list.size();i ++)
            {
                ResponseString.ResCode vCode = list.get(i);
                if(vCode.resultcode == 0 && vCode.pkg != null)
                {
                    @SuppressWarnings("unchecked")
                    List<ResponseString.ResGetArchiveInfo> archiveList = (List<ResponseString.ResGetArchiveInfo>)vCode.pkg;
                    for(ResponseString.ResGetArchiveInfo getArchive : archiveList)
                    {
                        // Archives are matched by path, the key SaveCloudInfo keeps them by (files
                        // recorded in the same second share a create_time). One already present
                        // locally is skipped, not updated with the cloud values.
                        ArchiveInfo vSamePath = new ArchiveInfo();
                        vSamePath.mPath = getArchive.path;
                        if(!mAllAgendaOp.CloudInfoIsExist(vSamePath))
                        {
                            // Stored with mIsSyn 2, the cloud backid, and an empty description
                            // because the reply carries none.
                            ArchiveInfo archive = new ArchiveInfo();
                            archive.mArchiveTime = getArchive.date;
                            archive.mCreateTime = getArchive.create_time;
                            archive.mCloudPath = getArchive.is_cloud_backup;
                            archive.mPath = getArchive.path;
                            archive.mDescription = "";
                            archive.mFlag = getArchive.type;
                            archive.mSize = getArchive.size;
                            archive.mBackId = getArchive.backid;
                            archive.mIsSyn = 2;
                            mAllAgendaOp.InsertSyncArchiveInfo(archive);
                        }
                    }
                }
            }
        }
    }
    
    //从云端同步下来的记账数据
    public void downloadSyncMoney()
    {
        RequestString.GetJiZhangInfo getJiZhang = new RequestString.GetJiZhangInfo();
        getJiZhang.system_uid = systemUid;
        getJiZhang.querydate = startStr;
        getJiZhang.querydateend = endStr;
        new ApiHelper(mHandler, 10011,
                10012).post(new RequestString.ReqPackage[]{getJiZhang});
    }
    
    
    //插入从云端得到的记账数据
    public void InsertSyncMoney(List<ResponseString.ResCode> list)
    {
        // Entries are matched against local data only by their date, passed to
        // isExistMoenyOrAdagenda. A cloud record whose date already exists locally is skipped
        // rather than merged, even if its amounts differ.
        if(list != null)
        {
            for(int i = 0;i < list.size();i ++)
            {
                ResponseString.ResCode vCode = list.get(i);
                if(vCode.resultcode == 0 && vCode.pkg != null)
                {
                    @SuppressWarnings("unchecked")
                    List<ResponseString.ResGetJiZhangInfo> jiZhang = (List<ResponseString.ResGetJiZhangInfo>)vCode.pkg;
                    for(ResponseString.ResGetJiZhangInfo jz : jiZhang)
                    {
                        if(!mAllAgendaOp.isExistMoenyOrAdagenda(jz.date))
                        {
                            EventEntity ee = new EventEntity();
                            ee.BackId = jz.backid;
                            ee.CreateTime = jz.date;
                            ee.ModifyTime = jz.editdate;
                            // The reply has no remind time, so the edit time is reused as
                            // RemindTime.
                            ee.RemindTime = jz.editdate;
                            ee.InMoney = jz.moneyin;
                            ee.OutMoney = jz.moneyout;
                            ee.MoneyDesc = jz.description;
                            // A photo is attached only for a non-empty URL; otherwise Path and
                            // PathType keep the values of a new EventEntity.
                            if(jz.photo_url != null && !jz.photo_url.equals(""))
                            {
                                ee.Path = jz.photo_url;
                                ee.PathType = 1;
                            }
                            ee.IsSync = 2;
                            mAllAgendaOp.InsertSyncMoenyOrAdagenda(ee);
                        }
                    }
                }
            }
        }
    }
    
  //从云端同步下来的日程数据
    public void downloadSyncEvent()
    {
        RequestString.GetEventDayInfo getEvent = new RequestString.GetEventDayInfo();
        getEvent.system_uid = systemUid;
        getEvent.querydate = startStr;
        getEvent.querydateend = endStr;
        new ApiHelper(mHandler, 10013,
                10014).post(new RequestString.ReqPackage[]{getEvent});
    }
    
    
    //插入从云端得到的日程数据
    public void InsertSyncEvent(List<ResponseString.ResCode> list)
    {
        // Same skip-by-date rule as InsertSyncMoney, using the event date, and the same rule that
        // only successful ResCode entries with a package are read.
        if(list != null)
        {
            for(int i = 0;i < list.size();i ++)
            {
                ResponseString.ResCode vCode = list.get(i);
                if(vCode.resultcode == 0 && vCode.pkg != null)
                {
                    @SuppressWarnings("unchecked")
                    List<ResponseString.ResGetEventDayInfo> eventList = (List<ResponseString.ResGetEventDayInfo>)vCode.pkg;
                    for(ResponseString.ResGetEventDayInfo event : eventList)
                    {
                        if(!mAllAgendaOp.isExistMoenyOrAdagenda(event.date))
                        {
                            EventEntity ee = new EventEntity();
                            ee.BackId = event.backid;
                            ee.CreateTime = event.date;
                            ee.ModifyTime = event.editdate;
                            ee.Title = event.title;
                            ee.Descpriton = event.description;
                            ee.Place = event.location;
                            ee.AllDay = event.all_day;
                            ee.BeforTime = event.remind_before;
                            ee.Round = event.round;
                            ee.RemindTime = event.remind_datetime;
                            ee.Phone = event.share_phones;
                            ee.IsSync = 2;
                            // The three media checks run in order and each one overwrites Path and
                            // PathType, so when several URLs are set the last non-empty one wins.
                            // For example, a photo and a video both present give PathType 3 with
                            // the video URL.
                            if(event.photo_url != null && !event.photo_url.equals(""))
                            {
                                ee.Path = event.photo_url;
                                ee.PathType = 1;
                            }
                            if(event.audio_url != null && !event.audio_url.equals(""))
                            {
                                ee.Path = event.audio_url;
                                ee.PathType = 2;
                            }
                            if(event.video_url != null && !event.video_url.equals(""))
                            {
                                ee.Path = event.video_url;
                                ee.PathType = 3;
                            }
                            mAllAgendaOp.InsertSyncMoenyOrAdagenda(ee);
                        }
                    }
                }
            }
        }
    }
    
    
    
    
}
