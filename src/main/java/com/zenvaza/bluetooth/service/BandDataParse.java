/*
 * Decodes fixed-size byte packets from a band into SportData and SleepData records, and turns a
 * raw UV reading into a rounded level. Each 9-byte record holds four things: a big-endian time in
 * seconds, cut down to the minute; a byte with a type nibble and the top four bits of a 12-bit
 * step count; a 16-bit distance; and a one-byte kcal. The 19-byte and 18-byte history packets are
 * split into such records and passed one by one to addSingleData. Three intake paths fill three
 * separate list pairs: addSingleData, addActiveSingleData and parseData, each cleared by its own
 * reset method. All three share lastSportData through isNeedAdd, so a sport record accepted on one
 * path changes which later records any path accepts.
 */
package com.zenvaza.bluetooth.service;

import android.annotation.SuppressLint;
import android.content.Context;

import com.zenvaza.baseadpter.entity.SleepData;
import com.zenvaza.baseadpter.entity.SportData;
import com.zenvaza.basecomm.util.SharedPreferencesUtils;
import com.zenvaza.bluetooth.utils.SynTimeUtils;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Used as a process-wide singleton: the constructor is private and getInstance hands out one
 * shared instance, so every list and lastSportData below is shared by all callers.
 */
public class BandDataParse {

    private final String TAG = "BandDataParse";

    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static BandDataParse instance;
    /**
     * Static and overwritten by every getInstance call, so the SharedPreferences and SynTimeUtils
     * calls use whichever context was passed last; it stays null until getInstance has run once.
     */
    private static Context mContext;
    /**
     * Lower bound in seconds on record times: addSingleData, addActiveSingleData and parseData
     * drop any record whose minute-truncated time is below it.
     */
    private final int limitTime = 1363708800;
    /**
     * Category codes returned by getType; they group type nibbles and are never stored in a
     * record.
     */
    private final int SPORT_TYPE = 1;
    private final int SLEEP_TYPE = 2;
    private final int UNKNOW = 0;

    /**
     * Values for the type argument of the UV methods; convertUVLevel tests only for UV_WITH_DPU
     * and sends every other value, not just UV_WITHOUT_DPU, down its second branch.
     */
    public static final int UV_WITH_DPU = 100;
    public static final int UV_WITHOUT_DPU = 101;

    /**
     * Newest accepted sport record, used by isNeedAdd as the duplicate marker; isNeedAdd copies
     * fields into its own object, while setLastSportData stores the given reference itself.
     */
    SportData lastSportData;

    public SportData getLastSportData() {
        return lastSportData;
    }

    /**
     * Null is ignored, so this cannot clear the marker; seeding it with a stored record makes
     * isNeedAdd reject any later record of that minute that does not have more steps.
     */
    public void setLastSportData(SportData sportData) {
        if (sportData != null) {
            this.lastSportData = sportData;
        }
    }

    /**
     * Decides whether a sport record is new and advances lastSportData. Null gives false, and with
     * no marker yet the record is copied in and accepted. A record for the same minute is accepted
     * only if it has more steps. Example: with the marker at minute T with 20 steps, a new T
     * record with 15 steps gives false. A new T record with 25 steps gives true, and the marker
     * then holds 25.
     */
    private boolean isNeedAdd(SportData data) {

        if (data != null) {
            if (lastSportData != null) {
                if (lastSportData.getTime() == data.getTime()) {

                    // Equal step counts also count as a duplicate, so an identical resent record
                    // is rejected.
                    if (lastSportData.getSteps() >= data.getSteps()) {

                        return false;
                    }

                    lastSportData.setDistance(data.getDistance());
                    lastSportData.setKCal(data.getKCal());
                    lastSportData.setSteps(data.getSteps());
                    lastSportData.setTime(data.getTime());
                    lastSportData.setType(data.getType());

                } else if (lastSportData.getTime() < data.getTime()) {

                    // A later minute replaces the marker whatever its step count; an earlier
                    // minute skips both branches, leaves the marker as it is and still returns
                    // true below.
                    lastSportData.setDistance(data.getDistance());
                    lastSportData.setKCal(data.getKCal());
                    lastSportData.setSteps(data.getSteps());
                    lastSportData.setTime(data.getTime());
                    lastSportData.setType(data.getType());

                }

            } else {
                lastSportData = new SportData();

                lastSportData.setDistance(data.getDistance());
                lastSportData.setKCal(data.getKCal());
                lastSportData.setSteps(data.getSteps());
                lastSportData.setTime(data.getTime());
                lastSportData.setType(data.getType());
            }
            return true;
        }

        return false;
    }

    private BandDataParse() {
        super();
    }

    /**
     * Returns the shared instance and replaces the stored context with the one given, even when
     * the instance already exists.
     */
    public static BandDataParse getInstance(Context context) {
        if (instance == null) {
            instance = new BandDataParse();
        }

        mContext = context;

        return instance;
    }

    /**
     * Filled by addSingleData and so by both history packet methods; cleared by resetParams. Sleep
     * entries are appended without checking for an entry at the same minute.
     */
    List<SportData> listSportDatas = new ArrayList<>();
    List<SleepData> listSleepDatas = new ArrayList<>();
    /**
     * Filled by addActiveSingleData, which removes an entry of the same minute before adding the
     * new one; cleared by resetSingleParams.
     */
    List<SportData> singleSportDatas = new ArrayList<>();
    List<SleepData> singleSleepDatas = new ArrayList<>();


    /**
     * Filled by parseData, which also reports each accepted record to SynTimeUtils; cleared by
     * resetCurrentParams.
     */
    List<SportData> currentSportDatas = new ArrayList<>();
    List<SleepData> currentSleepDatas = new ArrayList<>();

