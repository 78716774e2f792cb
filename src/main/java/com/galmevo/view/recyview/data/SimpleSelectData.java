/*
 * Describes a selectable row with a title, up to three optional texts, an optional tinted icon and
 * a check state, and binds them into a recycled row view. On each bind the holder shows each text
 * only when it is non-empty, hides or tints the icon, and sets the select image's level from the
 * data's check state. The check state lives in the data object, not the holder, so it survives
 * rebinding. Taps on the select image always reach onClick. For the whole row,
 * getItemClickListener returns the holder itself only when the data has a check listener and no
 * item click listener. onClick toggles the check state and notifies the check listener, or else
 * forwards to the item click listener.
 */
package com.galmevo.view.recyview.data;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.button.BaseButton;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.CheckState;
import com.galmevo.view.recyview.impl.ICheckListener;
import com.galmevo.view.recyview.impl.ICheckStateSet;

public class SimpleSelectData extends BaseHolderData implements ICheckStateSet {

    ///// 此类型数据支持的字段 /////
    public CharSequence title = null;                   // 标题
    public CharSequence desc = null;                    // 描述
    public CharSequence richDesc = null;                // 富文本描述
    public CharSequence rightDesc = null;               // 右侧描述
    ///// 此类型数据支持的字段 /////

    private CheckState mCheckState = CheckState.ALL_UNCHECKED;
    /**
     * Stays null until setCheckListener is called. Whether it is set decides whether clicks toggle
     * the check state, in both getItemClickListener and onClick.
     */
    private ICheckListener mCheckListener;

    /** 图标资源id，如果不需要显示图标 icon == 0 */
    public int icon = 0;

    /** 图标颜色资源id，iconColor == 0 时不设置指定颜色 */
    public int iconColor = 0;

    /**
     * Only stores the state; the select image picks up the new level the next time the row is
     * bound.
     */
    @Override
    public void setChecked(@NonNull CheckState state) {
        mCheckState = state;
    }

    @NonNull
    @Override
    public CheckState getChecked() {
        return mCheckState;
    }

    @Override
    public void setCheckListener(@NonNull ICheckListener listener) {
        mCheckListener = listener;
    }

    @Override
    @LayoutRes
    public int getLayoutId() {
        return R.layout.bsvw_recv_item_simple_select;
    }

    public static class SimpleSelectHolder extends BaseHolder<SimpleSelectData>
            implements View.OnClickListener {

        private BaseButton mBtnIcon;

        private TextView mTxtTitle = null;
        private TextView mTxtDesc = null;
        private TextView mTxtRightDesc = null;
        private TextView mTxtRichDesc = null;
        private ImageView mImgvSelect = null;

        public SimpleSelectHolder(View itemView) {
            super(itemView);

            mBtnIcon = (BaseButton) findViewById(R.id.btn_recv_item_icon);

            mBtnIcon.setShape(3);
            mBtnIcon.setStyle(2);
            mBtnIcon.setClickable(false);

            // The cast requires the icon's parent to be a LinearLayout. Copying height into width
            // makes the icon square at whatever height the layout gives it.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mBtnIcon.getLayoutParams();
            params.width = params.height;
            params.leftMargin = ThemeManager.getDimens(R.dimen.fmwk_dimen_16);
            params.topMargin = ThemeManager.getDimens(R.dimen.fmwk_dimen_10);
            params.bottomMargin = ThemeManager.getDimens(R.dimen.fmwk_dimen_10);
            mBtnIcon.setLayoutParams(params);
            // onBindView restores this same color when an item has an icon but iconColor is 0.
            mBtnIcon.setColor(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_dev_offline, 0x66000000));

            mTxtTitle = (TextView) findViewById(R.id.txt_recv_item_title);
            mTxtDesc = (TextView) findViewById(R.id.txt_recv_item_desc);
            mTxtRightDesc = (TextView) findViewById(R.id.txt_recv_item_right_desc);
            mTxtRichDesc = (TextView) findViewById(R.id.txt_recv_item_rich_desc);
            mImgvSelect = (ImageView) findViewById(R.id.imgv_recv_item_select);

            // The select image routes its taps straight to onClick, whatever getItemClickListener
            // returns for the row.
            mImgvSelect.setOnClickListener(this);
        }

