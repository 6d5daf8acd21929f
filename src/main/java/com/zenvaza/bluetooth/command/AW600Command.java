/*
 * Builds byte commands for a band and hands them to the AW600Service singleton. Each command
 * starts with an opcode byte, and some add fields written with ByteBuffer, whose default
 * big-endian order puts the most significant byte of each int first. getService is the shared
 * gate: it throws when there is no service instance or the connection is not STATE_CONNECTED. The
 * senders catch that and only print the stack trace, so nothing goes out while disconnected, and
 * the boolean senders return false. The class keeps no state; shared state lives in the service,
 * the connection and SharedPreferences.
 */
package com.zenvaza.bluetooth.command;

import android.content.Context;

import com.zenvaza.baseadpter.XwConnection;
import com.zenvaza.basecomm.util.ConvertUtils;
import com.zenvaza.basecomm.util.RC4Utils;
import com.zenvaza.basecomm.util.SharedPreferencesUtils;
import com.zenvaza.bluetooth.message.AW600MessageType;
import com.zenvaza.bluetooth.service.AW600Service;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class AW600Command {

    private final static String TAG = AW600Command.class.getSimpleName();

    /**
     * Both the instance check and the connection-state check must pass; the plain Exception
     * carries no message and is caught by each caller in this class.
     */
    private static AW600Service getService() throws Exception {
        if (AW600Service.getInstance(null) == null)
            throw new Exception();
        if (XwConnection.getConnectionState() != XwConnection.STATE_CONNECTED)
            throw new Exception();
        return AW600Service.getInstance(null);
    }

    /**
     * 手机发送获取传感数据指令
     */
    public static void sendGetSensorData() {
        byte[] command = null;
        command = new byte[]{(byte) 0xaa, 0x01};
        try {
            getService().sendMessage(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取手机发送UV测试指令
     *
     * @return 是否发送成功
     */
    public static boolean sendStartUVTest(Context context) {
        // The stored UVSTATE_LEATHER flag picks the second byte: true sends 0xa2 0x00, otherwise
        // 0xa2 0x02.
        boolean isGoLeather = SharedPreferencesUtils.getSharedBooleanData(context,
                SharedPreferencesUtils.UVSTATE_LEATHER);
        byte[] command = new byte[]{(byte) 0xa2, 0x02};
        if (isGoLeather) {
            command = new byte[]{(byte) 0xa2, 0x00};
        }
        try {
            // The service's boolean result is passed through; a missing or disconnected service
            // gives false.
            return getService().sendMessage(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取手机结束发送UV测试指令
     */
    public static void sendStopUVTest() {
        byte[] command = null;
        command = new byte[]{(byte) 0xa7};
        try {
            getService().sendMessage(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the array as given, with no opcode added, so the caller supplies the complete frame.
     */
    public static void sendCommand(byte[] command) {
        try {
            getService().sendMessage(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delegates to the service; a missing or disconnected service makes it a no-op apart from the
     * printed trace.
     */
    public static void clearRequestQueue() {
        try {
            getService().clearRequestQueue();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 手机发送DFU升级指令
     *
     * @return true - 发送成功
     */
    public static boolean sendDFUMessage() {
        byte[] command = null;
        command = new byte[]{(byte) 0xaa, 0x07};
        try {
            return getService().sendMessage(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 手机发送找手环指令
     *
     * @return true - 发送成功
     */
    public static boolean sendFindBandMessage() {
        byte[] command = null;
        command = new byte[]{(byte) 0X3F};
        try {
            return getService().sendMessage(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 发送设置默认参数
     */
    public static void sendSetTheDefaultSetting() {
        byte[] setDefaultSetting = null;

        // Two bytes, opcode pair 0xaa 0x14, the same result as an array literal.
        int bufferSize = 1 + 1;
        ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
        buffer.put((byte) 0xaa);
        buffer.put((byte) 0x14);

        setDefaultSetting = buffer.array();
        try {
            getService().sendMessage(setDefaultSetting);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置闹钟
     */
    public static void sendAlarms(Context context, byte[] temp0, byte[] temp1, byte[] temp2) {
        // Ten bytes: opcode 0x37, then three 3-byte alarm slots.
        int bufferSize = 1 + 3 * 3;
        ByteBuffer buffer = ByteBuffer.allocate(bufferSize);

        byte instructs = 0x37; // 闹钟设置指令
        byte[] alarm_0 = temp0;
        byte[] alarm_1 = temp1;
        byte[] alarm_2 = temp2;

        // A null slot is filled with three 0xff bytes. Each non-null array must be exactly three
        // bytes. Longer ones overflow the buffer with a BufferOverflowException thrown before the
        // try. Shorter ones shift later slots and leave trailing zeros.
        if (temp0 == null) {
            alarm_0 = new byte[]{(byte) 0xff, (byte) 0xff, (byte) 0xff};
        }
        if (temp1 == null) {
            alarm_1 = new byte[]{(byte) 0xff, (byte) 0xff, (byte) 0xff};
        }

        if (temp2 == null) {
            alarm_2 = new byte[]{(byte) 0xff, (byte) 0xff, (byte) 0xff};
        }

        buffer.put(instructs);
        buffer.put(alarm_0);
        buffer.put(alarm_1);
        buffer.put(alarm_2);

        // Save the alarm settings
        SharedPreferencesUtils.setSharedStringData(context, SharedPreferencesUtils.ALARM, ConvertUtils.byteArrayTohexString(buffer.array()));

        // The frame's hex form has already been saved under ALARM at this point, so the settings
        // are kept even when the band is disconnected and nothing is sent.
        try {
            if (XwConnection.getConnectionState() == XwConnection.STATE_CONNECTED) {
                getService().sendMessage(buffer.array());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 短信提醒
     */
    public static void sendMessageRemindMessage() {
        // Each of the alert frames is a single opcode byte taken from AW600MessageType, with no
        // payload.
        byte instructs = AW600MessageType.ALERT_TEXT_MESSAGE.getByte(); // 短信提醒指令
        int bufferSize = 1;
        ByteBuffer buffer = ByteBuffer.allocate(bufferSize);

        buffer.put(instructs);

        try {
            getService().sendMessage(buffer.array());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 来电提醒
     */
    public static void sendPhoneCallRemindMessage() {
        byte instructs = AW600MessageType.ALERT_CALL_RINGING.getByte(); // 来电提醒指令
        int bufferSize = 1;
        ByteBuffer buffer = ByteBuffer.allocate(bufferSize);

        buffer.put(instructs);

        try {
            getService().sendMessage(buffer.array());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 来电结束
     */
    public static void sendPhoneCallEndMessage() {
        byte instructs = AW600MessageType.ALERT_CALL_IDLE.getByte(); // 来电结束指令
        int bufferSize = 1;
        ByteBuffer buffer = ByteBuffer.allocate(bufferSize);

        buffer.put(instructs);
        try {
            getService().sendMessage(buffer.array());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * APP开始同步数据
     */

    public static void sendGetDataSynMessage(long utcTime) {
        // Only the opcode 0x01 is sent, with no payload.
        byte instructs = 0x01; // 同步数据指令
        int bufferSize = 1;
        ByteBuffer buffer = ByteBuffer.allocate(bufferSize);

        buffer.put(instructs);

        try {
            getService().sendMessage(buffer.array());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 发送OTA工具指令
     */
    public static void sendOTAMessage() {
        byte instructs = (byte) 0xaa; // OTA指令
        int bufferSize = 1;
        ByteBuffer buffer = ByteBuffer.allocate(bufferSize);

        buffer.put(instructs);

        try {
            getService().sendMessage(buffer.array());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 重置手环，恢复出厂设置
     */
    public static void sendResotreBandMessage() {
        int bufferSize = 1;
        ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
        buffer.put(AW600MessageType.SYSTEM_RECOVER.getByte());
        try {
            getService().sendMessage(buffer.array());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取APP的UTC时间和时区
     */
    public static void sendAppUTCMessage(int UTCTime) {

        int currentTime = UTCTime;// 系统当前时间UTC UTCTime
        byte instructs = AW600MessageType.SEND_BAND_UTC_TIME.getByte(); // 时间指令

        // Six bytes: opcode, a 4-byte big-endian time, then one time-zone byte.
        int bufferSize = 1 + 4 + 1; // 指令 + 时间 + 时区
        ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
        Date date = new Date();
        date.setTime(System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int zoneOffset = calendar.get(Calendar.ZONE_OFFSET); // 时区
        int dstOffset = calendar.get(Calendar.DST_OFFSET); // 夏令时
        // Zone offset plus current DST in whole hours. Integer division truncates toward zero, so
        // UTC+5:30 (19,800,000 ms) gives 5.
        int mTimeZone = (zoneOffset + dstOffset) / 1000 / 60 / 60; // 封装时区
        byte timeZoneETC = 0;
        // Negative offsets are sent as their magnitude with the high bit set, so UTC-5 gives 5 |
        // 0x80 = 0x85. Zero or positive offsets stay plain, e.g. UTC+8 gives 0x08.
        if (mTimeZone < 0) {
            mTimeZone = Math.abs(mTimeZone);
            mTimeZone = mTimeZone | 0x80;
            timeZoneETC = (byte) mTimeZone;
        } else {
            timeZoneETC = (byte) Math.abs(mTimeZone);
        }
        buffer.put(instructs);
        buffer.putInt(currentTime);
        buffer.put(timeZoneETC);
        // Add band UTC time and time zone.
        try {
            getService().sendMessage(buffer.array());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取APP的UTC时间和时区
     */
    public static void sendAppUTCMessageForNewVersion(int UTCTime) {

        int currentTime = UTCTime;// 系统当前时间UTC UTCTime
        byte instructs = AW600MessageType.SEND_BAND_UTC_TIME.getByte(); // 时间指令

        // Eleven bytes: opcode, 4-byte time, the same hour byte as sendAppUTCMessage, a sign flag,
        // then the absolute offset in seconds as a 4-byte int.
        int bufferSize = 1 + 4 + 1 + 1 + 4; // 指令 + 时间 + 时间正负标志 + 补充时间
        ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
        Date date = new Date();
        date.setTime(System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int zoneOffset = calendar.get(Calendar.ZONE_OFFSET); // 时区
        byte timeZoneMinus = 0;
        int dstOffset = calendar.get(Calendar.DST_OFFSET); // 夏令时
        int mTimeZone = (zoneOffset + dstOffset) / 1000 / 60 / 60; // 封装时区
        byte timeZoneETC = 0;
        if (mTimeZone < 0) {
            mTimeZone = Math.abs(mTimeZone);
            mTimeZone = mTimeZone | 0x80;
            timeZoneETC = (byte) mTimeZone;
            timeZoneMinus = 2;
        } else {
            timeZoneETC = (byte) Math.abs(mTimeZone);
            // The sign flag follows the hour value: 2 when negative, 1 when zero or positive.
            timeZoneMinus = 1;
        }
        // Carries the full offset in seconds, so half-hour zones survive the whole-hour byte.
        // UTC+5:30 sends 19800, and UTC-3:30 sends 12600 with flag 2 and hour byte 0x83.
        int timeZoneETCMix = zoneOffset + dstOffset;
        timeZoneETCMix = Math.abs(timeZoneETCMix / 1000);
        buffer.put(instructs);
        buffer.putInt(currentTime);
        buffer.put(timeZoneETC);
        buffer.put(timeZoneMinus);
        buffer.putInt(timeZoneETCMix);
        // Add band UTC time and time zone.
        try {
            getService().sendMessage(buffer.array());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送个人信息
     */

    public static void sendPernalInfoMessage(byte height, byte weight, byte age, byte sex) {
        // Twenty bytes are allocated, but only bytes 0 to 10 are written, so bytes 11 to 19 stay
        // zero.
        int bufferSize = 20;
        ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
        // Whole seconds since the epoch, cast to int.
        int currentTime = (int) (System.currentTimeMillis() / 1000l); // 获取系统当前时间

        // Uses the raw offset only, so unlike sendAppUTCMessage no DST is added. The sign is
        // encoded the same way, with the high bit.
        int mTimeZone = TimeZone.getDefault().getRawOffset() / 1000 / 60 / 60; // 获取时区
        byte timeZoneETC;// 封装时区
        if (mTimeZone < 0) {
            mTimeZone = Math.abs(mTimeZone);
            mTimeZone = mTimeZone | 0x80;
            timeZoneETC = (byte) mTimeZone;
        } else {
            timeZoneETC = (byte) Math.abs(mTimeZone);
        }

        byte temp_height = height;
        // Height and weight are compared unsigned, so values up to 255 pass. A height under 50
        // becomes 0xAA (170), and a weight under 20 becomes 60.
        if ((temp_height & 0xFF) < 50) {
            temp_height = (byte) 0xAA;
        }

        byte temp_weight = weight;
        if ((temp_weight & 0xFF) < 20) {
            temp_weight = (byte) 60;
        }

        byte temp_age = age;
        // Age is compared as a signed byte, so values under 5 and also values of 128 and above,
        // which read as negative, become 20.
        if (temp_age < 5) {
            temp_age = (byte) 20;
        }

        buffer.put(AW600MessageType.APP_INFORMATION_SET.getByte());//[0]
        buffer.putInt(currentTime);//[1,4]
        buffer.put(timeZoneETC);//[5]
        buffer.put((byte) (temp_height & 0xff));//[6]
        buffer.put((byte) (temp_weight & 0xff));//[7]
        buffer.put((byte) (temp_age & 0xff));//[8]
        buffer.put(sex);//[9]
        buffer.put((byte) 0x01);//[10]
        try {
            getService().sendMessage(buffer.array());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送闹钟设置指令
     */
    public static void sendAlarmByDate(ArrayList<Integer> alarms) {
        byte[] instructs = null;
        // Thirteen bytes: opcode 0x4C plus room for three 4-byte ints. Only the first three list
        // entries are written and missing ones stay zero. A null list throws NullPointerException
        // before the try.
        int bufferSize = 1 + 3 * 4;
        ByteBuffer buffer = ByteBuffer.allocate(bufferSize);

        instructs = new byte[]{(byte) 0x4C};
        buffer.put(instructs);
        for (int i = 0; i < alarms.size(); i++) {
            if (i > 2) {
                break;
            }
            buffer.putInt(alarms.get(i));
        }
        try {
            getService().sendMessage(buffer.array());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 发送获取手环信息指令
     */
    public static void sendGetBandInfoMessage() {
        int bufferSize = 1;
        ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
        buffer.put(AW600MessageType.RESPONE_BAND_INFO.getByte());
        try {
            getService().sendMessage(buffer.array());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 发送同步历史数据命令
     */
    public static void sendGetBandHistoryDatasMessage() {
        int bufferSize = 1;
        ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
        buffer.put(AW600MessageType.UPDATE_DATA_REQUEST.getByte());
        try {
            getService().sendMessage(buffer.array());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 发送清除历史数据命令
     */
    public static void sendClearHistoryData() {
        byte[] instructs = null;
        instructs = new byte[]{(byte) 0xb5};
        try {
            getService().sendMessage(instructs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始绑定
     */
    public static void sendFirstFrameData(Context context) {

        // Needs a MAC saved under the MAC key. A null value makes replace throw, and fewer than
        // six decoded bytes make the copy loop throw; both happen before the try.
        String bandAddress = SharedPreferencesUtils.getSharedStringData(context, SharedPreferencesUtils.MAC);
        bandAddress = bandAddress.replace(":", "");
        String randomRsaKey = "00000000000000000000";
        String rc4msg = bandAddress + randomRsaKey;
        byte[] rc4mesg = ConvertUtils.hexStringToByteArray(bandAddress);
        // A 16-byte block whose first six bytes are the address bytes and whose last ten are zero.
        byte[] rc4money = new byte[16];
        byte[] b = {0};
        for (int i = 0; i < 16; i++) {
            if (i < 6) {
                rc4money[i] = rc4mesg[i];
            } else {
                rc4money[i] = b[0];
            }
        }
        String rc4key = "YOUR_RC4_KEY_HERE";
        // getBytes uses the platform default charset. Only the 16-byte encrypted block is sent,
        // never the plain address block.
        byte[] rc4keyByte = rc4key.getBytes();
        RC4Utils rc4 = new RC4Utils(rc4keyByte);
        byte[] rc4Date = rc4.encrypt(rc4money);
        try {
            getService().sendMessage(rc4Date);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // 生成绑定指令
    public static void sendBindData() {
        int bufferSize = 4;
        ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
        // The bind and clear-bind frames share the first three bytes 0x33 0x44 0x55 and differ
        // only in the last: 0x77 here, 0x88 in sendCleanBandBindInfo.
        buffer.put((byte) 0x33).put((byte) 0x44).put((byte) 0x55).put((byte) 0x77);
        try {
            getService().sendMessage(buffer.array());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清除绑定信息
     */
    public static void sendCleanBandBindInfo() {
        int bufferSize = 4;
        ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
        buffer.put((byte) 0x33).put((byte) 0x44).put((byte) 0x55).put((byte) 0x88);
        try {
            getService().sendMessage(buffer.array());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
