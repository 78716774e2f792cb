/*
 * Turns a fixed week layout of seven day views plus an all-days view into a weekday bit mask held
 * in mWeek. Each day view is tagged with its bit index (Sunday 0, Monday 1 … Saturday 6) and
 * clicks toggle bits. refreshAllView then resets every view's selected state from the mask, so the
 * state-list backgrounds show it. The constructor checks the root id and loads theme colours, and
 * buildAttacher must then be called to apply the backgrounds. A negative value or one of 127 or
 * more means every day.
 */
package com.galmevo.view.custom;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.BsvwThemeProvider;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;

/**
 * 周控件设置界面的辅助器
 */
public class CommWeekSetAttacher implements View.OnClickListener {
    private float mStrokeSize = 0.5f;
    private int mWeek = 0;
    private OnWeekItemClickListener listener;

    private ViewGroup mRootContainer;
    private View mViewMon;
    private View mViewTues;
    private View mViewWend;
    private View mViewThur;
    private View mViewFri;
    private View mViewSat;
    private View mViewSun;
    private View mViewAll;

    private int mStrokeColor;
    private int mMainColor;
    private int mBackgroudColor;

    public CommWeekSetAttacher(ViewGroup rootContinaer) {
        this.mRootContainer = rootContinaer;
        // Binding looks up children by fixed ids, so any other root is rejected with
        // IllegalArgumentException.
        if (rootContinaer.getId() != R.id.lil_week_kit_layout) {
            throw new IllegalArgumentException("need layout_timer_week_kit xml");
        }
        initView();

        setStyleColor(ThemeManager.getColor(R.color.comm_main),
                ThemeManager.getColor(R.color.comm_week_set_stroke),
                BsvwThemeProvider.getProvider().getWeekSetNormalColor());
    }

    private void initView() {
        mViewMon = bindOnClickEvent(R.id.tv_mon, 1);
        mViewTues = bindOnClickEvent(R.id.tv_tues, 2);
        mViewWend = bindOnClickEvent(R.id.tv_wedn, 3);
        mViewThur = bindOnClickEvent(R.id.tv_thur, 4);
        mViewFri = bindOnClickEvent(R.id.tv_fri, 5);
        mViewSat = bindOnClickEvent(R.id.tv_sat, 6);
        mViewSun = bindOnClickEvent(R.id.tv_sun, 0);
        // The all view's tag is never shifted: onClick routes it by id and refreshAllView handles
        // it separately.
        mViewAll = bindOnClickEvent(R.id.tv_all, -1);
    }

    /**
     * 创建属性变化
     */
    public void buildAttacher() {
        setItemBackgroundDrawable(mViewMon);
        setItemBackgroundDrawable(mViewTues);
        setItemBackgroundDrawable(mViewWend);
        setItemBackgroundDrawable(mViewThur);
        setItemBackgroundDrawable(mViewFri);
        setItemBackgroundDrawable(mViewSat);
        setItemBackgroundDrawable(mViewSun);
        setItemBackgroundDrawable(mViewAll);
    }

    /**
     * 主题样式，在调用builderAttacher之前调用
     */
    private void setStyleColor(int mainColor, int strokeColor, int backgroundColor) {
        this.mMainColor = mainColor;
        this.mStrokeColor = strokeColor;
        this.mBackgroudColor =backgroundColor;
    }

    public void setWeek(int week) {
        this.mWeek = week;
        refreshAllView();
    }

    public void setWeekItemClickListener(OnWeekItemClickListener onWeekItemClickListener) {
        this.listener = onWeekItemClickListener;
    }

    private View bindOnClickEvent(int viewId, int tag) {
        View v = mRootContainer.findViewById(viewId);
        v.setOnClickListener(this);
        v.setTag(tag);
        return v;
    }

    private void setItemBackgroundDrawable(View v) {

        // Builds three circle drawables from the stored colours: main stroke with main fill,
        // stroke colour with main fill, and stroke colour with background fill. They are combined
        // into one state list, so showing a selection only needs setSelected.
        GradientDrawable selectedDrawable = UiUtils.View.buildShapeStrokeCircleDrawable(mMainColor,
                mMainColor, mStrokeSize);
        GradientDrawable unselectedAfterDrawable = UiUtils.View.buildShapeStrokeCircleDrawable(mStrokeColor,
                mMainColor, mStrokeSize);
        GradientDrawable unselectedDrawable = UiUtils.View.buildShapeStrokeCircleDrawable(mStrokeColor,
                mBackgroudColor, mStrokeSize);
        ThemeManager.setBackground(v, UiUtils.View.buildStateListDrawable(null, selectedDrawable,
                unselectedAfterDrawable, unselectedDrawable));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_all) {
            // 127 表示一周七天全选
            mWeek = (mWeek < 0 || mWeek >= 127) ? 0 : 127;
            refreshAllView();
        } else {
            // A negative "all" value is first made an explicit 127, because clearing one bit of a
            // negative number leaves it negative and still read as all. setWeek also refreshes, so
            // the clicked view is selected before it is flipped.
            if (mWeek < 0) setWeek(127);
            int weekType = 1 << (int) v.getTag();
            // 取反
            v.setSelected(!v.isSelected());
            if (v.isSelected()) {
                mWeek = mWeek | weekType;
            } else {
                mWeek = mWeek & (~weekType);
            }
            refreshAllView();
        }

        // The listener receives the new mask after every click, including clicks on the all view.
        if (listener != null)
            listener.itemClick(mWeek);
    }

    private void refreshAllView() {
        // Any value of 127 or more, or below 0, lights the all view, while each day view reads its
        // own bit.
        mViewAll.setSelected(mWeek < 0 || mWeek >= 127);
        setWeekDayStatus(mViewMon);
        setWeekDayStatus(mViewTues);
        setWeekDayStatus(mViewWend);
        setWeekDayStatus(mViewThur);
        setWeekDayStatus(mViewFri);
        setWeekDayStatus(mViewSat);
        setWeekDayStatus(mViewSun);
    }

    private void setWeekDayStatus(View v) {
        // Example: mask 34 (binary 0100010) selects Monday (bit 1) and Friday (bit 5).
        int weekType = 1 << (int) v.getTag();
        v.setSelected((mWeek & weekType) != 0);
    }

    public interface OnWeekItemClickListener {
        void itemClick(int newWeek);
    }
}
