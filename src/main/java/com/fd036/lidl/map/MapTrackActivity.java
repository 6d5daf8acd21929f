/*
 * Collects a tracking target (a name, a unit and a number) and, once the slider gesture or the
 * start button fires, checks it and opens GoogleMapTrackRealActivity. The SliderRelativeLayout
 * posts MSG_LOCK_SUCESS to the handler, and the handler and StartTrack run the same chain of
 * checks: Google Play services, a non-empty non-zero number, then network. A ticked checkbox saves
 * the target under the MAP_TARGET_* preference keys so initDrawerView can restore it next time; an
 * unticked one clears them. After the checks, GPS must be on and both location permissions granted
 * before the map screen starts.
 */
package com.fd036.lidl.map;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvaza.basecomm.util.ConvertUtils;
import com.zenvaza.basecomm.util.CustomeToast;
import com.zenvaza.basecomm.util.SharedPreferencesUtils;
import com.zenvaza.map.view.CustomDialog;
import com.fd036.lidl.R;
import com.fd036.lidl.activity.BaseActivity;
import com.zenvaza.basecomm.util.NetWorkUtils;
import com.fd036.lidl.view.SliderRelativeLayout;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.List;

import static com.google.android.gms.common.ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED;
import static com.google.android.gms.common.ConnectionResult.SUCCESS;

public class MapTrackActivity extends BaseActivity{

	/**
	 * When checked, the chosen target is saved for the next visit. Touching the number field,
	 * tapping the number row or picking from the list ticks it.
	 */
	private CheckBox checkbox;
	private TextView choice_tv,company_tv;
	private EditText num_et;
	private final String TAG = this.getClass().getName();
	/**
	 * data, data_comp and data_num are parallel resource arrays read in initDrawerView. One
	 * position selects a name, a unit and a default number, and index 0 is the default target. The
	 * list dialog indexes all three by a position from data, so they must be the same length.
	 */
	private String[] data = null;
	private String[] data_comp = null;
	private int[] data_num = null;
	private SliderRelativeLayout sliderRelativeLayout;

	/**
	 * Used as the Handler message code, the permission request code and the settings request code.
	 */
	public static final int MSG_LOCK_SUCESS = 1;

	private final int TIME = 1, CAL = 2, DISTANCE = 3;

	//运行时申请的定位权限
	private final String[] PERMISSION = new String[]{
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_FINE_LOCATION,
	};


