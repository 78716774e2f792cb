/*
 * A discrete range slider card. rangeValue holds the boundaries, rangeDesc holds one label for
 * each interval between neighbouring boundaries, and currentIndex picks the interval. The holder
 * binds a sectioned seek bar to currentIndex and passes the bar to the item click listener on a
 * user change. onClickItem reads the bar's progress into currentIndex and reports the two bounds
 * of that interval through invokeSetValue.
 */
package com.galmevo.lnkg.ui.data;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.R;
import com.galmevo.view.custom.CustomSeekBarSection;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.List;

/**
 * 数据源是依次显示的，前一个结束，后一个就开始了，所以实际显示的个数为
 * {@link #rangeValue}.size - 1
 */
public class CmtyUiTypeRangeData extends CmtyUiTypeBaseChildData {
    public List<Integer> rangeValue;
    public List<String>  rangeDesc;
    public int           currentIndex;

    CmtyUiTypeRangeData(@NonNull BaseFragment fragment) {
        super(fragment);
    }

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_ui_type_child_range;
    }

    @Override
    protected boolean checkDataValid() {
        if (SysUtils.Arrays.isEmpty(rangeDesc)) {
            return false;
        }
        if (SysUtils.Arrays.isEmpty(rangeValue)) {
            return false;
        }
        // For example, rangeValue {0, 30, 60} needs exactly two labels, one for 0–30 and one for
        // 30–60, and currentIndex must then be 0 or 1.
        if (rangeDesc.size() != rangeValue.size() - 1) {
            return false;
        }
        return currentIndex >= 0 && currentIndex < rangeDesc.size();
    }

    @Override
    public void onClickItem(View view) {
        if (view instanceof CustomSeekBarSection) {
            currentIndex = ((CustomSeekBarSection) view).getProgress();
            // With progress 1 and rangeValue {0, 30, 60}, this reports (30, 60). Out-of-range
            // progress skips only the report, and listeners are still notified.
            if (currentIndex >= 0 && currentIndex < rangeValue.size() - 1) {
                invokeSetValue(this.rangeValue.get(currentIndex).intValue(),
                        this.rangeValue.get(currentIndex + 1).intValue());
            }
            notifyDataChanged();
        }
    }

    public static class CmtyUiTypeRangeHolder extends BaseUiTypeChildHolder<CmtyUiTypeRangeData> {
        private TextView             mTxtDesc;
        private CustomSeekBarSection mSbsProgress;

        public CmtyUiTypeRangeHolder(View itemView) {
            super(itemView);
            mTxtDesc = (TextView) findViewById(R.id.txt_recv_item_desc);
            mSbsProgress = (CustomSeekBarSection) findViewById(R.id.sbs_recv_item_progress);
            mSbsProgress.setSectionEnable(true);
            mSbsProgress.setOnProgressChangedListener(new CustomSeekBarSection.OnProgressChangedListener() {
                @Override
                public void onChanged(CustomSeekBarSection sbs, boolean fromUser, boolean real) {
                    // Forwards only when both flags are set. The bar itself is passed as the view,
                    // which is the type onClickItem checks for.
                    if (real && fromUser) {
                        CmtyUiTypeRangeData bindData = getBindData();
                        if (bindData == null || bindData.mItemClickListener == null) {
                            return;
                        }
                        bindData.mItemClickListener.onItemClick(sbs, bindData);
                    }
                }
            });
        }

        @Override
        public void onBindView(CmtyUiTypeRangeData holder, int idx) {
            super.onBindView(holder, idx);
            // Invalid data leaves the views untouched, which also keeps the get call below from
            // indexing outside rangeDesc.
            if (!holder.checkDataValid()) {
                return;
            }
            // Max progress is the last label index, so two labels give bar positions 0 and 1.
            mSbsProgress.setMaxProgress(holder.rangeDesc.size() - 1);
            mTxtDesc.setText(SysUtils.Text.stringNotNull(holder.rangeDesc.get(holder.currentIndex)));
            mSbsProgress.setProgress(holder.currentIndex);
            // A checked state of 2 draws the bar in the theme main color, and any other state
            // draws it in gray.
            if (holder.checked == 2) {
                mSbsProgress.setProgressColor(mMainColor);
            } else {
                mSbsProgress.setProgressColor(ThemeManager.getColor(R.color.comm_gray));
            }
        }
    }
}
