/*
 * Keeps a history of user-chosen names for each device in a local SQLite store and reapplies the
 * newest one to devices that have no name. Callers pass device lists to startCheckOrgName. It
 * first stores each named device's current name, or, when the org-name option is on, renames
 * unnamed devices from that history. It then looks for one device worth prompting about and posts
 * a dialog task to the main thread. mCacheNameMaps mirrors the newest stored name for each serial
 * so repeated writes are skipped, and two time stamps make both steps wait after their first call.
 */
package com.galmevo.base.helper;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.LongSparseArray;
import android.view.View;

import com.ixnezo.xutils.annotation.Column;
import com.ixnezo.xutils.sqlite.Selector;
import com.galmevo.base.R;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.BranchDev;
import com.galmevo.base.api.Master;
import com.galmevo.base.api.Slave;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.OrgNameDialogFragment;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.storage.IDBStore;
import com.galmevo.wukit.storage.StoreManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 设备自动使用多账号组织名称管理类
 *
 */
public class NickNameHelper {
    // 帮助类单例
    private static volatile NickNameHelper sHelper;

    /**
     * Database file that holds the NameItem rows of every device.
     */
    private static final String DB_NAME = "db_dev_item.db";

    // 首次检查后，延时提示使用组织名称弹窗的时间 5s
    private static final long MIN_DEX_CHECK_TIME = 5000L;
    // 至少间隔 10s 才能修改设备名称
    private static final long MIN_DEX_MODIFY_TIME = 10000L;
    /**
     * Limit on stored names per device: after a save, saveNickName leaves at most this many rows,
     * and findAll returns at most one fewer.
     */
    private static final int MAX_SAVE_COUNT = 6;

    private IDBStore mDbStore;
    /**
     * Bound to the main looper, so the prompt dialog task runs on the UI thread whatever thread
     * calls startCheckOrgName.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Zero means the prompt delay has not started; allowCheckOrgName stamps it on its first call
     * and smartConfigDev sets it back to zero.
     */
    private long mFirstCheckTime = 0L;
    /**
     * Zero means the rename delay has not started; prepareModifyDevName stamps it on its first
     * call with a non-empty device list.
     */
    private long mFirstDoTime = 0L;
    /**
     * Once true, allowCheckOrgName refuses every later check for the life of this instance, and
     * nothing here sets it back to false, so the prompt appears at most once.
     */
    private boolean mHasCheckOrgName = false;

    /**
     * Maps device serial to the newest saved name; it is filled at startup and updated after each
     * successful save, and saveNickName uses it to skip writing a name that is already the newest.
     */
    private LongSparseArray<String> mCacheNameMaps;

    /**
     * Double-checked locking on the volatile field, so the constructor and its full-table read run
     * once even when the first calls arrive concurrently.
     */
    public static NickNameHelper getHelper() {
        if (sHelper == null) {
            synchronized (NickNameHelper.class) {
                if (sHelper == null) {
                    sHelper = new NickNameHelper();
                }
            }
        }
        return sHelper;
    }

    private NickNameHelper() {
        mCacheNameMaps = new LongSparseArray<>();
        mDbStore = StoreManager.getInstance().getCustomDataBaseInterface(DB_NAME);
        // A second orderBy argument of true sorts by timestamp descending, so each device's newest
        // row comes first.
        List<NameItem> allList = mDbStore.findAll(Selector.from(NameItem.class).orderBy(
                NameItem.COLUMN_TIMESTAMP, true));
        if (SysUtils.Arrays.isEmpty(allList)) {
            return;
        }

        // 优先处理最新的
        for (NameItem item : allList) {
            // Only the first row seen for each serial is cached, which with the descending order
            // is its most recent name; older rows for the same serial are skipped.
            if (mCacheNameMaps.indexOfKey(item.devSn) < 0) {
                mCacheNameMaps.put(item.devSn, item.devName);
            }
        }
    }

    /**
     * 查询某设备所有的组织名称
     */
    public @NonNull List<NameItem> findAll(long devSn, boolean ignoreFirst) {
        List<NameItem> allList = mDbStore.findAll(buildItemSelector(devSn));
        // A null result from the store becomes an empty list, keeping the non-null contract.
        if (allList == null) {
            allList = new ArrayList<>();
        } else if (ignoreFirst) {
            // Rows come newest first. With ignoreFirst the newest row is dropped and at most the
            // next five are kept: 8 rows give indices 1 to 5, and a single row gives an empty
            // list.
            if (allList.size() > 1) {
                allList = allList.subList(1, Math.min(allList.size(), MAX_SAVE_COUNT));
            } else {
                allList.clear();
            }
        } else if (allList.size() >= MAX_SAVE_COUNT) {
            // Without ignoreFirst, 6 or more rows are cut to the first five, so in every branch at
            // most MAX_SAVE_COUNT - 1 items are returned.
            allList = allList.subList(0, MAX_SAVE_COUNT - 1);
        }
        return allList;
    }

