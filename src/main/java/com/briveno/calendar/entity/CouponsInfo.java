/*
 * Serializable bean for one coupon: id, counts, distance, title, description, dates, address, one
 * merchant's name, id and address, plus lists of regions, categories and merchants. Every field is
 * private with a getter and setter that store and return values unchanged, so lists are shared by
 * reference with whoever passed them in.
 */
package com.briveno.calendar.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 优惠券详情列表
 * 
 */
public class CouponsInfo implements Serializable {

    private int mCouponId;// 优惠券ID
    /**
     * Int count that reads 0 until set, the same as a real count of zero.
     */
    private int mCouponDownloadCount;// 下载数
    /**
     * Int with no unit fixed here; rounding to whole numbers happens wherever the value is
     * produced.
     */
    private int mCouponDistance;// 与本地距离
    private String mCouponTitle;// 优惠券标题
    private String mCouponDescription;// 优惠券描述
    /**
     * Start and end dates are plain strings; this class never parses or compares them, so order
     * checks fall to the caller.
     */
    private String mCouponStartDate;// 优惠券发行日期
    private String mCouponEndDate;// 优惠券失效日期
    private String mCouponUrl;// 咨询地址

    /**
     * One merchant's name, id and address, held next to the merchant list below; nothing in this
     * class keeps the two in step.
     */
    private String mCouponBusinessesName;
    private int mCouponBusinessesId;
    private String mCouponBusinessesUrl;

    /**
     * Region and category lists start null, not empty, so callers must check for null before
     * reading or adding.
     */
    private List<String> mCouponRegions;// 地区集合
    private List<String> mCouponCategories;// 类型集合
    /**
     * Holds Businesses objects, the same merchant bean used by GroupBuy.
     */
    private List<Businesses> mCouponBusinessesList;// 指定商家Tag

    public int getmCouponId() {
        return mCouponId;
    }

    public void setmCouponId(int mCouponId) {
        this.mCouponId = mCouponId;
    }

    public String getmCouponTitle() {
        return mCouponTitle;
    }

    public void setmCouponTitle(String mCouponTitle) {
        this.mCouponTitle = mCouponTitle;
    }

    public String getmCouponDescription() {
        return mCouponDescription;
    }

    public void setmCouponDescription(String mCouponDescription) {
        this.mCouponDescription = mCouponDescription;
    }

    public List<String> getmCouponRegions() {
        return mCouponRegions;
    }

    /**
     * Stores the caller's list reference, so later changes the caller makes to that list show up
     * here too.
     */
    public void setmCouponRegions(List<String> mCouponRegions) {
        this.mCouponRegions = mCouponRegions;
    }

    public List<String> getmCouponCategories() {
        return mCouponCategories;
    }

    public void setmCouponCategories(List<String> mCouponCategories) {
        this.mCouponCategories = mCouponCategories;
    }

    public int getmCouponDownloadCount() {
        return mCouponDownloadCount;
    }

    public void setmCouponDownloadCount(int mCouponDownloadCount) {
        this.mCouponDownloadCount = mCouponDownloadCount;
    }

    public String getmCouponStartDate() {
        return mCouponStartDate;
    }

    public void setmCouponStartDate(String mCouponStartDate) {
        this.mCouponStartDate = mCouponStartDate;
    }

    public String getmCouponEndDate() {
        return mCouponEndDate;
    }

    public void setmCouponEndDate(String mCouponEndDate) {
        this.mCouponEndDate = mCouponEndDate;
    }

    public int getmCouponDistance() {
        return mCouponDistance;
    }

    public void setmCouponDistance(int mCouponDistance) {
        this.mCouponDistance = mCouponDistance;
    }

    public String getmCouponUrl() {
        return mCouponUrl;
    }

    public void setmCouponUrl(String mCouponUrl) {
        this.mCouponUrl = mCouponUrl;
    }

    public List<Businesses> getmCouponBusinessesList() {
        return mCouponBusinessesList;
    }

    public void setmCouponBusinessesList(
            List<Businesses> mCouponBusinessesList) {
        this.mCouponBusinessesList = mCouponBusinessesList;
    }

    public String getmCouponBusinessesName() {
        return mCouponBusinessesName;
    }

    public void setmCouponBusinessesName(String mCouponBusinessesName) {
        this.mCouponBusinessesName = mCouponBusinessesName;
    }

    public int getmCouponBusinessesId() {
        return mCouponBusinessesId;
    }

    public void setmCouponBusinessesId(int mCouponBusinessesId) {
        this.mCouponBusinessesId = mCouponBusinessesId;
    }

    public String getmCouponBusinessesUrl() {
        return mCouponBusinessesUrl;
    }

    public void setmCouponBusinessesUrl(String mCouponBusinessesUrl) {
        this.mCouponBusinessesUrl = mCouponBusinessesUrl;
    }
}
