package com.galmevo.base.api;

/**
 * 分支折叠策略: 同一分支的设备数不小于门限时折叠为一个分支设备
 */
public interface BranchStrategy {

    /** 折叠门限 */
    int threashold();
}
