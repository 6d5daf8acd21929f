/*
 * Builds a shareable card for one UV reading and sends it as an image to a chosen social app.
 * onCreate takes a page index from the intent, init picks that reading from the shared health data
 * list, fills the level texts and tip icons, and loads the user's name, gender and avatar through
 * a database query callback. A tap in onViewClick checks that the target app is installed, swaps
 * the share buttons for a footer view, shows a loading dialog and, after a delay, runs
 * sharePictureBySystemWay on a background task. A failed share restores the buttons at once;
 * otherwise onResume restores them when the screen comes back.
 */
package com.fd036.lidl.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvaza.baseadpter.entity.UVInfo;
import com.zenvaza.basecomm.Config;
import com.zenvaza.basecomm.util.AW600CustomeDialog;
import com.zenvaza.basecomm.util.CustomeToast;
import com.zenvaza.basecomm.util.NetWorkUtils;
import com.zenvaza.map.utils.ShareSdkUtil;
import com.fd036.lidl.R;
import com.fd036.lidl.db.DBListener;
import com.fd036.lidl.db.abs.UseInfoDB;
import com.fd036.lidl.db.info.UseInfoData;
import com.fd036.lidl.utils.DateConvertUtils;
import com.fd036.lidl.utils.FoodAndSleepQualityNoteUtils;
import com.fd036.lidl.utils.HealthDatasManagerUtils;
import com.fd036.lidl.utils.TextSpannableUtils;
import com.fd036.lidl.utils.Utils;

import java.util.List;

public class ShareUVActivity extends BaseActivity {

