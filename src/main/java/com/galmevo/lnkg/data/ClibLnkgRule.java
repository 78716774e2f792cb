/*
 * One linkage rule: enabled flag, id, last execution time and JSON text. clone copies the fields,
 * which is enough since all are primitives or a String. memberSequence must spell rule without the
 * m prefix.
 */
package com.galmevo.lnkg.data;

import java.io.Serializable;

/**
 * <p> 联动规则 </p>
 */
public class ClibLnkgRule implements Cloneable, Serializable {

    public static String[] memberSequence() {
        return new String[]{
                "mEnable",
                "mId",
                "mLastExecTime",
                "rule"};
    }

    @Override
    public ClibLnkgRule clone() throws CloneNotSupportedException {
        return (ClibLnkgRule) super.clone();
    }

    public boolean mEnable;
    // 规则有效性
    public int mId;
    // 规则id
    public int mLastExecTime;
    // 上次执行时间
    public String rule;
    // 线上json规则
}
