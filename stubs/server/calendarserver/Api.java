/*
 * Part of the stand-in for the app's own server (see CalendarServer): the app's protocol. The form
 * part data is a JSON array of packages {g, m, a, fields...} whose values are all strings; sign must be
 * MD5(data + the salt RequestString signs with); sid names the session. The answer is a JSON array with
 * one {resultcode, resultdesc, <block>} per package, in order, shaped as ResponseString's classes read
 * them. Users, sessions and the archive/event/account rows are kept in memory; the rest is answered
 * from the data file. Codes are those of BrivenoCode.
 */
package calendarserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * One Api instance keeps all server state in memory, and every request goes through the
 * synchronized answer method, so packages from different requests never run at the same time.
 * answer checks the signature, and handle dispatches each package by m/a. Calls that need an
 * account first pass sessionUser and then go through userCall. Rows for the three user kinds share
 * one backid counter and one list per kind.
 */
final class Api {

	/** The salt RequestString.buildJsonEntity appends to data before taking the MD5. */
	static final String SIGN_SALT = "SIGN_SALT_PLACEHOLDER";
	/** Minutes a session lives after its last use (sent to the app as sidtime). */
	static final int SESSION_MINUTES = 30;

	/**
	 * Every answer entry carries resultcode and resultdesc. Success entries use OK (0) and add one
	 * named block beside them.
	 */
	static final int OK = 0, SIGN_ERROR = 1002, PARAM_ERROR = 1003, NOT_FOUND_USER = 1201, PWD_ERROR = 1202,
			EXIST_USER = 1205, PWD_LENGTH_ERROR = 1207, TEL_FORMAT_ERROR = 1208, EMAIL_FORMAT_ERROR = 1209,
			DATE_FORMAT_ERROR = 1215, NO_RESULT = 1217, LOGIN_NEED = 1218, SESSION_TIME_OUT = 1219;

	private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	/**
	 * Eleven or more digits and nothing else: "13800000000" matches, while a ten-digit number does
	 * not.
	 */
	private static final Pattern PHONE = Pattern.compile("\\d{11,}");
	/**
	 * Exactly eight digits with no calendar check, so "20141399" is accepted as a date.
	 */
	private static final Pattern DAY = Pattern.compile("\\d{8}");
	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 ms.
	 */
	private static final long DAY_MS = 24L * 60 * 60 * 1000;

	// the rows kept per kind: {name in the answer, name in the request, STR | INT | NUM}
	private static final String[][] ARCHIVE_FIELDS = { { "archive_num", "archive_num", "INT" }, { "type", "type", "INT" },
			{ "size", "size", "NUM" }, { "create_time", "create_time", "STR" }, { "is_cloud_backup", "is_cloud", "STR" },
			{ "path", "path", "STR" }, { "date", "date", "STR" }, { "description", "description", "STR" } };
	/**
	 * The first name is the key in the answer and the second is the key read from the package.
	 * They differ for location, which is read from "localtion". Because rows use a LinkedHashMap,
	 * the table order is also the field order in the answer.
	 */
	private static final String[][] EVENT_FIELDS = { { "title", "title", "STR" }, { "start_time", "start_time", "STR" },
			{ "end_time", "end_time", "STR" }, { "date", "date", "STR" }, { "remind_datetime", "remind_datetime", "STR" },
			{ "description", "description", "STR" }, { "editdate", "editdate", "STR" }, { "photo_url", "photo_url", "STR" },
			{ "location", "localtion", "STR" }, { "audio_url", "audio_url", "STR" }, { "video_url", "video_url", "STR" },
			{ "share_phones", "share_phones", "STR" }, { "round", "round", "INT" }, { "has_remind", "has_remind", "INT" },
			{ "remind_before", "remind_before", "INT" }, { "all_day", "all_day", "INT" }, { "is_deleted", "is_deleted", "STR" } };
	private static final String[][] ACCOUNT_FIELDS = { { "moneyin", "moneyin", "NUM" }, { "moneyout", "moneyout", "NUM" },
			{ "description", "description", "STR" }, { "date", "date", "STR" }, { "editdate", "editdate", "STR" },
			{ "photo_url", "photo_url", "STR" } };

	/**
	 * Keyed by username, which never changes. At register, email or mobile is filled from the
	 * username when it has that shape.
	 */
	private static final class User {
		final int uid;
		final String username;
		String password;
		String email = "", mobile = "", nickname = "", introduction = "", province = "", region = "", city = "";
		int sex;

