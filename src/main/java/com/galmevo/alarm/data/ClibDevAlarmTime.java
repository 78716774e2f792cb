/*
 * Holds an alarm time as separate year, month, day, hour, minute and second fields, and
 * getTimestamp converts them to epoch milliseconds.
 */
package com.galmevo.alarm.data;

import android.support.annotation.NonNull;

import java.util.Calendar;

public class ClibDevAlarmTime implements Cloneable{
    public short mYear;
    public byte mMonth;
    public byte mDay;
    public byte mHour;
    public byte mMinute;
    public byte mSecond;

    public static String[] memberSequence() {
        return new String[]{"mYear", "mMonth", "mDay", "mHour", "mMinute", "mSecond"};
    }

    public short getYear() {
        return mYear;
    }

    public byte getMonth() {
        return mMonth;
    }

    public byte getDay() {
        return mDay;
    }

    public byte getHour() {
        return mHour;
    }

    public byte getMinute() {
        return mMinute;
    }

    public byte getSecond() {
        return mSecond;
    }

    public long getTimestamp(){
        Calendar calendar = Calendar.getInstance();
        // mMonth is one-based while Calendar months start at 0, so mMonth 1 becomes
        // Calendar.JANUARY; the fields are read in the device's default time zone.
        calendar.set(mYear,mMonth-1,mDay,mHour,mMinute,mSecond);
        return calendar.getTimeInMillis();
    }

    @NonNull
    @Override
    protected ClibDevAlarmTime clone() throws CloneNotSupportedException {
        return (ClibDevAlarmTime) super.clone();
    }
}
