/*
 * A two-option toggle built from an inflated layout that holds an on and an off text view.
 * initSwitch sets the two labels, from string resources or plain strings, and wires clicks that
 * swap the highlight and call the listener's on or off. setSelectBackground must come before
 * clicks or setCurSelect, since those paint the chosen side with that resource and clear the other
 * with resource 0.
 */
package com.briveno.calendar.ui.customControl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briveno.calendar.R;
import com.briveno.calendar.ui.listener.SwitchBottomListener;

/*
 * 自定义开关按钮
 * */

public class CustomSwtichBottom extends LinearLayout {
	private LayoutInflater mInflater;
	private TextView mOn;
	private TextView mOff;
	private Context mContext;
	/**
	 * Background resource id for the selected side; it stays 0 until setSelectBackground is
	 * called, so the chosen side gets no highlight.
	 */
	private int mSelectColor;
	private SwitchBottomListener mListener;

	public CustomSwtichBottom(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public CustomSwtichBottom(Context context) {
		super(context);
		mContext = context;
		init();
	}

	private void init() {
		mInflater = LayoutInflater.from(mContext);
		initView();
	}

	private void initView() {
		// Attaching to this lets findViewById below find on_tv and off_tv among the inflated
		// children.
		mInflater.inflate(R.layout.custom_button, this, true);
		setBackgroundResource(R.drawable.switch_bttom_bg);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
		mOn = (TextView) findViewById(R.id.on_tv);
		mOff = (TextView) findViewById(R.id.off_tv);
	}

	public void initSwitch(int[] pStringID, SwitchBottomListener pListener) {
		mListener = pListener;
		// Labels change only when exactly two ids are given; otherwise the clicks are still wired
		// and the layout's own text stays.
		if (pStringID.length == 2) {
			mOn.setText(mContext.getString(pStringID[0]));
			mOff.setText(mContext.getString(pStringID[1]));
		}
		mOn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mOff.setBackgroundResource(0);
				mOn.setBackgroundResource(mSelectColor);
				if (mListener != null) {
					mListener.on();
				}
			}
		});
		mOff.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mOff.setBackgroundResource(mSelectColor);
				mOn.setBackgroundResource(0);
				if (mListener != null) {
					mListener.off();
				}
			}
		});
	}

	public void initSwitch(String[] pStringID, SwitchBottomListener pListener) {
		mListener = pListener;
		if (pStringID.length == 2) {
			mOn.setText(pStringID[0]);
			mOff.setText(pStringID[1]);
		}
		mOn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mOff.setBackgroundResource(0);
				mOn.setBackgroundResource(mSelectColor);
				if (mListener != null) {
					mListener.on();
				}
			}
		});
		mOff.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mOff.setBackgroundResource(mSelectColor);
				mOn.setBackgroundResource(0);
				if (mListener != null) {
					mListener.off();
				}
			}
		});
	}

	public void setSelectBackground(int pColorID) {
		mSelectColor = pColorID;
	}

	/**
	 * Paints only the chosen side, leaves the other side's background as it was, and does not
	 * notify the listener.
	 */
	public void setCurSelect(boolean pIsSel) {
		if (pIsSel) {
			mOn.setBackgroundResource(mSelectColor);
		} else {
			mOff.setBackgroundResource(mSelectColor);
		}
	}

}
