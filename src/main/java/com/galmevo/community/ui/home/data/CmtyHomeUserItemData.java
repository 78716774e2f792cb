/*
 * Holds the values for one user card in a recycler list and binds them to the card's views through
 * the nested holder. The caller fills the public fields of the data object. The holder looks up
 * its views once, then onBindView copies the name, email, phone and portrait. It shows each menu
 * entry only when that entry's click listener is set, and for SMS push and history only when an
 * icon resource is also set. The number of entries shown picks the menu container's side padding,
 * and onClick passes each tap to the matching listener together with whatever data is currently
 * bound.
 */
package com.galmevo.community.ui.home.data;

import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.community.R;
import com.galmevo.view.custom.CustomCircleImageView;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.text.MediumBoldTextView;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 社区用户子项数据
 */
public class CmtyHomeUserItemData extends BaseHolderData {
    /**
     * Name and email go through SysUtils.Text.stringNotNull before display, so null values here
     * are accepted when binding.
     */
    public String userName;
    public String userEmail;
    public String userPhone;
    /**
     * A value of 0 makes onBindView fall back to the built-in default portrait drawable.
     */
    public @DrawableRes int userPortraitRid;
    // 短信推送按钮点击回调，为null or smsPushIconRid == 0则表示不显示
    public IItemClickListener<CmtyHomeUserItemData> smsPushClickListener;
    // 短信推送按钮显示的图标
    public int smsPushIconRid;
    // 短信推送按钮显示的文字
    public String smsPushText;
    // 家居管理按钮点击回调，为null则表示不显示
    public IItemClickListener<CmtyHomeUserItemData> homeManageClickListener;
    // 用户信息按钮点击回调，为null则表示不显示
    public IItemClickListener<CmtyHomeUserItemData> userInfoClickListener;
    // 设置按钮点击回调
    public IItemClickListener<CmtyHomeUserItemData> textSettingClickListener;
    // 历史记录按钮点击回调，为null or historySetRid == 0则表示不显示
    public IItemClickListener<CmtyHomeUserItemData> historySetClickListener;
    // 历史记录按钮显示的图标
    public int historySetRid;
    // 历史记录按钮显示的文字
    public String historySetText;
    @Override
    public int getLayoutId() {
        // Layout inflated for this item; the holder below looks up all of its views by id inside
        // it.
        return R.layout.cmty_home_item_user_info;
    }

    /**
     * Owns the views of one user card and may be bound to different data objects through
     * onBindView, which is why every view state it changes is set on both branches.
     */
    public static class CmtyHomeUserHolder extends BaseHolder<CmtyHomeUserItemData>
            implements View.OnClickListener {
        private MediumBoldTextView mTxtName;
        private MediumBoldTextView mTxtEmail;
        private TextView mTxtPhone;
        private CustomCircleImageView mCivPortrait;
        /* 家居管理按钮 */
        private TextView mTxtHomeManage;
        /* 用户资料按钮 */
        private TextView mTxtUserInfo;
        /* 短信推送按钮 */
        private TextView mTxtSmsPush;
        /* 历史记录按钮 */
        private TextView mTxtHistorySet;
        /* 设置按钮 */
        private MediumBoldTextView mTxtSetting;
        /* 短信推送容器 */
        private LinearLayout mLlSmsPush;
        /* 历史记录容器 */
        private LinearLayout mLlHistorySet;
        /* 历史记录图标 */
        private ImageView mImgvHistorySet;
        /* 短信推送图标 */
        private ImageView mImgvSmsPush;
        private LinearLayout mLlHomeManage;
        private LinearLayout mLlUserInfo;
        /* 整个菜单栏的容器，主要用于在按钮数量动态改变时，调整左右间距，保证视觉的美感 */
        private LinearLayout mLlMenuContaner;

        /**
         * Resolves every view once and registers this holder as the single click listener for the
         * menu containers, the settings text and the portrait; onClick then tells the source apart
         * by object identity.
         */
        public CmtyHomeUserHolder(View itemView) {
            super(itemView);

            mTxtName = (MediumBoldTextView) findViewById(R.id.txt_user_name);
            mTxtEmail = (MediumBoldTextView) findViewById(R.id.txt_user_email);
            mTxtPhone = (TextView) findViewById(R.id.txt_user_phone);
            mCivPortrait = (CustomCircleImageView) findViewById(R.id.civ_user_portrait);
            /* 初始化按钮 */
            mTxtHomeManage = (TextView) findViewById(R.id.txt_home_manage);
            mTxtUserInfo = (TextView) findViewById(R.id.txt_user_info);
            mTxtSmsPush = (TextView) findViewById(R.id.txt_sms_push);
            mTxtHistorySet = (TextView) findViewById(R.id.txt_history_set);
            mTxtSetting = (MediumBoldTextView) findViewById(R.id.txt_item_setting);
            /* 初始化容器和子控件 */
            mLlSmsPush = (LinearLayout) findViewById(R.id.ll_sms_push);
            mLlHistorySet = (LinearLayout) findViewById(R.id.ll_history_set);
            mImgvHistorySet = (ImageView) findViewById(R.id.imgv_history_set);
            mImgvSmsPush = (ImageView) findViewById(R.id.imgv_sms_push);
            mLlHomeManage = (LinearLayout) findViewById(R.id.ll_home_manage);
            mLlUserInfo = (LinearLayout) findViewById(R.id.ll_user_info);
            mLlMenuContaner = (LinearLayout) findViewById(R.id.ll_menu_container);

            // 设置头像的边框色和背景色
            int bgIconColor = UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_bg_icon,
                    0x33ffffff);
            // The themed icon background colour, or the fallback passed to getColor, is used for
            // both the border and the fill of the portrait.
            mCivPortrait.setBorderColor(bgIconColor);
            mCivPortrait.setCircleBgColor(bgIconColor);
            /* 绑定事件监听 */
            mLlHomeManage.setOnClickListener(this);
            mLlUserInfo.setOnClickListener(this);
            mLlSmsPush.setOnClickListener(this);
            mLlHistorySet.setOnClickListener(this);
            mTxtSetting.setOnClickListener(this);
            mCivPortrait.setOnClickListener(this);
        }

