/*
 * Maps one row of t_slave_transfer through xutils annotations: a slave serial, together with the
 * gateway serial and the community it moves under.
 */
package com.galmevo.lnkg.transfer;

import com.ixnezo.xutils.annotation.Column;
import com.ixnezo.xutils.annotation.Id;
import com.ixnezo.xutils.annotation.Table;

import java.io.Serializable;

/**
 * 待转移的从设备: 从设备换到新网关后, 引用它的自定义规则需把它移到该网关(masterSn)下, 一个从设备一行
 */
@Table(name = "t_slave_transfer")
public class TransferItem implements Serializable {
    /**
     * Id column of the row; new objects start at 0.
     */
    @Id(column = "c_id")
    public int _id = 0;

    @Column(column = "c_community_id")
    public int communityId;

    @Column(column = "c_master_sn")
    public long masterSn;

    @Column(column = "c_slave_sn")
    public long slaveSn;

    /** xutils 建对象用 */
    public TransferItem() {
    }

    public TransferItem(int communityId, long masterSn, long slaveSn) {
        this.communityId = communityId;
        this.masterSn = masterSn;
        this.slaveSn = slaveSn;
    }

    /**
     * 社区、网关和从设备都已知时才能转移
     */
    public boolean checkValid() {
        // Zero in any field means unknown. For example, communityId 3, masterSn 0 and slaveSn 7 is
        // not valid.
        return communityId != 0 && masterSn != 0 && slaveSn != 0;
    }

    @Override
    public String toString() {
        return "TransferItem{" +
                "communityId=" + communityId +
                ", masterSn=" + masterSn +
                ", slaveSn=" + slaveSn +
                '}';
    }
}
