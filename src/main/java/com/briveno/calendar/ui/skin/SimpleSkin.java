/*
 * Holds the app's current color scheme as a singleton. A table of 16 skins gives three solid
 * colors for each skin, and drawable ids for the other columns are looked up by a generated
 * resource name. switchSkin refills one shared SkinNode from getResIdOrValue and pushes it to
 * every listener registered under a string key. Listeners therefore read the same object that
 * later switches overwrite in place. The constructor starts on skin 9 without notifying anyone,
 * and addListenerEx is how a listener gets the current values when it registers.
 */
package com.briveno.calendar.ui.skin;

import android.graphics.Color;

import com.briveno.calendar.R;

import java.util.Map;
import java.util.TreeMap;

/************************************************************
 * 此页面皮肤的配色,分组，切换皮肤,加入皮肤监听的方法 
 */
public class SimpleSkin {

	/*
	 每个皮肤占9个值: top, bottom, sliderbox 三种纯色的 r, g, b。
	 图片类仍然需要走资源。
	 */
	private static final int[] data = {
	228, 158, 193, 214, 133, 173, 240, 176, 208, // 0 top bottom sliderbox
	226, 193, 57, 202, 164, 32, 233, 203, 100, // 1 top bottom sliderbox
	199, 162, 107, 184, 142, 82, 221, 190, 145, // 2 top bottom sliderbox
	241, 143, 106, 231, 114, 70, 245, 171, 143, // 3 top bottom sliderbox
	133, 206, 186, 106, 188, 166, 170, 229, 213, // 4 top bottom sliderbox
	122, 165, 158, 107, 152, 145, 158, 201, 194, // 5 top bottom sliderbox
	46, 209, 187, 52, 186, 189, 113, 236, 219, // 6 top bottom sliderbox
	210, 62, 54, 190, 48, 40, 235, 120, 113, // 7 top bottom sliderbox
	144, 199, 220, 102, 168, 194, 184, 227, 244, // 8 top bottom sliderbox
	53, 152, 220, 42, 128, 185, 105, 182, 235, // 9 top bottom sliderbox
	74, 118, 165, 59, 103, 152, 132, 168, 207, // 10 top bottom sliderbox
	127, 127, 127, 104, 104, 104, 184, 184, 184, // 11 top bottom sliderbox
	252, 156, 157, 255, 122, 123, 255, 206, 207, // 12 top bottom sliderbox
	122, 194, 112, 90, 164, 79, 169, 222, 161, // 13 top bottom sliderbox
	162, 134, 192, 140, 112, 170, 204, 183, 227, // 14 top bottom sliderbox
	53, 53, 53, 27, 27, 27, 99, 99, 99, // 15 top bottom sliderbox
	};
	
	/**
	 * Column indexes for getResIdOrValue: 0 to 2 pick an RGB triple from data, and 3 and above
	 * build a drawable resource name.
	 */
	public static final int COL_TOP  = 0;
	public static final int COL_BOTTOM = 1;
	public static final int COL_SLIDERBOX = 2;
	public static final int COL_CALENDAR_ICON = 3;
	public static final int COL_LINE = 4;
	public static final int COL_ARROWS = 5;
	public static final int COL_PLUS = 6;
	public static final int COL_PLUS1 = 7;
	public static final int COL_SWITCH_BG=8;
	
	private int mCurSkin;
	private SkinNode mNode;
	/**
	 * Declared after data so the static table is already filled when this constructor reads it;
	 * placed above data, the constructor would find data still null.
	 */
	private static SimpleSkin SSSS=new SimpleSkin();
 	
	 /**
	  * Keyed by caller-chosen strings in a TreeMap, so a repeated key replaces the old listener
	  * and notifications run in key order.
	  */
	 private Map<String, SimpleSkinInterface> mListeners = null;
	 	
    /**
     * The table holds 144 values, giving 16 skins with indexes 0 to 15.
     */
    static int getSkinCount() {
    	return data.length / 9;
    }
    
