/*
 * Shows a probe device as a row with its icon, a styled name and a bind button. ProbListData
 * carries the device and the fragment that hosts the list. ProbListHolder shows them. When the
 * button is tapped, it asks the device to open its control page from that fragment and then
 * finishes the fragment.
 */
package com.galmevo.base.cmpg.data;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.api.ProbeDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

/**
 * 探头列表条目数据类型
 */
public class ProbListData extends BaseHolderData {

    public ProbeDev probeDev;
    public BaseFragment mBaseFragment;

    /**
     * 获取item布局id
     */
    @Override
    public int getLayoutId() {
        return R.layout.bsvw_item_prob_list;
    }

    public static class ProbListHolder extends BaseHolder<ProbListData> {

        /**
         * 图标
         */
        private ImageView mIvIc;
        /**
         * 设备名称
         */
        private TextView mTvTitle;
        /**
         * 绑定按钮
         */
        private View mBindView;


        public ProbListHolder(View itemView) {
            super(itemView);
            mIvIc = findViewById(R.id.bsvw_iv_prob_list_ic);
            mTvTitle = findViewById(R.id.bsvw_tv_prob_list_main);
            mBindView = findViewById(R.id.bsvw_ll_prob_list_bind);
            // The listener is attached once per holder and calls getBindData at click time, so it
            // acts on whichever item the holder currently shows.
            mBindView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProbListData data = getBindData();
                    if (data != null) {
                        data.probeDev.gotoControlPage(data.mBaseFragment, true);
                        // finish is called only after gotoControlPage has been asked to navigate.
                        data.mBaseFragment.finish();
                    }
                }
            });

        }

        @Override
        public void onBindView(ProbListData bindData, int position) {
            super.onBindView(bindData, position);
            mIvIc.setImageResource(bindData.probeDev.getIconRid());
            String name = UiUtils.Dev.getDevShowName(bindData.probeDev);
            SpannableStringBuilder builder = new SpannableStringBuilder(name);
            // Text from the first '[' onward is drawn smaller and in the theme's desc color. For
            // example, in a 10-character name with '[' at index 6, characters 6 to 9 are styled.
            int index = name.indexOf("[");
            // Requiring index > 0 also skips names that start with '[', so at least one plain
            // character always comes before the styled part.
            if (index > 0) {
                builder.setSpan(new ForegroundColorSpan(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_theme_desc,
                        ThemeManager.getColor(R.color.comm_black_60))), index, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The size is 10 with dip set to true, so it is measured in density-independent
                // pixels rather than raw pixels.
                builder.setSpan(new AbsoluteSizeSpan(10, true), index, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            mTvTitle.setText(builder);
        }
    }
}
