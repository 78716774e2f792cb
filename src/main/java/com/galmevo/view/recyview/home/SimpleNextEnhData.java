/*
 * Builds a copy of a SimpleNextData with a larger style: the source passes through the parent copy
 * constructor, its texts, rich description and arrow settings are copied again, and then title and
 * desc sizes and minimum height come from theme dimensions. It names its own layout, and its
 * holder binds exactly as SimpleNextHolder does.
 */
package com.galmevo.view.recyview.home;

import android.view.View;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.recyview.data.SimpleNextData;

/**
 * simple next data item.
 *
 *  ---| title | desc | - |arrow|
 *
 *  support title, desc , right desc and next icon.
 */
public class SimpleNextEnhData extends SimpleNextData {

    public SimpleNextEnhData(SimpleNextData data) {
        super(data);

        // Reassigned after super(data), so these match the source regardless of what the parent
        // constructor copied.
        this.title = data.title;
        this.desc = data.desc;
        this.rightDesc = data.rightDesc;
        this.richDesc = data.richDesc;

        this.arrowIconRid = data.arrowIconRid;
        this.arrowColorRid = data.arrowColorRid;
        // Both arrow flags are copied as they stand; neither is changed here.
        this.showArrow = data.showArrow;
        this.arrowNotShow = data.arrowNotShow;
        this.rightDescColor = data.rightDescColor;

        // style
        this.titleSizePx = ThemeManager.getDimens(R.dimen.bsvw_font_default);
        // Theme dimensions override any sizes or height from the source.
        this.descSizePx = ThemeManager.getDimens(R.dimen.bsvw_font_small);
        this.minHeight = ThemeManager.getDimens(R.dimen.fmwk_dimen_56);
    }

    @Override
    public int getLayoutId() {
        return R.layout.bsvw_recv_item_simple_next_enh;
    }

    /**
     * Simple next holder
     */
    public static class SimpleNextEnhHolder extends SimpleNextHolder{

        /**
         * Only calls the parent constructor; all view lookup and binding is inherited.
         */
        public SimpleNextEnhHolder(View itemView) {
            super(itemView);

        }

    }
}
