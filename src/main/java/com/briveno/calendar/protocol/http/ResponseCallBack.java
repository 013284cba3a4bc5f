package com.briveno.calendar.protocol.http;

/**
 * FinalHttp 请求结果回调，在主线程执行
 * 
 * @param <T> post 为 String（响应内容），download 为 File（保存的文件）
 */
public abstract class ResponseCallBack<T> {

	/**
	 * 请求成功
	 */
	public void onSuccess(T t) {
	}

	/**
	 * 请求失败
	 * 
	 * @param t 异常
	 * @param errorNo HTTP状态码，网络异常时为 -1
	 * @param strMsg 错误信息
	 */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
