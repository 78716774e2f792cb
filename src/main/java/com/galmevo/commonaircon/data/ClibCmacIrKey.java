/*
 * Describes one infrared key by a numeric ID, a validity flag and a display name, with limits on
 * key count and name length kept as constants.
 */
package com.galmevo.commonaircon.data;

public class ClibCmacIrKey implements Cloneable {
    /** 红外支持的最大键值个数 */
    public static final int MAX_IRT_KEY_NUM = 300;
    /** 红外键值名字最大长度 */
    public static final int MAX_IRT_KEY_NAME_LEN = 31;
    public short mId;
    public boolean mValid;
    public String mKeyName;

    public static String[] memberSequence() {
        return new String[]{"mId", "mValid", "mKeyName"};
    }

    /** 获取键值的 ID */
    public short getId() {
        return mId;
    }
    /** 设置键值的 ID */
    public void setId(short id) {
        mId = id;
    }

    /** 获取键值是否有效 */
    public boolean isValid() {
        return mValid;
    }
    /** 设置键值是否有效 */
    public void setValid(boolean valid) {
        mValid = valid;
    }

    /** 获取键值名字 */
    public String getKeyName() {
        return mKeyName;
    }
    /** 设置键值名字 */
    public void setKeyName(String keyName) {
        // Stores the name as given; its length is not checked here against MAX_IRT_KEY_NAME_LEN.
        mKeyName = keyName;
    }

    @Override
    public ClibCmacIrKey clone() throws CloneNotSupportedException {
        // A field-by-field copy is enough because the only reference field is an immutable String.
        return (ClibCmacIrKey) super.clone();
    }
}