    /**
     * Fixed kcal written into every S_RIDING sport record in place of byte 8 of the packet.
     */
    private final int RIDING_KCAL_VALUE = 89;

    boolean isDebug = false;

    /**
     * Decodes one 9-byte record into a SportData without side effects: there is no time limit, no
     * step range check, no isNeedAdd call and no list change. Returns null for a null array, any
     * other length, or a type nibble that getType does not class as sport.
     */
    public SportData parseSportData(byte[] value) {

        byte[] byteDataPacket = value;

        if (byteDataPacket != null && byteDataPacket.length == 9) {
            // bytes 0-3: time in seconds, rounded down to the minute
            int syncTime = (((byteDataPacket[0] & 0xFF) << 24) + ((byteDataPacket[1] & 0xFF) << 16)
                    + ((byteDataPacket[2] & 0xFF) << 8) + (byteDataPacket[3] & 0xFF)) / 60 * 60;

            byte isAct = byteDataPacket[4];
            // The high nibble of byte 4 is the type code, 0 to 15.
            int typeTemp = (isAct & 0xFF) >> 4 & 0x0F;
            // Steps form a 12-bit count, with the low nibble of byte 4 as the high bits and byte 5
            // as the low byte. Byte 4 = 0x51 and byte 5 = 0x2C give type 5 and 256 + 44 = 300
            // steps.
            int stepTemp = (byteDataPacket[5] & 0xFF) + ((byteDataPacket[4] & 0x0F) << 8);

            int distanceTemp = ((byteDataPacket[6] & 0xFF) << 8) + (byteDataPacket[7] & 0xFF);
            // Integer division drops the remainder: a raw value of 1234 stores 12, and anything
            // below 100 stores 0.
            distanceTemp = distanceTemp / 100;
            // Byte 8 is read unsigned (0 to 255) and stored as kcal.
            int lightTemp = byteDataPacket[8] & 0xFF;

            if (getType(typeTemp) == SPORT_TYPE) {

                SportData sportData = new SportData();

                sportData.setDistance(distanceTemp);
                sportData.setKCal(lightTemp);
                sportData.setSteps(stepTemp);
                sportData.setTime(syncTime);
                sportData.setType(SportData.SportDataType.parseByte((byte) typeTemp));

                // The riding check runs after setType so it compares the mapped enum, not the raw
                // nibble.
                if (sportData.getType() == SportData.SportDataType.S_RIDING) {
                    sportData.setKCal(RIDING_KCAL_VALUE);
                }

                return sportData;

            } else {
                return null;
            }

        } else {

            return null;
        }
    }

    /**
     * Decodes one 9-byte record into a SleepData holding only time and type. Returns null for a
     * bad array or a sport type nibble. Any other nibble, including ones getType marks unknown
     * such as 0, still produces a record, with the nibble passed to
     * SleepData.SleepDataType.parseByte.
     */
    public SleepData parseSleepData(byte[] value) {

        byte[] byteDataPacket = value;

        if (byteDataPacket != null && byteDataPacket.length == 9) {
            int syncTime = (((byteDataPacket[0] & 0xFF) << 24) + ((byteDataPacket[1] & 0xFF) << 16)
                    + ((byteDataPacket[2] & 0xFF) << 8) + (byteDataPacket[3] & 0xFF)) / 60 * 60;

            byte isAct = byteDataPacket[4];
            int typeTemp = (isAct & 0xFF) >> 4 & 0x0F;
            byte abc = byteDataPacket[4];
            byte bccc = byteDataPacket[5];
            int distanceTemp = ((byteDataPacket[6] & 0xFF) << 8) + (byteDataPacket[7] & 0xFF);
            distanceTemp = distanceTemp / 100;
            byte lightTemp = byteDataPacket[8];

            if (getType(typeTemp) == SPORT_TYPE) {

                return null;
            } else if (getType(typeTemp) == SLEEP_TYPE) {
                SleepData sleepData = new SleepData();
                sleepData.setTime(syncTime);
                sleepData.setSleepDataType(SleepData.SleepDataType.parseByte((byte) typeTemp));

                return sleepData;
            } else {
                // Unknown codes take the same path as sleep codes here, unlike addSingleData,
                // which ignores them.
                SleepData sleepData = new SleepData();
                sleepData.setTime(syncTime);
                sleepData.setSleepDataType(SleepData.SleepDataType.parseByte((byte) typeTemp));

                return sleepData;

            }
        } else {

            return null;
        }
    }

