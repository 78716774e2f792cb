package com.galmevo.lnkg.ui.module.data.uitype;

import android.view.View;
import android.widget.TextView;

import com.galmevo.lnkg.R;
import com.galmevo.view.recyview.BaseGroupHolder;

/**
 * 模板用户值行的Holder基类: 显示用户值的标题; 用户值是组项, 由可展开适配器回调展开和点击
 */
public abstract class CmtyTpBaseUiTypeHolder<T extends CmtyTpBaseUiTypeData> extends BaseGroupHolder<T> {
    /** 标题, 布局中没有时为null */
    protected TextView mTvTitle;

    public CmtyTpBaseUiTypeHolder(View itemView) {
        super(itemView);
        mTvTitle = (TextView) findViewById(R.id.cmty_tp_item_ui_type_title);
    }

    @Override
    public void onBindView(T data, int position) {
        super.onBindView(data, position);
        if (mTvTitle != null) {
            mTvTitle.setText(data.mTitle == null ? "" : data.mTitle);
        }
    }

    /**
     * Rebinds, so a row that shows its expanded state (e.g. an arrow) redraws it.
     */
    @Override
    public void onGroupExpanded(T data) {
        data.notifyDataChanged();
    }

    @Override
    public void onGroupCollapsed(T data) {
        data.notifyDataChanged();
    }
}
