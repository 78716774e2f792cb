/*
 * Base for IR learning screens. It inflates the shared learn layout and binds its description text
 * and two images into protected fields that subclasses fill in.
 */
package com.galmevo.commonaircon.ui;

import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.commonaircon.R;

public abstract class BaseLearnIrtFragment extends BaseFragment {

    protected TextView mTvDesc;
    protected ImageView mIvIc;
    protected ImageView mIvBg;

    @Override
    protected void setContent() {
        setContentView(R.layout.cmac_fragment_learn_irt);
    }

    @Override
    protected void initView() {
        mTvDesc = (TextView) findViewById(R.id.cmac_learn_wait_title);
        mIvIc = (ImageView) findViewById(R.id.cmac_learn_wait_img);
        mIvBg = (ImageView) findViewById(R.id.cmac_learn_wait_img_rm);
    }
}
