/*
 * Lays out a handle and a content view in a line along one axis and slides them together. The
 * handle's position (its top or left) decides where both go, and the content sits directly after
 * it. That position comes from stopPos for the three states, or from mHandlePos while a drag or an
 * animation is running. Touches that start on the handle are tracked in onInterceptTouchEvent and
 * taken over once they pass the touch slop. onTouchEvent then drags the handle, and settle picks a
 * state that animateTo reaches through a Handler frame loop. Listeners hear only changes between
 * closed and open, through notifyIfChanged.
 */
package com.briveno.calendar.ui.customControl;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.briveno.calendar.R;

/**
 * 抽屉控件(仿 SlidingDrawer): 一个把手(handle)和一个内容(content), 拖动或点击把手打开/关闭.
 * 除了全开和关闭, 还可以停在一半(animateMiddle). 停在一半也算打开.
 * 属性: handle, content (子 View 的 id), orientation (0 水平, 1 竖直), bottomOffset, topOffset,
 * allowSingleTap, animateOnClick.
 */
public class SlidingBox extends ViewGroup {

	/**
	 * Only the value 1 selects vertical and any other value means horizontal; a missing attribute
	 * defaults to vertical.
	 */
	private static final int ORIENTATION_VERTICAL = 1;

	/**
	 * The order of the states matters: settle scans from STATE_CLOSED to STATE_OPENED with a
	 * strict comparison, so on a tie in distance the lower state wins.
	 */
	private static final int STATE_CLOSED = 0;
	private static final int STATE_MIDDLE = 1;
	private static final int STATE_OPENED = 2;

	/** 动画每帧间隔(毫秒)和帧数 */
	private static final int FRAME_DELAY = 16;
	/**
	 * Twelve frames 16 ms apart make every animation last about 192 ms, whatever the distance.
	 */
	private static final int FRAME_COUNT = 12;
	/** 松手时超过此速度(像素/秒)按方向打开或关闭 */
	private static final int FLING_VELOCITY = 600;

	public interface OnDrawerOpenListener {
		void onDrawerOpened();
	}

	public interface OnDrawerCloseListener {
		void onDrawerClosed();
	}

	private final int mHandleId;
	private final int mContentId;
	private View mHandle;
	private View mContent;
	private final boolean mVertical;
	private final int mBottomOffset;
	private final int mTopOffset;
	private final boolean mAllowSingleTap;
	private final boolean mAnimateOnClick;

	private OnDrawerOpenListener mOnDrawerOpenListener;
	private OnDrawerCloseListener mOnDrawerCloseListener;

	/** 目标状态(动画开始时即改变) */
	private int mState = STATE_CLOSED;
	/** 最近一次通知监听者时是否打开 */
	private boolean mNotifiedOpened = false;
	private static final int NO_POS = Integer.MIN_VALUE;
	/** 把手当前位置(竖直时为 top, 水平时为 left); NO_POS 表示停在 mState 的位置 */
	private int mHandlePos = NO_POS;
	private boolean mTracking;
	private boolean mAnimating;
	private int mTouchDelta;
	private float mDownPos;
	private boolean mMoved;
	private final int mTouchSlop;
	private VelocityTracker mVelocityTracker;

	private final Handler mHandler = new Handler();
	private int mAnimFrom;
	private int mAnimTo;
	private int mAnimFrame;
	private final Runnable mAnimStep = new Runnable() {
		@Override
		public void run() {
			mAnimFrame++;
			if (mAnimFrame >= FRAME_COUNT) {
				mAnimating = false;
				moveHandle(mAnimTo);
				// Clearing the position hands layout back to stopPos(mState), which keeps the
				// handle at its stop after later size changes.
				mHandlePos = NO_POS;
				notifyIfChanged();
				return;
			}
			// Ease-out curve 1-(1-t)²: at frame 6 of 12, t = 0.5 becomes 0.75, so most of the
			// distance is covered early and the handle slows near the target.
			float vT = mAnimFrame / (float) FRAME_COUNT;
			vT = 1 - (1 - vT) * (1 - vT);
			moveHandle(mAnimFrom + (int) ((mAnimTo - mAnimFrom) * vT));
			mHandler.postDelayed(this, FRAME_DELAY);
		}
	};

