/*
 * Holds one group row of the device picker, which may own child rows, and binds it through the
 * nested group holder. Binding shows the linkage marker when the group has no children, and shows
 * the expand arrow and a selected-items label when it has them. Tapping the check image flips the
 * group between all-checked and all-unchecked, copies the new state into every child that
 * implements ICheckStateSet, then calls the listener stored on the data. Tapping the arrow calls
 * the data's item click listener only when expansion is supported, and onItemClick skips the arrow
 * view so the base handling does not also run for it.
 */
package com.galmevo.community.ui.data;

import android.graphics.PorterDuff;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.community.R;
import com.galmevo.view.button.BaseButton;
import com.galmevo.view.recyview.BaseGroupHolder;
import com.galmevo.view.recyview.BaseGroupHolderData;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.CheckState;
import com.galmevo.view.recyview.impl.ICheckListener;
import com.galmevo.view.recyview.impl.ICheckStateSet;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 设备选择其他组件用的组类item数据对象
 */
public class CmtyDevSeltGroupData extends BaseGroupHolderData implements ICheckStateSet {
    // id 信息
    public long masterSn;
    public long devSn;

    // 数据
    public String title;
    public SpannableStringBuilder desc;
    public byte type;
    public boolean online;
    /**
     * Shown in the selected label only while the group has children, with null shown as empty text
     * through stringNotNull.
     */
    public String select;

    // 选中状态, 点击选择时会将组的状态传递到子列表项
    private CheckState mCheckState = CheckState.ALL_UNCHECKED;
    // 选中状态监听器
    private ICheckListener mCheckListener;

    // 是否存在场景联动
    public boolean existLabel;

    // 图标信息
    @ColorInt
    public int iconColor;
    @DrawableRes
    public int iconRid;

    @Override
    public void setChecked(@NonNull CheckState state) {
        mCheckState = state;
    }

    @NonNull
    @Override
    public CheckState getChecked() {
        return mCheckState;
    }

    @Override
    public void setCheckListener(@NonNull ICheckListener listener) {
        mCheckListener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.cmty_item_dev_selt_group;
    }

