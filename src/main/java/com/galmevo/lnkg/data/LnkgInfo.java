/*
 * Root linkage state: the user info plus an array of community records, along with static native
 * entry points that update this data or act on communities, scenes and rules by community handle.
 * The instance getters forward to mLnkgUserInfo and give 0 or null when it is absent. findCmnty
 * picks a community by its handle.
 */
package com.galmevo.lnkg.data;

import android.support.annotation.Nullable;

import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.List;

/**
 * <p> 联动总入口 </p>
 */
public class LnkgInfo implements Cloneable {

    public ClibLnkgUserInfo mLnkgUserInfo;
    public ClibLnkgCmntyInfo[] mCmntyInfos;

    /**
     * Names the two fields as strings, so renaming a field leaves this list out of step.
     */
    public static String[] memberSequence() {
        return new String[]{
                "mLnkgUserInfo",
                "mCmntyInfos"};
    }

    @Override
    public LnkgInfo clone() {
        // Returned as null if super.clone throws, after logging.
        LnkgInfo lnkgInfo = null;
        try {
            lnkgInfo = (LnkgInfo) super.clone();
            lnkgInfo.mLnkgUserInfo = mLnkgUserInfo == null ? null : mLnkgUserInfo.clone();
            // Only the array is copied here. The clone's array holds the same ClibLnkgCmntyInfo
            // objects as the original, so changing a community through the clone also changes it
            // in the original, unlike mLnkgUserInfo, which gets its own clone.
            lnkgInfo.mCmntyInfos = mCmntyInfos == null ? null : mCmntyInfos.clone();
        } catch (CloneNotSupportedException e) {
            Log.Lnkg.e(String.format("clone LnkgInfo failed, exception is :%s", e.getMessage()));
        }
        return lnkgInfo;
    }

    /**
     * Native methods: their Java names and parameter types must stay in step with the native
     * library that implements them, or a call fails at run time with UnsatisfiedLinkError.
     */
    public static native int jniUpdate(String tag, LnkgInfo out);

    public static native int jniUpdateCmnty(String tag, ClibLnkgCmntyInfo out, int cmntyHandle);

    public static native int jniUpdateManifestInfo(String tag, ClibLnkgManifest tmpt, ClibLnkgManifest custom);

    public static native int jniDispatchDevScene(int cmntyHandle, int[] sceneIds);

    public static native int jniClearDevScene(int cmntyHandle, int sceneId);

    public static native int jniEditDevScene(int cmntyHandle, int sceneId, byte percent, ClibDeviceSceneRule[] rules, String json);

    public static native int jniConfigMasterDev(int cmntyHandle, long devId, byte master);

    public static native int jniExecDevScene(int cmntyHandle, int sceneId);

    public static native int jniLnkgSceneDel(int cmntyHandle, int ruleId);

    public static native int jniLnkgSceneSet(int cmntyHandle, int ruleId, int timestamp, boolean isLocal, String name, String json);

    public static native int jniLnkgPreAllocRuleId(int cmntyHandle, int mTimeStmp, int def);

    public static native int jniLnkgLocalRuleExec(int cmntyHandle, String json);

    public static native int jniLnkgRuleDel(int cmntyHandle, int ruleId, int timestamp);

    public static native int jniLnkgSceneModName(int cmntyHandle, int ruleId, String name);

    public static native int jniLnkgAddPreAllocRule(int cmntyHandle, int ruleId, boolean enable, int lastExecTs, String json);

    public static native int jniLnkgRuleAdd(int cmntyHandle, int ruleId, int ts, String json);

    public static native int jniLnkgRuleEnable(int cmntyHandle, int ruleId, int ts, boolean enable);

    public static native int jniLnkgRuleExec(int cmntyHandle, int ruleId, int ts);

    public static native int jniLnkgRuleQuery(int cmntry_han, int ts);

    public static native int jniSetMiscType(int miscType);

    @Nullable
    public static native int jniGetWidgetInfo(String uid, ClibWidgetInfo info);

    public static native int jniWidgetQuery();

    public int getTManifestTimestamp() {
        return mLnkgUserInfo == null ? 0 : mLnkgUserInfo.getTManifestTimestamp();
    }

    public int getCManifestTimestamp() {
        return mLnkgUserInfo == null ? 0 : mLnkgUserInfo.getCManifestTimestamp();
    }

    public int getModuleTimestamp() {
        return mLnkgUserInfo == null ? 0 : mLnkgUserInfo.getModuleTimestamp();
    }

    public String getTManifest() {
        return mLnkgUserInfo == null ? null : mLnkgUserInfo.getTManifest();
    }

    public String getCManifest() {
        return mLnkgUserInfo == null ? null : mLnkgUserInfo.getCManifest();
    }

    public List<String> getModuleUrls() {
        return mLnkgUserInfo == null ? null : mLnkgUserInfo.getModuleUrls();
    }

    /**
     * Returns the first community whose handle equals cmntyHan, or null when the array is empty or
     * none match. With handles 3, 7, 7 and cmntyHan 7, it returns the element at index 1.
     */
    public ClibLnkgCmntyInfo findCmnty(int cmntyHan) {
        ClibLnkgCmntyInfo cmntyInfo = null;
        if(SysUtils.Arrays.isEmpty(mCmntyInfos)) {
            return null;
        }
        for(ClibLnkgCmntyInfo tmp : mCmntyInfos) {
            if(tmp.getHandle() == cmntyHan) {
                cmntyInfo = tmp;
                break;
            }
        }
        return cmntyInfo;
    }
}
