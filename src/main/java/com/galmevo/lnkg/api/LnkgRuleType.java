package com.galmevo.lnkg.api;

/**
 * 规则的分类, 规则列表按它分组: 0 安防, 1 环境, 2 定时, 3 其他, 4 自定义
 */
public interface LnkgRuleType {
    int getRuleType();
}
