/*
 * Stores typed values in the app's default SharedPreferences through static getters and setters
 * keyed by the string constants declared here, plus helpers that reset binding and login entries
 * and count OTA failures under a key built from the stored MAC. All methods share one
 * SharedPreferences instance created lazily from the first Context seen. Setters write
 * synchronously with commit, and getters return a fixed default for a missing key (0, false or
 * null), so a stored zero cannot be told apart from an absent entry.
 */
package com.zenvaza.basecomm.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPreferencesUtils {
    /**
     * Set once by init and reused on every later call; Contexts passed afterwards are not
     * consulted.
     */
    private static SharedPreferences sp;
    public static int LOG_BAND_INFO_IS_UPLOADING = 1;
    public static int LOG_APP_INFO_IS_UPLOADING = 2;
    public static int LOG_BAND_INFO_IS_UPLOAD_DONE = 3;
    public static int LOG_APP_INFO_IS_UPLOAD_DONE = 4;
    public static int LOG_INFO_IS_UPLOAD_BY_HUMAN = 5;
    /**
     * Preference keys passed as name; they are not final, so reassigning one redirects every
     * reader and writer of that entry.
     */
    public static String LOG_BAND_INFO_UPLOAD_STATUS = "log_bandinfo_upload_status";
    public static String LOG_APP_INFO_UPLOAD_STATUS = "log_appinfo_upload_status";
    public static String LOG_BAND_UPLOAD_TIME = "uploadtime";
    public static String LAST_SYN_TIME = "lastSynTime";
    public static String LAST_SYN_TPYE = "lastSynType";
    public static String ALARM_TIME = "alarmTime";
    public static String IS_REBOOT = "is_reboot";
    public static String LANGUAGE = "language";
    public static String POWER = "power";
    public static String IS_BIND_BAND = "isBindBand";
    public static String IS_GO_BACKGROUND = "is_gobackground";
    public static String SERVICE_APP_VERSION = "service_app_version";
    public static String SERVICE_APP_MD5 = "service_app_md5";
    public static String SERVICE_APP_URL = "service_app_url";

    public static String DEVICE_ID = "deviceId";
    public static String TIME_ZONE = "timezone";
    public static String DST_TIME_ZONE = "dstTimeZone";
    public static String SPORT_TIME_VERSION_STAMP = "sportTimeStamp";
    public static String SLEEP_TIME_VERSION_STAMP = "sleepTimeStamp";
    public static String IS_NO_JUMP_SERVICE_REGION = "isNoJumpServiceRegion";
    public static String IS_NEED_LOST_BAND_REMIND = "isNeedLostBandRemind";
    public static String COMBINE_USERID = "combine_userid";
    public static String IS_NEED_REMIND = "is_need_remind";
    public static String IS_NEED_FIND_PHONE = "is_need_find_phone";
    public static String TMEP_USERID = "tempUserId";//临时用户id
    public static String USERID = "userid";
    public static String MAC = "mac";
    public static String NAME = "name";
    public static String VERSION = "version";
    public static String SERVICE_BAND_VERSION = "service_band_version";
    public static String SERVICE_BAND_MD5 = "service_band_md5";
    public static String SERVICE_BAND_URL = "service_band_url";
    public static String SERVICE_BAND_UPGRADE_NOTE = "service_band_note";
    public static String SERVICE_APP_UPGRADE_NOTE = "service_app_note";
    public static String IS_FIRST_TIME_LAUNCH = "isFirstTimeLaunch";
    public static String IS_JUMP_AGREEMENT_ACTIVITY = "isNeedAgreement";
    public static String IS_JUMP_PERSONALINFOSET_ACTIVITY = "isNeedPersonalInfoSet";//是否跳转到个人信息设置界面

    public static String DIALOG_BAND_VERSION = "dialogBandVersion";//手机弹出手环更新提示弹窗依据版本信息
    public static String MAP_TEMP_TARGET_UNIT = "map_temp_target_unit";
    public static String MAP_TEMP_TARGET_NUM = "map_temp_target_num";
    public static String MAP_TARGET_UNIT = "map_target_unit";
    public static String MAP_TARGET_NUM = "map_target_num";
    public static String MAP_TARGET_NAME = "map_target_name";

    public static String SPORT_TARGET_STEP = "band_sport_target_step";
    public static String SPORT_TARGET_CAL = "band_sport_target_cal";

    public static String SCAN_AND_NO_CONNECT_COUNT = "scanAndNoConnectedCount";

    public static String IS_START_NOTIFY = "is_start_notify";
    public static String OTA_FAILED_COUNT = "otaFailCount";
    public static String BAND_HARD_VERSION = "band_hard_version";

    public static String IS_UPGRADE_DB = "upgradedb";
    public static String IS_CHARGING = "isCharging";

    public static String LAW_STYPE = "law_stype";

    public static String UVSTATE_LEATHER = "uvstate_leather";

    public static String LOADFLAG = "loadflag";

    public static String ALARM = "alarm";

    public static String HW_HEALTH_KIT_IS_CLOSE = "hwHealthKitIsClose";//华为健康云是否已关闭

    public static String TOTAL_STEP_TODAY = "total_step_today";

    public static String HW_CLOUD_ID = "hw_cloud_id";
    public static String HW_WIFI_AUTO_SYN = "hwCloudWifiAutoSyn";


    /**
     * Uses the application-wide default preferences file, so entries are shared with other code
     * that uses PreferenceManager defaults.
     */
    private static void init(Context context) {
        if (sp == null)
            sp = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void setSharedIntData(Context context, String name, int value) {

        if (sp == null) {
            init(context);
        }

        // commit writes to disk before returning; its boolean success flag is ignored, so a failed
        // write goes unnoticed.
        sp.edit().putInt(name, value).commit();

    }

    public static int getSharedIntData(Context context, String name) {

        if (sp == null) {
            init(context);
        }

        // Reading a key that holds a non-int value, e.g. one written by setSharedLongData, throws
        // ClassCastException.
        return sp.getInt(name, 0);

    }

    public static void setSharedLongData(Context context, String name, long value) {

        if (sp == null) {
            init(context);
        }

        sp.edit().putLong(name, value).commit();

    }

    /**
     * Returns 0 for a missing key; a key stored as int throws ClassCastException rather than
     * widening.
     */
    public static long getSharedLongData(Context context, String name) {

        if (sp == null) {
            init(context);
        }

        return sp.getLong(name, 0);

    }

    /**
     * Same store call as setSharedLongData; either spelling reads and writes the same long entry.
     */
    public static void setSharedlongData(Context context, String name, long value) {

        if (sp == null) {
            init(context);
        }

        sp.edit().putLong(name, value).commit();

    }

    public static long getSharedlongData(Context context, String name) {

        if (sp == null) {
            init(context);
        }

        return sp.getLong(name, 0);

    }

    public static void setSharedFloatData(Context context, String name, float value) {

        if (sp == null) {
            init(context);
        }

        sp.edit().putFloat(name, value).commit();

    }

    public static Float getSharedFloatData(Context context, String name) {

        if (sp == null) {
            init(context);
        }

        // The primitive result is boxed, so the returned Float is never null.
        return sp.getFloat(name, 0);

    }

    public static void setSharedBooleanData(Context context, String name, boolean value) {


        if (sp == null) {
            init(context);
        }

        sp.edit().putBoolean(name, value).commit();

    }

    public static Boolean getSharedBooleanData(Context context, String name) {

        if (sp == null) {
            init(context);
        }

        return sp.getBoolean(name, false);

    }

    public static void setSharedStringData(Context context, String name, String value) {


        if (sp == null) {
            init(context);
        }

        // A null value makes putString remove the key, so the clear helpers below delete MAC and
        // VERSION rather than storing a value.
        sp.edit().putString(name, value).commit();

    }

    public static String getSharedStringData(Context context, String name) {

        if (sp == null) {
            init(context);
        }

        // Default is null, so callers must null-check; an absent MAC becomes the text "null"
        // inside OTA keys.
        return sp.getString(name, null);

    }

    /**
     * Resets binding state only; USERID and COMBINE_USERID survive, unlike clearWhileLogout, and
     * per-MAC OTA failure counts stay stored.
     */
    public static void clearWhileDisbind(Context context) {
        SharedPreferencesUtils.setSharedBooleanData(context, SharedPreferencesUtils.IS_BIND_BAND, false);
        SharedPreferencesUtils.setSharedStringData(context, SharedPreferencesUtils.MAC, null);
        SharedPreferencesUtils.setSharedStringData(context, SharedPreferencesUtils.VERSION, null);
        SharedPreferencesUtils.setSharedIntData(context, SharedPreferencesUtils.POWER, 0);
    }

    /**
     * Clears the same entries as clearWhileDisbind plus the two user id keys.
     */
    public static void clearWhileLogout(Context context) {
        SharedPreferencesUtils.setSharedBooleanData(context, SharedPreferencesUtils.IS_BIND_BAND, false);
        SharedPreferencesUtils.setSharedStringData(context, SharedPreferencesUtils.MAC, null);
        SharedPreferencesUtils.setSharedStringData(context, SharedPreferencesUtils.USERID, null);
        SharedPreferencesUtils.setSharedStringData(context, SharedPreferencesUtils.COMBINE_USERID, null);
        SharedPreferencesUtils.setSharedStringData(context, SharedPreferencesUtils.VERSION, null);
        SharedPreferencesUtils.setSharedIntData(context, SharedPreferencesUtils.POWER, 0);
    }

    /**
     * OTA失败次数按MAC记录在SP中
     */
    public static void addOTAFailedCount(Context context) {
        // Key is the stored MAC followed by the suffix, e.g. MAC "AA:BB" gives
        // "AA:BBotaFailCount"; with no MAC the key is "nullotaFailCount", one counter for every
        // unbound state.
        String key = SharedPreferencesUtils.getSharedStringData(context, SharedPreferencesUtils.MAC) + OTA_FAILED_COUNT;
        int otaFailcount = SharedPreferencesUtils.getSharedIntData(context, key);
        SharedPreferencesUtils.setSharedIntData(context, key, otaFailcount + 1);
    }

    public static int getFailedCount(Context context) {
        String key = SharedPreferencesUtils.getSharedStringData(context, SharedPreferencesUtils.MAC) + OTA_FAILED_COUNT;
        return SharedPreferencesUtils.getSharedIntData(context, key);
    }

    /**
     * Writes 0 rather than removing the key, so the entry stays in the file.
     */
    public static void clearOTAFailedCount(Context context) {
        String key = SharedPreferencesUtils.getSharedStringData(context, SharedPreferencesUtils.MAC) + OTA_FAILED_COUNT;
        SharedPreferencesUtils.setSharedIntData(context, key, 0);
    }

    /**
     * True from the third recorded failure on: counts 0, 1 and 2 give false, 3 gives true.
     */
    public static boolean isOTAFailedCountOutOfLimit(Context context) {
        String key = SharedPreferencesUtils.getSharedStringData(context, SharedPreferencesUtils.MAC) + OTA_FAILED_COUNT;
        return SharedPreferencesUtils.getSharedIntData(context, key) > 2;
    }
}
