/*
 * Static helpers shared by the app's screens. A static list collects activities for exit().
 * World-cup matches are serialized to one file in the app's files directory, and wordcupDates
 * caches their sorted days; it is loaded when the class loads and replaced by each
 * writeWordcupInfo. Lunar date text goes through parseLunarMonthDay and parseChineseYear, then
 * lunarToSolar and dashed, to become "yyyy-MM-dd". Bitmap helpers decode, crop and composite onto
 * new ARGB_8888 bitmaps, and the attachment helpers bind click listeners that open a viewer or a
 * player.
 */
package com.briveno.calendar.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;

import com.briveno.calendar.R;
import com.briveno.calendar.dao.HLDBHelper;
import com.briveno.calendar.entity.EventEntity;
import com.briveno.calendar.entity.FoodballBean;
import com.briveno.calendar.entity.HekaEntity;
import com.briveno.calendar.entity.HuangLi;
import com.briveno.calendar.protocol.ResponseString;
import com.briveno.calendar.service.AppStoreApplication;
import com.briveno.calendar.ui.activitys.multimedia.ImageShowFlipperActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

/**
 * 公共工具：界面栈与退出、缓存、尺寸与图片、网络与设备、黄历、世界杯赛程、春运提醒日、
 * 农历文字、截图分享和附件查看。
 */
public class Utils {

	/** 打开过的界面，exit() 时一并关闭 */
	public static List<Activity> activitys = new ArrayList<Activity>();

	/** 农历月名（正月..腊月），与 Lunar.getLunarMonthString() + "月" 一致 */
	public static final String[] MONTH = { "正月", "二月", "三月", "四月", "五月", "六月",
			"七月", "八月", "九月", "十月", "冬月", "腊月" };
	/** 同 MONTH：下标 0 为正月 */
	public static final String[] MONTH2 = MONTH;
	/** 农历日名，下标 0 为初一 */
	public static final String[] LUNAR_DATE = { "初一", "初二", "初三", "初四", "初五",
			"初六", "初七", "初八", "初九", "初十", "十一", "十二", "十三", "十四", "十五",
			"十六", "十七", "十八", "十九", "二十", "廿一", "廿二", "廿三", "廿四", "廿五",
			"廿六", "廿七", "廿八", "廿九", "三十" };
	/** 年份数字逐位写法，下标即数字 */
	public static final String[] CHINESE_NUM = { "零", "一", "二", "三", "四", "五",
			"六", "七", "八", "九" };

	/**
	 * Twelve zodiac animals in cycle order with the rat at index 0; date2Zodica indexes it by
	 * lunar year.
	 */
	private static final String ANIMALS = "鼠牛虎兔龙蛇马羊猴鸡狗猪";

	/** 世界杯赛程文件（应用私有目录），由 writeWordcupInfo 写入 */
	private static final String WORDCUP_FILE = "wordcup_matches.obj";
	/** getFoodballInfo 取全部赛程的键 */
	private static final String ALL_MATCH = "allmatch";
	/** 春运订票提醒日的偏好键，值为逗号分隔的 "yyyy-MM-dd" */
	private static final String CHUNYUN_KEY = "chunyun_days";

	/** 有比赛的日子（yyyyMMdd，升序），取自保存的赛程 */
	public static int[] wordcupDates = matchDates(readMatches());

	public static void addActivity(Activity pActivity) {
		// Nothing in this class removes an entry except exit(), so a screen that finished on its
		// own stays listed until then.
		activitys.add(pActivity);
	}

	/** 关闭所有登记过的界面 */
	public static void exit() {
		// Null entries and activities already finishing are skipped, so finish() is not called
		// twice on the same screen.
		for (Activity vActivity : activitys) {
			if (vActivity != null && !vActivity.isFinishing()) {
				vActivity.finish();
			}
		}
		// Clearing drops the references, so the closed activities are no longer held by this
		// static list.
		activitys.clear();
	}

	/**
	 * 清除缓存。总是清内部缓存目录下的临时文件夹（网页缓存等，应用数据目录 briveno_calendar 除外）；
	 * pAll 为 true 时还清下载数据缓存 &lt;存储&gt;/briveno_calendar/cache（节日图、优惠券、游戏）。
	 */
	public static void clearCache(Context pContext, boolean pAll) {
		File[] vDirs = pContext.getCacheDir().listFiles();
		if (vDirs != null) {
			for (File vDir : vDirs) {
				// Only subdirectories are emptied. Loose files directly in the cache directory
				// stay, and so does the directory named Constants.ROOT_DIR.
				if (vDir.isDirectory() && !Constants.ROOT_DIR.equals(vDir.getName())) {
					deleteContent(vDir);
				}
			}
		}
		if (pAll) {
			// Only the contents are removed and the cache directory itself remains; if it does not
			// exist, listFiles returns null and nothing happens.
			deleteContent(new File(CommUtil.getStoragePath(pContext) + "/" + Constants.ROOT_DIR + "/cache"));
		}
	}

	/**
	 * Depth-first: a subdirectory is emptied before its own delete() runs, because File.delete
	 * removes only empty directories. Failed deletes are ignored.
	 */
	private static void deleteContent(File pDir) {
		File[] vFiles = pDir.listFiles();
		if (vFiles == null) {
			return;
		}
		for (File vFile : vFiles) {
			if (vFile.isDirectory()) {
				deleteContent(vFile);
			}
			vFile.delete();
		}
	}

	/** 通知首页刷新（HomeCalendarActivity.REFRESH_HOME_UI2） */
	public static void senUpdateUi2() {
		// Sent through the application context, so no activity is needed; the action string has to
		// match the receiver's filter.
		AppStoreApplication.getInstance().sendBroadcast(new Intent("refresh_home_ui2"));
	}

