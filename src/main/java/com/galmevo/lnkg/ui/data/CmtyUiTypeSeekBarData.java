/*
 * A continuous slider card. The holder sets the bar's bounds from leftPrg and rightPrg in either
 * order, shows curPrg as a percentage and shows optional end labels. When a change finishes, it
 * passes the bar to the item click listener. onClickItem then copies the bar's progress into
 * curPrg, reports it through invokeSetValue and notifies listeners.
 */
package com.galmevo.lnkg.ui.data;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.R;
import com.galmevo.view.custom.CustomProgressTextSeekBar;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 滑动进度条
 */
public class CmtyUiTypeSeekBarData extends CmtyUiTypeBaseChildData {
    public String leftDesc;
    public String rightDesc;
    public int leftPrg;
    public int rightPrg;
    public int curPrg;

    CmtyUiTypeSeekBarData(@NonNull BaseFragment fragment) {
        super(fragment);
    }

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_ui_type_child_seekbar;
    }

    @Override
    protected boolean checkDataValid() {
        if (SysUtils.Text.isEmpty(title)) {
            return false;
        }
        // Bounds may come in either order: leftPrg 100, rightPrg 0 with curPrg 40 is valid, but
        // curPrg 120 is not. An empty title fails regardless of the bounds.
        return curPrg >= Math.min(leftPrg, rightPrg) && curPrg <= Math.max(leftPrg, rightPrg);
    }

    @Override
    public void onClickItem(View view) {
        // Any other view is ignored, so curPrg and the listeners stay untouched.
        if (view instanceof CustomProgressTextSeekBar) {
            curPrg = ((CustomProgressTextSeekBar) view).getProgress();
            invokeSetValue(curPrg);
            notifyDataChanged();
        }
    }

    public static class CmtyUiTypeSeekBarHolder extends BaseUiTypeChildHolder<CmtyUiTypeSeekBarData> {
        private TextView                  mTxtDesc;
        private TextView                  mTxtLeftDesc;
        private TextView                  mTxtRightDesc;
        private CustomProgressTextSeekBar mPtsProgress;

        public CmtyUiTypeSeekBarHolder(View itemView) {
            super(itemView);
            mTxtDesc = (TextView) findViewById(R.id.txt_recv_item_desc);
            mTxtLeftDesc = (TextView) findViewById(R.id.txt_recv_item_left_desc);
            mTxtRightDesc = (TextView) findViewById(R.id.txt_recv_item_right_desc);
            mPtsProgress = (CustomProgressTextSeekBar) findViewById(R.id.pts_recv_item_progress);

            mPtsProgress.setThumbStroke(2, ThemeManager.getColor(R.color.comm_black_10));
            mPtsProgress.setIsShowProgressText(false);
            // Registered as the change-finish listener, so the value is reported when a change
            // completes rather than at each step. The bar is handed over as the view that
            // onClickItem expects.
            mPtsProgress.setProgressChangeFinishListener(new CustomProgressTextSeekBar.CustomHSeekBarProgressListener() {
                @Override
                public void seekBarProgressListener(int progress) {
                    CmtyUiTypeSeekBarData bindData = getBindData();
                    if (bindData == null || bindData.mItemClickListener == null) {
                        return;
                    }
                    bindData.mItemClickListener.onItemClick(mPtsProgress, bindData);
                }
            });
        }

        @Override
        public void onBindView(CmtyUiTypeSeekBarData holder, int idx) {
            super.onBindView(holder, idx);

            // Prints curPrg followed by a literal percent sign, so 40 shows as "40%" whatever the
            // bounds are.
            mTxtDesc.setText(SysUtils.Text.format("%d%%", holder.curPrg));
            // Both branches set visibility explicitly, so the result does not depend on the view's
            // earlier state.
            if (SysUtils.Text.isEmpty(holder.leftDesc)) {
                mTxtLeftDesc.setVisibility(View.GONE);
            } else {
                mTxtLeftDesc.setVisibility(View.VISIBLE);
                mTxtLeftDesc.setText(holder.leftDesc);
            }
            if (SysUtils.Text.isEmpty(holder.rightDesc)) {
                mTxtRightDesc.setVisibility(View.GONE);
            } else {
                mTxtRightDesc.setVisibility(View.VISIBLE);
                mTxtRightDesc.setText(holder.rightDesc);
            }
            // Max and min come from the ordered bounds before progress is set, so leftPrg 100 with
            // rightPrg 0 gives a 0..100 bar with curPrg inside it.
            mPtsProgress.setMaxProgress(Math.max(holder.leftPrg, holder.rightPrg));
            mPtsProgress.setMinProgress(Math.min(holder.leftPrg, holder.rightPrg));
            mPtsProgress.setProgress(holder.curPrg);
            mPtsProgress.setSeekBarEnable(true);
            // A checked state of 2 uses the theme main color, and any other state uses gray.
            if (holder.checked == 2) {
                mPtsProgress.setBarColor(mMainColor);
            } else {
                mPtsProgress.setBarColor(ThemeManager.getColor(R.color.comm_gray));
            }
        }
    }
}
