/*
 * Bottom dialog that edits a 7-bit weekday mask: bit 0 is Sunday and bit 6 is Saturday. Seven day
 * buttons and an "all" button are bound in `getContentView`. Each button is tagged with a
 * `WeekBtTags` value whose ordinal is its bit index, so `onClick` can flip the matching bit and
 * sync the selected state. The mask comes from the arguments through `setWeekValue` and can be
 * read back with `getWeekValue`. Button background and text colors come from `initSelfStyle`
 * according to whether the theme is dark.
 */
package com.galmevo.view.dialog.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.galmevo.base.R;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.theme.WuThemeStyle;

/**
 * 选择星期
 *
 */

public class WeekChoseDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    /***** 常量, 枚举 *****/
    private final static String KEY_WEEK_VALUE = "k.wcdf.week_value";

    /**
     * Bits 0 through 6 are all set, one per weekday. The value doubles as a mask and as the "every
     * day" test.
     */
    private static final int WEEK_VALUE_ALL = 0x07F;

    /**
     * The order matches the `buttonIds` array in `getContentView`, so each day's ordinal is its
     * bit position. `WEEK_ALL` has ordinal 7, outside the 7-bit mask.
     */
    public enum WeekBtTags {
        WEEK_SUN,
        WEEK_MON,
        WEEK_TUE,
        WEEK_WED,
        WEEK_THU,
        WEEK_FIR,
        WEEK_STA,
        WEEK_ALL,
    }

    /***** 星期选择器背景 *****/
    // 背景资源
    private int mBtnSelectorRid;
    private int mBtnColorRid;


    /***** 当前星期值 *****/
    private int mWeekValue ;

    /***** 控件 *****/
    private Button[] mButtons;

    private Button mBtnAll;

    public WeekChoseDialogFragment() {
        mBtnSelectorRid = 0;
        mBtnColorRid = 0;

        mWeekValue = 0;

        // Holds eight entries: seven days plus the "all" button at index 7, the same view as
        // `mBtnAll`.
        mButtons = new Button[8];
        // 基础属性
        setContentGravity(Gravity.BOTTOM);
        setAutoHandleLayout(true);
        setAutoPadding(false);
        setTouchCancelEnable(false);
    }

    /**
     * 获取实例, 设置星期值
     * @param weekValue 通用7位二进制的值, bit0 为周日, bit6 为周六
     * @return
     */
    static WeekChoseDialogFragment buildInstance(int weekValue) {
        WeekChoseDialogFragment dialogFragment = new WeekChoseDialogFragment();
        // 设置参数
        Bundle args = new Bundle();
        args.putInt(KEY_WEEK_VALUE, weekValue);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }


    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        // Inflate the layout to use as dialog or embedded fragment
        LinearLayout viewContent = (LinearLayout) inflater
                .inflate(R.layout.bsvw_dialog_fragment_week_chose, container, false);
        viewContent.setBackgroundColor(ThemeManager.getColor(mColorBgRid));
        // 周期按钮
        mBtnAll = (Button) viewContent.findViewById(R.id.bsvw_btn_dialog_all);
        int[] buttonIds = {R.id.bsvw_btn_dialog_sun, R.id.bsvw_btn_dialog_mon,
                R.id.bsvw_btn_dialog_tue, R.id.bsvw_btn_dialog_wed,
                R.id.bsvw_btn_dialog_thu, R.id.bsvw_btn_dialog_fri,
                R.id.bsvw_btn_dialog_sat, R.id.bsvw_btn_dialog_all};
        for (int i = 0; i < mButtons.length && i < buttonIds.length; i++) {
            mButtons[i] = (Button) viewContent.findViewById(buttonIds[i]);
            mButtons[i].setBackgroundResource(mBtnSelectorRid);
            mButtons[i].setTextColor(ThemeManager.getColorStateList(mBtnColorRid));
            mButtons[i].setOnClickListener(this);
            mButtons[i].setTag(WeekBtTags.values()[i]);

            // Example: a value of 0x05 selects Sunday (bit 0) and Tuesday (bit 2). For index 7 the
            // bit is always clear after masking, and `checkWeekAllDay` then sets the real state.
            if (( mWeekValue & (0x01 << i)) != 0) {
                mButtons[i].setSelected(true);
            }
            else {
                mButtons[i].setSelected(false);
            }
        }

        checkWeekAllDay();

        return viewContent;
    }

    /**
     * 检查是否每一天都选中, 设置全部按钮的选中状态
     */
    private void checkWeekAllDay() {

        // Only an exact match of all seven bits selects "all". Any cleared day deselects it.
        if (mWeekValue == WEEK_VALUE_ALL) {
            mBtnAll.setSelected(true);
        }
        else {
            mBtnAll.setSelected(false);
        }
    }

    @Override
    protected void initSelfStyle() {
        super.initSelfStyle();
        // 变更默认颜色
        WuThemeStyle curTheme = UiShareData.sThemeManager.getWuTheme();
        if (curTheme == WuThemeStyle.BLACK || curTheme == WuThemeStyle.DARK) {
            mBtnSelectorRid = R.drawable.bsvw_selector_week_chose_black_bt;
            mBtnColorRid = R.color.bsvw_color_week_chose_btn_text;
        }
        else {
            mBtnSelectorRid = R.drawable.bsvw_selector_week_chose_white_bt;
            mBtnColorRid = R.color.bsvw_color_state_black_or_white;
        }
    }
    @Override
    protected boolean initArguments(@NonNull Bundle args) {
        // A missing key gives 0, so no day starts selected.
        setWeekValue(args.getInt(KEY_WEEK_VALUE, 0));
        return true;
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        if (!(tag instanceof WeekBtTags)) {
            return ;
        }
        WeekBtTags weekBtTags = (WeekBtTags) tag;
        switch (weekBtTags) {
            case WEEK_ALL:
                // The loop also covers the "all" button, so its selected state flips together with
                // the days.
                for (Button button : mButtons) {
                    button.setSelected(mWeekValue == WEEK_VALUE_ALL ? false : true);
                }

                // 根据选中状态设置(1.全部选中 2.全部不选中)
                mWeekValue = mWeekValue == WEEK_VALUE_ALL ? 0 : WEEK_VALUE_ALL;

                break;
            default: {
                view.setSelected(!view.isSelected());
                if (view.isSelected()) {
                    mWeekValue |=  (0x01 << weekBtTags.ordinal());
                }
                else {
                    // Subtracting the day's bit from 0x7F builds a mask without that bit. For
                    // Tuesday, 0x7F − 0x04 = 0x7B, which clears bit 2.
                    mWeekValue &=  (WEEK_VALUE_ALL - (0x01 << weekBtTags.ordinal()) );
                }
                // 判断是否都全选 了
                checkWeekAllDay();
            } break;

        }
    }

    /**
     * 设置当前的星期值
     * @param weekValue 通用7位二进制的值, bit0 为周日, bit6 为周六, 设置的参数都会与0x7F取"与"
     */
    public void setWeekValue(int weekValue) {
        // Bits above bit 6 are dropped. For example, 0xFF is stored as 0x7F, so every day is
        // selected.
        this.mWeekValue = weekValue & WEEK_VALUE_ALL;
    }

    /**
     * 获取当前的星期值
     * @return 通用7位二进制的值, bit0 为周日, bit6 为周六
     */
    public int getWeekValue() {
        return this.mWeekValue;
    }
}
