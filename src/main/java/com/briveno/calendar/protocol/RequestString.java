/*
 * Defines the signed request packages sent to the server and turns them into query strings or
 * multipart bodies. Each nested class extends ReqPackage. Its RequestAttribute annotation supplies
 * the g, m and a routing values and can name a ResponseString class as parser, while its public
 * fields become the parameters. builder and builEntity read the fields by reflection, skip sign
 * and null values, and MD5 the concatenated values into a final sign parameter. buildJsonEntity
 * instead serializes each package to JSON, signs the whole array text and attaches the global
 * session id when one is set.
 */
package com.briveno.calendar.protocol;

import com.briveno.calendar.protocol.annotion.RequestAttribute;
import com.briveno.calendar.protocol.core.MD5;
import com.briveno.calendar.protocol.core.ObjectToJson;
import com.briveno.calendar.protocol.http.MultipartEntity;
import com.briveno.calendar.utils.GlobalConfig;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestString {

	/***
	 * 接口动作基类（所有请求请继承本类）
	 * 
	 * @ClassName ReqPackage
	 */
	public static class ReqPackage {
		/**
		 * Both builders skip a field with this name, so a value left here is neither sent twice
		 * nor folded into the new signature; the computed sign is appended last instead.
		 */
		public String sign;
		public String timestamp;
		public String appid;
	}

	/***
	 * 登录接口
	 * 
	 * @ClassName LoginUser
	 */
	@RequestAttribute(module = "user", action = "login", parser = ResponseString.ResLoginUserInfo.class)
	public static class LoginUser extends ReqPackage {
		public String username;
		public String userpwd;
		public int loginfrom;
		public String loginfromsc;
		public int system_uid;

		/**
		 * Construction alone wipes the global session: the valid and start times go to 0, the id
		 * to null and the login flag to false. Any request built afterwards with buildJsonEntity
		 * carries no sid until the session is set again.
		 */
		public LoginUser() {
			super();
			// 用户每次请求登录前，都需要删除SESSIONID信息
			GlobalConfig.Session_Valid_Time = 0;
			GlobalConfig.Session_Id = null;
			GlobalConfig.Is_Login = false;
			GlobalConfig.Session_Start_Time = 0;
		}
	}

	/***
	 * 获取用户信息
	 * 
	 * @ClassName GetUserInfo
	 */
	@RequestAttribute(module = "user", action = "showdetail", parser = ResponseString.ResGetUserInfo.class)
	public static class GetUserInfo extends ReqPackage {
		public int system_uid;
		public String username;
	}

	/***
	 * 插件查询
	 */
	@RequestAttribute(module = "plugin", action = "query", parser = ResponseString.ResGetPluginInfo.class)
	public static class GetPluginInfo extends GetUserInfo {
	}
	/***
	 * 插件设置
	 */
	@RequestAttribute(module = "plugin", action = "set")
	public static class SettingPlugin extends ReqPackage {
		public int system_uid;
		public String username;
		/**
		 * Primitive ints are always serialized, so enable and pluginid go out as 0 when never
		 * assigned.
		 */
		public int enable;
		public int pluginid;
	}

	/**
	 * Carries no RequestAttribute. builder therefore returns an empty string for it, builEntity
	 * returns an empty entity, and buildJsonEntity leaves it out of the array.
	 */
	public static class SearchPluginInfo extends ReqPackage {
		public int pluginid;

	}

	/***
	 * 修改用户信息
	 * 
	 * @ClassName SettingUserInfo
	 */
	@RequestAttribute(module = "user", action = "setuserinfo")
	public static class SettingUserInfo extends ReqPackage {
		public int system_uid;
		public String nickname;
		/**
		 * Boxed and reference fields left null are dropped by the builders, so only the profile
		 * items actually assigned are sent and signed; the primitive system_uid is always
		 * included.
		 */
		public Integer sex;
		public String introduction;
		public byte[] headimage;
		public String email;
		public String mobile_num;
		public String province;
		public String region;
		public String city;
	}

	/***
	 * 修改用户密码
	 * 
	 * @ClassName UpdateUserPwd
	 */
	@RequestAttribute(module = "user", action = "modpwd")
	public static class UpdateUserPwd extends ReqPackage {
		public int system_uid;
		public String oldpwd;
		public String newpwd;
	}

	/***
	 * 注册用户
	 * 
	 * @ClassName RegisterUser
	 */
	@RequestAttribute(module = "user", action = "register", parser = ResponseString.ResRegisterUserInfo.class)
	public static class RegisterUser extends ReqPackage {
		public String username;
		public String userpwd;
		public Integer regfrom;
		public String regfromsc;
		public String media_source;
		public String media_uid;
		public Integer regtype;
	}

	/***
	 * 设置文件备份状态
	 */

	@RequestAttribute(module = "archive", action = "set")
	public static class SettingArchiveInfo extends ReqPackage {
		public int system_uid;
		public int archive_num;
		public String create_time;
		public String is_cloud;
		public String path;
		public String date;
		public String description;
		public Integer type;
		public Float size;
		public Integer archive_id;
	}

	/**
	 * Same module and action as SettingArchiveInfo and the same fields. It differs only by naming
	 * ResSettingArchiveInfo as parser, which holds a backid and reports the data key.
	 */
	@RequestAttribute(module = "archive", action = "set", parser = ResponseString.ResSettingArchiveInfo.class)
	public static class InsertArchiveInfo extends SettingArchiveInfo {
	}

	/***
	 * 备份文件查询
	 * 
	 * @ClassName GetArchiveInfo
	 */
	@RequestAttribute(module = "archive", action = "query", parser = ResponseString.ResGetArchiveInfo.class)
	public static class GetArchiveInfo extends ReqPackage {

		public int system_uid;
		public String querydate;
		public String querydateend;
	}

	/***
	 * 设置当天备份事件状态
	 * 
	 * @ClassName SettingEventDayInfo
	 */

	@RequestAttribute(module = "event", action = "set")
	public static class SettingEventDayInfo extends ReqPackage {
		public int system_uid;
		public String title;
		public String start_time;
		public String end_time;
		public String date;
		public String remind_datetime;
		public String description;
		public String editdate;
		public String photo_url;
		public String localtion;
		public String audio_url;
		public String video_url;
		public String share_phones;
		public Integer round;
		public Integer has_remind;
		public Integer remind_before;
		public Integer event_id;
		public Integer all_day;
		/**
		 * Boxed, so it is omitted while null; otherwise it goes out as the text true or false.
		 */
		public Boolean is_deleted;
	}

	/**
	 * Its parser, ResInsertEventDayInfo below, adds nothing to ResSettingArchiveInfo, so it reads
	 * the same backid field under the same data key.
	 */
	@RequestAttribute(module = "event", action = "set", parser = ResInsertEventDayInfo.class)
	public static class InsertEventDayInfo extends SettingEventDayInfo {
	}

	public static class ResInsertEventDayInfo extends
			ResponseString.ResSettingArchiveInfo {
	}

	/***
	 * 备份事件查询
	 * 
	 * @ClassName GetEventDayInfo
	 */
	@RequestAttribute(module = "event", action = "query", parser = ResponseString.ResGetEventDayInfo.class)
	public static class GetEventDayInfo extends ReqPackage {

		public int system_uid;
		public String querydate;
		public String querydateend;
	}

	/***
	 * 设置记账接口
	 * 
	 * @ClassName SettingJiZhangInfo
	 */
	@RequestAttribute(module = "account", action = "set")
	public static class SettingJiZhangInfo extends ReqPackage {
		public int system_uid;
		public Double moneyin;
		public Double moneyout;
		public String description;
		public String date;
		public Integer money_id;
		public String username;
		public String editdate;
		public String photo_url;// 照片地址
	}

	/**
	 * Like InsertEventDayInfo, this differs from the plain set request only by a parser that
	 * inherits ResSettingArchiveInfo's backid and data key.
	 */
	@RequestAttribute(module = "account", action = "set", parser = ResSettingJiZhangeInfo.class)
	public static class InsertJiZhangInfo extends SettingJiZhangInfo {
	}

	public static class ResSettingJiZhangeInfo extends
			ResponseString.ResSettingArchiveInfo {
	}

	/***
	 * 记账查询接口
	 * 
	 * @ClassName GetJiZhangInfo
	 */
	@RequestAttribute(module = "account", action = "query", parser = ResponseString.ResGetJiZhangInfo.class)
	public static class GetJiZhangInfo extends ReqPackage {
		public int system_uid;
		public String querydate;
		public String querydateend;
		public String username;
	}

	/**
	 * 获取星座信息
	 * 
	 * @ClassName GetConstellationInfo
	 */
	@RequestAttribute(module = "horoscope", action = "query", parser = ResponseString.ResConstellationInfo.class)
	public static class GetConstellationInfo extends ReqPackage {
		/**
		 * A primitive preset to 1, so the request always carries test=1 in both the query and the
		 * signature even though the class holds nothing else.
		 */
		public int test = 1;
	}

	/**
	 * 获取世界杯信息
	 * 
	 * @ClassName GetWordcupInfo
	 */
	@RequestAttribute(module = "worldcup2014", action = "query", parser = ResponseString.ResWordcupInfo.class)
	public static class GetWordcupInfo extends ReqPackage {
		public int test = 1;
	}

	@RequestAttribute(module = "coupon", action = "getlistbytype", parser = ResponseString.ResCouponList.class)
	public static class GetCouponList extends ReqPackage {
		public int type;
	}

	@RequestAttribute(module = "coupon", action = "gettype", parser = ResponseString.ResCouponCategory.class)
	public static class GetCouponCategory extends ReqPackage {
		/**
		 * Carries the same always-present test=1 parameter as GetConstellationInfo.
		 */
		public int test = 1;
	}

	// 淘宝接口
	/***
	 * 按分类获取商品列表
	 */
	@RequestAttribute(module = "taobao", action = "getlistbytype", parser = ResponseString.ResTBProductList.class)
	public static class GetTBProductList extends ReqPackage {
		public int type;
	}

	/***
	 * 获取分类
	 */
	@RequestAttribute(module = "taobao", action = "gettype", parser = ResponseString.ResTBProductCategory.class)
	public static class GetTBProductCategory extends ReqPackage {
		public int test = 1;
	}

	/***
	 * 获取推荐礼品清单
	 */
	@RequestAttribute(module = "goods", action = "getgoodslist", parser = ResponseString.ResGiftsListInfo.class)
	public static class GetGiftsListInfo extends ReqPackage {
		public int test = 1;
	}

	/**
	 * 获取欢迎界面的视频和图像
	 * 
	 * @ClassName GetSplash
	 */
	@RequestAttribute(module = "welcome", action = "showlist", parser = ResponseString.ResGetSplash.class)
	public static class GetSplash extends ReqPackage {
		public int system_uid;
		public String username;
		public String imei;
		public String channel;
	}

	/***
	 * 获取游戏中心信息
	 * 
	 * @ClassName GetGameInfo
	 */
	@RequestAttribute(module = "game", action = "getgamelist", parser = ResponseString.ResGameInfo.class)
	public static class GetGameInfo extends ReqPackage {
		public int test = 1;
	}

	/***
	 * 获取购物中心信息
	 * 
	 * @ClassName GetShoppingInfo
	 */
	@RequestAttribute(module = "info", action = "getebusinessurl", parser = ResponseString.ResShoppingInfo.class)
	public static class GetShoppingInfo extends ReqPackage {
		public int test = 1;
	}

	/***
	 * 获取节假日信息
	 * 
	 * @ClassName GetHolidayInfo
	 */
	@RequestAttribute(module = "info", action = "getholiday", parser = ResponseString.ResHolidayInfo.class)
	public static class GetHolidayInfo extends ReqPackage {
		/**
		 * Hides ReqPackage.timestamp. getFields returns both public fields, so each one that is
		 * non-null is emitted under the same name timestamp.
		 */
		public String timestamp;
	}

	/***
	 * 获取软件中心列表信息
	 */
	@RequestAttribute(module = "softad", action = "showlist", parser = ResponseString.ResGetAppList.class)
	public static class GetAppList extends ReqPackage {
		public int system_uid;
		public int sdkver;
		public Integer page;
		public Integer pagesize;
	}

	/***
	 * 获取软件中心详情信息
	 */
	@RequestAttribute(module = "softad", action = "showlist", parser = ResponseString.ResGetAppDetail.class)
	public static class GetAppDetail extends GetAppList {
		/**
		 * Uses the same module and action as GetAppList; softid is the added parameter, and a
		 * different parser class is named for the reply.
		 */
		public Integer softid;
	}

	/***
	 * 获取课程
	 */
	@RequestAttribute(module = "courses", action = "showlist", parser = ResponseString.ResGetSubjectTable.class)
	public static class GetSubjectTable extends ReqPackage {
		public int system_uid;
		public String username;
	}

	/***
	 * 修改课程
	 */
	@RequestAttribute(module = "courses", action = "mod")
	public static class UpdateSubjectTable extends ReqPackage {
		public int system_uid;
		public String username;
		/**
		 * Boxed ids stay out of the request while null. InsertSubjectTable reuses this class
		 * unchanged, with the same mod action.
		 */
		public Integer coursesid;
		public Integer classesid;
		public String coursesname;
		public String teacher;
		public Integer weekday;
		public String begintime;
		public String endtime;
		public Integer period;
	}

	/***
	 * 添加课程
	 */
	@RequestAttribute(module = "courses", action = "mod")
	public static class InsertSubjectTable extends UpdateSubjectTable {
	}

	/***
	 * 删除课程
	 */
	@RequestAttribute(module = "courses", action = "del")
	public static class DeleteSubjectTable extends ReqPackage {
		public int system_uid;
		public String username;
		public int coursesid;
	}

	/***
	 * 删除记录
	 */
	@RequestAttribute(module = "delrecord", action = "dodel")
	public static class DeleteMoneyEvent extends ReqPackage {
		public String delid;
		public int system_uid;
		public int deltype;
	}

	/**
	 * 测试代码函数
	 */
	public static void printSampleLogin() {
		// Constructing this LoginUser also clears the global session state as a side effect of its
		// constructor.
		RequestString.LoginUser lu = new RequestString.LoginUser();

		lu.appid = "12346578";
		lu.system_uid = 123456;
		lu.loginfrom = 0;
		lu.loginfromsc = "192.168.1.7";
		lu.timestamp = "1234567890123";
		lu.username = "demo_user";
		lu.userpwd = "*********";
		// Prints the query form first, then the multipart entity built from the same object.
		System.out.println(RequestString.builder(lu));
		System.out.println(RequestString.builEntity(lu));
	}

	/***
	 * 根据请求对象创建Get请求字符串
	 * 
	 * @param pkg
	 *            请求对象
	 * @return
	 */
	@Deprecated
	public static String builder(ReqPackage pkg) {
		// Stays empty when the class has no annotations, so an unannotated package yields an empty
		// string.
		String vReqStr = "";
		Annotation annotations[] = pkg.getClass().getAnnotations();
		if (annotations != null && annotations.length > 0) {
			@SuppressWarnings("rawtypes")
			RequestAttribute ra = (RequestAttribute) annotations[0];
			String global = ra.global();
			String module = ra.module();
			String action = ra.action();
			// 预设值
			String sign = global + module + action;
			// The signature text starts as global, module and action joined with no separators.
			// For LoginUser that is the global value followed by userlogin, and each emitted value
			// is then appended.
			vReqStr = "g=" + global + "&m=" + module + "&a=" + action + "&";
			// 处理其他参数
			Field fieldlist[] = pkg.getClass().getFields();
			// getFields covers public fields of the class and its superclasses, including
			// ReqPackage's, in an order Java leaves unspecified. Query and signature use that same
			// order, so they match each other. If username then userpwd came first, the signed
			// text would continue with their values back to back.
			for (int i = 0; i < fieldlist.length; i++) {
				Field f = fieldlist[i];
				try {
					String name = f.getName();
					Object value = f.get(pkg);
					if ("sign".equals(name)) {
						continue;
					}
					// Null references are omitted from both query and signature. Primitives are
					// boxed by get and always pass, so an unset int goes out as 0.
					if (value == null) {
						continue;
					}
					vReqStr += name;
					vReqStr += "=";
					vReqStr += value;
					vReqStr += "&";
					sign += value;
				} catch (IllegalArgumentException e) {
					// An access failure only drops that field; the loop goes on with the rest.
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}

			// MD5 covers the routing text, every emitted value and a fixed suffix string. Each
			// field already ended with an ampersand, so sign closes the query with no trailing
			// separator.
			sign = MD5.builder(sign + "SIGN_SALT_PLACEHOLDER");
			vReqStr += "sign=";
			vReqStr += sign;
		}
		return vReqStr;
	}

	/***
	 * 根据请求对象创建POST请求字符串
	 * 
	 * @param pkg
	 *            请求对象
	 * @return
	 */
	@Deprecated
	public static MultipartEntity builEntity(ReqPackage pkg) {
		// Follows builder's rules but produces one part per parameter: g, m and a first, then
		// non-null fields as text, then sign; without an annotation the entity is returned empty.
		MultipartEntity vRp = new MultipartEntity();
		Annotation annotations[] = pkg.getClass().getAnnotations();
		if (annotations != null && annotations.length > 0) {
			@SuppressWarnings("rawtypes")
			RequestAttribute ra = (RequestAttribute) annotations[0];
			String global = ra.global();
			String module = ra.module();
			String action = ra.action();
			// 预设值
			String sign = global + module + action;
			vRp.addPart("g", global);
			vRp.addPart("m", module);
			vRp.addPart("a", action);
			// 处理其他参数
			Field fieldlist[] = pkg.getClass().getFields();
			for (int i = 0; i < fieldlist.length; i++) {
				Field f = fieldlist[i];

				try {
					String name = f.getName();
					Object value = f.get(pkg);
					if ("sign".equals(name)) {
						continue;
					}
					if (value == null) {
						continue;
					}
					// The same object is given as toString text to the part and appended to sign,
					// so the part and the signed text hold the same characters.
					vRp.addPart(name, value.toString());
					sign += value;
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}

			}

			// Uses the same suffix and hash as builder.
			sign = MD5.builder(sign + "SIGN_SALT_PLACEHOLDER");
			vRp.addPart("sign", sign);
		}
		return vRp;
	}

	/***
	 * 根据请求对象创建POST JSON数组 请求字符串
	 * 
	 * @param pkgs
	 *            请求对象
	 * @return
	 */
	public static MultipartEntity buildJsonEntity(ReqPackage... pkgs) {
		MultipartEntity vRp = new MultipartEntity();
		// A null varargs array leaves the entity with no data, sign or sid parts. An empty array
		// still sends data as [] with its signature.
		if (pkgs != null) {
			JSONArray vArray = new JSONArray();
			// Each element must be non-null because getClass is called on it. Unannotated packages
			// are skipped silently.
			for (ReqPackage pkg : pkgs) {
				Annotation annotations[] = pkg.getClass().getAnnotations();
				if (annotations != null && annotations.length > 0) {
					@SuppressWarnings("rawtypes")
					RequestAttribute ra = (RequestAttribute) annotations[0];
					String global = ra.global();
					String module = ra.module();
					String action = ra.action();
					// 处理其他参数
					JSONObject vJObj;
					try {
						// The package's own JSON is the base, and put then adds or replaces the g,
						// m and a keys. On a JSONException the package is left out of the array
						// and the rest continue.
						vJObj = new JSONObject(ObjectToJson.toJson(pkg, true));
						vJObj.put("g", global);
						vJObj.put("m", module);
						vJObj.put("a", action);
						vArray.put(vJObj);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			String data = vArray.toString();
			// Computed once over the exact data text that is sent, plus the fixed suffix, rather
			// than over individual field values.
			String sign = MD5.builder(data + "SIGN_SALT_PLACEHOLDER");
			vRp.addPart("data", data);
			vRp.addPart("sign", sign);
			// Adds sid only while a session id is set. A LoginUser constructed earlier has nulled
			// it, so a login batch goes out without one.
			if (GlobalConfig.Session_Id != null) {
				vRp.addPart("sid", GlobalConfig.Session_Id);
			}
		}
		return vRp;
	}
}
