/*
 * No-op TextWatcher: all three callbacks are empty, so a subclass overrides only the callback it
 * cares about.
 */
package com.galmevo.base.api.impl;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 输入监听的空实现, 子类只需重写关心的方法
 */
public class DefaultTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
