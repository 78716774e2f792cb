/*
 * Models a remote-control slave under a Macbee gateway as a virtual device of the SMART_BOX rank.
 * It supplies its icon, name and a colored online/connecting description. Control members return
 * null, zero or false, or throw DevNotSupportException, so callers cannot drive this device
 * through the generic attribute path. Swipe actions and the major color follow the same pattern as
 * SmartBoxSlave.
 */
package com.galmevo.smartbox.dev;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.galmevo.base.api.DevRanks;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.exception.DevNotSupportException;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.mcbgw.data.ClibMcbCommInfo;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.smartbox.R;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.DevInfoInterface;

public class SmartBoxRmtSlave extends MacbeeSlave {
    /**
     * Reused bit set, so getSwipeActions returns the same object on every call rather than a new
     * one.
     */
    private EnhBitSet mSwipeBitSet = new EnhBitSet();

    public SmartBoxRmtSlave(DevInfoInterface info) {
        super(info);
    }

    @Override
    public EnhBitSet getSwipeActions() {
        // Cleared first so the returned set holds only bit 17 and no bits left over from a
        // previous caller.
        mSwipeBitSet.clear();
        mSwipeBitSet.set(17);
        return mSwipeBitSet;
    }

    @Override
    public int getIconRid() {
        return R.drawable.sbox_rmt_dev_icon;
    }

    @Override
    public int getNameRid() {
        return R.string.sbox_remote_control;
    }

    @Override
    public int getSmallIconRid() {
        return R.drawable.sbox_colorful_dev_rtm_icon;
    }

    @Override
    public int getMajorColorRid() {
        // A nonzero status color from getCommDevStatusRes wins; for example, a result of 0 makes
        // the color fall back to comm_main.
        int commResId = getCommDevStatusRes(true);
        return commResId == 0 ? R.color.comm_main : commResId;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        SpannableStringBuilder desc = new SpannableStringBuilder();
        if (isOnline()) {
            desc.append(ThemeManager.getString(R.string.bsvw_comm_online));
        } else {
            desc.append(ThemeManager.getString(R.string.bsvw_comm_connecting));
        }

        // The span covers the whole text from 0 to its length, so the online or connecting word
        // takes the same color getMajorColorRid picks.
        ForegroundColorSpan layColorSpan = new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid()));
        desc.setSpan(layColorSpan, 0, desc.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return desc;
    }

    @Override
    protected ClibDevDigest getDigest() {
        return null;
    }

    @Override
    public int getIconRidInGwPage() {
        return 0;
    }

    @Override
    public String branchId() {
        // Only unbound remotes map to a branch; bound ones return null and get no branch.
        if (isUnBound()) {
            return "branch.MacbeeUnbindSlave";
        } else {
            return null;
        }
    }

    //*******Macbee*****
    @Override
    public int getMasterHandle() {
        return 0;
    }

    @NonNull
    @Override
    public McbSlaveType getSlaveType() {
        return null;
    }

    @Override
    public ClibMcbCommInfo getCommMcbInfo() {
        return null;
    }

    @Override
    public int getDevAttr() {
        // Generic attribute reads and writes are refused for this device by throwing, not by
        // returning an error code.
        throw new DevNotSupportException("getDevAttr is not supported by " + SmartBoxRmtSlave.class.getSimpleName());
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment fragment, int action, int param) {
        throw new DevNotSupportException("ctrlDevAttr( is not supported by " + SmartBoxRmtSlave.class.getSimpleName());
    }
    @NonNull
    @Override
    public DevRanks getDevRank() {
        return DevRanks.SMART_BOX;
    }

    @Override
    public boolean isVirtualDev() {
        // Marked virtual, which fits its null digest, null comm info and zero master handle.
        return true;
    }

    @Override
    public boolean gotoControlPage(Context context, boolean showErrorToast) {
        return false;
    }
}
