/*
 * Caches DevAppliTypeData per device sn, with every change synchronized on the instance. A single
 * update stores data only when its bit data differ from the cached entry and returns whether the
 * UI should refresh. A list update treats one slave entry as a lone update. Otherwise it replaces
 * the whole set of devices under the master of the first entry, removing cached devices missing
 * from the list. getRecorderData hands DevRecordData a copy of the map.
 */
package com.galmevo.wukit.dev;

import android.support.annotation.NonNull;
import android.support.v4.util.LongSparseArray;

import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.tools.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 内部数据缓存管理, 对DevRecordData和DevAppliTypeData二个类
 *
 */
public class DevRecordManager {

    private LongSparseArray<DevAppliTypeData> mData;

    public DevRecordManager() {
        mData = new LongSparseArray<>();
    }

    @NonNull
    LongSparseArray<DevAppliTypeData> getRecorderData() {
        // The copy is built under the lock so it never sees a half-applied list update; the value
        // objects themselves are shared.
        synchronized (this) {
            LongSparseArray<DevAppliTypeData> records = new LongSparseArray<>();
            int size = mData.size();
            for (int i = 0; i < size; i++) {
                DevAppliTypeData typeData = mData.valueAt(i);
                records.put(typeData.getSn(), typeData);
            }
            return records;
        }
    }

    /**
     * update DevAppliTypeData
     *
     * @param data DevAppliTypeData
     * @return 返回是否需要通知UI
     */
    public synchronized boolean update(DevAppliTypeData data) {
        // A null input is ignored and reports no UI change.
        if (data != null) {
            DevAppliTypeData localData = mData.get(data.getSn());
            // Equal bit data means nothing changed, so the old object stays and false is returned.
            if (localData != null &&
                    localData.getBitData().equals(data.getBitData())) {
                return false;
            }

            mData.put(data.getSn(), data);
            return true;
        }
        return false;
    }

    /**
     * 批量更新,添加了对主从设备的支持
     *
     * @param list 批量更新列表
     */
    public boolean update(@NonNull List<DevAppliTypeData> list) {
        synchronized (this) {
            // 先判断是否为单个从设备更新,list为空的情况也直接全清除.
            DevAppliTypeData singleSlaveData = list.size() == 1 ? list.get(0) : null;
            // A single entry whose master sn differs from its own sn is a slave update, and its
            // siblings are left untouched.
            boolean hasSingleSlave = singleSlaveData != null
                    &&  singleSlaveData.getMasterSn() != singleSlaveData.getSn();

            if (hasSingleSlave) {
                return updateSingleSlave(singleSlaveData);
            }

            // 获取所更新数据的主设备sn
            long masterSn = list.size() > 0 ? list.get(0).getMasterSn() : 0;
            List<Long> tempList = new ArrayList<>(list.size());
            List<Long> removeList = new ArrayList<>();
            // 批量更新或者全清除,根据主设备sn.
            boolean updateUi = false;
            for (DevAppliTypeData data : list) {
                // Calling the synchronized single update here is fine because Java locks are
                // re-entrant. Every entry is assumed to share the first entry's master.
                updateUi |= update(data);
                tempList.add(data.getSn());
            }
            // Sns are collected first and removed afterwards, because removing inside this index
            // loop would shift the indices being walked.
            int size = mData.size();
            for (int i = 0; i < size; i++) {
                DevAppliTypeData data = mData.get(mData.keyAt(i));
                if (data.getMasterSn() == masterSn) {
                    removeList.add(data.getSn());
                }
            }

            // 1. 查询所有该主设备下的已知设备
            // 2. 与提供的列表比较, 如果没有，则移除
            for (Long sn : removeList) {
                // For example, with A, B and C cached under master M and a list of A and C, B is
                // removed and true is returned.
                if (!tempList.contains(sn)) {
                    remove(sn);
                    updateUi = true;
                }
            }

            return updateUi;
        }
    }

    private boolean updateSingleSlave(@NonNull DevAppliTypeData slaveData) {
        // 更新该从设备数据
        Log.Tools.d("recorder single slave update sn" + slaveData.getSn());
        return update(slaveData);
    }

    public synchronized void clear() {
        mData.clear();
    }

    public synchronized void remove(long sn) {
        mData.remove(sn);
    }

    /**
     * Returns null when info is null; otherwise the sn comes from info.
     */
    public DevAppliTypeData createTypeData(@NonNull DevAppliType type, long masterSn, DevInfoInterface info) {
        if (info == null) {
            return null;
        }
        return new DevAppliTypeData(type, masterSn, info.getSn());
    }
}
