/*
 * Server reply with the lowest and highest history index stored for one device. ret defaults to
 * -1, so a reply without it counts as a failure.
 */
package com.galmevo.htllock.helper.data;

/**
 * 服务器历史记录摘要应答(JSON): 该设备在服务器上的索引范围
 */
public class NetHisSummaryResponse {
    /** 0 成功 */
    public int ret = -1;
    public long sn;
    public int minIndex;
    public int maxIndex;

    /**
     * @return 请求成功且是该设备的应答
     */
    public boolean isReqSuccess(long devSn) {
        // Accepts the reply only when the code is 0 and the serial matches the device that asked.
        return ret == 0 && sn == devSn;
    }

    @Override
    public String toString() {
        return "NetHisSummaryResponse{ret=" + ret + ", sn=" + sn + ", minIndex=" + minIndex + ", maxIndex=" + maxIndex + '}';
    }
}
