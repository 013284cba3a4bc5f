/*
 * Once a minute, gets the list of reminder events and checks each against the current time, then
 * starts AlarmAlertActivity or posts a status-bar notification when one matches. The list comes
 * either fresh from AllAgendaOp or from a gzipped, serialized copy in a file cache. The field
 * results carries that list between onReceive and saveData. onReceive must set mFileCache and
 * manager before saveData, loadLocalData or addNotification runs. The is_select preference, copied
 * into the static isShafe, forces a fresh query. During the days listed by Utils.getChunYun, a
 * fixed train-ticket reminder also fires at 6:55.
 */
package com.briveno.calendar.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.briveno.calendar.R;
import com.briveno.calendar.business.AllAgendaOp;
import com.briveno.calendar.entity.EventEntity;
import com.briveno.calendar.ui.activitys.gifts.CalendarLiPinActivity;
import com.briveno.calendar.ui.activitys.stroke.AlarmAlertActivity;
import com.briveno.calendar.utils.ChineseCalendar;
import com.briveno.calendar.utils.DateUtil;
import com.briveno.calendar.utils.PreferencesWrapper;
import com.briveno.calendar.utils.Utils;
import com.briveno.calendar.utils.cache.FileCacheUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class ResetEventReceiver extends BroadcastReceiver {
	NotificationManager manager;
	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Holds the list that saveData writes, so it must be assigned before each save.
	 */
	List<EventEntity> results = new ArrayList<EventEntity>();
	/**
	 * Copy of the is_select preference, read again on every tick; true means the cache is skipped
	 * and the agenda is queried.
	 */
	public static boolean isShafe = true;
	private FileCacheUtil mFileCache;
	private File mCacheDir;

	/**
	 * Sends results through an ObjectOutputStream into an in-memory gzip stream and stores the
	 * bytes under the key __event. It returns the cache's result, or false on an IOException, and
	 * onReceive stores the negation of that result in is_select.
	 */
	private boolean saveData() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			GZIPOutputStream gzip = new GZIPOutputStream(baos);
			ObjectOutputStream oos = new ObjectOutputStream(gzip);
			oos.writeObject(results);
			oos.flush();
			// finish writes the gzip trailer into baos, so it must come before toByteArray, or the
			// stored bytes could not be read back by GZIPInputStream.
			gzip.finish();
			gzip.close();
			return mFileCache.setFile("__event",
					baos.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Undoes saveData: it unzips and deserializes the __event bytes. It returns the list only when
	 * it is non-empty and its first element is an EventEntity. A missing entry, an empty list or
	 * any read or class error gives null, which onReceive treats as having no cache.
	 */
	private List<EventEntity> loadLocalData() {
		byte[] buff = mFileCache.getFile("__event");
		if (buff != null) {
			ByteArrayInputStream bais = new ByteArrayInputStream(buff);
			try {
				GZIPInputStream gzip = new GZIPInputStream(bais);
				ObjectInputStream ois = new ObjectInputStream(gzip);
				List<EventEntity> list = (List<EventEntity>) ois
						.readObject();
				// 判断读取的数据是否有用
				if (list != null && list.size() > 0
						&& list.get(0) instanceof EventEntity)
					return list;
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}

		return null;
	}
	
	/**
	 * Keeps every birthday or anniversary event whatever its time. Any other event is kept only
	 * when characters 11 to 16 of its RemindTime, the hour and minute, equal the current ones. At
	 * 08:30, for example, a RemindTime ending in 08:30:00 is kept and one ending in 08:31:00 is
	 * not. Null events, and any RemindTime that is null or shorter than 16 characters, are
	 * dropped.
	 */
	private List<EventEntity> getMinEvent(List<EventEntity> pEvents) {
		List<EventEntity> res = new ArrayList<EventEntity>();
		if (pEvents != null) {
			Date vDate = new Date();
			String vDateStr = DateUtil.formatDatetime(vDate);
			for (int i = 0; pEvents != null && i < pEvents.size(); i++) {
				EventEntity event = pEvents.get(i);
				if (event != null) {
					if (event.isBirthday() || event.isJnr()) {
						res.add(event);
					} else {
						String vReStr = event.RemindTime;
						if (vReStr != null && vReStr.length() >= 16
								&& vReStr.substring(11, 16).equals(
										vDateStr.substring(11, 16))) {
							res.add(event);
						}
					}
				}
			}
		}
		return res;
	}

	/**
	 * Only ACTION_TIME_TICK does any work. Each match below is to the minute, so a reminder fires
	 * on the tick whose minute equals its own.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
			List<String> vDays = Utils.getChunYun(context);
			Date vDate = new Date();
			String vDayStr = DateUtil.formatDate(vDate);
			if (vDays.contains(vDayStr)) {
				System.out.println("时：" + vDate.getHours());
				System.out.println("分：" + vDate.getMinutes());
				if (vDate.getHours() == 6 && vDate.getMinutes() == 55) {
					EventEntity event = new EventEntity();
					event.Title = "亲！请记得订火车票哟！";
					event.RemindTime = df.format(vDate);
					Intent i = new Intent(context, AlarmAlertActivity.class);
					Bundle vBundle = new Bundle();
					vBundle.putSerializable("event", event);
					i.putExtras(vBundle);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				}
			}
			// These fields are built afresh on every tick, before loadLocalData, saveData or
			// addNotification uses them.
			manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			mCacheDir = new File(context.getCacheDir().getPath()
					+ "/briveno_calendar/cache");
			if (!mCacheDir.exists()) {
				mCacheDir.mkdirs();
			}
			mFileCache = new FileCacheUtil(mCacheDir.getPath(),
					"EVENT", 64);
			PreferencesWrapper pw = new PreferencesWrapper(context);
			isShafe = pw.getBooleanValue("is_select", true);
			AllAgendaOp vAp = AllAgendaOp.getInstance(null, context);
			List<EventEntity> vResult = loadLocalData();
	        // loadLocalData runs first in every case, but its list is used only when is_select is
	        // false and it gave a result. After a fresh query, a successful save sets is_select to
	        // false, so later ticks read the cache. A failed save leaves it true, so the next tick
	        // queries again.
	        if(isShafe) {
				vResult = vAp.getRemindAgendaByDayToDay(null, null);
	        	results = vResult;
				pw.setBooleanValueAndCommit("is_select", !saveData());
	        }
	        else if(vResult == null) {
				vResult = vAp.getRemindAgendaByDayToDay(null, null);
				results = vResult;
				pw.setBooleanValueAndCommit("is_select", !saveData());
	        }
	        else {
	        	results=vResult;
	        }
			// Day of week from 0 (Sunday) to 6, used to match weekly events.
			int week = vDate.getDay(); 

			List<EventEntity> vEnents = null;
			if (results != null && results.size() > 0) {
				vEnents = getMinEvent(results);
			}
			// The checks below slice this string by position, as in the yyyy-MM-dd HH:mm:ss
			// layout. 0–16 is the date with hour and minute, 5–16 drops the year, 8–16 keeps the
			// day and time, and 11–16 is the hour and minute.
			String vDateStr = DateUtil.formatDatetime(vDate);
			if (vEnents != null && vEnents.size() > 0) {
				for (EventEntity eventEntity : vEnents) {
					// 判断是不是红包或随手记
					if (!eventEntity.isMoney() && !eventEntity.isSuishouji()) {
						// 判断是不是生日或纪念日类型的提醒
						if (eventEntity.isBirthday() || eventEntity.isJnr()) {
							// For lunar dates, today is turned into a lunar string whose
							// characters 4–6 give the month and 6–8 the day. That month and day
							// index Utils.MONTH and Utils.LUNAR_DATE; lunar month 12, day 11, for
							// example, reads MONTH[11] and LUNAR_DATE[10]. The label is compared
							// with the part of LunarRemindTime after 年, and a match fires only at
							// 10:00.
							if (eventEntity.LunarRemindTime != null) {

								Calendar vC = Calendar.getInstance();
								vC.setTime(vDate);
								String vL = ChineseCalendar.sCalendarSolarToLundar(
										vC.get(Calendar.YEAR),
										vC.get(Calendar.MONTH) + 1,
										vC.get(Calendar.DATE));
								int vM = Integer.parseInt(vL.substring(4, 6));
								int vD = Integer.parseInt(vL.substring(6, 8));
								String vReStr = eventEntity.LunarRemindTime;
								// 当前的日期格式为：腊月十一
								String vMd = Utils.MONTH[vM - 1]
										+ Utils.LUNAR_DATE[vD - 1];
								String vDMd;
								// 如果包含“年”，则取其后的部分作为比对项
								if (eventEntity.LunarRemindTime.indexOf("年") > 0) {
									vDMd = vReStr.substring(
											vReStr.indexOf("年") + 1, vReStr.length());
								} else {
									vDMd = vReStr;
								}
								if (vMd.equals(vDMd) && (vDate.getHours()==10&&vDate.getMinutes()==0)) {
									Intent i = new Intent(context,
											AlarmAlertActivity.class);
									Bundle vBundle = new Bundle();
									vBundle.putSerializable("event",eventEntity);
									i.putExtras(vBundle);
									i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									context.startActivity(i);
									
								}
							} else {
								// A solar birthday or anniversary fires when month, day, hour and
								// minute match, whatever the year. Both Isnoyear branches test the
								// same range.
								if (eventEntity.Isnoyear == 1) {
									if (eventEntity.RemindTime.substring(5, 16)
											.equals(vDateStr.substring(5, 16))) {
										Intent i = new Intent(context,
												AlarmAlertActivity.class);
										Bundle vBundle = new Bundle();
										vBundle.putSerializable("event",
												eventEntity);
										i.putExtras(vBundle);
										i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										context.startActivity(i);
									}
								} else {
									// A birthday with its year recurs too: its month, day and minute.
									if (eventEntity.RemindTime.substring(5, 16)
											.equals(vDateStr.substring(5, 16))) {
										Intent i = new Intent(context,
												AlarmAlertActivity.class);
										Bundle vBundle = new Bundle();
										vBundle.putSerializable("event",
												eventEntity);
										i.putExtras(vBundle);
										i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										context.startActivity(i);
									}
								}
							}

							// Works out the next solar date of the event. Lunar labels go through
							// Utils.getChineseDateStr before parsing, and solar ones parse
							// RemindTime directly.
							Date vReDate;
							// 取得阳历的日期
							if (eventEntity.LunarRemindTime != null) {

								String vLunarStr = eventEntity.LunarRemindTime;

								String vRStr = Utils.getChineseDateStr(vLunarStr);

								vReDate = DateUtil.parseDefaultDate(vRStr);
							} else {
								vReDate = DateUtil
										.parseDefaultDate(eventEntity.RemindTime);
							}
							// 格式化当前时间
							Date vToday = new Date();
							// 判断提醒时间（月份）小于当前时间月份或+ 判断提醒时间的日小于当前时间的日
							// 取提醒的下一年时间
							if (vReDate.getMonth() < vToday.getMonth()
									|| (vReDate.getMonth() == vToday.getMonth() && vReDate
											.getDate() < vToday.getDate())) {
								Calendar vCaTo = Calendar.getInstance();
								vCaTo.setTime(vToday);

								Calendar vReDa = Calendar.getInstance();
								vReDa.setTime(vReDate);
								vReDa.set(Calendar.YEAR, vCaTo.get(Calendar.YEAR) + 1);
								vReDate = vReDa.getTime();
							}
							// 判断提醒时间（月份）大于当前时间月份
							// 取提醒的当年时间
							if (vReDate.getMonth() > vToday.getMonth()) {
								Calendar vCaTo = Calendar.getInstance();
								vCaTo.setTime(vToday);

								Calendar vReDa = Calendar.getInstance();
								vReDa.setTime(vReDate);
								vReDa.set(Calendar.YEAR, vCaTo.get(Calendar.YEAR));
								vReDate = vReDa.getTime();
							}
							// 判断提醒时间的月份不小于当前月份且日不小于当前日
							// 取提醒的当年时间
							if (vReDate.getMonth() >= vToday.getMonth()
									&& vReDate.getDate() >= vToday.getDate()) {
								Calendar vCaTo = Calendar.getInstance();
								vCaTo.setTime(vToday);

								Calendar vReDa = Calendar.getInstance();
								vReDa.setTime(vReDate);
								vReDa.set(Calendar.YEAR, vCaTo.get(Calendar.YEAR));
								vReDate = vReDa.getTime();
							}
							
							// Whole days until vReDate, plus one. If vReDate falls at midnight and
							// the check runs at 10:00, a date three days ahead gives 2.58, floor
							// 2, plus 1, so 3. A date of today gives −0.42, floor −1, plus 1, so
							// 0.
							int dayNum = (int) Math.floor((vReDate.getTime() - vToday.getTime()) / (24.0 * 60 * 60 * 1000)) + 1;
							// The target time is dayNum days before vReDate at hour 10, with the
							// minute kept from vReDate. Isnoyear 1 compares it without the year,
							// and other values compare it with the year. Flag 0 picks the
							// coming-soon wording.
							if (dayNum>=1&&dayNum <= 5){
								Calendar vCCCC = Calendar.getInstance();
								vCCCC.setTime(vReDate);
								vCCCC.add(Calendar.DAY_OF_MONTH, -dayNum);
								vCCCC.set(Calendar.HOUR_OF_DAY, 10);
								String vRS = DateUtil.formatDatetime(vCCCC.getTime());
								if (eventEntity.Isnoyear == 1) {
									if (vRS.substring(5, 16).equals(
											vDateStr.substring(5, 16))){
										addNotification(context,eventEntity,0);
									}
								} else {
									if (vRS.substring(0, 16).equals(
											vDateStr.substring(0, 16))){
										addNotification(context,eventEntity,0);
									}
								}
								
							}else if (dayNum>5){
								Calendar vCCCC = Calendar.getInstance();
								vCCCC.setTime(vReDate);
								vCCCC.add(Calendar.DAY_OF_MONTH, -5);
								vCCCC.set(Calendar.HOUR_OF_DAY, 10);
								String vRS = DateUtil.formatDatetime(vCCCC.getTime());
								if (eventEntity.Isnoyear == 1) {
									if (vRS.substring(5, 16).equals(
											vDateStr.substring(5, 16))){
										addNotification(context,eventEntity,0);
									}
								} else {
									if (vRS.substring(0, 16).equals(
											vDateStr.substring(0, 16))){
										addNotification(context,eventEntity,0);
									}
								}
								
							}else if (dayNum==0){
								// On the day itself: today at 10:00.
								Calendar vCCCC = Calendar.getInstance();
								vCCCC.setTime(vReDate);
								vCCCC.set(Calendar.HOUR_OF_DAY, 10);
								String vRS = DateUtil.formatDatetime(vCCCC.getTime());
								if (eventEntity.Isnoyear == 1) {
									if (vRS.substring(5, 16).equals(
											vDateStr.substring(5, 16))){
										addNotification(context,eventEntity,1);
									}
								} else {
									if (vRS.substring(0, 16).equals(
											vDateStr.substring(0, 16))){
										addNotification(context, eventEntity,1);
									}
								}
							}
							
						}
						// 判断是否不循环提醒
						if (eventEntity.Round == 0) {
						// 判断是不是一次性提醒
							if (!eventEntity.isBirthday()&&!eventEntity.isJnr()){
							// Fires when the full date, hour and minute equal now.
							if (eventEntity.RemindTime.substring(0, 16).equals(
									vDateStr.substring(0, 16))) {
								Intent i = new Intent(context,
										AlarmAlertActivity.class);
								Bundle vBundle = new Bundle();
								vBundle.putSerializable("event", eventEntity);
								i.putExtras(vBundle);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(i);
							}
						}
					}
					// No time test is needed here, because getMinEvent already kept only those
					// non-birthday events whose hour and minute equal now.
					if (eventEntity.Round == 1) {
						Intent i = new Intent(context, AlarmAlertActivity.class);
						Bundle vBundle = new Bundle();
						vBundle.putSerializable("event", eventEntity);
						i.putExtras(vBundle);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(i);
					}
					if (eventEntity.Round == 30) {
						// 按月循环：只比对日和时间
						if (eventEntity.RemindTime.substring(8, 16).equals(
								vDateStr.substring(8, 16))) {
							Intent i = new Intent(context,
									AlarmAlertActivity.class);
							Bundle vBundle = new Bundle();
							vBundle.putSerializable("event", eventEntity);
							i.putExtras(vBundle);
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(i);

						}
					}
					// The hour and minute of events other than birthdays and anniversaries were
					// already matched by getMinEvent, so only the lunar month and day are
					// compared.
					if (eventEntity.Round == 365) {
						if (eventEntity.LunarRemindTime != null) {

							Calendar vC = Calendar.getInstance();
							vC.setTime(vDate);
							String vL = ChineseCalendar.sCalendarSolarToLundar(
									vC.get(Calendar.YEAR),
									vC.get(Calendar.MONTH) + 1,
									vC.get(Calendar.DATE));
							int vM = Integer.parseInt(vL.substring(4, 6));
							int vD = Integer.parseInt(vL.substring(6, 8));
							String vReStr = eventEntity.LunarRemindTime;
							// 当前的日期格式为：腊月十一
							String vMd = Utils.MONTH[vM - 1]
									+ Utils.LUNAR_DATE[vD - 1];
							// New's lunar label ("…年腊月十一") has no time after a space
							String vDMd = vReStr.substring(
									vReStr.indexOf("年") + 1, vReStr.indexOf(" ") > 0 ? vReStr.indexOf(" ") : vReStr.length());
							if (vMd.equals(vDMd)) {
								Intent i = new Intent(context,
										AlarmAlertActivity.class);
								Bundle vBundle = new Bundle();
								vBundle.putSerializable("event", eventEntity);
								i.putExtras(vBundle);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(i);
							}
						} else {
							// Solar yearly events match on month, day, hour and minute.
							if (eventEntity.RemindTime.substring(5, 16).equals(
									vDateStr.substring(5, 16))) {
								Intent i = new Intent(context,
										AlarmAlertActivity.class);
								Bundle vBundle = new Bundle();
								vBundle.putSerializable("event", eventEntity);
								i.putExtras(vBundle);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(i);
							}
						}
					}

					// Weekly events fire when the weekday of RemindTime equals today's;
					// getMinEvent has already matched the time.
					if (eventEntity.Round == 7) {
						Date vEvDate = DateUtil
								.parseDefaultDateTime(eventEntity.RemindTime);
						int weeks = vEvDate.getDay(); 
						if(week==weeks){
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
		}
		if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
		} else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {

		}
	}
	
	/**
	 * Posts a notification keyed by event.Id, so a newer one for the same event replaces it.
	 * FLAG_CANCEL_CURRENT likewise replaces that event's earlier PendingIntent. flag 1 gives the
	 * today text, and any other value the coming-soon text. The timestamp comes from RemindTime,
	 * and tapping opens CalendarLiPinActivity. manager must already be set by onReceive.
	 */
	protected void addNotification( Context context, EventEntity event, int flag) 
	{ 
	// 创建一个通知 
		Notification notification = new Notification();
		// 设置显示在手机最上边的状态栏的图标 
		notification.icon = R.drawable.t_icon; 
		// 点击后自动清除
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		Date vDate = DateUtil
		.parseDefaultDateTime(event.RemindTime);
		notification.when = vDate.getTime();
		Intent intent = new Intent(context, CalendarLiPinActivity.class);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, event.Id, intent, PendingIntent.FLAG_CANCEL_CURRENT); 
		if(flag==1){
			if(event.isBirthday()){
				notification.setLatestEventInfo(context, "生日提醒：", event.Title+" 今日生日，去给TA挑件礼物吧！", pendingIntent);
			}else{
				notification.setLatestEventInfo(context, "纪念日提醒：", event.Title+" 纪念日，去挑件礼物纪念吧！", pendingIntent);
			}
		}else{
			if(event.isBirthday()){
				notification.setLatestEventInfo(context, "生日提醒：", event.Title+" 生日快到了，去给TA挑件礼物吧！", pendingIntent);
			}else{
				notification.setLatestEventInfo(context, "纪念日提醒：", event.Title+" 纪念日快到了，去挑件礼物纪念吧！", pendingIntent);
			}
		}
		manager.notify(
		event.Id, notification);
		} 
}
