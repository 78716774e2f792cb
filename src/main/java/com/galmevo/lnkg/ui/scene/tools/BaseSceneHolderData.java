package com.galmevo.lnkg.ui.scene.tools;

import com.galmevo.view.recyview.BaseHolderData;

/**
 * 情景块中一个情景格的数据: 情景槽位、绑定的规则和显示状态, 排序和执行按它进行
 */
public abstract class BaseSceneHolderData extends BaseHolderData {
    /** 情景的规则id */
    public int mRuleId;
    /** 情景名 */
    public String mTitle;
    /** 情景在库情景数组中的原始位置(槽位) */
    public int mRawIndex;
    /** 槽位已绑定有效情景 */
    public boolean isBound;
    /** 添加情景的格 */
    public boolean isAdd;
    /** 最近执行的情景 */
    public boolean isLastExec;
    /** 补齐用的空格(无网关或不在线时) */
    public boolean isPadItem;
}
