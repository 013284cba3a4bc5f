/*
 * Holds a slide-out menu (child 0), placed just left of the visible area, and a content view
 * (child 1) that fills it. Opening scrolls the whole layout to a negative x equal to the menu
 * width, so menu and content move right together. setOpen records the state and starts a Scroller
 * animation that computeScroll advances; the listener hears only real changes.
 * onInterceptTouchEvent records the down point, asks the listener whether this touch may slide,
 * and claims the gesture once checkStartDrag sees a horizontal drag in the allowed direction.
 * onTouchEvent drags within [-menuWidth, 0] and on release settles by velocity or by how far the
 * menu is shown.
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

/**
 * 左侧滑出菜单的容器. 第一个子 View 是菜单, 第二个是内容.
 * 打开时内容向右移动菜单的宽度(最多本控件宽度的 4/5), 菜单从左边露出; 左右拖动可打开/关闭,
 * 打开时点击内容部分则关闭.
 */
public class LeftSliderLayout extends ViewGroup {

	/**
	 * Length of the open and close animation in milliseconds.
	 */
	private static final int ANIMATION_DURATION = 250;
	/** 松手时超过此速度(像素/秒)按方向打开或关闭 */
	private static final int FLING_VELOCITY = 600;

	public interface OnLeftSliderLayoutStateListener {
		/** 打开或关闭时调用 */
		void OnLeftSliderLayoutStateChanged(boolean bIsOpen);

		/** 每次按下时调用; 返回 true 表示这次触摸不滑动 */
		boolean OnLeftSliderLayoutInterceptTouch(MotionEvent ev);
	}

	private OnLeftSliderLayoutStateListener mListener;
	private final Scroller mScroller;
	private final int mTouchSlop;
	private VelocityTracker mVelocityTracker;

	/**
	 * Logical state, which can run ahead of the scroll position while the animation plays;
	 * onLayout reapplies it whenever no animation is running.
	 */
	private boolean mOpen = false;
	/** 本次触摸是否不允许滑动 */
	private boolean mIgnoreTouch;
	private boolean mDragging;
	private float mDownX, mDownY, mLastX;

	public LeftSliderLayout(Context context) {
		this(context, null);
	}

	public LeftSliderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnLeftSliderLayoutListener(OnLeftSliderLayoutStateListener pListener) {
		mListener = pListener;
	}

	public boolean isOpen() {
		return mOpen;
	}

	public void open() {
		setOpen(true);
	}

	public void close() {
		setOpen(false);
	}

	/**
	 * The scroll is always restarted, even when the state is unchanged, so a half-dragged layout
	 * settles back; the listener fires only on an actual change.
	 */
	private void setOpen(boolean pOpen) {
		boolean vChanged = mOpen != pOpen;
		mOpen = pOpen;
		smoothScrollTo(pOpen ? -getMenuWidth() : 0);
		if (vChanged && mListener != null) {
			mListener.OnLeftSliderLayoutStateChanged(pOpen);
		}
	}

	private View getMenu() {
		return getChildCount() > 0 ? getChildAt(0) : null;
	}

	private View getContent() {
		return getChildCount() > 1 ? getChildAt(1) : null;
	}

	private int getMenuWidth() {
		View vMenu = getMenu();
		if (vMenu == null) {
			return 0;
		}
		// Example: with a layout width of 500 and a menu measuring 450, the menu width used is
		// capped at 400.
		return Math.min(vMenu.getMeasuredWidth(), getMeasuredWidth() * 4 / 5);
	}

