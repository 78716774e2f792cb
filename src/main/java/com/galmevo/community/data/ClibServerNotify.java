/*
 * Carries one server notice. memberSequence names its three fields, spelled exactly as they are
 * declared.
 */
package com.galmevo.community.data;

/**
 * 服务器公告: 类型和中英文内容, 由 jniGetServerNotify 填写
 */
public class ClibServerNotify {
    public int mTYpe;
    public String mCnMsg;
    public String mEnMsg;

    public static String[] memberSequence() {
        return new String[] { "mTYpe", "mCnMsg", "mEnMsg" };
    }
}
