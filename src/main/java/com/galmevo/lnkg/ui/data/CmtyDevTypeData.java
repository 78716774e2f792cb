/*
 * Holds the data for one cell in the device type grid and binds it. The holder looks up its two
 * views once. On each bind it shows the image at iconPath, or a built-in label icon when the path
 * is empty. It then tints the icon with the main colour and shows the name.
 */
package com.galmevo.lnkg.ui.data;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.lnkg.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 设备类型表格的一格: 清单设备类型的图标和名称
 */
public class CmtyDevTypeData extends BaseHolderData {
    /** 清单中的设备id, 选中后写入规则动作 */
    public String deviceId;
    /**
     * Name shown under the icon. A null name is passed through stringNotNull before setText, so it
     * does not reach the view.
     */
    public String devName;
    /**
     * Image path for the icon. A null or empty path selects the built-in icon.
     */
    public String iconPath;

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_dev_type;
    }

    public static class CmtyDevTypeHolder extends BaseHolder<CmtyDevTypeData> {
        private ImageView mImgVIcon;
        private TextView mTxtName;

        public CmtyDevTypeHolder(View itemView) {
            super(itemView);
            mImgVIcon = (ImageView) findViewById(R.id.imgv_recv_item_icon);
            mTxtName = (TextView) findViewById(R.id.txt_recv_item_title);
        }

        @Override
        public void onBindView(CmtyDevTypeData data, int position) {
            super.onBindView(data, position);
            // Both branches set an image, so a recycled cell never keeps the previous cell's icon.
            if (!SysUtils.Text.isEmpty(data.iconPath)) {
                SysUtils.Bitmap.display(mImgVIcon, data.iconPath);
            } else {
                mImgVIcon.setImageResource(R.drawable.bsvw_icon_label);
            }
            // The tint is applied after either branch, so the loaded image and the fallback are
            // coloured alike.
            mImgVIcon.setColorFilter(mMainColor);
            mTxtName.setText(SysUtils.Text.stringNotNull(data.devName));
        }
    }
}