	private TextView shareTime;
	private TextView shareUvTime;
	/**
	 * Index into the list from HealthDatasManagerUtils; stays 0 when the intent carries no extras.
	 */
	private int currentPage;// 当前页码
	/**
	 * Its current height is passed to the share utility when a share starts.
	 */
	private RelativeLayout uvContentLayout;// 要分享的视图
	/**
	 * Share button panel; it is hidden together with uvback while a share is being prepared.
	 */
	private View uvShare;
	private ImageView uvIv1;
	private ImageView uvIv2;
	private ImageView uvIv3;
	private ImageView uvIv4;
	private ImageView uvIv5;
	private ImageView uvIv6;
	private ImageView uvIv7;
	private ImageView uvIv8;
	private ImageView uvIv9;
	private ImageView uvIv10;
	private TextView uvtv1;
	private TextView uvtv2;
	private TextView uvtv3;
	private TextView uvtv4;
	private TextView uvtv5;
	private TextView uvtv6;
	private TextView uvtv7;
	private TextView uvtv8;
	private TextView uvtv9;
	private TextView uvtv10;
	/**
	 * Footer shown only while a share is being prepared; a failed share and onResume hide it
	 * again.
	 */
	private View shareFrom;
	private ShareSdkUtil shareSdkUtil;
	private View uvback;
	private TextView infoName; // 姓名
	private ImageView infoGender; // 性别
	private ImageView infoHeadIV; // 头像
	private TextView uvNote;
	private TextView uvLevelNote;// 等级
	private TextView uvLevel;
	private List<UVInfo> uvListInfos;
	/**
	 * Reading shown on the card; null when the list is missing, empty or has no entry at
	 * currentPage, which switches init to its no-data layout.
	 */
	private UVInfo uvInfo;
	/**
	 * Note text colours picked by setColor from the level.
	 */
	int UV_1_2_COLOR = 0xFF1CE57E;
	int UV_3_5_COLOR = 0xFFE5DC17;
	int UV_6_9_COLOR = 0xFFE9A615;
	int UV_10_15_COLOR = 0xFFE2221A;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_detail_uv_share);
		Bundle bundle = this.getIntent().getExtras();
		if (null != bundle) {
			// getInt gives 0 when the key is absent, so the first reading is shown by default.
			currentPage = bundle.getInt("uvCurrentPage");
		}
		// init must run before onResume, which uses the views init stores in fields.
		init();
		hideForCountry();
	}

	private void init() {
		shareUvTime = (TextView) findViewById(R.id.uv_share_time);
		uvContentLayout = (RelativeLayout) findViewById(R.id.share_uv_content_lly);
		shareFrom = findViewById(R.id.uv_share_from);
		uvShare = findViewById(R.id.uv_share);
		uvback = findViewById(R.id.act_personal_info_back);
		shareTime = (TextView) findViewById(R.id.share_time_txt);
		uvNote = (TextView) findViewById(R.id.uv_note_txt);
		uvLevelNote = (TextView) findViewById(R.id.uv_level_note_txt);
		uvLevel = (TextView) findViewById(R.id.share_uv_level);
		uvIv1 = (ImageView) findViewById(R.id.share_uv_iv1);
		uvIv2 = (ImageView) findViewById(R.id.share_uv_iv2);
		uvIv3 = (ImageView) findViewById(R.id.share_uv_iv3);
		uvIv4 = (ImageView) findViewById(R.id.share_uv_iv4);
		uvIv5 = (ImageView) findViewById(R.id.share_uv_iv5);
		uvIv6 = (ImageView) findViewById(R.id.share_uv_iv6);
		uvIv7 = (ImageView) findViewById(R.id.share_uv_iv7);
		uvIv8 = (ImageView) findViewById(R.id.share_uv_iv8);
		uvIv9 = (ImageView) findViewById(R.id.share_uv_iv9);
		uvIv10 = (ImageView) findViewById(R.id.share_uv_iv10);
		uvtv1 = (TextView) findViewById(R.id.share_uv_tv1);
		uvtv2 = (TextView) findViewById(R.id.share_uv_tv2);
		uvtv3 = (TextView) findViewById(R.id.share_uv_tv3);
		uvtv4 = (TextView) findViewById(R.id.share_uv_tv4);
		uvtv5 = (TextView) findViewById(R.id.share_uv_tv5);
		uvtv6 = (TextView) findViewById(R.id.share_uv_tv6);
		uvtv7 = (TextView) findViewById(R.id.share_uv_tv7);
		uvtv8 = (TextView) findViewById(R.id.share_uv_tv8);
		uvtv9 = (TextView) findViewById(R.id.share_uv_tv9);
		uvtv10 = (TextView) findViewById(R.id.share_uv_tv10);
		
		uvListInfos = HealthDatasManagerUtils.getInstance().getUVListInfos();
		// For example, a list of 3 readings with currentPage 3 fails the last test and gives the
		// no-data layout.
		if (uvListInfos != null && uvListInfos.size() > 0 && currentPage < uvListInfos.size()) {
			uvInfo = uvListInfos.get(currentPage);
		} else {
			uvInfo = null;
		}
		
		if (uvInfo != null) {
			// The stored time is multiplied by 1000, so it is taken as seconds and turned into
			// milliseconds for both the date text and the HH:mm:ss text.
			String time = TextSpannableUtils.CreateDetailViewDateStringForm(this, uvInfo.getTime() * 1000l);
			shareTime.setText(time);
			shareUvTime.setVisibility(View.VISIBLE);
			shareUvTime.setText(DateConvertUtils.convertUTCToUser(uvInfo.getTime() * 1000l, "HH:mm:ss"));
			int level = uvInfo.getLevel();
			// Highlights the tips for the level's band by darkening their labels and setting their
			// icons; level 7 falls into the 6 to 9 branch and lights tips 2, 6, 7 and 8. Any level
			// outside 0 to 9 takes the last branch.
			if (level >= 0 && level <= 2) {
				uvtv1.setTextColor(getResources().getColor(R.color.title_color));
				uvIv1.setImageResource(R.drawable.uv_icon_spf15);
			} else if (level >= 3 && level <= 5) {
				uvtv2.setTextColor(getResources().getColor(R.color.title_color));
				uvtv3.setTextColor(getResources().getColor(R.color.title_color));
				uvtv4.setTextColor(getResources().getColor(R.color.title_color));
				uvIv2.setImageResource(R.drawable.uv_icon_protection);
				uvIv3.setImageResource(R.drawable.uv_icon_hat);
				uvIv4.setImageResource(R.drawable.uv_icon_spf30);
			} else if (level >= 6 && level <= 9) {
				uvtv2.setTextColor(getResources().getColor(R.color.title_color));
				uvtv6.setTextColor(getResources().getColor(R.color.title_color));
				uvtv7.setTextColor(getResources().getColor(R.color.title_color));
				uvtv8.setTextColor(getResources().getColor(R.color.title_color));
				uvIv2.setImageResource(R.drawable.uv_icon_protection);
				uvIv6.setImageResource(R.drawable.uv_icon_cover);
				uvIv7.setImageResource(R.drawable.uv_icon_umbrella);
				uvIv8.setImageResource(R.drawable.uv_icon_spf50);
			} else {
				uvtv2.setTextColor(getResources().getColor(R.color.title_color));
				uvtv6.setTextColor(getResources().getColor(R.color.title_color));
				uvtv7.setTextColor(getResources().getColor(R.color.title_color));
				uvtv9.setTextColor(getResources().getColor(R.color.title_color));
				uvtv10.setTextColor(getResources().getColor(R.color.title_color));
				uvIv2.setImageResource(R.drawable.uv_icon_protection);
				uvIv6.setImageResource(R.drawable.uv_icon_cover); 
				uvIv7.setImageResource(R.drawable.uv_icon_umbrella);
				uvIv9.setImageResource(R.drawable.uv_icon_spf70);
				uvIv10.setImageResource(R.drawable.uv_icon_water);
			}
			// All three texts are derived from the level alone; setColor then colours only the
			// note.
			uvNote.setText(FoodAndSleepQualityNoteUtils.getUVLevelQuality(this, level));
			uvLevelNote.setText(FoodAndSleepQualityNoteUtils.getUVLevelRate(this, level));
			uvLevel.setText(FoodAndSleepQualityNoteUtils.getUVLevelNote(this, level));
			setColor(level, uvNote);
		} else {
			// Without a reading the card shows the current date and hides the time and all level
			// texts; the tip icons and labels are left untouched.
			String time = TextSpannableUtils.CreateDetailViewDateStringForm(this, System.currentTimeMillis());
			shareTime.setText(time);
			shareUvTime.setVisibility(View.GONE);
			uvNote.setVisibility(View.GONE);
			uvLevelNote.setVisibility(View.GONE);
			uvLevel.setVisibility(View.GONE);
		}
		shareSdkUtil = ShareSdkUtil.getInstance(this);
		infoName = (TextView) findViewById(R.id.act_personal_info_name_et);
		infoGender = (ImageView) findViewById(R.id.act_info_gender);
		infoHeadIV = (ImageView) findViewById(R.id.act_personal_info_head_iv);
		// The callback fills name, gender icon and avatar; a null result leaves all three views as
		// they are, and a null bitmap leaves only the avatar unchanged.
		UseInfoDB.getInstance(this).quert(new DBListener<UseInfoData>() {

			@Override
			public void restult(UseInfoData useInfoData) {
				if (null != useInfoData) {
					if (useInfoData.getHeadImgBitmap() != null) {
						infoHeadIV.setImageBitmap(useInfoData.getHeadImgBitmap());
					}
					infoName.setText(useInfoData.getUserName());
					// Gender 0 and 1 each pick their own icon; any other value gets the third
					// icon.
					if (useInfoData.getGender() == 0) {
						infoGender.setImageResource(R.drawable.share_sport_man);
					} else if (useInfoData.getGender() == 1) {
						infoGender.setImageResource(R.drawable.share_sport_woman);
					} else {
						infoGender.setImageResource(R.drawable.share_sport_other);
					}
				}
			}
		});

	}
	/**
	 * 设置紫外线强度的颜色
	 */
	public void setColor(int level, TextView uvNote) {
		// A null view is ignored, so the call is a no-op.
		if (uvNote == null) {
			return;
		}
		// Bounds are checked from the lowest upward: level 2 gives UV_1_2_COLOR, 5 gives
		// UV_3_5_COLOR, 9 gives UV_6_9_COLOR, and 10 or above gives UV_10_15_COLOR.
		if (level < 3) {
			uvNote.setTextColor(UV_1_2_COLOR);
		} else if (level < 6) {
			uvNote.setTextColor(UV_3_5_COLOR);
		} else if (level < 10) {
			uvNote.setTextColor(UV_6_9_COLOR);
		} else {
			uvNote.setTextColor(UV_10_15_COLOR);
		}
	}

	/** 监听 */
	public void onViewClick(View view) {
		// Each icon and its label share one case, so both start the same share. Every share case
		// checks that its target app is installed, then shows the footer, hides the buttons and
		// back view, shows the loading dialog and posts the share 2000 ms later; two targets also
		// require a network connection.
		switch (view.getId()) {
		case R.id.act_personal_info_back:// 返回
			finish();
			break;
		case R.id.share_uv_wechat:
		case R.id.share_uv_wechat_tv:// 微信
			if (Utils.isApkInstalled(this, "com.tencent.mm")) {
				shareFrom.setVisibility(View.VISIBLE);
				uvShare.setVisibility(View.GONE);
				uvback.setVisibility(View.GONE);
				AW600CustomeDialog.getInstance().showToastDialog(this,
						getResources().getString(R.string.loading), true);
				// The share runs on the main thread 2000 ms after the view switch above;
				// sharePictureBySystemWay then moves the work to a background task.
				baseHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						sharePictureBySystemWay("com.tencent.mm");
					}
				}, 2000);
			} else {
				CustomeToast.createToastConfig().showToast(this, getString(R.string.weixin_show));
			}
			break;
		case R.id.share_uv_facebook:
		case R.id.share_uv_facebook_tv:// Facebook
			// Either package counts as installed; the delayed task checks again and prefers the
			// first package, falling back to the second.
			if (Utils.isApkInstalled(this, "com.facebook.katana")
					|| Utils.isApkInstalled(this, "com.facebook.lite")) {
				shareFrom.setVisibility(View.VISIBLE);
				uvShare.setVisibility(View.GONE);
				uvback.setVisibility(View.GONE);
				AW600CustomeDialog.getInstance().showToastDialog(this,
						getResources().getString(R.string.loading), true);
				baseHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (Utils.isApkInstalled(ShareUVActivity.this,
								"com.facebook.katana")) {
							sharePictureBySystemWay("com.facebook.katana");
						} else {
							sharePictureBySystemWay("com.facebook.lite");
						}
					}
				}, 2000);
			} else {
				CustomeToast.createToastConfig().showToast(this, getString(R.string.facebook_show));
			}
			break;
		case R.id.share_uv_line:
		case R.id.share_uv_line_tv:// Line
			if (Utils.isApkInstalled(this, "jp.naver.line.android")) {
				shareFrom.setVisibility(View.VISIBLE);
				uvShare.setVisibility(View.GONE);
				uvback.setVisibility(View.GONE);
				AW600CustomeDialog.getInstance().showToastDialog(this,
						getResources().getString(R.string.loading), true);
				baseHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						sharePictureBySystemWay("jp.naver.line.android");
					}
				}, 2000);
			} else {
				CustomeToast.createToastConfig().showToast(this, getString(R.string.line_show));
			}
			break;
		case R.id.share_uv_twitter:
		case R.id.share_uv_twitter_tv:// Twitter
			if (Utils.isApkInstalled(this, "com.twitter.android")) {
				// Without a network connection only a toast is shown and the layout is left
				// unchanged.
				if (NetWorkUtils.checkNetState(this)) {
					shareFrom.setVisibility(View.VISIBLE);
					uvShare.setVisibility(View.GONE);
					uvback.setVisibility(View.GONE);
					AW600CustomeDialog.getInstance().showToastDialog(this,
							getResources().getString(R.string.loading), true);
					baseHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							sharePictureBySystemWay("com.twitter.android");
						}
					}, 2000);
				} else {
					CustomeToast.createToastConfig().showToast(this,
							getString(R.string.act_upgrade_network_invalid));
				}
			} else {
				CustomeToast.createToastConfig().showToast(this, getString(R.string.twitter_show));
			}
			break;
		case R.id.share_uv_vk:
		case R.id.share_uv_vk_tv:// VK
			if (Utils.isApkInstalled(this, "com.vkontakte.android")) {
				if (NetWorkUtils.checkNetState(this)) {
					shareFrom.setVisibility(View.VISIBLE);
					uvShare.setVisibility(View.GONE);
					uvback.setVisibility(View.GONE);
					AW600CustomeDialog.getInstance().showToastDialog(this,
							getResources().getString(R.string.loading), true);
					baseHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							sharePictureBySystemWay("com.vkontakte.android");
						}
					}, 2000);
				} else {
					CustomeToast.createToastConfig().showToast(this,
							getString(R.string.act_upgrade_network_invalid));
				}
			} else {
				CustomeToast.createToastConfig().showToast(this, getString(R.string.vk_show));
			}
			break;
		case R.id.share_uv_whatsapp:
		case R.id.share_uv_whatsapp_tv:// WhatsApp
			if (Utils.isApkInstalled(this, "com.whatsapp")) {
				shareFrom.setVisibility(View.VISIBLE);
				uvShare.setVisibility(View.GONE);
				uvback.setVisibility(View.GONE);
				AW600CustomeDialog.getInstance().showToastDialog(this,
						getResources().getString(R.string.loading), true);
				baseHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						sharePictureBySystemWay("com.whatsapp");
					}
				}, 2000);
			} else {
				CustomeToast.createToastConfig().showToast(this, getString(R.string.whatsapp_show));
			}
			break;
		}
	}

	@SuppressLint("StaticFieldLeak")
	private void sharePictureBySystemWay(String sharePakeageName) {
		final String packageName = sharePakeageName;
		// doInBackground encodes the outcome in one object: null for success, Boolean.FALSE when
		// startShare reports false, or the caught exception. onPostExecute treats any non-null
		// value as failure.
		new AsyncTask<Void, Void, Object>() {

			@SuppressLint("WrongThread")
			@Override
			protected Object doInBackground(Void... params) {
				try {
					// startShare receives the content layout's height at this moment, a fixed file
					// name and the target package.
					return shareSdkUtil.startShare(uvContentLayout.getHeight(), "share.png",
							packageName) ? null : Boolean.FALSE;
				} catch (Exception e) {
					return e;
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(Object result) {
				// The loading dialog is closed for every outcome. On failure the buttons and back
				// view return right away; on success they stay hidden until onResume runs.
				AW600CustomeDialog.getInstance().closeToastDialog();
				if (result != null) {
					shareFrom.setVisibility(View.GONE);
					uvShare.setVisibility(View.VISIBLE);
					uvback.setVisibility(View.VISIBLE);
					CustomeToast.createToastConfig().showToast(ShareUVActivity.this, getString(R.string.share_failed));
				}
			}
		}.execute();
	}

	/**
	 * 针对国内基础版需求 调整布局
	 */
	public void hideForCountry() {
		// Outside overseas mode, four of the six share targets handled in onViewClick, icon and
		// label each, are hidden, leaving two visible.
		if (!Config.isOverseasMode) {
			findViewById(R.id.share_uv_whatsapp).setVisibility(View.GONE);
			findViewById(R.id.share_uv_whatsapp_tv).setVisibility(View.GONE);
			findViewById(R.id.share_uv_facebook).setVisibility(View.GONE);
			findViewById(R.id.share_uv_facebook_tv).setVisibility(View.GONE);
			findViewById(R.id.share_uv_line).setVisibility(View.GONE);
			findViewById(R.id.share_uv_line_tv).setVisibility(View.GONE);
			findViewById(R.id.share_uv_twitter).setVisibility(View.GONE);
			findViewById(R.id.share_uv_twitter_tv).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restores the normal layout each time the screen returns, including after a successful
		// share hands off to the target app; the soft keyboard is also kept hidden.
		shareFrom.setVisibility(View.GONE);
		uvShare.setVisibility(View.VISIBLE);
		uvback.setVisibility(View.VISIBLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen directly and consumes the event; other keys go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
