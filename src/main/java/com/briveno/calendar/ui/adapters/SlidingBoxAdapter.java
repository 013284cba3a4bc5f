/*
 * Builds the rows of a side panel for one day. Callers fill one list with DataObject entries
 * through the add methods, call sortTime to order them by time of day, and the list view then
 * pulls rows through getView. Each DataObject carries a type from 1 to 6, and that type picks both
 * the layout getView inflates and the bind method that fills it; a ViewHolder cached in the row's
 * tag is reused only when its recorded type matches. Click listeners read that holder back from
 * the view tag to find the bound DataObject and open the matching screen. Two PhotoLoader
 * instances fetch pictures: one through this adapter's download for the media row, one making
 * round bitmaps for event rows. Both loaders are paused, resumed and cleared together.
 */
package com.briveno.calendar.ui.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.calendar.R;
import com.briveno.calendar.business.ConstellationBiz;
import com.briveno.calendar.entity.AllInfo;
import com.briveno.calendar.entity.CLEntityInfo;
import com.briveno.calendar.entity.EventEntity;
import com.briveno.calendar.entity.FoodballBean;
import com.briveno.calendar.entity.HuangLi;
import com.briveno.calendar.entity.MediaInfo;
import com.briveno.calendar.entity.Syllabus;
import com.briveno.calendar.plugin.CMPluginManager;
import com.briveno.calendar.ui.activitys.FoodballActivity;
import com.briveno.calendar.ui.activitys.billing.NotesMoneyActivity;
import com.briveno.calendar.ui.activitys.cloudstored.SyllabusActivity;
import com.briveno.calendar.ui.activitys.constellation.CalendarCLDetailActivity;
import com.briveno.calendar.ui.activitys.dobandary.CalendarBirthdayActivity;
import com.briveno.calendar.ui.activitys.feaststhealmanac.HuangLiActivity;
import com.briveno.calendar.ui.activitys.multimedia.FileSchedulActivity;
import com.briveno.calendar.ui.activitys.multimedia.ImageShowFlipperActivity;
import com.briveno.calendar.ui.activitys.settings.CalendarSetSelectCLActivity;
import com.briveno.calendar.ui.activitys.stroke.CalendarModiflyActivity;
import com.briveno.calendar.ui.customControl.LineView;
import com.briveno.calendar.utils.BitmapUtils;
import com.briveno.calendar.utils.CommUtil;
import com.briveno.calendar.utils.DateUtil;
import com.briveno.calendar.utils.PhotoLoader;
import com.briveno.calendar.utils.TwoValues;
import com.briveno.calendar.utils.Utils;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SlidingBoxAdapter 侧栏内容适配器
 * 类型： 事件1, 媒体2, 课程表3, 黄历或生日4, 星座5, 足球6
 */
public class SlidingBoxAdapter extends BaseAdapter implements PhotoLoader.IDownloadBitmap {
    /**
     * Every row shown, in display order. Add methods append or insert at index 0, and sortTime
     * reorders by mDate. clearData empties the list, so callers clear it before refilling for
     * another day.
     */
    private List<DataObject> mResult;
    /**
     * Per-type media counts. Each addMedioInfo call resets and recomputes them, and mediaView
     * reads them, so the media row shows the counts of the most recent call.
     */
    private int mPhotoNum;
    private int mAudioNum;
    private int mVedioNum;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Static, so the width given to setScreenSize is shared by every instance. getView hands it to
     * the LineView of each newly inflated event row, so it must be set before rows are built.
     */
    private static int ScreenWidth;
    /**
     * The day last passed to addHuangLi or addFoodball. The almanac and football click handlers
     * read it at tap time; it stays null if neither method was called.
     */
    private Calendar mCalendar;
    /**
     * The row added by the most recent addConstellation call; removeCLObject uses it to take that
     * row out again.
     */
    private DataObject CLObject;

    public SlidingBoxAdapter(Context pContext) {
        this.mContext = pContext;
        mResult = new ArrayList<DataObject>();
        mInflater = LayoutInflater.from(mContext);

        // Media row thumbnails are decoded by this adapter's own download method, with the default
        // icon as placeholder.
        mLoader = new PhotoLoader(mContext, this, R.drawable.default_icon);
        // Event row pictures go through eventBitmap, which turns each one into a round bitmap.
        mLoader2 = new PhotoLoader(mContext, eventBitmap);
    }

    public void clearData() {
        mResult.clear();
    }

    /**
     * set screen width
     *
     * @param width
     */
    public void setScreenSize(int width) {
        ScreenWidth = width;
    }

    /**
     * 当滑动的时候，停止下载
     *
     * @param view
     * @param scrollState
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loading halts only during a fling, so no decoding happens while rows fly past. Idle or
        // touch scrolling resumes both loaders.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            mLoader.pause();
            mLoader2.pause();
        } else {
            mLoader.resume();
            mLoader2.resume();
        }
    }

    /**
     * on resume
     */
    public void resume() {
        mLoader.resume();
        mLoader2.resume();
    }

    /**
     * on pause
     */
    public void pause() {
        mLoader.pause();
        mLoader2.pause();
    }

    /**
     * 释放缓存
     */
    public void destory() {
        // Both loaders' caches are emptied together, matching pause and resume, which also act on
        // both.
        if (mLoader != null) {
            mLoader.clear();
        }
        if (mLoader2 != null) {
            mLoader2.clear();
        }
    }

    public void removeCLObject() {
        // Removes only the object from the latest addConstellation call; if that method ran more
        // than once, the earlier constellation rows stay in the list. Before any call CLObject is
        // null, and nothing in the list matches it.
        mResult.remove(CLObject);
    }

    /**
     * add constellation item to cl
     *
     * @param clInfo
     * @return status
     */
    public boolean addConstellation(CLEntityInfo clInfo) {
        boolean status = true;

        // A missing entity becomes a placeholder whose name is the fixed text that mCLViewClisk
        // and constellationView test for. Tapping it then opens the selection screen, and its
        // score view is hidden.
        if (clInfo == null) {
            clInfo = new CLEntityInfo();
            clInfo.setCl_name("未设置星座属性");
            clInfo.setCl_imgId(R.drawable.undefine_star_2x);
        }


        // "100" holds no colon, so strTime2intTime returns 0. Together with the index-0 insert
        // this keeps the row at the top after sortTime, since the sort is stable and no key is
        // below 0.
        CLObject = new DataObject(clInfo, 5, strTime2intTime("100"));
        CLObject.mTag = clInfo;
        mResult.add(0, CLObject);

        return status;

    }

    /**
     * add all info to event
     *
     * @param pInfo
     * @return
     */
    public boolean addAllInfo(AllInfo pInfo) {
        boolean status = false;
        if (pInfo == null) {
            return status;
        }

        List<EventEntity> vAllEvent = pInfo.mEvent;
        if (vAllEvent != null) {
            for (int i = 0; i < vAllEvent.size(); ++i) {
                EventEntity vEe = vAllEvent.get(i);

                // Birthday, anniversary and money events share the type 4 card layout with the
                // almanac; every other event gets the type 1 event row. Each row's sort key is the
                // time of day parsed from RemindTime, or 0 when RemindTime is null or has no hh:mm
                // part.
                if (vEe.isJnr() || vEe.isBirthday() || vEe.isMoney()) {
                    mResult.add(new DataObject(vEe, 4, strTime2intTime(vEe.RemindTime)));
                } else {
                    mResult.add(new DataObject(vEe, 1, strTime2intTime(vEe.RemindTime)));
                }
                status = true;
            }
        }
        return status;
    }