		User(int uid, String username, String password) {
			this.uid = uid;
			this.username = username;
			this.password = password;
		}
	}

	/**
	 * lastUse is reset on each authenticated call, so a session lapses only after SESSION_MINUTES
	 * without use.
	 */
	private static final class Session {
		final int uid;
		long lastUse;

		Session(int uid, long lastUse) {
			this.uid = uid;
			this.lastUse = lastUse;
		}
	}

	/** One row a user set: the server's id, its owner and its fields as answered. */
	private static final class Row {
		final int backid;
		final int uid;
		final Map<String, Object> fields = new LinkedHashMap<String, Object>();

		Row(int backid, int uid) {
			this.backid = backid;
			this.uid = uid;
		}
	}

	private final Map<String, Object> mData;
	private final Map<String, User> mUsersByName = new HashMap<String, User>();
	private final Map<Integer, User> mUsersById = new HashMap<Integer, User>();
	private final Map<String, Session> mSessions = new HashMap<String, Session>();
	/**
	 * The constructor puts the three keys archive, event and account, and setRow, query and delete
	 * rely on get returning a list for them.
	 */
	private final Map<String, List<Row>> mRows = new HashMap<String, List<Row>>();
	/**
	 * Accounts are numbered from 10001. backid comes from one counter for all three kinds, so no
	 * two rows of any kind share an id.
	 */
	private int mNextUid = 10001;
	private int mNextBackid = 1;

	Api(Map<String, Object> data) {
		mData = data;
		mRows.put("archive", new ArrayList<Row>());
		mRows.put("event", new ArrayList<Row>());
		mRows.put("account", new ArrayList<Row>());
	}

	/** The answer to one request: a list with one entry per package. */
	synchronized List<Object> answer(String data, String sign, String sid) {
		// Exactly one entry is answered per package. The one exception is data that is not a JSON
		// array, which gets a single error entry.
		List<Object> vAnswer = new ArrayList<Object>();
		Object vPkgs = null;
		try {
			vPkgs = data == null ? null : Json.parse(data);
		} catch (IllegalArgumentException e) {
			// not JSON: answered below
		}
		if (!(vPkgs instanceof List)) {
			vAnswer.add(entry(PARAM_ERROR, "参数错误：data 应为请求包的 JSON 数组"));
			return vAnswer;
		}
		// The MD5 is taken over the raw data string, before parsing. Hex case is ignored. When the
		// check fails, every package still gets its own 1002 entry, so the answer length matches
		// the request.
		boolean vSigned = sign != null && sign.equalsIgnoreCase(md5(data + SIGN_SALT));
		// Held in a one-element array so login can replace it. A request of [login, showdetail]
		// therefore works with no sid sent.
		String[] vSid = { sid }; // a login in this request opens the session for the packages after it
		for (Object vPkg : (List<?>) vPkgs) {
			if (!vSigned) {
				vAnswer.add(entry(SIGN_ERROR, "签名验证失败"));
			} else if (!(vPkg instanceof Map)) {
				vAnswer.add(entry(PARAM_ERROR, "参数错误：请求包应为 JSON 对象"));
			} else {
				@SuppressWarnings("unchecked")
				Map<String, Object> p = (Map<String, Object>) vPkg;
				vAnswer.add(handle(p, vSid));
			}
		}
		return vAnswer;
	}

	private Map<String, Object> handle(Map<String, Object> p, String[] sid) {
		// A package missing m or a yields "null/…" and falls to the unknown-call branch.
		String vCall = str(p, "m") + "/" + str(p, "a");
		switch (vCall) {
		case "user/register":
			return register(p);
		case "user/login":
			return login(p, sid);
		case "user/showdetail":
		case "user/modpwd":
		case "user/setuserinfo":
		case "archive/set":
		case "archive/query":
		case "event/set":
		case "event/query":
		case "account/set":
		case "account/query":
		case "delrecord/dodel": {
			// Returns either the User or a ready error entry, which is passed back unchanged.
			Object vUser = sessionUser(p, sid[0]);
			if (!(vUser instanceof User)) {
				@SuppressWarnings("unchecked")
				Map<String, Object> vError = (Map<String, Object>) vUser;
				return vError;
			}
			return userCall(vCall, p, (User) vUser);
		}
		case "welcome/showlist":
			return welcome();
		case "info/getholiday":
			return holidays();
		case "info/getebusinessurl":
			return ok("ebusinessurl", mData.get("ebusinessurl"));
		case "worldcup2014/query":
			return ok("matches", mData.get("matches"));
		case "horoscope/query":
			return horoscope();
		case "coupon/gettype":
			return ok("coupontype", mData.get("coupontypes"));
		case "coupon/getlistbytype":
			return coupons(p);
		case "taobao/gettype":
			return ok("taobaotype", mData.get("taobaotypes"));
		case "taobao/getlistbytype":
			return byType(p, "taobao", "taobaolist");
		case "goods/getgoodslist":
			return ok("goods", mData.get("goods"));
		case "game/getgamelist":
			return ok("gamelist", mData.get("games"));
		case "softad/showlist":
			return softads(p);
		default:
			return entry(PARAM_ERROR, "参数错误：未知的接口 " + vCall);
		}
	}

