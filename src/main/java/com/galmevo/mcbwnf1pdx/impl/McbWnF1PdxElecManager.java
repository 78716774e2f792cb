/*
 * Keeps a process-wide cache of McbWnF1PdxElecCtrl instances, one per device handle, so repeated
 * lookups share the same history and figures. getManager creates the single manager lazily under a
 * class lock with a second null check. getAutoElecCtrl builds a controller on first use with peak
 * and valley marked unsupported. cleanAll drops every cached controller, so the next lookup builds
 * a fresh one.
 */
package com.galmevo.mcbwnf1pdx.impl;

import android.util.SparseArray;

public final class McbWnF1PdxElecManager {

    private static volatile McbWnF1PdxElecManager sManager;
    private SparseArray<McbWnF1PdxElecCtrl> mCacheElecCtrlMaps = new SparseArray();

    private McbWnF1PdxElecManager() {
    }


    public static McbWnF1PdxElecManager getManager() {
        if (null == sManager) {
            synchronized (McbWnF1PdxElecManager.class){
                if (null == sManager){
                    sManager = new McbWnF1PdxElecManager();
                }
            }
        }
        return sManager;
    }

    public McbWnF1PdxElecCtrl getAutoElecCtrl(int mHandle) {
        McbWnF1PdxElecCtrl gwM1WnF1ElecCtrl = this.mCacheElecCtrlMaps.get(mHandle);
        if (gwM1WnF1ElecCtrl == null) {
            gwM1WnF1ElecCtrl = new McbWnF1PdxElecCtrl();
            gwM1WnF1ElecCtrl.setHandle(mHandle);
            gwM1WnF1ElecCtrl.setNotSupportPeakVally(true);
            this.mCacheElecCtrlMaps.put(mHandle, gwM1WnF1ElecCtrl);
        }
        return gwM1WnF1ElecCtrl;
    }

    public void cleanAll() {
        this.mCacheElecCtrlMaps.clear();
    }

}
