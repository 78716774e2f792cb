/*
 * Registers the analytics implementation with the module framework. init installs a new
 * UMengAnalysisManager as the shared UiShareData.sAnalysisManager and returns 0. The other hooks
 * do nothing, and getJniClass returns a list this class never fills.
 */
package com.galmevo.umenganalytics;

import com.galmevo.base.api.UiShareData;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.data.ClassCopyInfo;

import java.util.ArrayList;

public class UMengAnalysisModule implements ModuleInterface {
    private final static String NAME = "module_umeng_analytics";

    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<ClassCopyInfo>();

    @Override
    public String moduleName() {
        return NAME;
    }

    @Override
    public int init() {
        // Replaces any manager already stored in the shared field.
        UiShareData.sAnalysisManager = new UMengAnalysisManager();
        return 0;
    }

    @Override
    public void procCompatible(String addition) {
    }

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        return mClassCopyInfos;
    }

    @Override
    public void run() {
    }

    @Override
    public void release() {
    }
}
