/*
 * Stand-in for the Umeng social share SDK: the Sina Weibo sign-on handler.
 */
package com.umeng.socialize.sso;

import com.umeng.socialize.controller.UMSsoHandler;

public class SinaSsoHandler extends UMSsoHandler {
	/** Request code of the Weibo sign-in activity; the app checks it in onActivityResult. */
	public static final int REQUEST_CODE = 64132;

	public SinaSsoHandler() {
		super(REQUEST_CODE);
	}
}
