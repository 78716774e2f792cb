/*
 * Binds one device icon in the template header grid. The holder loads the image at mImgPath, or a
 * default icon when the path is empty. It then tints the icon black or white by mBlackStyle and
 * sets its opacity from mBlackStyle and mSelected.
 */
package com.galmevo.lnkg.ui.module.data;

import android.view.View;
import android.widget.ImageView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 模板头部(或无设备提示)表格中的一个设备图标: 选中的设备不透明, 未选中的半透明
 */
public class CmtyTpHeaderItemData extends BaseHolderData {
    /** 图标的本地路径 */
    public String mImgPath;
    /** 设备已选中 */
    public boolean mSelected;
    /** 黑色图标(白底), 否则为白色图标(彩色头部) */
    public boolean mBlackStyle;

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_tp_header_item;
    }

    public static class CmtyTpHeaderItemHolder extends BaseHolder<CmtyTpHeaderItemData> {
        private ImageView mImgVIcon;

        public CmtyTpHeaderItemHolder(View itemView) {
            super(itemView);
            mImgVIcon = (ImageView) findViewById(R.id.imgv_recv_item_icon);
        }

        @Override
        public void onBindView(CmtyTpHeaderItemData data, int position) {
            super.onBindView(data, position);
            // Both branches set an image, so a recycled cell never shows the icon of the cell it
            // held before.
            if (!SysUtils.Text.isEmpty(data.mImgPath)) {
                SysUtils.Bitmap.display(mImgVIcon, data.mImgPath);
            } else {
                mImgVIcon.setImageResource(R.drawable.lnkg_icon_default);
            }
            // Black style gives a black tint and, with the next line, always full opacity. White
            // style gives a white tint, with opacity 1 when selected and 0.4 when not. For
            // example, white and unselected gives 0.4.
            mImgVIcon.setColorFilter(ThemeManager.getColor(data.mBlackStyle ? R.color.comm_black : R.color.comm_white));
            // The empty view lists devices to add, so its icons are never dimmed.
            mImgVIcon.setAlpha(data.mBlackStyle || data.mSelected ? 1f : 0.4f);
        }
    }
}
