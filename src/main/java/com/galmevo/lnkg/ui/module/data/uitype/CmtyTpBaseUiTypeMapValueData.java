/*
 * Adds a mapping between raw values and display descriptions to the value module. The mapping is
 * held as two parallel arrays of equal length, loaded from the config item's range values and
 * range descriptions. Lookups go from raw value to index and then to description, and
 * getCurrentMapDesc applies this to every element of the current value.
 */
package com.galmevo.lnkg.ui.module.data.uitype;

import android.support.annotation.NonNull;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.lnkg.parse.LnkgManifestCfgItemV1;
import com.galmevo.lnkg.ui.module.data.impl.TpUiTypeMapValueInterface;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 用户值界面 - 映射值
 */
public class CmtyTpBaseUiTypeMapValueData extends CmtyTpBaseUiTypeData implements TpUiTypeMapValueInterface{

    /**
     * 取值映射中数据，需要与{@link #mMapDesc}相互对应
     */
    protected int[] mMapValues;

    /**
     * 描述映射值
     */
    protected String[] mMapDesc;

    public CmtyTpBaseUiTypeMapValueData(BaseFragment fragment) {
        super(fragment);
    }

    @Override
    public void setMapValues(int[] mapValues, String[] mapDesc) {
        // 参数错误
        if (null == mapValues || null == mapDesc || mapValues.length != mapDesc.length) {
            // Null or mismatched arrays are rejected and the previous mapping is kept. For
            // example, three values with two descriptions leaves both fields unchanged.
            return;
        }

        this. mMapValues = mapValues;
        this. mMapDesc = mapDesc;
    }

    /**
     * 接收来自脚本的映射描述
     *
     * @param itemCfg 脚本字段
     */
    @Override
    public void setLnkgData(@NonNull LnkgManifestCfgItemV1 itemCfg) {
        // The value and title are set first, then the mapping is replaced from the same config
        // item.
        super.setLnkgData(itemCfg);

        // 设置映射值
        String[] desc = SysUtils.Arrays.toArray(itemCfg.getRangeDesc());
        int[] mapValues = SysUtils.Arrays.toArray(itemCfg.getRangeValue(),int[].class);
        setMapValues(mapValues, desc);
    }

    /**
     * 获取当前远端设备的值对应的描述
     *
     * @return 映射类取值描述
     */
    protected String[] getCurrentMapDesc() {
        int[] values = getValue();
        String[] desc = new String[values.length];
        for (int i=0; i<values.length; i++) {
            // Each current value is mapped on its own; a value with no match gets the first
            // description.
            desc[i] = getMapDescByValue(values[i]);
        }

        return desc;
    }

    /**
     * 根据数组下表获取对应的映射值
     *
     * @param idx 数组下表
     *
     * @return 对应的映射值
     */
    protected int getMapValueByIdx(int idx) {
        // 无映射类型
        if (idx < 0 || null == this. mMapValues || idx >= this. mMapValues.length) {
            // Out-of-range indexes and a missing mapping read as 0.
            return 0;
        }

        return this. mMapValues[idx];
    }

    /**
     * 根据原值获取 Map 值的下表索引
     *
     * @param value 原值
     *
     * @return Map 值的下表
     */
    protected int getMapIdxByValue(int value) {
        // 无映射类型
        if (null == this. mMapValues) {
            return 0;
        }

        // Linear scan that returns the first match, so a duplicate raw value always resolves to
        // its first index.
        for (int idx=0; idx<this. mMapValues.length; idx++) {
            if (value == this. mMapValues[idx]) {
                return idx;
            }
        }

        // An unmatched value falls back to index 0. For example, with values {0,5,10}, the value 7
        // gives index 0 and so the first description.
        return 0;
    }

    /**
     * 根据原值获取映射描述
     *
     * @param value 原值
     *
     * @return 对应的描述
     */
    protected String getMapDescByValue(int value) {
        // 根据原值获取下表
        int idx = getMapIdxByValue(value);

        // Guards against a missing description array, or a fallback index 0 when that array is
        // empty.
        if (null == this. mMapDesc || idx >= this. mMapDesc.length) {
            return "";
        }

        return this. mMapDesc[idx];
    }

    /**
     * 根据下表值获取描述
     *
     * @param idx 下表
     *
     * @return 下表对应的描述
     */
    protected String getMapDescByIdx(int idx) {
        if (null == this. mMapDesc || idx >= this. mMapDesc.length) {
            return "";
        }

        return this. mMapDesc[idx];
    }
}
