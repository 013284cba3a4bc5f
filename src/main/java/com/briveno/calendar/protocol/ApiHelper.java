/*
 * Sends a batch of request packages as one JSON multipart body and turns the server's JSON array
 * reply into ResCode objects sent to a Handler. Reply element i is matched to mPkgs[i], whose
 * class annotation names the parser. When an element reports an expired session and saved
 * credentials exist, the request is resent with a login package in front, at most three times in a
 * row. Parsing a login reply also updates session fields in GlobalConfig.
 */
package com.briveno.calendar.protocol;

import android.os.Handler;
import android.os.Message;

import com.briveno.calendar.protocol.annotion.RequestAttribute;
import com.briveno.calendar.protocol.http.FinalHttp;
import com.briveno.calendar.protocol.http.MultipartEntity;
import com.briveno.calendar.protocol.http.ResponseCallBack;
import com.briveno.calendar.utils.GlobalConfig;
import com.briveno.calendar.utils.LoggUtils;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiHelper extends ResponseCallBack<String>{
	public static final String HOST = "http://www.calendar-service.example";
	public static final String HOSTS = "http://calendar-service.example/api/jk_v2.php";
	public static final String API_ADDR = "/c/dianxin/eservice/adm/jk_v2.php";
	//HTTP请求对象
	private FinalHttp mHttp;
	//声明handler
	private Handler mHandler;

	/**
	 * Each post overwrites this; onSuccess reads whatever it holds when the reply arrives to pick
	 * the parser for each element.
	 */
	private RequestString.ReqPackage[] mPkgs;
	private int mMsgSuccessId = 10000;
	private int mMsgFailId = 10001;

	// 记录session失效后的重新登录次数（最大支持3次）
	private int mSessionTimeOutCount = 0;
	
	/**
	 * Set only by post(boolean, ...); the other posts keep the last value. When false, the raw
	 * reply text goes to the Handler unparsed.
	 */
	private boolean mark = true;

	// 是否判断错误前添加过登录包的标志
	private boolean mHasAttachLoginPkg;

	/**
	 * 构造函数
	 * 根据传入的值设置自身成员变量
	 */
	public ApiHelper(Handler handler) {
		mHttp = new FinalHttp();
		mHandler = handler;

	}
	
	public ApiHelper(Handler handler,int msgSuccessId,int msgFailId) {
		mHttp = new FinalHttp();
		mHandler = handler;
		mMsgSuccessId = msgSuccessId;
		mMsgFailId = msgFailId;
	}

	/**
	 * 系统属性 calendar.server（如 http://127.0.0.1:8080）设置时，以它替换 url 的协议和主机，路径不变；
	 * 未设置时 url 原样返回。每次请求时读取。
	 */
	public static String server(String url) {
		String vServer = System.getProperty("calendar.server");
		if (vServer == null || vServer.length() == 0) {
			return url;
		}
		int vPath = url.indexOf('/', url.indexOf("//") + 2);
		return vServer + (vPath < 0 ? "" : url.substring(vPath));
	}

	/**
	 * post 传送数据到服务端
	 * @param mark 判断是否返回服务端解析的数据
	 * @param pkgs 参数变量
	 */
	public void post(boolean mark, RequestString.ReqPackage... pkgs) {
		this.mark = mark;
		mPkgs = pkgs;
		MultipartEntity jsonEntity = RequestString.buildJsonEntity(pkgs);
		mHttp.post(server(HOSTS), jsonEntity, null,
				this);
	}

	/**
	 * 将请求包以json格式传送给服务端
	 * @param pkgs 请求包
	 */
	public void post(RequestString.ReqPackage... pkgs) {
		mPkgs = pkgs;
		MultipartEntity jsonEntity = RequestString.buildJsonEntity(pkgs);
		mHttp.post(server(HOST + API_ADDR), jsonEntity, null, this);
	}

	/**
	 * 上传数据到服务端
	 * @param pkgs 请求包
	 */
	public void newPost(RequestString.ReqPackage... pkgs) {
		mPkgs = pkgs;
		MultipartEntity jsonEntity = RequestString.buildJsonEntity(pkgs);
		mHttp.post(server(HOST + "/api/jk_v2.php"), jsonEntity, null,
				this);
	}

	/**
	 * 
	 * 自动登录
	 * 
	 * @param pkgs
	 */
	public void postAutoLogin(RequestString.ReqPackage... pkgs) {
		// session无效，使用保存的值重现登录
		if (!GlobalConfig.checkSessionValid()
				&& null != GlobalConfig.User_Account
				&& GlobalConfig.User_Account.trim().length() > 0
				&& null != GlobalConfig.User_Pwd
				&& GlobalConfig.User_Pwd.trim().length() > 0) {
			// 重要:设置标志，以免服务端返回数据时自动再去判断session失效情况
			mHasAttachLoginPkg = true;
			RequestString.LoginUser loginPkg = new RequestString.LoginUser();
			loginPkg.username = GlobalConfig.User_Account;
			loginPkg.userpwd = GlobalConfig.User_Pwd;
			// Login goes first, so reply element 0 is its answer and onSuccess drops it through
			// mHasAttachLoginPkg.
			RequestString.ReqPackage[] tmpPkgs = new RequestString.ReqPackage[pkgs.length + 1];
			tmpPkgs[0] = loginPkg;
			System.arraycopy(pkgs, 0, tmpPkgs, 1, pkgs.length);
			post(tmpPkgs);
		} else {
			post(pkgs);
		}
	}
	
	@Override
	public void onSuccess(String t) {
		LoggUtils.info("响应请求了="+t);
		LoggUtils.info("服务器响应请求了");
		int msgId = mMsgSuccessId;
		// Taken before the loop clears the flag; a retry uses it to strip the old login package,
		// leaving postAutoLogin to add a fresh one.
		int skip = mHasAttachLoginPkg ? 1 : 0;
		ArrayList<Object> objList = new ArrayList<Object>(mPkgs.length);
		String msgstr = null;
		// A null or empty reply with mark true leaves objList empty, so the Handler receives
		// msgstr, still null.
		if(null!=t && !"".equals(t) && mark){
			try{
				JSONArray jsonArray = new JSONArray(t);
				int len = jsonArray.length();
				for(int i=0; i<len; i++){
					try {
						// A JSONException here spoils only this element, which becomes a -1
						// ResCode so later results keep their positions.
						ResponseString.ResCode data = parserSingleCommand(mPkgs[i], jsonArray.getJSONObject(i));
						// 如果本次判断session失效是因为之前补了登录包，
						// 清除本次标志，不添加数据包，防止数据解析有意外
						if(mHasAttachLoginPkg){
							mHasAttachLoginPkg = false;
							continue;
						}
						objList.add(data);
						if(BrivenoCode.CODE_SESSION_TIME_OUT == data.resultcode){
							// Returning drops this reply entirely; the Handler hears nothing until
							// a reply that is not retried. After three retries, or without saved
							// credentials, the timeout is delivered as an ordinary result.
							if(mSessionTimeOutCount < 3 && null!= GlobalConfig.User_Account 
										&& GlobalConfig.User_Account.trim().length() > 0
										&& null!= GlobalConfig.User_Pwd
										&& GlobalConfig.User_Pwd.trim().length() > 0){
								// 自动重登
								postAutoLogin(Arrays.copyOfRange(mPkgs, skip, mPkgs.length));
								mSessionTimeOutCount++;
								return;
							}
						}
						// Any element that does not cause a retry resets the counter, so the limit
						// counts consecutive timeouts.
						mSessionTimeOutCount = 0;
					} catch (JSONException e) {
						e.printStackTrace();
						ResponseString.ResCode errorCode = new ResponseString.ResCode();
						errorCode.resultcode = -1;
						errorCode.resultdesc = "JSON解析出错,无法操作本次数据";
						objList.add(errorCode);
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				// Reached when the reply is not a JSON array; the Handler then gets this text
				// instead of a list.
				msgstr = "JSON解析出错,无法循环执行命令";
			}
		}
		if(null != mHandler){
			Message msg = new Message();
			msg.what = msgId;
			if(mark){
				// The success id is sent even when elements carry error codes, so receivers check
				// each resultcode.
				msg.obj = (objList.size()>0) ? objList : msgstr;
			}else{
				msg.obj = t;
			}
			mHandler.sendMessage(msg);
		}
		
	}
	
	/**
	 * parserSingleCommand()解析单个命令返回的json数据
	 * @param pkg 命令函数
	 * @param jObj json结果
	 * @return result.resultcode 为0时解析函数成功，反之解析出错
	 * @throws JSONException
	 */
	private ResponseString.ResCode parserSingleCommand(RequestString.ReqPackage pkg,JSONObject jObj) throws JSONException{
		ResponseString.ResCode result = new ResponseString.ResCode();
		result.resultcode = jObj.getInt("resultcode");
		result.resultdesc = jObj.getString("resultdesc");
		if(result.resultcode == 0){
			// Only resultcode 0 reads a data block; other codes return just the code and
			// description.
			Class<ResponseString.ResPackage> cls = getParser(pkg);
			if(cls != null){
				ResponseString.ResPackage rp;
				try {
					rp = cls.newInstance();
					LoggUtils.error("数据块名称="+rp.getBlockName());
					if(rp.getBlockName()!= null){
						// rp is first used only for its block name; get throws JSONException when
						// the key is absent. An array yields a List of newly filled packages, an
						// object fills rp itself.
						Object data = jObj.get(rp.getBlockName());
						if(data != null && data != JSONObject.NULL){
							//判断对象是JSONArray还是JSONObject
							if (data instanceof JSONArray){
								JSONArray jsa = (JSONArray)data;
								List<ResponseString.ResPackage> list = new ArrayList<ResponseString.ResPackage>(jsa.length());
								for(int i=0; i<jsa.length(); i++){
									ResponseString.ResPackage rpkg = cls.newInstance();
									rpkg.fillInTheMySelf(jsa.getJSONObject(i));
									fillSessionInfo(rpkg);
									list.add(rpkg);
								}
								result.pkg = list;
							}else {
								JSONObject jDataObj = (JSONObject) data;
								rp.fillInTheMySelf(jDataObj);
								fillSessionInfo(rp);
								result.pkg = rp;
							}
						}
					}
				} catch (IllegalAccessException e) {
					// Instantiation failures are only logged, leaving resultcode 0 with no package
					// attached.
					e.printStackTrace();
				} catch (InstantiationException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
	/**
	 * 
	 * 填充session信息
	 * @param rp
	 */
	private void fillSessionInfo(ResponseString.ResPackage rp) {
		// 判断是否登录命令返回数据
		if (null != rp && rp instanceof ResponseString.ResLoginUserInfo) {
			ResponseString.ResLoginUserInfo sessionInfo = (ResponseString.ResLoginUserInfo) rp;
			GlobalConfig.System_uid = sessionInfo.system_uid;
			GlobalConfig.Session_Id = sessionInfo.sid;
			GlobalConfig.Session_Valid_Time = (null != sessionInfo.sidtime) ? sessionInfo.sidtime.intValue() : 30;
			// LoginUser marks the app logged out before each login; a login's answer logs it in again
			// (a background or automatic login too, not only the login screens).
			GlobalConfig.Is_Login = true;
		}
		// Runs for every filled package, not only login replies, so any data reply moves the
		// session start time to now.
		GlobalConfig.Session_Start_Time = System.currentTimeMillis();
	}

	@Override
	public void onFailure(Throwable t, int errorNo, String strMsg) {
		//当错误执行时候发送信息到handler
		if(null != mHandler){
			Message msg = new Message();
			msg.what = mMsgFailId;
			msg.obj = strMsg;
			msg.arg1 = errorNo;
			mHandler.sendMessage(msg);
		}
	}
	
	@SuppressWarnings("unchecked")
	private Class<ResponseString.ResPackage> getParser(RequestString.ReqPackage pkg){
		Class cls = pkg.getClass();
		Annotation[] annos = cls.getAnnotations();
		if(annos != null && annos.length>0){//获取注解的内容的长度大于0，表示命令有注解，解析类则有注解指定，不为空，解析json字符串时候使用
			// Only the first annotation is read and cast; a parser equal to the ResPackage base
			// class counts as none.
			RequestAttribute attr = (RequestAttribute)annos[0];
			if(attr !=null && attr.parser() != ResponseString.ResPackage.class){
				return (Class<ResponseString.ResPackage>) attr.parser();
			}
		}
		return null;
	}

}
