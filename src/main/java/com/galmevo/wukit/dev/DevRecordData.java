/*
 * Answers count queries over a snapshot of DevRecordManager's per-sn DevAppliTypeData, taken once
 * in the constructor with getRecorderData. Queries select devices either by DevAppliType or by a
 * list of sns. They count how many devices there are and how many have their status flag set,
 * returning both numbers in a Record. The "Extra" variants use the extra flag when it is valid and
 * fall back to the main flag otherwise.
 */
package com.galmevo.wukit.dev;

import android.support.annotation.NonNull;
import android.support.v4.util.LongSparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 对DevRecordManager 缓存部分数据的封装对象
 *
 */
public final class DevRecordData {
    /**
     * This map is a separate copy, so later adds or removals in the manager do not change which
     * devices this object sees.
     */
    private LongSparseArray<DevAppliTypeData> mRecordData;




    DevRecordData(@NonNull DevRecordManager recordManager) {
        mRecordData = recordManager.getRecorderData();
    }


    /**
     * 根据设备类型获取数据概览
     * @param type  设备类型
     * @return 持有该协议的所有指定类型的设备
     */
    @NonNull
    public Record getAppliTypeData(@NonNull DevAppliType type) {
        // The total counts devices of this type, and the status count counts those whose getData()
        // is true. Unlike getRecordData, isDefDataValid is not checked here.
        Record record = new Record();

        int size = mRecordData.size();
        for (int i = 0; i < size; i++) {
            DevAppliTypeData typeData = mRecordData.valueAt(i);
            if (typeData.getType() == type) {
                record.totalPlus();
                if (typeData.getData()) {
                    record.statusNumPlus();
                }
            }
        }
        return record;
    }

    public Record getApplityTypeExtraData(@NonNull DevAppliType type){
    	Record record = new Record();

        int size = mRecordData.size();
        for (int i = 0; i < size; i++) {
            DevAppliTypeData typeData = mRecordData.valueAt(i);
            if (typeData.getType() == type) {
                record.totalPlus();
                doTypeDataRecord(record, typeData);
            }
        }
        return record;
    }

    /**
     * 获取某一类所有设备的sn
     * @param type 设备类型
     * @return 持有该协议的所有指定类型的设备sn
     */
    @NonNull
    public List<Long> getAppliTypeDevs(@NonNull DevAppliType type) {
        // Sns come out in ascending key order, because LongSparseArray keeps its keys sorted.
        List<Long> ret = new ArrayList<>();
        int size = mRecordData.size();
        for (int i = 0; i < size; i++) {
            DevAppliTypeData typeData = mRecordData.valueAt(i);
            if (typeData.getType() == type) {
                ret.add(typeData.getSn());
            }
        }
        return ret;
    }

    /**
     * 根据设备sn列表获取数据概览
     * @param devList 指定设备sn列表
     * @return 持有该协议的所有指定类型的设备
     */
    @NonNull
    public Record getRecordData(List<Long> devList) {
        Record record = new Record();
        if (devList == null || devList.size() == 0) {
            return record;
        }        
        // The total is the list size, including sns missing from the snapshot and repeated ones.
        // For example, [1, 2, 99] with 99 unknown gives a total of 3 and a status count of at most
        // 2.
        record.mTotalNum = devList.size();
        for (Long sn : devList) {
            DevAppliTypeData typeData = mRecordData.get(sn);
            // A device counts only when its default data is marked valid and is set.
            if (typeData != null && typeData.isDefDataValid() && typeData.getData()) {
                record.statusNumPlus();
            }
        }
        return record;
    }
    
    @NonNull
    public Record getRecordExtraData(List<Long> devList) {
        Record record = new Record();
        if (devList == null || devList.size() == 0) {
            return record;
        }       
        record.mTotalNum = devList.size();
        for (Long sn : devList) {
            DevAppliTypeData typeData = mRecordData.get(sn);
            doTypeDataRecord(record, typeData);
        }
        return record;
    }

    /**
     * The extra flag is used when valid; otherwise the main flag is used without a validity check.
     * A null entry adds nothing, though the caller may already have counted it in the total.
     */
    private void doTypeDataRecord(@NonNull Record record, DevAppliTypeData typeData) {
        if (typeData != null) {
            if (typeData.isExtraDataValid()) {
                if (typeData.getExtraData()) {
                    record.statusNumPlus();
                }
            } else {
                if (typeData.getData()) {
                    record.statusNumPlus();
                }
            }
        }
    }

    public boolean hasNoneData() {
    	return mRecordData.size() == 0;
    }
    
    /**
     * Holds the two counters; the type and list queries above add to them through totalPlus and
     * statusNumPlus.
     */
    public static class Record {
        int mStatusNum;
        int mTotalNum;

        public int getStatusNum() {
            return mStatusNum;
        }

        public int getTotalNum() {
            return mTotalNum;
        }

        void totalPlus() {
            mTotalNum++;
        }

        void statusNumPlus() {
            mStatusNum++;
        }
    }
}
