package com.galmevo.base.analysis;

/**
 * 标记接口: 实现此接口的页面不做页面统计(如主Tab页面、菜单页面)
 */
public interface IPageNotAnalysis {
}
