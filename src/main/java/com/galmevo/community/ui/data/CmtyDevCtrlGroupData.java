/*
 * Describes a group row in a device-control list, with a data object carrying text, icon and flag
 * fields and a swipeable group holder that binds them and routes clicks. A group with no children
 * shows the arrow and, when existLabel is set, the label marker. A group with children shows the
 * expand button instead, tinted with the main color when expanded and gray when collapsed, and
 * hides or shows the arrow by groupArrow. The holder is the click listener for both the expand
 * button and the whole row. Expand-button clicks go to the data's mItemClickListener, row clicks
 * go to mGroupClickListener, and onItemClick keeps expand-button clicks out of the base class
 * handling.
 */
package com.galmevo.community.ui.data;

import android.graphics.PorterDuff;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.community.R;
import com.galmevo.view.button.BaseButton;
import com.galmevo.view.recyview.BaseGroupHolderData;
import com.galmevo.view.recyview.swipe.BaseSwipeGroupHolder;
import com.galmevo.wukit.tools.system.SysUtils;

public class CmtyDevCtrlGroupData extends BaseGroupHolderData {

    public String title; // 标题
    public CharSequence desc; // 描述
    public @DrawableRes int iconRid; // 图标资源 id
    public @ColorInt int iconColor; // 图标主题色
    public boolean groupArrow; // 有子项时是否显示组的箭头
    public boolean online; // 在线状态
    public boolean existLabel; // 是否有匹配标签存在


    @Override
    public int getLayoutId() {
        return R.layout.cmty_item_dev_ctrl_group;
    }


    public static final class CmtyLabelCtrlGroupHolder extends BaseSwipeGroupHolder<CmtyDevCtrlGroupData> implements View.OnClickListener {

        /**
         * These initializers run after the super constructor returns, so each view is found once
         * per holder.
         */
        private TextView txtName = findViewById(R.id.txt_label_device_name);
        private TextView txtDesc = findViewById(R.id.txt_label_device_desc);
        private ImageView imgVExpand = findViewById(R.id.imgv_lable_item_expand);
        private ImageView mImgVArrow= findViewById(R.id.imgv_label_item_arrow);
        private ImageView imgVLabel = findViewById(R.id.imgv_label_exist);
        private BaseButton btnIcon = findViewById(R.id.img_label_device_icon);


        public CmtyLabelCtrlGroupHolder(View itemView) {
            super(itemView);
            
            btnIcon.setColor(ThemeManager.getColor(R.color.comm_read_gray));
            // The cast requires the icon button's parent to be a LinearLayout. Setting width to
            // height makes the button square at whatever height the layout gave it.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) btnIcon.getLayoutParams();
            lp.width = lp.height;
            lp.gravity = Gravity.CENTER;
            lp.leftMargin = ThemeManager.getDimens(R.dimen.fmwk_dimen_16);
            lp.topMargin = ThemeManager.getDimens(R.dimen.fmwk_dimen_10);
            lp.bottomMargin = ThemeManager.getDimens(R.dimen.fmwk_dimen_10);
            // The changed params are applied again explicitly so the new size, gravity and margins
            // take effect.
            btnIcon.setLayoutParams(lp);
            
            btnIcon.setShape(3);
            btnIcon.setStyle(2);

            // 图标不响应点击
            btnIcon.setClickable(false);

            // The arrow tint uses the theme's next-icon color with a comm_gray fallback. It is
            // applied once here because it never depends on bound data.
            mImgVArrow.setColorFilter(UiShareData.sThemeManager.getColor(
                            R.styleable.CustomTheme_color_next_icon_tint,
                            ThemeManager.getColor(R.color.comm_gray)),
                    PorterDuff.Mode.SRC_IN);

            // 展开点击监听
            imgVExpand.setOnClickListener(this);
        }

        @Override
        public void onBindView(CmtyDevCtrlGroupData bindData, int position) {
            super.onBindView(bindData, position);

            // The row listener is registered on each bind. Setting it again on the same view
            // replaces the earlier registration.
            itemView.setOnClickListener(this);

            txtName.setText(SysUtils.Text.stringNotNull(bindData.title));
            // A null desc leaves the previous text in place on a reused holder.
            if (bindData.desc != null) {
                txtDesc.setText(bindData.desc);
            }
            btnIcon.setColors(bindData.iconColor, bindData.iconColor);
            btnIcon.setImageRid(bindData.iconRid);

            // The no-children branch: there is nothing to expand, so the expand button is removed
            // and the arrow is always shown.
            if (bindData.isChildEmpty()) {
                imgVExpand.setVisibility(View.GONE);
                mImgVArrow.setVisibility(View.VISIBLE);
                if (bindData.existLabel) {
                    imgVLabel.setVisibility(View.VISIBLE);
                    imgVLabel.setColorFilter(UiShareData.sThemeManager.getColor(
                                    R.styleable.CustomTheme_color_next_icon_tint,
                                    ThemeManager.getColor(R.color.comm_gray)),
                                PorterDuff.Mode.SRC_IN);
                } else {
                    imgVLabel.setVisibility(View.GONE);
                }
            } else {
                if (bindData.groupArrow) {
                    mImgVArrow.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE, unlike GONE, keeps the arrow's space, so the row layout does not
                    // shift when groupArrow changes.
                    mImgVArrow.setVisibility(View.INVISIBLE);
                }
                // Whenever a group has children the label marker is hidden, whatever existLabel
                // says.
                imgVLabel.setVisibility(View.GONE);
                imgVExpand.setVisibility(View.VISIBLE);
                if (bindData.isExpanded()) {
                    // 展开时使用主色调
                    imgVExpand.setColorFilter(mMainColor);
                } else {
                    // 收起时使用灰色
                    imgVExpand.setColorFilter(UiShareData.sThemeManager.getColor(
                                    R.styleable.CustomTheme_color_next_icon_tint,
                                    ThemeManager.getColor(R.color.comm_gray)),
                            PorterDuff.Mode.SRC_IN);
                }
            }
        }

        @Override
        public void onItemClick(@NonNull View view, @NonNull CmtyDevCtrlGroupData data) {
            // Expand-button clicks are consumed here and handled only in onClick, so the base
            // class never treats them as row clicks.
            if (view == imgVExpand) {
                return;
            }
            super.onItemClick(view, data);
        }

        @Override
        public void onClick(View v) {
            // 分情况展开和进入
            CmtyDevCtrlGroupData data = getBindData();
            // An unbound holder ignores clicks.
            if (data == null) {
                return;
            }
            // When expanding is not supported, an expand-button click matches neither branch and
            // does nothing. Each listener is called only when it is set.
            if (v == imgVExpand && data.isSupportExpand()) {
                if (data.mItemClickListener != null) {
                    data.mItemClickListener.onItemClick(v, data);
                }
            } else if (v == itemView && data.mGroupClickListener != null) {
                data.mGroupClickListener.onGroupItemClick(v, data);
            }
        }
    }

}
