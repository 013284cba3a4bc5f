/*
 * Wraps a DataBaseUtil built from the given database and passes agenda, archive, upload-state,
 * syllabus, sync and gift-collection calls straight through to it, with null guards only on the
 * two insert methods and modifyAgendaForOneDay. The one method with its own logic,
 * getAgendaForDayToDay, builds a map from "yyyy-MM-dd" day strings to AllInfo buckets for a date
 * range. It merges five sources in order: recurring birthdays and anniversaries matched by lunar
 * or solar month and day, ordinary stored events, media files from MediaUtil, dates from
 * Utils.getChunYun and dates from Utils.wordcupDates. Each source adds events or media to a day's
 * bucket and sets small integer flags in the bucket's flag map, so every source has to produce
 * keys in the same string format for buckets to merge.
 */
package com.briveno.calendar.business;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.briveno.calendar.dao.DataBaseUtil;
import com.briveno.calendar.entity.AllInfo;
import com.briveno.calendar.entity.ArchiveInfo;
import com.briveno.calendar.entity.Bill;
import com.briveno.calendar.entity.EventAgenda;
import com.briveno.calendar.entity.EventEntity;
import com.briveno.calendar.entity.LiPinInfo;
import com.briveno.calendar.entity.MediaInfo;
import com.briveno.calendar.entity.Syllabus;
import com.briveno.calendar.entity.UpLoadState;
import com.briveno.calendar.plugin.CMPluginManager;
import com.briveno.calendar.service.AppStoreApplication;
import com.briveno.calendar.utils.ChineseCalendar;
import com.briveno.calendar.utils.DateUtil;
import com.briveno.calendar.utils.MediaUtil;
import com.briveno.calendar.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AllAgendaOp {

    /**
     * Set once in the constructor; every data access in this class goes through it.
     */
    private DataBaseUtil dbUtil = null;
    /**
     * Read only by getAgendaForDayToDay, which hands it to Utils.getChunYun.
     */
    private Context mContext;

    /**
     * Builds a new AllAgendaOp on every call; nothing here caches or reuses instances.
     */
    public static AllAgendaOp getInstance(SQLiteDatabase db, Context pContext) {
        AllAgendaOp op = new AllAgendaOp(db, pContext);
        return op;
    }

    private AllAgendaOp(SQLiteDatabase db, Context pContext) {
        mContext = pContext;
        dbUtil = DataBaseUtil.getInstance(db);
    }

    /**
     * 插入日程信息
     * 
     * @param pEvent
     * @return
     */
    public int InsertAgenda(EventEntity pEvent) {
        // A null event returns -1 without reaching the database; otherwise the result comes from
        // dbUtil.InsertAgenda unchanged.
        if (pEvent == null) {
            return -1;
        }
        return dbUtil.InsertAgenda(pEvent);
    }

    /**
     * 插入一个集合数据
     * 
     * @param pEvents
     * @return
     */
    public boolean insertAgendas(List<EventEntity> pEvents) {
        // Only null is rejected here; an empty list is still passed on to dbUtil.
        if (pEvents == null) {
            return false;
        }
        return dbUtil.InsertAgendas(pEvents);
    }

    /**
     * 删除事件事件
     * 
     * @param pEvent
     * @return
     */
    public boolean deleteAgenda(EventEntity pEvent, boolean pFlag) {
        // Neither argument is checked; pFlag reaches dbUtil.deleteAgenda unchanged.
        return dbUtil.deleteAgenda(pEvent, pFlag);
    }

    /**
     * 查询指定天的数据，或者某一个月的所有数据
     * 
     * @param pDate
     * @param pFlag
     * @return
     */
    public List<EventEntity> getAgendaDayForDay(Date pDate, int pFlag) {
        return dbUtil.getAgendaForDay(pDate, pFlag);
    }

    public List<EventEntity> getAgendaDayForMonth(Date pDate) {
        return dbUtil.getAgendaForMonth(pDate);
    }

    public List<EventEntity> getAgendaByNid(int pNid) {
        return dbUtil.getAgendaByNid(pNid);
    }

    /**
     * 查询从开始日期到结束日期的所有日程信息,包括多媒体和基础数据信息不同类型
     * 
     * @param pStartDate 开始日期
     * @param pEndDate 结束日期
     * @return
     */
    public Map<String, AllInfo> getAgendaForDayToDay(Date pStartDate, Date pEndDate) {
        // Keys are day strings such as "yyyy-MM-dd"; days with nothing to show never get an entry.
        Map<String, AllInfo> mapEvent = new HashMap<String, AllInfo>();
        Calendar vStartCal = Calendar.getInstance();
        vStartCal.setTime(pStartDate);
        // Removing the dashes turns the formatted day into eight digits, so days can be compared
        // as ints in calendar order; the later code treats the first four characters as the year.
        String vStartChStr = DateUtil.formatDate(vStartCal.getTime()).replace("-", "");
        // Calendar.MONTH is zero-based, so 1 is added before the lunar conversion; the result is
        // parsed as an int and its first four characters are taken as the lunar year.
        String vStartLunarStr = ChineseCalendar.sCalendarSolarToLundar(vStartCal.get(Calendar.YEAR),
                vStartCal.get(Calendar.MONTH) + 1, vStartCal.get(Calendar.DAY_OF_MONTH));
        Calendar vEndCal = Calendar.getInstance();
        vEndCal.setTime(pEndDate);
        String vEndChStr = DateUtil.formatDate(vEndCal.getTime()).replace("-", "");
        String vEndLunarStr = ChineseCalendar.sCalendarSolarToLundar(vEndCal.get(Calendar.YEAR),
                vEndCal.get(Calendar.MONTH) + 1, vEndCal.get(Calendar.DAY_OF_MONTH));
        // 生日与纪念日信息
        List<EventEntity> vBirthDay = getBirth();
        // Birthdays and anniversaries repeat every year, so they are matched on month and day
        // alone rather than by their stored date.
        if (vBirthDay != null && vBirthDay.size() > 0) {
            for (int i = 0; i < vBirthDay.size(); i++) {
                EventEntity vEvent = vBirthDay.get(i);
                String vLuaTime = vEvent.LunarRemindTime;
                // Events with a lunar remind time are matched in the lunar calendar; all others
                // fall through to the solar RemindTime branch.
                if (vLuaTime != null && !"".equals(vLuaTime)) {
                    String vLuanMoDay = vLuaTime;
                    // Anything up to and including the year marker is dropped, so only the month
                    // part and the day part remain.
                    if (vLuaTime.contains("年")) {
                        int st = vLuanMoDay.indexOf("年");
                        vLuanMoDay = vLuanMoDay.substring(st + 1);
                    }
                    // The text is split just after the month marker; if the marker is missing,
                    // index is -1, yue becomes empty and ri holds the whole string.
                    int index = vLuanMoDay.indexOf("月");
                    String yue = vLuanMoDay.substring(0, index + 1);
                    String ri = vLuanMoDay.substring(index + 1);
                    // Month and day stay at 1 when no entry in the lookup tables matches.
                    int month = 1;
                    int day = 1;
                    // month becomes the 1-based position of yue in Utils.MONTH2; the loop does not
                    // break, so the last match wins.
                    for (int j = 0; j < Utils.MONTH2.length; j++) {
                        if (yue.equals(Utils.MONTH2[j])) {
                            month = j + 1;
                        }
                    }
                    // day is likewise the 1-based position of ri in Utils.LUNAR_DATE.
                    for (int k = 0; k < Utils.LUNAR_DATE.length; k++) {
                        if (ri.equals(Utils.LUNAR_DATE[k])) {
                            day = k + 1;
                        }
                    }
                    // The event's lunar month and day are placed in both the start's lunar year
                    // and the end's lunar year, so a range that crosses the lunar new year can
                    // still match. For example, if the range spans the end of one lunar year and
                    // the start of the next, the event's day may only fall inside the range when
                    // combined with the end's year.
                    int vInLunarStart = Integer.parseInt(vStartLunarStr);
                    int vInLunarEnd = Integer.parseInt(vEndLunarStr);
                    int vInStart = Integer.parseInt(vStartLunarStr.substring(0, 4)
                            + (month > 9 ? month : ("0" + month)) + (day > 9 ? day : ("0" + day)));
                    int vInEnd = Integer.parseInt(vEndLunarStr.substring(0, 4)
                            + (month > 9 ? month : ("0" + month)) + (day > 9 ? day : ("0" + day)));
                    if ((vInStart >= vInLunarStart && vInStart <= vInLunarEnd)
                            || (vInEnd >= vInLunarStart && vInEnd <= vInLunarEnd)) {
                        String vChDate = "";
                        // When both years match, the start's lunar year wins.
                        if (vInStart >= vInLunarStart && vInStart <= vInLunarEnd) {
                            vChDate = ChineseCalendar.sCalendarLundarToSolar(
                                    Integer.parseInt(vStartLunarStr.substring(0, 4)), month, day);
                        } else {
                            vChDate = ChineseCalendar
                                    .sCalendarLundarToSolar(Integer.parseInt(vEndLunarStr.substring(0, 4)),
                                            month, day);
                        }
                        // The solar conversion is expected to return yyyyMMdd digits, which are
                        // rebuilt into the dashed key format used by every other source.
                        String vShowDate = vChDate.substring(0, 4) + "-" + vChDate.substring(4, 6)
                                + "-" + vChDate.substring(6, 8);
                        AllInfo vInfo = mapEvent.get(vShowDate);
                        if (vInfo == null) {
                            vInfo = new AllInfo();
                        }
                        // Depends on EventEntity equality to keep one event from being listed
                        // twice in the same day's bucket.
                        if (!vInfo.mEvent.contains(vEvent)) {
                            vInfo.mEvent.add(vEvent);
                        }
                        // Flag 6 marks a birthday and flag 7 an anniversary; a birthday check
                        // comes first, so an event that is both only sets 6.
                        if (vEvent.isBirthday()) {
                            vInfo.flag.put(6, 6);
                        } else {
                            if (vEvent.isJnr()) {
                                vInfo.flag.put(7, 7);
                            }
                        }
                        mapEvent.put(vShowDate, vInfo);
                    }
                } else {
                    // Assumes RemindTime starts with yyyy-MM-dd. Characters 5 to 10 give MM-dd,
                    // and the stored year is ignored so the event recurs every year.
                    String vReTime = vEvent.RemindTime;
                    if (vReTime != null && !"".equals(vReTime)) {
                        String vD = vReTime.substring(5, 10).replace("-", "");
                        int vInStart = Integer.parseInt(vStartChStr);
                        int vInEnd = Integer.parseInt(vEndChStr);
                        // vis and vie combine the start year and the end year with the event's
                        // MMdd, the same two-year test used for lunar dates, so ranges across a
                        // new year are covered.
                        int vis = Integer.parseInt(vStartChStr.substring(0, 4) + vD);
                        int vie = Integer.parseInt(vEndChStr.substring(0, 4) + vD);
                        if ((vis >= vInStart && vis <= vInEnd)
                                || (vie >= vInStart && vie <= vInEnd)) {
                            String vShowDate = "";
                            // The key keeps the original dashes from RemindTime and takes its year
                            // from whichever boundary matched, the start's year first.
                            if (vis >= vInStart && vis <= vInEnd) {
                                vShowDate = vStartChStr.substring(0, 4) + "-"
                                        + vReTime.substring(5, 10);
                            } else {
                                vShowDate = vEndChStr.substring(0, 4) + "-"
                                        + vReTime.substring(5, 10);
                            }
                            AllInfo vInfo = mapEvent.get(vShowDate);
                            if (vInfo == null) {
                                vInfo = new AllInfo();
                            }
                            if (!vInfo.mEvent.contains(vEvent)) {
                                vInfo.mEvent.add(vEvent);
                            }
                            if (vEvent.isBirthday()) {
                                vInfo.flag.put(6, 6);
                            } else {
                                if (vEvent.isJnr()) {
                                    vInfo.flag.put(7, 7);
                                }
                            }
                            mapEvent.put(vShowDate, vInfo);
                        }
                    }
                }
            }
        }
        // Ordinary events are loaded for the range; birthdays and anniversaries are removed
        // because the loop above already placed them by their recurring date.
        List<EventEntity> vE = dbUtil.getAgendaForDayToDay(pStartDate, pEndDate);
        if (vE != null && vE.size() > 0) {
            for (int i = 0; i < vE.size(); i++) {
                EventEntity vEv = vE.get(i);
                if (vEv.isBirthday() || vEv.isJnr()) {
                    // After a removal the next element shifts down into index i, so i is stepped
                    // back to avoid skipping it.
                    vE.remove(i);
                    i--;
                }
            }
        }
        if (vE != null && vE.size() > 0) {
            for (EventEntity ee : vE) {
                String vDate = "";
                // The day comes from RemindTime, or from CreateTime when RemindTime is null; a
                // value shorter than 10 characters leaves the key as an empty string.
                if (ee.RemindTime == null) {
                    if (ee.CreateTime.length() >= 10) {
                        vDate = ee.CreateTime.substring(0, 10);
                    }
                } else {
                    if (ee.RemindTime.length() >= 10) {
                        vDate = ee.RemindTime.substring(0, 10);
                    }
                }
                // The bucket is created and stored before the skip check below, so a skipped
                // event's day can still end up with an empty bucket.
                AllInfo vInfo = mapEvent.get(vDate);
                if (vInfo == null) {
                    vInfo = new AllInfo();
                    mapEvent.put(vDate, vInfo);
                }
                // Flag 4 marks money entries, but only while the bookkeeping plugin is enabled.
                // Other events set flag 2 for audio, 3 for image, 1 for video and 5 for a
                // Suishouji entry, including Suishouji equal to 10.
                if (ee.isMoney() && CMPluginManager.JiZhangEnabled) {
                    vInfo.flag.put(4, 4);
                } else if (!ee.isBirthday() && !ee.isJnr()) {
                    if (ee.isAudio()) {
                        vInfo.flag.put(2, 2);
                    }
                    if (ee.isImage()) {
                        vInfo.flag.put(3, 3);
                    }
                    if (ee.isVedio()) {
                        vInfo.flag.put(1, 1);
                    }
                    if (ee.isSuishouji() || ee.Suishouji == 10) {
                        vInfo.flag.put(5, 5);
                    }
                }
                // 记账插件未启用时不显示记账
                if ((ee.isMoney() && !CMPluginManager.JiZhangEnabled) || ee.isBirthday() || ee.isJnr()) {
                    continue;
                }
                // Only events that pass the check above are listed in the bucket; the flags set
                // earlier stay either way.
                vInfo.mEvent.add(ee);
            }
        }

        // Media is keyed by day string and merged into the same map, so its keys must use the same
        // format to join existing buckets.
        Map<String, List<MediaInfo>> mapMedia = MediaUtil.getMediaDataAll(AppStoreApplication
                .getInstance(), pStartDate, pEndDate);
        if (mapMedia != null && mapMedia.size() > 0) {
            Set<String> set = mapMedia.keySet();
            Iterator<String> iter = set.iterator();
            while (iter.hasNext()) {
                String date = iter.next();
                List<MediaInfo> vMediaInfo = mapMedia.get(date);
                AllInfo vAll = mapEvent.get(date);
                if (vAll == null) {
                    vAll = new AllInfo();
                    vAll.mMedia.addAll(vMediaInfo);
                    mapEvent.put(date, vAll);
                }
                List<MediaInfo> vMedio = mapMedia.get(date);
                if (vMedio != null) {
                    for (MediaInfo mi : vMedio) {
                        // Media type 1 sets the image flag 3, type 2 the audio flag 2 and type 3
                        // the video flag 1, the same numbers used for events; any other type sets
                        // no flag.
                        switch (mi.mType) {
                        case 1:
                            vAll.flag.put(3, 3);
                            break;
                        case 2:
                            vAll.flag.put(2, 2);
                            break;
                        case 3:
                            vAll.flag.put(1, 1);
                            break;
                        }
                    }
                    // The bucket now holds the map's own list rather than a copy, so any media it
                    // held before is dropped.
                    vAll.mMedia = vMedio;
                }
            }
        }
        // Dates from getChunYun are dashed strings. Their digits are compared with the range, both
        // ends inclusive, and a matching day gets flag 8 under the string exactly as given.
        List<String> vDays = Utils.getChunYun(mContext);
        if (vDays != null && vDays.size() > 0) {
            // 春运,判断日期是否在里面
            for (int i = 0; i < vDays.size(); i++) {
                String vDate = vDays.get(i);
                // The range bounds do not change inside the loop; they are formatted again on each
                // pass.
                String vStart = DateUtil.formatDate(pStartDate).replace("-", "");
                String vEnd = DateUtil.formatDate(pEndDate).replace("-", "");
                String vDateIn = vDate.replace("-", "");
                if (Integer.parseInt(vStart) <= Integer.parseInt(vDateIn)
                        && Integer.parseInt(vEnd) >= Integer.parseInt(vDateIn)) {
                    AllInfo vAll = mapEvent.get(vDate);
                    if (vAll == null) {
                        vAll = new AllInfo();
                        vAll.flag.put(8, 8);
                        mapEvent.put(vDate, vAll);
                    } else {
                        vAll.flag.put(8, 8);
                        mapEvent.put(vDate, vAll);
                    }
                }
            }
        }
        // 世界杯
        int[] vWorld = Utils.wordcupDates;
        // Dates in wordcupDates are yyyyMMdd ints compared directly with the range's digits, both
        // ends inclusive. A match is rebuilt into the dashed key and flagged 9.
        if (vWorld != null && vWorld.length > 0) {
            for (int i = 0; i < vWorld.length; i++) {
                int vDate = vWorld[i];
                String vStart = DateUtil.formatDate(pStartDate).replace("-", "");
                String vEnd = DateUtil.formatDate(pEndDate).replace("-", "");
                if (Integer.parseInt(vStart) <= vDate && Integer.parseInt(vEnd) >= vDate) {
                    String vTime = String.valueOf(vDate);
                    String time = vTime.substring(0, 4) + "-" + vTime.substring(4, 6) + "-"
                            + vTime.substring(6, 8);
                    AllInfo vAll = mapEvent.get(time);
                    if (vAll == null) {
                        vAll = new AllInfo();
                        vAll.flag.put(9, 9);
                        // Appending an empty string leaves the key unchanged.
                        mapEvent.put(time + "", vAll);
                    } else {
                        vAll.flag.put(9, 9);
                        mapEvent.put(time + "", vAll);
                    }
                }
            }

        }
        // Each day in the result can carry events, media and several flags at once from the
        // different sources.
        return mapEvent;
    }

    /**
     * 更新日程
     * 
     * @param pEntity
     * @return
     */
    public boolean modifyAgendaForOneDay(EventEntity pEntity) {
        // A null entity returns false without reaching the database.
        if (pEntity == null) {
            return false;
        }
        return dbUtil.modifyAgendaForOneDay(pEntity);
    }

    /**
     * 查询从开始日期到结束日期的所有日程信息 并且需要提醒的
     * 
     * @param pStartDate 开始日期
     * @param pEndDate 结束日期
     * @return
     */
    public List<EventEntity> getRemindAgendaByDayToDay(Date pStartDate, Date pEndDate) {
        // Filtering for events that need a reminder is done entirely by dbUtil.
        return dbUtil.getRemindAgendaDayToDay(pStartDate, pEndDate);
    }

    /**
     * 根据关键字搜索日程信息
     * 
     * @param keyWords 日程标题
     * @return
     */
    public Map<String, List<EventEntity>> getAgendaByKeyWords(String keyWords) {
        // Results are grouped by the first ten characters of RemindTime; events with a null or
        // empty RemindTime are left out of the result.
        List<EventEntity> vData = dbUtil.getAgendaByKeyWords(keyWords);
        Map<String, List<EventEntity>> mapInfo = new HashMap<String, List<EventEntity>>();
        if (vData != null) {
            for (EventEntity ee : vData) {
                if (ee.RemindTime != null && !ee.RemindTime.equals("")) {
                    String vDate = ee.RemindTime.substring(0, 10);
                    List<EventEntity> info = mapInfo.get(vDate);
                    if (info == null) {
                        info = new ArrayList<EventEntity>();
                        mapInfo.put(vDate, info);
                    }
                    info.add(ee);
                }
            }
            // An empty map, never null, is returned when the search finds nothing or dbUtil
            // returns null.
            return mapInfo;
        } else {
            return mapInfo;
        }
    }

    public void SaveCloudInfo(ArchiveInfo pInfo) {
        dbUtil.SaveCloudInfo(pInfo);
    }

    public List<ArchiveInfo> getupLoadHaveInfo() {
        return dbUtil.getupLoadHaveInfo();
    }

    /**
     * 获取上传后的文件
     * 
     * @param pStart
     * @param pEnd
     * @return
     */
    public List<ArchiveInfo> getUpLoadedInfo(Date pStart, Date pEnd) {
        return dbUtil.getUpLoaded(pStart, pEnd);
    }

    /**
     * 删除上传出错的文件记录
     * 
     * @param pStart
     * @param pEnd
     */
    public void deleteErrorUpLodFile(Date pStart, Date pEnd) {
        dbUtil.deleteErrorUpLoadFile(pStart, pEnd);
    }

    public void updateHaveInfo(ArchiveInfo pInfo) {
        dbUtil.updateHaveInfo(pInfo);
    }

    public void insertState(UpLoadState pState) {
        dbUtil.insertState(pState);
    }

    public UpLoadState selectState(int pFlag) {
        // pFlag selects which stored state to read; a lookup by flag through QueryState.
        return dbUtil.QueryState(pFlag);
    }

    public void modifyState(UpLoadState pState) {
        dbUtil.modifyState(pState);
    }

    public void updateState(UpLoadState pState) {
        dbUtil.updateState(pState);
    }

    public void deleteState(int pFlag) {
        dbUtil.deleteState(pFlag);
    }

    /**
     * 获取生日，纪念日集合
     * 
     * @return
     */
    public List<EventEntity> getBirth() {
        // Also the first source read by getAgendaForDayToDay.
        return dbUtil.getBirthdayOJ();
    }

    public List<EventEntity> getEventByDateTime(Date pDate) {
        return dbUtil.getEventByDateTime(pDate);
    }

    public List<ArchiveInfo> getSyncArchiveInfo() {
        return dbUtil.getSyncArchiveInfo();
    }

    public List<Bill> QueryAgendasOneDay(Date date) {
        // Despite its name, this returns bills for the day through AccountsQuery.
        return dbUtil.AccountsQuery(date);
    }

    public List<Bill> QueryWeekTOYear(Date start, Date end, int flag) {
        // flag is passed unchanged to WeekTOYear along with both bounds.
        return dbUtil.WeekTOYear(start, end, flag);
    }

    /** 课程表数量 */
    public int getSyllabusSize() {
        return dbUtil.getSyllabusSize();
    }

    public List<Syllabus> getSyllabus() {
        return dbUtil.getSyllabus();
    }

    public void insertSyllabus(Syllabus pS) {
        dbUtil.insertSyllabus(pS);
    }

    public void updateSy(Syllabus pS) {
        dbUtil.updateSy(pS);
    }

    /** 更新归档记录 */
    public void updateArchive(int pId, int archiveId, boolean isUpdate) {
        // Forwards all three arguments to dbUtil.updateArichve.
        dbUtil.updateArichve(pId, archiveId, isUpdate);
    }

    public List<EventEntity> getSyncMoney() {
        return dbUtil.getSyncMoney();
    }

    public List<EventEntity> getSyncAdgenda() {
        return dbUtil.getSyncAdgenda();
    }

    /** 此表是否已含有当前记录 */
    public boolean isExistArchive(String date) {
        return dbUtil.isExistArchive(date);
    }

    /** 此表是否已含有此路径的备份记录 */
    public boolean CloudInfoIsExist(ArchiveInfo pInfo) {
        return dbUtil.CloudInfoIsExist(pInfo);
    }

    /***** 插入同步的数据表 ***/
    public void InsertSyncArchiveInfo(ArchiveInfo pInfo) {
        dbUtil.InsertSyncArchiveInfo(pInfo);
    }

    public void InsertSyncMoenyOrAdagenda(EventEntity pEvent) {
        dbUtil.InsertSyncMoenyOrAdagenda(pEvent);
    }

    public boolean isExistMoenyOrAdagenda(String date) {
        return dbUtil.isExistMoenyOrAdagenda(date);
    }

    public List<EventAgenda> getOldAdagendaInfo() {
        return dbUtil.getOldAdagendaInfo();
    }

    /** 删除课程表表 */
    public void deleteSyllabus() {
        dbUtil.deleteSyllabus();
    }

    /** 插入收藏的礼品 */
    public void InsertCollectionLiPin(LiPinInfo tpl) {
        dbUtil.InsertCollectionLiPin(tpl);
    }

    /** 删除相应的收藏LiPin */
    public void DeleteCollectionLiPin(LiPinInfo pInfo) {
        dbUtil.DeleteCollectionLiPin(pInfo);
    }

    /** 查找收藏的礼品 */
    public List<LiPinInfo> getCollectionLipin(int flag) {
        // flag is passed through unchanged to choose which collected gifts come back.
        return dbUtil.getCollectionLipin(flag);
    }

    /** 检测那项目是否已经收藏 */
    public boolean isExistLiPin(LiPinInfo pInfo) {
        return dbUtil.isExistLiPin(pInfo);
    }

    /**
     * 获取全部日程
     * 
     * @return
     */
    public List<EventEntity> getAgendaForAll() {
        // Returns every stored agenda with no date filter.
        return dbUtil.getAgendaForAll();
    }

    /** 获得全部同步的归档数据 */
    public List<ArchiveInfo> getAllSyncArchiveInfo() {
        // Unlike getSyncArchiveInfo above, this one calls dbUtil.getAllSyncArchiveInfo.
        return dbUtil.getAllSyncArchiveInfo();
    }

}
