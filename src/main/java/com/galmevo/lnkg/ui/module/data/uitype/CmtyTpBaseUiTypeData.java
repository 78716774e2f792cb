/*
 * Holds one user-value module's title and int array value and keeps the value in step with a
 * parsed rule config item. setLnkgData reads the values and title from the config and attaches it,
 * and from then on each setValue call writes the array back through putValueToLnkgData. Secondary
 * pages are opened with getRequestCode, which is the subclass index plus an offset. When a page
 * returns, isThisRequest matches the code, and onResult copies the int array extra stored under
 * RESULT_DATA_KEY into the value and refreshes the item.
 */
package com.galmevo.lnkg.ui.module.data.uitype;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.lnkg.parse.LnkgManifestCfgItemV1;
import com.galmevo.lnkg.ui.module.data.impl.TpUiTypeValueInterface;
import com.galmevo.view.recyview.BaseExpandableAdapter;
import com.galmevo.view.recyview.BaseGroupHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户值模块数据基类
 *
 */
public class CmtyTpBaseUiTypeData extends BaseGroupHolderData implements TpUiTypeValueInterface {
    /**
     * 时间段activity请求CODE
     */
    public static final int REQUEST_CODE_TIME_PERIOD = 1;

    /**
     * 不重复 时间段activity请求CODE
     */
    public static final int REQUEST_CODE_TIME_PERIOD_NOREP = 2;

    /**
     * 灯光颜色设置CODE
     */
    public static final int REQUEST_CODE_COLOR_LIGHT = 3;

    /**
     * 电路相关界面请求CODE
     */
    public static final int REQUEST_CODE_DHX = 4;

    /**
     * 扩展编码偏移量
     */
    private int mRequestCodeOffset;

    /**
     * 用户值模块标题
     */
    protected String mTitle;

    /**
     * 用户值模块值
     */
    private int[] mValue;

    /**
     * 扩展 { 扩展数据源
     */
    protected BaseExpandableAdapter mAdapter;

    /**
     * 二级页面请求结果键值
     */
    public static final String RESULT_DATA_KEY = "tp.item.result.key";

    /**
     * 当前用户值模块对应的声明文件数据接口
     */
    private LnkgManifestCfgItemV1 mCfgV1;

    /**
     * Fragment
     */
    protected BaseFragment mBsFragment;
    /**
     * 扩展 } 扩展数据源
     */

    {
        // Instance initializer, run before the constructor body: the base module is not
        // expandable. Subclasses such as the select module turn expansion back on in their own
        // constructors.
        setSupportExpand(false);
    }

    /**
     * The fragment is kept so subclasses can open secondary pages from it and receive results.
     */
    public CmtyTpBaseUiTypeData(BaseFragment fragment) {
        this.mBsFragment = fragment;
    }

    /**
     * 设置扩展数据源
     *
     * @param adapter 扩展数据源
     */
    public void setAdapter(BaseExpandableAdapter adapter) {
        this.mAdapter = adapter;
    }

    /**
     * 设置请求CODE偏移量, 所有子类的请求CODE不能相同
     * @param requestCodeOffset 请求code偏移量
     */
    public final void setRequestCodeOffset(int requestCodeOffset) {
        // Lets several instances of the same subclass use distinct codes. For example, DHX index 4
        // with offset 10 gives request code 14.
        this.mRequestCodeOffset = requestCodeOffset;
    }

    /**
     * 获取请求CODE
     */
    public final int getRequestCode() {
        // With the base index 0, the code is just the offset.
        return getRequestCodeIdx() + mRequestCodeOffset;
    }

    @Override
    public void setTitle(String title) {
        // A null title is stored as an empty string, so readers never see null.
        this.mTitle = (title != null) ? title : "";
    }

    @Override
    public void setValue(int... value) {
        // The array itself is stored, not a copy, so later setValueByIdx writes change the array
        // the caller passed in.
        this.mValue = value;
        // This does nothing until setLnkgData has attached a config.
        putValueToLnkgData();
    }

    /**
     * 根据脚标值设置值
     * @param idx 脚标位置
     * @param value 值
     */
    public void setValueByIdx(int idx, int value) {
        // An index past the end, or a missing value, is ignored silently.
        if (null == this.mValue || this.mValue.length <= idx) {
            return;
        }

        this.mValue[idx] = value;
        // Calls setValue again so the changed element is written back to the config.
        setValue(this.mValue);
    }

    /**
     * 根据规则解析结果设置模块数据
     *
     * @param cfg 规则解析结果
     */
    public void setLnkgData(@NonNull LnkgManifestCfgItemV1 cfg) {
        // Null when the config has no array values; the current value is then kept.
        int[] values = getValueFromCfg(cfg);
        if (values != null) {
            setValue(values);
        }
        setTitle(cfg.getTitle());
        // The config is attached only after setValue, so the values just read from it are not
        // written back during this call. Later setValue calls do write back.
        this.mCfgV1 = cfg;
    }

    /**
     * 回填值到规则中
     */
    private void putValueToLnkgData() {
        if (null == this.mCfgV1 || null == this.mValue) {
            return;
        }
        setValueToCfg(this.mCfgV1, mValue);
    }

    /**
     * 获取规则中值
     *
     * @param cfg 规则解析结果
     */
    protected int[] getValueFromCfg(@NonNull LnkgManifestCfgItemV1 cfg) {
        // A null or empty list gives null, which setLnkgData treats as "keep the current value".
        List<Integer> values = cfg.getArrValue();
        if (null == values || values.size() <= 0) {
            return null;
        }

        return SysUtils.Arrays.toArray(values, int[].class);
    }

    /**
     * 将值存入规则解析结果
     *
     * @param cfg 规则解析结果
     */
    protected void setValueToCfg(@NonNull LnkgManifestCfgItemV1 cfg, @NonNull int[] values) {
        // Boxes each int into a new list, which replaces the config's array value as a whole.
        List<Integer> intValues = new ArrayList<>(values.length);
        for (int v : values) {
            intValues.add(v);
        }
        cfg.setArrValue(intValues);
    }

    @Override
    public @NonNull int[] getValue() {
        // Never returns an empty array. With no value it returns a fresh {0}, so callers can
        // always read index 0, but writing into that array does not change the module.
        if (this.mValue != null && this.mValue.length > 0) {
            return this.mValue;
        } else {
            return new int[]{0};
        }
    }

    public int getValueById(int id) {
        // An unset value or an index past the end reads as 0.
        if (this.mValue == null || id >= this.mValue.length) {
            return 0;
        }
        return mValue[id];
    }

    /**
     * 是否为当前请求
     *
     * @param requestCode 请求码
     *
     * @return true 当前请求许码
     */
    public final boolean isThisRequest(int requestCode) {
        if (requestCode != getRequestCode()) {
            return false;
        }
        return true;
    }

    /**
     * 二级页面返回结果
     *
     * @param data   处理结果数据
     */
    public void onResult(Intent data) {
        // A missing intent or missing extra leaves the value unchanged.
        if (data == null) {
            return;
        }
        int[] result = data.getIntArrayExtra(RESULT_DATA_KEY);
        if (result == null) {
            return;
        }
        // setValue writes the result to the config, then notifyDataChanged refreshes the displayed
        // item.
        setValue(result);
        notifyDataChanged();
    }

    /**
     * 子类实现请求序号, 用于提供请求码, 所有请求码不能相同
     *
     * @return 请求序号
     */
    public int getRequestCodeIdx() {
        // Default index 0; subclasses return their REQUEST_CODE_* constant.
        return 0;
    }
}
