/*
 * Keeps a rotating queue of alarm devices and, while the page is visible, cycles through them on
 * the main thread, telling one listener every 3 seconds which device to show. tryToCheckDev
 * rebuilds the device cache and syncs the queue with the latest list, setPageVisible starts or
 * stops the cycle, and setAlarmIgnore silences it until a new device handle appears. The queue,
 * the handle-to-device map and the flags are shared state read by the repeating task, and
 * mHasAddTask stops tryToStartRefreshTask from posting a second cycle. showChangeCommunityDialog
 * asks the user to switch to the community owning a device, then opens that device's control page.
 */
package com.galmevo.community.ui.helper;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.community.R;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.community.api.CmntyUiInfo;
import com.galmevo.community.api.CmntyUserInterface;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * <p>顶部低电量告警辅助类: 页面可见时轮流通知监听器显示低电量设备</p>
 * <p>告警设备不在当前社区时, 可弹出切换社区对话框</p>
 *
 * @see #tryToCheckDev(List) 更新低电量设备列表
 * @see #hasExistMulDevs() 是否存在多个告警设备
 * @see #showChangeCommunityDialog(BaseFragment, BaseDev, boolean) 弹出切换社区Dlg
 * @see #setPageVisible(boolean) 处理是否可操作
 *
 */

public final class TopAlarmHelper {

    /**
     * Period between successive device notifications; each run of the task reposts itself with
     * this delay.
     */
    private static final int DELAY_SHOW_ALARM_MS    = 3000;

    /**
     * Volatile so the double-checked locking in getHelper sees a fully built instance.
     */
    private static volatile TopAlarmHelper sHelper;

    /* 告警变化监听器 */
    private OnTopAlarmChangeListener mOnAlarmChangeListener;
    /* 是否忽略告警 */
    private boolean mHasIgnoreAlarm = false;
    /* 是否已提醒过用户 */
    private boolean mHasNotifyUser = false;
    /**
     * Bound to the main looper, so the refresh task and the delayed dialog action run on the UI
     * thread.
     */
    private Handler mHandler;
    /* 设备句柄队列 */
    private ConcurrentLinkedQueue<Integer> mRefreshTaskQueue;
    /* 缓存设备句柄与设备的映射 */
    private ConcurrentHashMap<Integer, BaseDev> mCacheDevMaps;
    /* 是否已加入刷新任务 */
    private boolean mHasAddTask = false;
    /* 页面是否可见 */
    private boolean mPageVisible = false;

    /**
     * Each run reports the queue head, moves it to the tail and reschedules, so with handles [A,
     * B] the listener gets A, then B 3 s later, then A again.
     */
    private Runnable mRefreshTask = new Runnable() {
        @Override
        public void run() {
            Log.Tools.d("TopLowAlarm mRefreshTaskQueue.isEmpty() : %s, mHasIgnoreAlarm : %s, mPageVisible : %s.",
                    mRefreshTaskQueue.isEmpty(), mHasIgnoreAlarm, mPageVisible);
            // Stop branch: hides the alarm and clears mHasAddTask so a later tryToStartRefreshTask
            // can post again.
            if (mRefreshTaskQueue.isEmpty() || mHasIgnoreAlarm || !mPageVisible) {
                if (mOnAlarmChangeListener != null) {
                    mOnAlarmChangeListener.onAlarmChanged(null, false);
                }
                mHasAddTask = false;
                return;
            }

            // 将句柄移到末尾
            Integer devHandle = mRefreshTaskQueue.poll();
            // Covers the queue emptying between the isEmpty check and poll; this return leaves
            // mHasAddTask set.
            if (devHandle == null) {
                Log.Tools.e("TopLowAlarm mRefreshTaskQueue poll is empty.");
                return;
            }
            BaseDev dev = mCacheDevMaps.get(devHandle);
            // A handle with no cached device is not offered back, so it drops out of the rotation.
            if (dev != null) {
                // 通知监听器刷新页面
                if (mOnAlarmChangeListener != null) {
                    mOnAlarmChangeListener.onAlarmChanged(dev, true);
                }
                mRefreshTaskQueue.offer(devHandle);

                // The sound plays at most once per round; mHasNotifyUser resets only when
                // tryToCheckDev queues a new handle.
                if (!mHasNotifyUser) {
                    // 距离上次播放声音时间超过 6s, 再次尝试播放
                    if (!BsLogicUtils.IntervalTime.spaceInTime(6000L)) {
                        CommSoundHelper.getInstance().playSound(13);
                        Log.Tools.w("TopLowAlarm play sound and vibrate.");
                    }
                    mHasNotifyUser = true;
                }
            }
            // Self-repost keeps the cycle going until the stop branch above runs.
            mHandler.postDelayed(mRefreshTask, DELAY_SHOW_ALARM_MS);
            mHasAddTask = true;
        }
    };

