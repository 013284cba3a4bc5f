/*
 * Immutable card template: the constructor sets all six values once and only getters follow. The
 * four edges are floats, and the colour and background are ints.
 */
package com.briveno.calendar.entity;

import java.io.Serializable;

/**
 * 一张贺卡模板：文字框的上、下、左、右边界（占卡片高、宽的比例，0..1），文字颜色和背景图
 */
public class HekaEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private float top;

	private float bottom;

	private float left;

	private float right;

	private int color;

	/** 卡片背景的 drawable 资源id */
	private int drawable_id;

	/**
	 * Arguments come in the order top, bottom, left, right, which is not the left, top, right,
	 * bottom order of Android's Rect.
	 */
	public HekaEntity(float top, float bottom, float left, float right, int color, int drawable_id) {
		this.top = top;
		this.bottom = bottom;
		this.left = left;
		this.right = right;
		this.color = color;
		this.drawable_id = drawable_id;
	}

	public float getTop() {
		return top;
	}

	public float getBottom() {
		return bottom;
	}

	public float getLeft() {
		return left;
	}

	public float getRight() {
		return right;
	}

	public int getColor() {
		return color;
	}

	public int getDrawable_id() {
		return drawable_id;
	}

}
