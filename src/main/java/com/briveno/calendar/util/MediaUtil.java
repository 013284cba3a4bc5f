/*
 * Queries Android's MediaStore for images, videos and audio whose modification time falls within a
 * range of whole local days, and deletes index rows by file path. Each getMedia* query runs
 * against both the external and the internal content URI, turns rows into MediaInfo objects, drops
 * rows whose file is absent, and buckets them under a yyyy-MM-dd key. getMediaDataAll merges the
 * three day maps, while getMediaDataAllByType flattens each one into a single list per numeric
 * type. DateToLong and LongToDate convert between Date values and the seconds-based DATE_MODIFIED
 * column.
 */
package com.briveno.calendar.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.briveno.calendar.business.FileUtil;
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
	/**
	 * Formats a timestamp given in seconds as a date (pBool) or as a date and time.
	 */
	private static String LongToDate(String pDateModified,boolean pBool) {
		String vDate;
		if(pBool){
			vDate="yyyy-MM-dd";
		}else{
			 vDate = "yyyy-MM-dd HH:mm:ss";
		}
		// Uses the default locale and time zone, so the same seconds value can fall on a different
		// day key on devices set to different zones.
		SimpleDateFormat format = new SimpleDateFormat(vDate);
		// seconds to milliseconds
		String vLongStr = pDateModified + "000";
		return format.format(Long.parseLong(vLongStr));
	}

	/**
	 * Returns the start of the given day in seconds.
	 */
	private static String DateToLong(Date pDate) {
		SimpleDateFormat vResultformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat vDateformat = new SimpleDateFormat("yyyy-MM-dd");
		// Formatting to the day and re-parsing with 00:00:00 truncates to local midnight, so any
		// Date within the same calendar day yields the same seconds value.
		String vStart = vDateformat.format(pDate)+" 00:00:00";
		Date vDate = null;
		try {
			vDate = vResultformat.parse(vStart);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Integer division turns milliseconds into whole seconds to match DATE_MODIFIED, which
		// MediaStore stores in seconds.
		return String.valueOf(vDate.getTime()/1000);
	}

	/**
	 * Images modified from pStart up to the end of pEnd (or of pStart when pEnd is null),
	 * grouped by their yyyy-MM-dd date.
	 */
	public static HashMap<String,List<MediaInfo>> getMediaImages(Context pContext,Date pStart,Date pEnd){
		HashMap<String,List<MediaInfo>> result = new  HashMap<String,List<MediaInfo>>();
		Uri[] vUrl = new Uri[]{
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				MediaStore.Images.Media.INTERNAL_CONTENT_URI
		};
		String[] vProjection = new String[] {
				MediaStore.Images.Media.DATA ,
				MediaStore.Images.Media.DATE_MODIFIED,
				MediaStore.Images.Media.SIZE
		};
		// Placeholders are bound by position to vSelectionArgs: two MIME types, a minimum SIZE in
		// bytes, then an inclusive lower and an exclusive upper DATE_MODIFIED bound.
		String vSelection = "(mime_type= ? or mime_type= ?) and "+ MediaStore.Images.Media.SIZE + ">= ? and "+ MediaStore.Images.Media.DATE_MODIFIED+">= ? and "+MediaStore.Images.Media.DATE_MODIFIED+"<?";
		String vEndDateStr ;
		// The upper bound is the local midnight after the last day: 86400 seconds past the start
		// of pEnd, or of pStart when pEnd is null. E.g. with start-of-day value S for pStart and
		// no pEnd, the range is S up to S+86400, exactly one day.
		if(pEnd==null){
			vEndDateStr = String.valueOf(Long.parseLong(DateToLong(pStart))+(60*60*24));
		}else{
			vEndDateStr = String.valueOf(Long.parseLong(DateToLong(pEnd))+(60*60*24));
		}
		// Path prefix to exclude; a null value turns that check off.
		String fileN = FileUtil.getSavedImageDir2();
		// Order must match the ? marks in vSelection; 51200 drops images smaller than that many
		// bytes.
		String[] vSelectionArgs = new String[] {
				"image/jpeg",
				"image/png",
				"51200",
				DateToLong(pStart),
				vEndDateStr
		};
		// Both volumes feed the same map, so matches from external and internal storage for one
		// day land in one list, external ones first.
		for(int i=0;i<vUrl.length;i++){
			Cursor cur = pContext.getContentResolver().query(vUrl[i], vProjection, vSelection, vSelectionArgs, null);
			if(cur!=null){
				while (cur.moveToNext()) {
					MediaInfo vMInfo = new MediaInfo();
					vMInfo.mPath = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
					// mDateAdd keeps the full local date and time, while the map key computed
					// below keeps only the day.
					vMInfo.mDateAdd = LongToDate(cur.getString(cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED)),false);
					vMInfo.mType = 1;
					vMInfo.mSize = cur.getLong(cur.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
					// skip missing files and images saved by this app
					if((vMInfo.mPath==null)||(vMInfo.mPath.trim().length()<1)||(!new File(vMInfo.mPath).exists())||(fileN!=null&&vMInfo.mPath.startsWith(fileN))){
						continue;
					}
					// The first row for a day creates its list and later rows append to it, so
					// each list keeps cursor order.
					String key = LongToDate(cur.getString(cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED)),true);
					List<MediaInfo> vMInfos = result.get(key);
					if(vMInfos==null){
						vMInfos = new ArrayList<MediaInfo>();
						vMInfos.add(vMInfo);
						result.put(key, vMInfos);
					}else{
						vMInfos.add(vMInfo);
					}
				}
				cur.close();
			}
		}
		return result;
	}

	/**
	 * Same flow as getMediaImages for MP4 and 3GPP video, but with no size filter and no excluded
	 * directory; entries get type 3.
	 */
	public static HashMap<String,List<MediaInfo>> getMediaVideo(Context pContext,Date pStart,Date pEnd){
		HashMap<String,List<MediaInfo>> result = new  HashMap<String,List<MediaInfo>>();
		Uri[] vUrl = new Uri[]{
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				MediaStore.Video.Media.INTERNAL_CONTENT_URI
		};
		String[] vProjection = new String[] {
				MediaStore.Video.Media.DATA ,
				MediaStore.Video.Media.DATE_MODIFIED,
				MediaStore.Video.Media.SIZE
		};
		// Four placeholders: two MIME types, then the day range.
		String vSelection = "(mime_type= ? or mime_type= ?) and "+MediaStore.Video.Media.DATE_MODIFIED+">= ? and "+MediaStore.Video.Media.DATE_MODIFIED+"< ?";
		String vEndDateStr ;
		if(pEnd==null){
			vEndDateStr = String.valueOf(Long.parseLong(DateToLong(pStart))+(60*60*24));
		}else{
			vEndDateStr = String.valueOf(Long.parseLong(DateToLong(pEnd))+(60*60*24));
		}
		String[] vSelectionArgs = new String[] {
				"video/mp4",
				"video/3gpp",
				DateToLong(pStart),
				vEndDateStr
		};
		for(int i=0;i<vUrl.length;i++){
			Cursor cur = pContext.getContentResolver().query(vUrl[i], vProjection, vSelection, vSelectionArgs, null);
			if(cur!=null){
				while (cur.moveToNext()) {
					MediaInfo vMInfo = new MediaInfo();
					vMInfo.mPath = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
					vMInfo.mDateAdd = LongToDate(cur.getString(cur.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED)),false);
					vMInfo.mType = 3;
					vMInfo.mSize = cur.getLong(cur.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
					if((vMInfo.mPath==null)||(vMInfo.mPath.trim().length()<1)||(!new File(vMInfo.mPath).exists())){
						continue;
					}
					String key = LongToDate(cur.getString(cur.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED)),true);
					List<MediaInfo> vMInfos = result.get(key);
					if(vMInfos==null){
						vMInfos = new ArrayList<MediaInfo>();
						vMInfos.add(vMInfo);
						result.put(key, vMInfos);
					}else{
						vMInfos.add(vMInfo);
					}
				}
				cur.close();
			}
		}
		return result;
	}

	/**
	 * Same flow for audio, limited to the single audio/amr MIME type; entries get type 2.
	 */
	public static HashMap<String,List<MediaInfo>> getMediaAudio(Context pContext,Date pStart,Date pEnd){
		HashMap<String,List<MediaInfo>> result = new  HashMap<String,List<MediaInfo>>();
		Uri[]  vUrl = new Uri[]{MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,MediaStore.Audio.Media.INTERNAL_CONTENT_URI};
		String[] vProjection = new String[] {MediaStore.Audio.Media.DATA,MediaStore.Audio.Media.DATE_MODIFIED,MediaStore.Audio.Media.SIZE};
		String vSelection = "mime_type= ? and "+MediaStore.Audio.Media.DATE_MODIFIED+">= ? and "+MediaStore.Audio.Media.DATE_MODIFIED+"< ?";
		String vEndDateStr ;
		if(pEnd==null){
			vEndDateStr = String.valueOf(Long.parseLong(DateToLong(pStart))+(60*60*24));
		}else{
			vEndDateStr = String.valueOf(Long.parseLong(DateToLong(pEnd))+(60*60*24));
		}
		String[] vSelectionArgs = new String[] {
				"audio/amr",
				DateToLong(pStart),
				vEndDateStr
		};
		for(int i=0;i<vUrl.length;i++){
			Cursor cur = pContext.getContentResolver().query(vUrl[i], vProjection, vSelection, vSelectionArgs, null);
			if(cur!=null){
				while (cur.moveToNext()) {
					MediaInfo vMInfo = new MediaInfo();
					// The Video column constants name the same shared MediaStore columns as the
					// Audio ones, so they resolve against this audio cursor.
					vMInfo.mPath = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
					vMInfo.mDateAdd = LongToDate(cur.getString(cur.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED)),false);
					vMInfo.mType = 2;
					vMInfo.mSize = cur.getLong(cur.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
					if((vMInfo.mPath==null)||(vMInfo.mPath.trim().length()<1)||(!new File(vMInfo.mPath).exists())){
						continue;
					}
					String key = LongToDate(cur.getString(cur.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED)),true);
					List<MediaInfo> vMInfos = result.get(key);
					if(vMInfos==null){
						vMInfos = new ArrayList<MediaInfo>();
						vMInfos.add(vMInfo);
						result.put(key, vMInfos);
					}else{
						vMInfos.add(vMInfo);
					}
				}
				cur.close();
			}
		}
		return result;
	}

	/**
	 * Images, videos and recordings merged and grouped by their yyyy-MM-dd date.
	 */
	public static Map<String,List<MediaInfo>> getMediaDataAll(Context pContext,Date pStart,Date pEnd){
		Map<String,List<MediaInfo>> result = new HashMap<String, List<MediaInfo>>();
		Map<String,List<MediaInfo>> vQuers = getMediaImages(pContext,pStart,pEnd);
		// Image lists are adopted as they are, then video and audio lists are appended per day, so
		// within a day images come first, then videos, then audio.
		result.putAll(vQuers);

		vQuers = getMediaVideo(pContext,pStart,pEnd);
		String[] vKey = vQuers.keySet().toArray(new String[0]);
		// Keys are copied to an array so the index walks every key; a day missing from result
		// takes the video list itself, otherwise its items are appended. E.g. images {A:[a]} and
		// videos {A:[b], B:[c]} give {A:[a,b], B:[c]}.
		for(int i= 0;i<vQuers.size();i++){
			List<MediaInfo> mediaInfos = result.get(vKey[i]);
			if(mediaInfos==null){
				result.put(vKey[i],vQuers.get(vKey[i]));
			}else{
				mediaInfos.addAll(vQuers.get(vKey[i]));
			}
		}

		vQuers = getMediaAudio(pContext,pStart,pEnd);
		String[] vKey1 = vQuers.keySet().toArray(new String[0]);
		for(int i= 0;i<vQuers.size();i++){
			List<MediaInfo> mediaInfos = result.get(vKey1[i]);
			if(mediaInfos==null){
				result.put(vKey1[i],vQuers.get(vKey1[i]));
			}else{
				mediaInfos.addAll(vQuers.get(vKey1[i]));
			}
		}
		return result;
	}
	/**
	 * All media grouped by type: 1 images, 3 videos, 2 recordings.
	 */
	public static Map<Integer,List<MediaInfo>> getMediaDataAllByType(Context pContext,Date pStart,Date pEnd) {
		// Keys 1, 3 and 2 are present only when that type had at least one match; a type with no
		// matches leaves its key absent rather than mapping it to an empty list.
		Map<Integer,List<MediaInfo>> result =  new HashMap<Integer, List<MediaInfo>>();

		Map<String,List<MediaInfo>> vQuers = getMediaImages(pContext,pStart,pEnd);
		if((vQuers!=null)&&(vQuers.size()!=0)){
			String[] vKey = vQuers.keySet().toArray(new String[0]);
			List<MediaInfo> items = new ArrayList<MediaInfo>();
			// Day lists are concatenated in HashMap key order, so the flattened list is not sorted
			// by date.
			for(int i= 0;i<vQuers.size();i++){
				items.addAll(vQuers.get(vKey[i]));
			}
			result.put(1,items);
		}

		vQuers = getMediaVideo(pContext,pStart,pEnd);
		if((vQuers!=null)&&(vQuers.size()!=0)){
			List<MediaInfo> items = new ArrayList<MediaInfo>();
			String[] vKey = vQuers.keySet().toArray(new String[0]);
			for(int i= 0;i<vQuers.size();i++){
				items.addAll(vQuers.get(vKey[i]));
			}
			result.put(3,items);
		}

		vQuers = getMediaAudio(pContext,pStart,pEnd);
		if((vQuers!=null)&&(vQuers.size()!=0)){
			List<MediaInfo> items = new ArrayList<MediaInfo>();
			String[] vKey = vQuers.keySet().toArray(new String[0]);
			for(int i= 0;i<vQuers.size();i++){
				items.addAll(vQuers.get(vKey[i]));
			}
			result.put(2,items);
		}
		return result;
	}

	/**
	 * Deletes MediaStore rows whose DATA path equals pPath exactly, first on the external and then
	 * on the internal URI. Each pass overwrites vRest, so the returned count is the one from the
	 * internal URI.
	 */
	public static int deleteImage(Context pContext,String pPath){
		Uri[] vUrl = new Uri[]{
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				MediaStore.Images.Media.INTERNAL_CONTENT_URI
		};
		String vSelection = MediaStore.Images.Media.DATA+" = ?";
		String[] vSelectionArgs = new String[] {pPath};
		int vRest =-1;
		for(int i=0;i<vUrl.length;i++){
			vRest=pContext.getContentResolver().delete(vUrl[i],vSelection,vSelectionArgs);
		}
		return vRest;
	}

	/**
	 * Same path-based deletion on the audio tables, returning the internal URI's row count.
	 */
	public static int deleteAudio(Context pContext,String pPath){
		Uri[] vUrl = new Uri[]{
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				MediaStore.Audio.Media.INTERNAL_CONTENT_URI
		};
		String vSelection = MediaStore.Audio.Media.DATA+" = ?";
		String[] vSelectionArgs = new String[] {pPath};
		int vRest =-1;
		for(int i=0;i<vUrl.length;i++){
			vRest=pContext.getContentResolver().delete(vUrl[i],vSelection,vSelectionArgs);
		}
		return vRest;
	}

	/**
	 * Same path-based deletion on the video tables, returning the internal URI's row count.
	 */
	public static int deleteVideo(Context pContext,String pPath){
		Uri[] vUrl = new Uri[]{
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				MediaStore.Video.Media.INTERNAL_CONTENT_URI
		};
		String vSelection = MediaStore.Video.Media.DATA+" = ?";
		String[] vSelectionArgs = new String[] {pPath};
		int vRest =-1;
		for(int i=0;i<vUrl.length;i++){
			vRest=pContext.getContentResolver().delete(vUrl[i],vSelection,vSelectionArgs);
		}
		return vRest;
	}

}
