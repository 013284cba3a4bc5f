/*
 * A FrameLayout that turns horizontal flings into page changes. Every touch event goes to a
 * GestureDetector. Its listener calls nextPage on a leftward fling and backPage on a rightward
 * one, but only when the fling covers more than 150 px and its horizontal speed exceeds 200 px/s.
 * Nothing is reported when no listener is set.
 */
package com.briveno.calendar.ui.customControl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.briveno.calendar.entity.EventEntity;
import com.briveno.calendar.ui.listener.OnChangePageListener;

import java.util.ArrayList;

public class SlideMenuSwitcher extends FrameLayout {

	GestureDetector mGestueDectror = null;

	public SlideMenuSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);

		mGestueDectror = new GestureDetector(new MyGestureDetector());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mGestueDectror.onTouchEvent(event);
		// Returning true claims the whole gesture, so the detector receives the down, move and up
		// events it needs to recognise a fling.
		return true;
	}

	// Horizontal flings switch to the next or previous page
	private class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// e1 is the down event and e2 the up event: a move from x 400 to 200 gives 200 > 150,
			// so it counts as leftward. Vertical velocity is ignored.
			if (e1.getX() - e2.getX() > 150
					&& Math.abs(velocityX) > 200) {
				
				if (mCallBack != null){
					mCallBack.nextPage();
				}
			}else if (e2.getX() - e1.getX() > 150  
		                && Math.abs(velocityX) > 200){
					
					if (mCallBack != null){
						mCallBack.backPage();
					}
				}

			return super.onFling(e1, e2, velocityX, velocityY);
		}
		
	}

	private OnChangePageListener mCallBack;
	ArrayList<EventEntity> item;

	/**
	 * Replaces any earlier listener; passing null turns page reporting off.
	 */
	public void setOnChangeListener(OnChangePageListener pListerner) {
		mCallBack = pListerner;
	}
	
	

}
