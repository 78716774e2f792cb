package com.galmevo.community.data;

/**
 * 已登录账号的信息, 由 jniUpdate / jniUpdateCmntyUserInfo 填写
 */
public class ClibCmntyUserInfo {
    public int mUserId;
    /** 账号名 */
    public String mAccountName;
    /** 昵称 */
    public String mUserNickName;
    /** 角色id(头像) */
    public byte mRoldId;
    /** 账号身份 */
    public byte mIdentity;
    /** 弱用户: 未注册的本机账号 */
    public boolean mWeakUser;

    public static String[] memberSequence() {
        return new String[] { "mUserId", "mAccountName", "mUserNickName", "mRoldId", "mIdentity",
                "mWeakUser" };
    }
}
