/*
 * Decides whether a device belongs to this type using parallel arrays: mExtType[i] lists the ext
 * types allowed for the sub type mSubType[i]. Subclasses create the matching device info object.
 * The index helpers let DevExtraType find the [sub][ext] slot for its extra-type check.
 */
package com.galmevo.wukit.dev;

import com.galmevo.wukit.data.DevInfoInterface;

public abstract class DevType {
    public static final int UNKOWN_SUBTYPE = 0xFF;
    public static final int UNKOWN_EXTTYPE = 0xFF;

    private final int[] mSubType;
    private final int[][] mExtType;

    public DevType(int[] subType, int[][] extType) {
        mSubType = subType;
        mExtType = extType;
    }

    public abstract DevInfoInterface createDevInfo();

    public DevInfoInterface createDevInfo(int subType) {
        return createDevInfo();
    }

    public boolean isMyType(int subType, int extType, int extraType) {
        // Without sub types, no device matches.
        if (mSubType == null) {
            return false;
        }
        for (int i = 0; i < mSubType.length; i++) {
            if (subType == mSubType[i]) {
                // A null ext table means any ext type matches once the sub type matches.
                if (mExtType == null) {
                    return true;
                }
                // mExtType[i] must exist for every matched sub type. If a sub type appears twice,
                // later rows are still checked.
                for (int j = 0; j < mExtType[i].length; j++) {
                    if (extType == mExtType[i][j]) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the first position of subType, or -1 when it is absent or no table exists.
     */
    int getSubTypeIdx(int subType) {
        if (mSubType != null) {
            for (int i=0; i<mSubType.length; ++i) {
                if (mSubType[i] == subType) {
                    return i;
                }
            }	
        }
    	return -1;
    }

    /**
     * Returns -1 when the sub type is unknown, its row is missing or the ext type is not in that
     * row.
     */
    int getExtTypeIdx(int subType, int extType) {
        int idx = getSubTypeIdx(subType);
        if (idx != -1 && mExtType != null && mExtType.length > idx && mExtType[idx] != null) {
            for (int i=0; i<mExtType[idx].length; ++i) {
                if (mExtType[idx][i] == extType) {
                    return i;
                }
            }	
        }
        return -1;
    }
}
