/*
 * Fetches the holiday list from the server, keeps it in a file cache as a gzip-compressed
 * serialized list, and downloads each holiday's big and small image to local storage.
 * rquestHoliday creates a fresh instance whose Handler receives the reply. On resultcode 0 the
 * handler maps each response entry to a HolidayInfo with local image paths, saves the list through
 * saveData and then starts downloadImg. loadLocalData and requestImageAgain read the same cache
 * back without a network request.
 */
package com.briveno.calendar.business;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.briveno.calendar.entity.HolidayInfo;
import com.briveno.calendar.protocol.ApiHelper;
import com.briveno.calendar.protocol.RequestString;
import com.briveno.calendar.protocol.ResponseString;
import com.briveno.calendar.protocol.core.MD5;
import com.briveno.calendar.protocol.http.FinalHttp;
import com.briveno.calendar.protocol.http.ResponseCallBack;
import com.briveno.calendar.utils.CommUtil;
import com.briveno.calendar.utils.PreferencesWrapper;
import com.briveno.calendar.utils.cache.FileCacheUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class HolidayUtil {
    /**
     * Shared by every download this instance starts; each finished file is renamed by resCallBack.
     */
    FinalHttp mHttp = new FinalHttp();

    /**
     * 节日信息解析列表 缓存在HOLIDAY缓存文件中
     */
    private List<HolidayInfo> mHolidays = null;
    private Context mContext;

    public HolidayUtil(Context pContext) {
        mContext = pContext;
    }

    /**
     * 向服务器请求节日界面所有数据
     */
    public static void rquestHoliday(Context pContext) {
        PreferencesWrapper mPreferencesWrapper = new PreferencesWrapper(pContext);
        RequestString.GetHolidayInfo vHoliday = new RequestString.GetHolidayInfo();
        // The timestamp is the current time in milliseconds, sent as a decimal string.
        vHoliday.timestamp = System.currentTimeMillis() + "";
        // "holiday_agin" is set to true whether or not a network is available, and only the
        // handler's resultcode 0 branch sets it back to false. "holiday_time" records this attempt
        // in both cases.
        if (CommUtil.isNetworkStateConnected(pContext)) {
            mPreferencesWrapper.setBooleanValueAndCommit("holiday_agin", true);
            new ApiHelper(new HolidayUtil(pContext).mHandler).post(vHoliday);
        } else {
            mPreferencesWrapper.setBooleanValueAndCommit("holiday_agin", true);
        }
        mPreferencesWrapper.setLongValueAndCommit("holiday_time", System.currentTimeMillis());
    }

    /**
     * 创建(或获取)节日图片的单独文件夹crossmo_calendar/holiday_img
     */
    public String createPath() {
        // The path ends with '/', so file names are appended directly to it, as in localPath +
        // MD5.builder(url).
        String vPath = CommUtil.getStoragePath(mContext) + "/briveno_calendar/holiday_img/";// 节日图片存储地址
        File vFile = new File(vPath);
        if (!vFile.exists()) {
            vFile.mkdirs();
        }
        return vPath;
    }

    /**
     * Handles only what-code 10000. A non-zero resultcode or a null payload removes the previous
     * cache entries through DeleteCache. A success replaces mHolidays with a new list built from
     * this reply alone.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10000: {
                    if (msg.obj != null && msg.obj instanceof List) {

                        List<ResponseString.ResCode> vList = (List<ResponseString.ResCode>) msg.obj;
                        ResponseString.ResCode vCode = vList.get(0);
                        if (vCode.resultcode == 0) {
                            new PreferencesWrapper(mContext)
                                    .setBooleanValueAndCommit("holiday_agin", false);
                            List<ResponseString.ResHolidayInfo> vHoliday = (List<ResponseString.ResHolidayInfo>) vCode.pkg;
                            if (vHoliday != null) {
                                mHolidays = new ArrayList<HolidayInfo>();
                                String localPath = createPath(); // 创建、返回节日文件路径
                                for (int i = 0; i < vHoliday.size(); i++) {
                                    ResponseString.ResHolidayInfo resInfo = vHoliday.get(i);
                                    HolidayInfo vInfo = new HolidayInfo();
                                    vInfo.type = resInfo.type;
                                    vInfo.date = resInfo.date;
                                    vInfo.name = resInfo.name;
                                    vInfo.description = resInfo.description;

                                    vInfo.pic_big = resInfo.pic_big;
                                    vInfo.pic_small = resInfo.pic_small;
                                    // Each image's local file name comes from MD5.builder applied
                                    // to its URL under the holiday_img folder. downloadImg later
                                    // checks this path plus ".fes" to tell whether the download
                                    // finished.
                                    vInfo.big_path = localPath + MD5.builder(resInfo.pic_big);
                                    vInfo.small_path =
                                            localPath + MD5.builder(resInfo.pic_small);
                                    mHolidays.add(vInfo);
                                }
                                // The list is saved before downloading, so it is cached even when
                                // downloadImg returns early off Wi-Fi.
                                saveData();
                                downloadImg(mHolidays);
                            } else {
                                DeleteCache();
                            }
                        } else {
                            DeleteCache();
                        }
                    }
                    break;
                }
            }
        }
    };

    /**
     * 将解析的信息放入缓存中
     */
    private boolean saveData() {
        // Old entries are removed first. The list is then written with Java serialization, wrapped
        // in gzip, into a byte array that is stored under the key "__holiday".
        DeleteCache();// 清除历史缓存
        File mCacheDir = new File(CommUtil.getStoragePath(mContext) + "/briveno_calendar/cache");// 本地缓存目录
        if (!mCacheDir.exists()) {
            mCacheDir.mkdirs();
        }
        // loadLocalData must use the same directory, the name "HOLIDAY" and the same size argument
        // so that both open the same cache.
        FileCacheUtil mFileCache = new FileCacheUtil(mCacheDir.getPath(), "HOLIDAY", 64);
        GZIPOutputStream vGzip;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            vGzip = new GZIPOutputStream(baos);
            ObjectOutputStream oos = new ObjectOutputStream(vGzip);
            oos.writeObject(mHolidays);
            oos.flush();
            // finish() writes the gzip trailer; without it the bytes taken by toByteArray() could
            // not be decompressed by loadLocalData.
            vGzip.finish();
            vGzip.flush();
            // Returns the cache's own result. An IOException while serializing yields false.
            return mFileCache.setFile("__holiday", baos.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 将缓存中的数据解析出来
     *
     * @param pContext
     */
    public static List<HolidayInfo> loadLocalData(Context pContext) {
        File mCacheDir = new File(CommUtil.getStoragePath(pContext) + "/briveno_calendar/cache");// 本地缓存目录
        FileCacheUtil mFileCache = new FileCacheUtil(mCacheDir.getPath(), "HOLIDAY", 64);
        // Returns null in any of these cases: the cache has no bytes, the list is empty, its first
        // element is not a HolidayInfo, or decompression or deserialization throws. Otherwise it
        // returns the stored list.
        byte[] buff = mFileCache.getFile("__holiday");
        GZIPInputStream gzip;
        if (buff != null && buff.length > 0) {
            ByteArrayInputStream bais = new ByteArrayInputStream(buff);
            try {
                gzip = new GZIPInputStream(bais);
                ObjectInputStream ois = new ObjectInputStream(gzip);
                List<HolidayInfo> list = (List<HolidayInfo>) ois.readObject();
                if (list != null && list.size() > 0) {
                    // Only the first element's type is checked before the whole list is returned.
                    if (list.get(0) instanceof HolidayInfo) {
                        return list;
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
        return null;
    }

    /**
     * 清除上一次缓存
     */
    private void DeleteCache() {
        // Called before every save and on every failed reply. Each of these two paths under the
        // cache directory is deleted if it exists.
        File mCacheHolidayDir = new File(CommUtil.getStoragePath(mContext) + "/briveno_calendar/cache/CACHE_HOLIDAY");
        File mCfgHolidayDir = new File(CommUtil.getStoragePath(mContext) + "/briveno_calendar/cache/CFG_HOLIDAY");
        if (mCacheHolidayDir.exists()) {
            mCacheHolidayDir.delete();
        }
        if (mCfgHolidayDir.exists()) {
            mCfgHolidayDir.delete();
        }
    }

    /**
     * 如果列表正常且连接Wi-Fi状态下执行下载
     *
     * @param pInfos
     */
    private void downloadImg(List<HolidayInfo> pInfos) {
        // Nothing is downloaded off Wi-Fi; requestImageAgain can retry later from the cached list.
        if (pInfos == null || !CommUtil.isWIFI(mContext)) {
            return;
        }
        for (int i = 0; i < pInfos.size(); i++) {
            HolidayInfo vInfo = pInfos.get(i);
            // 下载完成的图片会被重命名为 路径 + ".fes"
            File smallFile = new File(vInfo.small_path + ".fes");
            // A missing ".fes" file means the image never finished. Any partial file at the plain
            // path is deleted before downloading again, and images already renamed are skipped.
            if (!smallFile.exists()) {
                File sdFile = new File(vInfo.small_path);
                sdFile.delete();
                mHttp.download(vInfo.pic_small, vInfo.small_path, resCallBack);
            }

            File bigFile = new File(vInfo.big_path + ".fes");
            if (!bigFile.exists()) {
                File bigSdFile = new File(vInfo.big_path);
                bigSdFile.delete();
                mHttp.download(vInfo.pic_big, vInfo.big_path, resCallBack);
            }
        }
    }

    /**
     * 根据本地缓存的节日数据再次下载图片
     *
     * @param pContext 上下文
     */
    public static void requestImageAgain(Context pContext) {
        // Works from the cached list only, so nothing happens if loadLocalData returns null.
        List<HolidayInfo> mInfos = HolidayUtil.loadLocalData(pContext);
        if (mInfos != null) {
            HolidayUtil vHolidayUtil = new HolidayUtil(pContext);
            vHolidayUtil.downloadImg(mInfos);
        }
    }

    /**
     * Appending ".fes" marks a download as complete. Only success renames, so a failed download
     * leaves at most the plain file, which the next downloadImg deletes and fetches again.
     */
    ResponseCallBack<File> resCallBack = new ResponseCallBack<File>() {

        @Override
        public void onSuccess(File t) {
            t.renameTo(new File(t.getPath() + ".fes"));
        }

    };

}
