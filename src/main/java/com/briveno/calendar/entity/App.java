/*
 * Serializable bean for one software listing, with a private field per detail and a getter and
 * setter pair for each. Setters store whatever they get, with no checks, so null and empty values
 * pass straight through to the getters.
 */
package com.briveno.calendar.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding or removing a
 * field changes it and older serialized forms stop loading.
 */
public class App implements Serializable {
	private int softid; // 软件ID
	private String softicon; // 软件Icon
	private String softname; // 软件名字
	/**
	 * Held as a double, so prices are binary floating point: 0.1 is not stored exactly and sums
	 * such as 0.1 + 0.2 give 0.30000000000000004.
	 */
	private double price; // 软件价格
	private String mSoftshortdesc; // 软件简述
	private String mScreenshot1; // 截图1
	private String mScreenshot2; // 截图2
	private String mScreenshot3; // 截图3
	/**
	 * Kept as text, as is versioncode below, so comparing two values orders them by characters,
	 * not by number: "10" sorts before "9".
	 */
	private String version; // 软件版本号
	private String provider_name; // 提供商名称
	/**
	 * Size is text as received; no unit or number format is enforced here.
	 */
	private String filesize;
	private String packagename;
	private String installfile;
	private String versioncode; //版本码
	
	
	
	
	
	public int getSoftid() {
		return softid;
	}
	public void setSoftid(int softid) {
		this.softid = softid;
	}
	public String getSofticon() {
		return softicon;
	}
	public void setSofticon(String softicon) {
		this.softicon = softicon;
	}
	public String getSoftname() {
		return softname;
	}
	public void setSoftname(String softname) {
		this.softname = softname;
	}
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	/**
	 * Accessors for m-prefixed fields keep the prefix in their names, so code that finds
	 * properties by accessor name must use getmSoftshortdesc, not getSoftshortdesc.
	 */
	public String getmSoftshortdesc() {
		return mSoftshortdesc;
	}
	public void setmSoftshortdesc(String mSoftshortdesc) {
		this.mSoftshortdesc = mSoftshortdesc;
	}
	public String getmScreenshot1() {
		return mScreenshot1;
	}
	public void setmScreenshot1(String mScreenshot1) {
		this.mScreenshot1 = mScreenshot1;
	}
	public String getmScreenshot2() {
		return mScreenshot2;
	}
	public void setmScreenshot2(String mScreenshot2) {
		this.mScreenshot2 = mScreenshot2;
	}
	public String getmScreenshot3() {
		return mScreenshot3;
	}
	public void setmScreenshot3(String mScreenshot3) {
		this.mScreenshot3 = mScreenshot3;
	}
	
	
	
	
	
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getProvider_name() {
		return provider_name;
	}
	public void setProvider_name(String provider_name) {
		this.provider_name = provider_name;
	}
	public String getFilesize() {
		return filesize;
	}
	public void setFilesize(String filesize) {
		this.filesize = filesize;
	}
	public String getPackagename() {
		return packagename;
	}
	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}
	public String getInstallfile() {
		return installfile;
	}
	public void setInstallfile(String installfile) {
		this.installfile = installfile;
	}
	public String getVersioncode() {
		return versioncode;
	}
	public void setVersioncode(String versioncode) {
		this.versioncode = versioncode;
	}
	
	
	
	
}
