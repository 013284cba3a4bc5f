/*
 * Minimal asynchronous HTTP client. post and download each start a new Thread, run a blocking
 * HttpURLConnection with fixed timeouts, and pass the outcome to a ResponseCallBack through a
 * Handler on the main Looper, so callbacks run on the UI thread. A status outside 2xx reports that
 * code and the response message; any exception reports -1 with the exception's message. Each
 * request has its own thread and connection, disconnected in finally, and the only shared state is
 * the Handler.
 */
package com.briveno.calendar.protocol.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;

/**
 * HTTP 请求：在后台线程执行，回调在主线程
 */
public class FinalHttp {

	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;

	/**
	 * Bound to the main Looper rather than the caller's, so an instance can be created on any
	 * thread and still deliver callbacks on the UI thread.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	/**
	 * POST 请求，响应内容按 UTF-8 交给 onSuccess
	 * 
	 * @param contentType 为空时使用 entity 的类型
	 */
	public void post(final String url, final HttpEntity entity, final String contentType,
			final ResponseCallBack<?> callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(CONNECT_TIMEOUT);
					conn.setReadTimeout(READ_TIMEOUT);
					conn.setRequestMethod("POST");
					String vType = contentType;
					// An explicit contentType wins; otherwise the entity's own header is used,
					// which for a multipart entity carries the boundary that separates the parts.
					if (vType == null && entity != null && entity.getContentType() != null) {
						vType = entity.getContentType().getValue();
					}
					if (vType != null) {
						conn.setRequestProperty("Content-Type", vType);
					}
					if (entity != null) {
						// setDoOutput has to come before getOutputStream; the entity is then
						// streamed straight into the request body.
						conn.setDoOutput(true);
						OutputStream out = conn.getOutputStream();
						entity.writeTo(out);
						out.close();
					}
					// Blocks until the status line arrives. Any code outside 200..299 goes to
					// onFailure with that code and never reaches onSuccess.
					int code = conn.getResponseCode();
					if (code < 200 || code >= 300) {
						sendFailure(callBack, new IOException("HTTP " + code), code, conn.getResponseMessage());
						return;
					}
					ByteArrayOutputStream vBody = new ByteArrayOutputStream();
					copy(conn.getInputStream(), vBody);
					// The whole body is buffered in memory before decoding, and it is always
					// decoded as UTF-8, whatever charset the server declares.
					sendSuccess(callBack, new String(vBody.toByteArray(), "UTF-8"));
				} catch (Exception e) {
					// Timeouts, refused connections and read or write errors end up here with
					// errorNo -1. A null message becomes the text null through String.valueOf.
					sendFailure(callBack, e, -1, String.valueOf(e.getMessage()));
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}

	/**
	 * 下载文件到 target，成功后把文件交给 onSuccess
	 */
	public void download(String url, String target, ResponseCallBack<File> callBack) {
		download(url, target, false, callBack);
	}

	/**
	 * 下载文件
	 * 
	 * @param isResume 文件已存在时断点续传
	 */
	public void download(final String url, final String target, final boolean isResume,
			final ResponseCallBack<File> callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					File vFile = new File(target);
					// Resumes only when isResume is set and the file already has bytes. For
					// example, a 1000-byte partial file sends Range: bytes=1000-.
					long vExist = (isResume && vFile.exists()) ? vFile.length() : 0;
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(CONNECT_TIMEOUT);
					conn.setReadTimeout(READ_TIMEOUT);
					if (vExist > 0) {
						conn.setRequestProperty("Range", "bytes=" + vExist + "-");
					}
					int code = conn.getResponseCode();
					if (code < 200 || code >= 300) {
						sendFailure(callBack, new IOException("HTTP " + code), code, conn.getResponseMessage());
						return;
					}
					// Missing parent folders are created only after a successful status, so a
					// failed request leaves no new directories.
					if (vFile.getParentFile() != null && !vFile.getParentFile().exists()) {
						vFile.getParentFile().mkdirs();
					}
					// 206 时接着写，否则从头写
					OutputStream out = new FileOutputStream(vFile, code == HttpURLConnection.HTTP_PARTIAL);
					try {
						copy(conn.getInputStream(), out);
					} finally {
						out.close();
					}
					// onSuccess receives this same File, whose length includes any resumed prefix.
					sendSuccess(callBack, vFile);
				} catch (Exception e) {
					sendFailure(callBack, e, -1, String.valueOf(e.getMessage()));
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}

	/**
	 * Closes only the input stream; the caller opened the output and must close it.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
	}

	/**
	 * The raw type lets one method deliver either a String or a File. An onSuccess override
	 * expecting another type would throw ClassCastException on the main thread.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void sendSuccess(final ResponseCallBack callBack, final Object t) {
		// With a null callback the request still runs, but its result is dropped.
		if (callBack == null) {
			return;
		}
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onSuccess(t);
			}
		});
	}

	private void sendFailure(final ResponseCallBack<?> callBack, final Throwable t, final int errorNo, final String strMsg) {
		if (callBack == null) {
			return;
		}
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(t, errorNo, strMsg);
			}
		});
	}
}
