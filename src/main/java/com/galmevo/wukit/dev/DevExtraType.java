/*
 * Adds a third matching level to DevType. After the sub type and ext type match, the extra type
 * must appear in the list stored at [sub type index][ext type index]. One constructor fills every
 * slot with the same single list; the other takes the whole table as given.
 */
package com.galmevo.wukit.dev;

/**
 * 在DevType的基础上增加了extraType判断.
 */
public abstract class DevExtraType extends DevType {
    public static final int UNKOWN_EXTRATYPE = 0x00;

    private int[][][] mExtraType;

    /**
     * Each (i, j) slot references the same excludeExtRatType array, not a copy. Rows exist only
     * for i < extType.length. If the list is null, every slot is null, so only UNKOWN_EXTRATYPE
     * matches.
     */
    public DevExtraType(int[] subType, int[][] extType, int[] excludeExtRatType) {
        super(subType, extType);
        if (subType != null && extType != null) {
            mExtraType = new int[subType.length][][];
            for (int i = 0; i < subType.length; ++i) {
                if (i < extType.length) {
                    mExtraType[i] = new int[extType[i].length][];
                    for (int j = 0; j < extType[i].length; ++j) {
                        mExtraType[i][j] = excludeExtRatType;
                    }
                }
            }
        }
    }

    public DevExtraType(int[] subType, int[][] extType, int[][][] extratype) {
        super(subType, extType);
        mExtraType = extratype;
    }


    @Override
    public boolean isMyType(int subType, int extType, int extraType) {
        if (!super.isMyType(subType, extType, extraType)) {
            return false;
        }

        int si = getSubTypeIdx(subType);
        int ei = getExtTypeIdx(subType, extType);
        // A missing index or a table too short for it means no match instead of an array index
        // error.
        if (si == -1 || ei == -1 || mExtraType == null || mExtraType.length <= si || mExtraType[si] == null
                || mExtraType[si].length <= ei) {
            return false;
        }

        return checkExtraType(mExtraType[si][ei], extraType);
    }

    private boolean checkExtraType(int[] extraType, int tarExtRaType) {
        // A null list accepts only UNKOWN_EXTRATYPE (0). For example, null with 0 gives true, and
        // null with 3 gives false.
        if (extraType == null && tarExtRaType == UNKOWN_EXTRATYPE) {
            return true;
        }

        if (extraType == null) {
            return false;
        }

        for (int item : extraType) {
            if (item == tarExtRaType) {
                return true;
            }
        }
        return false;
    }
}
