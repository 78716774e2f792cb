/*
 * Slider item with a title, an optional value description and a SeekBar for the range minValue to
 * maxValue. The holder shifts the range so the bar starts at 0, and reports only when the user
 * releases the bar, converting the bar position back into the data range.
 */
package com.galmevo.view.recyview.data;

import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

/**
 * 标题 + 取值描述 + 拖动条, 松手时回调选中的值(minValue~maxValue)
 */
public class SimpleProgressData extends BaseHolderData {
    /** 标题 */
    public CharSequence title = null;
    /** 当前值的描述 */
    public CharSequence valueDesc = null;
    /** 最小值 */
    public int minValue = 0;
    /** 最大值 */
    public int maxValue = 100;
    /** 当前值 */
    public int value = 0;
    /** 拖动结束回调 */
    public OnProgressListener mProgressListener = null;

    @Override
    public int getLayoutId() {
        return R.layout.bsvw_recv_item_simple_progress;
    }

    /**
     * Called only when dragging ends; data.value itself is not changed by the holder.
     */
    public interface OnProgressListener {
        /**
         * @param value 松手时的值, minValue~maxValue
         */
        void onProgress(SimpleProgressData data, int value);
    }

    public static class SimpleProgressHolder extends BaseHolder<SimpleProgressData>
            implements SeekBar.OnSeekBarChangeListener {
        private TextView mTxtTitle = findViewById(R.id.txt_recv_item_title);
        private TextView mTxtValue = findViewById(R.id.txt_recv_item_value);
        private SeekBar mSkbValue = findViewById(R.id.skb_recv_item_progress);

        public SimpleProgressHolder(View itemView) {
            super(itemView);
            // Registered once per holder; the released value is paired with whatever data is bound
            // at that time.
            mSkbValue.setOnSeekBarChangeListener(this);
        }

        @Override
        public void onBindView(SimpleProgressData data, int position) {
            super.onBindView(data, position);
            mTxtTitle.setText(data.title);
            if (TextUtils.isEmpty(data.valueDesc)) {
                // INVISIBLE keeps the text's space, so the layout does not shift between items.
                mTxtValue.setVisibility(View.INVISIBLE);
            } else {
                mTxtValue.setVisibility(View.VISIBLE);
                mTxtValue.setText(data.valueDesc);
            }
            // The bar runs from 0, so the range is shifted by minValue.
            int range = Math.max(0, data.maxValue - data.minValue);
            // Example: min 10, max 50 and value 30 give a bar maximum of 40 and progress 20. A
            // value of 60 is clamped to 40, and max below min gives a bar of 0.
            mSkbValue.setMax(range);
            mSkbValue.setProgress(Math.max(0, Math.min(range, data.value - data.minValue)));
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Null once the holder has been recycled, in which case nothing is reported.
            SimpleProgressData data = getBindData();
            if (data != null && data.mProgressListener != null) {
                // Example: bar progress 20 with minValue 10 reports 30.
                data.mProgressListener.onProgress(data, data.minValue + seekBar.getProgress());
            }
        }
    }
}
