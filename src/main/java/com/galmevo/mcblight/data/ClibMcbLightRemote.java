package com.galmevo.mcblight.data;

public class ClibMcbLightRemote implements Cloneable
{
    /**
     * Key ids 0 to 3 index KEY_NAME. SF_REMOTE_KEY_ALL (7) has no entry there, so it must not be
     * used as an index.
     */
    public static final byte SF_REMOTE_KEY_A = 0;
    public static final byte SF_REMOTE_KEY_B = 1;
    public static final byte SF_REMOTE_KEY_C = 2;
    public static final byte SF_REMOTE_KEY_D = 3;
    public static final byte SF_REMOTE_KEY_ALL = 7;
    public static final String[] KEY_NAME = {"A", "B", "C", "D"};

    public int mRemoteId;
    public byte mKeyId;					// 遥控器按键编号


    public static String[] memberSequence() {
        return new String[] { "mRemoteId", "mKeyId" };
    }

    @Override
    public ClibMcbLightRemote clone() throws CloneNotSupportedException {
        return (ClibMcbLightRemote) super.clone();
    }

    public int getRemoteId() {
        return this.mRemoteId;
    }

    public byte getKeyId() {
        return this.mKeyId;
    }

    @Override
    public String toString() {
        return "mRmtId=" + getRemoteId() + ", keyId=" + getKeyId();
    }
}
