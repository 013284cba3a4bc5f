/*
 * Runs the reminder checks on each ACTION_TIME_TICK broadcast. The list of events to remind lives
 * in a gzipped, serialized cache file, and it is reloaded from AllAgendaOp whenever the
 * "is_select" preference is true or the cache cannot be read; the flag is cleared only after a
 * save succeeds. getMinEvent narrows the list to events due in the current minute plus every
 * birthday and anniversary. onReceive then compares formatted date strings under each repeat rule
 * to start AlarmAlertActivity, and addNotification posts advance notices for birthdays and
 * anniversaries. onReceive must set the notification manager and the file cache before the other
 * methods use them.
 */
package com.briveno.calendar.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.briveno.calendar.R;
import com.briveno.calendar.Tools.ChineseCalendar;
import com.briveno.calendar.Tools.PreferencesWrapper;
import com.briveno.calendar.Tools.cache.FileCacheUtil;
import com.briveno.calendar.UI.activitys.AlarmAlertActivity;
import com.briveno.calendar.UI.activitys.CalendarLiPinActivity;
import com.briveno.calendar.business.AllAgendaOp;
import com.briveno.calendar.business.DateUtil;
import com.briveno.calendar.business.Utils;
import com.briveno.calendar.entity.EventEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class ResetEventReceiver extends BroadcastReceiver
{
    /**
     * Created anew on each tick in onReceive. saveData and loadLocalData use it without a check,
     * so they can only run after that point.
     */
    private FileCacheUtil mFileCache;
    private File mCacheDir;
    /**
     * Static copy of the "is_select" preference, refreshed at the start of each tick. True means
     * the cache is rebuilt from the agenda on this tick.
     */
    public static boolean isShafe = true;
    /**
     * The list that saveData writes out and that getMinEvent filters. Each tick replaces it with
     * either the cached list or the agenda result.
     */
    List<EventEntity> results = new ArrayList<EventEntity>();
    /**
     *
     * 这里保存本地数据
     *
     */
    private boolean saveData() {
		// 缓存
		boolean isSaveLocal = false;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			// The object stream writes through GZIP into memory, and the bytes go to the cache
			// file only after the stream is complete.
			GZIPOutputStream gzip = new GZIPOutputStream(baos);
			ObjectOutputStream oos = new ObjectOutputStream(gzip);
			oos.writeObject(results);
			oos.flush();
			// finish writes the GZIP trailer. Without it, the byte array would hold a truncated
			// stream that GZIPInputStream could not read back.
			gzip.finish();
			gzip.flush();
			// Returns whatever setFile reports. An IOException leaves the result false, which
			// keeps "is_select" true so the next tick tries to save again.
			isSaveLocal = mFileCache.setFile("__event", baos.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return isSaveLocal;

	}
    /**
     *
     * 这里读取本地数据
     *
     */
    private List<EventEntity> loadLocalData() {

		// Returns null when there is no cache file, when the stored list is null or empty, when
		// its first element is not an EventEntity, or when reading fails. onReceive treats each of
		// these cases as a reason to reload from the agenda.
		List<EventEntity> result = null;
		byte[] buff = mFileCache.getFile("__event");
		if (buff != null) {
			ByteArrayInputStream bais = new ByteArrayInputStream(buff);
			GZIPInputStream gzip;
			try {
				gzip = new GZIPInputStream(bais);
				// Reads through the filtered stream, so any class name outside the allowed
				// prefixes ends the read with InvalidClassException. That exception is an
				// IOException and is caught below.
				ObjectInputStream ois = newEventInputStream(gzip);
				List<EventEntity> list = (List<EventEntity>) ois.readObject();
				if (list != null && list.size() > 0) {
					// Only the first element's type is checked; the remaining elements are taken
					// as they are.
					if (list.get(0) instanceof EventEntity) {
						result = list;
					}
				}
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

    private static ObjectInputStream newEventInputStream(InputStream in) throws IOException {
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc)
                    throws IOException, ClassNotFoundException {
                // resolveClass runs for every class descriptor in the stream, covering both the
                // list class and its element classes. Each one must pass the name check before it
                // is loaded.
                if (!isEventCacheClass(desc.getName())) {
                    throw new InvalidClassException(desc.getName(), "Unexpected class in event cache");
                }
                return super.resolveClass(desc);
            }
        };
    }

    /**
     * Strips array dimensions and unwraps "L...;" descriptors. For example,
     * "[Lcom.briveno.calendar.entity.EventEntity;" becomes
     * "com.briveno.calendar.entity.EventEntity" and is allowed. A single remaining character is a
     * primitive element type such as "[I", and is accepted.
     */
    private static boolean isEventCacheClass(String name) {
        String n = name;
        while (n.startsWith("[")) {
            n = n.substring(1);
        }
        if (n.startsWith("L") && n.endsWith(";")) {
            n = n.substring(1, n.length() - 1);
        } else if (n.length() == 1) {
            return true;
        }
        // For example, "[[Ljava.util.Date;" loses both brackets and then the L…; wrapper, leaving
        // "java.util.Date", which passes. A name under any other package returns false.
        return n.startsWith("java.lang.") || n.startsWith("java.util.")
                || n.startsWith("com.briveno.calendar.");
    }
    // 筛选当前分钟需要提醒的事件，生日和纪念日全部保留
    private List<EventEntity> getMinEvent( List<EventEntity> pEvents )
    {
        // Keeps the input order, and returns an empty list rather than null when the input is
        // null.
        List<EventEntity> res = new java.util.ArrayList<EventEntity>();
        if ( pEvents != null )
        {
            Date vDate = new Date();
            String vDateStr = DateUtil.formatDatetime(vDate);
            for ( int i = 0; pEvents != null && i < pEvents.size(); i++ )
            {
                EventEntity event = pEvents.get(i);
                if ( null != event )
                {
                    if ( event.isBirthday() || event.isJnr() )
                    {
                        res.add(event);
                    }
                    else
                    {
                        String vReStr = event.RemindTime;
                        // Needs at least 16 characters so that substring(11, 16) cannot throw; a
                        // null or shorter RemindTime drops the event. Only characters 11–15 are
                        // compared, against the same slice of the current time from
                        // DateUtil.formatDatetime, so the date is ignored here and later checks
                        // decide the day.
                        if ( vReStr != null && vReStr.length() >= 16 )
                        {
                            if ( vReStr.substring(11, 16).equals(vDateStr.substring(11, 16)) )
                            {
                                res.add(event);
                            }
                        }
                    }
                }
            }
        }
        return res;
    }
    @Override
    public void onReceive( Context context, Intent intent )
    {
        if ( intent.getAction().equals(Intent.ACTION_TIME_TICK) )
        {
            manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The cache lives in a subfolder of the app cache directory, created the first time it
            // is needed.
            mCacheDir = new File(context.getCacheDir().getPath() + "/briveno_calendar/cache");
    		if (!mCacheDir.exists())
    			mCacheDir.mkdirs();
    		mFileCache = new FileCacheUtil(mCacheDir.getPath(), "EVENT", 64);
        	PreferencesWrapper pw = new PreferencesWrapper(
        			context);
        	isShafe = pw.getBooleanValue("is_select", true);
            AllAgendaOp vAp = AllAgendaOp.getInstance(null);
            Date vDate = new Date();
            // Read on every tick, although the value is thrown away when isShafe is true.
            List<EventEntity> vResult = loadLocalData();
    		if (isShafe) {
    			vResult = vAp.getRemindAgendaByDayToDay(null, null);
    			results = vResult;
                // Storing the negation of saveData keeps "is_select" true until a save succeeds.
                // After that, later ticks reuse the cache instead of querying the agenda again.
                pw.setBooleanValueAndCommit("is_select", !saveData());
    		} else {
    			// A null cache forces a reload here even though the flag is false. Null covers a
    			// missing, empty or unreadable cache.
    			if (vResult == null) {
    				 vResult = vAp.getRemindAgendaByDayToDay(null, null);
    				 results = vResult;
    				 pw.setBooleanValueAndCommit("is_select", !saveData());
    			} else {
    				results = vResult;
    			}
    		}
            // Date.getDay gives 0 for Sunday through 6 for Saturday. The weekly rule below
            // compares it with the weekday of RemindTime.
            int week = vDate.getDay();
            List<EventEntity> vEnents = null;
            if (results != null && results.size() > 0)
        	{
        		// 遍历与处理
        		vEnents = getMinEvent(results);
        	}
            // The rules below compare fixed character ranges of this string with the event's time
            // strings: [0,16), [5,16), [8,16) and [11,16). This assumes RemindTime uses the same
            // layout as DateUtil.formatDatetime.
            String vDateStr = DateUtil.formatDatetime(vDate);
            if ( vEnents != null && vEnents.size() > 0 )
            {
                for ( EventEntity eventEntity : vEnents )
                {
                	// Events flagged isMoney are skipped before any rule is applied.
                	if(eventEntity.isMoney()){
                		continue;
                	}
                    // Birthdays and anniversaries first get an alert on the matching day itself.
                    // After that comes the advance-notice computation based on their next
                    // occurrence.
                    if ( eventEntity.isBirthday() || eventEntity.isJnr() )
                    {
                        if ( eventEntity.LunarRemindTime != null )
                        {
                            Calendar vC = Calendar.getInstance();
                            vC.setTime(vDate);
                            String vL = ChineseCalendar.sCalendarSolarToLundar(
                                vC.get(Calendar.YEAR), vC.get(Calendar.MONTH) + 1,
                                vC.get(Calendar.DAY_OF_MONTH));
                            // Characters 4–5 and 6–7 of the converted string are read as the
                            // 1-based lunar month and day. Subtracting 1 turns them into indexes
                            // for Utils.MONTH and Utils.LUNAR_DATE.
                            int vM = Integer.parseInt(vL.substring(4, 6));
                            int vD = Integer.parseInt(vL.substring(6, 8));
                            String vReStr = eventEntity.LunarRemindTime;
                            String vMd = Utils.MONTH[vM - 1] + Utils.LUNAR_DATE[vD - 1];
                            String vDMd = "";
                            // The check indexOf > 0 requires "年" to appear after the first
                            // character. When it does, only the text after it is compared, so the
                            // lunar year is ignored.
                            if ( eventEntity.LunarRemindTime.indexOf("年") > 0 )
                            {
                                vDMd = vReStr.substring(vReStr.indexOf("年") + 1, vReStr
                                    .length());
                            }
                            else
                            {
                                vDMd = vReStr;
                            }
                            // A lunar birthday or anniversary alerts only during the 10:00 minute
                            // of the matching lunar day.
                            if (vMd.equals(vDMd) &&  (vDate.getHours() == 10 && vDate.getMinutes() == 00))
                            {
                                Intent i = new Intent(context, AlarmAlertActivity.class);
                                Bundle vBundle = new Bundle();
                                vBundle.putSerializable("event", eventEntity);
                                i.putExtras(vBundle);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(i);
                            }
                        }
                        else
                        {
                            // With Isnoyear 1, the comparison starts at index 5 and leaves out the
                            // first five characters. Any other value compares all 16 characters,
                            // so the year has to match too.
                            if ( eventEntity.Isnoyear == 1 )
                            {
                                if ( eventEntity.RemindTime.substring(5, 16).equals(
                                    vDateStr.substring(5, 16)) )
                                {
                                    Intent i = new Intent(context, AlarmAlertActivity.class);
                                    Bundle vBundle = new Bundle();
                                    vBundle.putSerializable("event", eventEntity);
                                    i.putExtras(vBundle);
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(i);
                                }
                            }
                            else
                            {
                                if ( eventEntity.RemindTime.substring(0, 16).equals(
                                    vDateStr.substring(0, 16)) )
                                {
                                    Intent i = new Intent(context, AlarmAlertActivity.class);
                                    Bundle vBundle = new Bundle();
                                    vBundle.putSerializable("event", eventEntity);
                                    i.putExtras(vBundle);
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(i);
                                }
                            }
                        }
                        // The next occurrence is parsed from the lunar text via
                        // Utils.getChineseDateStr when LunarRemindTime is set, and from RemindTime
                        // otherwise.
                        Date vReDate = null;
                        if ( eventEntity.LunarRemindTime != null )
                        {
                            String vLunarStr = eventEntity.LunarRemindTime;
                            String vRStr = Utils.getChineseDateStr(vLunarStr);
                            vReDate = DateUtil.parseDefaultDate(vRStr);
                        }
                        else
                        {
                            vReDate = DateUtil.parseDefaultDate(eventEntity.RemindTime);
                        }
                        // 当前时间
                        Date vToday = new Date();
                        // 当前时间大于提醒时间

                        if ( vReDate.getMonth() < vToday.getMonth()
                            || (vReDate.getMonth() == vToday.getMonth() && vReDate.getDate() < vToday
                                .getDate()) )
                        {

                            // Reached when the month and day come earlier than today's, so the
                            // occurrence moves to next year. For example, with today 20 May and a
                            // stored 3 March, the result is 3 March next year.
                            Calendar vCaTo = Calendar.getInstance();
                            vCaTo.setTime(vToday);

                            Calendar vReDa = Calendar.getInstance();
                            vReDa.setTime(vReDate);
                            int year = vCaTo.get(Calendar.YEAR);
                            vReDa.set(Calendar.YEAR, year + 1);
                            vReDate = vReDa.getTime();

                        }

                      	  // A later month is moved into the current year. For example, with a
                      	  // stored 3 March of an earlier year and today 20 February, the result is
                      	  // 3 March this year.
                      	  if ( vReDate.getMonth() > vToday.getMonth()) {
                        		
                      		  Calendar vCaTo = Calendar.getInstance();
                      		vCaTo.setTime(vToday);
                      		
                      		Calendar vReDa = Calendar.getInstance();
                      		vReDa.setTime(vReDate);
                      		int year = vCaTo.get(Calendar.YEAR);
                      		vReDa.set(Calendar.YEAR, year);
                      		vReDate = vReDa.getTime();

  						}
                            
                        

                        // A month and day both at or after today's are placed in the current year.
                        // A later month with an earlier day keeps the year that the previous step
                        // set.
                        if ( vReDate.getMonth() >= vToday.getMonth()
                            && vReDate.getDate() >= vToday.getDate() )
                        {

                            Calendar vCaTo = Calendar.getInstance();
                            vCaTo.setTime(vToday);

                            Calendar vReDa = Calendar.getInstance();
                            vReDa.setTime(vReDate);
                            int year = vCaTo.get(Calendar.YEAR);
                            vReDa.set(Calendar.YEAR, year);
                            vReDate = vReDa.getTime();
                        }

                        // Rounded down, so the day itself gives 0 and a gap under one day ahead
                        // gives 1. For example, 3.5 days ahead gives 3 + 1 = 4.
                        int dayNum = (int) Math.floor((vReDate.getTime() - vToday.getTime()) / (1000.0 * 60 * 60 * 24)) + 1;

                        // Worked examples: an occurrence 10 hours behind now gives floor(−0.42) +
                        // 1 = 0 and goes to the dayNum == 0 branch. One 14 hours ahead gives
                        // floor(0.58) + 1 = 1.
                        if ( dayNum >= 1 && dayNum <= 5 )
                        {
                            // 判断是否是提醒当天
                            Calendar vCCCC = Calendar.getInstance();
                            vCCCC.setTime(vReDate);
                            // For 1 to 5 days ahead, the target is the occurrence minus dayNum
                            // days, with the hour forced to 10 and the minutes left as in vReDate.
                            // The notice is posted only when that formatted string matches the
                            // current minute.
                            vCCCC.add(Calendar.DAY_OF_MONTH, -dayNum);
                            vCCCC.set(Calendar.HOUR_OF_DAY, 10);
                            String vRS = DateUtil.formatDatetime(vCCCC.getTime());
                            if ( eventEntity.Isnoyear == 1 )
                            {
                                // 判断是否是提醒当天
                                if ( vRS.substring(5, 16).equals(vDateStr.substring(5, 16)) )
                                {
                                    addNotification(context, eventEntity, 0);
                                }
                            }
                            else
                            {
                                // 判断是否是提醒当天
                                if ( vRS.substring(0, 16).equals(vDateStr.substring(0, 16)) )
                                {
                                    addNotification(context, eventEntity, 0);
                                }
                            }
                        }
                        else if ( dayNum > 5 )
                        {
                            Calendar vCCCC = Calendar.getInstance();
                            vCCCC.setTime(vReDate);
                            // More than five days ahead, the target becomes five days before the
                            // occurrence at hour 10, and it is matched against the current minute
                            // in the same way.
                            vCCCC.add(Calendar.DAY_OF_MONTH, -5);
                            vCCCC.set(Calendar.HOUR_OF_DAY, 10);
                            String vRS = DateUtil.formatDatetime(vCCCC.getTime());
                            if ( eventEntity.Isnoyear == 1 )
                            {
                                // 判断是否是提醒当天
                                if ( vRS.substring(5, 16).equals(vDateStr.substring(5, 16)) )
                                {
                                    addNotification(context, eventEntity, 0);
                                }
                            }
                            else
                            {
                                // 判断是否是提醒当天
                                if ( vRS.substring(0, 16).equals(vDateStr.substring(0, 16)) )
                                {
                                    addNotification(context, eventEntity, 0);
                                }
                            }
                        }
                        else if ( dayNum == 0 )
                        {
                            // 判断是否是提醒当天
                            Calendar vCCCC = Calendar.getInstance();
                            vCCCC.setTime(vReDate);
                            // On the day itself, the target is the occurrence date at hour 10.
                            // Only the branch that compares the full date passes flag 1, which
                            // selects the "today" wording in addNotification.
                            vCCCC.set(Calendar.HOUR_OF_DAY, 10);
                            String vRS = DateUtil.formatDatetime(vCCCC.getTime());
                            if ( eventEntity.Isnoyear == 1 )
                            {
                                // 判断是否是提醒当天
                                if ( vRS.substring(5, 16).equals(vDateStr.substring(5, 16)) )
                                {
                                    addNotification(context, eventEntity, 0);
                                }
                            }
                            else
                            {
                                // 判断是否是提醒当天
                                if ( vRS.substring(0, 16).equals(vDateStr.substring(0, 16)) )
                                {
                                    addNotification(context, eventEntity, 1);
                                }
                            }
                        }
                    }
                    // Round 0 for ordinary events needs the full date and minute to match, so the
                    // alert fires only at that exact minute.
                    if ( eventEntity.Round == 0 && !eventEntity.isBirthday()
                        && !eventEntity.isJnr() )
                    {
                        if ( eventEntity.RemindTime.substring(0, 16).equals(
                            vDateStr.substring(0, 16)) )
                        {
                            Intent i = new Intent(context, AlarmAlertActivity.class);
                            Bundle vBundle = new Bundle();
                            vBundle.putSerializable("event", eventEntity);
                            i.putExtras(vBundle);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(i);
                        }
                    }
                    // Makes no further comparison. For events that are not birthdays or
                    // anniversaries, getMinEvent has already matched the time of day, so this
                    // alerts at that time each day.
                    if ( eventEntity.Round == 1 )
                    {
                            Intent i = new Intent(context, AlarmAlertActivity.class);
                            Bundle vBundle = new Bundle();
                            vBundle.putSerializable("event", eventEntity);
                            i.putExtras(vBundle);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(i);
                    }
                    if ( eventEntity.Round == 30 )
                    {
                        // Compares from index 8 onward, leaving the first eight characters out, so
                        // the event matches on the same trailing day and minute fields every
                        // month.
                        if ( eventEntity.RemindTime.substring(8, 16).equals(
                            vDateStr.substring(8, 16)) )
                        {
                            Intent i = new Intent(context, AlarmAlertActivity.class);
                            Bundle vBundle = new Bundle();
                            vBundle.putSerializable("event", eventEntity);
                            i.putExtras(vBundle);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(i);
                        }
                    }
                    // Lunar yearly events compare the text between "年" and the first space. Their
                    // time of day comes only from getMinEvent's filter; lunar birthdays and
                    // anniversaries are alerted by the 10:00 check above instead.
                    if ( eventEntity.Round == 365 )
                    {
                        if ( eventEntity.LunarRemindTime != null )
                        {
                            Calendar vC = Calendar.getInstance();
                            vC.setTime(vDate);
                            String vL = ChineseCalendar.sCalendarSolarToLundar(
                                vC.get(Calendar.YEAR), vC.get(Calendar.MONTH) + 1,
                                vC.get(Calendar.DAY_OF_MONTH));
                            int vM = Integer.parseInt(vL.substring(4, 6));
                            int vD = Integer.parseInt(vL.substring(6, 8));
                            String vReStr = eventEntity.LunarRemindTime;
                            String vMd = Utils.MONTH[vM - 1] + Utils.LUNAR_DATE[vD - 1];
                            // If "年" is absent, indexOf returns -1 and the slice starts at index
                            // 0.
                            String vDMd = vReStr.substring(vReStr.indexOf("年") + 1, vReStr
                                .indexOf(" "));
                            if ( vMd.equals(vDMd) && !eventEntity.isBirthday() && !eventEntity.isJnr() )
                            {
                                Intent i = new Intent(context, AlarmAlertActivity.class);
                                Bundle vBundle = new Bundle();
                                vBundle.putSerializable("event", eventEntity);
                                i.putExtras(vBundle);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(i);
                            }
                        }
                        else
                        {
                            // Solar yearly events compare from index 5, leaving out the first five
                            // characters.
                            if ( eventEntity.RemindTime.substring(5, 16).equals(
                                vDateStr.substring(5, 16)) )
                            {
                                Intent i = new Intent(context, AlarmAlertActivity.class);
                                Bundle vBundle = new Bundle();
                                vBundle.putSerializable("event", eventEntity);
                                i.putExtras(vBundle);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(i);
                            }
                        }
                    }
                    if ( eventEntity.Round == 7 )
                    {
                            // Only the weekday of RemindTime is used here; the time of day again
                            // comes from getMinEvent's filter.
                            Date vEvDate = DateUtil.parseDefaultDateTime(eventEntity.RemindTime);
                            int weeks = vEvDate.getDay();
                            if ( week == weeks )
                            {
                                Intent i = new Intent(context, AlarmAlertActivity.class);
                                Bundle vBundle = new Bundle();
                                vBundle.putSerializable("event", eventEntity);
                                i.putExtras(vBundle);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(i);
                            }
                    }
                }
            }
        }
        // Screen-on and screen-off actions are accepted but do nothing.
        if ( intent.getAction().equals(Intent.ACTION_SCREEN_ON) )
        {

        }
        else if ( intent.getAction().equals(Intent.ACTION_SCREEN_OFF) )
        {

        }
    }

    /**
     * Assigned in onReceive before addNotification can run; addNotification uses it without a null
     * check.
     */
    NotificationManager manager;

    /**
     * Posts a notice for a birthday or anniversary. Flag 1 selects the "today" text, and any other
     * value selects the "coming soon" text.
     */
    protected void addNotification( Context context, EventEntity event, int flag )
    {
        Notification notification = new Notification();
        notification.icon = R.drawable.t_icon;
        // FLAG_ONLY_ALERT_ONCE keeps a replacement notification with the same id from sounding or
        // vibrating again.
        notification.flags = Notification.FLAG_ONLY_ALERT_ONCE;
        Date vDate = DateUtil.parseDefaultDateTime(event.RemindTime);
        // The shown time is the event's RemindTime, not the moment the notice is posted.
        notification.when = vDate.getTime();
        Intent intent = new Intent(context, CalendarLiPinActivity.class);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // event.Id serves as both the request code here and the notification id below, so each
        // event gets its own PendingIntent and notification slot, and a later notice replaces the
        // earlier one. FLAG_CANCEL_CURRENT discards any previous PendingIntent with the same code.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, event.Id, intent,
            PendingIntent.FLAG_CANCEL_CURRENT);
        if ( flag == 1 )
        {
            if ( event.isBirthday() )
            {
                notification.setLatestEventInfo(context, "生日提醒：", event.Title + " 今日生日，去给TA挑件礼物吧！",
                    pendingIntent);
            }
            else
            {
                notification.setLatestEventInfo(context, "纪念日提醒：", event.Title
                    + " 纪念日，去挑件礼物纪念吧！", pendingIntent);
            }

        }
        else
        {
            if ( event.isBirthday() )
            {
                notification.setLatestEventInfo(context, "生日提醒：", event.Title + " 生日快到了，去给TA挑件礼物吧！",
                    pendingIntent);
            }
            else
            {
                notification.setLatestEventInfo(context, "纪念日提醒：", event.Title
                    + " 纪念日快到了，去挑件礼物纪念吧！", pendingIntent);
            }
        }
        manager.notify(event.Id, notification);

    }
}
