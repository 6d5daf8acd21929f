/*
 * One band alarm: time of day, repeat-day mask, on/off switch, source, notification text and an
 * operation tag. getCommandBytes packs it into the three bytes sent to the band, and Parcelable
 * support lets it pass between Android components. Equality and hashing use only the id, so two
 * alarms with the same id match in list lookups and hash sets whatever their other fields hold.
 */
package com.fd036.lidl.db.info;

import android.os.Parcel;
import android.os.Parcelable;

import java.nio.ByteBuffer;

//闹钟
public class AlarmInfo implements Parcelable {
    public static final byte FROM_MOBILE = 0x00;// 默认是从手机设置的
    public static final byte FROM_PC = 0x01; // 一般是没人用上传代码的方式接连抓取手环的数据，该数据用来标识PC端所设置的闹钟
    // 闹钟的状态
    public static final int SWITCH_ON = 1; // 闹钟开启
    public static final int SWITCH_OFF = 0;// 闹钟关闭
    /**
     * Compared with the current time in seconds in getCommandBytes; only a one-time alarm (repeat
     * mask 0) whose utcTime has passed is sent as invalid.
     */
    int utcTime; // 闹钟时间 utc
    byte mId;    //闹钟 id
    byte mHour;  //闹钟的小时
    byte mMinute;      // 闹钟的分钟
    byte mDaysOfWeek;// 设置的重复天数
    byte mAlarmSwitch;// 闹钟开关
    int mIntervalTime;// 响多久
    String mNotification;//闹钟文字描述
    String alarmName;//闹钟名称
    byte mFromDevice;// 标识是从哪里设置的：手机、PC
    byte mIntelligentRemindSwitch;//智能提醒推送开关
    // 该闹钟是如何操作的，由创建者设置
    AlarmOperateType mAlarmOperateType = AlarmOperateType.Invalid;

    public AlarmInfo() {

    }

    /**
     * Leaves utcTime at 0, notification null, smart-reminder switch 0 and operate type Invalid.
     * With utcTime 0 and no repeat days, getCommandBytes treats the alarm as already past and
     * sends the invalid pattern.
     */
    public AlarmInfo(byte mId, String alarmName, byte hour, byte minute,
                     byte daysOfWeek, byte alarmSwitch, int intervalTime, byte fromDevice) {
        this.mId = mId;
        this.alarmName = alarmName;
        this.mHour = hour;
        this.mMinute = minute;
        this.mDaysOfWeek = daysOfWeek;
        this.mAlarmSwitch = alarmSwitch;
        this.mIntervalTime = intervalTime;
        this.mFromDevice = fromDevice;
    }

    public int getUtcTime() {
        return utcTime;
    }

    public void setUtcTime(int time) {
        this.utcTime = time;
    }

    public AlarmOperateType getAlarmOperateType() {
        return mAlarmOperateType;
    }

    public void setAlarmOperateType(AlarmOperateType operateType) {
        this.mAlarmOperateType = operateType;
    }

    public void setId(byte id) {
        this.mId = id;
    }

    public byte getId() {
        return mId;
    }

    public void setDaysOfWeek(byte daysOfWeek) {
        this.mDaysOfWeek = daysOfWeek;
    }

    public String getAlarmName() {
        return alarmName;
    }

    public void setAlarmName(String alarmName) {
        this.alarmName = alarmName;
    }

    public byte getDaysOfWeek() {
        return mDaysOfWeek;
    }

    public void setAlarmSwitch(byte alarmSwitch) {
        this.mAlarmSwitch = alarmSwitch;
    }

    public byte getAlarmSwitch() {
        return mAlarmSwitch;
    }

    public void setIntervalTime(int intervalTime) {
        this.mIntervalTime = intervalTime;
    }

    public int getIntervalTime() {
        return mIntervalTime;
    }

    public byte getHour() {
        return mHour;
    }

    public void setHour(byte hour) {
        this.mHour = hour;
    }

    public byte getMinute() {
        return mMinute;
    }

    public void setMinute(byte mMinute) {
        this.mMinute = mMinute;
    }

    public String getNotification() {
        return mNotification;
    }

    public void setNotification(String mNotification) {
        this.mNotification = mNotification;
    }

    public byte getFromDevice() {
        return mFromDevice;
    }

    public void setFromDevice(byte fromDevice) {
        this.mFromDevice = fromDevice;
    }

    public byte getIntelligentRemindSwitch() {
        return mIntelligentRemindSwitch;
    }

    public void setIntelligentRemindSwitch(byte mIntelligentRemindSwitch) {
        this.mIntelligentRemindSwitch = mIntelligentRemindSwitch;
    }

