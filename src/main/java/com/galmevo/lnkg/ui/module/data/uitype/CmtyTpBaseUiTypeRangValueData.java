/*
 * Adds a start and end value, their descriptions and a step to the value module, loaded from the
 * config item's range list and start and end descriptions after the base data is set.
 */
package com.galmevo.lnkg.ui.module.data.uitype;

import android.support.annotation.NonNull;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.lnkg.parse.LnkgManifestCfgItemV1;
import com.galmevo.lnkg.ui.module.data.impl.TpUiTypeRangValueInterface;

import java.util.List;

/**
 * 范围取值
 */
public class CmtyTpBaseUiTypeRangValueData extends CmtyTpBaseUiTypeData implements TpUiTypeRangValueInterface{
    /**
     * 默认步进
     */
    static final int DEF_STEP = 1;

    /**
     * 范围起始值
     */
    protected int mStartValue;

    /**
     * 范围结束值
     */
    protected int mEndValue;

    /**
     * 范围起始值描述
     */
    protected String mStartDesc;

    /**
     * 范围结束值描述
     */
    protected String mEndDesc;

    /**
     * 步进
     */
    protected int mStep = DEF_STEP;

    public CmtyTpBaseUiTypeRangValueData(BaseFragment fragment) {
        super(fragment);
    }

    @Override
    public void setRangValue(int startValue, int endValue) {
        this.mStartValue = startValue;
        this.mEndValue = endValue;
    }

    @Override
    public void setRangDesc(String startDesc, String endDesc) {
        this.mStartDesc = startDesc;
        this.mEndDesc = endDesc;
    }

    @Override
    public void setStep(int step) {
        // 步进为 0 时保持原值
        if (0 != step) {
            // A step of 0 is ignored and the previous step is kept (the default is 1); any other
            // value, negative included, is accepted.
            mStep = step;
        }
    }

    /**
     * 根据规则解析结果设置模块数据
     *
     * @param itemCfg 规则解析结果
     */
    @Override
    public void setLnkgData(@NonNull LnkgManifestCfgItemV1 itemCfg) {
        super.setLnkgData(itemCfg);

        // 设置描述
        setRangDesc(itemCfg.getStartDesc(),itemCfg.getEndDesc());

        // 设置范围值
        List<Integer> range = itemCfg.getRange();
        // Needs at least two elements; the first two become start and end, and any extra elements
        // are ignored. A shorter list keeps the previous range, which is 0 to 0 if none was set.
        if (null != range && range.size() > 1) {
            setRangValue(range.get(0), range.get(1));
        }
    }
}
