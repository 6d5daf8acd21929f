/*
 * Records a live walk or run: GPS fixes reach locationListener, are kept in pointInfoList and
 * drawn as a line, while a one-second timer counts seconds. Both paths end in showValues, which
 * reads distance and kcal from the shared SportValueUtils instance. The target unit and amount
 * read from preferences set the target text and, on finish, the percent reached. Finishing packs
 * the track into a MapSegmentInfo for GoogleMapTrackShowActivity; onDestroy stops the timer and
 * location updates and clears SportValueUtils.
 */
package com.fd036.lidl.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.zenvaza.basecomm.util.ConvertUtils;
import com.zenvaza.basecomm.util.SharedPreferencesUtils;
import com.zenvaza.map.modle.MapSegmentInfo;
import com.zenvaza.map.modle.PointInfo;
import com.zenvaza.map.utils.SportValueUtils;
import com.zenvaza.map.utils.TextSpannableUtils;
import com.zenvaza.map.utils.TimerRunnableUtils;
import com.fd036.lidl.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

/**
 * The live track: each GPS fix that SportValueUtils accepts becomes a point of the track on the
 * map, the time ticks each second, and finishing hands the segment to GoogleMapTrackShowActivity.
 */
public class GoogleMapTrackRealActivity extends FragmentActivity {

	// MAP_TEMP_TARGET_UNIT: the one-based row of the target list (time, kcal, distance)
	private final int TIME = 1, CAL = 2;

	/**
	 * Null until onMapReady; fixes that arrive before then are still kept in the list but are not
	 * drawn.
	 */
	private GoogleMap mMap;
	private LocationManager locationManager;
	private TimerRunnableUtils timer;
	private SportValueUtils sportValueUtils;
	private ArrayList<PointInfo> pointInfoList = new ArrayList<>();
	/**
	 * targetUnit runs from 1 to 3; seconds counts timer ticks, not wall-clock time.
	 */
	private int targetUnit, targetNum, seconds;
	private long startTime;
	private TextView distanceTv, timeTv, kcalTv;

	private LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			PointInfo point = new PointInfo(location.getLatitude(), location.getLongitude(),
					location.getTime() / 1000, null, location.getSpeed());
			LatLng latLng = new LatLng(point.getLat(), point.getLng());
			// The first fix is always taken as the start, with no validity check, and it alone
			// gets the start marker.
			if (pointInfoList.isEmpty()) {
				pointInfoList.add(point);
				if (mMap != null) {
					mMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_icon_start)));
				}
			} else if (sportValueUtils.isValidPoiont(GoogleMapTrackRealActivity.this, pointInfoList, point)) {
				// Read before the add, so it is the previous point and the new segment joins it to
				// this fix.
				PointInfo last = pointInfoList.get(pointInfoList.size() - 1);
				pointInfoList.add(point);
				if (mMap != null) {
					mMap.addPolyline(new PolylineOptions().width(ConvertUtils.dip2px(GoogleMapTrackRealActivity.this, 3)).color(0xff4883fd)
							.add(new LatLng(last.getLat(), last.getLng())).add(latLng));
				}
			}
			// The camera follows every fix, including ones rejected as track points.
			if (mMap != null) {
				mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
			}
			showValues();
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	@SuppressLint("MissingPermission")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_map_track_real);
		// Because the value is one-based, the -1 below turns unit 2 into array index 1.
		targetUnit = SharedPreferencesUtils.getSharedIntData(this, SharedPreferencesUtils.MAP_TEMP_TARGET_UNIT);
		targetNum = SharedPreferencesUtils.getSharedIntData(this, SharedPreferencesUtils.MAP_TEMP_TARGET_NUM);
		distanceTv = (TextView) findViewById(R.id.act_map_track_real_distance_tv);
		timeTv = (TextView) findViewById(R.id.act_map_track_real_time_tv);
		kcalTv = (TextView) findViewById(R.id.act_map_track_real_kcal_tv);
		((TextView) findViewById(R.id.act_map_track_real_target_tv)).setText(getString(R.string.act_map_track_real_target_form,
				getResources().getStringArray(R.array.act_map_track_data)[targetUnit - 1], targetNum,
				getResources().getStringArray(R.array.act_map_track_data_comp)[targetUnit - 1]));

		((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.act_map_track_real_map)).getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				mMap = googleMap;
			}
		});

		sportValueUtils = SportValueUtils.getInstance();
		startTime = System.currentTimeMillis();
		// Each tick adds one second and refreshes the display; this count, not endTime minus
		// startTime, becomes the time spent.
		timer = new TimerRunnableUtils(new Handler(), new TimerRunnableUtils.ISecondCallBack() {
			@Override
			public void onSecondDida() {
				seconds++;
				showValues();
			}
		});
		timer.startTimer();
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// GPS only, at most one fix every 1000 ms, with no minimum distance between fixes.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener);
		showValues();
	}

	private void showValues() {
		distanceTv.setText(TextSpannableUtils.createDetailValueForm(this, sportValueUtils.getDistance(), getString(R.string.act_map_track_real_km)));
		timeTv.setText(TextSpannableUtils.CreateMainSleepDetailValueForm(this, seconds));
		kcalTv.setText(TextSpannableUtils.createDetailValueForm(this, sportValueUtils.getKcal(), getString(R.string.act_map_track_real_kac_qk)));
	}

	public void onViewClick(View v) {
		switch (v.getId()) {
			case R.id.act_map_track_real_finish_bt:
				finishTrack();
				break;
		}
	}

	private void finishTrack() {
		// The values arrive as strings and are parsed to floats; they must be read before
		// finish(), since onDestroy clears SportValueUtils.
		float distance = Float.parseFloat(sportValueUtils.getDistance());
		float kcal = Float.parseFloat(sportValueUtils.getKcal());
		MapSegmentInfo segment = new MapSegmentInfo();
		segment.setStartTime(startTime);
		segment.setEndTime(System.currentTimeMillis());
		segment.setMileage(distance);
		segment.setCalorie(kcal);
		segment.setSpeed(Float.parseFloat(sportValueUtils.getSpeed(pointInfoList)));
		segment.setCastSeconds(seconds);
		segment.setPointInfoList(pointInfoList);
		segment.setTargetUnit(targetUnit);
		segment.setTargetNum(targetNum);
		// the time target is in minutes
		float reached = targetUnit == TIME ? seconds / 60f : targetUnit == CAL ? kcal : distance;
		// Example: a 30-minute time target after 900 seconds gives 15 * 100 / 30 = 50 percent; the
		// cast drops any fraction, and passing the target gives more than 100.
		segment.setPercent((int) (reached * 100 / targetNum));
		Intent intent = new Intent(this, GoogleMapTrackShowActivity.class);
		// The whole segment, its points included, travels as the extra "list".
		intent.putExtra("list", segment);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		timer.stopTimer();
		// Removing the listener ends GPS updates to this activity once it is destroyed.
		locationManager.removeUpdates(locationListener);
		sportValueUtils.clear();
		super.onDestroy();
	}
}
