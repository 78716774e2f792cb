/*
 * Holds one cell of a device mutex matrix: cell [i][j] decides whether config index i excludes
 * config index j. The cell is parsed from either an integer flag or an object carrying set_value.
 * checkMutex combines the flag, whether the other item is chosen, and its array value.
 */
package com.galmevo.lnkg.parse;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/** 联动管理器互斥预配置 */
public class LnkgManifestMutexItem {
    private static final String KEY_SET_VALUE = "set_value";
    private static final int INVALID_ABS_MUTEX = -1;
    private static final int ABS_MUTEX_NO = 0; // 不强制互斥
    private static final int ABS_MUTEX_YES = 1; // 强制互斥
    public enum ExcludeType{
        // 没有互斥
        NONE,
        // 绝对互斥
        ABSOLUTE,
        // 有条件互斥
        CONDITIONAL
    }
    private ArrayList<Integer> mSetValue; // 条件互斥的配置值组
    private int mAbsMutex = INVALID_ABS_MUTEX; // 是否强制互斥，-1表示无数据，0表示不强制互斥，1表示强制互斥
    private int mOuterIndex;
    private int mInnerIndex; // 互斥矩阵是一个二维数组 所以额外包含矩阵下标

    LnkgManifestMutexItem(int outerIndex, int innerIndex) {
        mOuterIndex = outerIndex;
        mInnerIndex = innerIndex;
    }

    @JSONField(serialize = false)
    ExcludeType checkMutex(LnkgManifestCfgItemV2 other, LnkgManifestCfgItemV2 selected) {
        // The cell reports NONE unless it is asked about exactly its own row and column items.
        if (mOuterIndex != other.getIndex() || mInnerIndex != selected.getIndex()) {
            // 索引无效 不需要互斥
            return ExcludeType.NONE;
        }
        // Both -1 (no data) and 1 continue, while 0 never excludes.
        if (mAbsMutex != ABS_MUTEX_NO) {
            // A forced cell excludes only while the other item is chosen.
            if (mAbsMutex == ABS_MUTEX_YES && other.isChoosen()) {
                return ExcludeType.ABSOLUTE;
            }
            if (!SysUtils.Arrays.isEmpty(mSetValue)) {
                List<Integer> value = other.getArrValue();
                // With set_value present, the result is CONDITIONAL if the other item is unchosen,
                // or if it is chosen and compareObjectList matches its value against set_value.
                if (!other.isChoosen() || SysUtils.Arrays.compareObjectList(value, mSetValue)) {
                    return ExcludeType.CONDITIONAL;
                }
            }
        }
        return ExcludeType.NONE;
    }

    @JSONField(serialize = false)
    void parseJsonObject(Object data) {
        if (data instanceof Integer) {
            // 强制互斥无数值
            mAbsMutex = (int) data;
        } else if (data instanceof JSONObject) {
            // 条件互斥与配置值组
            mSetValue = new ArrayList<>();
            JSONObject jsonObject = (JSONObject) data;
            Object value = jsonObject.get(KEY_SET_VALUE);
            // An object without set_value disables the cell. With set_value, the flag stays -1 so
            // checkMutex reaches the value test.
            if (value == null) {
                mAbsMutex = ABS_MUTEX_NO;
            } else if (value instanceof Integer) {
                mSetValue.add((int) value);
            } else if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                for (int i = 0; i < array.size(); i++) {
                    mSetValue.add(array.getIntValue(i));
                }
            }
        }
    }
}