	public SlidingBox(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingBox, defStyle, 0);
		mVertical = a.getInt(R.styleable.SlidingBox_orientation, ORIENTATION_VERTICAL) == ORIENTATION_VERTICAL;
		mBottomOffset = (int) a.getDimension(R.styleable.SlidingBox_bottomOffset, 0);
		mTopOffset = (int) a.getDimension(R.styleable.SlidingBox_topOffset, 0);
		mAllowSingleTap = a.getBoolean(R.styleable.SlidingBox_allowSingleTap, true);
		mAnimateOnClick = a.getBoolean(R.styleable.SlidingBox_animateOnClick, true);
		mHandleId = a.getResourceId(R.styleable.SlidingBox_handle, 0);
		mContentId = a.getResourceId(R.styleable.SlidingBox_content, 0);
		a.recycle();
		// A missing handle or content attribute reads as 0 and is rejected at construction.
		if (mHandleId == 0 || mContentId == 0) {
			throw new IllegalArgumentException("SlidingBox needs the handle and content attributes");
		}
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The children are looked up once inflation has added them; measuring and layout use both
		// without null checks.
		mHandle = findViewById(mHandleId);
		mContent = findViewById(mContentId);
		if (mHandle == null || mContent == null) {
			throw new IllegalArgumentException("SlidingBox handle or content view not found");
		}
	}

	public void setOnDrawerOpenListener(OnDrawerOpenListener pListener) {
		mOnDrawerOpenListener = pListener;
	}

	public void setOnDrawerCloseListener(OnDrawerCloseListener pListener) {
		mOnDrawerCloseListener = pListener;
	}

	/** 打开(全开或半开)时为 true */
	public boolean isOpened() {
		return mState != STATE_CLOSED;
	}

	public void close() {
		jumpTo(STATE_CLOSED);
	}

	/**
	 * Toggling always targets the full open stop, so a drawer resting in the middle closes.
	 */
	private void toggle() {
		jumpTo(isOpened() ? STATE_CLOSED : STATE_OPENED);
	}

	public void animateOpen() {
		animateTo(STATE_OPENED);
	}

	/** 打开一半 */
	public void animateMiddle() {
		animateTo(STATE_MIDDLE);
	}

	public void animateClose() {
		animateTo(STATE_CLOSED);
	}

	private void animateToggle() {
		animateTo(isOpened() ? STATE_CLOSED : STATE_OPENED);
	}

	/**
	 * Moves to the state without animation. Before the first layout (length 0) it skips the layout
	 * step, and onLayout places the children later from mState.
	 */
	private void jumpTo(int pState) {
		stopAnimation();
		mState = pState;
		mHandlePos = NO_POS;
		if (getLength() > 0) {
			layoutChildren();
			invalidate();
		}
		notifyIfChanged();
	}

	/** 从把手当前位置移动到 pState 的停靠位置, 结束时通知监听者 */
	private void animateTo(int pState) {
		// The start position is read before stopAnimation and before mState changes, so the new
		// animation begins wherever a running animation or a drag left the handle.
		int vFrom = currentHandlePos();
		stopAnimation();
		mState = pState;
		int vTo = stopPos(pState);
		if (getLength() == 0 || vFrom == vTo) {
			// 还没有布局, 或已在目标位置
			jumpTo(pState);
			return;
		}
		mAnimFrom = vFrom;
		mAnimTo = vTo;
		mAnimFrame = 0;
		mAnimating = true;
		moveHandle(vFrom);
		mHandler.postDelayed(mAnimStep, FRAME_DELAY);
	}

	private void stopAnimation() {
		if (mAnimating) {
			mHandler.removeCallbacks(mAnimStep);
			mAnimating = false;
		}
	}

	/** 打开/关闭状态与上次通知的不同时通知监听者 (全开与半开都算打开) */
	private void notifyIfChanged() {
		// mNotifiedOpened starts false, which matches the initial closed state, so the first
		// notification comes with the first open.
		boolean vOpened = isOpened();
		if (vOpened == mNotifiedOpened) {
			return;
		}
		mNotifiedOpened = vOpened;
		if (!vOpened) {
			if (mOnDrawerCloseListener != null) {
				mOnDrawerCloseListener.onDrawerClosed();
			}
		} else if (mOnDrawerOpenListener != null) {
			mOnDrawerOpenListener.onDrawerOpened();
		}
	}

	/** 沿滑动方向的长度 */
	private int getLength() {
		return mVertical ? getHeight() : getWidth();
	}

	private int getHandleLength() {
		return mVertical ? mHandle.getMeasuredHeight() : mHandle.getMeasuredWidth();
	}

	private int stopPos(int pState) {
		// The closed stop puts the handle's far edge at the end of the view, shifted by
		// bottomOffset. For example, height 800, handle 60 and offsets 0 give 740 for closed, 0
		// for opened and (0 + 740) / 2 = 370 for middle.
		int vClosed = getLength() - getHandleLength() + mBottomOffset;
		switch (pState) {
			case STATE_OPENED:
				return mTopOffset;
			case STATE_MIDDLE:
				return (mTopOffset + vClosed) / 2;
			default:
				return vClosed;
		}
	}

	private int currentHandlePos() {
		return mHandlePos != NO_POS ? mHandlePos : stopPos(mState);
	}

	private void moveHandle(int pPos) {
		int vMin = mTopOffset;
		int vMax = stopPos(STATE_CLOSED);
		// The handle is clamped between the opened and closed stops, so neither drags nor
		// animations can carry it past either end.
		mHandlePos = Math.max(vMin, Math.min(vMax, pPos));
		layoutChildren();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int vWidth = MeasureSpec.getSize(widthMeasureSpec);
		int vHeight = MeasureSpec.getSize(heightMeasureSpec);
		// The handle is measured with the parent's specs. The content gets exactly the space left
		// after the handle and topOffset, floored at 0, so at full open it reaches the far edge of
		// the view.
		measureChild(mHandle, widthMeasureSpec, heightMeasureSpec);
		if (mVertical) {
			int vContentH = vHeight - mHandle.getMeasuredHeight() - mTopOffset;
			mContent.measure(MeasureSpec.makeMeasureSpec(vWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(Math.max(0, vContentH), MeasureSpec.EXACTLY));
		} else {
			int vContentW = vWidth - mHandle.getMeasuredWidth() - mTopOffset;
			mContent.measure(MeasureSpec.makeMeasureSpec(Math.max(0, vContentW), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(vHeight, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(vWidth, vHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutChildren();
	}

	private void layoutChildren() {
		// Both orientations centre the handle across the axis and put the content right after it.
		// Toward the closed stop the content slides past the view's edge.
		int vPos = currentHandlePos();
		int vHandleW = mHandle.getMeasuredWidth();
		int vHandleH = mHandle.getMeasuredHeight();
		if (mVertical) {
			int vLeft = (getWidth() - vHandleW) / 2;
			mHandle.layout(vLeft, vPos, vLeft + vHandleW, vPos + vHandleH);
			int vTop = vPos + vHandleH;
			mContent.layout(0, vTop, mContent.getMeasuredWidth(), vTop + mContent.getMeasuredHeight());
		} else {
			int vTop = (getHeight() - vHandleH) / 2;
			mHandle.layout(vPos, vTop, vPos + vHandleW, vTop + vHandleH);
			int vLeft = vPos + vHandleW;
			mContent.layout(vLeft, 0, vLeft + mContent.getMeasuredWidth(), mContent.getMeasuredHeight());
		}
	}

	/**
	 * 按在把手上开始跟踪; 移动超过 touchSlop 后由抽屉接管拖动, 否则点击交给把手里的按钮.
	 * 其他位置的触摸交给内容或下层的 View.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mTracking = false;
				// DOWN is never intercepted, so a button inside the handle can still receive its
				// click; only the start point is recorded here.
				if (!mAnimating && isOnHandle(event)) {
					startTracking(event);
				}
				return false;
			case MotionEvent.ACTION_MOVE:
				if (mTracking) {
					mVelocityTracker.addMovement(event);
					float vPos = mVertical ? event.getY() : event.getX();
					// Past the slop the gesture becomes a drag: returning true takes the rest of
					// the event stream, and mMoved lets onTouchEvent move the handle from then on.
					if (Math.abs(vPos - mDownPos) > mTouchSlop) {
						mMoved = true;
						return true;
					}
				}
				return false;
			default:
				// 把手里的按钮收到了点击
				stopTracking();
				return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mTracking) {
			return false;
		}
		mVelocityTracker.addMovement(event);
		float vPos = mVertical ? event.getY() : event.getX();
		switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				if (!mMoved && Math.abs(vPos - mDownPos) > mTouchSlop) {
					mMoved = true;
				}
				if (mMoved) {
					// mTouchDelta keeps the finger's offset inside the handle, so the handle does
					// not jump to put its edge under the finger.
					moveHandle((int) vPos - mTouchDelta);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// The velocity is read in pixels per second before stopTracking recycles the
				// tracker.
				mVelocityTracker.computeCurrentVelocity(1000);
				float vVelocity = mVertical ? mVelocityTracker.getYVelocity() : mVelocityTracker.getXVelocity();
				boolean vMoved = mMoved;
				stopTracking();
				if (vMoved) {
					settle(vVelocity);
				} else if (event.getAction() == MotionEvent.ACTION_UP && mAllowSingleTap) {
					if (mAnimateOnClick) {
						animateToggle();
					} else {
						toggle();
					}
				}
				break;
		}
		return true;
	}

	private void stopTracking() {
		mTracking = false;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	private void startTracking(MotionEvent event) {
		mTracking = true;
		mMoved = false;
		mDownPos = mVertical ? event.getY() : event.getX();
		// This is the offset between the finger and the handle's edge. A finger at 760 on a handle
		// at 740 gives 20, so a later finger position of 500 puts the handle at 480.
		mTouchDelta = (int) mDownPos - currentHandlePos();
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
		}
		mVelocityTracker = VelocityTracker.obtain();
		mVelocityTracker.addMovement(event);
	}

	/** 松手后: 快速滑动按方向全开/关闭, 否则停到最近的位置 */
	private void settle(float pVelocity) {
		int vPos = currentHandlePos();
		int vTarget;
		// Positive velocity points toward larger positions, which is the closed end. For example,
		// +800 px/s closes, -800 opens, and anything within ±600 settles on the nearest of the
		// three stops.
		if (pVelocity > FLING_VELOCITY) {
			vTarget = STATE_CLOSED;
		} else if (pVelocity < -FLING_VELOCITY) {
			vTarget = STATE_OPENED;
		} else {
			vTarget = STATE_CLOSED;
			int vBest = Integer.MAX_VALUE;
			for (int vState = STATE_CLOSED; vState <= STATE_OPENED; vState++) {
				int vDistance = Math.abs(stopPos(vState) - vPos);
				if (vDistance < vBest) {
					vBest = vDistance;
					vTarget = vState;
				}
			}
		}
		animateTo(vTarget);
	}

	private boolean isOnHandle(MotionEvent event) {
		return event.getX() >= mHandle.getLeft() && event.getX() < mHandle.getRight()
				&& event.getY() >= mHandle.getTop() && event.getY() < mHandle.getBottom();
	}
}
