/*
 * Serializable bean for one day's almanac entry: five text descriptions, each stored and returned
 * unchanged by a plain getter and setter.
 */
package com.briveno.calendar.entity;

import java.io.Serializable;

/**
 * No constructor, so every description is null until its setter runs; display code must allow for
 * null.
 */
public class HuangLi implements Serializable {

    private String mYi;// 黄历宜描述
    private String mJi;// 黄历忌描述
    private String mChong;// 黄历冲描述
    private String mSha;// 黄历煞描述
    private String mJishi;// 黄历吉时描述

    public String getmYi() {
        return mYi;
    }

    public void setmYi(String mYi) {
        this.mYi = mYi;
    }

    public String getmJi() {
        return mJi;
    }

    public void setmJi(String mJi) {
        this.mJi = mJi;
    }

    public String getmChong() {
        return mChong;
    }

    public void setmChong(String mChong) {
        this.mChong = mChong;
    }

    public String getmSha() {
        return mSha;
    }

    public void setmSha(String mSha) {
        this.mSha = mSha;
    }

    public String getmJishi() {
        return mJishi;
    }

    public void setmJishi(String mJishi) {
        this.mJishi = mJishi;
    }

}
