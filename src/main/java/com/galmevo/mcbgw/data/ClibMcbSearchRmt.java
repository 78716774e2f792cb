package com.galmevo.mcbgw.data;

/**
 * A remote the gateway heard while searching (jniMcbRmtSearch), not yet bound.
 */
public class ClibMcbSearchRmt implements Cloneable {
    /** 遥控器逻辑ID */
    public int mRemoteId;
    /** 遥控器类型: 0/1 灯遥控器, 2 窗帘遥控器 */
    public byte mRemoteType;

    public static String[] memberSequence() {
        return new String[]{"mRemoteId", "mRemoteType"};
    }

    @Override
    public ClibMcbSearchRmt clone() throws CloneNotSupportedException {
        return (ClibMcbSearchRmt) super.clone();
    }
}
