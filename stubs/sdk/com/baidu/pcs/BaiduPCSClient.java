/*
 * Stand-in for the Baidu PCS SDK (personal cloud storage): a small working replacement that keeps
 * the cloud in a local folder, the system property calendar.pcs.dir (default: java.io.tmpdir +
 * "/pcs"); cloud path /apps/x/a.jpg is the file apps/x/a.jpg in it. The space is a fixed capacity,
 * of which the files held use the sum of their sizes.
 * Error codes: 0 ok, 31042 no access token, 31061 the file exists already, 31066 no such file,
 * 36009 not enough space, -1 a local read/write failure or a transfer the listener cancelled.
 */
package com.baidu.pcs;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BaiduPCSClient {
	/** The capacity of the cloud space: 5 GiB. */
	public static final long CAPACITY = 5L * 1024 * 1024 * 1024;

	private static final int OK = 0;
	private static final int ERROR = -1;
	private static final int NO_TOKEN = 31042;
	private static final int FILE_EXISTS = 31061;
	private static final int NOT_FOUND = 31066;
	private static final int NO_SPACE = 36009;

	private String mAccessToken;

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public BaiduPCSActionInfo.PCSQuotaResponse quota() {
		BaiduPCSActionInfo.PCSQuotaResponse ret = new BaiduPCSActionInfo.PCSQuotaResponse();
		if (!hasToken(ret.status)) {
			return ret;
		}
		ret.total = CAPACITY;
		ret.used = sizeOf(root());
		return ret;
	}

	public BaiduPCSActionInfo.PCSFileInfoResponse uploadFile(String localPath, String remotePath,
			BaiduPCSStatusListener listener) {
		BaiduPCSActionInfo.PCSFileInfoResponse ret = new BaiduPCSActionInfo.PCSFileInfoResponse();
		if (!hasToken(ret.status)) {
			return ret;
		}
		File local = new File(localPath);
		File remote = cloudFile(remotePath);
		if (remote.exists()) {
			fail(ret.status, FILE_EXISTS, "file already exists: " + remotePath);
			return ret;
		}
		if (sizeOf(root()) + local.length() > CAPACITY) {
			fail(ret.status, NO_SPACE, "not enough space");
			return ret;
		}
		remote.getParentFile().mkdirs();
		if (copy(local, remote, listener, ret.status)) {
			ret.commonFileInfo = info(remote);
		}
		return ret;
	}

	public BaiduPCSActionInfo.PCSSimplefiedResponse downloadFileFromStream(String remotePath, String localPath,
			BaiduPCSStatusListener listener) {
		BaiduPCSActionInfo.PCSSimplefiedResponse ret = new BaiduPCSActionInfo.PCSSimplefiedResponse();
		if (!hasToken(ret)) {
			return ret;
		}
		File remote = cloudFile(remotePath);
		if (!remote.isFile()) {
			fail(ret, NOT_FOUND, "file does not exist: " + remotePath);
			return ret;
		}
		copy(remote, new File(localPath), listener, ret);
		return ret;
	}

	/** Lists a cloud folder, sorted by "name", "time" or "size", order "asc" or "desc". */
	public BaiduPCSActionInfo.PCSListInfoResponse list(String path, final String by, String order) {
		BaiduPCSActionInfo.PCSListInfoResponse ret = new BaiduPCSActionInfo.PCSListInfoResponse();
		if (!hasToken(ret.status)) {
			return ret;
		}
		File[] files = cloudFile(path).listFiles();
		if (files == null) {
			fail(ret.status, NOT_FOUND, "file does not exist: " + path);
			return ret;
		}
		for (File f : files) {
			ret.list.add(info(f));
		}
		Comparator<BaiduPCSActionInfo.PCSCommonFileInfo> cmp = new Comparator<BaiduPCSActionInfo.PCSCommonFileInfo>() {
			@Override
			public int compare(BaiduPCSActionInfo.PCSCommonFileInfo a, BaiduPCSActionInfo.PCSCommonFileInfo b) {
				if ("time".equals(by)) {
					return Long.compare(a.mTime, b.mTime);
				} else if ("size".equals(by)) {
					return Long.compare(a.size, b.size);
				}
				return a.path.compareTo(b.path);
			}
		};
		Collections.sort(ret.list, "desc".equals(order) ? Collections.reverseOrder(cmp) : cmp);
		return ret;
	}

	private boolean hasToken(BaiduPCSActionInfo.PCSSimplefiedResponse status) {
		if (mAccessToken == null || mAccessToken.length() == 0) {
			fail(status, NO_TOKEN, "user not logged in");
			return false;
		}
		return true;
	}

	private static void fail(BaiduPCSActionInfo.PCSSimplefiedResponse status, int code, String message) {
		status.errorCode = code;
		status.message = message;
	}

	private static File root() {
		return new File(System.getProperty("calendar.pcs.dir", System.getProperty("java.io.tmpdir") + "/pcs"));
	}

	private static File cloudFile(String path) {
		return new File(root(), path);
	}

	private static long sizeOf(File f) {
		File[] children = f.listFiles();
		if (children == null) {
			return f.isFile() ? f.length() : 0;
		}
		long sum = 0;
		for (File c : children) {
			sum += sizeOf(c);
		}
		return sum;
	}

	private static BaiduPCSActionInfo.PCSCommonFileInfo info(File f) {
		BaiduPCSActionInfo.PCSCommonFileInfo info = new BaiduPCSActionInfo.PCSCommonFileInfo();
		info.path = "/" + root().toURI().relativize(f.toURI()).getPath();
		if (info.path.endsWith("/")) {
			info.path = info.path.substring(0, info.path.length() - 1);
		}
		info.isDir = f.isDirectory();
		info.mTime = f.lastModified() / 1000;
		info.size = f.isFile() ? f.length() : 0;
		return info;
	}

	/**
	 * Copies from to to, telling the listener of the progress and asking it between blocks whether
	 * to go on. A failed or cancelled copy leaves no partial file.
	 */
	private static boolean copy(File from, File to, BaiduPCSStatusListener listener,
			BaiduPCSActionInfo.PCSSimplefiedResponse status) {
		long total = from.length();
		long done = 0;
		long lastReport = System.currentTimeMillis();
		boolean cancelled = false;
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(from);
			out = new FileOutputStream(to);
			byte[] buf = new byte[64 * 1024];
			int n;
			while ((n = in.read(buf)) > 0) {
				if (listener != null && !listener.toContinue()) {
					cancelled = true;
					break;
				}
				out.write(buf, 0, n);
				done += n;
				if (listener != null && System.currentTimeMillis() - lastReport >= listener.progressInterval()) {
					listener.onProgress(done, total);
					lastReport = System.currentTimeMillis();
				}
			}
		} catch (IOException e) {
			fail(status, ERROR, e.toString());
		} finally {
			close(in);
			close(out);
		}
		if (cancelled) {
			fail(status, ERROR, "cancelled");
		}
		if (status.errorCode != OK) {
			to.delete();
			return false;
		}
		if (listener != null) {
			listener.onProgress(done, total);
		}
		return true;
	}

	private static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// nothing left to do with it
			}
		}
	}
}