        @Override
        public void onBindView(SimpleSelectData holderData, int position) {
            super.onBindView(holderData, position);

            // An icon of 0 hides the button with GONE, so it takes no room in the row.
            if (holderData.icon != 0) {
                mBtnIcon.setVisibility(View.VISIBLE);
                mBtnIcon.setImageRid(holderData.icon);

                // The color is only applied when nonzero. Otherwise the button gets the default
                // color again.
                if (holderData.iconColor != 0) {
                    // iconColor is a color resource id resolved through ThemeManager, and the
                    // resolved color is passed as both arguments to setColors.
                    int color = ThemeManager.getColor(holderData.iconColor);
                    mBtnIcon.setColors(color, color);
                } else {
                    mBtnIcon.setColor(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_dev_offline, 0x66000000));
                }
            } else {
                mBtnIcon.setVisibility(View.GONE);
            }

            mTxtTitle.setText(holderData.title);
            // TextUtils.isEmpty is true for both null and an empty string, so either hides the
            // text. VISIBLE is set explicitly because a recycled holder may have hidden the view
            // for an earlier item.
            if (TextUtils.isEmpty(holderData.desc)) {
                mTxtDesc.setVisibility(View.GONE);
            } else {
                mTxtDesc.setVisibility(View.VISIBLE);
                mTxtDesc.setText(holderData.desc);
            }

            if (TextUtils.isEmpty(holderData.rightDesc)) {
                mTxtRightDesc.setVisibility(View.GONE);
            } else {
                mTxtRightDesc.setVisibility(View.VISIBLE);
                mTxtRightDesc.setText(holderData.rightDesc);
            }

            if (TextUtils.isEmpty(holderData.richDesc)) {
                mTxtRichDesc.setVisibility(View.GONE);
            } else {
                mTxtRichDesc.setText(holderData.richDesc);
                mTxtRichDesc.setVisibility(View.VISIBLE);
            }

            // The check state's level selects which level of the select drawable is drawn, and the
            // image is shown on every bind.
            mImgvSelect.setImageLevel(holderData.getChecked().getLevel());
            mImgvSelect.setVisibility(View.VISIBLE);
        }

        /**
         * The item click listener takes precedence here. With both listeners the base listener is
         * returned. With only a check listener the holder itself handles row clicks. With neither,
         * or with no bound data, the base listener is returned.
         */
        @Override
        protected View.OnClickListener getItemClickListener() {
            SimpleSelectData holderData = getBindData();
            if (holderData != null && holderData.mItemClickListener != null) {
                return super.getItemClickListener();
            } else if (holderData != null && holderData.mCheckListener != null) {
                return this;
            } else {
                return super.getItemClickListener();
            }
        }

        /**
         * The check listener takes precedence here, the reverse of getItemClickListener. Only the
         * data changes; the select image is redrawn at the next bind.
         */
        @Override
        public void onClick(View v) {
            SimpleSelectData holderData = getBindData();
            if (holderData != null && holderData.mCheckListener != null) {
                // Any state other than ALL_CHECKED becomes ALL_CHECKED, and ALL_CHECKED becomes
                // ALL_UNCHECKED.
                if (holderData.getChecked() == CheckState.ALL_CHECKED) {
                    holderData.setChecked(CheckState.ALL_UNCHECKED);
                } else {
                    holderData.setChecked(CheckState.ALL_CHECKED);
                }

                // Called after the state has changed, so the listener reads the new state from the
                // data it receives.
                holderData.mCheckListener.onChecked(holderData);
            } else if (holderData != null && holderData.mItemClickListener != null) {
                holderData.mItemClickListener.onItemClick(v, holderData);
            }
        }
    }
}
