/*
 * Horizontal pager for guide pages: every child is measured with this layout's own specs and
 * placed side by side, and the layout shows a page by scrolling in whole widths.
 * onInterceptTouchEvent takes the gesture from the children once horizontal movement passes the
 * touch slop. onTouchEvent then scrolls freely while the finger moves, and on release picks a page
 * from velocity and position. snapToScreen animates there with the Scroller, which computeScroll
 * advances frame by frame, and reports the page through OnViewChange. A forward gesture on the
 * last page snaps back to it and also calls OnViewStart.
 */
package com.briveno.calendar.ui.customControl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.briveno.calendar.ui.listener.OnViewChangeListener;

/**
 * 引导页的横向翻页控件: each child fills the layout and the pages sit side by side. A drag or fling
 * settles on a page (OnViewChange); a drag or fling past the last page calls OnViewStart.
 */
public class GuideScrollLayout extends ViewGroup {
	/** 翻页的最小速度, in pixels per second */
	private static final int SNAP_VELOCITY = 600;

	private final Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private final int mTouchSlop;

	/**
	 * Index of the page shown or being animated to; onMeasure scrolls back to it so that a size
	 * change keeps the same page in view.
	 */
	private int mCurScreen = 0;
	private float mLastMotionX;
	private boolean mIsBeingDragged = false;

	private OnViewChangeListener mOnViewChangeListener;

	public GuideScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void SetOnViewChangeListener(OnViewChangeListener listener) {
		mOnViewChangeListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
		// Example: on page 2 with a width of 480 the layout is scrolled to x = 960.
		scrollTo(mCurScreen * MeasureSpec.getSize(widthMeasureSpec), 0);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childLeft = 0;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				int childWidth = child.getMeasuredWidth();
				child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
	}

	/**
	 * 滑动到指定页, and tells the listener which page it settles on.
	 */
	private void snapToScreen(int whichScreen) {
		// Clamps the target into the valid range: with 3 children a request for 5 becomes 2, and
		// with no children the result is 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		// The duration is twice the distance in milliseconds, so a page 480 px away takes 960 ms
		// to settle.
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		mCurScreen = whichScreen;
		invalidate();
		// The listener is told when the animation starts, not when it finishes.
		if (mOnViewChangeListener != null) {
			mOnViewChangeListener.OnViewChange(mCurScreen);
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			// A touch that lands while a snap is still animating is taken at once, so the user can
			// catch the page mid-flight.
			mIsBeingDragged = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
				mIsBeingDragged = true;
				mLastMotionX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The tracker is created on the first event of a gesture and recycled on up or cancel, so
		// each gesture measures only its own velocity.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);

		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving left gives a positive delta and reveals the next page. There is no
			// bound here, so the content can be pulled past either end until release.
			int deltaX = (int) (mLastMotionX - x);
			mLastMotionX = x;
			scrollBy(deltaX, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			int width = getWidth();
			int last = getChildCount() - 1;
			// Forward gesture on the last page: a leftward fling faster than 600 px/s, or a drag
			// more than a quarter width past it. Example: 3 pages of width 480 need scrollX above
			// 960 + 120 = 1080.
			if (mCurScreen == last && last >= 0
					&& (velocityX < -SNAP_VELOCITY || getScrollX() > last * width + width / 4)) {
				// 最后一页再往后滑: 进入程序
				snapToScreen(last);
				if (mOnViewChangeListener != null) {
					mOnViewChangeListener.OnViewStart();
				}
			} else if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
				// A rightward fling (positive velocity) goes back one page.
				snapToScreen(mCurScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && mCurScreen < last) {
				snapToScreen(mCurScreen + 1);
			} else if (width > 0) {
				// A slow release picks the nearest page: scrollX 700 with width 480 gives (700 +
				// 240) / 480 = 1.
				snapToScreen((getScrollX() + width / 2) / width);
			}
			mIsBeingDragged = false;
			break;
		}
		// Every event is consumed so that the move and up events of the gesture keep arriving
		// here.
		return true;
	}
}
