/*
 * Pairs a remote's logical id with one key id, with getters, a clone and a readable string form.
 */
package com.galmevo.mcbgw.data;

/**
 * <p>MCB路由器绑定的遥控器按键信息</p>
 */
public class ClibMcbCommRemote implements Cloneable {
    /** 遥控器逻辑ID */
    public int mRemoteId;
    /** 遥控器按键ID */
    public byte mKeyId;

    /**
     * 获取成员顺序
     *
     * @return 成员顺序
     */
    public static String[] memberSequence() {
        return new String[]{"mRemoteId", "mKeyId"};
    }

    @Override
    public ClibMcbCommRemote clone() throws CloneNotSupportedException {
        // Both fields are primitives, so this shallow clone copies them fully.
        return (ClibMcbCommRemote) super.clone();
    }

    /**
     * 获取遥控器ID
     *
     * @return 遥控器ID
     */
    public int getRemoteId() {
        return mRemoteId;
    }

    /**
     * 获取遥控器键值
     *
     * @return 遥控器键值
     */
    public byte getKeyId() {
        return mKeyId;
    }

    @Override
    public String toString() {
        // For remote 5 and key 2 this gives "mRmtId=5, keyId=2".
        return "mRmtId=" + getRemoteId() + ", keyId=" + getKeyId();
    }
}
