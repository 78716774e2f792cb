/*
 * Binds a section title row: background color, title, an optional divide line, and an optional
 * tinted icon that may run an animation. Every bind first clears the icon's animation and then
 * decides whether to show the icon at all.
 */
package com.galmevo.mcbgw.ui.data;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.mcbgw.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * Section title row with an optional turning icon (e.g. "scanning") and an optional divide line.
 */
public class McbGwTextRoundData extends BaseHolderData {
    public String title;
    /** 右侧图标, 0 不显示 */
    public int iconRid;
    /** 图标颜色值 */
    public int colorRid;
    /** 背景颜色值 */
    public int colorBgRid;
    /** 图标动画, null 不转动 */
    public Animation animation;
    public boolean needDivideLine;

    @Override
    public int getLayoutId() {
        return R.layout.mbgw_text_round_item;
    }

    public static class McbGwTextRoundHolder extends BaseHolder<McbGwTextRoundData> {
        private TextView mTxtTitle;
        private ImageView mImgRound;
        private View mLine;

        public McbGwTextRoundHolder(View itemView) {
            super(itemView);
            mTxtTitle = (TextView) findViewById(R.id.txt_item_title);
            mImgRound = (ImageView) findViewById(R.id.img_item_round);
            mLine = findViewById(R.id.view_item_line);
        }

        @Override
        public void onBindView(McbGwTextRoundData data, int position) {
            super.onBindView(data, position);
            // colorBgRid is used directly as a color, so the default 0 gives a fully transparent
            // background.
            itemView.setBackgroundColor(data.colorBgRid);
            mTxtTitle.setText(SysUtils.Text.stringNotNull(data.title));
            mLine.setVisibility(data.needDivideLine ? View.VISIBLE : View.GONE);
            // Clearing first stops any animation started for an earlier row on this recycled view,
            // even when the new row has no icon.
            mImgRound.clearAnimation();
            if (data.iconRid != 0) {
                mImgRound.setVisibility(View.VISIBLE);
                mImgRound.setImageResource(data.iconRid);
                mImgRound.setColorFilter(data.colorRid);
                // With an icon but a null animation, the icon stays still, since its animation was
                // cleared above.
                if (data.animation != null) {
                    mImgRound.startAnimation(data.animation);
                }
            } else {
                mImgRound.setVisibility(View.GONE);
            }
        }
    }
}
