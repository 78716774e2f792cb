/*
 * Holds a community's rule array with its modification time and a cache flag. clone copies the
 * array and clones each rule, so the copy's rules are separate objects. The package-private
 * getters feed ClibLnkgCmntyInfo, and getRules returns null when there is no array.
 */
package com.galmevo.lnkg.data;

import com.galmevo.wukit.tools.system.SysUtils;

import java.util.List;

/**
 * <p> 社区联动规则数据 </p>
 */
public class ClibLnkgRuleInfo implements Cloneable {

    public int mModifyTime;
    public boolean mIsCache;

    public ClibLnkgRule[] mRules;

    public static String[] memberSequence() {
        return new String[]{
                "mModifyTime",
                "mIsCache",
                "mRules"};
    }

    @Override
    public ClibLnkgRuleInfo clone() throws CloneNotSupportedException {
        ClibLnkgRuleInfo ruleInfo = (ClibLnkgRuleInfo) super.clone();
        if(mRules != null) {
            ruleInfo.mRules = mRules.clone();
            for(int i = 0; i < mRules.length; i++) {
                ruleInfo.mRules[i] = mRules[i].clone();
            }
        }
        return ruleInfo;
    }

    int getTimestamp() {
        return mModifyTime;
    }

    List<ClibLnkgRule> getRules() {
        return mRules == null ? null : SysUtils.Arrays.asList(mRules);
    }

    boolean isCache() {
        return mIsCache;
    }
}
