/*
 * Serializable bean for one group-buy deal: id, title, description, list and current prices,
 * dates, distance, image and detail addresses, one merchant's details, lists of regions,
 * categories and merchants, and a purchase count. Each private field has a plain getter and
 * setter, and toString reports only the title and description.
 */
package com.briveno.calendar.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 团购详情
 * 
 */
public class GroupBuy implements Serializable {

    /**
     * The id is a String here, while CouponsInfo keys its coupons by int.
     */
    private String mDealId; // 团购ID
    private String mDealTitle; // 标题
    private String mDealDescription;// 描述
    /**
     * Both prices are doubles and no discount is derived here; a caller subtracting, e.g. 120.0 -
     * 88.0 = 32.0, works in floating point and may see tiny rounding residue on other values.
     */
    private double mDealCostPrice;// 市场价
    private double mDealCurrentPrice;// 当前售价
    private String mDealStartDate; // 发行时间
    private String mDealEndDate; // 结束时间
    /**
     * Int with no unit set here; it reads 0 until set.
     */
    private int mDealDistance; // 与当前用户的距离
    private String mDealImageUrl; // 图片地址
    private String mDealSmalImageUrl; // 小图地址
    /**
     * Capitalised, unlike the other fields, so its accessors are getMDealUrl and setMDealUrl.
     */
    private String MDealUrl; // 咨询地址

    /**
     * One merchant's details kept next to the merchant list below; nothing here keeps the two in
     * step.
     */
    private String mDealBusinessesName;
    private int mDealBusinessesId;
    private String mDealBusinessesUrl;

    /**
     * Region and category lists start null, not empty, and setters store the caller's list
     * reference.
     */
    private List<String> mDealRegions;
    private List<String> mDealCategories;
    /**
     * Holds Businesses objects, the same merchant bean used by CouponsInfo.
     */
    private List<Businesses> mDealBusinessesList; // 商户
    /**
     * Reads 0 until set, the same as a real count of zero.
     */
    private int mDealPurchaseCount;

    public String getmDealId() {
        return mDealId;
    }

    public void setmDealId(String mDealId) {
        this.mDealId = mDealId;
    }

    public String getmDealTitle() {
        return mDealTitle;
    }

    public void setmDealTitle(String mDealTitle) {
        this.mDealTitle = mDealTitle;
    }

    public String getmDealDescription() {
        return mDealDescription;
    }

    public void setmDealDescription(String mDealDescription) {
        this.mDealDescription = mDealDescription;
    }

    public double getmDealCostPrice() {
        return mDealCostPrice;
    }

    public void setmDealCostPrice(double mDealCostPrice) {
        this.mDealCostPrice = mDealCostPrice;
    }

    public double getmDealCurrentPrice() {
        return mDealCurrentPrice;
    }

    public void setmDealCurrentPrice(double mDealCurrentPrice) {
        this.mDealCurrentPrice = mDealCurrentPrice;
    }

    public List<String> getmDealRegions() {
        return mDealRegions;
    }

    public void setmDealRegions(List<String> mDealRegions) {
        this.mDealRegions = mDealRegions;
    }

    public List<String> getmDealCategories() {
        return mDealCategories;
    }

    public void setmDealCategories(List<String> mDealCategories) {
        this.mDealCategories = mDealCategories;
    }

    public int getmDealPurchaseCount() {
        return mDealPurchaseCount;
    }

    public void setmDealPurchaseCount(int mDealPurchaseCount) {
        this.mDealPurchaseCount = mDealPurchaseCount;
    }

    public String getmDealStartDate() {
        return mDealStartDate;
    }

    public void setmDealStartDate(String mDealStartDate) {
        this.mDealStartDate = mDealStartDate;
    }

    public String getmDealEndDate() {
        return mDealEndDate;
    }

    public void setmDealEndDate(String mDealEndDate) {
        this.mDealEndDate = mDealEndDate;
    }

    public int getmDealDistance() {
        return mDealDistance;
    }

    public void setmDealDistance(int mDealDistance) {
        this.mDealDistance = mDealDistance;
    }

    public String getmDealImageUrl() {
        return mDealImageUrl;
    }

    public void setmDealImageUrl(String mDealImageUrl) {
        this.mDealImageUrl = mDealImageUrl;
    }

    public String getmDealSmalImageUrl() {
        return mDealSmalImageUrl;
    }

    public void setmDealSmalImageUrl(String mDealSmalImageUrl) {
        this.mDealSmalImageUrl = mDealSmalImageUrl;
    }

    public String getMDealUrl() {
        return MDealUrl;
    }

    /**
     * The parameter differs from the field only in letter case, so the assignment reaches the
     * field without this.
     */
    public void setMDealUrl(String mDealUrl) {
        MDealUrl = mDealUrl;
    }

    public List<Businesses> getmDealBusinessesList() {
        return mDealBusinessesList;
    }

    public void setmDealBusinessesList(List<Businesses> mDealBusinessesList) {
        this.mDealBusinessesList = mDealBusinessesList;
    }

    public String getmDealBusinessesName() {
        return mDealBusinessesName;
    }

    public void setmDealBusinessesName(String mDealBusinessesName) {
        this.mDealBusinessesName = mDealBusinessesName;
    }

    public int getmDealBusinessesId() {
        return mDealBusinessesId;
    }

    public void setmDealBusinessesId(int mDealBusinessesId) {
        this.mDealBusinessesId = mDealBusinessesId;
    }

    public String getmDealBusinessesUrl() {
        return mDealBusinessesUrl;
    }

    public void setmDealBusinessesUrl(String mDealBusinessesUrl) {
        this.mDealBusinessesUrl = mDealBusinessesUrl;
    }

    /**
     * Prints only the title and description, so log lines do not show the id, prices or dates.
     */
    @Override
    public String toString() {
        return "GroupBuy [ mDealTitle =" + mDealTitle + ", mDealDescription = "
                + mDealDescription + "]";
    }

}