	/**
	 * Receives messages from sliderRelativeLayout once initDrawerView has passed it in with
	 * setMainHandler.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_LOCK_SUCESS:
					String num = num_et.getText().toString().trim();

					//检测Google服务是否可用
					int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(MapTrackActivity.this);
					// SERVICE_VERSION_UPDATE_REQUIRED is let through, so installed but outdated
					// Play services still go ahead.
					if (result != SUCCESS && result != SERVICE_VERSION_UPDATE_REQUIRED) {
						CustomeToast.createToastConfig().showToast(MapTrackActivity.this, MapTrackActivity.this.getString(R.string.google_service_not_available));
						// Each early exit in this handler calls mark() on the slider before
						// returning.
						sliderRelativeLayout.mark();
						return;
					}

					// The check runs on the trimmed text. " 0 " becomes "0" and is rejected, while
					// "15" passes on to the network check.
					if (null == num || num.length() == 0 || "0".equals(num)) {
						sliderRelativeLayout.mark();
						CustomeToast.createToastConfig().showToast(MapTrackActivity.this, MapTrackActivity.this.getString(R.string.act_map_track_real_value_noallow_null));
					} else {
						if (!NetWorkUtils.checkNetState(MapTrackActivity.this)) {
							CustomeToast.createToastConfig().showToast(MapTrackActivity.this, getString(R.string.act_upgrade_network_invalid));
							sliderRelativeLayout.mark();
							return;
						}
						String choice = choice_tv.getText().toString().trim();
						String company = company_tv.getText().toString().trim();

						// Ticked: the name, unit and number are persisted. Unticked: the keys are
						// cleared, so the next onCreate sees a null name and shows the defaults.
						if (checkbox.isChecked()) {
							SharedPreferencesUtils.setSharedStringData(MapTrackActivity.this, SharedPreferencesUtils.MAP_TARGET_NAME, choice);
							SharedPreferencesUtils.setSharedStringData(MapTrackActivity.this, SharedPreferencesUtils.MAP_TARGET_UNIT, company);
							SharedPreferencesUtils.setSharedIntData(MapTrackActivity.this, SharedPreferencesUtils.MAP_TARGET_NUM, Integer.parseInt(num));
						} else {
							SharedPreferencesUtils.setSharedStringData(MapTrackActivity.this, SharedPreferencesUtils.MAP_TARGET_NAME, null);
							SharedPreferencesUtils.setSharedStringData(MapTrackActivity.this, SharedPreferencesUtils.MAP_TARGET_UNIT, null);
							SharedPreferencesUtils.setSharedIntData(MapTrackActivity.this, SharedPreferencesUtils.MAP_TARGET_NUM, 0);
						}
						
						//存储临时变量记录输入数值
						SharedPreferencesUtils.setSharedIntData(MapTrackActivity.this, SharedPreferencesUtils.MAP_TEMP_TARGET_NUM, Integer.parseInt(num));
						
						// GPS is checked before permissions. With GPS off, the permission request
						// waits until the user slides again after enabling it.
						if(isGpsOPen(MapTrackActivity.this)){
							requestPermission(PERMISSION);
						}else{
							openGpsDialog();
						}
					}
					break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_map_track_set);
		initDrawerView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each return to this screen, including after the settings screens or the map
		// screen.
		sliderRelativeLayout.mark();
	}

	/**
	 * Asks only for the permissions not yet granted. If none are missing, the map screen starts at
	 * once. Otherwise the outcome arrives in onRequestPermissionsResult under request code
	 * MSG_LOCK_SUCESS.
	 */
	private void requestPermission(String[] permissions) {
		List<String> mPermissionList = new ArrayList<>();
		for (int i = 0; i < permissions.length; i++) {
			if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
				mPermissionList.add(permissions[i]);
			}
		}

