/*
 * Dictionary summary holding a timestamp and key bytes, with a validity check, text decoding of
 * the keys and a log string; ClibTmDictData extends it with values.
 */
package com.galmevo.community.tm;

import com.galmevo.wukit.tools.system.SysUtils;

/**
 * @desc 字典摘要信息
 */
public class ClibTmDictSummary implements Cloneable {
    /** 所有成员变量列表 */
    public static String[] memberSequence() {
        return new String[]{
                "mTimestamp",
                "mKeys",
        };
    }

    /** 时间戳 */
    public int mTimestamp;
    /** 档案名称，可以为文本字符串，也可能是二进制 */
    public byte[] mKeys;

    /** 摘要有效性 */
    public boolean checkValid() {
        // Only the keys decide validity; a zero timestamp still passes.
        return mKeys != null && mKeys.length > 0;
    }

    /**
     * 获取一个字典的时间戳
     */
    public int getTimestamp() {
        return mTimestamp;
    }

    /** 获取文本名称，无数据时为空串 */
    public String getTextKeys() {
        if (!SysUtils.Arrays.isEmpty(mKeys)) {
            // Decodes with the platform default charset.
            return new String(mKeys);
        }

        return "";
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ClibTmDictSummary{");
        sb.append("mTimestamp=").append(mTimestamp);
        sb.append(", mKeys=").append(getTextKeys());
        sb.append('}');
        return sb.toString();
    }

    @Override
    protected ClibTmDictSummary clone() throws CloneNotSupportedException {
        // Shallow copy sharing mKeys; ClibTmDictInfo.clone calls it for each summary.
        return (ClibTmDictSummary) super.clone();
    }
}
