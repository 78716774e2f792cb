/*
 * Device settings page built on CmpgDeviceSettingFragment, with an immersive title, the panel
 * background drawable and a theme-coloured list background.
 */
package com.galmevo.multisensor6.ui;

import android.graphics.Color;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.cmpg.CmpgDeviceSettingFragment;
import com.galmevo.base.ui.ControlBarHelper;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.multisensor6.R;

public class McbMul6DevSettingFragment extends CmpgDeviceSettingFragment {

    @Override
    protected void initField() {
        super.initField();
        setImmerseTitle(true);
    }

    @Override
    protected void initView() {
        super.initView();

        setBackgroundImage(R.drawable.mul6_shape_panel_bg);

        mRecyclerView.setBackgroundColor(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_page_background, Color.WHITE));
        // Top padding is always the title space; bottom padding is the tab layout height only when
        // mShowTitle is false.
        mRootView.setPadding(0, ControlBarHelper.getTitleSpace(), 0, mShowTitle ? 0 : ThemeManager.getDimens(R.dimen.fmwk_tab_layout_height));
        mCtrlBarHelper.setBarBackground(0);
    }
}