        /**
         * Copies the bound data into the views; because a holder can be rebound, each condition
         * sets visibility explicitly so no state from a previous item is left behind.
         */
        @Override
        public void onBindView(CmtyHomeUserItemData itemData, int position) {
            super.onBindView(itemData, position);

            mTxtName.setText(SysUtils.Text.stringNotNull(itemData.userName));
            mTxtEmail.setText(SysUtils.Text.stringNotNull(itemData.userEmail));
            // A value of 0 means no portrait, so a default drawable is set rather than leaving the
            // previous item's image in place.
            if (itemData.userPortraitRid != 0) {
                mCivPortrait.setImageResource(itemData.userPortraitRid);
            } else {
                // 设置一张默认图片
                mCivPortrait.setImageResource(R.drawable.cmty_ic_role_elder_borther);
            }
            // 电话号码可能会为空，如果为空就隐藏
            if (SysUtils.Text.isPhoneValid(itemData.userPhone)) {
                mTxtPhone.setText(itemData.userPhone);
                mTxtPhone.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the phone line's space, so the layout does not
                // shift when a number is missing or fails SysUtils.Text.isPhoneValid.
                mTxtPhone.setVisibility(View.INVISIBLE);
            }

            /* 计算总共显示了多少个菜单项，以决定两边留白距离 */
            int displayNum = 0;
            /* 是否显示管理家居按钮 */
            if (itemData.homeManageClickListener != null) {
                mTxtHomeManage.setVisibility(View.VISIBLE);
                // displayNum counts only the menu entries made visible in this pass; the settings
                // entry is never counted and has no visibility switch.
                displayNum += 1;
            } else {
                mTxtHomeManage.setVisibility(View.GONE);
            }
            /* 是否显示用户资料按钮 */
            if (itemData.userInfoClickListener != null) {
                mTxtUserInfo.setVisibility(View.VISIBLE);
                displayNum += 1;
            } else {
                mTxtUserInfo.setVisibility(View.GONE);
            }
            /* 是否显示短信推送按钮 */
            if (itemData.smsPushClickListener != null && itemData.smsPushIconRid != 0) {
                // SMS push needs both a listener and a non-zero icon; if either is missing, the
                // whole container is hidden and not counted.
                mTxtSmsPush.setText(SysUtils.Text.stringNotNull(itemData.smsPushText));
                mImgvSmsPush.setImageResource(itemData.smsPushIconRid);
                mLlSmsPush.setVisibility(View.VISIBLE);
                displayNum += 1;
            } else {
                mLlSmsPush.setVisibility(View.GONE);
            }
            /* 是否显示历史记录按钮 */
            if (itemData.historySetClickListener != null && itemData.historySetRid != 0) {
                mTxtHistorySet.setText(SysUtils.Text.stringNotNull(itemData.historySetText));
                mImgvHistorySet.setImageResource(itemData.historySetRid);
                mLlHistorySet.setVisibility(View.VISIBLE);
                displayNum += 1;
            } else {
                mLlHistorySet.setVisibility(View.GONE);
            }
            /* 按菜单数量调整两侧边距 */
            int padding;
            // Padding shrinks as more entries show: 4 entries use fmwk_dimen_4, 3 use
            // fmwk_dimen_10, 2 use fmwk_dimen_20, and 0 or 1 get none. For example, home-manage
            // and user-info listeners set with an SMS icon id of 0 gives displayNum 2, so
            // fmwk_dimen_20 is applied on both sides.
            if (displayNum == 4) {
                padding = ThemeManager.getDimens(R.dimen.fmwk_dimen_4);
            } else if (displayNum == 3) {
                padding = ThemeManager.getDimens(R.dimen.fmwk_dimen_10);
            } else if (displayNum == 2) {
                padding = ThemeManager.getDimens(R.dimen.fmwk_dimen_20);
            } else {
                padding = 0;
            }
            // Only left and right padding are set; top and bottom are forced to 0.
            mLlMenuContaner.setPadding(padding, 0, padding, 0);
        }

        /**
         * Routes a tap to the listener of the entry that was touched, passing the currently bound
         * data; nothing happens if that listener is null or the view matches no branch.
         */
        @Override
        public void onClick(View v) {
            CmtyHomeUserItemData itemData = getBindData();
            // No data has been bound yet, so there is nothing to report.
            if (itemData == null) {
                return;
            }

            if (v == mLlUserInfo && itemData.userInfoClickListener != null) {
                itemData.userInfoClickListener.onItemClick(v, itemData);
            } else if (v == mLlHomeManage && itemData.homeManageClickListener != null) {
                itemData.homeManageClickListener.onItemClick(v, itemData);
            } else if (v == mLlSmsPush && itemData.smsPushClickListener != null) {
                itemData.smsPushClickListener.onItemClick(v, itemData);
            } else if (v == mLlHistorySet && itemData.historySetClickListener != null) {
                itemData.historySetClickListener.onItemClick(v, itemData);
            } else if (v == mTxtSetting && itemData.textSettingClickListener != null) {
                itemData.textSettingClickListener.onItemClick(v, itemData);
            }
        }
    }
}
