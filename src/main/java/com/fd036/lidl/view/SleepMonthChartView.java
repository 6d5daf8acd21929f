/*
 * Draws one month of daily sleep as a bar chart, with a dashed reference line at 480 minutes and
 * date labels under the axis. Each bar is split into a deep segment at the bottom and a light
 * segment stacked on top. setMonthSleepDates stores the per-day arrays and the month and leap-year
 * state, picks the vertical scale, and requests a redraw. onDraw recomputes all geometry from the
 * current size on every pass. onTouchEvent records the touch x in dashed_X and sets a visibility
 * flag; onDraw reads both to highlight the bar under the finger and print its values.
 */
package com.fd036.lidl.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenvaza.basecomm.util.ConvertUtils;
import com.fd036.lidl.R;
import com.fd036.lidl.utils.TextSpannableUtils;

import java.util.Calendar;

/**
 * 用于显示一个月的睡眠情况
 */
public class SleepMonthChartView extends View {
	private final String TAG = "SleepMonthChartView";
	private Context mContext;
	private int width; // 宽度
	private int height; // 高度
	private int DEEP_COLOR = 0xff005080;// 深睡眠颜色
	private int LIGHT_COLOR = 0xff2c97d7;// 浅睡眠颜色
	private int marginLeft; // 左间距
	private int marginRight; // 右间距
	private int marginBottom; // 下间距
	private int drawWidth; // 画图区域的宽度
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int dashedColor = Color.rgb(0, 0, 0); // 指示线的颜色
	int textColor = Color.argb(128, 0, 0, 0); // 默认的数字和点的颜色
	PathEffect effects = new DashPathEffect(new float[] { 4, 4 }, 1);// 图表上的虚线
	float textWidth; // 数字的宽度
	float touch_Y; // 点击触摸点的纵坐标
	float touch_X; // 点击触摸的点横坐标
	float dashed_X; // 点击触摸的点横坐标时 当前虚线的横坐标
	boolean dashedVisibleSign; // 点击触摸的点横坐标时 , 当前虚线的绘图标识
	int[] sleepMonthDates; // 每天的睡眠总时间
	int[] deepSleepMonthDates; // 每天的深睡眠时间
	int[] lightSleepMonthDates; // 每天的浅睡眠时间
	private int dashedIndex = -1; // 虚线覆盖的目标日期下标
	private int maxIndex = -1; // 睡眠时间最大的日期下标
	int mMonth = 0;
	/**
	 * Number of minutes that maps to the full bar height in onDraw. setMonthSleepDates raises it
	 * to the month's largest total when that total exceeds 480, so the tallest bar still fits.
	 */
	private int targetTime = 8 * 60;// 目标时间
	int dayCount = 31; // 默认最多为31天
	boolean isLeapYear = false; // 是否为闰年
	int monthDays = 30;// 默认当前月的天数

	public SleepMonthChartView(Context context) {
		super(context);
		this.mContext = context;
	}

