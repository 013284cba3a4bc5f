package com.briveno.calendar.ui.customControl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.briveno.calendar.R;

import java.util.Random;

/**
 * 飘雪花的View. The owner calls setWH, loadFlower and addRect once, then inva on every timer tick;
 * recly frees the bitmap when the screen goes away.
 */
public class FlowerView extends View {
	/** 雪花的数量 */
	private static final int FLOWER_COUNT = 40;

	private Bitmap mFlower;
	private int mWidth;
	private int mHeight;
	private float mDensity = 1;
	private final Random mRandom = new Random();

	/** 每朵雪花的位置、下落速度和横向飘移, in pixels */
	private float[] mX;
	private float[] mY;
	private float[] mSpeed;
	private float[] mDrift;

	public FlowerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The area the snow falls over, and the screen density the speeds are scaled by.
	 */
	public void setWH(int w, int h, float density) {
		mWidth = w;
		mHeight = h;
		mDensity = density;
	}

	/**
	 * Loads the snow drawable. A missing or undecodable picture leaves the view empty.
	 */
	public void loadFlower() {
		recycleFlower();
		mFlower = BitmapFactory.decodeResource(getResources(), R.drawable.snow);
	}

	/**
	 * Scatters the flakes over the area and above it, so they come in one after another.
	 */
	public void addRect() {
		mX = new float[FLOWER_COUNT];
		mY = new float[FLOWER_COUNT];
		mSpeed = new float[FLOWER_COUNT];
		mDrift = new float[FLOWER_COUNT];
		for (int i = 0; i < FLOWER_COUNT; i++) {
			mX[i] = mRandom.nextInt(Math.max(mWidth, 1));
			mY[i] = -mRandom.nextInt(Math.max(mHeight, 1));
			mSpeed[i] = (0.5f + mRandom.nextFloat()) * mDensity;
			mDrift[i] = (mRandom.nextFloat() - 0.5f) * mDensity / 2;
		}
	}

	/**
	 * 雪花下落一步并重绘. A flake that leaves the bottom starts again above the top at a new place.
	 */
	public void inva() {
		if (mX == null) {
			return;
		}
		int vFlowerH = mFlower == null ? 0 : mFlower.getHeight();
		for (int i = 0; i < FLOWER_COUNT; i++) {
			mY[i] += mSpeed[i];
			mX[i] += mDrift[i];
			if (mY[i] > mHeight || mX[i] < -vFlowerH || mX[i] > mWidth) {
				mY[i] = -vFlowerH;
				mX[i] = mRandom.nextInt(Math.max(mWidth, 1));
			}
		}
		invalidate();
	}

	/**
	 * 回收雪花图片
	 */
	public void recly() {
		recycleFlower();
		mX = null;
	}

	private void recycleFlower() {
		if (mFlower != null && !mFlower.isRecycled()) {
			mFlower.recycle();
		}
		mFlower = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mFlower == null || mX == null) {
			return;
		}
		for (int i = 0; i < FLOWER_COUNT; i++) {
			canvas.drawBitmap(mFlower, mX[i], mY[i], null);
		}
	}
}
