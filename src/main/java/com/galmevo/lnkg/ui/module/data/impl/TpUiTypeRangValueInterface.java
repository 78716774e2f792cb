/*
 * Setter-only contract. Implementers store the start, end, descriptions and step.
 */
package com.galmevo.lnkg.ui.module.data.impl;

/**
 * 模板用户值 - 范围值: 起止值、起止描述和步进
 */
public interface TpUiTypeRangValueInterface {
    void setRangValue(int startValue, int endValue);

    void setRangDesc(String startDesc, String endDesc);

    void setStep(int step);
}
