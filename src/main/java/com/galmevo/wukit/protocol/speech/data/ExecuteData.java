/*
 * Carries what a parsed command acts on: a device list, integer ids, device serial numbers and an
 * arbitrary custom object. Each constructor fills only one or two of these. Getters turn a missing
 * device or serial list into an empty list and a missing id into 0, but getExeId can still return
 * null.
 */
package com.galmevo.wukit.protocol.speech.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galmevo.wukit.dev.DevInterface;

import java.util.ArrayList;
import java.util.List;

public class ExecuteData {
    private List<DevInterface> mDev;
    private List<Integer> mExeId;
    private List<Long> mDevSns;
    private Object mCustomData;

    public ExecuteData(){}

    public ExecuteData(@NonNull int... exeId) {
        mExeId = new ArrayList<>();
        // Covers a null array passed explicitly as the varargs; the result is then an empty id
        // list, not null.
        if (exeId != null) {
            int size = exeId.length;
            for (int i = 0; i < size; i++) {
                mExeId.add(exeId[i]);
            }
        }
    }

    public ExecuteData(@NonNull DevInterface dev) {
        mDev = new ArrayList<>(1);
        mDev.add(dev);
    }

    public ExecuteData(@NonNull List<DevInterface> dev) {
        mDev = dev;
    }

    public ExecuteData(int exeId, List<Long> devSn) {
        mExeId = new ArrayList<>();
        mExeId.add(exeId);
        mDevSns = devSn;
    }

    public void setDev(@NonNull DevInterface dev) {
        mDev = new ArrayList<>(1);
        mDev.add(dev);
    }

    public void setCustomData(@NonNull Object data) {
        mCustomData = data;
    }

    public Object getCustomData() {
        return mCustomData;
    }

    @Nullable
    public List<Integer> getExeId() {
        return mExeId;
    }

    public int getFirstId() {
        // Null and empty id lists both give 0, so an id of 0 looks the same as no id.
        return (mExeId == null || mExeId.size() <= 0) ? 0 : mExeId.get(0);
    }

    @NonNull
    public List<DevInterface> getDev() {
        // A null device list yields a new empty list on each call, so adding to the returned list
        // does not change this object.
        return mDev == null ? new ArrayList<DevInterface>(0) : mDev;
    }

    public List<Long> getDevSn() {
        return mDevSns == null ? new ArrayList<Long>(0) : mDevSns;
    }

}
