package com.galmevo.ifunsac.dev;

import com.galmevo.ifunsac.SimRouter;
import com.galmevo.ifunsac.data.ClibApTemplateItem;
import com.galmevo.sim.SimDevice;
import com.galmevo.sim.SimModel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native device library (tests only): the iFuns router's AP and strategy
 * natives, over com.galmevo.ifunsac.SimRouter, which also fills IFunsAcInfo. The router's
 * hotspot, LAN and WAN settings go through Clib's natives (SimRouter.setApConfig, setDhcp, setWan,
 * setRepeat).
 */
@Implements(IFunsAcDev.class)
public class ShadowIFunsAcDev {
    static {
        SimModel.addFiller(new SimModel.Filler() {
            @Override
            public boolean fill(SimModel model, SimDevice dev, Object data) {
                return SimRouter.fill(dev, data);
            }
        });
    }

    @Implementation
    protected static int jniCtrlApTemplateItem(int handle, String jniClassName, ClibApTemplateItem proto) {
        return SimRouter.setTemplate(handle, proto);
    }

    @Implementation
    protected static int jniSetApName(int handle, byte apIndex, String name) {
        return SimRouter.setApName(handle, apIndex, name);
    }

    @Implementation
    protected static int jniSetAcMode(int handle, byte mode) {
        return SimRouter.setAcMode(handle, mode);
    }

    @Implementation
    protected static int jniSetApMode(int handle, byte mode) {
        return SimRouter.setApMode(handle, mode);
    }

    @Implementation
    protected static int jniDelApTemplate(int handle, byte templateId) {
        return SimRouter.deleteTemplate(handle, templateId);
    }

    @Implementation
    protected static int jniRelateApTemplate(int handle, byte templateId, byte[] relateApList) {
        return SimRouter.relateTemplate(handle, templateId, relateApList);
    }
}
