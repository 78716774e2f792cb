/*
 * Holds the row data for one IR panel in the edit page's list: the panel, whether it is the
 * current pair, the row layout, and a one-line state text built with AcUiUtil. The nested holder
 * binds a row's check mark, "ID n" title and that text.
 */
package com.galmevo.wukong.ui.match;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.commonaircon.ui.utils.AcUiUtil;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukong.R;
import com.galmevo.wukong.data.ClibWukongIrPanel;
import com.galmevo.wukong.data.ClibWukongWorkState;

public class WukongEditIrtData extends BaseHolderData {

    /**
     * Added to getTemp() before formatting; for example a getTemp() of 9 passes 25, as a byte, to
     * parseTempDesc.
     */
    private static final int JUST_TEMP = 16;

    /** Irt信息 */
    public ClibWukongIrPanel mIrtInfo;
    /** 是否选中 */
    public boolean mSelected;

    @Override
    public int getLayoutId() {
        return R.layout.wukg_item_edit_irt;
    }

    @NonNull
    private String parseStat() {
        ClibWukongWorkState state = mIrtInfo.mState;
        // A panel without a work state shows an empty description.
        if (state == null) return "";

        // Parts are joined with two spaces in the order power, mode, temperature, wind; the
        // temperature appears only for modes 0, 1 and 4.
        StringBuilder sb = new StringBuilder();

        // 判断模式是否需要显示温度
        boolean needTemp = state.mMode == 0
                || state.mMode == 1
                || state.mMode == 4;

        // 装配开关字符串：开
        sb.append(AcUiUtil.parsePowerDesc(state.mOnoff));
        // 装配模式字符串：制冷
        sb.append("  ");
        sb.append(AcUiUtil.parseModeDesc(state.mMode));

        if (needTemp) {
            sb.append("  ");
            // 温度值需加上JUST_TEMP偏移
            sb.append(AcUiUtil.parseTempDesc((byte) (state.getTemp() + JUST_TEMP)));
        }

        // 装配风速字符串：中风
        sb.append("  ").append(AcUiUtil.parseWindDesc(state.getWind()));
        return sb.toString();
    }

    public static class WukongEditIrtHolder extends BaseHolder<WukongEditIrtData> {

        private TextView mTvTitle;
        private TextView mTvDesc;
        private ImageView mIvChecked;

        public WukongEditIrtHolder(View itemView) {
            super(itemView);
            mTvTitle = (TextView) findViewById(R.id.wukgv_tv_title);
            mTvDesc = (TextView) findViewById(R.id.wukgv_tv_desc);
            mIvChecked = (ImageView) findViewById(R.id.wukgv_iv_selected);
        }

        @Override
        public void onBindView(WukongEditIrtData data, int position){
            super.onBindView(data, position);
            // INVISIBLE rather than GONE keeps the check mark's space, so rows line up whether or
            // not they are selected.
            mIvChecked.setVisibility(data.mSelected ? View.VISIBLE : View.INVISIBLE);
            // The id is cast to int so it prints as a number after the "ID " prefix.
            mTvTitle.setText("ID " + (int) data.mIrtInfo.mId);
            mTvDesc.setText(data.parseStat());
        }

    }
}
