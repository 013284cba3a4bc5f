/*
 * Part of the stand-in for the app's own server (see CalendarServer): the shop search and reviews the
 * party screens fetch (Dianping open API v1 shapes: business/find_businesses and
 * review/get_recent_reviews), answered from the shops and reviews in the data file. The request's
 * signature (appkey, sign) is not checked. Addresses of a shop's pages and pictures are this server's.
 */
package calendarserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers the shop search and the recent-review query from the shops list and reviews map of the
 * parsed data file, taken once in the constructor, where a missing or wrongly typed entry becomes
 * empty. findBusinesses tests each shop against the filters, measures great-circle distance when
 * coordinates are given, sorts stably and then cuts one page. recentReviews sorts one shop's
 * reviews by created_time compared as text, newest first. Both answer with fresh LinkedHashMap
 * copies, so the held data is not changed, and a bad query gets a status ERROR map.
 */
final class Dianping {

	private static final double EARTH_RADIUS_M = 6371000;

	private final List<Map<String, Object>> mShops;
	private final Map<String, Object> mReviews;

	@SuppressWarnings("unchecked")
	Dianping(Map<String, Object> data) {
		Object vShops = data.get("shops");
		Object vReviews = data.get("reviews");
		mShops = vShops instanceof List ? (List<Map<String, Object>>) vShops : Collections.<Map<String, Object>> emptyList();
		mReviews = vReviews instanceof Map ? (Map<String, Object>) vReviews : Collections.<String, Object> emptyMap();
	}

