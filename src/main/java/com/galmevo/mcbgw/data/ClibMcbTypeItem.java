/*
 * Carries one typed record: a validity flag, a timestamp, a type code from the TYPE_MCB_ constants
 * and a raw byte value, which getTextValue turns into a String.
 */
package com.galmevo.mcbgw.data;

import com.galmevo.wukit.tools.system.SysUtils;

public class ClibMcbTypeItem implements Cloneable {

    public static final int TYPE_MCB_ROLE = 1;          // 角色信息
    public static final int TYPE_MCB_RULE = 2;          // 联动信息
    public static final int TYPE_MCB_S303 = 3;          // 旁路由信息

    public boolean mValid;                        // 是否有效
    public int mTimestamp;                       // 时间戳
    public int mType;                            // 类型
    public byte[] mValue;                         // 具体信息

    public static String[] memberSequence() {
        return new String[] {
                "mValid",
                "mTimestamp",
                "mType",
                "mValue"
        };
    }

    public boolean isValid() {
        return mValid;
    }

    /**
     * True when mType equals inType; for example, isSampeType(TYPE_MCB_RULE) is true for an item
     * whose mType is 2.
     */
    public boolean isSampeType(int inType) {
        return mType == inType;
    }

    public int getTimestamp() {
        return mTimestamp;
    }

    /**
     * Returns an empty string when SysUtils.Arrays.isEmpty reports mValue as empty. Otherwise it
     * decodes the bytes with the platform default charset, so how non-ASCII text comes out depends
     * on that charset.
     */
    public String getTextValue() {
        if (SysUtils.Arrays.isEmpty(mValue)) {
            return "";
        }
        return new String(mValue);
    }

    @Override
    protected ClibMcbTypeItem clone() throws CloneNotSupportedException {
        // super.clone copies fields only, so the clone and this item share one mValue array.
        return (ClibMcbTypeItem) super.clone();
    }
}
