/*
 * One pinned entry: an identifier and its weight, plus an active flag kept only at run time that
 * tells whether the entry was looked up or pinned since it was loaded.
 */
package com.galmevo.community.up_top;

import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.Serializable;

public class UpTopDataItem implements Serializable{
    /**
     * Weight 0 means not pinned; getWeight returns it for unknown ids and maxWeight starts from
     * it.
     */
    public static final int DEFAULT_WEIGHT = 0;

    public String identifyId;
    public int weight;
    private boolean active;

    @JSONField(serialize = false)
    void setActive(boolean active) {
        this.active = active;
    }

    @JSONField(serialize = false)
    boolean isActive() {
        return this.active;
    }

    boolean sameIdentifyId(String identifyId) {
        return SysUtils.Text.equals(this.identifyId, identifyId);
    }
}
