/*
 * Holds the classes that the request annotations name as parsers, plus ResCode. Each extends
 * ResPackage, whose fillInTheMySelf copies values from a JSONObject into every public field whose
 * name matches a key; each subclass overrides getBlockName with a fixed key string. Field names
 * therefore must equal the JSON keys exactly, and each field's type decides which typed getter
 * reads it.
 */
package com.briveno.calendar.protocol;

import java.io.Serializable;
import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseString {
	public static class ResCode {
		public int resultcode;
		public String resultdesc;
		public Object pkg;
	}

	/***
	 * 响应包基类
	 * 
	 * @ClassName ResPackage
	 */
	public static class ResPackage {

		/***
		 * 用JSON对象填充本对象的公有字段
		 * 
		 * @param jSession
		 */
		public void fillInTheMySelf(JSONObject jSession) {
			// getFields includes inherited public fields, so a subclass such as ResGetAppDetail is
			// filled with its parent's fields as well.
			Field[] fieldlist = this.getClass().getFields();
			for (int i = 0; i < fieldlist.length; i++) {

				Field f = fieldlist[i];
				String name = f.getName();
				// Each field has its own try. A missing or mistyped key only leaves that field at
				// its current value and prints a trace, and filling moves on to the next field.
				try {
					// Typed getters throw JSONException when the key is absent, null or not
					// convertible. float is read as a double and narrowed, so 12.5 becomes 12.5f.
					if (f.getType() == int.class) {
						f.setInt(this, jSession.getInt(name));
					} else if (f.getType() == double.class) {
						f.setDouble(this, jSession.getDouble(name));
					} else if (f.getType() == float.class) {
						f.setFloat(this, (float) jSession.getDouble(name));
					} else if (f.getType() == long.class) {
						f.setLong(this, jSession.getLong(name));
					} else if (f.getType() == boolean.class) {
						f.setBoolean(this, jSession.getBoolean(name));
					} else {
						// Boxed, String and other reference fields take the raw value, and get
						// throws for a missing key, which is caught below.
						Object vObj = jSession.get(name);

						// JSONObject.NULL prints as null, so a JSON null sets the field to null,
						// and a string value that is literally null is nulled the same way. For
						// example, {"sid":null} leaves ResLoginUserInfo.sid null.
						if (vObj != null && vObj.toString().equals("null")) {
							f.set(this, null);
						} else {
							// A value that does not fit the field type, such as a number into a
							// String field, raises here and is printed, leaving the field
							// unchanged.
							try {
								f.set(this, vObj);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Base returns null, and every subclass shown overrides it with a fixed key. Several share
		 * one key: the login, user-detail and register responses all return userinfo.
		 */
		public String getBlockName() {
			return null;
		}
	}

	/***
	 * 登录成功时返回数据
	 * 
	 * @ClassName ResLoginUserInfo
	 */
	public static class ResLoginUserInfo extends ResPackage {
		public int system_uid;
		/**
		 * Boxed, so a JSON null clears it, whereas the int system_uid makes getInt throw on null
		 * and keeps its old value.
		 */
		public Integer sidtime;
		public String sid;

		@Override
		public String getBlockName() {
			return "userinfo";
		}

	}

	/***
	 * 获取用户信息
	 * 
	 * @ClassName ResGetUserInfo
	 */
	public static class ResGetUserInfo extends ResPackage {
		public int system_uid;
		public String nickname;
		public int sex;
		public String introduction;
		public String headimage;
		public String email;
		public String mobile;
		public String province;
		public String region;
		public String city;
		public String username;
		public int verified;
		public int userstate;

		@Override
		public String getBlockName() {
			return "userinfo";
		}
	}

	/***
	 * 创建用户成功时返回数据
	 * 
	 * @ClassName ResRegisterUserInfo
	 */
	public static class ResRegisterUserInfo extends ResPackage {
		public Integer system_uid;
		public String username;
		public String media_uid;

		@Override
		public String getBlockName() {
			return "userinfo";
		}

	}

	/***
	 * 设置文件备份返回信息
	 * 
	 * @ClassName ResSettingArchiveInfo
	 */
	public static class ResSettingArchiveInfo extends ResPackage {
		/**
		 * The one field read back from set calls. ResInsertEventDayInfo and ResSettingJiZhangeInfo
		 * in RequestString inherit it together with the data key.
		 */
		public int backid;

		@Override
		public String getBlockName() {
			return "data";
		}
	}

	/***
	 * 查询已访备份文件属性返回
	 * 
	 * @ClassName ResGetArchiveInfo
	 */
	public static class ResGetArchiveInfo extends ResPackage {
		public int backid;
		public int archive_num;
		public String create_time;
		public String is_cloud_backup;
		public String path;
		public String date;
		public String description;
		public float size;
		public int type;

		@Override
		public String getBlockName() {
			return "archive";
		}
	}

	/***
	 * 备份事件
	 * 
	 * @ClassName ResGetEventDayInfo
	 */
	public static class ResGetEventDayInfo extends ResPackage {
		public int backid;
		public int all_day;
		public String date;
		public String editdate;
		public String start_time;
		public String end_time;
		public String location;
		public String audio_url;
		public String video_url;
		public String share_phones;
		public int round;
		public String title;
		public int has_remind;
		public int remind_before;
		public String remind_datetime;
		public String description;
		public String photo_url;
		public String is_deleted;

		@Override
		public String getBlockName() {
			return "event";
		}
	}

	/***
	 * 记账
	 * 
	 * @ClassName ResGetJiZhangInfo
	 */
	public static class ResGetJiZhangInfo extends ResPackage {
		public int backid;
		public float moneyin;
		public float moneyout;
		public String description;
		public String date;
		public String editdate;
		public String photo_url;
		public int is_photo_sync;

		@Override
		public String getBlockName() {
			return "balance";
		}

	}

	/**
	 * Declares no public fields, so fillInTheMySelf sets nothing on it; only its key string
	 * distinguishes it.
	 */
	public static class ResConstellationInfo extends ResPackage implements
			Serializable {

		@Override
		public String getBlockName() {
			return "horoscope";
		}

	}

	public static class ResCouponList extends ResPackage implements
			Serializable {
		public String original_price;
		public String coupons_region;
		public String size;
		public String usedates;
		public String update_time;
		public String name;
		public String price;
		public String usedatee;
		public String coupons_decription;
		public String picurl;

		@Override
		public String getBlockName() {
			return "couponlist";
		}

	}

	public static class ResCouponCategory extends ResPackage implements
			Serializable {
		public int id;
		public String name;
		public String picurl;

		@Override
		public String getBlockName() {
			return "coupontype";
		}

	}

	public static class ResWordcupInfo extends ResPackage implements
			Serializable {
		public int match_id;
		public String date;
		public String time;
		public int type;
		public String group_id;
		public int knockout_level;
		public String teamA;
		public String teamB;
		public String location;
		public String score;

		/**
		 * These accessors wrap the same public fields that fillInTheMySelf writes directly through
		 * reflection; filling does not go through them.
		 */
		public int getMatch_id() {
			return match_id;
		}

		public void setMatch_id(int match_id) {
			this.match_id = match_id;
		}

		public String getDate() {
			return date;
		}

		public void setDate(String date) {
			this.date = date;
		}

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public String getGroup_id() {
			return group_id;
		}

		public void setGroup_id(String group_id) {
			this.group_id = group_id;
		}

		public int getKnockout_level() {
			return knockout_level;
		}

		public void setKnockout_level(int knockout_level) {
			this.knockout_level = knockout_level;
		}

		public String getTeamA() {
			return teamA;
		}

		public void setTeamA(String teamA) {
			this.teamA = teamA;
		}

		public String getTeamB() {
			return teamB;
		}

		public void setTeamB(String teamB) {
			this.teamB = teamB;
		}

		public String getLocation() {
			return location;
		}

		public void setLocation(String location) {
			this.location = location;
		}

		public String getScore() {
			return score;
		}

		public void setScore(String score) {
			this.score = score;
		}

		@Override
		public String getBlockName() {
			return "matches";
		}

	}

	public static class ResGetSplash extends ResPackage {
		public String picurl;
		public int picsize;
		/**
		 * usedates and usedatee are long primitives read with getLong, so a missing or non-numeric
		 * key leaves them at 0.
		 */
		public long usedates;
		public long usedatee;

		@Override
		public String getBlockName() {
			return "welcomelist";
		}
	}

	public static class ResGameInfo extends ResPackage implements Serializable {

		public String name;
		public int type;
		public String url;
		public String pic;
		public String description;

		@Override
		public String getBlockName() {
			return "gamelist";
		}
	}

	/**
	 * Has no fields either; filling it changes nothing, and only ebusinessurl is returned.
	 */
	public static class ResShoppingInfo extends ResPackage implements
			Serializable {

		@Override
		public String getBlockName() {
			return "ebusinessurl";
		}

	}

	public static class ResHolidayInfo extends ResPackage implements
			Serializable {
		public String name;
		public int type;
		public String date;
		public String pic_small;
		public String pic_big;
		public String description;

		@Override
		public String getBlockName() {
			return "holidaylist";
		}

	}

	public static class ResTBProductList extends ResPackage {
		public String user_title;// 描述
		public String base_price;// 原价
		public String free_price;// 促销价
		public String url;// 网址
		public String picurl;// 图片地址

		@Override
		public String getBlockName() {
			return "taobaolist";
		}
	}

	public static class ResTBProductCategory extends ResPackage {
		public int id;
		public String name;
		public String picurl;

		@Override
		public String getBlockName() {
			return "taobaotype";
		}
	}

	public static class ResGetAppList extends ResPackage {
		public Integer softid;
		public double price;
		public String softname;
		public String softicon;
		public String versioncode;
		public String version;
		public String softshortdesc;
		public String provider_name;
		public String installfile;
		public String screenshot1;
		public String screenshot2;
		public String screenshot3;
		public String packagename;
		public String filesize;

		@Override
		public String getBlockName() {
			return "softads";
		}
	}

	public static class ResGetAppDetail extends ResGetAppList {
		public String appscreenshot;
		/**
		 * softshortdesc and version hide the inherited fields of the same names. getFields lists
		 * both copies, so each is filled from the same key.
		 */
		public String softshortdesc;
		public String version;

		@Override
		public String getBlockName() {
			return "softad";
		}
	}

	/***
	 * 课程
	 * 
	 * @ClassName ResGetSubjectTable
	 */
	public static class ResGetSubjectTable extends ResPackage {
		public int period;
		public String begintime;
		public String teacher;
		public int classsid;
		public int coursesid;
		public String endtime;
		public int updateduser;
		public int weekday;
		public long updatetime;
		public String coursesname;
		public String decription;

		@Override
		public String getBlockName() {
			return "courses";
		}
	}

	/***
	 * 推荐礼品清单
	 * 
	 * @ClassName ResGiftsListInfo
	 */
	public static class ResGiftsListInfo extends ResPackage {
		public String id;
		public String description;
		public String discount;
		public String goods_name;
		public String keyword1;
		public String keyword2;
		public String keyword3;
		public String goods_url;
		public String like;
		public String goods_source;
		public String origin_price;
		public String picture_url;
		public String picture_url2;
		public String price;
		public String update_date;

		@Override
		public String getBlockName() {
			return "goods";
		}
	}

	public static class ResGetPluginInfo extends ResPackage {
		/**
		 * pluginid and enable are ints, so an absent or null key leaves them at 0 from
		 * construction.
		 */
		public int pluginid;
		public String plugintitle;
		public String plugindescription;
		public int enable;

		@Override
		public String getBlockName() {
			return "plugin";
		}
	}
}
