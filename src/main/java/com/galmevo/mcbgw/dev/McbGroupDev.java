/*
 * Presents several slaves from the same gateway as one device. The constructor resolves each
 * serial in the group data through the gateway's getSlave, keeps the non-null members and elects a
 * prime member. Aggregate answers come from all members: online if any member is online, online
 * counts, and swipe actions applied to every member. Display attributes and navigation are
 * borrowed from the prime member. Identity methods such as handle, serial, digest and state info
 * throw. addDev does not re-elect the prime, so electPrimeDev must be called after the list
 * changes.
 */
package com.galmevo.mcbgw.dev;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.DetailInfoInterface;
import com.galmevo.base.api.DevRanks;
import com.galmevo.base.api.Group;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.exception.BranchDevNotSupportException;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbgw.R;
import com.galmevo.mcbgw.data.ClibMcbGwGroup;
import com.galmevo.mcbgw.exception.GroupDevNotSupportException;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.DevStateInfo;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class McbGroupDev<T extends MacbeeSlave>
        extends MacbeeSlave implements Group<T> {
    private ClibMcbGwGroup mGroupData;
    private int mMasterHandle;
    /**
     * The member used for icons, names, swipe actions and navigation; it is null until elected and
     * after clear.
     */
    private T mPrimeDev;
    /**
     * Holds only non-null members in insertion order; getDevList hands out copies.
     */
    private List<T> mDevList = new ArrayList<>();

    public ClibMcbGwGroup getMcbGwGroup() {
        return mGroupData;
    }

    public McbGroupDev(int masterHandle, ClibMcbGwGroup group) {
        // No DevInfoInterface is passed; getHandle and getSn are overridden to throw. Inherited
        // paths that use them, such as modifyDevName and queryStateInfo, therefore throw for a
        // group.
        super(null);
        mGroupData = group;
        mMasterHandle = masterHandle;
        BaseDev dev = UiShareData.sApiFactory.getDev(masterHandle);
        McbGwDev gwDev = null;
        if (dev instanceof McbGwDev) {
            gwDev = (McbGwDev) dev;
        }
        // If the master is not a McbGwDev or the group has no serial array, the list stays empty
        // and no prime is elected.
        if (gwDev != null && mGroupData != null && mGroupData.getSlaveSn() != null) {
            long snArr[] = mGroupData.getSlaveSn();
            for (long sn : snArr) {
                // This is an unchecked cast to T; serials that getSlave cannot resolve yield null,
                // which addDev drops.
                addDev((T) gwDev.getSlave(sn));
            }
            this.electPrimeDev();
        }
    }

    @Override
    public byte getGroupId() {
        // The id is 0 when there is no group data.
        if (mGroupData != null) {
            return mGroupData.getId();
        }
        return 0;
    }

    @Override
    public String getGroupName() {
        return getNickName();
    }

    /**
     * The first online member in list order wins; for example, with A offline, B online and C
     * online, B is chosen. If none is online the first member is used. With an empty list the
     * previous prime is kept.
     */
    public void electPrimeDev() {
        // 优先寻找在线设备
        boolean found = false;
        for (T dev : mDevList) {
            if (dev.isOnline()) {
                mPrimeDev = dev;
                found = true;
                break;
            }
        }

        // 全部离线时，以第一个替代
        if (!found && mDevList.size() > 0) {
            mPrimeDev = mDevList.get(0);
        }
    }

    public void addDev(T dev) {
        if (dev != null) {
            mDevList.add(dev);
        }
    }

    public void clear() {
        mDevList.clear();
        mPrimeDev = null;
    }

    public T getPrimeDev() {
        return mPrimeDev;
    }

    @Override
    public List<T> getDevList() {
        // Returns a copy, so callers cannot change the membership.
        List<T> devList = new ArrayList<>();
        devList.addAll(mDevList);
        return devList;
    }

    @Override
    public int getDevSize() {
        return mDevList.size();
    }

    @Override
    public String getGroupDesc(Context context) {
        // The format receives the online count and the member total, for example 2 and 3.
        return SysUtils.Text.format(ThemeManager.getString(R.string.bsvw_group_online_desc),
                getOnlineDevNum(), mDevList.size());
    }

    /**
     * True if any member is an instance of classz; an empty group gives false.
     */
    public boolean isSupportInterface(Class<?> classz) {
        for (BaseDev dev : mDevList) {
            if (classz.isInstance(dev)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getMasterHandle() {
        return mMasterHandle;
    }

    @Override
    protected ClibDevDigest getDigest() {
        throw new GroupDevNotSupportException("GroupDev not support the metheod: " +
                "getDigest!");
    }

    @Override
    public int getHandle() {
        throw new GroupDevNotSupportException("GroupDev not support the metheod: " +
                "getHandle!");
    }

    @Override
    public long getSn() {
        throw new GroupDevNotSupportException("GroupDev not support the metheod: " +
                "getSn!");
    }

    @NonNull
    @Override
    public DevRanks getDevRank() {
        // Groups always report the MAX rank.
        return DevRanks.MAX;
    }

    @Override
    public String getNickName() {
        if (mGroupData != null) {
            return SysUtils.Text.stringNotNull(mGroupData.getName());
        }
        // An empty name is returned when there is no group data.
        return "";
    }

    @Override
    public boolean isOnline() {
        // Overrides the slave check entirely, so the master's display state is not consulted; an
        // empty group is offline.
        for (T dev : mDevList) {
            if (dev.isOnline()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isSupportLnkg() {
        for (T dev : mDevList) {
            if (dev.isSupportLnkg()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public DevStateInfo getStateInfo() {
        throw new GroupDevNotSupportException("GroupDev not support the metheod: " +
                "getStateInfo!");
    }

    @Override
    public EnhBitSet getSwipeActions() {
        // An empty bit set when there is no prime, so no swipe actions are offered.
        return mPrimeDev == null ? new EnhBitSet() : mPrimeDev.getSwipeActions();
    }

    @Override
    public int getNameRid() {
        return mPrimeDev == null ? 0 : mPrimeDev.getNameRid();
    }

    @Override
    public int getIconColorRid() {
        return mPrimeDev == null ? 0 : mPrimeDev.getIconColorRid();
    }

    @Override
    public int getMajorColorRid() {
        return mPrimeDev == null ? 0 : mPrimeDev.getMajorColorRid();
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        // Same text as getGroupDesc, wrapped for spannable display.
        return new SpannableStringBuilder(SysUtils.Text.format(ThemeManager.getString(R.string.
                        bsvw_group_online_desc), getOnlineDevNum(), mDevList.size()));
    }

    @Override
    public SpannableStringBuilder getMinorDesc(Context context) {
        return null;
    }

    @Override
    public SpannableStringBuilder getLabelDesc(Context context) {
        throw new GroupDevNotSupportException("GroupDev not support the metheod: " +
                "getLabelDesc!");
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        throw new BranchDevNotSupportException("BranchDev not support the metheod: " +
                "getDevSettingInterface!");
    }

    @Override
    public DetailInfoInterface getDetailInfoInterface() {
        throw new BranchDevNotSupportException("BranchDev not support the metheod: " +
                "getDetailInfoInterface!");
    }

    @Override
    public String getFaqUrl() {
        throw new BranchDevNotSupportException("BranchDev not support the metheod: " +
                "getFaqUrl!");
    }

    @Override
    public boolean gotoControlPage(BaseFragment fragment, boolean isUser) {
        if (mPrimeDev != null) {
            return mPrimeDev.gotoControlPage(fragment, isUser);
        }
        return false;
    }

    @Override
    public int doSwipeAction(@NonNull BaseFragment fragment, int actionBit) {
        // 默认为操作失败
        int ret = -1;
        // 多个设备中有一个成功，即为成功
        for (T dev : mDevList) {
            if (dev.doSwipeAction(fragment, actionBit) == 0) {
                ret = 0;
            }
        }
        return ret;
    }

    @Override
    public boolean onClickUpgrade() {
        throw new BranchDevNotSupportException("BranchDev not support the metheod: " +
                "onClickUpgrade!");
    }

    @Override
    public int upgrade() {
        throw new BranchDevNotSupportException("BranchDev not support the metheod: " +
                "upgrade!");
    }

    @Override
    public int getUpgradeProgress() {
        throw new BranchDevNotSupportException("BranchDev not support the metheod: " +
                "getUpgradeProgress!");
    }

    @Override
    public boolean checkDataValid() {
        // Always valid, regardless of member state.
        return true;
    }

    /**
     * Counted on each call by scanning all members, so the result reflects their current online
     * flags.
     */
    private int getOnlineDevNum() {
        int count = 0;
        for (BaseDev dev : mDevList) {
            if (dev.isOnline()) {
                ++count;
            }
        }
        return count;
    }
}