	private Map<String, Object> userCall(String call, Map<String, Object> p, User u) {
		switch (call) {
		case "user/showdetail":
			return showDetail(u);
		case "user/modpwd":
			return modPwd(p, u);
		case "user/setuserinfo":
			return setUserInfo(p, u);
		case "archive/set":
			return setRow("archive", ARCHIVE_FIELDS, "archive_id", p, u);
		case "archive/query":
			return query("archive", "archive", p, u);
		case "event/set":
			return setRow("event", EVENT_FIELDS, "event_id", p, u);
		case "event/query":
			return query("event", "event", p, u);
		case "account/set":
			return setRow("account", ACCOUNT_FIELDS, "money_id", p, u);
		case "account/query":
			return query("account", "balance", p, u);
		default: // delrecord/dodel
			return delete(p, u);
		}
	}

	// ---- users and sessions

	private Map<String, Object> register(Map<String, Object> p) {
		// The username is trimmed but the password is not, so spaces count toward its length.
		String vName = trim(str(p, "username"));
		String vPwd = str(p, "userpwd");
		if (vName.isEmpty() || vPwd == null) {
			return entry(PARAM_ERROR, "参数错误：缺少用户名或密码");
		}
		// Lengths 6 to 16 inclusive are accepted.
		if (vPwd.length() < 6 || vPwd.length() > 16) {
			return entry(PWD_LENGTH_ERROR, "密码长度应为6-16位");
		}
		// regtype 1 requires an email shape and 2 a phone shape. Any other or missing regtype
		// skips both checks.
		Integer vType = intOf(p, "regtype");
		if (vType != null && vType == 1 && !EMAIL.matcher(vName).matches()) {
			return entry(EMAIL_FORMAT_ERROR, "邮箱格式错误");
		}
		if (vType != null && vType == 2 && !PHONE.matcher(vName).matches()) {
			return entry(TEL_FORMAT_ERROR, "手机号格式错误");
		}
		if (mUsersByName.containsKey(vName)) {
			return entry(EXIST_USER, "用户已存在");
		}
		User u = new User(mNextUid++, vName, vPwd);
		// This is decided by the name's shape alone, whatever regtype said.
		if (EMAIL.matcher(vName).matches()) {
			u.email = vName;
		} else if (PHONE.matcher(vName).matches()) {
			u.mobile = vName;
		}
		mUsersByName.put(vName, u);
		mUsersById.put(u.uid, u);
		Map<String, Object> vInfo = new LinkedHashMap<String, Object>();
		vInfo.put("system_uid", u.uid);
		vInfo.put("username", u.username);
		return ok("userinfo", vInfo);
	}

	private Map<String, Object> login(Map<String, Object> p, String[] sid) {
		// Each successful login opens a new session and leaves the user's older sessions alive.
		User u = mUsersByName.get(trim(str(p, "username")));
		if (u == null) {
			return entry(NOT_FOUND_USER, "用户不存在");
		}
		if (!u.password.equals(str(p, "userpwd"))) {
			return entry(PWD_ERROR, "密码错误");
		}
		// A random UUID without dashes gives 32 hex characters.
		String vSid = UUID.randomUUID().toString().replace("-", "");
		mSessions.put(vSid, new Session(u.uid, System.currentTimeMillis()));
		sid[0] = vSid;
		Map<String, Object> vInfo = new LinkedHashMap<String, Object>();
		vInfo.put("system_uid", u.uid);
		vInfo.put("sid", vSid);
		vInfo.put("sidtime", SESSION_MINUTES);
		return ok("userinfo", vInfo);
	}

