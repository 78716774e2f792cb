/*
 * Reports a fixed branch threshold of 1 from threashold(), the only value this BranchStrategy
 * implementation supplies.
 */
package com.galmevo.community.ui.home;

import com.galmevo.base.api.BranchStrategy;

/**
 * 社区主页设备分组的分支策略。
 */
public class CmtyHomeDevGroupBranchStrategy implements BranchStrategy {

    /** 分支阈值 */
    private static final int DEV_LIST_BRANCH_THRESHOLD = 1;

    @Override
    public int threashold() {
        return DEV_LIST_BRANCH_THRESHOLD;
    }
}
