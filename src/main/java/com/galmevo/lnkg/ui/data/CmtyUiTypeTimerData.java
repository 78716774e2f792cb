/*
 * A countdown or timer row showing a description and a right-side description beside a tinted
 * arrow. On each bind, the holder refreshes and shows both texts only when checkDataValid passes;
 * in this class that is whenever a fragment is set. Taps do nothing here.
 */
package com.galmevo.lnkg.ui.data;

import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.lnkg.R;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 倒计时/定时类型项
 * @see CmtyUiTypeTimerHolder
 */
public class CmtyUiTypeTimerData extends CmtyUiTypeBaseChildData {
    /**
     * Filled by subclasses in updateViewData before the holder shows it.
     */
    protected String desc;
    protected String rightDesc;

    CmtyUiTypeTimerData(@NonNull BaseFragment fragment) {
        super(fragment);
    }

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_ui_type_child_timer;
    }

    @Override
    protected boolean checkDataValid() {
        return mFragment != null;
    }

    /**
     * Empty here; subclasses override it to fill desc and rightDesc before they are shown.
     */
    protected void updateViewData() {}

    @Override
    public void onClickItem(View view) {}

    /**
     * 倒计时/定时类型项 Holder
     */
    public static final class CmtyUiTypeTimerHolder extends BaseUiTypeChildHolder<CmtyUiTypeTimerData> {
        private TextView mTxtDesc;
        private TextView mTxtRightDesc;
        private ImageView mImgVArrow;

        public CmtyUiTypeTimerHolder(View itemView) {
            super(itemView);
            mTxtDesc = (TextView) findViewById(R.id.txt_recv_item_desc);
            mTxtRightDesc = (TextView) findViewById(R.id.txt_recv_item_right_desc);
            mImgVArrow = (ImageView) findViewById(R.id.imgv_recv_item_arrow);
            mImgVArrow.setColorFilter(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_next_icon_tint, 0x33000000), PorterDuff.Mode.SRC_IN);
        }

        @Override
        public void onBindView(CmtyUiTypeTimerData data, int position) {
            super.onBindView(data, position);

            // Unlike the text holder, an invalid item leaves both text views with whatever they
            // showed before.
            if (data.checkDataValid()) {
                data.updateViewData();
                mTxtDesc.setText(SysUtils.Text.stringNotNull(data.desc));
                mTxtRightDesc.setText(SysUtils.Text.stringNotNull(data.rightDesc));
            }
        }
    }
}