	/** The user of a live session sid, or the error entry: 1218 without a session, 1219 when it ran out. */
	private Object sessionUser(Map<String, Object> p, String sid) {
		// Order of checks: with no sid the answer is 1218; with an unknown or lapsed sid it is
		// 1219, and a lapsed sid is also dropped.
		if (sid == null || sid.isEmpty()) {
			return entry(LOGIN_NEED, "请先登录");
		}
		long vNow = System.currentTimeMillis();
		Session s = mSessions.get(sid);
		// 30 × 60000 = 1,800,000 ms. A session used at minute 0 and again at minute 29 stays live
		// until minute 59.
		if (s == null || vNow - s.lastUse > SESSION_MINUTES * 60000L) {
			mSessions.remove(sid);
			return entry(SESSION_TIME_OUT, "登录已超时，请重新登录");
		}
		s.lastUse = vNow;
		// A system_uid that is absent or 0 skips this check. A different uid answers 1218, though
		// lastUse has already been refreshed above.
		Integer vUid = intOf(p, "system_uid");
		if (vUid != null && vUid != 0 && vUid != s.uid) {
			return entry(LOGIN_NEED, "请先登录该账号");
		}
		return mUsersById.get(s.uid);
	}

	private Map<String, Object> showDetail(User u) {
		Map<String, Object> vInfo = new LinkedHashMap<String, Object>();
		vInfo.put("system_uid", u.uid);
		vInfo.put("username", u.username);
		vInfo.put("nickname", u.nickname);
		vInfo.put("sex", u.sex);
		vInfo.put("introduction", u.introduction);
		vInfo.put("headimage", "");
		vInfo.put("email", u.email);
		vInfo.put("mobile", u.mobile);
		vInfo.put("province", u.province);
		vInfo.put("region", u.region);
		vInfo.put("city", u.city);
		vInfo.put("verified", 0);
		vInfo.put("userstate", 0);
		return ok("userinfo", vInfo);
	}

	private Map<String, Object> modPwd(Map<String, Object> p, User u) {
		// The old password is checked before the new one's length, so a wrong old password answers
		// 1202 even when the new one is too short.
		if (!u.password.equals(str(p, "oldpwd"))) {
			return entry(PWD_ERROR, "原密码错误");
		}
		String vNew = str(p, "newpwd");
		if (vNew == null || vNew.length() < 6 || vNew.length() > 16) {
			return entry(PWD_LENGTH_ERROR, "密码长度应为6-16位");
		}
		u.password = vNew;
		return entry(OK, "成功");
	}

	private Map<String, Object> setUserInfo(Map<String, Object> p, User u) {
		String vEmail = str(p, "email");
		if (vEmail != null && !vEmail.trim().isEmpty() && !EMAIL.matcher(vEmail.trim()).matches()) {
			return entry(EMAIL_FORMAT_ERROR, "邮箱格式错误");
		}
		String vMobile = str(p, "mobile_num");
		// the app sends the digits of what was typed, "0" when there are none
		if (vMobile != null && !vMobile.trim().isEmpty() && !"0".equals(vMobile.trim())
				&& !vMobile.trim().matches("\\d+")) {
			return entry(TEL_FORMAT_ERROR, "手机号格式错误");
		}
		// Both email and mobile are validated before either is stored, so one bad value leaves
		// both unchanged. An empty value clears the field.
		if (vEmail != null) {
			u.email = vEmail.trim();
		}
		if (vMobile != null) {
			u.mobile = "0".equals(vMobile.trim()) ? "" : vMobile.trim();
		}
		// Only an integral value changes sex; text such as "1.5" or "x" is ignored.
		Integer vSex = intOf(p, "sex");
		if (vSex != null) {
			u.sex = vSex;
		}
		// An absent key keeps the old value, while an empty string clears it.
		u.nickname = orKeep(str(p, "nickname"), u.nickname);
		u.introduction = orKeep(str(p, "introduction"), u.introduction);
		u.province = orKeep(str(p, "province"), u.province);
		u.region = orKeep(str(p, "region"), u.region);
		u.city = orKeep(str(p, "city"), u.city);
		return entry(OK, "成功");
	}

	// ---- archive, event and account rows

