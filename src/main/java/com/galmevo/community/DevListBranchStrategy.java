/*
 * Supplies the branch threshold for the home device list. The threashold method returns the same
 * fixed value, 2, on every call.
 */
package com.galmevo.community;

import com.galmevo.base.api.BranchStrategy;

/**
 * 家庭设备列表的分支策略: 同一设备的多路(分支)不少于两路时折叠为一行
 */
public class DevListBranchStrategy implements BranchStrategy {

    /** 分支阈值 */
    private static final int DEV_LIST_BRANCH_THRESHOLD = 2;

    @Override
    public int threashold() {
        return DEV_LIST_BRANCH_THRESHOLD;
    }
}
