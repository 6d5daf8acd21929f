/*
 * Call and SMS notification settings: start and end strings for calls and for messages, plus a
 * switch for each, stored on top of BaseInfo with plain getters and setters.
 */
package com.fd036.lidl.db.info;

//接听、短信设置
public class SettingNoteInfo extends BaseInfo {

    /**
     * All four strings start as null and both switches start off. Nothing here checks the strings'
     * format or that a start comes before its end.
     */
    private String telStartString;
    private String telEndString;
    private String smsStartString;
    private String smsEndString;
    private boolean telSwitchType = false;
    private boolean noteSwitchType = false;

    public String getTelStartString() {
        return telStartString;
    }

    public void setTelStartString(String telStartString) {
        this.telStartString = telStartString;
    }

    public String getTelEndString() {
        return telEndString;
    }

    public void setTelEndString(String telEndString) {
        this.telEndString = telEndString;
    }

    public String getSmsStartString() {
        return smsStartString;
    }

    public void setSmsStartString(String smsStartString) {
        this.smsStartString = smsStartString;
    }

    public String getSmsEndString() {
        return smsEndString;
    }

    public void setSmsEndString(String smsEndString) {
        this.smsEndString = smsEndString;
    }

    public boolean isTelSwitchType() {
        return telSwitchType;
    }

    public void setTelSwitchType(boolean telSwitchType) {
        this.telSwitchType = telSwitchType;
    }

    public boolean isNoteSwitchType() {
        return noteSwitchType;
    }

    public void setNoteSwitchType(boolean noteSwitchType) {
        this.noteSwitchType = noteSwitchType;
    }

    @Override
    public String toString() {
        // Appends BaseInfo.getString, so the output also shows the device address, time and upload
        // flag.
        return "SettingNoteInfo [telStartString=" + telStartString
                + ", telEndString=" + telEndString + ", smsStartString="
                + smsStartString + ", smsEndString=" + smsEndString
                + ", telSwitchType=" + telSwitchType + ", noteSwitchType="
                + noteSwitchType + "]" + getString();
    }


}
