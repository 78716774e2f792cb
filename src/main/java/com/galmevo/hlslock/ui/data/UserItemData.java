/*
 * Holds one lock user with a name and a count and freeze flag for each of the password,
 * fingerprint and card key kinds. The holder shows the name and one line joining the three key
 * descriptions.
 */
package com.galmevo.hlslock.ui.data;

import android.view.View;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.hlslock.R;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;

/**
 * 门锁用户行: 名称, 各类钥匙的个数及冻结状态; swipe menu set by the list page
 */
public class UserItemData extends BaseHolderData {
    public String userName;
    /**
     * Stored with the row but not shown by the holder.
     */
    public short userId;
    public boolean isPwdFreeze;
    public int pwdNum;
    public boolean isFpFreeze;
    public int fpNum;
    public boolean isCardFreeze;
    public int cardNum;

    @Override
    public int getLayoutId() {
        return R.layout.hlsl_item_user;
    }

    public static class UserItemHolder extends BaseSwipeHolder<UserItemData> {
        private TextView mTvName;
        private TextView mTvKeys;

        public UserItemHolder(View itemView) {
            super(itemView);
            mTvName = findViewById(R.id.hlsl_user_item_name);
            mTvKeys = findViewById(R.id.hlsl_user_item_keys);
        }

        @Override
        public void onBindView(UserItemData data, int position) {
            super.onBindView(data, position);
            mTvName.setText(data.userName);
            // The three parts are joined with two spaces. With 2 passwords, 1 frozen fingerprint
            // and 0 cards, the line reads: password text 2, then fingerprint text 1 with the
            // frozen text, then card text 0.
            mTvKeys.setText(keyDesc(R.string.hlsl_lock_type_pwd, data.pwdNum, data.isPwdFreeze) + "  "
                    + keyDesc(R.string.hlsl_lock_type_fp, data.fpNum, data.isFpFreeze) + "  "
                    + keyDesc(R.string.hlsl_lock_type_card, data.cardNum, data.isCardFreeze));
        }

        private static String keyDesc(int typeRid, int num, boolean freeze) {
            String desc = ThemeManager.getString(typeRid) + " " + num;
            // The frozen text is appended directly, with no space before it; a count of zero is
            // still shown.
            return freeze ? desc + ThemeManager.getString(R.string.hlsl_key_frozen) : desc;
        }
    }
}
