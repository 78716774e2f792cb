/*
 * Fetches a smart lock's history records from the lock's network endpoint and stores them in the
 * local history database. tryToCheckNetHisRecd is the entry point. It accepts a summary at most
 * once per device serial per process, and only if the summary's last record is within 90 days. It
 * asks the endpoint for the available index range and adds chunks of that range, below the
 * summary's lastIndex, to the summary. When that request finishes, tryToRequestNetItems fetches
 * each chunk, maps every item to a local record type, drops unknown types and saves the rest.
 */
package com.galmevo.htllock.helper;

import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.storage.CommDevDBHisHelper;
import com.galmevo.htllock.helper.data.LocHisRecdSummary;
import com.galmevo.htllock.helper.data.NetHisItemResponse;
import com.galmevo.htllock.helper.data.NetHisRecdItem;
import com.galmevo.htllock.helper.data.NetHisSummaryResponse;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.https.CallBack;
import com.galmevo.wukit.tools.https.CommHttpsHelper;
import com.galmevo.wukit.tools.https.ICallBack;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 智能锁外网历史记录管理get
 */
public final class HtlLockHisRecdManager {
    /** 是否开启server 获取锁端历史记录服务 */
    public static final boolean SUPPORT_HISRECD_SERVER = true;
    /** 最大获取历史记录单元数量(每次请求) */
    private static final int MAX_REQUEST_HISRECD_COUNT = 100;
    /** 请求历史记录摘要 */
    private static final byte ACTION_SUMMARY = 1;
    /** 请求历史记录详细 */
    private static final byte ACTION_ITEMS = 2;
    /** 3个月(时间戳) */
    private static final int THRESHOLD_MAX_TIMESTAMP = 60*60*24*90;
    /** 已经校验的设备sn */
    private static final Set<Long> sCheckedSn = new HashSet<>();

    /** 历史记录请求地址 */
    private static final String HIS_RECD_URL = "http://addr/cgi-bin/alarm_history?";
    /** url模板替换 */
    private static final String URL_REPLACE_TEXT = "addr";

    /**
     * 构建请求url地址
     * @param sn 要请求历史记录对应的设备sn
     * @param action 动作类型
     * @param from 起始索引
     * @param to 结束索引
     * @param domain 锁端对应的请求目标地址
     * @return 返回历史记录请求 url地址
     */
    private static String buildHisRecdUrl(long sn, byte action, int from, int to, String domain) {
        // The domain replaces the "addr" placeholder, then the query is appended; e.g. sn 5,
        // action 2, from 0, to 100 gives "/cgi-bin/alarm_history?sn=5&from=0&to=100&act=2" on that
        // host. For summary requests from/to are seconds timestamps, for item requests they are
        // record indices.
        String url = HIS_RECD_URL.replace(URL_REPLACE_TEXT, domain);
        url += "sn=" + sn + "&from=" + from + "&to=" + to + "&act=" + action;
        return url;
    }

