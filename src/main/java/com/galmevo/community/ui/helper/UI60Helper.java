/*
 * Makes TabLayout tab titles look bold by giving their text paint a thin fill-and-stroke style. A
 * lazily created single instance is also kept, though setTabTxtWeight is static and needs none.
 */
package com.galmevo.community.ui.helper;

import android.graphics.Paint;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 60用户界面辅助类
 */

public class UI60Helper {

    private static volatile UI60Helper sHelper;

    private UI60Helper() {

    }

    public static UI60Helper getHelper() {
        if (sHelper == null) {
            synchronized (UI60Helper.class) {
                if (sHelper == null) {
                    sHelper = new UI60Helper();
                }
            }
        }
        return sHelper;
    }

    /**
     * 设置 TabLayout 字体粗体显示
     */
    public static void setTabTxtWeight(TabLayout tabLayout) {
        // Walks three levels: TabLayout children, their children as tabs, and each tab's views;
        // the casts require the first two levels to be LinearLayouts.
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            LinearLayout tabLinear = (LinearLayout) tabLayout.getChildAt(i);
            for (int j = 0; j < tabLinear.getChildCount(); j++) {
                LinearLayout tabItem = (LinearLayout) tabLinear.getChildAt(j);
                for (int k = 0; k < tabItem.getChildCount(); k++) {
                    View item = tabItem.getChildAt(k);
                    if (item instanceof AppCompatTextView) {
                        TextPaint textPaint = ((AppCompatTextView) item).getPaint();
                        // A 0.5 px stroke drawn with the fill thickens glyphs slightly without
                        // changing the typeface.
                        textPaint.setStrokeWidth(0.5f);
                        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    }
                }
            }
        }
    }

}
