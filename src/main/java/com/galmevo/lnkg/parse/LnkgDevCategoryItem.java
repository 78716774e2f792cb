/*
 * Holds the name and icon path of an IF/THEN category entry, filled by fastjson from the 'name'
 * and 'icon' keys; no getters are declared.
 */
package com.galmevo.lnkg.parse;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * <p>IF、THEN分类信息元素项</p>
 */
public class LnkgDevCategoryItem {
    /**
     * 分类名
     */
    public static final String KEY_NAME = "name";
    /**
     * 图标路径
     */
    public static final String KEY_ICON_PATH = "icon";

    /** 名字 */
    private String mName;
    /** 图标路径 */
    private String mIconPath;

    @JSONField(name = KEY_NAME)
    public void setName(String name) {
        this.mName = name;
    }

    @JSONField(name = KEY_ICON_PATH)
    public void setIconPath(String iconPath) {
        this.mIconPath = iconPath;
    }
}
