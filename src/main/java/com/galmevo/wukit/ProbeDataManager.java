/*
 * Keeps the probe device list filled by native code and returns copies filtered to supported
 * entries. updateProbeDevInfo refills the shared list under its own monitor, and getProbeInfo
 * reads under the same monitor, so a reader never sees the list mid-refill. The list starts empty,
 * so an update must run before reads return anything.
 */
package com.galmevo.wukit;

import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.data.ProbeDevInfo;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.Log;

import java.util.ArrayList;
import java.util.List;

public class ProbeDataManager {

    /**
     * 探头设备对象列表
     * <p>
     * 注意同步.
     * </p>
     * @see ProbeDevInfo
     */
    protected ArrayList<ProbeDevInfo> mProbeDevInfo;

    private static ProbeDataManager sInstance;

    public static ProbeDataManager getInstance() {
        if (sInstance == null) {
            synchronized (ProbeDataManager.class) {
                if (sInstance == null) {
                    sInstance = new ProbeDataManager();
                }
            }
        }
        return sInstance;
    }

    private ProbeDataManager() {
        mProbeDevInfo = new ArrayList<ProbeDevInfo>();
    }

    /**
     * 更新数据, 获取探头设备列表.
     *
     * @return 若返回 0 则表示成功, 否则为失败
     */
    public int updateProbeDevInfo() {
        int ret;
        synchronized (mProbeDevInfo) {
            // Cleared first so entries from an earlier refresh are not kept alongside the new
            // ones.
            mProbeDevInfo.clear();
            ret = Clib.jniGetProbeDevs(mProbeDevInfo, JniUtil.toJniClassName(ProbeDevInfo.class.getName()));
        }
        if (ret != 0) {
            Log.Clib.e("jni get probe list failed, ret = " + ret);
            // Native error codes are translated into the kit's result codes; zero is returned
            // unchanged.
            ret = KitRs.clibRsMap(ret);
        }

        return ret;
    }

    /**
     * 获得探头数据
     *
     * @return 探头数据
     * @see ProbeDevInfo
     */
    public List<ProbeDevInfo> getProbeInfo() {
        // A fresh list lets callers iterate without holding the lock, though the ProbeDevInfo
        // objects themselves are shared.
        List<ProbeDevInfo> probeDevInfos = new ArrayList<>();
        synchronized (mProbeDevInfo) {
            for (ProbeDevInfo info : mProbeDevInfo) {
                if (info.isSupport()) {
                    probeDevInfos.add(info);
                }
            }
        }

        return probeDevInfos;
    }
}
