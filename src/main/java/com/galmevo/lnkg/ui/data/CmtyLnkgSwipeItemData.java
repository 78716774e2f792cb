/*
 * Describes a swipeable row (BaseSwipeHolder) showing a title, a right-hand text and an arrow. The
 * arrow tint is applied once in the constructor. Each bind copies title and desc into the two text
 * views through stringNotNull.
 */
package com.galmevo.lnkg.ui.data;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.api.UiShareData;
import com.galmevo.lnkg.R;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;
import com.galmevo.wukit.tools.system.SysUtils;

public class CmtyLnkgSwipeItemData extends BaseHolderData{
    public String title;
    public String desc;

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_config_swipe_item;
    }

    /**
     * 联动列表详情RecyView数据
     */
    public static class CmtyLnkgSwipeItemHolder extends BaseSwipeHolder<CmtyLnkgSwipeItemData> {

        private TextView mTxtTitle;
        private TextView mTxtRightDesc;
        private ImageView mImgVArrow;


        public CmtyLnkgSwipeItemHolder(View itemView) {
            super(itemView);
            mTxtTitle = (TextView) findViewById(R.id.txt_recv_item_title);
            mTxtRightDesc = (TextView) findViewById(R.id.txt_recv_item_right_desc);
            mImgVArrow = (ImageView) findViewById(R.id.imgv_recv_item_arrow);
            // The tint does not depend on row data, so it is set once per holder. The fallback
            // 0x33000000 is black at about 20% alpha.
            mImgVArrow.setColorFilter(UiShareData.sThemeManager.getColor(
                    R.styleable.CustomTheme_color_next_icon_tint, 0x33000000),
                    PorterDuff.Mode.SRC_IN);
        }

        @Override
        public void onBindView(CmtyLnkgSwipeItemData data, int position) {
            super.onBindView(data, position);
            mTxtTitle.setText(SysUtils.Text.stringNotNull(data.title));
            // desc goes to the right-hand text view, not to a line under the title as in the child
            // row.
            mTxtRightDesc.setText(SysUtils.Text.stringNotNull(data.desc));
        }
    }
}
