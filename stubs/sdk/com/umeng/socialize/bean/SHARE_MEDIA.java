/*
 * Stand-in for the Umeng social share SDK: the share platforms the app names.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	SINA, TENCENT, WEIXIN, WEIXIN_CIRCLE, EMAIL, SMS, QZONE, QQ, RENREN, DOUBAN
}
