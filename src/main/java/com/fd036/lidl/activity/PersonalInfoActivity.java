/*
 * Edits the user's profile (name, gender, weight, height, birth date and a round head picture) and
 * saves it. Values come from the AW600Info singleton or, failing that, from UseInfoDB. They are
 * copied into a working record and a snapshot, and the working values live in DateChinaForm,
 * HighChinaForm and WeighChinaForm while dialogs change them. initBmi turns height and weight into
 * three weight thresholds and a position on a read-only seek bar. Leaving or saving compares the
 * screen against the snapshot through isUpdataCheck. The head picture goes through a storage
 * permission check, the camera or gallery, a copy into mFileTemp and CropImage before it is shown.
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
import android.view.KeyEvent;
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
import com.zenvaza.map.view.CustomDialog;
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

/**
 * 个人信息
 */
public class PersonalInfoActivity extends BaseActivity{
    private final String TAG = getClass().getName();
    private Context mContext;
    /**性别**/
    private int choiceSexIsSign = 0;//选择性别 标志  [0=男 ，1=女，2=其他]
    
    private ImageView head_iv;
    /**
     * Only ever recycled in onDestroy; a bitmap placed here is released when the screen is
     * destroyed.
     */
    private Bitmap headImgBitmapTemp = null;
    //创建一个文件
    private File mFileTemp;
    /**
     * One dialog slot shared by the date, height, weight, sex and head-picture dialogs: each
     * opener dismisses whatever is here before replacing it, so at most one of them is showing,
     * and their buttons dismiss the dialog held here when clicked.
     */
    private Dialog dialog = null;
    private EditText name_et;
    private TextView sex_tv;
    ImageView sexImageView;
    private TextView weight_tv;
    private TextView height_tv;
    private TextView date_tv;
    private TextView personal_weight1;
    private TextView personal_weight2;
    private TextView personal_weight3;
    private SeekBar personal_seekbar;
    private TextView personal_standard;//标准体重状态 
    private DecimalFormat decimalFormat;

    /**
     * Set in onCreate when the "from" extra equals "MainActivity"; a successful save then also
     * closes the screen.
     */
    boolean isFromMainactivity = false;
    boolean firstInit = true;

    /**
     * Gender index captured when the sex dialog opens, restored into choiceSexIsSign if the dialog
     * closes without OK.
     */
    private int tempSex = 0;
    /**
     * Set only by the sex dialog's OK button and cleared again by its dismiss listener, which uses
     * it to tell OK apart from cancel or an outside touch.
     */
    private boolean flagSex = false;//确认选择性别标志

    
    /**相册、拍照**/
    public static final int REQUEST_CODE_GALLERY      = 0x1;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult: gallery
     * pick, camera capture, then crop.
     */
    public static final int REQUEST_CODE_TAKE_PICTURE = 0x2;
    public static final int REQUEST_CODE_CROP_IMAGE   = 0x3;
    /**
     * Name of the single working image file in the app's private files directory; camera output,
     * the gallery copy and the crop result all pass through it.
     */
    public static final String TEMP_PHOTO_FILE_NAME   = "temp_photo.jpg";
    public static final int REQ_CODE_CAMERA           = 3;
    public static final int REQ_CODE_CROP             = 5;
    public static final String USER_IMAGE = "data";
    /**
     * Marks that a new head picture was cropped since the last save; isUpdataCheck counts it as a
     * change even when every text field matches.
     */
    private boolean isUpdataHeadimg = false;
    
    /**
     * Stays null until the service binds, so saveSetData checks it before asking for the
     * connection state.
     */
    BandService.BandServiceBinder bandServiceBinder;
    /**birthday**/
    private WheelBirthdayPicker birthdayPicker;
    /**height**/
    private WheelHeightPicker heightPicker;
    private WheelWeightPicker weightPicker;
    /**保存本地**/
    String DateChinaForm = "1988/01/01";
    /**
     * Working values edited by the dialogs: birth date as year/month/day with slashes, height in
     * centimetres and weight in kilograms; the US display converts only when showing, so these
     * stay metric.
     */
    int  HighChinaForm = 170;
    int  WeighChinaForm = 70;

