/*
 * A settings-side fragment that shows the user's avatar and name and opens other screens when the
 * host forwards clicks to onViewClick. On each resume it takes user info from the AW600Info
 * in-memory cache, or loads it from UseInfoDB through a callback when the cache is empty. It then
 * sends height, weight, age and gender to the band when a connection exists, refreshes the views,
 * and fills the cache. It also loads the step goal into the same cache if none is held there yet.
 */
package com.fd036.lidl.activity.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvaza.baseadpter.XwConnection;
import com.zenvaza.bluetooth.command.AW600Command;
import com.fd036.lidl.R;
import com.fd036.lidl.activity.AboutActivity;
import com.fd036.lidl.activity.PersonalInfoActivity;
import com.fd036.lidl.activity.PremissActivity;
import com.fd036.lidl.activity.SetTargetActivity;
import com.fd036.lidl.db.DBListener;
import com.fd036.lidl.db.abs.GoalStepDB;
import com.fd036.lidl.db.abs.UseInfoDB;
import com.fd036.lidl.db.info.AW600Info;
import com.fd036.lidl.db.info.SetGoalInfo;
import com.fd036.lidl.db.info.UseInfoData;
import com.fd036.lidl.map.MapTrackActivity;
import com.fd036.lidl.service.BandService;

import java.util.Locale;

public class RightFragment extends Fragment {

	private final String TAG = getClass().getName();
	private ImageView headImg_iv;
	private TextView userName_tv;
	private UseInfoData userInfo;
	BandService.BandServiceBinder bandServiceBinder;
	Activity act;
	String userid;
	private String language;
	ImageView newVersionLogo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_right, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		act = getActivity();
		// The language is read once here and is not refreshed on later resumes, so the
		// right-to-left check in initData uses this value.
		language = Locale.getDefault().getLanguage();
		// initView looks views up through the activity rather than the inflated view, so it can
		// only run once the fragment's layout is attached, which is why it is not called from
		// onCreateView.
		initView();
	}

	public void onResume() {
		super.onResume();
		act = getActivity();

		newVersionLogo.setVisibility(View.GONE);

		// A cached value is already in AW600Info, so it is passed with needSave false; only a
		// database result needs to be written back.
		if (AW600Info.getInstance().getUserInfoData() != null) {
			initUserInfoData(AW600Info.getInstance().getUserInfoData(), false);
		} else {
			UseInfoDB.getInstance(act).quert(new DBListener<UseInfoData>() {
				@Override
				public void restult(UseInfoData data) {
					initUserInfoData(data, true);

				}
			});
		}
		if (AW600Info.getInstance().getGoalInfoData() == null) {
			GoalStepDB.getIntance(act).quert(new DBListener<SetGoalInfo>() {
				@Override
				public void restult(SetGoalInfo obj) {
					// A null result leaves the cached goal unset, so the next resume queries the
					// database again.
					if (obj!=null) {
						AW600Info.getInstance().setGoalInfoData(obj);
					}

				}
			});

		}
	}

	/**
	 * A null record is replaced by defaults: age 27, height 170, weight 60, birth date 1988/01/01.
	 * Because the database path passes needSave true, these defaults are also stored in the cache.
	 */
	private void initUserInfoData(UseInfoData data, boolean needSave) {
		if (data == null) {
			userInfo = new UseInfoData();
			userInfo.setAge((byte) 27);
			userInfo.setHeight((byte) 170);
			userInfo.setWeight(60);
			userInfo.setUserAgeDate("1988/01/01");
		} else {
			userInfo = data;
		}

		if (XwConnection.isConnected()) {
			// Weight goes out as one byte, so values above 255 are capped: 300 is sent as 0xff and
			// 80 as 80. Gender 1 is sent as 0, and any other value is sent as 1.
			AW600Command.sendPernalInfoMessage(userInfo.getHeight(),
					userInfo.getWeight() > 255 ? (byte) 0xff
							: (byte) userInfo.getWeight(), userInfo.getAge(),
					userInfo.getGender() == 1 ? (byte) 0 : (byte) 1);
		}

		initData();

		if (needSave) {
			AW600Info.getInstance().setUserInfoData(userInfo);
		}
	}

	/**
	 * 当service被链接上
	 * 
	 * @param bandServiceBinder
	 */
	public void onServiceBindSuccess(BandService.BandServiceBinder bandServiceBinder) {
		this.bandServiceBinder = bandServiceBinder;
	}

	public void onBtDeviceConnectionStateChanged(int connectState) {

	}

	public void onNewVersionUpdate() {
		if (isAdded()) {
			newVersionLogo.setVisibility(View.GONE);
		}
	}
	/**
	 * 初始化界面
	 */
	private void initView() {
		headImg_iv = (ImageView) act.findViewById(R.id.fragment_right_headimg_iv);
		userName_tv = (TextView) act.findViewById(R.id.fragment_right_username_tv);
		newVersionLogo = (ImageView) act.findViewById(R.id.new_version_logo);
	}

	/**
	 * 加载数据
	 */
	private void initData() {
		if (userInfo != null) {
			if (userInfo.getHeadImgBitmap() != null) {
				headImg_iv.setImageBitmap(userInfo.getHeadImgBitmap());
			}
			// A null, empty or whitespace-only name shows the placeholder string resource instead.
			if (userInfo.getUserName() == null || "".equals(userInfo.getUserName().trim())) {
				userName_tv.setText(R.string.act_personal_info_name);
			} else {
				// 阿语/波斯语下加右到左标记
				if(language.equalsIgnoreCase("ar") || language.equalsIgnoreCase("fa")){
					userName_tv.setText("\u200f"+userInfo.getUserName().toString());
				}else{
					userName_tv.setText(userInfo.getUserName().toString());
				}
			}
		}

	}

	/**
	 * The three ids for avatar, name and personal-info row all open PersonalInfoActivity with the
	 * extra "from" set to "MainActivity". Any other id does nothing.
	 */
	public void onViewClick(View view) {
		switch (view.getId()) {
			case R.id.fragment_right_headimg_iv:
			case R.id.fragment_right_username_tv:
			case R.id.right_fragment_personal_info:
				Intent intent = new Intent(act, PersonalInfoActivity.class);
				intent.putExtra("from", "MainActivity");
				startActivity(intent);
				break;
			case R.id.right_fragment_map_track:
				startActivity(new Intent(act, MapTrackActivity.class));
				break;
			case R.id.right_fragment_set_target:
				startActivity(new Intent(act, SetTargetActivity.class));
				break;
			case R.id.right_fragment_premiss_set:
				startActivity(new Intent(act, PremissActivity.class));
				break;
			case R.id.right_fragment_about:
				startActivity(new Intent(act, AboutActivity.class));
				break;
		}
	}

}
