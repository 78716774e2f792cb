/*
 * Watches the LAN probe list for one newly configured device. startSearch snapshots the current
 * probe list as a base, records the start time and listens for event 201. Each event 201, and each
 * timer tick from count 10 on, rescans the list. A supported device counts as found when its probe
 * time falls inside the window since the start and its home id is 0, or, on event-driven scans
 * only, when isDirtyLanDev returns false for it. A find is appended to mSearchLanDev and announced
 * as event 320. A scan with no find replaces the base with the current list.
 */
package com.galmevo.wukit.smartconfig.search;

import android.support.annotation.NonNull;

import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.ProbeDevInfo;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.smartconfig.TimeCounter;
import com.galmevo.wukit.tools.Log;

import java.util.ArrayList;
import java.util.List;

public class LanDevSearch implements TimeCounter.ITimeCallBack, KitEventHandler {
    /**
     * Timer count at which a periodic rescan runs without waiting for event 201.
     */
    private static final int SF_MAX_CHECK_SPACE = 10;
    /**
     * Seconds of slack allowed past the elapsed search time when matching a probe time.
     */
    private static final int THRESHOLD_VALID_TIME = 2;

    private TimeCounter mTimeCounter;
    /**
     * Devices already reported, newest last; only startSearch empties it, so it survives
     * stopSearch.
     */
    private List<FoundLanDev> mSearchLanDev;
    /**
     * Probe list seen before the current scan; null after clear, which makes isExistedInBase false
     * for every serial.
     */
    private List<ProbeDevInfo> mBaseLanDevInfos;
    /** 搜索起始时间，如果为0，表示未开始搜索 */
    private long mBeginSearchTimeStamp;

    public LanDevSearch() {
        mSearchLanDev = new ArrayList<>();
        mTimeCounter = new TimeCounter();
        mTimeCounter.setTimeCallBack(this);
        // Keeps the counter idle until startSearch.
        mTimeCounter.stop();
    }

    public void clear() {
        mBaseLanDevInfos = null;
        mBeginSearchTimeStamp = 0;
        mTimeCounter.stop();
    }

    /**
     * 开始搜索局域网设备新设备，搜索之前会记录当前的局域网设备
     * 搜索会一直搜索到一个局域网设备，或者调用{@link #stopSearch()}方法才停止
     */
    public void startSearch() {
        recordBaseLanDev();
        Log.SmartConfig.d("start search lan dev");
        // Set after recordBaseLanDev zeroed it, so isStopped turns false only once the base
        // snapshot is taken.
        mBeginSearchTimeStamp = System.currentTimeMillis();
        mTimeCounter.start();
        ShareData.sKitEventDispatcher.registerEvent(this,
                                            0, 201);
    }

    public void stopSearch() {
        clear();
        // Stops listening for event 201, while the found list stays readable through
        // getLastFoundDev.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    private void recordBaseLanDev() {
        mSearchLanDev.clear();
        mBeginSearchTimeStamp = 0;
        mTimeCounter.stop();
        mBaseLanDevInfos = ShareData.sDataManager.getProbeInfo();
    }

    public boolean isStopped() {
        return mBeginSearchTimeStamp == 0;
    }

    /**
     * 局域网设备发送变化，重新整理局域网设备列表
     */
    protected void lanDeviceChanged(boolean check) {
        // 获取当前局域网列表
        List<ProbeDevInfo> curLanDevInfos = ShareData.sDataManager.getProbeInfo();

        // 调试信息开始
        int curTime = getCurrentTimeStamp();
        for (ProbeDevInfo d : curLanDevInfos) {
            Log.SmartConfig.d("lan dev sn=%d, probTime=%d, curProbTime=%d, homeId=%d",
                    d.getSn(), d.getProbeTime(), curTime, d.getHomeId());
        }

        // 调试信息结束

        // 按设备开启配置时间判断
        for (ProbeDevInfo lanDev : curLanDevInfos) {
            // 是否在搜索开始时发送的设备
            if (isExactConfigDev(lanDev) && ShareData.sDataManager.isSupportType(lanDev.getDigest())) {
                // 处理找到的新设备
                FoundLanDev foundLanDev = new FoundLanDev(lanDev);
                handleSearchedLanDev(foundLanDev);
                // At most one device is reported per scan, and the base list is then left
                // unchanged.
                return;
            }
        }

        // Only event-driven scans look for non-dirty devices; timer scans use the time window
        // alone.
        if(check) {
            // 按基础设备数据对比，看是否有新发现的脏数据
            for (ProbeDevInfo lanDev : curLanDevInfos) {
                // 不是是脏数据设备，且属于该库支持类型
                if (!isDirtyLanDev(lanDev) && ShareData.sDataManager.isSupportType(lanDev.getDigest())) {
                    Log.SmartConfig.d("found a dirty dev");
                    // 处理找到的脏设备
                    FoundLanDev foundLanDev = new FoundLanDev(lanDev);
                    handleSearchedLanDev(foundLanDev);
                    return;
                }
            }
        }
        // With no find, the current list becomes the base for the next comparison.
        mBaseLanDevInfos = curLanDevInfos;
    }