	private SimpleSkin() {
        mListeners = new TreeMap<String, SimpleSkinInterface>();
        mNode = new SkinNode();
        mCurSkin=9;
        mNode.topColor = getResIdOrValue(mCurSkin, COL_TOP);
        mNode.bottonColor = getResIdOrValue(mCurSkin, COL_BOTTOM);
        mNode.sliderBoxColor = getResIdOrValue(mCurSkin, COL_SLIDERBOX);
        mNode.arrowsIcon = 	getResIdOrValue(mCurSkin, COL_ARROWS);
        mNode.plusIcon = 	getResIdOrValue(mCurSkin, COL_PLUS);
         mNode.lineIcon = getResIdOrValue(mCurSkin, COL_LINE);        
        mNode.calendarIcon = getResIdOrValue(mCurSkin, COL_CALENDAR_ICON);
        mNode.switchBottomBg=getResIdOrValue(mCurSkin, COL_SWITCH_BG);
    }
	
	public static SimpleSkin getInstance(){
		return SSSS;
	}
	
	/** 切换皮肤,
	 *  @param idx 传入当前需要使用的皮肤序列
	 * */
	public void switchSkin(int idx) {
    	// An out-of-range index leaves the skin unchanged and notifies no one.
    	if((idx < 0) || (idx >= getSkinCount()))
    		return;
 
    	mCurSkin = idx;
    	mNode.topColor = getResIdOrValue(idx, COL_TOP);
        mNode.bottonColor = getResIdOrValue(idx, COL_BOTTOM);
        mNode.sliderBoxColor = getResIdOrValue(idx, COL_SLIDERBOX);
        mNode.arrowsIcon = 	getResIdOrValue(idx, COL_ARROWS);
        mNode.plusIcon = 	getResIdOrValue(idx, COL_PLUS);
        mNode.lineIcon = getResIdOrValue(idx, COL_LINE);
        mNode.calendarIcon = getResIdOrValue(idx, COL_CALENDAR_ICON);
        mNode.switchBottomBg=getResIdOrValue(idx, COL_SWITCH_BG);

		// Every listener gets the same mNode instance, already updated field by field above.
		for(SimpleSkinInterface vInterface : mListeners.values()) {
 			 vInterface.onRefreshSkin(mNode);
		}
	}
	
	/** 注册监听 */
	public void addListener(String pKey,SimpleSkinInterface pInterface){
		mListeners.put(pKey,pInterface);
	}

	/** 注册监听 */
	public void addListenerEx(String pKey,SimpleSkinInterface pInterface){
		mListeners.put(pKey,pInterface);
		pInterface.onRefreshSkin(mNode);
	}
	
	/** 解绑监听 */
	public void delListener(String pKey){
		mListeners.remove(pKey);
	}	
	
	public class SkinNode{
	    public int topColor;
		public int bottonColor;
		public int sliderBoxColor;
		public int calendarIcon;
		public int arrowsIcon;
		public int plusIcon;
		
		// 6行图片从左到右第一张图
		public int lineIcon;		
		public int switchBottomBg;
	};
 	
 	/**
 	 * Worked example for skin 9: COL_TOP reads data[81..83] = 53,152,220 and returns Color.rgb of
 	 * them. COL_LINE gives group 9/4+1=3, position 9%4+1=2 and kind 4-3+1=2, so the field
 	 * R.drawable.skin_3_2_2 is read by reflection. A bad skin index, a negative column or a
 	 * missing resource field all yield 0.
 	 */
 	public static int getResIdOrValue(final int curSkinIdx, final int col) 
 	{
    	if((curSkinIdx < 0) || (curSkinIdx >= getSkinCount()))
    		return 0;
        if (col >= 0 && col <= 2) {
			int r = data[curSkinIdx * 9 + col*3];
			int g = data[curSkinIdx * 9 + col*3 + 1];
			int b = data[curSkinIdx * 9 + col*3 + 2];
        	return Color.rgb(r,g,b);
		}
        else if (col >= 3) {        
        	// 3-8
        	final int group 	= curSkinIdx / 4 + 1;
        	final int position 	= curSkinIdx % 4 + 1;
        	final int kind 		= col - 3 + 1;	 // 对应表格第kind行  
            String resName =String.format("skin_%d_%d_%d", group, position, kind); 
            Class<R.drawable> clz = R.drawable.class;
            int ret = 0;
            try {
				ret = clz.getField(resName).getInt(clz);
			}
            catch (Exception e) {
				System.out.println("SimpleSkin.java 没有找到图片资源");
			}
            return ret;
		}
		return 0;
    }
 	
}
