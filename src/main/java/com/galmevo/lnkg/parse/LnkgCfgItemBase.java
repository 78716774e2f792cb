/*
 * Holds one configuration item bound to fastjson through the config_name and set_value keys, where
 * set_value may be a single integer or an integer array. Values live as a list in mValues;
 * getValue turns them back into one Integer, a list or null for writing, while the typed accessors
 * read and replace them without touching JSON. A shared JsonChecker reports objects carrying keys
 * other than those two.
 */
package com.galmevo.lnkg.parse;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class LnkgCfgItemBase implements Serializable {
    public static final int INDEX_ZERO = 0;
    public static final int INDEX_ONE = 1;
    public static final int MIN_VALUE_SIZE = 2; // 属性个数,不包含其他一级对象

    public static final String KEY_CONFIG_NAME = "config_name";
    public static final String KEY_SET_VALUE = "set_value";

    private String mName;
    private ArrayList<Integer> mValues;
    /**
     * Stays -1 until setIndex assigns a position.
     */
    private int mIndex = -1;

    private static JsonChecker sJsonChecker = new JsonChecker();

    static JsonCompatibleChecker.Result check(JSONObject jsonObj, Set<String> extKeys) {
        return sJsonChecker.check(jsonObj, extKeys);
    }

    @JSONField(serialize = false)
    void setIndex(int index) {
        this.mIndex = index;
    }

    @JSONField(serialize = false)
    public int getIndex() {
        return mIndex;
    }

    @JSONField(name = KEY_CONFIG_NAME)
    public void setName(String name) {
        this.mName = name;
    }

    @JSONField(name = KEY_CONFIG_NAME)
    public String getName() {
        return mName;
    }

    @JSONField(name = KEY_SET_VALUE)
    public void setValue(Object obj) {
        // Replaces any earlier values; input that is neither an Integer nor a JSONArray leaves an
        // empty list, so [3, 4] stores 3 and 4 while a string stores nothing.
        mValues = new ArrayList<>();
        if (obj instanceof Integer) {
            // 单个int值
            mValues.add((Integer)obj);

        } else if (obj instanceof JSONArray) {
            // 多个int值
            JSONArray data = (JSONArray)obj;
            for (int i = 0; i < data.size(); ++i) {
                mValues.add(data.getIntValue(i));
            }
        }
    }

    @JSONField(serialize = false)
    public void setIntValue(Integer value) {
        if (mValues == null) {
            mValues = new ArrayList<>();
        }
        mValues.clear();
        mValues.add(value);
    }

    @JSONField(serialize = false)
    public void setArrValue(List<Integer> value) {
        if (mValues == null) {
            mValues = new ArrayList<>();
        }
        mValues.clear();
        mValues.addAll(value);
    }

    @JSONField(name = KEY_SET_VALUE)
    public Object getValue() {
        if (mValues != null) {
            // A single value is written back as a bare integer and two or more as an array, so 5
            // round-trips as 5 and [5] also comes back as 5; an empty or unset list gives null.
            if (mValues.size() == 1) {
                return mValues.get(0);
            } else if (mValues.size() > 0) {
                return mValues;
            }
        }
        return null;
    }

    @JSONField(serialize = false)
    public int getIntValue() {
        if (mValues != null && mValues.size() > 0) {
            return mValues.get(0);
        }
        // Returns 0 when no value is set, which a caller cannot tell apart from a stored 0.
        return 0;
    }

    @JSONField(serialize = false)
    public List<Integer> getArrValue() {
        // Builds a fresh list, so changes made by the caller do not reach mValues.
        List<Integer> arr = new ArrayList<>();
        if (!SysUtils.Arrays.isEmpty(mValues)) {
            arr.addAll(mValues);
        }
        return arr;
    }

    @JSONField(serialize = false)
    void replaceSetValue(LnkgCfgItemBase item) {
        if (mValues == null) {
            mValues = new ArrayList<>();
        }
        mValues.clear();
        mValues.addAll(item.mValues);
    }

    private static class JsonChecker extends JsonCompatibleChecker {
        JsonChecker() {
            Collections.addAll(mKeys,
                    KEY_CONFIG_NAME,
                    KEY_SET_VALUE
            );
        }
    }
}
