/*
 * Registers the hmsensor module with the kit framework: init runs the native module setup and then
 * records copy info for CLibHmSensor, which getJniClass hands back, while run, procCompatible and
 * release do nothing.
 */
package com.galmevo.hmsensor;

import com.galmevo.hmsensor.data.CLibHmSensor;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

public class HmSensorModule implements ModuleInterface {
    private static final String NAME = "module_hmsensor";
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<>();

    @Override
    public String moduleName() {
        return NAME;
    }

    @Override
    public int init() {
        jniInitModule();
        // Each init call appends one entry, so a second call leaves two entries in the list that
        // getJniClass returns.
        mClassCopyInfos.add(JniUtil.getCopyInfo(CLibHmSensor.class));
        return 0;
    }

    @Override
    public void run() {
    }

    @Override
    public void procCompatible(String aversion) {
    }

    @Override
    public void release() {
    }

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        return mClassCopyInfos;
    }

    ///////////////////////////////////////////////////////////////////////////
    // 本地函数
    ///////////////////////////////////////////////////////////////////////////
    private static native int jniInitModule();

}
