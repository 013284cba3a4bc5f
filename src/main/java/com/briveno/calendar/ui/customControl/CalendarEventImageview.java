/*
 * Draws a day cell's event marker. The view's height is cut into one equal band per entry of
 * isHaveEventArr, and only the bands whose flag is true are kept as a clip region. A capsule shape
 * is then painted through that clip, so the marker shows one slice for each flag that is set.
 */
package com.briveno.calendar.ui.customControl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.briveno.calendar.R;

/*
 * 自定义View控件：日历界面每天的view，用于表示当天是否有事件，通过如有事件，图形事件个数，对view表面进行划分的圆形
 *
 * */

public class CalendarEventImageview extends ImageView {
	private float imgWidth, imgHeight;
	private Paint paint;
	/**
	 * Set from outside before drawing; when null nothing is painted. Index i controls band i,
	 * counted from the top.
	 */
	public boolean[] isHaveEventArr;// 每天的事件个数

	public CalendarEventImageview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	@Override
	protected void onDraw(Canvas canvas) {
		imgWidth = getWidth();
		imgHeight = getHeight();

		paint = new Paint();
		paint.setAntiAlias(true);// 设置画笔mPaint的抗锯齿
		paint.setColor(getContext().getResources().getColor(R.color.mark_bar_color));// 设置画笔mPaint的颜色

		canvas.save();
		Path vPath = new Path();
		if (isHaveEventArr != null) {
			// Band height, e.g. a height of 90 with 3 flags gives 30, so index 1 covers y 30 to
			// 60. An empty array adds no bands.
			float vTemp = imgHeight / isHaveEventArr.length;// 根据事件个数，对圆形表面进行划分
			for (int vIndex = 0; vIndex < isHaveEventArr.length; vIndex++) {
				if (isHaveEventArr[vIndex]) {
					float vLeft = vTemp * vIndex;
					float vRight = vTemp * (vIndex + 1);
					vPath.addRect(0, vLeft, imgWidth, vRight, Path.Direction.CCW);
				}
			}
			// With no true flags the path is empty, and the clip hides every later draw.
			canvas.clipPath(vPath);
			RectF vArcRectf = new RectF(0, 0, imgWidth, imgWidth);
			// The arc from 0 sweeping -180 degrees over the top square fills the upper half-disc;
			// with the rectangle and bottom circle it forms a capsule of full height.
			canvas.drawArc(vArcRectf, 0, -180, true, paint);
			canvas.drawRect(new RectF(0, imgWidth / 2, imgWidth, imgHeight - imgWidth / 2), paint);
			canvas.drawCircle(imgWidth / 2, imgHeight - imgWidth / 2, imgWidth / 2, paint);
			canvas.restore();
		}
	}
}
