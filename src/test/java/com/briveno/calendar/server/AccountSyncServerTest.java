/*
 * Starts a CalendarServer for each test and points the app's requests at it through the
 * calendar.server system property. The static session globals are reset so that no login carries
 * over between tests. Each ApiHelper reply reaches mHandler as one message. await drives the main
 * looper until that message arrives and checks its what code, and onlyCode unwraps the single
 * ResCode most replies carry. The tests cover registration and login outcomes, user info guarded
 * by a session, upload and date-ranged download of events and bills, and a request whose body
 * comes back raw.
 */
package com.briveno.calendar.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import calendarserver.CalendarServer;

import com.briveno.calendar.protocol.ApiHelper;
import com.briveno.calendar.protocol.BrivenoCode;
import com.briveno.calendar.protocol.RequestString;
import com.briveno.calendar.protocol.ResponseString;
import com.briveno.calendar.utils.GlobalConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's account and cloud-sync requests (ApiHelper with RequestString's packages, read back into
 * ResponseString's classes) against the replacement server, reached through the setting calendar.server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSyncServerTest {

	private CalendarServer mServer;
	/**
	 * Each entry is {what, obj} of a message the handler received, in arrival order; await removes
	 * them one at a time.
	 */
	private final List<Object[]> mMessages = new ArrayList<Object[]>();

	/**
	 * Bound to the main looper, so messages are only handled when the test idles that looper,
	 * which await does.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			mMessages.add(new Object[] { msg.what, msg.obj });
		}
	};

	@Before
	public void setUp() throws Exception {
		mServer = CalendarServer.start(0);
		System.setProperty("calendar.server", mServer.getUrl());
		// GlobalConfig's session fields are static and filled by a successful login; clearing them
		// keeps one test's session from answering for another.
		GlobalConfig.Session_Id = null;
		GlobalConfig.Session_Valid_Time = 0;
		GlobalConfig.System_uid = 0;
	}

	@After
	public void tearDown() {
		System.clearProperty("calendar.server");
		mServer.stop();
	}

	@Test
	public void registerThenLogInOpensASessionForTheAccountCentre() throws Exception {
		RequestString.RegisterUser reg = register("user@mail.com", "secret1");
		// With the one-argument ApiHelper, every reply arrives with what 10000, whatever its
		// result code; with the three-argument form, these tests wait for the first code passed.
		ResponseString.ResCode code = onlyCode(await(10000));
		assertEquals(0, code.resultcode);
		int uid = ((ResponseString.ResRegisterUserInfo) code.pkg).system_uid;

		// Sending the same request object again repeats the username, so the server must refuse it
		// with CODE_EXIST_USER.
		new ApiHelper(mHandler).newPost(reg); // the same name again
		assertEquals(BrivenoCode.CODE_EXIST_USER, onlyCode(await(10000)).resultcode);

		new ApiHelper(mHandler).post(login("user@mail.com", "wrong1"));
		assertEquals(BrivenoCode.CODE_PWD_ERROR, onlyCode(await(10000)).resultcode);
		new ApiHelper(mHandler).post(login("nobody@mail.com", "secret1"));
		assertEquals(BrivenoCode.CODE_NOT_FOUND_USER, onlyCode(await(10000)).resultcode);
		assertNull(GlobalConfig.Session_Id);

		new ApiHelper(mHandler).post(login("user@mail.com", "secret1"));
		code = onlyCode(await(10000));
		assertEquals(0, code.resultcode);
		ResponseString.ResLoginUserInfo session = (ResponseString.ResLoginUserInfo) code.pkg;
		assertEquals(uid, GlobalConfig.System_uid);
		assertEquals(session.sid, GlobalConfig.Session_Id);
		// A successful login fills System_uid and Session_Id from the reply, so the requests below
		// carry that session.
		assertTrue(GlobalConfig.checkSessionValid());

		// the account centre's request, sent with that session
		RequestString.GetUserInfo info = new RequestString.GetUserInfo();
		info.system_uid = GlobalConfig.System_uid;
		new ApiHelper(mHandler, 10002, 10001).post(info);
		code = onlyCode(await(10002));
		assertEquals(0, code.resultcode);
		ResponseString.ResGetUserInfo user = (ResponseString.ResGetUserInfo) code.pkg;
		assertEquals("user@mail.com", user.username);
		assertEquals("user@mail.com", user.email);

		// without a session the server does not answer for the account
		GlobalConfig.Session_Id = null;
		new ApiHelper(mHandler, 10002, 10001).post(info);
		assertEquals(BrivenoCode.CODE_LOGIN_NEED, onlyCode(await(10002)).resultcode);
		// a session the server no longer knows, and no saved account to log in again with: still answered
		GlobalConfig.Session_Id = "gone";
		// Session_Id is not null here, unlike the case above, so the request goes out with a
		// session the server does not know.
		GlobalConfig.User_Account = null;
		new ApiHelper(mHandler, 10002, 10001).post(info);
		assertEquals(BrivenoCode.CODE_SESSION_TIME_OUT, onlyCode(await(10002)).resultcode);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void uploadedEventsAndBillsComeBackByDateRange() throws Exception {
		register("13800000000", "secret1");
		await(10000);
		new ApiHelper(mHandler).post(login("13800000000", "secret1"));
		await(10000);
		// uid comes from the login, because both await results above are discarded.
		int uid = GlobalConfig.System_uid;

		// upload: one new event and one new bill in a single request, as SyncToSelfCloud sends them
		RequestString.InsertEventDayInfo event = new RequestString.InsertEventDayInfo();
		fillEvent(event, uid, "开会");
		RequestString.InsertJiZhangInfo bill = new RequestString.InsertJiZhangInfo();
		bill.system_uid = uid;
		bill.date = "2014-01-06 12:00:00";
		bill.editdate = bill.date;
		bill.moneyin = 0.0;
		bill.moneyout = 35.5;
		bill.description = "午饭";
		// Two packages in one request give a list of two ResCodes in the same order, the event's
		// first and the bill's second, each with the server row id in backid.
		new ApiHelper(mHandler, 10007, 10008).post(event, bill);
		List<ResponseString.ResCode> codes = (List<ResponseString.ResCode>) await(10007);
		assertEquals(2, codes.size());
		int eventId = ((RequestString.ResInsertEventDayInfo) codes.get(0).pkg).backid;
		assertTrue(eventId > 0);
		assertTrue(((RequestString.ResSettingJiZhangeInfo) codes.get(1).pkg).backid > 0);

		// a later change of the event goes as an update of the same server row
		RequestString.SettingEventDayInfo change = new RequestString.SettingEventDayInfo();
		fillEvent(change, uid, "开会改到十点");
		// Setting event_id to the uploaded row's backid makes this an update, so the download
		// below finds one row with the new title, not two.
		change.event_id = eventId;
		new ApiHelper(mHandler).post(change);
		assertEquals(0, onlyCode(await(10000)).resultcode);

		// download: the three queries CloudService's restore sends for January 2014
		RequestString.GetEventDayInfo events = new RequestString.GetEventDayInfo();
		events.system_uid = uid;
		// Query dates are written yyyyMMdd; the event dated 2014-01-05 and the bill dated
		// 2014-01-06 both fall in this January range.
		events.querydate = "20140101";
		events.querydateend = "20140131";
		new ApiHelper(mHandler, 10013, 10014).post(events);
		List<ResponseString.ResGetEventDayInfo> eventRows = (List<ResponseString.ResGetEventDayInfo>) onlyCode(await(10013)).pkg;
		assertEquals(1, eventRows.size());
		assertEquals(eventId, eventRows.get(0).backid);
		assertEquals("开会改到十点", eventRows.get(0).title);
		assertEquals("会议室", eventRows.get(0).location); // sent as "localtion"
		assertEquals(10, eventRows.get(0).remind_before);
		assertEquals("2014-01-05 08:50:00", eventRows.get(0).remind_datetime);

		RequestString.GetJiZhangInfo bills = new RequestString.GetJiZhangInfo();
		bills.system_uid = uid;
		bills.querydate = "20140101";
		bills.querydateend = "20140131";
		new ApiHelper(mHandler, 10011, 10012).post(bills);
		List<ResponseString.ResGetJiZhangInfo> billRows = (List<ResponseString.ResGetJiZhangInfo>) onlyCode(await(10011)).pkg;
		assertEquals(1, billRows.size());
		// moneyout is read back as a float and compared with zero tolerance; 35.5 is exact in
		// binary, so no rounding gets in the way.
		assertEquals(35.5f, billRows.get(0).moneyout, 0f);
		assertEquals("午饭", billRows.get(0).description);

		// another month holds none of them
		events.querydate = "20140201";
		events.querydateend = "20140228";
		new ApiHelper(mHandler, 10013, 10014).post(events);
		// The same request with February dates must return an empty list, so the server filters by
		// range rather than returning all of the user's rows.
		assertEquals(0, ((List<?>) onlyCode(await(10013)).pkg).size());
	}

	@Test
	public void horoscopeIsFetchedRawFromTheOtherAddress() throws Exception {
		// ConstellationBiz's request: post(false, ...) goes to HOSTS and hands over the body as it is
		new ApiHelper(mHandler, 10001, 10002).post(false, new RequestString.GetConstellationInfo());
		// post(false, ...) hands back the body as a String instead of parsed ResCodes; it is a
		// JSON array whose first object carries resultcode and the horoscope days.
		JSONArray answer = new JSONArray((String) await(10001));
		assertEquals(0, answer.getJSONObject(0).getInt("resultcode"));
		JSONArray days = answer.getJSONObject(0).getJSONArray("horoscope");
		assertEquals(12, days.getJSONObject(0).getJSONArray("Today").length());
		assertEquals(12, days.getJSONObject(1).getJSONArray("Tomorrow").length());
	}

	private RequestString.RegisterUser register(String name, String pwd) {
		RequestString.RegisterUser reg = new RequestString.RegisterUser();
		reg.username = name;
		reg.userpwd = pwd;
		reg.regfrom = 0;
		// Names containing @ register as type 1; others, such as the phone number in the sync
		// test, register as type 2.
		reg.regtype = name.contains("@") ? 1 : 2;
		// The request is sent here; callers still await its reply, which arrives with what 10000.
		new ApiHelper(mHandler).newPost(reg);
		return reg;
	}

	private static RequestString.LoginUser login(String name, String pwd) {
		RequestString.LoginUser login = new RequestString.LoginUser();
		login.username = name;
		login.userpwd = pwd;
		login.timestamp = String.valueOf(System.currentTimeMillis());
		return login;
	}

	private static void fillEvent(RequestString.SettingEventDayInfo e, int uid, String title) {
		e.system_uid = uid;
		e.date = "2014-01-05 09:00:00";
		e.editdate = e.date;
		e.title = title;
		e.localtion = "会议室";
		e.all_day = 0;
		e.has_remind = 1;
		// remind_datetime is the date minus remind_before minutes: 09:00 less 10 minutes is 08:50,
		// which the download checks.
		e.remind_before = 10;
		e.round = 0;
		e.remind_datetime = "2014-01-05 08:50:00";
	}

	@SuppressWarnings("unchecked")
	private static ResponseString.ResCode onlyCode(Object obj) {
		List<ResponseString.ResCode> codes = (List<ResponseString.ResCode>) obj;
		// Fails unless exactly one ResCode came back, so a two-package reply must be read as a
		// list, as the upload does.
		assertEquals(1, codes.size());
		return codes.get(0);
	}

	/** Runs the main looper until the handler got one message (FinalHttp answers on a worker thread). */
	private Object await(int what) throws InterruptedException {
		// A 10-second limit; past it the size check below fails instead of the loop waiting
		// forever.
		long end = System.currentTimeMillis() + 10000;
		while (mMessages.isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Exactly one message is allowed, so a request answered twice fails here.
		assertEquals(1, mMessages.size());
		Object[] msg = mMessages.remove(0);
		// The what must match the code the caller expects, so a reply meant for another code fails
		// the test.
		assertEquals(what, msg[0]);
		assertNotNull(msg[1]);
		return msg[1];
	}
}
