package com.briveno.calendar.ui.customControl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * 翻页控件. Its children are the page. The owner snapshots the current page and the page that
 * comes next into two bitmaps (setEnableDrawChild(true) + draw), hands them over with setBitmaps,
 * switches child drawing off, and passes its touch events to doTouchEvent.
 * <p>
 * The page is taken by the half of it that the finger goes down on: the right half turns forward
 * (the current page follows the finger to the left and uncovers the next one), the left half turns
 * back (the other page follows the finger in from the left). When the finger lifts the turn is
 * finished, and the children are drawn again.
 */
public class PageWidget extends FrameLayout {
	/** 翻页动画时长的上限 */
	private static final int MAX_DURATION = 600;
	/** 页边阴影宽度 */
	private static final int SHADOW_WIDTH = 24;

	private int mWidth;
	private int mHeight;
	/** 拖动的角的 x: 0 (左边) 或 mWidth (右边) */
	private int mCornerX = 0;
	/** 按下的 x, and how far the moving page has gone from where it lies */
	private float mDownX;
	private float mOffset;

	private Bitmap mCurPageBitmap;
	private Bitmap mNextPageBitmap;
	private boolean mEnableDrawChild = true;

	private final Scroller mScroller;
	private final GradientDrawable mShadow;

	public PageWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mShadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
				new int[] { 0x66000000, 0x00000000 });
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mWidth = w;
		mHeight = h;
	}

	/**
	 * true: the children draw themselves, so draw(Canvas) takes a snapshot of the page;
	 * false: the turn is drawn from the two bitmaps.
	 */
	public void setEnableDrawChild(boolean enable) {
		mEnableDrawChild = enable;
		invalidate();
	}

	public void setBitmaps(Bitmap cur, Bitmap next) {
		mCurPageBitmap = cur;
		mNextPageBitmap = next;
	}

	/**
	 * 根据按下的点计算拖动的角. The page turns flat, so only the side (x) counts.
	 */
	public void calcCornerXY(float x, float y) {
		mCornerX = x <= mWidth / 2 ? 0 : mWidth;
	}

	/**
	 * @return true when the page is taken from the left (turn back)
	 */
	public boolean DragToRight() {
		return mCornerX == 0;
	}

	/**
	 * Stops a running turn where it is.
	 */
	public void abortAnimation() {
		if (!mScroller.isFinished()) {
			mScroller.forceFinished(true);
		}
	}

	public boolean doTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mOffset = 0;
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			mOffset = clampOffset(event.getX() - mDownX);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mOffset = clampOffset(event.getX() - mDownX);
			startAnimation();
			break;
		}
		return true;
	}

	/** 往前翻只能向左, 往回翻只能向右 */
	private float clampOffset(float dx) {
		if (DragToRight()) {
			return Math.max(0, Math.min(dx, mWidth));
		}
		return Math.min(0, Math.max(dx, -mWidth));
	}

	/** 完成翻页 */
	private void startAnimation() {
		int start = (int) mOffset;
		int end = DragToRight() ? mWidth : -mWidth;
		int duration = mWidth == 0 ? 0 : MAX_DURATION * Math.abs(end - start) / mWidth;
		mScroller.startScroll(start, 0, end - start, 0, duration);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			mOffset = mScroller.getCurrX();
			if (mScroller.isFinished()) {
				// 翻页完成: the children already show the new page
				mEnableDrawChild = true;
			}
			postInvalidate();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (mEnableDrawChild || mCurPageBitmap == null || mNextPageBitmap == null) {
			super.dispatchDraw(canvas);
			return;
		}
		int edge;
		if (DragToRight()) {
			// 上一页从左边盖过来
			canvas.drawBitmap(mCurPageBitmap, 0, 0, null);
			edge = (int) (mOffset - mWidth);
			canvas.drawBitmap(mNextPageBitmap, edge, 0, null);
			edge += mWidth;
		} else {
			// 当前页随手指向左移开, 露出下一页
			canvas.drawBitmap(mNextPageBitmap, 0, 0, null);
			edge = (int) (mOffset + mWidth);
			canvas.drawBitmap(mCurPageBitmap, mOffset, 0, null);
		}
		if (edge > 0 && edge < mWidth) {
			mShadow.setBounds(edge, 0, edge + SHADOW_WIDTH, mHeight);
			mShadow.draw(canvas);
		}
	}
}
