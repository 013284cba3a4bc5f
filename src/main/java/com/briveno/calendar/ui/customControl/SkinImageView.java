/*
 * An ImageView that paints its image and then fills an antialiased oval, inscribed in the view's
 * full bounds, over it in the color given to setColor.
 */
package com.briveno.calendar.ui.customControl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SkinImageView extends ImageView {

	public SkinImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SkinImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SkinImageView(Context context) {
		super(context);
	}
	
	 //重写  
    protected void onDraw(Canvas canvas) {  
        super.onDraw(canvas); // 我們期望第一次繪出的是背景圖  
      
        int width = getWidth();  
        int height = getHeight();  
      
        // A new Paint is built on each draw from the current mColor.
        Paint vPaint  =  new  Paint();  
        vPaint.setColor(mColor);  
        vPaint.setAntiAlias(true); // 消除锯齿
        
        RectF rf2 =  new  RectF(0,0,width,height);
        canvas.drawOval(rf2, vPaint);
       
        
    }  
    
    /**
     * Starts at 0, which is fully transparent in ARGB, so no oval shows until setColor is called.
     */
    private int mColor;
	public void setColor(int color) {
		mColor = color;
		// Invalidating makes the new color appear on the next draw.
		invalidate();
	}

}
