/*
 * Stand-in for the Baidu PCS SDK: the answers of the cloud-storage calls. errorCode 0 is success.
 */
package com.baidu.pcs;

import java.util.ArrayList;
import java.util.List;

public class BaiduPCSActionInfo {

	public static class PCSSimplefiedResponse {
		public int errorCode;
		public String message = "";
	}

	public static class PCSCommonFileInfo {
		public String path;
		public boolean isDir;
		/** Last change, in seconds since 1970. */
		public long mTime;
		public long size;
	}

	public static class PCSQuotaResponse {
		public PCSSimplefiedResponse status = new PCSSimplefiedResponse();
		public long total;
		public long used;
	}

	public static class PCSFileInfoResponse {
		public PCSSimplefiedResponse status = new PCSSimplefiedResponse();
		public PCSCommonFileInfo commonFileInfo;
	}

	public static class PCSListInfoResponse {
		public PCSSimplefiedResponse status = new PCSSimplefiedResponse();
		public List<PCSCommonFileInfo> list = new ArrayList<PCSCommonFileInfo>();
	}
}