    /**
     * Main intake for history records. It checks one 9-byte record, stores the newest time per
     * band, and appends an accepted sport or sleep record to listSportDatas or listSleepDatas.
     * Unknown type nibbles add nothing to the lists. It locks the instance, the same monitor as
     * the other add, parse and reset methods.
     */
    public synchronized void addSingleData(byte[] value) {

        byte[] byteDataPacket = value;
        if (byteDataPacket != null && byteDataPacket.length == 9) {
            // Bytes 0 to 3 are combined as a signed int, so a value with the top bit set comes out
            // negative and is rejected by the limit check below.
            int syncTime = (((byteDataPacket[0] & 0xFF) << 24) + ((byteDataPacket[1] & 0xFF) << 16)
                    + ((byteDataPacket[2] & 0xFF) << 8) + (byteDataPacket[3] & 0xFF)) / 60 * 60;

            if (syncTime < limitTime) {
                return;
            }

            // Keeps the highest record time per device in SharedPreferences, keyed by the saved
            // MAC string. This runs before the type and step checks, so a record dropped later
            // still advances the stored time.
            String mac = SharedPreferencesUtils.getSharedStringData(mContext, SharedPreferencesUtils.MAC);
            if (mac != null) {
                int temp = SharedPreferencesUtils.getSharedIntData(mContext, mac);
                // Only a later time is written, so out-of-order history packets do not move the
                // stored value back.
                if (syncTime > temp) {
                    SharedPreferencesUtils.setSharedIntData(mContext, mac, syncTime);
                }
            }

            byte isAct = byteDataPacket[4];
            int typeTemp = (isAct & 0xFF) >> 4 & 0x0F;
            int stepTemp = (byteDataPacket[5] & 0xFF) + ((byteDataPacket[4] & 0x0F) << 8);
            int distanceTemp = ((byteDataPacket[6] & 0xFF) << 8) + (byteDataPacket[7] & 0xFF);
            distanceTemp = distanceTemp / 100;
            int lightTemp = byteDataPacket[8] & 0xFF;

            if (getType(typeTemp) == SPORT_TYPE) {
                // Rejects zero-step records unless the type nibble is 10, and any record above 300
                // steps. Type 4 with 0 steps is dropped and type 10 with 0 steps is kept; 300
                // steps is kept and 301 is dropped.
                if ((stepTemp == 0 && typeTemp != 10) || stepTemp > 300) {

                    return;
                }

                SportData sportData = new SportData();

                sportData.setDistance(distanceTemp);
                sportData.setKCal(lightTemp);
                sportData.setSteps(stepTemp);
                sportData.setTime(syncTime);
                sportData.setType(SportData.SportDataType.parseByte((byte) typeTemp));

                if (sportData.getType() == SportData.SportDataType.S_RIDING) {
                    sportData.setKCal(RIDING_KCAL_VALUE);
                }
                // Appends only what isNeedAdd accepts. Its marker is shared with
                // addActiveSingleData and parseData, so when the same minute arrives on two paths,
                // the second is kept only if it has more steps.
                if (isNeedAdd(sportData)) {
                    listSportDatas.add(sportData);
                }

            } else if (getType(typeTemp) == SLEEP_TYPE) {

                // Sleep records skip the step filter and isNeedAdd, and are appended even if the
                // same minute is already listed.
                SleepData sleepData = new SleepData();
                sleepData.setTime(syncTime);
                sleepData.setSleepDataType(SleepData.SleepDataType.parseByte((byte) typeTemp));
                listSleepDatas.add(sleepData);
            }
        }
    }

    /**
     * Splits a 19-byte history packet into three 9-byte records and feeds each to addSingleData in
     * time order. Bytes 0 to 3 give the base time, and bytes 4-8, 9-13 and 14-18 are the records
     * for that minute and the two after it. Any other length is ignored. Calling the synchronized
     * addSingleData from here works because Java monitors are reentrant.
     */
    @SuppressLint("NewApi")
    public synchronized void addHistoryData(byte[] value) {

        byte[] byteHistoryPacket = value;
        if (byteHistoryPacket != null && byteHistoryPacket.length == 19) {
            int syncTime = (((byteHistoryPacket[0] & 0xFF) << 24) + ((byteHistoryPacket[1] & 0xFF) << 16)
                    + ((byteHistoryPacket[2] & 0xFF) << 8) + (byteHistoryPacket[3] & 0xFF)) / 60 * 60;
            // A base time of 600 gives record times 600, 660 and 720 seconds.
            int syncTime1 = syncTime + 1 * 60;
            int syncTime2 = syncTime1 + 1 * 60;
            // A new ByteBuffer is big-endian, so putInt writes the time in the same byte order
            // that addSingleData reads back.
            ByteBuffer dbb1 = ByteBuffer.allocate(9);
            ByteBuffer dbb2 = ByteBuffer.allocate(9);
            ByteBuffer dbb3 = ByteBuffer.allocate(9);
            // three 5-byte records, one minute apart
            byte[] byteDataPacket1 = Arrays.copyOfRange(byteHistoryPacket, 4, 9);
            byte[] byteDataPacket2 = Arrays.copyOfRange(byteHistoryPacket, 9, 14);
            byte[] byteDataPacket3 = Arrays.copyOfRange(byteHistoryPacket, 14, 19);

            // Each buffer is filled to exactly 9 bytes, 4 of time and 5 of record data, which
            // matches the length check in addSingleData.
            dbb1.putInt(syncTime);
            dbb1.put(byteDataPacket1);
            addSingleData(dbb1.array());

            dbb2.putInt(syncTime1);
            dbb2.put(byteDataPacket2);
            addSingleData(dbb2.array());

            dbb3.putInt(syncTime2);
            dbb3.put(byteDataPacket3);
            addSingleData(dbb3.array());


        }
    }

    /**
     * Handles an 18-byte packet made of two complete 9-byte records. Their times sit at bytes 0-3
     * and 9-12, and their 5 data bytes at 4-8 and 13-17. Unlike addHistoryData, the second time is
     * read from the packet rather than derived. Any other length is ignored.
     */
    @SuppressLint("NewApi")
    public synchronized void addNewHistoryData(byte[] value) {

        byte[] byteHistoryPacket = value;
        if (byteHistoryPacket != null && byteHistoryPacket.length == 18) {
            int syncTime = (((byteHistoryPacket[0] & 0xFF) << 24) + ((byteHistoryPacket[1] & 0xFF) << 16)
                    + ((byteHistoryPacket[2] & 0xFF) << 8) + (byteHistoryPacket[3] & 0xFF)) / 60 * 60;

            // Truncating here and again in addSingleData gives the same result, since a value
            // already cut to the minute is unchanged by dividing and multiplying by 60.
            int syncTime2 = (((byteHistoryPacket[9] & 0xFF) << 24) + ((byteHistoryPacket[10] & 0xFF) << 16)
                    + ((byteHistoryPacket[11] & 0xFF) << 8) + (byteHistoryPacket[12] & 0xFF)) / 60 * 60;

            ByteBuffer dbb1 = ByteBuffer.allocate(9);
            ByteBuffer dbb3 = ByteBuffer.allocate(9);
            byte[] byteDataPacket1 = Arrays.copyOfRange(byteHistoryPacket, 4, 9);
            byte[] byteDataPacket3 = Arrays.copyOfRange(byteHistoryPacket, 13, 18);

            dbb1.putInt(syncTime);
            dbb1.put(byteDataPacket1);
            addSingleData(dbb1.array());

            dbb3.putInt(syncTime2);
            dbb3.put(byteDataPacket3);
            addSingleData(dbb3.array());


        }
    }

