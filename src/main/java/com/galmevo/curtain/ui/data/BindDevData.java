/*
 * Holds list-row data for a device that can be bound: a title, whether the right-side text shows,
 * a check state and two listeners. The nested `BindDevHolder` binds one row. It sends taps on the
 * "try" text to `mTryListener`, and taps on the check icon flip the stored state and report it to
 * `mCheckListener`. The holder reads the data and listeners from the bound item, so a recycled
 * view always acts on its current item.
 */
package com.galmevo.curtain.ui.data;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.curtain.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleCheckStateGroupData;
import com.galmevo.view.recyview.impl.CheckState;
import com.galmevo.view.recyview.impl.ICheckListener;
import com.galmevo.view.recyview.impl.ICheckStateSet;
import com.galmevo.view.recyview.impl.IItemClickListener;

public class BindDevData extends BaseHolderData implements ICheckStateSet {
    public String mTitle;
    public boolean mShowRightDesc;
    public int mHandle;

    /**
     * New rows start unchecked; the holder maps this state to an icon level.
     */
    public CheckState mChecked = CheckState.ALL_UNCHECKED;
    public ICheckListener mCheckListener;
    public IItemClickListener mTryListener;

    @Override
    public void notifyDataChanged() {
        super.notifyDataChanged();
    }

    @Override
    public int getLayoutId() {
        // A layout id of 0 from the base class means none was set, so the bind-device row layout
        // is used.
        int layoutId = super.getLayoutId();
        if (layoutId == 0)
            layoutId = R.layout.crtn_bind_dev_item;
        return layoutId;
    }

    @Override
    public void setChecked(@NonNull CheckState state) {
        mChecked = state;
    }

    @NonNull
    @Override
    public CheckState getChecked() {
        return mChecked;
    }

    @Override
    public void setCheckListener(ICheckListener listener) {
        mCheckListener = listener;
    }

    public void setTryListener(IItemClickListener listener){
        mTryListener = listener;
    }

    public static class BindDevHolder extends BaseHolder<BindDevData> {
        private TextView mTvTitle = null;
        private TextView mTvDesc = null;
        private TextView mTvRightDesc = null;
        private ImageView mIvCheck;

        public BindDevHolder(View itemView) {
            super(itemView);
            mTvTitle = (TextView) findViewById(R.id.tv_curtain_bind_dev_item_title);
            mTvDesc = (TextView) findViewById(R.id.tv_curtain_bind_dev_item_desc);
            mTvRightDesc = (TextView) findViewById(R.id.tv_curtain_bind_dev_item_right_desc);
            mIvCheck = (ImageView) findViewById(R.id.iv_curtain_bind_dev_item_check);
            // Both texts are set only here and never in `onBindView`, so every row shows the same
            // "try" and "no type selected" strings.
            mTvDesc.setText(R.string.crtn_bind_dev_try);
            mTvRightDesc.setText(R.string.crtn_no_select_type);

            mTvDesc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTryClick(v);
                }


            });

            mIvCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCheckClick();
                }
            });
        }

        private void onTryClick(View view){
            BindDevData data = getBindData();
            // Taps are ignored when no item is bound or no try listener was set.
            if (data != null && data.mTryListener != null){
                data.mTryListener.onItemClick(view, data);
            }
        }

        private void onCheckClick() {
            BindDevData data = getBindData();
            // Without a check listener the tap changes nothing. With one, `ALL_CHECKED` becomes
            // `ALL_UNCHECKED` and any other state becomes `ALL_CHECKED` before the listener is
            // told.
            if (data != null && data.mCheckListener != null) {
                // 选中状态反转
                if (data.getChecked() == CheckState.ALL_CHECKED){
                    data.setChecked(CheckState.ALL_UNCHECKED);
                }else{
                    data.setChecked(CheckState.ALL_CHECKED);
                }
                data.mCheckListener.onChecked(data);
            }
        }

        @Override
        public void onBindView(BindDevData data, int pos) {
            super.onBindView(data, pos);
            // A null title leaves the previous text in place, which may come from an earlier item.
            if (data.mTitle != null) {
                mTvTitle.setText(data.mTitle);
            }
            //右侧描述需要固定占位，这里处理需要隐藏和显示的时候不能直接设置View.GONE
            mTvRightDesc.setVisibility(data.mShowRightDesc ? View.VISIBLE : View.INVISIBLE);
            // The check icon is a level-list image; the level comes from the check state.
            mIvCheck.setImageLevel(SimpleCheckStateGroupData.getCheckIcLevel(data.mChecked));
        }
    }
}
