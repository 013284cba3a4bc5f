/*
 * Serializable bean for one merchant: a name, an integer id and an address, each behind a getter
 * and setter that store and return the value unchanged.
 */
package com.briveno.calendar.entity;

import java.io.Serializable;

public class Businesses implements Serializable {
    private String mDealBusinessesName;// 商家名称
    private int mDealBusinessesId; // 业务ID：，用该商家各业务绑定；
    /**
     * Stored as plain text; nothing here checks that it is a well-formed address.
     */
    private String mDealBusinessesUrl;// 商家咨询地址

    /**
     * 获取商家名称
     * 
     * @return 商家名称
     */
    public String getmDealBusinessesName() {
        return mDealBusinessesName;
    }

    /**
     * 设置商家名称
     * 
     * @param mDealBusinessesName 将要设置的商家名称
     */
    public void setmDealBusinessesName(String mDealBusinessesName) {
        this.mDealBusinessesName = mDealBusinessesName;
    }

    /**
     * An int field starts at 0, so a merchant whose id was never set reports 0 here.
     */
    public int getmDealBusinessesId() {
        return mDealBusinessesId;
    }

    public void setmDealBusinessesId(int mDealBusinessesId) {
        this.mDealBusinessesId = mDealBusinessesId;
    }

    /**
     * 获取商家咨询地址
     * 
     * @return 商家咨询地址
     */
    public String getmDealBusinessesUrl() {
        return mDealBusinessesUrl;
    }

    /**
     * 设置商家咨询地址
     * 
     * @param mDealBusinessesUrl 将要设置的商家咨询地址
     */
    public void setmDealBusinessesUrl(String mDealBusinessesUrl) {
        this.mDealBusinessesUrl = mDealBusinessesUrl;
    }

}
