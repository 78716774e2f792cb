/*
 * Models one "if/then" module card in a recycler list and gives the cards a natural sort order.
 * The holder strips an "if" word from the condition text and shows the action text on a background
 * in the module colour. It then picks the card's shadow and background shape from the theme
 * provider, depending on hasDevs. compareTo puts cards with devices first, then orders them by the
 * primary trigger device's ID, with missing devices and IDs last.
 */
package com.galmevo.lnkg.ui.home.data;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.lnkg.R;
import com.galmevo.lnkg.parse.LnkgTemplateRuleTrigDev;
import com.galmevo.lnkg.theme.LnkgThemeProvider;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.widget.ShadowLayout;
import com.galmevo.wukit.tools.system.SysUtils;

public class LnkgHomeModuleData extends BaseHolderData
        implements Comparable<LnkgHomeModuleData> {
    public String moduleIf;
    public String moduleThen;
    public int moduleColor;

    // 触发设备中的主要设备
    public LnkgTemplateRuleTrigDev mPrimeTrigDev;
    /**
     * Switches the card between the normal and the disabled look, and is the first key in
     * compareTo.
     */
    public boolean hasDevs;

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_home_module;
    }

    public static class LnkgHomeModuleHolder extends BaseHolder<LnkgHomeModuleData> {
        private TextView mTxtIf;
        private TextView mTxtThen;
        private LinearLayout mLlModuleItem;
        private ShadowLayout mShadowLayout;

        private LnkgThemeProvider mProvider;
        public LnkgHomeModuleHolder(View itemView) {
            super(itemView);
            mProvider = LnkgThemeProvider.getProvider();
            mTxtIf = findViewById(R.id.txt_lnkg_module_if);
            mTxtThen = findViewById(R.id.txt_lnkg_module_then);
            mLlModuleItem = findViewById(R.id.ll_module_item);
            mShadowLayout = findViewById(R.id.shadow_module_item);
        }

        @Override
        public void onBindView(LnkgHomeModuleData data, int position) {
            super.onBindView(data, position);

            String ifStr = data.moduleIf;
            if (!SysUtils.Text.isEmpty(data.moduleIf)) {
                // replaceFirst takes a regex and removes only the first match, wherever it sits,
                // so "If door opens" becomes " door opens" with its leading space kept, and "如果门开"
                // becomes "门开".
                ifStr = data.moduleIf.replaceFirst("(如果|If|if)", "");
            }
            mTxtIf.setText(SysUtils.Text.stringNotNull(ifStr));
            mTxtThen.setText(SysUtils.Text.stringNotNull(data.moduleThen));
            mTxtThen.setBackgroundColor(data.moduleColor);

            if (data.hasDevs){
                // The shadow colour is derived from the module colour by the theme provider, so
                // each card's shadow follows its own colour.
                mShadowLayout.setShadowColor(mProvider.getLnkgModuleItemShadowColor(data.moduleColor));
                mLlModuleItem.setBackgroundResource(mProvider.getLnkgModuleShapeRid());
            }else {
                // Cards without devices get no visible shadow and the disabled shape.
                mShadowLayout.setShadowColor(Color.TRANSPARENT);
                mLlModuleItem.setBackgroundResource(mProvider.getLnkgModuleDisableShapeRid());
            }
        }
    }

    // 排序：有设备的在前，再按主要触发设备ID排序
    @Override
    public int compareTo(@NonNull LnkgHomeModuleData v) {
        // For example, A with devices and B without gives A.compareTo(B) = -1, so A sorts first.
        if (hasDevs != v.hasDevs) {
            return hasDevs ? -1 : 1;
        }

        // A null primary device sorts after a non-null one, and two nulls compare equal.
        if (mPrimeTrigDev == null || v.mPrimeTrigDev == null) {
            return mPrimeTrigDev != null ? -1 : (v.mPrimeTrigDev != null ? 1 : 0);
        }
        String thisDevId = mPrimeTrigDev.getDevId();
        String otherDevId = v.mPrimeTrigDev.getDevId();
        if (thisDevId == null || otherDevId == null) {
            return thisDevId != null ? -1 : (otherDevId != null ? 1 : 0);
        }

        // String.compareTo is lexicographic, so the ID "10" sorts before "9".
        return thisDevId.compareTo(otherDevId);
    }
}
