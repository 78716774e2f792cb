/*
 * Reads and writes one name inside a dictionary value that holds a JSON object, through one shared
 * instance. Each name sits under its id, written as a decimal string key, and a separate
 * valid_number key holds a count. getValue and setValue cast their args without checking them, so
 * the matching check method has to pass first.
 */
package com.galmevo.community.dict.impl;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galmevo.wukit.protocol.dict.DictValueParser;

/**
 * 名称字典解析器: 一个设备字典值是 JSON 对象, 以 id 为键保存名称(如门锁用户名、面板按键名),
 * 另以 "valid_number" 保存有效域数量. 取值参数 (id), 设值参数 (有效域数量, id, 名称).
 */
public class NameDictParser implements DictValueParser {
    private static final String KEY_VALID_NUM = "valid_number";

    private static final NameDictParser sInstance = new NameDictParser();

    public static NameDictParser getInstance() {
        return sInstance;
    }

    private NameDictParser() {
    }

    @Override
    public boolean checkGetValueParams(String orgValue, Object... args) {
        // Reading needs a non-empty stored value and exactly one Integer id.
        return !TextUtils.isEmpty(orgValue) && args != null && args.length == 1
                && args[0] instanceof Integer;
    }

    @Override
    public String getValue(String orgValue, Object... args) {
        JSONObject json = parse(orgValue);
        if (json == null) {
            return "";
        }
        // The id is turned into its string key, so id 5 reads key "5". A missing key or an
        // unparsable value gives an empty string, never null.
        String name = json.getString(String.valueOf(args[0]));
        return name == null ? "" : name;
    }

    @Override
    public boolean checkSetValueParams(String orgValue, Object... args) {
        // Writing allows an empty stored value but needs exactly three args: an Integer count, an
        // Integer id and a String name.
        return args != null && args.length == 3 && args[0] instanceof Integer
                && args[1] instanceof Integer && args[2] instanceof String;
    }

    @Override
    public String setValue(String orgValue, Object... args) {
        JSONObject json = parse(orgValue);
        if (json == null) {
            // A broken stored value is replaced rather than kept.
            json = new JSONObject();
        }
        int validNum = (Integer) args[0];
        // A count of zero or less leaves any stored valid_number as it was.
        if (validNum > 0) {
            json.put(KEY_VALID_NUM, validNum);
        }
        // For example, a stored value of {"3":"a"} with args (4, 5, "Bob") returns an object with
        // keys 3, valid_number (set to 4) and 5 (set to "Bob").
        json.put(String.valueOf(args[1]), args[2]);
        return json.toJSONString();
    }

    private static JSONObject parse(String value) {
        // Empty input counts as an empty object, so a first name can be set on a blank value. Only
        // a failed parse returns null.
        if (TextUtils.isEmpty(value)) {
            return new JSONObject();
        }
        try {
            return JSON.parseObject(value);
        } catch (Exception e) {
            return null;
        }
    }
}
