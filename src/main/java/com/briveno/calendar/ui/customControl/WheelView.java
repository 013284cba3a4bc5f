/*
 * Draws a vertical list of adapter strings centred on mCurrentItem and shifted by mScrollOffset
 * pixels. Finger moves, flings and animated jumps all feed pixel deltas into doScroll. doScroll
 * changes the current item each time the offset passes a full item height and tells the change
 * listeners. computeScroll turns the Scroller's position into deltas through mLastScrollerY. When
 * motion ends, justify animates the leftover offset to zero, and the scroll listeners hear one
 * start and one finish per run.
 */
package com.briveno.calendar.ui.customControl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.briveno.calendar.ui.adapters.WheelAdapter;
import com.briveno.calendar.ui.listener.OnWheelChangedListener;
import com.briveno.calendar.ui.listener.OnWheelScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮选择控件: 显示当前项及其上下若干项, 手指拖动或快速滑动后对齐到最近的一项.
 * 当前项改变时(滚动或 setCurrentItem)通知 OnWheelChangedListener.
 */
public class WheelView extends View {

	/** 文字大小(像素), 调用者可在 setAdapter 之后改写 */
	public int TEXT_SIZE = 24;

	private static final int DEFAULT_VISIBLE_ITEMS = 5;
	/** 对齐动画时长 */
	private static final int JUSTIFY_DURATION = 300;

	private WheelAdapter mAdapter;
	private int mCurrentItem = 0;
	private boolean mCyclic = false;
	private int mVisibleItems = DEFAULT_VISIBLE_ITEMS;

	/** 当前项相对中心的偏移(像素), 正数表示内容向下移动 */
	private int mScrollOffset = 0;
	private boolean mScrolling = false;
	private int mLastScrollerY;
	private float mLastTouchY;

	private final Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private final int mMinFlingVelocity;

