/*
 * Plain holder for one device error entry, with five int fields that are each read and written
 * through a getter and setter pair.
 */
package com.galmevo.alarm.data;

import android.support.annotation.NonNull;

public class ClibDevErrItem implements Cloneable{
    public int mErrId;
    public int mErrTime;
    public int mErrObjType;
    public int mErrType;
    public int mErrData;

    public static String[] memberSequence() {
        // Names the fields in the same order they are declared.
        return new String[]{"mErrId", "mErrTime", "mErrObjType", "mErrType", "mErrData"};
    }

    @NonNull
    @Override
    protected ClibDevErrItem clone() throws CloneNotSupportedException {
        // Every field is a primitive int, so the shallow clone yields a fully independent copy.
        return (ClibDevErrItem) super.clone();
    }

    public int getErrId() {
        return mErrId;
    }

    public void setErrId(int mErrId) {
        this.mErrId = mErrId;
    }

    public int getErrTime() {
        return mErrTime;
    }

    public void setErrTime(int mErrTime) {
        this.mErrTime = mErrTime;
    }

    public int getErrObjType() {
        return mErrObjType;
    }

    public void setErrObjType(int mErrObjType) {
        this.mErrObjType = mErrObjType;
    }

    public int getErrType() {
        return mErrType;
    }

    public void setErrType(int mErrType) {
        this.mErrType = mErrType;
    }

    public int getErrData() {
        return mErrData;
    }

    public void setErrData(int mErrData) {
        this.mErrData = mErrData;
    }
}
