/*
 * Holds a device reset count and a set of ClibTmGMaxItem entries for total-count and index info,
 * and makes a deep copy of itself. existTmGMax checks that at least one entry is present.
 */
package com.galmevo.history.data;

/**
 * 总条数和索引信息
 *
 */
@Deprecated
public class ClibTmGMaxInfo implements Cloneable {
    public static String[] memberSequence(){
        return new String[]{"mResetCount","mItems"};
    }
    /**
     * 多个类型总条数索引信息的集合
     */
    public ClibTmGMaxItem[] mItems;

    /**
     * 当前统计的历史数据的设备重置次数；
     * 在从数据库查第一次统计数据时为 0，当设备重置次数加载数据库中的此值不一致时表示设备已经重置过，
     * 设置此参数再统计一次并将返回的结果的重置次数保存到数据库中以便下次使用
     */
    public int mResetCount;

    /** 是否有总条数和索引信息 */
    public boolean existTmGMax() {
        return mItems != null && mItems.length > 0;
    }

    @Override
    protected ClibTmGMaxInfo clone() throws CloneNotSupportedException {
        ClibTmGMaxInfo cmi = (ClibTmGMaxInfo) super.clone();
        if (mItems != null) {
            // Copying only the array would leave both objects pointing at the same items, so each
            // element is cloned in turn. A null mItems stays null in the copy.
            cmi.mItems = mItems.clone();
            for (int i = 0; i < mItems.length; i++) {
                cmi.mItems[i] = mItems[i].clone();
            }
        }
        return cmi;
    }
}
