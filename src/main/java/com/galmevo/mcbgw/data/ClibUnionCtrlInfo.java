/*
 * Holds the linkage-control limits, namely the maximum number of rules and of devices per rule,
 * together with the rule list. clone copies that list deeply through ClibUnionCtrlRule.clone.
 */
package com.galmevo.mcbgw.data;

public class ClibUnionCtrlInfo implements Cloneable {

    public short mMaxRuleCount;			// 最多支持创建的规则个数
    public short mMaxDevPerRule;			// 单条规则最多包含的设备数目
    public ClibUnionCtrlRule[] mRules;     // 规则列表

    /**
     * Names the three fields in declaration order.
     */
    public static String[] memberSequence() {
        return new String[] {
                "mMaxRuleCount",
                "mMaxDevPerRule",
                "mRules"
        };
    }

    public short getMaxRuleCount() {
        return mMaxRuleCount;
    }

    public short getMaxDevPerRule() {
        return mMaxDevPerRule;
    }

    public ClibUnionCtrlRule[] getRules() {
        return mRules;
    }

    @Override
    protected ClibUnionCtrlInfo clone() throws CloneNotSupportedException {
        ClibUnionCtrlInfo ret = (ClibUnionCtrlInfo)super.clone();
        if (mRules != null) {
            // The array is cloned and then each rule, so the copy's rules and their device arrays
            // are separate objects; every element must be non-null.
            ret.mRules = mRules.clone();
            for (int i=0; i<mRules.length; ++i) {
                ret.mRules[i] = mRules[i].clone();
            }
        }
        return ret;
    }
}