    /**
     * add media info
     *
     * @param pInfo
     * @return
     */
    public boolean addMedioInfo(AllInfo pInfo) {

        boolean status = false;
        // The counters are reset before the null check, so a null argument also zeroes the counts
        // a media row already in the list will show.
        mVedioNum = 0;
        mAudioNum = 0;
        mPhotoNum = 0;
        if (pInfo == null) {
            return status;
        }
        List<MediaInfo> vMedioInfo = pInfo.mMedia;
        if (pInfo != null) {
            List<MediaInfo> mAllMedio = new ArrayList<MediaInfo>();
            for (int i = 0; i < vMedioInfo.size(); ++i) {
                MediaInfo vMi = vMedioInfo.get(i);
                // Entries without a path, or whose file no longer exists, are dropped and not
                // counted.
                if (vMi.mPath == null || !new File(vMi.mPath).exists()) {
                    continue;
                }
                switch (vMi.mType) {
                    case 1:
                        mAllMedio.add(vMi);
                        mPhotoNum++;
                        break;
                    case 2:
                        mAllMedio.add(vMi);
                        mAudioNum++;
                        break;
                    case 3:
                        mAllMedio.add(vMi);
                        mVedioNum++;
                        break;
                    default:
                        break;
                }
                // status turns true for any entry whose file exists, including one whose type is
                // not 1, 2 or 3 and so was not added. A true result therefore does not by itself
                // mean a media row was added.
                status = true;
            }
            if (mAllMedio.size() > 0) {
                // All kept files go into one grouped row, keyed by the time parsed from the first
                // kept file's mDateAdd. mObj and mTag both reference that same list.
                DataObject vDo = new DataObject(mAllMedio, 2,
                        strTime2intTime(mAllMedio.get(0).mDateAdd));
                vDo.mTag = mAllMedio;
                mResult.add(vDo);
            }

        }
        return status;
    }

    /**
     * add calendar info to slidingbox
     *
     * @param hl
     * @param pCalendar
     * @return status
     */
    public boolean addHuangLi(HuangLi hl, Calendar pCalendar) {
        // Stores the day for mBirthViewClick, which passes it on to the almanac screen.
        mCalendar = pCalendar;
        boolean status = true;
        // A null almanac is replaced by one whose two fields hold a fixed filler text, so the card
        // still renders.
        if (hl == null) {
            hl = new HuangLi();
            hl.setmJi("无");
            hl.setmYi("无");
        }
        // Key 0 and the index-0 insert put the almanac card at the top. If addConstellation runs
        // afterwards, its row goes in above this one, and the stable sort keeps that order.
        DataObject vDo = new DataObject(hl, 4, strTime2intTime("100"));
        vDo.mTag = hl;

        mResult.add(0, vDo);
        return status;
    }

    /**
     * add foodball match info to slidingbox
     *
     * @param foodballInfo
     * @return status
     */
    public boolean addFoodball(List<FoodballBean> foodballInfo, Calendar pCalendar) {
        mCalendar = pCalendar;
        boolean status = true;
        // foodballInfo must not be null; an empty list adds nothing and returns false. All matches
        // share one row, and foodballView fills at most four slots of it.
        if (foodballInfo.size() == 0) {
            return false;
        }
        // Key 0 sorts this row ahead of timed rows, but because it is appended, rows already
        // holding key 0 stay above it.
        DataObject vDo = new DataObject(foodballInfo, 6, strTime2intTime("100"));
        vDo.mTag = foodballInfo;
        mResult.add(vDo);
        return status;
    }

    /**
     * add syllabus info to slidingbox
     *
     * @param pSylList
     * @param pSpec
     * @return status
     */
    public boolean addSyllabus(List<Syllabus> pSylList, Calendar pSpec) {
        boolean status = false;
        if (pSylList == null) {
            return status;
        }
        // The plug-in flag is checked here and again inside the loop.
        if (!CMPluginManager.KeChengEnabled) {
            return status;
        }

        // The weekday of pSpec picks which column of each Syllabus entry is the day's slot. Every
        // Calendar weekday constant has a case, so vKc is reassigned on each pass.
        int week = pSpec.get(Calendar.DAY_OF_WEEK);
        String vKc = "";
        for (int i = 0; i < pSylList.size(); ++i) {
            Syllabus vSyl = pSylList.get(i);
            switch (week) {
                case Calendar.FRIDAY:
                    vKc = vSyl.friday;
                    break;
                case Calendar.MONDAY:
                    vKc = vSyl.monday;
                    break;
                case Calendar.TUESDAY:
                    vKc = vSyl.tuesday;
                    break;
                case Calendar.WEDNESDAY:
                    vKc = vSyl.wednesday;
                    break;
                case Calendar.THURSDAY:
                    vKc = vSyl.thursday;
                    break;
                case Calendar.SATURDAY:
                    vKc = vSyl.saturday;
                    break;
                case Calendar.SUNDAY:
                    vKc = vSyl.sunday;
                    break;
            }
            // Skipped slots are those holding the three-asterisk pattern and those for which the
            // empty string ends with vKc, which is true only when vKc is itself empty.
            if (vKc.equals("*\n*\n*") || "".endsWith(vKc) || !CMPluginManager.KeChengEnabled) {
                continue;
            }
            // The term range is read from the syllabus_time preferences on every pass. Fixed start
            // and end dates are used when the keys are unset.
            SharedPreferences userInfo = mContext.getSharedPreferences("syllabus_time", Context.MODE_PRIVATE);
            String vStart = userInfo.getString("start", "2013/07/01");
            String vEnd = userInfo.getString("end", "2014/02/01");
            String now = stringToDate(pSpec.getTime());
            // Dates are compared as yyyyMMdd integers, both ends inclusive. For start 2013/07/01,
            // end 2014/02/01 and day 2013-09-15, the test 20130701 > 20130915 is false and
            // 20140201 < 20130915 is false, so the course is kept. A stored value not in
            // yyyy/MM/dd form makes parseInt throw.
            if (Integer.parseInt(vStart.replace("/", "")) > Integer.parseInt(now.replace("-", ""))
                    || Integer.parseInt(vEnd.replace("/", "")) < Integer.parseInt(now.replace("-", ""))) {
                continue;

            }
            // Course rows sort by the hh:mm or hh:mm:ss found in vSyl.time. mTag keeps the raw
            // slot text, which syllabusView later splits into lines.
            DataObject vDo = new DataObject(vSyl, 3, strTime2intTime(vSyl.time));
            vDo.mTag = vKc;
            mResult.add(vDo);
            status = true;
        }

        return status;
    }

    /**
     * sort item
     */
    public void sortTime() {
        // Collections.sort is stable, so rows with equal mDate, such as the several added with key
        // 0, keep their insertion order.
        Collections.sort(mResult);
    }

    /**
     * @return the number of item or 0
     */
    public int getCount() {
        return (mResult != null) ? mResult.size() : 0;
    }

    /**
     * @return null
     */
    public Object getItem(int position) {
        return null;
    }

    /**
     * @return 0
     */
    public long getItemId(int position) {
        return 0;
    }