    public static class CmtyDevSeltGroupHolder extends BaseGroupHolder<CmtyDevSeltGroupData>
            implements View.OnClickListener {
        private TextView txtName;
        private TextView txtDesc;
        private TextView txtSelect;
        private ImageView imgVExpand;
        private ImageView imgVLabel;
        private BaseButton btnIcon;
        private ImageView imgVCheck;

        public CmtyDevSeltGroupHolder(View convertView) {
            super(convertView);
            txtName = (TextView) findViewById(R.id.txt_label_device_name);
            txtDesc = (TextView) findViewById(R.id.txt_label_device_desc);
            txtSelect = (TextView) findViewById(R.id.txt_label_device_selected);
            imgVExpand = (ImageView) findViewById(R.id.imgv_lable_item_expand);
            imgVLabel = (ImageView) findViewById(R.id.imgv_label_exist);
            imgVCheck = (ImageView) findViewById(R.id.imgv_label_item_state);
            btnIcon = (BaseButton) findViewById(R.id.img_label_device_icon);
            // This gray is a default set once per holder; onBindView replaces the colors with the
            // row's iconColor.
            btnIcon.setColor(ThemeManager.getColor(R.color.comm_read_gray));
            // The cast requires the icon button's parent to be a LinearLayout, otherwise it throws
            // ClassCastException.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) btnIcon.getLayoutParams();
            // Copying the height into the width makes the icon square, which holds only when the
            // layout height is a fixed size rather than a match or wrap constant.
            lp.width = lp.height;
            lp.gravity = Gravity.CENTER;
            lp.leftMargin = ThemeManager.getDimens(R.dimen.fmwk_dimen_16);
            lp.topMargin = ThemeManager.getDimens(R.dimen.fmwk_dimen_10);
            lp.bottomMargin = ThemeManager.getDimens(R.dimen.fmwk_dimen_10);
            // The changed parameters are set back on the button so the new size, gravity and
            // margins take effect.
            btnIcon.setLayoutParams(lp);
            btnIcon.setShape(3);
            btnIcon.setStyle(2);
            // A non-clickable button does not consume the taps it receives, so they are not
            // handled by the icon itself.
            btnIcon.setClickable(false);

            // Both the check image and the arrow go to the same onClick, which tells them apart by
            // comparing the clicked view.
            imgVCheck.setOnClickListener(this);
            imgVExpand.setOnClickListener(this);
        }

        @Override
        public void onBindView(CmtyDevSeltGroupData data, int position) {
            super.onBindView(data, position);
            // The state's level picks the picture in the check image's drawable.
            imgVCheck.setImageLevel(data.getChecked().getLevel());

            // 设置显示内容
            txtName.setText(SysUtils.Text.stringNotNull(data.title));
            // Holders are reused, so visibility is set on both branches, not only when hiding.
            if (SysUtils.Text.isEmpty(data.desc)) {
                txtDesc.setVisibility(View.GONE);
            } else {
                txtDesc.setText(data.desc);
                txtDesc.setVisibility(View.VISIBLE);
            }

            btnIcon.setColors(data.iconColor, data.iconColor);
            btnIcon.setImageRid(data.iconRid);

            /*
             * 无子列表时显示
             * 存在场景联动标记
             * 不显示展开图标
             */
            if (data.isChildEmpty()) {
                // 不显示展开按钮
                imgVExpand.setVisibility(View.GONE);


                // 不显示已选标签
                txtSelect.setVisibility(View.GONE);
                // The text is cleared as well as hidden so a reused holder keeps no label from an
                // earlier group.
                txtSelect.setText("");

                // 是否存在场景联动
                if (data.existLabel) {
                    imgVLabel.setVisibility(View.VISIBLE);
                    // 指示图标上色
                    imgVLabel.setColorFilter(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_next_icon_tint, ThemeManager.getColor(R.color.comm_gray)), PorterDuff.Mode.SRC_IN);
                } else {
                    // Hidden explicitly so a reused holder does not keep the marker from a row
                    // that had one.
                    imgVLabel.setVisibility(View.GONE);
                }
            } else {
                // 不显示场景联动标志
                imgVLabel.setVisibility(View.GONE);

                // 展开按钮
                imgVExpand.setVisibility(View.VISIBLE);

                // 已选标签
                txtSelect.setVisibility(View.VISIBLE);
                txtSelect.setText(SysUtils.Text.stringNotNull(data.select));

                // 展开按钮着色
                if (data.isExpanded()) {
                    // An expanded group tints the arrow with the holder's mMainColor;
                    // ImageView.setColorFilter(int) applies it in SRC_ATOP mode, unlike the SRC_IN
                    // theme tint used when collapsed.
                    imgVExpand.setColorFilter(mMainColor);
                } else {
                    imgVExpand.setColorFilter(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_next_icon_tint, ThemeManager.getColor(R.color.comm_gray)), PorterDuff.Mode.SRC_IN);
                }
            }
        }

        @Override
        public void onItemClick(@NonNull View view, @NonNull CmtyDevSeltGroupData bindData) {
            // Arrow taps are handled in onClick, so returning here keeps the base item click from
            // also running for them.
            if (view == imgVExpand) {
                return;
            }
            super.onItemClick(view, bindData);
        }

        /**
         * Nothing happens here on collapse; the arrow tint is set only in onBindView from
         * isExpanded().
         */
        @Override
        public void onGroupCollapsed(CmtyDevSeltGroupData data) {

        }

        @Override
        public void onGroupExpanded(CmtyDevSeltGroupData data) {

        }

        @Override
        public void onClick(View v) {
            CmtyDevSeltGroupData data = getBindData();
            // A holder with no bound data ignores every tap.
            if (data == null) {
                return;
            }

            if (v == imgVCheck) {
                // checkbox 点击
                if (data.mCheckListener == null) {
                    // Without a listener the group state and the child states are both left
                    // unchanged.
                    return;
                }

                // 修改自身状态并返回回调
                if (data.getChecked() == CheckState.ALL_CHECKED) {
                    data.setChecked(CheckState.ALL_UNCHECKED);
                } else {
                    data.setChecked(CheckState.ALL_CHECKED);
                }

                // 修改子列表状态
                if (!data.isChildEmpty()) {
                    // Children take the group's new state after the flip: tapping an unchecked
                    // group with three device children marks all three ALL_CHECKED, and children
                    // that do not implement ICheckStateSet are skipped.
                    for (BaseHolderData child : data.getChildList()) {
                        if (child instanceof ICheckStateSet) {
                            ((ICheckStateSet) child).setChecked(data.getChecked());
                        }
                    }
                }

                // The listener is called only after the children are updated, so it sees the group
                // and its children in the same state.
                data.mCheckListener.onChecked(data);
            } else if (v == imgVExpand) {
                // 展开箭头点击
                if (data.isSupportExpand() && data.mItemClickListener != null) {
                    data.mItemClickListener.onItemClick(v, data);
                }
            }
        }
    }
}
