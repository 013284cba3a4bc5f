/*
 * Draws text over a card image: a recipient line at the top left, a sender line right-aligned at
 * the bottom, and a wrapped greeting between them, all placed by fractions of the view's width and
 * height. Setters store the texts, the fraction box, the color and flags, and drawOnce invalidates
 * so onDraw repaints with them. An optional rounded dashed box frames the text area, and an
 * optional half-transparent hint icon is drawn near its top right.
 */
package com.briveno.calendar.ui.customControl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.briveno.calendar.R;
import com.briveno.calendar.utils.DisplayUtils;

/*
 * 自定义HekaImageView
 * */
public class HekaImageView extends ImageView {
    private final static int TXT_SIZE = 14;

    /**
     * The four fractions define the text box, e.g. on a 300 by 400 view the defaults give x 30 to
     * 270 and y 272 to 380.
     */
    private float left = 0.1f;// 收件人到左边距离的比例
    private float right = 0.9f;// 赠送人右端到左边距离的比例
    private float top = 0.68f;// 收件人到上边距离的比例
    private float bottom = 0.95f;// 赠送人到上边距离的比例

    private int color = Color.rgb(255, 255, 255);// 文字颜色
    private String toStr = "";// 收件人内容
    private String fromStr = "";// 赠送人内容
    private String heci = "\t\t\t\t\t\t\t\t\t\t点击选取贺卡！";// 贺词内容
    private Paint mDashPaint = null;
    private boolean mDisplayDash = false;
    private boolean mTishiIcon = true;
    /**
     * Text size in pixels, computed on the first draw; a negative value means it is not yet
     * computed.
     */
    private float mScale = -1;

    public HekaImageView(Context context) {
        super(context);
    }

    public HekaImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HekaImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setRect(float left, float right, float top, float bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    public void setTishi(boolean pTishi) {
        mTishiIcon = pTishi;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setToPerson(String toStr) {
        this.toStr = toStr;
    }

    public void setFromPerson(String fromStr) {
        this.fromStr = fromStr;
    }

    public void setHeci(String heci) {
        this.heci = heci;
    }

    public void setDisplayDashBox(boolean pIsVisible) {
        mDisplayDash = pIsVisible;
    }

    public void drawOnce() {
        this.invalidate();
    }

    public Drawable getDrawable() {
        return super.getDrawable();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float topHeight = this.getHeight() * top;
        float bottom_Height = this.getHeight() * bottom;
        float left_width = this.getWidth() * left;
        float right_width = this.getWidth() * right;
        if (mDisplayDash) {
            // The box is widened by 4% of the width on each side, raised 3% of the height above
            // the recipient baseline and dropped 0.5% below the sender baseline.
            drawDashBox(canvas, new RectF(left_width - this.getWidth() * 0.04f, topHeight - this.getHeight() * 0.03f,
                    right_width + this.getWidth() * 0.04f, bottom_Height + this.getHeight() * 0.005f));
        }
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(color);//设置颜色
        mPaint.setAntiAlias(true);//抗锯齿效果
        if (mScale < 0) {
            // Cached after the first draw, so later changes in size or density do not resize the
            // text.
            mScale = DisplayUtils.getCountSize(getContext(), TXT_SIZE, 320, 480);
        }
        mPaint.setTextSize(mScale);
        // The recipient baseline sits on the top line, shifted 3% of the width left of the box
        // edge.
        canvas.drawText(toStr, left_width - this.getWidth() * 0.03f, topHeight, mPaint);//绘制收件人
        // Right alignment makes the sender text end at right_width rather than start there.
        mPaint.setTextAlign(Paint.Align.RIGHT);//更改文字方式
        canvas.drawText(fromStr, right_width, bottom_Height, mPaint);//绘制赠送人

        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(mScale);
        textPaint.setColor(color);
        textPaint.setAntiAlias(true);
        // Wraps the greeting to the box width, e.g. 240 pixels with the default fractions on a
        // 300-wide view.
        StaticLayout layout = new StaticLayout(heci, textPaint, (int) (right_width - left_width), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
        canvas.save();
        if (mDisplayDash) {
            // Moves the origin to the box's top left so the layout draws there; with the dash box
            // shown it shifts a further 1% of the width right.
            canvas.translate(left_width + this.getWidth() * 0.01f, topHeight + this.getHeight() * 0.01f);
        } else {
            canvas.translate(left_width, topHeight + this.getHeight() * 0.01f);
        }
        layout.draw(canvas);
        // Restoring drops the translation so the icon below uses view coordinates.
        canvas.restore();
        //画提示按钮
        if (mTishiIcon) {
            // The icon is decoded and scaled to 35% on every draw.
            Bitmap vIconBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.tishi_icon);
            Matrix matrix = new Matrix();
            matrix.postScale(0.35f, 0.35f); //长和宽放大缩小的比例
            vIconBitmap = Bitmap.createBitmap(vIconBitmap, 0, 0, vIconBitmap.getWidth(), vIconBitmap.getHeight(), matrix, true);
            // Alpha 125 of 255 makes the icon about half transparent; the text on mPaint was
            // already drawn, so it is unaffected.
            mPaint.setAlpha(125);
            canvas.drawBitmap(vIconBitmap, right_width - this.getWidth() * 0.1f, topHeight, mPaint);
        }
    }

    private void drawDashBox(Canvas canvas, RectF rf) {
        // The dash paint is built once and keeps the color set at that time; later setColor calls
        // do not recolor the box.
        if (mDashPaint == null) {
            mDashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mDashPaint.setStyle(Paint.Style.STROKE);
            mDashPaint.setStrokeWidth(2);
            mDashPaint.setColor(color);
            // Dashes and gaps of 5 pixels with a phase of 1.
            DashPathEffect pf = new DashPathEffect(new float[]{5, 5, 5, 5}, 1f);
            mDashPaint.setPathEffect(pf);
        }
        Path path = new Path();
        path.addRoundRect(rf, 10.5f, 10.5f, Path.Direction.CW);
        canvas.drawPath(path, mDashPaint);
    }
}
