package com.briveno.calendar.ui.customControl;

import android.content.Context;
import android.widget.ImageView;

/**
 * 大图显示: the whole picture, scaled to fit and centred in the cell.
 */
public class MyImageView extends ImageView {

	public MyImageView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
	}
}
