/*
 * Binds a temperature picker row. It builds the wheel labels from min, max, step, digit count and
 * unit, and caches them under a key made of those values, so rebinding with the same range only
 * moves the wheel. Wheel moves are turned back into temperatures and passed to the item's
 * callback: with end=false while scrolling and end=true when a scroll finishes.
 */
package com.galmevo.commonaircon.ui.holder;

import android.view.View;

import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.commonaircon.R;
import com.galmevo.view.custom.CustomWheelView;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

public class CmacCtrlTempHolderData extends BaseHolderData {
    /**
     * With the default range of 16 to 30 in steps of 1, (30-16)/1 = 14 gives 15 wheel entries.
     */
    public float mMinTemp = 16;
    public float mMaxTemp = 30;
    public float mStepTemp = 1;
    public float mTemp;
    /**
     * Decimal digits used when formatting each label.
     */
    public int mDigitTemp = 0;
    public String mTempUnit;
    public WheelTempSelectCallBack mTempCallBack;
    public boolean mEnable;

    @Override
    public int getLayoutId() {
        return R.layout.cmac_list_ctrl_temp_item;
    }

    public interface WheelTempSelectCallBack {
        void onTempValueChaged(float value, boolean end);
    }

    public static class CmacCtrlTempHolder extends BaseHolder<CmacCtrlTempHolderData> {
        private CustomWheelView mWheelView;

        private int mWheelUnabledColor = 0xFF808080;
        private int mGridItemUnabledColor = 0xFFE5E5E5;

        /**
         * Labels from the last rebuild; mDispKey is the range string they came from, and
         * mMinIdx/mMaxIdx bound the indexes accepted by setValue.
         */
        private String[] mDispItems = null;
        private String mDispKey;
        private int mMinIdx;
        private int mMaxIdx;

        public CmacCtrlTempHolder(View view) {
            super(view);
            mWheelView = findViewById(R.id.cmac_cwv_temp_wheel);
            // 将常规文字大小设置为最大
            mWheelView.setNormalTextSize(Integer.MAX_VALUE);
            mWheelView.setDefaultSoundEnable(true, 11);
            mWheelView.setWrapSelectorWheel(false);
            mWheelView.setUnableTextColor(mWheelUnabledColor);
            mWheelView.setNormalLineColor(mMainColor);
            mWheelView.setNormalTextColor(mMainColor);
        }

        @Override
        public void onBindView(final CmacCtrlTempHolderData data, int position) {
            super.onBindView(data, position);
            // 全局显示数组 与 设置的最小最大温度不符合则需要重新生成一个新的展示
            String dispKey = data.mMinTemp + "," + data.mMaxTemp + "," + data.mStepTemp + "," + data.mDigitTemp + "," + data.mTempUnit;
            if (mDispItems == null || !dispKey.equals(mDispKey)) {
                mDispKey = dispKey;
                // 下标范围
                mMinIdx = 0;
                // The cast truncates: 16 to 30 in steps of 0.5 gives 28 (29 labels), but steps of
                // 3 give 14/3 = 4.67 → 4, so the labels run 16 to 28 and 30 is not reachable.
                mMaxIdx = (int) ((data.mMaxTemp - data.mMinTemp) / data.mStepTemp);
                // 重新生成展示数组
                mDispItems = new String[mMaxIdx + 1];
                // 没有单位时按摄氏温度显示
                if (!SysUtils.Text.isEmpty(data.mTempUnit)) {
                    for (int i = 0; i < mDispItems.length; ++i) {
                        // 温度应该是升序的，先不考虑降序的处理
                        mDispItems[i] = SysUtils.Format.formatBigDecimal(data.mMinTemp + i * data.mStepTemp, data.mDigitTemp) + data.mTempUnit;
                    }
                } else {
                    for (int i = 0; i < mDispItems.length; ++i) {
                        mDispItems[i] = UiUtils.TempHum.getCentTempDesc(data.mMinTemp + i * data.mStepTemp, data.mDigitTemp);
                    }
                }
                mWheelView.setMaxValue(mDispItems.length - 1);
                mWheelView.setDisplayedValues(mDispItems);
                // Listeners are attached only when the key changes. They keep this bind's mMinTemp
                // and mStepTemp, which equal those of any later data with the same key, while the
                // callback is fetched fresh through getBindData.
                mWheelView.setOnValueChangeFinishListener(new CustomWheelView.OnValueChangeFinishListener() {

                    @Override
                    public void onValueChange(CustomWheelView wmv, int new_val) {
                        // Index back to temperature; e.g. index 4 with min 16 and step 1 gives 20.
                        float retData = data.mMinTemp + new_val * data.mStepTemp;
                        callBack(retData, true);
                    }
                });
                mWheelView.setOnValueChangedListener(new CustomWheelView.OnValueChangeListener() {
                    @Override
                    public void onValueChange(CustomWheelView wmv, int oldVal, int newVal) {
                        float retData = data.mMinTemp + newVal * data.mStepTemp;
                        callBack(retData, false);
                    }
                });
            }
            // 设置当前值
            int index = (int) ((data.mTemp - data.mMinTemp) / data.mStepTemp);
            // An out-of-range temperature leaves the wheel on its previous position.
            if (checkWheelValue(index)) {
                mWheelView.setValue(index);
            }
            mWheelView.setEnabled(data.mEnable);
        }

        /**
         * 下标检测
         */
        private boolean checkWheelValue(int index) {
            if (index < mMinIdx || index > mMaxIdx) {
                return false;
            }
            return true;
        }

        /**
         * flag is passed through as the callback's end argument. Nothing is reported if no data is
         * bound or the item has no callback.
         */
        private void callBack(float value, boolean flag) {
            CmacCtrlTempHolderData data = getBindData();
            if (null != data && null != data.mTempCallBack) {
                data.mTempCallBack.onTempValueChaged(value, flag);
            }
        }
    }
}