		if (!mPermissionList.isEmpty()) {
			ActivityCompat.requestPermissions(this, mPermissionList.toArray(new String[mPermissionList.size()]), MSG_LOCK_SUCESS);//运行时权限请求
		} else {
			startActivity(new Intent(this, GoogleMapTrackRealActivity.class));
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Only this screen's request code with a non-empty result is handled. An empty result, as
		// from a cancelled request, falls through to super without starting anything.
		if (requestCode == MSG_LOCK_SUCESS && grantResults != null && grantResults.length > 0) {
			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					sliderRelativeLayout.mark();
					// If Android will not show a rationale for either permission, which is the
					// case after "don't ask again", the user is sent to this app's details page in
					// system settings to grant it there.
					if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)
							|| !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						Uri uri = Uri.fromParts("package", getPackageName(), null);
						intent.setData(uri);
						startActivityForResult(intent, MSG_LOCK_SUCESS);                            //引导用户到设置中去进行设置
					}
					// One denied permission is enough to stop, and this return also skips the
					// super call.
					return;
				}
			}
			// Reached only when every entry in grantResults is granted.
			startActivity(new Intent(this, GoogleMapTrackRealActivity.class));
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	private void initDrawerView() {
		checkbox = (CheckBox) findViewById(R.id.act_map_track_cb);
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			}
		});
		data = getResources().getStringArray(R.array.act_map_track_data);
		data_comp = getResources().getStringArray(R.array.act_map_track_data_comp);
		data_num = getResources().getIntArray(R.array.act_map_track_data_num);

		company_tv = (TextView) findViewById(R.id.act_map_track_choice_comp_tv);
		choice_tv = (TextView) findViewById(R.id.act_map_track_choice_tv);
		num_et = (EditText) findViewById(R.id.act_map_track__num_tv);

		// Returning false lets the EditText still handle the touch for focus and cursor placement
		// after the box is ticked.
		num_et.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				checkbox.setChecked(true);
				return false;
			}
		});

		String target = SharedPreferencesUtils.getSharedStringData(this, SharedPreferencesUtils.MAP_TARGET_NAME);
		String targetCompany = SharedPreferencesUtils.getSharedStringData(this, SharedPreferencesUtils.MAP_TARGET_UNIT);
		int targetNum = SharedPreferencesUtils.getSharedIntData(this, SharedPreferencesUtils.MAP_TARGET_NUM);


		// A null saved name means nothing was saved or it was cleared. In that case entry 0 of the
		// arrays is shown and MAP_TEMP_TARGET_UNIT is set to 1, which is position 0 plus one, the
		// same rule the list dialog uses. On the restore branch MAP_TEMP_TARGET_UNIT keeps
		// whatever value it already held.
		if(null != target){
			company_tv.setText(targetCompany);
			choice_tv.setText(target);

			String text = String.valueOf(targetNum);
			num_et.setText(text);
			// Puts the cursor after the last digit so typing appends.
			num_et.setSelection(text.length());
			checkbox.setChecked(true);
		}else{
			SharedPreferencesUtils.setSharedIntData(this,SharedPreferencesUtils.MAP_TEMP_TARGET_UNIT,
					1);
			company_tv.setText(data_comp[0]);
			choice_tv.setText(data[0]);

			String text = String.valueOf(data_num[0]);
			num_et.setText(text);
			num_et.setSelection(text.length());
		}

		sliderRelativeLayout = (SliderRelativeLayout) findViewById(R.id.sliderLayout);

		// The handler must be set here, or slider messages have nowhere to go.
		sliderRelativeLayout.setMainHandler(handler);
	}

	/**
	 * 校验输入后开始轨迹跟踪
	 */
	private void StartTrack() {
		// Runs the same checks and writes as the handler, but none of its exit paths call
		// sliderRelativeLayout.mark().
		String num = num_et.getText().toString().trim();

		//检测Google服务是否可用
		int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if(result != SUCCESS && result != SERVICE_VERSION_UPDATE_REQUIRED){
			CustomeToast.createToastConfig().showToast(this, getString(R.string.google_service_not_available));
			return;
		}

		if (null == num || num.length() == 0 || "0".equals(num)) {
			CustomeToast.createToastConfig().showToast(this, getString(R.string.act_map_track_real_value_noallow_null));
		}else{
			if(!NetWorkUtils.checkNetState(MapTrackActivity.this)){
				CustomeToast.createToastConfig().showToast(this, this.getString(R.string.act_upgrade_network_invalid));
				return;
			}

			String choice = choice_tv.getText().toString().trim();
			String company = company_tv.getText().toString().trim();

			if(checkbox.isChecked()){
				SharedPreferencesUtils.setSharedStringData(this, SharedPreferencesUtils.MAP_TARGET_NAME, choice);
				SharedPreferencesUtils.setSharedStringData(this, SharedPreferencesUtils.MAP_TARGET_UNIT, company);
				SharedPreferencesUtils.setSharedIntData(this, SharedPreferencesUtils.MAP_TARGET_NUM, Integer.parseInt(num));
			}else{
				SharedPreferencesUtils.setSharedStringData(this, SharedPreferencesUtils.MAP_TARGET_NAME, null);
				SharedPreferencesUtils.setSharedStringData(this, SharedPreferencesUtils.MAP_TARGET_UNIT, null);
				SharedPreferencesUtils.setSharedIntData(this, SharedPreferencesUtils.MAP_TARGET_NUM, 0);
			}

			//存储临时变量记录输入数值
			SharedPreferencesUtils.setSharedIntData(this, SharedPreferencesUtils.MAP_TEMP_TARGET_NUM, Integer.parseInt(num));

			if(isGpsOPen(this)){
				requestPermission(this.PERMISSION);
			}else{
				openGpsDialog();
			}
		}
	}

	/**
	 * Looks only at the GPS provider. Network-based location being on does not count.
	 */
	public final static boolean isGpsOPen(final Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean gps =locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (gps) {
			return true;
		}
		return false;
	}

	/**
	 * Opens the system location source settings. When the user comes back, onResume calls mark()
	 * and the slide has to be repeated.
	 */
	public void openGPS(Context context) {
		Intent GPSIntent = new Intent();
		GPSIntent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
		startActivityForResult(GPSIntent,0); // 此为设置完成后返回到获取界面
	}

	private void openGpsDialog(){
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(getString(R.string.act_map_track_real_dialog_title));

		TextView view = new TextView(MapTrackActivity.this);
		view.setText(getString(R.string.act_map_track_real_dialog_content));
		view.setTextColor(Color.BLACK);
		// 20 dp is converted to pixels, so the padding scales with screen density.
		int padding = ConvertUtils.dip2px(this, 20);
		view.setPadding(padding, padding, padding, padding);
		view.setTextSize(15);

		builder.setContentView(view);
		builder.setMessage(getString(R.string.act_map_track_real_dialog_content));

		builder.setNegativeButton(getString(R.string.act_map_track_real_dialog_cancel),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Cancelling calls mark() on the slider after closing the dialog, the same
						// way the handler's failed checks do.
						sliderRelativeLayout.mark();
					}
				});

		builder.setPositiveButton(getString(R.string.act_map_track_real_dialog_ok),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						openGPS(MapTrackActivity.this);
					}
				});

		CustomDialog dialog = builder.create(false);
		dialog.show();
	}

	/**
	 * The back button hides the keyboard before finishing. The number row ticks the checkbox and
	 * calls toggleSoftInput, which switches the keyboard, so a second tap can hide it again.
	 */
	public void onViewClick(View v){
		switch (v.getId()) {
			case R.id.act_map_track_back_ib:
				hideKeyboard(v);
				this.finish();
				break;
			case R.id.act_map_track_choice_tv:
				checkbox.setChecked(true);
				dataChoiceDialog();
				break;
			case R.id.act_map_track__num_lay:
				checkbox.setChecked(true);
				num_et.setFocusable(true);
				InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				break;
			case R.id.act_map_track_start_bt:
				StartTrack();
				break;
		}
	}

	/**
	 * Inflated with a null parent because the layout is placed into the dialog window afterwards,
	 * which is why the lint warning is suppressed.
	 */
	@SuppressLint("InflateParams")
	private void dataChoiceDialog(){
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_map_set_target, null);
		final Dialog dialog = new AlertDialog.Builder(this).create();

		// The window content is set after show(), because showing an AlertDialog installs its own
		// layout, which would replace content set earlier.
		dialog.show();
		dialog.getWindow().setContentView(layout);
		dialog.setCanceledOnTouchOutside(true);

		ListView mListView = (ListView)layout.findViewById(R.id.listview);

		MyAdapter adapter = new MyAdapter(this);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
									long id) {
				// Stores the position plus one. Tapping the third row (position 2) stores 3 and
				// fills the fields from data[2], data_comp[2] and data_num[2].
				SharedPreferencesUtils.setSharedIntData(MapTrackActivity.this,SharedPreferencesUtils.MAP_TEMP_TARGET_UNIT,
						position+1);
				
				choice_tv.setText(data[position]);
				company_tv.setText(data_comp[position]);

				String text = String.valueOf(data_num[position]);
				num_et.setText(text);
				num_et.setSelection(text.length());

				dialog.dismiss();
			}
		});
	}

	/**
	 * 隐藏软键盘
	 *
	 * @param view
	 */
	public void hideKeyboard(View view) {
		// With no view given, the focused view supplies the window token. If nothing has focus,
		// there is nothing to hide.
		if (view == null) {
			view = getCurrentFocus();
			if (view == null) {
				return;
			}
		}

		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Lists the data names, one row each. The item id is simply the position.
	 */
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return data.length;
		}

		@Override
		public Object getItem(int position) {
			return data[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			String date;

			// A recycled row reuses the holder kept in its tag, which saves a findViewById call
			// per bind. A new row is inflated and given a holder.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listview_item_map_settarget, null);
				holder = new ViewHolder();

				holder.title = (TextView) convertView.findViewById(R.id.describe);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			date = data[position];

			holder.title.setText(date);
			return convertView;
		}
	}

	/**
	 * Caches the row's text view for MyAdapter.getView.
	 */
	public final class ViewHolder {
		public TextView title;
	}
}
