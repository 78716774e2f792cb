/*
 * Describes one cell for choosing a scene, with an icon loaded from iconPath and a title. The
 * selected flag is shown only by the title's background color. The holder looks up its views once,
 * and each bind reloads the icon and sets one of two colors.
 */
package com.galmevo.lnkg.ui.data;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

public class CmtyLnkgSceneSeltData extends BaseHolderData{
    public String iconPath;
    public String title;
    public boolean selected;

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_config_scene_selt;
    }

    /**
     * 动作、联动列表RecyView数据
     */
    public static class CmtyLnkgSceneSeltHolder extends BaseHolder<CmtyLnkgSceneSeltData> {

        private ImageView mImgVIcon;
        private TextView mTxtTitle;


        public CmtyLnkgSceneSeltHolder(View itemView) {
            super(itemView);
            mImgVIcon = (ImageView) findViewById(R.id.imgv_recv_item_icon);
            mTxtTitle = (TextView) findViewById(R.id.txt_recv_item_title);
        }

        @Override
        public void onBindView(CmtyLnkgSceneSeltData data, int position) {
            super.onBindView(data, position);
            // There is no resource fallback here: the icon always comes from
            // SysUtils.Bitmap.display with iconPath as given.
            SysUtils.Bitmap.display(mImgVIcon, data.iconPath);
            mTxtTitle.setText(SysUtils.Text.stringNotNull(data.title));
            // Selected uses the theme's item-desc color (fallback comm_grayer), unselected the
            // item-bg-select color (fallback comm_white). Both branches set a color, so a reused
            // cell never keeps the previous selection.
            if (data.selected) {
                mTxtTitle.setBackgroundColor(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_theme_item_desc,
                        ThemeManager.getColor(R.color.comm_grayer)));
            } else {
                mTxtTitle.setBackgroundColor(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_theme_item_bg_select,
                        ThemeManager.getColor(R.color.comm_white)));
            }
        }
    }
}
