/*
 * Wraps the Baidu OAuth and PCS client libraries for a cloud folder under /apps/caicalendar/.
 * Login stores the access token in preferences under mbOauth. Quota, upload, download and listing
 * each read that token back and build a fresh BaiduPCSClient, returning 31042 (shown by ErrorCode
 * as a login prompt) when the token is absent. The login callback, the handler and the
 * transfer-continue flags are static, so they are shared by every instance that getInstance
 * creates.
 */
package com.briveno.calendar.utils;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import com.baidu.oauth.BaiduOAuth;
import com.baidu.pcs.BaiduPCSActionInfo;
import com.baidu.pcs.BaiduPCSClient;
import com.baidu.pcs.BaiduPCSStatusListener;
import com.briveno.calendar.entity.QuotaInfo;
import com.briveno.calendar.ui.listener.LoginSuceessListener;

import java.io.File;
import java.util.Calendar;
import java.util.List;

/************************************************************
 * 此页面为云的登录, 同步获取等
 */
public class BaiduCloundUtil {
	private Context mContext;
    public static String mbOauth = null;
    public static String CloundUserName = null;
    public static String ErrorMsg = null;
    private PreferencesWrapper mPrefrencesWrapper;
    private static LoginSuceessListener mCallBack;

	private final static int CONSTOM_ERROE_CODE_NO_SDCARD = 10001;
	
	public static final String mCloudKey = "YOUR_BAIDU_API_KEY";
	private static final String mbRootPath = "/apps/caicalendar/";
	
	/**
	 * Created when the class loads, so it posts toasts to the looper of the thread that first
	 * touched the class.
	 */
	private static Handler mHandler = new Handler();

	/**
	 * Read by the upload and download progress listeners' toContinue, so callers set these before
	 * or during a transfer.
	 */
	public static boolean isContinue = false;
	public static boolean isDownloadContinue = false;

	public BaiduCloundUtil(Context pContext) {
		mContext = pContext;
	    if (mPrefrencesWrapper == null) { 
	    	mPrefrencesWrapper = new PreferencesWrapper(mContext);
	    }
	}

    /**
     * Returns a new instance on each call, not a singleton.
     */
    public static BaiduCloundUtil getInstance(Context pContext) {
        return new BaiduCloundUtil(pContext);
    }
	
