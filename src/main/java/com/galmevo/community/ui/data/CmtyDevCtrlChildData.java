/*
 * Describes one child row in a device-control list: a plain data object holding text, icon and
 * flag fields, plus a swipeable holder that binds them to the row's views. The holder tints the
 * arrow once when it is created. On each bind it sets the name, description and tinted icon, and
 * shows the label marker only when existLabel is set. It draws its own indented divider under the
 * row, except for the last child of a group, where drawing is left to the base holder.
 */
package com.galmevo.community.ui.data;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.community.R;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;
import com.galmevo.wukit.tools.system.SysUtils;

public class CmtyDevCtrlChildData extends BaseHolderData {

    public String title; // 标题
    public CharSequence desc; // 描述
    public @DrawableRes int iconRid; // 图标资源 id
    public @ColorInt int iconColor; // 图标主题色
    public boolean online; // 在线状态
    public boolean existLabel; // 是否有匹配标签存在
    public boolean groupLastItem; // 是否是 group 下面的最后一项

    @Override
    public int getLayoutId() {
        return R.layout.cmty_item_dev_ctrl_child;
    }


    public static final class CmtyLabelCtrlChildHolder extends BaseSwipeHolder<CmtyDevCtrlChildData> {

        /**
         * Java runs these initializers after the super constructor returns and before the rest of
         * the constructor body, so each view is looked up once per holder, after the base holder
         * has been built from itemView.
         */
        private ImageView imgVIcon = findViewById(R.id.img_label_child_icon);
        private ImageView imgVArrow = findViewById(R.id.imgv_label_item_arrow);
        private ImageView imgVLabel = findViewById(R.id.imgv_label_exist);
        private TextView txtName = findViewById(R.id.txt_label_device_name);
        private TextView txtDesc = findViewById(R.id.txt_label_device_desc);

        public CmtyLabelCtrlChildHolder(View itemView) {
            super(itemView);

            // The arrow tint does not depend on bound data, so it is set once here rather than on
            // every bind. The theme's next-icon tint is used, with comm_gray as the fallback
            // color.
            imgVArrow.setColorFilter(UiShareData.sThemeManager.getColor(
                            R.styleable.CustomTheme_color_next_icon_tint,
                            ThemeManager.getColor(R.color.comm_gray)),
                    PorterDuff.Mode.SRC_IN);
        }

        @Override
        public boolean drawDecoration(Canvas c, RecyclerView parent, int position, Paint paint) {
            // 如果是 group 的最后一项，则交给父类处理
            CmtyDevCtrlChildData bindData = getBindData();
            // A null bind falls through and draws the indented line, as does any child that is not
            // last in its group.
            if (bindData != null && bindData.groupLastItem) {
                return super.drawDecoration(c, parent, position, paint);
            }

            // The position is used as an index among the RecyclerView's currently attached
            // children.
            View child = parent.getChildAt(position);
            int top = child.getBottom();
            // 用线的粗细的 0.5 来作为偏差值
            float ofs = paint.getStrokeWidth() / 2;
            // The line starts fmwk_dimen_72 in from the row's left edge and runs to its right
            // edge.
            float startX = child.getLeft() + ThemeManager.getDimens(com.galmevo.base.R.dimen.fmwk_dimen_72);
            float stopX = child.getRight();
            // Example: with a stroke width of 2, ofs is 1, so a row whose bottom is 100 gets a
            // line at y = 101. That 2-pixel stroke covers 100 to 102 and lies just below the row,
            // not over it.
            float y = top + ofs;
            c.drawLine(startX, y, stopX, y, paint);
            // This path always returns true after drawing, while the last-item path returns
            // whatever the base class reports.
            return true;
        }

        @Override
        public void onBindView(CmtyDevCtrlChildData bindData, int position) {
            super.onBindView(bindData, position);

            txtName.setText(SysUtils.Text.stringNotNull(bindData.title));
            // When desc is null the description text is left as it was, so a reused holder keeps
            // the text from its previous bind.
            if (bindData.desc != null) {
                txtDesc.setText(bindData.desc);
            }
            // SRC_IN paints iconColor over the icon's opaque pixels only, so the resource's shape
            // is kept while its own colors are replaced.
            imgVIcon.setColorFilter(bindData.iconColor, PorterDuff.Mode.SRC_IN);
            imgVIcon.setImageResource(bindData.iconRid);

            if (bindData.existLabel) {
                imgVLabel.setVisibility(View.VISIBLE);
                imgVLabel.setColorFilter(UiShareData.sThemeManager.getColor(
                                R.styleable.CustomTheme_color_next_icon_tint,
                                ThemeManager.getColor(R.color.comm_gray)),
                        PorterDuff.Mode.SRC_IN);
            } else {
                // GONE also removes the marker's space from the layout.
                imgVLabel.setVisibility(View.GONE);
            }
        }
    }
}
