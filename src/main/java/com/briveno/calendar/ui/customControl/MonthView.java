/*
 * Month grid: buildCells fills 42 cells starting from the first day of the week that contains the
 * 1st. Each cell gets day flags, a festival, solar-term or lunar-day sub text, and, through
 * loadMarks, event mark colours read in one query for the whole visible range. onDraw paints from
 * these cached cells, building them if none exist yet, and highlights the day that matches the
 * static syncTime. mMondayFirstWeekEnable and mDisplayJieJiaEnable take effect only on the next
 * reDrawScene, while mDisplayGridEnable is read on every draw. Touches go to a GestureDetector: a
 * tap selects a cell and reports it, and a fling passes its start and end points to the listener.
 */
package com.briveno.calendar.ui.customControl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.briveno.calendar.business.AllAgendaOp;
import com.briveno.calendar.entity.AllInfo;
import com.briveno.calendar.utils.DateUtil;
import com.briveno.calendar.utils.Lunar;

import java.util.Calendar;
import java.util.Map;

/**
 * 首页月视图: 6行7列, 每格上方公历日期, 下方农历日/节日/节气, 标出今天, 选中日(syncTime)和当天的事件种类.
 * 点击某天回调 onItemClick_MonthView(该天的时间), 快速滑动回调 onViewFling.
 */
public class MonthView extends View {

	/** 显示表格线 */
	public static boolean mDisplayGridEnable = false;
	/** 为 true 时一周从星期一开始, false 时从星期日开始 */
	public static boolean mMondayFirstWeekEnable = true;
	/** 显示节假日名称 */
	public static boolean mDisplayJieJiaEnable = true;
	/** 选中的日期(毫秒), 0 表示没有选中 */
	public static long syncTime = 0;

	/**
	 * Six rows of seven days are enough for any month, whatever weekday it starts on.
	 */
	private static final int ROWS = 6;
	private static final int COLUMNS = 7;

	private static final int COLOR_DAY = 0xFF333333;
	private static final int COLOR_WEEKEND = 0xFFD8403A;
	private static final int COLOR_OTHER_MONTH = 0xFFBBBBBB;
	private static final int COLOR_LUNAR = 0xFF888888;
	private static final int COLOR_FESTIVAL = 0xFFD8403A;
	private static final int COLOR_TERM = 0xFF2E9B57;
	private static final int COLOR_TODAY = 0xFFD8403A;
	private static final int COLOR_SELECTED = 0xFF3598DC;
	private static final int COLOR_GRID = 0xFFDDDDDD;
	/** 事件标记的颜色, 下标为 AllInfo.flag 的值 1..9: 多媒体(1~3)同色 */
	private static final int[] FLAG_COLORS = { 0, 0xFF9B59B6, 0xFF9B59B6, 0xFF9B59B6, 0xFFF39C12, 0xFF3598DC,
			0xFFE74C3C, 0xFFE91E63, 0xFF27AE60, 0xFF2C3E50 };

	/** 一格的内容 */
	private static class Cell {
		/**
		 * month is the zero-based Calendar.MONTH value, both here and in mMonth.
		 */
		int year, month, day;
		boolean thisMonth;
		boolean today;
		boolean weekend;
		String subText = "";
		int subColor = COLOR_LUNAR;
		/** 要画的标记颜色(已去重) */
		int[] marks = new int[0];
	}

	/**
	 * Filled only by buildCells; a null first entry means the grid has not been built yet.
	 */
	private final Cell[] mCells = new Cell[ROWS * COLUMNS];
	private int mYear;
	private int mMonth;
	private IMonthViewOnEventListener mListener;
	private final GestureDetector mGesture;

	private final Paint mDayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mSubPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mShapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();

	public interface IMonthViewOnEventListener {
		void onItemClick_MonthView(long millis);

		void onViewFling(float startX, float endX, float startY, float endY);
	}

	public MonthView(Context context) {
		this(context, null);
	}

