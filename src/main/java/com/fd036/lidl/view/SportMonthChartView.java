/*
 * Draws a month bar chart of daily step or calorie values with a dashed target line, and shows a
 * tooltip for the bar under the user's finger. Data arrives through setMonthSportDates, which
 * picks the target, number format, month and leap-year flag, converts the values to floats, sets
 * maxSteps as the value mapped to full bar height, and requests a redraw. onDraw reads that state
 * on every pass. onTouchEvent feeds it dashed_X and dashedVisibleSign, so the bar under the finger
 * turns gray and gets a label. With no data only the axis, target line and day labels appear.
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

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

public class SportMonthChartView extends View {
    private final String TAG = "SportMonthChartView";

    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int width;
    private int height;

    /**
     * Fill colour of bars not under the finger; the touched bar is drawn gray instead.
     */
    private int rectColor = 0xFF0079B7;
    private int dashedColor = Color.rgb(0x00, 0x00, 0x00);
    /**
     * Half-transparent black (alpha 0x80 of 0xFF) used for the target value and its dashed line.
     */
    int textColor = Color.argb(0x80, 0x00, 0x00, 0x00);

    Context mContext;
    /**
     * Dash pattern of 4 px on and 4 px off, shared by the target line and the touch guide line; it
     * is set on paint only around those draws and cleared right after, so bars and text stay
     * solid.
     */
    PathEffect effects = new DashPathEffect(new float[]{4, 4}, 1);
    /**
     * Value that maps to the full inner bar height; setMonthSportDates sets it to the larger of
     * the target and the month's peak.
     */
    private float maxSteps = 10000;
    private int mTarget = 10000;
    /**
     * Locale.US keeps '.' as the decimal mark on any device locale; setMonthSportDates switches
     * the pattern to whole numbers for steps.
     */
    DecimalFormat dfDecimalFormat = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));

    boolean isLeapYear = false;
    /**
     * Divisor for day-label spacing; it stays 31 in this class, matching the fixed /31 bar spacing
     * so labels sit under their bars.
     */
    int dayCount = 31;

    public SportMonthChartView(Context context) {
        super(context);
        mContext = context;
    }

    public SportMonthChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

    }

    public SportMonthChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;

    }

    /**
     * Month 1 to 12 set by setMonthSportDates; while it is still 0 the last day label falls
     * through to "29".
     */
    private int mMonth;

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        this.width = getWidth();
        this.height = getHeight();
        // Bars span 70% of the width starting at 1.5 × marginLeft, and the axis runs from 10% to
        // 90%. With width 1000, realWidth is 700 and marginLeft 100, so bar i is centred at 150 +
        // 22·i (700/31 truncates to 22).
        int realWidth = width - width * 3 / 10;
        this.drawWidth = realWidth;
        this.marginLeft = width / 10;
        this.marginRight = width * 9 / 10;
        int leftLineX = marginLeft;
        int rightLineX = marginRight;
        int baseLineY = height * 15 / 16;   //底部线的位置
        // Lifts the baseline by one label height plus 10 px so the day labels drawn at
        // height·15/16 fit under it.
        baseLineY = baseLineY - getFontHeight() - 10;
        paint.setColor(Color.BLACK);
        canvas.drawLine(leftLineX, baseLineY, rightLineX, baseLineY, paint);

        int maxH = height * 13 / 20;


        int minH = height * 2 / 16;
        // Bars may rise innerh pixels above the baseline, and perHeightInt is pixels per unit.
        // With height 400, innerh is 260 − 15 − 50 = 195, and a 10000 scale gives 0.0195 px per
        // step, so a 5000-step day is about 97 px tall.
        int innerh = maxH - 15 - minH;
        float perHeightInt = innerh / (maxSteps * 1.0f);

        paint.setColor(textColor);
        paint.setTextSize(ConvertUtils.dip2px(getContext(), 10));
        // Right-aligned to the axis end, 10 px above the dashed target line, which sits at the top
        // of the scale whenever the target is the scale.
        int textWidth = (int) paint.measureText(mTarget + "");
        canvas.drawText(mTarget + "", rightLineX - textWidth, baseLineY - mTarget * perHeightInt - 10, paint);

        paint.setPathEffect(effects);
        canvas.drawLine(marginLeft, baseLineY - mTarget * perHeightInt, rightLineX, baseLineY - mTarget * perHeightInt, paint);
        paint.setPathEffect(null);
        if (monthSportDates != null && monthSportDates.length > 0) {

            for (int i = 0; i < monthSportDates.length; i++) {
                // Reset on each pass because the highlight branch leaves paint gray or black.
                paint.setColor(rectColor);
                int lineMarginLeftX = (int) (marginLeft * 1.5 + (realWidth / 31) * i);

                // Each bar is 2 × (realWidth/92) wide around its centre, and capRadius is half
                // that so the round top matches the bar; width 1000 gives a 14 px bar with a 7 px
                // cap.
                lineMarginLeftX = lineMarginLeftX - realWidth / 92;
                int lineMarginTopY = (int) (baseLineY - monthSportDates[i] * perHeightInt);

                int lineMarginRightX = (int) (marginLeft * 1.5 + (realWidth / 31) * i);

                lineMarginRightX = lineMarginRightX + realWidth / 92;

                int lineMarginBottomY = baseLineY;
                int capRadius = (lineMarginRightX - lineMarginLeftX) / 2;


                Rect rect = new Rect(lineMarginLeftX, lineMarginTopY, lineMarginRightX, lineMarginBottomY - 1);
                // Only the month's peak bar gets its value printed, centred above its cap;
                // maxIndex is -1 when no value is above zero, so no label appears.
                if (maxIndex == i) {
                    String maxTxt = "" + dfDecimalFormat.format(monthSportDates[i]);
                    paint.setTextSize(ConvertUtils.dip2px(getContext(), 10));
                    float txtW = paint.measureText(maxTxt);
                    canvas.drawText(maxTxt, lineMarginLeftX + realWidth / 94 - txtW / 2, lineMarginTopY - 5 - capRadius, paint);
                }

                // The bar whose horizontal span contains the finger's x is drawn gray; after
                // ACTION_UP dashed_X is 0, which for usual widths lies left of the first bar.
                if (dashed_X >= lineMarginLeftX && dashed_X <= lineMarginRightX) {
                    paint.setColor(Color.GRAY);
                    canvas.drawRoundRect(new RectF(rect), 0, 0, paint);
                    // A zero-height bar gets no cap; otherwise a half circle, sweeping 180° from
                    // the left, rounds the bar's top.
                    if (lineMarginTopY != lineMarginBottomY) {
                        canvas.drawArc(new RectF((lineMarginLeftX + lineMarginRightX) / 2 - capRadius,
                                lineMarginTopY - capRadius, (lineMarginLeftX + lineMarginRightX) / 2 + capRadius, lineMarginTopY
                                + capRadius), 180, 180, true, paint);
                    }
                    // Tooltip "{ month/day , value unit }" is centred on the finger at a quarter
                    // of the view height, with a dashed guide line from just under it down to the
                    // baseline.
                    if (dashedVisibleSign) {
                        paint.setColor(dashedColor);
                        String sportTxt = "";
                        if (mType == RectColorType.Cal) {
                            sportTxt = "{ " + mMonth + "/" + (i + 1) + " , " + dfDecimalFormat.format(monthSportDates[i]) + mContext.getString(R.string.unit_cal) + " }";
                        } else {
                            // Step values of 1 or less use unit_step1 and larger ones unit_step;
                            // calories always use unit_cal.
                            if (monthSportDates[i] > 1) {
                                sportTxt = "{ " + mMonth + "/" + (i + 1) + " , " + dfDecimalFormat.format(monthSportDates[i]) + mContext.getString(R.string.unit_step) + " }";
                            } else {
                                sportTxt = "{ " + mMonth + "/" + (i + 1) + " , " + dfDecimalFormat.format(monthSportDates[i]) + mContext.getString(R.string.unit_step1) + " }";
                            }
                        }
                        float w = paint.measureText(sportTxt);
                        canvas.drawText(sportTxt, dashed_X - w / 2, height / 4, paint);

                        paint.setPathEffect(effects);
                        canvas.drawLine(dashed_X, height / 4 + 15, dashed_X, baseLineY, paint);
                        paint.setPathEffect(null);
                    }
                } else {
                    paint.setColor(rectColor);
                    canvas.drawRoundRect(new RectF(rect), 0, 0, paint);
                    if (lineMarginTopY != lineMarginBottomY) {
                        canvas.drawArc(new RectF((lineMarginLeftX + lineMarginRightX) / 2 - capRadius,
                                lineMarginTopY - capRadius, (lineMarginLeftX + lineMarginRightX) / 2 + capRadius, lineMarginTopY
                                + capRadius), 180, 180, true, paint);
                    }
                }
            }
        }
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(0f);
        paint.setAlpha(255);
        paint.setTextSize(ConvertUtils.dip2px(getContext(), 10));
        // Labels only days 1, 8, 15 and 22 (i = 0, 7, 14, 21) and, at i = 28, the month's last day
        // at its own bar index: 29 or 28 for February by leap year, else 31 or 30.
        for (int i = 0; i < 29; i++) {
            if (i % 7 == 0) {
                if ((i == 28) && (mMonth == 2) && isLeapYear) {
                    float textW = paint.measureText("29");
                    canvas.drawText("29", (float) (marginLeft * 1.5 + (realWidth / dayCount) * 28 - textW / 2), height
                            * 15 / 16 - 5, paint);
                } else if ((i == 28) && (mMonth == 2) && !isLeapYear) {
                    float textW = paint.measureText("28");
                    canvas.drawText("28", (float) (marginLeft * 1.5 + (realWidth / dayCount) * 27 - textW / 2), height
                            * 15 / 16 - 5, paint);
                } else if ((i == 28) && (mMonth == 1 || mMonth == 3 || mMonth == 5 || mMonth == 7 || mMonth == 8
                        || mMonth == 10 || mMonth == 12)) {
                    float textW = paint.measureText("31");
                    canvas.drawText("31", (float) (marginLeft * 1.5 + (realWidth / dayCount) * 30 - textW / 2), height
                            * 15 / 16 - 5, paint);
                } else if ((i == 28) && (mMonth == 4 || mMonth == 6 || mMonth == 9 || mMonth == 11)) {
                    float textW = paint.measureText("30");
                    canvas.drawText("30", (float) (marginLeft * 1.5 + (realWidth / dayCount) * 29 - textW / 2), height
                            * 15 / 16 - 5, paint);
                } else {
                    float textW = paint.measureText((i + 1) + "");
                    canvas.drawText((i + 1) + "",
                            (float) (marginLeft * 1.5 + (realWidth / dayCount) * i - textW / 2), height * 15 / 16 - 5, paint);
                }
            }
        }
    }

    private int drawWidth;
    private int marginLeft;
    private int marginRight;

    /**
     * Top-to-descent height of a 10 dp font plus 2 px, measured on a fresh Paint so the shared
     * paint's state cannot change it.
     */
    public int getFontHeight() {
        Paint p = new Paint();
        p.setTextSize(ConvertUtils.dip2px(getContext(), 10));
        Paint.FontMetrics fm = p.getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.top) + 2;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true for every action so MOVE and UP keep arriving after DOWN; each change
        // requests a redraw that moves or hides the highlight.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                dashed_X = event.getX();
                dashedVisibleSign = true;
                postInvalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                dashedVisibleSign = false;
                dashed_X = 0;
                postInvalidate();
                break;
            case MotionEvent.ACTION_DOWN:
                // height is cached by the last onDraw, so a DOWN below the drawn area is ignored;
                // before the first draw it is 0.
                if (event.getY() > height) {
                    break;
                }
                dashed_X = event.getX();
                dashedVisibleSign = true;
                postInvalidate();
                break;
            default:
                break;

        }

        return true;
    }

    float dashed_X;
    float touch_X;
    float touch_Y;
    boolean dashedVisibleSign;


    private float[] monthSportDates;
    private int maxIndex;
    RectColorType mType;

    public enum RectColorType {
        STEP, Cal
    }

    /**
     * Gregorian rule: every fourth year, except century years not divisible by 400.
     */
    private boolean isLeapYear(int year) {
        return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
    }

    /**
     * Steps arrive as counts and calories in tenths, so a stored 1234 shows as 123.4. A zero
     * target falls back to 10000 steps or 324 calories. Calendar.MONTH is 0-based, hence the +1.
     */
    public void setMonthSportDates(int[] monthSportDatesTemp, Calendar calendar, int target, RectColorType type) {
        mType = type;
        if (mType == RectColorType.STEP) {
            if (target != 0) {
                mTarget = target;
                maxSteps = mTarget;
            } else {
                maxSteps = 10000;
                mTarget = 10000;
            }
            dfDecimalFormat = new DecimalFormat("0", new DecimalFormatSymbols(Locale.US));
        } else {
            if (target != 0) {
                mTarget = target;
                maxSteps = mTarget;
            } else {
                maxSteps = 324;
                mTarget = 324;
            }
            dfDecimalFormat = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
        }
        mMonth = calendar.get(Calendar.MONTH) + 1;
        isLeapYear = isLeapYear(calendar.get(Calendar.YEAR));
        // With no data there are no bars and the scale stays at the target just chosen.
        if (monthSportDatesTemp == null || monthSportDatesTemp.length <= 0) {
            monthSportDates = null;
            if (mTarget >= maxSteps) {
                maxSteps = mTarget;
            } else {
                maxSteps = 10000;
            }
        } else {
            monthSportDates = new float[monthSportDatesTemp.length];
            float maxValue = 0;
            maxIndex = -1;
            // maxIndex ends at the first index of the largest positive value; on ties the earlier
            // day keeps the label because the test is strict.
            for (int i = 0; i < monthSportDatesTemp.length; i++) {
                if (mType == RectColorType.STEP) {
                    monthSportDates[i] = monthSportDatesTemp[i];
                } else {
                    monthSportDates[i] = monthSportDatesTemp[i] / 10f;
                }
                if (monthSportDates[i] > maxValue) {
                    maxIndex = i;
                    maxValue = monthSportDates[i];
                }
            }
            // If no value is above zero the scale stays at the target.
            if (0 != maxValue) {

                // compares against the target in use, which is the default when no target was given
                if (mTarget > maxValue) {
                    // Scale is the larger of the target and the peak value. Target 8000
                    // with a peak of 12000 gives 12000, so the peak bar fills the full inner
                    // height.
                    maxSteps = mTarget;
                } else {
                    maxSteps = maxValue;
                }
            }
        }

        // invalidate rather than postInvalidate, so this method belongs on the UI thread.
        invalidate();

    }
}
