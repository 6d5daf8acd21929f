/*
 * Collects the user's profile (name, sex, height, weight, birthday and a round head picture),
 * loads any saved profile through UseInfoDB and shows it. Heights and weights are shown in inches
 * and pounds when the default locale's country is "us". The chooser dialogs edit the working
 * fields HighChinaForm, WeighChinaForm and DateChinaForm, which stay in cm, kg and a slash date,
 * and every height or weight change reruns initBmi to redraw the BMI bar. saveSetData writes the
 * profile to shared preferences, AW600Info and the database, and sends it to the band when one is
 * connected. The head picture runs through storage permission, a take-or-pick dialog, a copy into
 * mFileTemp, a crop screen and a round bitmap.
 */
package com.fd036.lidl.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenvaza.baseadpter.XwConnection;
import com.zenvaza.basecomm.util.ConvertUtils;
import com.zenvaza.basecomm.util.CustomeToast;
import com.zenvaza.basecomm.util.SharedPreferencesUtils;
import com.zenvaza.bluetooth.command.AW600Command;
import com.fd036.lidl.BandApplication;
import com.fd036.lidl.R;
import com.fd036.lidl.db.DBListener;
import com.fd036.lidl.db.abs.UseInfoDB;
import com.fd036.lidl.db.info.AW600Info;
import com.fd036.lidl.db.info.UseInfoData;
import com.fd036.lidl.service.BandService;
import com.fd036.lidl.service.XUserManager;
import com.zenvaza.basecomm.util.CommonUtils;
import com.fd036.lidl.utils.PictureCrop;
import com.fd036.lidl.utils.simplecropimage.CropImage;
import com.fd036.lidl.view.wheel.WheelBirthdayPicker;
import com.fd036.lidl.view.wheel.WheelHeightPicker;
import com.fd036.lidl.view.wheel.WheelView;
import com.fd036.lidl.view.wheel.WheelWeightPicker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PersonalInfoInitActivity extends BaseActivity {

	private final String	 		TAG = getClass().getName();	
	private ImageView 				head_iv;             // 用户头像框
	private EditText 				name_et;             //用户名
	private TextView				sex_tv ,height_tv ,weight_tv,date_tv, personal_weight1 ,personal_weight2,personal_weight3,personal_standard;
	private WheelBirthdayPicker 	birthdayPicker;
	private WheelHeightPicker 		heightPicker;
	private WheelWeightPicker 		weightPicker;
	private DecimalFormat 			decimalFormat;
	private SeekBar                 personal_seekbar;
	private Context 				mContext;// 上下文对象
	/**
	 * Holds the live selection while the sex dialog is open; the dismiss listener restores it from
	 * tempSex unless OK was pressed.
	 */
	private int 					choiceSexIsSign = 0; // 0:代表男; 1:女士; 2:其他
	/**
	 * One shared dialog slot: every chooser method dismisses whatever it holds before creating a
	 * new one, so these choosers never stack.
	 */
	private Dialog 					dialog = null;  
	/**
	 * Filled by the initSetData query callback, with an empty UseInfoData when nothing is stored;
	 * saveSetData and the crop result write into it, so both rely on that callback having run.
	 */
	private UseInfoData 			userInfo; 
	ImageView                       sexImageView;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult to route
	 * camera, gallery and crop results.
	 */
	public static final int 		REQUEST_CODE_GALLERY 	 = 0x1;
	public static final int 		REQUEST_CODE_TAKE_PICTURE= 0x2;
	public static final int 		REQUEST_CODE_CROP_IMAGE = 0x3;
	/**
	 * Name of the file under getFilesDir that receives the camera output and the gallery copy, and
	 * that the crop screen reads from.
	 */
	public static final String 		TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";

	public static final String 		USER_IMAGE = "data";
	
    /**
     * When true, the database save callback in saveSetData finishes this activity.
     */
    boolean                         isFromMainactivity = false;     //判断是否是从主界面过来
	//标示变量
	boolean 						firstInit = true;  //是否是第一次进入
	private int	 					tempSex = 0;  	//打开性别对话框前的性别
	/**
	 * Set only by the sex dialog's OK button and cleared by its dismiss listener, which uses it to
	 * tell confirm from cancel or an outside touch.
	 */
	private boolean 				flagSex = false;
	public static final int 		REQ_CODE_CAMERA = 3;
	public static final int 		REQ_CODE_CROP = 5;
    /**
     * ISO country of the default locale, compared case-insensitively with "us" to choose imperial
     * display.
     */
    private String 					country;
	/**
	 * Working profile values read by the dialogs and by saveSetData; they stay metric (cm, kg)
	 * even when the screen shows inches or pounds, and the date keeps the year-first slash form of
	 * this default.
	 */
	String							DateChinaForm ="1988/01/01";
	int								HighChinaForm = 170;
	int 							WeighChinaForm = 70;
	/**
	 * Null until the base class reports the service bind; saveSetData then skips sending the
	 * profile to the band.
	 */
	BandService.BandServiceBinder 	bandServiceBinder;

	private File 					mFileTemp;//用来拍照的保存路径

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initSetData's callback uses country, decimalFormat and the views, so those are all set
		// up before it is called.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_personal_info_init);
		mContext = this;
		// US symbols keep the decimal separator a dot on every device locale, so BMI limits read
		// like 53.5.
		decimalFormat = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
		country = Locale.getDefault().getCountry();
		initDrawerView();
		initSetData(); // 初始化数据
		//临时图片文件
		mFileTemp = new File(getFilesDir() + File.separator + TEMP_PHOTO_FILE_NAME);
	}
	@Override
	public void onServiceBindSuccess(ComponentName componentName,
			IBinder iBinder) {
		super.onServiceBindSuccess(componentName, iBinder);
		// The binder is cast straight to BandServiceBinder, so the bound service must return that
		// type.
		bandServiceBinder = (BandService.BandServiceBinder) iBinder;
	}

	// 初始化界面
	private void initDrawerView() {
		//初始化Bmi高度
		personal_standard = (TextView) findViewById(R.id.personal_init_weight_standard);
		// These labels and the seek bar make up the BMI display that initBmi fills in.
		personal_weight1  = (TextView) findViewById(R.id.personal_init_weight1);
		personal_weight2  = (TextView) findViewById(R.id.personal_init_weight2);
		personal_weight3  = (TextView) findViewById(R.id.personal_init_weight3);
		personal_seekbar  = (SeekBar) findViewById(R.id.personal_init_seekbar);
		// Disabled so the bar is display-only; its progress changes only through initBmi.
		personal_seekbar.setEnabled(false);
		sexImageView = (ImageView) findViewById(R.id.act_personal_info_sex_ib);

		head_iv = (ImageView) findViewById(R.id.act_personal_info_head_iv);
		name_et = (EditText) findViewById(R.id.act_personal_info_name_et);
		sex_tv = (TextView) findViewById(R.id.act_personal_info_sex_tv);
		weight_tv = (TextView) findViewById(R.id.act_personal_info_weight_tv);
		height_tv = (TextView) findViewById(R.id.act_personal_info_height_tv);
		date_tv = (TextView) findViewById(R.id.act_personal_info_date_tv);

		// This reads the layout's initial text, because the stored name is only set later, in the
		// initSetData callback.
		String nameString = name_et.getText().toString().trim();
		if(nameString!=null&&!"".equals(nameString)) {
			name_et.setSelection(nameString.length());
		}
		name_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Caps the name at 15 characters: pasting 20 keeps the first 15 and puts the
				// cursor at the end; the setText call runs this watcher again, but at length 15 it
				// does nothing.
				if (s!=null&&s.toString().length()>15) {
					name_et.setText(s.toString().subSequence(0,15));
					name_et.setSelection(15);
				}
			}
		});
	}
	
	// 初始化数据
	private void initSetData() {
		// Loads the stored profile and copies each field into the views and the working fields; a
		// null result is replaced by a new UseInfoData, so every default branch below applies.
		UseInfoDB.getInstance(mContext).quert(new DBListener<UseInfoData>() {
			@Override
			public void restult(UseInfoData data) {
				userInfo = data;
				if(data == null){
					userInfo = new UseInfoData();
				}
				if(userInfo.getUserName() != null) {
					name_et.setText(userInfo.getUserName()+"");
					if(userInfo.getUserName() != null && !"".equals(userInfo.getUserName().toString())) {
						name_et.setSelection(userInfo.getUserName().length());
					}
				}
				if(userInfo.getHeadImgBitmap() != null) {
					head_iv.setImageBitmap(userInfo.getHeadImgBitmap());
				}
				// Gender 0 shows the male label and icon; any other stored value shows the female
				// ones.
				if (userInfo.getGender() == 0) {
					sex_tv.setText(R.string.dialog_sex_choice_boy);
					sexImageView.setBackgroundResource(R.drawable.user_icon_man);
				} else {
					sex_tv.setText(R.string.dialog_sex_choice_girl);
					sexImageView.setBackgroundResource(R.drawable.use_icon_woman);
				}

				// A weight of 0 counts as unset and falls back to 70 kg; in the US locale the
				// kgToLb value is displayed while WeighChinaForm stays in kg.
				if (userInfo.getWeight() != 0) {
					WeighChinaForm=userInfo.getWeight();
					int lbweigtInt=ConvertUtils.kgToLb(WeighChinaForm);

					if(country.equalsIgnoreCase("us")){
						weight_tv.setText( lbweigtInt
								+ getString(R.string.act_personal_info_kg));
					}else{
						weight_tv.setText( userInfo.getWeight()
								+ getString(R.string.act_personal_info_kg));
					}
				} else {
					WeighChinaForm=70;
					if(country.equalsIgnoreCase("us")){
						weight_tv.setText( ConvertUtils.kgToLb(70)
								+ getString(R.string.act_personal_info_kg));
					}else{
						weight_tv.setText("70"
								+ getString(R.string.act_personal_info_kg));
					}
				}
				// The stored height is read back through CommonUtils.getByteString because
				// saveSetData stores it through a byte cast; 0 counts as unset and falls back to
				// 170 cm.
				if(userInfo.getHeight() != 0){
					String heigStr = CommonUtils.getByteString(userInfo.getHeight());
				    HighChinaForm=Integer.parseInt(heigStr);
					if(country.equalsIgnoreCase("us")){
						height_tv.setText(ConvertUtils.cmToin(HighChinaForm) +getString(R.string.dialog_height_choice_cm));
					}else{
						height_tv.setText(CommonUtils.getByteString(userInfo.getHeight()) +getString(R.string.dialog_height_choice_cm));
					}
					initBmi();
				} else {
					HighChinaForm= 170;
					if(country.equalsIgnoreCase("us")){
						height_tv.setText(ConvertUtils.cmToin(170) +getString(R.string.dialog_height_choice_cm));
					}else{
						height_tv.setText("170" +getString(R.string.dialog_height_choice_cm));
					}
					initBmi();
				}
				// With no stored birthday the label keeps its layout text while DateChinaForm
				// keeps 1988/01/01, which the date dialog and saveSetData then use.
				if(userInfo.getUserAgeDate() != null){
					DateChinaForm=userInfo.getUserAgeDate();
					String age_date =converDateFormCNToEg(DateChinaForm);
					date_tv.setText(age_date);
				}
			}
		});
	}
	
	//初始化BMI Seekbar
	private void initBmi() {
		// Maps weight to the 0..97 bar in four bands: under BMI 18.5, 18.5 to 24, 24 to 28, and
		// over 28. Each of the first three bands covers about 25 steps, and the limits are BMI
		// times height in metres squared.
		int heightInt = HighChinaForm;
		int weightInt = WeighChinaForm;
		int pro=0;
		double heightDouble = heightInt * 0.01;
		// For 170 cm, h² is 2.89, so the limits are about 53.47, 69.36 and 80.92 kg.
		double minWeight = 18.5 * (heightDouble * heightDouble);
		double standardWeight = 24.0 * (heightDouble * heightDouble);
		double fatWeight = 28.0 * (heightDouble * heightDouble);
		if (weightInt < minWeight) {
			personal_standard.setText(getString(R.string.act_personal_info_thin));
			int temp=weightInt * 100;
			double d=temp/minWeight;
			// Thin band: progress is weight as a percent of the lower limit, divided by 4; for 50
			// kg at 170 cm, 5000/53.47 is 93.5, giving 23.
			pro=(int)(d/4);
			personal_seekbar.setProgress(pro);
		} else if (weightInt < standardWeight) {
			personal_standard.setText(getString(R.string.act_personal_info_standard));
			// Standard band: the position between the two limits becomes a percent, then a quarter
			// of it is added to 25; for 60 kg at 170 cm, (60−53.47)*100/15.9 is 41.1, giving 35.
			double d=(weightInt-minWeight)*100/(standardWeight-minWeight);
			pro=(int)(d/4+25);
			personal_seekbar.setProgress(pro);
		} else if (weightInt < fatWeight) {
			personal_standard.setText(getString(R.string.act_personal_info_fat));
			// For 70 kg at 170 cm, (70−69.36)*100/11.56 is 5.5, giving int(1.38+50) = 51, with the
			// "fat" label.
			double d=(weightInt-standardWeight)*100/(fatWeight-standardWeight);
			pro=(int)(d/4+50);
			personal_seekbar.setProgress(pro);
		} else  {
			personal_standard.setText(getString(R.string.act_personal_info_fatter));
			// The cast binds before the division, so the truncated kg excess is divided by 5 in
			// integers: 100 kg at 170 cm gives 19/5 = 3 and progress 79; an excess of 115 kg or
			// more gives temp over 22 and a cap of 97.
			int temp = (int) (weightInt-fatWeight)/5;
			if (temp > 22) {
				personal_seekbar.setProgress(97);
			}else{
				personal_seekbar.setProgress(76+temp);
			}
		}
		// US shows the limits as whole pounds converted from the truncated kg values; other
		// locales show one decimal of kg, such as 53.5, 69.4 and 80.9 for 170 cm.
		if(country.equalsIgnoreCase("us")){
			personal_weight1.setText(ConvertUtils.kgToLb((int)minWeight) +getString(R.string.dialog_weight_choice_kg));
			personal_weight2.setText(ConvertUtils.kgToLb((int)standardWeight) +getString(R.string.dialog_weight_choice_kg));
			personal_weight3.setText(ConvertUtils.kgToLb((int)fatWeight) +getString(R.string.dialog_weight_choice_kg));
		}else{
			personal_weight1.setText(decimalFormat.format(minWeight) +getString(R.string.dialog_weight_choice_kg));
			personal_weight2.setText(decimalFormat.format(standardWeight)+getString(R.string.dialog_weight_choice_kg));
			personal_weight3.setText(decimalFormat.format(fatWeight)+getString(R.string.dialog_weight_choice_kg));
		}
	}
	
	//保存用户数据
	private boolean saveSetData() { // 保存数据到本地
		// Returns false and saves nothing when the trimmed name is empty; otherwise it stores the
		// untrimmed text and returns true without waiting for the database write.
		String nameText = name_et.getText().toString().trim();
		if (nameText != null && !nameText.trim().equals("")) {
			//保存本地数据
			String userIdString = SharedPreferencesUtils.getSharedStringData(
					mContext, SharedPreferencesUtils.USERID);
			if(userIdString == null  || "".equals(userIdString)) {
				userIdString = "tempuserid";
			}
			SharedPreferencesUtils.setSharedStringData(mContext, userIdString,
					name_et.getText().toString());
			userInfo.setUserName(name_et.getText().toString());

            int user_sex = 0;
			//获取性别
			if(sex_tv.getText().toString().equals(getString(R.string.act_personal_info_boy))) {
				user_sex = 0;
			}else {  // 0: 男;  1: 女；
				user_sex = 1;
			}
            // 设置性别
			userInfo.setGender((byte) user_sex);
			//设置体重
			int user_weight =  WeighChinaForm;
			userInfo.setWeight(user_weight);
			//设置身高
			int user_height = HighChinaForm;
			// The byte cast keeps the low 8 bits, so a height of 170 is stored as byte −86;
			// initSetData reads it back through CommonUtils.getByteString.
			userInfo.setHeight((byte) user_height);
			//设置出生年月日
			String user_birthDay = DateChinaForm;
			userInfo.setUserAgeDate(""+user_birthDay );
			// The age computed from the year-first birthday string is masked to its low byte,
			// giving 0 to 255, before the byte cast.
			int age =  ConvertUtils.birthdayToage(user_birthDay) & 0xFF;
			//设置年龄
			userInfo.setAge((byte) age);
			// The profile is sent to the band only when the binder exists, the connection is
			// STATE_CONNECTED and the device id is AW600; the sex byte is flipped, so user_sex 1
			// is sent as 0 and 0 is sent as 1.
			if(bandServiceBinder != null && bandServiceBinder.getConnectionState() == XwConnection.STATE_CONNECTED && XUserManager.getInstance().getDeviceId() == XUserManager.AW600){
				AW600Command.sendPernalInfoMessage((byte)user_height,(byte)user_weight,(byte)age,user_sex==1?(byte)0:(byte)1);
			}
			if (AW600Info.getInstance() != null) {
				AW600Info.getInstance().setUserInfoData(userInfo);
			}
			// The database is updated with the same userInfo object; the callback closes the
			// screen only when isFromMainactivity is set.
			UseInfoDB.getInstance(mContext).udapterData(userInfo,new DBListener<Long>() {
				@Override
				public void restult(Long t) {
					if(isFromMainactivity){
                        finish();
					}
				}
			});
		} else {
			return false;
		}
		return true;
	}
	// 动态权限申请
	private final String[] PERMISSION = { Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE
	};
	/**
	 * Collects the storage permissions not yet granted; if none are missing it opens the head
	 * picture dialog at once, otherwise it asks for them with request code 1 and
	 * onRequestPermissionsResult carries on.
	 */
	private void requestPermission(String[] permissions) {
		List<String> permissionList = new ArrayList<>();
		for (int i = 0; i < permissions.length; i++) {
			int result = ContextCompat.checkSelfPermission(this, permissions[i]);
			if (result != PackageManager.PERMISSION_GRANTED) {
				permissionList.add(permissions[i]);
			}
		}
		if (!permissionList.isEmpty()) {
			ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), 1);
		}else {
			headImgDialog();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
		// If any result is a denial, the app's settings page opens when the system won't show a
		// rationale for either storage permission, such as after "don't ask again", and the method
		// returns without the dialog; only when all are granted does the head picture dialog open.
		if (requestCode == 1) {
			if (grantResult != null && grantResult.length > 0) {
				for (int i = 0; i < grantResult.length; i++) {
					if (grantResult[i] != PackageManager.PERMISSION_GRANTED) {
						if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
								!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
							Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							Uri uri = Uri.fromParts("package", getPackageName(), null);
							intent.setData(uri);
							startActivityForResult(intent, 1);
						}
						return;
					}
				}
				headImgDialog();
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResult);
	}

    //点击事件
	public void onViewClick(View v) {
		// The CommonUtils.isFastDoubleClick guard keeps a quick second tap from opening a chooser
		// or the permission flow twice.
		switch (v.getId()) {
		case R.id.act_personal_info_head_iv:
			if (!CommonUtils.isFastDoubleClick()) {
				requestPermission(PERMISSION);
			}
			break;
		case R.id.act_personal_info_height_ib:
		case R.id.act_personal_info_height_tv:
			if (!CommonUtils.isFastDoubleClick()) {
				heightChoiceDialog();
			}
			break;
		case R.id.act_personal_info_date_ib:
		case R.id.act_personal_info_date_tv:
			if (!CommonUtils.isFastDoubleClick()) {
				dateChoiceDialog();
			}
			break;
		case R.id.act_personal_info_weight_ib:
		case R.id.act_personal_info_weight_tv:
			if (!CommonUtils.isFastDoubleClick()) {
				weightChoiceDialog();
			}
			break;
		case R.id.act_personal_info_sex_ib:
		case R.id.act_personal_info_sex_tv:
			if (!CommonUtils.isFastDoubleClick()) {
				sexChoiceDialog();
			}
			break;
		case R.id.act_personal_info_next_bt:
			// Moves on to SetTargetInitActivity only after a successful save; with an empty name a
			// toast appears and the screen stays.
			if(saveSetData()){
				startActivity(new Intent(PersonalInfoInitActivity.this, SetTargetInitActivity.class));
				finish();
			}else{
				CustomeToast.createToastConfig().showToast(mContext, getString(R.string.act_personal_info_is_null));
			}
			break;
		case R.id.act_personal_info_save_ib:
			hideKeyboard(v);
			// The save button ignores the result, so an empty name is not saved and no message is
			// shown.
			saveSetData();
			break;
		case R.id.act_personal_info_name_lay:
			String username = name_et.getText().toString();
			if(username != null && !"".equals(username)) {
				name_et.setSelection(username.length());
			}else {
				// An empty field gets a single space so the cursor can be placed; that space trims
				// to empty, so saveSetData still rejects it.
				name_et.setText(" ");
				String usnameString = name_et.getText().toString();
				name_et.setSelection(usnameString.length());
			}
			name_et.setFocusable(true);
			InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			// toggleSoftInput shows the keyboard if it is hidden and hides it if it is shown.
			inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			break;

		default:
			break;
		}
	}
	
	// 选择生日
	@SuppressLint("InflateParams")
	private void dateChoiceDialog() {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_date_choice_text, null);
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.getWindow().setContentView(layout);
		dialog.setCanceledOnTouchOutside(true); 

		WheelView wv1 = (WheelView) layout.findViewById(R.id.dialog_date_choice_dp1);
		WheelView wv2 = (WheelView) layout.findViewById(R.id.dialog_date_choice_dp2);
		WheelView wv3 = (WheelView) layout.findViewById(R.id.dialog_date_choice_dp3);
		birthdayPicker = new WheelBirthdayPicker(wv1, wv2, wv3);
		// Splits DateChinaForm by length: 10 characters such as "1988/01/01" give "1988", "01",
		// "01"; longer strings use the same fixed positions; shorter ones are read as "yyyyMMdd"
		// with no separators.
		String tempDate = DateChinaForm;
		if(tempDate.length() > 10){
			String year =  tempDate.substring(0, 4);
			String month =  tempDate.substring(5, 7);
			String day =  tempDate.substring(8, 10);
			birthdayPicker.initDateTimePicker(year, month , day);
		}else if(tempDate.length() == 10){
			String year =  tempDate.substring(0, 4);
			String month =  tempDate.substring(5, 7);
			String day =  tempDate.substring(8);
			birthdayPicker.initDateTimePicker(year, month , day);
		}else{
			String year =  tempDate.substring(0, 4);
			String month =  tempDate.substring(4, 6);
			String day =  tempDate.substring(6);
			birthdayPicker.initDateTimePicker(year, month , day);
		}
		Button btn1 = (Button) layout.findViewById(R.id.ok_bt);
		Button btn2 = (Button) layout.findViewById(R.id.cancel_bt);
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only OK copies the picker's date into DateChinaForm; the label shows it
				// reordered by converDateFormCNToEg.
				DateChinaForm = birthdayPicker.getTime();//得到年月日
				String age_date =converDateFormCNToEg(DateChinaForm);
				date_tv.setText(age_date);
				dialog.dismiss();
			}
		});
		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	// 身高选择
	@SuppressLint("InflateParams")
	private void heightChoiceDialog() {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_height_choice, null);
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.getWindow().setContentView(layout);
		dialog.setCanceledOnTouchOutside(true);
		WheelView obj = ((WheelView) layout.findViewById(R.id.dialog_height_choice_snp));
		heightPicker = new WheelHeightPicker(obj);
		// The wheel starts at the current cm value; OK parses the picker's string back to an int,
		// so it must hold digits only.
		String tempHeight = HighChinaForm + "";
		heightPicker.initDateTimePicker(tempHeight);
		Button btn1 = (Button) layout.findViewById(R.id.ok_bt);
		Button btn2 = (Button) layout.findViewById(R.id.cancel_bt);
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String heighttrString =  heightPicker.getValueString();
				HighChinaForm= Integer.parseInt(heighttrString);
				if(country.equalsIgnoreCase("us")){
					// US shows inches from ConvertUtils.cmToin while HighChinaForm stays in cm;
					// the bar is redrawn with the new height.
					height_tv.setText(ConvertUtils.cmToin(HighChinaForm) + getString(R.string.dialog_height_choice_cm));
				}else{
					height_tv.setText(HighChinaForm + getString(R.string.dialog_height_choice_cm));
				}
               //初始化BMIseekbar
                initBmi();
				dialog.dismiss();
			}
		});
		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	// 体重选择
	@SuppressLint("InflateParams")
	private void weightChoiceDialog() {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_weight_choice, null);
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.getWindow().setContentView(layout);
		dialog.setCanceledOnTouchOutside(true);
		WheelView obj = ((WheelView) layout.findViewById(R.id.dialog_date_choice_dp1));
		weightPicker = new WheelWeightPicker(obj);
		// The wheel starts at the current kg value; OK parses the picker's string, shows pounds in
		// the US locale or that string otherwise, and redraws the bar.
		String tempWeight=WeighChinaForm + "";
		weightPicker.initDateTimePicker(tempWeight);
		Button btn1 = (Button) layout.findViewById(R.id.ok_bt);
		Button btn2 = (Button) layout.findViewById(R.id.cancel_bt);
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String weightString =  weightPicker.getValueString();
				WeighChinaForm= Integer.parseInt(weightString);
				if(country.equalsIgnoreCase("us")){
					weight_tv.setText(ConvertUtils.kgToLb(WeighChinaForm) + getString(R.string.act_personal_info_kg));
				}else{
					weight_tv.setText(weightString + getString(R.string.act_personal_info_kg));
				}
				//初始化seekbar
				initBmi();
				dialog.dismiss();
			}
		});
		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	// 头像选择
	@SuppressLint("InflateParams")
	private void headImgDialog() {
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.act_select_head_img, null);
		if (dialog != null) {
			dialog.dismiss();
		}
		// This dialog stays open while the camera or gallery runs; onActivityResult dismisses it
		// after a successful crop.
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.getWindow().setContentView(layout);
		dialog.setCanceledOnTouchOutside(true);

		Button btn_take_photo = (Button) layout.findViewById(R.id.btn_take_photo);
		Button btn_pick_photo = (Button) layout.findViewById(R.id.btn_pick_photo);

		btn_take_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePicture();
			}
		});
		btn_pick_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openGallery();
			}
		});
	}

	// 性别选择
	@SuppressLint("InflateParams")
	private void sexChoiceDialog() {
		LinearLayout sex_choice_view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_sex_choice, null);
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.getWindow().setContentView(sex_choice_view);
		dialog.setCanceledOnTouchOutside(true);

		final TextView boy_tv = (TextView) sex_choice_view.findViewById(R.id.dialog_sex_choice_boy_tv);
		final TextView girl_tv = (TextView) sex_choice_view.findViewById(R.id.dialog_sex_choice_girl_tv);
		final TextView other_tv = (TextView) sex_choice_view
				.findViewById(R.id.dialog_sex_choice_other_tv);
		//基础判断
		if(sex_tv.getText().toString().equals(getString(R.string.act_personal_info_boy))){
			boy_tv.setTextColor(Color.parseColor("#005181"));
			girl_tv.setTextColor(getResources().getColor(R.color.main_text_color1));
			other_tv.setTextColor(getResources().getColor(R.color.main_text_color1));
			tempSex = 0; 
			choiceSexIsSign = 0;
		}else if(sex_tv.getText().toString().equals(getString(R.string.act_personal_info_girl))){
			boy_tv.setTextColor(getResources().getColor(R.color.main_text_color1));
			girl_tv.setTextColor(Color.parseColor("#005181"));
			other_tv.setTextColor(getResources().getColor(R.color.main_text_color1));
			tempSex = 1; 
             choiceSexIsSign = 1;
		}else{  //性别为其他时
			boy_tv.setTextColor(getResources().getColor(R.color.main_text_color1));
			girl_tv.setTextColor(getResources().getColor(R.color.main_text_color1));
			other_tv.setTextColor(Color.parseColor("#005181"));
			tempSex = 2; 
			 choiceSexIsSign = 2;
		}
		boy_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps on an option only recolor it and set choiceSexIsSign; nothing changes on
				// the main screen until OK is pressed.
				boy_tv.setTextColor(Color.parseColor("#005181"));
				girl_tv.setTextColor(getResources().getColor(R.color.main_text_color1));
				other_tv.setTextColor(getResources().getColor(R.color.main_text_color1));
				choiceSexIsSign = 0; 
			}
		});
		girl_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boy_tv.setTextColor(getResources().getColor(R.color.main_text_color1));
				girl_tv.setTextColor(Color.parseColor("#005181"));
				other_tv.setTextColor(getResources().getColor(R.color.main_text_color1));
				choiceSexIsSign = 1; 
			}
		});
		other_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boy_tv.setTextColor(getResources().getColor(R.color.main_text_color1));
				girl_tv.setTextColor(getResources().getColor(R.color.main_text_color1));
				other_tv.setTextColor(Color.parseColor("#005181"));
				choiceSexIsSign = 2; 
			}
		});

		Button btn1 = (Button) sex_choice_view.findViewById(R.id.ok_bt);
		Button btn2 = (Button) sex_choice_view.findViewById(R.id.cancel_bt);
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				flagSex = true;
				dialog.dismiss();
			}
		});
		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				// Dismissal covers OK, cancel and an outside touch: with flagSex set the choice is
				// applied to the label and icon, otherwise the selection reverts to tempSex.
				if (flagSex) { // 标示判断 -- 是否要改变主界面上的值为
					if(choiceSexIsSign == 0) {  
						sex_tv.setText(getString(R.string.act_personal_info_boy));
						sexImageView.setBackgroundResource(R.drawable.user_icon_man);
					}else if(choiceSexIsSign == 1) {
						sex_tv.setText(getString(R.string.act_personal_info_girl));
						sexImageView.setBackgroundResource(R.drawable.use_icon_woman);
					}else {
						sex_tv.setText(getString(R.string.act_personal_info_other));
						sexImageView.setBackgroundResource(R.drawable.use_icon_other);
					}
					flagSex = false;
				} else {
					choiceSexIsSign = tempSex;
				}
			}
		});
	}

	//从图库中选择头像
	private void openGallery() {
		// The picked image's Uri comes back in onActivityResult under REQUEST_CODE_GALLERY.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_CODE_GALLERY);
	}

	//拍照选择头像
	private void takePicture() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			// The camera writes into mFileTemp through a FileProvider Uri with the package name
			// plus ".file" as authority; if no camera app exists the exception is swallowed and
			// nothing happens.
			Uri uri = FileProvider.getUriForFile(mContext,mContext.getPackageName() + ".file", mFileTemp);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
		} catch (ActivityNotFoundException e) {
		}
	}

	//切图片跳转
	private void startCropImage() {
		// The crop screen reads mFileTemp's path and uses a 3:3 aspect, so the result is square.
		Intent intent = new Intent(this, CropImage.class);
		intent.putExtra(CropImage.IMAGE_PATH, mFileTemp.getPath());
		intent.putExtra("scale", true);
		intent.putExtra(CropImage.ASPECT_X, 3);
		intent.putExtra(CropImage.ASPECT_Y, 3);
		startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
	}

	/**
	 * Copies in 1024-byte chunks until read returns −1; it leaves both streams open, so the caller
	 * must close them.
	 */
	public static void copyStream(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	//startActivityForresult回传处理
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 0 is RESULT_CANCELED, so a cancelled camera, gallery or crop screen is
		// ignored.
		if(resultCode != 0) {
			switch (requestCode) {
				case REQUEST_CODE_GALLERY:
					try {
						// The picked image is copied into mFileTemp because the crop screen reads
						// only from that path. Both streams are closed first, whatever happens. Any
						// failure is swallowed, and cropping does not start.
						try (InputStream inputStream = getContentResolver().openInputStream(data.getData());
								FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp)) {
							copyStream(inputStream, fileOutputStream);
						}
						startCropImage();
					} catch (Exception e) {
					}
					break;
				case REQUEST_CODE_TAKE_PICTURE:
					// The camera already wrote to mFileTemp through EXTRA_OUTPUT, so cropping can
					// start straight away.
					startCropImage();
					break;
				case REQUEST_CODE_CROP_IMAGE:
					// A crop result with no path returns early; otherwise the round bitmap is
					// built from mFileTemp, not from the returned path.
					String path = data.getStringExtra(CropImage.IMAGE_PATH);
					if (path == null) {
						return;
					}
					Bitmap bitmap =  PictureCrop.toRoundBitmap(mFileTemp.getPath());
					// The flag is set even if the bitmap could not be made; the picture only
					// reaches storage when saveSetData runs later.
					BandApplication.isFromSelectHeadImgActivity = true;
					if(bitmap != null) {
						userInfo.setHeadImgBitmap(bitmap);
						head_iv.setImageBitmap(bitmap);
					}
					if (dialog != null) {
						dialog.dismiss();
					}
					break;
				default:
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	//隐藏虚拟键盘
	public void hideKeyboard(View v)
	{
		if (v == null)
		{
			// With no view passed it falls back to the focused view; when nothing has focus there
			// is no window token to use, so it returns.
			v = getCurrentFocus();
			if (v == null)
			{
				return;
			}

		}
		InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(v.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Reverses the three slash-separated parts, so "1988/01/31" becomes "31/01/1988"; it returns
	 * null when there is no slash or the parts are not exactly three.
	 */
	private String converDateFormCNToEg(String dateTime){
		String utcDtime = null;
		if(dateTime.contains("/")){
			String date[] = dateTime.split("/");
			if(date != null && date.length == 3){
				utcDtime = date[2] +"/"+ date[1] +"/"+date[0];
			}
		}
		return utcDtime;
	}

	/**
	 * Moves the last part to the front: "01/31/1988" becomes "1988/01/31"; it returns null under
	 * the same conditions as converDateFormCNToEg.
	 */
	private String converDateFormEgToCN(String dateTime){
		String utcDtime = null;
		if(dateTime.contains("/")){
			String date[] = dateTime.split("/");
			if(date != null && date.length == 3){
				utcDtime = date[2] +"/"+ date[0] +"/"+date[1];
			}
		}
		return utcDtime;
	}
	/**
	 * Builds a file Uri for "temp.jpg" in the root of external storage.
	 */
	class GetTempUri {
		public Uri getTempUri() {
			return Uri.fromFile(getTempFile());
		}
		private File getTempFile() {
			// Returns null when external storage is not mounted; a createNewFile failure is
			// swallowed, and mkdirs is then called on the same path if nothing exists there.
			if (isSDCARDMounted()) {
				File f = new File(Environment.getExternalStorageDirectory(),
						"temp.jpg");
				try {
					f.createNewFile();
				} catch (IOException e) {
				}
				if(!f.exists()){
					f.mkdirs();
				}
				return f;
			}
			return null;
		}
		private boolean isSDCARDMounted() {
			String status = Environment.getExternalStorageState();
			// Only MEDIA_MOUNTED counts, so read-only or missing storage gives false.
			if (status.equals(Environment.MEDIA_MOUNTED)) {
				return true;
			}
			return false;
		}
	}
}