	public SleepMonthChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	public SleepMonthChartView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.mContext = context;
	}
 
	@Override
	protected void onDraw(Canvas canvas) {
		width = getWidth();
		height = getHeight();
		// For a width of 1000, drawWidth is 700, bar spacing drawWidth/31 is 22 px with integer
		// division, and half a bar is drawWidth/92 = 7 px, giving bars 14 px wide.
		drawWidth = width - width * 3 / 10;
		textWidth = 14;

		paint.setStyle(Paint.Style.FILL);
		marginLeft = width / 10;
		marginRight = width * 9 / 10;
		// The baseline sits above the date labels at 13/16 of the height, less the font height
		// from getFontHeight and 10 px.
		marginBottom = height * 13 / 16 - getFontHeight() - 10;

		paint.setColor(Color.BLACK);// 坐标横线轴
		canvas.drawLine(marginLeft, marginBottom, marginRight, marginBottom, paint);

		// For a height of 800 this gives 480 - 15 - 100 = 365 px. With targetTime 480, aim is
		// about 0.76 px per minute, so the 480-minute line lands 365 px above the baseline.
		float size = height * 3 / 5 - 15 - height * 2 / 16;// 数字所占的长度
		float aim = (size) / (targetTime * 1.0f); // 比例:实际数字/目标数字

		paint.setColor(textColor);// 8小时参考线
		paint.setTextSize(ConvertUtils.dip2px(getContext(), 10));
		textWidth = paint.measureText(TextSpannableUtils.CreateSleepViewValueForm(mContext, 480) + "");
		canvas.drawText(TextSpannableUtils.CreateSleepViewValueForm(mContext, 480) + "", marginRight - textWidth, marginBottom - 480 * aim - 10, paint);
		// The dash effect is cleared right after the reference line so that bars and text are
		// drawn solid.
		paint.setPathEffect(effects);
		canvas.drawLine(marginLeft, marginBottom - 480 * aim, marginRight, marginBottom - 480 * aim, paint);// 横虚线
		paint.setPathEffect(null);

		paint.setColor(textColor);// 数字指示点
		paint.setStrokeWidth(1);// 实线
		// deepSleepMonthDates and lightSleepMonthDates are indexed with this array's length, so
		// they must be at least as long.
		if (sleepMonthDates != null) {
			for (int i = 0; i < sleepMonthDates.length; i++) {
				// Each bar is centred at marginLeft*1.5 + spacing*i and spans the whole total,
				// ending 1 px above the axis. Index i is day i+1.
				Rect r = new Rect((int) (marginLeft * 1.5 + (drawWidth / 31) * i) - drawWidth / 92, (int) (marginBottom - sleepMonthDates[i] * aim),
						(int) (marginLeft * 1.5 + (drawWidth / 31) * i) + drawWidth / 92, marginBottom - 1);
				// The hit test uses only x. After a touch ends dashed_X is 0, which for a normally
				// sized view lies left of the first bar, so no bar is highlighted.
				if (dashed_X >= r.left && dashed_X <= r.right) { // 交叉虚线处
					paint.setColor(Color.GRAY); // 底色
					RectF rect = new RectF(r);
					// The touched bar is painted as one gray block instead of its two colored
					// segments.
					canvas.drawRoundRect(rect, 0, 0, paint);
					if (dashedVisibleSign) {
						paint.setColor(dashedColor);
						String data = "{ "+mMonth+"/" + (i + 1) 
								+ " , " +mContext.getString(R.string.main_sleep_circle_deep) + ":" + TextSpannableUtils.CreateSleepViewValueForm(mContext,deepSleepMonthDates[i]) 
								+ "\n\n" +mContext.getString(R.string.main_sleep_circle_light) + ":" + TextSpannableUtils.CreateSleepViewValueForm(mContext,lightSleepMonthDates[i]) 
								+" }";
						textWidth = paint.measureText(data);
						// The text is centred on the touch x at a fifth of the height. The dashed
						// line then runs from just below the text down to the baseline.
						canvas.drawText(data, dashed_X - textWidth / 2, height / 5, paint);
						canvas.drawText(data, dashed_X - textWidth / 2, height / 5, paint);
						paint.setPathEffect(effects);
						paint.setColor(textColor);
						canvas.drawLine(dashed_X, height / 5 + 15, dashed_X, marginBottom, paint);
						paint.setPathEffect(null);
					}
				} else {
					paint.setColor(DEEP_COLOR);
					// The deep segment rises from the baseline to the deep minutes.
					Rect d = new Rect((int) (marginLeft * 1.5 + (drawWidth / 31) * i) - drawWidth / 92, (int) (marginBottom - deepSleepMonthDates[i] * aim),
							(int) (marginLeft * 1.5 + (drawWidth / 31) * i) + drawWidth / 92, marginBottom - 1);
					RectF dr = new RectF(d);
					canvas.drawRoundRect(dr, 0, 0, paint);
					
					paint.setColor(LIGHT_COLOR);
					// The light segment fills from the top of the total down to the top of the
					// deep segment. Its height is therefore total minus deep, not
					// lightSleepMonthDates.
					Rect r_ = new Rect((int) (marginLeft * 1.5 + (drawWidth / 31) * i) - drawWidth / 92, (int) (marginBottom - sleepMonthDates[i] * aim),
							(int) (marginLeft * 1.5 + (drawWidth / 31) * i) + drawWidth / 92, (int) (marginBottom - deepSleepMonthDates[i] * aim));
					RectF rf = new RectF(r_);
					canvas.drawRoundRect(rf, 0, 0, paint);
				}
			}
		}

		/** 日期的指示 **/
		paint.setColor(Color.GRAY);
		paint.setAlpha(50); 
		paint.setStrokeWidth(0);
		paint.setAlpha(255);
		paint.setTextSize(ConvertUtils.dip2px(getContext(), 10));
		// Labels fall on i = 0, 7, 14 and 21, showing days 1, 8, 15 and 22. At i = 28 the month's
		// last day is shown at its own bar index instead: 28 at index 27, 29 at 28, 30 at 29 and
		// 31 at 30. A month value outside 1 to 12 falls through and shows 29.
		for (int i = 0; i < 29; i++) { 
			if( i % 7 == 0){
				if(i == 28 && this.mMonth == 2 && this.isLeapYear){	//如果是2月且是闰年
					textWidth = paint.measureText("29");
					canvas.drawText("29", (float) (marginLeft * 1.5 + (drawWidth / dayCount) * 28 - textWidth / 2), (float)(height * 13 / 16 - 5), paint);
				}else if(i == 28 && this.mMonth == 2 && !this.isLeapYear){	//如果是2月且不是闰年
					textWidth = paint.measureText("28");
					canvas.drawText("28", (float) (marginLeft * 1.5 + (drawWidth / dayCount) * (28 - 1) - textWidth / 2), (float)(height * 13 / 16 - 5), paint);					
				}else if(i == 28 && (this.mMonth == 1 || this.mMonth == 3 || this.mMonth == 5 || this.mMonth == 7 || this.mMonth == 8  || this.mMonth == 10 || this.mMonth == 12) ){	//31天的月份
					textWidth = paint.measureText("31");
					canvas.drawText("31", (float) (marginLeft * 1.5 + (drawWidth / dayCount) * (30) - textWidth / 2), (float)(height * 13 / 16 - 5), paint);					
				}else if(i == 28 && (this.mMonth == 4 || this.mMonth == 6 || this.mMonth == 9 || this.mMonth == 11  ) ){	//30天的月份
					textWidth = paint.measureText("30");
					canvas.drawText("30", (float) (marginLeft * 1.5 + (drawWidth / dayCount) * (29) - textWidth / 2), (float)(height * 13 / 16 - 5), paint);					
				}else{
					textWidth = paint.measureText(i + 1 + "");
					canvas.drawText(i + 1 + "", (float) (marginLeft * 1.5 + (drawWidth / dayCount) * i - textWidth / 2), (float)(height * 13 / 16 - 5), paint);
				}
			}
		}

	}

	/**
	 * The height from top to descent, plus 2, measured on a fresh Paint at a fixed text size of 25
	 * px. It does not depend on the drawing paint's size.
	 */
	public int getFontHeight() {
		Paint paint = new Paint();
		paint.setTextSize(25);
		Paint.FontMetrics fm = paint.getFontMetrics();
		return (int) Math.ceil(fm.descent - fm.top) + 2;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A down event whose y is beyond the last drawn height is ignored. Move events update the
		// position, and up or cancel hides the highlight. Returning true keeps the rest of the
		// gesture coming to this view.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (event.getY() > height) {
				break;
			}
			dashed_X = event.getX();
			dashedVisibleSign = true;
			postInvalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			dashed_X = event.getX();
			dashedVisibleSign = true;
			postInvalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dashedVisibleSign = false;
			dashedIndex = -1;
			dashed_X = 0;
			postInvalidate();
			break;
		}
		return true;

	}

	/**
	 * 判断是否为闰年
	 * 
	 * @param year
	 *            传入的年
	 * @return 闰年返回true，平年返回false
	 */
	private boolean isLeapYear(int year) {
		// Gregorian rule: 2024 and 2000 are leap years, 1900 is not.
		return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
	}

	/**
	 * 设置一个月的睡眠数据
	 * 
	 * @param sleepMonthDates
	 *            每天的睡眠总时间
	 */
	public void setMonthSleepDates(int[] sleepMonthDates,int[] deepSleepMonthDates,int[] lightSleepMonthDates, Calendar c) {
		// Calendar.MONTH is zero-based, so adding 1 gives the 1 to 12 range that onDraw and
		// getMonthDays compare against.
		this.mMonth = c.get(Calendar.MONTH) + 1;
		this.isLeapYear = isLeapYear(c.get(Calendar.YEAR));
		// This must follow the two lines above, because getMonthDays reads mMonth and isLeapYear.
		this.monthDays = getMonthDays();
		this.sleepMonthDates = sleepMonthDates;
		this.deepSleepMonthDates = deepSleepMonthDates;
		this.lightSleepMonthDates = lightSleepMonthDates;
		targetTime = 8 * 60;
		maxIndex = -1;
		// maxIndex becomes the first index holding the largest positive total, and stays -1 when
		// no total is positive. In that case targetTime stays 480. A largest total of 540 sets
		// targetTime to 540, which lowers the 480 reference line.
		if (this.sleepMonthDates != null) {
			int max = 0;
			for (int i = 0; i < sleepMonthDates.length; i++) {
				if (this.sleepMonthDates[i] > max) {
					maxIndex = i;
					max = this.sleepMonthDates[i]; 
				}
			}
			if (max != 0) {
				if (targetTime > max) {
					targetTime = 8 * 60;
				} else {
					targetTime = max;
				}
			}
		}
		// invalidate must be called on the UI thread, unlike the postInvalidate calls in
		// onTouchEvent.
		invalidate();
	}

	/**
	 * Any month outside 1 to 12, such as the initial 0, returns 30.
	 */
	public int getMonthDays() {
		if (this.mMonth == 2 && this.isLeapYear) {
			return 29;
		} else if (this.mMonth == 2 && !this.isLeapYear) {
			return 28;
		} else if (mMonth == 1 || mMonth == 3 || mMonth == 5 || mMonth == 7 || mMonth == 8 || mMonth == 10 || mMonth == 12) {
			return 31;
		} else if (mMonth == 4 || mMonth == 6 || mMonth == 9 || mMonth == 11) {
			return 30;
		} else {
			return 30;
		}
	}

}
