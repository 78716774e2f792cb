/*
 * Describes a swipeable row (BaseSwipeHolder) showing an icon, a title, an optional description
 * under it, a right-hand text and a tinted arrow. The icon is chosen in three steps: iconPath if
 * non-empty, otherwise iconRid if nonzero, otherwise lnkg_icon_default. The arrow and icon tints
 * are set once per holder. Text views are refreshed on every bind.
 */
package com.galmevo.lnkg.ui.data;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.api.UiShareData;
import com.galmevo.lnkg.R;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;
import com.galmevo.wukit.tools.system.SysUtils;

public class CmtyLnkgItemChildData extends BaseHolderData{
    //图片path是优先使用，如果为空的话 使用rid
    public String iconPath;
    public @DrawableRes int iconRid;
    public @NonNull String title;
    public String desc;
    public String rightDesc;

    /**
     * 增加一个type字段 仅仅区分是if的条件还是 then的动作
     */
    public byte lnkgType = 1;

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_config_item_child;
    }

    /**
     * 动作、联动列表RecyView数据
     */
    public static class CmtyLnkgItemChildHolder extends BaseSwipeHolder<CmtyLnkgItemChildData> {

        private ImageView mImgVIcon;
        private TextView mTxtTitle;
        private TextView mTxtDesc;
        private TextView mTxtRightDesc;
        private ImageView mImgVArrow;


        public CmtyLnkgItemChildHolder(View itemView) {
            super(itemView);
            mImgVIcon = (ImageView) findViewById(R.id.imgv_recv_item_icon);
            mTxtTitle = (TextView) findViewById(R.id.txt_recv_item_title);
            mTxtDesc = (TextView) findViewById(R.id.txt_recv_item_desc);
            mTxtRightDesc = (TextView) findViewById(R.id.txt_recv_item_right_desc);
            mImgVArrow = (ImageView) findViewById(R.id.imgv_recv_item_arrow);
            // The fallback 0x33000000 is an ARGB color: black with alpha 0x33 (51 of 255, about
            // 20% opaque). It applies when the theme lookup gives no value.
            mImgVArrow.setColorFilter(UiShareData.sThemeManager.getColor(
                    R.styleable.CustomTheme_color_next_icon_tint, 0x33000000),
                    PorterDuff.Mode.SRC_IN);
            // The icon is forced to white whatever its source, since the filter stays on the
            // ImageView across setImageResource and display calls.
            mImgVIcon.setColorFilter(Color.WHITE,PorterDuff.Mode.SRC_IN);
        }

        @Override
        public void onBindView(CmtyLnkgItemChildData data, int position) {
            super.onBindView(data, position);
            if(!SysUtils.Text.isEmpty(data.iconPath)){
                SysUtils.Bitmap.display(mImgVIcon, data.iconPath);
            }else{
                // Android resource ids are never 0, so 0 here means no resource was given, and the
                // default drawable fills in.
                if(data.iconRid != 0){
                    mImgVIcon.setImageResource(data.iconRid);
                }else {
                    mImgVIcon.setImageResource(R.drawable.lnkg_icon_default);
                }
            }
            mTxtTitle.setText(SysUtils.Text.stringNotNull(data.title));
            // The description is hidden with GONE when empty, so the title stands alone. The else
            // branch re-shows it on a reused holder that hid it before.
            if (SysUtils.Text.isEmpty(data.desc)) {
                mTxtDesc.setVisibility(View.GONE);
            } else {
                mTxtDesc.setVisibility(View.VISIBLE);
                mTxtDesc.setText(data.desc);
            }
            // The right-hand text is always set, so a reused holder is left blank rather than
            // keeping the old text.
            mTxtRightDesc.setText(SysUtils.Text.stringNotNull(data.rightDesc));
        }
    }
}
