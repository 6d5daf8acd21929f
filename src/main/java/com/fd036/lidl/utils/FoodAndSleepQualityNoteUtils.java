/*
 * Turns activity, UV and sleep readings into localized texts from string resources.
 * covertFoodFromKcal walks ascending calorie bounds and fills one shared food format with a count
 * and a food name. The UV methods share one set of bands (0–2, 3–5, 6–9, anything else). The two
 * sleep methods share one branch order, choosing a quality label and a longer note.
 */
package com.fd036.lidl.utils;

import android.content.Context;

import com.fd036.lidl.R;

import java.util.Locale;

public class FoodAndSleepQualityNoteUtils {
	/**
	 * A null context gives null. Each bound includes its limit, so 10 kcal still maps to one
	 * strawberry while 10.5 moves to the next band.
	 */
	public static String covertFoodFromKcal(Context context,float kcal)
	{
		if(context==null)
			return null;
		// Zero gives the fixed note. Above 807 (776+31) kcal the last branch uses kcal/100
		// truncated as the count, so 950 kcal gives 9.
		if(kcal==0)
		{
			return context.getString(R.string.main_sport_quality_note);
		}
		else if(kcal<=10)
			return String.format(Locale.US, context.getString(R.string.main_sport_quality_to_food), 1,context.getString(R.string.food_strawberry));
		else if(kcal<=20)
			return String.format(Locale.US, context.getString(R.string.main_sport_quality_to_food), 2,context.getString(R.string.food_strawberrys));
		else if(kcal<=40)
			return String.format(Locale.US, context.getString(R.string.main_sport_quality_to_food), 1,context.getString(R.string.food_cucumber));
		else if(kcal<=60)
			return String.format(Locale.US, context.getString(R.string.main_sport_quality_to_food), 2,context.getString(R.string.food_cucumbers));
		else if(kcal<=80)
			return String.format(Locale.US, context.getString(R.string.main_sport_quality_to_food), 2,context.getString(R.string.food_bean_milk));
		else if(kcal<=100)
			return String.format(Locale.US, context.getString(R.string.main_sport_quality_to_food), 1,context.getString(R.string.food_egg));
		else if(kcal<=150)
			return String.format(Locale.US, context.getString(R.string.main_sport_quality_to_food), 2,context.getString(R.string.food_ice_creams));
		else if(kcal<=200)
			return String.format(Locale.US, context.getString(R.string.main_sport_quality_to_food), 1,context.getString(R.string.food_drumstick));
		else if(kcal<=250)
			return String.format(Locale.US, context.getString(R.string.main_sport_quality_to_food), 1,context.getString(R.string.food_rice));
		else if(kcal<=300)
			return String.format(Locale.US, context.getString(R.string.main_sport_quality_to_food), 2,context.getString(R.string.food_maizes));
		else if(kcal<=350)
			return String.format(Locale.US, context.getString(R.string.main_sport_quality_to_food), 3,context.getString(R.string.food_bananas));
		else if(kcal<=400)
			return String.format(Locale.US, context.getString(R.string.main_sport_quality_to_food), 2,context.getString(R.string.food_drumsticks));
		else if(kcal<=450)
			return String.format(Locale.US, context.getString(R.string.main_sport_quality_to_food), 4,context.getString(R.string.food_milk));
		else if(kcal<=600)
			return String.format(Locale.US, context.getString(R.string.main_sport_quality_to_food), 1,context.getString(R.string.food_chicken_rools));
		else if(kcal<=776+31)			
			return String.format(Locale.US, context.getString(R.string.main_sport_quality_to_food), 100,context.getString(R.string.food_grams));
		else
			return String.format(Locale.US, context.getString(R.string.main_sport_quality_to_food), (int)(kcal/100),context.getString(R.string.food_eggs));
	}
	//获取uv 的指数描述
	public static String getUVLevelQuality(Context context,float uvIndex)
	{
		// Bands close on whole numbers, so a fraction between them such as 2.5, a negative value,
		// and anything from 10 up all take the last branch; the next two methods use the same
		// bands.
		if(uvIndex>=0&&uvIndex<=2)
		{
			return context.getString(R.string.main_uv_level_1);
		}
		else if(uvIndex>=3&&uvIndex<=5)
		{
			return context.getString(R.string.main_uv_level_2);
		}
		else if(uvIndex>=6&&uvIndex<=9)
		{
			return context.getString(R.string.main_uv_level_3);
		}
		else
		{
			return context.getString(R.string.main_uv_level_4);
		}
	}
	//获取uv 对应的防护描述
	public static String getUVLevelProtectNote(Context context,float uvIndex)
	{
		if(uvIndex>=0&&uvIndex<=2)
		{
			return context.getString(R.string.main_uv_protect_note_1);
		}
		else if(uvIndex>=3&&uvIndex<=5)
		{
			return context.getString(R.string.main_uv_protect_note_2);
		}
		else if(uvIndex>=6&&uvIndex<=9)
		{
			return context.getString(R.string.main_uv_protect_note_3);
		}
		else
		{
			return context.getString(R.string.main_uv_protect_note_4);
		}
		
	}
	//获取uv 对应的说明
	public static String getUVLevelNote(Context context,float uvIndex)
	{
		if(uvIndex>=0&&uvIndex<=2)
		{
			return context.getString(R.string.main_uv_note_1);
		}
		else if(uvIndex>=3&&uvIndex<=5)
		{
			return context.getString(R.string.main_uv_note_2);
		}
		else if(uvIndex>=6&&uvIndex<=9)
		{
			return context.getString(R.string.main_uv_note_3);
		}
		else
		{
			return context.getString(R.string.main_uv_note_4);
		}
		
	}
	
