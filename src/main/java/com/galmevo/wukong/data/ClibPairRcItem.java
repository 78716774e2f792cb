/*
 * Holds one paired remote (TV or set-top box) as plain public fields: an id, whether it is in use,
 * the bound IR id, a name, and two arrays of key records. The byte constants are key ids that go
 * into ClibPairRcFixedKey.mKeyId, with the TV and set-top box ids numbered separately. clone()
 * copies the arrays and every key record, so the copy's keys can be changed without touching the
 * source.
 */
package com.galmevo.wukong.data;

/**
 * <p>旺空配对遥控器条目属性</p>
 */
public class ClibPairRcItem implements Cloneable {

    /**
     * 遥控器类型-电视遥控
     */
    public static final byte TV_KEY_ONOFF = 0; // 开关;
    public static final byte TV_KEY_VOLUP = 33;// 音量+
    public static final byte TV_KEY_VOLDOWN = 34;// 音量-
    public static final byte TV_KEY_MUTE = 37;// 静音
    public static final byte TV_KEY_CHUP = 35;// 频道+
    public static final byte TV_KEY_CHDOWN = 36;// 频道-
    public static final byte TV_KEY_UP = 25;// 向上键
    public static final byte TV_KEY_DOWN = 26;// 向下键
    public static final byte TV_KEY_LEFT = 27;// 向左键;
    public static final byte TV_KEY_RIGHT = 28;// 向右键;
    public static final byte TV_KEY_TVAV = 31;// 电视/AV
    /*----------------------------------------*/
    /**
     * 遥控器类型-机顶盒遥控
     */

    public static final byte STV_KEY_HOME = 46;  // Home主页;
    /**
     * The two key sets overlap in value: 28 is both STV_KEY_BACK and TV_KEY_RIGHT, and 33 is both
     * STV_KEY_MUTE and TV_KEY_VOLUP, so a key id only has meaning together with the kind of remote
     * it belongs to.
     */
    public static final byte STV_KEY_BACK = 28;  // 返回;
    public static final byte STV_KEY_EXIT = 22;  // 退出;
    public static final byte STV_KEY_ONOFF = 12; // 开关机
    public static final byte STV_KEY_MENU = 23;  // 菜单
    public static final byte STV_KEY_OK = 21;    // OK 确定键;
    public static final byte STV_KEY_VOLUP = 15;    // 音量+
    public static final byte STV_KEY_VOLDOWN = 16;   // 音量-
    public static final byte STV_KEY_MUTE = 33;   // 静音
    public static final byte STV_KEY_CHUP = 13;    // 频道+
    public static final byte STV_KEY_CHDOWN = 14;    // 频道-
    public static final byte STV_KEY_UP = 17;    // 向上键
    public static final byte STV_KEY_DOWN = 18;  // 向下键;
    public static final byte STV_KEY_LEFT = 19;  // 向左键;
    public static final byte STV_KEY_RIGHT = 20; // 向右键;
    public static final byte STV_KEY_PAGEUP = 29;   // page up
    public static final byte STV_KEY_PAGEDOWN = 30;   // page down

    /**
     * -1 lies outside both key sets, so it cannot collide with a real key id.
     */
    public static final byte ADD_KEY = -1;  // 添加按键，无对应的IR按键

    /**
     * 遥控器id
     */
    public byte mId;

    /**
     * 是否已使用该遥控器
     */
    public boolean mIsMatched;

    /**
     * 绑定的IR id
     */
    public short mMatchedIrId;

    /**
     * 遥控器名称
     */
    public String mName;

    /**
     * 固定按键属性列表
     */
    public ClibPairRcFixedKey[] mFixedKeys;

    /**
     * 用户按键属性列表
     */
    public ClibPairRcUserKey[] mUserKeys;

    /**
     * Field names in declaration order; renaming or reordering a field without updating this list
     * makes the two disagree.
     */
    public static String[] memberSequence() {
        return new String[]{"mId", "mIsMatched", "mMatchedIrId", "mName", "mFixedKeys", "mUserKeys"};
    }

    /**
     * 获取遥控器id
     * @return 返回遥控器id
     */
    public byte getId() {
        return mId;
    }

    /**
     * 判断是否已使用该遥控器
     * @return 如果返回为ture, 表示已使用该遥控器
     */
    public boolean isMatched() {
        return mIsMatched;
    }

    /**
     * 获取绑定的IR id
     * @return 返回绑定的IR id
     */
    public short getMatchedIrId() {
        return mMatchedIrId;
    }

    /**
     * 获取遥控器名称
     * @return 遥控器名称
     */
    public String getName() {
        return mName;
    }

    /**
     * 获取固定按键属性列表
     * @return 固定按键属性列表
     */
    public ClibPairRcFixedKey[] getFixedKeys() {
        return mFixedKeys;
    }

    /**
     * 获取用户按键属性列表
     * @return 返回用户按键属性列表
     */
    public ClibPairRcUserKey[] getUserKeys() {
        return mUserKeys;
    }

    @Override
    protected ClibPairRcItem clone() throws CloneNotSupportedException {
        // super.clone() copies mName and the two array references as they are; the String is
        // immutable, but the arrays would still be shared with the source, so they are replaced
        // below.
        ClibPairRcItem newObj = (ClibPairRcItem) super.clone();
        if (mFixedKeys != null) {
            newObj.mFixedKeys = mFixedKeys.clone();
            // Each entry is cloned as well, so every slot must be non-null or this throws
            // NullPointerException.
            for (int i = 0; i < mFixedKeys.length; ++i)
                newObj.mFixedKeys[i] = mFixedKeys[i].clone();
        }
        if (mUserKeys != null) {
            newObj.mUserKeys = mUserKeys.clone();
            for (int i = 0; i < mUserKeys.length; ++i)
                newObj.mUserKeys[i] = mUserKeys[i].clone();
        }
        return newObj;
    }
}
