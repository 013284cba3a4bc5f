/*
 * Queries Android's MediaStore for images, videos and AMR audio modified within a range of days,
 * and groups the matches by local calendar day. Each query method turns the start and end dates
 * into midnight epoch seconds with DateToLong. It queries the external content URI and then the
 * internal one, and keeps only rows whose file path is non-blank and exists on disk. Each kept row
 * becomes a MediaInfo filed under a yyyy-MM-dd key from LongToDate. The two combining methods call
 * the three query methods in turn and merge their maps either by day or by media type code, and
 * the delete methods remove MediaStore rows by exact file path.
 */
package com.briveno.calendar.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.briveno.calendar.entity.MediaInfo;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaUtil {
	// MediaStore stores seconds; append "000" to get milliseconds before formatting
	private static String LongToDate(String pDateModified, boolean pBool) {
		// A true flag gives a day-only string, used as the grouping key; false gives the full
		// timestamp stored in mDateAdd. Both use the device's default time zone.
		SimpleDateFormat dateformat = new SimpleDateFormat((pBool) ? ("yyyy-MM-dd")
				: ("yyyy-MM-dd HH:mm:ss"));
		// For example, "120" seconds becomes "120000", which is parsed as milliseconds; the value
		// must be a plain decimal string or parseLong throws.
		pDateModified = new StringBuilder(String.valueOf(pDateModified)).append("000")
				.toString();
		return dateformat.format(Long.parseLong(pDateModified));

	}

	/**
	 * Truncates a Date to local midnight by formatting it as a day, appending a zero time and
	 * parsing it back, then returns that instant as epoch seconds in decimal text.
	 */
	private static String DateToLong(Date pDate) {
		SimpleDateFormat vResultformat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat vDateformat = new SimpleDateFormat("yyyy-MM-dd");
		String vDatestirng = vDateformat.format(pDate);
		vDatestirng = new StringBuilder(vDatestirng).append(" 00:00:00")
				.toString();
		Date vDate = null;
		try {
			vDate = vResultformat.parse(vDatestirng);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Dividing by 1000 turns milliseconds into seconds, the unit of DATE_MODIFIED, so the
		// result can be compared directly in the selection.
		String vStr = String.valueOf(vDate.getTime() / 1000);
		return vStr;

	}

	/**
	 * Synchronized on the class, so concurrent image queries run one at a time; the video and
	 * audio queries are not synchronized.
	 */
	public synchronized static HashMap<String, List<MediaInfo>> getMediaImages(
			Context pContext, Date pStartDate, Date pEndDate) {
		HashMap<String, List<MediaInfo>> result = new HashMap<String, List<MediaInfo>>();
		Uri[] vUrl = { MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				MediaStore.Images.Media.INTERNAL_CONTENT_URI };
		String[] vProjection = { MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.DATE_MODIFIED,
				MediaStore.Images.Media.SIZE };
		// The five placeholders are bound in order to the values in vSelectionArgs below: two MIME
		// types, a minimum size, and an inclusive start and exclusive end time.
		String vSelection = "(" + MediaStore.Images.Media.MIME_TYPE + "= ? or "
				+ MediaStore.Images.Media.MIME_TYPE + "= ?) and "
				+ MediaStore.Images.Media.SIZE + ">= ? and "
				+ MediaStore.Images.Media.DATE_MODIFIED + ">= ? and "
				+ MediaStore.Images.Media.DATE_MODIFIED + "<?";
		String vEndDateStr = "";
		// The end bound is the midnight after the last day: its own midnight plus 86400 seconds,
		// which is one day. With no end date the window is the single day of pStartDate, from its
		// midnight to the next.
		if (pEndDate == null) {
			vEndDateStr = String
					.valueOf((Long.parseLong(DateToLong(pStartDate)) + 86400));
		} else {
			vEndDateStr = String
					.valueOf((Long.parseLong(DateToLong(pEndDate)) + 86400));
		}
		String fileN = FileUtil.getSavedImageDir2();
 		
		// The size floor of 51200 bytes (50 KiB) drops small images from the results.
		String[] vSelectionArgs = { "image/jpeg", "image/png", "51200",
				DateToLong(pStartDate), vEndDateStr };
		// Rows from both URIs go into the same map, so one day's list can mix external and
		// internal images.
		for (int i = 0; i < vUrl.length; i++) {
			Cursor cursor = pContext.getContentResolver().query(vUrl[i],
					vProjection, vSelection, vSelectionArgs, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					MediaInfo vMInfo = new MediaInfo();
					vMInfo.mPath = cursor.getString(cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
					vMInfo.mDateAdd = LongToDate(
							cursor.getString(cursor
									.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED)),
							false);
					vMInfo.mType = 1;
					vMInfo.mSize = cursor.getLong(cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));

					
 
					// Rows whose file was removed from disk but still have a MediaStore entry are
					// dropped here.
					if (vMInfo.mPath != null
							&& vMInfo.mPath.trim().length() >= 1
							&& new File(vMInfo.mPath).exists()) {
						// skip images saved by the app itself
						if (fileN != null) {
							if (vMInfo.mPath.startsWith(fileN))
								continue;
						}
						String vTmpStr1 = LongToDate(cursor
								.getString(cursor
										.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED)),
								true);
						// Creates the list the first time a day key appears and appends to it
						// afterwards, so each day maps to exactly one list.
						List<MediaInfo> vMInfos = result.get(vTmpStr1);
						if (vMInfos == null) {
							vMInfos = new ArrayList<MediaInfo>();
							vMInfos.add(vMInfo);
							result.put(vTmpStr1, vMInfos);
						} else {
							vMInfos.add(vMInfo);
						}
					}
				}
				cursor.close();
			}
		}
		return result;
	}


	/**
	 * Works the same way as getMediaImages but matches MP4 and 3GPP video. It has no size floor
	 * and no skip for the app's own folder, and it tags each entry with type 3.
	 */
	public static HashMap<String, List<MediaInfo>> getMediaVideo(
			Context pContext, Date pStartDate, Date pEndDate) {
		HashMap<String, List<MediaInfo>> result = new HashMap<String, List<MediaInfo>>();
		Uri[] vUrl = { MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				MediaStore.Video.Media.INTERNAL_CONTENT_URI };
		String[] vProjection = { MediaStore.Video.Media.DATA,
				MediaStore.Video.Media.DATE_MODIFIED,
				MediaStore.Video.Media.SIZE };

		// Four placeholders, bound in order to two MIME types, then the inclusive start and the
		// exclusive end in seconds.
		String vSelectionVideo = "(" + MediaStore.Video.Media.MIME_TYPE + "= ? or "
				+ MediaStore.Video.Media.MIME_TYPE + "= ?) and "
				+ MediaStore.Video.Media.DATE_MODIFIED + ">= ? and "
				+ MediaStore.Video.Media.DATE_MODIFIED + "< ?";
		String vEndDateStr = "";
		if (pEndDate == null) {
			vEndDateStr = String
					.valueOf((Long.parseLong(DateToLong(pStartDate)) + 86400));
		} else {
			vEndDateStr = String
					.valueOf((Long.parseLong(DateToLong(pEndDate)) + 86400));
		}
		String[] vSelectionArgsVideo = { "video/mp4", "video/3gpp",
				DateToLong(pStartDate), vEndDateStr };

		for (int i = 0; i < vUrl.length; i++) {
			Cursor cursor = pContext.getContentResolver().query(vUrl[i],
					vProjection, vSelectionVideo, vSelectionArgsVideo, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					MediaInfo vMInfo = new MediaInfo();
					vMInfo.mPath = cursor.getString(cursor
							.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
					vMInfo.mDateAdd = LongToDate(
							cursor.getString(cursor
									.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED)),
							false);
					vMInfo.mType = 3;
					vMInfo.mSize = cursor.getLong(cursor
							.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
					if (vMInfo.mPath != null
							&& vMInfo.mPath.trim().length() >= 1
							&& new File(vMInfo.mPath).exists()) {
						String vTmpStr1 = LongToDate(cursor
								.getString(cursor
										.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED)),
								true);
						List<MediaInfo> vMInfos = result.get(vTmpStr1);
						if (vMInfos == null) {
							vMInfos = new ArrayList<MediaInfo>();
							vMInfos.add(vMInfo);
							result.put(vTmpStr1, vMInfos);
						} else {
							vMInfos.add(vMInfo);
						}
					}
				}
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Same flow as the video query, but matches only the audio/amr MIME type and tags each entry
	 * with type 2.
	 */
	public static HashMap<String, List<MediaInfo>> getMediaAudio(
			Context pContext, Date pStartDate, Date pEndDate) {
		HashMap<String, List<MediaInfo>> result = new HashMap<String, List<MediaInfo>>();
		Uri[] vUrl = { MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				MediaStore.Audio.Media.INTERNAL_CONTENT_URI };
		String[] vProjection = { MediaStore.Audio.Media.DATA,
				MediaStore.Audio.Media.DATE_MODIFIED,
				MediaStore.Audio.Media.SIZE };

		String vSelectionAudio = MediaStore.Audio.Media.MIME_TYPE
				+ "= ? and " + MediaStore.Audio.Media.DATE_MODIFIED
				+ ">= ? and " + MediaStore.Audio.Media.DATE_MODIFIED + "< ?";
		String vEndDateStr = "";
		if (pEndDate == null) {
			vEndDateStr = String
					.valueOf((Long.parseLong(DateToLong(pStartDate)) + 86400));
		} else {
			vEndDateStr = String
					.valueOf((Long.parseLong(DateToLong(pEndDate)) + 86400));
		}

		String[] vSelectionArgsAudio = { "audio/amr", DateToLong(pStartDate),
				vEndDateStr };

		for (int i = 0; i < vUrl.length; i++) {
			Cursor cursor = pContext.getContentResolver().query(vUrl[i],
					vProjection, vSelectionAudio, vSelectionArgsAudio, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					MediaInfo vMInfo = new MediaInfo();
					vMInfo.mPath = cursor.getString(cursor
							.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
					vMInfo.mDateAdd = LongToDate(
							cursor.getString(cursor
									.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED)),
							false);
					vMInfo.mType = 2;
					vMInfo.mSize = cursor.getLong(cursor
							.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
					if (vMInfo.mPath != null
							&& vMInfo.mPath.trim().length() >= 1
							&& new File(vMInfo.mPath).exists()) {
						String vTmpStr1 = LongToDate(cursor
								.getString(cursor
										.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED)),
								true);
						List<MediaInfo> vMInfos = result.get(vTmpStr1);
						if (vMInfos == null) {
							vMInfos = new ArrayList<MediaInfo>();
							vMInfos.add(vMInfo);
							result.put(vTmpStr1, vMInfos);
						} else {
							vMInfos.add(vMInfo);
						}
					}
				}
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Merges the three per-day maps into one. Within a day the order is images, then videos, then
	 * audio.
	 */
	public static Map<String, List<MediaInfo>> getMediaDataAll(
			Context pContext, Date pStartDate, Date pEndDate) {
		Map<String, List<MediaInfo>> result = new HashMap<String, List<MediaInfo>>();
		Map<String, List<MediaInfo>> vQuers = getMediaImages(pContext,
				pStartDate, pEndDate);
		// The image lists become the result's own lists, so the addAll calls below extend those
		// same list objects.
		result.putAll(vQuers);
		vQuers = getMediaVideo(pContext, pStartDate, pEndDate);

		List<MediaInfo> vItems;
		// The keys are copied into an array so they can be indexed; vQuers.size() equals the array
		// length.
		String[] vKey = vQuers.keySet().toArray(new String[0]);
		for (int i = 0; i < vQuers.size(); i++) {
			if ((vItems = result.get(vKey[i])) == null) {
				result.put(vKey[i], vQuers.get(vKey[i]));
			} else {
				vItems.addAll(vQuers.get(vKey[i]));
			}
		}

		vQuers = getMediaAudio(pContext, pStartDate, pEndDate);
		vKey = vQuers.keySet().toArray(new String[0]);
		for (int i = 0; i < vQuers.size(); i++) {
			if ((vItems = result.get(vKey[i])) == null) {
				result.put(vKey[i], vQuers.get(vKey[i]));
			} else {
				vItems.addAll(vQuers.get(vKey[i]));
			}
		}

		return result;
	}

	/**
	 * Flattens each per-day map into one list per media kind, keyed by the same codes the query
	 * methods store in mType: 1 images, 3 video, 2 audio. A kind with no matches gets no key, and
	 * entries follow HashMap key order, not date order.
	 */
	public static Map<Integer, List<MediaInfo>> getMediaDataAllByType(
			Context pContext, Date pStartDate, Date pEndDate) {
		Map<Integer, List<MediaInfo>> result = new HashMap<Integer, List<MediaInfo>>();
		Map<String, List<MediaInfo>> vQuers = getMediaImages(pContext,
				pStartDate, pEndDate);
		if (vQuers != null && vQuers.size() != 0) {
			String[] vKey = vQuers.keySet().toArray(new String[0]);
			List<MediaInfo> vItems = new ArrayList<MediaInfo>();
			for (int i = 0; i < vQuers.size(); i++) {
				vItems.addAll(vQuers.get(vKey[i]));
			}
			result.put(1, vItems);
		}

		vQuers = getMediaVideo(pContext, pStartDate, pEndDate);
		if (vQuers != null && vQuers.size() != 0) {
			List<MediaInfo> vItems = new ArrayList<MediaInfo>();
			String[] vKey = vQuers.keySet().toArray(new String[0]);
			for (int i = 0; i < vQuers.size(); i++) {
				vItems.addAll(vQuers.get(vKey[i]));
			}
			result.put(3, vItems);
		}
		vQuers = getMediaAudio(pContext, pStartDate, pEndDate);
		if (vQuers != null && vQuers.size() != 0) {
			List<MediaInfo> vItems = new ArrayList<MediaInfo>();
			String[] vKey = vQuers.keySet().toArray(new String[0]);
			for (int i = 0; i < vQuers.size(); i++) {
				vItems.addAll(vQuers.get(vKey[i]));
			}
			result.put(2, vItems);
		}
		return result;
	}

	/**
	 * Deletes rows matching the path from the external URI, then from the internal one. The
	 * returned value is the row count from the internal delete, the last call.
	 */
	public static int deleteImage(Context pContext, String pPath) {
		Uri[] vUrl = { MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				MediaStore.Images.Media.INTERNAL_CONTENT_URI };

		String vSelection = MediaStore.Images.Media.DATA + " = ?";

		String[] vSelectionArgs = { pPath };
		int vRest = -1;
		for (int i = 0; i < vUrl.length; i++) {
			vRest = pContext.getContentResolver().delete(vUrl[i], vSelection,
					vSelectionArgs);
		}
		return vRest;
	}

	/**
	 * Same as deleteImage, but runs against the audio tables.
	 */
	public static int deleteAudio(Context pContext, String pPath) {
		Uri[] vUrl = { MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				MediaStore.Audio.Media.INTERNAL_CONTENT_URI };

		String vSelection = MediaStore.Audio.Media.DATA + " = ?";

		String[] vSelectionArgs = { pPath };
		int vRest = -1;
		for (int i = 0; i < vUrl.length; i++) {
			vRest = pContext.getContentResolver().delete(vUrl[i], vSelection,
					vSelectionArgs);
		}
		return vRest;
	}

	/**
	 * Same as deleteImage, but runs against the video tables.
	 */
	public static int deleteVideo(Context pContext, String pPath) {
		Uri[] vUrl = { MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				MediaStore.Video.Media.INTERNAL_CONTENT_URI };

		String vSelection = MediaStore.Video.Media.DATA + " = ?";

		String[] vSelectionArgs = { pPath };
		int vRest = -1;
		for (int i = 0; i < vUrl.length; i++) {
			vRest = pContext.getContentResolver().delete(vUrl[i], vSelection,
					vSelectionArgs);
		}
		return vRest;
	}
}
