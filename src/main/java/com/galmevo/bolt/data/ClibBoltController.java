/*
 * Holds one remote controller's id, state and name as copied in from native code. getShowName
 * falls back to a generated label when there is no name. memberSequence returns the three field
 * names in a fixed order, and those names must match the declared fields.
 */
package com.galmevo.bolt.data;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.bolt.R;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * <h3>遥控器的详细信息</h3>
 */
public class ClibBoltController implements Cloneable {
    /**
     * The three constants are the only state values that the field comment for mState lists.
     */
    public static final byte CTRL_STAT_NORMAL = 1;       //遥控器可用
    public static final byte CTRL_STAT_LOSS = 2;       //遥控器失联
    public static final byte CTRL_STAT_DEL = 3;        //空置删除状态

    public byte mId; 		    //遥控器的id
    public byte mState;       // 遥控器的状态，可获取的状态为1/2/3
    public String mName;    // 遥控器名字

    public static String[] memberSequence() {
        return new String[]{"mId", "mState", "mName"};
    }

    public byte getState() {
        return mState;
    }

    public void setState(byte state) {
        mState = state;
    }

    public byte getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    /**
     * 遥控器要显示的名字
     *
     * @return 格式化的遥控器名字
     */
    public String getShowName() {
        // With no name set, the label is the localized controller word followed by the id; for
        // example, id 2 gives that word followed by 2.
        if (SysUtils.Text.isEmpty(mName)) {
            return ThemeManager.getString(R.string.bolt_remote_controller) + mId;
        }
        return mName;
    }

    /**
     * This is a shallow field copy, so the copy shares the same mName string object.
     */
    @Override
    protected ClibBoltController clone() throws CloneNotSupportedException {
        return (ClibBoltController) super.clone();
    }
}
