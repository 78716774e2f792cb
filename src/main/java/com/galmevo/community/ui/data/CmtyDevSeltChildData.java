/*
 * Holds the display fields and check state of one selectable child row in a device picker list,
 * and binds them to a row view through the nested holder. On each bind the holder shows the name,
 * an optional description, a tinted icon and an optional linkage marker, and sets the check image
 * level from the check state. Tapping the check image flips the state between all-checked and
 * all-unchecked and then calls the listener stored on the data object, so taps change nothing
 * until that listener is set. Rows that end a group use the base divider, and the other rows draw
 * an indented one.
 */
package com.galmevo.community.ui.data;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.community.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.CheckState;
import com.galmevo.view.recyview.impl.ICheckListener;
import com.galmevo.view.recyview.impl.ICheckStateSet;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 设备选择其他组件用的子类item数据对象
 */
public class CmtyDevSeltChildData extends BaseHolderData implements ICheckStateSet {
    // id 信息
    public long masterSn;
    public long devSn;


    // 数据
    public String title;
    public SpannableStringBuilder desc;
    public byte type;
    public boolean online;


    // 一组设备的最后一个
    public boolean groupLastItem;

    // 是否存在场景联动
    public boolean existLabel;



    // 图标信息
    @ColorInt
    public int iconColor;
    @DrawableRes
    public int iconRid;
    /**
     * Used only when iconRid is 0, and then loaded through SysUtils.Bitmap.display.
     */
    public String iconPath;

    // 选中状态
    private CheckState mCheckState = CheckState.ALL_UNCHECKED;
    // 选中状态监听器
    private ICheckListener mCheckListener;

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
        // onClick returns early while this is null, so the check state cannot be toggled from the
        // row before a listener is set.
        mCheckListener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.cmty_item_dev_selt_child;
    }

    public static class CmtyDevSeltChildHolder extends BaseHolder<CmtyDevSeltChildData>
            implements View.OnClickListener {
        private ImageView imgVIcon;
        private ImageView imgVLabel;
        private ImageView imgVCheck;
        private TextView txtName;
        private TextView txtDesc;

        public CmtyDevSeltChildHolder(View convertView) {
            super(convertView);
            imgVIcon = (ImageView) findViewById(R.id.img_label_child_icon);
            imgVLabel = (ImageView) findViewById(R.id.imgv_label_exist);
            imgVCheck = (ImageView) findViewById(R.id.imgv_label_item_state);
            txtName = (TextView) findViewById(R.id.txt_label_device_name);
            txtDesc = (TextView) findViewById(R.id.txt_label_device_desc);

            // Only the check image is wired to onClick in this holder.
            imgVCheck.setOnClickListener(this);
        }

        @Override
        public boolean drawDecoration(Canvas canvas, RecyclerView parent,
                                      int lastVisibleItemPosition, Paint paint) {
            CmtyDevSeltChildData data = getBindData();
            // The last row of a group falls back to the base decoration, while every other row
            // draws its own line and returns true.
            if(data != null && data.groupLastItem) {
                return super.drawDecoration(canvas, parent, lastVisibleItemPosition, paint);
            }

            // lastVisibleItemPosition is used here as an index among the parent's attached child
            // views, not as an adapter position.
            View lastView = parent.getChildAt(lastVisibleItemPosition);
            // Adding half the stroke width puts the whole line just below the row: a bottom of 100
            // with a 2 px stroke gives y 101, so the line covers 100 to 102.
            float y = lastView.getBottom() + paint.getStrokeWidth() / 2;

            // The line starts the fmwk_dimen_72 distance in from the row's left edge and runs to
            // its right edge.
            int left = lastView.getLeft() + ThemeManager
                    .getDimens(com.galmevo.base.R.dimen.fmwk_dimen_72);
            canvas.drawLine(left, y,
                    lastView.getRight(), y, paint);

            return true;
        }

        @Override
        public void onBindView(CmtyDevSeltChildData data, int position) {
            super.onBindView(data, position);
            // The check image shows the state through its drawable level, taken from the state's
            // getLevel().
            imgVCheck.setImageLevel(data.getChecked().getLevel());

            // 设置显示内容
            txtName.setText(SysUtils.Text.stringNotNull(data.title));
            // An empty description is hidden with GONE so it takes no space, and the else branch
            // makes it visible again because holders are rebound with other rows.
            if (SysUtils.Text.isEmpty(data.desc)) {
                txtDesc.setVisibility(View.GONE);
            } else {
                txtDesc.setVisibility(View.VISIBLE);
                txtDesc.setText(data.desc);
            }

            // 图标着色
            imgVIcon.setColorFilter(data.iconColor, PorterDuff.Mode.SRC_IN);
            // 设置图标
            if (data.iconRid != 0) {
                // A resource id takes priority over a path, and with neither the drawable is
                // cleared so a reused holder does not keep the previous row's icon.
                imgVIcon.setImageResource(data.iconRid);
            } else if (!SysUtils.Text.isEmpty(data.iconPath)) {
                SysUtils.Bitmap.display(imgVIcon, data.iconPath);
            } else {
                imgVIcon.setImageDrawable(null);
            }


            // 是否存在场景联动
            if (data.existLabel) {
                imgVLabel.setVisibility(View.VISIBLE);
                // 指示图标上色
                imgVLabel.setColorFilter(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_next_icon_tint, ThemeManager.getColor(R.color.comm_gray)), PorterDuff.Mode.SRC_IN);
            } else {
                imgVLabel.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            CmtyDevSeltChildData data = getBindData();
            // Without a bound row or a listener the tap is ignored and the state stays as it was.
            if (data == null || data.mCheckListener == null) {
                return;
            }

            // Any state other than ALL_CHECKED becomes ALL_CHECKED, so a tap always ends in one of
            // the two full states.
            if (data.getChecked() == CheckState.ALL_CHECKED) {
                data.setChecked(CheckState.ALL_UNCHECKED);
            } else {
                data.setChecked(CheckState.ALL_CHECKED);
            }
            // The check image is not redrawn in this method; only the data changes before the
            // listener is told.
            data.mCheckListener.onChecked(data);
        }
    }
}
