/*
 * Static holders for the private-cloud data manager and two utility instances, created at class
 * initialization; the fields are not final, so they can be replaced.
 */
package com.galmevo.aprivate;

import com.galmevo.aprivate.event.PrivDataManager;
import com.galmevo.aprivate.utils.MarketUtil;
import com.galmevo.aprivate.utils.PrivLogicUtil;

/**
 * 私有云模块共享数据: 数据管理, 界面逻辑和应用市场工具
 */
public class PrivShareData {
    public static PrivDataManager sDataManager = PrivDataManager.getManager();
    public static PrivLogicUtil PrivLogic = PrivLogicUtil.newInstance();
    public static MarketUtil Market = MarketUtil.newInstance();
}
