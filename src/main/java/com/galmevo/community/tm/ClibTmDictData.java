/*
 * Dictionary record that adds raw value bytes to the inherited timestamp and keys, with text
 * decoding of the values and a log string that prints only their length.
 */
package com.galmevo.community.tm;

import com.galmevo.wukit.tools.system.SysUtils;

/**
 * @desc 保存着字典具体的数据
 */
public class ClibTmDictData extends ClibTmDictSummary {

    /** 所有成员变量列表 */
    public static String[] memberSequence() {
        // Names in order: the two inherited fields first, then mValues.
        return new String[] {
                "mTimestamp",
                "mKeys",
                "mValues",
        };
    }

    /** 字典数据, 不一定为字符串，需要自己解析 */
    public byte[] mValues;

    /** 获取文本值，无数据时为空串 */
    public String getTextValues() {
        if (!SysUtils.Arrays.isEmpty(mValues)) {
            // Decodes with the platform default charset.
            return new String(mValues);
        }

        return "";
    }

    /** 字典数据长度 */
    private int getValueLength() {
        return mValues == null ? 0 : mValues.length;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ClibTmDictData{");
        sb.append("mTimestamp=").append(mTimestamp);
        sb.append(", mKeys=").append(getTextKeys());
        sb.append(", mValueLength=").append(getValueLength());
        sb.append('}');
        return sb.toString();
    }

    @Override
    protected ClibTmDictData clone() throws CloneNotSupportedException {
        // Shallow copy: the clone shares the same mValues and mKeys arrays.
        return (ClibTmDictData) super.clone();
    }
}
