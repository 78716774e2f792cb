/*
 * Root of the lock tree: an update time and the list of e101 nodes, mapped to the JSON keys "time"
 * and "e101". Its clone is the only public one in the tree and starts the deep copy down through
 * e101, e102 and lock nodes.
 */
package com.galmevo.mcbgw.lock;

import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 家居管家锁三级设备信息
 *<p>
 */
public class McbGyLockInfo implements Serializable, Cloneable {

    private static final String KEY_TIME = "time";
    private static final String KEY_E101 = "e101";

    /** 更新时间 */
    @JSONField(name = KEY_TIME)
    public int modifyTime;
    /** 二级设备集合 */
    @JSONField(name = KEY_E101)
    public List<DevE101Item> e101Devs;

    @JSONField(serialize = false)
    public int getModifyTime() {
        return modifyTime;
    }

    @JSONField(serialize = false)
    public List<DevE101Item> getE101Devs() {
        return e101Devs;
    }

    @Override
    public McbGyLockInfo clone() throws CloneNotSupportedException {
        McbGyLockInfo info = (McbGyLockInfo) super.clone();
        // Each e101 node is cloned only for a non-empty list. An empty one stays shared with the
        // original through super.clone().
        if (!SysUtils.Arrays.isEmpty(e101Devs)) {
            info.e101Devs = new ArrayList<>(e101Devs.size());
            for (DevE101Item item : e101Devs) {
                info.e101Devs.add(item.clone());
            }
        }
        return info;
    }
}
