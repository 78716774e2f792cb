/*
 * A light row that shows a warm or cold colour label and a light text. A tap opens the colour page
 * with the light and warn values packed into one int.
 */
package com.galmevo.lnkg.ui.data;

import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.ui.CmtyLnkgUiTypeColorFragment;
import com.galmevo.wukit.tools.system.SysUtils;

public class CmtyUiTypeWarmData extends CmtyUiTypeTextData {
    /**
     * A warn value above this shows the cold-colour string; 50 or below shows the warm one.
     */
    private static final int INTERVAL_WARN_COLD_COLOR = 50;

    public int warn;
    public int light;
    public int requestCode;

    CmtyUiTypeWarmData(@NonNull BaseFragment fragment) {
        super(fragment);
    }

    @Override
    protected boolean checkDataValid() {
        return mFragment != null;
    }

    @Override
    protected void updateViewData() {
        super.updateViewData();

        desc = warn > INTERVAL_WARN_COLD_COLOR ? ThemeManager.getString(R.string.lnkg_cold_color) :
                ThemeManager.getString(R.string.lnkg_warn_color);
        rightDesc = SysUtils.Text.format(ThemeManager.getString(R.string.lnkg_light_desc), light);
    }

    @Override
    public void onClickItem(View view) {
        // Light goes in the top byte and warn in the low 24 bits, so light 80 and warn 30 give
        // 0x5000001E.
        int color = ((light & 0xFF) << 24) | (warn & 0xFFFFFF);
        CmtyLnkgUiTypeColorFragment.showThisPage(mFragment, title, configName, configIndex, color, 1, requestCode);
    }
}
