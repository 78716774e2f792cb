/*
 * Seek bar row for a range value. The data maps between values and bar positions: progress counts
 * whole steps from the range start, the maximum is the number of steps in the range, and
 * progressToValue maps back. The holder redraws the bar on each bind and shows the pending value
 * with its unit while the user drags. The value is stored only when the drag ends.
 */
package com.galmevo.lnkg.ui.module.data.uitype;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.parse.LnkgManifestCfgItemV1;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 用户值界面 - 拖动条: 在范围内按步进拖动取值, 两端显示起止描述
 */
public class CmtyTpUiTypeSeekBarData extends CmtyTpBaseUiTypeRangValueData {
    /**
     * Unit appended to the shown number. It is empty until setLnkgData runs, and never null
     * afterwards.
     */
    private String mUnit = "";

    public CmtyTpUiTypeSeekBarData(BaseFragment fragment) {
        super(fragment);
    }

    @Override
    public void setLnkgData(@NonNull LnkgManifestCfgItemV1 itemCfg) {
        super.setLnkgData(itemCfg);
        // The step and unit come from the same config item, after the base range setup.
        setStep(itemCfg.getStep());
        mUnit = SysUtils.Text.stringNotNull(itemCfg.getUnit());
    }

    /** 拖动条的格数: (end - start) / step */
    int getMaxProgress() {
        // Integer division drops a partial last step. For example, start 0, end 10 and step 3 give
        // 3. A reversed range gives 0.
        return Math.max(0, (mEndValue - mStartValue) / mStep);
    }

    int getProgress() {
        // The value becomes a step count and is clamped to the bar. For example, start 10, step 5
        // and value 27 give 3, and value 5 gives -1, clamped to 0.
        int progress = (getValue()[0] - mStartValue) / mStep;
        return Math.max(0, Math.min(progress, getMaxProgress()));
    }

    /**
     * Progress back to a value on the step grid, e.g. start 10, step 5, progress 3 gives 25.
     */
    int progressToValue(int progress) {
        return mStartValue + progress * mStep;
    }

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_tp_ui_type_seekbar;
    }

    public static class CmtyTpUiTypeSeekBarHolder extends CmtyTpBaseUiTypeHolder<CmtyTpUiTypeSeekBarData>
            implements SeekBar.OnSeekBarChangeListener {
        private TextView mTvDesc;
        private TextView mTvStart;
        private TextView mTvEnd;
        private SeekBar mSeekBar;

        public CmtyTpUiTypeSeekBarHolder(View itemView) {
            super(itemView);
            mTvDesc = (TextView) findViewById(R.id.cmty_tp_item_ui_type_desc);
            mTvStart = (TextView) findViewById(R.id.cmty_tp_item_ui_type_start);
            mTvEnd = (TextView) findViewById(R.id.cmty_tp_item_ui_type_end);
            mSeekBar = (SeekBar) findViewById(R.id.cmty_tp_item_ui_type_seekbar);
        }

        @Override
        public void onBindView(CmtyTpUiTypeSeekBarData data, int position) {
            super.onBindView(data, position);
            // The listener is detached while max and progress are set, so these changes from code
            // do not call back into this holder.
            mSeekBar.setOnSeekBarChangeListener(null);
            mSeekBar.setMax(data.getMaxProgress());
            mSeekBar.setProgress(data.getProgress());
            mSeekBar.setOnSeekBarChangeListener(this);
            mTvStart.setText(SysUtils.Text.stringNotNull(data.mStartDesc));
            mTvEnd.setText(SysUtils.Text.stringNotNull(data.mEndDesc));
            // The label shows the stored value, not the clamped bar position, so a value off the
            // step grid is shown as stored.
            mTvDesc.setText(data.getValue()[0] + data.mUnit);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            CmtyTpUiTypeSeekBarData data = getBindData();
            // Only drags by the user update the label. The stored value is not touched until
            // onStopTrackingTouch.
            if (data != null && fromUser) {
                mTvDesc.setText(data.progressToValue(progress) + data.mUnit);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        /** The value is written to the rule once the finger is lifted. */
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            CmtyTpUiTypeSeekBarData data = getBindData();
            if (data != null) {
                // The stored value is always on the step grid, because it is rebuilt from the bar
                // position.
                data.setValue(data.progressToValue(seekBar.getProgress()));
            }
        }
    }
}
