/*
 * Base for setup pages that share one layout. initField hides error info, sets the setup title and
 * keeps the screen on. setContent inflates the shared layout, and initView binds its title,
 * animated title, icon, list, description and three footer buttons into protected fields that
 * subclasses fill in. postFinish closes the page after a delay.
 */
package com.galmevo.base.cmpg.config;

import android.support.v7.widget.RecyclerView;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.view.recyview.BaseRecyclerAdapter;

abstract class CmpgApBaseFragment extends BaseFragment {

    @Override
    protected void initField() {
        setErrorInfoEnable(false);
        setTitle(R.string.bsvw_config_dev);
        // The activity or its window can be null when the fragment is detached, so the
        // keep-screen-on flag is only added when both exist.
        if (getActivity() != null && getActivity().getWindow() != null) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.bsvw_layout_smart_ap_base);
    }

    protected TextView mTvTitle;
    protected TextView mTvTitleAnim;
    protected ImageView mIvImg;

    protected RecyclerView mRecycler;
    protected BaseRecyclerAdapter mAdapter;

    protected TextView mTvDesc;

    protected Button mBtnSc1;
    protected Button mBtnSc2;
    protected Button mBtnSc3;

    @Override
    protected void initView() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTitleAnim = (TextView) findViewById(R.id.tv_title_anim);
        mIvImg = (ImageView) findViewById(R.id.iv_icon);

        mRecycler = (RecyclerView) findViewById(R.id.rv_scan_list);

        mTvDesc = (TextView) findViewById(R.id.tv_desc);

        mBtnSc1 = (Button) findViewById(R.id.btn_sc_foot1);
        mBtnSc2 = (Button) findViewById(R.id.btn_sc_foot2);
        mBtnSc3 = (Button) findViewById(R.id.btn_sc_foot3);
    }

    /**
     * finish() runs 1000 ms later through postDelay, not at once, so whatever the page shows just
     * before stays on screen for that second.
     */
    public void postFinish() {
        postDelay(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1000);
    }

}