	/** Inserts a row (no id, answers its new backid) or updates the user's row with that id. */
	private Map<String, Object> setRow(String kind, String[][] fields, String idKey, Map<String, Object> p, User u) {
		// A positive id updates that row, but only when it belongs to this user; otherwise the
		// answer is 1217. An id that is absent, 0 or negative inserts a new row.
		Integer vId = intOf(p, idKey);
		Row vRow = null;
		if (vId != null && vId > 0) {
			for (Row r : mRows.get(kind)) {
				if (r.backid == vId && r.uid == u.uid) {
					vRow = r;
				}
			}
			if (vRow == null) {
				return entry(NO_RESULT, "没有这条记录");
			}
			// An update replaces the whole row, so fields missing from the package are dropped
			// rather than kept.
			vRow.fields.clear();
		} else {
			vRow = new Row(mNextBackid++, u.uid);
			mRows.get(kind).add(vRow);
		}
		for (String[] f : fields) {
			String vValue = str(p, f[1]);
			if (vValue == null) {
				continue;
			}
			if ("STR".equals(f[2])) {
				vRow.fields.put(f[0], vValue);
			} else if ("INT".equals(f[2]) && intOf(p, f[1]) != null) {
				vRow.fields.put(f[0], intOf(p, f[1]));
			} else if ("NUM".equals(f[2]) && numOf(p, f[1]) != null) {
				vRow.fields.put(f[0], numOf(p, f[1]));
			}
		}
		Map<String, Object> vData = new LinkedHashMap<String, Object>();
		vData.put("backid", vRow.backid);
		return ok("data", vData);
	}

	/** The user's rows whose date (its yyyyMMdd) lies in querydate..querydateend. */
	private Map<String, Object> query(String kind, String block, Map<String, Object> p, User u) {
		// An empty bound leaves that side open. When both are empty, all of the user's rows are
		// answered, including those without a usable date.
		String vFrom = trim(str(p, "querydate"));
		String vTo = trim(str(p, "querydateend"));
		if ((!vFrom.isEmpty() && !DAY.matcher(vFrom).matches()) || (!vTo.isEmpty() && !DAY.matcher(vTo).matches())) {
			return entry(DATE_FORMAT_ERROR, "日期格式错误，应为yyyyMMdd");
		}
		List<Object> vList = new ArrayList<Object>();
		for (Row r : mRows.get(kind)) {
			if (r.uid != u.uid) {
				continue;
			}
			String vDay = day(r.fields.get("date"));
			if ((!vFrom.isEmpty() || !vTo.isEmpty()) && vDay == null) {
				continue;
			}
			// Plain string comparison works because both sides are eight digits. Example: date
			// "2014-01-02 10:00:00" gives "20140102", which falls within "20140101".."20140131".
			if ((!vFrom.isEmpty() && vDay.compareTo(vFrom) < 0) || (!vTo.isEmpty() && vDay.compareTo(vTo) > 0)) {
				continue;
			}
			Map<String, Object> vOut = new LinkedHashMap<String, Object>();
			vOut.put("backid", r.backid);
			vOut.putAll(r.fields);
			vList.add(vOut);
		}
		return ok(block, vList);
	}

	/** delrecord/dodel: deltype 1 events, 2 account rows; delid holds the backids (any separator). */
	private Map<String, Object> delete(Map<String, Object> p, User u) {
		// deltype 1 means events and 2 means account rows. Archive rows cannot be deleted here.
		Integer vType = intOf(p, "deltype");
		String vKind = vType == null ? null : vType == 1 ? "event" : vType == 2 ? "account" : null;
		Set<Integer> vIds = new HashSet<Integer>();
		// Splitting on runs of non-digits turns "3,5;7" into 3, 5 and 7. The empty first token
		// from a leading separator is skipped. Tokens of ten or more digits are dropped, which
		// keeps Integer.valueOf within range.
		for (String vId : trim(str(p, "delid")).split("[^0-9]+")) {
			if (!vId.isEmpty() && vId.length() < 10) {
				vIds.add(Integer.valueOf(vId));
			}
		}
		if (vKind == null || vIds.isEmpty()) {
			return entry(PARAM_ERROR, "参数错误：deltype 应为1或2，delid 应含记录号");
		}
		List<Row> vRows = mRows.get(vKind);
		// Walking backwards means a removal does not shift the indices still to be visited.
		for (int i = vRows.size() - 1; i >= 0; i--) {
			if (vRows.get(i).uid == u.uid && vIds.contains(vRows.get(i).backid)) {
				vRows.remove(i);
			}
		}
		// OK is answered even when no listed id matched a row of this user.
		return entry(OK, "成功");
	}

