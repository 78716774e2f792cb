/*
 * Holds the AP template slots obtained from the AC controller: the maximum count and the
 * native-filled array of templates. getRemainCount works out how many more templates fit. clone
 * deep-copies the array, so changes to the items of a copy leave the original's items untouched.
 */
package com.galmevo.ifunsac.data;

import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 从ac控制器上申请到的AP模板相关数据定义
 * @see #memberSequence()
 */
public class ClibApTemplateInfo implements Cloneable {
    /* 下为jni赋值的成员变量，不能随意改动 */
    /** 最大模板数 */
    public byte mMaxCount;
    /** 模板描述 */
    public ClibApTemplateItem[] mItems;
    /* 上为jni赋值的成员变量，不能随意改动 */

    /**
     * jni_function: JniUtil.getCopyInfo(ClibApTemplateInfo.class)需要使用的回调函数
     * 本回调函数指定了jni层复制时候的赋值顺序
     * @return 成员变量的顺序, 必须与jni层的赋值顺序严格一致。
     */
    @SuppressWarnings("unused")
    public static String[] memberSequence() {
        // This order must match the order in which the native layer assigns the fields.
        return new String[]{
                "mMaxCount", "mItems"
        };
    }

    public byte getMaxCount() {
        return mMaxCount;
    }

    public void setMaxCount(byte maxCount) {
        this.mMaxCount = maxCount;
    }

    public ClibApTemplateItem[] getItems() {
        return mItems;
    }

    public void setItems(ClibApTemplateItem[] items) {
        this.mItems = items;
    }

    /**
     * 获取剩余可添加的模板数
     * @return 剩余可添加的模板数
     */
    public int getRemainCount() {
        // A null or empty array counts as zero slots used. For example, a maximum of 8 with 3
        // items gives 5, and a maximum of 8 with a null array gives 8.
        return SysUtils.Arrays.isEmpty(mItems) ? mMaxCount : mMaxCount - mItems.length;
    }

    @Override
    protected ClibApTemplateInfo clone() throws CloneNotSupportedException {
        ClibApTemplateInfo clone = (ClibApTemplateInfo) super.clone();

        if (mItems != null) {
            // The array is copied first and then each element is cloned, so the copy shares no
            // template objects with the original. Every element must be non-null at this point.
            clone.mItems = mItems.clone();
            for (int i = 0; i < mItems.length; i++) {
                clone.mItems[i] = mItems[i].clone();
            }
        }

        return clone;
    }
}