	/**
	 * Shops filtered by city, region, category, keyword (name, branch, address, regions, categories)
	 * and, given latitude and longitude, by distance within radius (meters, default 1000, at most
	 * 5000); sorted by sort (1 as held, 2 rating, 3 product, 4 decoration, 5 service, 7 distance,
	 * 8 price up, 9 price down); page (from 1) of limit (default 20, at most 40) shops.
	 */
	Map<String, Object> findBusinesses(Map<String, String> q) {
		Double vLat = num(q.get("latitude"));
		Double vLng = num(q.get("longitude"));
		if ((vLat == null) != (vLng == null) || (q.containsKey("latitude") && vLat == null)
				|| (q.containsKey("longitude") && vLng == null)) {
			return error("latitude and longitude must be given together, as numbers");
		}
		int vRadius = clamp(integer(q.get("radius"), 1000), 1, 5000);
		int vSort = integer(q.get("sort"), 1);
		int vPage = Math.max(1, integer(q.get("page"), 1));
		int vLimit = clamp(integer(q.get("limit"), 20), 1, 40);
		String vCity = blankToNull(q.get("city"));
		String vRegion = blankToNull(q.get("region"));
		String vCategory = blankToNull(q.get("category"));
		String vKeyword = blankToNull(q.get("keyword"));

		List<Map<String, Object>> vFound = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> s : mShops) {
			if (vCity != null && !vCity.equals(s.get("city"))) {
				continue;
			}
			if (vRegion != null && !strings(s.get("regions")).contains(vRegion)) {
				continue;
			}
			if (vCategory != null && !vCategory.equals(s.get("group")) && !strings(s.get("categories")).contains(vCategory)) {
				continue;
			}
			if (vKeyword != null && !matches(s, vKeyword)) {
				continue;
			}
			int vDistance = -1;
			if (vLat != null) {
				vDistance = (int) Math.round(distance(vLat, vLng, ((Number) s.get("latitude")).doubleValue(),
						((Number) s.get("longitude")).doubleValue()));
				if (vDistance > vRadius) {
					continue;
				}
			}
			vFound.add(business(s, vDistance));
		}
		Comparator<Map<String, Object>> vOrder = order(vSort, vLat != null);
		if (vOrder != null) {
			Collections.sort(vFound, vOrder); // stable: ties keep the data file's order
		}
		List<Object> vPageList = new ArrayList<Object>();
		for (long i = (long) (vPage - 1) * vLimit; i < Math.min(vFound.size(), (long) vPage * vLimit); i++) {
			vPageList.add(vFound.get((int) i));
		}
		Map<String, Object> vAnswer = new LinkedHashMap<String, Object>();
		vAnswer.put("status", "OK");
		vAnswer.put("total_count", vFound.size());
		vAnswer.put("count", vPageList.size());
		vAnswer.put("businesses", vPageList);
		return vAnswer;
	}

	/** The newest reviews of business_id (at most limit, default 20, at most 40). */
	Map<String, Object> recentReviews(Map<String, String> q) {
		String vId = blankToNull(q.get("business_id"));
		if (vId == null) {
			return error("business_id is required");
		}
		int vLimit = clamp(integer(q.get("limit"), 20), 1, 40);
		List<Map<String, Object>> vAll = new ArrayList<Map<String, Object>>();
		Object vHeld = mReviews.get(vId);
		if (vHeld instanceof List) {
			for (Object o : (List<?>) vHeld) {
				@SuppressWarnings("unchecked")
				Map<String, Object> r = (Map<String, Object>) o;
				vAll.add(r);
			}
		}
		Collections.sort(vAll, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return String.valueOf(b.get("created_time")).compareTo(String.valueOf(a.get("created_time")));
			}
		});
		List<Object> vList = new ArrayList<Object>();
		for (int i = 0; i < Math.min(vLimit, vAll.size()); i++) {
			Map<String, Object> r = new LinkedHashMap<String, Object>(vAll.get(i));
			r.put("review_url", "/web/review/" + r.get("review_id"));
			vList.add(r);
		}
		Map<String, Object> vAnswer = new LinkedHashMap<String, Object>();
		vAnswer.put("status", "OK");
		vAnswer.put("count", vList.size());
		vAnswer.put("reviews", vList);
		vAnswer.put("additional_info", Collections.singletonMap("more_reviews_url", "/web/shop/" + vId + "/reviews"));
		return vAnswer;
	}

	/** A shop as the search answers it: its fields, the distance, the flags and this server's addresses. */
	private static Map<String, Object> business(Map<String, Object> s, int distance) {
		Object vId = s.get("business_id");
		Map<String, Object> b = new LinkedHashMap<String, Object>(s);
		b.remove("group");
		b.remove("reservation");
		b.put("distance", distance);
		b.put("business_url", "/web/shop/" + vId);
		b.put("photo_url", "/pic/700x500/shop_" + vId + ".png");
		b.put("s_photo_url", "/pic/240x180/shop_" + vId + ".png");
		String vCoupon = s.get("coupon_description") instanceof String ? (String) s.get("coupon_description") : "";
		b.put("has_coupon", vCoupon.isEmpty() ? 0 : 1);
		b.put("coupon_id", vCoupon.isEmpty() || !(s.get("coupon_id") instanceof Number) ? 0 : s.get("coupon_id"));
		b.put("coupon_description", vCoupon);
		b.put("coupon_url", vCoupon.isEmpty() ? "" : "/web/coupon/" + b.get("coupon_id"));
		List<Object> vDeals = new ArrayList<Object>();
		if (s.get("deals") instanceof List) {
			for (Object o : (List<?>) s.get("deals")) {
				@SuppressWarnings("unchecked")
				Map<String, Object> d = new LinkedHashMap<String, Object>((Map<String, Object>) o);
				d.put("url", "/web/deal/" + d.get("id"));
				vDeals.add(d);
			}
		}
		b.put("has_deal", vDeals.isEmpty() ? 0 : 1);
		b.put("deal_count", vDeals.size());
		b.remove("deals"); // the list comes only with shops that have deals
		if (!vDeals.isEmpty()) {
			b.put("deals", vDeals);
		}
		boolean vBook = Boolean.TRUE.equals(s.get("reservation"));
		b.put("has_online_reservation", vBook ? 1 : 0);
		b.put("online_reservation_url", vBook ? "/web/reserve/" + vId : "");
		return b;
	}

	private static Comparator<Map<String, Object>> order(int sort, boolean hasPlace) {
		final String vKey;
		final int vSign;
		switch (sort) {
		case 2: vKey = "avg_rating"; vSign = -1; break;
		case 3: vKey = "product_score"; vSign = -1; break;
		case 4: vKey = "decoration_score"; vSign = -1; break;
		case 5: vKey = "service_score"; vSign = -1; break;
		case 7: if (!hasPlace) return null; vKey = "distance"; vSign = 1; break;
		case 8: vKey = "avg_price"; vSign = 1; break;
		case 9: vKey = "avg_price"; vSign = -1; break;
		default: return null;
		}
		return new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return vSign * Double.compare(((Number) a.get(vKey)).doubleValue(), ((Number) b.get(vKey)).doubleValue());
			}
		};
	}

	private static boolean matches(Map<String, Object> s, String keyword) {
		List<String> vTexts = new ArrayList<String>();
		vTexts.add(String.valueOf(s.get("name")));
		vTexts.add(String.valueOf(s.get("branch_name")));
		vTexts.add(String.valueOf(s.get("address")));
		vTexts.addAll(strings(s.get("regions")));
		vTexts.addAll(strings(s.get("categories")));
		for (String t : vTexts) {
			if (t.contains(keyword)) {
				return true;
			}
		}
		return false;
	}

	/** Great-circle distance in meters. */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	private static List<String> strings(Object list) {
		List<String> vOut = new ArrayList<String>();
		if (list instanceof List) {
			for (Object o : (List<?>) list) {
				vOut.add(String.valueOf(o));
			}
		}
		return vOut;
	}

	private static Map<String, Object> error(String message) {
		Map<String, Object> vAnswer = new LinkedHashMap<String, Object>();
		vAnswer.put("status", "ERROR");
		vAnswer.put("error", Collections.singletonMap("errorMessage", message));
		return vAnswer;
	}

	private static Double num(String s) {
		try {
			return s == null || s.trim().isEmpty() ? null : Double.valueOf(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static int integer(String s, int otherwise) {
		Double d = num(s);
		return d == null ? otherwise : (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, d));
	}

	private static int clamp(int v, int min, int max) {
		return Math.max(min, Math.min(max, v));
	}

	private static String blankToNull(String s) {
		return s == null || s.trim().isEmpty() ? null : s.trim();
	}
}
