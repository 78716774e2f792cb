/*
 * Node of the lock tree that sits between McbGyLockInfo and DevE102Item: a serial number and the
 * e102 nodes under it, mapped by fastjson to the keys "sn" and "e102".
 */
package com.galmevo.mcbgw.lock;

import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 三级设备e101信息
 *<p>
 */
public class DevE101Item extends AbsDevItem {

    private static final String KEY_SN = "sn";
    private static final String KEY_E102 = "e102";

    /** 设备序列号 */
    @JSONField(name = KEY_SN)
    public long devSn;
    /** e102集合 */
    @JSONField(name = KEY_E102)
    public List<DevE102Item> e102Devs;

    @JSONField(serialize = false)
    public long getDevSn() {
        return devSn;
    }

    @JSONField(serialize = false)
    public List<DevE102Item> getE102Devs() {
        return e102Devs;
    }

    @Override
    protected DevE101Item clone() throws CloneNotSupportedException {
        DevE101Item item = (DevE101Item) super.clone();
        // A non-empty list is rebuilt from cloned e102 nodes, which in turn clone their locks, so
        // the copy and the original do not share nodes. An empty list, as SysUtils judges it,
        // keeps the reference left by super.clone().
        if (!SysUtils.Arrays.isEmpty(e102Devs)) {
            item.e102Devs = new ArrayList<>(e102Devs.size());
            for (DevE102Item e102Item : e102Devs) {
                item.e102Devs.add(e102Item.clone());
            }
        }
        return item;
    }
}
