/*
 * Bundles a direction byte, a starting index, a set of record type bytes and the TmG items from
 * that index. containType searches the type set, toString gives a short summary and clone
 * deep-copies the items.
 */
package com.galmevo.history.data;

import com.galmevo.wukit.tools.system.SysUtils;

/**
 * TmG{@link #mType}类型的记录信息的专用结构体
 *
 */
public class ClibTmGDataV2Info implements Cloneable {

    /*required*/ public short mTypeCount;
    /**
     * 请求的数据方向
     */
    /*required*/ public byte mDir;
    /**
     * 当前的index
     */
    /*required*/ public long mIndex;
    /**
     * 当前index记录的mType类型
     */
    /*required*/ public byte[] mType;
    /**
     * 返回当前index开始的各条记录结构填充的数组
     */
    /*required*/ public ClibTmGHisRecdItem[] mItems;


    public static String[] memberSequence() {
        return new String[]{
                "mTypeCount",
                "mDir",
                "mIndex",
                "mType",
                "mItems",
        };
    }


    /**
     * 包含类型
     *
     * @param type 类型
     * @return true or false
     */
    public boolean containType(byte type) {
        // When SysUtils reports mType empty, no type matches.
        if (SysUtils.Arrays.isEmpty(mType)) {
            return false;
        }
        // Linear scan; duplicates in mType are harmless because the first match returns.
        for (byte value : mType) {
            if (value == type) {
                return true;
            }
        }
        return false;
    }

    @Override public String toString() {
        final StringBuilder sb = new StringBuilder("ClibTmGDataV2Info{");
        sb.append("mTypeCount=").append(mTypeCount);
        sb.append(", mDir=").append(mDir);
        sb.append(", mIndex=").append(mIndex);
        // Prints only the first type byte and the item count, so mType {5, 7} with 3 items shows
        // mType=5, mItems=3; an empty type set prints 0.
        sb.append(", mType=").append(SysUtils.Arrays.isEmpty(mType) ? 0 : (int)mType[0]);
        sb.append(", mItems=").append(mItems == null ? 0 : mItems.length);
        sb.append('}');
        return sb.toString();
    }

    @Override protected ClibTmGDataV2Info clone() throws CloneNotSupportedException {
        ClibTmGDataV2Info infoNew = (ClibTmGDataV2Info)super.clone();
        // Items are deep-copied, but the mType array is shared between the clone and the original.
        if (mItems != null) {
            int count = mItems.length;
            infoNew.mItems = mItems.clone();
            for (int i = 0; i < count; i++) {
                infoNew.mItems[i] = mItems[i].clone();
            }
        }

        return infoNew;
    }
}
