/*
 * Leaf of the lock tree: a lock's serial number, radio module version and bind status, mapped to
 * the JSON keys "sn", "rf_ver" and "bind_status". It has only primitive and String fields, so the
 * inherited shallow clone needs no extra copying.
 */
package com.galmevo.mcbgw.lock;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 三级设备lock信息
 *<p>
 */
public class DevLockItem extends AbsDevItem {

    private static final int STATUS_BIND = 1;

    private static final String KEY_SN = "sn";
    private static final String KEY_RF_VER = "rf_ver";
    private static final String KEY_BIND_STATUS = "bind_status";

    /** 锁的序列号 */
    @JSONField(name = KEY_SN)
    public long devSn;
    /** 射频模块版本 */
    @JSONField(name = KEY_RF_VER)
    public String rfVersion;
    /** 绑定状态 */
    @JSONField(name = KEY_BIND_STATUS)
    public int bindStatus;

    @JSONField(serialize = false)
    public long getDevSn() {
        return devSn;
    }

    @JSONField(serialize = false)
    public String getRfVersion() {
        return rfVersion;
    }

    /**
     * Returns true only when bindStatus equals STATUS_BIND (1). A value of 0, 2 or anything else
     * returns false.
     */
    @JSONField(serialize = false)
    public boolean isBindStatus() {
        return bindStatus == STATUS_BIND;
    }

    @Override
    protected DevLockItem clone() throws CloneNotSupportedException {
        return (DevLockItem) super.clone();
    }
}