    /**
     * create view
     */
    public View getView(int position, View convertView, ViewGroup parent) {


        ViewHolder vHolder = null;
        // The row type decides both which layout is inflated and which bind method runs below.
        DataObject vDo = mResult.get(position);
        final int vType = vDo.mType;

        if (convertView != null) {
            vHolder = (ViewHolder) convertView.getTag();
        }

        switch (vType) {
            case 1:
                // A recycled view is reused only when its holder was built for the same type,
                // because each type's holder binds different child views; otherwise a fresh layout
                // is inflated. The null root inflates the layout without the list's layout params.
                if (((vHolder != null) && (vHolder.mType != vType)) || convertView == null) {
                    convertView = mInflater.inflate(R.layout.main_slidingbox_event_item, null);
                    vHolder = new ViewHolder();
                    vHolder.mFirst = (TextView) convertView.findViewById(R.id.id_event_time);
                    vHolder.mContent = (TextView) convertView.findViewById(R.id.id_event_content);
                    vHolder.mIcon = (ImageView) convertView.findViewById(R.id.id_event_img);
                    vHolder.mPhotoLayout = (FrameLayout) convertView.findViewById(R.id.id_photo_framlayou);
                    vHolder.mLine = (LineView) convertView.findViewById(R.id.id_event_line);
                    vHolder.mPlay = (ImageView) convertView.findViewById(R.id.medio_paly_btn);
                    vHolder.mLine.setWidth(ScreenWidth);
                    vHolder.mType = 1;
                    convertView.setTag(vHolder);
                } else {
                    vHolder = (ViewHolder) convertView.getTag();
                }
                break;
            case 2:
                if (((vHolder != null) && (vHolder.mType != vType)) || convertView == null) {
                    convertView = mInflater.inflate(R.layout.main_slidingbox_medio_item, null);
                    vHolder = new ViewHolder();
                    vHolder.mFirst = (TextView) convertView.findViewById(R.id.id_medio_count);
                    vHolder.mPhotoTxt = (TextView) convertView.findViewById(R.id.id_photo_count);
                    vHolder.mAudioTxt = (TextView) convertView.findViewById(R.id.id_audio_count);
                    vHolder.mVedioTxt = (TextView) convertView.findViewById(R.id.id_vedio_count);
                    vHolder.mIcon = (ImageView) convertView.findViewById(R.id.id_medio_img);
                    vHolder.mType = 2;
                    convertView.setTag(vHolder);
                } else {
                    vHolder = (ViewHolder) convertView.getTag();
                }
                break;
            case 3:
                // A course row shows its time and name in the event row's two lines.
                if (((vHolder != null) && (vHolder.mType != vType)) || convertView == null) {
                    convertView = mInflater.inflate(R.layout.main_slidingbox_event_item, null);
                    vHolder = new ViewHolder();
                    vHolder.mFirst = (TextView) convertView.findViewById(R.id.id_event_time);
                    vHolder.mSecond = (TextView) convertView.findViewById(R.id.id_event_content);
                    vHolder.mIcon = (ImageView) convertView.findViewById(R.id.id_event_img);
                    vHolder.mType = 3;
                    convertView.setTag(vHolder);
                } else {
                    vHolder = (ViewHolder) convertView.getTag();
                }
                break;
            case 4:
                if (((vHolder != null) && (vHolder.mType != vType)) || convertView == null) {
                    convertView = mInflater.inflate(R.layout.main_slidingbox_cal_item, null);
                    vHolder = new ViewHolder();
                    vHolder.mYiTxt = (TextView) convertView.findViewById(R.id.id_yi_txt);
                    vHolder.mYiValue = (TextView) convertView.findViewById(R.id.id_yi_value);
                    vHolder.mJiTxt = (TextView) convertView.findViewById(R.id.id_ji_txt);
                    vHolder.mJiValue = (TextView) convertView.findViewById(R.id.id_ji_value);
                    vHolder.mContent = (TextView) convertView.findViewById(R.id.id_bir_value);
                    vHolder.mRel = (RelativeLayout) convertView.findViewById(R.id.id_cal_item_bg);
                    vHolder.mType = 4;
                    convertView.setTag(vHolder);
                } else {
                    vHolder = (ViewHolder) convertView.getTag();
                }
                // Card rows serve both almanac and event-style entries, and each shows a different
                // subset of views. Every optional view is therefore hidden and its background
                // cleared here, before birthView turns on the ones its item needs.
                vHolder.mJiTxt.setVisibility(View.GONE);
                vHolder.mYiTxt.setBackgroundColor(0);
                vHolder.mJiTxt.setBackgroundColor(0);
                vHolder.mYiTxt.setVisibility(View.GONE);
                vHolder.mJiValue.setVisibility(View.GONE);
                vHolder.mYiValue.setVisibility(View.GONE);
                vHolder.mContent.setVisibility(View.GONE);
                break;
            case 5:
                if (((vHolder != null) && (vHolder.mType != vType)) || convertView == null) {
                    convertView = mInflater.inflate(R.layout.main_slidingbox_constellation_item, null);
                    vHolder = new ViewHolder();
                    vHolder.cl_imgid = (ImageView) convertView.findViewById(R.id.id_cl_icon);
                    vHolder.cl_name = (TextView) convertView.findViewById(R.id.id_cl_name);
                    vHolder.cl_point = (TextView) convertView.findViewById(R.id.id_cl_point);
                    vHolder.mType = 5;
                    convertView.setTag(vHolder);
                } else {
                    vHolder = (ViewHolder) convertView.getTag();
                }
                break;
            case 6:
                if (((vHolder != null) && (vHolder.mType != vType)) || convertView == null) {
                    convertView = mInflater.inflate(R.layout.main_slidingbox_foodball_item,
                            null);
                    vHolder = new ViewHolder();
                    vHolder.layout1 = (RelativeLayout) convertView.findViewById(R.id.id_layout_foodball_1);
                    vHolder.layout2 = (RelativeLayout) convertView.findViewById(R.id.id_layout_foodball_2);
                    vHolder.layout3 = (RelativeLayout) convertView.findViewById(R.id.id_layout_foodball_3);
                    vHolder.layout4 = (RelativeLayout) convertView.findViewById(R.id.id_layout_foodball_4);
                    vHolder.mview1 = (ImageView) convertView.findViewById(R.id.id_foodball_image1);
                    vHolder.mview2 = (ImageView) convertView.findViewById(R.id.id_foodball_image2);
                    vHolder.mview3 = (ImageView) convertView.findViewById(R.id.id_foodball_image3);
                    vHolder.mview4 = (ImageView) convertView.findViewById(R.id.id_foodball_image4);
                    vHolder.mview5 = (ImageView) convertView.findViewById(R.id.id_foodball_image5);
                    vHolder.mview6 = (ImageView) convertView.findViewById(R.id.id_foodball_image6);
                    vHolder.mview7 = (ImageView) convertView.findViewById(R.id.id_foodball_image7);
                    vHolder.mview8 = (ImageView) convertView.findViewById(R.id.id_foodball_image8);
                    vHolder.text_remind1 = (TextView) convertView.findViewById(R.id.id_foodball_time_remind1);
                    vHolder.text_remind2 = (TextView) convertView.findViewById(R.id.id_foodball_time_remind2);
                    vHolder.text_remind3 = (TextView) convertView.findViewById(R.id.id_foodball_time_remind3);
                    vHolder.text_remind4 = (TextView) convertView.findViewById(R.id.id_foodball_time_remind4);
                    vHolder.text_date1 = (TextView) convertView.findViewById(R.id.id_foodball_text_time_date1);
                    vHolder.text_date2 = (TextView) convertView.findViewById(R.id.id_foodball_text_time_date2);
                    vHolder.text_date3 = (TextView) convertView.findViewById(R.id.id_foodball_text_time_date3);
                    vHolder.text_date4 = (TextView) convertView.findViewById(R.id.id_foodball_text_time_date4);
                    vHolder.text_time1 = (TextView) convertView.findViewById(R.id.id_foodball_text_time1);
                    vHolder.text_time2 = (TextView) convertView.findViewById(R.id.id_foodball_text_time2);
                    vHolder.text_time3 = (TextView) convertView.findViewById(R.id.id_foodball_text_time3);
                    vHolder.text_time4 = (TextView) convertView.findViewById(R.id.id_foodball_text_time4);
                    vHolder.text_teamA1 = (TextView) convertView.findViewById(R.id.id_foodball_match_text1);
                    vHolder.text_teamA2 = (TextView) convertView.findViewById(R.id.id_foodball_match_text3);
                    vHolder.text_teamA3 = (TextView) convertView.findViewById(R.id.id_foodball_match_text5);
                    vHolder.text_teamA4 = (TextView) convertView.findViewById(R.id.id_foodball_match_text7);
                    vHolder.text_teamB1 = (TextView) convertView.findViewById(R.id.id_foodball_match_text2);
                    vHolder.text_teamB2 = (TextView) convertView.findViewById(R.id.id_foodball_match_text4);
                    vHolder.text_teamB3 = (TextView) convertView.findViewById(R.id.id_foodball_match_text6);
                    vHolder.text_teamB4 = (TextView) convertView.findViewById(R.id.id_foodball_match_text8);
                    convertView.setTag(vHolder);
                } else {
                    vHolder = (ViewHolder) convertView.getTag();
                }


                break;
        }

        // Only types 1, 2 and 3 bind mIcon; in holders for types 4, 5 and 6 it is null. Clearing the
        // old image stops a recycled row from briefly showing the previous picture while the
        // loader works.
        if ((vType != 4) // huangli
                && (vType != 5) // constellation
                && (vType != 6) // foodball
        ) {
            vHolder.mIcon.setBackgroundResource(0);
            vHolder.mIcon.setImageResource(0);
        }

        // Clearing first means a recycled view never keeps the previous item's handler. Each bind
        // method sets its own, except syllabusView when mTag is null.
        convertView.setOnClickListener(null);
        // The click handlers find the bound item through this field of the row's tag.
        vHolder.mTag = vDo;
        switch (vDo.mType) {
            case 1:
                eventView(convertView, vHolder, vDo);
                break;
            case 2:
                mediaView(convertView, vHolder, vDo);
                break;
            case 3:
                syllabusView(convertView, vHolder, vDo);
                break;
            case 4:
                birthView(convertView, vHolder, vDo);
                break;
            case 5:
                constellationView(convertView, vHolder, vDo);
                break;
            case 6:
                foodballView(convertView, vHolder, vDo);

                break;
        }
        return convertView;
    }

