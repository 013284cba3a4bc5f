package com.briveno.calendar.business;

public interface IImportingCallback {

	/**
	 * 导入回调函数
	 * @param curPage 当前页
	 * @param totalPage 总页数
	 * @param percent 百分比
	 */
	void onImporting(int curPage, int totalPage, int percent);
	
}
