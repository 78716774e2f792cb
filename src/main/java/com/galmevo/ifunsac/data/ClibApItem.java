/*
 * Holds one AP that is connected to the AC controller, with public fields written directly by the
 * native layer. memberSequence gives the order of those fields for the native copy, so any
 * renamed, reordered or added public field must match the native assignment order, or values land
 * in the wrong fields. getVersion joins the three version bytes. clone is shallow, which is enough
 * because every field is a primitive or an immutable String.
 */
package com.galmevo.ifunsac.data;

/**
 * 连接到AC控制器的AP(路由器)列表的数据定义
 * @see #memberSequence()
 */
public class ClibApItem implements Cloneable {
    /* 下为jni赋值的成员变量，不能随意改动 */
    /** ApId, 唯一表示AP的id */
    public byte mApId;
    /** AP组号 */
    public byte mGroupId;
    /** 使用的模板号 */
    public byte mTemplateId;
    /** AP的SN, 唯一表示AP的SN */
    public long mSn;
    /** AP在连接上AC控制器后上报的AP名字 */
    public String mApName;
    /** 主版本号，大版本号 */
    public byte mMajor;
    /** 次版本号 */
    public byte mMinor;
    /** 微小版本号 */
    public byte mRevise;
    /** AP的类型 */
    public byte mType;
    /* 上为jni赋值的成员变量，不能随意改动 */

    /**
     * jni_function: JniUtil.getCopyInfo(ClibApItem.class)需要使用的回调函数
     * 本回调函数指定了jni层复制时候的赋值顺序
     * @return 成员变量的顺序, 必须与jni层的赋值顺序严格一致。
     */
    @SuppressWarnings("unused")
    public static String[] memberSequence() {
        // Entries must be exact field names. This order, not the declaration order, decides which
        // native value goes into which field.
        return new String[]{
                "mApId", "mGroupId", "mTemplateId", "mSn", "mApName",
                "mMajor", "mMinor", "mRevise", "mType"
        };
    }

    public byte getApId() {
        return mApId;
    }

    public void setApId(byte apId) {
        this.mApId = apId;
    }

    public byte getGroupId() {
        return mGroupId;
    }

    public void setGroupId(byte groupId) {
        this.mGroupId = groupId;
    }

    public byte getTemplateId() {
        return mTemplateId;
    }

    public void setTemplateId(byte templateId) {
        this.mTemplateId = templateId;
    }

    public long getSn() {
        return mSn;
    }

    public void setSn(long sn) {
        this.mSn = sn;
    }

    public String getApName() {
        return mApName;
    }

    public void setApName(String apName) {
        this.mApName = apName;
    }

    public byte getMajor() {
        return mMajor;
    }

    public void setMajor(byte major) {
        this.mMajor = major;
    }

    public byte getMinor() {
        return mMinor;
    }

    public void setMinor(byte minor) {
        this.mMinor = minor;
    }

    public byte getRevise() {
        return mRevise;
    }

    public void setRevise(byte revise) {
        this.mRevise = revise;
    }

    /**
     * The bytes are formatted as signed decimals, so major 1, minor 2 and revise 10 give "1.2.10".
     * A stored byte whose unsigned value is 200 prints as -56.
     */
    public String getVersion() {
        return mMajor + "." + mMinor + "." + mRevise;
    }

    public byte getType() {
        return mType;
    }

    public void setType(byte type) {
        mType = type;
    }

    @Override
    protected ClibApItem clone() throws CloneNotSupportedException {
        // A shallow copy is enough here, because no field refers to a mutable object.
        return (ClibApItem) super.clone();
    }
}
