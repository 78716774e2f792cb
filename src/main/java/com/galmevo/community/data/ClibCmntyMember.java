/*
 * Holds one community member's ids, times, role, name, inviter and level, where the level is one
 * of the four LEVEL_ constants.
 */
package com.galmevo.community.data;

public class ClibCmntyMember implements Cloneable {
    public static final byte LEVEL_NONE = 0;// 待审核
    public static final byte LEVEL_USER = 1;// 普通用户
    public static final byte LEVEL_ADMIN = 2;// 管理员
    public static final byte LEVEL_SU = 3;// super user, 创建者

    public int mId;
    public int mJoinTime;
    public int mLoginTime;
    public int mRoleId;
    public String mName;
    public int mInviterId;
    public int mLevel;

    public static String[] memberSequence() {
        // mLevel comes before mInviterId here, unlike the declaration order.
        return new String[] { "mId", "mJoinTime",
                "mLoginTime", "mRoleId", "mName", "mLevel", "mInviterId", };
    }

    @Override
    public ClibCmntyMember clone() throws CloneNotSupportedException {
        // A shallow copy is enough because every field is a primitive or an immutable String.
        ClibCmntyMember ret = (ClibCmntyMember) super.clone();
        return ret;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public int getLevel() {
        return mLevel;
    }

    public boolean isAdmin() {
        // True only for LEVEL_ADMIN, so a creator at LEVEL_SU gives false.
        return mLevel == LEVEL_ADMIN;
    }

    public boolean isNormalMember() {
        return mLevel == LEVEL_USER;
    }
}
