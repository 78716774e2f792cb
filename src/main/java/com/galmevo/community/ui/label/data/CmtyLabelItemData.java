/*
 * Holds the data for one label row in a swipeable list and binds it to an icon, name, description
 * and arrow. The row's look comes from type, which picks a default icon and background selector,
 * and a non-zero iconRid then replaces the icon. As with the other label items, identifyId is
 * turned into a weight through UpTopDataHelper for a community handle. The holder also sets the
 * row's top margin from its list position.
 */
package com.galmevo.community.ui.label.data;

import android.graphics.PorterDuff;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.community.R;
import com.galmevo.community.up_top.UpTopDataHelper;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 描述：标签Item数据类
 */
public class CmtyLabelItemData extends BaseHolderData {

    // 标签标题
    public String title;

    // 标签描述
    public String desc;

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
     * Key used by updateWeight to look up this label's weight; set through updateIdentifyId.
     */
    public String identifyId;

    public int weight;

    public CmtyLabelItemData() {

    }

    /**
     * Starts the description as the text "0/0", so a row built by type shows a description before
     * any other value is assigned.
     */
    public CmtyLabelItemData(int type) {
        this.type = type;
        this.desc = "0/0";
    }

    /**
     * Stores the identifier, then refreshes weight from it and returns whether that weight is
     * non-zero.
     */
    public boolean updateIdentifyId(int cmtyHandle, String identify) {
        this.identifyId = identify;
        return updateWeight(cmtyHandle);
    }

    public boolean updateWeight(int cmtyHandle) {
        this.weight = UpTopDataHelper.getHelper().getWeight(cmtyHandle, identifyId);
        return this.weight != 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.cmty_item_label_tab;
    }

    public static final class CmtyLabelItemHolder extends BaseSwipeHolder<CmtyLabelItemData> {

        private ImageView imgVIcon;
        private ImageView imgVArrow;
        private TextView txtName;
        private TextView txtDesc;
        private RelativeLayout rlItem;

        public CmtyLabelItemHolder(View itemView) {
            super(itemView);
            imgVIcon = (ImageView) findViewById(R.id.imgv_label_icon);
            imgVArrow = (ImageView) findViewById(R.id.imgv_label_arrow);
            txtName = (TextView) findViewById(R.id.txt_label_name);
            txtDesc = (TextView) findViewById(R.id.txt_label_desc);
            rlItem = (RelativeLayout) findViewById(R.id.rl_label_item);

            // The arrow tint is set once per holder from the theme's label tint attribute, with
            // comm_gray passed alongside it, and is not changed on bind.
            imgVArrow.setColorFilter(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_label_tint,
                    ThemeManager.getColor(R.color.comm_gray)), PorterDuff.Mode.SRC_IN);
        }

        @Override
        public void onBindView(CmtyLabelItemData data, int position) {
            super.onBindView(data, position);
            txtName.setText(SysUtils.Text.stringNotNull(data.title));
            txtDesc.setText(SysUtils.Text.stringNotNull(data.desc));
            // 类型区分
            switch (data.type) {
                // Each case sets both icon and background so a reused row never keeps the previous
                // type's look; an unknown type, e.g. 7, falls to default and looks like type 0.
                case 0: // 常规状态
                    imgVIcon.setImageResource(R.drawable.cmty_item_tab_label);
                    rlItem.setBackgroundResource(R.drawable.cmty_selector_label_item_main);
                    break;
                case 1: // 模式状态
                    imgVIcon.setImageResource(R.drawable.cmty_item_tab_temp);
                    rlItem.setBackgroundResource(R.drawable.cmty_selector_label_item_temp);
                    break;
                case 2: // 布防/撤防
                    imgVIcon.setImageResource(R.drawable.cmty_item_tab_defence);
                    rlItem.setBackgroundResource(R.drawable.cmty_selector_label_item_defence);
                    break;
                case 3: // 灯
                    imgVIcon.setImageResource(R.drawable.cmty_item_tab_light);
                    rlItem.setBackgroundResource(R.drawable.cmty_selector_label_item_light);
                    break;
                case 4: // 其他
                    imgVIcon.setImageResource(R.drawable.cmty_item_tab_other);
                    rlItem.setBackgroundResource(R.drawable.cmty_selector_label_item_other);
                    break;
                default: // 默认与常规状态一致
                    imgVIcon.setImageResource(R.drawable.cmty_item_tab_label);
                    rlItem.setBackgroundResource(R.drawable.cmty_selector_label_item_main);
                    break;
            }

            // Runs after the switch so an explicit icon wins over the type's default icon, while
            // the type's background stays.
            if (data.iconRid != 0) {
                imgVIcon.setImageResource(data.iconRid);
            }

            // The icon tint is reapplied on every bind, here with comm_white_15 passed with the
            // tint attribute.
            imgVIcon.setColorFilter(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_label_tint,
                    ThemeManager.getColor(R.color.comm_white_15)), PorterDuff.Mode.SRC_IN);
            // 首项上边距为 0；其余为 fmwk_dimen_3
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rlItem.getLayoutParams();
            // The first row gets no top margin and every later row gets fmwk_dimen_3, so the gap
            // falls only between rows; both branches assign it because the params object belongs
            // to the reused view.
            if (position == 0) {
                layoutParams.topMargin = 0;
            } else {
                layoutParams.topMargin = ThemeManager.getDimens(R.dimen.fmwk_dimen_3);
            }
            // Setting the params back makes the view lay out again with the new margin.
            rlItem.setLayoutParams(layoutParams);
        }
    }
}
