/*
 * Fetches the list of welcome-screen pictures with their display windows, downloads the pictures
 * one at a time, and decodes the current one for the splash screen. requestSplash asks the server
 * at most once per four hours; otherwise it resumes from the list saved in the private file
 * "welcome_image". Message 1 walks mWelComes by mIdx. Each step either skips an entry or starts a
 * download whose callback advances mIdx and posts the next step five seconds later. Finished files
 * carry a ".done" suffix, which getSplashBitmap looks for.
 */
package com.briveno.calendar.business;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.briveno.calendar.protocol.ApiHelper;
import com.briveno.calendar.protocol.RequestString;
import com.briveno.calendar.protocol.ResponseString;
import com.briveno.calendar.protocol.http.FinalHttp;
import com.briveno.calendar.protocol.http.ResponseCallBack;
import com.briveno.calendar.utils.FileUtil;
import com.briveno.calendar.utils.GlobalConfig;
import com.briveno.calendar.utils.PreferencesWrapper;
import com.briveno.calendar.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

public class SplashUtil extends ResponseCallBack<File> {
    private Context mContext;
    /**
     * Fixed at construction. Every window check in message 1 compares against this value, not
     * against the time of each step.
     */
    long mCurTime;
    public List<WelcomePic> mWelComes = null;
    FinalHttp mHttp = new FinalHttp();
    /**
     * Index of the next entry to process. The skip paths in message 1 advance it, and so do
     * onSuccess and onFailure after a download.
     */
    int mIdx = 0;

    /**
     * Renames the finished file to its path plus ".done" before advancing, so getSplashBitmap and
     * later steps treat it as complete. A failure only advances.
     */
    ResponseCallBack<File> mDownloadDone = new ResponseCallBack<File>() {
        @Override
        public void onSuccess(File t) {
            t.renameTo(new File(t.getPath() + ".done"));
            SplashUtil.this.onSuccess(t);
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            SplashUtil.this.onFailure(t, errorNo, strMsg);
        }
    };

    @Override
    public void onSuccess(File t) {
        // Moves past the entry just handled and schedules the next step after 5000 ms, so this
        // instance runs one download at a time.
        mIdx++;
        mHandler.sendEmptyMessageDelayed(1, 5000);
    }

    @Override
    public void onFailure(Throwable t, int errorNo, String strMsg) {
        mIdx++;
        mHandler.sendEmptyMessageDelayed(1, 5000);
    }

    private SplashUtil(Context pContext) {
        mContext = pContext;
        mCurTime = System.currentTimeMillis();
    }

