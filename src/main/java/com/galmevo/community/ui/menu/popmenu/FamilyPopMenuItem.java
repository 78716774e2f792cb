/*
 * Holds one entry of the family popup list: its display text, an optional attached object, a union
 * id and a flag for whether the menu opens upward. Two entries are treated as equal only when both
 * text and union id match, and FamilyPopMenu uses this to skip duplicate adds.
 */
package com.galmevo.community.ui.menu.popmenu;

import com.galmevo.wukit.tools.system.SysUtils;

import java.util.Arrays;

/**
 * 家庭选择弹出列表Item数据
 */

public class FamilyPopMenuItem {
    public  String mItem;
    public  Object obj;
    private int mUnionId;
    public boolean isPopUp;

    public FamilyPopMenuItem(String item) {
        this.mItem = item;
    }

    public FamilyPopMenuItem(String item, Object obj) {
        this.mItem = item;
        this.obj = obj;
    }

    /**
     * Returns this so the union id can be set on the same line as the constructor call.
     */
    public FamilyPopMenuItem setUnionId(int unionId) {
        this.mUnionId = unionId;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FamilyPopMenuItem that = (FamilyPopMenuItem) o;
        // The attached object and the pop-up flag play no part in equality.
        return mUnionId == that.mUnionId &&
                SysUtils.Text.equals(mItem, that.mItem);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal items get equal hash codes.
        return Arrays.hashCode(new Object[] { mItem, mUnionId });
    }

    public boolean isPopUp() {
        return isPopUp;
    }

    public void setPopUp(boolean popUp) {
        isPopUp = popUp;
    }
}
