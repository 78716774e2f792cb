/*
 * Value contract: setValue takes any number of ints, and getValue hands them back as an array.
 */
package com.galmevo.lnkg.ui.module.data.impl;

import android.support.annotation.NonNull;

/**
 * 模板用户值: 标题和值
 */
public interface TpUiTypeValueInterface {
    void setTitle(String title);

    void setValue(int... value);

    /**
     * @return 当前值, 不为空
     */
    @NonNull
    int[] getValue();
}
