/*
 * Java side of native dictionary calls: each public static method forwards to a native method and
 * maps its raw result through KitRs.clibRsMap. Calls that pass objects across also pass a
 * JNI-style class name from JniUtil.toJniClassName, built from ClibTmDictItem for the query and
 * set calls and from ClibTmDictInfo for getTmDictInfo. Instances hold summaries and dictionary
 * items, and clone copies both arrays element by element.
 */
package com.galmevo.community.tm;

import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.JniUtil;

import java.util.Arrays;

/**
 * @desc 包含所有档案信息的类
 */
public class ClibTmDictInfo implements Cloneable {
    public static String[] memberSequence() {
        return new String[] {
                "mSummarys",
                "mDictItems",
        };
    }

    private static native int jniTmDictQuerySummary();
    public static int queryTmDictSummary() {
        // 强制转换为通用错误码类
        return KitRs.clibRsMap(jniTmDictQuerySummary());
    }

    private static native int jniTmDictQueryData(String className, ClibTmDictItem[] items);
    public static int queryTmDictData(ClibTmDictItem[] items) {
        return KitRs.clibRsMap(jniTmDictQueryData(JniUtil.toJniClassName(ClibTmDictItem.class), items));
    }

    private static native int jniTmDictSetData(String className, ClibTmDictItem summary,ClibTmDictItem data);
    public static int setTmDictData(ClibTmDictItem dictItem, ClibTmDictItem data) {
        // 强制转换为通用错误码类
        return KitRs.clibRsMap(jniTmDictSetData(JniUtil.toJniClassName(ClibTmDictItem.class), dictItem, data));
    }

    private static native int jniTmDictGetInfo(String className, ClibTmDictInfo data);
    public static int getTmDictInfo(ClibTmDictInfo data) {
        // 强制转换为通用错误码类
        return KitRs.clibRsMap(jniTmDictGetInfo(JniUtil.toJniClassName(ClibTmDictInfo.class), data));
    }

    /** 全部摘要信息 */
    public ClibTmDictSummary[] mSummarys;
    /**
     * 当前的字典项信息
     */
    public ClibTmDictData[] mDictItems;

    @Override
    protected ClibTmDictInfo clone() throws CloneNotSupportedException {
        // super.clone leaves both array fields pointing at the originals, so each array is
        // replaced by a copy whose elements are cloned too; element clones are shallow, so their
        // byte arrays stay shared, and a null element would throw NullPointerException.
        ClibTmDictInfo cloneInfo = (ClibTmDictInfo) super.clone();
        if (null != mSummarys) {
            cloneInfo.mSummarys = mSummarys.clone();
            for (int index = 0; index < mSummarys.length; index++) {
                cloneInfo.mSummarys[index] = mSummarys[index].clone();
            }
        }
        if (null != mDictItems) {
            cloneInfo.mDictItems = mDictItems.clone();
            for (int index = 0; index < mDictItems.length; index++) {
                cloneInfo.mDictItems[index] = mDictItems[index].clone();
            }
        }
        return cloneInfo;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ClibTmDictInfo{");
        // Arrays.toString prints null for a null array and uses each element's toString.
        sb.append("mSummarys=").append(Arrays.toString(mSummarys));
        sb.append(", mDictItems=").append(Arrays.toString(mDictItems));
        sb.append('}');
        return sb.toString();
    }
}
