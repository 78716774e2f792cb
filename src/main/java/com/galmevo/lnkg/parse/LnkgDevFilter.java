package com.galmevo.lnkg.parse;

import com.galmevo.wukit.dev.DevFilter;

/**
 * 联动设备过滤器: 清单设备、配置项或模板设备按设备摘要的类型判断设备是否适用; 也用于从设备列表中挑选设备
 */
public interface LnkgDevFilter extends DevFilter {
}
