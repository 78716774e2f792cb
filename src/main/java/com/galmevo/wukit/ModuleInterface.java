package com.galmevo.wukit;

import com.galmevo.wukit.data.ClassCopyInfo;

import java.util.ArrayList;

/**
 * 模块接口, ModuleManager按类名加载每个模块并依次调用
 */
public interface ModuleInterface {
    /**
     * 模块名称
     */
    String moduleName();

    /**
     * 初始化模块, 所有模块的init先于任何run执行
     * @return 0成功
     */
    int init();

    /**
     * 模块中需要Jni填充数据的类, 可为null
     */
    ArrayList<ClassCopyInfo> getJniClass();

    /**
     * 开始工作, Jni类注册和版本兼容处理之后调用
     */
    void run();

    /**
     * 释放模块
     */
    void release();

    /**
     * 版本变化时的兼容处理
     * @param oldVersion 上次运行的版本号
     */
    void procCompatible(String oldVersion);
}
