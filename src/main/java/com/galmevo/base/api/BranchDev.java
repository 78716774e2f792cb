/*
 * Folds devices that share a branch id into one pseudo-device so a list can show them as a single
 * entry. ApiFactory clears each registered instance, feeds it devices through addDev, then calls
 * asBaseDev, which removes duplicate SNs and returns either a folded clone with an elected prime
 * device or the raw devices. Identity, name, rank and page navigation come from mPrimeDev, while
 * online, alarm, upgrade and control results are gathered from every device in mDevList. A few
 * single-device queries throw BranchDevNotSupportException instead of answering.
 */
package com.galmevo.base.api;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;

import com.galmevo.base.R;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.exception.BranchDevNotSupportException;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.DevStateInfo;
import com.galmevo.wukit.dev.DevRecordData;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * 分支设备类，将分支设备表抽象为一个设备进行行为展示，即结构化设备。
 * </p>
 * */
public abstract class BranchDev<T extends BaseDev> extends BaseDev
        implements Cloneable, MultSetDev<T> {

    /** 分支上面具体的设备 */
    protected List<T> mDevList = new ArrayList<>();
    /** 主设备，即分支中一般使用的设备 */
    protected T mPrimeDev;

    public BranchDev() {
        // 不须使用这个数据部分，因为分支设备的数据都委托给了其它的数据
        // 而此类为伪造的设备不用这部分的管理
        super(null);
    }

    /**
     * 复制当前分支设备，设备表为新的列表。
     *
     * @return 复制出的分支设备
     */
    @Override
    protected BranchDev<T> clone() {
        // Shallow copy: the clone gets its own list, so a later clear() on the registered instance
        // does not empty it, but the device objects are shared. If cloning fails, the error is
        // only logged and null is returned.
        BranchDev<T> ret = null;
        try {
            ret = (BranchDev<T>) super.clone();
            ret.mDevList = new ArrayList<>();
            ret.mDevList.addAll(mDevList);
            ret.mPrimeDev = mPrimeDev;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            Log.Clib.e("clone branch not support");
        }
        return ret;
    }

    /**
     * <p>
     * 将重复的设备移除，保留在线的设备
     * </p>
     * */
    public void removeDupDev() {
        // SN 相同，保留在线设备
        Map<Long, T> uniqDevMap = new HashMap<>();
        // Entries are keyed by SN. An online device always replaces the entry, and an offline one
        // fills it only when it is empty. Example: offline A and online B, both SN 5, leave only
        // B.
        for (T t : mDevList) {
            long handle = t.getSn();
            if (t.isOnline()) {
                uniqDevMap.put(handle, t);
            } else if (uniqDevMap.get(handle) == null) {
                uniqDevMap.put(handle, t);
            }
        }
        // The rebuilt list follows HashMap value order, not the order in which devices were added,
        // so the "first" device used by electPrimeDev can differ from the first one added.
        mDevList.clear();
        mDevList.addAll(uniqDevMap.values());
    }

    /**
     * <p>
     * 进行当选主设备，在线的第一个作为主设备。
     * 如果均离线，则取第一个。
     * </p>
     * */
    public void electPrimeDev() {
        boolean hasPrime = false;
        for (BaseDev baseDev: mDevList) {
            // 选择出一个在线的作为主设备
            if (baseDev.isOnline()) {
                hasPrime = true;
                mPrimeDev = (T) baseDev;
                break;
            }
        }
        // When the list is empty, mPrimeDev is left as it was. After clear() that means null.
        if (!hasPrime && mDevList.size() > 0) {
            mPrimeDev = mDevList.get(0);
        }
    }

    /**
     * <p>
     * 按照一个策略进行输出,所有进行分支设备的输出均采取一定的策略
     * </p>
     *
     * @return 数据分支
     */
    public List<BaseDev> asBaseDev(BranchStrategy strategy) {
        List<BaseDev> list = new ArrayList<>();
        removeDupDev();
        // Example with a threshold of 2: three devices left after de-duplication give one folded
        // clone, and a single device is returned as itself. The clone is what escapes, because
        // ApiFactory.branchDevs clears this registered instance on its next call.
        if (mDevList.size() >= strategy.threashold()) {
            // 分支的数不小于门限, 返回折叠后的结果
            electPrimeDev();
            list.add(clone());
        } else {
            // 否则不进行折叠, 直接返回分支中的设备
            list.addAll(mDevList);
        }
        return list;
    }

    /* ***********************************************************************
     *
     * 以下为接口实现
     *
     * ***********************************************************************/

    /**
     * 获取分支id
     *
     * @return 分支id
     */
    @Override
    public String branchId() {
        // Null when no prime device is set. showBranchPage refuses to open in that case.
        return mPrimeDev != null ? mPrimeDev.branchId() : null;
    }

    public void addDev(T dev) {
        mDevList.add(dev);
    }

    /**
     * <p>
     * 清除所有的设备, 用于重新刷新.
     * 此类属于伪设备。 对于分支中的实际使用设备仅是一个代理，为方便参数传递。
     * </p>
     */
    public void clear() {
        mDevList.clear();
        mPrimeDev = null;
    }

    public T getPrimeDev() {
        // A prime device is elected lazily on first access. It stays null while the list is empty.
        if (mPrimeDev == null) {
            electPrimeDev();
        }
        return mPrimeDev;
    }

    // 必须返回设备链表
    @Override
    public List<T> getDevList() {
        // Returns a copy, so callers cannot change the branch's own list.
        return new ArrayList<>(mDevList);
    }

    @Override
    public int getDevSize() {
        return mDevList.size();
    }

    @Override
    protected ClibDevDigest getDigest() {
        return mPrimeDev == null ? null : mPrimeDev.getDigest();
    }

    @Override
    public int getHandle() {
        // 0 stands for "no prime device", and showBranchPage checks for it.
        return mPrimeDev == null ? 0 : mPrimeDev.getHandle();
    }

    @Override
    public long getSn() {
        throw new BranchDevNotSupportException("BranchDev not support the metheod: getSn!");
    }

    @Override
    public String getNickName() {
        return mPrimeDev == null ? null : mPrimeDev.getNickName();
    }

    @Override
    public boolean isOnline() {
        for (T dev : mDevList) {
            if (dev.isOnline()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isSupportLnkg() {
        // 任一设备支持即可
        boolean hasLnkg = false;
        for (T dev : mDevList) {
            if (dev.isSupportLnkg()) {
                hasLnkg = true;
                break;
            }
        }
        return hasLnkg;
    }

    @Override
    public DevStateInfo getStateInfo() {
        throw new BranchDevNotSupportException("BranchDev not support the metheod: getStateInfo!");
    }

    @Override
    public EnhBitSet getSwipeActions() {
        EnhBitSet actions = new EnhBitSet();
        if (mPrimeDev != null) {
            int attr = mPrimeDev.getDevAttr();
            // 属性位 0x1、0x2 对应动作 14、15；否则属性位 0x4、0x8 对应动作 6、7
            if ((attr & 1) != 0 || (attr & 2) != 0) {
                actions.set(14);
                actions.set(15);
            } else if ((attr & 8) != 0 || (attr & 4) != 0) {
                actions.set(6);
                actions.set(7);
            }
        }
        return actions;
    }

    @Override
    public int getNameRid() {
        return mPrimeDev == null ? 0 : mPrimeDev.getNameRid();
    }

    @Override
    public int getIconColorRid() {
        // Alarm red wins over the upgrade colour. Unlike BaseDev, there is no offline colour here,
        // so an all-offline branch still uses the main colour.
        if (getAlarmNum() > 0){
            return R.color.comm_red;
        }
        if (getUpgradeNum() > 0) {
            return R.color.comm_upgrade_color;
        }
        return R.color.comm_main;
    }

    @Override
    public int getMajorColorRid() {
        if (getAlarmNum() > 0){
            return R.color.comm_red;
        }
        return mPrimeDev == null ? 0 : mPrimeDev.getMajorColorRid();
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        String desc;
        int alarmNum = getAlarmNum();
        // Example: one alarming device gives the alarm text with 1. Otherwise two online devices
        // out of three gives the online text with 2 and 3.
        if (alarmNum > 0) {
            desc = ThemeManager.getString(R.string.bsvw_branch_alarm_desc, alarmNum);
        } else {
            desc = ThemeManager.getString(R.string.bsvw_branch_online_desc, getOnlineDevNum(), getDevSize());
        }

        return new SpannableStringBuilder(desc);
    }

    protected int getOnlineDevNum() {
        int onlineNum = 0;
        for (T t: mDevList) {
            if (t.isOnline()) {
                onlineNum += 1;
            }
        }
        return onlineNum;
    }

    /**
     * 按设备SN从记录数据中获取处于开启状态的设备数量
     */
    protected int getRecordDevNum() {
        // The set counts each SN once before the record data is queried. The result is 0 when no
        // record data is available.
        Set<Long> recordDevSns = new HashSet<>();
        for (T t: mDevList) {
            recordDevSns.add(t.getSn());
        }

        DevRecordData recordTypeData = ShareData.sDataManager.getRecordTypeData();
        return recordTypeData != null ? recordTypeData.getRecordExtraData(
                new ArrayList<>(recordDevSns)).getStatusNum() : 0;
    }

    @Override
    public String getGroupDesc(Context context) {
        String desc;
        int devAttr = getDevAttr();
        // Checks run in order power (0x200), defence (0xc), switch (0x3). Example: attr 0x201 gets
        // the power text even though bit 0x1 is set.
        if ((devAttr & 0x200) != 0) {
            // 电源类设备
            desc = ThemeManager.getString(R.string.bsvw_group_power_desc,
                    getRecordDevNum(), mDevList.size());
        } else if ((devAttr & 0xc) != 0) {
            // 如果是防区
            desc = ThemeManager.getString(R.string.bsvw_group_defence_desc,
                    getRecordDevNum(), getOnlineDevNum(), mDevList.size());
        } else if ((devAttr & 3) != 0) {
            desc = ThemeManager.getString(R.string.bsvw_group_switch_desc,
                    getRecordDevNum(), getOnlineDevNum(), mDevList.size());
        }else{
            desc = ThemeManager.getString(R.string.bsvw_group_online_desc, getOnlineDevNum(), mDevList.size());
        }

        return desc;
    }

    @Override
    public SpannableStringBuilder getLabelDesc(Context context) {
        return getMajorDesc(context);
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        throw new BranchDevNotSupportException("BranchDev not support the method: getDevSettingInterface!");
    }

    @Override
    public DetailInfoInterface getDetailInfoInterface() {
        throw new BranchDevNotSupportException("BranchDev not support the method: getDetailInfoInterface!");
    }

    @Override
    public String getFaqUrl() {
        throw new BranchDevNotSupportException("BranchDev not support the method: getFaqUrl!");
    }

    @Override
    public boolean gotoControlPage(Context context, boolean checkAuth) {
        return mPrimeDev != null && mPrimeDev.gotoControlPage(context, checkAuth);
    }

    @Override
    public boolean gotoControlPage(BaseFragment fragment, boolean checkAuth) {
        return mPrimeDev != null && mPrimeDev.gotoControlPage(fragment, checkAuth);
    }

    @Override
    public int doSwipeAction(@NonNull BaseFragment fragment, int action) {
        int ret = -1;
        // 分支动作 14、15 转为单设备动作 12、13
        if (action == 14) {
            // Every device receives the action, even after one has already succeeded.
            action = 12;
        } else if (action == 15) {
            action = 13;
        }

        for (T t : mDevList) {
            if (t.doSwipeAction(fragment, action) == 0) {
                ret = 0;
            }
        }
        // 0 when at least one device accepted the action. Otherwise -1, which includes an empty
        // list.
        return ret;
    }

    @Override
    public boolean onClickUpgrade() {
        // The base implementation checks for ADMIN permission and then upgrades by getHandle(),
        // which is the prime device's handle. Only that device is upgraded, although canUpgrade is
        // true when any device can upgrade.
        return super.onClickUpgrade();
    }

    @Override
    public boolean checkDataValid() {
        // 分支设备不进行数据有效性判断
        return true;
    }

    @Override
    public boolean canUpgrade() {
        // True as soon as any device in the branch can upgrade.
        for (T dev : mDevList) {
            if (dev.canUpgrade()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean canMcbSlaveUpgrade() {
        for (T dev: mDevList) {
            if (dev.canMcbSlaveUpgrade()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int upgrade() {
        // Goes through BaseDev using the prime device's handle, or 0 without one.
        return super.upgrade();
    }

    @Override
    public int getUpgradeProgress() {
        return super.getUpgradeProgress();
    }

    @Override
    public int getDevAttr() {
        int attr = 0;
        // 进行主设备返回
        if (mPrimeDev != null) {
            attr = mPrimeDev.getDevAttr();
        }
        // Attributes are aggregated only when the prime device reports none. Example: prime 0 with
        // devices 0x1 and 0x4 gives 0x5.
        if(attr == 0) {
            // 如果没有获取到主设备属性，则查询聚合属性
            for (T t : mDevList) {
                attr |= t.getDevAttr();
            }
        }
        return attr;
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment fragment, int attr, int value) {
        // Stays -2 for an empty list and when no device succeeds. Any single success gives 0, and
        // every device is still sent the command.
        int errno = -2;

        if (mDevList != null && !mDevList.isEmpty()){
            for (T dev : mDevList) {
                if (dev.ctrlDevAttr(fragment, attr, value) == 0) {
                    errno = 0;
                }
            }
        }
        return errno;
    }

    @NonNull
    @Override
    public DevRanks getDevRank() {
        // Falls back from the prime device to the first device, then to MAX for an empty branch.
        if (mPrimeDev != null) {
            return mPrimeDev.getDevRank();
        } else if(!SysUtils.Arrays.isEmpty(mDevList)){
            return mDevList.get(0).getDevRank();
        }
        return DevRanks.MAX;
    }

    private int getUpgradeNum(){
        int num = 0;
        for (T t: mDevList) {
            if (t.canUpgrade()) {
                num += 1;
            }
        }
        return num;
    }

    private int getAlarmNum() {
        int alarmNum = 0;
        for (T t: mDevList) {
            // Only devices that implement AlarmDev are counted, and only when they report anything
            // other than ALARM_NONE.
            if (t instanceof AlarmDev
                    && ((AlarmDev) t).hasAlarm() != AlarmDev.ALARM_NONE) {
                alarmNum += 1;
            }
        }
        return alarmNum;
    }

    /**
     * <p>
     * 打开分支折叠后的设备控制界面
     * </p>
     * */
    protected boolean showBranchPage(BaseFragment fragment, @NonNull Class<? extends BaseFragment> clz) {
        if (fragment == null) {
            // A null fragment reports true, as if the page had been handled.
            return true;
        }

        // The handle, branch id and name below all depend on a prime device, so one is elected
        // here if needed.
        if (mPrimeDev == null) {
            electPrimeDev();
        }

        Bundle data = new Bundle();
        // 以独立模式打开
        data.putBoolean("bf.k.st", true);

        int handle = getHandle();
        // Each missing value is logged and stops the call with false before any activity starts.
        if (handle == 0) {
            Log.Tools.e("prepare to goto branch control, but prime handle is zero.");
            return false;
        }
        data.putInt("bf.k.handle", handle);

        if (SysUtils.Text.isEmpty(branchId())) {
            Log.Tools.e("prepare to goto branch control, but branch id is empty.");
            return false;
        }
        data.putString("bf.k.branch.id", branchId());

        int nameRid = getNameRid();
        if (nameRid == 0) {
            Log.Tools.e("prepare to goto branch control, but name rid is zero.");
            return false;
        }
        data.putString("bf.k.title", ThemeManager.getString(nameRid));
        // The bundle carries standalone mode, the prime handle, the branch id and the title
        // resolved from the prime device's name resource.
        SimpleActivity.startFragment(fragment.getContext(), clz, data);

        return true;
    }

    @Override
    public SpannableStringBuilder getMinorDesc(Context context) {
        return null;
    }
}
