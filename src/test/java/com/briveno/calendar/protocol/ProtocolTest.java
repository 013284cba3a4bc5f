/*
 * Tests the app's server protocol against a local com.sun.net.httpserver that is set as the JDK
 * HTTP proxy. Requests to the service's addresses therefore arrive here, and their request URI is
 * the full URL. The exchange handler records the path, Content-Type and body of each request, and
 * answers with mStatus and mAnswer. ApiHelper reports on a main-looper Handler that records what,
 * obj and arg1; awaitMessage pumps that looper until a message arrives. The three tests cover how
 * requests are packaged and signed, how answers are parsed into ResCode lists and open a session,
 * and the error and failure paths.
 */
package com.briveno.calendar.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.briveno.calendar.utils.GlobalConfig;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's server protocol: ApiHelper posts what RequestString builds, and parses the answer into
 * ResponseString classes. ApiHelper's own addresses are reached through a local HTTP proxy (the JDK's
 * http.proxyHost), which here is a com.sun.net.httpserver that records the request and gives the answer.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

	/**
	 * The expected sign is md5(data + SALT), computed here the same way as the client.
	 */
	private static final String SALT = "SIGN_SALT_PLACEHOLDER";

	private HttpServer mServer;
	/**
	 * Status the fake server answers with; setUp resets it to 200.
	 */
	private int mStatus;
	/**
	 * Body the fake server answers with; each test sets it before posting, because the handler
	 * encodes it.
	 */
	private String mAnswer;
	/**
	 * Holds the absolute URL, since proxied requests carry the whole address in their request
	 * line.
	 */
	private String mRequestPath;
	private String mRequestType;
	private byte[] mRequestBody;
	/**
	 * One entry per handler message: {what, obj, arg1}.
	 */
	private final List<Object[]> mMessages = new ArrayList<Object[]>();

	/**
	 * Bound to the main looper, so messages arrive only while the test idles that looper.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			mMessages.add(new Object[] { msg.what, msg.obj, msg.arg1 });
		}
	};

	@Before
	public void setUp() throws Exception {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A single context on "/" catches every path.
		mServer.createContext("/", ex -> {
			mRequestPath = ex.getRequestURI().toString();
			mRequestType = ex.getRequestHeaders().getFirst("Content-Type");
			// The request body is read fully before the response is sent.
			mRequestBody = ex.getRequestBody().readAllBytes();
			byte[] body = mAnswer.getBytes("UTF-8");
			ex.sendResponseHeaders(mStatus, body.length);
			try (OutputStream o = ex.getResponseBody()) {
				o.write(body);
			}
		});
		mServer.start();
		// http.proxyHost and http.proxyPort route plain-HTTP connections through this server
		// without changing ApiHelper's addresses.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(mServer.getAddress().getPort()));
		mStatus = 200;
		// GlobalConfig's session fields are static, so they are reset here to keep one test's
		// login out of the next.
		GlobalConfig.Session_Id = null;
		GlobalConfig.Session_Valid_Time = 0;
		GlobalConfig.System_uid = 0;
	}

	@After
	public void tearDown() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		mServer.stop(0);
	}

	@Test
	public void requestCarriesPackagesSignAndSession() throws Exception {
		RequestString.LoginUser login = new RequestString.LoginUser();
		login.username = "user@mail.com";
		login.userpwd = "密码123";
		login.timestamp = "1400000000000";
		RequestString.GetArchiveInfo query = new RequestString.GetArchiveInfo();
		query.system_uid = 42;
		query.querydate = "20140101";
		query.querydateend = "20140131";
		GlobalConfig.Session_Id = "sid-1"; // LoginUser's constructor clears it
		mAnswer = "[]";

		// Two packages go out as one request: a JSON array in the given order, in a multipart
		// "data" part.
		new ApiHelper(mHandler).post(login, query);
		awaitMessage();

		// post uses the /c/dianxin/eservice/adm address; newPost further down uses /api.
		assertEquals("http://www.calendar-service.example/c/dianxin/eservice/adm/jk_v2.php", mRequestPath);
		Map<String, String> parts = parseMultipart();
		String data = parts.get("data");
		// The sign is the 32-hex-digit MD5 of the data text followed by SALT.
		assertEquals(md5(data + SALT), parts.get("sign"));
		assertEquals("sid-1", parts.get("sid"));

		JSONArray array = new JSONArray(data);
		assertEquals(2, array.length());
		JSONObject first = array.getJSONObject(0);
		assertEquals("api", first.getString("g"));
		assertEquals("user", first.getString("m"));
		assertEquals("login", first.getString("a"));
		assertEquals("user@mail.com", first.getString("username"));
		assertEquals("密码123", first.getString("userpwd"));
		assertEquals("0", first.get("loginfrom")); // every value goes as a string
		assertEquals("1400000000000", first.getString("timestamp"));
		assertFalse(first.has("loginfromsc")); // null fields are left out
		assertFalse(first.has("sign"));
		JSONObject second = array.getJSONObject(1);
		assertEquals("archive", second.getString("m"));
		assertEquals("query", second.getString("a"));
		assertEquals("42", second.get("system_uid"));
		assertEquals("20140101", second.getString("querydate"));
		assertEquals("20140131", second.getString("querydateend"));

		// without a session no sid is sent
		GlobalConfig.Session_Id = null;
		mMessages.clear();
		new ApiHelper(mHandler).newPost(query);
		awaitMessage();
		assertEquals("http://www.calendar-service.example/api/jk_v2.php", mRequestPath);
		parts = parseMultipart();
		assertFalse(parts.containsKey("sid"));
		assertEquals(md5(parts.get("data") + SALT), parts.get("sign"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void answerIsParsedIntoResponsePackages() throws Exception {
		RequestString.LoginUser login = new RequestString.LoginUser();
		login.username = "u";
		login.userpwd = "p";
		// Two answer blocks in the order of the two requests. archive_num and size show that
		// numbers may come as strings ("2048.5") or plain numbers (10).
		mAnswer = "[{\"resultcode\":0,\"resultdesc\":\"ok\",\"userinfo\":{\"system_uid\":\"42\",\"sid\":\"s-9\",\"sidtime\":20}},"
				+ "{\"resultcode\":0,\"resultdesc\":\"ok\",\"archive\":["
				+ "{\"backid\":5,\"archive_num\":0,\"type\":1,\"size\":\"2048.5\",\"path\":\"0:DCIM/a.jpg\",\"is_cloud_backup\":\"a_1.jpg\",\"date\":\"2014-01-02 10:00:00\"},"
				+ "{\"backid\":6,\"type\":3,\"size\":10,\"path\":\"0:DCIM/b.mp4\"}]}]";

		// These two ids replace the message whats; success is reported with 10024.
		new ApiHelper(mHandler, 10024, 10025).post(login, new RequestString.GetArchiveInfo());
		Object[] msg = awaitMessage();

		assertEquals(10024, msg[0]);
		List<ResponseString.ResCode> codes = (List<ResponseString.ResCode>) msg[1];
		assertEquals(2, codes.size());
		ResponseString.ResLoginUserInfo user = (ResponseString.ResLoginUserInfo) codes.get(0).pkg;
		assertEquals(0, codes.get(0).resultcode);
		// The string "42" is read into the int system_uid.
		assertEquals(42, user.system_uid);
		assertEquals("s-9", user.sid);
		// the login block opens the session
		assertEquals(42, GlobalConfig.System_uid);
		assertEquals("s-9", GlobalConfig.Session_Id);
		assertEquals(20, GlobalConfig.Session_Valid_Time);
		// With a valid time of 20 set, the session just opened counts as valid.
		assertTrue(GlobalConfig.checkSessionValid());

		List<ResponseString.ResGetArchiveInfo> rows = (List<ResponseString.ResGetArchiveInfo>) codes.get(1).pkg;
		assertEquals(2, rows.size());
		assertEquals(5, rows.get(0).backid);
		assertEquals(1, rows.get(0).type);
		assertEquals(2048.5f, rows.get(0).size, 0f);
		assertEquals("0:DCIM/a.jpg", rows.get(0).path);
		assertEquals("a_1.jpg", rows.get(0).is_cloud_backup);
		assertEquals("2014-01-02 10:00:00", rows.get(0).date);
		assertEquals(6, rows.get(1).backid);
		assertEquals(3, rows.get(1).type);
		assertNull(rows.get(1).date); // a missing field keeps its default
	}

	@Test
	@SuppressWarnings("unchecked")
	public void errorCodesAndFailures() throws Exception {
		RequestString.LoginUser login = new RequestString.LoginUser();
		login.username = "u";
		login.userpwd = "bad";
		mAnswer = "[{\"resultcode\":1202,\"resultdesc\":\"密码错误\"},{\"resultcode\":0,\"userinfo\":{}}]";

		new ApiHelper(mHandler).post(login, new RequestString.LoginUser());
		Object[] msg = awaitMessage();

		// Without custom ids, success comes as 10000; the HTTP failure below comes as 10001.
		assertEquals(10000, msg[0]);
		List<ResponseString.ResCode> codes = (List<ResponseString.ResCode>) msg[1];
		assertEquals(BrivenoCode.CODE_PWD_ERROR, codes.get(0).resultcode);
		assertEquals("密码错误", codes.get(0).resultdesc);
		assertNull(codes.get(0).pkg);
		// An error block does not open a session.
		assertNull(GlobalConfig.Session_Id);
		// an entry without resultdesc cannot be read
		assertEquals(-1, codes.get(1).resultcode);

		// an HTTP error goes to the failure message with the status
		mStatus = 500;
		mAnswer = "down";
		mMessages.clear();
		new ApiHelper(mHandler).post(login);
		msg = awaitMessage();
		assertEquals(10001, msg[0]);
		// arg1 carries the HTTP status of the failed request.
		assertEquals(500, msg[2]);

		// mark=false hands over the body as it is, to the other address
		mStatus = 200;
		mAnswer = "[{\"resultcode\":0,\"ebusinessurl\":\"http://shop.example/\"}]";
		mMessages.clear();
		new ApiHelper(mHandler).post(false, new RequestString.GetShoppingInfo());
		msg = awaitMessage();
		assertEquals("http://calendar-service.example/api/jk_v2.php", mRequestPath);
		assertEquals(10000, msg[0]);
		assertEquals(mAnswer, msg[1]);
	}

	/** Runs the main looper until the handler got a message (FinalHttp answers on a worker thread). */
	private Object[] awaitMessage() throws InterruptedException {
		// Gives up after 10 s. The assertion that follows then fails if no message came.
		long end = System.currentTimeMillis() + 10000;
		while (mMessages.isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Exactly one message is allowed; a second report for the same request fails here.
		assertEquals(1, mMessages.size());
		return mMessages.get(0);
	}

	/** The text parts of the multipart/form-data body the server received. */
	private Map<String, String> parseMultipart() throws Exception {
		// The boundary may or may not be quoted in the Content-Type header.
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(mRequestType);
		assertTrue(mRequestType, mRequestType.startsWith("multipart/form-data") && b.find());
		String body = new String(mRequestBody, "UTF-8");
		Map<String, String> parts = new HashMap<String, String>();
		// Splitting on "--" plus the boundary also yields the preamble and the closing "--" piece.
		// Neither has a name, so both are skipped.
		for (String part : body.split("--" + Pattern.quote(b.group(1)))) {
			Matcher name = Pattern.compile("name=\"([^\"]+)\"").matcher(part);
			int start = part.indexOf("\r\n\r\n");
			if (name.find() && start >= 0) {
				// The value starts after the blank line that ends the part headers. It drops the
				// final two characters, the CRLF that precedes the next boundary.
				parts.put(name.group(1), part.substring(start + 4, part.length() - 2));
			}
		}
		return parts;
	}

	private static String md5(String text) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		// BigInteger(1, d) reads the digest as positive. %032x pads with leading zeros, so a
		// digest starting with 0x0a still gives 32 digits.
		return String.format("%032x", new BigInteger(1, d));
	}
}
