/*
 * Holds one infrared channel list: validity, list id, last change time, bound remote index, name
 * and its items. clone copies the item array and each item, so the copy can be edited without
 * touching the original.
 */
package com.galmevo.wukit.data;

/**
 * 通道配置数据
 */
public class ClibIrtChannelData implements Cloneable {

    public static String[] memberSequence() {
        return new String[]{"mValid", "mListId", "mLastModifyTime", "mBindRemoteId", "mName", "mItems"};
    }

    /**数据是否有效*/
    public boolean mValid;
    /**通道列表ID*/
    public byte mListId;
    /**最后修改时间*/
    public int mLastModifyTime;
    /**所选遥控器索引*/
    public byte mBindRemoteId;
    /**通道名称*/
    public String mName;
    /**通道列表项*/
    public ClibIrtChannelItem[] mItems;

    /**
     * 通道数据是否有效
     * @return true有效
     */
    public boolean isValid() {
        return mValid;
    }

    /**
     * 获取列表Id(通道列表index)
     */
    public byte getListId() {
        return mListId;
    }

    /**
     * 获取最后修改时间
     */
    public int getLastModifyTime() {
        return mLastModifyTime;
    }

    /**
     * 获取绑定的遥控器Id
     */
    public byte getBindRemoteId() {
        return mBindRemoteId;
    }

    /**
     * 获取通道名称
     */
    public String getName() {
        return mName;
    }

    /**
     * 获取通道项Items
     */
    public ClibIrtChannelItem[] getItems() {
        return mItems;
    }

    /**
     * Protected but reachable from ClibIrtChannelInfo in the same package, which clones every
     * channel through it.
     */
    @Override
    protected ClibIrtChannelData clone() throws CloneNotSupportedException {
        ClibIrtChannelData ch = (ClibIrtChannelData) super.clone();
        if(mItems != null) {
            // Cloning only the array would leave both copies pointing at the same items, so each
            // element is cloned too; a null array stays null in the copy.
            ch.mItems = mItems.clone();
            for (int i = 0; i < mItems.length; i++){
                ch.mItems[i] = mItems[i].clone();
            }
        }
        return ch;
    }
}
