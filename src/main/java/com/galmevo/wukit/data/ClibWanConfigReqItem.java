/*
 * Forms a WAN configuration request: the nine settings of a WAN config item plus the index of the
 * WAN port they apply to. Its encoding order is the parent's order with mIndex appended.
 */
package com.galmevo.wukit.data;

public class ClibWanConfigReqItem extends ClibWanConfigItem {
    //消息编码顺序，务必和底层保持一致。
    public static String[] memberSequence() {
        // Built from the parent's list so the two stay in step: nine inherited names followed by
        // mIndex as the tenth.
        String[] upper = ClibWanConfigItem.memberSequence();
        String[] seq = new String[upper.length + 1];
        System.arraycopy(upper, 0, seq, 0, upper.length);
        seq[upper.length] = "mIndex";
        return seq;
    }

    /**
     * WAN的序号，如果网络模式为中继模式，则该字段不生效。
     */
    public byte mIndex;

    public ClibWanConfigReqItem() {
    }

    /**
     * All nine inherited fields are copied from src, while mIndex keeps its default 0 until
     * setIndex is called; a null src throws NullPointerException.
     */
    public ClibWanConfigReqItem(ClibWanConfigItem src) {
        super.setName(src.getName());
        super.setPwd(src.getPwd());
        super.setIp(src.getIp());
        super.setGatewayIp(src.getGatewayIp());
        super.setMask(src.getMask());
        super.setMainDNS(src.getMainDNS());
        super.setSubDNS(src.getSubDNS());
        super.setNetworkType(src.getNetworkType());
        super.setPeerIp(src.getPeerIp());
    }

    /**
     * 设置WAN口的序号。某些特定平台可能有多个WAN口，如果网络模式为中继模式，
     * 则该字段不生效。默认情况下是固定为0.
     * @param index 序号对应的值
     */
    public void setIndex(byte index) {
        this.mIndex = index;
    }

    /**
     * A shallow copy is enough because the fields are primitives and Strings, which cannot change.
     */
    @Override
    protected ClibWanConfigReqItem clone() throws CloneNotSupportedException {
        // 浅度复制
        return (ClibWanConfigReqItem) super.clone();
    }
}