    /**
     * Clears only the history lists. lastSportData is kept, so after a reset a resent record for
     * the newest minute is still rejected unless it has more steps.
     */
    public synchronized void resetParams() {

        listSleepDatas.clear();
        listSportDatas.clear();
    }

    /**
     * Returns the live list itself, not a copy; later adds and resetParams change what the caller
     * holds.
     */
    public List<SportData> getListSportData() {

        return listSportDatas;
    }


    public List<SleepData> getListSleepDatas() {
        return listSleepDatas;
    }

    /**
     * Intake for single live records into singleSportDatas and singleSleepDatas. It calls
     * setEnoughOneMinuter on SynTimeUtils first, before any validation, so even a null or
     * wrong-length value triggers that call. After that it applies the same limitTime check,
     * per-MAC time update, step filter and isNeedAdd as addSingleData, but replaces any entry
     * already held for the same minute.
     */
    public void addActiveSingleData(byte[] value) {

        // Locks the instance, the same monitor the synchronized methods use.
        synchronized (this) {

            //reset flag of 1 minute data
            SynTimeUtils.getInastance().setEnoughOneMinuter(mContext);
            byte[] byteHistoryPacket = value;

            if (byteHistoryPacket == null || byteHistoryPacket.length != 9)
                return;

            int syncTime = (((byteHistoryPacket[0] & 0xFF) << 24) + ((byteHistoryPacket[1] & 0xFF) << 16)
                    + ((byteHistoryPacket[2] & 0xFF) << 8) + (byteHistoryPacket[3] & 0xFF)) / 60 * 60;

            if (syncTime < limitTime) {
                return;
            }

            String mac = SharedPreferencesUtils.getSharedStringData(mContext, SharedPreferencesUtils.MAC);
            if (mac != null) {
                int temp = SharedPreferencesUtils.getSharedIntData(mContext, mac);
                if (syncTime > temp) {
                    SharedPreferencesUtils.setSharedIntData(mContext, mac, syncTime);
                }
            }
            byte isAct = byteHistoryPacket[4];
            int typeTemp = (isAct & 0xFF) >> 4 & 0x0F;
            int stepTemp = (byteHistoryPacket[5] & 0xFF) + ((byteHistoryPacket[4] & 0x0F) << 8);
            int distanceTemp = ((byteHistoryPacket[6] & 0xFF) << 8) + (byteHistoryPacket[7] & 0xFF);
            distanceTemp = distanceTemp / 100;
            int lightTemp = byteHistoryPacket[8] & 0xFF;

            //get sport type
            if (getType(typeTemp) == SPORT_TYPE) {

                if ((stepTemp == 0 && typeTemp != 10) || stepTemp > 300) {

                    return;
                }

                SportData sportData = new SportData();

                sportData.setDistance(distanceTemp);
                sportData.setKCal(lightTemp);
                sportData.setSteps(stepTemp);
                sportData.setTime(syncTime);
                sportData.setType(SportData.SportDataType.parseByte((byte) typeTemp));

                if (sportData.getType() == SportData.SportDataType.S_RIDING) {
                    sportData.setKCal(RIDING_KCAL_VALUE);
                }

                boolean needAdd = isNeedAdd(sportData);
                //检查是否之前已经存这个时间点的数据
                for (int i = 0; needAdd && singleSportDatas != null && i < singleSportDatas.size(); i++) {
                    // Removes only the first entry of that minute and then stops, so the loop
                    // never reads past the shifted index after the removal. The loop runs only
                    // when isNeedAdd accepted the record, so a rejected duplicate leaves the
                    // stored entry in place.
                    if (((int) singleSportDatas.get(i).getTime()) == syncTime) {
                        singleSportDatas.remove(i);
                        break;
                    }
                }

                // Example: with lastSportData at minute T and 20 steps, a new T record with 30
                // steps replaces the stored entry. A new T record with 15 steps is dropped, and
                // the 20-step entry stays.
                if (needAdd) {
                    singleSportDatas.add(sportData);
                }

            } else if (getType(typeTemp) == SLEEP_TYPE) {

                SleepData sleepData = new SleepData();
                sleepData.setTime(syncTime);
                sleepData.setSleepDataType(SleepData.SleepDataType.parseByte((byte) typeTemp));

                //检查是否之前已经存这个时间点的数据
                for (int i = 0; singleSleepDatas != null && i < singleSleepDatas.size(); i++) {
                    if (((int) singleSleepDatas.get(i).getTime()) == syncTime) {
                        singleSleepDatas.remove(i);
                        break;
                    }
                }

                // Sleep records do not pass through isNeedAdd: a new record replaces the first
                // stored one of the same minute, whatever their types.
                singleSleepDatas.add(sleepData);
            }
        }
    }

