/*
 * Decodes byte packets received from the wristband over BLE and acts on each by message type. A
 * packet is accepted in one of three framings: a lone byte that is one of two end markers, a 0x44
 * prefix with the type in the second byte, or one of eight recognised leading bytes that are
 * themselves the type. The payload after the type byte is then handed to registered callbacks,
 * written to SharedPreferences, buffered in BandDataParse, or answered with a follow-up command
 * through AW600Command. History sync works as a sequence: history packets are buffered and
 * reported to the timeout listener, then UPDATE_END delivers the converted lists, re-enables
 * syncing and asks the band to clear its history.
 */
package com.zenvaza.bluetooth.service;

import android.annotation.SuppressLint;
import android.content.Context;

import com.zenvaza.baseadpter.entity.SleepData;
import com.zenvaza.baseadpter.entity.SportData;
import com.zenvaza.baseadpter.entity.UVInfo;
import com.zenvaza.baseadpter.provider.IBandVersionCallBack;
import com.zenvaza.baseadpter.provider.IBindBandVerSionCallBack;
import com.zenvaza.baseadpter.provider.IBindCallBack;
import com.zenvaza.baseadpter.provider.ICameraStatusCallBack;
import com.zenvaza.baseadpter.provider.IDevicePowerCallBack;
import com.zenvaza.baseadpter.provider.IFindPhoneCallBack;
import com.zenvaza.baseadpter.provider.IOnDeviceStateListener;
import com.zenvaza.baseadpter.provider.IOnSyncDatasListener;
import com.zenvaza.baseadpter.provider.IOnUVDatasListener;
import com.zenvaza.basecomm.util.ConvertUtils;
import com.zenvaza.basecomm.util.SharedPreferencesUtils;
import com.zenvaza.bluetooth.command.AW600Command;
import com.zenvaza.bluetooth.message.AW600MessageType;
import com.zenvaza.basecomm.util.DateConvertUtils;
import com.zenvaza.bluetooth.utils.LockUtils;
import com.zenvaza.bluetooth.utils.RidingDataBy2012Rule;
import com.zenvaza.bluetooth.utils.SleepDataBy2012Rule;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HandleMessage {
	private static final String TAG = "HandleMessage";
	private static final boolean mDebug = true;
	private Context mContext;
	private IOnUVDatasListener mIonUvDatasListener;
	private IBandVersionCallBack mIBandVersionCallBack;
	private IBindBandVerSionCallBack mIBindBandVerSionCallBack;
	private IOnSyncDatasListener mIOnSyncDatasListener;
	private IBindCallBack mIBindCallBack;
	
	private IDevicePowerCallBack mIDevicePowerCallBack;
	private ICameraStatusCallBack mICameraStatusCallBack;
	private IFindPhoneCallBack mIFindPhoneCallBack;
	/**
	 * Static, so it is shared by every instance. It is read only by the SYSTEM_RECOVER case.
	 * SYSTEM_TRUN_OFF disconnects whether or not it is set.
	 */
	public static boolean isNeedDisconnect = true;	//!<系统恢复出厂设置时是否断开连接
	
	/**
	 * Set through setOnSynTimeOutListener. It is told about each history packet and about the end
	 * of a sync, so it can track whether data is still arriving.
	 */
	ISynDataTimeOutListener synDataTimeoutListener;
	
	private static HandleMessage mInstance;
	/**
	 * Static and set to true only by an OTA_RESPONE packet. It stays true until setOTAResponeFlag
	 * clears it, so callers poll isOTARespone and reset it themselves.
	 */
	private static boolean mOtaResponeFlag;
	private int btVersionCount = 0;

	
	public HandleMessage(Context context) {
		super();
		this.mContext = context;
	}

	/**
	 * Creates the shared instance lazily with the Context from the first call. Contexts passed on
	 * later calls are ignored. The constructor stays public, so separate instances with their own
	 * listeners can also exist.
	 */
	public static HandleMessage getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new HandleMessage(context);
		}
		return mInstance;
	}

	/**
	 * Each setter keeps a single listener and replaces any earlier one. Every use in the
	 * dispatcher checks for null, so passing null turns that notification off.
	 */
	public void setOnDevicePowerListner(IDevicePowerCallBack callback) {
		this.mIDevicePowerCallBack = callback;
	}
	
	public void setOnCameraStatusCallBack(ICameraStatusCallBack callback) {
		this.mICameraStatusCallBack = callback;
	}


	public void setOnUVDataListener(IOnUVDatasListener mIonUvDatasListener) {
		this.mIonUvDatasListener = mIonUvDatasListener;
	}
	
	public void setOnVersionListener(IBandVersionCallBack iBandVersionCallBack) {
		this.mIBandVersionCallBack = iBandVersionCallBack;
	}
	
	public void setOnBandVerSionListener(IBindBandVerSionCallBack iBindVersionCallBack) {
		this.mIBindBandVerSionCallBack = iBindVersionCallBack;
	}
	
	public void setOnBandCallPhone(IFindPhoneCallBack callback) {
		this.mIFindPhoneCallBack = callback;
	}
	
	public void setOnSyncDatasListener(IOnSyncDatasListener listener) {
		this.mIOnSyncDatasListener = listener;
	}
	
	public void setOnBindInfoCallBack(IBindCallBack listener) {
		this.mIBindCallBack = listener;
	}
	
	/**
	 * The device-state argument is not used. Every packet goes straight to the decoder.
	 */
	public void handleBleMessage(IOnDeviceStateListener state, byte[] buffer) {
		handleSyncDataMessage(buffer);
	}

	/**
	 * 解析并处理手环发来的数据。
	 * 
	 * @param value 接收到的数据，包含消息类型和数据内容
	 * @return 始终返回 false
	 */
	@SuppressLint("NewApi")
	private boolean handleSyncDataMessage(byte[] value) {
		// Null or empty input is dropped. The method returns false on every path, so the return
		// value never signals success.
		if(value == null || value.length == 0){
			return false;
		}
		byte[] mValue = null;
		AW600MessageType messageType = null;
		// A one-byte packet is only accepted if it is UPDATE_END or GET_DISCONNECT_RESOURCE_DONE.
		// These carry no payload, so mValue stays null.
		if(value.length == 1){
			if (value[0] == AW600MessageType.UPDATE_END.getByte() || value[0] == AW600MessageType.GET_DISCONNECT_RESOURCE_DONE.getByte()) {
				messageType = AW600MessageType.parseByte(value[0]);
			}else{
				return false;
			}
		}else if((value[0]) == 0x44){  // 0x44 开头：第二个字节为消息类型
			// Example: {0x44, t, a, b} gives type t and payload {a, b}. A two-byte frame leaves
			// mValue null, and the cases that check length then skip their work.
			messageType = AW600MessageType.parseByte(value[1]);
			if (value != null && value.length > 2) {
				mValue = Arrays.copyOfRange(value, 2, value.length);
			}
		}else {
			// Bytes are masked with 0xFF because Java bytes are signed, so 0xB2 arrives as -78 and
			// would never equal the int literal. The first byte is the type and the payload starts
			// at index 1.
			if (((value[0] & 0XFF) == 0XB2) || (((value[0] & 0XFF) == 0XB1)) || ((value[0] & 0XFF) == 0XB4)
					|| ((value[0] & 0XFF) == 0X3C) || (((value[0] & 0XFF) == 0XF9)) || ((value[0] & 0XFF) == 0XB8)
					|| ((value[0] & 0XFF) == 0X4A) || (((value[0] & 0XFF) == 0X33))) {
				messageType = AW600MessageType.parseByte(value[0]);
				if (value != null && value.length > 1) {
					mValue = Arrays.copyOfRange(value, 1, value.length);
				}
			}else{
				return false;
			}
		}

		// parseByte may yield null for a byte it does not know, and such packets are dropped.
		if (messageType == null)
			return false;
		switch (messageType) {
		case RESPONE_UV_DATA:
			// The UV payload must be exactly 8 bytes: a big-endian 32-bit level followed by four
			// unsigned bytes. The timestamp is the phone's current time in seconds, not a time
			// sent by the band.
			if(mValue == null || mValue.length != 8){
				break;
			}
			UVInfo info = new UVInfo();
			info.setIsisUpload(false);
			info.setLevel(this.bytesToInt32(Arrays.copyOfRange(mValue, 0, 4)));
			info.setAh(mValue[4]&0xff);
			info.setAl(mValue[5]&0xff);
			info.setBh(mValue[6]&0xff);
			info.setBl(mValue[7]&0xff);
			info.setTime((int)(System.currentTimeMillis()/1000));
			if(this.mIonUvDatasListener != null){
				mIonUvDatasListener.onResult(1, info);
			}
			
			break;
		case BLE_APP_ENABLE_PAIRING://配对
			// Only a 3-byte pairing payload is used, and only its third byte is passed on, as an
			// unsigned value.
			if (mValue != null && mValue.length == 3) {
				if (this.mIBindCallBack != null)
					this.mIBindCallBack.onBindInfo(mValue[2]&0xff);
					
			}
			
			break;
		case  BAND_BATTERY_LEVEL:
			// The charging flag is cleared before the length checks. Any battery packet that does
			// not report charging therefore leaves it false, including lengths other than 1, 2 or
			// 4, which store nothing else.
			SharedPreferencesUtils.setSharedBooleanData(mContext, SharedPreferencesUtils.IS_CHARGING, false);
			if (mValue!=null && mValue.length == 1) {
				
				SharedPreferencesUtils.setSharedIntData(mContext, SharedPreferencesUtils.POWER, mValue[0]&0xff);
				if (mIDevicePowerCallBack!=null) {
					mIDevicePowerCallBack.onDevicePowerReceived(mValue[0]&0xff, false);
				}
				
				
			}else if (mValue!=null && mValue.length == 2) {//mValue[0] power, mValue[1] is_charging
				boolean charge = false;
				// The band is charging only when the second byte equals exactly 1.
				if (mValue[1] == 1) {
					charge = true;
					SharedPreferencesUtils.setSharedBooleanData(mContext, SharedPreferencesUtils.IS_CHARGING, true);
				}
				SharedPreferencesUtils.setSharedIntData(mContext, SharedPreferencesUtils.POWER, mValue[0]&0xff);
				if (mIDevicePowerCallBack!=null) {
					mIDevicePowerCallBack.onDevicePowerReceived(mValue[0]&0xff,charge);
				}
			}else if (mValue!=null && mValue.length == 4) {//mValue[0] power, mValue[1] is_charging
				boolean charge = false;
				if (mValue[1] == 1) {
					charge = true;
					SharedPreferencesUtils.setSharedBooleanData(mContext, SharedPreferencesUtils.IS_CHARGING, true);
				}
				
				SharedPreferencesUtils.setSharedIntData(mContext, SharedPreferencesUtils.POWER, mValue[0]&0xff);
				if (mIDevicePowerCallBack!=null) {
					mIDevicePowerCallBack.onDevicePowerReceived(mValue[0]&0xff,charge);
				}
				
				String dataTime = DateConvertUtils.convertUTCToUser(System.currentTimeMillis(), "yyyyMMdd HH:mm");
				int power = mValue[0]&0xff;
				// Bytes 2 and 3 form a big-endian count, for example 0x01, 0x2C gives 1*256 + 44 =
				// 300.
				int bands = (mValue[2]&0xff)*256 + (mValue[3]&0xff);
				String data = dataTime  + "\t" + ConvertUtils.byteArrayTohexString(mValue) + "\t" + power + "%" + "\t" + bands + "\t" + charge + "\n";
			}
			break;
		case BAND_WARE_STATE:
			if (mValue != null && mValue.length == 4) {
				String timeStr = DateConvertUtils.convertUTCToUser(System.currentTimeMillis(), "yyyyMMdd HH:mm");
				// These fields are read without the 0xFF mask, so byte values above 127 come out
				// negative.
				int onCount = mValue[0];
				int offCount = mValue[1];
				int nowState = mValue[2];
				int nowStateTo2012 = mValue[3];
				String printData = timeStr+"\t"+"wareOnCount" + "\t" + onCount + "\t" + "wareOffCount" + "\t" + offCount + "\t" +"currentWareState" + "\t" + nowState + "\t" + "stateTo2012" + "\t" + nowStateTo2012 + "\t";
			}
			break;
		case CAMERA_SHUT:
				if(this.mICameraStatusCallBack != null){
					mICameraStatusCallBack.onShot();
				}
			
			break;
		case  FIND_PHONE:
				if(this.mIFindPhoneCallBack != null){
					mIFindPhoneCallBack.onBandCallPhone();
				}
			break;
		case SYSTEM_RECOVER:
			// A factory reset disconnects only when the service is running and isNeedDisconnect is
			// set.
			if (AW600Service.getServiceReference() != null && HandleMessage.isNeedDisconnect) {
				AW600Service.getServiceReference().disconnect();
			}

			break;
			case SYSTEM_TRUN_OFF:
			if (AW600Service.getServiceReference() != null) {
				AW600Service.getServiceReference().disconnect();
			}
			break;
			case RESPONE_REALY_DATA: {
			// Real-time data is parsed into BandDataParse's current buffers, read back, converted,
			// and delivered. The buffers are then reset so the next real-time packet starts empty,
			// and syncing is enabled again through LockUtils.
			BandDataParse.getInstance(mContext).parseData(mValue);

			List<SportData> sportArray2012 = BandDataParse.getInstance(mContext).getCurrentSportDatas();
			List<SleepData> sleepArray2012 = BandDataParse.getInstance(mContext).getCurrentSleepDatas();
			List<SportData> sportArray2015 = new RidingDataBy2012Rule().convertSportDataBy2012Rule(sportArray2012);
			List<SleepData> sleepArray2015 = new SleepDataBy2012Rule().convertSleepDataBy2012Rule(sleepArray2012);
			
			if (this.mIOnSyncDatasListener != null) {
				mIOnSyncDatasListener.onRealyResultCallBack(sportArray2015, sleepArray2015);
			}
			BandDataParse.getInstance(mContext).resetCurrentParams();
			LockUtils.setSynEnable(true);
		}
		break;
		case UPDATE_DATA_WHEN_WRISTBAND_CONNECTED:
		{
			List<SportData> singleSportArray2012 = null;
			List<SportData> singleSportArray2015 = null;
			List<SleepData> singleSleepArray2012 = null;
			List<SleepData> singleSleepArray2015 = null;
			BandDataParse.getInstance(mContext).addActiveSingleData(mValue);
			singleSportArray2012 = BandDataParse.getInstance(mContext).getSingleSportDatas();
			singleSleepArray2012 = BandDataParse.getInstance(mContext).getSingleSleepDatas();
			singleSportArray2015 = new RidingDataBy2012Rule().convertSportDataBy2012Rule(singleSportArray2012);
			singleSleepArray2015 = new SleepDataBy2012Rule().convertSleepDataBy2012Rule(singleSleepArray2012);
			// Unlike the real-time case, the callback is skipped when both converted lists are
			// null.
			if (this.mIOnSyncDatasListener != null && (singleSportArray2015 != null || singleSleepArray2015 != null)) {
				mIOnSyncDatasListener.onRealyResultCallBack(singleSportArray2015, singleSleepArray2015);
			}

			BandDataParse.getInstance(mContext).resetSingleParams();
		}
		break;
		case UPDATE_NEW_HISTORE_DATA:
		{
			// The listener is told about activity before the packet is buffered, so a timeout
			// watcher sees each history packet as it arrives.
			if(this.synDataTimeoutListener != null)
				synDataTimeoutListener.onDataActive();

			BandDataParse.getInstance(mContext).addNewHistoryData(mValue);
		}
		break;
		case	UPDATE_HISTORE_DATA:
		{
			if(this.synDataTimeoutListener != null)
				synDataTimeoutListener.onDataActive();
			//做同步操作
			BandDataParse.getInstance(mContext).addHistoryData(mValue);
		}

		break;
		case UPDATE_END:
		{
			// Reads the history that BandDataParse has gathered from the earlier
			// UPDATE_HISTORE_DATA and UPDATE_NEW_HISTORE_DATA packets, converts it, and delivers
			// it. Only after that does it end the sync and tell the band to clear its stored
			// history.
			List<SportData> sportArray2012 = BandDataParse.getInstance(mContext).getListSportData();
			List<SleepData> sleepArray2012 = BandDataParse.getInstance(mContext).getListSleepDatas();
			List<SportData> sportArray2015 = new RidingDataBy2012Rule().convertSportDataBy2012Rule(sportArray2012);
			List<SleepData> sleepArray2015 = new SleepDataBy2012Rule().convertSleepDataBy2012Rule(sleepArray2012);
			
			if (this.mIOnSyncDatasListener != null) {
				mIOnSyncDatasListener.onResultCallBack(sportArray2015, sleepArray2015);
			}

			if(this.synDataTimeoutListener != null)
				synDataTimeoutListener.onDataSynEnd();
			LockUtils.setSynEnable(true);
			LockUtils.setFirstTimeSyn(false); // 第一次同步结束
			AW600Command.sendClearHistoryData();
		}
		break;
		case RESPONE_BAND_INFO:
			// The payload must be longer than 8 bytes. The version is built from payload bytes 1,
			// 3 and 5 as signed decimals, for example bytes 2, 0 and 15 give "2.0.15". It is
			// stored under two keys and sent to both version callbacks.
			if (mValue != null && mValue.length > 8) {
				byte[] info1 = Arrays.copyOfRange(mValue, 1, 2);
				byte[] info2 = Arrays.copyOfRange(mValue, 3, 4);
				byte[] info3 = Arrays.copyOfRange(mValue, 5, 6);
				SharedPreferencesUtils.setSharedStringData(mContext, SharedPreferencesUtils.VERSION, info1[0] + "." + info2[0] + "." + info3[0]);
				SharedPreferencesUtils.setSharedStringData(mContext, SharedPreferencesUtils.DIALOG_BAND_VERSION, info1[0] + "." + info2[0] + "." + info3[0]);
				if(mIBandVersionCallBack != null){
					mIBandVersionCallBack.onBandVersionCallBack(info1[0] + "." + info2[0] + "." + info3[0]);
				}
				if(mIBindBandVerSionCallBack != null){
					mIBindBandVerSionCallBack.onBindBandVersionCallBack(info1[0] + "." + info2[0] + "." + info3[0]);
				}
			}
			// The band settings are requested even when the info payload was too short. Their
			// reply is handled by the RESPONE_BAND_SETTING case.
			AW600Command.sendCommand(new byte[] { AW600MessageType.RESPONE_BAND_SETTING.getByte() });
			break;
		case RESPONE_BAND_SETTING:
			if (mValue != null && mValue.length == 8) {
				// Payload bytes 4 to 7 hold the band's clock as big-endian UTC seconds.
				int bandTime = ((mValue[4] & 0xFF) << 24) + ((mValue[5] & 0xff) << 16) + ((mValue[6] & 0xff) << 8) + (mValue[7] & 0xff);
				int nowTime = (int) (System.currentTimeMillis() / 1000);
				Date mDate = new Date();
				mDate.setTime(System.currentTimeMillis());
				Calendar mCalendar = Calendar.getInstance();
				mCalendar.setTime(mDate);
				// The offset is in milliseconds, for example UTC+8 without DST gives 28,800,000.
				int nowLocalTime = mCalendar.get(Calendar.ZONE_OFFSET) + mCalendar.get(Calendar.DST_OFFSET); // 设备时间包含时区和夏令时
				int bandLocalTime = SharedPreferencesUtils.getSharedIntData(mContext, SharedPreferencesUtils.DST_TIME_ZONE); // 手环上次记录的时区和夏令时

				String versionString = "";
				try{
					versionString = SharedPreferencesUtils.getSharedStringData(mContext, SharedPreferencesUtils.VERSION);	
					if(versionString != null && versionString.contains(".")){
						Integer.valueOf(versionString.replace(".", ""));
					}
				}catch(Exception e){
				}
				
				if (bandLocalTime == nowLocalTime) { // 时区和夏令时未变，时间相差超过5秒才重新校时
					// Resyncs when the clocks differ by more than 5 seconds either way. For
					// example, band 1000 and phone 1007 differ by 7, so the phone's time is sent.
					if(bandTime - nowTime > 5 || (nowTime - bandTime) > 5){
						AW600Command.sendAppUTCMessageForNewVersion(nowTime);
					}
				} else {
					// When the zone or DST offset has changed since the last settings reply, the
					// phone's time is sent regardless of how far the clocks have drifted.
					int changeTime = nowLocalTime - bandLocalTime;// 夏令时和时区变化的时间差
					if (changeTime != 0) {
						AW600Command.sendAppUTCMessageForNewVersion(nowTime);
					}
				}
				// The current offset is saved even when no time was sent, so the next comparison
				// is made against it. Payloads that are not 8 bytes leave the saved offset
				// untouched.
				SharedPreferencesUtils.setSharedIntData(mContext, SharedPreferencesUtils.DST_TIME_ZONE, nowLocalTime);
			}

			break;		
		case SLEEP_END_TYP:
			// The end of a sleep record is answered with a request for updated data.
			AW600Command.sendCommand(new byte[] { AW600MessageType.UPDATE_DATA_REQUEST.getByte() });
			break;
			case GET_DISCONNECT_RESOURCE:
				// If the first record's time byte is 0xFF, the whole payload is skipped. The
				// second and third records are each checked on their own below.
				if (mValue == null || mValue.length != 15 || (mValue[0]&0xff) == 0xff) {
					break;
				}
				// 三条记录，每条为4字节时间加1字节状态，时间首字节为0xff表示无记录
				StringBuffer resultBuffer3 = new StringBuffer();
				resultBuffer3.append("");
				// Each record's time is four big-endian seconds. It is multiplied by 1000L so the
				// millisecond value is computed as a long rather than overflowing an int.
				int beForTime = (mValue[0]&0xff) * 256 * 256 * 256 + (mValue[1]&0xff) * 256 * 256 + (mValue[2]&0xff) * 256 + (mValue[3]&0xff);
				String timeString3 = DateConvertUtils.convertUTCToUser(beForTime*1000l, "yyyyMMdd HH:mm:ss");
				String valuesString = ConvertUtils.byteArrayTohexString(mValue);
				String valuesString2 = ConvertUtils.byteArrayTohexString(Arrays.copyOfRange(mValue, 4, 5));
				int state3 = mValue[4];
				resultBuffer3.append(timeString3 + "\t" + valuesString + "\t" + state3 + "\n");

				if((mValue[5]&0xff) != 0xff){
					beForTime = (mValue[5]&0xff) * 256 * 256 * 256 + (mValue[6]&0xff) * 256 * 256 + (mValue[7]&0xff) * 256 + (mValue[8]&0xff);
					timeString3 = DateConvertUtils.convertUTCToUser(beForTime*1000l, "yyyyMMdd HH:mm:ss");
					valuesString = ConvertUtils.byteArrayTohexString(mValue);
					valuesString2 = ConvertUtils.byteArrayTohexString(Arrays.copyOfRange(mValue, 9, 10));
					state3 = mValue[9];
					resultBuffer3.append(timeString3 + "\t" + valuesString + "\t" + state3 + "\n");
				}
				
				if((mValue[10]&0xff) != 0xff){
					beForTime = (mValue[10]&0xff) * 256 * 256 * 256 + (mValue[11]&0xff) * 256 * 256 + (mValue[12]&0xff) * 256 + (mValue[13]&0xff);
					timeString3 = DateConvertUtils.convertUTCToUser(beForTime*1000l, "yyyyMMdd HH:mm:ss");
					valuesString = ConvertUtils.byteArrayTohexString(mValue);
					valuesString2 = ConvertUtils.byteArrayTohexString(Arrays.copyOfRange(mValue, 14, 15));
					state3 = mValue[14];
					resultBuffer3.append(timeString3 + "\t" + valuesString + "\t" + state3 + "\n");
				}
				
				break;
			case GET_DISCONNECT_RESOURCE_DONE:
				// Once the band signals that the records are done, it is told to clear them.
				AW600Command.sendCommand(new byte[] { AW600MessageType.CLEAR_DISCONNECT_RESOURCE.getByte() });
				break;
				
		case OTA_RESPONE:
			mOtaResponeFlag = true;
			break;
		default:
			break;
		}
		return false;
	}
	
	static public void setOTAResponeFlag(boolean flag){
		mOtaResponeFlag = flag;
	}
	
	static public boolean isOTARespone(){
		return mOtaResponeFlag;
	}
	
	public void setOnSynTimeOutListener(ISynDataTimeOutListener l) {
		this.synDataTimeoutListener=l;		
	}
	
	
	/**
	 * Reads four bytes as a big-endian int, for example {0, 0, 1, 2} gives 258. It returns 0 for
	 * null or any other length, and a first byte of 0x80 or higher gives a negative result.
	 */
	private int bytesToInt32(byte[] bytes){
		int value = 0;
		if(bytes != null && bytes.length == 4){
			value = ((bytes[0] & 0xff) << 24) + ((bytes[1] & 0xff) << 16) + ((bytes[2] & 0xff) << 8) + ((bytes[3] & 0xff));
		}
		return value;
	}
	

	/**
	 * Implemented by whatever watches history sync. onDataActive fires once per history packet,
	 * and onDataSynEnd fires once when UPDATE_END is handled.
	 */
	public interface ISynDataTimeOutListener {

		void onDataActive();

		void onDataSynEnd();

	}
	

}
