/*
 * Extends the breaker gateway SN structure with a list of breaker sub-device ids, written as
 * "sub_dev_id_list". It can be built from an existing LnkgMcbSn, copying its master SN and, when
 * present, its slaves. configSubDevIds then sets the ids from a set.
 */
package com.galmevo.lnkg.parse;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Set;

/**
 * description: 联动规则中漏电开关子设备的sn结构
 */
public class LnkgSubDevMcbSn extends LnkgMcbSn {
    // 子设备ID列表的key
    public static final String KEY_SUB_DEV_ID_LIST = "sub_dev_id_list";

    private ArrayList<Integer> mSubDevIdList;   // 漏电开关子设备ID列表

    public LnkgSubDevMcbSn() {
        super();
    }

    // 根据漏电开关序列号进行构造
    public LnkgSubDevMcbSn(LnkgMcbSn mcbSubSn) {
        setMasterSn(mcbSubSn.getMasterSn());

        // An empty or missing slave list is skipped, leaving the slave field as the implicit
        // no-argument constructor left it.
        final ArrayList<Long> slaves = mcbSubSn.getSlaves();
        if (!SysUtils.Arrays.isEmpty(slaves)) {
            setSlaveSn(slaves);
        }
    }

    // 配置子设备ID列表
    @JSONField(serialize = false)
    public LnkgSubDevMcbSn configSubDevIds(@NonNull Set<Integer> ids) {
        // Copies the set into a new list, so the order follows the set's iteration order and later
        // changes to the set are not seen.
        mSubDevIdList = new ArrayList<>(ids);
        return this;
    }

    @JSONField(name = KEY_SUB_DEV_ID_LIST)
    public ArrayList<Integer> getSubDevIdList() {
        return mSubDevIdList;
    }

    @JSONField(name = KEY_SUB_DEV_ID_LIST)
    public void setSubDevIdList(ArrayList<Integer> mSubDevIdList) {
        // Stores the given list itself, unlike configSubDevIds, which copies.
        this.mSubDevIdList = mSubDevIdList;
    }
}
