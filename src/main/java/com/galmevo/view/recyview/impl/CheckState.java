/*
 * Three check states, each carrying a fixed level of 0, 1 or 2 that getLevel returns for choosing
 * a level-list icon.
 */
package com.galmevo.view.recyview.impl;

/**
 * 选中状态, level对应选中图标(level-list)的级别
 */
public enum CheckState {
    /** 未选中 */
    ALL_UNCHECKED(0),
    /** 部分选中 */
    HAS_CHECKED(1),
    /** 全部选中 */
    ALL_CHECKED(2);

    private final int mLevel;

    CheckState(int level) {
        mLevel = level;
    }

    public int getLevel() {
        return mLevel;
    }
}
