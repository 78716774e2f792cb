package com.galmevo.wukong.data;

/**
 * <p>旺空-配对遥控器-固定按键属性</p>
 * @see ClibPairRcUserKey
 */
public class ClibPairRcFixedKey implements Cloneable {
    /**
     * 按键id
     * @see ClibPairRcItem#TV_KEY_ONOFF
     * @see ClibPairRcItem#TV_KEY_VOLUP
     * @see ClibPairRcItem#TV_KEY_VOLDOWN
     * @see ClibPairRcItem#TV_KEY_MUTE
     * @see ClibPairRcItem#TV_KEY_CHUP
     * @see ClibPairRcItem#TV_KEY_CHDOWN
     * @see ClibPairRcItem#TV_KEY_UP
     * @see ClibPairRcItem#TV_KEY_DOWN
     * @see ClibPairRcItem#TV_KEY_LEFT
     * @see ClibPairRcItem#TV_KEY_RIGHT
     * @see ClibPairRcItem#TV_KEY_TVAV
     *
     * @see ClibPairRcItem#STV_KEY_HOME
     * @see ClibPairRcItem#STV_KEY_BACK
     * @see ClibPairRcItem#STV_KEY_EXIT
     * @see ClibPairRcItem#STV_KEY_ONOFF
     * @see ClibPairRcItem#STV_KEY_MENU
     * @see ClibPairRcItem#STV_KEY_OK
     * @see ClibPairRcItem#STV_KEY_VOLUP
     * @see ClibPairRcItem#STV_KEY_VOLDOWN
     * @see ClibPairRcItem#STV_KEY_MUTE
     * @see ClibPairRcItem#STV_KEY_CHUP
     * @see ClibPairRcItem#STV_KEY_CHDOWN
     * @see ClibPairRcItem#STV_KEY_UP
     * @see ClibPairRcItem#STV_KEY_DOWN
     * @see ClibPairRcItem#STV_KEY_LEFT
     * @see ClibPairRcItem#STV_KEY_RIGHT
     * @see ClibPairRcItem#STV_KEY_PAGEUP
     * @see ClibPairRcItem#STV_KEY_PAGEDOWN
     */
    public byte mKeyId;

    /**
     * 当前固定按键是否已发送学习码
     */
    public boolean mHasCode;

    /**
     * Lists the field names in a fixed order. Each string must equal a declared field name
     * exactly, so renaming or reordering a field needs the same change here. Subclasses repeat
     * these two names first in their own lists.
     */
    public static String[] memberSequence() {
        return new String[]{"mKeyId", "mHasCode"};
    }

    /**
     * 获取按键类型
     * @return 返回按键类型
     * @see ClibPairRcItem#TV_KEY_ONOFF
     * @see ClibPairRcItem#TV_KEY_VOLUP
     * @see ClibPairRcItem#TV_KEY_VOLDOWN
     * @see ClibPairRcItem#TV_KEY_MUTE
     * @see ClibPairRcItem#TV_KEY_CHUP
     * @see ClibPairRcItem#TV_KEY_CHDOWN
     * @see ClibPairRcItem#TV_KEY_UP
     * @see ClibPairRcItem#TV_KEY_DOWN
     * @see ClibPairRcItem#TV_KEY_LEFT
     * @see ClibPairRcItem#TV_KEY_RIGHT
     * @see ClibPairRcItem#TV_KEY_TVAV
     *
     * @see ClibPairRcItem#STV_KEY_HOME
     * @see ClibPairRcItem#STV_KEY_BACK
     * @see ClibPairRcItem#STV_KEY_EXIT
     * @see ClibPairRcItem#STV_KEY_ONOFF
     * @see ClibPairRcItem#STV_KEY_MENU
     * @see ClibPairRcItem#STV_KEY_OK
     * @see ClibPairRcItem#STV_KEY_VOLUP
     * @see ClibPairRcItem#STV_KEY_VOLDOWN
     * @see ClibPairRcItem#STV_KEY_MUTE
     * @see ClibPairRcItem#STV_KEY_CHUP
     * @see ClibPairRcItem#STV_KEY_CHDOWN
     * @see ClibPairRcItem#STV_KEY_UP
     * @see ClibPairRcItem#STV_KEY_DOWN
     * @see ClibPairRcItem#STV_KEY_LEFT
     * @see ClibPairRcItem#STV_KEY_RIGHT
     * @see ClibPairRcItem#STV_KEY_PAGEUP
     * @see ClibPairRcItem#STV_KEY_PAGEDOWN
     */
    public byte getKeyId() { return mKeyId; }

    /**
     * 当前固定按键是否已发送学习码
     * @return 如果返回true, 表示当前固定按键已发送学习码
     */
    public boolean isHasCode() { return mHasCode; }

    /**
     * A shallow copy is a full copy here, since both fields are primitives. The return type is
     * narrowed so that callers and subclasses get this type without a cast.
     */
    @Override
    protected ClibPairRcFixedKey clone() throws CloneNotSupportedException {
        // Object.clone keeps the runtime class, so a ClibPairRcUserKey passed through here still
        // comes back as a ClibPairRcUserKey.
        return (ClibPairRcFixedKey) super.clone();
    }
}
