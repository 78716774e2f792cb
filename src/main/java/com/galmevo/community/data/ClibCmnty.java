/*
 * Holds one community's data as public fields: identity, online and approval flags, and arrays of
 * members, home history, labels and device digests. Getters read these fields directly, while
 * getLabels wraps the labels in a fresh list. clone builds a copy whose member, label and digest
 * arrays and their elements are separate from this object's, so edits to the copy don't reach the
 * original. The membership checks read mMembers, where index 0 is taken as the creator and level
 * LEVEL_NONE marks a pending member.
 */
package com.galmevo.community.data;

import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ClibCmnty implements Cloneable {
    public String mName;
    public String mShareCode;
    public int mId;
    public int mHandle;
    public boolean mIsOnline;
    public boolean mNeedApproval;

    public ClibCmntyMember[] mMembers;
    public ClibCmntyHomeHis[] mHomeHis;
    public ClibCmntyLabel[] mLabels;
    public ClibDevDigest[] mWifiDevDigests;

    /**
     * Returns field names in a fixed order that differs from declaration order, with mHandle
     * first. A new array is built on each call.
     */
    public static String[] memberSequence() {
        return new String[] { "mHandle", "mId", "mIsOnline", "mName",
                "mShareCode", "mNeedApproval", "mMembers",
                "mHomeHis", "mLabels", "mWifiDevDigests" };
    }

    @Override
    public ClibCmnty clone() {
        ClibCmnty cmnty = null;
        try {
            // super.clone copies fields shallowly, so each array still points at this object's
            // data until it is reassigned below.
            cmnty = (ClibCmnty) super.clone();

            if (mMembers != null) {
                cmnty.mMembers = mMembers.clone();
                for (int i = 0; i < mMembers.length; i ++) {
                    cmnty.mMembers[i] = mMembers[i].clone();
                }
            }

            cmnty.mHomeHis = SysUtils.Arrays.copy(mHomeHis);

            if (mLabels != null) {
                cmnty.mLabels = mLabels.clone();
                for (int i = 0; i < mLabels.length; i++) {
                    cmnty.mLabels[i] = mLabels[i].clone();
                }
            }

            if (mWifiDevDigests != null) {
                cmnty.mWifiDevDigests = mWifiDevDigests.clone();
                for (int i = 0; i < mWifiDevDigests.length; i++) {
                    cmnty.mWifiDevDigests[i] = mWifiDevDigests[i].clone();
                }
            }
        } catch (CloneNotSupportedException e) {
            // If super.clone throws, null is returned. If an element clone throws later, the
            // partly built copy is returned instead.
            Log.Clib.e("clone ClibCmnty fail, e = " + e.getMessage());
            e.printStackTrace();
        }

        return cmnty;
    }

    public int getHandle() {
        return mHandle;
    }

    public int getId() {
        return mId;
    }

    public boolean isOnline() {
        return mIsOnline;
    }

    public String getName() {
        return mName;
    }

    public ClibDevDigest[] getWifiDevDigests() {
        return mWifiDevDigests;
    }

    public String getShareCode() {
        return mShareCode;
    }

    public List<ClibCmntyLabel> getLabels() {
        List<ClibCmntyLabel> labelList = new ArrayList<>();
        if (mLabels == null) {
            return labelList;
        }

        Collections.addAll(labelList, mLabels);
        return labelList;
    }

    /**
     * 是否为创建者
     */
    public boolean isCmntyowner(int userId) {
        // The creator is assumed to sit at index 0. A null or empty member array gives false.
        if (!SysUtils.Arrays.isEmpty(mMembers)) {
            return mMembers[0].getId() == userId;
        }
        return false;
    }

    public boolean hasMemberToApprove() {
        if (SysUtils.Arrays.isEmpty(mMembers)) {
            return false;
        }

        for (ClibCmntyMember member : mMembers) {
            if (member.getLevel() == ClibCmntyMember.LEVEL_NONE) {
                return true;
            }
        }
        return false;
    }
}