    /**
     * The record saveSetData fills in and writes; it may be a copy from AW600Info or the object
     * the database returned.
     */
    private UseInfoData userInfo;
    /**
     * Copy of the values as last loaded or saved; isUpdataCheck compares the screen against it,
     * and a null snapshot counts as changed.
     */
    UseInfoData sourceUseInfoData;
    /**
     * Country code of the default locale; "us" in any letter case switches the display to pounds
     * and inches.
     */
    private String country;
    /**
     * Views are looked up before initSetData runs because initViewData writes into them, possibly
     * from the database callback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_personal_info);
        // The extras bundle is null when the screen is opened without extras, hence the check.
        Bundle bundle = getIntent().getExtras();
        if (bundle!=null){
            if ("MainActivity".equals(bundle.getString("from"))){
                isFromMainactivity = true;
            }
        }
        mContext = this;
        // US symbols keep the decimal point as a dot whatever the device language, so 53.465 shows
        // as 53.5.
        decimalFormat = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
        country = Locale.getDefault().getCountry();
        initDrawerView();
        initSetData();
        // mFileTemp is set after initSetData, so nothing in the loading path may depend on it.
        mFileTemp = new File(getFilesDir() + File.separator + TEMP_PHOTO_FILE_NAME);
    }

    @Override
    public void onServiceBindSuccess(ComponentName name, IBinder service) {
        super.onServiceBindSuccess(name, service);
        // The binder is cast to the band service's own binder type; saveSetData uses it to read
        // the connection state.
        bandServiceBinder = (BandService.BandServiceBinder) service;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the birth date each time the screen returns, so it always matches DateChinaForm
        // in day/month/year order.
        if (date_tv != null){
            String newStr = converDateFormCNToEg(DateChinaForm);
            date_tv.setText(newStr);
        }
    }

    /**
     * Binds every view and caps the name field; the pickers' values come later from initSetData.
     */
    private void initDrawerView(){
        personal_standard = (TextView) findViewById(R.id.personal_weight_standard);
        personal_weight1 = (TextView) findViewById(R.id.personal_weight1);
        personal_weight2 = (TextView) findViewById(R.id.personal_weight2);
        personal_weight3 = (TextView) findViewById(R.id.personal_weight3);
        personal_seekbar = (SeekBar) findViewById(R.id.personal_seekbar);
        // The seek bar is only an indicator driven by initBmi, so touch input is turned off.
        personal_seekbar.setEnabled(false);
        sexImageView = (ImageView) findViewById( R.id.act_personal_info_sex_ib );
        head_iv = (ImageView) findViewById( R.id.act_personal_info_head_iv );
        name_et = (EditText) findViewById( R.id.act_personal_info_name_et );
        sex_tv = (TextView) findViewById( R.id.act_personal_info_sex_tv );
        weight_tv = (TextView) findViewById( R.id.act_personal_info_weight_tv );
        height_tv = (TextView) findViewById( R.id.act_personal_info_height_tv );
        date_tv = (TextView) findViewById( R.id.act_personal_info_date_tv );

        // At this point the field holds only the layout's text; the cursor is moved to its end if
        // there is any.
        String nameString = name_et.getText().toString().trim();
        if (nameString != null && !"".equals(nameString)) {
            name_et.setSelection(nameString.length());
        }

        name_et.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Longer input is cut back to 15 characters with the cursor at the end. The
                // setText call re-enters this method, but the length is then 15, so it returns at
                // once and does not loop.
                if (s == null || s.toString().length() <= 15) {
                    return;
                }
                name_et.setText(s.toString().subSequence(0, 15));
                name_et.setSelection(15);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }
        });
    }
    /**
     * Copies name, gender, weight, height, birth date and head picture into a new record, so edits
     * to one copy leave the other's fields unchanged; age is not copied, and null input gives
     * null.
     */
    private UseInfoData cloneUserData(UseInfoData info) {
        if (info == null) {
            return null;
        }
        UseInfoData infoData = new UseInfoData();
        infoData.setUserName(info.getUserName());
        infoData.setGender(info.getGender());
        infoData.setWeight(info.getWeight());
        infoData.setHeight(info.getHeight());
        infoData.setUserAgeDate(info.getUserAgeDate());
        infoData.setHeadImgBitmap(info.getHeadImgBitmap());

        return infoData;
    }

    private void initSetData(){
        // The in-memory record takes priority; the database is queried only when the singleton has
        // none.
        UseInfoData info = AW600Info.getInstance().getUserInfoData();
        if (info != null){
            // Two separate copies: the snapshot for change detection and the working record that
            // the screen edits.
            sourceUseInfoData = cloneUserData(info);
            userInfo = cloneUserData(info);
            initViewData(userInfo);
            return;
        }


        // The query answers through a callback, so the views are filled only once the result
        // arrives.
        UseInfoDB.getInstance(mContext).quert(new DBListener<UseInfoData>() {
            @Override
            public void restult(UseInfoData info) {
                // With no stored record the snapshot stays null, so isUpdataCheck reports a change
                // until the first save.
                sourceUseInfoData = cloneUserData(info);
                PersonalInfoActivity.this.userInfo = info;
                // No record yet: defaults are 70 kg, 170 cm, birth date 1988/01/01, gender 0 and
                // whatever name the field holds, and the working values are reset to match.
                if (info == null) {
                    PersonalInfoActivity.this.userInfo = new UseInfoData();
                    PersonalInfoActivity.this.userInfo.setUserName(name_et.getText().toString());
                    PersonalInfoActivity.this.userInfo.setGender((byte)0);
                    WeighChinaForm = 70;
                    PersonalInfoActivity.this.userInfo.setWeight(70);
                    HighChinaForm= 170;
                    PersonalInfoActivity.this.userInfo.setHeight((byte)170);
                    DateChinaForm = "1988/01/01";
                    PersonalInfoActivity.this.userInfo.setUserAgeDate("1988/01/01" + "");
                    // The defaults are written back at once; the write result is not used.
                    UseInfoDB.getInstance(mContext).udapterData(PersonalInfoActivity.this.userInfo, new DBListener<Long>() {
                        @Override
                        public void restult(Long aLong) {

                        }
                    });
                }
                // Runs for both the stored record and the new defaults, so the screen is always
                // filled once the query returns.
                initViewData(PersonalInfoActivity.this.userInfo);
            }
        });
    }
    /**启动后 反显已存数据**/
    private void initViewData(UseInfoData userDB){
        // Pushes a record into the views and working values; a weight or height of zero, or a null
        // date, leaves that view and working value unchanged.
        if (userDB == null){
            return;
        }
        if (userDB.getUserName() != null) {
            name_et.setText(userDB.getUserName() + "");
            String nameString = userDB.getUserName();
            // Any exception from moving the cursor is swallowed, so a bad selection cannot stop
            // the rest of the fill.
            if (nameString != null && !"".equals(userDB.getUserName().toString())) {
                try {
                    name_et.setSelection(userDB.getUserName().length());
                }catch (Exception e){
                    //ignore
                }
            }
        }
        if (userDB.getHeadImgBitmap() != null) {//个人图像
            head_iv.setImageBitmap(userDB.getHeadImgBitmap());
        }
        // Gender 0 shows the man label and icon, 1 the woman ones, and any other value the "other"
        // ones.
        if (userDB.getGender() == 0) {//性别
            sex_tv.setText(R.string.dialog_sex_choice_boy);
            sexImageView.setBackgroundResource(R.drawable.user_icon_man);
        }else if (userDB.getGender() == 1){
            sex_tv.setText(R.string.dialog_sex_choice_girl);
            sexImageView.setBackgroundResource(R.drawable.use_icon_woman);
        }else{
            sex_tv.setText(R.string.dialog_sex_choice_other);
            sexImageView.setBackgroundResource(R.drawable.use_icon_other);
        }
        // The weight is kept in kilograms; for a US locale only the shown text is converted with
        // kgToLb.
        if (userDB.getWeight()!= 0) {//体重
            WeighChinaForm = userDB.getWeight();
            if (country.equalsIgnoreCase("us")) {
                weight_tv.setText(ConvertUtils.kgToLb(WeighChinaForm) + getString(R.string.act_personal_info_kg));
            }else {
                weight_tv.setText( WeighChinaForm + getString(R.string.act_personal_info_kg) );
            }
        }
        if (userDB.getHeight()!= 0) {//身高
            // Height is stored as a byte, so it is turned into text by CommonUtils.getByteString
            // and parsed back to an int; as a signed Java byte, 170 would read as -86.
            HighChinaForm = Integer.parseInt( CommonUtils.getByteString(userDB.getHeight()) );
            String strHeight = "";
            if (country.equalsIgnoreCase("us")) {
                strHeight = ConvertUtils.cmToin(HighChinaForm) + "";
            }else {
                strHeight = HighChinaForm + "";
            }
            height_tv.setText(strHeight + getString(R.string.dialog_height_choice_cm));
            // The weight scale is redrawn only when a height is present, because the thresholds
            // depend on it.
            initBmi();
        }
        if (userDB.getUserAgeDate() != null) {//出生日期
            DateChinaForm = userDB.getUserAgeDate()+"";
            String newStr = converDateFormCNToEg(DateChinaForm);
            date_tv.setText(newStr);
            
        }
    }

    
    /**根据身高计算标准体重区间，并设置体重状态和进度条**/
    private void initBmi( ){
        // Thresholds are 18.5, 24 and 28 times the squared height in metres. At 170 cm the square
        // is 2.89, giving 53.465, 69.36 and 80.92 kg. Each band takes a quarter (25) of the bar,
        // and the last band starts at 76.
        int height = HighChinaForm;
        double minBmi = 18.5;
        double maxBmi = 24;
        int progress = WeighChinaForm;
        int curweight = progress;
        double heightM = height * 0.01;// 转成米
        double standWeight1 = minBmi * (heightM * heightM);
        double standWeight2 = maxBmi * (heightM * heightM);
        double standWeight3 = 28 *  (heightM * heightM);
        // Thin band: the bar runs from 0 to 25 in proportion to weight over the first threshold;
        // 50 kg at 170 cm gives 5000 / 53.465 / 4 = 23.38, so the bar reads 23.
        if (curweight < standWeight1) {
            personal_standard.setText(getString(R.string.act_personal_info_thin));
            progress = (int) (progress * 100/standWeight1/4);
        } else if (curweight < standWeight2) {
            personal_standard.setText(getString(R.string.act_personal_info_standard));
            // Standard band: the position between the first and second thresholds maps onto 25 to
            // 50; 60 kg at 170 cm gives 6.535 * 100 / 15.895 / 4 + 25 = 35.28, so the bar reads
            // 35.
            progress = (int) ((curweight -  standWeight1) * 100/ (standWeight2 - standWeight1)/4 + 100/4);
        } else if (curweight < standWeight3){
            personal_standard.setText(getString(R.string.act_personal_info_fat));
            // Heavy band: maps onto 50 to 75; 70 kg at 170 cm gives 0.64 * 100 / 11.56 / 4 + 50 =
            // 51.38, so the bar reads 51. Note that 100/4 is integer division and equals 25.
            progress = (int) ((curweight - standWeight2) * 100/ (standWeight3 - standWeight2)/4 + 100/4 + 100/4);
        } else {
            personal_standard.setText(getString(R.string.act_personal_info_fatter));
            // The cast applies to the difference before the integer division, so each full 5 kg
            // above the third threshold adds one step from 76. For example, 100 kg at 170 cm gives
            // (int) 19.08 = 19, then 19 / 5 = 3, so progress is 79. 22 or more steps pin it at
            // 97.
            progress = (int) (curweight - standWeight3) / 5;
            if (progress >= 22) {//刻度上限为97
                progress = 97;
            } else {
                progress += 76;
            }
        }
        // One progress value is set per call, so the bar always reflects the latest height and
        // weight picked.
        personal_seekbar.setProgress(progress);
        // For a US locale the thresholds are cut to whole kilograms before kgToLb; elsewhere they
        // show one decimal place through decimalFormat.
        if (country.equalsIgnoreCase("us")) {
            personal_weight1.setText(ConvertUtils.kgToLb((int)standWeight1)+getString(R.string.dialog_weight_choice_kg));
            personal_weight2.setText(ConvertUtils.kgToLb((int)standWeight2)+getString(R.string.dialog_weight_choice_kg));
            personal_weight3.setText(ConvertUtils.kgToLb((int)standWeight3)+getString(R.string.dialog_weight_choice_kg));
        }else {
            personal_weight1.setText( decimalFormat.format(standWeight1) + getString(R.string.dialog_weight_choice_kg));
            personal_weight2.setText( decimalFormat.format(standWeight2) + getString(R.string.dialog_weight_choice_kg));
            personal_weight3.setText( decimalFormat.format(standWeight3) + getString(R.string.dialog_weight_choice_kg));
        }
    }
    
    /**
     * Copies the on-screen values into userInfo, pushes them to a connected AW600 band, updates
     * the in-memory singleton and writes to the database. Returns false only for an empty name;
     * true means the write was started, not that it finished.
     */
    private boolean saveSetData(){
        String nameString = name_et.getText().toString().trim();
        // The name is trimmed only for this check, so "  " is refused, while an accepted name is
        // stored untrimmed.
        if (nameString == null || nameString.equals("")){
            CustomeToast.createToastConfig().showToast(mContext, getString(R.string.act_personal_info_is_null));
            return false;
        }
        // The name is also stored in shared preferences under the user id, or under "tempuserid"
        // when no id is saved.
        String useridString= SharedPreferencesUtils.getSharedStringData(mContext, SharedPreferencesUtils.USERID);
        if (useridString == null || "".equals(useridString)){
            useridString = "tempuserid";
        }
        SharedPreferencesUtils.setSharedStringData(mContext, useridString, name_et.getText().toString());
        userInfo.setUserName(name_et.getText().toString());
        // Gender comes back from the label text: the boy string gives 0, the girl string gives 1,
        // and anything else stays 2.
        int sex = 2;
        if (sex_tv.getText().toString().equals(getString(R.string.act_personal_info_boy))) {
            sex = 0;
        }else if (sex_tv.getText().toString().equals(getString(R.string.act_personal_info_girl))){
            sex = 1;
        }
        userInfo.setGender((byte)sex);
        int weight = WeighChinaForm;
        userInfo.setWeight(weight);
        int height = HighChinaForm;
        // Height is narrowed to a byte for storage, the counterpart of the getByteString parse in
        // initViewData.
        userInfo.setHeight((byte)height);
        String dateString = DateChinaForm;
        userInfo.setUserAgeDate(dateString+"");
        // Age is derived from the birth date string each time rather than kept in a field.
        int age = ConvertUtils.birthdayToage(dateString);
        // Masking with 0xff keeps the low eight bits before the byte cast; an age of 36 stays 36.
        userInfo.setAge((byte) (age & 0xff));
        // The band gets the values only when the service is bound, connected and the device id is
        // AW600. Its gender byte is 0 for female and 1 for every other choice, the reverse of the
        // stored 0 for male.
        if (bandServiceBinder != null && bandServiceBinder.getConnectionState() == XwConnection.STATE_CONNECTED
                && XUserManager.getInstance().getDeviceId() == XUserManager.AW600){
            //发送个人身份数
            AW600Command.sendPernalInfoMessage((byte)height, (byte) weight, (byte) age, sex==1?(byte)0:(byte)1);
        }

        // The singleton gets the same object, so later screens that read it see the values without
        // a database round trip.
        if (AW600Info.getInstance() != null){
            AW600Info.getInstance().setUserInfoData(userInfo);
        }

        // The write completes asynchronously; everything that depends on success is done in the
        // callback.
        UseInfoDB.getInstance(mContext).udapterData(userInfo, new DBListener<Long>() {
            @Override
            public void restult(Long aLong) {
                CustomeToast.createToastConfig().showToast(mContext, getString(R.string.act_personal_save_info));
                // Refreshing the snapshot and clearing the picture flag makes isUpdataCheck return
                // false, so leaving no longer prompts.
                sourceUseInfoData = cloneUserData(userInfo);
                isUpdataHeadimg = false;
                if (isFromMainactivity){
                    finish();
                }
            }
        });
        // The result is ignored by onViewClick; the database write may still be pending.
        return  true;
    }

    /**
     * Lists the permissions not yet granted and requests just those with code 1; when all are
     * already granted the head-picture dialog opens directly.
     */
    private void requestPermission(String[] permissions){
        List<String> needRequestPermissionLists=new ArrayList<>();
        for(int i=0;i<permissions.length;i++){
            if(ContextCompat.checkSelfPermission(this,permissions[i])!=PackageManager.PERMISSION_GRANTED){
                needRequestPermissionLists.add(permissions[i]);
            }
        }
        // Request code 1 is the one onRequestPermissionsResult handles.
        if(!needRequestPermissionLists.isEmpty()){
            ActivityCompat.requestPermissions(this,needRequestPermissionLists.toArray(new String[needRequestPermissionLists.size()]),1);
        }else{
            headImgDialog();
        }
    }

    /**
     * 存储权限申请结果：全部授予后弹出头像选择框，否则跳转到应用设置页
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Handles code 1 only. The first denied entry ends the loop, and the dialog opens only
        // when every result is granted. An empty result array does nothing.
        switch (requestCode){
            case 1:
                if(grantResults!=null&&grantResults.length>0){
                    for(int i=0;i<grantResults.length;i++){
                        if(grantResults[i]!=PackageManager.PERMISSION_GRANTED){
                            // When the system would still show a rationale for both storage
                            // permissions, nothing happens and the user can tap again. Otherwise,
                            // for example after "don't ask again", the app's settings page is
                            // opened.
                            if(ActivityCompat.shouldShowRequestPermissionRationale(PersonalInfoActivity.this,Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    &&ActivityCompat.shouldShowRequestPermissionRationale(PersonalInfoActivity.this,Manifest.permission.READ_EXTERNAL_STORAGE)){

                            }else {
                                Intent intent =new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package",getPackageName(),null));
                                startActivityForResult(intent,1);
                            }
                            // Returning here skips the call to super for a denial.
                            return;

                        }
                    }
                    // Reached only when no result was a denial.
                    headImgDialog();
                }
                break;
            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Single click handler for the screen's buttons; the keyboard is hidden first so dialogs do
     * not open over it.
     */
    public void onViewClick(View view ){
        //隐藏输入键盘
        hideKeyboard(view);
        switch (view.getId()) {
            case R.id.act_personal_info_back_ib :
                // Back asks for confirmation only when isUpdataCheck finds a change; otherwise the
                // screen closes.
                if(isUpdataCheck(sourceUseInfoData)){
                    openUpdataCheckDialog();
                }else{
                    finish();
                }
                break;
            case R.id.act_personal_info_head_iv :
                if(!CommonUtils.isFastDoubleClick()){
                    // A fast second tap is ignored so the permission request and dialog are not
                    // opened twice.
                    requestPermission(PERMISSION);
                }
                break;
            case R.id.act_personal_info_name_lay :
                String nameString = name_et.getText().toString();
                if (nameString != null && !"".equals(nameString)) {
                    name_et.setSelection(nameString.length());
                } else {
                    // An empty field gets a single space so there is a position after it for the
                    // cursor.
                    name_et.setText(" ");
                    nameString = name_et.getText().toString();
                    name_et.setSelection(nameString.length());
                }
                name_et.setFocusable(true);
                InputMethodManager mImmInput = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);//显示键盘
                // toggleSoftInput flips the keyboard state, showing it here since it was just
                // hidden above.
                mImmInput.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            case R.id.act_personal_info_sex_ib :
            case R.id.act_personal_info_sex_tv :
                if (!CommonUtils.isFastDoubleClick()) {
                    sexChoiceDialog();
                }
                break;
            case R.id.act_personal_info_weight_ib:
            case R.id.act_personal_info_weight_tv:
                if (!CommonUtils.isFastDoubleClick()) {
                    weightChoiceDialog();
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
            case R.id.act_personal_info_save_ib :
                // With no change, save simply closes the screen instead of writing.
                if(isUpdataCheck(sourceUseInfoData)){
                    saveSetData();
                }else{
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns true when the screen differs from the given record or a new picture was cropped, and
     * false only when name, gender, weight, height and date all match and no picture changed. A
     * null record counts as changed.
     */
    private boolean isUpdataCheck(UseInfoData useInfoDBData){
        if(useInfoDBData==null){
            return true;
        }
        String name=name_et.getText().toString();
        String dbName=useInfoDBData.getUserName();
        // The name is compared exactly, so an added trailing space counts as a change.
        if(name!=null&&!name.equals(dbName))
            return true;

        String sex=sex_tv.getText().toString();
        byte dBSex=useInfoDBData.getGender();
        // Gender is read back from the label: the girl string gives 1, the other string gives 2,
        // and any other text gives 0.
        int nowSex=0;
        if(getString(R.string.act_personal_info_girl).equals(sex)){
            nowSex=1;
        }else if(getString(R.string.act_personal_info_other).equals(sex)){
            nowSex=2;
        }
        if(nowSex!=dBSex)
            return true;

        int weight=WeighChinaForm;
        int weightDB=useInfoDBData.getWeight();
        if(weight!=weightDB)
            return true;

        int height=HighChinaForm;
        // The stored byte height goes through getByteString like initViewData, so both sides
        // compare in centimetres.
        int heightDB=Integer.parseInt(CommonUtils.getByteString(useInfoDBData.getHeight()));
        if(height!=heightDB)
            return true;

        String date=DateChinaForm;
        String dateDB=useInfoDBData.getUserAgeDate();
        if(!date.equals(dateDB)){
            return true;
        }else{
            // The picture flag is checked only after every field has matched.
            if(isUpdataHeadimg)
                return true;
        }
        return false;
    }
    
    /**
     * Confirmation shown on leaving with unsaved changes: cancel just closes the prompt, while the
     * give-up button closes it and finishes the screen without saving.
     */
    private void openUpdataCheckDialog(){
        CustomDialog.Builder builder = new CustomDialog.Builder(PersonalInfoActivity.this);
        TextView title=new TextView(this);
        title.setText(getString(R.string.act_personal_info_prompt));
        title.setTextColor(Color.BLACK);
        int dp20 = ConvertUtils.dip2px(this, 20);
        title.setPadding(dp20,dp20,dp20,dp20);
        title.setTextSize(15);
        builder.setContentView(title);
        builder.setNegativeButton(getString(R.string.act_personal_info_prompt_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton(getString(R.string.act_personal_info_prompt_giveup),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
        CustomDialog promptDialog=builder.create(false);
        promptDialog.show();
    }

    /**选择出生日期 **/
    @SuppressLint("InflateParams")
    @SuppressWarnings("deprecation")
    private void dateChoiceDialog() {
        // Opens the year/month/day wheels preset from DateChinaForm; OK writes the picked date
        // back and shows it in day/month/year order, while cancel or an outside touch leave it
        // unchanged.
        final LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_date_choice_text, null);
        // Whatever dialog sits in the shared slot is closed before a new one takes its place.
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.getWindow().setContentView(layout);
        dialog.setCanceledOnTouchOutside(true);
        WheelView mWvYear=(WheelView) layout.findViewById(R.id.dialog_date_choice_dp1);
        WheelView mWvMonth=(WheelView) layout.findViewById(R.id.dialog_date_choice_dp2);
        WheelView mWvDay=(WheelView) layout.findViewById(R.id.dialog_date_choice_dp3);
        birthdayPicker = new WheelBirthdayPicker( mWvYear,mWvMonth,mWvDay );
        String dateString = DateChinaForm;
        // Strings longer than 10 characters take fixed slices for year, month and day and ignore
        // the rest; exactly 10, like 1988/01/01, splits around the slashes; anything else is read
        // as digits only, like 19880101. That last branch needs at least six characters or
        // substring throws.
        if (dateString.length() > 10) {
            birthdayPicker.initDateTimePicker(dateString.substring(0, 4),
                    dateString.substring(5, 7), dateString.substring(8, 10));
        }else if (dateString.length() == 10) {
            birthdayPicker.initDateTimePicker(dateString.substring(0, 4),
                    dateString.substring(5, 7), dateString.substring(8));
        }else {
            birthdayPicker.initDateTimePicker(dateString.substring(0, 4),
                    dateString.substring(4, 6), dateString.substring(6));
        }

        Button ok_bt = (Button) layout.findViewById(R.id.ok_bt);
        ok_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker's text becomes the new working date; it is saved only by a later
                // saveSetData.
                DateChinaForm = birthdayPicker.getTime();
                String newStr = converDateFormCNToEg(DateChinaForm);
                date_tv.setText(newStr);
                dialog.dismiss();
            }
        });
        Button cancel_bt = (Button) layout.findViewById(R.id.cancel_bt);
        cancel_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
    /**选择身高**/
    @SuppressLint("InflateParams")
    @SuppressWarnings("deprecation")
    private void heightChoiceDialog() {
        // Height wheel preset from HighChinaForm in centimetres; OK parses the wheel text and
        // redraws the weight scale.
        final LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_height_choice, null);
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.getWindow().setContentView(layout);
        dialog.setCanceledOnTouchOutside(true);
        WheelView mWvYear=(WheelView) layout.findViewById(R.id.dialog_height_choice_snp);
        heightPicker = new WheelHeightPicker(mWvYear);

        // The wheel is preset from the current centimetre value passed as text.
        String dateString = HighChinaForm + "";
        heightPicker.initDateTimePicker( dateString );
        Button ok_bt = (Button) layout.findViewById(R.id.ok_bt);
        ok_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String heightString = heightPicker.getValueString();
                // parseInt throws NumberFormatException unless the wheel returns plain digits.
                HighChinaForm = Integer.parseInt( heightString );
                if (country.equalsIgnoreCase("us")) {
                    height_tv.setText(ConvertUtils.cmToin(HighChinaForm) + getString(R.string.dialog_height_choice_cm));
                } else {
                    height_tv.setText(HighChinaForm + getString(R.string.dialog_height_choice_cm));
                }
                initBmi();
                dialog.dismiss();
            }
        });
        Button cancel_bt = (Button) layout.findViewById(R.id.cancel_bt);
        cancel_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
    
    /**选择体重**/
    @SuppressLint("InflateParams")
    @SuppressWarnings("deprecation")
    private void weightChoiceDialog() {
        // Weight wheel preset from WeighChinaForm in kilograms; OK updates the value, the label
        // and the weight scale.
        final LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_weight_choice, null);
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.getWindow().setContentView(layout);
        dialog.setCanceledOnTouchOutside(true);
        WheelView mWvYear=(WheelView) layout.findViewById(R.id.dialog_date_choice_dp1);
        weightPicker = new WheelWeightPicker(mWvYear);

        String dateString = WeighChinaForm + "";
        weightPicker.initDateTimePicker( dateString );
        
        Button ok_bt = (Button) layout.findViewById(R.id.ok_bt);
        ok_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String weightString  = weightPicker.getValueString();
                // The parsed value drives initBmi; the label outside the US uses the wheel text as
                // it is.
                WeighChinaForm = Integer.parseInt( weightString );
                if (country.equalsIgnoreCase("us")) {
                    weight_tv.setText(ConvertUtils.kgToLb(WeighChinaForm) + getString(R.string.act_personal_info_kg));
                }else {

                    // The wheel text is shown as it is rather than the parsed number.
                    weight_tv.setText(weightString + getString(R.string.act_personal_info_kg));
                }
                initBmi();
                dialog.dismiss();
            }
        });
        Button cancel_bt = (Button) layout.findViewById(R.id.cancel_bt);
        cancel_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    // 选择头像的弹出框
    @SuppressLint("InflateParams")
    @SuppressWarnings("deprecation")
    private void headImgDialog() {
        // Offers camera or gallery; the dialog stays open until onActivityResult finishes the crop
        // step and dismisses it.
        final RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.act_select_head_img, null);
        if (dialog != null) {
            dialog.dismiss();
        }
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

    /**
     * Storage permissions checked by requestPermission before the head-picture dialog opens.
     */
    private final String[] PERMISSION = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };

    // 选择性别的弹出框
    @SuppressLint("InflateParams")
    @SuppressWarnings("deprecation")
    private void sexChoiceDialog() {
        // The user's taps only move choiceSexIsSign and the highlight; the label changes in the
        // dismiss listener, and only after OK.
        final LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_sex_choice, null);
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.getWindow().setContentView(layout);
        dialog.setCanceledOnTouchOutside(true);
        final TextView boy_tv = (TextView) layout.findViewById(R.id.dialog_sex_choice_boy_tv);
        final TextView girl_tv = (TextView) layout.findViewById(R.id.dialog_sex_choice_girl_tv);
        final TextView other_tv = (TextView) layout.findViewById(R.id.dialog_sex_choice_other_tv);
        // The current label decides the initial highlight and both the saved and working index;
        // text that is neither boy nor girl counts as other.
        if (sex_tv.getText().toString().equals(getString(R.string.act_personal_info_boy))) {
            boy_tv.setTextColor(Color.parseColor("#005181"));
            girl_tv.setTextColor(getResources().getColor(R.color.main_text_color1));
            other_tv.setTextColor(getResources().getColor(R.color.main_text_color1));
            // tempSex keeps the starting choice so cancel can restore it.
            tempSex = 0;
            choiceSexIsSign = 0;
        }else if (sex_tv.getText().toString().equals(getString(R.string.act_personal_info_girl))) {
            boy_tv.setTextColor(getResources().getColor(R.color.main_text_color1));
            girl_tv.setTextColor(Color.parseColor("#005181"));
            other_tv.setTextColor(getResources().getColor(R.color.main_text_color1));
            tempSex = 1;
            choiceSexIsSign = 1;
        }else{
            boy_tv.setTextColor(getResources().getColor(R.color.main_text_color1));
            girl_tv.setTextColor(getResources().getColor(R.color.main_text_color1));
            other_tv.setTextColor(Color.parseColor("#005181"));
            tempSex = 2;
            choiceSexIsSign = 2;
        }
        // Each option highlights itself, resets the other two and records its index: 0, 1 or 2.
        boy_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boy_tv.setTextColor( Color.parseColor("#005181"));
                girl_tv.setTextColor( getResources().getColor(R.color.main_text_color1));
                other_tv.setTextColor(getResources().getColor(R.color.main_text_color1));
                choiceSexIsSign = 0;
            }
        });
        girl_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boy_tv.setTextColor(getResources().getColor(R.color.main_text_color1));
                girl_tv.setTextColor( Color.parseColor("#005181"));
                other_tv.setTextColor(getResources().getColor(R.color.main_text_color1));
                choiceSexIsSign = 1;
            }
        });
        other_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boy_tv.setTextColor(getResources().getColor(R.color.main_text_color1));
                girl_tv.setTextColor(getResources().getColor(R.color.main_text_color1));
                other_tv.setTextColor( Color.parseColor("#005181"));
                choiceSexIsSign = 2;
            }
        });

        Button ok_bt = (Button) layout.findViewById(R.id.ok_bt);
        ok_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before dismissing because the dismiss listener reads it.
                flagSex = true;
                dialog.dismiss();
            }
        });
        Button cancel_bt = (Button) layout.findViewById(R.id.cancel_bt);
        cancel_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Runs for OK, cancel and outside touches alike; flagSex tells them apart, and it is
        // cleared after use so the next opening starts fresh.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (flagSex) {
                    if (choiceSexIsSign == 0) {
                        sex_tv.setText(getString(R.string.act_personal_info_boy));
                        sexImageView.setBackgroundResource(R.drawable.user_icon_man);
                    }else if (choiceSexIsSign == 1) {
                        sex_tv.setText(getString(R.string.act_personal_info_girl));
                        sexImageView.setBackgroundResource(R.drawable.use_icon_woman);
                    }else{
                        sex_tv.setText(getString(R.string.act_personal_info_other));
                        sexImageView.setBackgroundResource(R.drawable.use_icon_other);
                    }
                    flagSex = false;
                } else {
                    // Without OK the working index goes back to the value captured when the dialog
                    // opened.
                    choiceSexIsSign = tempSex;
                }
            }
        });
    }


    /**
     * The picked image comes back as a content URI and is copied into mFileTemp in
     * onActivityResult.
     */
    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_GALLERY);
    }

    /**
     * The camera writes straight into mFileTemp through a content URI, so the result handler can
     * crop that file without reading data from the intent.
     */
    private void takePicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            // The authority is the package name plus ".file"; FileProvider resolves it against the
            // app's declared provider. Read access to the URI is granted to the camera app.
            Uri photoURI = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".file",
                    mFileTemp);

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
        }catch (ActivityNotFoundException e){

        }

    }

    /**
     * Always crops mFileTemp, whether the image came from the camera or the gallery copy.
     */
    private void startCropImage() {
        Intent intent = new Intent(this, CropImage.class);
        intent.putExtra(CropImage.IMAGE_PATH, mFileTemp.getPath());
        intent.putExtra("scale", true);

        // Equal X and Y aspect values give a square crop.
        intent.putExtra(CropImage.ASPECT_X, 3);
        intent.putExtra(CropImage.ASPECT_Y, 3);

        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. It does not close either stream; the
     * caller owns them.
     */
    public static void copyStream(InputStream input, OutputStream output)
            throws IOException {

        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is intercepted, not repeats from a held key.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if(isUpdataCheck(sourceUseInfoData)){
                openUpdataCheckDialog();
                // The key is not passed to super, so the default back handling does not run while
                // the prompt is shown.
                return false;
            }else{
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Releases the bitmap's pixel memory before the activity goes away and drops the
        // reference.
        if (headImgBitmapTemp != null){
            headImgBitmapTemp.recycle();
            headImgBitmapTemp = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent imageReturnedIntent) {
        // A result code of 0 is RESULT_CANCELED, so a cancelled camera, gallery or crop passes
        // straight to super.
        if (resultCode == 0) {
            super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_GALLERY :
                try {

                    // The picked image is copied into mFileTemp so the crop screen gets a file
                    // path. Both streams are closed first, whatever happens. Any failure is
                    // ignored and cropping does not start.
                    try (InputStream inputStream = getContentResolver()
                            .openInputStream(imageReturnedIntent.getData());
                         FileOutputStream fileOutputStream = new FileOutputStream(
                            mFileTemp)) {
                        copyStream(inputStream, fileOutputStream);
                    }

                    startCropImage();

                } catch (Exception e) {

                }

                break;
            case REQUEST_CODE_TAKE_PICTURE :

                // The camera already wrote into mFileTemp, so cropping can start at once.
                startCropImage();
                break;
            case REQUEST_CODE_CROP_IMAGE :
                String path = imageReturnedIntent.getStringExtra(CropImage.IMAGE_PATH);
                // A missing path means no crop result; the method returns here without calling
                // super.
                if (path == null) {

                    return;
                }
                // The round bitmap is built from mFileTemp, where the crop was done, not from the
                // path returned in the intent.
                Bitmap headImgBitmap = PictureCrop.toRoundBitmap(mFileTemp.getPath());
                BandApplication.isFromSelectHeadImgActivity = true;
                // The picture counts as changed even when decoding returns null.
                isUpdataHeadimg = true;
                if (headImgBitmap != null) {
                    if (userInfo != null){
                        userInfo.setHeadImgBitmap(headImgBitmap);
                    }

                    head_iv.setImageBitmap(headImgBitmap);
                }
                // Closes the camera/gallery chooser that stayed open during capture and crop.
                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
    }

    /**
     * Builds a file URI for temp.jpg at the root of external storage.
     */
    class GetTempUri {

        public Uri getTempUri() {
            return Uri.fromFile(getTempFile());
        }

        private File getTempFile() {
            // getTempFile returns null when external storage is not mounted, so getTempUri needs
            // mounted storage.
            if (isSDCARDMounted()) {
                File f = new File(Environment.getExternalStorageDirectory(),
                        "temp.jpg");
                try {
                    f.createNewFile();
                } catch (IOException e) {
                }
                // A failed createNewFile is ignored; when the file still does not exist, the path
                // is created as a directory.
                if (!f.exists()) {

                    f.mkdirs();
                }
                return f;
            } else {
                return null;
            }
        }

        /**
         * Only the exact MEDIA_MOUNTED state counts; read-only storage does not.
         */
        private boolean isSDCARDMounted() {
            String status = Environment.getExternalStorageState();
            if (status.equals(Environment.MEDIA_MOUNTED)) {
                return true;
            }
            return false;
        }
    }


    /** 
     * 关闭软键盘
     *  @param v 当前获取到焦点的视图，为空时取当前焦点视图
     */  
    public void hideKeyboard(View v) {  
        // With a null view the focused view is used, and with no focus nothing happens, since a
        // window token is needed.
        if (v==null){
            v = getCurrentFocus();
            if (v == null){
                return;
            }
        }
        //得到InputMethodManager的实例  
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
        //隐藏软键盘  
        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    //转换 y/M/d -> d/M/y
    private String converDateFormCNToEg(String s){
        //s = "2000/05/16"
        if (s.contains("/")){
            // Swaps the first and third parts: "2000/05/16" becomes "16/05/2000", and the default
            // "1988/01/01" becomes "01/01/1988".
            String[] str = s.split("/");
            if (str != null && str.length == 3){
                return str[2] + "/" + str[1] + "/" + str[0];
            }
        }
        // Input without a slash, or with other than exactly three parts, gives null.
        return null;
    }
    /**
     * 将 M/d/y 格式的日期转换为中国形式的 y/M/d
     */
    private String converDateFormEgToCN(String s){
        //s = "05/16/2000"
        if (s.contains("/")){
            // Reorders month/day/year to year/month/day: "05/16/2000" becomes "2000/05/16";
            // anything else returns null below.
            String[] str = s.split("/");
            if (str != null && str.length == 3){
                return str[2] + "/" + str[0] + "/" + str[1];
            }
        }
        return null;
    }
}
