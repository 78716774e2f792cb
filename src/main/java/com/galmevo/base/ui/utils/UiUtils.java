package com.galmevo.base.ui.utils;

/**
 * <p>
 *     界面工具集合, 按功能分组:
 *     <li>{@link #Dev} 设备</li>
 *     <li>{@link #TempHum} 温湿度</li>
 *     <li>{@link #View} 视图</li>
 *     <li>{@link #TimeEnh} 时间</li>
 *     <li>{@link #Praise} 应用夸奖</li>
 *     <li>{@link #Launcher} 桌面快捷方式</li>
 *     <li>{@link #About} 关于信息</li>
 *     <li>{@link #DailyTips} 每日提示</li>
 * </p>
 */
public final class UiUtils {
    public static final DevUtil Dev = DevUtil.newInstance();
    public static final TempHumUtil TempHum = TempHumUtil.newInstance();
    public static final ViewUtil View = ViewUtil.newInstance();
    public static final TimeEnhUtil TimeEnh = TimeEnhUtil.newInstance();
    public static final PraiseUtil Praise = PraiseUtil.newInstance();
    public static final LauncherUtil Launcher = LauncherUtil.newInstance();
    public static final AboutUtil About = AboutUtil.newInstance();
    public static final DailyTipsUtil DailyTips = DailyTipsUtil.newInstance();

    private UiUtils() {}
}