    private TopAlarmHelper() {
        mHandler = new Handler(Looper.getMainLooper());
        mRefreshTaskQueue = new ConcurrentLinkedQueue<>();
        mCacheDevMaps = new ConcurrentHashMap<>();
    }

    public static TopAlarmHelper getHelper() {
        if (sHelper == null) {
            synchronized (TopAlarmHelper.class) {
                if (sHelper == null) {
                    sHelper = new TopAlarmHelper();
                }
            }
        }
        return sHelper;
    }

    /**
     * 尝试检查设备列表是否低电压
     */
    public void tryToCheckDev(@NonNull List<BaseDev> devList) {
        // The cache is rebuilt on each call, so only devices in devList resolve from a handle.
        mCacheDevMaps.clear();
        // Empty list: clears the queue and runs the task at once, which takes its stop branch and
        // hides the alarm.
        if (SysUtils.Arrays.isEmpty(devList)) {
            mRefreshTaskQueue.clear();
            mHandler.removeCallbacks(mRefreshTask);
            mHandler.post(mRefreshTask);
            return;
        }

        List<Integer> devHandleList = new ArrayList<>();
        for (BaseDev dev : devList) {
            Integer devHandle = dev.getHandle();
            devHandleList.add(devHandle);
            // 尝试添加设备句柄到队列末尾
            if (tryToAddTaskQueue(devHandle)) {
                // A handle not already queued counts as a new alarm, so the ignore and sound flags
                // reset and the alarm shows and sounds again.
                mHasIgnoreAlarm = false;
                mHasNotifyUser = false;
                Log.Tools.w("TopLowAlarm add new handle to task queue, handle = %d", devHandle);
            }
            // 更新Dev缓存
            mCacheDevMaps.put(devHandle, dev);
        }

        // 将老的队列数据中多余的设备移除
        if (devHandleList.size() != mRefreshTaskQueue.size()) {
            // The size check only decides whether to scan; when sizes differ, queued handles
            // absent from devList are removed.
            Iterator<Integer> it = mRefreshTaskQueue.iterator();
            while (it.hasNext()) {
                Integer devHandle = it.next();
                if (!devHandleList.contains(devHandle)) {
                    it.remove();
                }
            }
        }

        tryToStartRefreshTask();
    }

    /**
     * 是否存在多个告警设备
     */
    public boolean hasExistMulDevs() {
        // Counts devices from the last list passed to tryToCheckDev, not the queue.
        return mCacheDevMaps.size() > 1;
    }

    /**
     * 告诉管理类, 页面是否可见
     *
     * @param isVisible 可见/不可见
     */
    public void setPageVisible(boolean isVisible) {
        mPageVisible = isVisible;
        boolean hasLowPower = false;
        BaseDev dev = null;
        // When visible, the queue head is reported immediately instead of waiting for the task's
        // first run; when hidden, the cycle is cancelled and the listener gets null and false.
        if (mPageVisible) {
            hasLowPower = hasLowPowerDevs();
            if (hasLowPower) {
                Integer devHandle = mRefreshTaskQueue.peek();
                // May be null if the cache holds no device for the head handle.
                dev = mCacheDevMaps.get(devHandle);
            }
            tryToStartRefreshTask();
        } else {
            mHandler.removeCallbacks(mRefreshTask);
            mHasAddTask = false;
        }

        if (mOnAlarmChangeListener != null) {
            mOnAlarmChangeListener.onAlarmChanged(dev, hasLowPower);
        }
    }

    /**
     * 设置该轮电池电量告警忽略
     */
    public void setAlarmIgnore() {
        // The running task sees this flag on its next run and stops; it stays set until a new
        // handle is queued.
        mHasIgnoreAlarm = true;
        if (mOnAlarmChangeListener != null) {
            mOnAlarmChangeListener.onAlarmChanged(null, false);
        }
    }

