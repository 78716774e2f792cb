/*
 * Sends each linkage native of LnkgInfo to the shared SimLinkage singleton and returns its result
 * code. The tag, the cmntyId of the rule calls, isLocal and the widget class name are ignored. The
 * master-device call is handled here on the home's mMasterSn. The six device-scene and
 * pre-allocated-rule calls change nothing and return Clib.RS_NOT_SUPPORT.
 */
package com.galmevo.lnkg.data;

import com.galmevo.lnkg.SimLinkage;
import com.galmevo.wukit.data.Clib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native device library clib_jni (Robolectric only): bodies for the linkage
 * natives of LnkgInfo over the in-memory linkage state com.galmevo.lnkg.SimLinkage (rules and scenes
 * per home). Results arrive later as the library's linkage events. Device scenes and pre-allocated
 * rules, which no page of this app uses, are refused as not supported.
 */
@Implements(LnkgInfo.class)
public class ShadowLnkgInfo {

    @Implementation
    protected static int jniUpdate(String tag, LnkgInfo out) {
        return SimLinkage.get().fill(out);
    }

    @Implementation
    protected static int jniUpdateCmnty(String tag, ClibLnkgCmntyInfo out, int cmntyHandle) {
        return SimLinkage.get().fillCmnty(cmntyHandle, out);
    }

    @Implementation
    protected static int jniUpdateManifestInfo(String tag, ClibLnkgManifest tmpt, ClibLnkgManifest custom) {
        return SimLinkage.get().fillManifests(tmpt, custom);
    }

    @Implementation
    protected static int jniLnkgRuleQuery(int cmntyHandle, int cmntyId) {
        return SimLinkage.get().query(cmntyHandle);
    }

    @Implementation
    protected static int jniLnkgRuleAdd(int cmntyHandle, int cmntyId, int ruleId, String json) {
        return SimLinkage.get().addOrEdit(cmntyHandle, ruleId, json);
    }

    @Implementation
    protected static int jniLnkgRuleDel(int cmntyHandle, int cmntyId, int ruleId) {
        return SimLinkage.get().delete(cmntyHandle, ruleId);
    }

    @Implementation
    protected static int jniLnkgRuleEnable(int cmntyHandle, int cmntyId, int ruleId, boolean enable) {
        return SimLinkage.get().enable(cmntyHandle, ruleId, enable);
    }

    @Implementation
    protected static int jniLnkgRuleExec(int cmntyHandle, int cmntyId, int ruleId) {
        return SimLinkage.get().exec(cmntyHandle, ruleId);
    }

    @Implementation
    protected static int jniLnkgSceneSet(int cmntyId, int index, int ruleId, boolean isLocal, String name,
                                         String json) {
        return SimLinkage.get().setScene(cmntyId, index, ruleId, name, json);
    }

    @Implementation
    protected static int jniLnkgSceneDel(int cmntyId, int index) {
        return SimLinkage.get().deleteScene(cmntyId, index);
    }

    @Implementation
    protected static int jniLnkgSceneModName(int cmntyId, int index, String name) {
        return SimLinkage.get().renameScene(cmntyId, index, name);
    }

    /** The gateway takes the master role as the home's linkage device (master 0 gives it up). */
    @Implementation
    protected static int jniConfigMasterDev(int cmntyId, long devSn, byte master) {
        SimLinkage.Home home = SimLinkage.get().home(cmntyId);
        if (home == null) {
            return Clib.RS_NOT_FOUND;
        }
        if (master != 0) {
            home.mMasterSn = devSn;
        } else if (home.mMasterSn == devSn) {
            home.mMasterSn = 0;
        }
        return Clib.RS_OK;
    }

    @Implementation
    protected static int jniGetWidgetInfo(String cls, ClibWidgetInfo info) {
        return SimLinkage.get().fillWidget(info);
    }

    @Implementation
    protected static int jniWidgetQuery() {
        return SimLinkage.get().renewWidgetKey();
    }

    @Implementation
    protected static int jniDispatchDevScene(int cmntyHandle, int[] sceneIds) {
        return Clib.RS_NOT_SUPPORT;
    }

    @Implementation
    protected static int jniClearDevScene(int cmntyHandle, int sceneId) {
        return Clib.RS_NOT_SUPPORT;
    }

    @Implementation
    protected static int jniEditDevScene(int cmntyHandle, int sceneId, byte percent, ClibDeviceSceneRule[] rules,
                                         String json) {
        return Clib.RS_NOT_SUPPORT;
    }

    @Implementation
    protected static int jniExecDevScene(int cmntyHandle, int sceneId) {
        return Clib.RS_NOT_SUPPORT;
    }

    @Implementation
    protected static int jniLnkgPreAllocRuleId(int cmntyHandle, int cmntyId, int count) {
        return Clib.RS_NOT_SUPPORT;
    }

    @Implementation
    protected static int jniLnkgAddPreAllocRule(int cmntyHandle, int cmntyId, boolean enable, int ruleId,
                                                String json) {
        return Clib.RS_NOT_SUPPORT;
    }
}
