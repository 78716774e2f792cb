/*
 * Notification-setting parameter that adds a notice flag to the shared operation code.
 */
package com.galmevo.htllock.data;

public class ClibNoticeParam extends ClibBaseParam {
    /** 通知标志 */
    public byte mNoticeFlag;

    public static String[] memberSequence() {
        // Names only the operation code and the flag.
        return new String[]{"mParamOp", "mNoticeFlag"};
    }

    public ClibNoticeParam() {

    }

    public void setNoticeFlag(byte noticeFlag) {
        this.mNoticeFlag = noticeFlag;
    }








    /**
     * Shallow copy returned as ClibNoticeParam.
     */
    @Override
    protected ClibNoticeParam clone() throws CloneNotSupportedException {
        return (ClibNoticeParam) super.clone();
    }
}