    /**
     * 显示弹窗, 提示用户将要切换社区
     *
     * @param fragment 用于跳转页面的 baseFragment
     * @param alarmDev 告警设备
     * @param finishPage 是否需要关闭当前页面
     */
    public void showChangeCommunityDialog(@NonNull final BaseFragment fragment,
                                          @NonNull final BaseDev alarmDev, final boolean finishPage) {
        // Nothing is shown unless the shared factory is the community factory, its interface
        // exists and the device's community is found with a name.
        if (!(UiShareData.sApiFactory instanceof CmntyApiFactory)) {
            return;
        }
        CmntyUserInterface mLinkageInterface = ((CmntyApiFactory) UiShareData.sApiFactory)
                .getLnkgInterface();
        if (mLinkageInterface == null) {
            return;
        }

        // An empty community name falls back to the default string, but no matching handle leaves
        // tempName null and ends the method.
        final int communityHandle = mLinkageInterface.getCmntyHandleByDev(alarmDev.getHandle());
        String tempName = null;
        List<CmntyUiInfo> cmntys = mLinkageInterface.getCmntyList();
        if (!SysUtils.Arrays.isEmpty(cmntys)) {
            for (CmntyUiInfo cmntyUi : cmntys) {
                if (cmntyUi.getHandle() == communityHandle) {
                    tempName = cmntyUi.getName();
                    if (SysUtils.Text.isEmpty(tempName)) {
                        tempName = ThemeManager.getString(R.string.cmty_default_name);
                    }
                    break;
                }
            }
        }
        if (SysUtils.Text.isEmpty(tempName)) {
            return;
        }
        final String communityName = tempName;

        String desc = ThemeManager.getString(R.string.cmty_low_power_change_desc,
                UiUtils.Dev.getDevName(alarmDev), communityName);
        final MsgDialogFragment tipsDlg = DialogFactory.buildMsgDialog(desc, 0);
        tipsDlg.setTitle(ThemeManager.getString(R.string.cmty_low_power_change_title));
        tipsDlg.setNegativeMsg(R.string.bsvw_comm_cancel);
        tipsDlg.setNegativeTextColorRid(R.color.bsvw_color_state_gray_or_white);
        tipsDlg.setPositiveMsg(R.string.cmty_low_power_change, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!(UiShareData.sApiFactory instanceof CmntyApiFactory)) {
                    return;
                }
                // 切换社区
                CmntyApiFactory factory = (CmntyApiFactory) UiShareData.sApiFactory;
                int code = factory.setCurCmnty(communityHandle);
                // Only a zero result is taken as success; after 500 ms the alarm is ignored, the
                // device's control page opened and, if asked, the current page finished.
                if (code == 0) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            TopAlarmHelper.getHelper().setAlarmIgnore();
                            alarmDev.gotoControlPage(fragment, true);
                            if (finishPage) {
                                fragment.finish();
                            }
                        }
                    }, 500L);
                }
            }
        });
        tipsDlg.setPositiveTextColorRid(R.color.bsvw_color_state_white_or_main);
        // Back presses and outside touches are disabled so the user must choose one of the
        // buttons.
        tipsDlg.setCancelable(false);
        tipsDlg.setTouchCancelEnable(false);
        tipsDlg.show(fragment);
    }

    /**
     * 设置告警监听器
     */
    public void setAlarmChangeListener(OnTopAlarmChangeListener listener) {
        // One listener at a time; a new call replaces the previous one.
        mOnAlarmChangeListener = listener;
    }

    /**
     * 判定是否需要显示低电压
     */
    private boolean hasLowPowerDevs() {
        // Ignoring takes priority over a non-empty queue.
        if (mHasIgnoreAlarm) {
            return false;
        }
        return !mRefreshTaskQueue.isEmpty();
    }

    /**
     * 尝试添加设备句柄到队列末尾
     *
     * @param devHandle 设备句柄
     * @return 添加成功返回 true, 已存在返回 false
     */
    private boolean tryToAddTaskQueue(int devHandle) {
        Iterator<Integer> handleIt = mRefreshTaskQueue.iterator();
        while (handleIt.hasNext()) {
            Integer handle = handleIt.next();
            // The Integer is unboxed here, so handles compare by value.
            if (handle == devHandle) {
                return false;
            }
        }
        mRefreshTaskQueue.offer(devHandle);
        return true;
    }

    /**
     * 尝试开始刷新告警任务
     */
    private void tryToStartRefreshTask() {
        // Posts only when no cycle is flagged, the alarm is not ignored, the page is visible and
        // the queue has a handle.
        if (!mHasAddTask && !mHasIgnoreAlarm && mPageVisible && hasLowPowerDevs()) {
            mHandler.post(mRefreshTask);
            mHasAddTask = true;
        }
    }

    /**
     * hasAlarm false is always sent with a null device; true comes with the device to show.
     */
    public interface OnTopAlarmChangeListener {
        void onAlarmChanged(@Nullable BaseDev alarmDev, boolean hasAlarm);
    }

}
