/*
 * Keeps, in shared preferences, the time and a broad activity category of the last synced sport or
 * sleep record, and later says whether a given second falls in the same whole minute as that
 * record. Both setSynInfo overloads write the same two keys, LAST_SYN_TIME and LAST_SYN_TPYE, so
 * whichever runs last decides the stored state. setEnoughOneMinuter overwrites only the time.
 * whichTypeisNotEnoughoOneMinuter reads both keys back and compares minute buckets.
 */
package com.zenvaza.bluetooth.utils;

import android.content.Context;

import com.zenvaza.baseadpter.entity.SleepData;
import com.zenvaza.baseadpter.entity.SportData;
import com.zenvaza.basecomm.util.SharedPreferencesUtils;

public class SynTimeUtils {

    /**
     * Shared instance, built on the first getInastance call and returned on every later one.
     */
    static SynTimeUtils instance;
    String TAG = "SynTimeUtils";
    /**
     * Category codes stored under LAST_SYN_TPYE; UNKNOW also serves as the "no match" answer.
     */
    public static final int UNKNOW = 0;
    public static final int WALK_TYPE = 1;
    public static final int RUN_TYPE = 2;
    public static final int RIDING_TYPE = 3;
    public static final int DEEP_SLEEP = 4;
    public static final int LIGHT_SLEEP = 5;
    SynTimeUtils(){}

    public static SynTimeUtils getInastance(){
        if (null == instance){
            return  instance = new SynTimeUtils();
        }
        return  instance;
    }

    public void setSynInfo(Context context, SportData sportData){
        if (null == sportData || null == context){
            return;
        }
        // The long time is narrowed to int before storing, so a value outside int range wraps.
        int recordTime = (int) sportData.getTime();
        SharedPreferencesUtils.setSharedIntData(context,SharedPreferencesUtils.LAST_SYN_TIME,recordTime);

        int type;
        // Slow walking, fast walking and mountain climbing count as walking, both running speeds
        // as running, and riding as riding; any other sport type is stored as UNKNOW.
        switch (sportData.getType()){
            case S_WALK_SLOW:
            case S_WALK_FAST:
            case S_CLIMBING_MOUNT:
                type = WALK_TYPE;
                break;
            case S_RIDING:
                type = RIDING_TYPE;
                break;
            case S_RUN_SLOW:
            case S_RUN_FAST:
                type = RUN_TYPE;
                break;
            default:
                type = UNKNOW;
                break;
        }

        SharedPreferencesUtils.setSharedIntData(context,SharedPreferencesUtils.LAST_SYN_TPYE,type);
    }


    public void setSynInfo(Context context, SleepData sleepData){
        if (null == sleepData || null == context){
            return;
        }

        int recordTime = (int) sleepData.getTime();
        SharedPreferencesUtils.setSharedIntData(context,SharedPreferencesUtils.LAST_SYN_TIME,recordTime);

        int type;
        switch (sleepData.getSleepDataType()){
            case S_SLEEP_SHALLOW:
                type = LIGHT_SLEEP;
                break;
            case S_SLEEP_DEEP:
                type = DEEP_SLEEP;
                break;
            default:
                type = UNKNOW;
                break;
        }

        SharedPreferencesUtils.setSharedIntData(context,SharedPreferencesUtils.LAST_SYN_TPYE,type);
    }

    public void setEnoughOneMinuter(Context context){
        if (null == context){
            return;
        }

        // Stores a fixed 60, which lands in the minute bucket 60 to 119, and leaves the stored
        // type unchanged.
        SharedPreferencesUtils.setSharedIntData(context,SharedPreferencesUtils.LAST_SYN_TIME,60);
    }

    /**
     * 判断是否已经是满一分钟的数据
     * @param context
     * @param second
     * @return
     */
    public int whichTypeisNotEnoughoOneMinuter(Context context,int second){
        if (null == context){
            return  UNKNOW;
        }

        int mLastSynSeconds = SharedPreferencesUtils.getSharedIntData(context,SharedPreferencesUtils.LAST_SYN_TIME);
        int mLastSynType = SharedPreferencesUtils.getSharedIntData(context,SharedPreferencesUtils.LAST_SYN_TPYE);

        // Integer division then multiplication cuts a time down to the start of its minute, e.g.
        // 125 / 60 * 60 = 120, so 120 to 179 all map to 120.
        int mLastSynSeconds_Caches = mLastSynSeconds / 60 * 60;

        int current = second /60 * 60;
        // Stored 130 and second 175 both give 120, so the stored type is returned; second 185
        // gives 180, so UNKNOW.
        if (current == mLastSynSeconds_Caches){
            return mLastSynType;

        }
        return UNKNOW;

    }

}
