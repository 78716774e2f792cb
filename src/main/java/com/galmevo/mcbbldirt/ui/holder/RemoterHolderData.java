/*
 * Remote row of the repeater's remote list: the data carries an icon resource id and two texts,
 * and getLayoutId names the row layout. The nested swipe holder finds its three views once in its
 * constructor. On each bind it lets the base class run first, then copies the icon, name and
 * category into those views.
 */
package com.galmevo.mcbbldirt.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.mcbbldirt.R;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;

/**
 * One remote of the IR repeater's remote list: its category icon, name and category, with the
 * swipe menu the list gives it.
 */
public class RemoterHolderData extends BaseHolderData {
    /**
     * Drawable resource id handed to setImageResource for the category icon.
     */
    public int mImgId;
    public String mName;
    public String mType;

    @Override
    public int getLayoutId() {
        return R.layout.bld_remoter_list_item;
    }

    public static class RemoterHolder extends BaseSwipeHolder<RemoterHolderData> {
        private ImageView mIvType;
        private TextView mTvName;
        private TextView mTvType;

        public RemoterHolder(View view) {
            super(view);
            mIvType = (ImageView) findViewById(R.id.bld_iv_remoter_type);
            mTvName = (TextView) findViewById(R.id.bld_tv_remoter_name);
            mTvType = (TextView) findViewById(R.id.bld_tv_remoter_type);
        }

        @Override
        public void onBindView(RemoterHolderData data, int position) {
            super.onBindView(data, position);
            mIvType.setImageResource(data.mImgId);
            mTvName.setText(data.mName);
            mTvType.setText(data.mType);
        }
    }
}
