package com.briveno.calendar.business.synccloud;

/**
 * 云备份服务接口（CloudService 实现）
 */
interface ICloudService {
	// 上传：多媒体文件总大小
	long getSize();
	// 上传：读取时间段内的多媒体信息
	void getAllMediaInfo(long pDate, long pEnd);
	// 上传：图片、视频、音频过滤
	void setFilter(boolean pImage, boolean pVedio, boolean pAudio);
	// 上传：文件个数
	int getFileCount();
	void upLoad();
	void stopUpload(boolean break_continue);
	void upLoadErrorFile();
	void stopuploadErrorFile();
	// 下载：读取时间段内已上传的文件信息
	void getDownloadInfo(long pDate, long pEnd);
	long getDownloadSize();
	int getDownloadCount();
	void setDownloadFilter(boolean pImage, boolean pVedio, boolean pAudio);
	void DownLoad();
	void stopDownLoad(boolean break_continue);
	// 同步日程、记账等信息到服务端
	void syncAllInfo(int systemUid, String userName, String pwd);
	// 从服务端下载日程、记账等信息
	void downloadSyncInfo(int systemUid, String userName, String pwd, String startDate, String endDate);
}
