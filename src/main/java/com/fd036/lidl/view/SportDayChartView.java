/*
 * Draws an Android bar chart of time periods across an hour-aligned window, with each bar spanning
 * a period's start to end and rising in proportion to its total. setSportPeriodDatas resets the
 * animation, stores the array, derives the window and the vertical scale, then posts
 * raiseRunnable. The runnable and onDraw take turns: the runnable grows animalHeigh and
 * invalidates, and onDraw caps every bar at animalHeigh and reposts the runnable until the largest
 * total is reached. Touch events move dashed_X, and onDraw greys the bar under it, labels that
 * bar's time range and value, and draws a dashed vertical line.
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
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenvaza.basecomm.util.ConvertUtils;
import com.fd036.lidl.R;
import com.fd036.lidl.modle.SportPeriodData;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SportDayChartView extends View {
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String TAG = "SportDayChartView";

    private int width;
    private int height;
    private Date minDate;//起始时间
    private Date maxDate;//结束时间
    private int rectColor = 0xFF0079B7;
    private int dashedColor = Color.rgb(0x3D, 0xFB, 0x66);
    /**
     * Dashes are 4 px drawn and 4 px skipped, starting 1 px into the pattern.
     */
    PathEffect effects = new DashPathEffect(new float[]{4, 4}, 1);// 设置虚线
    private SportPeriodData[] sportPeriodDataList;// 时间段数据
    private int textColor = Color.argb(128, 0, 0, 0);// 刻度文字或坐标颜色
    private int asixMarginBottom; // x 坐标轴距离底部高度
    /**
     * The window bounds are seconds, turned into Dates by multiplying by 1000; setSportPeriodDatas
     * replaces the full-day defaults.
     */
    private int minTime = 0; // day 0:00:00
    private int maxTime = 24 * 60 * 60; // day 24:00:00
    private int startTime = -1; // startTime
    private int endTime = -1; // end time
    /**
     * This is the value mapped to the full plot height; setSportPeriodDatas sets it to the largest
     * total.
     */
    private float MaxAsixSteps = 2800; // y 轴上显示的最大步数
    int intervalMin;
    int dp10 = 10;
    int dp20 = 15;//dp--->px
    /**
     * animalHeigh is the current cap in data units, animalMaxHeigh is its target, animalCount is
     * the repost delay in milliseconds, and isFull stops further redraws.
     */
    int animalHeigh = 0;
    float animalMaxHeigh = 0;
    int animalCount = 0;
    boolean isFull = false;
    Handler raiseHandler = new Handler();
    Runnable raiseRunnable = new Runnable() {
        @Override
        public void run() {
            // With no target (all totals zero or no data), the runnable only redraws; onDraw then
            // sees 0 >= 0 and sets isFull.
            if (animalMaxHeigh == 0) {
                invalidate();
            } else {
                // The cap grows to h*1.5+6, truncated: 0, 6, 15, 28, 48, 78, 123, 190, 291, 442,
                // 669, 1009, so a largest total of 1000 is reached in 11 frames.
                animalHeigh = (int) ((animalHeigh * 1.5) + 6);
                if (!isFull) {
                    invalidate();
                }
            }
        }
    };
    boolean dashedVisibleSign;
    float dashed_X;
    float touch_X;
    float touch_Y;
    DecimalFormat dfDecimalFormat = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
    Context mContext;

    RectColorType mType;
    public enum RectColorType{
        STEP,Cal
    }

    public SportDayChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Only these two constructors convert to pixels; the third keeps the raw initial values 10
        // and 15.
        dp10 = ConvertUtils.dip2px(getContext(), 10);
        dp20 = ConvertUtils.dip2px(getContext(), 20);
    }

    public SportDayChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        dp10 = ConvertUtils.dip2px(getContext(), 10);
        dp20 = ConvertUtils.dip2px(getContext(), 20);
    }

    public SportDayChartView(Context context, RectColorType mType) {
        super(context);
        mContext = context;
        // The parameter shadows the field, so it only picks the bar colour; mType itself is set
        // through setRectColor.
        if(mType == RectColorType.STEP)
            rectColor = 0xFF0079B7;
        else
            rectColor = Color.rgb(0x34, 0x08, 0x41);
    }

    @Override
    @SuppressLint({"DrawAllocation","SimpleDateFormat"})
    protected void onDraw(Canvas canvas) {
        width = getWidth(); // 控件宽度
        height = getHeight(); // 控件高度
        // Removing 20 px leaves room below the hour labels.
        height = height - 20;

        asixMarginBottom = dp20;
        minDate = new Date(minTime * 1000L);
        maxDate = new Date(maxTime * 1000L);
        // 绘制X坐标轴(时间段)
        paint.setColor(textColor); // X,Y坐标轴颜色
        paint.setTextSize(ConvertUtils.dip2px(getContext(), 10)); // 坐标值字体大小
        canvas.drawLine(0, height - asixMarginBottom, width, height
                - asixMarginBottom, paint);

        float textLength = paint.measureText("20:00");

        // Window length in minutes, split into four equal steps for the labels; a 180-minute
        // window gives ticks 45 minutes apart.
        intervalMin = (int) ((maxDate.getTime() - minDate.getTime()) / 1000 / 60);// 分钟

        // No time zone is set, so labels use the device's default zone.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);

        Calendar calendar;
        for (int i = 0; i < 5; i++) {
            // width/20 is integer division, so ticks fall at 2, 6, 10, 14 and 18 twentieths; width
            // 1080 gives 108, 324, 540, 756 and 972 px.
            canvas.drawLine(width / 20 * (2 + i * 4), height - asixMarginBottom,
                    width / 20 * (2 + i * 4), height - asixMarginBottom + 5,
                    paint);

            // 刻度小时数
            calendar = Calendar.getInstance();
            calendar.setTime(minDate);
            calendar.add(Calendar.MINUTE, intervalMin / 4 * i);
            canvas.drawText(sdf.format(calendar.getTime()), width / 20
                            * (2 + i * 4) - textLength / 2, height - asixMarginBottom
                            + ConvertUtils.dip2px(getContext(), 15), paint
                    /* 英文的绘制需根据时间获得字宽从而取得中点 */
            );
        }

        // The plot spans the 16/20 of the width between the first and last ticks; width 1080 over
        // 120 minutes gives 7.2 px per minute.
        double temp = width * 16 / 20d / ((maxTime - minTime) / 60);
        float minuteMeter = (float) temp; // 每分钟的像素
        // An all-zero data set sets MaxAsixSteps to 1000, which keeps this scale finite.
        float stepMeter = (height - asixMarginBottom - dp10) / MaxAsixSteps; // 每步的像素
        // 数据区

        paint.setTextSize(ConvertUtils.dip2px(getContext(), 10)); // 数据文字大小

        for (int i = 0; sportPeriodDataList != null
                && i < sportPeriodDataList.length; i++) {
            // Minutes since minTime are truncated to whole minutes, and the 5 px offset separates
            // the bar from its start tick.
            int left = (int) (width * 2 / 20
                    + (sportPeriodDataList[i].getStartTime() - minTime) / 60 * minuteMeter) + 5;
            // During the animation, a bar shows the smaller of its total and the current cap.
            int top = animalHeigh >= sportPeriodDataList[i].getTotalSteps() ? sportPeriodDataList[i].getTotalSteps() : animalHeigh;
            top = (int) (height - asixMarginBottom - top * stepMeter);
            // This keeps the bar top clear of the label row at y = dp20; the tallest bar always
            // ends here, since its height equals the full scale.
            if (top <= asixMarginBottom + dp10)
                top = asixMarginBottom + dp10;

            // The right edge stops eight minutes' worth of pixels before the end time (57.6 px at
            // 7.2 px per minute), leaving a gap between neighbouring bars.
            int right = (int) (width * 2 / 20
                    + (sportPeriodDataList[i].getEndTime() - minTime) / 60
                    * minuteMeter - (8 * minuteMeter));
            int bottom = height - asixMarginBottom;

            // The arc is centred on the top edge with half the bar width as radius, so angles 180
            // to 360 add a semicircular cap above the rectangle.
            int arcRoundRadius = (right - left) / 2;

            // Ending one pixel above the axis keeps the bar from covering the axis line.
            Rect barRect = new Rect(left, top, right, bottom - 1);

            // A bar counts as selected when the touch x falls inside it horizontally.
            if (dashed_X >= left && dashed_X <= right) {
                paint.setColor(Color.GRAY);
                canvas.drawRoundRect(new RectF(barRect), 0, 0, paint);
                // A zero-height bar has top equal to bottom and gets no cap.
                if (top != bottom) {
                    canvas.drawArc(new RectF((left + right) / 2
                                    - arcRoundRadius, top - arcRoundRadius, (left + right) / 2
                                    + arcRoundRadius, top + arcRoundRadius), 180, 180, true,
                            paint);

                }

                // x坐标虚线上的时间段
                if (dashedVisibleSign) {
                    String dataCalStep;
                    // A Cal chart shows the total divided by 10 with one decimal, so 253 becomes
                    // 25.3. A null type falls to the step branch.
                    if(mType == RectColorType.Cal){
                        dfDecimalFormat = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
                        dataCalStep = dfDecimalFormat.format(sportPeriodDataList[i].getTotalSteps()/10f)+ mContext.getString(R.string.unit_cal);
                    }
                    else{
                        dfDecimalFormat = new DecimalFormat("0", new DecimalFormatSymbols(Locale.US));
                        // Totals of 0 or 1 take the unit_step1 string; larger totals take
                        // unit_step.
                        if(sportPeriodDataList[i].getTotalSteps() > 1)
                            dataCalStep = dfDecimalFormat.format(sportPeriodDataList[i].getTotalSteps())+ mContext.getString(R.string.unit_step);
                        else
                            dataCalStep = dfDecimalFormat.format(sportPeriodDataList[i].getTotalSteps())+ mContext.getString(R.string.unit_step1);
                    }

                    String start;
                    String end;
                    Calendar calendar1 = Calendar.getInstance();
                    // Period bounds are seconds too and use the same HH:mm formatter as the axis.
                    calendar1.setTime(new Date(sportPeriodDataList[i].getEndTime() * 1000L));
                    end = sdf.format(calendar1.getTime());
                    calendar1.setTime(new Date(sportPeriodDataList[i].getStartTime() * 1000L));
                    start = sdf.format(calendar1.getTime());
                    String timeSlot = "{ " + start + "-" + end
                            + "  "+dataCalStep+" }";
                    // 虚线在当前柱面之上时显示步数
                    float dashedTextLength = paint.measureText(timeSlot);
                    paint.setColor(Color.GRAY);
                    // The label is centred on the finger with its baseline at dp20, so near the
                    // edges it can run past the view.
                    canvas.drawText(timeSlot, dashed_X - dashedTextLength / 2,
                            dp20, paint);

                    // 画表竖虚线
                    paint.setPathEffect(effects);
                    paint.setColor(textColor); // X,Y坐标轴颜色
                    canvas.drawLine(dashed_X, dp20 + dp10/2, dashed_X, height - asixMarginBottom,
                            paint);
                    paint.setPathEffect(null);
                }
            } else {
                paint.setColor(rectColor);
                canvas.drawRoundRect(new RectF(barRect), 0, 0, paint);
                if (top != bottom) {
                    canvas.drawArc(new RectF((left + right) / 2
                                    - arcRoundRadius, top - arcRoundRadius, (left + right) / 2
                                    + arcRoundRadius, top + arcRoundRadius), 180, 180, true,
                            paint);
                }
            }


        }

        // Once the cap reaches the largest total, isFull stops the runnable's redraws. Until then,
        // each frame reposts it with a delay that grows 1 ms at a time up to 20 ms.
        if (animalHeigh >= animalMaxHeigh) {
            animalCount = 0;
            isFull = true;
        } else {
            animalCount++;
            if (animalCount > 20) {
                animalCount = 20;
            }
            raiseHandler.postDelayed(raiseRunnable, animalCount);
        }


    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 虚线的坐标
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch starts the dashed line only within the shortened chart height; later
                // moves are taken anywhere.
                if (event.getY() <= height) {
                    dashed_X = event.getX();
                    dashedVisibleSign = true;
                    postInvalidate();// 刷新View
                }


                break;
            case MotionEvent.ACTION_MOVE:
                dashed_X = event.getX();
                dashedVisibleSign = true;
                postInvalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                dashedVisibleSign = false;
                // Resetting x to 0 deselects bars, because a period starting at or after minTime
                // has a left edge of at least width/10 + 5.
                dashed_X = 0;
                postInvalidate();
                break;
        }
        // Returning true for every event keeps the move and up events coming to this view.
        return true;
    }

    /**
     * 设置数据
     */
    public void setSportPeriodDatas(SportPeriodData[] sportPeriodDataList, RectColorType type) {
        // Cancelling the pending runnable stops an earlier animation from growing the freshly
        // reset cap.
        raiseHandler.removeCallbacks(raiseRunnable);
        animalHeigh = 0;
        animalMaxHeigh = 0;
        isFull = false;
        if (sportPeriodDataList == null || sportPeriodDataList.length == 0) {
            // The window bounds are left as they were; only the bars disappear.
            this.sportPeriodDataList = null;
            invalidate();
        } else {
            this.sportPeriodDataList = sportPeriodDataList;
            for (int i = 0; i < this.sportPeriodDataList.length; i++) {
                if (i == 0) {
                    // The window comes from the first element's start and the last element's end,
                    // so the array's order decides it.
                    startTime = this.sportPeriodDataList[0].getStartTime();
                    endTime = this.sportPeriodDataList[this.sportPeriodDataList.length - 1].getEndTime();
                }
                float floor = this.sportPeriodDataList[i].getTotalSteps();
                if (animalMaxHeigh <= floor) {
                    animalMaxHeigh = floor;
                }
            }
            // 按小时计算，最小保留0:00:00的格式，最大则为24:00:00的格式？
            minTime = startTime / 3600 * 3600;
            if ((endTime / 60) % 60 > 0) {// 有分钟数
                maxTime = endTime / 3600 * 3600 + 60 * 60;
            } else {
                maxTime = endTime / 3600 * 3600;
            }
            setRectColor(type);
            // Using the largest total as the full scale makes the tallest bar fill the plot.
            calculaterMaxHeight(animalMaxHeigh);
            raiseHandler.post(raiseRunnable);
        }
    }

    /**
     * 动态计算每个数据区显示的最大高度
     */
    private void calculaterMaxHeight(float animalMaxHeigh) {
        if (animalMaxHeigh == 0) {
            MaxAsixSteps = 1000;
        } else {
            MaxAsixSteps = animalMaxHeigh;
        }
    }

    /**
     * 设置柱子类型
     */
    public void setRectColor(RectColorType mType) {
        this.mType = mType;
    }
}
