/*
 * Holds one scene rule for a widget slot: its rule id, name, zero-based slot position, creation
 * time, and whether it is a real rule or an empty placeholder. The three constructors build a
 * parsed rule, an invalid filler for a given slot, and a copy of another item placed at a new
 * slot.
 */
package com.galmevo.lnkg.ui.widget.data;

public class WidgetData {

    public int mRuleId;

    public String mRuleName;

    public int mIndex;
    /**
     * 创建时间
     */
    public int mTimeStamp;
    /**
     * 该场景规则是否可用
     */
    public boolean isValid;

    public WidgetData(int id, String name, int index, int timestamp) {
        mRuleId = id;

        mRuleName = name;

        mIndex = index;

        mTimeStamp = timestamp;

        isValid = true;
    }

    public WidgetData(int index) {
        mRuleId = -1;

        mRuleName = "";

        mIndex = index;

        mTimeStamp = 0;

        isValid = false;
    }

    public WidgetData(WidgetData data, int index) {
        mRuleId = data.mRuleId;

        mRuleName = data.mRuleName;

        mIndex = index;

        mTimeStamp = data.mTimeStamp;

        isValid = data.isValid;
    }

    @Override
    public String toString() {
        // The output leaves out mIndex and mTimeStamp and ends with a trailing comma.
        return "{" +
                "mRuleId:\"" + mRuleId + '\"' +
                ",mRuleName:\"" + mRuleName + '\"' +
                ",isValid:\"" + isValid + '\"' +
                "},";
    }
}