	// ---- answers from the data file

	/** Welcome pictures, each shown from today + from_days to today + to_days (ms), with its size. */
	private Map<String, Object> welcome() {
		// Local midnight of today, in epoch ms.
		long vToday = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
		List<Object> vList = new ArrayList<Object>();
		for (Map<String, Object> w : list("welcome")) {
			String vPic = (String) w.get("pic");
			// picsize is 0 when CalendarServer.picture gives null for that name.
			byte[] vPng = CalendarServer.picture(vPic);
			Map<String, Object> vOut = new LinkedHashMap<String, Object>();
			vOut.put("picurl", vPic);
			vOut.put("picsize", vPng == null ? 0 : vPng.length);
			// from_days −1 gives yesterday's midnight, and to_days 2 gives the midnight two days
			// ahead.
			vOut.put("usedates", vToday + ((Number) w.get("from_days")).longValue() * DAY_MS);
			vOut.put("usedatee", vToday + ((Number) w.get("to_days")).longValue() * DAY_MS);
			vList.add(vOut);
		}
		return ok("welcomelist", vList);
	}

	/**
	 * Holidays for last year, this year and next year: the data file gives each one's month and day
	 * (MMdd, lunar for type 1), the answer the date yyyyMMdd in that year (a lunar year for type 1).
	 */
	private Map<String, Object> holidays() {
		int vYear = LocalDate.now().getYear();
		List<Object> vList = new ArrayList<Object>();
		// The whole holiday list is repeated three times, once per year from last year to next
		// year.
		for (int y = vYear - 1; y <= vYear + 1; y++) {
			for (Map<String, Object> h : list("holidays")) {
				Map<String, Object> vOut = new LinkedHashMap<String, Object>();
				vOut.put("name", h.get("name"));
				vOut.put("type", h.get("type"));
				// Year and MMdd are concatenated, so 2014 with "0101" gives "20140101".
				vOut.put("date", y + (String) h.get("monthday"));
				vOut.put("pic_small", h.get("pic_small"));
				vOut.put("pic_big", h.get("pic_big"));
				vOut.put("description", h.get("description"));
				vList.add(vOut);
			}
		}
		return ok("holidaylist", vList);
	}