    private int getCurrentTimeStamp() {
        // Whole seconds since the search began, plus one; e.g. 4500 ms gives 4 + 1 = 5.
        return (int) ((System.currentTimeMillis() - mBeginSearchTimeStamp) / 1000 + 1);
    }

    private void handleSearchedLanDev(@NonNull FoundLanDev foundLanDev) {
        // 记录找到的设备并通知
        Log.SmartConfig.d("found new lan dev, sn=%d", foundLanDev.getSn());
        mSearchLanDev.add(foundLanDev);
        // Listeners read the device back through getLastFoundDev.
        ShareData.sKitEventDispatcher.dispatchEvent(
                    320, 0, 0);
    }

    public FoundLanDev getLastFoundDev() {
        if (mSearchLanDev.size() > 0) {
            // The newest entry, or null when nothing has been found since the last startSearch.
            return mSearchLanDev.get(mSearchLanDev.size() - 1);
        }

        return null;
    }

    /**
     * 是否是启动配置设备
     */
    private boolean isExactConfigDev(ProbeDevInfo lanDev) {
        // 已经搜索到，则不能算是启动配置设备
        if (isExistedInSearchList(lanDev.getSn())) {
            return false;
        }

        // Needs a probe time inside the search window and a home id of 0.
        if (isInExactConfigTime(lanDev) && (lanDev.getHomeId() == 0)) {
            return true;
        }

        return false;
    }

    /**
     * 是否脏设备
     */
    private boolean isDirtyLanDev(ProbeDevInfo lanDev) {
        // 已经搜索到的设备，也判断为脏设备，不进行处理
        if (isExistedInSearchList(lanDev.getSn())) {
            return true;
        }

        // 异常时间设备
        if (lanDev.getProbeTime() < 0 && isWrapDevice(lanDev)) {
            // 没有配置到家庭，并且基础局域网列表里没有当前设备，不视为脏设备
            if (lanDev.getHomeId() == 0 && !isExistedInBase(lanDev.getSn())) {
                // Only a device with home id 0 that was absent from the base counts as new here.
                return false;
            } else {
                return true;
            }
        } else if (lanDev.getProbeTime() == 0 && lanDev.getHomeId() == 0) {
            // 还没初始化的设备，如果以前就有，则认为是脏设备
            return isExistedInBase(lanDev.getSn());
        }

        // Every other case is dirty: a positive probe time, a negative one on a type isWrapDevice
        // rejects, or a zero probe time with a non-zero home id.
        return true;
    }

    /**
     * 探测时间在开始搜索后，当前发布时的可能区间内
     */
    private boolean isInExactConfigTime(@NonNull ProbeDevInfo lanDev) {
        // Accepts probe times from 1 up to elapsed + 2; e.g. 5 s elapsed accepts 1 to 7, while 0
        // and negatives never match.
        return (lanDev.getProbeTime() <= getCurrentTimeStamp() + THRESHOLD_VALID_TIME
                && lanDev.getProbeTime() > 0);
    }

    private boolean isWrapDevice(@NonNull ProbeDevInfo lanDev) {
        ClibDevDigest digest = lanDev.getDigest();
        // Without a digest the type cannot be looked up, so the negative-probe-time exception does
        // not apply.
        if (digest == null) {
            return false;
        }

        return ShareData.sDataManager.isScTimeUncheckType(
                digest.getSubtype(), digest.getExttype(), digest.getExtratype());
    }

    /**
     * 该设备出现在基础局域网列表中
     */
    private boolean isExistedInBase(long sn) {
        if (mBaseLanDevInfos != null) {
            for (ProbeDevInfo info : mBaseLanDevInfos) {
                if (info == null) {
                    continue;
                }

                if (info.getSn() == sn)
                    return true;
            }
        }

        return false;
    }

    private boolean isExistedInSearchList(long sn) {
        return findLanDevBySn(sn) != null;
    }

    private FoundLanDev findLanDevBySn(long sn) {
        for (FoundLanDev lanDev : mSearchLanDev) {
            if (sn == lanDev.getSn()) {
                return lanDev;
            }
        }
        return null;
    }


    @Override
    public void timeCallBack(int time) {
        // A rescan runs at count 10 or later, and the counter is reset first.
        if(time >= SF_MAX_CHECK_SPACE) {
            mTimeCounter.resetTimer();
            lanDeviceChanged(false);
        }
    }

    @Override
    public void onKitEventReceived(int event, int handle, int errId) {
        if(event == 201) {
            // Event 201 also resets the counter before its rescan, and it is the only path that
            // runs the non-dirty pass.
            mTimeCounter.resetTimer();
            lanDeviceChanged(true);
        }
    }
}