    /**
     * 尝试请求外网历史记录
     */
    private static void requestHisRecdItems(long sn, String domain, int from, int to, ICallBack<NetHisItemResponse> request){
        // The index bounds come from one chunk built by buildDexPoint and stored on the summary.
        final String url = buildHisRecdUrl(sn, ACTION_ITEMS, from, to, domain);
        Log.Tools.i("request htl history items url : " + url);
        CommHttpsHelper.getInstance().get(url, new CallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                request.onStart();
            }

            @Override
            public void onSuccess(@NonNull String result) {
                // An empty body never reaches the caller's onSuccess; the other callbacks are
                // forwarded unchanged.
                if (!SysUtils.Text.isEmpty(result)) {
                    NetHisItemResponse rsp = JSON.parseObject(result, NetHisItemResponse.class);
                    Log.Tools.d("request item result : " + rsp);
                    request.onSuccess(rsp);
                }
            }

            @Override
            public void onError(@Nullable Throwable e) {
                super.onError(e);
                request.onError(e);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                request.onFinish();
            }
        });
    }

    /**
     * 请求历史记录摘要
     */
    private static void requestHisRecdSummary(long sn, String domain, int from, int to, ICallBack<NetHisSummaryResponse> request){
        // Same flow as the item request, but sent with ACTION_SUMMARY to ask which index range the
        // lock holds between two seconds timestamps.
        final String url = buildHisRecdUrl(sn, ACTION_SUMMARY, from, to, domain);
        Log.Tools.i("request htl history summary url : " + url);
        CommHttpsHelper.getInstance().get(url, new CallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                request.onStart();
            }

            @Override
            public void onSuccess(@NonNull String result) {
                if (!SysUtils.Text.isEmpty(result)) {
                    NetHisSummaryResponse rsp = JSON.parseObject(result, NetHisSummaryResponse.class);
                    Log.Tools.d("request summary result : " + rsp);
                    request.onSuccess(rsp);
                }
            }

            @Override
            public void onError(@Nullable Throwable e) {
                super.onError(e);
                request.onError(e);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                request.onFinish();
            }
        });
    }

    /**
     * 检查历史历史是否有效
     */
    private static boolean checkSummaryValid(LocHisRecdSummary sum) {
        // Valid means the last timestamp, in seconds, is newer than now minus 7,776,000 s (90
        // days); e.g. now 10,000,000 gives a cutoff of 2,224,000, so a lastTimestamp of 2,224,000
        // or older is rejected.
        long curTime = System.currentTimeMillis() / 1000;
        curTime -= THRESHOLD_MAX_TIMESTAMP;
        // 在限定时间之前的不再去请求记录
        if (sum.lastTimestamp > curTime) {
            return true;
        }
        return false;
    }

    /**
     * 构建分段信息
     * @param minIdx 从0开始
     */
    private static List<Point> buildDexPoint(int minIdx, int maxIdx) {
        List<Point> points = new ArrayList<>();
        if (minIdx > maxIdx) {
            return points;
        }

        // Steps from minIdx by 100, clamps each end to maxIdx and starts the next pair one past
        // the previous end; e.g. 0..250 yields (0,100), (101,201), (202,250). Equal bounds give
        // the single pair (n,n), and a reversed range returns an empty list.
        int index = minIdx;
        int delta = MAX_REQUEST_HISRECD_COUNT;
        while (true) {
            index += delta;
            index = Math.min(maxIdx, index);
            points.add(new Point(minIdx, index));
            minIdx = index + 1;
            if (index >= maxIdx) {
                // 超出最大指定
                break;
            }
        }
        return points;
    }

    /***********************************************
     * public static interfaces
     ***********************************************/
    /**
     * 是否已检测过该设备的历史记录
     */
    public static boolean hasCheckedHisRecd(long sn) {
        // The set only grows in the shown code, so a serial stays checked for the rest of the
        // process even if its request failed.
        return sCheckedSn.contains(sn);
    }

    public static boolean tryToCheckNetHisRecd(@NonNull final LocHisRecdSummary summary) {
        // Rejected when the device was already handled in this process or its last local record is
        // outside the 90-day window.
        if (hasCheckedHisRecd(summary.mDevSn) || !checkSummaryValid(summary)) {
            Log.Tools.d("the history record has checked or summary invalid, " + summary);
            return false;
        }
        // The serial is recorded before the request is sent, so a repeat call while the request is
        // in flight returns false instead of sending again.
        sCheckedSn.add(summary.mDevSn);

        // Summary window runs from 90 days ago up to the last local timestamp, both in seconds;
        // the long result is cast to int.
        int from = (int) (System.currentTimeMillis() / 1000 - THRESHOLD_MAX_TIMESTAMP);
        int to = summary.lastTimestamp;
        requestHisRecdSummary(summary.mDevSn, summary.mDevConnectIp, from, to, new CallBack<NetHisSummaryResponse>() {
            @Override
            public void onSuccess(@NonNull NetHisSummaryResponse data) {
                if (data.isReqSuccess(summary.mDevSn)) {
                    // The end index is capped by the lock's maxIndex and by one below the local
                    // lastIndex; e.g. maxIndex 500 and lastIndex 300 give 299. If that end does
                    // not exceed minIndex, no chunks are added.
                    int lastIndex = Math.min(data.maxIndex, summary.lastIndex - 1);
                    if (lastIndex <= data.minIndex) {
                        // 无需检测
                        return ;
                    }

                    // The chunks are stored on the summary, where tryToRequestNetItems reads them
                    // as mEmptyPoints.
                    List<Point> points = buildDexPoint(data.minIndex, lastIndex);
                    summary.addPoints(points);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // This runs from onFinish, so the item step runs even when the summary failed; it
                // then works from whatever mEmptyPoints the summary holds.
                tryToRequestNetItems(summary);
            }
        });
        return true;
    }

    private static void tryToRequestNetItems(LocHisRecdSummary sum) {
        // Returns at once when there are no chunks to fetch.
        if (sum == null || SysUtils.Arrays.isEmpty(sum.mEmptyPoints)) {
            return ;
        }

        // One database helper for this device is shared by every chunk's callback.
        final CommDevDBHisHelper commDevDBHisHelper = new CommDevDBHisHelper<>(
                ShareData.sAppContext, ClibMcbHisRecdItem.class, sum.mDevSn);
        // All chunk requests are issued in this loop without waiting for earlier replies, so saves
        // can arrive in any order.
        for (Point pt : sum.mEmptyPoints) {
            Log.Tools.i("request history record item : " + pt);
            requestHisRecdItems(sum.mDevSn, sum.mDevConnectIp, pt.x, pt.y, new CallBack<NetHisItemResponse>() {
                @Override
                public void onSuccess(@NonNull NetHisItemResponse data) {
                    // Responses that fail isReqSuccess for this serial are ignored.
                    if (!data.isReqSuccess(sum.mDevSn)) {
                        return ;
                    }
                    List<ClibMcbHisRecdItem> items = transferList(sum.mDevSn, data.items);
                    // Null or empty when the response had no items or every item's type code was
                    // unmapped.
                    if (SysUtils.Arrays.isEmpty(items)) {
                        return ;
                    }
                    commDevDBHisHelper.saveHisRecdItems(items);
                    Log.Tools.i("save history record item to database, size = " + items.size());
                }
            });
        }
    }


    @Nullable
    private static List<ClibMcbHisRecdItem> transferList(long sn, List<NetHisRecdItem> items) {
        // Returns null for empty input; otherwise the list omits items that transferItem rejects,
        // so it can still come back empty.
        if (SysUtils.Arrays.isEmpty(items)) {
            return null;
        }
        List<ClibMcbHisRecdItem> transfers = new ArrayList<>(items.size());
        for (NetHisRecdItem item : items) {
            ClibMcbHisRecdItem transItem = transferItem(sn, item);
            if (transItem != null)
                transfers.add(transItem);
        }
        return transfers;
    }

    @Nullable
    private static ClibMcbHisRecdItem transferItem(long sn, NetHisRecdItem item) {
        // Copies serial, index and timestamp and marks the record valid, then sets the local type
        // from the network type code; a code without a case makes the method return null.
        ClibMcbHisRecdItem transItem = new ClibMcbHisRecdItem();
        transItem.mSn = sn;
        transItem.mValid = true;
        transItem.mIndex = item.index;
        transItem.mTimeStamp = item.timeStamp;

        switch (item.type) {
            case 0x0009: /* 实时密码校验错误 */
                transItem.mType = 2;
                break;

            case 0x000a: /* 惊吓告警 */
                transItem.mType = 3;
                break;

            case 0x0014: /* 实时校验合法_普通密码 */
                transItem.mType = 5;
                // Only the two validated cases set mExType: 1 here and 0 for code 0x0015 below.
                transItem.mExType = 1;
                // The 16-bit value is split: the high byte goes to mValue and the low byte to
                // mExValue, e.g. 0x0312 gives 0x03 and 0x12.
                transItem.mValue = (byte) ((item.value >> 8) & 0xFF);
                transItem.mExValue = (byte) (item.value & 0xFF);
                break;

            case 0x0015: /* 实时校验合法_卡密码 */
                transItem.mType = 5;
                transItem.mExType = 0;
                transItem.mValue = (byte) ((item.value >> 8) & 0xFF);
                transItem.mExValue = (byte) (item.value & 0xFF);
                break;

            case 0x0016: /* 触发式门禁控制 */
                transItem.mType = 6;
                break;

            case 0x0017: /* 触发式门禁告警 */
                transItem.mType = 7;
                break;

            case 0x0018: /* 撬锁告警 */
                transItem.mType = 8;
                break;

            case 0x0019: /* 密码锁死告警 */
                transItem.mType = 9;
                break;

            case 0x001a: /* 低电量告警 */
                transItem.mType = 10;
                break;

            case 0x001b: /* 离线告警 */
                transItem.mType = 11;
                break;

            default:
                transItem = null;
                break;
        }
        return transItem;
    }
}
