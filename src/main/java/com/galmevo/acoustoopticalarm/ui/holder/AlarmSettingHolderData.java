/*
 * Holds the settings for one row of the alarm settings list, and binds those settings onto that
 * row's views. The public fields are set directly by callers. AlarmSettingHolder applies them in
 * onBindView each time a row is shown or recycled. The select-icon container forwards clicks to
 * mSelectClickListener, together with whichever data object is bound at the moment of the click.
 */
package com.galmevo.acoustoopticalarm.ui.holder;

import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.acoustoopticalarm.R;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.widget.FreeTintImageView;

public class AlarmSettingHolderData extends BaseHolderData {
    public @NonNull String mDesc = "";
    public IItemClickListener mSelectClickListener;//点击到自定义对象的点击事件，只做设置非空后，图标才设置为可点击
    /**
     * Evaluated once, when each instance is constructed, so rows created before a theme change
     * keep the colour that was resolved at creation.
     */
    public @ColorInt int mDescColor = UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_theme_title, ThemeManager.getColor(R.color.comm_black));

    /**
     * Applied to the select icon as its selected state, letting the layout's drawable switch
     * between the two looks.
     */
    public boolean mIsSelect = true;
    public boolean mSelectVisible = true;
    public @Nullable String mValue = "";
    public boolean mArrowVisible = true;
    public int mTime;
    /**
     * Drives itemView.setEnabled, so false disables the whole row and leaves it visible.
     */
    public boolean mItemClickAble = true;


    @Override
    public int getLayoutId() {
        return R.layout.atal_list_item_alarm_setting;
    }

    public static final class AlarmSettingHolder extends BaseHolder<AlarmSettingHolderData> {
        /**
         * These initialisers run after super(itemView) returns and before the constructor body, so
         * findViewById already has the row view to search.
         */
        private LinearLayout mLlSelectContainer = findViewById(R.id.atal_alarm_setting_select_container);
        private ImageView mIvSelectImg = findViewById(R.id.atal_alarm_setting_select_icon);
        private TextView mTvDesc = findViewById(R.id.atal_alarm_setting_desc);
        private TextView mTvValue = findViewById(R.id.atal_alarm_setting_value);
        private FreeTintImageView mIvRightArrow = findViewById(R.id.atal_alarm_setting_arrow_icon);

        public AlarmSettingHolder(View itemView) {
            super(itemView);
            // The data is looked up at click time rather than captured here, so a recycled holder
            // always reports the row it currently shows.
            mLlSelectContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlarmSettingHolderData data = getBindData();
                    if (data != null && data.mSelectClickListener != null) {
                        data.mSelectClickListener.onItemClick(v, data);
                    }
                }
            });
        }

        @Override
        public void onBindView(AlarmSettingHolderData data, int position) {
            super.onBindView(data, position);
            itemView.setEnabled(data.mItemClickAble);
            // Enabled and clickable both follow whether a listener exists, so a row without one
            // ignores taps on the icon area.
            mLlSelectContainer.setEnabled(data.mSelectClickListener != null);
            mLlSelectContainer.setClickable(data.mSelectClickListener != null);
            // INVISIBLE rather than GONE keeps the icon's space, so the description text stays
            // aligned across rows.
            mIvSelectImg.setVisibility(data.mSelectVisible ? View.VISIBLE : View.INVISIBLE);
            mIvSelectImg.setSelected(data.mIsSelect);

            mTvDesc.setText(data.mDesc);
            mTvDesc.setTextColor(data.mDescColor);
            mTvValue.setText(data.mValue);

            mIvRightArrow.setVisibility(data.mArrowVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
