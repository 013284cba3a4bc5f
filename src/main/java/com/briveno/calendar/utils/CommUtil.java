/*
 * Static Android helpers: alarm and ringtone lookup in the media store, coloring a substring,
 * two-decimal price text, a one-line cache file named CACH_VOICE.txt, network checks and an
 * app-store launch. createCachVoice and getCachVoice pick their folder the same way getStoragePath
 * does: external storage when mounted, and the app cache dir otherwise. A value written and then
 * read back therefore matches only while that mount state stays the same.
 */
package com.briveno.calendar.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.Toast;

import com.briveno.calendar.entity.Voice;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CommUtil {

	public static List<Voice> scannerMediaFile(Context pContext) {
		List<Voice> vVoice = new ArrayList<Voice>();
		ContentResolver cr = pContext.getContentResolver();
		// Selects internal audio flagged as an alarm or a ringtone, ordered by _ID; column 0 is
		// fetched, but only DATA (1) and TITLE (2) are copied into each Voice.
		Cursor cursor = cr.query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
		new String[] { MediaStore.Audio.Media._ID,
		MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE },
	    "is_alarm != ? OR is_ringtone !=?", new String[] { 0 + "",0 + "" },  MediaStore.Audio.Media._ID + " asc");
		 if (cursor != null) {
			 while (cursor.moveToNext()) {
				 Voice voice=new Voice();
				 voice.setmPath(cursor.getString(1));
				 voice.setmName(cursor.getString(2));
				 vVoice.add(voice);
				 }
			 cursor.close();
			 return vVoice;
			 }
	        // A null cursor gives null, while a query with no rows gives an empty list.
	        return null;
	    }
	
	public static SpannableString setColorStr(Context context, int color, String data, String str){
		// Formats data with str, then colors the first occurrence of str in the result; for "%s
		// items" and "3" the span covers only the first character. If str appears earlier in the
		// template text, that earlier copy is colored instead.
		String s= String.format(data, str);
		SpannableString result = new SpannableString(s);
        int num = s.indexOf(str);
		result.setSpan(new ForegroundColorSpan(color), num ,
				num+str.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return result;
	}
	
	public static String SpanPrice(String price){
		// Rounds half up to exactly two places: "12.345" gives "12.35" and "3" gives "3.00"; text
		// that is not a number throws NumberFormatException.
		BigDecimal bdPrice=new BigDecimal(price);
		bdPrice = bdPrice.setScale(2, BigDecimal.ROUND_HALF_UP);
		price=bdPrice.toPlainString();
	    return new StringBuilder().append(price).toString();
	  }
	
	public static boolean createCachVoice(Context pContext,String pPath){
		String vFolder;
		boolean isSuccess = true;
		if (avaiableMedia()) {
			vFolder = Environment.getExternalStorageDirectory().getPath();
		} else { 
			vFolder = pContext.getCacheDir().getPath();
		}
        File vFile = new File(new StringBuilder().append(vFolder).append("/CACH_VOICE.txt").toString());
        // Creation and chmod failures are only printed; the result depends on the write below.
        if (!vFile.exists()) {
            try {
                vFile.createNewFile();
                Process vProcess = Runtime.getRuntime().exec("chmod 705 " + vFile);
                vProcess.waitFor();
                vProcess.destroy();
				} 
            catch (IOException e) {
				e.printStackTrace();
                } 
            catch (InterruptedException e) {
				e.printStackTrace();
                }
            }
        FileOutputStream vFileStream = null;
        try {
            // FileOutputStream truncates, so the file holds only the latest path; false is
            // returned only when opening or writing fails.
            vFileStream = new FileOutputStream(vFile);
            vFileStream.write(pPath.toString().getBytes());
            vFileStream.close();
        	} catch (FileNotFoundException e) {
                isSuccess =false;
        		e.printStackTrace();
            	} catch (IOException e) {
                isSuccess =false;
                e.printStackTrace();
            	} finally {
            	if (vFileStream != null) {
            		try {
            			vFileStream.close();
            			} catch (IOException e) {
            			e.printStackTrace();
            			}
            		}
            	}
        	return isSuccess;
        }
	
	
	public static String getCachVoice(Context pContext){
		StringBuilder sb = new StringBuilder();
		String vFolder;
		if (avaiableMedia()) {
			vFolder = Environment.getExternalStorageDirectory().getPath();
		} else { 
			vFolder = pContext.getCacheDir().getPath();
		}
        File vFile = new File(new StringBuilder().append(vFolder).append("/CACH_VOICE.txt").toString());
        if (vFile.exists()) {
            FileReader fileReader = null;
            try {
                fileReader = new FileReader(vFile);
                BufferedReader bufferedReader = new BufferedReader(fileReader);
                // Lines are joined with no separator, and a missing or unreadable file yields an
                // empty string.
                while (true) {
                    String line = bufferedReader.readLine();
                    if (line == null) {
                        break;
                    }
                    sb.append(line);
                    }
                }
            catch (FileNotFoundException e) {
                e.printStackTrace();
            	}
            catch (IOException e) {
                e.printStackTrace();
            	}
			finally {
            if (fileReader != null) {
            	try {
                    fileReader.close();
            		} catch (IOException e) {
                    e.printStackTrace();
                    }
            	}
            }
        }
        return sb.toString();
    }
	
	
	
	/**
	 * Mount state is the only test; a mounted but read-only card counts as unavailable.
	 */
	public static boolean avaiableMedia() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	    }
	
	
	public static String getStoragePath(Context pContext) {
		if (avaiableMedia())
			return Environment.getExternalStorageDirectory().getPath();
		else
			return pContext.getCacheDir().getPath();
	}
	
	
	   /**
     * 检测网络是否可用
     */
    public static boolean isNetworkStateConnected(Context context) {
        // A null context or no active network gives false; otherwise isAvailable decides, not
        // whether the network is connected.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

	// 有wifi
	public static boolean isWIFI(Context pContext) {
		
		ConnectivityManager connManager = 
				(ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// True as soon as any Wi-Fi network reports CONNECTED; other connected types are ignored.
		NetworkInfo networkInfos[] = connManager.getAllNetworkInfo();
		if(networkInfos!=null){
			for(NetworkInfo info:networkInfos){
				NetworkInfo.State state = info.getState();
				if(state==NetworkInfo.State.CONNECTED&&info.getType()==ConnectivityManager.TYPE_WIFI){
					return true;
				}
			}
		}
		return false;

	}
	
	public static boolean openOtherMarket(Context ctx){
		boolean ret = true;
		// Opens this package's page through a market: URI; if starting the activity throws, for
		// example when no app handles it, a toast is shown and false is returned.
		Uri uri = Uri.parse("market://details?id=" + ctx.getPackageName());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);			
	    try {
	    	ctx.startActivity(intent);
	    }
		catch (Exception e) {
			Toast.makeText(ctx, "请安装电子市场后，进入评分", Toast.LENGTH_LONG).show();	
			ret = false;
		}
	    return ret;
	}
}
