/*
 * Describes one unbound device row with an icon and a name, and renders it through a holder that
 * shows the icon in a themed colour beside the name. The holder also draws its own divider line
 * under the row in drawDecoration.
 */
package com.galmevo.mcbgw.ui.data;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.ColorInt;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbgw.R;
import com.galmevo.view.button.BaseButton;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

public class McbGwUnbindData extends BaseHolderData {

    @Override
    public int getLayoutId() {
        return R.layout.mbgw_unbind_item;
    }

    public int iconRid;
    public CharSequence title;
    public long devSn;

    public static final class McbGwUnBindHolder extends BaseHolder<McbGwUnbindData> {

        /**
         * Read once per holder from the theme, so every row this holder binds uses the same icon
         * colour, whatever its data.
         */
        private @ColorInt int iconColor;

        private TextView txtName;
        private BaseButton btnIcon;

        public McbGwUnBindHolder(View itemView) {
            super(itemView);
            txtName = (TextView) findViewById(R.id.txt_mcbgw_unbind_name);
            btnIcon = (BaseButton) findViewById(R.id.btn_mcbgw_unbind_icon);

            btnIcon.setShape(3);
            btnIcon.setStyle(2);
            btnIcon.setClickable(false);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btnIcon.getLayoutParams();
            // The width is set to the layout height so the icon button is square.
            params.width = params.height;
            params.leftMargin = ThemeManager.getDimens(R.dimen.fmwk_dimen_16);
            params.topMargin = ThemeManager.getDimens(R.dimen.fmwk_dimen_10);
            params.bottomMargin = ThemeManager.getDimens(R.dimen.fmwk_dimen_10);
            btnIcon.setLayoutParams(params);

            iconColor = UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_dev_offline, 0x33000000);
            btnIcon.setColor(iconColor);
        }

        @Override
        public boolean drawDecoration(Canvas canvas, RecyclerView parent, int position, Paint paint) {
            // The paint is copied so that changing its colour does not alter the paint passed in
            // by the caller.
            Paint mDividerPaint = new Paint(paint);
            // 分割线采用固定颜色comm_black_20
            mDividerPaint.setColor(ThemeManager.getColor(R.color.comm_black_20));
            // position is used as an index into the parent's current children.
            View child = parent.getChildAt(position);
            int childBottom = child.getBottom();

            // Offsetting by half the stroke width puts the whole line below the child's bottom
            // edge; for example, a 2 px stroke at bottom 100 is drawn at y 101.
            float dividerHalfH = mDividerPaint.getStrokeWidth() / 2;
            float startXY = childBottom + dividerHalfH;
            canvas.drawLine(child.getLeft(), startXY, child.getRight(), startXY, mDividerPaint);
            return true;
        }

        @Override
        public void onBindView(McbGwUnbindData data, int position) {
            super.onBindView(data, position);
            btnIcon.setImageRid(data.iconRid);
            // Both colours come from the theme colour read in the constructor, not from the data.
            btnIcon.setColors(iconColor, iconColor);
            txtName.setText(data.title);
        }
    }

}
