/*
 * Holds the data for a 60-height label tile whose shadow color and background come from the item
 * itself rather than from the theme. Its identifyId is resolved to a weight through
 * UpTopDataHelper for a community handle, and the nested holder copies the icon, shadow and title
 * onto the view on each bind.
 */
package com.galmevo.community.ui.label.data;

import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.ImageView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.community.R;
import com.galmevo.community.up_top.UpTopDataHelper;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.text.MediumBoldTextView;
import com.galmevo.view.widget.ShadowLayout;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * <p>
 * 60 高度图文Item数据
 * </p>
 */
public class CmtyLabelType60ItemData extends BaseHolderData {

    // 标签标题
    public String title;

    // 阴影颜色资源id
    public int bgShadowColor;

    // 标签图标背景-资源id
    @DrawableRes
    public int iconBg;

    // 标签图标-资源id
    @DrawableRes
    public int iconRid;

    // 标识id
    public String identifyId;

    // 标签类型
    //    0: 常规状态
    //    1: 模式状态
    //    2: 布防/撤防
    //    3: 灯
    //    4: 其他
    public int type = 0;

    // 标签权重
    public int weight;

    /**
     * Assigns the identifier before calling updateWeight, which reads it.
     */
    public boolean updateIdentifyId(int cmtyHandle, String identify) {
        this.identifyId = identify;
        return updateWeight(cmtyHandle);
    }

    /**
     * Replaces weight with the helper's value and returns true only when it is non-zero.
     */
    public boolean updateWeight(int cmtyHandle) {
        this.weight = UpTopDataHelper.getHelper().getWeight(cmtyHandle, identifyId);
        return this.weight != 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.cmty_item_label_60_type;
    }

    public static class CmtyLabelType60ItemHolder<T extends CmtyLabelType60ItemData> extends BaseHolder<T> {

        private ShadowLayout mShadow;
        private ImageView imgVIcon;
        private MediumBoldTextView txtName;

        public CmtyLabelType60ItemHolder(View itemView) {
            super(itemView);
            mShadow = (ShadowLayout) findViewById(R.id.shadow_label_type);
            imgVIcon = (ImageView) findViewById(R.id.img_label_type);
            txtName = (MediumBoldTextView) findViewById(R.id.txt_label_type_name);
        }

        @Override
        public void onBindView(T data, int position) {
            super.onBindView(data, position);
            // Each resource field is applied only when non-zero; a zero leaves the view's current
            // icon, shadow color or background as it is.
            if (data.iconRid != 0) {
                imgVIcon.setImageResource(data.iconRid);
            }
            if (data.bgShadowColor != 0) {
                // bgShadowColor is a color resource id, resolved through ThemeManager at bind
                // time.
                mShadow.setShadowColor(ThemeManager.getColor(data.bgShadowColor));
            }
            if (data.iconBg != 0) {
                mShadow.setShadowBackground(ThemeManager.getDrawable(data.iconBg));
            }
            txtName.setText(SysUtils.Text.stringNotNull(data.title));
        }
    }
}
