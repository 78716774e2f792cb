/*
 * Loads tool modules from class names, skipping repeated names, then drives them through a fixed
 * sequence: init on each module while collecting the JNI classes it reports, one native
 * registration of the whole collected list, a version-compatibility pass, and finally run on each.
 * The module list that readModules fills is the state every later method iterates. getModuleNames
 * and releaseAllModules therefore see nothing until initModules has run, and both walk modules in
 * load order.
 */
package com.galmevo.wukit;

import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * 模块管理器.
 * <p>
 *  用于注册各个工具库模块，保证其正常工作，并使其参与到Jni的注册之中。
 * </p>
 *
 */
public class ModuleManager {

    /**
     * 需要注册的Jni对象.
     * <p>
     * 由各模块提供，统一在此处完成注册。
     * </p>
     *
     */
    private ArrayList<ClassCopyInfo> mJniClass = new ArrayList<>();

    /**
     * Holds modules in the order their class names first appear; only readModules adds to it.
     */
    private ArrayList<ModuleInterface> mModules = new ArrayList<>();


    private static ModuleManager sInstance;

    public static ModuleManager getInstance() {
        if (sInstance == null) {
            synchronized (ModuleManager.class) {
                if (sInstance == null) {
                    sInstance = new ModuleManager();
                }
            }
        }
        return sInstance;
    }


    /**
     * 初始化外部模块
     *
     * @param classes 全类名数组
     */
    public void initModules(String[] classes) {
        // Has to come first, since every later loop iterates the list this fills; a null array
        // leaves it empty.
        readModules(classes);

        // 初始化所有工具模块
        for (ModuleInterface module : mModules) {

            module.init();

            // A module returning null contributes nothing instead of making addAll fail.
            ArrayList<ClassCopyInfo> jniClass = module.getJniClass();
            if (jniClass != null)
                mJniClass.addAll(jniClass);
        }

        // 初始化Jni中需要传递数据的类
        Clib.jniRegesterClass(mJniClass);
        // 进行版本兼容处理
        doCompatibleWork();

        // 开始所有工具模块工作
        for (ModuleInterface module : mModules) {
            // run is reached only after native registration and the compatibility pass, so modules
            // can rely on both having happened.
            module.run();
        }
    }

    public List<String> getModuleNames() {
        List<String> names = new LinkedList<>();
        for (ModuleInterface mModule : mModules) {
            names.add(mModule.moduleName());
        }
        return names;
    }

    /**
     * 释放掉所有模块
     */
    public void releaseAllModules() {
        for (ModuleInterface module : mModules) {
            module.release();
        }
    }


    /**
     * 初始化模块
     *
     */
    private void readModules(String[] classes) {
        if (classes == null)
            return;
        // Remembers loaded names so a class listed twice, e.g. {"a.B", "a.B"}, yields one
        // instance.
        Set<String> set = new HashSet<>();
        for (String cls : classes) {
            try {
                if (!set.contains(cls)) {
                    // Needs an accessible no-argument constructor. A missing class, a failing
                    // constructor or a class not implementing ModuleInterface throws here and is
                    // only logged. The name is not recorded in that case, so a later duplicate
                    // entry is tried again.
                    ModuleInterface module = (ModuleInterface) (Class.forName(cls).newInstance());
                    mModules.add(module);
                    set.add(cls);
                }
            } catch (Exception e) {
                Log.Clib.e("cannot find module interface " + cls);
            }
        }
    }

    private void doCompatibleWork() {
        String lastVersion = ShareData.sUserConfigHelper.getAppVersion();
        String curVersion = BsLogicUtils.Apk.getAppVersionName();
        // 版本号变化时，通知各模块进行兼容处理并记录当前版本号
        if (!lastVersion.equals(curVersion)) {
            // Each module receives the previously stored version, and the new version is saved
            // only after every module has been called.
            for (ModuleInterface module : mModules) {
                module.procCompatible(lastVersion);
            }
            ShareData.sUserConfigHelper.setAppVersion(curVersion);
        }
    }

}
