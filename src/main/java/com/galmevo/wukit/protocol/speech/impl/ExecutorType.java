/*
 * Names the kinds of target a command can run on: scenes and rules, single device families, the
 * catch-all EXE_ALL, and three group constants whose child lists bundle related device kinds.
 * Membership questions go through containType and findGroupType, which both read those child
 * lists. isSceneType and isDeviceType instead sort constants by fixed identity checks.
 */
package com.galmevo.wukit.protocol.speech.impl;

import android.support.annotation.NonNull;

public enum ExecutorType {
    EXE_SCENE,
    EXE_RULE,
    EXE_TAG,
    EXE_HOTEL_PAD_SCENE,

    EXE_WUKONG,
    EXE_MINI_WUKONG,
    EXE_KXM,
    EXE_LK_AIRCON,

    EXE_LIGHT_GROUP,
    EXE_MCB_LIGHT,
    EXE_YS_LIGHT,
    EXE_LEDE_LIGHT,

    EXE_SBOX,
    EXE_MCB_CURTAIN,
    EXE_WIFI_CURTAIN,
    EXE_STB,
    EXE_TV,

    EXE_WUNENG,
    EXE_SWITCH_PANEL,

    EXE_MAGNET,
    EXE_DOOR_LOCK,
    EXE_BODYSENSOR,
    EXE_INFR_MAGN_SENSOR,

    EXE_HEATING,
    EXE_CH2O,

    EXE_CAMERA,
    EXE_SOUND_LIGHT,

    EXE_GATEWAY,
    EXE_LIGHT_RC,
    EXE_SWITCH_FANLAMP,
    EXE_BATH_HEATER,
    EXE_COMM_ONOFF_DEV,
    EXE_BLD_IRT,
    EXE_MUL_CTRL_BOX,

    EXE_ALL,

    EXE_LIGHTING_PRODUCT(EXE_MCB_LIGHT, EXE_LIGHT_GROUP, EXE_LEDE_LIGHT, EXE_YS_LIGHT),
    EXE_SECURITY(EXE_MAGNET, EXE_DOOR_LOCK, EXE_BODYSENSOR, EXE_INFR_MAGN_SENSOR),
    EXE_AIRCON(EXE_WUKONG, EXE_MINI_WUKONG, EXE_KXM, EXE_LK_AIRCON),
    ;

    /**
     * Never null after construction. Leaf constants, including EXE_ALL, hold an empty array.
     */
    private ExecutorType[] mChildType;

    ExecutorType(ExecutorType... childs) {
        mChildType = childs;
        if (mChildType == null) {
            mChildType = new ExecutorType[]{};
        }
    }

    @NonNull
    public ExecutorType[] getChildType() {
        return mChildType;
    }

    /**
     * True only for EXE_LIGHTING_PRODUCT, EXE_SECURITY and EXE_AIRCON, the only constants declared
     * with children.
     */
    public boolean isGroupType() {
        return mChildType.length > 0;
    }

    /**
     * A type contains itself, EXE_ALL contains every type, and a group contains its direct
     * children. For example, EXE_AIRCON.containType(EXE_KXM) is true and
     * EXE_LIGHTING_PRODUCT.containType(EXE_KXM) is false.
     */
    public boolean containType(ExecutorType type) {
        if (type == this || EXE_ALL == this) {
            return true;
        }

        ExecutorType[] types = mChildType;
        if (types == null) {
            return false;
        }
        for (ExecutorType child : types) {
            if (child == type) {
                return true;
            }
        }

        return false;
    }

    public boolean isSceneType() {
        return this == EXE_SCENE || this == EXE_RULE || this == EXE_HOTEL_PAD_SCENE;
    }

    /**
     * EXE_TAG is neither a scene type nor a device type, while EXE_ALL and the three group
     * constants count as device types.
     */
    public boolean isDeviceType() {
        return this != EXE_SCENE && this != EXE_RULE && this != EXE_TAG && this != EXE_HOTEL_PAD_SCENE;
    }

    /**
     * Scans the constants in declaration order and returns the first group that lists the target,
     * so EXE_KXM gives EXE_AIRCON. A group constant, EXE_ALL or any ungrouped type gives null.
     */
    public static ExecutorType findGroupType(ExecutorType target) {
        for (ExecutorType executor : values()) {
            ExecutorType[] childs = executor.getChildType();
            for (ExecutorType child : childs) {
                if (child == target) {
                    return executor;
                }
            }
        }
        return null;
    }
}
