/*
 * Downloads to a ".part" file next to the target and renames it when complete; the boolean result
 * reports whether the target now holds the full download.
 */
package com.briveno.calendar.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 同步下载文件（阻塞调用线程，须在子线程中使用）
 */
public class DownFileUtil {

	/**
	 * 下载 pUrl 保存为 pFileName。pFileName 为绝对路径时直接使用，否则放在 pDir 目录下；
	 * 目录不存在时先创建。先写入 .part 文件，完整后再改名，同一文件同时下载时读到的总是完整文件；
	 * 下载失败时删除残缺的文件。
	 * @return 下载成功返回true
	 */
	public static boolean getDownFile(String pUrl, String pDir, String pFileName) {
		File vFile = new File(pFileName);
		if (!vFile.isAbsolute()) {
			vFile = new File(pDir, pFileName);
		}
		File vParent = vFile.getParentFile();
		if (vParent != null && !vParent.exists()) {
			vParent.mkdirs();
		}
		File vPart = new File(vFile.getPath() + ".part");
		HttpURLConnection vConn = null;
		InputStream vIn = null;
		OutputStream vOut = null;
		boolean vOk = false;
		try {
			vConn = (HttpURLConnection) new URL(pUrl).openConnection();
			vConn.setConnectTimeout(15000);
			vConn.setReadTimeout(15000);
			// Any status other than 200 writes nothing and returns false.
			if (vConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				vIn = vConn.getInputStream();
				vOut = new FileOutputStream(vPart);
				byte[] vBuf = new byte[8192];
				int vLen;
				while ((vLen = vIn.read(vBuf)) != -1) {
					vOut.write(vBuf, 0, vLen);
				}
				vOut.flush();
				vOk = true;
			} else {
				LoggUtils.error("下载失败 " + vConn.getResponseCode() + ": " + pUrl);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (vIn != null) {
					vIn.close();
				}
				if (vOut != null) {
					vOut.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				// A failure while closing counts as a failed download, so the part file is deleted
				// below.
				vOk = false;
			}
			if (vConn != null) {
				vConn.disconnect();
			}
			if (vOk) {
				// Success is reported only if the rename also succeeds.
				vOk = vPart.renameTo(vFile);
			} else if (vOut != null) {
				vPart.delete();
			}
		}
		return vOk;
	}

}
