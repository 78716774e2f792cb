/*
 * Node of the lock tree that sits between DevE101Item and DevLockItem: an int id and the locks
 * under it, mapped by fastjson to the keys "id" and "lock".
 */
package com.galmevo.mcbgw.lock;

import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 三级设备e102信息
 *<p>
 */
public class DevE102Item extends AbsDevItem {

    private static final String KEY_ID = "id";
    private static final String KEY_LOCK = "lock";

    /** 设备id */
    @JSONField(name = KEY_ID)
    public int devId;
    /** 锁集合 */
    @JSONField(name = KEY_LOCK)
    public List<DevLockItem> lockDevs;

    @JSONField(serialize = false)
    public int getDevId() {
        return devId;
    }

    @JSONField(serialize = false)
    public List<DevLockItem> getLockDevs() {
        return lockDevs;
    }

    @Override
    protected DevE102Item clone() throws CloneNotSupportedException {
        DevE102Item item = (DevE102Item) super.clone();
        // A non-empty lock list is rebuilt from cloned locks so the copy owns its own nodes.
        // Otherwise the copy keeps the list reference that super.clone() copied.
        if (!SysUtils.Arrays.isEmpty(lockDevs)) {
            item.lockDevs = new ArrayList<>(lockDevs.size());
            for (DevLockItem lockItem : lockDevs) {
                item.lockDevs.add(lockItem.clone());
            }
        }
        return item;
    }
}
