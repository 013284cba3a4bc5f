/*
 * Implemented by skin listeners; SimpleSkin passes its single shared SkinNode on addListenerEx and
 * on every switchSkin.
 */
package com.briveno.calendar.ui.skin;

/************************************************************
 * 此页面为皮肤提供监听
 */
public interface SimpleSkinInterface {
	void onRefreshSkin(SimpleSkin.SkinNode pNode);
}
