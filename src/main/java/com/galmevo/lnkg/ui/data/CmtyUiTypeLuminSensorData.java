/*
 * Light-level range item with a two-thumb seek bar. The holder shows rangeMin and rangeMax as
 * labels and runs the slider in step units by dividing values by rangeStep. Dragging multiplies
 * the slider positions back by rangeStep into currentMin and currentMax and passes the bar to the
 * item click listener. onClickItem sends both values through invokeSetValue and asks for a redraw.
 */
package com.galmevo.lnkg.ui.data;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.ui.view.DoubleSlideSeekBar;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 社区联动, 光照双向条的子UI数据类
 */
public class CmtyUiTypeLuminSensorData extends CmtyUiTypeBaseChildData {

    /** 最小值 */
    public int rangeMin;
    /** 最大值 */
    public int rangeMax;
    /** 步进值 */
    public int rangeStep;

    /** 当前设置的最小值 */
    public int currentMin;
    /** 当前设置的最大值 */
    public int currentMax;

    public String unit;

    CmtyUiTypeLuminSensorData(@NonNull BaseFragment fragment) {
        super(fragment);
    }

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_ui_type_child_lumin_sensor;
    }

    @Override
    protected boolean checkDataValid() {
        if (SysUtils.Text.isEmpty(title)) {
            return false;
        }
        if (mFragment == null) {
            return false;
        }
        // A range whose min is not below its max, or a step of zero or less, is rejected. The
        // holder then skips binding, which also keeps its divisions by rangeStep from dividing by
        // zero.
        if (rangeMin >= rangeMax) {
            return false;
        }
        if (rangeStep <= 0) {
            return false;
        }
        return true;
    }

    @Override
    public void onClickItem(View view) {
        // Sends the current pair as two values, minimum first, then refreshes the row.
        invokeSetValue(currentMin, currentMax);
        notifyDataChanged();
    }

    public static class CmtyUiTypeLuminSensorHolder
            extends CmtyUiTypeBaseChildData.BaseUiTypeChildHolder<CmtyUiTypeLuminSensorData>
            implements DoubleSlideSeekBar.onRangeListener {

        private TextView mTxtDesc;
        private TextView mTxtMin;
        private TextView mTxtMax;
        private DoubleSlideSeekBar mDsbProgress;

        public CmtyUiTypeLuminSensorHolder(View itemView) {
            super(itemView);

            mTxtDesc = findViewById(R.id.txt_recv_item_desc);
            mDsbProgress = findViewById(R.id.dsb_recv_item_progress);
            mDsbProgress.setOnRangeListener(this);
            mTxtMin = findViewById(R.id.txt_recv_item_min);
            mTxtMax = findViewById(R.id.txt_recv_item_max);
        }

        @Override
        public void onBindView(CmtyUiTypeLuminSensorData data, int position) {
            super.onBindView(data, position);

            if (!data.checkDataValid()) {
                return;
            }

            mTxtMin.setText(String.valueOf(data.rangeMin));
            mTxtMax.setText(String.valueOf(data.rangeMax));
            mDsbProgress.setSlideMaxValue(data.rangeMax / data.rangeStep);
            mDsbProgress.setSlideMinValue(data.rangeMin / data.rangeStep);
            // Current values are rounded to the nearest step: with rangeStep 10, currentMax 505
            // becomes slider 51. The bounds use integer division, so rangeMax 1005 gives 100.
            mDsbProgress.setCurrentMaxValue(Math.round(data.currentMax * 1f / data.rangeStep));
            mDsbProgress.setCurrentMinValue(Math.round(data.currentMin * 1f / data.rangeStep));
            mTxtDesc.setText(ThemeManager.getString(R.string.lnkg_lumin_range_desc_format,
                    data.currentMin, data.currentMax, data.unit));

            if (data.checked == 2) {
                // checked 为 2 时可拖动
                mDsbProgress.setEnabled(true);
            } else {
                // 其他状态禁用
                mDsbProgress.setEnabled(false);
            }
            mDsbProgress.setNeedDrawCallback(false);
        }

        @Override
        public void onRange(float min, float max) {
            CmtyUiTypeLuminSensorData data = getBindData();
            // Drags are ignored when nothing is bound or no listener is set, so currentMin and
            // currentMax change only when the move can be reported.
            if (data == null || data.mItemClickListener == null) {
                return;
            }

            // Slider positions map back to real values: positions 5 and 51 with step 10 give 50
            // and 510. The stored values are therefore always whole multiples of rangeStep.
            data.currentMin = Math.round(min) * data.rangeStep;
            data.currentMax = Math.round(max) * data.rangeStep;
            data.mItemClickListener.onItemClick(mDsbProgress, data);
        }
    }

}
