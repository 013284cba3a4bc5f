/*
 * Stand-in for the app's own server and the outside services its jobs fetch from, a small working
 * replacement on the JDK's com.sun.net.httpserver, bound to 127.0.0.1:
 * - POST /c/dianxin/eservice/adm/jk_v2.php and /api/jk_v2.php: the app's protocol (multipart parts
 *   data, sign, sid; a JSON array of packages in, one {resultcode, resultdesc, <block>} each out),
 *   see Api;
 * - GET /v1/business/find_businesses and /v1/review/get_recent_reviews: the shop search and reviews
 *   (Dianping v1 shapes), see Dianping;
 * - GET /pureadserver/pure.action: the ad server's check, answered "closed" (HTTP 500);
 * - GET /pic/<w>x<h>/<name>.png: placeholder pictures (one solid colour), and /web/...: placeholder
 *   pages, for the picture and page addresses its answers hold.
 * It keeps what is set in memory; what it serves besides comes from calendarserver/data.json on the
 * class path (stubs/server/data). The app reaches it through the system property calendar.server.
 * Run alone: java calendarserver.CalendarServer PORT (0 = any free port); it prints its URL.
 */
package calendarserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CalendarServer {

	static final String[] API_PATHS = { "/c/dianxin/eservice/adm/jk_v2.php", "/api/jk_v2.php" };
	static final String AD_CHECK_PATH = "/pureadserver/pure.action";
	static final String FIND_BUSINESSES_PATH = "/v1/business/find_businesses";
	static final String RECENT_REVIEWS_PATH = "/v1/review/get_recent_reviews";

	private static final Pattern PICTURE = Pattern.compile("/pic/(\\d{1,4})x(\\d{1,4})/([A-Za-z0-9_.-]+)\\.png");
	private static final int MAX_SIDE = 2048;

	private final HttpServer mServer;
	private final ExecutorService mPool;
	private final Api mApi;
	private final Dianping mDianping;

	private CalendarServer(int port) throws IOException {
		Map<String, Object> vData = loadData();
		mApi = new Api(vData);
		mDianping = new Dianping(vData);
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mPool = Executors.newCachedThreadPool();
		mServer.setExecutor(mPool);
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					route(exchange);
				} catch (RuntimeException e) {
					e.printStackTrace();
					send(exchange, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
				} finally {
					exchange.close();
				}
			}
		});
		mServer.start();
	}

	/** Starts a server on 127.0.0.1:port (0 = any free port). */
	public static CalendarServer start(int port) throws IOException {
		return new CalendarServer(port);
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	/** The value for the system property calendar.server, e.g. http://127.0.0.1:8080. */
	public String getUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	public void stop() {
		mServer.stop(0);
		mPool.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		int vPort = args.length > 0 ? Integer.parseInt(args[0].trim()) : 0;
		CalendarServer vServer = start(vPort);
		System.out.println(vServer.getUrl());
		System.out.flush();
		// the server's threads keep the program running until it is stopped (Ctrl-C)
	}

	private static Map<String, Object> loadData() throws IOException {
		InputStream vIn = CalendarServer.class.getResourceAsStream("/calendarserver/data.json");
		if (vIn == null) {
			throw new IOException("calendarserver/data.json is not on the class path (stubs/server/data)");
		}
		try {
			@SuppressWarnings("unchecked")
			Map<String, Object> vData = (Map<String, Object>) Json.parse(new String(vIn.readAllBytes(), StandardCharsets.UTF_8));
			return vData;
		} finally {
			vIn.close();
		}
	}

	private void route(HttpExchange exchange) throws IOException {
		String vPath = exchange.getRequestURI().getPath();
		String vMethod = exchange.getRequestMethod();
		byte[] vBody = exchange.getRequestBody().readAllBytes();
		String vBase = "http://" + firstNonEmpty(exchange.getRequestHeaders().getFirst("Host"), "127.0.0.1:" + getPort());

		if (vPath.equals(API_PATHS[0]) || vPath.equals(API_PATHS[1])) {
			if (!"POST".equals(vMethod)) {
				send(exchange, 405, "text/plain; charset=UTF-8", bytes("POST only"));
				return;
			}
			Map<String, String> vParts = multipart(vBody, exchange.getRequestHeaders().getFirst("Content-Type"));
			if (vParts == null) {
				send(exchange, 400, "text/plain; charset=UTF-8", bytes("multipart/form-data expected"));
				return;
			}
			Object vAnswer = mApi.answer(vParts.get("data"), vParts.get("sign"), vParts.get("sid"));
			sendJson(exchange, absolute(vAnswer, vBase));
		} else if (vPath.equals(FIND_BUSINESSES_PATH)) {
			sendJson(exchange, absolute(mDianping.findBusinesses(query(exchange)), vBase));
		} else if (vPath.equals(RECENT_REVIEWS_PATH)) {
			sendJson(exchange, absolute(mDianping.recentReviews(query(exchange)), vBase));
		} else if (vPath.equals(AD_CHECK_PATH)) {
			// the ad server's check: 500 means the ad service is closed
			send(exchange, 500, "text/plain; charset=UTF-8", bytes("closed"));
		} else if (vPath.startsWith("/pic/")) {
			byte[] vPng = picture(vPath);
			if (vPng == null) {
				send(exchange, 404, "text/plain; charset=UTF-8", bytes("no such picture"));
			} else {
				send(exchange, 200, "image/png", vPng);
			}
		} else if (vPath.startsWith("/web/")) {
			String vHtml = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(vPath)
					+ "</title></head><body><p>" + escape(vPath) + "</p></body></html>";
			send(exchange, 200, "text/html; charset=UTF-8", bytes(vHtml));
		} else {
			send(exchange, 404, "text/plain; charset=UTF-8", bytes("not found"));
		}
	}

	/** The placeholder PNG for a path /pic/<w>x<h>/<name>.png, or null if the path is not one. */
	static byte[] picture(String path) {
		Matcher vM = PICTURE.matcher(path);
		if (!vM.matches()) {
			return null;
		}
		int w = Integer.parseInt(vM.group(1));
		int h = Integer.parseInt(vM.group(2));
		if (w < 1 || h < 1 || w > MAX_SIDE || h > MAX_SIDE) {
			return null;
		}
		return Png.solid(w, h, vM.group(3));
	}

	/** Makes the server's own addresses in an answer (strings starting /pic/ or /web/) absolute. */
	static Object absolute(Object value, String base) {
		if (value instanceof String) {
			String s = (String) value;
			return s.startsWith("/pic/") || s.startsWith("/web/") ? base + s : s;
		}
		if (value instanceof Map) {
			Map<String, Object> vCopy = new LinkedHashMap<String, Object>();
			for (Map.Entry<?, ?> vEntry : ((Map<?, ?>) value).entrySet()) {
				vCopy.put(String.valueOf(vEntry.getKey()), absolute(vEntry.getValue(), base));
			}
			return vCopy;
		}
		if (value instanceof List) {
			List<Object> vCopy = new ArrayList<Object>();
			for (Object vItem : (List<?>) value) {
				vCopy.add(absolute(vItem, base));
			}
			return vCopy;
		}
		return value;
	}

	/** The text parts of a multipart/form-data body by name, or null if it is not one. */
	static Map<String, String> multipart(byte[] body, String contentType) {
		if (contentType == null || !contentType.toLowerCase().startsWith("multipart/form-data")) {
			return null;
		}
		Matcher vB = Pattern.compile("boundary=(?:\"([^\"]+)\"|([^;\\s]+))").matcher(contentType);
		if (!vB.find()) {
			return null;
		}
		byte[] vDelim = ("--" + (vB.group(1) != null ? vB.group(1) : vB.group(2))).getBytes(StandardCharsets.ISO_8859_1);
		Map<String, String> vParts = new LinkedHashMap<String, String>();
		int vPos = indexOf(body, vDelim, 0);
		while (vPos >= 0) {
			int vStart = vPos + vDelim.length;
			if (vStart + 1 < body.length && body[vStart] == '-' && body[vStart + 1] == '-') {
				break; // the closing delimiter
			}
			int vNext = indexOf(body, vDelim, vStart);
			if (vNext < 0) {
				break;
			}
			int vHead = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), vStart);
			if (vHead >= 0 && vHead < vNext) {
				String vHeaders = new String(body, vStart, vHead - vStart, StandardCharsets.ISO_8859_1);
				int vEnd = vNext;
				if (vEnd - 2 >= vHead + 4 && body[vEnd - 2] == '\r' && body[vEnd - 1] == '\n') {
					vEnd -= 2;
				}
				Matcher vName = Pattern.compile("name=\"([^\"]*)\"").matcher(vHeaders);
				if (vName.find()) {
					Charset vCharset = StandardCharsets.UTF_8;
					Matcher vC = Pattern.compile("charset=\"?([A-Za-z0-9_.:-]+)", Pattern.CASE_INSENSITIVE).matcher(vHeaders);
					if (vC.find() && Charset.isSupported(vC.group(1))) {
						vCharset = Charset.forName(vC.group(1));
					}
					vParts.put(vName.group(1), new String(body, vHead + 4, vEnd - vHead - 4, vCharset));
				}
			}
			vPos = vNext;
		}
		return vParts;
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> vQuery = new LinkedHashMap<String, String>();
		String vRaw = exchange.getRequestURI().getRawQuery();
		if (vRaw != null) {
			for (String vPair : vRaw.split("&")) {
				if (vPair.isEmpty()) {
					continue;
				}
				int vEq = vPair.indexOf('=');
				String vKey = vEq < 0 ? vPair : vPair.substring(0, vEq);
				String vValue = vEq < 0 ? "" : vPair.substring(vEq + 1);
				vQuery.put(URLDecoder.decode(vKey, StandardCharsets.UTF_8), URLDecoder.decode(vValue, StandardCharsets.UTF_8));
			}
		}
		return vQuery;
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer: for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (data[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static void sendJson(HttpExchange exchange, Object answer) throws IOException {
		send(exchange, 200, "application/json; charset=UTF-8", bytes(Json.write(answer)));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream vOut = exchange.getResponseBody();
			vOut.write(body);
			vOut.close();
		}
	}

	private static byte[] bytes(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String firstNonEmpty(String a, String b) {
		return a != null && !a.isEmpty() ? a : b;
	}
}
