/*
 * Models one automation rule row: its name, an optional last-run time, an enabled checkbox and a
 * themed shadow card. The holder fills these from the data fields on each bind. A click on the
 * checkbox is passed to the data's checkListener, and data.enable is left unchanged here. Enabled
 * rows use white text, the rule's bgColor drawable and a shadow colour from the base theme
 * provider. Disabled rows take their colours from theme attributes and get a transparent shadow.
 */
package com.galmevo.lnkg.ui.home.data;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.BsvwThemeProvider;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.lnkg.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.widget.ShadowLayout;
import com.galmevo.wukit.tools.system.SysUtils;

public class LnkgHomeRuleData extends BaseHolderData {
    public String ruleName;
    public boolean enable;
    /**
     * Passed to ThemeManager.getDrawable, so it holds a drawable resource id rather than a colour
     * value.
     */
    public int bgColor;
    /**
     * Mapped through getColorShadowColor and then resolved with ThemeManager.getColor, so it is a
     * key into the provider, not a ready colour.
     */
    public int shadowColor;
    /**
     * Zero or less hides the time line; any positive value is formatted with getLongDate.
     */
    public int execTime;
    public int sortId;

    // 选中监听器
    public IItemClickListener<LnkgHomeRuleData> checkListener = null;

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_home_rule;
    }

    public static class LnkgHomeRuleHolder extends BaseHolder<LnkgHomeRuleData>
            implements View.OnClickListener{
        private ShadowLayout mShadow;
        private TextView mTxtTitle;
        private TextView mTxtDesc;
        private CheckBox mChbState;

        public LnkgHomeRuleHolder(View itemView) {
            super(itemView);
            mShadow = findViewById(R.id.shadow_home_rule);
            mTxtTitle = findViewById(R.id.txt_rule_name);
            mTxtDesc = findViewById(R.id.txt_rule_time);
            mChbState = findViewById(R.id.chb_rule_state);

            // The listener is set once, but onClick reads the bound data at click time, so a
            // recycled holder reports the item it currently shows.
            mChbState.setOnClickListener(this);
        }

        @Override
        public void onBindView(LnkgHomeRuleData data, int position) {
            super.onBindView(data, position);

            mTxtTitle.setText(SysUtils.Text.stringNotNull(data.ruleName));
            // A hidden time line uses GONE, so the row collapses instead of leaving an empty gap.
            if(data.execTime > 0) {
                mTxtDesc.setVisibility(View.VISIBLE);
                String hint = ThemeManager.getString(R.string.lnkg_rule_exe_time_format,
                        UiUtils.TimeEnh.getLongDate(data.execTime));
                mTxtDesc.setText(hint);
            } else {
                mTxtDesc.setVisibility(View.GONE);
            }

            // Set on every bind so a recycled checkbox does not keep the state of the previous
            // item.
            mChbState.setChecked(data.enable);

            if (data.enable) {
                mTxtTitle.setTextColor(ThemeManager.getColor(R.color.comm_white));
                mTxtDesc.setTextColor(ThemeManager.getColor(R.color.comm_white));
                mShadow.setShadowBackground(ThemeManager.getDrawable(data.bgColor));
                mShadow.setShadowColor(ThemeManager.getColor(BsvwThemeProvider.getProvider()
                        .getColorShadowColor(data.shadowColor)));
            }else {
                // Disabled rows take their text colour from the color_bg_device theme attribute
                // instead of white.
                mTxtDesc.setTextColor(UiShareData.sThemeManager.getColor(
                        R.styleable.CustomTheme_color_bg_device, 0x66000000));
                mTxtTitle.setTextColor(UiShareData.sThemeManager.getColor(
                        R.styleable.CustomTheme_color_bg_device, 0x66000000));
                mShadow.setShadowBackground(UiShareData.sThemeManager.
                        getDrawable(R.styleable.CustomTheme_color_bg_button));
                mShadow.setShadowColor(ThemeManager.getColor(R.color.transparent));
            }
        }

        @Override
        public void onClick(View v) {
            // getBindData can be null, for example before any bind, so both the data and the
            // listener are checked.
            LnkgHomeRuleData data = getBindData();
            if (data != null && data.checkListener != null){
                data.checkListener.onItemClick(v, data);
            }
        }
    }
}
