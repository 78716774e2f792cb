/*
 * Supplies the branch threshold for the label device list. The threashold method returns the same
 * fixed value, 2, on every call.
 */
package com.galmevo.community;

import com.galmevo.base.api.BranchStrategy;

/**
 * 标签(及场景)设备列表的分支策略: 多路设备不少于两路时作为一组, 各路为组内子项
 */
public class LabelBranchStrategy implements BranchStrategy {

    /** 分支阈值 */
    private static final int LABEL_BRANCH_THRESHOLD = 2;

    @Override
    public int threashold() {
        return LABEL_BRANCH_THRESHOLD;
    }
}
