/*
 * Binds the fixed "add scene" tile: its data carries only the layout id, and the holder sets the
 * theme background once in its constructor.
 */
package com.galmevo.community.ui.home.data;

import android.view.View;

import com.galmevo.community.R;
import com.galmevo.community.theme.CmntyThemeProvider;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

public class CmtyHomeSceneAddItemData extends BaseHolderData {

    @Override
    public int getLayoutId() {
        return R.layout.cmty_item_home_scene_add;
    }

    /**
     * The type parameter lets subclasses of the data class reuse this holder; onBindView adds
     * nothing beyond the base bind.
     */
    public static class CmtySceneAddItemHolder<T extends CmtyHomeSceneAddItemData> extends BaseHolder<T> {

        public CmtySceneAddItemHolder(View itemView) {
            super(itemView);

            View bgView = findViewById(R.id.rel_home_scene_add);
            CmntyThemeProvider themeProvider = CmntyThemeProvider.getProvider();
            bgView.setBackgroundResource(themeProvider.getHomeSceneAddBg());
        }

        @Override
        public void onBindView(T data, int position) {
            super.onBindView(data, position);

        }
    }
}