    /**
     * 查询某设备最后一个组织名称
     */
    public @Nullable NameItem findLast(long devSn) {
        // With the newest-first selector, the first match is the latest saved name; the result is
        // null when the device has none.
        return mDbStore.findFirst(buildItemSelector(devSn));
    }

    /**
     * 配置设备时调用，待其网络恢复正常后，检查是否需要提示新设备自动使用多账号组织名称
     */
    public void smartConfigDev() {
        if (ShareData.sUserConfigHelper.getOrgNameEnable()) {
            // The rename delay restarts only when the org-name option is on, so freshly configured
            // devices wait again before being renamed.
            mFirstDoTime = 0L;
        }

        // Always restarts the prompt delay: the next check only records the time, and the prompt
        // can come no sooner than five seconds after that.
        mFirstCheckTime = 0L;
    }

    /**
     * 启动多账号使用组织昵称机制
     */
    public void startCheckOrgName(@NonNull BaseFragment base, @NonNull BaseDev... devs) {
        // Copies the varargs into a list and delegates to the list overload.
        List<BaseDev> devList = new ArrayList<>(devs.length);
        Collections.addAll(devList, devs);
        startCheckOrgName(base, devList);
    }

    /**
     * 启动多账号使用组织昵称机制
     */
    public void startCheckOrgName(@NonNull BaseFragment base, @NonNull List<? extends BaseDev> devs) {
        // 先修改已缓存组织名称的设备名称
        prepareModifyDevName(devs);

        // 再检查是否存在需要提示的设备
        final BaseDev checkDev = checkNeedNotifyOrgNameDev(devs);
        if (checkDev != null) {
            // The dialog is built later, on the main thread, and the task holds the fragment only
            // weakly.
            mHandler.post(new ShowNameTipDialogTask(base, checkDev));
        }
    }

    /**
     * 选择使用哪个名称作为合并时候的子设备
     */
    public void showSeltNameDialog(@NonNull BaseFragment base, List<NameItem> data,
                                   @NonNull StripDialogFragment.OnItemClickListener listener) {
        // Titles are laid out in the same order as data.
        String[] items = new String[data.size()];
        int index = 0;
        for (NameItem item : data) {
            items[index] = item.devName;
            ++index;
        }

        StripDialogFragment dlg = DialogFactory.buildStripDialog(
                ThemeManager.getString(R.string.bsvw_dev_org_name), items, null);
        dlg.setColorCancel(ThemeManager.getColor(R.color.comm_black_20));
        dlg.setItemClickListener(listener);
        dlg.show(base);
    }

