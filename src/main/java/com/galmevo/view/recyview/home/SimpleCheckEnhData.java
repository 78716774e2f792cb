/*
 * Builds a copy of a SimpleCheckData with a larger style: the source goes through the parent copy
 * constructor, its text, check state, listener and background color are copied again, and then
 * title and desc sizes and minimum height are taken from theme dimensions. It names its own
 * layout, and its holder keeps the parent holder's binding unchanged.
 */
package com.galmevo.view.recyview.home;

import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.recyview.data.SimpleCheckData;

/**
 * simple check box data item.
 *  -- | title | - | checkbox |
 *  ---| desc  |
 */

public class SimpleCheckEnhData extends SimpleCheckData {

    public SimpleCheckEnhData(@NonNull SimpleCheckData data) {
        super(data);

        // Assigned after super(data), so these fields match the source whatever the parent
        // constructor copied.
        this.title = data.title;
        this.desc = data.desc;
        this.rightDesc = data.rightDesc;
        this.checked = data.checked;
        this.checkListener = data.checkListener;
        this.bgColor = data.bgColor;

        // style
        this.titleSizePx = ThemeManager.getDimens(R.dimen.bsvw_font_default);
        // These theme values replace any sizes or height the source carried, so every copy gets
        // the same style.
        this.descSizePx = ThemeManager.getDimens(R.dimen.bsvw_font_small);
        this.minHeight = ThemeManager.getDimens(R.dimen.fmwk_dimen_56);
    }

    @Override
    public int getLayoutId() {
        return R.layout.bsvw_recv_item_simple_check_enh;
    }

    /**
     * Adds no binding of its own; only the layout from getLayoutId differs.
     */
    public static class SimpleCheckEnhHolder extends SimpleCheckHolder{
        public SimpleCheckEnhHolder(View itemView) {
            super(itemView);
        }
    }
}
