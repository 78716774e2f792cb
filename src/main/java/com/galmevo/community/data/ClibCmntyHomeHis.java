/*
 * Holds one record of a member joining a home, together with the names of its five fields in
 * declaration order.
 */
package com.galmevo.community.data;

/**
 * 家庭的成员加入记录: 谁(及邀请人)在何时以何种结果加入
 */
public class ClibCmntyHomeHis implements Cloneable {
    /** 记录类型, 4 为拒绝加入, 0 和 2 不显示 */
    public int mType;
    /** 记录时间, 秒 */
    public int mTime;
    /** 申请人角色id(头像) */
    public int mUserRoleId;
    /** 申请人 */
    public String mUserName;
    /** 邀请人 */
    public String mInviteUserName;

    /**
     * Field names must match the declared fields exactly and keep this order.
     */
    public static String[] memberSequence() {
        return new String[] { "mType", "mTime", "mUserRoleId", "mUserName", "mInviteUserName" };
    }

    /**
     * Object.clone makes a shallow copy, which is still independent here because the fields are
     * primitives or immutable Strings, and Cloneable means the exception is never thrown.
     */
    @Override
    public ClibCmntyHomeHis clone() throws CloneNotSupportedException {
        return (ClibCmntyHomeHis) super.clone();
    }
}
