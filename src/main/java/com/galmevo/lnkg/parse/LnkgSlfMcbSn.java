/*
 * Extends the breaker gateway SN structure with a line count for single-live-wire devices, written
 * as "slf_line_count". The count stays null until configSlfLineCount or setSlfLineCount sets it.
 */
package com.galmevo.lnkg.parse;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * description: 联动规则中单火线设备专用的漏电开关网关sn结构
 */
public class LnkgSlfMcbSn extends LnkgMcbSn {
    public static final String KEY_SLF_LINE_COUNT = "slf_line_count";

    private Integer mSlfLineCount;

    public LnkgSlfMcbSn() {
        super();
    }

    // 构造对象
    public LnkgSlfMcbSn(long masterSn, long...slaveSn) {
        super(masterSn, slaveSn);
    }

    // 设置线路路数
    @JSONField(serialize = false)
    public LnkgSlfMcbSn configSlfLineCount(int count) {
        // Returns this so the call can be chained after the constructor.
        mSlfLineCount = count;
        return this;
    }

    @JSONField(name = KEY_SLF_LINE_COUNT)
    public Integer getSlfLineCount() {
        return mSlfLineCount;
    }

    @JSONField(name = KEY_SLF_LINE_COUNT)
    public void setSlfLineCount(int count) {
        mSlfLineCount = count;
    }
}
