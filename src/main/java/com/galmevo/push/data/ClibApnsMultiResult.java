/*
 * Holds the per-device outcome of a multi-SN push, which the native jniUpdateMultiPushResult call
 * writes into it. mDevSns and mResults are parallel arrays that readers pair by index.
 */
package com.galmevo.push.data;

import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.Log;

public class ClibApnsMultiResult implements Cloneable {

    public String  mLanguage;
    public boolean mNeedPush;

    public byte mPhoneType;

    public long[]  mDevSns;
    public byte[]  mResults;

    // 此方法用于Jni只读函数获取成员参数的顺序
    public static String[] memberSequence() {
        return new String[] {
                "mLanguage", "mNeedPush", "mPhoneType", "mDevSns", "mResults",
        };
    }

    /**
     * 获取推送执行结果信息
     */
    public int getMultiPushResult() {
        // Passes this object to the native side, which fills the fields named in memberSequence;
        // the mapped result code is returned.
        Log.Tools.d( "Push      getMultiPushResult");
        String clsName = JniUtil.toJniClassName(ClibApnsMultiResult.class);
        return KitRs.clibRsMap(ClibApnsPushInfo.jniUpdateMultiPushResult(clsName, this));
    }

    @Override
    public ClibApnsMultiResult clone() throws CloneNotSupportedException {
        return (ClibApnsMultiResult) super.clone();
    }

}
