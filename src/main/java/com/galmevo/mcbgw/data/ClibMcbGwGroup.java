/*
 * Describes one device group on a gateway: a byte id, a type byte from the MCB_GPT_ constants, a
 * name, a queried flag and the SNs of the member devices. The getters and setters store and return
 * the given references directly.
 */
package com.galmevo.mcbgw.data;

public class ClibMcbGwGroup implements Cloneable {

    public static final int SF_MAX_GROUP_NUM = 31;
    public static final byte MCB_GPT_KNOWN = (byte) 0x00;
    public static final byte MCB_GPT_LAMP = (byte) 0x01;

    public byte mId;			    // 组 ID
    public byte mType;			    // 组类型
    public String mName;		    // 组名称
    public boolean mQueryed;		// 是否已查询到
    public long[] mSlaveSn;	    // 组包含的子设备 SN

    /**
     * Names the five fields in declaration order.
     */
    public static String[] memberSequence() {
        return new String[] {
                "mId",
                "mType",
                "mName",
                "mQueryed",
                "mSlaveSn"
        };
    }

    public byte getId() {
        return mId;
    }

    public void setId(byte id) {
        this.mId = id;
    }

    public byte getType() {
        return mType;
    }

    public void setType(byte type) {
        this.mType = type;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public long[] getSlaveSn() {
        return mSlaveSn;
    }

    public void setSlaveSn(long[] slaveSn) {
        this.mSlaveSn = slaveSn;
    }

    @Override
    public ClibMcbGwGroup clone() throws CloneNotSupportedException {
        // The SN array is copied as well, so editing the clone's mSlaveSn leaves this group's
        // array unchanged. mName is shared, which has no effect on either object because String is
        // immutable.
        ClibMcbGwGroup ret = (ClibMcbGwGroup)super.clone();
        ret.mSlaveSn = ((mSlaveSn == null) ? null : mSlaveSn.clone());
        return ret;
    }
}
