/*
 * Dropdown-style selection module. It expands to show one child row per mapped description.
 * Choosing a child collapses the group, sets that child's raw value and refreshes the adapter. The
 * holder shows the description for the current value and marks the arrow selected while the group
 * is expanded.
 */
package com.galmevo.lnkg.ui.module.data.uitype;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.lnkg.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户值界面 - 选择
 *
 * @hide
 */
public class CmtyTpUiTypeSelectData extends CmtyTpBaseUiTypeMapValueData {

    public CmtyTpUiTypeSelectData(BaseFragment fragment) {
        super(fragment);
        // Overrides the base initializer's non-expandable setting; the group starts collapsed.
        setSupportExpand(true);
        setExpanded(false);
    }

    /**
     * 选择项点击事件
     *
     * @param vlaue 选择项值
     */
    void onSelectItemClick(int vlaue) {
        // 成功点击后,关闭折叠
        setExpanded(false);
        // 设置新值传给远端
        setValue(vlaue);
        // 列表刷新
        if (null != mAdapter) {
            // Without an adapter the value is still set, but the list is not redrawn.
            mAdapter.updateSelf();
        }
    }

    @Override
    public void setMapValues(int[] mapValues, String[] mapDesc) {
        super.setMapValues(mapValues, mapDesc);
        // If super rejected the new arrays, the previous mapping (if any) is used to rebuild the
        // children.
        if (null == mMapDesc) {
            return;
        }

        // The child list is rebuilt and replaced on every call, and each child gets the same index
        // in both arrays because they have equal length.
        List children = new ArrayList<>();
        for (int i=0; i< mMapDesc.length; i++) {
            CmtyTpUiTypeSelectItemData item = new CmtyTpUiTypeSelectItemData(this);
            item.mDesc = mMapDesc[i];
            item.mValue = mMapValues[i];
            children.add(item);
        }

        setChildList(children);
    }

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_tp_ui_type_select;
    }

    public static class CmtyTpUiTypeSelectHolder extends CmtyTpBaseUiTypeHolder<CmtyTpUiTypeSelectData> {
        /** 描述 */
        private TextView mTvDesc;
        /** 折叠图标 */
        private ImageView mIvArrow;

        public CmtyTpUiTypeSelectHolder(View itemView) {
            super(itemView);
            mTvDesc = (TextView) findViewById(R.id.cmty_tp_item_ui_type_desc);
            mIvArrow = (ImageView) findViewById(R.id.cmty_tp_item_ui_type_arrow);
        }

        @Override
        public void onBindView(CmtyTpUiTypeSelectData data, int position) {
            super.onBindView(data, position);

            // 远端数据更新,显示本地数据映射值
            mTvDesc.setText(data.getCurrentMapDesc()[0]);

            // The selected state drives the arrow's look for expanded and collapsed.
            mIvArrow.setSelected(data.isExpanded());
        }
    }

}
