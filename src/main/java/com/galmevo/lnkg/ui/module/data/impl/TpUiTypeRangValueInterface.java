package com.galmevo.lnkg.ui.module.data.impl;

/**
 * 模板用户值 - 范围值: 起止值、起止描述和步进
 */
public interface TpUiTypeRangValueInterface {
    void setRangValue(int value1, int value2);

    void setRangDesc(String desc1, String desc2);

    void setStep(int step);
}
