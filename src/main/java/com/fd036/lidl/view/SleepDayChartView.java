/*
 * Draws one night of sleep as coloured bars over a time window rounded out to whole hours, with a
 * five-label time axis, touch highlighting and dashed markers around the longest continuous
 * stretch of sleep. setSleepData stores the records, resets the rise animation, finds the longest
 * stretch through calTheMarkSleepTime and sets the window bounds. onDraw maps each record's start
 * and end seconds to x positions across the middle four fifths of the width. Bar tops rise through
 * a Handler loop that grows animalHeigh and redraws until it reaches 14/16 of the drawable height.
 * Touches set dashed_X, and the next draw greys the bar under it and labels its span and stage.
 */
package com.fd036.lidl.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenvaza.basecomm.util.ConvertUtils;
import com.zenvaza.basecomm.util.DateConvertUtils;
import com.fd036.lidl.R;
import com.fd036.lidl.modle.SleepChartViewData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SleepDayChartView extends View {
	
	/**
	 * Sleep records, read as consecutive and in time order; null when no data is set, so only the
	 * axis is drawn.
	 */
	List<SleepChartViewData> arr;
	Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);//抗锯齿
	PathEffect effects = new DashPathEffect(new float[]{4,4}, 1);
	String sleepStartTimeString;
	String sleepEndTimeString;
	/**
	 * dashed_X is the latest touch x; the bar containing it is highlighted while dashedVisibleSign
	 * is true.
	 */
	float dashed_X,touch_X,touch_Y;
	Date sleepStartDate,sleepEndDate,minDate,maxDate;
	/**
	 * Epoch seconds; markSleepEndTime of 0 means no marked stretch is drawn.
	 */
	long sleepStartTime,sleepEndTime,markSleepEndTime,markSleepStartTime;
	private int height,width; 
	private int mAwakeSleepColor= 0xff7ac6f3,mLightSleepColor=0xff2c97d7,mDeepSleepColor=0xff005080;// 设置不同睡眠的颜色
	boolean dashedVisibleSign;
	int awakeColor = Color.rgb(187, 245, 128);
	int lightColor = Color.rgb(118, 212, 23);
	int deepColor = Color.rgb(96, 177, 17);
	int dashedColor = Color.rgb(61, 251, 102);
	int textColor = Color.argb(128, 0, 0, 0);
	int intervalMin;
	
	private Bitmap mPopBitmap = null; 
	int mSportValueMargin=15;
	int startMin;
	/**
	 * Window bounds in epoch seconds; these defaults hold until setSleepData derives them from the
	 * data.
	 */
	long minTime = 12*60*60;
	long maxTime = (12+24)*60*60;
	int regionTextColor = Color.rgb(61, 251, 102);
	String timeRegion,awakeString,lightString,deepString;
	
	/**
	 * Overwritten in the constructor with pixel sizes for 10 dp and 20 dp; dp20 is the axis offset
	 * from the bottom and dp20+dp10 the highest a bar top may reach.
	 */
	int dp10=10,dp20=15;
	
	public SleepDayChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPopBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.detail_pop);
		awakeString = getResources().getString(R.string.main_sleep_circle_awake);
		lightString = getResources().getString(R.string.main_sleep_circle_light);
		deepString = getResources().getString(R.string.main_sleep_circle_deep);
		
		dp10 = ConvertUtils.dip2px(getContext(), 10);
		dp20= ConvertUtils.dip2px(getContext(), 20);
	}
	
	int animalHeigh=0,animalMaxHeigh=0,animalCount=0;
	boolean isFull =false;
	Handler sleepRaiseHandler =new Handler();
	Runnable sleepRaiseRunnable = new Runnable(){  
        public void run(){  
        	// Before the first draw animalMaxHeigh is still 0, so the view only redraws without
        	// growing the bars.
        	if(animalMaxHeigh==0){
        		invalidate();
        	}else{
        		// Growth speeds up each step: starting from 0 the height goes 6, 15, 28, 48, 78
        		// pixels after int truncation.
        		animalHeigh = (int) (animalHeigh * 1.5 + 6);
        		if(!isFull){
        			invalidate();
        		}
            	return;
        	}
        }  
 	}; 
	
	@SuppressLint({ "DrawAllocation", "SimpleDateFormat" })
	@Override
	protected void onDraw(Canvas canvas) {
		sleepStartDate = new Date(sleepStartTime*1000L);
		sleepStartTimeString=sdf.format(sleepStartDate); 
		sleepEndDate = new Date(sleepEndTime*1000L);
		sleepEndTimeString=sdf.format(sleepEndDate);
		height=this.getHeight();
		width=this.getWidth();
		// Keeps 20 px free at the bottom; every vertical position below is measured from this
		// reduced height.
		height-=20;
		animalMaxHeigh = height *14/16;
		minDate = new Date(minTime*1000L);
		maxDate = new Date(maxTime*1000L);
		
		try {
			sleepStartDate=sdf.parse(sleepStartTimeString);
			sleepEndDate=sdf.parse(sleepEndTimeString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		//画底部时间轴
		int divisionHeight = dp20;
		p.setColor(textColor);
		p.setStrokeWidth(1.0f);
		canvas.drawLine(0, height-divisionHeight, width, height-divisionHeight, p);
		p.setTextSize(dp10);
		float timeHorizontalShift = this.p.measureText("20:00");
		// Window length in minutes, for example 22:00 to 07:00 gives 540, so the five labels step
		// by 135 minutes.
		intervalMin = (int)((maxDate.getTime() - minDate.getTime())/1000/60);
		// From here on sdf formats only hours and minutes, which the segment labels below depend
		// on; the field keeps this format for every later draw.
		sdf = new SimpleDateFormat("HH:mm",Locale.US);
		for (int i = 0; i < 5; i++) {
			// Ticks sit at 1/10, 3/10, 5/10, 7/10 and 9/10 of the width, so the chart spans from
			// width/10 to 9*width/10.
			canvas.drawLine(width / 10 * (2*i + 1), height-divisionHeight, width / 10 * (2*i + 1), height-divisionHeight+5, p);
			Calendar cd = Calendar.getInstance();
			cd.setTime(minDate);
			cd.add(Calendar.MINUTE, i * (intervalMin / 4));
			String tempTime = sdf.format(cd.getTime());
			canvas.drawText(tempTime, width/10*(2*i + 1)-timeHorizontalShift/2, height-divisionHeight + ConvertUtils.dip2px(getContext(), 15), p); 
		}
		
		// Pixels per minute over the middle four fifths; width 1000 and a 480-minute window give
		// 800/480, about 1.67.
		float scale = (float) (width*4.0/5/((maxTime-minTime)/60));//画布的缩放
		String sleepRegion = null;
		//画睡眠
		for (int i = 0; arr!=null&&i < arr.size() ; i++) {
			long drawX1 = arr.get(i).getStartTime()-minTime;
			int drawX2 = arr.get(i).getEndTime()-arr.get(i).getStartTime();
			float drawStopY = height-divisionHeight - 1;	
			//根据开始结束时间画矩形
			int finishX = (int) (width/10 + scale * (drawX2 / 60 + drawX1 / 60));
			// Starts one minute left of the record start, giving 100 + 1.67*1 = 101 in the same
			// example.
			int startX = (int) (width/10 + scale * (drawX1 / 60 - 1));
			
				// The touched bar spans [startX, finishX), so a touch on a shared edge picks the
				// later bar.
				if(dashed_X>=startX&&dashed_X<finishX&&dashedVisibleSign){
					p.setColor(Color.GRAY);
					
					// Type 3 is awake, 2 light and 1 deep; other types draw no bar.
					switch (arr.get(i).getType()) {
					case 3:
						sleepRegion = awakeString;
						// The bar top is 15/16 of the height minus the animated rise, but never
						// above dp20+dp10, which keeps the label row clear.
						canvas.drawRect(startX, height*15/16-animalHeigh>dp20+dp10?(height*15/16-animalHeigh):dp20+dp10  , finishX, drawStopY, p);
						break;
					case 2:
						sleepRegion = lightString;
						canvas.drawRect(startX, height*15/16-animalHeigh>dp20+dp10?(height*15/16-animalHeigh):dp20+dp10  , finishX, drawStopY, p);
						break;
					case 1:
						sleepRegion = deepString;
						canvas.drawRect(startX, height*15/16-animalHeigh>dp20+dp10?(height*15/16-animalHeigh):dp20+dp10  , finishX, drawStopY, p);
						break;
					default:
						break;
					}
					
					Calendar cd = Calendar.getInstance();
					cd.setTime(new Date(arr.get(i).getStartTime()*1000L));
					String tempTime = sdf.format(cd.getTime());
					cd.setTime(new Date(arr.get(i).getEndTime()*1000L));
					// Label reads like "{ 23:10-23:40  stage }" and is centred on the touch x at
					// the top row.
					tempTime = "{ " + tempTime + "-" + sdf.format(cd.getTime()) + "  "+ sleepRegion + " }";
					float length = this.p.measureText(tempTime);
					//画顶部时间段的内容
					p.setColor(Color.GRAY);
					canvas.drawText(tempTime, dashed_X - length / 2,dp20, p);
					//垂直虚线
					this.p.setPathEffect(effects);
					p.setColor(textColor);
					canvas.drawLine(dashed_X, dp20+dp10/2, dashed_X, height - divisionHeight, p);
					this.p.setPathEffect(null);	
				}else{
					switch (arr.get(i).getType()) {
					case 3:
						p.setColor(mAwakeSleepColor);
						canvas.drawRect(startX, height*15/16-animalHeigh>dp20+dp10?(height*15/16-animalHeigh):dp20+dp10 , finishX, drawStopY, p);
						break;
					case 2:
						p.setColor(mLightSleepColor);
						canvas.drawRect(startX, height*15/16-animalHeigh>dp20+dp10?(height*15/16-animalHeigh):dp20+dp10 , finishX, drawStopY, p);
						break;
					case 1:
						p.setColor(mDeepSleepColor);
						canvas.drawRect(startX, height*15/16-animalHeigh>dp20+dp10?(height*15/16-animalHeigh):dp20+dp10 , finishX, drawStopY, p);
						break;
					default:
						break;
					}
				}
		}
		
		// Two dashed lines from the axis up to the bar limit mark the longest stretch, using the
		// same minute mapping as the bars.
		if(markSleepEndTime!=0){
			long drawX1 = markSleepStartTime-minTime;
			long drawX2 = markSleepEndTime-minTime;
			float drawStartY =height-divisionHeight - 1;
			float drawStopY = dp20+dp10;
			//用虚线标出最长一段睡眠的起止时间
			int startX1 = (int) (width/10 + scale * (drawX1 / 60 - 1));
			int endX2 = (int) (width/10 + scale * (drawX2 / 60));
			this.p.setColor(textColor);
			this.p.setPathEffect(effects);
			canvas.drawLine(startX1, drawStartY, startX1, drawStopY, p);
			canvas.drawLine(endX2, drawStartY, endX2, drawStopY, p);
			this.p.setPathEffect(null);	
			p.setColor(Color.GRAY);
			String markSleepStartTimeString = DateConvertUtils.convertUTCToUser(markSleepStartTime*1000L, "HH:mm");
			String markSleepEndTimeString =  DateConvertUtils.convertUTCToUser(markSleepEndTime*1000L, "HH:mm");
			
			float length1 = this.p.measureText(markSleepStartTimeString);
			// The start time is right-aligned against its line and the end time starts at its
			// line, so both sit outside the stretch.
			canvas.drawText(markSleepStartTimeString, startX1-length1, drawStopY+dp10, p);
			canvas.drawText(markSleepEndTimeString, endX2, drawStopY+dp10, p);
		}

		// Stops scheduling once the rise reaches its maximum; isFull also keeps a pending run from
		// redrawing.
		if(animalHeigh >= animalMaxHeigh){
			animalCount = 0;
			isFull = true;
		}else{
			animalCount ++;
			sleepRaiseHandler.removeCallbacks(sleepRaiseRunnable);
			// Each frame waits one millisecond longer than the last, since animalCount is used as
			// the delay.
			sleepRaiseHandler.postDelayed(sleepRaiseRunnable, animalCount);
		}
	}
	
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.US);
	SimpleDateFormat hmFormat = new SimpleDateFormat("HH:mm",Locale.US);
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Presses below the drawable height are ignored, but moves and releases are not
			// filtered.
			if(event.getY()>height){
				break;
			}
			dashed_X=event.getX();
			dashedVisibleSign=true;
			invalidate();
			break;

		case MotionEvent.ACTION_MOVE:
			dashed_X = event.getX();
			dashedVisibleSign=true;
			invalidate();
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			dashedVisibleSign=false;
			invalidate();
			break;
		
			
		}
		// Consumes every event so that move and up events keep arriving after the press.
		return true;
	}

	/*
	 * 设置睡眠数据
	 */
	public void setSleepData(List<SleepChartViewData> data) {
		// Cancels any pending rise step and restarts the animation from zero so new data rises
		// from the axis.
		sleepRaiseHandler.removeCallbacks(sleepRaiseRunnable);
		this.animalHeigh = 0;
		this.animalCount = 0;
		this.markSleepEndTime = 0;
		this.markSleepStartTime = 0;
		this.isFull = false;
		if(data == null || data.size() == 0){
			arr = null;
			invalidate();
		}else{
			arr= data;
			calTheMarkSleepTime(data);
			sleepStartTime = arr.get(0).getStartTime();
			sleepEndTime = arr.get(arr.size()-1).getEndTime();
			// Rounds down to the hour, for example 22:47:10 becomes 22:00:00.
			minTime = sleepStartTime / 3600 * 3600;
			// Only the minutes are checked, so 07:30 rounds up to 08:00 while 07:00:45 rounds down
			// to 07:00.
			if ((sleepEndTime / 60) % 60 > 0) {  //如果有多余的时间以小时计算
				maxTime = sleepEndTime / 3600 * 3600 + 3600;
			}else {
				maxTime = sleepEndTime / 3600 * 3600;
			}
			invalidate();
		}

		
	}

	
	/*
	 * 计算出最长的一段连续睡眠作为标记睡眠时间段
	 */
	public void calTheMarkSleepTime(List<SleepChartViewData> list){
		if(list==null || list.size()==0){
			markSleepEndTime = 0;
			markSleepStartTime =0;
			return ;
		}
		
		class TrunkSleepData {
			long sleepStartTime;
			long sleepEndTime;
			long sleepTime;
		}
		
		//1.计算出时间无间隔的各段睡眠的时间
		List<TrunkSleepData> trunkSleepDataList = new ArrayList<TrunkSleepData>();
		 TrunkSleepData trunkSleepData = new TrunkSleepData();
		 
		 // Records whose gap to the next is at most 60 s, including overlaps, are joined into one
		 // stretch; a larger gap closes the stretch.
		 for (int i = 0; i < list.size(); i++) {
			 
			 // With several records the loop reads record i+1 and breaks at the second-to-last
			 // index, so it never reaches past the end.
			 if(list.size()>1){
				 
				 if(i==0) trunkSleepData.sleepStartTime = list.get(i).getStartTime();
				 
				 String tempNewString =  DateConvertUtils.convertUTCToUser(list.get(i+1).getStartTime()*1000L, "yyyyMMdd HH:mm");
				 String tempOldString =  DateConvertUtils.convertUTCToUser(list.get(i).getEndTime()*1000L, "yyyyMMdd HH:mm");
				 // Example: 22:00-23:00, 23:00:30-01:00 and 01:10-02:00 give stretches 22:00-01:00
				 // and 01:10-02:00.
				 if((list.get(i+1).getStartTime() - list.get(i).getEndTime()) > 60){ //前一个结束时间和当前开始时间差大于60s，也就是上一段睡眠和下一段睡眠间隔时间大于1分钟
					 
					 trunkSleepData.sleepEndTime = list.get(i).getEndTime();
					 trunkSleepData.sleepTime = trunkSleepData.sleepEndTime - trunkSleepData.sleepStartTime;
					 trunkSleepDataList.add(trunkSleepData);
					 
					 trunkSleepData = new TrunkSleepData();
					 
					 trunkSleepData.sleepStartTime = list.get(i+1).getStartTime(); //新的睡眠段的起始时间是下一段睡眠记录的开始时间
					 
					 // When the gap falls before the last record, that record alone forms the
					 // final stretch.
					 if(i==list.size()-2){
						 trunkSleepData.sleepEndTime = list.get(i+1).getEndTime();
						 trunkSleepData.sleepTime = trunkSleepData.sleepEndTime - trunkSleepData.sleepStartTime;
						 trunkSleepDataList.add(trunkSleepData);
						 break;
					 }
				 }else{
					 if(i==list.size()-2){
						 trunkSleepData.sleepEndTime = list.get(i+1).getEndTime();
						 trunkSleepData.sleepTime = trunkSleepData.sleepEndTime - trunkSleepData.sleepStartTime;
						 trunkSleepDataList.add(trunkSleepData);
						 break;
					 }
				 }
			 }else{
				 // A single record is its own stretch.
				 trunkSleepData = new TrunkSleepData();
				 trunkSleepData.sleepStartTime = list.get(i).getStartTime();
				 trunkSleepData.sleepEndTime = list.get(i).getEndTime();
				 trunkSleepData.sleepTime = trunkSleepData.sleepEndTime - trunkSleepData.sleepStartTime;
				 trunkSleepDataList.add(trunkSleepData);
			 }
		}
		 
		 //2.用Collections.sort(trunkSleepDataList, cmp)根据trunkSleepDataList的sleepTime进行排序,排序完成后取出最后一位的即最长的一段作为标记睡眠时间段
		 
		 if(trunkSleepDataList.size()>0){
			 //Comparator类用于排序
			 Comparator<TrunkSleepData> cmp=new Comparator<TrunkSleepData>(){
				 // Orders stretches by length ascending, so the longest ends up last.
				 public int compare(TrunkSleepData s1, TrunkSleepData s2) { 
					 
					 if (s1.sleepTime> s2.sleepTime) { 
	                  return 1; 
					 } 
				 
					 if (s1.sleepTime<s2.sleepTime) { 
	                  return -1; 
	                } 
	                  return 0; 
				 } 
			 };
			 
			 //用Collections.sort(list, cmp)进行升序排列
			 Collections.sort(trunkSleepDataList,cmp);
			 
			 // Collections.sort is stable, so among equally long stretches the latest in time is
			 // marked.
			 markSleepStartTime = trunkSleepDataList.get(trunkSleepDataList.size()-1).sleepStartTime;
			 markSleepEndTime = trunkSleepDataList.get(trunkSleepDataList.size()-1).sleepEndTime;
			 
		 }else{
			 markSleepEndTime = 0;
			 markSleepStartTime =0;
		 }
		 
	}

	public int getAwakeColor() {
		return awakeColor;
	}

	/**
	 * Drawing uses mAwakeSleepColor; the getter reports awakeColor, and the two match only after a
	 * setter call.
	 */
	public void setAwakeColor(int awakeColor) {
		this.awakeColor = awakeColor;
		this.mAwakeSleepColor = awakeColor;
	}

	public int getLightColor() {
		return lightColor;
	}

	public void setLightColor(int lightColor) {
		this.lightColor = lightColor;
		this.mLightSleepColor = lightColor;
	}

	public int getDeepColor() {
		return deepColor;
	}

	public void setDeepColor(int deepColor) {
		this.deepColor = deepColor;
		this.mDeepSleepColor = deepColor;
	}

	public int getRegionTextColor() {
		return regionTextColor;
	}

	public void setRegionTextColor(int regionTextColor) {
		this.regionTextColor = regionTextColor;
	}
	



}
