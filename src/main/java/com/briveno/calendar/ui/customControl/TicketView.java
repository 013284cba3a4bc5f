/*
 * Draws a fixed seven-by-seven calendar grid of 42 consecutive dates with lunar labels and two
 * presale dates per cell, and turns presses into a selected date that can be reported to a
 * listener. onSizeChanged and drawingCalc size the cells and an off-screen bitmap. onDraw repaints
 * that bitmap through doDraw only when mRedrawScreen is set, and otherwise just copies it. The
 * gesture callbacks in init update the shared selection fields (mDown, addEnable, getRow,
 * getColum, mAddDown), set the flag and invalidate. drawTopContent then shows either a legend or
 * the selected date's details in the first six cells of row 0.
 */
package com.briveno.calendar.ui.customControl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.briveno.calendar.R;
import com.briveno.calendar.utils.DateUtil;
import com.briveno.calendar.utils.Lunar;
import com.briveno.calendar.utils.Utils;

import java.util.Calendar;
import java.util.List;

public class TicketView extends View{
	/**
	 *  2013年12月28日--2014年2月7日 
	 */
	public static String[]mDate = 
		{"2013-12-28","2013-12-29","2013-12-30","2013-12-31",
				"2014-01-01","2014-01-02","2014-01-03","2014-01-04","2014-01-05","2014-01-06","2014-01-07",
				"2014-01-08","2014-01-09","2014-01-10","2014-01-11","2014-01-12","2014-01-13","2014-01-14",
				"2014-01-15","2014-01-16","2014-01-17","2014-01-18","2014-01-19","2014-01-20","2014-01-21",
				"2014-01-22","2014-01-23","2014-01-24","2014-01-25","2014-01-26","2014-01-27","2014-01-28",
				"2014-01-29","2014-01-30","2014-01-31","2014-02-01","2014-02-02","2014-02-03","2014-02-04",
				"2014-02-05","2014-02-06","2014-02-07",};
	private Context mContext;
	private GestureDetector mGestureDetector;
	private String[] mWeek = new String[]{"日","一","二","三","四","五","六"};
	private float mCellWidth;
	private float mCellHeight;
	private float mOffsetStartX;
	private float mOffsetStartY;
	/**
	 * Zero means the static sizes below have not yet been multiplied by density. Because they are
	 * static, only the first instance scales them and later instances reuse the scaled values.
	 */
	private static float mScale = 0.0f;
	private static int WEEK_GAP = 0;
	private static int MONTH_DAY_GAP = 0;
	private static int TOP_TEXT_PADDING = 4;
	private static int MONTH_DAY_TEXT_SIZE = 22;
	private int mMonthLineColor;
	private int JanuaryMonthColor;
	private int DecemberMonthColor;
	private int BuleColor;
	private int YellowColor;
	private int FebruaryMonthColor;
	private int TopTextColor;
	/**
	 * Static, so it holds the weekday band height computed by whichever instance last ran
	 * drawingCalc.
	 */
	private static int TopHeigth = 0;
	private Bitmap mBitmap;
	private Bitmap mAddIcon;
	private Bitmap mAddIconSel;
	private Canvas mCanvas;
	private Rect mBitmapRect = new Rect();
	private Rect mRect = new Rect();
	private static Typeface mFontType = null;
	private IRedimeEventListener mListener;
	private Lunar mLunar = null;
	/**
	 * Lunar labels for the 42 dated cells, filled by doDraw in the same order that drawBox reads
	 * them through cellCount.
	 */
	private String[] mNongLis = new String[6*7];
	/**
	 * mDown switches the header from the legend to the selected date's details. mAddDown
	 * highlights the reminder icon while it is pressed. addEnable becomes true once a dated cell
	 * is picked. getRow and getColum hold that cell.
	 */
	private boolean mDown = false;
	private boolean mAddDown = false;
	private boolean addEnable = false;
	private boolean mRedrawScreen = true;
	private int getRow = 0;
	private int getColum = 0;
	
	private SparseArray<Bitmap> mDayBitmapCache = new SparseArray<Bitmap>(4);
	private int cellCount = 0;
	
	public interface IRedimeEventListener{
		public void selectDate(String pDate);
	}
	