    /**
     * 星座点击事件
     */
    private View.OnClickListener mCLViewClisk = new View.OnClickListener() {
        // ConstellationBiz.isFiles runs first on each tap, before any check. An empty or
        // placeholder name leads to the selection screen with start extra 1005; any other name
        // opens the detail screen with no extras.
        public void onClick(View v) {
            ConstellationBiz.isFiles();
            ViewHolder vHolder = (ViewHolder) v.getTag();
            if (vHolder != null) {
                DataObject vDo = (DataObject) vHolder.mTag;
                if (vDo != null && vDo.mObj instanceof CLEntityInfo) {
                    CLEntityInfo entityInfo = (CLEntityInfo) vDo.mObj;
                    if (entityInfo != null) {
                        String cl_name = entityInfo.getCl_name();
                        if ("".equals(cl_name) || "未设置星座属性".equals(cl_name)) {
                            Intent intent = new Intent(mContext, CalendarSetSelectCLActivity.class);
                            intent.putExtra("start", 1005);
                            mContext.startActivity(intent);

                        } else {
                            Intent intent = new Intent(mContext, CalendarCLDetailActivity.class);
                            mContext.startActivity(intent);


                        }
                    }
                }
            }
        }
    };

    /**
     * @param clView
     * @param vHolder
     * @param vDo
     */
    private void constellationView(View clView, ViewHolder vHolder, DataObject vDo) {
        // One listener is shared by all constellation rows; it reaches the entity through the
        // view's tag rather than through a captured reference.
        clView.setOnClickListener(mCLViewClisk);
        {
            Object data = vDo.mObj;
            if (data instanceof CLEntityInfo) {
                CLEntityInfo entityInfo = (CLEntityInfo) vDo.mObj;
                // The image id is set as the background; for the placeholder it is the
                // undefined-star drawable set in addConstellation.
                vHolder.cl_imgid.setBackgroundResource(entityInfo.getCl_imgId());
                vHolder.cl_name.setText(entityInfo.getCl_name());
                // The placeholder has no score, so the score view is hidden; a recycled row shows it again.
                if ("未设置星座属性".equals(entityInfo.getCl_name())) {
                    vHolder.cl_point.setVisibility(View.GONE);
                } else {
                    vHolder.cl_point.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * @param clView
     * @param vHolder
     * @param vDo
     */
    private void foodballView(View clView, ViewHolder vHolder, DataObject vDo) {
        // The listener reads mCalendar at tap time, so it uses the day from the most recent
        // addHuangLi or addFoodball call.
        clView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(mContext, FoodballActivity.class);
                intent.putExtra("Calendar_Time", mCalendar.getTimeInMillis());
                mContext.startActivity(intent);
            }
        });

        // Bean i (0 to 3) fills the i-th match layout and flag pair: 1–2, 3–4, 5–6 or 7–8. From
        // the fifth bean on, i is 4 and no branch matches, so further matches are not shown.
        List<FoodballBean> entityInfo = (ArrayList<FoodballBean>) vDo.mObj;
        int i = 0;
        Map<String, Integer> flags = Utils.getFlagMap();
        for (FoodballBean bean : entityInfo) {
            if (i == 0) {
                vHolder.layout1.setVisibility(RelativeLayout.VISIBLE);

                vHolder.mview1.setBackgroundResource(Utils.getfoodballflag(flags, bean.getTeamA()));
                vHolder.mview2.setBackgroundResource(Utils.getfoodballflag(flags, bean.getTeamB()));
                if (bean.getTime() != null) {
                    String remind = "";
                    // The remind label depends on the kickoff text, compared ignoring case: one
                    // label for 09:00, another for 06:00, and a third for any other time.
                    if (bean.getTime().equalsIgnoreCase("09:00")) {
                        remind = "明日早晨";
                    } else if (bean.getTime().equalsIgnoreCase("06:00")) {
                        remind = "明日清晨";
                    } else {
                        remind = "明日凌晨";
                    }
                    vHolder.text_remind1.setText(remind);
                    vHolder.text_time1.setText(bean.getTime());
                }
                if (bean.getDate() != null) {
                    vHolder.text_date1.setText(DateUtil.formatStringToString(bean.getDate()));
                }
                // Team names are written only when both are present; otherwise both fields are
                // blanked together.
                if ((bean.getTeamA() != null) && (bean.getTeamB() != null)) {
                    vHolder.text_teamA1.setText(bean.getTeamA());
                    vHolder.text_teamB1.setText(bean.getTeamB());
                } else {
                    vHolder.text_teamA1.setText("");
                    vHolder.text_teamB1.setText("");
                }
                i++;
            } else if (i == 1) {
                vHolder.mview3.setBackgroundResource(Utils.getfoodballflag(flags, bean.getTeamA()));
                vHolder.mview4.setBackgroundResource(Utils.getfoodballflag(flags, bean.getTeamB()));
                vHolder.layout2.setVisibility(RelativeLayout.VISIBLE);
                if (bean.getTime() != null) {
                    String remind = "";
                    if (bean.getTime().equalsIgnoreCase("09:00")) {
                        remind = "明日早晨";
                    } else if (bean.getTime().equalsIgnoreCase("06:00")) {
                        remind = "明日清晨";
                    } else {
                        remind = "明日凌晨";
                    }
                    vHolder.text_remind2.setText(remind);
                    vHolder.text_time2.setText(bean.getTime());
                }
                if (bean.getDate() != null) {
                    vHolder.text_date2.setText(DateUtil.formatStringToString(bean.getDate()));
                }
                if ((bean.getTeamA() != null) && (bean.getTeamB() != null)) {
                    vHolder.text_teamA2.setText(bean.getTeamA());
                    vHolder.text_teamB2.setText(bean.getTeamB());
                } else {
                    vHolder.text_teamA2.setText("");
                    vHolder.text_teamB2.setText("");
                }
                i++;
            } else if (i == 2) {
                vHolder.mview5.setBackgroundResource(Utils.getfoodballflag(flags, bean.getTeamA()));
                vHolder.mview6.setBackgroundResource(Utils.getfoodballflag(flags, bean.getTeamB()));
                vHolder.layout3.setVisibility(RelativeLayout.VISIBLE);
                if (bean.getTime() != null) {
                    String remind = "";
                    if (bean.getTime().equalsIgnoreCase("09:00")) {
                        remind = "明日早晨";
                    } else if (bean.getTime().equalsIgnoreCase("06:00")) {
                        remind = "明日清晨";
                    } else {
                        remind = "明日凌晨";
                    }
                    vHolder.text_remind3.setText(remind);
                    vHolder.text_time3.setText(bean.getTime());
                }
                if (bean.getDate() != null) {
                    vHolder.text_date3.setText(DateUtil.formatStringToString(bean.getDate()));
                }
                if ((bean.getTeamA() != null) && (bean.getTeamB() != null)) {
                    vHolder.text_teamA3.setText(bean.getTeamA());
                    vHolder.text_teamB3.setText(bean.getTeamB());
                } else {
                    vHolder.text_teamA3.setText("");
                    vHolder.text_teamB3.setText("");
                }
                i++;
            } else if (i == 3) {
                vHolder.mview7.setBackgroundResource(Utils.getfoodballflag(flags, bean.getTeamA()));
                vHolder.mview8.setBackgroundResource(Utils.getfoodballflag(flags, bean.getTeamB()));
                vHolder.layout4.setVisibility(RelativeLayout.VISIBLE);
                if (bean.getTime() != null) {
                    String remind = "";
                    if (bean.getTime().equalsIgnoreCase("09:00")) {
                        remind = "明日早晨";
                    } else if (bean.getTime().equalsIgnoreCase("06:00")) {
                        remind = "明日清晨";
                    } else {
                        remind = "明日凌晨";
                    }
                    vHolder.text_remind4.setText(remind);
                    vHolder.text_time4.setText(bean.getTime());
                }
                if (bean.getDate() != null) {
                    vHolder.text_date4.setText(DateUtil.formatStringToString(bean.getDate()));
                }
                if ((bean.getTeamA() != null) && (bean.getTeamB() != null)) {
                    vHolder.text_teamA4.setText(bean.getTeamA());
                    vHolder.text_teamB4.setText(bean.getTeamB());
                } else {
                    vHolder.text_teamA4.setText("");
                    vHolder.text_teamB4.setText("");
                }
                i++;
            }

        }

    }

    /**
     * 生日点击事件
     */
    View.OnClickListener mBirthViewClick = new View.OnClickListener() {

        // Used by type 4 rows. Money events open the money screen with the event under the key
        // money, then return at once. Birthdays and anniversaries open the birthday screen. Any
        // other event opens the edit screen with a Calendar parsed from RemindTime, or from
        // CreateTime when RemindTime is null. An almanac item opens the almanac screen.
        public void onClick(View v) {
            ViewHolder vHolder = (ViewHolder) v.getTag();
            if (vHolder != null) {
                DataObject vDo = (DataObject) vHolder.mTag;
                if (vDo != null) {
                    Object data = vDo.mObj;
                    if (data instanceof EventEntity) {
                        EventEntity vEvent = (EventEntity) vDo.mObj;
                        if (vEvent != null) {
                            if (vEvent.isMoney()) {

                                Intent vIntent = new Intent(mContext, NotesMoneyActivity.class);
                                Bundle vBundle = new Bundle();
                                vBundle.putSerializable("money", vEvent);
                                vIntent.putExtras(vBundle);
                                mContext.startActivity(vIntent);
                                return;
                            }
                            if (vEvent.isBirthday() || vEvent.isJnr()) {
                                Intent vIntent = new Intent(mContext, CalendarBirthdayActivity.class);
                                vIntent.putExtra("event", vEvent);
                                mContext.startActivity(vIntent);
                            } else {
                                Date vD;
                                if (vEvent.RemindTime != null) {
                                    vD = DateUtil.parseDefaultDate(vEvent.RemindTime);
                                } else {
                                    vD = DateUtil.parseDefaultDate(vEvent.CreateTime);
                                }
                                Calendar vCC = Calendar.getInstance();
                                vCC.setTime(vD);

                                Intent vIntent = new Intent(mContext, CalendarModiflyActivity.class);
                                Bundle vB = new Bundle();
                                vB.putSerializable("event", vEvent);
                                vB.putSerializable("calendar", vCC);
                                vIntent.putExtras(vB);
                                mContext.startActivity(vIntent);
                            }
                        }
                    } else if (data instanceof HuangLi) {
                        Intent vIntent = new Intent(mContext, HuangLiActivity.class);
                        // mCalendar goes in as a Serializable extra; it is the day given to the
                        // latest addHuangLi or addFoodball call.
                        vIntent.putExtra("date", mCalendar);
                        mContext.startActivity(vIntent);
                    }
                }
            }
        }
    };

    /**
     * @param pParent
     * @param pHolder
     * @param pDo
     */
    void birthView(View pParent, ViewHolder pHolder, DataObject pDo) {
        // Only the branches matching the item's flags turn views back on; getView has already
        // hidden them all.
        pParent.setOnClickListener(mBirthViewClick);
        {
            Object data = pDo.mObj;
            if (data instanceof EventEntity) {
                EventEntity vEvent = (EventEntity) pDo.mObj;
                // An event can match more than one of money, birthday and anniversary. Each later
                // branch then overrides the background, and the anniversary text replaces the
                // birthday text.
                if (vEvent.isMoney()) {
                    pHolder.mRel.setBackgroundResource(R.drawable.slingbox_item_money_bg);
                    pHolder.mYiTxt.setTextSize(16);
                    pHolder.mJiTxt.setTextSize(16);
                    pHolder.mYiTxt.setVisibility(View.VISIBLE);
                    pHolder.mJiTxt.setVisibility(View.VISIBLE);
                    pHolder.mJiTxt.setTypeface(Typeface.DEFAULT);
                    // With no description, both the income and expense lines show, even when one
                    // amount is zero.
                    if ((vEvent.MoneyDesc == null) || (vEvent.MoneyDesc.equals(""))) {
                        pHolder.mYiTxt.setText("收入：" + CommUtil.SpanPrice(vEvent.InMoney + ""));
                        pHolder.mYiTxt.setTextColor(mContext.getResources().getColor(R.color.money_in_txt));
                        pHolder.mJiTxt.setText("支出：" + CommUtil.SpanPrice(vEvent.OutMoney + ""));
                        pHolder.mJiTxt.setTextColor(mContext.getResources().getColor(R.color.money_out_txt));

                    } else {
                        // With a description and both amounts positive, the description is not
                        // shown.
                        if (vEvent.InMoney > 0 && vEvent.OutMoney > 0) {
                            pHolder.mYiTxt.setText("收入：" + CommUtil.SpanPrice(vEvent.InMoney + ""));
                            pHolder.mYiTxt.setTextColor(mContext.getResources().getColor(R.color.money_in_txt));
                            pHolder.mJiTxt.setText("支出：" + CommUtil.SpanPrice(vEvent.OutMoney + ""));
                            pHolder.mJiTxt.setTextColor(mContext.getResources().getColor(R.color.money_out_txt));
                        } else {
                            String mMDesc = vEvent.MoneyDesc;
                            if (vEvent.InMoney > 0) {
                                pHolder.mYiTxt.setText("收入：" + CommUtil.SpanPrice(vEvent.InMoney + ""));
                                pHolder.mYiTxt.setTextColor(mContext.getResources().getColor(R.color.money_in_txt));
                                // The description is cut to 10 characters plus an ellipsis: a
                                // 12-character note shows its first 10 characters followed by
                                // three dots.
                                pHolder.mJiTxt.setText("备注：" + ((mMDesc.length() > 10) ? mMDesc.substring(0, 10) + "..." : mMDesc));
                            }
                            // When only the expense is positive, it takes the first line in the
                            // expense colour, and the note fills the second line.
                            if (vEvent.OutMoney > 0) {
                                pHolder.mYiTxt.setText("支出：" + CommUtil.SpanPrice(vEvent.OutMoney + ""));
                                pHolder.mYiTxt.setTextColor(mContext.getResources().getColor(R.color.money_out_txt));
                                pHolder.mJiTxt.setText("备注：" + ((mMDesc.length() > 10) ? mMDesc.substring(0, 10) + "..." : mMDesc));
                            }
                        }

                    }
                }
                // The title is cut to its first 6 characters before the fixed suffix is added; a
                // 9-character name shows only its first 6.
                if (vEvent.isBirthday()) {
                    pHolder.mRel.setBackgroundResource(R.drawable.slingbox_item_bir_bg);
                    pHolder.mContent.setVisibility(View.VISIBLE);
                    String vTi = vEvent.Title;
                    if (vTi.length() > 6) {
                        vTi = vTi.substring(0, 6);
                    }
                    pHolder.mContent.setText(vTi + "的生日");
                }
                if (vEvent.isJnr()) {
                    pHolder.mRel.setBackgroundResource(R.drawable.slingbox_item_bir_bg);
                    pHolder.mContent.setVisibility(View.VISIBLE);
                    String vTi = vEvent.Title;
                    if (vTi.length() > 6) {
                        vTi = vTi.substring(0, 6);
                    }
                    pHolder.mContent.setText("纪念日：" + vTi);
                }
            } else if (data instanceof HuangLi) {
                HuangLi vHuangLi = (HuangLi) pDo.mObj;
                pHolder.mRel.setBackgroundResource(R.drawable.slingbox_item_cal_bg);
                // INVISIBLE keeps the hidden line's space in the layout, unlike the GONE set in
                // getView, so almanac cards keep that line's height.
                pHolder.mContent.setVisibility(View.INVISIBLE);
                pHolder.mYiTxt.setText("宜");
                pHolder.mYiTxt.setBackgroundColor(Color.argb(255, 133, 245, 205));
                pHolder.mYiTxt.setVisibility(View.VISIBLE);
                pHolder.mYiTxt.setTextColor(mContext.getResources().getColor(R.color.balck));
                pHolder.mYiValue.setText("  " + vHuangLi.getmYi());
                pHolder.mYiValue.setVisibility(View.VISIBLE);
                pHolder.mJiTxt.setText("忌");
                pHolder.mJiTxt.setBackgroundColor(Color.argb(255, 238, 182, 113));
                pHolder.mJiTxt.setVisibility(View.VISIBLE);
                pHolder.mJiTxt.setTextColor(mContext.getResources().getColor(R.color.balck));
                pHolder.mJiValue.setText("  " + vHuangLi.getmJi());
                pHolder.mJiValue.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 普通事件点击事件
     */
    View.OnClickListener mEventViewClick = new View.OnClickListener() {

        // Same routing as mBirthViewClick, but mObj is cast to EventEntity directly, since type 1
        // rows only hold events.
        public void onClick(View v) {
            ViewHolder vHolder = (ViewHolder) v.getTag();
            if (vHolder != null) {
                DataObject vDo = (DataObject) vHolder.mTag;
                if (vDo != null) {
                    EventEntity vEvent = (EventEntity) vDo.mObj;
                    if (vEvent != null) {
                        if (vEvent.isMoney()) {

                            Intent vIntent = new Intent(mContext, NotesMoneyActivity.class);
                            Bundle vBundle = new Bundle();
                            vBundle.putSerializable("money", vEvent);
                            vIntent.putExtras(vBundle);
                            mContext.startActivity(vIntent);
                            return;
                        }
                        if (vEvent.isBirthday() || vEvent.isJnr()) {
                            Intent vIntent = new Intent(mContext, CalendarBirthdayActivity.class);
                            vIntent.putExtra("event", vEvent);
                            mContext.startActivity(vIntent);
                        } else {
                            Date vD;
                            if (vEvent.RemindTime != null) {
                                vD = DateUtil.parseDefaultDate(vEvent.RemindTime);
                            } else {
                                vD = DateUtil.parseDefaultDate(vEvent.CreateTime);
                            }
                            Calendar vCC = Calendar.getInstance();
                            vCC.setTime(vD);

                            Intent vIntent = new Intent(mContext, CalendarModiflyActivity.class);
                            Bundle vB = new Bundle();
                            vB.putSerializable("event", vEvent);
                            vB.putSerializable("calendar", vCC);
                            vIntent.putExtras(vB);
                            mContext.startActivity(vIntent);
                        }
                    }
                }
            }
        }
    };

    /**
     * @param pParent
     * @param pHolder
     * @param pDo
     */
    void eventView(View pParent, ViewHolder pHolder, DataObject pDo) {
        // Newlines and carriage returns in the title become spaces, so the title stays on one
        // line. An empty or blank title gets a fixed placeholder.
        EventEntity vEvent = (EventEntity) pDo.mObj;
        String vTime = "";

        pParent.setOnClickListener(mEventViewClick);
        if ((vEvent.Title == null) || (vEvent.Title.trim().length() < 1)) {
            pHolder.mContent.setText("无标题");
        } else {
            String vTitleStr = vEvent.Title;
            vTitleStr = vTitleStr.replaceAll("\n", " ");
            vTitleStr = vTitleStr.replaceAll("\r", " ");
            pHolder.mContent.setText(vTitleStr);
        }

        // AllDay 1 shows a fixed all-day label. Otherwise hh:mm is cut from characters 11 to 16 of
        // RemindTime when it is longer than 17 characters: 2013-07-01 09:05:00 gives 09:05.
        // Shorter or null values leave the time blank.
        if (vEvent.AllDay == 1) {
            vTime = "全天";
        } else {
            if (vEvent.RemindTime != null) {
                if (vEvent.RemindTime.length() > 17) {
                    vTime = vEvent.RemindTime.substring(11, 16);
                }
            }
        }

        String vRound = "";
        // The repeat label shows unless the event is a Suishouji note, though Suishouji value 10
        // still shows it. Round values 0, 1, 7, 30 and 365 map to none, daily, weekly, monthly and
        // yearly; any other value leaves the label blank.
        if (!vEvent.isSuishouji() || vEvent.Suishouji == 10) {
            switch (vEvent.Round) {
                case 0:
                    vRound = "不重复";
                    break;
                case 1:
                    vRound = "每天";
                    break;
                case 7:
                    vRound = "每周";
                    break;
                case 30:
                    vRound = "每月";
                    break;
                case 365:
                    vRound = "每年";
                    break;
                default:
                    break;
            }
        }

        // The time and repeat label are joined by a run of spaces into the first line; when both
        // are blank, only the spaces remain.
        vRound = String.format("%s       %s", vTime, vRound);
        pHolder.mFirst.setText(vRound);

        // The media frame starts hidden on each bind, so only image, video or audio events show
        // it.
        pHolder.mPhotoLayout.setVisibility(View.GONE);

        // The checks run in the order image, video, audio; if several flags are set, a later one
        // overwrites the icon's tag and click handler. For images the tag is the path string that
        // mOpenPictureClick2 reads.
        if (vEvent.isImage()) {
            pHolder.mIcon.setTag(vEvent.Path);
            pHolder.mIcon.setOnClickListener(mOpenPictureClick2);
            mLoader2.loadPhoto(pHolder.mIcon, vEvent.Path);
            pHolder.mPhotoLayout.setVisibility(View.VISIBLE);
            pHolder.mPlay.setVisibility(View.GONE);
        }

        // For video, the tag is a TwoValues holding type 3 and the path, read by
        // mOpenAudioOrVideoClick. The thumbnail loads through mLoader2.
        if (vEvent.isVedio()) {
            pHolder.mIcon.setTag(new TwoValues(Integer.valueOf(3), vEvent.Path));
            pHolder.mIcon.setOnClickListener(mOpenAudioOrVideoClick);
            mLoader2.loadPhoto(pHolder.mIcon, vEvent.Path);
            pHolder.mPlay.setBackgroundResource(R.drawable.vedio_paly_btn);
            pHolder.mPlay.setVisibility(View.VISIBLE);
            pHolder.mPhotoLayout.setVisibility(View.VISIBLE);
        }

        // Audio has no thumbnail, so a fixed picture is shown. Tag type 2 sends the file to an
        // audio player.
        if (vEvent.isAudio()) {
            pHolder.mIcon.setTag(new TwoValues(Integer.valueOf(2), vEvent.Path));
            pHolder.mIcon.setOnClickListener(mOpenAudioOrVideoClick);
            pHolder.mIcon.setImageResource(R.drawable.audio_photp_bg);
            pHolder.mPlay.setBackgroundResource(R.drawable.audio_play_btn);
            pHolder.mPlay.setVisibility(View.VISIBLE);
            pHolder.mPhotoLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 播放多媒体的点击事件
     */
    View.OnClickListener mOpenAudioOrVideoClick = new View.OnClickListener() {
        // Reads the TwoValues tag set by eventView or mediaView: mFirst 2 means audio, 3 means
        // video, and mSecond is the file path. A null path or a missing file shows a toast and
        // stops.
        public void onClick(View v) {
            @SuppressWarnings("unchecked")
            TwoValues<Integer, String> kv = (TwoValues<Integer, String>) v.getTag();
            if (kv != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                if (kv.mSecond == null) {
                    Toast.makeText(mContext, "对不起！多媒体文件已经不存在！",
                            Toast.LENGTH_LONG).show();
                    return;
                }
                File audioFile = new File(kv.mSecond);
                if (!audioFile.exists()) {
                    Toast.makeText(mContext, "对不起！多媒体文件已经不存在！",
                            Toast.LENGTH_LONG).show();
                    return;
                }

                Uri audioUri = Uri.fromFile(audioFile);
                if (kv.mFirst.intValue() == 2) {
                    intent.setDataAndType(audioUri, "audio/*");
                } else if (kv.mFirst.intValue() == 3) {
                    intent.setDataAndType(audioUri, "video/mp4");
                }

                // When no app can play the file, the exception is caught and a toast names the
                // missing kind of player.
                try {
                    mContext.startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    if (kv.mFirst.intValue() == 2) {
                        Toast.makeText(mContext, "对不起！您手机上没有音频播放器！",
                                Toast.LENGTH_LONG).show();
                    } else if (kv.mFirst.intValue() == 3) {
                        Toast.makeText(mContext, "对不起！您手机上没有视频播放器！",
                                Toast.LENGTH_LONG).show();
                    }

                }
            }
        }
    };

    /**
     * 打开多媒体日程的点击事件
     */
    View.OnClickListener mOpenAudioOrVideoClick2 = new View.OnClickListener() {
        // Gets the row holder from the clicked view's parent tag, so the listener must be set on a
        // direct child of the row; mObj is cast to a single MediaInfo. Media types 1, 2 and 3 map
        // to flag 0, 1 and 2, so a video (type 3) is sent with flag 2. Other types send no flag,
        // and hours is always 1.
        public void onClick(View v) {
            ViewHolder vHolder = (ViewHolder) ((View) v.getParent()).getTag();
            if (vHolder != null) {
                DataObject vDo = (DataObject) vHolder.mTag;
                if (vDo != null) {
                    MediaInfo vInfo = (MediaInfo) vDo.mObj;
                    if (vInfo != null) {
                        Calendar vCC = DateUtil.StringToCalendar(vInfo.mDateAdd, null);

                        Intent vIn = new Intent(mContext, FileSchedulActivity.class);
                        Bundle vB = new Bundle();
                        vB.putSerializable("media", (Serializable) vDo.mTag);
                        vB.putSerializable("myCalendar", vCC);
                        vB.putInt("hours", 1);
                        switch (vInfo.mType) {
                            case 1:
                                vB.putInt("flag", 0);
                                break;
                            case 2:
                                vB.putInt("flag", 1);
                                break;
                            case 3:
                                vB.putInt("flag", 2);
                                break;
                            default:
                                break;
                        }
                        vIn.putExtras(vB);

                        mContext.startActivity(vIn);
                    }
                }
            }
        }
    };

    /**
     * 打开图片日程的点击事件
     */
    View.OnClickListener mOpenPictureClick = new View.OnClickListener() {
        // Builds the same extras as mOpenAudioOrVideoClick2, including the type-to-flag mapping,
        // from the parent view's holder.
        public void onClick(View v) {
            ViewHolder vHolder = (ViewHolder) ((View) v.getParent()).getTag();
            if (vHolder != null) {
                DataObject vDo = (DataObject) vHolder.mTag;
                if (vDo != null) {
                    MediaInfo vInfo = (MediaInfo) vDo.mObj;
                    if (vInfo != null) {
                        Calendar vCC = DateUtil.StringToCalendar(vInfo.mDateAdd, null);
                        Intent vIn = new Intent(mContext, FileSchedulActivity.class);
                        Bundle vB = new Bundle();
                        vB.putSerializable("media", (Serializable) vDo.mTag);
                        vB.putSerializable("myCalendar", vCC);
                        vB.putInt("hours", 1);
                        switch (vInfo.mType) {
                            case 1:
                                vB.putInt("flag", 0);
                                break;
                            case 2:
                                vB.putInt("flag", 1);
                                break;
                            case 3:
                                vB.putInt("flag", 2);
                                break;
                            default:
                                break;
                        }
                        vIn.putExtras(vB);
                        mContext.startActivity(vIn);
                    }
                }
            }
        }
    };

    /**
     * 显示图片的点击事件
     */
    View.OnClickListener mOpenPictureClick2 = new View.OnClickListener() {
        // The view's tag must be the picture path, read through toString. A missing file shows a
        // toast; otherwise the viewer opens with a one-item path list at index 0.
        public void onClick(View v) {
            String vPath = v.getTag().toString();

            File vFile = new File(vPath);
            if (!vFile.exists()) {
                Toast.makeText(mContext, "对不起！多媒体文件已经不存在！",
                        Toast.LENGTH_LONG).show();
                return;
            }
            ArrayList<String> vListPaths = new ArrayList<String>();
            vListPaths.add(vPath);

            Intent intent = new Intent(mContext, ImageShowFlipperActivity.class);
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("paths", vListPaths);
            bundle.putInt("index", 0);
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        }
    };

    /**
     * 课程表点击事件
     */
    View.OnClickListener mSyllBusViewClick = new View.OnClickListener() {

        // Opens the course table screen with no extras, whichever course row was tapped.
        public void onClick(View v) {
            Intent vSyllabus = new Intent(mContext, SyllabusActivity.class);
            mContext.startActivity(vSyllabus);

        }
    };

    /**
     * @param pParent
     * @param pHolder
     * @param pDo
     */
    void syllabusView(View pParent, ViewHolder pHolder, DataObject pDo) {

        // mTag is the slot text from addSyllabus. Splitting it on newlines must give at least two
        // pieces, as the three-line slot format does. The first piece is the course name, and a
        // lone asterisk shows as an empty name.
        if (pDo.mTag != null) {
            Syllabus vS = (Syllabus) pDo.mObj;
            String[] syllStr = pDo.mTag.toString().split("\n");
            String sName = syllStr[0];
            String s = syllStr[1];
            pHolder.mFirst.setText("时间：" + vS.time);
            pHolder.mSecond.setText("课程：" + (("*".equals(sName)) ? "" : sName));
            pParent.setOnClickListener(mSyllBusViewClick);
        }
    }

    /**
     * 多媒体点击事件
     */
    View.OnClickListener mMediaViewClick = new View.OnClickListener() {

        // Sends the whole media list from mObj as the media extra, with no date or flag.
        public void onClick(View v) {
            ViewHolder vHolder = (ViewHolder) v.getTag();
            if (vHolder != null) {
                DataObject vDo = (DataObject) vHolder.mTag;
                if (vDo != null) {
                    @SuppressWarnings("unchecked")
                    List<MediaInfo> vInfo = (List<MediaInfo>) vDo.mObj;
                    if (vInfo != null) {
                        Intent vIn = new Intent(mContext, FileSchedulActivity.class);
                        Bundle vB = new Bundle();
                        vB.putSerializable("media", (Serializable) vInfo);
                        vIn.putExtras(vB);
                        mContext.startActivity(vIn);
                    }
                }
            }
        }
    };

    /**
     * @param pParent
     * @param pHolder
     * @param pDo
     */
    void mediaView(View pParent, ViewHolder pHolder, DataObject pDo) {
        // mObj must be a non-empty list, and addMedioInfo adds this row only when at least one
        // file was kept. The first file decides the icon.
        @SuppressWarnings("unchecked")
        List<MediaInfo> vInfo = (List<MediaInfo>) pDo.mObj;
        MediaInfo vFirstInfo = vInfo.get(0);

        pParent.setOnClickListener(mMediaViewClick);
        String medioCount = mContext.getString(R.string.slingbox_medio_count);
        // The string resource is a format that takes the file count.
        medioCount = String.format(medioCount, vInfo.size());
        pHolder.mFirst.setText(medioCount);
        // The counts come from the adapter fields, so they reflect the last addMedioInfo call.
        pHolder.mPhotoTxt.setText(mPhotoNum + "");
        pHolder.mVedioTxt.setText(mVedioNum + "");
        pHolder.mAudioTxt.setText(mAudioNum + "");


        // Photos and videos load through mLoader, which calls this adapter's download; audio gets
        // a fixed picture. Photo tags are plain paths, while audio and video use TwoValues, as in
        // eventView.
        switch (vFirstInfo.mType) {
            case 1:
                mLoader.loadPhoto(pHolder.mIcon, vFirstInfo.mPath);
                pHolder.mIcon.setTag(vFirstInfo.mPath);
                break;
            case 2:
                pHolder.mIcon.setImageResource(R.drawable.medio_audio_bg);
                pHolder.mIcon.setTag(new TwoValues(Integer.valueOf(2), vFirstInfo.mPath));
                break;
            case 3:
                mLoader.loadPhoto(pHolder.mIcon, vFirstInfo.mPath);
                pHolder.mIcon.setTag(new TwoValues(Integer.valueOf(3), vFirstInfo.mPath));
                break;
            default:
                break;
        }
    }

    /**
     * Both loaders are created in the constructor. pause, resume, onScrollStateChanged and destory
     * act on the two together.
     */
    PhotoLoader mLoader = null;
    PhotoLoader mLoader2 = null;

    /**
     * 内部数据结构
     */
    class DataObject implements Comparable<DataObject> {
        /**
         * The payload, whose class depends on mType: an EventEntity, a list of MediaInfo, a
         * Syllabus, a HuangLi, a CLEntityInfo or a list of FoodballBean.
         */
        public Object mObj;
        public int mType;
        /**
         * Extra data for the row: the same list for media and football rows, the slot text for
         * courses, and the entity for almanac and constellation rows. Event rows leave it null.
         */
        public Object mTag;
        /**
         * Sort key in milliseconds since midnight, from strTime2intTime; 0 for rows without a
         * time.
         */
        public long mDate;

        public DataObject() {
        }

        /**
         * @param pObj
         * @param pType
         * @param pDate
         */
        public DataObject(Object pObj, int pType, long pDate) {
            mObj = pObj;
            mType = pType;
            mDate = pDate;
        }

        /**
         * Orders ascending by mDate using an explicit three-way comparison, so the sign is right
         * for any pair of long values.
         */
        public int compareTo(DataObject another) {
            return (mDate > another.mDate) ? 1
                    : ((mDate < another.mDate) ? -1 : 0);
        }
    }

    /**
     * @param date
     * @return
     */
    private String stringToDate(Date date) {
        // Formats as yyyy-MM-dd in the default time zone, the dashed form that addSyllabus strips
        // before comparing with the stored dates.
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
        String str = formatDate.format(date);
        return str;
    }

    /**
     * 将HH:mm:ss 字符串转化为距离新的一天开始的时间（毫秒）
     *
     * @param pStr
     * @return
     */
    private long strTime2intTime(String pStr) {
        // Null input returns 0, and so does input with no hh:mm part.
        long vResult = 0;
        if (pStr == null) {
            return vResult;
        }
        // The first alternative matches hh:mm:ss, the second hh:mm. find scans the whole string,
        // so a date prefix is skipped. For 08:30:15 the sum is 28,800,000 + 1,800,000 + 15,000 =
        // 30,615,000 ms; for 09:05 it is 32,400,000 + 300,000 = 32,700,000 ms. The arithmetic is
        // int, which two-digit fields cannot overflow: 99 hours is 356,400,000.
        Pattern hhmmPt = Pattern.compile("(\\d{1,2}):(\\d{1,2}):(\\d{1,2})|(\\d{1,2}):(\\d{1,2})");
        Matcher m = hhmmPt.matcher(pStr);
        if (m.find()) {
            String hh = m.group(1);
            String mm = m.group(2);
            String ss = m.group(3);
            // Group 1 is set only when the three-part alternative matched; otherwise groups 4 and
            // 5 hold the two-part match.
            if (hh != null) {
                vResult += Integer.parseInt(hh) * 60 * 60 * 1000;
                vResult += Integer.parseInt(mm) * 60 * 1000;
                vResult += Integer.parseInt(ss) * 1000;
            } else {
                hh = m.group(4);
                mm = m.group(5);
                vResult += Integer.parseInt(hh) * 60 * 60 * 1000;
                vResult += Integer.parseInt(mm) * 60 * 1000;
            }
        }
        return vResult;
    }

    class ViewHolder {
        /**
         * The row type this holder was built for; getView compares it before reusing the view.
         * Only the fields bound for that type are non-null.
         */
        int mType;
        Object mTag;
        ImageView mBtn;
        LineView mLine;
        FrameLayout mPhotoLayout;
        ImageView mPlay;

        TextView mFirst;
        TextView mContent;
        ImageView mIcon;

        TextView mSecond;

        TextView mPhotoTxt;
        TextView mVedioTxt;
        TextView mAudioTxt;

        TextView mBirJi;

        RelativeLayout mRel;
        TextView mYiTxt;
        TextView mYiValue;
        TextView mJiTxt;
        TextView mJiValue;

        ImageView cl_imgid;
        TextView cl_name;
        TextView cl_point;

        RelativeLayout layout1;
        RelativeLayout layout2;
        RelativeLayout layout3;
        RelativeLayout layout4;
        ImageView mview1;
        ImageView mview2;
        ImageView mview3;
        ImageView mview4;
        ImageView mview5;
        ImageView mview6;
        ImageView mview7;
        ImageView mview8;
        TextView text_remind1;
        TextView text_remind2;
        TextView text_remind3;
        TextView text_remind4;
        TextView text_date1;
        TextView text_date2;
        TextView text_date3;
        TextView text_date4;
        TextView text_time1;
        TextView text_time2;
        TextView text_time3;
        TextView text_time4;
        TextView text_teamA1;
        TextView text_teamA2;
        TextView text_teamA3;
        TextView text_teamA4;
        TextView text_teamB1;
        TextView text_teamB2;
        TextView text_teamB3;
        TextView text_teamB4;
    }

    /**
     * 加载事件的圆形图片
     */
    private PhotoLoader.IDownloadBitmap eventBitmap = new PhotoLoader.IDownloadBitmap() {

        // Builds a round bitmap from the path, for event thumbnails.
        public Bitmap download(String pUrl) throws OutOfMemoryError {
            return BitmapUtils.toRoundBitmap(mContext, pUrl);
        }
    };

    /**
     * 下载图片
     *
     * @param pUrl
     * @return bitmap
     * @throws OutOfMemoryError
     */
    public Bitmap download(String pUrl) throws OutOfMemoryError {
        // Called by mLoader for media rows. Paths ending in a common image extension, checked
        // ignoring case, are decoded scaled to about 75 by 55 dp. Anything else is treated as a
        // video and gets a thumbnail from the content resolver.
        Bitmap vBm = null;
        String vTmp = pUrl.toLowerCase();
        if (vTmp.endsWith(".png") || vTmp.endsWith(".jpg")
                || vTmp.endsWith(".gif") || vTmp.endsWith(".bmp")
                || vTmp.endsWith(".jpeg")) {
            vBm = Utils.getBitmapFrom(pUrl, Utils.dip2px(mContext, 75.0f),
                    Utils.dip2px(mContext, 55.0f));
        } else {
            vBm = Utils.getVideoThumbnail(mContext.getContentResolver(), pUrl);
        }

        return vBm;
    }

}
