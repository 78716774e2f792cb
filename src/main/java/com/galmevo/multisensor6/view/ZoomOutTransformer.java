/*
 * Shrinks pages as they leave the centre, down to 85 percent, and fades them to half opacity.
 * Pages beyond one page width are hidden.
 */
package com.galmevo.multisensor6.view;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 翻页效果: 离开中间的页缩小并变淡
 */
public class ZoomOutTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        if (position < -1 || position > 1) {
            // 屏幕外
            page.setAlpha(0f);
            return;
        }
        float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
        float vertMargin = page.getHeight() * (1 - scale) / 2;
        float horzMargin = page.getWidth() * (1 - scale) / 2;
        // keeps the shrunk page next to its neighbour
        page.setTranslationX(position < 0 ? horzMargin - vertMargin / 2 : -horzMargin + vertMargin / 2);
        page.setScaleX(scale);
        page.setScaleY(scale);
        // Alpha follows scale linearly: scale 0.85 gives 0.5 and scale 1 gives 1; position 0.1
        // gives scale 0.9 and alpha about 0.67.
        page.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
    }
}
