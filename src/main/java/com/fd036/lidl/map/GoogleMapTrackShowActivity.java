/*
 * Shows one recorded workout as a track on a Google map, with distance, calories, duration, speed
 * and goal percentage, and shares a screenshot of it to an app the user picks. onCreate reads the
 * goal type from shared preferences and starts loading the map. It then reads the segment from the
 * intent and derives the track's bounding box, centre and zoom, which drawTrack uses once the map
 * is ready. A share tap stores the target in sharedState, checks storage permissions and reaches
 * sharedMap, which waits two seconds before the map snapshot is taken and handed on. onResume
 * restores the share buttons and fills in the user's profile header.
 */
package com.fd036.lidl.map;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvaza.basecomm.util.AW600CustomeDialog;
import com.zenvaza.basecomm.util.ConvertUtils;
import com.zenvaza.basecomm.util.CustomeToast;
import com.zenvaza.basecomm.util.ImageUtils;
import com.zenvaza.basecomm.util.SharedPreferencesUtils;
import com.zenvaza.basecomm.util.Utils;
import com.zenvaza.map.modle.MapSegmentInfo;
import com.zenvaza.map.modle.PointInfo;
import com.zenvaza.map.utils.ShareSdkUtil;
import com.zenvaza.map.utils.TextSpannableUtils;
import com.fd036.lidl.R;
import com.fd036.lidl.activity.WelcomeActivity;
import com.fd036.lidl.db.DBListener;
import com.fd036.lidl.db.abs.UseInfoDB;
import com.fd036.lidl.db.info.AW600Info;
import com.fd036.lidl.db.info.UseInfoData;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds state that several callbacks share: segment data and the derived view box, filled in
 * onCreate and read in onMapReady, and sharedState, which carries the chosen share target across
 * the asynchronous permission request.
 */
@SuppressWarnings("deprecation")
public class GoogleMapTrackShowActivity extends FragmentActivity implements View.OnClickListener{

    /**
     * Profile header views, filled by changeBandIv from the user's record.
     */
    protected ImageView headIcon, sexIcon;
    protected TextView nickName;

    private String TAG = "GoogleMapTrackShowActivity";
    private ShareSdkUtil shareSdkUtil;
    private GoogleMap mMap;
    //标记首位点坐标
    private Marker startMarker, endMarker;
    //定义所有的经纬度点集合
    private List<LatLng> pointsList = new ArrayList<>();
    /**
     * Non-empty location addresses of the drawn points, in track order; drawTrack appends to it
     * and to pointsList, so both assume one drawTrack call per map.
     */
    private List<String> adrList = new ArrayList<>();
    //赛段信息列表
    private MapSegmentInfo mapSegmentInfo;
    //位置集合
    private List<PointInfo> mPointsList;
    //经纬度、地址信息
    private double latitude = 0.0;
    /**
     * Hold the point currently examined by the bounds loop in onCreate; after the loop they keep
     * the last non-null point's values.
     */
    private double longitude = 0.0;
    private String locAdrress;
    /**
     * Segment totals copied from the intent; changeUI turns them into text by plain string
     * concatenation, so 5.0f shows as "5.0".
     */
    private float ditance;
    private float castKcal;
    //取最大最小经纬度
    private double latMin = 90;
    /**
     * The bounds start at the opposite extremes of the valid ranges so the first non-null point
     * replaces all four; for example, a single point (10, 20) leaves latMin = latMax = 10 and
     * logMin = logMax = 20.
     */
    private double latMax = -90;
    private double logMin = 180;
    private double logMax = -180;
    /**
     * True while the info panel is hidden; the arrow toggles it and changeIcon applies it.
     */
    private boolean isButtom = false;
    private TextView unit_tv1, unit_tv2, map_tv1, map_tv2,speed_tv ;
    private TextView percent_tv;
    private ImageView map_iv1;
    private ImageView map_iv2;
    private View trackBack;
    private LinearLayout dataLayout;
    private int targetUnit;//目标项
    private int recLen;//运动时长（秒）
    private int percent;//目标项完整百分比
    private TextView progressTextView;
    private ImageView map_arrow;
    private View ll,shareFrom;
    /**
     * Share target picked in onClick, 1 to 6 in the order the buttons are checked there; sharedMap
     * reads it, possibly only after the permission dialog returns.
     */
    private int sharedState;
    /**
     * Each is a screen side in inches, squared and multiplied by 2.54, set in onCreate before
     * getZoon divides by them; e.g. 1080 px at 420 dpi is 2.571 in, squared 6.61, times 2.54 gives
     * about 16.8.
     */
    double x, y;
    /**
     * Zoom level from getZoon and the midpoint of the bounding box; set in onCreate only when a
     * segment was passed, and read by drawTrack.
     */
    private int zoon;
    private LatLng latLngCenter;
    private MapView mapView;
    private SupportMapFragment supportMapFragment;
    private LinearLayout trackShow;
    private View shareLayout;