    /**
     * Intake for current records into currentSportDatas and currentSleepDatas. It applies the same
     * length, limitTime, step and isNeedAdd checks as addSingleData, but does not update the
     * per-MAC time in SharedPreferences. Each accepted record is also handed to
     * SynTimeUtils.setSynInfo.
     */
    public synchronized void parseData(byte[] value) {

        byte[] byteHistoryPacket = value;

        if (byteHistoryPacket == null || byteHistoryPacket.length != 9)
            return;

        int syncTime = (((byteHistoryPacket[0] & 0xFF) << 24) + ((byteHistoryPacket[1] & 0xFF) << 16)
                + ((byteHistoryPacket[2] & 0xFF) << 8) + (byteHistoryPacket[3] & 0xFF)) / 60 * 60;

        if (syncTime < limitTime) {
            return;
        }

        byte isAct = byteHistoryPacket[4];
        int typeTemp = (isAct & 0xFF) >> 4 & 0x0F;
        int stepTemp = (byteHistoryPacket[5] & 0xFF) + ((byteHistoryPacket[4] & 0x0F) << 8);
        int distanceTemp = ((byteHistoryPacket[6] & 0xFF) << 8) + (byteHistoryPacket[7] & 0xFF);
        distanceTemp = distanceTemp / 100;
        int lightTemp = byteHistoryPacket[8] & 0xFF;

        if (getType(typeTemp) == SPORT_TYPE) {

            if ((stepTemp == 0 && typeTemp != 10) || stepTemp > 300) {

                return;
            }

            SportData sportData = new SportData();

            sportData.setDistance(distanceTemp);
            sportData.setKCal(lightTemp);
            sportData.setSteps(stepTemp);
            sportData.setTime(syncTime);
            sportData.setType(SportData.SportDataType.parseByte((byte) typeTemp));

            if (sportData.getType() == SportData.SportDataType.S_RIDING) {
                sportData.setKCal(RIDING_KCAL_VALUE);
            }

            if (isNeedAdd(sportData)) {
                currentSportDatas.add(sportData);

                // Called only for records that isNeedAdd accepted, after they are listed.
                SynTimeUtils.getInastance().setSynInfo(mContext, sportData);
            }

        } else if (getType(typeTemp) == SLEEP_TYPE) {

            SleepData sleepData = new SleepData();
            sleepData.setTime(syncTime);
            sleepData.setSleepDataType(SleepData.SleepDataType.parseByte((byte) typeTemp));
            // Sleep records are listed and reported without a duplicate check; unknown type
            // nibbles are neither listed nor reported.
            currentSleepDatas.add(sleepData);
            SynTimeUtils.getInastance().setSynInfo(mContext, sleepData);
        }
    }

    /**
     * Returns the live list that parseData appends to and resetCurrentParams clears.
     */
    public List<SportData> getCurrentSportDatas() {

        return currentSportDatas;
    }

    public List<SleepData> getCurrentSleepDatas() {
        return currentSleepDatas;
    }

    /**
     * Clears the lists in place, so lists handed out earlier by the getters become empty too;
     * lastSportData is not reset.
     */
    public synchronized void resetCurrentParams() {

        if (currentSleepDatas != null) {
            currentSleepDatas.clear();
        }

        if (currentSportDatas != null) {
            currentSportDatas.clear();
        }
    }


    /**
     * Returns the live list that addActiveSingleData edits and resetSingleParams clears.
     */
    public List<SportData> getSingleSportDatas() {

        return singleSportDatas;
    }

    public List<SleepData> getSingleSleepDatas() {
        return singleSleepDatas;
    }

    /**
     * Clears in place like resetCurrentParams and also leaves lastSportData as it is.
     */
    public synchronized void resetSingleParams() {

        if (singleSleepDatas != null) {
            singleSleepDatas.clear();
        }

        if (singleSportDatas != null) {
            singleSportDatas.clear();
        }
    }

    /**
     * UVlevel
     *
     * @param value
     * @param defaultCF
     * @param type      100: with dpu; 101: without dpu
     * @return
     */
    public int getUVLevelWithDPU(float value, float defaultCF, int type) {
        // Uses the device's current local hour and minute, so the same reading can give a
        // different level at a different time of day.
        Calendar calendar = Calendar.getInstance();
        // defaultCF is passed straight through as cf; convertCF is not consulted here.
        float uvLevel1 = convertUVLevel(type, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), value, defaultCF);

