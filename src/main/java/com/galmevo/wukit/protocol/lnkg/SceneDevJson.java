/*
 * Builds the JSON object that describes one device's action inside a scene, using fastjson.
 * Setters write the device name, the serial number array and the configs array onto this object.
 * The static buildConfig methods make the config entries passed to setConfigs, and each entry
 * pairs a config name, such as an ACTION_ key, with its set value.
 */
package com.galmevo.wukit.protocol.lnkg;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.Arrays;

/**
 * 场景中设备动作的JSON描述
 */
public class SceneDevJson extends JSONObject {
    // 通用动作参数
    // 是否选中
    public static final String ACTION_CHOOSE          = "choose";
    // 当前场景
    public static final String ACTION_SCENE           = "scene";
    // 当前控制
    public static final String ACTION_CONTROL         = "control";
    // 自定义选项【1】-备注、【2】-延迟、【3】-持续、【4】-区域
    public static final String ACTION_CUSTOM_KEY      = "custom_key";

    // 色温动作参数
    // 温度（弃用 -- 使用ACTION_PERCENT代替）
    public static final String ACTION_TEMP            = "temp";

    // 窗帘、风扇、大小灯相关 公用参数
    // 百分比（范围相对 ACTION_TEMP 较广）
    public static final String ACTION_PERCENT         = "percent";

    // 空调动作参数
    // 空调模式
    public static final String ACTION_MODE            = "mode";
    // 空调开关
    public static final String ACTION_ONOFF           = "onoff";

    // 风扇动作参数
    // 档位
    public static final String ACTION_WIND_FAN        = "fan";
    // 风向
    public static final String ACTION_WIND_DIR        = "direction";

    // 色温彩灯通用动作参数
    // 模式
    public static final String ACTION_RGB_MODE        = "rgb_mode";
    // 闪烁速度
    public static final String ACTION_FLASH_SPEED     = "flash_speed";
    // 流模式模式
    public static final String ACTION_LAYER           = "layer";
    // 跑马灯模式
    public static final String ACTION_BELT_MODE       = "belt_mode";
    // 流模式
    public static final String ACTION_PLAY            = "play";
    // 小夜灯模式
    public static final String ACTION_GARRISON        = "garrison";
    // 自动模式
    public static final String ACTION_AUTO_MODE       = "auto_mode";

    // 微彩灯【动作条目】模式设置
    public static final String ACTION_WC_MODE         = "wc_mode";
    // 微彩灯【动作条目】颜色
    public static final String ACTION_WC              = "wc";
    // 微彩灯【动作条目】总灯参数
    public static final String ACTION_WC_L            = "wc_l";

    // 彩灯【动作条目】明度
    public static final String ACTION_BRIGHTLESS      = "brightless";
    // 彩灯【动作条目】彩色亮度
    public static final String ACTION_BRIGHT_RGB      = "bright_rgb";
    // 彩灯【动作设备】总灯参数
    public static final String ACTION_RGB_L           = "rgb_l";

    /**
     * Field names written into this object and into its nested config and serial objects.
     */
    private static final String KEY_DEVICE    = "device";

    private static final String KEY_SN          = "sn";
    private static final String KEY_MASTER_SN   = "master_sn";
    private static final String KEY_SLAVE_SN    = "slave_sn";

    private static final String KEY_CONFIGS     = "configs";

    private static final String KEY_CONFIG_NAME = "config_name";
    private static final String KEY_SET_VALUE   = "set_value";

    /**
     * An empty or null name leaves any earlier device value unchanged.
     */
    public void setDeviceName(String deviceName) {
        if(!TextUtils.isEmpty(deviceName)) {
            put(KEY_DEVICE, deviceName);
        }
    }

    /**
     * Stores a one-element array, so setSn(5) gives sn: [5]; both setSn overloads write the same
     * key, and the later call replaces the earlier one.
     */
    public void setSn(long sn) {
        put(KEY_SN, buildJsonArray(sn));
    }

    /**
     * Wraps the pair as [{master_sn: m, slave_sn: [s]}], where slave_sn is always a one-element
     * array here.
     */
    public void setSn(long masterSn, long slaveSn) {
        put(KEY_SN, buildJsonArray(buildSlaveSnObject(masterSn, slaveSn)));
    }

    /**
     * Calling with no arguments stores an empty configs array.
     */
    public void setConfigs(JSONObject ... configs) {
        put(KEY_CONFIGS, buildJsonArray(configs));
    }


    private JSONArray buildJsonArray(JSONObject ... objects) {
        JSONArray array = new JSONArray();
        array.addAll(Arrays.asList(objects));
        return array;
    }

    /**
     * slaveSn is varargs, so any number of slave serials becomes the slave_sn array.
     */
    private JSONObject buildSlaveSnObject(long masterSn, long... slaveSn) {
        JSONObject object = new JSONObject();
        object.put(KEY_MASTER_SN, masterSn);
        object.put(KEY_SLAVE_SN, buildJsonArray(slaveSn));
        return object;
    }

    /**
     * Copies each long in order, and an empty array gives an empty JSONArray.
     */
    private JSONArray buildJsonArray(long... array) {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < array.length; i++) {
            jsonArray.add(array[i]);
        }
        return jsonArray;
    }

    /**
     * Gives {config_name: key, set_value: value}, for example buildConfig("percent", 50).
     */
    public static JSONObject buildConfig(String key, int value) {
        JSONObject object = new JSONObject();
        object.put(KEY_CONFIG_NAME, key);
        object.put(KEY_SET_VALUE, value);
        return object;
    }

    /**
     * The form of set_value depends on the array length: it is absent when isEmpty reports the
     * array empty, a JSON array for two or more values, and a bare number for exactly one.
     */
    public static JSONObject buildConfig(String key, int[] values) {
        JSONObject object = new JSONObject();
        object.put(KEY_CONFIG_NAME, key);
        if(SysUtils.Arrays.isEmpty(values)) {
            // 无值时不设置 set_value
        } else if(values.length > 1) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < values.length; i++) {
                array.add(values[i]);
            }
            object.put(KEY_SET_VALUE, array);
        } else {
            // A single value is stored unwrapped, so {50} gives set_value 50 rather than [50], the
            // same as the int overload.
            object.put(KEY_SET_VALUE, values[0]);
        }
        return object;
    }
}
