/*
 * Single-method callback receiving two long values, count and current, plus a loading flag.
 */
package com.briveno.calendar.protocol.http.entityhandler;

public interface EntityCallBack {
    void callBack(long count, long current, boolean loading);
}