	public TicketView(Context context) {
		super(context);
		mContext = context;
		init();
	}
	public TicketView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Every state change must set mRedrawScreen before invalidate(); otherwise the old bitmap
		// is shown unchanged.
		if(mRedrawScreen){
			// If bitmap allocation failed, mCanvas stays null and only the previous bitmap, if
			// any, is drawn.
			if(mCanvas==null){
				drawingCalc(getWidth(), getHeight());
			}
			if(mCanvas!=null){
				Canvas c = mCanvas;
				// Clearing to transparent keeps stale pixels from surviving in areas doDraw never
				// paints, such as the undated last cell.
				c.drawColor(0, PorterDuff.Mode.CLEAR);
				doDraw(c);
				mRedrawScreen = false;
			}
		}
		if(mBitmap!=null){
			canvas.drawBitmap(mBitmap, mBitmapRect, mBitmapRect, null);
		}
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		drawingCalc(w, h);
		mRedrawScreen = true;
	}
	public TicketView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	private void init(){
		// For example, density 2 turns MONTH_DAY_TEXT_SIZE 22 into 44 and TOP_TEXT_PADDING 4 into
		// 8. The zero gaps stay 0.
		if(mScale==0.0f){
			mScale = getContext().getResources().getDisplayMetrics().density;
			if(mScale!=1.0f){
				WEEK_GAP  = (int)(WEEK_GAP*mScale);
				MONTH_DAY_GAP = (int)(MONTH_DAY_GAP*mScale);
				MONTH_DAY_TEXT_SIZE  =  (int)(MONTH_DAY_TEXT_SIZE*mScale);
				TOP_TEXT_PADDING  =  (int)(TOP_TEXT_PADDING*mScale);
			}
		}
		if(mFontType==null){
			mFontType = Typeface.createFromAsset(getContext().getAssets(), "fonts/gillsans_light.ttf");
		}
		mMonthLineColor = Color.argb(255, 159, 159, 159);
		
		DecemberMonthColor = Color.argb(255, 201, 238, 228);
		JanuaryMonthColor = Color.argb(255, 253, 241,197 );
		FebruaryMonthColor = Color.argb(255, 240, 216, 192);
		BuleColor = Color.argb(255, 108, 190, 214);
		YellowColor = Color.argb(255, 233, 125, 67);
		TopTextColor = Color.argb(255, 72, 72, 72);
		int order_btn =mContext.getResources().getInteger(R.integer.order_btn);
		  // For example, density 2 with an order_btn value of 5 gives a scale of 1.0, keeping the
		  // icons at their decoded size.
		  float btnScale =mScale *order_btn*0.1f;
		  mAddIcon = bitmapScale(
				BitmapFactory.decodeResource(getResources(), R.drawable.car_order_btn_n),
				btnScale);
		  mAddIconSel = 
					bitmapScale(BitmapFactory.decodeResource(getResources(), R.drawable.car_order_btn_p),
							btnScale);
		  
		mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener(){
		
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// In this callback getconum holds the row and getrenum the column, unclamped. Only
				// a tap on row 0, column 5 (the reminder slot in the header) after a date has been
				// picked reports that date.
				int getconum = (int)((e.getY()-mOffsetStartY-TopHeigth)/(WEEK_GAP+mCellHeight));
				int getrenum = (int)((e.getX()-mOffsetStartX)/(MONTH_DAY_GAP+mCellWidth)) ;
				mAddDown = false;
				 if(getconum==0&&getrenum==5){
					 if(addEnable){
						 if(mListener!=null){
							 mListener.selectDate(mDate[getRow*7+getColum-6]);
						 }
						 mRedrawScreen = true;
						 invalidate();
					 }
				}
				return true;
			}
			@Override
			public boolean onDown(MotionEvent e) {
				int getX = (int)e.getX();
				int getY = (int)e.getY();
				// The row is counted from below the weekday band and both indices are clamped to
				// 0..6. With 68x108 cells and TopHeigth 40, a press at (150, 200) gives row 1,
				// column 2, index 9, which is mDate[3], "2013-12-31".
				int getrenum = (int)((getY-mOffsetStartY-TopHeigth)/(WEEK_GAP+mCellHeight));
				int getconum = (int)((getX-mOffsetStartX)/(MONTH_DAY_GAP+mCellWidth)) ;
				if(getconum>6){
					getconum=6;
				}
				if(getrenum>6){
					getrenum=6;
				}
				if(getrenum<0){
					getrenum=0;
				}
				if(getconum<0){
					getconum=0;
				}
				mDown = true;
				 // A press on the reminder slot only highlights it. A press on any dated cell
				 // (index 6..47) selects that cell. A press on the other header cells only sets
				 // mDown.
				 if(getrenum==0&&getconum==5){
					 if(addEnable){
						  mAddDown =  true;
						  mRedrawScreen = true;
						  invalidate();
					 }
				} else {
					 if(getrenum*7+getconum>5&&getrenum*7+getconum<48){
						 addEnable = true;
						 getRow = getrenum;
						 getColum = getconum;
						 mRedrawScreen = true;
						 invalidate();
					 }
				}
				return true;
			}
		
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				// A fling ends without onSingleTapUp, so the icon highlight is cleared here
				// instead.
				mAddDown =  false;
				mRedrawScreen = true;
				invalidate();
				return super.onFling(e1, e2, velocityX, velocityY);
			}
			
		});
	}

	private void doDraw(Canvas canvas) {
		Paint p = new Paint();
		Rect r = mRect;
		// The lunar date restarts at the first listed date on every redraw, so mNongLis[k] lines
		// up with mDate[k].
		mLunar = new Lunar(DateUtil.strToDate2("20131228"));
		String s;
		cellCount = 0;
		int LunnarCount = 0;
		for (int i = 0; i < 7; i ++) {
			for (int j = 0; j < 7; j++) {
				// Header cells (index 0..5) are skipped, and the count guard stops after 42
				// labels.
				if(!(i*7+j>5)||LunnarCount>=6*7){
					continue;
				}
				if(mLunar!=null){
					s = mLunar.getLunarCalendarStr();
					if(s!=null&&s.length()>3){
						s = s.substring(0, 3);
					}
					mNongLis[LunnarCount] = (s!=null)?s:"";
					mLunar.tomorrow();
					LunnarCount++;
				}
				drawBox(i, j, canvas, p, r);
			}
		}
		// The grid is drawn after the cells, and the header then paints white over row 0's first
		// six cells, hiding the grid lines there. The weekday band is drawn last.
		drawGrid(canvas, p);
		drawTopContent(canvas,p);
		drawWeek(canvas,p);
	}
	private void drawTopContent(Canvas canvas, Paint p) {
		// The header covers one row's height and the width of six columns, ending where column 6
		// begins.
		int heigh = (int)(mOffsetStartY+WEEK_GAP+mCellHeight);
		int width = (int)(mOffsetStartX+6*(MONTH_DAY_GAP+mCellWidth));
		Rect r = new Rect();
		r.left = 0;
		r.top = TopHeigth;
		r.right = width;
		r.bottom = TopHeigth+heigh;
		p.setStyle(Style.FILL);
		p.setColor(Color.WHITE);
		canvas.drawRect(r, p);
		if(!mDown){
			//画文字
			p.setColor(TopTextColor);
			p.setTextSize(MONTH_DAY_TEXT_SIZE*0.6f);
			p.setStyle(Style.STROKE);
			p.setAntiAlias(true);
			float text1Y = r.bottom/2+MONTH_DAY_TEXT_SIZE*0.3f;
			canvas.drawText("互联网/电话订票预售期为20天", 2, text1Y, p);
			p.setTextSize(MONTH_DAY_TEXT_SIZE*0.5f);
			float text2Y = r.bottom-MONTH_DAY_TEXT_SIZE*0.5f;
			canvas.drawText("车站窗口/代售点订票预售期为18天", 2, text2Y, p);
			//颜色矩形
			p.setColor(BuleColor);
			p.setStyle(Style.FILL);
			canvas.drawRect(r.right/6*4+TOP_TEXT_PADDING, text1Y -MONTH_DAY_TEXT_SIZE*0.6f, 
					r.right/6*4+mCellWidth/2, text1Y+TOP_TEXT_PADDING, p);
			p.setColor(YellowColor);
			canvas.drawRect(r.right/6*4+TOP_TEXT_PADDING, text2Y -MONTH_DAY_TEXT_SIZE*0.6f, 
					r.right/6*4+mCellWidth/2, text2Y+TOP_TEXT_PADDING, p);
			p.setColor(Color.BLACK);
			p.setTextSize(MONTH_DAY_TEXT_SIZE*0.4f);
			float content1Y = text1Y-(text1Y-(text1Y -MONTH_DAY_TEXT_SIZE*0.3f-TOP_TEXT_PADDING))/2;
			float content2Y = text2Y-(text2Y-(text2Y -MONTH_DAY_TEXT_SIZE*0.3f-TOP_TEXT_PADDING))/2;
			canvas.drawText("内容显示日期", r.right/6*4+mCellWidth/2+TOP_TEXT_PADDING, content1Y+TOP_TEXT_PADDING, p);
			canvas.drawText("内容显示日期", r.right/6*4+mCellWidth/2+TOP_TEXT_PADDING, content2Y+TOP_TEXT_PADDING, p);
		} else {
			// The selected date's details list two dates: the date plus 19 days and the date plus
			// 17 days (19 and then −2). For 2014-01-05 these are 2014-01-24 and 2014-01-22.
			if(mDown&&addEnable){
				//画文字
				int heightOffset = heigh/3;
				p.setAntiAlias(true);
				p.setColor(TopTextColor);
				p.setTextSize(MONTH_DAY_TEXT_SIZE*0.9f);
				java.util.Date date =DateUtil.parseDefaultDate(mDate[7*getRow+getColum-6]);
				canvas.drawText(DateUtil.formatDate2(date), r.left, r.top+heightOffset, p);
				p.setTextSize(MONTH_DAY_TEXT_SIZE*0.6f);
				Calendar cal1 = Calendar.getInstance();
				cal1.setTime(date);
				cal1.add(Calendar.DATE, 19);
				// Parsing the first two formatted characters as an integer drops a leading zero
				// before the rest of the string is appended.
				String time1 = Integer.parseInt(DateUtil.formatDate3(cal1.getTime()).substring(0, 2))
						+(DateUtil.formatDate3(cal1.getTime()).substring(2));
				canvas.drawText("互联网/电话预订", 0, r.top+heightOffset*2-TOP_TEXT_PADDING, p);
				p.setColor(Color.RED);
				Rect rect = new Rect();
				// The 8-character label is measured so the red date starts right after it, and "票"
				// is placed after both widths.
				p.getTextBounds("互联网/电话预订", 0, 8, rect);
				int w = rect.width();
				canvas.drawText(time1, w, r.top+heightOffset*2-TOP_TEXT_PADDING, p);
				p.setColor(TopTextColor);
				p.getTextBounds(time1, 0, time1.length(), rect);
				int pw = rect.width();
				canvas.drawText("票", w+pw, r.top+heightOffset*2-TOP_TEXT_PADDING, p);
				String carStr = "车站窗口/代售点预订";
				p.setTextSize(MONTH_DAY_TEXT_SIZE*0.6f);
				canvas.drawText(carStr, 0, r.top+heightOffset*3-TOP_TEXT_PADDING*2, p);
				p.getTextBounds(carStr, 0, carStr.length(), rect);
				int cw = rect.width();
				cal1.add(Calendar.DATE, -2);
				String time2 = Integer.parseInt(DateUtil.formatDate3(cal1.getTime()).substring(0, 2))
						+(DateUtil.formatDate3(cal1.getTime()).substring(2));
				p.setColor(Color.RED);
				canvas.drawText(time2, cw, r.top+heightOffset*3-TOP_TEXT_PADDING*2, p);
				p.getTextBounds(time2, 0, time2.length(), rect);
				int ctw = rect.width();
				p.setColor(TopTextColor);
				canvas.drawText("票", cw+ctw, r.top+heightOffset*3-TOP_TEXT_PADDING*2, p);
				p.setTextSize(MONTH_DAY_TEXT_SIZE*0.4f);
				// The reminder button is drawn only when the selected date is missing from
				// Utils.getChunYun's list. A null list shows no button.
				List<String> mData = Utils.getChunYun(mContext);
				if(mData!=null){
					if (!mData.contains(mDate[getRow*7+getColum-6])) {
						p.getTextBounds("添加提醒", 0, 4, rect);
						int rw = rect.width();
						canvas.drawText("添加提醒", width/6*5+(width/6-rw)/2, r.bottom-heigh/8, p);
						if(!mAddDown){
							canvas.drawBitmap(mAddIcon,width/6*5+(width/6-mAddIcon.getWidth())/2,TopHeigth+heigh/10,p);
						} else {
							canvas.drawBitmap(mAddIconSel,width/6*5+(width/6-mAddIcon.getWidth())/2,TopHeigth+heigh/10,p);
						}
					}
				}
			}
		}
	}

	private void drawWeek(Canvas canvas, Paint p) {
		// Weekday labels sit in the top band of height TopHeigth. Sunday and Saturday (columns 0
		// and 6) are drawn in red.
		p.setTextSize(MONTH_DAY_TEXT_SIZE*0.6f);
		for (int j = 0; j < 7; j++) {
			p.setColor(Color.BLACK);
			if(j==0||j==6){
				p.setColor(Color.RED);
			}
			p.setAntiAlias(true);
			// The x position uses only mCellWidth and ignores MONTH_DAY_GAP, which stays 0 after
			// scaling.
			canvas.drawText(mWeek[j], j * mCellWidth +
					(mCellWidth / 2 - MONTH_DAY_TEXT_SIZE*0.3f), TopHeigth/2+MONTH_DAY_TEXT_SIZE*0.3f, p);
			p.setColor(mMonthLineColor);
			p.setAntiAlias(false);
			if(j!=0){
				canvas.drawLine(j*mCellWidth+mOffsetStartX, 0, j*mCellWidth+mOffsetStartX, mOffsetStartY+TopHeigth, p);
			}
		}
		canvas.drawLine(0, TopHeigth+mOffsetStartY, (6)*mCellWidth+mOffsetStartX, TopHeigth+mOffsetStartY,p);
	}

	private void drawBox(int i, int j, Canvas canvas, Paint p, Rect r) {
		String todayStr;
		getCellRange(i, j, r);
		// Same skip rule as doDraw. cellCount indexes mDate and mNongLis and advances only after a
		// dated cell is drawn.
		if(!(i*7+j>5)||cellCount>=42){
			return;
		}
		todayStr = mDate[cellCount];
		java.util.Date date =DateUtil.parseDefaultDate(mDate[cellCount]);
		// The month is read from characters 5..7 of "yyyy-MM-dd". Any month other than "12" or
		// "01" gets the February color.
		if(todayStr.substring(5, 7).equals("12")){
			p.setColor(DecemberMonthColor);
		}else if(todayStr.substring(5, 7).equals("01")){
			p.setColor(JanuaryMonthColor);
		}else{
			p.setColor(FebruaryMonthColor);
		}
		p.setStyle(Style.FILL);
		r.left =  r.left;
		r.top =  r.top;
		r.right =   r.right;
		r.bottom =  r.bottom;
		canvas.drawRect(r, p);
		
		String MonthStr = "";
		// The month label appears only on the first date shown for each month.
		if(todayStr.equals("2013-12-28")){
			MonthStr = "12"+"月";
		}
		if(todayStr.equals("2014-01-01")){
			MonthStr = "1"+"月";
		}
		if(todayStr.equals("2014-02-01")){
			MonthStr = "2"+"月";
		}
		//2013-12-28 2014-01-01  2014-02-01
		p.setColor(Color.BLACK);
		p.setTextSize(MONTH_DAY_TEXT_SIZE*0.4f);
		p.setAntiAlias(true);
		canvas.drawText(MonthStr , r.left+2, r.top+MONTH_DAY_TEXT_SIZE*0.4f, p);
		// Date.getDay returns 0 for Sunday and 6 for Saturday, so weekend day numbers are red.
		if(date.getDay()!=0&&date.getDay()!=6){
			p.setColor(TopTextColor);
		} else {
			p.setColor(Color.RED);
		}
		
		p.setTextSize(MONTH_DAY_TEXT_SIZE);
		p.setTypeface(mFontType);
		p.setStyle(Style.FILL);
		// Parsing strips the leading zero, so "2014-01-05" is shown as "5".
		canvas.drawText(String.valueOf(Integer.parseInt(todayStr.substring(8))), r.left +3, r.top+MONTH_DAY_TEXT_SIZE+MONTH_DAY_TEXT_SIZE*0.2f, p);
		p.setTypeface(null);
			//画农历
			p.setColor(Color.BLACK);
			p.setTextSize(MONTH_DAY_TEXT_SIZE*0.4f);	
			// Labels longer than two characters start at 60% of the cell width from the right edge
			// instead of 40%.
			if(mNongLis[cellCount].length()>2){
				canvas.drawText(mNongLis[cellCount], r.right-mCellWidth*0.6f, r.top+MONTH_DAY_TEXT_SIZE+MONTH_DAY_TEXT_SIZE*0.2f, p);
			} else {
				canvas.drawText(mNongLis[cellCount], r.right-mCellWidth*0.4f, r.top+MONTH_DAY_TEXT_SIZE+MONTH_DAY_TEXT_SIZE*0.2f, p);
			}
			//画互联网/电话预售时间
        	float CenterY = (r.top+(r.bottom-r.top)/2);
        	// The lower half of the cell holds two outlined bands: blue with the date plus 19
        	// days, and yellow with the date plus 17 days, matching the header legend.
        	p.setColor(BuleColor);
			p.setStyle(Style.STROKE);
			canvas.drawRect(r.left+4, CenterY, r.right-1, CenterY+(r.bottom-r.top)/4-4, p);
			p.setTextSize(MONTH_DAY_TEXT_SIZE*0.4f);
			Calendar cal1 = Calendar.getInstance();
			cal1.setTime(date);
			cal1.add(Calendar.DATE, 19);
			String time1 = Integer.parseInt(DateUtil.formatDate3(cal1.getTime()).substring(0, 2))
					+(DateUtil.formatDate3(cal1.getTime()).substring(2));
			canvas.drawText(time1, r.left+(r.right-r.left)/5, (r.bottom-r.top)/7+CenterY, p);
			//画车站窗口/代售点预售时间
			p.setColor(YellowColor);
			canvas.drawRect(r.left+4, CenterY+(r.bottom-r.top)/4+1, r.right-1, r.bottom-2, p);
			Calendar cal2 = Calendar.getInstance();
			cal2.setTime(date);
			cal2.add(Calendar.DATE, 17);
			String time2 = Integer.parseInt(DateUtil.formatDate3(cal2.getTime()).substring(0, 2))
					+(DateUtil.formatDate3(cal2.getTime()).substring(2));
			canvas.drawText(time2, r.left+(r.right-r.left)/5, r.bottom-MONTH_DAY_TEXT_SIZE*0.2f, p);
			
		//当天标识
			java.util.Date today = (java.util.Date) Calendar.getInstance().getTime();
			// Today's outline is drawn only while nothing is pressed, so after a press only the
			// selection outline appears.
			if (DateUtil.isSameDay(date, today)) {// 是当日
				if(!mDown){
					p.setStyle(Style.STROKE);
					p.setColor(Color.RED);
					float strokeWidth = p.getStrokeWidth();
					p.setStrokeWidth(1);
					RectF box = new RectF(r);
					box.top += 2;
					box.left += 2;
					box.right -= 2;
					box.bottom -= 2;
					canvas.drawRoundRect(box, 10, 10, p);
					p.setStrokeWidth(strokeWidth);
				}
			}
			//选中状态
			if(mDown&&(getRow==i)&&(getColum==j)){
				p.setStyle(Style.STROKE);
				p.setColor(Color.RED);
				float strokeWidth = p.getStrokeWidth();
				p.setStrokeWidth(1);
				RectF box = new RectF(r);
				box.top += 2;
				box.left += 2;
				box.right -= 2;
				box.bottom -= 2;
				canvas.drawRoundRect(box, 10, 10, p);
				p.setStrokeWidth(strokeWidth);
			}
			cellCount++;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector's onDown returns true, so the detector claims the whole gesture and
		// receives the later events.
		if(mGestureDetector.onTouchEvent(event)){
			return true;
		}
		return super.onTouchEvent(event);
	}
	
	private void drawGrid(Canvas canvas, Paint p) {

		p.setColor(mMonthLineColor);
		p.setAntiAlias(false);
		// Horizontal lines run from x 0 to the measured width.
		int width = this.getMeasuredWidth();
		// The offsets are forced to 0, so every cell, line and hit test measures from the left
		// edge and from just below the weekday band.
		mOffsetStartX = 0;
		mOffsetStartY = 0;
		float startX = mOffsetStartX;
		float startY = mOffsetStartY;
		// The vertical lines span all seven rows, below the band.
		float stopY = startY + mCellHeight * 7;
		//划横线
		for (int i = 0; i <7; i++) {
			canvas.drawLine(0 , i * (WEEK_GAP + mCellHeight) + startY+TopHeigth, 
					width, i * (WEEK_GAP + mCellHeight ) + startY+TopHeigth, p);
		}
		for (int i = 1; i <7; i++) {
			float curX = i * (MONTH_DAY_GAP + mCellWidth) + startX;
			//画列线
			canvas.drawLine(curX, startY+TopHeigth, curX, stopY+TopHeigth, p);
		}
	}
	
	public void getCellRange(int i, int j, Rect r) {
		// With 68x108 cells, TopHeigth 40 and zero gaps, cell (1, 2) gives left 136, top 148,
		// right 204 and bottom 256.
		int offsetY = (int) (mOffsetStartY + (i * (WEEK_GAP + mCellHeight)));
		int offsetX = (int) (mOffsetStartX + (j * (MONTH_DAY_GAP + mCellWidth)));
		r.left = offsetX;
		r.top = (offsetY+TopHeigth);
		r.right = (int)(r.left + mCellWidth);
		r.bottom = (int)(offsetY + mCellHeight)+TopHeigth;
	}
	private void drawingCalc(int width, int height) {
		// The band height uses getHeight() rather than the height argument. All operands are
		// integers, so 800x480 gives TopHeigth 40, mCellHeight 760/7 = 108 and mCellWidth 480/7 =
		// 68.
		TopHeigth = (int)(this.getHeight()*0.05);
		mCellHeight = ( height - WEEK_GAP * 6 -TopHeigth) / 7;
		mCellWidth = (width - MONTH_DAY_GAP * 6) / 7;
		// A new bitmap is made only for positive sizes, and only when there is none, the old one
		// was recycled, or the size changed.
		if((mBitmap==null||mBitmap.isRecycled()||mBitmap.getHeight()!=height||mBitmap.getWidth()!=width)
				&&width>0&&height>0){
			if(mBitmap!=null){
				mBitmap.recycle();
			}
			try {
				mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			} catch (OutOfMemoryError e) {
				clearBitmapCache();
				mBitmap = null;
				mCanvas = null;
			}
			if(mBitmap!=null){
				mCanvas = new Canvas(mBitmap);
			}
		}
		mBitmapRect.top = 0;
		mBitmapRect.bottom = height;
		mBitmapRect.left = 0;
		mBitmapRect.right = width;
	}
	
	public void setRedimeListener(IRedimeEventListener pListener){
		mListener  = pListener;
	}
	
	/**
	 * Scales both axes by the same factor with filtering enabled.
	 */
	Bitmap bitmapScale(Bitmap bmp,float scale){
		   Matrix matrix = new Matrix();  
		    matrix.postScale(scale, scale); //长和宽放大缩小的比例  
		   	Bitmap scaledBitmap  = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
		   	return scaledBitmap;
	}

	private void clearBitmapCache() {
		recycleAndClearBitmapCache(mDayBitmapCache);
	}
	
	/**
	 * Recycles every cached bitmap and then empties the array.
	 */
	private void recycleAndClearBitmapCache(SparseArray<Bitmap> bitmapCache) {
	        int size = bitmapCache.size();
	        for (int i = 0; i < size; i++) {
	            final Bitmap b = bitmapCache.valueAt(i);
	            b.recycle();
	        }
	        bitmapCache.clear();
	    }
	
	public void clearBitmap(){
		// Because drawingCalc checks isRecycled, the next drawingCalc call allocates a fresh
		// bitmap.
		if(mBitmap!=null&&!mBitmap.isRecycled()){
			mBitmap.recycle();
			System.gc();
		}
	}

}
