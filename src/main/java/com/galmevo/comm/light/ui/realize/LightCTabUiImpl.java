/*
 * Restyles the tab page's bars each time the tab page changes, picking colors by comparing the new
 * title with themed string resources. The color panel and picture tabs get a translucent tab strip
 * and a transparent bar background, with dark or white title text. Any other title gets an opaque
 * black bar and white text. Every branch ends by making the tab line transparent.
 */
package com.galmevo.comm.light.ui.realize;

import android.graphics.Color;
import android.support.annotation.NonNull;

import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.comm.light.R;
import com.galmevo.comm.light.ui.impl.LightTabUiInterface;

/**
 * tab页ui实现类
 */
public class LightCTabUiImpl implements LightTabUiInterface {

    @Override
    public void onTabPageChange(@NonNull String title,
                                @NonNull BaseTabFragment tabFragment) {
        // 状态栏半透明
        tabFragment.getBarHelper().setStatusBarColor(0x1A000000);

        // tab条颜色
        if (title.equals(ThemeManager.getString(R.string.cmlt_tab_color_panel))) {
            // The ARGB alpha byte 0x66 gives black at about 40% opacity, so content shows through
            // the tab strip.
            tabFragment.setTabBackgroundColor(0x66000000);
            tabFragment.getBarHelper().setBarBackground(0);

            // 黑暗色
            setTitleTextColor(tabFragment, 0x99000000);
        } else if (title.equals(ThemeManager.getString(R.string.cmlt_tab_picture))) {
            // 透明状态栏背景
            tabFragment.setTabBackgroundColor(0x66000000);
            tabFragment.getBarHelper().setBarBackground(0);

            setTitleTextColor(tabFragment, Color.WHITE);
        } else {
            // 黑色状态栏背景
            tabFragment.getBarHelper().setBarBackground(0xff000000);
            tabFragment.setTabBackgroundColor(0xcc000000);


            setTitleTextColor(tabFragment, Color.WHITE);
        }

        // tab线透明
        tabFragment.setTabLineColor(Color.TRANSPARENT);
    }

    /**
     * Title text and bar image tint always get the same color, so icons match the text on light
     * and dark bars.
     */
    private void setTitleTextColor(BaseTabFragment tabFragment, int color) {
        tabFragment.getBarHelper().setTitleColor(color);
        tabFragment.getBarHelper().setBarImageTintColor(color);
    }

}
