/*
 * Describes a row with a title, a value text, two side icons and a SeekBar, and binds it through
 * SeekBarChoseHolder. The holder finds its views once. On each bind it detaches the old SeekBar
 * listener, sets the range and progress, then attaches a fresh listener taken from the data. Taps
 * on the row container go to the data's item click listener, while drag events go to
 * OnSeekBarListener.
 */
package com.galmevo.view.recyview.data;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

public class SeekBarChoseData extends BaseHolderData {

    /** 标题 */
    public CharSequence title = null;
    /** 右侧描述文本 */
    public CharSequence valueDesc = null;
    /** 当前value */
    public int value = 0;
    /** 最大值 大于0的值均能正确显示，默认为100 */
    public int maxValue = 100;
    /** 左侧图标 */
    public int leftIcon = 0;
    /** 右侧图标 */
    public int rightIcon = 0;
    /** 是否显示箭头 */
    public boolean showArrow = true;
    /** 拖动时回调 */
    public OnSeekBarListener onSeekBarListener = null;

    @Override
    public int getLayoutId() {
        return R.layout.bsvw_recv_item_seekbar_chose;
    }

    public static class SeekBarChoseHolder extends BaseHolder<SeekBarChoseData> {

        private TextView mTxtTitle = null;
        private TextView mTxtValue = null;
        private ImageView mImgvArrow = null;
        private ImageView mImgvLeftIcon = null;
        private ImageView mImgvRightIcon = null;
        private SeekBar mSkbValue = null;
        private RelativeLayout mRelContainer = null;

        public SeekBarChoseHolder(View itemView) {
            super(itemView);

            mTxtTitle = (TextView) findViewById(R.id.txt_recv_item_title);
            mTxtValue = (TextView) findViewById(R.id.txt_recv_item_value);
            mImgvArrow = (ImageView) findViewById(R.id.imgv_recv_item_arrow);
            mImgvLeftIcon = (ImageView) findViewById(R.id.imgv_recv_item_left_icon);
            mImgvRightIcon = (ImageView) findViewById(R.id.imgv_recv_item_right_icon);
            mSkbValue = (SeekBar) findViewById(R.id.skb_recv_item_progress);
            mRelContainer = (RelativeLayout) findViewById(R.id.rel_recv_item_container);

        }

        @Override
        public void onBindView(final SeekBarChoseData data, int position) {
            super.onBindView(data, position);

            mTxtTitle.setText(data.title);

            // A null or empty valueDesc makes the value text INVISIBLE, so it still keeps its
            // space.
            if (TextUtils.isEmpty(data.valueDesc)) {
                mTxtValue.setVisibility(View.INVISIBLE);
            } else {
                mTxtValue.setVisibility(View.VISIBLE);
                mTxtValue.setText(data.valueDesc);
            }

            // The listener is detached first so that setMax and setProgress below cannot fire the
            // listener a reused holder kept from its previous row. With no new listener it stays
            // detached.
            mSkbValue.setOnSeekBarChangeListener(null);
            // A maxValue of 0 or below falls back to 100: maxValue 0 with value 50 puts the thumb
            // halfway. SeekBar clamps progress into 0..max, so value 150 with max 100 shows the
            // bar full.
            if (data.maxValue <= 0) {
                mSkbValue.setMax(100);
            } else {
                mSkbValue.setMax(data.maxValue);
            }
            mSkbValue.setProgress(data.value);

            // Only a nonzero id replaces an icon; 0 leaves whatever image the view already has.
            if (data.leftIcon != 0) {
                mImgvLeftIcon.setImageResource(data.leftIcon);
            }

            if (data.rightIcon != 0) {
                mImgvRightIcon.setImageResource(data.rightIcon);
            }

            // INVISIBLE keeps the arrow's space in the layout.
            if (data.showArrow) {
                mImgvArrow.setVisibility(View.VISIBLE);
            } else {
                mImgvArrow.setVisibility(View.INVISIBLE);
            }

            // Item clicks are wired to the container here, which is why getItemClickListener
            // returns null.
            if (data.mItemClickListener != null) {
                mRelContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        data.mItemClickListener.onItemClick(v, data);
                    }
                });
            } else {
                mRelContainer.setOnClickListener(null);
            }

            // The listener is captured at bind time, so a later change to data.onSeekBarListener
            // takes effect only on the next bind.
            final OnSeekBarListener listener = data.onSeekBarListener;
            if (listener != null) {
                mSkbValue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Runs for every progress change while attached, including changes made in
                        // code, which pass fromUser as false.
                        listener.onTracking(seekBar, progress, fromUser);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {}

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Reports the final progress once the user lets go; the start of a touch
                        // is not forwarded.
                        listener.onStopTrack(seekBar, seekBar.getProgress());
                    }
                });
            }
        }

        @Override
        protected View.OnClickListener getItemClickListener() {
            // 不使用默认点击事件
            return null;
        }
    }

    /**
     * Receives a row's SeekBar events: onTracking sees each change, and onStopTrack sees the value
     * when a drag ends.
     */
    public interface OnSeekBarListener {

        /**
         * 拖拽回调
         * @see SeekBar.OnSeekBarChangeListener
         */
        public void onTracking(SeekBar seekBar, int progress, boolean fromUser);

        /**
         * 停止拖拽时回调
         */
        public void onStopTrack(SeekBar seekBar, int progress);
    }

}
