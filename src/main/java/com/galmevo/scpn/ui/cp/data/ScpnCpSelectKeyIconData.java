/*
 * Grid item for picking a CP key icon. The data holds the key id, the icon and whether it is the
 * key's current icon, and the holder tints and selects the cell from that flag.
 */
package com.galmevo.scpn.ui.cp.data;

import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.ImageView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.scpn.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

/**
 * One icon of the CP key icon grid; the key's current icon is shown selected.
 */
public class ScpnCpSelectKeyIconData extends BaseHolderData {
    /* 按键ID */
    public byte mKeyId;
    /* 图标资源 */
    public @DrawableRes int mIconResId;
    /* 是否为按键当前图标 */
    public boolean mSelected;

    /**
     * The fields stay public, so the selection flag can be changed later and is shown on the next
     * bind.
     */
    public ScpnCpSelectKeyIconData(byte keyId, @DrawableRes int iconResId, boolean selected) {
        mKeyId = keyId;
        mIconResId = iconResId;
        mSelected = selected;
    }

    @Override
    public int getLayoutId() {
        return R.layout.scpn_cp_item_select_key_icon;
    }

    public static class ScpnCpSelectKeyIconHolder extends BaseHolder<ScpnCpSelectKeyIconData> {
        private ImageView mIvIcon;

        public ScpnCpSelectKeyIconHolder(View itemView) {
            super(itemView);
            mIvIcon = (ImageView) findViewById(R.id.imgv_item_icon);
        }

        @Override
        public void onBindView(ScpnCpSelectKeyIconData data, int position) {
            super.onBindView(data, position);
            mIvIcon.setImageResource(data.mIconResId);
            // The current icon takes the main colour, the others stay grey.
            mIvIcon.setColorFilter(data.mSelected ? mMainColor : ThemeManager.getColor(R.color.comm_black_60));
            // The item view's selected state follows the same flag, so the whole cell reports
            // selected, not only the image.
            itemView.setSelected(data.mSelected);
        }
    }
}
