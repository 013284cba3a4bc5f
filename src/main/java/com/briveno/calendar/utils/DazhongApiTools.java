/*
 * sortForParamKey signs a parameter map, and codecParams builds the request URL from the same map
 * plus that signature, so the signature must be computed first and passed in. The signature is
 * taken over the raw values while the URL carries URL-encoded ones, which is why both calls need
 * the same map. readStream collects a response body as text.
 */
package com.briveno.calendar.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Map;

import com.briveno.calendar.protocol.ApiHelper;

/**
 * 大众点评开放接口（v1）的请求签名与地址拼接。
 * 签名：appkey + 按参数名升序拼接的 (参数名 + 参数值) + secret，做 SHA-1，转大写十六进制；
 * 地址：apiUrl?appkey=..&sign=..&参数名=UTF-8编码的参数值...
 * 系统属性 calendar.server（如 http://127.0.0.1:8080）设置时，请求改发到该主机，路径不变。
 */
public class DazhongApiTools {

	/** 点评开放平台分配的 App Key 与 Secret（应用未填写） */
	private static final String APP_KEY = "YOUR_APP_KEY";

	private static final String APP_SECRET = "YOUR_APP_SECRET";

	/**
	 * 按参数名排序计算请求签名
	 */
	public static String sortForParamKey(Map<String, String> pParams)
			throws NoSuchAlgorithmException, UnsupportedEncodingException {
		String[] vKeys = pParams.keySet().toArray(new String[0]);
		// Keys are sorted by String natural order (UTF-16 code units), which makes the signature
		// independent of the map's iteration order.
		Arrays.sort(vKeys);
		StringBuilder vSb = new StringBuilder(APP_KEY);
		for (String vKey : vKeys) {
			// Example: key K, parameters {b=2, a=1}, secret S give the signed text "Ka1b2S".
			vSb.append(vKey).append(pParams.get(vKey));
		}
		vSb.append(APP_SECRET);
		byte[] vDigest = MessageDigest.getInstance("SHA-1").digest(vSb.toString().getBytes("UTF-8"));
		StringBuilder vHex = new StringBuilder();
		for (byte b : vDigest) {
			// Masking with 0xff drops the sign so each byte yields exactly two hex digits; a SHA-1
			// digest of 20 bytes gives 40 characters.
			vHex.append(String.format("%02X", b & 0xff));
		}
		return vHex.toString();
	}

	/**
	 * 拼出带 appkey、签名 pSign 和各参数的请求地址
	 */
	public static URL codecParams(String pSign, String pApiUrl, Map<String, String> pParams)
			throws UnsupportedEncodingException, MalformedURLException {
		StringBuilder vSb = new StringBuilder(ApiHelper.server(pApiUrl));
		vSb.append("?appkey=").append(APP_KEY).append("&sign=").append(pSign);
		// Only the values are URL-encoded; keys are appended as they are. The order here follows
		// the map and need not match the sorted order used for signing.
		for (Map.Entry<String, String> vEntry : pParams.entrySet()) {
			vSb.append('&').append(vEntry.getKey()).append('=')
					.append(URLEncoder.encode(vEntry.getValue(), "UTF-8"));
		}
		return new URL(vSb.toString());
	}

	/**
	 * 读出整个流，按UTF-8转成文本
	 */
	public static String readStream(InputStream pIn) throws IOException {
		ByteArrayOutputStream vOut = new ByteArrayOutputStream();
		byte[] vBuf = new byte[4096];
		int vLen;
		// Reads until end of stream; the stream is not closed here, so the caller still owns it.
		while ((vLen = pIn.read(vBuf)) != -1) {
			vOut.write(vBuf, 0, vLen);
		}
		return new String(vOut.toByteArray(), "UTF-8");
	}

}
