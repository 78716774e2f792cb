/*
 * Drives a row of line toggle views, one per line plus an all toggle, keeping a bit mask in which
 * bit n is set when line n+1 is on. The constructor finds the views in a fixed layout and tags
 * each with its line index, buildAttacher paints their state backgrounds from the current colors,
 * and setOnOffRoad loads a mask and line count from outside. Each click updates the mask, redraws
 * every view from it and hands the new mask to the listener.
 */
package com.galmevo.smartbox.ui;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.galmevo.base.ui.theme.BsvwThemeProvider;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.smartbox.R;

public class SmartboxTimerAttacher implements View.OnClickListener {

    private ViewGroup mRootContainer = null;
    /**
     * The views for lines one to four carry tags 0 to 3, and the all view carries -1.
     */
    private View mRoadOne, mRoadTwo, mRoadThree, mRoadFour, mRoadAll;

    private int mMainColor;             // 主题色
    private int mStrokeColor;
    private int mBackgroudColor;        // 背景色
    private float mStrokeSize = 0.5F;

    private int onoffRoad = 0x00000000;
    private int RoadNum = 0;
    /**
     * Mask with every shown line's bit set; refreshAllView recomputes it from RoadNum.
     */
    private int AllFlag = 15;

    private SmartboxItemClickListener listener;

    /**
     * Starts with a line count of 0, so refreshAllView leaves visibility as the layout set it, and
     * takes its colors from the theme.
     */
    public SmartboxTimerAttacher(ViewGroup rootContainer) {
        this(rootContainer, 0);
        // 设置随主题色为主色
        setStyleColor(ThemeManager.getColor(R.color.comm_main), ThemeManager.getColor(R.color.comm_week_set_stroke), BsvwThemeProvider.getProvider().getWeekSetNormalColor());
    }

    /**
     * Throws unless the container is the line kit layout, since every view is found by id inside
     * it; colors stay 0 here until setStyleColor is called.
     */
    public SmartboxTimerAttacher(ViewGroup rootContainer, int roadNum) {
        this.mRootContainer = rootContainer;
        // 检查rootcontainer
        if (mRootContainer.getId() != R.id.sbox_line_kit_layout) {
            throw new IllegalArgumentException("need layout_timer_week_kit xml");
        }
        RoadNum = roadNum;
        // 初始化view
        initView();
    }

    private void initView() {
        // 绑定点击事件
        mRoadOne = bindOnClickEvent(R.id.sbox_tv_timer_line_one, 0);
        mRoadTwo = bindOnClickEvent(R.id.sbox_tv_timer_line_two, 1);
        mRoadThree = bindOnClickEvent(R.id.sbox_tv_timer_line_three, 2);
        mRoadFour = bindOnClickEvent(R.id.sbox_tv_timer_line_four, 3);
        mRoadAll = bindOnClickEvent(R.id.sbox_tv_timer_line_all, -1);

    }

    /**
     * Drawables are built from the color fields at call time, so setStyleColor must come first to
     * take effect.
     */
    public void buildAttacher() {
        // 设置样式drawable背景
        setItemBackgroudDrawable(mRoadOne);
        setItemBackgroudDrawable(mRoadTwo);
        setItemBackgroudDrawable(mRoadThree);
        setItemBackgroudDrawable(mRoadFour);
        setItemBackgroudDrawable(mRoadAll);
    }

    public void setStyleColor(int main, int strokeColor, int backgroudColor) {
        this.mMainColor = main;
        this.mStrokeColor = strokeColor;
        this.mBackgroudColor = backgroudColor;
    }

    // 设置onoff位标
    public void setOnOffRoad(int onoffRoad, int roadNum) {
        this.onoffRoad = onoffRoad;
        this.RoadNum = roadNum;
        this.refreshAllView();
    }

    public void setSmartboxItemClickListener(SmartboxItemClickListener listener) {
        this.listener = listener;
    }

    private View bindOnClickEvent(int resId, int tag) {
        View view = mRootContainer.findViewById(resId);
        view.setOnClickListener(this);
        view.setTag(tag);
        return view;
    }

    private void setItemBackgroudDrawable(View item) {
        GradientDrawable normalBg = UiUtils.View.buildShapeStrokeCircleDrawable(mMainColor, mMainColor, mStrokeSize);
        GradientDrawable selectBg = UiUtils.View.buildShapeStrokeCircleDrawable(mStrokeColor, mMainColor, mStrokeSize);
        GradientDrawable pressedBg = UiUtils.View.buildShapeStrokeCircleDrawable(mStrokeColor, mBackgroudColor, mStrokeSize);

        item.setBackgroundDrawable(UiUtils.View.buildStateListDrawable(null, normalBg, selectBg, pressedBg));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sbox_tv_timer_line_all) {
            // 全选与全不选切换
            onoffRoad = (onoffRoad < 0 || onoffRoad >= AllFlag) ? 0 : AllFlag;
            refreshAllView();
        }
        else {
            // line 1-4tag index 1<<tag
            int roadIndex = 0X00000001 << (int)v.getTag();
            // 反响选择点击的view
            v.setSelected(!v.isSelected());
            // 选中和没有选中加减掉tag的值
            if (v.isSelected()) {
                onoffRoad = (onoffRoad | roadIndex);
            }
            else {
                onoffRoad = (onoffRoad & (~roadIndex));
            }
            // Redrawing resets every line's selection from the mask, so views and mask agree after
            // the direct toggle above.
            refreshAllView();

        }
        if (listener != null) {
            // Only clicks reach the listener; setOnOffRoad does not call it.
            listener.itemClick(onoffRoad);
        }

    }

    private void refreshAllView() {
        // Counts outside 1 to 4 keep the four-line mask and leave visibility untouched.
        AllFlag = 0x0000000F;
        // For counts of 1 to 4, all lines are shown first and then the unused ones are hidden.
        if (RoadNum >= 1 && RoadNum <= 4) {
            mRoadOne.setVisibility(View.VISIBLE);
            mRoadTwo.setVisibility(View.VISIBLE);
            mRoadThree.setVisibility(View.VISIBLE);
            mRoadFour.setVisibility(View.VISIBLE);
        }
        if (RoadNum == 1) {
            mRoadFour.setVisibility(View.GONE);
            mRoadTwo.setVisibility(View.GONE);
            mRoadThree.setVisibility(View.GONE);
            AllFlag = 0x00000001;
        }
        else if (RoadNum == 2) {
            mRoadThree.setVisibility(View.GONE);
            mRoadFour.setVisibility(View.GONE);
            AllFlag = 0x00000003;
        }
        else if (RoadNum == 3) {
            mRoadFour.setVisibility(View.GONE);
            AllFlag = 0x00000007;
        }
        else if (RoadNum == 4) {
            AllFlag = 0x0000000F;
        }

        // The all view shows selected when the mask is negative or reaches AllFlag, matching the
        // test in onClick.
        mRoadAll.setSelected((onoffRoad >= 0 && onoffRoad < AllFlag) ? false : true);
        setRoadStatus(mRoadOne);
        setRoadStatus(mRoadTwo);
        setRoadStatus(mRoadThree);
        setRoadStatus(mRoadFour);
    }

    private void setRoadStatus(View view) {
        boolean rep = (((0x00000001 << (int) view.getTag()) & onoffRoad) != 0);
        view.setSelected(rep);
    }

    public interface SmartboxItemClickListener {
        void itemClick(int value);
    }
}