    public Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Server reply: on resultcode 0 with a payload, check empties the picture folder
                // and each entry gets a new save path. The list is then saved to "welcome_image",
                // and message 1 starts the chain at mIdx 0.
                case 10000: {
                    if (msg.obj != null && msg.obj instanceof List) {
                        List<ResponseString.ResCode> vList = (List<ResponseString.ResCode>) msg.obj;
                        ResponseString.ResCode vCode = vList.get(0);
                        if (vCode.resultcode == 0) {
                            String vPathStr = check(mContext);
                            List<ResponseString.ResGetSplash> vSplashs = (List<ResponseString.ResGetSplash>) vCode.pkg;
                            if (vSplashs != null) {
                                mWelComes = new ArrayList<WelcomePic>(vSplashs.size());
                                for (int i = 0; i < vSplashs.size(); i++) {
                                    ResponseString.ResGetSplash vRGS = vSplashs.get(i);
                                    WelcomePic vPic = new WelcomePic();
                                    vPic.mPicurl = vRGS.picurl;
                                    vPic.mUsedates = vRGS.usedates;
                                    vPic.mUsedatee = vRGS.usedatee;
                                    // Example: for folder F and i = 1 the path is F + current
                                    // millis + "_1_img"; the index keeps names distinct within one
                                    // reply.
                                    vPic.mSavePath = vPathStr + System.currentTimeMillis() + "_" + i + "_img";
                                    vPic.mPicsize = vRGS.picsize;

                                    mWelComes.add(vPic);
                                }
                                File vFile = mContext.getFileStreamPath("welcome_image");
                                if (!vFile.exists()) {
                                    vFile.getParentFile().mkdirs();
                                }
                                try {
                                    // The list is written before any download, so a call within
                                    // the next four hours can reload it and resume.
                                    FileUtil.writeObject(new FileOutputStream(vFile), mWelComes);
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                sendEmptyMessage(1);
                            }
                        }
                    }
                    break;
                }
                case 1: {
                    // Once mIdx passes the end, the in-memory list is cleared; the saved file is
                    // left as is.
                    if (mWelComes != null && mIdx < mWelComes.size()) {
                        WelcomePic wp = mWelComes.get(mIdx);
                        // Only entries whose window strictly contains mCurTime are downloaded; the
                        // others fall through to the mIdx++ below and are skipped.
                        if (wp != null && mCurTime > wp.mUsedates && mCurTime < wp.mUsedatee && wp.mSavePath != null) {// 现在时间大于下载时间开始，并小于下载时间结束时间
                            File vSaveFile = new File(wp.mSavePath);
                            // A missing folder is created and the download starts. In an existing
                            // folder, a ".done" file means the picture is already there, so the
                            // step moves on at once; otherwise any partial file is deleted first.
                            if (!vSaveFile.getParentFile().exists()) {
                                vSaveFile.getParentFile().mkdirs();
                            } else {
                                File vDone = new File(wp.mSavePath + ".done");
                                if (vDone.exists()) {
                                    mIdx++;
                                    sendEmptyMessage(1);
                                    break;
                                } else {
                                    vSaveFile.delete();
                                }
                            }
                            // mIdx is not changed here; mDownloadDone advances it when the
                            // download ends.
                            mHttp.download(urlEncoding(wp.mPicurl), wp.mSavePath, mDownloadDone);
                            break;
                        }

                        mIdx++;
                        sendEmptyMessage(1);
                    } else {
                        if (mWelComes != null) {
                            mWelComes.clear();
                        }
                    }
                    break;
                }
            }
        }
    };

    /**
     * 检查本地的保存路径，若已创建过，则清空其下的图片
     *
     * @param pContext 上下文信息
     * @return 保存路径 (优先保存在sdcard)
     */
    private static String check(Context pContext) {
        // Uses the first path from FileUtil.getSDPaths, or the app cache directory plus '/' when
        // there is none, and then its briveno_calendar/welcome_image/ subfolder.
        List<String> sdpaths = FileUtil.getSDPaths();
        if (sdpaths == null || sdpaths.size() < 1) {
            if (sdpaths == null) {
                sdpaths = new ArrayList<String>();
            }
            sdpaths.add(pContext.getCacheDir().getAbsolutePath() + "/");
        }

        String vPathStr = sdpaths.get(0);
        if (!TextUtils.isEmpty(vPathStr)) {
            vPathStr = vPathStr + "briveno_calendar" + "/welcome_image/";
            File vPathDir = new File(vPathStr);
            if (!vPathDir.exists()) {
                vPathDir.mkdirs();
            } else {

                // An existing folder is emptied of its files, so each new server reply downloads
                // its pictures from scratch.
                File[] files = vPathDir.listFiles();
                for (File vf : files) {
                    vf.delete();
                }
            }
        }
        return vPathStr;
    }

    /**
     * 请求图片下载
     *
     * @param pContext
     */
    public static void requestSplash(Context pContext) {
        RequestString.GetSplash vGetSplash = new RequestString.GetSplash();
        // The request carries the IMEI, the system uid and the channel from the manifest meta-data
        // key "UMENG_CHANNEL". On NameNotFoundException the channel stays unset and the request
        // still goes out.
        vGetSplash.imei = Utils.getIMEI(pContext);
        vGetSplash.system_uid = GlobalConfig.System_uid;
        try {
            ApplicationInfo appInfo = pContext.getPackageManager()
                    .getApplicationInfo(pContext.getPackageName(), PackageManager.GET_META_DATA);
            vGetSplash.channel = appInfo.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        long curTime = System.currentTimeMillis();
        PreferencesWrapper pw = new PreferencesWrapper(pContext);
        long lastTime = pw.getLongValue("splash_every_ckecktime_", 0);
        // 1000 * 60 * 60 * 4 = 14,400,000 ms. With no stored time the default 0 makes the first
        // call ask the server. The time is stored before posting, so a failed request still waits
        // four hours.
        if (curTime - lastTime > 1000L * 60 * 60 * 4) {// 大于4个小时后才检测
            pw.setLongValueAndCommit("splash_every_ckecktime_", curTime);
            new ApiHelper(new SplashUtil(pContext).mHandler).post(vGetSplash);
        } else {
            // Within four hours the saved list is reloaded and message 1 resumes from index 0.
            // check is not called, so pictures already marked ".done" are skipped rather than
            // downloaded again.
            File vFile = pContext.getFileStreamPath("welcome_image");
            if (vFile.exists()) {
                SplashUtil su = new SplashUtil(pContext);
                try {
                    su.mWelComes = (List<WelcomePic>) FileUtil.readObject(new FileInputStream(vFile));
                    su.mHandler.sendEmptyMessage(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 验证是否在规定时间内显示，且此前已经下载过
     *
     * @param pContext
     */
    public static Bitmap getSplashBitmap(Context pContext) {
        // Returns the first picture whose window contains the current time and whose ".done" file
        // exists, and deletes the ".done" file of entries outside their window along the way.
        // Returns null if nothing matches, if the list file is missing or unreadable, or if
        // decoding runs out of memory.
        Bitmap vBm = null;
        File vFile = pContext.getFileStreamPath("welcome_image");
        if (vFile.exists()) {
            try {
                List<WelcomePic> vPics = (List<WelcomePic>) FileUtil.readObject(new FileInputStream(vFile));
                if (vPics != null && vPics.size() > 0) {
                    long curTime = System.currentTimeMillis();
                    for (WelcomePic vWp : vPics) {
                        if (vWp.mSavePath != null && curTime > vWp.mUsedates && curTime < vWp.mUsedatee) {
                            File vSaveFile = new File(vWp.mSavePath + ".done");
                            if (vSaveFile.exists()) {
                                vBm = BitmapFactory.decodeFile(vSaveFile.getPath());
                                break;
                            }
                        } else {
                            File vDone = new File(vWp.mSavePath + ".done");
                            vDone.delete();
                        }
                    }
                }
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
            }
        }
        return vBm;
    }

    /**
     * URL 转码
     *
     * @param url
     */
    static String urlEncoding(String url) {
        // Works on the URL's bytes in the platform default charset. Letters, digits and a fixed
        // set of punctuation, including '/', ':', '?', '#', '=', '&' and '%', are copied
        // unchanged, so existing escapes are not encoded twice. Every other byte becomes %XX in
        // uppercase hex.
        StringBuffer sb = new StringBuffer();

        char[] hexchars = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'A', 'B', 'C', 'D', 'E', 'F' };
        byte[] chs = url.getBytes();
        char c;
        int v;

        for (int i = 0; i < chs.length; i++) {
            c = (char) chs[i];
            // (c | 0x20) folds 'A'-'Z' onto 'a'-'z', so one range test covers both letter cases.
            if ((c == 0x00) || (c == 0x21) || (c == 0x26) || (c == 0x27) || (c == 0x28) || (c == 0x29)
                    || (c == 0x2a) || (c == 0x2d) || (c == 0x2e) || (c == 0x3d) || (c == 0x5f) || (c == 0x7e)
                    || (c == 0x3a) || (c == 0x2f) || (c == 0x3f) || (c == 0x23) || (c == 0x25)
                    || (c >= 0x30 && c <= 0x39) || ((c | 0x20) >= 0x61 && (c | 0x20) <= 0x7a)) {// A-Z a-z
                sb.append(c);
            } else {
                // 其余字符按 %XX 编码
                sb.append('%');
                // Bytes above 0x7F sign-extend when cast to char, and masking with 0xFF restores
                // the byte. Example: byte 0xE4 gives v = 228, hexchars[14] = 'E' and hexchars[4] =
                // '4', so "%E4"; a space becomes "%20".
                v = c & 0xFF;
                sb.append(hexchars[v >> 4]);
                sb.append(hexchars[v & 0x0F]);
            }
        }
        return sb.toString();
    }

}
