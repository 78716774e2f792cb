/*
 * Decides when to post a local low-battery notification for alarm devices. It keeps one database
 * record per serial number and caches which serial numbers have records and which were already
 * notified. Public checks expand a branch device into its children, or a master into its bound
 * slaves, and each device then passes a synchronized check rate-limited by allowToCheck. A
 * notification is sent when a recorded device is offline or reports alarm level 2, at most once
 * per serial number per helper instance, and is skipped on the same day or within 8 hours of the
 * last one. A record is reset after 3 notifications.
 */
package com.galmevo.base.helper;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ixnezo.xutils.annotation.Column;
import com.ixnezo.xutils.annotation.Id;
import com.ixnezo.xutils.annotation.Table;
import com.ixnezo.xutils.sqlite.Selector;
import com.ixnezo.xutils.sqlite.WhereBuilder;
import com.galmevo.base.R;
import com.galmevo.base.api.AlarmDev;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.BranchDev;
import com.galmevo.base.api.Master;
import com.galmevo.base.api.Slave;
import com.galmevo.base.notification.LocalNotificationManager;
import com.galmevo.base.notification.NotificationMessage;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.wukit.storage.IDBStore;
import com.galmevo.wukit.storage.StoreManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class LowPowerHelper {
    /**
     * Volatile for the double-checked locking in getHelper.
     */
    private static volatile LowPowerHelper sHelper;

    private static final String   DB_NAME                     = "low_alarm.db";

    // 缓存数据库中有低电量记录的设备SN
    private Set<Long> mCacheLowSn      = new HashSet<>();
    // 缓存已经发送过通知的设备SN
    private Set<Long> mCacheNotifiedSn = new HashSet<>();

    // 最新一次检查的时间
    private long mLastCheckTime = 0;
    // 允许检测的时间窗口，5秒
    private static final  int     DEF_ALLOW_CHECK_TIME        = 5 * 1000;
    // 最大检测间隔时间，一分钟
    private static final  int     DEF_CHECK_TIME_MAX          = 60 * 1000;
    // 首次检测时推迟的时间，35秒内不主动check
    private static final  int     DEF_NOT_ALLOW_CHECK_TIME    = 35 * 1000;

    // 两次通知之间至少间隔的秒数(8小时)
    private static final  int     DEF_TIME_DEX_VALID          = 8 * 60 * 60;
    // 判定最大弹出次数
    private static final  int     DEF_COUNT_DEX_VALID         = 3;

    private IDBStore mDbStore;

    private LowPowerHelper() {
        // 初始化数据库实例
        mDbStore = StoreManager.getInstance().getCustomDataBaseInterface(DB_NAME);

        // 避免重复赋值
        mCacheLowSn.clear();
        mCacheNotifiedSn.clear();

        // 拿出所有已存在的数据
        List<LowAlarmItem> itemList = mDbStore.findAll(LowAlarmItem.class);
        // Rebuilds the low-battery cache from stored records, so it survives an app restart while
        // mCacheNotifiedSn starts empty.
        if (!SysUtils.Arrays.isEmpty(itemList)) {
            for (LowAlarmItem item: itemList) {
                mCacheLowSn.add(item.sn);
            }
        }
    }

    public static LowPowerHelper getHelper() {
        if (sHelper == null) {
           synchronized (LowPowerHelper.class) {
               if (sHelper == null) {
                   sHelper = new LowPowerHelper();
               }
           }
        }

        return sHelper;
    }

    /**
     * 检测低电量报警
     * 从机/分支情况遍历每台设备
     * @param device 待检测的设备
     */
    public void checkLowPowerAlarm(@NonNull BaseDev device){
        // Each child goes through allowToCheck separately, so during an open window every child is
        // checked.
        if (device instanceof BranchDev) {
            List<BaseDev> devList = ((BranchDev) device).getDevList();
            if (!SysUtils.Arrays.isEmpty(devList)) {
                for (BaseDev baseDev : devList) {
                    checkLowPowerAlarm(baseDev, false);
                }
            }
            return;

        } else if (device instanceof Master) {
            List<Slave> slaveList = ((Master) device).getAllSlaves();
            if (!SysUtils.Arrays.isEmpty(slaveList)) {
                for (Slave slave : slaveList) {
                    // Only slaves that are BaseDev and neither unbound nor binding are checked;
                    // the others are skipped.
                    if (slave instanceof BaseDev && !slave.isUnBound() && !slave.isBinding()) {
                        checkLowPowerAlarm((BaseDev) slave, false);
                    }
                }
            }
            return;
        }

        // 单个设备情况直接检测
        checkLowPowerAlarm(device, false);
    }

    /**
     * 检测设备低电量报警
     * @param device 待检测的设备
     */
    public void checkDevLowPowerAlarm(@NonNull BaseDev device){
        // Skips the branch and master expansion and checks exactly the given device.
        checkLowPowerAlarm(device, false);
    }

    @Nullable
    private LowAlarmItem queryItem(long sn) {
        // 查询数据库
        Selector selector = Selector.from(LowAlarmItem.class).expr(LowAlarmItem.COLUMN_DEV_SN, "=", sn);
        // Returns the first row with this serial number, or null when there is none.
        return (LowAlarmItem) mDbStore.findFirst(selector);
    }

    private void deleteItem(long sn) {
        if (mDbStore.deleteAll(LowAlarmItem.class, WhereBuilder.b(LowAlarmItem.COLUMN_DEV_SN, "=", sn))) {
            mCacheLowSn.remove(sn);
        }
    }

    private void saveItem(@NonNull LowAlarmItem item) {
        if (mDbStore.saveOrUpdate(item)) {
            mCacheLowSn.add(item.sn);
        }
    }

    private void sendLowAlarmNotification(BaseDev dev, LowAlarmItem item) {
        NotificationMessage.Builder builder = new NotificationMessage.Builder(dev);

        String name = UiUtils.Dev.getDevShowName(dev);
        String time = SysUtils.Time.getFormatTime("yyyy/MM/dd", item.show_timestamp);
        builder.setMsg(ThemeManager.getString(R.string.bsvw_low_alarm_tips, name, time));

        LocalNotificationManager.getInstance().pushNotify(builder.create());
    }

    /**
     * Rate-limits unforced checks. The first unforced call only arms the mark 35 s ahead and
     * returns false. Later calls pass when they are within 5 s of the mark, or more than 60 s
     * away, which also moves the mark to now. Math.abs matters because the mark starts in the
     * future. Example: a first call at 0 sets the mark to 35000; 10000 fails, 31000 and 36000
     * pass, 40000 (exactly 5000 away) fails, and 96000 passes and moves the mark to 96000.
     */
    private boolean allowToCheck(boolean match) {
        // 强制检测，直接返回允许
        if (match) {
            return true;
        }

        long currentTime = System.currentTimeMillis();

        // 第一次初始化将最新一次检测时间，设置为35秒之后
        if (mLastCheckTime == 0) {
            mLastCheckTime = (currentTime + DEF_NOT_ALLOW_CHECK_TIME);
            return false;
        }

        // 当前时间与最新一次检测时间相差大于60秒，则检测并更新最新一次检测时间
        if (Math.abs(currentTime - mLastCheckTime) > DEF_CHECK_TIME_MAX) {
            mLastCheckTime = currentTime;
            return true;

        // 当前时间与最新一次检测时间相差小于5秒，表示此刻刚好在作用时间内，返回允许检测
        } else if (Math.abs(currentTime - mLastCheckTime) < DEF_ALLOW_CHECK_TIME) {
            return true;

        // 否则不予检查
        } else {
            return false;
        }
    }

    /**
     * 检测设备低电量报警
     * @param device 待检测的设备
     * @param match true表示强制检测，可能会造成一定的弹窗(最多只弹出3次)
     *              false表示还会遵循检测的相关原则，很难保证弹窗
     */
    private synchronized void checkLowPowerAlarm(@NonNull BaseDev device, boolean match){
        // Synchronized so the caches, mLastCheckTime and each device's record are handled by one
        // thread at a time; devices that are not AlarmDev are ignored. match is true only in the
        // recursive call below, which bypasses allowToCheck.
        if (device instanceof AlarmDev) {
            // 做是否允许检测的判断，避免短时间多次检测
            if (!allowToCheck(match)) {
                return;
            }

            long sn = device.getSn();

            Log.Tools.i("prepare to check low alarm dev sn = %d,cache notify items : %s.", sn, mCacheNotifiedSn);

            // 已经发送过通知
            if (mCacheNotifiedSn.contains(sn)) {
                return;
            }

            // 之前有低电量报警记录，并且现在离线了
            // 或者直接报了二级电量报警的，也需要进行处理
            if ((mCacheLowSn.contains(sn) && !device.isOnline())
                        || (((AlarmDev) device).hasAlarm() == 2)) {

                // Level 2 from hasAlarm triggers even without a cached record, while a cached
                // record alone triggers only when the device is offline.
                Log.Tools.i("check the dev has low alarm or dev offline. sn = %d.", sn);

                // 首先查询是否存在条目
                LowAlarmItem item = queryItem(sn);

                // 当前时间
                int time = (int) (System.currentTimeMillis() / 1000);

                // 不存在的话，需要创建新的条目
                if (item == null) {
                    // A new record starts with alarm_count 0 and recent_timestamp 0, so the 8-hour
                    // check below passes because time - 0 exceeds 28800.
                    item = new LowAlarmItem();
                    item.sn = sn;
                    item.first_timestamp = time;
                    item.show_timestamp = time;
                    // Saved at once, so the serial number enters mCacheLowSn even if a later check
                    // returns early.
                    saveItem(item);
                }

                // 同一天内已经通知过，不再通知
                if (SysUtils.Time.checkSameDay(item.recent_timestamp, time)) {
                    return;
                }

                // 距上次通知的间隔不足
                if (time - item.recent_timestamp <= DEF_TIME_DEX_VALID) {
                    // Example: last notified at 100000 s and now 120000 s gives 20000 <= 28800, so
                    // nothing is sent until after 128800.
                    return;
                }

                // 通知次数达到上限后，删除记录并重新检查
                if (item.alarm_count >= DEF_COUNT_DEX_VALID) {
                    // After 3 notifications the record is dropped and the device is checked again;
                    // Java monitors are reentrant, so the recursive call does not block. With the
                    // record gone, it is notified again only if it still reports level 2, which
                    // starts a fresh record.
                    deleteItem(sn);
                    Log.Tools.i("check over times : sn = %d.", sn);
                    // 重新检查
                    checkLowPowerAlarm(device, true);
                    return;

                } else {
                    // 设备在线时才更新显示时间
                    if (device.isOnline()) {
                        // While the device is offline, show_timestamp keeps its value from record
                        // creation or from the last online notification, and the message shows
                        // that date.
                        item.show_timestamp = time;
                    }
                }

                sendLowAlarmNotification(device, item);

                // The counters change only after the notification is pushed, and saveItem then
                // persists them.
                item.recent_timestamp = time;
                item.alarm_count += 1;
                saveItem(item);

                // Blocks further notifications for this serial number for the rest of this
                // instance's life, whatever the time checks above would allow.
                mCacheNotifiedSn.add(sn);
                Log.Tools.i("check send broadcast : sn = %d,online = %s", sn, device.isOnline());

            } else if (mCacheLowSn.contains(sn) && device.checkDataValid()) {
                // Reached for a recorded device that is online and not at level 2; once its data
                // is valid, the record is removed, so a later offline state alone no longer
                // triggers a notification.
                deleteItem(sn);
                Log.Tools.w("check the dev restore low power, sn = %d.", sn);
            }
        }
    }

    /**
     * Stored in table t_low_alarm; only sn has an explicit column name, which queryItem and
     * deleteItem match through COLUMN_DEV_SN. Timestamps are int seconds since the epoch.
     */
    @Table(name = "t_low_alarm")
    public static class LowAlarmItem implements Serializable{
        @Id
        public int _id = 0;

        @Column(column = COLUMN_DEV_SN)
        public long sn = 0;
        public int first_timestamp;
        public int recent_timestamp;
        public int show_timestamp;
        public int alarm_count;

        // 数据库对应的列名
        private static final String COLUMN_DEV_SN = "c_sn";

        @Override
        public String toString() {
            return "LowAlarmItem{" +
                "_id=" + _id +
                ", sn=" + sn +
                ", first_timestamp=" + first_timestamp +
                ", recent_timestamp=" + recent_timestamp +
                ", show_timestamp=" + show_timestamp +
                ", alarm_count=" + alarm_count +
                '}';
        }
    }
}