	private final Paint mItemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mMinFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
		mItemPaint.setTextAlign(Paint.Align.CENTER);
		mCenterPaint.setColor(0x22000000);
	}

	/** 设置数据; 当前项超出新范围时移到最后一项 */
	public void setAdapter(WheelAdapter adapter) {
		mAdapter = adapter;
		mScrollOffset = 0;
		int count = getItemsCount();
		// An empty or missing adapter leaves mCurrentItem as it was.
		if (count > 0 && mCurrentItem >= count) {
			mCurrentItem = count - 1;
		}
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		mCyclic = isCyclic;
		invalidate();
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * 设置当前项. 循环滚轮把超出范围的下标折回范围内, 非循环滚轮忽略超出范围的下标.
	 * animated 为 true 时滚动过去, 经过的每一项都会通知监听者.
	 */
	public void setCurrentItem(int index, boolean animated) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!mCyclic) {
				return;
			}
			// Floor modulo: with 10 items, -1 becomes 9 and 23 becomes 3.
			index = ((index % count) + count) % count;
		}
		if (index == mCurrentItem) {
			return;
		}
		if (animated) {
			int distance = index - mCurrentItem;
			// A cyclic wheel takes the shorter way round: going from 1 to 9 with 10 items, the
			// distance 8 becomes -2.
			if (mCyclic && Math.abs(distance) > count / 2) {
				distance += distance > 0 ? -count : count;
			}
			// Positive scroll distance moves the content down toward earlier items, hence the
			// minus sign. Subtracting mScrollOffset cancels any partial offset, so the wheel lands
			// exactly on the item.
			startScrolling(-distance * getItemHeight() - mScrollOffset);
		} else {
			mScrollOffset = 0;
			int old = mCurrentItem;
			mCurrentItem = index;
			notifyChanged(old, mCurrentItem);
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		mScrollingListeners.add(listener);
	}

	private void notifyChanged(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(mChangingListeners)) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	private int getItemsCount() {
		return mAdapter == null ? 0 : Math.max(0, mAdapter.getItemsCount());
	}

	/**
	 * Each item is twice the text size high, so 48 px for the default 24.
	 */
	private int getItemHeight() {
		return TEXT_SIZE * 2;
	}

	/** 取第 index 项文字, 循环滚轮折回, 否则范围外为 null */
	private String getItemText(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return null;
		}
		if (index < 0 || index >= count) {
			if (!mCyclic) {
				return null;
			}
			index = ((index % count) + count) % count;
		}
		return mAdapter.getItem(index);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mItemPaint.setTextSize(TEXT_SIZE);
		// The width fits the longest item plus two characters, measured in widths of "0". For
		// example, a longest item of 4 gives 6 times the width of "0" plus padding.
		int maxLen = mAdapter == null ? 2 : Math.max(2, mAdapter.getMaximumLength() + 2);
		int wantW = (int) (mItemPaint.measureText("0") * maxLen) + getPaddingLeft() + getPaddingRight();
		int wantH = getItemHeight() * mVisibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(Math.max(wantW, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(wantH, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (getItemsCount() == 0) {
			return;
		}
		int itemH = getItemHeight();
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		mItemPaint.setTextSize(TEXT_SIZE);
		canvas.drawRect(0, centerY - itemH / 2f, getWidth(), centerY + itemH / 2f, mCenterPaint);

		Paint.FontMetrics fm = mItemPaint.getFontMetrics();
		// This shift puts the text's vertical middle on y; ascent is negative, so -(ascent +
		// descent) / 2 moves the baseline down by half the glyph box.
		float baseline = -(fm.ascent + fm.descent) / 2f;
		// One item more than fits is drawn on each side, so partly visible items show at the edges
		// while scrolling. For example, height 240 with 48 px items gives 240 / 48 / 2 + 1 = 3, so
		// i runs from -3 to 3.
		int half = getHeight() / itemH / 2 + 1;
		for (int i = -half; i <= half; i++) {
			String text = getItemText(mCurrentItem + i);
			if (text == null) {
				continue;
			}
			float y = centerY + i * itemH + mScrollOffset;
			float distance = Math.min(1f, Math.abs(y - centerY) / (getHeight() / 2f));
			// Alpha fades from 255 at the centre to 76 at half the view's height away or farther.
			int alpha = (int) (255 * (1f - 0.7f * distance));
			mItemPaint.setColor(Color.argb(alpha, 0, 0, 0));
			mItemPaint.setFakeBoldText(i == 0 && Math.abs(mScrollOffset) < itemH / 2);
			canvas.drawText(text, centerX, y + baseline, mItemPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mScroller.forceFinished(true);
				mLastTouchY = event.getY();
				// Stops a scrolling parent from taking the vertical drag away from the wheel.
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				int delta = (int) (event.getY() - mLastTouchY);
				if (delta != 0) {
					startScrollingNotify();
					doScroll(delta);
					mLastTouchY += delta;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mVelocityTracker.computeCurrentVelocity(1000);
				int velocity = (int) mVelocityTracker.getYVelocity();
				mVelocityTracker.recycle();
				mVelocityTracker = null;
				if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(velocity) > mMinFlingVelocity) {
					startScrollingNotify();
					mLastScrollerY = 0;
					int range = getItemsCount() * getItemHeight();
					// The fling range is one full list height in each direction. The Scroller's y
					// starts at 0, and computeScroll turns its progress into deltas.
					mScroller.fling(0, 0, 0, velocity, 0, 0, -range, range);
					invalidate();
				} else {
					justify();
				}
				break;
		}
		return true;
	}

	/** 移动 delta 像素, 每满一项高度就换一次当前项 */
	private void doScroll(int delta) {
		int itemH = getItemHeight();
		int count = getItemsCount();
		mScrollOffset += delta;
		// Integer division truncates toward zero, so steps counts the whole items passed in either
		// direction. For example, an offset of 100 with 48 px items gives 2 steps, leaves an
		// offset of 4 and moves two items back.
		int steps = mScrollOffset / itemH;
		int newItem = mCurrentItem - steps;
		if (mCyclic) {
			newItem = ((newItem % count) + count) % count;
		} else if (newItem < 0) {
			// At either end of a non-cyclic wheel only the steps that stay in range are taken; the
			// rest remains in the offset until the half-item clamp below.
			steps = mCurrentItem;
			newItem = 0;
		} else if (newItem >= count) {
			steps = mCurrentItem - (count - 1);
			newItem = count - 1;
		}
		mScrollOffset -= steps * itemH;
		if (!mCyclic) {
			// 两端不能越过半项
			if (newItem == 0 && mScrollOffset > itemH / 2) {
				mScrollOffset = itemH / 2;
			}
			if (newItem == count - 1 && mScrollOffset < -itemH / 2) {
				mScrollOffset = -itemH / 2;
			}
		}
		if (newItem != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = newItem;
			notifyChanged(old, newItem);
		}
		invalidate();
	}

	/** 对齐到最近的一项 */
	private void justify() {
		int itemH = getItemHeight();
		int offset = mScrollOffset;
		// An offset past half an item snaps to the neighbouring item. An offset of 30 with 48 px
		// items becomes -18, and scrolling +18 completes a full item, which doScroll turns into
		// the previous item.
		if (Math.abs(offset) > itemH / 2) {
			offset += offset > 0 ? -itemH : itemH;
		}
		if (offset == 0) {
			finishScrolling();
		} else {
			startScrolling(-offset);
		}
	}

	private void startScrolling(int distance) {
		if (distance == 0) {
			return;
		}
		startScrollingNotify();
		mScroller.forceFinished(true);
		mLastScrollerY = 0;
		mScroller.startScroll(0, 0, 0, distance, JUSTIFY_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			int y = mScroller.getCurrY();
			int delta = y - mLastScrollerY;
			mLastScrollerY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			// When a scroll or fling ends, justify runs again. It either starts another short
			// scroll or, at zero offset, ends the run and tells the scroll listeners.
			if (mScroller.isFinished()) {
				justify();
			} else {
				postInvalidateOnAnimation();
			}
		}
	}


	private void startScrollingNotify() {
		if (!mScrolling) {
			mScrolling = true;
			for (OnWheelScrollListener listener : mScrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (mScrolling) {
			mScrolling = false;
			for (OnWheelScrollListener listener : mScrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
		invalidate();
	}
}