	private void smoothScrollTo(int pX) {
		// Stops any running animation so that the new target replaces it instead of being fought
		// by it.
		mScroller.forceFinished(true);
		int vDx = pX - getScrollX();
		if (vDx == 0) {
			return;
		}
		// Before the first layout the width is 0; mOpen is already stored, so onLayout scrolls
		// straight to the right position.
		if (getWidth() == 0) {
			// 还没有布局: onLayout 时再定位
			return;
		}
		mScroller.startScroll(getScrollX(), 0, vDx, 0, ANIMATION_DURATION);
		postInvalidateOnAnimation();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidateOnAnimation();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int vWidth = MeasureSpec.getSize(widthMeasureSpec);
		int vHeight = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(vWidth, vHeight);
		int vExactH = MeasureSpec.makeMeasureSpec(vHeight, MeasureSpec.EXACTLY);
		View vMenu = getMenu();
		if (vMenu != null) {
			// 菜单隐藏时也要量出宽度
			LayoutParams vLp = vMenu.getLayoutParams();
			// A positive pixel width is used exactly. wrap_content may grow up to the layout
			// width. Any other value, such as match_parent, 0 or missing params, takes the full
			// layout width, before the 4/5 cap in getMenuWidth.
			int vMenuSpec = vLp != null && vLp.width > 0 ? MeasureSpec.makeMeasureSpec(vLp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(vWidth, vLp != null && vLp.width == LayoutParams.WRAP_CONTENT
							? MeasureSpec.AT_MOST : MeasureSpec.EXACTLY);
			vMenu.measure(vMenuSpec, vExactH);
		}
		View vContent = getContent();
		if (vContent != null) {
			vContent.measure(MeasureSpec.makeMeasureSpec(vWidth, MeasureSpec.EXACTLY), vExactH);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int vHeight = b - t;
		int vMenuW = getMenuWidth();
		View vMenu = getMenu();
		if (vMenu != null) {
			// The menu sits at negative x, so it is out of view at scrollX 0 and fully shown at
			// scrollX = -menuWidth.
			vMenu.layout(-vMenuW, 0, 0, vHeight);
		}
		View vContent = getContent();
		if (vContent != null) {
			vContent.layout(0, 0, r - l, vHeight);
		}
		// Snapping only when idle keeps a relayout from cutting short an animation in progress.
		if (mScroller.isFinished()) {
			scrollTo(mOpen ? -vMenuW : 0, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = mLastX = ev.getX();
				mDownY = ev.getY();
				mDragging = false;
				// The listener decides once per touch. A true answer blocks dragging for the whole
				// gesture, but a tap on the content while open still closes the menu.
				mIgnoreTouch = mListener != null && mListener.OnLeftSliderLayoutInterceptTouch(ev);
				// 打开时按在内容上: 由本控件处理(点击关闭)
				return mOpen && isOnContent(ev);
			case MotionEvent.ACTION_MOVE:
				return checkStartDrag(ev);
		}
		// Up, cancel and other events keep the gesture here only if a drag has started.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// 子 View 不处理的按下也会到这里
				mDownX = mLastX = ev.getX();
				mDownY = ev.getY();
				// Claiming the down that no child wanted keeps the following moves and the up
				// coming to this view.
				return true;
			case MotionEvent.ACTION_MOVE:
				if (mDragging || checkStartDrag(ev)) {
					// Moving the finger right makes the scroll more negative and opens the menu.
					// Example with a menu of 400: -450 is clamped to -400, and 30 is clamped to 0.
					int vNewX = getScrollX() - (int) (ev.getX() - mLastX);
					scrollTo(Math.max(-getMenuWidth(), Math.min(0, vNewX)), 0);
					mLastX = ev.getX();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mVelocityTracker.computeCurrentVelocity(1000);
				float vVelocity = mVelocityTracker.getXVelocity();
				mVelocityTracker.recycle();
				mVelocityTracker = null;
				if (mDragging) {
					mDragging = false;
					// A positive velocity means the finger moved right, which opens; a fast
					// leftward release closes.
					if (vVelocity > FLING_VELOCITY) {
						setOpen(true);
					} else if (vVelocity < -FLING_VELOCITY) {
						setOpen(false);
					} else {
						// A slow release opens when more than half the menu shows: with a menu of
						// 400, scrollX -250 shows 250 > 200 and opens.
						setOpen(-getScrollX() > getMenuWidth() / 2);
					}
				} else if (ev.getAction() == MotionEvent.ACTION_UP && mOpen && isOnContent(ev)) {
					close();
				}
				break;
		}
		return true;
	}

	/** 水平移动超过 touchSlop 且大于竖直移动时开始拖动 */
	private boolean checkStartDrag(MotionEvent ev) {
		if (!mDragging && !mIgnoreTouch) {
			float vDx = ev.getX() - mDownX;
			float vDy = ev.getY() - mDownY;
			// Closed, only a rightward drag can start; open, only a leftward one. Example with a
			// slop of 16 while closed: dx 20 and dy 10 starts a drag, but dx 20 and dy 30 does
			// not.
			if (Math.abs(vDx) > mTouchSlop && Math.abs(vDx) > Math.abs(vDy) && (mOpen ? vDx < 0 : vDx > 0)) {
				mDragging = true;
				mLastX = ev.getX();
				mScroller.forceFinished(true);
				// From here on the parents may not intercept, so an enclosing scrolling view
				// cannot take the rest of the gesture.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		return mDragging;
	}

	/** 触摸点是否在内容部分(x 为本控件坐标, 内容左边在 -scrollX) */
	private boolean isOnContent(MotionEvent ev) {
		// Example: when open with scrollX -400, x = 420 is on the content and x = 300 is on the
		// menu.
		return ev.getX() >= -getScrollX();
	}
}
