/*
 * Sets the tab page's bar and tab colours each time the shown tab changes. The status bar colour,
 * white title and image tint, and transparent tab line are the same for every tab. Only the bar
 * and tab backgrounds depend on which tab's title is shown.
 */
package com.galmevo.comm.light.ui.realize;

import android.graphics.Color;
import android.support.annotation.NonNull;

import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.comm.light.R;
import com.galmevo.comm.light.ui.impl.LightTabUiInterface;

/**
 * Default tab page colours: the colour panel and picture pages show through clear bars, the
 * others get black bars. Titles are white throughout.
 */
public class LightTabUiImpl implements LightTabUiInterface {

    @Override
    public void onTabPageChange(@NonNull String title, @NonNull BaseTabFragment tabFragment) {
        tabFragment.getBarHelper().setStatusBarColor(0x1A000000);
        // Tabs are told apart only by their shown title, compared against the two strings
        // ThemeManager returns. Any title matching neither falls to the else branch.
        if (title.equals(ThemeManager.getString(R.string.cmlt_tab_color_panel))
                || title.equals(ThemeManager.getString(R.string.cmlt_tab_picture))) {
            tabFragment.getBarHelper().setBarBackground(0);
            tabFragment.setTabBackgroundColor(0x66000000);
        } else {
            tabFragment.getBarHelper().setBarBackground(0xff000000);
            tabFragment.setTabBackgroundColor(0xcc000000);
        }
        tabFragment.getBarHelper().setTitleColor(Color.WHITE);
        tabFragment.getBarHelper().setBarImageTintColor(Color.WHITE);
        tabFragment.setTabLineColor(Color.TRANSPARENT);
    }
}
