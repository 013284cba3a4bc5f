/*
 * Uploads local media files, chosen by date range and a three-slot type filter, to cloud storage
 * and records each result through AllAgendaOp, while broadcasting update, finish and stop intents.
 * The expected order is: getLocalMedia fills the type-keyed map, setFilter picks the types, and
 * getSize or getFileCount sets the total. After that, upLoad drops files already recorded as
 * uploaded and sends the rest one by one. upLoadHaveInfo instead walks stored archive records,
 * resumes its count and total from saved state 1, and rewrites each record with its new cloud path
 * or an empty one. Stop and haveStop set the flags that these loops read between files; num,
 * mFileCount and SaveError are shared across all of these paths.
 */
package com.briveno.calendar.business.synccloud;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.briveno.calendar.business.AllAgendaOp;
import com.briveno.calendar.entity.ArchiveInfo;
import com.briveno.calendar.entity.MediaInfo;
import com.briveno.calendar.entity.UpLoadState;
import com.briveno.calendar.protocol.ApiHelper;
import com.briveno.calendar.utils.BaiduCloundUtil;
import com.briveno.calendar.utils.DateUtil;
import com.briveno.calendar.utils.MediaUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UpLoadCloudInfo {
    
    private ApiHelper mApiHelper;
    private Context mContext;
    private BaiduCloundUtil mCloudUtil;
    private long mSize;
    /**
     * Total number of files in the selected types, set by getSize or restored by upLoadHaveInfo
     * from saved state; both loops treat reaching it as done.
     */
    private int mFileCount;
    private Date mStart;
    private Date mEnd;
    private AllAgendaOp mAllAgendaOp;
    /**
     * Media grouped by type key; getSize and removeUpLoaded index mFilter with key minus one, so
     * keys must be 1 to 3.
     */
    private Map<Integer, List<MediaInfo>> mInfo = new HashMap<Integer, List<MediaInfo>>(0);
    /**
     * Files still to send, rebuilt by removeUpLoaded on each upLoad call and cleared once a run
     * finishes or stops.
     */
    private List<MediaInfo> uploadInfo = new ArrayList<MediaInfo>();
    private boolean[] mFilter = null;
    
    private String rootPath;
    private boolean isStop = false;
    /**
     * Progress count sent in update broadcasts; upLoad starts it at counted, so files skipped as
     * already uploaded count toward mFileCount.
     */
    private int num = 0;
    private int error = 0;
    /**
     * Number of selected files that removeUpLoaded matched against uploaded records.
     */
    private int counted;
    /**
     * Stop flag read by upLoadHaveInfo, as isStop is read by upLoad; Stop sets both.
     */
    private boolean haveStop = false;
    
    public UpLoadCloudInfo(Context pontext) {
        mContext = pontext;
        // All three slots start false, so no type is selected until setFilter is called.
        mFilter = new boolean[3];
        mCloudUtil = new BaiduCloundUtil(mContext);
        mAllAgendaOp = AllAgendaOp.getInstance(null, pontext);
        // Root that InsertCloudInfo strips from media paths before storing them.
        rootPath = Environment.getExternalStorageDirectory().getPath();
    }
    
    public void getLocalMedia(Date start, Date end) {
        // The range is kept so that removeUpLoaded asks for uploaded records over the same span.
        mStart = start;
        mEnd = end;
        mInfo = MediaUtil.getMediaDataAllByType(mContext, start, end);
    }
    
    public boolean setFilter(boolean... fileTypes) {
        boolean rst = false;
        // Only an array of exactly three flags is accepted, one per type key 1 to 3; anything else
        // keeps the old filter and returns false. The array itself is stored, not copied.
        if (fileTypes != null && fileTypes.length == 3) {
            mFilter = fileTypes;
            rst = true;
        }
        return rst;
    }
    
    public Map<Integer, List<MediaInfo>> getFilterInfo() {
        return mInfo;
    }
    
    public void upLoad(Context context) {
        int ResponseCode = 0;
        // Rebuilds uploadInfo and counted, and num then starts from counted: with 10 selected
        // files of which 4 were already uploaded, progress runs from 5 up to mFileCount 10.
        // mFileCount must already be set by an earlier getSize or getFileCount call.
        removeUpLoaded();
        num = counted;
        error = 0;
        if (uploadInfo != null && uploadInfo.size() > 0) {
            for(MediaInfo mi : uploadInfo) {
                String localPath = mi.mPath;
                int index = localPath.lastIndexOf("/");
                int index2 = localPath.lastIndexOf(".");
                Calendar cal = Calendar.getInstance();
                long nowMill = cal.getTimeInMillis();
                // The cloud name is the base name, an underscore, the current millis and the
                // extension: /sdcard/DCIM/a.jpg at millis 1700 gives a_1700.jpg.
                String cloudPath = new StringBuilder(localPath.substring(index + 1, index2)).append("_").append(
                        nowMill).append(localPath.substring(index2)).toString();
                // A new upload is tried only while the previous result was 0 or 31061; after any
                // other code the remaining files go to the else branch.
                if (ResponseCode == 0 || ResponseCode == 31061) {
                    // -1 marks the attempt as failed if the call throws.
                    ResponseCode = -1;
                    try {
                        ResponseCode = mCloudUtil.upLoad(localPath, cloudPath);
                    } catch (Exception e) {
                        // upload failed, ResponseCode stays -1
                    }
                    
                    if (ResponseCode == 31061
                            || ResponseCode == 0) { // 判断是否上传成功	
                        num++;
                        // A stop request takes effect only after a successful file: that file is
                        // still recorded, num is reset to 0 before the state is saved, and the
                        // stop broadcast ends the run.
                        if(isStop) {
                            num = 0;
                            InsertCloudInfo(mi, cloudPath);
                            if(SaveError) {
                                modifyState(num, 1);
                            }
                            if(mContext != null) {
                                Intent intent = new Intent("com.briveno.upload.stop.success");
                                context.sendBroadcast(intent);
                            }
                            return;
                        }
                        
                        if(context != null) {
                            Intent intent = new Intent("com.briveno.upload.update");
                            intent.putExtra("progress", num);
                            context.sendBroadcast(intent);
                        }
                        InsertCloudInfo(mi, cloudPath);
                        // With SaveError set, progress is saved as state 1 after each file, so
                        // upLoadHaveInfo can restore its count and total.
                        if(SaveError) {
                            modifyState(num, 1);
                        }
                        // The run is done once skipped files plus sent files reach the total; the
                        // list and saved state 1 are then dropped.
                        if(num == mFileCount) {
                            if(context != null) {
                                Intent intent = new Intent("com.briveno.upload.finish");
                                intent.putExtra("error", error);
                                context.sendBroadcast(intent);
                                uploadInfo.clear();
                                mAllAgendaOp.deleteState(1);
                                return;
                            }
                        }
                    } else {
                        // On the first failure with SaveError, the file is recorded with an empty
                        // cloud path and counted. Later files, which no longer pass the success
                        // check, take the same handling below. Without SaveError, the run stops at
                        // once and the saved state is deleted.
                        if(SaveError) {
                            InsertCloudInfo(mi, "");
                            num++;
                            if(num == mFileCount) {
                                if(mContext != null) {
                                    Intent intent = new Intent("com.briveno.upload.stop.success");
                                    context.sendBroadcast(intent);
                                }
                                return;
                            }
                        } else if(context != null) {
                            Intent intent = new Intent("com.briveno.upload.stop.success");
                            context.sendBroadcast(intent);
                            uploadInfo.clear();
                            mAllAgendaOp.deleteState(1);
                            return;
                        }
                    }
                } else {
                    // Reached after a failure. With SaveError, each remaining file is recorded
                    // with an empty cloud path and counted without any upload attempt. Otherwise
                    // files are passed over until isStop is set, which resets num and deletes the
                    // state.
                    if(SaveError) {
                        InsertCloudInfo(mi, "");
                        num++;
                        if(num == mFileCount) {
                            if(mContext != null) {
                                Intent intent = new Intent("com.briveno.upload.stop.success");
                                context.sendBroadcast(intent);
                            }
                        }
                    } else {
                        if(isStop) {
                            num = 0;
                            mAllAgendaOp.deleteState(1);
                            return;
                        }
                    }
                }
            }
        } else {
            // Nothing is left to send, which includes the case where every selected file was
            // already uploaded, so the finish broadcast goes out at once.
            if(context != null) {
                Intent intent = new Intent("com.briveno.upload.finish");
                intent.putExtra("error", error);
                context.sendBroadcast(intent);
                mAllAgendaOp.deleteState(1);
            }
        }
    }
    
    /**
     * Writes an archive row for a media file. The path is stored as 0: plus the part below
     * rootPath: root /storage/x and file /storage/x/DCIM/a.jpg give 0:DCIM/a.jpg, the form that
     * removeUpLoaded and upLoadHaveInfo strip two characters from. mIsSyn is 1 even when cloudPath
     * is empty.
     */
    private void InsertCloudInfo(MediaInfo pInfo, String cloudPath) {
        if(pInfo != null) {
            Calendar calendar = Calendar.getInstance();
            ArchiveInfo vArchive = new ArchiveInfo();
            vArchive.mArchiveTime = pInfo.mDateAdd;
            vArchive.mCreateTime = DateUtil.formatDatetime(calendar.getTime());
            vArchive.mFlag = pInfo.mType;
            vArchive.mDescription = "";
            vArchive.mSize = pInfo.mSize;
            vArchive.mPath = (new StringBuilder("0").append(":")).append(pInfo.mPath.substring(rootPath.length() + 1)).toString();
            vArchive.mCloudPath = cloudPath;
            vArchive.mIsSyn = 1;
            mAllAgendaOp.SaveCloudInfo(vArchive);
        }
    }
      
    /**
     * Saves the progress count out of mFileCount as upload state 1, with the given flag passed
     * through.
     */
    private void modifyState(int count, int flag) {
        UpLoadState state = new UpLoadState();
        state.mCurrenCount = count;
        state.mCount = mFileCount;
        state.mState = 1;
        state.mFlag = flag;
        mAllAgendaOp.modifyState(state);
    }
   
    /**
     * Sums sizes and counts files over the types whose filter slot at key minus one is true.
     * mFileCount is reset first so repeated calls don't add up, and it stays 0 when mInfo is null.
     */
    public long getSize() {
        long vSize = 0;
        mFileCount = 0;
        if (mInfo != null) {
            Iterator<Integer> keys = mInfo.keySet().iterator();
            while (keys.hasNext()) {
                Integer key = keys.next();
                if (mFilter[key.intValue() - 1]) {
                    List<MediaInfo> list = mInfo.get(key);
                    mFileCount += list.size();
                    for (MediaInfo l : list) {
                        vSize += l.mSize;
                    }
                }
            }
        }
        mSize = vSize;
        return mSize;
    }
    
    /**
     * Counts lazily; a count of 0 also triggers a recount, so an empty selection is summed again
     * on every call.
     */
    public int getFileCount() {
        if (mFileCount < 1) {
            getSize();
        }
        return mFileCount;
    }
    
    public void clearAllData() {
        if(uploadInfo != null) {
            uploadInfo.clear();
        }
    }
    
    /**
     * Retries stored records. Count and total are restored from saved state 1 when it exists;
     * otherwise counting starts at 0 against the current mFileCount.
     */
    public void upLoadHaveInfo(Context pContext) {
        int ResponseCode = 0;
        // Local counter, separate from the field num that upLoad and Stop use.
        int num = 0;
        List<ArchiveInfo> list = mAllAgendaOp.getupLoadHaveInfo();
        
        UpLoadState state = mAllAgendaOp.selectState(1);
        if(state != null) {
            num = state.mCurrenCount;
            mFileCount = state.mCount;
        }
        String vFolder = Environment.getExternalStorageDirectory().getPath() + "/";
        
        if (list != null) {
            for(ArchiveInfo mi : list) {
                // Stored paths begin with a two-character prefix such as 0:, which is dropped here
                // before the rest is joined to the storage root.
                String localPath = vFolder + mi.mPath.substring(2);
                int index = localPath.lastIndexOf("/");
                int index2 = localPath.lastIndexOf(".");
                Calendar cal = Calendar.getInstance();
                long nowMill = cal.getTimeInMillis();
                String cloudPath = new StringBuilder(localPath.substring(index + 1, index2)).append("_").append(
                        nowMill).append(localPath.substring(index2)).toString();
                if (ResponseCode == 0 || ResponseCode == 31061) {
                    ResponseCode = -1;
                    try {
                        ResponseCode = mCloudUtil.upLoad(localPath, cloudPath);
                    } catch (Exception e) {
                        // upload failed, ResponseCode stays -1
                    }
                    // haveStop is checked after each attempt returns, so when stopping, the file
                    // just tried is neither counted nor rewritten.
                    if(haveStop) {
                        list.clear();
                        if(mContext != null) {
                            Intent intent = new Intent("com.briveno.upload.stop.success");
                            pContext.sendBroadcast(intent);
                        }
                        return;
                    }
                    
                    if (ResponseCode == 31061
                            || ResponseCode == 0) { // 判断是否上传成功	
                        num++;
                        if(pContext != null) {
                            Intent intent = new Intent("com.briveno.upload.update");
                            intent.putExtra("progress", num);
                            pContext.sendBroadcast(intent);
                        }
                        UpdateCloudInfo(mi, cloudPath);
                        modifyState(num, 1);
                    } else {
                        // Failure keeps the entry with an empty cloud path and moves on to the
                        // next entry.
                        UpdateCloudInfo(mi, "");
                        // Without this reset, the check above would send every later entry to the
                        // else branch and no further uploads would be tried.
                        ResponseCode = 0;
                    }
                    // Failures are not counted, so the total is reached only when every remaining
                    // record succeeds.
                    if(num == mFileCount) {
                        if(pContext != null) {
                            Intent intent = new Intent("com.briveno.upload.finish");
                            intent.putExtra("error", error);
                            pContext.sendBroadcast(intent);
                            mAllAgendaOp.deleteState(1);
                        }
                    }
                
                } else {
                    if(haveStop) {
                        list.clear();
                        if(mContext != null) {
                            Intent intent = new Intent("com.briveno.upload.stop.success");
                            pContext.sendBroadcast(intent);
                        }
                        return;
                    }
                }
            }
            // A pass that ends short of the total, for instance after any failure, reports stop
            // rather than finish.
            if(num != mFileCount && pContext != null) {
                Intent intent = new Intent("com.briveno.upload.stop.success");
                pContext.sendBroadcast(intent);
            }
        }
    }
    
    /**
     * As in InsertCloudInfo, the archive time is the file's own date; the create time is kept.
     */
    private void UpdateCloudInfo(ArchiveInfo pInfo, String cloudPath) {
        // Builds a fresh record from the stored one with the new cloud path, leaving the passed-in
        // row unchanged.
        if(pInfo != null) {
            ArchiveInfo vArchive = new ArchiveInfo();
            vArchive.mArchiveTime = pInfo.mArchiveTime;
            vArchive.mCreateTime = pInfo.mCreateTime;
            vArchive.mFlag = pInfo.mFlag;
            vArchive.mSize = pInfo.mSize;
            vArchive.mDescription = "";
            vArchive.mPath = pInfo.mPath;
            vArchive.mCloudPath = cloudPath;
            vArchive.mIsSyn = 1;
            mAllAgendaOp.updateHaveInfo(vArchive);
        }
    }
    
    /**
     * Set only through Stop; UploadThread.startThread switches it on before each run.
     */
    private boolean SaveError;
    /**
     * Sets both stop flags and resets num. isContinue is a static field on the utility class, so
     * setting it to the opposite of Stop affects every instance.
     */
    public void Stop(boolean Stop, boolean saveError) {
        isStop = Stop;
        SaveError = saveError;
        num = 0;
        haveStop = Stop;
        if(isStop) {
            BaiduCloundUtil.isContinue = false;
        } else {
            BaiduCloundUtil.isContinue = true;
        }
    }
    
    /**
     * Works like Stop but changes only the flag that upLoadHaveInfo reads, leaving isStop,
     * SaveError and num untouched.
     */
    public void haveStop(boolean value) {
        haveStop = value;
        if(haveStop) {
            BaiduCloundUtil.isContinue = false;
        } else {
            BaiduCloundUtil.isContinue = true;
        }
    }
    
    private List<ArchiveInfo> getUpLoaded() {
        return mAllAgendaOp.getUpLoadedInfo(mStart, mEnd);
    }
    
    /**
     * Fills uploadInfo with selected files that have no uploaded record. A record's path after its
     * two-character prefix is compared with the media path after the root and slash, and counted
     * grows by one for each removal. Each record is checked against the whole list built so far,
     * including types added earlier.
     */
    private List<MediaInfo> removeUpLoaded() {
        counted = 0;
        String rootPath = Environment.getExternalStorageDirectory().getPath();
        int rootLen = rootPath.length() + 1;
        List<ArchiveInfo> mAllArchieve = getUpLoaded();
        if (mInfo != null) {
            uploadInfo.clear();
            Iterator<Integer> keys = mInfo.keySet().iterator();
            while (keys.hasNext()) {
                Integer key = keys.next();
                if (mFilter[key.intValue() - 1]) {
                    List<MediaInfo> list = mInfo.get(key);
                    if (mAllArchieve != null) {
                        uploadInfo.addAll(list);
                        for (ArchiveInfo ai : mAllArchieve) {
                            for (int i = 0; i < uploadInfo.size(); i++) {
                                if (ai.mPath.substring(2).equals(uploadInfo.get(i).mPath.substring(rootLen))) {
                                    counted++;
                                    uploadInfo.remove(i);
                                }
                            }
                        }
                    } else {
                        counted = 0;
                        uploadInfo.addAll(list);
                    }
                }
            }
        }
        return uploadInfo;
    }
    
    /**
     * Deletes saved upload state with this flag; the loops here use flag 1.
     */
    public void deleteSatate(int pFlag) {
        mAllAgendaOp.deleteState(pFlag);
    }
}
