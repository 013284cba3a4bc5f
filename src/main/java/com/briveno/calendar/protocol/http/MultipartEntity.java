/*
 * Subclass of the library multipart entity that adds a String overload of addPart. It wraps the
 * value as a text/plain body declared as UTF-8, so non-ASCII form text is encoded as UTF-8.
 */
package com.briveno.calendar.protocol.http;

import org.apache.http.Consts;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.StringBody;

/**
 * multipart/form-data 请求体，文本字段按 UTF-8 发送
 */
@SuppressWarnings("deprecation")
public class MultipartEntity extends org.apache.http.entity.mime.MultipartEntity {

	/**
	 * 添加文本字段
	 */
	public void addPart(String name, String value) {
		addPart(name, new StringBody(value, ContentType.create("text/plain", Consts.UTF_8)));
	}
}
