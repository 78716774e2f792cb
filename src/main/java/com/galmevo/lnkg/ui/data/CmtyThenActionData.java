/*
 * Describes one "then action" row in a recycler list. The data object carries an icon source, an
 * optional tint and a title, and names the row layout. Its nested holder looks up the row views
 * once, in the constructor, and then fills them on each bind. The holder fixes the icon button's
 * look and turns off its clicks at construction, so only the bind-time values differ between rows.
 */
package com.galmevo.lnkg.ui.data;

import android.graphics.PorterDuff;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.R;
import com.galmevo.view.button.BaseButton;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

public class CmtyThenActionData extends BaseHolderData {
    /**
     * Public fields that callers fill before the row is bound; onBindView reads them on every
     * bind.
     */
    public String iconPath;

    @DrawableRes
    public int iconRid;

    @ColorInt
    public int iconColorRid;

    public String title;

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_config_then_action;
    }

    public static class CmtyThenActionHolder extends BaseHolder<CmtyThenActionData> {

        private BaseButton mBtnIcon;
        private TextView mTxtTitle;
        private ImageView mImgVArrow;

        public CmtyThenActionHolder(View itemView) {
            super(itemView);
            mBtnIcon = (BaseButton) findViewById(R.id.btn_then_action_icon);
            mBtnIcon.setShape(3);
            mBtnIcon.setStyle(2);
            // The icon is made non-clickable here, so it only displays a picture.
            mBtnIcon.setClickable(false);
            mBtnIcon.setColor(ThemeManager.getColor(R.color.comm_gray));
            mTxtTitle = (TextView) findViewById(R.id.txt_then_action_desc);
            mImgVArrow = (ImageView) findViewById(R.id.imgv_then_action_arrow);
            // SRC_IN keeps the arrow drawable's shape and alpha but replaces its colors with the
            // theme's next-icon tint.
            mImgVArrow.setColorFilter(
                    UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_next_icon_tint, 0x33000000),
                    PorterDuff.Mode.SRC_IN);
        }

        @Override
        public void onBindView(CmtyThenActionData data, int abPos) {
            super.onBindView(data, abPos);
            // The icon source is chosen in priority order: a non-empty iconPath wins, then a
            // non-zero iconRid, then the default drawable. For example, a null path with an
            // iconRid of 0 shows lnkg_icon_default.
            if (!SysUtils.Text.isEmpty(data.iconPath)) {
                // 如果icon路径有效, 则显示icon
                mBtnIcon.setImagePath(data.iconPath);
            } else if (data.iconRid != 0) {
                // 如果有图标资源, 使用资源图标
                mBtnIcon.setImageRid(data.iconRid);
            } else {
                mBtnIcon.setImageRid(R.drawable.lnkg_icon_default);
            }
            // Zero means no color, and the button goes back to its default gray. The same
            // value is used for both color slots.
            if (data.iconColorRid != 0)
                mBtnIcon.setColors(data.iconColorRid, data.iconColorRid);
            else
                mBtnIcon.setColors(ThemeManager.getColor(R.color.comm_gray),
                        ThemeManager.getColor(R.color.comm_main_light));
            // 显示
            mTxtTitle.setText(SysUtils.Text.stringNotNull(data.title));
        }
    }
}
