/*
 * Holds one server reply carrying a list of history records. ret starts at -1, so a reply that
 * never sets it reads as a failure.
 */
package com.galmevo.htllock.helper.data;

import java.util.List;

/**
 * 服务器历史记录应答(JSON): 一段索引内的记录
 */
public class NetHisItemResponse {
    /** 0 成功 */
    public int ret = -1;
    public long sn;
    public List<NetHisRecdItem> items;

    /**
     * @return 请求成功且是该设备的应答
     */
    public boolean isReqSuccess(long devSn) {
        // Needs both the success code 0 and a serial equal to the requesting device, so a reply
        // meant for another device is rejected.
        return ret == 0 && sn == devSn;
    }

    @Override
    public String toString() {
        return "NetHisItemResponse{ret=" + ret + ", sn=" + sn + ", items=" + (items == null ? 0 : items.size()) + '}';
    }
}
