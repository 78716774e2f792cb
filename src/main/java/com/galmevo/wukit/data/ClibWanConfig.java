/*
 * Holds the number of WAN ports and the physical info for each, plus a validity flag that callers
 * can set. Its clone copies the port array and each port, and ClibWanPhyItem.clone in turn copies
 * its config items, so the cloned config shares no port or config item objects with the original.
 */
package com.galmevo.wukit.data;

/**
 * wan信息
 */
public class ClibWanConfig implements Cloneable {
    //消息编码顺序，务必和底层保持一致。
    public static String[] memberSequence() {
        // The count mWanNum is a field of its own; nothing here keeps it equal to
        // mWanPhyItem.length.
        return new String[] {"mDataValid", "mWanNum", "mWanPhyItem"};
    }

    /**
     * 是否有效标志
     */
    public boolean mDataValid;
    /**
     * WAN口数量。
     */
    public byte mWanNum;
    /**
     * WAN口的物理信息列表。
     */
    public ClibWanPhyItem[] mWanPhyItem;

    /**
     * 获取数据是否有效信息
     * @return 字段值
     */
    public boolean isDataValid() {
        return mDataValid;
    }

    /**
     * 设置数据是否有效
     * @param valid 有效与否
     */
    public void setDataValid(boolean valid) {
        this.mDataValid = valid;
    }

    /**
     * 获取WAN口的数量
     * @return wan口数量
     */
    public byte getWanNum() {
        return mWanNum;
    }

    /**
     * 获取WAN口的物理信息列表
     * @return 字段值
     */
    public ClibWanPhyItem[] getWanPhyItem() {
        return mWanPhyItem;
    }

    @Override
    public ClibWanConfig clone() throws CloneNotSupportedException {
        ClibWanConfig wanConfig = (ClibWanConfig) super.clone();
        // 对列表执行深度克隆
        if (mWanPhyItem != null) {
            // The array copy alone would still point at the original ports, so each entry is
            // replaced by its own clone; a null entry would throw NullPointerException.
            wanConfig.mWanPhyItem = mWanPhyItem.clone();
            for (int i = 0; i < mWanPhyItem.length; ++i) {
                wanConfig.mWanPhyItem[i] = mWanPhyItem[i].clone();
            }
        }
        return wanConfig;
    }
}