	public MonthView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDayPaint.setTextAlign(Paint.Align.CENTER);
		mSubPaint.setTextAlign(Paint.Align.CENTER);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				onCellClick(e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (e1 != null && mListener != null) {
					mListener.onViewFling(e1.getX(), e2.getX(), e1.getY(), e2.getY());
				}
				return true;
			}
		});
		Calendar vNow = Calendar.getInstance();
		mYear = vNow.get(Calendar.YEAR);
		mMonth = vNow.get(Calendar.MONTH);
	}

	public void setOnEventListener(IMonthViewOnEventListener pListener) {
		mListener = pListener;
	}

	/** 显示 pTime 所在的月份 */
	public void setSelectedTime(Time pTime) {
		mYear = pTime.year;
		mMonth = pTime.month;
		reDrawScene();
	}

	/** 按当前设置重新排列日期, 重新读取事件并重画 */
	public void reDrawScene() {
		buildCells();
		invalidate();
	}

	private void buildCells() {
		Calendar vC = getFirstDayOfGrid();
		Calendar vToday = Calendar.getInstance();
		Calendar vFirst = (Calendar) vC.clone();
		for (int i = 0; i < mCells.length; i++) {
			Cell vCell = new Cell();
			vCell.year = vC.get(Calendar.YEAR);
			vCell.month = vC.get(Calendar.MONTH);
			vCell.day = vC.get(Calendar.DAY_OF_MONTH);
			// Checking the month alone is enough, because the 42 days span at most the months on
			// either side of the shown one.
			vCell.thisMonth = vCell.month == mMonth;
			vCell.today = vCell.year == vToday.get(Calendar.YEAR) && vCell.month == vToday.get(Calendar.MONTH)
					&& vCell.day == vToday.get(Calendar.DAY_OF_MONTH);
			int vWeekDay = vC.get(Calendar.DAY_OF_WEEK);
			vCell.weekend = vWeekDay == Calendar.SATURDAY || vWeekDay == Calendar.SUNDAY;
			setSubText(vCell, new Lunar(vC.getTime()));
			mCells[i] = vCell;
			vC.add(Calendar.DAY_OF_MONTH, 1);
		}
		// After the loop vC is one day past the last cell, so it is stepped back to the last day
		// shown before querying events.
		vC.add(Calendar.DAY_OF_MONTH, -1);
		loadMarks(vFirst, vC);
	}

	/** 网格第一格: 本月1号所在那一周的第一天 */
	private Calendar getFirstDayOfGrid() {
		Calendar vC = Calendar.getInstance();
		vC.clear();
		vC.set(mYear, mMonth, 1);
		int vWeekDay = vC.get(Calendar.DAY_OF_WEEK);
		// Days to go back to the week's first day. Monday first: a Sunday 1st goes back (1 + 5) %
		// 7 = 6, a Monday 1st 0, a Saturday 1st 5. Sunday first: the weekday minus 1.
		int vBack = mMondayFirstWeekEnable ? (vWeekDay + 5) % 7 : vWeekDay - Calendar.SUNDAY;
		vC.add(Calendar.DAY_OF_MONTH, -vBack);
		return vC;
	}

	private void setSubText(Cell pCell, Lunar pLunar) {
		String vTerm = pLunar.getTermString();
		// Order of precedence: lunar festival, then solar festival (both hidden when the flag is
		// off), then solar term, then the lunar day.
		if (mDisplayJieJiaEnable && pLunar.isLFestival()) {
			pCell.subText = pLunar.getLFestivalName();
			pCell.subColor = COLOR_FESTIVAL;
		} else if (mDisplayJieJiaEnable && pLunar.isSFestival()) {
			pCell.subText = pLunar.getSFestivalName();
			pCell.subColor = COLOR_FESTIVAL;
		} else if (vTerm != null && vTerm.length() > 0) {
			pCell.subText = vTerm;
			pCell.subColor = COLOR_TERM;
		} else {
			pCell.subText = pLunar.getLunarDayString();
			pCell.subColor = COLOR_LUNAR;
		}
	}

	/** 读取网格内各天的事件种类 */
	private void loadMarks(Calendar pFirst, Calendar pLast) {
		// A single query covers the 42 days. The loop looks days up with DateUtil.formatDate, so
		// its keys must match the query's. When the map is null, every cell keeps its empty mark
		// array.
		Map<String, AllInfo> vInfos = AllAgendaOp.getInstance(null, getContext()).getAgendaForDayToDay(pFirst.getTime(),
				pLast.getTime());
		if (vInfos == null) {
			return;
		}
		Calendar vC = (Calendar) pFirst.clone();
		for (Cell vCell : mCells) {
			AllInfo vInfo = vInfos.get(DateUtil.formatDate(vC.getTime()));
			vC.add(Calendar.DAY_OF_MONTH, 1);
			if (vInfo == null || vInfo.flag.isEmpty()) {
				continue;
			}
			// Flags 1..9 are scanned in order and a colour is skipped when it equals the previous
			// one. Flags 1 to 3 share a colour, so the flags {1, 3, 5} give two marks. Keys
			// outside 1..9 are ignored.
			int[] vMarks = new int[FLAG_COLORS.length];
			int vCount = 0;
			for (int vFlag = 1; vFlag < FLAG_COLORS.length; vFlag++) {
				if (!vInfo.flag.containsKey(vFlag)) {
					continue;
				}
				int vColor = FLAG_COLORS[vFlag];
				if (vCount == 0 || vMarks[vCount - 1] != vColor) {
					vMarks[vCount++] = vColor;
				}
			}
			vCell.marks = new int[vCount];
			System.arraycopy(vMarks, 0, vCell.marks, 0, vCount);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int vWidth = MeasureSpec.getSize(widthMeasureSpec);
		int vHeight = MeasureSpec.getSize(heightMeasureSpec);
		int vMode = MeasureSpec.getMode(heightMeasureSpec);
		if (vMode != MeasureSpec.EXACTLY) {
			// 格子高度为宽度的 6/7
			int vWant = vWidth * 6 / 49 * ROWS;
			vHeight = vMode == MeasureSpec.AT_MOST ? Math.min(vWant, vHeight) : vWant;
		}
		setMeasuredDimension(vWidth, vHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Draws before any setSelectedTime or reDrawScene call build the grid for the month set in
		// the constructor.
		if (mCells[0] == null) {
			buildCells();
		}
		float vCellW = getWidth() / (float) COLUMNS;
		float vCellH = getHeight() / (float) ROWS;
		float vPad = Math.min(vCellW, vCellH) * 0.06f;
		float vDaySize = Math.min(vCellH * 0.36f, vCellW * 0.45f);
		float vSubSize = Math.min(vCellH * 0.2f, vCellW * 0.25f);
		float vMarkR = Math.max(1.5f, vCellH * 0.04f);
		// -1 never equals a cell key, so no cell is highlighted while syncTime is 0.
		long vSelectedKey = syncTime == 0 ? -1 : dayKey(syncTime);

		if (mDisplayGridEnable) {
			mShapePaint.setStyle(Paint.Style.STROKE);
			mShapePaint.setStrokeWidth(1);
			mShapePaint.setColor(COLOR_GRID);
			for (int r = 0; r <= ROWS; r++) {
				canvas.drawLine(0, r * vCellH, getWidth(), r * vCellH, mShapePaint);
			}
			for (int c = 0; c <= COLUMNS; c++) {
				canvas.drawLine(c * vCellW, 0, c * vCellW, getHeight(), mShapePaint);
			}
		}

		for (int i = 0; i < mCells.length; i++) {
			Cell vCell = mCells[i];
			float vLeft = (i % COLUMNS) * vCellW;
			float vTop = (i / COLUMNS) * vCellH;
			mRect.set(vLeft + vPad, vTop + vPad, vLeft + vCellW - vPad, vTop + vCellH - vPad);
			// Cells and syncTime are compared by the key year * 10000 + month * 100 + day. For
			// example, month index 2 and day 5 give year * 10000 + 205, and dayKey builds the same
			// key.
			boolean vSelected = vCell.year * 10000L + vCell.month * 100 + vCell.day == vSelectedKey;
			if (vSelected) {
				mShapePaint.setStyle(Paint.Style.FILL);
				mShapePaint.setColor(COLOR_SELECTED);
				canvas.drawRoundRect(mRect, vPad * 2, vPad * 2, mShapePaint);
			}
			if (vCell.today) {
				mShapePaint.setStyle(Paint.Style.STROKE);
				mShapePaint.setStrokeWidth(Math.max(2f, vPad / 2));
				mShapePaint.setColor(COLOR_TODAY);
				canvas.drawRoundRect(mRect, vPad * 2, vPad * 2, mShapePaint);
			}

			// Colour precedence for the day number: other month, then today, then weekend, then
			// normal. A selected cell overrides all of them with white.
			int vDayColor = !vCell.thisMonth ? COLOR_OTHER_MONTH : vCell.today ? COLOR_TODAY
					: vCell.weekend ? COLOR_WEEKEND : COLOR_DAY;
			int vSubColor = vCell.thisMonth ? vCell.subColor : COLOR_OTHER_MONTH;
			if (vSelected) {
				vDayColor = 0xFFFFFFFF;
				vSubColor = 0xFFFFFFFF;
			}
			float vCenterX = vLeft + vCellW / 2;
			mDayPaint.setTextSize(vDaySize);
			mDayPaint.setColor(vDayColor);
			canvas.drawText(String.valueOf(vCell.day), vCenterX, vTop + vCellH * 0.46f, mDayPaint);

			mSubPaint.setTextSize(vSubSize);
			float vTextW = mSubPaint.measureText(vCell.subText);
			// Sub text wider than the cell is shrunk to fit. Example: 80 px of text in 60 px of
			// room scales the size by 0.75.
			if (vTextW > vCellW - vPad * 2) {
				mSubPaint.setTextSize(vSubSize * (vCellW - vPad * 2) / vTextW);
			}
			mSubPaint.setColor(vSubColor);
			canvas.drawText(vCell.subText, vCenterX, vTop + vCellH * 0.72f, mSubPaint);

			if (vCell.marks.length > 0) {
				mShapePaint.setStyle(Paint.Style.FILL);
				float vStep = vMarkR * 3;
				// The marks are centred with a spacing of 3 radii: three marks start 3 radii left
				// of the cell centre.
				float vX = vCenterX - vStep * (vCell.marks.length - 1) / 2;
				float vY = vTop + vCellH - vPad - vMarkR * 2;
				for (int vColor : vCell.marks) {
					mShapePaint.setColor(vSelected ? 0xFFFFFFFF : vColor);
					canvas.drawCircle(vX, vY, vMarkR, mShapePaint);
					vX += vStep;
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector's onDown returns true, which keeps the rest of each gesture coming here so
		// taps and flings can be recognised.
		return mGesture.onTouchEvent(event);
	}

	private void onCellClick(float pX, float pY) {
		if (getWidth() == 0 || getHeight() == 0 || mCells[0] == null) {
			return;
		}
		// Maps the touch to a column and a row. The clamps cover touches exactly on the right or
		// bottom edge, where the index would otherwise be 7 or 6.
		int vCol = Math.min(COLUMNS - 1, Math.max(0, (int) (pX * COLUMNS / getWidth())));
		int vRow = Math.min(ROWS - 1, Math.max(0, (int) (pY * ROWS / getHeight())));
		Cell vCell = mCells[vRow * COLUMNS + vCol];
		// 取点击那天, 时分沿用当前时间
		Calendar vC = Calendar.getInstance();
		vC.set(vCell.year, vCell.month, vCell.day);
		// syncTime is shared by every MonthView and is the selection that onDraw highlights.
		syncTime = vC.getTimeInMillis();
		invalidate();
		if (mListener != null) {
			mListener.onItemClick_MonthView(syncTime);
		}
	}

	/**
	 * Builds the same year * 10000 + month * 100 + day key as onDraw does for cells, so the time
	 * of day does not matter.
	 */
	private static long dayKey(long pMillis) {
		Calendar vC = Calendar.getInstance();
		vC.setTimeInMillis(pMillis);
		return vC.get(Calendar.YEAR) * 10000L + vC.get(Calendar.MONTH) * 100 + vC.get(Calendar.DAY_OF_MONTH);
	}
}
