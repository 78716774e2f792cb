/*
 * Enumerates the groups that list entries fall under and maps each group to the string and
 * drawable resources used to show it.
 */
package com.galmevo.base.entity;

import com.galmevo.base.R;

/**
 *
 * 显示在列表的分组信息
 *
 */
public enum DevGroup {
    WUKONG,
    WUNENG;

    /** 根据分组获取分组名字 */
    public int getGroupNameRid() {
        // Every branch, the default included, yields R.string.app_name, so all groups share one
        // label.
        int groupNameRid = R.string.app_name;
        switch (this) {
            case WUKONG:
                groupNameRid = R.string.app_name;
                break;
            case WUNENG:
                groupNameRid = R.string.app_name;
                break;
            default:
                groupNameRid = R.string.app_name;
                break;
        }
        return groupNameRid;
    }

    /** 根据分组获取分组图标 */
    public int getGroupIconRid() {
        // Each branch yields R.drawable.bsvw_icon_label, so all groups share one icon.
        int groupIconRid = R.drawable.bsvw_icon_label;
        switch (this) {
            case WUKONG:
                groupIconRid = R.drawable.bsvw_icon_label;
                break;
            case WUNENG:
                groupIconRid = R.drawable.bsvw_icon_label;
                break;
            default:
                groupIconRid = R.drawable.bsvw_icon_label;
                break;
        }
        return groupIconRid;
    }
}
