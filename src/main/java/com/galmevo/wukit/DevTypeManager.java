/*
 * Keeps three registries of device types: supported types, types exempt from the sc time check,
 * and types added directly from probe results. Each lookup asks every DevType in turn whether
 * isMyType matches a (type, id, pid) triple. The lists are copy-on-write, so lookups iterate a
 * snapshot while other threads add types, and the first match in registration order wins.
 */
package com.galmevo.wukit;

import com.galmevo.wukit.dev.DevType;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * @brief 设备类型管理器
 */
public class DevTypeManager {

    private static DevTypeManager sInstance;

    /**
     * 设备列表(支持的设备列表)
     */
    protected List<DevType> mSupportDevType;

    protected List<DevType> mScTimeUncheckDevType;

    protected List<DevType> mProbAddDirectDevType;

    public static DevTypeManager getInstance() {
        if (null == sInstance) {
            synchronized (DevTypeManager.class) {
                if (null == sInstance) {
                    sInstance = new DevTypeManager();
                }
            }
        }
        return sInstance;
    }

    private DevTypeManager() {
        mSupportDevType = new CopyOnWriteArrayList<>();
        mScTimeUncheckDevType = new CopyOnWriteArrayList<>();
        mProbAddDirectDevType = new CopyOnWriteArrayList<>();
    }

    /**
     * Duplicates are kept: a type added twice appears twice, which does not change lookup results.
     */
    void addSupportDev(DevType type) {
        mSupportDevType.add(type);
    }

    /**
     * Matches against getClass().getName(), which includes the package, so "Foo" does not match a
     * class named com.x.Foo. Every matching entry is removed, and removing during the loop works
     * because the copy-on-write iterator walks a snapshot.
     */
    void removeSupportDev(String simpName) {
        for (DevType devType:
                mSupportDevType) {
            if (devType.getClass().getName().equals(simpName)){
                mSupportDevType.remove(devType);
            }
        }
    }

    boolean isSupportType(int type, int id, int pid) {
        for (DevType devType : mSupportDevType) {
            if (devType.isMyType(type, id, pid)) {
                return true;
            }
        }
        return false;
    }

    void addScTimeUncheckType(DevType type) {
        mScTimeUncheckDevType.add(type);
    }

    void addProbAddDirectType(DevType type) {
        mProbAddDirectDevType.add(type);
    }

    boolean isScTimeUncheck(int type, int id, int pid) {
        for (DevType devType : mScTimeUncheckDevType) {
            if (devType.isMyType(type, id, pid)) {
                return true;
            }
        }
        return false;
    }

    boolean isProbAddDirectType(int type, int id, int pid) {
        for (DevType devType : mProbAddDirectDevType) {
            if (devType.isMyType(type, id, pid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * If registered types overlap, the one added first is returned.
     */
    public DevType findDevType(int type, int id, int pid) {
        for (DevType devType : mSupportDevType) {
            if (devType.isMyType(type, id, pid)) {
                return devType;
            }
        }
        return null;
    }
}
