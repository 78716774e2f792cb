/*
 * Describes the group header row of an expandable list. mLnkgType chooses one of three looks. Type
 * 1 shows the if label, an expand icon and a clickable description wired to mDurationListener.
 * Type 2 shows the then label and a sort-point icon wired to mSortClickListener. Type 3 hides the
 * label and shows a sort-point or plain-arrow icon, depending on whether a sort listener exists.
 * The collapse and expand callbacks leave the row unchanged.
 */
package com.galmevo.lnkg.ui.data;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.R;
import com.galmevo.view.recyview.BaseGroupHolder;
import com.galmevo.view.recyview.BaseGroupHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 联动条件和动作的Group标题
 */
public class CmtyLnkgItemGroupData extends BaseGroupHolderData {

    /**
     * Only 1, 2 and 3 are handled. Any other value updates only the title and description and
     * leaves the label, icons, listeners and colors as the holder last had them.
     */
    public byte mLnkgType = 1;

    public String title;
    public String desc;
    /**
     * mDurationListener is attached only in type 1, to the description. mSortClickListener is
     * attached in types 2 and 3, to the arrow icon.
     */
    public View.OnClickListener mDurationListener;
    public View.OnClickListener mSortClickListener;

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_config_item_group;
    }

    /**
     * 联动项概要RecyView数据
     */
    public static final class CmtyLnkgItemGroupHolder extends BaseGroupHolder<CmtyLnkgItemGroupData> {
        private TextView mTxtTitleName;
        private TextView mTxtTitle;
        private TextView mTxtDesc;
        private ImageView mImgVExpand;
        private ImageView mImgVArrow ;// 箭头 或 排序点

        public CmtyLnkgItemGroupHolder(View itemView) {
            super(itemView);
            mTxtTitleName = (TextView) findViewById(R.id.txt_recv_item_title_short);
            mTxtTitle = (TextView) findViewById(R.id.txt_recv_item_title);
            mTxtDesc = (TextView) findViewById(R.id.txt_recv_item_desc);
            mImgVExpand = (ImageView) findViewById(R.id.imgv_recv_item_expand);
            mImgVArrow = (ImageView) findViewById(R.id.imgv_recv_item_arrow);

        }

        @Override
        public void onBindView(CmtyLnkgItemGroupData data, int position) {
            super.onBindView(data, position);
            mTxtTitle.setText(SysUtils.Text.stringNotNull(data.title));
            mTxtDesc.setText(SysUtils.Text.stringNotNull(data.desc));
            // Type 1 hides the arrow but does not clear its click listener. The arrow is GONE, so
            // it cannot be tapped.
            if (data.mLnkgType == 1) {
                mTxtTitleName.setText(ThemeManager.getString(R.string.lnkg_if));
                mTxtTitleName.setVisibility(View.VISIBLE);
                mImgVArrow.setVisibility(View.GONE);
                mImgVExpand.setVisibility(View.VISIBLE);
                // setOnClickListener also makes the view clickable. The other branches therefore
                // clear the listener and also call setClickable(false), because passing null alone
                // does not undo clickability.
                mTxtDesc.setOnClickListener(data.mDurationListener);
                // 0xd9000000 is black at about 85% alpha. Type 1 colors its description with the
                // group-title color, while types 2 and 3 use the lighter group-desc color,
                // 0x99000000 or about 60%.
                mTxtDesc.setTextColor(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_theme_group_title, 0xd9000000));
            } else if (data.mLnkgType == 2) {
                mTxtTitleName.setText(ThemeManager.getString(R.string.lnkg_then));
                mTxtTitleName.setVisibility(View.VISIBLE);
                mImgVArrow.setVisibility(View.VISIBLE);
                mImgVArrow.setImageResource(R.drawable.bsvw_comm_sort_point);
                mImgVArrow.setColorFilter(UiShareData.sThemeManager.getColor(
                        R.styleable.CustomTheme_color_next_icon_tint,
                        0x33000000), PorterDuff.Mode.SRC_IN);
                mImgVExpand.setVisibility(View.GONE);
                // A null mSortClickListener here clears any listener left from an earlier bind,
                // but the sort-point image is still shown.
                mImgVArrow.setOnClickListener(data.mSortClickListener);
                mTxtDesc.setOnClickListener(null);
                mTxtDesc.setClickable(false);
                mTxtDesc.setTextColor(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_theme_group_desc, 0x99000000));
            } else if (data.mLnkgType == 3) {
                mTxtTitleName.setVisibility(View.GONE);
                mImgVExpand.setVisibility(View.GONE);
                mImgVArrow.setVisibility(View.VISIBLE);
                mImgVArrow.setOnClickListener(data.mSortClickListener);
                // Only type 3 switches the image by listener: a sort point when reordering is
                // wired, a plain arrow otherwise. The listener is assigned first in both cases, so
                // null clears the old one.
                if(data.mSortClickListener != null){
                    mImgVArrow.setImageResource(R.drawable.bsvw_comm_sort_point);
                }else{
                    mImgVArrow.setImageResource(R.drawable.bsvw_comm_arrow);
                }
                mImgVArrow.setColorFilter(UiShareData.sThemeManager.getColor(
                        R.styleable.CustomTheme_color_next_icon_tint, 0x33000000),
                        PorterDuff.Mode.SRC_IN);
                mTxtDesc.setOnClickListener(null);
                mTxtDesc.setClickable(false);
                mTxtDesc.setTextColor(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_theme_group_desc, 0x99000000));
            }
        }

        /**
         * These are empty, so expanding or collapsing never changes this row; mImgVExpand keeps
         * the same image in both states.
         */
        @Override
        public void onGroupCollapsed(CmtyLnkgItemGroupData data) {
        }

        @Override
        public void onGroupExpanded(CmtyLnkgItemGroupData data) {
        }
    }
}
