/*
 * Describes one list row with an optional tinted icon, a title and an optional description, and
 * supplies the holder that renders it from layout mbgw_backup_item. The holder configures the icon
 * button once in its constructor. On each bind it shows or hides the icon and the description
 * depending on which fields are filled.
 */
package com.galmevo.mcbgw.ui.data;

import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbgw.R;
import com.galmevo.view.button.BaseButton;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

public class McbGwBackupItemData extends BaseHolderData {

    @Override
    public int getLayoutId() {
        return R.layout.mbgw_backup_item;
    }

    @DrawableRes
    public int iconRid;
    /**
     * Passed as both arguments of setColors when an icon is shown.
     */
    @ColorRes
    public int iconColorRid;
    public String title;
    public String desc;

    public int configId;

    public static class McbGwBackupItemHolder extends BaseHolder<McbGwBackupItemData> {

        private BaseButton mBtnIcon;
        private TextView mTxtTitle;
        private TextView mTxtDesc;

        public McbGwBackupItemHolder(View itemView) {
            super(itemView);

            mBtnIcon = (BaseButton) findViewById(R.id.btn_recv_item_icon);
            mBtnIcon.setShape(3);
            mBtnIcon.setStyle(2);
            // The button is made non-clickable so it does not consume taps meant for the row.
            mBtnIcon.setClickable(false);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mBtnIcon.getLayoutParams();
            // The width is set to the layout height so the icon button is square before the
            // margins are applied.
            params.width = params.height;
            // params中的属性都是直接修改的，可以直接应用回去
            params.leftMargin = ThemeManager.getDimens(R.dimen.fmwk_dimen_16);
            params.topMargin = ThemeManager.getDimens(R.dimen.fmwk_dimen_10);
            params.bottomMargin = ThemeManager.getDimens(R.dimen.fmwk_dimen_10);
            mBtnIcon.setLayoutParams(params);

            mBtnIcon.setColor(ThemeManager.getColor(R.color.comm_gray));


            mTxtTitle = (TextView) findViewById(R.id.txt_recv_item_title);
            mTxtDesc = (TextView) findViewById(R.id.txt_recv_item_desc);
        }

        @Override
        public void onBindView(McbGwBackupItemData data, int position) {
            super.onBindView(data, position);

            // A zero iconRid uses GONE rather than INVISIBLE, so the text moves into the space the
            // icon took.
            if (data.iconRid != 0) {
                mBtnIcon.setImageRid(data.iconRid);
                mBtnIcon.setColors(data.iconColorRid, data.iconColorRid);
                mBtnIcon.setVisibility(View.VISIBLE);
            } else {
                mBtnIcon.setVisibility(View.GONE);
            }

            // The title goes through stringNotNull, so a null title is not handed to setText as it
            // is.
            mTxtTitle.setText(SysUtils.Text.stringNotNull(data.title));
            // Only null hides the description; an empty string still shows an empty, visible line.
            if (data.desc == null) {
                mTxtDesc.setVisibility(View.GONE);
            } else {
                mTxtDesc.setText(data.desc);
                mTxtDesc.setVisibility(View.VISIBLE);
            }
        }
    }
}
