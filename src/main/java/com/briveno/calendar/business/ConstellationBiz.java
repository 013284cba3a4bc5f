/*
 * Loads daily horoscope data into the ConstellationListInfo singleton, either from a cached JSON
 * file on external storage or from a network request. isRequestCL uses the cache only when its
 * last-modified date is today; otherwise it posts a request whose result arrives at mHandler,
 * which parses the horoscope array, fills the singleton and rewrites the cache. Cached and fresh
 * data both go through resolveJson and resolveJsonArray, so they are parsed the same way.
 */
package com.briveno.calendar.business;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.briveno.calendar.entity.ConstellationInfo;
import com.briveno.calendar.entity.ConstellationListInfo;
import com.briveno.calendar.protocol.ApiHelper;
import com.briveno.calendar.protocol.RequestString;
import com.briveno.calendar.protocol.http.ResponseCallBack;
import com.briveno.calendar.utils.FileUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConstellationBiz extends ResponseCallBack<File> {

	private Context										context;

	/**
	 * The cache holds only the horoscope array, not the full response, so resolveJson can read it
	 * directly.
	 */
	private static String								filePath	= Environment.getExternalStorageDirectory() + "/briveno_calendar/constellation/Constellation.txt";

	/**
	 * ApiHelper is given this handler with 10001 and 10002 as its success and failure codes; on
	 * success msg.obj carries the raw response text.
	 */
	public Handler										mHandler	= new Handler() {

																		@Override
																		public void handleMessage(Message msg) {
																			switch (msg.what) {
																			case 10001: // 请求成功
																				String jsonData = (String) msg.obj;
																				try {
																					JSONArray jsonArray = new JSONArray(jsonData);
																					// Each element with resultcode 0 is handled; when
																					// several qualify, the last one processed is what
																					// remains in the cache file and the singleton.
																					for (int i = 0; i < jsonArray.length(); i++) {
																						JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
																						int resultcode = jsonObject.getInt("resultcode");
																						if (resultcode == 0) {
																							String jsonArrayStr = jsonObject.optJSONArray("horoscope").toString();
																							if (jsonArrayStr != null) {
																								resolveJson(jsonArrayStr);
																								// 请求到运势之后保存下来
																								FileUtil.deleteFile(filePath);
																								FileUtil.writeFile(filePath, jsonArrayStr);
																							}
																						}

																					}
																				} catch (Exception e) {
																					e.printStackTrace();
																				}
																				break;
																			// Failure leaves the singleton as it was and writes
																			// no cache, so the next isRequestCL call requests
																			// again unless a file from today already exists.
																			case 10002: // 请求失败
																				break;
																			}
																		};
																	};

	/**
	 * Private: an instance exists only to own the handler for one request.
	 */
	private ConstellationBiz(Context context) {
		this.context = context;
	}

	public static void isRequestCL(Context context) {
		boolean isFileExist = isFiles();
		if (isFileExist) {
			String jsonData = FileUtil.getFileContent(filePath);
			resolveJson(jsonData);
		} else {
			requestConstellation(context);
		}
	}

	// 删除星座运势文件
	public static void deleteFile() {
		FileUtil.deleteFile(filePath);
	}

	/**
	 * 判断星座运势文件是否是当天的
	 */
	public static boolean isFiles() {
		boolean result = false;
		// 先判断文件是否存在
		boolean isFileExist = FileUtil.checkFileExist(filePath);

		if (isFileExist) {
			// Both times are formatted as yyyy-MM-dd in the default time zone, so only the date
			// counts: a file written at 23:59 is stale one minute later.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			Calendar calendar = Calendar.getInstance();
			// 获取文件最后的修改时间
			long modifyTime = FileUtil.getFileModifyTime(filePath);

			String todayTime = format.format(calendar.getTime());

			calendar.setTimeInMillis(modifyTime);
			String fileTime = format.format(calendar.getTime());

			// 判断文件时间和当前时间是否一致
			if (todayTime.equals(fileTime)) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * 解析星座运势 json
	 * 
	 * @param jsonData
	 */
	private static void resolveJson(String jsonData) {
		try {
			JSONArray horoscopeArray = new JSONArray(jsonData);
			JSONObject CLObject;
			for (int j = 0; j < horoscopeArray.length(); j++) {
				CLObject = (JSONObject) horoscopeArray.opt(j);
				// Only the last key the iterator yields picks the branch, so each element is
				// expected to hold a single Today or Tomorrow key; any other key is skipped.
				Iterator<?> it = CLObject.keys();
				String keyName = "";
				while (it.hasNext()) {
					keyName = it.next().toString();
				}
				if ("Today".equals(keyName)) {
					JSONArray todayArray = CLObject.getJSONArray("Today");
					List<ConstellationInfo> todayList = resolveJsonArray(todayArray);
					// 获取单例 将今天的运势传入
					ConstellationListInfo.getInstance().setToday(todayList);
				} else if ("Tomorrow".equals(keyName)) {
					JSONArray tomorrowArray = CLObject.getJSONArray("Tomorrow");
					List<ConstellationInfo> tomorrowList = resolveJsonArray(tomorrowArray);
					// 获取单例 将明天的运势传入
					ConstellationListInfo.getInstance().setTomorrow(tomorrowList);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析JSONArray
	 * 
	 * @param array
	 * @throws JSONException
	 */
	private static List<ConstellationInfo> resolveJsonArray(JSONArray array) throws JSONException {
		JSONObject CLInfo;
		List<ConstellationInfo> CLList = new ArrayList<ConstellationInfo>();
		for (int i = 0; i < array.length(); i++) {
			CLInfo = (JSONObject) array.opt(i);

			ConstellationInfo info = new ConstellationInfo();
			info.setName(CLInfo.getString("name"));
			info.setDateSection(CLInfo.getString("dateSection"));
			info.setDate(CLInfo.getString("date"));
			info.setSummary(CLInfo.getInt("summary"));
			info.setLove(CLInfo.getInt("love"));
			info.setWork(CLInfo.getInt("work"));
			info.setWealth(CLInfo.getInt("wealth"));
			info.setHealth(CLInfo.getString("health"));
			info.setNegotiation(CLInfo.getString("negotiation"));
			info.setColor(CLInfo.getString("color"));
			info.setLuckyNumber(CLInfo.getInt("luckyNumber"));
			info.setCompatibility(CLInfo.getString("compatibility"));
			info.setDescription(CLInfo.getString("description"));
			CLList.add(info);
		}
		return CLList;
	}

	/**
	 * 网络请求星座运势
	 * 
	 * @param context
	 */
	private static void requestConstellation(Context context) {
		// new Handler() binds to the calling thread's Looper, so this must run on a thread that
		// has one, such as the main thread, for the result messages to arrive.
		RequestString.GetConstellationInfo CLInfo = new RequestString.GetConstellationInfo();
		ApiHelper helper = new ApiHelper(new ConstellationBiz(context).mHandler, 10001, 10002);
		helper.post(false, new RequestString.ReqPackage[] { CLInfo });
	}

}
