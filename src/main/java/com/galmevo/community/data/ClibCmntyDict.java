/*
 * Holds one community's dictionary items. memberSequence names its only field.
 */
package com.galmevo.community.data;

/**
 * 家庭的字典数据(键值对列表), 由 jniUpdateDictInfo 填写
 */
public class ClibCmntyDict {
    public ClibCmntyDictItem[] mDictItems;

    public static String[] memberSequence() {
        return new String[] { "mDictItems" };
    }
}