	/** The raw shape ConstellationBiz reads: horoscope [{Today: [12]}, {Tomorrow: [12]}], dated. */
	private Map<String, Object> horoscope() {
		// Each data entry adds one item to both lists in the same order, so both lists hold as
		// many signs as the data file.
		LocalDate vToday = LocalDate.now();
		List<Object> vToday12 = new ArrayList<Object>();
		List<Object> vTomorrow12 = new ArrayList<Object>();
		for (Map<String, Object> s : list("horoscope")) {
			vToday12.add(sign(s, "today", vToday));
			vTomorrow12.add(sign(s, "tomorrow", vToday.plusDays(1)));
		}
		List<Object> vBlock = new ArrayList<Object>();
		vBlock.add(Collections.singletonMap("Today", vToday12));
		vBlock.add(Collections.singletonMap("Tomorrow", vTomorrow12));
		return ok("horoscope", vBlock);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> sign(Map<String, Object> s, String day, LocalDate date) {
		Map<String, Object> vOut = new LinkedHashMap<String, Object>();
		vOut.put("name", s.get("name"));
		vOut.put("dateSection", s.get("dateSection"));
		vOut.put("date", date.toString());
		// The day's own keys are added last, so they override name, dateSection or date if the
		// data repeats them.
		vOut.putAll((Map<String, Object>) s.get(day));
		return vOut;
	}

	/** Coupons of one type, valid from today for the number of days the data file gives. */
	private Map<String, Object> coupons(Map<String, Object> p) {
		// byType answers copies, so adding dates and removing days here leaves the data file's
		// entries unchanged.
		Map<String, Object> vAnswer = byType(p, "coupons", "couponlist");
		if (vAnswer.get("couponlist") instanceof List) {
			LocalDate vToday = LocalDate.now();
			for (Object o : (List<?>) vAnswer.get("couponlist")) {
				@SuppressWarnings("unchecked")
				Map<String, Object> c = (Map<String, Object>) o;
				c.put("usedates", vToday.toString());
				// days is removed from the answer and sets the validity span, defaulting to 30
				// days when absent or not numeric.
				Object vDays = c.remove("days");
				c.put("usedatee", vToday.plusDays(vDays instanceof Number ? ((Number) vDays).longValue() : 30).toString());
				c.put("update_time", vToday.toString());
			}
		}
		return vAnswer;
	}

	/** The entries of a data list whose type is the package's type (copies). */
	private Map<String, Object> byType(Map<String, Object> p, String key, String block) {
		// type is required. Each data entry is read with a numeric type, which is compared to it.
		Integer vType = intOf(p, "type");
		if (vType == null) {
			return entry(PARAM_ERROR, "参数错误：缺少 type");
		}
		List<Object> vList = new ArrayList<Object>();
		for (Map<String, Object> e : list(key)) {
			if (((Number) e.get("type")).intValue() == vType) {
				vList.add(new LinkedHashMap<String, Object>(e));
			}
		}
		return ok(block, vList);
	}

	/** softad/showlist: page (from 1) of pagesize apps. */
	private Map<String, Object> softads(Map<String, Object> p) {
		Integer vPage = intOf(p, "page");
		Integer vSize = intOf(p, "pagesize");
		// Page defaults to 1, and size defaults to 12 and is capped at 50. Page 2 of size 12
		// answers indices 12 to 23, and a page past the end answers an empty list.
		int vP = vPage == null || vPage < 1 ? 1 : vPage;
		int vS = vSize == null || vSize < 1 ? 12 : Math.min(vSize, 50);
		List<Map<String, Object>> vAll = list("softads");
		List<Object> vList = new ArrayList<Object>();
		// long arithmetic keeps a very large page number from overflowing before the comparison.
		for (long i = (long) (vP - 1) * vS; i < Math.min(vAll.size(), (long) vP * vS); i++) {
			vList.add(vAll.get((int) i));
		}
		return ok("softads", vList);
	}

	// ---- helpers

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> list(String key) {
		Object v = mData.get(key);
		// A key that is missing or not a list gives an empty list, so the answer is an empty block
		// rather than an error.
		return v instanceof List ? (List<Map<String, Object>>) v : Collections.<Map<String, Object>> emptyList();
	}

	private static Map<String, Object> entry(int code, String desc) {
		Map<String, Object> vEntry = new LinkedHashMap<String, Object>();
		vEntry.put("resultcode", code);
		vEntry.put("resultdesc", desc);
		return vEntry;
	}

	private static Map<String, Object> ok(String block, Object value) {
		Map<String, Object> vEntry = entry(OK, "成功");
		vEntry.put(block, value);
		return vEntry;
	}

	/** A package value as text (the app sends every value as a string); null if absent. */
	private static String str(Map<String, Object> p, String key) {
		Object v = p.get(key);
		// Values that are not strings are turned back into JSON text with Json.write.
		return v == null ? null : v instanceof String ? (String) v : Json.write(v);
	}

	private static Integer intOf(Map<String, Object> p, String key) {
		Double d = numOf(p, key);
		// "7" and "7.0" give 7. "7.5", text that is not a number, and values beyond int range give
		// null.
		return d == null || d != Math.rint(d) || Math.abs(d) > Integer.MAX_VALUE ? null : d.intValue();
	}

	private static Double numOf(Map<String, Object> p, String key) {
		// A missing key trims to "", and the empty string is answered as null before any parse.
		String s = trim(str(p, key));
		try {
			return s.isEmpty() ? null : Double.valueOf(s);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static String trim(String s) {
		return s == null ? "" : s.trim();
	}

	private static String orKeep(String value, String old) {
		return value == null ? old : value;
	}

	/** yyyyMMdd of a date such as "2014-01-02 10:00:00", or null. */
	private static String day(Object date) {
		if (!(date instanceof String)) {
			return null;
		}
		// All non-digits are stripped and the first eight digits kept, so "2014-01-02" gives
		// "20140102" and a shorter date gives null.
		String vDigits = ((String) date).replaceAll("[^0-9]", "");
		return vDigits.length() >= 8 ? vDigits.substring(0, 8) : null;
	}

	static String md5(String text) {
		try {
			// The digest is taken over the UTF-8 bytes and written as 32 lowercase hex digits, two
			// per byte.
			byte[] vDigest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder vSb = new StringBuilder();
			for (byte b : vDigest) {
				vSb.append(String.format("%02x", b & 0xff));
			}
			return vSb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
