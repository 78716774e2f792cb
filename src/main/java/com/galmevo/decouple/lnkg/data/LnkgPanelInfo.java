package com.galmevo.decouple.lnkg.data;

import com.galmevo.decouple.lnkg.LnkgUiDataBase;

import java.util.List;

/**
 * 面板(遥控器)按键信息
 */
public class LnkgPanelInfo extends LnkgUiDataBase {
    /**
     * 最大按键数量
     */
    public int mMaxKeys;
    /**
     * 按键列表
     */
    public List<LnkgPanelKey> mKeys;
}
