package com.galmevo.wukit.data;

import java.util.Arrays;

/**
 * 需要与 jni 层相互拷贝数据的类描述: 类名(jni 形式)及按 memberSequence 顺序的成员名与签名.
 * 由 {@link com.galmevo.wukit.tools.JniUtil#getCopyInfo(Class)} 生成, 交给 Clib.jniRegesterClass.
 */
public class ClassCopyInfo {
    /** jni 形式的类名, 如 com/galmevo/wukit/data/ClibInfo */
    public String mClassName;
    /** 成员名, 顺序与底层编码一致 */
    public String[] mMembers;
    /** 成员的 jni 类型签名, 与 mMembers 一一对应 */
    public String[] mSignatures;

    public ClassCopyInfo(String className, String[] members, String[] signatures) {
        mClassName = className;
        mMembers = members;
        mSignatures = signatures;
    }

    @Override
    public String toString() {
        return "ClassCopyInfo{" + mClassName + ", " + Arrays.toString(mMembers) + "}";
    }
}
