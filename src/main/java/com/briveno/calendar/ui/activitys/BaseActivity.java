/*
 * Base activity that reports each resume and pause to the analytics agent, offers one reusable
 * progress dialog, and can finish the screen on a rightward swipe once a subclass turns that on.
 */
package com.briveno.calendar.ui.activitys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends Activity {
	private ProgressDialog mLoadingDialog;

	/**
	 * False by default, so touch events pass straight to the views until a subclass enables swipe
	 * exit.
	 */
	private boolean mEnableGestureExit = false;
	private boolean mFlingStatus = false;
	private int num;

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * The cast is unchecked, so choosing the wrong T fails with ClassCastException where the
	 * result is used.
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T __findViewById(int resId) {
		return (T) findViewById(resId);
	}

	/*
	 * 带标题的进度条
	 */
	protected void openSimpleWaitingDialog(String pTitle, String pMsg) {
		if (mLoadingDialog == null) {
			mLoadingDialog = new ProgressDialog(this);
		}
		mLoadingDialog.setTitle(pTitle);
		mLoadingDialog.setMessage(pMsg);
		// A dialog that is already visible is dismissed and shown again, now with the new title
		// and message.
		if (mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
		mLoadingDialog.show();
	}

	/*
	 * 使用默认标题的进度条
	 */
	protected void openSimpleWaitingDialog(String pMsg) {
		openSimpleWaitingDialog("提示", pMsg);
	}

	/*
	 * 使用默认标题和提示语的进度条
	 */
	protected void openSimpleWaitingDialog() {
		openSimpleWaitingDialog("提示", "正在加载，请稍后！");
	}

	/*
	 * 关闭进度条
	 */
	protected void closeSimpleWaitingDialog() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	GestureDetector mDetector = new GestureDetector(
			new GestureDetector.SimpleOnGestureListener() {
				public boolean onFling(MotionEvent e1, MotionEvent e2,
						float velocityX, float velocityY) {
					// A fling counts as exit when it moves more than 150 px right with under 50 px
					// of vertical drift, e.g. x 100 to 300 with 20 px drift.
					if (e2.getX() - e1.getX() > 150
							&& Math.abs(e2.getY() - e1.getY()) < 50) {
						mFlingStatus = true;
						finish();
						return true;
					}
					return false;
				}
			});

	protected void setEnableGestureExit(boolean enable) {
		mEnableGestureExit = enable;
	}

	/**
	 * The gesture detector sees every event only while swipe exit is enabled.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean ret;
		if (mEnableGestureExit) {
			ret = mDetector.onTouchEvent(ev);
			// After an exit fling the flag is cleared and the event is not passed on, so views
			// never receive the swipe.
			if (mFlingStatus) {
				mFlingStatus = false;
				return ret;
			}
		}
		ret = super.dispatchTouchEvent(ev);
		return ret;
	}
}