    public void Login(Context context){
		BaiduOAuth vOauthClient = new BaiduOAuth();  
	    // Requests the basic and netdisk scopes; the outcome reaches the static mCallBack, if one
	    // is set.
	    vOauthClient.startOAuth(context, mCloudKey, new String[]{"basic", "netdisk"}, new BaiduOAuth.OAuthListener() {

		@Override  
	    public void onComplete(BaiduOAuth.BaiduOAuthResponse response) {
			// A null response ends the flow silently: no token is saved and the callback is not
			// told.
			if (response != null) {
				CloundUserName = response.getUserName();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, "登陆成功" + response.getUserName(), Toast.LENGTH_SHORT).show();						
					}
				});
				// Saves the token, a bound flag and the current time in milliseconds; the other
				// methods here read only mbOauth.
				mPrefrencesWrapper.setStringValueAndCommit("mbOauth", response.getAccessToken());
				mPrefrencesWrapper.setBooleanValueAndCommit("isbunding", true);
				mPrefrencesWrapper.setLongValueAndCommit("isvalid", Calendar.getInstance().getTimeInMillis());
				if (mCallBack != null)
					mCallBack.isSuccess(true);
			}
		}
	
		@Override
		public void onException(String msg) {	
			// The token is cleared inside the posted runnable, while the callback below fires at
			// once, so a listener may run before the clear.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					new PreferencesWrapper(context).setStringValueAndCommit("mbOauth", null);
					Toast.makeText(context, "登陆失败\n" + msg, Toast.LENGTH_SHORT).show();						
				}
			});
			if (mCallBack != null) 
				mCallBack.isSuccess(false);
		}
		
		@Override
		public void onCancel() {
			if (mCallBack != null) 
				mCallBack.cancel();
		}
		
	});
}
    /**
     * 获取云空间的容量信息
     */
    public QuotaInfo getQuotaInfo(){
        QuotaInfo qutotaInfo = new QuotaInfo();
        
    	// This local shadows the static mbOauth field and is read fresh from preferences.
    	String mbOauth = mPrefrencesWrapper.getStringValue("mbOauth", null);
    	if (mbOauth != null) {
	    	BaiduPCSClient client = new BaiduPCSClient();	    	
	    	client.setAccessToken(mbOauth);
	    	
	        BaiduPCSActionInfo.PCSQuotaResponse info = client.quota();    
	        if (info != null) {
                // The error code is copied whatever its value, but total and used are filled only
                // on 0; a null response leaves the QuotaInfo as constructed.
                int code = info.status.errorCode;  
                if (code == 0) {
                	qutotaInfo.mErrorCode = code;
                	qutotaInfo.mTotal = info.total; 
                	qutotaInfo.mUsed = info.used; 
	            }
                else {
                	qutotaInfo.mErrorCode = code; 	
                }	
	        }
    	}
    	else {
        	qutotaInfo.mErrorCode = 31042;    		
    	}
        return qutotaInfo;
    }
    
    public int upLoad(String localPath, String clondPth) {
    	int result = -1;	
        File mFile = new File(localPath);
    	// A missing local file returns -1 without any upload.
    	if (mFile.exists()) {
		    String mbOauth = mPrefrencesWrapper.getStringValue("mbOauth", null);
		    if (mbOauth != null) {        	
	        	BaiduPCSClient api = new BaiduPCSClient();
	        	api.setAccessToken(mbOauth);
	        	// The remote path is the app root plus the given name, so "cal.db" becomes
	        	// /apps/caicalendar/cal.db.
	        	BaiduPCSActionInfo.PCSFileInfoResponse response = api.uploadFile(localPath, mbRootPath + clondPth, new BaiduPCSStatusListener() {					
					@Override
					public void onProgress(long arg0, long arg1) {
						
					}					
					@Override
					public boolean toContinue() {
						return isContinue;
					}
				});
	        	result = response.status.errorCode;
		    }
		    else {
		    	result = 31042;
		    }
    	}
        return result;
    }
    
    public int downLoad(String localPath, String cloundPath) {    	
    	String mbOauth = mPrefrencesWrapper.getStringValue("mbOauth", null);
    	int errorCode;
    	if (mbOauth != null) {        	
    	    // localPath needs a '/' at index 2 or later. Example: "0:backup/cal.db" has its last
    	    // '/' at 8, giving the folder <external>/backup and the file /cal.db. Without the "0:"
    	    // prefix the directory part is ignored and <external>/caicalendar is used.
    	    int index = localPath.lastIndexOf("/");
    	    String vFolder;
    	    String fileName;
    	    String directory = localPath.substring(2, index);
    	    String vfolderTwo = localPath.substring(0, 2);     
    	    if (vfolderTwo.equals("0:")){
    	    	vFolder = new StringBuilder().append(Environment.getExternalStorageDirectory().getPath()).append("/").append(directory).toString();
    	    }
    	    else {
    	    	vFolder = new StringBuilder().append(Environment.getExternalStorageDirectory().getPath()).append("/").append("caicalendar").toString(); 
    	    }
    	    File vFile = new File(vFolder);
    	    if (!vFile.exists()) {
    	    	vFile.mkdirs();
    	    }
    	    // fileName keeps its leading '/', which joins it to vFolder.
    	    fileName = localPath.substring(index);
    	    String filePath = new StringBuilder().append(vFolder).append(fileName).toString();
    	    
    		BaiduPCSClient api = new BaiduPCSClient();	    	
        	api.setAccessToken(mbOauth);
        	BaiduPCSActionInfo.PCSSimplefiedResponse ret = api.downloadFileFromStream(mbRootPath + cloundPath, filePath, new BaiduPCSStatusListener() {			
				@Override
				public void onProgress(long arg0, long arg1) {		
				}			
				@Override
				public boolean toContinue() {
					return isDownloadContinue;
				}						
			});    
        	errorCode = ret.errorCode;
	    }
	    else {
	        errorCode = 31042;
	    }
        return errorCode;
    }
  
    /**
     * Lists the app root sorted by name ascending; returns null when there is no token or the
     * service reports an error.
     */
    public List<BaiduPCSActionInfo.PCSCommonFileInfo> getCloudPath() {
    	List<BaiduPCSActionInfo.PCSCommonFileInfo> list = null;
        String mbOauth = mPrefrencesWrapper.getStringValue("mbOauth", null); 
        if (mbOauth != null) {
	        BaiduPCSClient api = new BaiduPCSClient();
			api.setAccessToken(mbOauth);
	        BaiduPCSActionInfo.PCSListInfoResponse ret = api.list(mbRootPath, "name", "asc");
		    if (ret.status.errorCode == 0) {
		    	list = ret.list;
		    }
        }
		return list;
    }
    
    public static void setLoginSuccessListener(LoginSuceessListener pListerner) {
    	mCallBack = pListerner;
    }
    
    /**
     * Turns a result code into a user-facing Chinese message; -1 and any unmapped code share the
     * unknown-error text, and 10001 is the local no-card code.
     */
    public static String ErrorCode(int errorCode) {
        String code;
        switch (errorCode) {
            case -1:
                code = "未知错误";
                break;
            case 31021:
                code =  "网络出错";
                break;
            case 110:
                code = "请重新登录";
                break;
            case 36009:
                code = "用户空间不足";
                break;
            case 31022:
                code = "暂时无法访问服务器";
                break;
            case 31042:
                code = "请登录";
                break;
            case CONSTOM_ERROE_CODE_NO_SDCARD:  
                code =  "没插内存卡";  
                break;
            default:
                code = "未知错误";
                break;
        }
        return code;
    }
}