	public static void recycleBitmap(Bitmap pBitmap) {
		if (pBitmap != null && !pBitmap.isRecycled()) {
			pBitmap.recycle();
		}
	}

	public static int dip2px(Context pContext, float pDip) {
		// Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
		// plus 0.5 is 5.0, giving 5.
		return (int) (pDip * pContext.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int px2dip(Context pContext, float pPx) {
		// Same rounding in the other direction: 5 px at density 1.5 is 3.33, plus 0.5 gives 3.83,
		// truncated to 3.
		return (int) (pPx / pContext.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 按目标大小采样解码图片，再居中裁成 pWidth x pHeight；读不出时返回 null
	 */
	public static Bitmap getBitmapFrom(String pPath, int pWidth, int pHeight) {
		if (pPath == null || pWidth <= 0 || pHeight <= 0) {
			return null;
		}
		BitmapFactory.Options vOpts = new BitmapFactory.Options();
		// The first pass reads only the image size and allocates no pixels; outWidth and outHeight
		// stay non-positive when the file cannot be decoded.
		vOpts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pPath, vOpts);
		if (vOpts.outWidth <= 0 || vOpts.outHeight <= 0) {
			return null;
		}
		// Takes the smaller of the two shrink ratios so the decoded image still covers the target
		// on both axes. Example: 4000x3000 into 200x150 gives min(20, 20) = 20; the decoder may
		// settle on a power of two at or below that.
		vOpts.inSampleSize = Math.max(1, Math.min(vOpts.outWidth / pWidth, vOpts.outHeight / pHeight));
		vOpts.inJustDecodeBounds = false;
		Bitmap vBitmap = BitmapFactory.decodeFile(pPath, vOpts);
		if (vBitmap == null) {
			return null;
		}
		// extractThumbnail scales and centre-crops to exactly pWidth x pHeight, and
		// OPTIONS_RECYCLE_INPUT lets it recycle the intermediate decode.
		return ThumbnailUtils.extractThumbnail(vBitmap, pWidth, pHeight,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	/**
	 * 视频缩略图：先取媒体库里的，没有时从文件取一帧；都取不到时返回 null
	 */
	public static Bitmap getVideoThumbnail(ContentResolver pResolver, String pPath) {
		Bitmap vBitmap = null;
		Cursor vCursor = null;
		try {
			// Finds the video's media-store id by its file path; a file the media store has
			// indexed already has a MINI_KIND thumbnail ready.
			vCursor = pResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Video.Media._ID },
					MediaStore.Video.Media.DATA + "=?", new String[] { pPath }, null);
			if (vCursor != null && vCursor.moveToFirst()) {
				vBitmap = MediaStore.Video.Thumbnails.getThumbnail(pResolver, vCursor.getLong(0),
						MediaStore.Video.Thumbnails.MINI_KIND, null);
			}
		} catch (Exception e) {
			// Query failures are logged and not rethrown, so the code still reaches the frame-grab
			// fallback below.
			LoggUtils.error("video thumbnail: " + e);
		} finally {
			if (vCursor != null) {
				vCursor.close();
			}
		}
		if (vBitmap == null && pPath != null) {
			// The fallback decodes a frame from the file itself; it is skipped when the path is
			// null.
			vBitmap = ThumbnailUtils.createVideoThumbnail(pPath, MediaStore.Video.Thumbnails.MINI_KIND);
		}
		return vBitmap;
	}

	public static boolean isNetworkStateConnected(Context pContext) {
		return CommUtil.isNetworkStateConnected(pContext);
	}

	/** 设备号；系统不给时返回 "" */
	public static String getIMEI(Context pContext) {
		String vImei = null;
		try {
			TelephonyManager vTm = (TelephonyManager) pContext.getSystemService(Context.TELEPHONY_SERVICE);
			// Any exception thrown here, for example a denied permission, is logged and turned
			// into "", so callers never get null.
			vImei = vTm.getDeviceId();
		} catch (Exception e) {
			LoggUtils.error("imei: " + e);
		}
		return vImei == null ? "" : vImei;
	}

	/**
	 * 某日（"yyyy-MM-dd"）的黄历。huangli.db：huangli(date yyyyMMdd, jianchu 建除十二神, zhi 日支)，
	 * jianchu(name, yi, ji)，zhi(name, chong, sha, jishi)。库未复制或无此日时返回 null。
	 */
	public static HuangLi getHuangli(String pDate) {
		// Checking for the file first keeps the database from being opened before it has been
		// copied into place.
		if (pDate == null || !new File(HLDBHelper.DATABASEFILENAME).exists()) {
			return null;
		}
		HuangLi vHuangLi = null;
		SQLiteDatabase vDb = null;
		Cursor vCursor = null;
		try {
			vDb = HLDBHelper.getHuanLiDataBase();
			// Joins each day row to its jianchu row and its zhi row by name. Dashes are stripped
			// so "2014-01-31" matches the stored 20140131. If either joined row is missing, no row
			// comes back and the result stays null.
			vCursor = vDb.rawQuery("SELECT j.yi, j.ji, z.chong, z.sha, z.jishi FROM huangli h"
					+ " JOIN jianchu j ON j.name = h.jianchu JOIN zhi z ON z.name = h.zhi"
					+ " WHERE h.date = ?", new String[] { pDate.replace("-", "") });
			if (vCursor.moveToFirst()) {
				vHuangLi = new HuangLi();
				vHuangLi.setmYi(vCursor.getString(0));
				vHuangLi.setmJi(vCursor.getString(1));
				vHuangLi.setmChong(vCursor.getString(2));
				vHuangLi.setmSha(vCursor.getString(3));
				vHuangLi.setmJishi(vCursor.getString(4));
			}
		} catch (Exception e) {
			LoggUtils.error("huangli " + pDate + ": " + e);
		} finally {
			if (vCursor != null) {
				vCursor.close();
			}
			if (vDb != null) {
				// The database is closed after every call, so each lookup opens it again.
				vDb.close();
			}
		}
		return vHuangLi;
	}

	/**
	 * 保存服务器返回的世界杯赛程（整份替换），日期存为 yyyyMMdd；同时更新 wordcupDates
	 */
	public static void writeWordcupInfo(List<ResponseString.ResWordcupInfo> pInfos) {
		if (pInfos == null) {
			return;
		}
		ArrayList<FoodballBean> vBeans = new ArrayList<FoodballBean>();
		for (ResponseString.ResWordcupInfo vInfo : pInfos) {
			FoodballBean vBean = new FoodballBean();
			vBean.setMatch_id(vInfo.getMatch_id());
			// Removes every non-digit, so both "2014-06-12" and "2014/06/12" become "20140612",
			// the form that getFoodballInfo and matchDates compare against.
			vBean.setDate(vInfo.getDate() == null ? null : vInfo.getDate().replaceAll("[^0-9]", ""));
			vBean.setTime(vInfo.getTime());
			vBean.setType(vInfo.getType());
			vBean.setGroup_id(vInfo.getGroup_id());
			vBean.setKnockout_level(vInfo.getKnockout_level());
			vBean.setTeamA(vInfo.getTeamA());
			vBean.setTeamB(vInfo.getTeamB());
			vBean.setLocation(vInfo.getLocation());
			vBean.setScore(vInfo.getScore());
			vBeans.add(vBean);
		}
		ObjectOutputStream vOut = null;
		try {
			// FileOutputStream truncates the existing file, so the old schedule is replaced in
			// full; the whole list is written as one serialized ArrayList, which readMatches casts
			// back.
			vOut = new ObjectOutputStream(new FileOutputStream(wordcupFile()));
			vOut.writeObject(vBeans);
		} catch (Exception e) {
			LoggUtils.error("write wordcup: " + e);
			// The return still runs the finally block that closes the stream, but it skips the
			// wordcupDates update, so the cached dates stay as they were.
			return;
		} finally {
			if (vOut != null) {
				try {
					vOut.close();
				} catch (Exception e) {
					LoggUtils.error("write wordcup: " + e);
				}
			}
		}
		// The dates are rebuilt from the in-memory list and not reread from the file.
		wordcupDates = matchDates(vBeans);
	}

	/**
	 * 某日（"yyyy-MM-dd"）的比赛，按开赛时间排；"allmatch" 取全部，按场次排。
	 * 总是返回新的可改列表，没有比赛时为空列表。
	 */
	public static ArrayList<FoodballBean> getFoodballInfo(String pKey) {
		ArrayList<FoodballBean> vResult = new ArrayList<FoodballBean>();
		if (pKey == null) {
			return vResult;
		}
		// Each call deserializes the whole file again; only wordcupDates is cached.
		List<FoodballBean> vAll = readMatches();
		if (ALL_MATCH.equals(pKey)) {
			vResult.addAll(vAll);
			// Collections.sort is stable, so matches with equal ids keep their order from the
			// file.
			Collections.sort(vResult, new Comparator<FoodballBean>() {
				public int compare(FoodballBean a, FoodballBean b) {
					return a.getMatch_id() < b.getMatch_id() ? -1 : (a.getMatch_id() == b.getMatch_id() ? 0 : 1);
				}
			});
			return vResult;
		}
		// Removing dashes makes "2014-06-12" equal the stored "20140612"; a key already in
		// yyyyMMdd form works as it is.
		String vDate = pKey.replace("-", "");
		for (FoodballBean vBean : vAll) {
			if (vDate.equals(vBean.getDate())) {
				vResult.add(vBean);
			}
		}
		Collections.sort(vResult, new Comparator<FoodballBean>() {
			public int compare(FoodballBean a, FoodballBean b) {
				// Times compare as text: "9:00" sorts after "16:00" unless it is zero-padded, and
				// String.valueOf turns a null time into "null", which sorts after times that start
				// with a digit.
				return String.valueOf(a.getTime()).compareTo(String.valueOf(b.getTime()));
			}
		});
		return vResult;
	}

	private static File wordcupFile() {
		return new File(AppStoreApplication.getInstance().getFilesDir(), WORDCUP_FILE);
	}

	@SuppressWarnings("unchecked")
	private static List<FoodballBean> readMatches() {
		// The application check covers the call from the static initializer of wordcupDates, which
		// runs when the class loads.
		if (AppStoreApplication.getInstance() == null || !wordcupFile().exists()) {
			return new ArrayList<FoodballBean>();
		}
		ObjectInputStream vIn = null;
		try {
			vIn = new ObjectInputStream(new FileInputStream(wordcupFile()));
			// Any I/O or deserialization failure is logged and gives a new empty list, so callers
			// never receive null.
			return (List<FoodballBean>) vIn.readObject();
		} catch (Exception e) {
			LoggUtils.error("read wordcup: " + e);
			return new ArrayList<FoodballBean>();
		} finally {
			if (vIn != null) {
				try {
					vIn.close();
				} catch (Exception e) {
					LoggUtils.error("read wordcup: " + e);
				}
			}
		}
	}

	private static int[] matchDates(List<FoodballBean> pBeans) {
		// The TreeSet drops duplicate days and keeps them ascending. Dates not exactly eight
		// characters long are skipped; writeWordcupInfo has already stripped non-digits, so
		// Integer.valueOf sees only digits in data it wrote.
		TreeSet<Integer> vDates = new TreeSet<Integer>();
		for (FoodballBean vBean : pBeans) {
			String vDate = vBean.getDate();
			if (vDate != null && vDate.length() == 8) {
				vDates.add(Integer.valueOf(vDate));
			}
		}
		// Example: dates 20140613, 20140612 and 20140612 give [20140612, 20140613].
		int[] vResult = new int[vDates.size()];
		int i = 0;
		for (Integer vDate : vDates) {
			vResult[i++] = vDate;
		}
		return vResult;
	}

	/**
	 * 球队名 -> 国旗图（drawable f_a1..f_h4：小组字母 + 抽签位置）。位置取自保存的小组赛：
	 * 每组按场次先后，球队首次出场的顺序即位置（首轮是 1 对 2、3 对 4）。
	 */
	public static Map<String, Integer> getFlagMap() {
		Map<String, Integer> vFlags = new HashMap<String, Integer>();
		// The matches come sorted by match_id, and that order decides which team counts as first
		// seen in each group.
		List<FoodballBean> vMatches = getFoodballInfo(ALL_MATCH);
		Map<Character, Integer> vCounts = new HashMap<Character, Integer>();
		Context vContext = AppStoreApplication.getInstance();
		for (FoodballBean vBean : vMatches) {
			char vGroup = groupLetter(vBean.getGroup_id());
			// Matches whose group has no letter A..H are skipped, so only teams from group matches
			// get a flag.
			if (vGroup == 0) {
				continue;
			}
			for (String vTeam : new String[] { vBean.getTeamA(), vBean.getTeamB() }) {
				// A team keeps the position of its first appearance; later matches with the same
				// team do not move the group's counter.
				if (vTeam == null || vFlags.containsKey(vTeam)) {
					continue;
				}
				Integer vCount = vCounts.get(vGroup);
				// Example: group A's first match gives its two teams f_a1 and f_a2, and the next
				// new team in group A gets f_a3.
				int vPos = vCount == null ? 1 : vCount + 1;
				vCounts.put(vGroup, vPos);
				// getIdentifier returns 0 when no drawable has that name, and 0 is also stored
				// when there is no application context; getfoodballflag treats 0 as missing.
				int vId = vContext == null ? 0 : vContext.getResources().getIdentifier(
						"f_" + vGroup + vPos, "drawable", vContext.getPackageName());
				vFlags.put(vTeam, vId);
			}
		}
		return vFlags;
	}

	/** 小组 "A".."H"（也认 "A组"、"Group A"），取最后一个 A..H 字母，小写；不是小组赛时为 0 */
	private static char groupLetter(String pGroup) {
		if (pGroup == null) {
			return 0;
		}
		String vUpper = pGroup.toUpperCase(Locale.US);
		// Scans from the end so that letters inside a prefix are passed over: "GROUP A" gives 'a',
		// not the 'g' of GROUP. Text without A..H, such as "1/8", gives 0.
		for (int i = vUpper.length() - 1; i >= 0; i--) {
			char c = vUpper.charAt(i);
			if (c >= 'A' && c <= 'H') {
				return Character.toLowerCase(c);
			}
		}
		return 0;
	}

	/** 球队的国旗图；没有时用默认图 */
	public static int getfoodballflag(Map<String, Integer> pFlags, String pTeam) {
		Integer vId = pFlags == null || pTeam == null ? null : pFlags.get(pTeam);
		// An id of 0, stored when no drawable matched, also falls back to the default icon.
		return vId == null || vId == 0 ? R.drawable.default_icon : vId;
	}

	/** 春运订票提醒日（"yyyy-MM-dd"，升序）；总是返回可改列表 */
	public static List<String> getChunYun(Context pContext) {
		List<String> vDays = new ArrayList<String>();
		String vValue = new PreferencesWrapper(pContext).getStringValue(CHUNYUN_KEY, "");
		// Empty pieces and repeats are dropped. The text sort matches date order only because
		// zero-padded yyyy-MM-dd strings sort the same way as the dates.
		for (String vDay : vValue.split(",")) {
			if (vDay.length() > 0 && !vDays.contains(vDay)) {
				vDays.add(vDay);
			}
		}
		Collections.sort(vDays);
		return vDays;
	}

	public static void saveChunYun(Context pContext, List<String> pDays) {
		// Joins the days with commas in the order given, without removing duplicates or checking
		// the format; getChunYun removes duplicates and sorts on read. A null or empty list stores
		// an empty string, and the key is kept.
		StringBuilder vValue = new StringBuilder();
		if (pDays != null) {
			for (String vDay : pDays) {
				if (vValue.length() > 0) {
					vValue.append(',');
				}
				vValue.append(vDay);
			}
		}
		new PreferencesWrapper(pContext).setStringValueAndCommit(CHUNYUN_KEY, vValue.toString());
	}

	/** [pStart, pEnd) 一段加背景色 */
	public static SpannableString getBackGroundColorSpan(Context pContext, String pText, int pStart,
			int pEnd, int pColor) {
		SpannableString vSpan = new SpannableString(pText);
		// The end index is exclusive: "abcdef" with 1 and 3 colours "bc". Bounds outside the text
		// make setSpan throw.
		vSpan.setSpan(new BackgroundColorSpan(pColor), pStart, pEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return vSpan;
	}

	/** [pStart, pEnd) 一段按 pSize 倍放大并着色 */
	public static SpannableString getRelativeSizeSpan(Context pContext, String pText, int pStart,
			int pEnd, float pSize, int pColor) {
		SpannableString vSpan = new SpannableString(pText);
		// Both spans cover the same range, so the enlarged text is also the coloured text.
		vSpan.setSpan(new RelativeSizeSpan(pSize), pStart, pEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		vSpan.setSpan(new ForegroundColorSpan(pColor), pStart, pEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return vSpan;
	}

	/** 农历年的汉字写法，如 2014 -> "二零一四年" */
	public static String getLunarYear(int pYear) {
		StringBuilder vSb = new StringBuilder();
		String vDigits = String.valueOf(pYear);
		for (int i = 0; i < vDigits.length(); i++) {
			// Digits are mapped one at a time with no place words, by subtracting '0' from each
			// character.
			vSb.append(CHINESE_NUM[vDigits.charAt(i) - '0']);
		}
		return vSb.append("年").toString();
	}

	/**
	 * 农历月日（如 "腊月十一"，可带 "…年"，年被忽略）下一次到来的公历日（今天或以后），"yyyy-MM-dd"；
	 * 该月没有这一天时取月末。读不出时返回 null。
	 */
	public static String getChineseDateStr(String pLunar) {
		// parseLunarMonthDay drops any year before 年, so only the month and day drive the search.
		int[] vMd = parseLunarMonthDay(pLunar);
		if (vMd == null) {
			return null;
		}
		Calendar vToday = Calendar.getInstance();
		// Today as an int yyyyMMdd, for example 31 January 2014 becomes 20140131, so dates compare
		// as plain numbers.
		int vTodayInt = vToday.get(Calendar.YEAR) * 10000 + (vToday.get(Calendar.MONTH) + 1) * 100
				+ vToday.get(Calendar.DAY_OF_MONTH);
		// The first four characters of the converted date are the lunar year. Early in the solar
		// year this can still be the previous lunar year, which is why the search starts from it
		// and not from the solar year.
		int vLunarYear = Integer.parseInt(ChineseCalendar.sCalendarSolarToLundar(vToday.get(Calendar.YEAR),
				vToday.get(Calendar.MONTH) + 1, vToday.get(Calendar.DAY_OF_MONTH)).substring(0, 4));
		String vSolar = null;
		// Tries this lunar year's occurrence and then next year's, and stops at the first one that
		// is today or later; today itself counts.
		for (int y = vLunarYear; y <= vLunarYear + 1; y++) {
			vSolar = lunarToSolar(y, vMd[0], vMd[1]);
			if (Integer.parseInt(vSolar) >= vTodayInt) {
				break;
			}
		}
		return dashed(vSolar);
	}

	/**
	 * 带年的农历日期（如 "一九八四年腊月十一"）对应的公历日，"yyyy-MM-dd"；没有年时同 getChineseDateStr
	 */
	public static String getChineseDateStr2(String pLunar) {
		int[] vMd = parseLunarMonthDay(pLunar);
		if (vMd == null) {
			return null;
		}
		// A year is read only when 年 appears after position 0. parseChineseYear needs exactly four
		// digits, so a two-digit year such as "八四" falls back to the next-occurrence search.
		int vYear = pLunar.indexOf("年") > 0 ? parseChineseYear(pLunar.substring(0, pLunar.indexOf("年"))) : -1;
		if (vYear <= 0) {
			return getChineseDateStr(pLunar);
		}
		return dashed(lunarToSolar(vYear, vMd[0], vMd[1]));
	}

	/**
	 * 公历提醒时间（"yyyy-MM-dd…"）的月日下一次到来的日子（今天或以后），"yyyy-MM-dd"；
	 * 2 月 29 日在平年取 2 月 28 日。读不出时返回 null。
	 */
	public static String GetBirthday(String pRemindTime) {
		if (pRemindTime == null || pRemindTime.length() < 10) {
			return null;
		}
		int vMonth;
		int vDay;
		try {
			// Month is read from characters 5-6 and day from 8-9, which fits the "yyyy-MM-dd"
			// layout.
			vMonth = Integer.parseInt(pRemindTime.substring(5, 7));
			vDay = Integer.parseInt(pRemindTime.substring(8, 10));
		} catch (NumberFormatException e) {
			return null;
		}
		Calendar vToday = Calendar.getInstance();
		Calendar vDate = Calendar.getInstance();
		vDate.clear();
		// Starts at the current year and moves one year at a time until the date is no earlier
		// than today's midnight.
		for (int y = vToday.get(Calendar.YEAR); ; y++) {
			vDate.clear();
			vDate.set(y, vMonth - 1, 1);
			// The clamp also turns day 31 in a 30-day month into the 30th.
			vDate.set(Calendar.DAY_OF_MONTH, Math.min(vDay, vDate.getActualMaximum(Calendar.DAY_OF_MONTH)));
			// Comparing against midnight instead of the current time means today's date still
			// counts as upcoming.
			if (!vDate.before(startOfDay(vToday))) {
				break;
			}
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(vDate.getTime());
	}

	/** 生肖（按农历年），如 "猴" */
	public static String date2Zodica(Calendar pCalendar) {
		int vYear = new Lunar(pCalendar.getTime()).getLunarYear();
		// Subtracts 4, and the double modulo keeps the index non-negative. Example: 2016 gives
		// 2012 % 12 = 8, the monkey; 2008 gives 2004 % 12 = 0, the rat.
		return String.valueOf(ANIMALS.charAt(((vYear - 4) % 12 + 12) % 12));
	}

	/** 星座，如 "水瓶座" */
	public static String date2Constellation(Calendar pCalendar) {
		int vMonth = pCalendar.get(Calendar.MONTH) + 1;
		int vDay = pCalendar.get(Calendar.DAY_OF_MONTH);
		// 每月的分界日：当月此日及以后进入下一个星座（与星座选择页 CalendarSetSelectCLActivity 列的日期一致）
		int[] vStart = { 20, 19, 21, 21, 21, 22, 23, 23, 23, 23, 22, 22 };
		String[] vNames = { "魔羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座",
				"狮子座", "处女座", "天秤座", "天蝎座", "射手座", "魔羯座" };
		// vNames has 13 entries, with the same sign at both ends, so a December day on or after
		// the 22nd reads index 12 without wrapping. Example: 20 January reaches vStart[0] = 20 and
		// gives vNames[1]; 19 January gives vNames[0].
		return vDay >= vStart[vMonth - 1] ? vNames[vMonth] : vNames[vMonth - 1];
	}

	private static Calendar startOfDay(Calendar pCalendar) {
		// Works on a clone so the caller's calendar keeps its time of day.
		Calendar vC = (Calendar) pCalendar.clone();
		vC.set(Calendar.HOUR_OF_DAY, 0);
		vC.set(Calendar.MINUTE, 0);
		vC.set(Calendar.SECOND, 0);
		vC.set(Calendar.MILLISECOND, 0);
		return vC;
	}

	/** "…月…" 里的农历月（1..12）和日（1..30）；月名也认 "十一月"/"十二月"，日可带 "日" */
	private static int[] parseLunarMonthDay(String pLunar) {
		if (pLunar == null) {
			return null;
		}
		// When 年 is absent, indexOf returns -1 and the +1 keeps the whole string; otherwise
		// everything up to and including 年 is dropped.
		String vText = pLunar.substring(pLunar.indexOf("年") + 1);
		int vIdx = vText.indexOf("月");
		if (vIdx < 0) {
			return null;
		}
		// The month text keeps its 月 so that it can match MONTH entries such as 正月.
		String vMonthStr = vText.substring(0, vIdx + 1);
		String vDayStr = vText.substring(vIdx + 1).replace("日", "").trim();
		if (vMonthStr.startsWith("闰")) {
			// A leading 闰 is dropped, so a leap month is treated as the regular month with the
			// same number.
			vMonthStr = vMonthStr.substring(1);
		}
		int vMonth = 0;
		for (int i = 0; i < MONTH.length; i++) {
			if (MONTH[i].equals(vMonthStr)) {
				vMonth = i + 1;
			}
		}
		// 十一月 and 十二月 are accepted alongside 冬月 and 腊月, the MONTH names for months 11 and 12.
		if ("十一月".equals(vMonthStr)) {
			vMonth = 11;
		} else if ("十二月".equals(vMonthStr)) {
			vMonth = 12;
		}
		int vDay = 0;
		for (int i = 0; i < LUNAR_DATE.length; i++) {
			if (LUNAR_DATE[i].equals(vDayStr)) {
				vDay = i + 1;
			}
		}
		// 0 means no name matched. Example: "腊月十一" gives month 12 from MONTH index 11 and day 11
		// from LUNAR_DATE index 10.
		if (vMonth == 0 || vDay == 0) {
			return null;
		}
		return new int[] { vMonth, vDay };
	}

	/** "二零一四"、"一九八四"、"2014" -> 年份；读不出时返回 -1 */
	private static int parseChineseYear(String pYear) {
		int vYear = 0;
		int vDigits = 0;
		// Characters that are neither digits nor number characters are skipped, and exactly four
		// recognised digits are needed: "一九八四" gives 1984, while "八四" gives -1.
		for (int i = 0; i < pYear.length(); i++) {
			char c = pYear.charAt(i);
			int vDigit = -1;
			if (c >= '0' && c <= '9') {
				vDigit = c - '0';
			} else if (c == '〇' || c == 'O') {
				vDigit = 0;
			} else {
				for (int k = 0; k < CHINESE_NUM.length; k++) {
					if (CHINESE_NUM[k].charAt(0) == c) {
						vDigit = k;
					}
				}
			}
			if (vDigit >= 0) {
				vYear = vYear * 10 + vDigit;
				vDigits++;
			}
		}
		return vDigits == 4 ? vYear : -1;
	}

	/** 农历年月日 -> 公历 "yyyyMMdd"；该月不足 pDay 天时取月末 */
	private static String lunarToSolar(int pYear, int pMonth, int pDay) {
		// Clamping turns day 30 in a 29-day month into day 29. The result is expected as yyyyMMdd
		// by dashed and by Integer.parseInt in getChineseDateStr.
		int vDay = Math.min(pDay, Lunar.getLunarMonthDays(pYear, pMonth));
		return ChineseCalendar.sCalendarLundarToSolar(pYear, pMonth, vDay);
	}

	private static String dashed(String pDate) {
		if (pDate == null || pDate.length() < 8) {
			return null;
		}
		// "20140131" becomes "2014-01-31"; any characters after the eighth are dropped.
		return pDate.substring(0, 4) + "-" + pDate.substring(4, 6) + "-" + pDate.substring(6, 8);
	}

	/**
	 * 界面截图，下方接上分享图 pFooterId（按截图宽度缩放）
	 */
	public static Bitmap takeScreenShot(Activity pActivity, int pFooterId, View pView) {
		Bitmap vShot = viewBitmap(pView);
		Bitmap vFooter = BitmapFactory.decodeResource(pActivity.getResources(), pFooterId);
		if (vFooter == null) {
			return vShot;
		}
		// Footer height keeps the footer's aspect ratio at the screenshot's width: a 640x100
		// footer under a 720-wide shot gets 100 * 720 / 640 = 112 after integer division.
		int vFootH = vFooter.getHeight() * vShot.getWidth() / vFooter.getWidth();
		Bitmap vResult = Bitmap.createBitmap(vShot.getWidth(), vShot.getHeight() + vFootH,
				Bitmap.Config.ARGB_8888);
		Canvas vCanvas = new Canvas(vResult);
		vCanvas.drawColor(Color.WHITE);
		vCanvas.drawBitmap(vShot, 0, 0, null);
		vCanvas.drawBitmap(vFooter, null, new Rect(0, vShot.getHeight(), vShot.getWidth(),
				vShot.getHeight() + vFootH), new Paint(Paint.FILTER_BITMAP_FLAG));
		// The screenshot is recycled once it has been copied into vResult. Only when no footer
		// decodes is the screenshot itself returned.
		vShot.recycle();
		return vResult;
	}

	private static Bitmap viewBitmap(View pView) {
		// A view that has not been laid out is measured at screen width with unbounded height and
		// then laid out, so it can still be drawn; Math.max(1, ...) keeps createBitmap from
		// getting a zero size.
		if (pView.getWidth() <= 0 || pView.getHeight() <= 0) {
			int vWidth = pView.getResources().getDisplayMetrics().widthPixels;
			pView.measure(View.MeasureSpec.makeMeasureSpec(vWidth, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			pView.layout(0, 0, pView.getMeasuredWidth(), pView.getMeasuredHeight());
		}
		Bitmap vBitmap = Bitmap.createBitmap(Math.max(1, pView.getWidth()), Math.max(1, pView.getHeight()),
				Bitmap.Config.ARGB_8888);
		Canvas vCanvas = new Canvas(vBitmap);
		// The white fill comes first, so transparent parts of the view come out white in the
		// bitmap.
		vCanvas.drawColor(Color.WHITE);
		pView.draw(vCanvas);
		return vBitmap;
	}

	/**
	 * 照片放进背景图 pBgId 的框里：结果与背景同大，照片等比缩进四周各留 8% 的区域并居中
	 */
	public static Bitmap takeTwoPic(Context pContext, int pBgId, Bitmap pPhoto) {
		Bitmap vBg = BitmapFactory.decodeResource(pContext.getResources(), pBgId);
		if (vBg == null || pPhoto == null) {
			// When either image is missing, the caller's own photo comes back, so callers cannot
			// assume they get a new bitmap.
			return pPhoto;
		}
		Bitmap vResult = Bitmap.createBitmap(vBg.getWidth(), vBg.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas vCanvas = new Canvas(vResult);
		vCanvas.drawBitmap(vBg, 0, 0, null);
		// 0.84 is 1 - 2 * 0.08. Example: a 500x600 background gives a 420x504 box; a 1000x1000
		// photo scales by min(0.42, 0.504) = 0.42 to 420x420 and is placed at (40, 90).
		float vBoxW = vBg.getWidth() * 0.84f;
		float vBoxH = vBg.getHeight() * 0.84f;
		float vScale = Math.min(vBoxW / pPhoto.getWidth(), vBoxH / pPhoto.getHeight());
		int vW = Math.round(pPhoto.getWidth() * vScale);
		int vH = Math.round(pPhoto.getHeight() * vScale);
		int vLeft = (vBg.getWidth() - vW) / 2;
		int vTop = (vBg.getHeight() - vH) / 2;
		vCanvas.drawBitmap(pPhoto, null, new Rect(vLeft, vTop, vLeft + vW, vTop + vH),
				new Paint(Paint.FILTER_BITMAP_FLAG));
		// Only the background is recycled; the photo still belongs to the caller.
		vBg.recycle();
		return vResult;
	}

	/**
	 * 画出贺卡：背景图按原大小，文字位置同 HekaImageView（收件人在文字框左上，贺词在框内折行，
	 * 赠送人在右下）。pTextSize &lt;= 0 时按卡宽取字号（320 宽时 14）。
	 */
	public static Bitmap takeHeka(Context pContext, HekaEntity pHeka, String pHeci, String pTo,
			String pFrom, float pTextSize) {
		Bitmap vBg = BitmapFactory.decodeResource(pContext.getResources(), pHeka.getDrawable_id());
		// Without a decodable background, the card is 320x480 with a white fill.
		int vWidth = vBg == null ? 320 : vBg.getWidth();
		int vHeight = vBg == null ? 480 : vBg.getHeight();
		Bitmap vResult = Bitmap.createBitmap(vWidth, vHeight, Bitmap.Config.ARGB_8888);
		Canvas vCanvas = new Canvas(vResult);
		if (vBg != null) {
			vCanvas.drawBitmap(vBg, 0, 0, null);
			vBg.recycle();
		} else {
			vCanvas.drawColor(Color.WHITE);
		}
		// The entity's edges are used as fractions of the card size: a top of 0.2 on a 480-high
		// card is y = 96.
		float vTop = vHeight * pHeka.getTop();
		float vBottom = vHeight * pHeka.getBottom();
		float vLeft = vWidth * pHeka.getLeft();
		float vRight = vWidth * pHeka.getRight();
		// Example: a 640-wide card gets 14 * 640 / 320 = 28.
		float vSize = pTextSize > 0 ? pTextSize : 14f * vWidth / 320f;
		TextPaint vPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		vPaint.setColor(pHeka.getColor());
		vPaint.setTextSize(vSize);
		// drawText takes a baseline, so the recipient sits on the box's top line, starting 3% of
		// the card width left of the box.
		vCanvas.drawText(pTo == null ? "" : pTo, vLeft - vWidth * 0.03f, vTop, vPaint);
		vPaint.setTextAlign(Paint.Align.RIGHT);
		// Right alignment makes vRight the end of the text, so the sender ends at the box's right
		// edge, on its bottom line.
		vCanvas.drawText(pFrom == null ? "" : pFrom, vRight, vBottom, vPaint);
		// The alignment is reset before the shared paint is passed to StaticLayout for the
		// greeting.
		vPaint.setTextAlign(Paint.Align.LEFT);
		StaticLayout vLayout = new StaticLayout(pHeci == null ? "" : pHeci, vPaint,
				Math.max(1, (int) (vRight - vLeft)), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
		vCanvas.save();
		vCanvas.translate(vLeft, vTop + vHeight * 0.01f);
		vLayout.draw(vCanvas);
		vCanvas.restore();
		return vResult;
	}

	/** 拍照保存的新文件路径：&lt;存储&gt;/briveno_calendar/image/时间.jpg */
	public static String takePicPath(Context pContext) {
		File vDir = new File(CommUtil.getStoragePath(pContext) + "/" + Constants.ROOT_DIR + "/"
				+ Constants.IMAGE_DIR);
		if (!vDir.exists()) {
			vDir.mkdirs();
		}
		// Millisecond timestamps keep names from successive shots apart.
		String vName = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new java.util.Date());
		return new File(vDir, vName + Constants.IMAGE_FILE_SUFFIX_JPG).getAbsolutePath();
	}

	/** 图库返回的 Uri 对应的文件路径；取不到时返回 null */
	public static String getAbsoluteImagePath(Uri pUri, Activity pActivity) {
		if (pUri == null) {
			return null;
		}
		// A file Uri already carries the path; other Uris ask the content provider for the DATA
		// column of the first row.
		if ("file".equals(pUri.getScheme())) {
			return pUri.getPath();
		}
		Cursor vCursor = pActivity.getContentResolver().query(pUri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (vCursor == null) {
			return null;
		}
		try {
			return vCursor.moveToFirst() ? vCursor.getString(0) : null;
		} finally {
			// The finally block closes the cursor even when reading throws.
			vCursor.close();
		}
	}

	/**
	 * 通讯录选中的联系人（游标已在该行）-> "号码-姓名"；号码去掉 "-" 和空格，无姓名时用号码
	 */
	public static String getContactPhone(Cursor pCursor, Context pContext) {
		String vName = pCursor.getString(pCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
		String vId = pCursor.getString(pCursor.getColumnIndex(ContactsContract.Contacts._ID));
		String vNumber = "";
		Cursor vPhones = pContext.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[] { vId }, null);
		if (vPhones != null) {
			// Only the first phone row is used when the contact has several. Example: no name and
			// number "555-123 4567" give "5551234567-5551234567".
			if (vPhones.moveToFirst() && vPhones.getString(0) != null) {
				vNumber = vPhones.getString(0).replace("-", "").replace(" ", "");
			}
			vPhones.close();
		}
		if (vName == null || vName.length() == 0) {
			vName = vNumber;
		}
		// Dashes are stripped from the number, so the first "-" in the result always ends the
		// number; the name may contain more dashes.
		return vNumber + "-" + vName;
	}

	/** 交给 SendMessageReceiver 给这些号码（逗号分隔）发日程短信 */
	public static void sendMessageResceiver(String pNumbers, EventEntity pEvent) {
		Intent vIntent = new Intent("com.briveno.calendar.sendMessage");
		// The action string and the extra keys "pInfos" and "pEvent" have to match what the
		// receiver reads.
		vIntent.putExtra("pInfos", pNumbers);
		vIntent.putExtra("pEvent", pEvent);
		AppStoreApplication.getInstance().sendBroadcast(vIntent);
	}

	/** 图片显示在 pView 里，点击全屏查看 */
	public static void setImageViewListeners(String pPath, Context pContext, ImageView pView) {
		// Before layout the view reports a size of 0, so 200x150 dp is used as the decode target;
		// a failed decode sets null and leaves the view empty.
		int vW = pView.getWidth() > 0 ? pView.getWidth() : dip2px(pContext, 200);
		int vH = pView.getHeight() > 0 ? pView.getHeight() : dip2px(pContext, 150);
		pView.setImageBitmap(getBitmapFrom(pPath, vW, vH));
		setImageViewListeners2(pPath, pContext, pView);
	}

	/** 点击 pView 全屏查看这张图片（图由调用方设置） */
	public static void setImageViewListeners2(final String pPath, final Context pContext, ImageView pView) {
		pView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The viewer gets a one-item list opened at index 0; the path and context are
				// captured when the listener is set.
				ArrayList<String> vPaths = new ArrayList<String>();
				vPaths.add(pPath);
				Intent vIntent = new Intent(pContext, ImageShowFlipperActivity.class);
				vIntent.putStringArrayListExtra("paths", vPaths);
				vIntent.putExtra("index", 0);
				vIntent.putExtra("flag", 0);
				pContext.startActivity(vIntent);
			}
		});
	}

	/** 账单附图：缩略图，点击全屏查看 */
	public static void setMoneyImageViewListeners(String pPath, Activity pActivity, ImageView pView) {
		// The thumbnail is decoded at a fixed 75x55 dp, whatever the view's size.
		pView.setImageBitmap(getBitmapFrom(pPath, dip2px(pActivity, 75), dip2px(pActivity, 55)));
		setImageViewListeners2(pPath, pActivity, pView);
	}

	/** 账单录音：录音图标，点击用播放器播放 */
	public static void setAudioViewAndListener(final String pPath, final Activity pActivity, ImageView pView,
			final int pRequestCode) {
		pView.setImageResource(R.drawable.sch_audio_default);
		pView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// pRequestCode comes back to the activity's onActivityResult when the player
				// closes.
				play(pActivity, pPath, "audio/*", pRequestCode);
			}
		});
	}

	/** 账单视频：缩略图由 pLoader 载入（路径不带 "0" 前缀即按视频取），点击用播放器播放 */
	public static void setVideoViewListener(final String pPath, final Activity pActivity, ImageView pView,
			PhotoLoader pLoader, final int pRequestCode) {
		pLoader.loadPhoto(pView, pPath);
		pView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				play(pActivity, pPath, "video/*", pRequestCode);
			}
		});
	}

	private static void play(Activity pActivity, String pPath, String pType, int pRequestCode) {
		Intent vIntent = new Intent(Intent.ACTION_VIEW);
		// Uri.fromFile builds a file Uri, and the wildcard type lets any matching player take it.
		// If no app handles the intent, a short toast is shown instead of the exception
		// propagating.
		vIntent.setDataAndType(Uri.fromFile(new File(pPath)), pType);
		try {
			pActivity.startActivityForResult(vIntent, pRequestCode);
		} catch (android.content.ActivityNotFoundException e) {
			android.widget.Toast.makeText(pActivity, "未找到播放设备", android.widget.Toast.LENGTH_SHORT).show();
		}
	}

}