	/**
	 * Any sleep under 60 minutes is rated bad whatever the rest time, over 180 minutes is nice,
	 * and everything else, including exactly 60, is normal; restMins only changes the note.
	 */
	public static String getSleepQuality(Context context,int sleepMins,int restMins)
	{
		if(sleepMins<60&&restMins>60*7)
		{
			return context.getString(R.string.sleep_quality_bad);
		}
		else if(sleepMins<60)
		{
			return context.getString(R.string.sleep_quality_bad);
		}
		else if (sleepMins>60*3)
		{
			return context.getString(R.string.sleep_quality_nice);
		}
		else if(sleepMins>60*2&&restMins>60*8)
		{
			return context.getString(R.string.sleep_quality_normal);
		}
		else if(sleepMins>60*1&&restMins>60*8)
		{
			//1h< sleepMins<=2h
			return context.getString(R.string.sleep_quality_normal);
		}
		else
		{
			return context.getString(R.string.sleep_quality_normal);
		}
	}
	public static String getSleepQualityNote(Context context,int sleepMins,int restMins)
	{
		// Branches are checked top to bottom and the first match wins: sleep 30 with rest 500
		// gives note 1, sleep 30 with rest 400 note 5, sleep 150 with rest 500 note 3, sleep 90
		// with rest 500 note 2, and sleep of exactly 60, or 60–180 with rest up to 480, note 6.
		if(sleepMins<60&&restMins>60*7)
		{
			return context.getString(R.string.main_sleep_quality_note_1);
		}
		else if(sleepMins<60)
		{
			return context.getString(R.string.main_sleep_quality_note_5);
		}
		else if (sleepMins>60*3)
		{
			return context.getString(R.string.main_sleep_quality_note_4);
		}
		else if(sleepMins>60*2&&restMins>60*8)
		{
			return context.getString(R.string.main_sleep_quality_note_3);
		}
		else if(sleepMins>60*1&&restMins>60*8)
		{
			//1h< sleepMins<=2h
			return context.getString(R.string.main_sleep_quality_note_2);
		}
		else
		{
			//其余情况
			return context.getString(R.string.main_sleep_quality_note_6);
		}
	}
	//获取uv 的正规化用来做range 使用
	public static String getUVLevelRate(Context context,float uvIndex)
	{
		// Fixed range text with the same bands as getUVLevelQuality; context is not read.
		if(uvIndex>=0&&uvIndex<=2)
		{
			return "0-2";
		}
		else if(uvIndex>=3&&uvIndex<=5)
		{
			return "3-5";
		}
		else if(uvIndex>=6&&uvIndex<=9)
		{
			return "6-9";
		}
		else
		{
			return "10-15";
		}
	}
	/**
	 * Three times the index, truncated toward zero: 6.5 gives 19.
	 */
	public static int getUVSPF (float ultra){return (int)(ultra*3);}
}
