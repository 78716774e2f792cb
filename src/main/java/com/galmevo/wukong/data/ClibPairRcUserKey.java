/*
 * Extends the fixed-key record with a user-chosen key name; clone() relies on the parent's
 * field-by-field copy, which leaves the immutable name string shared.
 */
package com.galmevo.wukong.data;

/**
 * <p>旺空-配对遥控器-用户按键属性</p>
 * @see ClibPairRcFixedKey
 *
 */
public class ClibPairRcUserKey extends ClibPairRcFixedKey {

    /**
     * 用户自定义按键名称
     */
    public String mKeyName;

    /**
     * Repeats the parent's two names first, then adds mKeyName.
     */
    public static String[] memberSequence() {
        return new String[]{"mKeyId", "mHasCode", "mKeyName"};
    }

    /**
     * 获取用户自定义按键名称
     * @return 返回用户自定义按键名称
     */
    public String getKeyName() { return mKeyName; }

    @Override
    protected ClibPairRcUserKey clone() throws CloneNotSupportedException {
        return (ClibPairRcUserKey) super.clone();
    }
}
