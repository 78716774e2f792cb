/*
 * Holds one channel row's fields and binds them into a swipeable list item. The holder finds its
 * three views once, at construction, then each bind writes the two texts and picks the bar and
 * name colour from the validity flag.
 */
package com.galmevo.mcbbldirt.ui.holder;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.galmevo.mcbbldirt.R;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;

public class ChannelItemHolderData extends BaseHolderData {

    public byte mId;
    public String mName;
    public String mValue;
    public boolean mVaild;
    @Override
    public int getLayoutId() {
        return R.layout.bld_remoter_channel_item;
    }

    public static class ChannelItemHolder extends BaseSwipeHolder<ChannelItemHolderData> {

        private TextView mTvName;
        private TextView mTvValue;
        private View mViewBarLeft;

        public ChannelItemHolder(View view) {
            super(view);
            mTvName = (TextView) findViewById(R.id.txt_channel_desc);
            mTvValue = (TextView) findViewById(R.id.txt_channel_value);
            mViewBarLeft = findViewById(R.id.rel_channel_left);
        }

        @Override
        public void onBindView(ChannelItemHolderData data, int position) {
            super.onBindView(data, position);
            // String.valueOf turns a null name or value into the literal text "null" rather than
            // throwing.
            mTvName.setText(String.valueOf(data.mName));
            mTvValue.setText(String.valueOf(data.mValue));
            // Both branches set the bar and the name colour, so a recycled row never keeps the
            // previous row's look.
            if(data.mVaild){
                mViewBarLeft.setBackgroundResource(R.drawable.bldirt_shape_rectangle_white_left);
                mTvName.setTextColor(mMainColor);
            }else {
                mViewBarLeft.setBackgroundResource(R.drawable.bldirt_shape_rectangle_white40_left);
                mTvName.setTextColor(Color.WHITE);
            }

        }
    }

}
