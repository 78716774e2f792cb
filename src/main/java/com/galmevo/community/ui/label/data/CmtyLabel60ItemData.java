/*
 * Holds the data for one 60-height label tile and binds it to a shadowed icon-and-title view. Its
 * identifyId is turned into a weight through UpTopDataHelper for a community handle. The copy
 * constructor duplicates a tile with the same listener and extra object. On each bind the nested
 * holder sets the icon and title, picks the light or default background and shadow from
 * isLightType, and dims the tile when isVaild is false.
 */
package com.galmevo.community.ui.label.data;

import android.graphics.PorterDuff;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.ImageView;

import com.galmevo.base.ui.theme.BsvwThemeProvider;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.community.R;
import com.galmevo.community.theme.CmntyThemeProvider;
import com.galmevo.community.up_top.UpTopDataHelper;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.text.MediumBoldTextView;
import com.galmevo.view.widget.ShadowLayout;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * <p>
 *    首页 60 高度图文Item数据
 * </p>
 */
public class CmtyLabel60ItemData extends BaseHolderData {

    // 标识id，用于获取权重
    public String identifyId;

    // 标签标题
    public String title;

    // 标签图标-资源id
    @DrawableRes
    public int iconRid;

    // 标签类型
    //    0: 常规状态
    //    1: 模式状态
    //    2: 布防/撤防
    //    3: 灯
    //    4: 其他
    public int type = 0;

    /**
     * Chooses the light background and light shadow color in the holder instead of the default
     * gradient; the holder reads this flag, not type.
     */
    public boolean isLightType = false;

    // 标签权重
    public int weight;

    // 是否有效
    public boolean isVaild = true;

    public CmtyLabel60ItemData() {
    }

    /**
     * Copies every field one by one, including the click listener and extraObj, which are shared
     * by reference rather than duplicated.
     */
    public CmtyLabel60ItemData(CmtyLabel60ItemData origin) {
        this.title = origin.title;
        this.iconRid = origin.iconRid;
        this.type = origin.type;
        this.isLightType = origin.isLightType;
        this.weight = origin.weight;
        this.identifyId = origin.identifyId;
        this.isVaild = origin.isVaild;
        this.mItemClickListener = origin.mItemClickListener;
        this.extraObj = origin.extraObj;
    }

    /**
     * Sets the identifier first because updateWeight looks the weight up by identifyId; returns
     * the same flag as updateWeight.
     */
    public boolean updateIdentifyId(int cmtyHandle, String identify) {
        this.identifyId = identify;
        return updateWeight(cmtyHandle);
    }

    /**
     * Overwrites weight with the helper's value for this community handle and identifyId,
     * returning true only when that value is non-zero.
     */
    public boolean updateWeight(int cmtyHandle) {
        this.weight = UpTopDataHelper.getHelper().getWeight(cmtyHandle, identifyId);
        return this.weight != 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.cmty_item_label_60_default;
    }

    public static class CmtyLabel60ItemHolder<T extends CmtyLabel60ItemData> extends BaseHolder<T> {

        private ShadowLayout mShadow;
        private ImageView imgVIcon;
        private MediumBoldTextView txtName;

        public CmtyLabel60ItemHolder(View itemView) {
            super(itemView);
            mShadow = (ShadowLayout) findViewById(R.id.shadow_label_default);
            imgVIcon = (ImageView) findViewById(R.id.img_label_default_name);
            txtName = (MediumBoldTextView) findViewById(R.id.txt_label_default_name);
            // Set once when the holder is created, so every item bound to it draws its icon in the
            // same white tint; SRC_IN keeps the icon's shape and replaces its colors.
            imgVIcon.setColorFilter(ThemeManager.getColor(R.color.comm_white_40), PorterDuff.Mode.SRC_IN);
        }

        @Override
        public void onBindView(T data, int position) {
            super.onBindView(data, position);
            // A zero resource id skips the call, leaving whatever image the view already shows.
            if (data.iconRid != 0) {
                imgVIcon.setImageResource(data.iconRid);
            }
            txtName.setText(SysUtils.Text.stringNotNull(data.title));
            // 背景设置
            if (data.isLightType) {
                mShadow.setShadowBackground(ThemeManager.getDrawable(R.color.cmty_home_label_light));
                mShadow.setShadowColor(ThemeManager.getColor(CmntyThemeProvider.getProvider()
                        .getLabelLightShadowColor()));
            } else {
                mShadow.setShadowBackground(ThemeManager.getDrawable(R.drawable.cmty_shape_gradient_label_default));
                mShadow.setShadowColor(ThemeManager.getColor(BsvwThemeProvider.getProvider().getMainColorShadowColor()));
            }
            // 状态设置
            if (data.isVaild) {
                // Alpha is set on both branches so each bind resets it; invalid items are drawn at
                // 40% opacity.
                mShadow.setAlpha(1.0f);
            } else {
                mShadow.setAlpha(0.4f);
            }
        }
    }
}
