/*
 * Holds a user's id, the template and custom manifests, and the template module data. clone
 * replaces each non-null sub-object with its own clone, so the copy shares none of them with the
 * original. The getters read through the sub-objects and turn a missing one into 0 for timestamps
 * or null for URLs, so callers can compare timestamps without null checks. For example, with no
 * custom manifest getCManifestTimestamp returns 0.
 */
package com.galmevo.lnkg.data;

import java.util.List;

/**
 * <p> 联动用户信息 </p>
 */
public class ClibLnkgUserInfo implements Cloneable {

    public int mUserId;    // 用户id

    public ClibLnkgManifest mTemplateManifest;
    public ClibLnkgManifest mCustomManifest;
    public ClibLnkgTemplate mTemplate;

    public static String[] memberSequence() {
        return new String[]{
                "mUserId",
                "mTemplateManifest",
                "mCustomManifest",
                "mTemplate"};
    }

    @Override
    public ClibLnkgUserInfo clone() throws CloneNotSupportedException {
        ClibLnkgUserInfo userInfo = (ClibLnkgUserInfo) super.clone();
        userInfo.mTemplateManifest = mTemplateManifest == null ? null : mTemplateManifest.clone();
        userInfo.mCustomManifest = mCustomManifest == null ? null : mCustomManifest.clone();
        userInfo.mTemplate = mTemplate == null ? null : mTemplate.clone();
        return userInfo;
    }

    public int getUserId() {
        return mUserId;
    }

    public int getTManifestTimestamp() {
        return mTemplateManifest == null ? 0 : mTemplateManifest.getTimestamp();
    }

    public int getCManifestTimestamp() {
        return mCustomManifest == null ? 0 : mCustomManifest.getTimestamp();
    }

    public int getModuleTimestamp() {
        return mTemplate == null ? 0 : mTemplate.getTimestamp();
    }

    public String getTManifest() {
        return mTemplateManifest == null ? null : mTemplateManifest.getUrl();
    }

    public String getCManifest() {
        return mCustomManifest == null ? null : mCustomManifest.getUrl();
    }

    public List<String> getModuleUrls() {
        return mTemplate == null ? null : mTemplate.getUrls();
    }
}