    @Override
    public boolean equals(Object o) {
        // Only the id takes part, so alarms that differ in time, name or switch still compare
        // equal.
        AlarmInfo info = (AlarmInfo) o;
        return (info.getId() == mId);
    }

    @Override
    public int hashCode() {
        // Boxes the byte into an Integer whose hash is the id value itself, e.g. id 3 hashes to 3,
        // which agrees with equals using only the id.
        return Integer.valueOf(mId).hashCode();
    }

    @Override
    public String toString() {
        return "AlarmInfo [mId=" + mId + ", utcTime=" + utcTime + ", mHour=" + mHour + ", mMinute=" + mMinute + ", mDaysOfWeek=" + mDaysOfWeek + ", mAlarmSwitch=" + mAlarmSwitch + ", mIntervalTime=" + mIntervalTime + ", mNotification=" + mNotification + ", alarmName=" + alarmName
                + ", mFromDevice=" + mFromDevice + ", mIntelligentRemindSwitch=" + mIntelligentRemindSwitch + ", mAlarmOperateType=" + mAlarmOperateType + "]";
    }

    //将闹钟数据组装成字节发给手环
    public byte[] getCommandBytes() {
        // The result is always three bytes. A live alarm gives hour, minute and repeat mask; one
        // that is switched off, or is a past one-time alarm, gives three 0xFF bytes.
        ByteBuffer byteBuffer = ByteBuffer.allocate(3);
        int current = (int) (System.currentTimeMillis() / 1000);
        // Example: switch 1, days 0 and utcTime an hour ahead gives the hour and minute bytes; the
        // same alarm an hour after utcTime gives FF FF FF. Switch 0 gives FF FF FF whatever the
        // days. A repeating alarm (days non-zero) is still sent after its utcTime has passed.
        if (mAlarmSwitch == SWITCH_OFF || (current >= utcTime && getDaysOfWeek() == 0)) {// 对于非有效的闹钟，其小时与分钟直接按照默认无效的闹钟设置
            byte[] newByte = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
            byteBuffer.put(newByte);
        } else {
            byteBuffer.put(mHour);
            byteBuffer.put(mMinute);
            // Masking with 0xFF and casting back to byte leaves the byte unchanged, so the mask
            // goes out as stored, e.g. 0x7F stays 0x7F.
            byteBuffer.put((byte) (mDaysOfWeek & 0xFF));
        }
        return byteBuffer.array();
    }

    /**
     * writeToParcel covers all twelve instance fields, so a parcel round trip gives an alarm
     * matching in every field, not only the id.
     */
    public static final Creator<AlarmInfo> CREATOR = new Creator<AlarmInfo>() {
        @Override
        public AlarmInfo createFromParcel(Parcel source) {
            // Only the fields written in writeToParcel come back.
            AlarmInfo alarmInfo = new AlarmInfo();
            //这里的顺序要保持跟writeToParcel的写入顺序一致
            alarmInfo.mId = source.readByte();
            alarmInfo.mHour = source.readByte();
            alarmInfo.mMinute = source.readByte();
            alarmInfo.mDaysOfWeek = source.readByte();
            alarmInfo.mAlarmSwitch = source.readByte();
            alarmInfo.mIntervalTime = source.readInt();
            alarmInfo.mNotification = source.readString();
            alarmInfo.mFromDevice = source.readByte();
            alarmInfo.mIntelligentRemindSwitch = source.readByte();
            alarmInfo.utcTime = source.readInt();
            alarmInfo.alarmName = source.readString();
            // The enum travels through Java serialization, so the cast restores the same constant
            // that was written.
            alarmInfo.mAlarmOperateType = (AlarmOperateType) source.readSerializable();
            return alarmInfo;
        }

        @Override
        public AlarmInfo[] newArray(int size) {
            return new AlarmInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(mId);
        dest.writeByte(mHour);
        dest.writeByte(mMinute);
        dest.writeByte(mDaysOfWeek);
        dest.writeByte(mAlarmSwitch);
        dest.writeInt(mIntervalTime);
        dest.writeString(mNotification);
        dest.writeByte(mFromDevice);
        dest.writeByte(mIntelligentRemindSwitch);
        dest.writeInt(utcTime);
        dest.writeString(alarmName);
        // Written last and as a Serializable; the reader must call readSerializable at this same
        // position.
        dest.writeSerializable(mAlarmOperateType);
    }

    /**
     * Set by whoever creates or queues the alarm, to say whether it came from the band, is to be
     * sent, or is to be deleted; Invalid marks none of these.
     */
    public enum AlarmOperateType {
        GetAlarm, // 操作类型是从手环中获取到的
        SendAlarm, // 操作类型是添加到手环的操作
        DeleteAlarm, //删除操作
        Invalid // 无效的操作
    }

}
