/*
 * Adds up distance in metres and an energy figure over a session from successive location points,
 * and formats them for display. isValidPoiont is the entry point: it measures the new point
 * against the last listed one and adds each accepted step to distance and kcal. getDistance,
 * getSpeed and getKcal read those totals, and the US locale gets miles through ConvertUtils. The
 * running totals live in the singleton; clear resets distance and speed and drops the instance.
 */
package com.zenvaza.map.utils;

import android.content.Context;
import android.location.Location;

import com.zenvaza.basecomm.util.ConvertUtils;
import com.zenvaza.map.modle.PointInfo;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class SportValueUtils {
	private static String TAG = "SportValueUtils";
	private static SportValueUtils instance;
	private String country;
	float distance = 0;
	float speed = 0;
	float kcal = 0;
	/**
	 * Replaced on each getter call with a one- or two-decimal pattern; Locale.US symbols keep a
	 * dot as the decimal separator.
	 */
	DecimalFormat decimalFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));

	private SportValueUtils() {

	}

	public static SportValueUtils getInstance() {
		if (null == instance) {
			instance = new SportValueUtils();
		}
		return instance;
	}

	/**
	 * 单位kcal
	 */
	public String getKcal() {
		decimalFormat = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
		// The total is divided by 1000 and shown with one decimal, e.g. 2540 becomes "2.5".
		return decimalFormat.format((kcal / 1000));
	}

	public String getSpeed(List<PointInfo> listpPointInfos) {
		decimalFormat = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
		country = Locale.getDefault().getCountry();
		if (null != listpPointInfos && listpPointInfos.size() > 1) {
			// Elapsed time is the last point's locTime minus the first's, and 3.6 turns metres per
			// second into km/h. With fewer than two points the previous speed value is returned
			// again.
			float time = listpPointInfos.get(listpPointInfos.size() - 1).getLocTime() - listpPointInfos.get(0).getLocTime();
			speed = ((distance / time) * 3.6f);
			if (speed <= 0)
				speed = 0.f;
		}
		if (country.equalsIgnoreCase("us")) {
			return ConvertUtils.kmToMile(speed);
		} else {
			return decimalFormat.format(speed);
		}
	}

	private String addKcal(float currentDistance, float speedss) {
		float stepSpan = 0.f;
		int kcalVerStep = 1;
		// Bands by speed: below 6 uses a 0.65 step and 45 per step, below 12 uses 0.85 and 65,
		// otherwise 30 and 1. A 13 m step at 4 adds 13 / 0.65 * 45 = 900.
		if (speedss < 6) {
			stepSpan = 0.65f;
			kcalVerStep = 45;
		} else if (speedss < 12) {
			stepSpan = 0.85f;
			kcalVerStep = 65;
		} else {
			stepSpan = 30f;
			kcalVerStep = 1;
		}
		float cal = currentDistance / stepSpan * kcalVerStep;
		kcal += cal;
		return " kcal = " + kcal + " cal = " + cal + " stepSpan = " + stepSpan + " kcalVerStep = " + kcalVerStep;
	}

	private String addDistanceFromLatlng(float currentDistance) {
		distance += currentDistance;
		return " distance = " + distance + " currentDistance = " + currentDistance;
	}

	/**
	 * 单位km
	 */
	public String getDistance() {
		country = Locale.getDefault().getCountry();
		decimalFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
		if (country.equalsIgnoreCase("us")) {
			// Metres become kilometres with two decimals, e.g. 1234 m gives "1.23".
			return ConvertUtils.kmToMile(distance / 1000f);
		} else {
			return decimalFormat.format((distance / 1000f));
		}

	}

	public boolean isValidPoiont(Context cx, List<PointInfo> listpPointInfos, PointInfo currentPoint) {
		// A null or empty list returns false. This method never adds currentPoint to the list, so
		// the caller has to append each point itself.
		if (null != listpPointInfos && listpPointInfos.size() > 0 && null != currentPoint) {
			PointInfo lastpPoint = listpPointInfos.get(listpPointInfos.size() - 1);
			Location pointLocation1 = new Location("lastLocation");
			pointLocation1.setLatitude(lastpPoint.getLat());
			pointLocation1.setLongitude(lastpPoint.getLng());

			Location pointLocation2 = new Location("currentLocation");
			pointLocation2.setLatitude(currentPoint.getLat());
			pointLocation2.setLongitude(currentPoint.getLng());

			float dis = pointLocation1.distanceTo(pointLocation2);
			// 小于2m不计算有效点数
			if (dis < 2) {

				return false;
			}
			// Step speed is its distance over the time since the last listed point, times 3.6;
			// only steps under 200 are added to distance and kcal.
			float speed = (dis / (currentPoint.getLocTime() - listpPointInfos.get(listpPointInfos.size() - 1).getLocTime()) * 3.6f);
			if (speed < 200f) {
				addDistanceFromLatlng(dis);
				addKcal(dis, speed);
				return true;
			}
		}
		return false;
	}

	public void clear() {
		distance = 0;
		speed = 0;
		// Dropping the instance makes the next getInstance call build a new one.
		instance = null;
	}
}
