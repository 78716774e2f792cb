/*
 * A snapshot of the AC controller's state: the controller's own status, the AP templates and the
 * list of connected APs. A support flag guards each of the two lists. The count and lookup methods
 * check the flag first, so data that is present while its flag is false is treated as absent.
 * clone deep-copies the nested objects and the AP array, so a copy can be changed without
 * affecting the original.
 */
package com.galmevo.ifunsac.data;

import android.support.annotation.Nullable;

import com.galmevo.wukit.data.ClibApAcStat;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * AC控制器状态数据定义
 * @see #memberSequence()
 */
public class ClibRouterStat implements Cloneable {
    /* 下为jni赋值的成员变量，不能随意改动 */
    /** AC控制器本身的状态 */
    public ClibApAcStat mApAcStat;
    /** 是否支持ap模板 boolean */
    public boolean mSupportApTemplate;
    /** 从ac控制器上申请到的AP模板数据 */
    public ClibApTemplateInfo mApTemplateInfo;
    /** 是否支持ap设备列表 boolean */
    public boolean mSupportApList;
    /** 连接到本控制器上所有的AP设备列表数据 */
    public ClibApItem[] mApItems;
    /* 上为jni赋值的成员变量，不能随意改动 */

    /**
     * jni_function: JniUtil.getCopyInfo(ClibRouterStat.class)需要使用的回调函数
     * 本回调函数指定了jni层复制时候的赋值顺序
     * @return 成员变量的顺序, 必须与jni层的赋值顺序严格一致。
     */
    @SuppressWarnings("unused")
    public static String[] memberSequence() {
        // This order must match the order in which the native layer assigns the fields.
        return new String[]{
                "mApAcStat", "mSupportApTemplate", "mApTemplateInfo",
                "mSupportApList", "mApItems"
        };
    }

    public ClibApAcStat getApAcStat() {
        return mApAcStat;
    }

    public boolean isSupportApList() {
        return mSupportApList;
    }

    public ClibApItem[] getApItems() {
        return mApItems;
    }

    public int getApItemCount() {
        // Returns 0 when the list is unsupported or null. For example, with mSupportApList false
        // and four items, the result is still 0.
        return mSupportApList && mApItems != null ? mApItems.length : 0;
    }

    public boolean isSupportApTemplate() {
        return mSupportApTemplate;
    }

    public ClibApTemplateInfo getApTemplateInfo() {
        return mApTemplateInfo;
    }

    /**
     * 是否存在Ap设备模板数据
     * @return true存在, false没有数据
     */
    public boolean existApTemplateItems() {
        // All three conditions must hold: the support flag is set, the info object is present, and
        // the item array is non-empty.
        return mSupportApTemplate && mApTemplateInfo != null &&
                !SysUtils.Arrays.isEmpty(mApTemplateInfo.getItems());
    }

    /**
     * 查找指定ApId的Ap设备
     * @param apId 指定ApId
     * @return 未查找到返回null
     */
    @Nullable
    public ClibApItem findApItem(byte apId) {
        // A linear scan that returns the first item with a matching ID, so if IDs are duplicated
        // the earlier entry wins.
        if (mSupportApList && mApItems != null) {
            for (ClibApItem item : mApItems) {
                // The IDs are compared as signed bytes, so the caller must pass the same byte
                // value that the native layer stored.
                if (apId == item.getApId()) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * 查询指定mIndex的Ap设备模板
     * @param index 指定mIndex
     * @return 未查询到返回null
     */
    @Nullable
    public ClibApTemplateItem findTemplateItem(byte index) {
        if (mSupportApTemplate && mApTemplateInfo != null) {
            ClibApTemplateItem[] items = mApTemplateInfo.getItems();
            // A null or empty template array falls through and returns null, the same result as no
            // match.
            if (!SysUtils.Arrays.isEmpty(items)) {
                for (ClibApTemplateItem item : items) {
                    if (index == item.getIndex()) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    @Override
    protected ClibRouterStat clone() throws CloneNotSupportedException {
        ClibRouterStat clone = (ClibRouterStat) super.clone();

        // Each nested object is copied through its own clone, and a null field stays null.
        clone.mApAcStat = mApAcStat == null ? null : mApAcStat.clone();
        clone.mApTemplateInfo = mApTemplateInfo == null ? null : mApTemplateInfo.clone();

        if (mApItems != null) {
            // The array is copied first and then each element is cloned, so the two snapshots
            // share no AP item objects.
            clone.mApItems = mApItems.clone();
            for (int i = 0; i < mApItems.length; i++) {
                clone.mApItems[i] = mApItems[i].clone();
            }
        }

        return clone;
    }
}