    /**
     * 检查设备是否需要弹窗使用组织名称
     */
    private @Nullable BaseDev checkNeedNotifyOrgNameDev(@NonNull List<? extends BaseDev> devs) {
        // 总开关判断
        if (!allowCheckOrgName()) {
            return null;
        }

        // 必须存在需要提示使用多账号组织名称的设备
        if (!SysUtils.Arrays.isEmpty(devs)) {
            // Devices are scanned in list order, each master before its slaves, and the first
            // match is returned; marking mHasCheckOrgName at that point blocks any later prompt.
            for (BaseDev baseDev : devs) {
                // 检查主设备是否需要提示
                if (checkDevNeedOrgName(baseDev)) {
                    mHasCheckOrgName = true;
                    return baseDev;
                }

                // 检查子设备是否需要提示
                if (baseDev instanceof Master) {
                    List<Slave> slaves = ((Master) baseDev).getAllSlaves();
                    if (!SysUtils.Arrays.isEmpty(slaves)) {
                        for (Slave slave : slaves) {
                            // Only slaves that are also BaseDev can be checked, because
                            // checkDevNeedOrgName takes a BaseDev.
                            if (slave instanceof BaseDev) {
                                if (checkDevNeedOrgName((BaseDev) slave)) {
                                    mHasCheckOrgName = true;
                                    return (BaseDev) slave;
                                }
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    private void prepareModifyDevName(@NonNull List<? extends BaseDev> devs) {
        if (SysUtils.Arrays.isEmpty(devs)) {
            return;
        }

        final long now = System.currentTimeMillis();
        // The first call with devices only stamps the time, and renaming starts when a call comes
        // at least ten seconds later: a first call at 0 s returns, and a call at 12 s goes on.
        if (mFirstDoTime == 0L) {
            mFirstDoTime = now;
        }

        // 修改时间段控制
        if (now - mFirstDoTime < MIN_DEX_MODIFY_TIME) {
            return;
        }

        // 权限控制
        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN, false)) {
            return;
        }

        for (BaseDev base : devs) {
            // Virtual and branch devices are neither recorded nor renamed.
            if (base.isVirtualDev() || base instanceof BranchDev) {
                continue;
            }

            // 修改主设备名称
            doRealModifyName(base);

            if (base instanceof Master) {
                List<Slave> slaves = ((Master) base).getAllSlaves();
                if (SysUtils.Arrays.isEmpty(slaves)) {
                    continue;
                }

                // 修改子设备名称
                for (Slave slave : slaves) {
                    // Slaves that are unbound or still binding are left out, matching the rule in
                    // checkDevNeedOrgName.
                    if (slave instanceof BaseDev && !slave.isUnBound() && !slave.isBinding()) {
                        doRealModifyName((BaseDev) slave);
                    }
                }
            }
        }
    }

    private void doRealModifyName(BaseDev base) {
        // Devices that fail checkDataValid are neither recorded nor renamed.
        if (!base.checkDataValid()) {
            return;
        }

        // A named device feeds the history: its current name is stored as the newest, with
        // duplicates filtered by the cache. An unnamed device, when the org-name option is on,
        // gets the latest stored name, and the result code is logged.
        if (base.hasNickName()) {
            // 用户对名称进行过修改,保存为最新名称
            saveNickName(base.getSn(), base.getNickName(), MAX_SAVE_COUNT);
        } else if (ShareData.sUserConfigHelper.getOrgNameEnable()) {
            final NameItem item = findLast(base.getSn());
            if (item != null) {
                int ret = base.modifyDevName(item.devName);
                Log.Tools.w("auto modify dev name, ret = %d,  %s.", ret, item);
            }
        }
    }

    /**
     * 检查设备是否需要使用组织昵称
     * <p>
     * 该设备必须满足需要使用组织昵称的条件：
     * 1、该设备的数据是有效的
     * 2、该设备没有名称，即没有NickName
     * 3、数据库里存在对应的名称
     * </p>
     */
    private boolean checkDevNeedOrgName(@NonNull BaseDev baseDev) {
        // 不处理分支设备
        if (baseDev instanceof BranchDev) {
            return false;
        }

        // 不处理正在绑定或未绑定的子设备
        if (baseDev instanceof Slave) {
            if (((Slave) baseDev).isBinding() ||
                    ((Slave) baseDev).isUnBound()) {
                return false;
            }
        }

        // All three conditions must hold; the database lookup comes last, so it is skipped when a
        // cheaper check fails.
        return baseDev.checkDataValid()
                && !baseDev.hasNickName()
                && findLast(baseDev.getSn()) != null;
    }

    /**
     * 前置检查提示弹窗条件，以优化效率
     * <p>
     * 提醒时机要符合以下条件：
     * 1、提示弹窗还没有检查过
     * 2、权限必须为管理员
     * 3、组织名称设置开关为关闭状态
     * 4、组织名称的提醒开关为允许提醒
     * </p>
     */
    private boolean allowCheckOrgName() {
        // 一旦检查过，不再提示
        if (mHasCheckOrgName) {
            return false;
        }

        // 首次调用只记录时间
        if (mFirstCheckTime == 0L) {
            // The first call after startup or smartConfigDev only records the time and refuses. A
            // later call passes only if five seconds have gone by: with the first call at 0 s, a
            // call at 3 s refuses and one at 6 s goes on.
            mFirstCheckTime = System.currentTimeMillis();
            return false;
        }

        // 首次调用后 5s 内不提示
        if (System.currentTimeMillis() - mFirstCheckTime < MIN_DEX_CHECK_TIME) {
            return false;
        }

        // 没有管理员权限不提示
        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN, false)) {
            return false;
        }

        // 该用户已经选择过使用多账号组织名称
        if (ShareData.sUserConfigHelper.getOrgNameEnable()) {
            // When the option is already enabled there is nothing to offer, so checking stops for
            // good.
            mHasCheckOrgName = true;
            return false;
        }

        if (ShareData.sUserConfigHelper.getNotifyOrgName()) {
            return true;
        }

        // When notifications are off, checking also stops for good.
        mHasCheckOrgName = true;
        return false;
    }

    /**
     * Returns true when the name is already the newest or was saved, and false only when the store
     * rejects the insert.
     */
    private boolean saveNickName(long devSn, String nickName, int maxSize) {
        // The cache holds the newest name for each serial, so an equal name means the database
        // already has it as the latest and nothing is written.
        String valid = mCacheNameMaps.get(devSn, "");
        if (valid != null && valid.equals(nickName)) {
            Log.Tools.w("The NickName is the newest, Nickname : %s.", nickName);
            return true;
        }

        int size = 0;
        List<NameItem> allItems = mDbStore.findAll(buildItemSelector(devSn));
        if (allItems != null) {
            size = allItems.size();
        }
        // Rows from index maxSize - 1 onward, the oldest, are deleted so that adding one leaves
        // maxSize rows: with maxSize 6 and 7 rows, indices 5 and 6 go, five remain, and the save
        // makes six.
        if (allItems != null && size >= maxSize) {
            List<NameItem> deleteItems = allItems.subList(maxSize - 1, size);
            if (!SysUtils.Arrays.isEmpty(deleteItems)) {
                for (NameItem each : deleteItems) {
                    mDbStore.delete(each);
                }
            }
            Log.Tools.w("The NickName Over length, all size : %d, delete size : %d",
                    size, deleteItems.size());
        }

        // The private constructor stamps the current time, making this row the first one that
        // findLast and findAll return.
        NameItem item = new NameItem(devSn);
        item.devName = nickName;
        Log.Tools.w("Save Newest NickName, devSn : %d, name : %s", devSn, nickName);
        if (mDbStore.save(item)) {
            // The cache is updated only after the row is stored, so it never holds a name that
            // failed to save.
            mCacheNameMaps.put(devSn, nickName);
            return true;
        }

        return false;
    }

    private Selector buildItemSelector(long devSn) {
        // Selects one device's rows, newest first; every lookup in this helper relies on that
        // order.
        return Selector.from(NameItem.class).expr(
                NameItem.COLUMN_DEV_SN, "=", devSn).orderBy(NameItem.COLUMN_TIMESTAMP, true);
    }

    /**
     * Created when a prompt is due and run later on the main looper; it shows a non-cancelable
     * dialog that offers the stored name.
     */
    public static class ShowNameTipDialogTask implements Runnable {
        /**
         * Held weakly, so a pending task does not keep a closed fragment alive; if the fragment
         * has been collected, the task does nothing.
         */
        private WeakReference<BaseFragment> mFragment;
        private BaseDev mBaseDev;

        private ShowNameTipDialogTask(@NonNull BaseFragment base, @NonNull BaseDev baseDev) {
            mFragment = new WeakReference<>(base);
            mBaseDev = baseDev;
        }

        @Override
        public void run() {
            BaseFragment fragment = mFragment.get();
            if(fragment == null || mBaseDev == null || !mBaseDev.checkDataValid()) {
                return;
            }

            long sn = mBaseDev.getSn();
            // The stored name is read again when the task runs, not when it was posted.
            NickNameHelper.NameItem last = NickNameHelper.getHelper().findLast(sn);
            if (last == null) {
                return;
            }

            String devName = UiUtils.Dev.getDevShowName(mBaseDev);
            String msg = ThemeManager.getString(R.string.bsvw_dev_notify_org_name_desc,
                    devName, last.devName, ThemeManager.getString(R.string.bsvw_dev_use_org_name));
            OrgNameDialogFragment dialog = DialogFactory.buildOrgNameDialog(msg);
            dialog.setTitle(ThemeManager.getString(R.string.bsvw_dev_use_org_name));
            // Neither an outside touch nor the back key dismisses the dialog, so the user must
            // pick one of the two buttons.
            dialog.setTouchCancelEnable(false);
            dialog.setCancelable(false);
            dialog.setPositiveMsg(R.string.bsvw_comm_open, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Accepting turns prompts off and enables the option, so later
                    // startCheckOrgName calls rename unnamed devices from the history.
                    ShareData.sUserConfigHelper.setNotifyOrgName(false);
                    ShareData.sUserConfigHelper.setOrgNameEnable(true);
                }
            });
            dialog.setNegativeMsg(R.string.bsvw_not_notify_again, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Declining only turns prompts off; the option stays as it was.
                    ShareData.sUserConfigHelper.setNotifyOrgName(false);
                }
            });
            dialog.show(fragment);
        }
    }

    /**
     * One stored name for one device; rows for the same serial are told apart by their timestamp.
     */
    public static class NameItem implements Serializable {
        public int _id; // primary key
        @Column(column = COLUMN_DEV_SN)
        public long devSn; // 设备sn
        public String devName; // 设备名称
        @Column(column = COLUMN_TIMESTAMP)
        public long timestamp; // 时间戳 数值越大，表示时间越近

        private static final String COLUMN_DEV_SN = "c_dev_sn";
        private static final String COLUMN_TIMESTAMP = "c_timestamp";

        public NameItem() {
        }

        /**
         * Used for new rows; stamping the current time here gives each save its place in the
         * newest-first order.
         */
        private NameItem(long sn) {
            devSn = sn;
            timestamp = System.currentTimeMillis();
        }

        @Override
        public String toString() {
            return "NameItem{" +
                    "_id=" + _id +
                    ", devSn=" + devSn +
                    ", timestamp=" + timestamp +
                    ", devName='" + devName + '\'' +
                    '}';
        }
    }
}