        // Goes through the float's decimal string, so 4.5f becomes exactly 4.5 and rounds half up
        // to 5, while 4.49 gives 4. If value and defaultCF are both zero, the ratio is NaN,
        // convertUVLevel returns it, and BigDecimal rejects the string "NaN" with
        // NumberFormatException. A positive value with a zero factor gives infinity instead, which
        // every top band caps at 15.
        String levelStr = "" + uvLevel1;
        BigDecimal bd = new BigDecimal(levelStr);
        return bd.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
    }

    /**
     * Groups type nibbles: 4, 5, 6, 7 and 10 are sport, and 11, 12 and 13 are sleep. Every other
     * value, including 0 to 3, 8, 9, 14 and 15, is unknown.
     */
    private int getType(int indexNum) {
        if (indexNum == 4 || indexNum == 5 || indexNum == 6 || indexNum == 7 || indexNum == 10) {
            return SPORT_TYPE;//运动
        } else if (indexNum == 11 || indexNum == 12 || indexNum == 13) {
            return SLEEP_TYPE;//睡眠
        } else {
            return UNKNOW;
        }
    }

    /**
     * @param type        100: with dpu; 101: without dpu
     * @param hour        hour of day
     * @return
     */
    public float convertCF(int type, int hour) {

        // Returns the base for the hour: 300 for 11 to 14, 400 for 10, 500 for 9, 15 and 16, and
        // 600 for every other hour, including values outside 0 to 23. The result depends only on
        // the hour, since both type branches return the same table. These are the same bases
        // convertUVLevel divides by in its windows.
        if (type == UV_WITH_DPU) {

            if (hour >= 11 && hour < 15) {
                return 300;
            } else if (hour >= 11 && hour < 12) {
                return 300;
            } else if (hour >= 9 && hour < 10) {
                return 500;
            } else if (hour >= 10 && hour < 11) {
                return 400;
            } else if (hour >= 15 && hour < 16) {
                return 500;
            } else if (hour >= 16 && hour < 17) {
                return 500;
            } else {
                return 600;
            }
        } else {
            if (hour >= 11 && hour < 15) {
                return 300;
            } else if (hour >= 11 && hour < 12) {
                return 300;
            } else if (hour >= 9 && hour < 10) {
                return 500;
            } else if (hour >= 10 && hour < 11) {
                return 400;
            } else if (hour >= 15 && hour < 16) {
                return 500;
            } else if (hour >= 16 && hour < 17) {
                return 500;
            } else {
                return 600;
            }
        }

    }

    /**
     * @param type   100: with dpu; 101: without dpu
     * @param hour   hours
     * @param minute minutes
     * @param value
     * @param cf
     * @return
     */
    public float convertUVLevel(int type, int hour, int minute, float value, float cf) {

        // empty branches keep the unadjusted value
        float tempValue;

        //with dpu: UV_WITH_DPU
        if (type == UV_WITH_DPU) {
            // Windows are tested in this order and the first match wins: 12:00 to 14:30 inclusive,
            // then hour 11, then 14:31 to 14:59, then hours 9, 10, 15 and 16. The last branch
            // covers every other hour. Each window divides value by its base times cf and reshapes
            // the ratio by bands; only the top band of each window caps the result at 15.
            if ((hour >= 12 && hour < 14) || (hour == 14 && minute <= 30)) {
                // Example: value 1500 with cf 2 gives 1500 / 600 = 2.5, which falls in the below-3
                // band and becomes 6.0. A ratio of 20 reaches the top band, 20 * 0.8 = 16, and is
                // capped to 15.
                tempValue = value / (300 * cf);
                // Ratios of 0.5 or less, including zero and the negatives a negative value
                // produces, pass through unchanged.
                if (tempValue <= 0.5) {

                } else if (tempValue < 3) {
                    tempValue = tempValue + 3.5f;
                } else if (tempValue < 4) {
                    tempValue = tempValue / 0.45f;
                } else if (tempValue < 5) {
                    tempValue = tempValue / 0.55f;
                } else if (tempValue < 6) {
                    tempValue = tempValue / 0.65f;
                } else if (tempValue < 7) {
                    tempValue = tempValue / 0.75f;
                } else if (tempValue < 8) {
                    tempValue = tempValue / 0.85f;
                } else if (tempValue < 9) {

                } else if (tempValue < 11) {
                    tempValue = (tempValue + 2) * 0.8f;
                } else if (tempValue < 13) {
                    tempValue = (tempValue + 1) * 0.8f;
                } else {
                    tempValue = tempValue * 0.8f;
                    if (tempValue > 15) {
                        return 15;
                    } else {
                        return tempValue;
                    }
                }
            } else if (hour >= 11 && hour < 12) {
                // Hour 11 uses the same base of 300 but milder steps. A ratio of 5.5 becomes 5.5 /
                // 0.7 ≈ 7.86, and a ratio of 20 becomes 14, which is returned as is since it is
                // not above 15.
                tempValue = value / (300 * cf);
                if (tempValue <= 0.5) {

                } else if (tempValue < 3) {
                    tempValue = tempValue + 3;
                } else if (tempValue < 4) {
                    tempValue = tempValue + 2.5f;
                } else if (tempValue < 5) {
                    tempValue = tempValue / 0.6f;
                } else if (tempValue < 6) {
                    tempValue = tempValue / 0.7f;
                } else if (tempValue < 7) {
                    tempValue = tempValue / 0.8f;
                } else if (tempValue < 8) {

                } else if (tempValue < 9.5) {
                    tempValue = (tempValue + 1) * 0.8f;
                } else if (tempValue < 11) {
                    tempValue = tempValue * 0.8f;
                } else {
                    tempValue = tempValue * 0.7f;
                    if (tempValue > 15) {
                        return 15;
                    } else {
                        return tempValue;
                    }
                }
            } else if (hour == 14 && minute >= 30) {
                // Reached only for minutes 31 to 59, because 14:30 itself matched the first
                // window. Example: a ratio of 12 is in the top band and gives 12 * 0.6 = 7.2.
                tempValue = value / (300 * cf);
                if (tempValue <= 0.5) {

                } else if (tempValue < 3) {
                    tempValue = tempValue + 3;
                } else if (tempValue < 4) {
                    tempValue = tempValue + 2.5f;
                } else if (tempValue < 5) {
                    tempValue = tempValue / 0.65f;
                } else if (tempValue < 6) {
                    tempValue = tempValue / 0.75f;
                } else if (tempValue < 7) {
                    tempValue = tempValue / 0.85f;
                } else if (tempValue < 8) {

                } else if (tempValue < 9) {
                    tempValue = (tempValue + 1) * 0.8f;
                } else if (tempValue < 10) {
                    tempValue = tempValue * 0.8f;
                } else if (tempValue < 12) {
                    tempValue = tempValue * 0.7f;
                } else {
                    tempValue = tempValue * 0.6f;
                    if (tempValue > 15) {
                        return 15;
                    } else {
                        return tempValue;
                    }
                }
            } else if (hour >= 9 && hour < 10) {
                // Hour 9 divides by 500 * cf. With cf 1 and value 5000 the ratio is 10, which
                // lands in the top band: (10 - 2) * 0.8 = 6.4.
                tempValue = value / (500 * cf);
                if (tempValue <= 0.5) {

                } else if (tempValue < 2) {
                    tempValue = tempValue + 1.5f;
                } else if (tempValue < 3) {
                    tempValue = tempValue + 1;
                } else if (tempValue <= 4.5) {

                } else if (tempValue < 6) {
                    tempValue = tempValue * 0.8f;
                } else if (tempValue < 7.5) {
                    tempValue = (tempValue - 1) * 0.8f;
                } else {
                    tempValue = (tempValue - 2) * 0.8f;

                    if (tempValue > 15) {
                        return 15;
                    } else {
                        return tempValue;
                    }
                }
            } else if (hour >= 10 && hour < 11) {
                // Hour 10 divides by 400 * cf, and ratios from 5 up to but not including 6.5 are
                // left as they are. Example: a ratio of 3.6 falls in the below-4 band and becomes
                // 3.6 / 0.7 ≈ 5.14.
                tempValue = value / (400 * cf);
                if (tempValue <= 0.5) {

                } else if (tempValue < 3.5) {
                    tempValue = tempValue + 2.5f;
                } else if (tempValue < 4) {
                    tempValue = tempValue / 0.7f;
                } else if (tempValue < 5) {
                    tempValue = tempValue / 0.8f;
                } else if (tempValue < 6.5) {

                } else if (tempValue < 7) {
                    tempValue = tempValue * 0.8f;
                } else if (tempValue < 9) {
                    tempValue = (tempValue - 1) * 0.8f;
                } else {
                    tempValue = (tempValue - 2) * 0.8f;
                    if (tempValue > 15) {
                        return 15;
                    } else {
                        return tempValue;
                    }
                }
            } else if (hour >= 15 && hour < 16) {
                // Hour 15 divides by 500 * cf. Example: a ratio of 3 is in the below-3.5 band and
                // becomes 3 / 0.8 = 3.75; ratios from 3.5 up to 6 pass unchanged.
                tempValue = value / (500 * cf);
                if (tempValue <= 0.5) {

                } else if (tempValue < 2.5) {
                    tempValue = tempValue + 2;
                } else if (tempValue < 3.5) {
                    tempValue = tempValue / 0.8f;
                } else if (tempValue <= 6) {

                } else if (tempValue < 7) {
                    tempValue = tempValue * 0.8f;
                } else if (tempValue < 8) {
                    tempValue = (tempValue - 1) * 0.8f;
                } else {
                    tempValue = (tempValue - 2) * 0.8f;
                    if (tempValue > 15) {
                        return 15;
                    } else {
                        return tempValue;
                    }
                }
            } else if (hour >= 16 && hour < 17) {
                // Hour 16 divides by 500 * cf. Example: a ratio of 1 becomes 2, a ratio of 3 stays
                // 3, and a ratio of 5.5 becomes (5.5 - 1) * 0.8 = 3.6.
                tempValue = value / (500 * cf);
                if (tempValue <= 0.5) {

                } else if (tempValue < 2.5) {
                    tempValue = tempValue + 1;
                } else if (tempValue < 4) {

                } else if (tempValue < 5) {
                    tempValue = tempValue * 0.8f;
                } else if (tempValue < 6) {
                    tempValue = (tempValue - 1) * 0.8f;
                } else {
                    tempValue = (tempValue - 2) * 0.8f;
                    if (tempValue > 15) {
                        return 15;
                    } else {
                        return tempValue;
                    }
                }
            } else {
                // Hours 0 to 8 and 17 to 23, and any hour outside 0 to 23, divide by 600 * cf.
                // Here ratios up to 3 are kept, rather than up to 0.5 as elsewhere. Example: a
                // ratio of 4.5 gives (4.5 - 1) * 0.8 = 2.8.
                tempValue = value / (600 * cf);
                if (tempValue <= 3) {

                } else if (tempValue < 4) {
                    tempValue = tempValue * 0.8f;
                } else if (tempValue < 5) {
                    tempValue = (tempValue - 1) * 0.8f;
                } else {
                    tempValue = (tempValue - 2) * 0.8f;
                    if (tempValue > 15) {
                        return 15;
                    } else {
                        return tempValue;
                    }
                }
            }

            // Results from bands other than the top ones return here without the cap. For any
            // finite ratio they stay below 15, because each band's limit bounds them; for example,
            // the below-13 band of the first window gives less than (13 + 1) * 0.8 = 11.2.
            return tempValue;

            //without dpu: UV_WITHOUT_DPU
        } else {
            // Taken for any type other than UV_WITH_DPU. Its windows, bases, bands and caps match
            // the branch above value for value, so both types give the same level for the same
            // reading and time.
            if ((hour >= 12 && hour < 14) || (hour == 14 && minute <= 30)) {
                tempValue = value / (300 * cf);
                if (tempValue <= 0.5) {

                } else if (tempValue < 3) {
                    tempValue = tempValue + 3.5f;
                } else if (tempValue < 4) {
                    tempValue = tempValue / 0.45f;
                } else if (tempValue < 5) {
                    tempValue = tempValue / 0.55f;
                } else if (tempValue < 6) {
                    tempValue = tempValue / 0.65f;
                } else if (tempValue < 7) {
                    tempValue = tempValue / 0.75f;
                } else if (tempValue < 8) {
                    tempValue = tempValue / 0.85f;
                } else if (tempValue < 9) {

                } else if (tempValue < 11) {
                    tempValue = (tempValue + 2) * 0.8f;
                } else if (tempValue < 13) {
                    tempValue = (tempValue + 1) * 0.8f;
                } else {
                    tempValue = tempValue * 0.8f;
                    if (tempValue > 15) {
                        return 15;
                    } else {
                        return tempValue;
                    }
                }
            } else if (hour >= 11 && hour < 12) {
                // Example: value 900 with cf 1 in hour 11 gives a ratio of 3, which falls in the
                // below-4 band: 3 + 2.5 = 5.5.
                tempValue = value / (300 * cf);
                if (tempValue <= 0.5) {

                } else if (tempValue < 3) {
                    tempValue = tempValue + 3;
                } else if (tempValue < 4) {
                    tempValue = tempValue + 2.5f;
                } else if (tempValue < 5) {
                    tempValue = tempValue / 0.6f;
                } else if (tempValue < 6) {
                    tempValue = tempValue / 0.7f;
                } else if (tempValue < 7) {
                    tempValue = tempValue / 0.8f;
                } else if (tempValue < 8) {

                } else if (tempValue < 9.5) {
                    tempValue = (tempValue + 1) * 0.8f;
                } else if (tempValue < 11) {
                    tempValue = tempValue * 0.8f;
                } else {
                    tempValue = tempValue * 0.7f;
                    if (tempValue > 15) {
                        return 15;
                    } else {
                        return tempValue;
                    }
                }
            } else if (hour == 14 && minute >= 30) {
                // Example: a ratio of 6.5 in this window falls in the below-7 band and becomes 6.5
                // / 0.85 ≈ 7.65.
                tempValue = value / (300 * cf);
                if (tempValue <= 0.5) {

                } else if (tempValue < 3) {
                    tempValue = tempValue + 3;
                } else if (tempValue < 4) {
                    tempValue = tempValue + 2.5f;
                } else if (tempValue < 5) {
                    tempValue = tempValue / 0.65f;
                } else if (tempValue < 6) {
                    tempValue = tempValue / 0.75f;
                } else if (tempValue < 7) {
                    tempValue = tempValue / 0.85f;
                } else if (tempValue < 8) {

                } else if (tempValue < 9) {
                    tempValue = (tempValue + 1) * 0.8f;
                } else if (tempValue < 10) {
                    tempValue = tempValue * 0.8f;
                } else if (tempValue < 12) {
                    tempValue = tempValue * 0.7f;
                } else {
                    tempValue = tempValue * 0.6f;
                    if (tempValue > 15) {
                        return 15;
                    } else {
                        return tempValue;
                    }
                }
            } else if (hour >= 9 && hour < 10) {
                // Example: in hour 9 a ratio of 1 becomes 2.5, and a ratio of 2.5 becomes 3.5.
                tempValue = value / (500 * cf);
                if (tempValue <= 0.5) {

                } else if (tempValue < 2) {
                    tempValue = tempValue + 1.5f;
                } else if (tempValue < 3) {
                    tempValue = tempValue + 1;
                } else if (tempValue <= 4.5) {

                } else if (tempValue < 6) {
                    tempValue = tempValue * 0.8f;
                } else if (tempValue < 7.5) {
                    tempValue = (tempValue - 1) * 0.8f;
                } else {
                    tempValue = (tempValue - 2) * 0.8f;

                    if (tempValue > 15) {
                        return 15;
                    } else {
                        return tempValue;
                    }
                }
            } else if (hour >= 10 && hour < 11) {
                // Example: a ratio of 2 in hour 10 falls in the below-3.5 band and becomes 4.5.
                tempValue = value / (400 * cf);
                if (tempValue <= 0.5) {

                } else if (tempValue < 3.5) {
                    tempValue = tempValue + 2.5f;
                } else if (tempValue < 4) {
                    tempValue = tempValue / 0.7f;
                } else if (tempValue < 5) {
                    tempValue = tempValue / 0.8f;
                } else if (tempValue < 6.5) {

                } else if (tempValue < 7) {
                    tempValue = tempValue * 0.8f;
                } else if (tempValue < 9) {
                    tempValue = (tempValue - 1) * 0.8f;
                } else {
                    tempValue = (tempValue - 2) * 0.8f;
                    if (tempValue > 15) {
                        return 15;
                    } else {
                        return tempValue;
                    }
                }
            } else if (hour >= 15 && hour < 16) {
                // Example: a ratio of 7.5 in hour 15 gives (7.5 - 1) * 0.8 = 5.2.
                tempValue = value / (500 * cf);
                if (tempValue <= 0.5) {

                } else if (tempValue < 2.5) {
                    tempValue = tempValue + 2;
                } else if (tempValue < 3.5) {
                    tempValue = tempValue / 0.8f;
                } else if (tempValue <= 6) {

                } else if (tempValue < 7) {
                    tempValue = tempValue * 0.8f;
                } else if (tempValue < 8) {
                    tempValue = (tempValue - 1) * 0.8f;
                } else {
                    tempValue = (tempValue - 2) * 0.8f;
                    if (tempValue > 15) {
                        return 15;
                    } else {
                        return tempValue;
                    }
                }
            } else if (hour >= 16 && hour < 17) {
                // Example: a ratio of 4.5 in hour 16 gives 4.5 * 0.8 = 3.6.
                tempValue = value / (500 * cf);
                if (tempValue <= 0.5) {

                } else if (tempValue < 2.5) {
                    tempValue = tempValue + 1;
                } else if (tempValue < 4) {

                } else if (tempValue < 5) {
                    tempValue = tempValue * 0.8f;
                } else if (tempValue < 6) {
                    tempValue = (tempValue - 1) * 0.8f;
                } else {
                    tempValue = (tempValue - 2) * 0.8f;
                    if (tempValue > 15) {
                        return 15;
                    } else {
                        return tempValue;
                    }
                }
            } else {
                // Example: value 1200 with cf 1 at 07:00 gives a ratio of 2, which is kept as 2.
                tempValue = value / (600 * cf);
                if (tempValue <= 3) {

                } else if (tempValue < 4) {
                    tempValue = tempValue * 0.8f;
                } else if (tempValue < 5) {
                    tempValue = (tempValue - 1) * 0.8f;
                } else {
                    tempValue = (tempValue - 2) * 0.8f;
                    if (tempValue > 15) {
                        return 15;
                    } else {
                        return tempValue;
                    }
                }
            }

            return tempValue;
        }
    }

}
