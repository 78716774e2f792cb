/*
 * Holds the display values of one timer row and binds them to that row's views. The outer class is
 * a plain data carrier whose getLayoutId picks the row layout. The nested holder finds each child
 * view once, when it is created. onBindView then copies the fields into those views on every bind:
 * it hides empty texts, switches the icon, time text size and colours by the timerTo and enable
 * flags, and forwards clicks on the enable checkbox to checkListener when one is set.
 */
package com.galmevo.timer.ui.data;

import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.timer.R;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;
import com.galmevo.view.recyview.swipe.OnSwipeClickListener;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * <p>
 * 我的定时的列表项
 */
public class TimerListData extends BaseHolderData {
    public String time;                 // 时间字符串
    public String weekRepeat;           // 周信息字符串
    public String action;               // 执行动作描述, 例如 开机 关机 打开 关闭等
    public boolean nextDay;             // 是否跨天
    public String extraDesc;            // 具体执行动作描述, 例如 开关打开 2路打开 2路关闭等
    public boolean enable;              // 是否使能
    /**
     * Also selects the period icon and the smaller time text size when true, and the on/off icon
     * with the big size when false.
     */
    public boolean timerTo;             // 是否为时间段定时
    /**
     * It is compared against 0, so a colour int of exactly 0 can never be shown as the tint.
     */
    public int color_2;                 // 颜色指示, 为0时不显示
    public View.OnClickListener checkListener = null;   // 使能点击事件

    @Override
    public int getLayoutId() {
        // The holder class below binds the views that this layout inflates.
        return R.layout.cmtm_list_item;
    }

    /*package*/ static class TimerListHolder extends BaseSwipeHolder<TimerListData> {

        /**
         * Field initializers run after super(itemView) returns, so these lookups already have the
         * item view to search.
         */
        private ImageView timerIcon = (ImageView) findViewById(R.id.timer_item_icon);
        private TextView timerTime = (TextView) findViewById(R.id.timer_item_time);
        private TextView timerNextDay = (TextView) findViewById(R.id.timer_item_next_day);
        private TextView timerTimeTo = (TextView) findViewById(R.id.timer_item_time_to);
        private TextView timerWeekRepeat = (TextView) findViewById(R.id.timer_item_week_repeat);
        private TextView timerAction = (TextView) findViewById(R.id.timer_item_action);
        private ImageView timerColor = (ImageView) findViewById(R.id.timer_item_color);
        private TextView timerLight = (TextView) findViewById(R.id.timer_item_light);
        private CheckBox timerEnable = (CheckBox) findViewById(R.id.timer_item_enable);
        private LinearLayout timerActionContainer = (LinearLayout) findViewById(R.id.timer_item_action_container);

        /**
         * Theme colours are read once when the holder is created, with the literal ARGB values as
         * fallbacks, so each bind reuses the cached ints instead of querying the theme again.
         */
        private int timerTimeColorAble = UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_theme_item_title, 0xd9000000);
        private int timerTimeColorDisable = UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_theme_item_desc, 0x99000000);
        private int timerIconColorDisable = UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_theme_icon_disable, 0x99000000);

        public TimerListHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBindView(TimerListData data, int position) {
            super.onBindView(data, position);
            // The time uses INVISIBLE rather than GONE so its space in the row is kept, while the
            // optional texts below collapse fully.
            if (TextUtils.isEmpty(data.time)) {
                timerTime.setVisibility(View.INVISIBLE);
            } else {
                timerTime.setVisibility(View.VISIBLE);
                timerTime.setText(data.time);
            }

            if (TextUtils.isEmpty(data.weekRepeat)) {
                timerWeekRepeat.setVisibility(View.GONE);
            } else {
                timerWeekRepeat.setVisibility(View.VISIBLE);
                timerWeekRepeat.setText(data.weekRepeat);
            }

            if (TextUtils.isEmpty(data.action)) {
                timerAction.setVisibility(View.GONE);
            } else {
                timerAction.setVisibility(View.VISIBLE);
                timerAction.setText(data.action);
            }

            if (TextUtils.isEmpty(data.extraDesc)) {
                timerLight.setVisibility(View.GONE);
            } else {
                timerLight.setVisibility(View.VISIBLE);
                timerLight.setText(data.extraDesc);
            }

            // The container is hidden only when all three of its contents are hidden, which
            // matches the three checks above and the colour check below.
            if (TextUtils.isEmpty(data.action) && TextUtils.isEmpty(data.extraDesc) && data.color_2 == 0) {
                timerActionContainer.setVisibility(View.GONE);
            } else {
                timerActionContainer.setVisibility(View.VISIBLE);
            }

            // The size is chosen in the timerTo branch and applied only after the colours have
            // been set.
            int timerTimeTextSize;
            if (data.nextDay) {
                timerNextDay.setVisibility(View.VISIBLE);
            } else {
                timerNextDay.setVisibility(View.INVISIBLE);
            }

            if (data.timerTo) {
                timerTimeTo.setVisibility(View.VISIBLE);
                // TextView.setTextSize with a single argument takes sp units, so the pixel
                // dimension is converted first.
                timerTimeTextSize = SysUtils.Dimen.px2sp(ThemeManager.getDimens(R.dimen.cmtm_item_time_small));
                timerIcon.setImageResource(R.drawable.cmtm_item_period);
            } else {
                timerTimeTo.setVisibility(View.INVISIBLE);
                timerTimeTextSize = SysUtils.Dimen.px2sp(ThemeManager.getDimens(R.dimen.cmtm_item_time_big));
                timerIcon.setImageResource(R.drawable.cmtm_item_onoff);
            }
            // A disabled row gets the same tint whatever its mode, which is why the mode check
            // sits only inside the enabled branch.
            if (data.enable) {
                // 数据指示使能时恢复颜色
                if (data.timerTo) {
                    timerIcon.setColorFilter(ThemeManager.getColor(R.color.cmtm_period_enable), PorterDuff.Mode.SRC_IN);
                } else {
                    timerIcon.setColorFilter(ThemeManager.getColor(R.color.cmtm_onoff_enable), PorterDuff.Mode.SRC_IN);
                }
                timerTime.setTextColor(timerTimeColorAble);
            } else {
                // 无需判断定时模式, 统一禁用色
                timerIcon.setColorFilter(timerIconColorDisable, PorterDuff.Mode.SRC_IN);
                timerTime.setTextColor(timerTimeColorDisable);
            }
            timerTime.setTextSize(timerTimeTextSize);

            if (data.color_2 != 0) {
                timerColor.setVisibility(View.VISIBLE);
                // setColorFilter with one argument tints the image with data.color_2 itself.
                timerColor.setColorFilter(data.color_2);
            } else {
                timerColor.setVisibility(View.GONE);
            }

            // The checked state is set on every bind, so a recycled holder never keeps the
            // previous row's state.
            timerEnable.setChecked(data.enable);
            // The listener is replaced or cleared on every bind, so a recycled holder never keeps
            // the previous row's click handler.
            if (data.checkListener != null) {
                timerEnable.setOnClickListener(new OnSwipeClickListener() {
                    @Override
                    public void onCompatClick(View v) {
                        // data.checkListener is read when the click happens, not when the row is
                        // bound.
                        data.checkListener.onClick(v);
                    }
                });
            } else {
                timerEnable.setOnClickListener(null);
            }
        }
    }
}
