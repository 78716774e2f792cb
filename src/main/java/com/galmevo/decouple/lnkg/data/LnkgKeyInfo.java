/*
 * Carries an IR id and a list of key items. Because the list field is public, the getter and the
 * adder recreate the list when it has been set to null, so getKeyItems never returns null.
 */
package com.galmevo.decouple.lnkg.data;

import com.galmevo.decouple.lnkg.LnkgUiDataBase;

import java.util.ArrayList;
import java.util.List;

public class LnkgKeyInfo extends LnkgUiDataBase {

    /**
     * UI type values of the TYPE_UI_ kind, one per key source.
     */
    public static final int TYPE_UI_STB_KEY = 15;
    public static final int TYPE_UI_TV_KEY = 16;
    public static final int TYPE_UI_BS_KEY = 17;
    public static final int TYPE_UI_IR_KEY = 20;
    /**
     * 6合1转发器红外按键
     */
    public static final int TYPE_UI_6IN1_IR_KEY = 29;
    /**
     * 通用灯控红外键
     */
    public static final int TYPE_UI_BLD_IR_KEY = 30;

    public static final int TYPE_UI_WK_KEY = 14;

    public int mIrId;

    public List<LnkgKeyItem> mKeyItems = new ArrayList<LnkgKeyItem>();

    public int getIrId() {
        return mIrId;
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller show up in this object.
     */
    public List<LnkgKeyItem> getKeyItems() {
        if(mKeyItems == null) {
            mKeyItems = new ArrayList<LnkgKeyItem>();
        }
        return mKeyItems;
    }

    public void setIrId(int irId) {
        mIrId = irId;
    }

    public void addKeyItems(LnkgKeyItem keyItem) {
        if(mKeyItems == null) {
            mKeyItems = new ArrayList<LnkgKeyItem>();
        }
        mKeyItems.add(keyItem);
    }
}
