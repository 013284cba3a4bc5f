/*
 * Stand-in for the Umeng social share SDK: the Tencent Weibo sign-on handler.
 */
package com.umeng.socialize.sso;

import com.umeng.socialize.controller.UMSsoHandler;

public class TencentWBSsoHandler extends UMSsoHandler {
	public static final int REQUEST_CODE = 64133;

	public TencentWBSsoHandler() {
		super(REQUEST_CODE);
	}
}
