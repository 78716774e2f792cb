/*
 * Checkable group row with an optional icon, on top of the shared check-state group behaviour. The
 * holder lets the base class bind the shared parts. It then shows mIconRes when it is set and
 * hides the icon view when it is 0, tinting the icon with the main colour either way.
 */
package com.galmevo.lnkg.ui.module.select;

import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.ImageView;

import com.galmevo.lnkg.R;
import com.galmevo.view.recyview.data.SimpleCheckStateGroupData;

/**
 * 选择设备页的分组(网关、标签或全部设备): 带图标的可勾选组项
 */
public class CmtyModDevGroupData extends SimpleCheckStateGroupData {
    /** 组图标 */
    public @DrawableRes int mIconRes;

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_tp_select_group_data;
    }

    public static class CmtyModDevGroupHolder extends SimpleCheckStateGroupHolder {
        private ImageView mIvIcon;

        public CmtyModDevGroupHolder(View itemView) {
            super(itemView);
            mIvIcon = (ImageView) findViewById(R.id.imgv_recv_item_icon);
        }

        @Override
        public void onBindView(SimpleCheckStateGroupData data, int position) {
            super.onBindView(data, position);
            // The base holder's bind takes the parent data type, so reading the icon needs a cast
            // to this class.
            int iconRes = ((CmtyModDevGroupData) data).mIconRes;
            // 0 means no icon. GONE removes the view from the layout instead of leaving an empty
            // gap.
            if (iconRes != 0) {
                mIvIcon.setImageResource(iconRes);
                mIvIcon.setVisibility(View.VISIBLE);
            } else {
                mIvIcon.setVisibility(View.GONE);
            }
            mIvIcon.setColorFilter(mMainColor);
        }
    }
}
