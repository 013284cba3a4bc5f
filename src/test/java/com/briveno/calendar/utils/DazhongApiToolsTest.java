/*
 * Checks the request helper for a v1 API: sortForParamKey's upper-case hex SHA-1 signature over
 * sorted names and values, and codecParams, which builds the address with key, signature and
 * URL-encoded values. The maps are LinkedHashMaps filled out of name order, so the signature shows
 * the helper sorts names itself while the address keeps insertion order. The calendar.server
 * system property replaces the host and is cleared after each test so it does not leak into
 * others.
 */
package com.briveno.calendar.utils;

import static org.junit.Assert.assertEquals;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.After;
import org.junit.Test;

/** The Dianping v1 request: its signature and address. */
public class DazhongApiToolsTest {

    @After public void clear() {
        System.clearProperty("calendar.server");
    }

    @Test public void theSignatureIsTheUpperHexSha1OfKeySortedNamesAndValuesAndSecret() throws Exception {
        // Inserted out of alphabetical order on purpose; the signature must be the same as for
        // sorted input.
        Map<String, String> search = new LinkedHashMap<String, String>();
        search.put("latitude", "22.511585");
        search.put("longitude", "113.936432");
        search.put("radius", "5000");
        search.put("category", "美食");
        search.put("platform", "2");
        search.put("sort", "2");
        search.put("page", "1");
        // SHA-1 of "YOUR_APP_KEY" + "category美食latitude22.511585longitude113.936432page1platform2radius5000sort2" + "YOUR_APP_SECRET"
        assertEquals("23FA5EE68D7C9AA40898585D71E65580712E7558", DazhongApiTools.sortForParamKey(search));

        Map<String, String> reviews = new LinkedHashMap<String, String>();
        reviews.put("platform", "2");
        reviews.put("limit", "1");
        reviews.put("business_id", "1001");
        assertEquals("F5910AD8ABAB6ABBAEA9B9E7212A3320C943AB8A", DazhongApiTools.sortForParamKey(reviews));

        // the address carries key, signature and the values URL-encoded; calendar.server replaces the host
        String api = "http://api.dianping.com/v1/review/get_recent_reviews";
        // The query keeps the map's insertion order after appkey and sign, unlike the sorted
        // signature input.
        assertEquals(api + "?appkey=YOUR_APP_KEY&sign=S&platform=2&limit=1&business_id=1001",
                DazhongApiTools.codecParams("S", api, reviews).toString());
        System.setProperty("calendar.server", "http://127.0.0.1:8080");
        URL url = DazhongApiTools.codecParams("S", "http://api.dianping.com/v1/business/find_businesses", search);
        // Cutting at '?' compares only scheme, host and path, showing the property swapped the
        // host but kept the path.
        assertEquals("http://127.0.0.1:8080/v1/business/find_businesses", url.toString().substring(0, url.toString().indexOf('?')));
        // Query part 5 is category: appkey, sign, latitude, longitude, radius, then category; its
        // Chinese value appears as percent-encoded UTF-8 bytes.
        assertEquals("category=%E7%BE%8E%E9%A3%9F", url.getQuery().split("&")[5]);
    }
}
