/*
 * Holds and binds one summary row of the history list: an icon, a title, the latest description
 * with its date, and an unread badge. HisRecdSetData carries the values and the layout id.
 * HisRecdSetHolder finds the views and sizes the icon button once at construction, then refreshes
 * the texts and the badge in onBindView. drawDecoration draws a divider under each attached child
 * except the last one.
 */
package com.galmevo.history.ui.data;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.history.HisRecdDev;
import com.galmevo.history.R;
import com.galmevo.view.button.BaseButton;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

public class HisRecdSetData extends BaseHolderData{
    public @DrawableRes int iconRid;// 图标资源ID
    public HisRecdDev<?> hisRecdDev;
    public String title; // 标题
    public String desc; // 描述
    /**
     * Negative values are shown as the unsynced label; all others are formatted by
     * UiUtils.TimeEnh.getShortDate.
     */
    public int timestamp; // 时间戳
    public int unReadCount; // 未读数

    @Override
    public int getLayoutId() {
        return R.layout.hsry_list_set_item;
    }

    public static final class HisRecdSetHolder extends BaseHolder<HisRecdSetData>{
        private BaseButton mBtnIcon;
        private TextView mTxtTitle;
        private TextView mTxtDesc;
        private TextView mTxtData;
        private TextView mTxtNumber;
        private RelativeLayout mRlNumber;

        public HisRecdSetHolder(View itemView) {
            super(itemView);
            mBtnIcon = (BaseButton) findViewById(R.id.btn_recv_item_icon);
            mTxtTitle = (TextView) findViewById(R.id.txt_recv_item_title);
            mTxtDesc = (TextView) findViewById(R.id.txt_recv_item_desc);
            mTxtData = (TextView) findViewById(R.id.txt_recv_item_date);
            mTxtNumber = (TextView) findViewById(R.id.txt_recv_item_num);
            mRlNumber = (RelativeLayout) findViewById(R.id.rl_unread_num);

            initBtnIconLayout();
        }

        @Override
        public boolean drawDecoration(Canvas canvas, RecyclerView parent, int position, Paint paint) {
            // position is used as an index into the parent's attached children. The line runs from
            // a 16 dimen inset to the child's right edge along its bottom, and the last child
            // falls back to the base decoration.
            if (position < parent.getChildCount() - 1) {
                View currView = parent.getChildAt(position);
                int startX = ThemeManager.getDimens(R.dimen.fmwk_dimen_16);
                int startY = currView.getBottom();
                int endX = currView.getRight();
                int endY = startY;
                canvas.drawLine(startX, startY, endX, endY, paint);
                return true;
            }
            return super.drawDecoration(canvas, parent, position, paint);
        }

        public void initBtnIconLayout() {
            // 设置图标大小
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBtnIcon.getLayoutParams();
            // Makes the icon square by copying the layout height into the width.
            params.width = params.height;
            params.leftMargin = ThemeManager.getDimens(R.dimen.fmwk_dimen_16);
            params.rightMargin = ThemeManager.getDimens(R.dimen.fmwk_dimen_16);
            params.topMargin = ThemeManager.getDimens(R.dimen.fmwk_dimen_10);
            params.bottomMargin = ThemeManager.getDimens(R.dimen.fmwk_dimen_10);
            mBtnIcon.setLayoutParams(params);
            mBtnIcon.setShape(3);
            mBtnIcon.setStyle(2);
            // The button takes no taps itself and uses mMainColor, which comes from BaseHolder,
            // for both of its colors.
            mBtnIcon.setClickable(false);
            mBtnIcon.setColors(mMainColor, mMainColor);
        }

        private String getDateDesc(int time) {
            String desc = "";
            // A negative time marks a record that has not been synced.
            if (time < 0) {
                // 未同步
                desc = ThemeManager.getString(R.string.hsry_time_unsync);
            } else {
                desc = UiUtils.TimeEnh.getShortDate(time);
            }
            return desc;
        }

        @Override
        public void onBindView(HisRecdSetData data, int position) {
            super.onBindView(data, position);

            // 图标
            mBtnIcon.setImageRid(data.iconRid);
            // 标题
            mTxtTitle.setText(SysUtils.Text.stringNotNull(data.title));
            // 描述与日期
            if (false == SysUtils.Text.isEmpty(data.desc)) {
                mTxtDesc.setText(SysUtils.Text.stringNotNull(data.desc));
                mTxtData.setText(getDateDesc(data.timestamp));
            } else {
                mTxtDesc.setText(ThemeManager.getString(R.string.hsry_item_nothing));
                mTxtData.setText("");
            }
            // 已读未读
            if (data.unReadCount > 0) {
                mRlNumber.setVisibility(View.VISIBLE);
                if(data.unReadCount >= 100){
                    mTxtNumber.setText("99+");
                } else {
                    mTxtNumber.setText(String.valueOf(data.unReadCount));
                }
            } else {
                mRlNumber.setVisibility(View.INVISIBLE);
            }
        }
    }
}