    /**
     * Goal types as stored in shared preferences; changeUI picks its layout from them.
     */
    final int GOAL_TIME = 0x01;  //目标时间
    final int GOAL_KCAL = 0x02;  //目标KCAL
    final int GOAL_ROUTE = 0x03;  //目标路程

    /**
     * Used only to post the delayed share runnables; it is created on the main thread, so those
     * runnables, and the map snapshot they start, run there.
     */
    @SuppressLint("HandlerLeak")
    Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_map_track_show);
        // A non-null bundle means the activity is being recreated; the user is sent to
        // WelcomeActivity in a fresh task, and the rest of onCreate still runs.
        if (savedInstanceState != null) {
            Intent intent = new Intent(GoogleMapTrackShowActivity.this, WelcomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK| Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        // Read before changeUI runs, because changeUI decides from it which metric is shown as the
        // goal.
        targetUnit = SharedPreferencesUtils.getSharedIntData(this,SharedPreferencesUtils.MAP_TEMP_TARGET_UNIT);
        initView();
        // The map loads asynchronously, and drawTrack reads fields assigned further down, so
        // drawing relies on onMapReady arriving after onCreate returns.
        initMap();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        //屏幕宽高（英寸）的平方乘以2.54
        x = Math.pow(dm.widthPixels / dm.xdpi , 2) * 2.54;
        y = Math.pow(dm.heightPixels / dm.ydpi, 2) * 2.54;
        shareSdkUtil = ShareSdkUtil.getInstance(this);
        // The segment arrives as a serializable extra under the key "list".
        mapSegmentInfo = (MapSegmentInfo) getIntent().getSerializableExtra("list");
        if (mapSegmentInfo != null) {
            ditance = mapSegmentInfo.getMileage();
            castKcal = mapSegmentInfo.getCalorie();
            recLen = mapSegmentInfo.getCastSeconds();
            percent = mapSegmentInfo.getPercent();//目标完成百分比
            changeUI(targetUnit);
            mPointsList = mapSegmentInfo.getPointInfoList();
            speed_tv.setText(mapSegmentInfo.getSpeed()+ this.getString(R.string.act_map_track_real_km_hour));
            // The displayed percentage is capped at 100, so 135 shows as 100%.
            if (percent >= 100) {
                percent_tv.setText(TextSpannableUtils.createDetailValueForm(this, "100", "%"));
            } else {
                percent_tv.setText(TextSpannableUtils.createDetailValueForm(this, percent + "", "%"));
            }
            // Widens the bounding box with every non-null point; null entries are skipped here and
            // again in drawTrack.
            for (int j = 0; j < mPointsList.size(); j++) {
                if (mPointsList.get(j) == null) continue;
                latitude = mPointsList.get(j).getLat();
                longitude = mPointsList.get(j).getLng();
                if (latitude <= latMin) {
                    latMin = latitude;
                }
                if (latitude >= latMax) {
                    latMax = latitude;
                }
                if (longitude <= logMin) {
                    logMin = longitude;
                }
                if (longitude >= logMax) {
                    logMax = longitude;
                }
            }
            // This must come after x and y are set above, since getZoon divides by them; the
            // centre is the box midpoint, e.g. latitudes 30.00 to 30.02 give 30.01.
            zoon = getZoon(latMin, latMax, logMin, logMax);
            latLngCenter = new LatLng((latMin + latMax) / 2, (logMin + logMax) / 2);
        } else {
            // Without a segment, the totals and progress show zero, and mPointsList stays null, so
            // drawTrack draws nothing.
            ditance = 0.00f;
            castKcal = 0.00f;
            recLen = 0;
            speed_tv.setText(0+ this.getString(R.string.act_map_track_real_km_hour));
            percent_tv.setText(TextSpannableUtils.createDetailValueForm(this, 0 + "", "%"));
            changeUI(targetUnit);
        }
    }

    /**
     * Binds every view and makes this activity the click listener for the back button, the arrow
     * and the six share buttons; onClick dispatches on the view id.
     */
    private void initView() {
        headIcon = (ImageView) findViewById(R.id.map_show_head_icon);
        nickName = (TextView) findViewById(R.id.map_show_name);
        sexIcon = (ImageView) findViewById(R.id.map_show_sex_icon);
        map_arrow = (ImageView) findViewById(R.id.act_map_track_show_arrow);
        ll = findViewById(R.id.act_map_track_show_info);
        map_arrow.setOnClickListener(this);
        unit_tv1 = (TextView) findViewById(R.id.act_map_track_show_unit_1);
        unit_tv2 = (TextView) findViewById(R.id.act_map_track_show_unit_2);
        map_tv1 = (TextView) findViewById(R.id.act_map_track_show_tv_1);
        speed_tv = (TextView) findViewById(R.id.act_map_track_show_speed);
        percent_tv = (TextView) findViewById(R.id.act_map_track_show_percent_tv);
        map_tv2 = (TextView) findViewById(R.id.act_map_track_show_tv_2);
        map_iv1 = (ImageView) findViewById(R.id.act_map_track_show_iv_1);
        map_iv2 = (ImageView) findViewById(R.id.act_map_track_show_iv_2);
        progressTextView = (TextView) findViewById(R.id.act_map_track_show_progress);
        dataLayout = (LinearLayout) findViewById(R.id.data_layout);
        shareFrom = findViewById(R.id.tarck_share_layout);
        shareLayout = findViewById(R.id.share_layout);
        trackBack = findViewById(R.id.act_map_track_show_back_ib);
        trackBack.setOnClickListener(this);
        findViewById(R.id.show_weixin_txt).setOnClickListener(this);
        findViewById(R.id.show_facebook_txt).setOnClickListener(this);
        findViewById(R.id.show_whatsapp_txt).setOnClickListener(this);
        findViewById(R.id.show_line_txt).setOnClickListener(this);
        findViewById(R.id.show_twitter_txt).setOnClickListener(this);
        findViewById(R.id.show_vk_txt).setOnClickListener(this);
        trackShow = (LinearLayout) findViewById(R.id.track_show);
    }

    //通过比率取到对应的zoom值
    public int getZoon(double y1, double y2, double x1, double x2) {
        //纬度
        y1 = 444000 * (y2 - y1);
        // The latitude span is multiplied by 444000 and divided by y, and the longitude span is
        // multiplied by 111000 and divided by x. Example with x = 16.8, y = 53.1 and a 0.01 by
        // 0.01 degree box: y2 = 4440 / 53.1 ≈ 83.6 and x2 = 1110 / 16.8 ≈ 66.1, which miss the 50
        // band and return 17.
        y2 = y1 / y;
        //经度
        x1 = 111000 * (x2 - x1);
        x2 = x1 / x;
        // Both ratios must be under a band's limit, so the larger one decides. With no non-null
        // points the box keeps its start values, the spans are negative, and so are the ratios, so
        // 21 is returned.
        if (y2 < 5 && x2 < 5) {
            return 21;
        } else if (y2 < 10 && x2 < 10) {
            return 20;
        } else if (y2 < 20 && x2 < 20) {
            return 19;
        } else if (y2 < 50 && x2 < 50) {
            return 18;
        } else if (y2 < 100 && x2 < 100) {
            return 17;
        } else if (y2 < 200 && x2 < 200) {
            return 16;
        } else if (y2 < 500 && x2 < 500) {
            return 15;
        } else if (y2 < 1000 && x2 < 1000) {
            return 14;
        } else if (y2 < 2000 && x2 < 2000) {
            return 13;
        } else if (y2 < 5000 && x2 < 5000) {
            return 12;
        } else if (y2 < 10000 && x2 < 10000) {
            return 11;
        } else if (y2 < 20000 && x2 < 20000) {
            return 10;
        } else if (y2 < 25000 && x2 < 25000) {
            return 9;
        } else if (y2 < 50000 && x2 < 50000) {
            return 8;
        } else if (y2 < 100000 && x2 < 100000) {
            return 7;
        } else if (y2 < 200000 && x2 < 200000) {
            return 6;
        } else if (y2 < 500000 && x2 < 500000) {
            return 5;
        } else if (y2 < 1000000 && x2 < 1000000) {
            return 4;
        } else if (y2 < 2000000 && x2 < 2000000) {
            return 3;
        } else if (y2 < 5000000 && x2 < 5000000) {
            return 2;
        } else {
            return 1;
        }
    }

    private void initMap() {
        // The map fragment must exist in act_map_track_show; getCupBitmaps later reads this
        // fragment's view height.
        supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.googleMap);
        supportMapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // mMap is null until this callback runs; drawTrack and the snapshot in
                // sharePictureBySystemWay both need it.
                mMap = googleMap;
                mMap.setBuildingsEnabled(true);
                mMap.setIndoorEnabled(true);
                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                //去掉地图缩放控件
                mMap.getUiSettings().setZoomControlsEnabled(false);
                drawTrack();
            }
        });
    }

    private void drawTrack() {
        // Needs at least two entries; a null or shorter list draws nothing and shows no message.
        if (mPointsList != null && mPointsList.size() >= 2) {
            for (PointInfo point : mPointsList) {
                // Null points are skipped here, as in the bounds loop in onCreate.
                if (point == null) continue;
                LatLng latlng = new LatLng(point.getLat(), point.getLng());
                pointsList.add(latlng);

                // Null or empty addresses are skipped, and locAdrress ends up holding the last
                // non-empty one.
                if (point.getLocAddr() != null && !"".equals(point.getLocAddr())) {
                    locAdrress = point.getLocAddr();
                    adrList.add(locAdrress);
                }
            }
            // Rechecks after null entries were dropped: three entries with two of them null leave
            // one point, so only the invalid-track toast appears.
            if (pointsList.size() >= 2) {
                //把地图的视野缩放到轨迹可见
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLngCenter, zoon - 1 <= 0 ? 1f : zoon - 1));
                //在地图上添加起点标记
                MarkerOptions startPoint = new MarkerOptions().position(pointsList.get(0)).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_icon_start)).zIndex(9).draggable(false);
                // Markers and the line share z-index 9, and the markers cannot be dragged.
                startMarker = mMap.addMarker(startPoint);
                //构造地图上的折线要素
                PolylineOptions ployLine = new PolylineOptions().geodesic(true).width(ConvertUtils.dip2px(this, 3)).color(0xff4883fd).addAll(pointsList).zIndex(9);
                //唯一一笔画运动轨迹线
                mMap.addPolyline(ployLine);
                // The end marker is placed at the last converted point, after the line is added.
                MarkerOptions endPoint = new MarkerOptions().position(pointsList.get(pointsList.size() - 1)).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_icon_end)).zIndex(9).draggable(false);
                endMarker = mMap.addMarker(endPoint);
            } else {
                CustomeToast.createToastConfig().showToast(GoogleMapTrackShowActivity.this,getString(R.string.act_map_track_show_invild));
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Each share button first checks that its target package is installed. If so, it hides the
        // share buttons and back button, shows the share header, stores the target number and goes
        // through the permission check. Otherwise a toast names the missing app.
        int id = view.getId();
        if (id == R.id.act_map_track_show_back_ib) {
            finish();
        } else if (id == R.id.show_weixin_txt) {
            // 微信
            if(Utils.isApkInstalled(this,"com.tencent.mm")) {
                shareLayout.setVisibility(View.GONE);
                trackBack.setVisibility(View.GONE);
                shareFrom.setVisibility(View.VISIBLE);
                sharedState = 1;
                requestPermission(PERMISSION_SHARE);
            }else{
                CustomeToast.createToastConfig().showToast(GoogleMapTrackShowActivity.this,this.getString(R.string.weixin_show));
            }
        } else if (id == R.id.show_facebook_txt) {
            // facebook
            if(Utils.isApkInstalled(this,"com.facebook.katana")
                    || Utils.isApkInstalled(this,"com.facebook.lite")){
                shareLayout.setVisibility(View.GONE);
                trackBack.setVisibility(View.GONE);
                shareFrom.setVisibility(View.VISIBLE);
                // Either of the two packages checked above is enough here; sharedMap later picks
                // which one to use.
                sharedState = 2;
                requestPermission(PERMISSION_SHARE);
            }else {
                CustomeToast.createToastConfig().showToast(GoogleMapTrackShowActivity.this,this.getString(R.string.facebook_show));
            }
        } else if (id == R.id.show_whatsapp_txt) {
            // whatsapp
            if(Utils.isApkInstalled(this,"com.whatsapp")){
                shareLayout.setVisibility(View.GONE);
                trackBack.setVisibility(View.GONE);
                shareFrom.setVisibility(View.VISIBLE);
                sharedState = 3;
                requestPermission(PERMISSION_SHARE);
            }else{
                CustomeToast.createToastConfig().showToast(GoogleMapTrackShowActivity.this,this.getString(R.string.whatsapp_show));
            }
        } else if (id == R.id.show_line_txt) {
            // Line
            if(Utils.isApkInstalled(this,"jp.naver.line.android")){
                shareLayout.setVisibility(View.GONE);
                trackBack.setVisibility(View.GONE);
                shareFrom.setVisibility(View.VISIBLE);
                sharedState = 4;
                requestPermission(PERMISSION_SHARE);
            }else{
                CustomeToast.createToastConfig().showToast(GoogleMapTrackShowActivity.this,this.getString(R.string.line_show));
            }
        } else if (id == R.id.show_twitter_txt) {
            // Twitter
            if(Utils.isApkInstalled(this,"com.twitter.android")){
                shareLayout.setVisibility(View.GONE);
                trackBack.setVisibility(View.GONE);
                shareFrom.setVisibility(View.VISIBLE);
                sharedState = 5;
                requestPermission(PERMISSION_SHARE);
            }else{
                CustomeToast.createToastConfig().showToast(GoogleMapTrackShowActivity.this,this.getString(R.string.twitter_show));
            }
        } else if (id == R.id.show_vk_txt) {
            // VK
            if(Utils.isApkInstalled(this,"com.vkontakte.android")){
                shareLayout.setVisibility(View.GONE);
                trackBack.setVisibility(View.GONE);
                shareFrom.setVisibility(View.VISIBLE);
                sharedState = 6;
                requestPermission(PERMISSION_SHARE);
            }else{
                CustomeToast.createToastConfig().showToast(GoogleMapTrackShowActivity.this,this.getString(R.string.vk_show));
            }
        } else if (id == R.id.act_map_track_show_arrow) {
            // Flips the panel state; changeIcon then swaps the arrow image and hides or shows the
            // info panel.
            isButtom = isButtom ? false : true;
            changeIcon(isButtom);
        }
    }

    private void changeIcon(boolean isButtom) {
        if (isButtom) {
            map_arrow.setImageResource(R.drawable.trajectory_aorrow02);
            ll.setVisibility(View.GONE);
        } else {
            map_arrow.setImageResource(R.drawable.trajectory_aorrow01);
            ll.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void sharePictureBySystemWay(final String sharePakeageName) {
        // The background step does nothing. The real work sits in onPreExecute, which runs on the
        // thread that calls execute; here that is the main thread, because myHandler posts the
        // call.
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... voids) {
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // GoogleMap may only be used on the main thread
                try {
                    // snapshot returns at once and delivers the bitmap later to the callback. That
                    // bitmap is combined with getCupBitmaps and handed to ShareSdkUtil under the
                    // name share.png with the target package. If mMap is still null, the exception
                    // is caught and nothing is shared.
                    mMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
                        @Override
                        public void onSnapshotReady(Bitmap bitmap) {
                            Bitmap bm = ImageUtils.mosaicImage(bitmap, getCupBitmaps());
                            shareSdkUtil.startMapShare(bm, "share.png", sharePakeageName);
                        }
                    });
                } catch (Exception e) {
                }
            }

            @Override
            protected void onPostExecute(Object o) {
                // Closes the loading dialog opened in sharedMap as soon as the empty background
                // step finishes, whether or not the snapshot callback has run yet.
                AW600CustomeDialog.getInstance().closeToastDialog();
            }
        }.execute();
    }

    private void sharedMap(final int shareType) {
        // Each known target shows a loading dialog and posts the share two seconds later on
        // myHandler, after the visibility changes made in onClick; any value other than 1 to 6
        // does nothing.
        if (shareType == 1) {
            AW600CustomeDialog.getInstance().showToastDialog(this, getResources().getString(R.string.loading), true);
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sharePictureBySystemWay("com.tencent.mm");
                }
            }, 2000);
        } else if (shareType == 2) {
            AW600CustomeDialog.getInstance().showToastDialog(this, getResources().getString(R.string.loading), true);
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Prefers the first package when both are installed; onClick already ensured
                    // that at least one is.
                    if(Utils.isApkInstalled(GoogleMapTrackShowActivity.this,"com.facebook.katana")){
                        sharePictureBySystemWay("com.facebook.katana");
                    }else{
                        sharePictureBySystemWay("com.facebook.lite");
                    }
                }
            }, 2000);
        } else if (shareType == 3) {
            AW600CustomeDialog.getInstance().showToastDialog(this, getResources().getString(R.string.loading), true);
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sharePictureBySystemWay("com.whatsapp");
                }
            }, 2000);
        } else if (shareType == 4) {
            AW600CustomeDialog.getInstance().showToastDialog(this,getResources().getString(R.string.loading),true);
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sharePictureBySystemWay("jp.naver.line.android");
                }
            },2000);
        } else if (shareType == 5) {
            AW600CustomeDialog.getInstance().showToastDialog(this,getResources().getString(R.string.loading),true);
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sharePictureBySystemWay("com.twitter.android");
                }
            },2000);
        } else if (shareType == 6) {
            AW600CustomeDialog.getInstance().showToastDialog(this,getResources().getString(R.string.loading),true);
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sharePictureBySystemWay("com.vkontakte.android");
                }
            },2000);
        }
    }
    // 存储权限申请
    private final String[] PERMISSION_SHARE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Collects only the permissions not yet granted: with read granted and write not, only write
     * is requested. Request code 1 sends the answer to onRequestPermissionsResult; if nothing is
     * missing, sharing starts at once with the stored sharedState.
     */
    private void requestPermission(String[] perMissions){
        List<String> needCheckPermissions = new ArrayList<>();
        //检查
        for(int i = 0; i < perMissions.length; i ++){
            if(ContextCompat.checkSelfPermission(this, perMissions[i])
                    != PackageManager.PERMISSION_GRANTED) {
                needCheckPermissions.add(perMissions[i]);
            }
        }
        //申请
        if(!needCheckPermissions.isEmpty()){
            ActivityCompat.requestPermissions(this, needCheckPermissions.toArray(new String[needCheckPermissions.size()]), 1);
        }else{
            sharedMap(sharedState);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any denial stops the share. If the system would show no rationale for either storage
        // permission, as after a refusal with don't-ask-again, the app's settings page opens. The
        // method then returns without calling super.
        if(requestCode==1){
            if(grantResults!=null&&grantResults.length>0){
                for(int i=0;i<grantResults.length;i++){
                    if( grantResults[i] != PackageManager.PERMISSION_GRANTED){
                        //是否禁止了权限申请
                        boolean showWriteRationale = ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        boolean showReadRationale = ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.READ_EXTERNAL_STORAGE);
                        if(!showWriteRationale||!showReadRationale){
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            // The settings result comes back to onActivityResult, which only calls
                            // super, so the share is not retried; onResume restores the share
                            // buttons instead.
                            startActivityForResult(intent,1);
                        }
                        return;
                    }
                }
                // Reached only when every result is granted; an empty result array, as from a
                // cancelled request, shares nothing.
                sharedMap(sharedState);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Passes the heights of the map fragment's view and the data panel to ImageUtils.getCutView
     * and wraps its single bitmap in an array for mosaicImage; both views must already be laid
     * out, or their heights read as zero.
     */
    public Bitmap[] getCupBitmaps() {
        Bitmap top = ImageUtils.getCutView(this,supportMapFragment.getView().getHeight(),dataLayout.getHeight());
        return new Bitmap[]{top};
    }

    @Override
    protected void onResume() {
        // Undoes the visibility changes onClick made for sharing, so returning from a share app
        // shows the share buttons and back button again.
        super.onResume();
        shareLayout.setVisibility(View.VISIBLE);
        trackBack.setVisibility(View.VISIBLE);
        shareFrom.setVisibility(View.GONE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Uses the cached profile when present; otherwise it queries the database and fills the
        // header from the listener callback.
        if (AW600Info.getInstance().getUserInfoData() != null) {
            changeBandIv(AW600Info.getInstance().getUserInfoData(), false);
        } else {
            UseInfoDB.getInstance(this).quert(new DBListener<UseInfoData>() {
                @Override
                public void restult(UseInfoData useInfoData) {
                    changeBandIv(useInfoData, true);
                }
            });
        }
    }

    private void changeBandIv(UseInfoData useInfoData, boolean iS) {
        // A null record leaves the header as laid out. A missing head image keeps the layout's
        // image, and a null, empty or whitespace-only name shows the default name string.
        if (useInfoData != null) {
            if (useInfoData.getHeadImgBitmap() != null) {
                headIcon.setImageBitmap(useInfoData.getHeadImgBitmap());
            }
            if(useInfoData.getUserName() != null && !"".equals(useInfoData.getUserName().trim())){
                nickName.setText(useInfoData.getUserName());
            }else{
                nickName.setText(R.string.act_personal_info_name);
            }
            // Gender 0 and 1 each get their own icon; any other value gets the third icon.
            if (useInfoData.getGender() == 0) {
                sexIcon.setImageResource(R.drawable.share_sport_man);
            } else if (useInfoData.getGender() == 1) {
                sexIcon.setImageResource(R.drawable.share_sport_woman);
            } else {
                sexIcon.setImageResource(R.drawable.share_sport_other);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void changeUI(int targetUnit) {
        // The goal metric goes into the progress line, and the other two fill the two detail slots
        // with matching labels and icons; e.g. GOAL_ROUTE shows distance as progress, time in slot
        // one and calories in slot two. Any other targetUnit leaves these views as laid out.
        if (targetUnit == GOAL_TIME) {
            progressTextView.setText(TextSpannableUtils.CreateMainSleepDetailGoalValueForm(this, recLen));
            map_tv1.setText(TextSpannableUtils.createDetailValueForm(this, ditance + "", this.getString(R.string.act_map_track_real_km)));
            map_tv2.setText(TextSpannableUtils.createDetailValueForm(this, castKcal + "", this.getString(R.string.act_map_track_real_kac_qk)));
            unit_tv1.setText(this.getString(R.string.act_map_track_real_distance));
            unit_tv2.setText(this.getString(R.string.act_map_track_real_kac));
            map_iv1.setImageResource(R.drawable.ft_icon_distance);
            map_iv2.setImageResource(R.drawable.ft_icon_cal);
        } else if (targetUnit == GOAL_ROUTE) {
            progressTextView.setText(TextSpannableUtils.createDetailGoalValueForm(this, ditance + "", this.getString(R.string.act_map_track_real_km)));
            map_tv1.setText(TextSpannableUtils.CreateMainSleepDetailValueForm(this, recLen));
            map_tv2.setText(TextSpannableUtils.createDetailValueForm(this, castKcal + "", this.getString(R.string.act_map_track_real_kac_qk)));
            unit_tv1.setText(this.getString(R.string.act_map_track_real_time));
            unit_tv2.setText(this.getString(R.string.act_map_track_real_kac));
            map_iv1.setImageResource(R.drawable.ft_icon_time);
            map_iv2.setImageResource(R.drawable.ft_icon_cal);
        } else if (targetUnit == GOAL_KCAL) {
            progressTextView.setText(TextSpannableUtils.createDetailGoalValueForm(this, castKcal + "", this.getString(R.string.act_map_track_real_kac_qk)));
            map_tv1.setText(TextSpannableUtils.CreateMainSleepDetailValueForm(this, recLen));
            map_tv2.setText(TextSpannableUtils.createDetailValueForm(this, ditance + "", this.getString(R.string.act_map_track_real_km)));
            unit_tv1.setText(this.getString(R.string.act_map_track_real_time));
            unit_tv2.setText(this.getString(R.string.act_map_track_real_distance));
            map_iv1.setImageResource(R.drawable.ft_icon_time);
            map_iv2.setImageResource(R.drawable.ft_icon_distance);


        }
    }
}
