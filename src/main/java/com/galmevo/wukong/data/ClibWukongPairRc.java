/*
 * Groups a name with a TV remote item and a set-top box remote item; clone() clones both items, so
 * the copy's key arrays are separate from the source's.
 */
package com.galmevo.wukong.data;

/**
 * <p>旺空配对遥控器属性</p>
 */
public class ClibWukongPairRc implements Cloneable {

    /**
     * 电视遥控器名
     */
    public String mName;

    /**
     * 电视遥控器
     */
    public ClibPairRcItem mTvItem;

    /**
     * 机顶盒遥控器
     */
    public ClibPairRcItem mStbItem;

    public static String[] memberSequence() {
        return new String[]{"mName", "mTvItem", "mStbItem"};
    }

    public String getName() {
        return mName;
    }

    /**
     * 获取电视遥控器属性
     * @return 返回电视遥控器属性
     */
    public ClibPairRcItem getTvItem() {
        return mTvItem;
    }

    /**
     * 获取机顶盒遥控器属性
     * @return 返回机顶盒遥控器属性
     */
    public ClibPairRcItem getStbItem() {
        return mStbItem;
    }

    @Override
    protected ClibWukongPairRc clone() throws CloneNotSupportedException {
        // The name string stays shared, which is fine because Strings are immutable; each item is
        // cloned unless it is null, in which case the copy's item stays null.
        ClibWukongPairRc newObj = (ClibWukongPairRc) super.clone();
        newObj.mTvItem = mTvItem == null ? null : mTvItem.clone();
        newObj.mStbItem = mStbItem == null ? null : mStbItem.clone();
        return newObj;
    }
}
