/*
 * A static holder that creates one instance of each business tool when the class is first
 * initialised.
 */
package com.galmevo.wukit.tools.bs_logic;

/**
 * 业务逻辑相关工具的统一入口, 各项工具均为单例.
 */
public final class BsLogicUtils {
    /**
     * These are created in declaration order during class initialisation.
     */
    public static final ApkUtil Apk = ApkUtil.newInstance();
    public static final BusinessUtil Business = BusinessUtil.newInstance();
    public static final IntervalTimeUtil IntervalTime = IntervalTimeUtil.newInstance();
    public static final CityManagerUtil CityManager = CityManagerUtil.newInstance();

    private BsLogicUtils() {
    }
}
