/*
 * Holds a master serial number and an optional list of slave serial numbers, bound to JSON as
 * master_sn and slave_sn. The slave list stays null until the varargs constructor, setSlaveSn or
 * addSlaveSn creates it, and the query methods treat that null as no slaves.
 */
package com.galmevo.lnkg.parse;

import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LnkgMcbSn implements Serializable {
    private long mMasterSn;
    private ArrayList<Long> mSlaves;

    public static final String KEY_MASTER_SN = "master_sn";
    public static final String KEY_SLAVE_SN = "slave_sn";

    public LnkgMcbSn() {

    }

    public LnkgMcbSn(long masterSn, long... slaveSn) {
        mMasterSn = masterSn;
        if (slaveSn != null && slaveSn.length > 0) {
            mSlaves = new ArrayList<>();
            mSlaves.addAll(SysUtils.Arrays.asList(slaveSn));
        }
    }

    @JSONField(name = KEY_MASTER_SN)
    public void setMasterSn(long sn) {
        mMasterSn = sn;
    }

    @JSONField(name = KEY_MASTER_SN)
    public long getMasterSn() {
        return mMasterSn;
    }

    /**
     * Always leaves a non-null list, empty when the JSON value is null; unlike addSlaveSn it keeps
     * duplicates.
     */
    @JSONField(name = KEY_SLAVE_SN)
    public void setSlaveSn(ArrayList<Long> slaves) {
        mSlaves = new ArrayList<>();
        if (slaves != null) {
            mSlaves.addAll(slaves);
        }
    }

    @JSONField(name = KEY_SLAVE_SN)
    public ArrayList<Long> getSlaves() {
        return mSlaves;
    }

    @JSONField(serialize = false)
    public int getSlaveNum() {
        if (mSlaves == null) {
            return 0;
        }
        return mSlaves.size();
    }

    /**
     * Returns false, leaving the list unchanged, when the number is already present.
     */
    @JSONField(serialize = false)
    public boolean addSlaveSn(long sn) {
        if (mSlaves == null) {
            mSlaves = new ArrayList<>();
        }

        if (!mSlaves.contains(sn)) {
            mSlaves.add(sn);
            return true;
        }

        return false;
    }

    @JSONField(serialize = false)
    public void removeSlaveSn(long sn) {
        if (mSlaves != null) {
            // Removes by value, not by position; a number not in the list is ignored.
            mSlaves.remove(Long.valueOf(sn));
        }
    }


    /**
     * The master must match exactly; a slave number of 0 means no slave is asked about, so
     * containSn(master, 0) is true even with no slaves.
     */
    @JSONField(serialize = false)
    public boolean containSn(long mSn, long sSn) {
        if (mSn != mMasterSn) {
            return false;
        }
        if (sSn != 0 && (mSlaves == null || !mSlaves.contains(sSn))) {
            return false;
        }
        return true;
    }

    /**
     * Returns 0 when there are no slaves, so 0 doubles as none.
     */
    @JSONField(serialize = false)
    public long getFirstSlaveSn() {
        if (!SysUtils.Arrays.isEmpty(mSlaves)) {
            return mSlaves.get(0);
        }

        return 0L;
    }

    /**
     *  若所有slave都不可用，返回false
     */
    @JSONField(serialize = false)
    boolean removeInvalidSlave(List<Long> invalidSn) {
        if (mSlaves != null) {
            // The i-- rechecks the slot that the next slave shifts into after a removal.
            for (int i = 0; i < mSlaves.size(); i++) {
                if (invalidSn.contains(mSlaves.get(i))) {
                    mSlaves.remove(i);
                    i--;
                }
            }
        }
        return !SysUtils.Arrays.isEmpty(mSlaves);
    }

}
