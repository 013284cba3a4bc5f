/*
 * Hex MD5 of a string: the UTF-8 bytes are digested, and each of the 16 digest bytes becomes two
 * lowercase hex digits, giving 32 characters.
 */
package com.briveno.calendar.protocol.core;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要：请求签名与缓存文件名都用它
 */
public class MD5 {

	private static final char HEX[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/**
	 * 计算字符串(UTF-8)的MD5
	 * 
	 * @param str
	 * @return 32位小写十六进制串
	 */
	public static String builder(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder vSb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// Masking after the shift removes sign extension. Byte 0xAB is -85, -85 >> 4 is
				// -6, and -6 & 0x0f is 10, giving 'a'; then 0xAB & 0x0f gives 'b'.
				vSb.append(HEX[(b >> 4) & 0x0f]);
				vSb.append(HEX[b & 0x0f]);
			}
			return vSb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
