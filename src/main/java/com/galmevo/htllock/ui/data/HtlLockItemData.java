/*
 * Row data and holder for one unlock method on the relation page. Each row works in one of two
 * modes chosen by mDeleteListener: with a listener it shows a delete button, and without one it
 * shows a checkbox. The icon appears only for a nonzero resource id. All visibility is set on
 * every bind, so a reused row switches cleanly between modes.
 */
package com.galmevo.htllock.ui.data;

import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.htllock.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 关联页的一个开锁方式(指纹/密码/卡): 添加时可勾选, 编辑时带删除按钮(按钮的 tag 为本数据)
 */
public class HtlLockItemData extends BaseHolderData {
    public String title;
    @DrawableRes
    public int iconRid;
    public boolean checked;
    /** 非空时显示删除按钮 */
    public View.OnClickListener mDeleteListener;

    @Override
    public int getLayoutId() {
        return R.layout.hlck_list_relation_item;
    }

    public static final class HtlLockItemHolder extends BaseHolder<HtlLockItemData> {
        private TextView mTxtTitle;
        private ImageView mImgVIcon;
        private CheckBox mCbCheck;
        private View mBtnDelete;

        public HtlLockItemHolder(View itemView) {
            super(itemView);
            mTxtTitle = findViewById(R.id.txt_item_title);
            mImgVIcon = findViewById(R.id.imgv_item_id_type);
            mCbCheck = findViewById(R.id.cb_item_check);
            mBtnDelete = findViewById(R.id.btn_item_delete);
        }

        @Override
        public void onBindView(HtlLockItemData data, int position) {
            super.onBindView(data, position);
            mTxtTitle.setText(SysUtils.Text.stringNotNull(data.title));
            // A zero icon id hides the icon entirely, so the title moves over instead of leaving a
            // blank space.
            if (data.iconRid != 0) {
                mImgVIcon.setImageResource(data.iconRid);
                mImgVIcon.setVisibility(View.VISIBLE);
            } else {
                mImgVIcon.setVisibility(View.GONE);
            }
            // A non-null listener selects delete mode: the checkbox is hidden, and the button
            // carries this data as its tag, so the shared listener can find its row from the
            // clicked view.
            if (data.mDeleteListener != null) {
                mCbCheck.setVisibility(View.GONE);
                mBtnDelete.setVisibility(View.VISIBLE);
                mBtnDelete.setTag(data);
                mBtnDelete.setOnClickListener(data.mDeleteListener);
            } else {
                mBtnDelete.setVisibility(View.GONE);
                mCbCheck.setVisibility(View.VISIBLE);
                // The checkbox only mirrors data.checked; this holder sets no listener on it, so a
                // tap is not written back into the data here.
                mCbCheck.setChecked(data.checked);
            }
        }
    }
}
