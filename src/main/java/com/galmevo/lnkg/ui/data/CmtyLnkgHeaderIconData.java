/*
 * Describes a header row with an icon, a title and an arrow. The icon comes from iconPath when it
 * is non-empty, otherwise from iconRid. Whether the row looks clickable depends only on the
 * inherited mItemClickListener. With a listener set, the row shows a tinted arrow and a pressable
 * selector background. Without one, the arrow is hidden and the row gets the page background
 * color.
 */
package com.galmevo.lnkg.ui.data;

import android.graphics.PorterDuff;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

public class CmtyLnkgHeaderIconData extends BaseHolderData{
    //图片path是优先使用，如果为空的话 使用rid
    public String iconPath;
    /**
     * Used only when iconPath is empty, and passed to setImageResource with no default for 0.
     */
    public @DrawableRes int iconRid;
    public String title;

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_config_header_icon;
    }

    /**
     * 动作、联动列表RecyView数据
     */
    public static class CmtyLnkgHeaderIconHolder extends BaseHolder<CmtyLnkgHeaderIconData> {

        private ImageView mImgVIcon;
        private ImageView mImgVArrow;
        private TextView mTxtTitle;


        public CmtyLnkgHeaderIconHolder(View itemView) {
            super(itemView);
            mImgVIcon = (ImageView) findViewById(R.id.imgv_recv_item_icon);
            mImgVArrow = (ImageView) findViewById(R.id.imgv_recv_item_arrow);
            mTxtTitle = (TextView) findViewById(R.id.txt_recv_item_title);
            // The white filter sits on the ImageView itself, so it applies to both path-loaded and
            // resource icons for every bind.
            mImgVIcon.setColorFilter(ThemeManager.getColor(R.color.comm_white));
        }

        @Override
        public void onBindView(CmtyLnkgHeaderIconData data, int position) {
            super.onBindView(data, position);
            if(!SysUtils.Text.isEmpty(data.iconPath)){
                SysUtils.Bitmap.display(mImgVIcon, data.iconPath);
            }else{
                mImgVIcon.setImageResource(data.iconRid);
            }
            mTxtTitle.setText(SysUtils.Text.stringNotNull(data.title));
            // Both branches set the arrow visibility and the background, so a reused holder cannot
            // keep the other state. INVISIBLE keeps the arrow's space, so the title width is the
            // same in both cases.
            if (data.mItemClickListener != null) {
                mImgVArrow.setVisibility(View.VISIBLE);
                mImgVArrow.setColorFilter(UiShareData.sThemeManager.getColor(
                        R.styleable.CustomTheme_color_next_icon_tint, ThemeManager.getColor(R.color.comm_gray)),
                        PorterDuff.Mode.SRC_IN);
                itemView.setBackgroundResource(UiShareData.sThemeManager.getThemeResId(
                        R.styleable.CustomTheme_selector_item_recyview, R.drawable.bsvw_selector_item_recyview));
            } else {
                mImgVArrow.setVisibility(View.INVISIBLE);
                itemView.setBackgroundColor(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_page_background,
                        ThemeManager.getColor(R.color.comm_black_20)));
            }
        }
    }
}
