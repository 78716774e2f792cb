/*
 * Row model and holder for one device entry on the voice help screen, showing an icon, a device
 * name and an example phrase.
 */
package com.galmevo.speech.ui.data;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.speech.R;
import com.galmevo.view.button.BaseButton;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * <p>语音帮助界面设备列表</p>
 */
public class TipsDevData extends BaseHolderData {

    public int mIconRes;
    public String mDevName;
    /**
     * Sample phrase for this device, shown under its name.
     */
    public String mExample;

    @Override
    public int getLayoutId() {
        return R.layout.spch_tips_dev_item;
    }

    public static class TipsDevHolder extends BaseHolder<TipsDevData> {

        private BaseButton mBtnIcon;
        private TextView mTvName;
        private TextView mTvExample;

        public TipsDevHolder(View itemView) {
            super(itemView);
            // The icon button is styled once per holder: it is not clickable, white in both
            // colors, and its image is tinted with the comm_main theme color.
            mBtnIcon = (BaseButton) findViewById(R.id.spch_tips_dev_icon);
            mBtnIcon.setShape(3);
            mBtnIcon.setStyle(2);
            mBtnIcon.setClickable(false);
            mBtnIcon.setColors(Color.WHITE, Color.WHITE);
            mBtnIcon.setImgFiltColor(ThemeManager.getColor(R.color.comm_main));
            mTvName = (TextView) findViewById(R.id.spch_tv_tips_dev_name);
            mTvExample = (TextView) findViewById(R.id.spch_tv_tips_how_to_say);
        }

        @Override
        public void onBindView(TipsDevData data, int pos) {
            super.onBindView(data, pos);
            // 0 is not a valid resource id, so an unset mIconRes leaves the current icon in place.
            if (data.mIconRes != 0) {
                mBtnIcon.setImageRid(data.mIconRes);
            }
            // An empty name or example skips setText, keeping what the view already shows.
            if (!SysUtils.Text.isEmpty(data.mDevName)) {
                mTvName.setText(data.mDevName);
            }
            if (!SysUtils.Text.isEmpty(data.mExample)) {
                mTvExample.setText(data.mExample);
            }
        }
    }
}
