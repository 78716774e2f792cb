/*
 * Drives an LED strip page with power, brightness, flash interval with pause, RGB colour, and five
 * mode buttons. initLightData takes the LightBeltInterface from the helper, and power goes through
 * the base class's mPowerCtrlImpl. Each user input sends its value to the strip and calls
 * onCmdHappened. refreshPageUi does the reverse: it reads every value back and sets the views from
 * it. The colour wheel and a looping colour pager are kept in step, so a choice on either one
 * moves the other. A ScaleAnimator pulses the selected mode button; it is paused while the power
 * is off and cancelled in onDestroy.
 */
package com.galmevo.comm.light.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.comm.light.R;
import com.galmevo.comm.light.impl.LightBeltInterface;
import com.galmevo.comm.light.impl.LightControlHelper;
import com.galmevo.view.custom.light.LightCircleScaleView;
import com.galmevo.view.custom.light.LightPanelView;
import com.galmevo.view.custom.light.LightVerticalSeekBar;
import com.galmevo.view.widget.OverViewPager;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;

/**
 * 灯带控制
 */
public class LightBeltControlFragment extends CommLightBaseFragment {
    /**
     * Passed to the pager's off-screen page limit in initGridPager.
     */
    private static final int F_PAGER_LIMIT = 21;

    private int[] mGridColors;
    private int mItemPadding;

    /**
     * Pager positions are reduced modulo 7 to pick a colour, so cmlt_strip_colors must hold at
     * least seven entries. For example, position 703 gives 703 % 7 = 3, the fourth colour.
     */
    private static final int F_SRC_COLOR_LENGTH = 7;

    private View mLeftProgressContainer;
    private TextView mLeftTitle;
    private ImageView mLeftIcon;
    private LightVerticalSeekBar mLeftProgressBar;

    private View mRightProgressContainer;
    private ImageView mRightIcon;
    private TextView mRightTitle;
    private LightVerticalSeekBar mRightProgressBar;
    private LightPanelView mColorPicker;
    private ImageView mModeAuto;
    private ImageView mModeFlash;
    private ImageView mModeFade;
    private ImageView mModeStrobe;
    private ImageView mModeSmooth;
    private OverViewPager mColorsPager;
    private ColorGridPagerAdapter mColorGridAdapter;
    private ImageView mPagerIndic;
    private ImageView mPower;

    private LightBeltInterface mBeltCtrlImpl;
    private ScaleAnimator mScaleAnimator;

    private View mLeftClick;
    private View mRightClick;

    /**
     * 显示
     * @param context 上下文
     * @param lightHelper 灯控逻辑帮助类实例
     */
    public static void showThisPage(Context context, LightControlHelper lightHelper) {
        // 设置参数: 灯控逻辑帮助类
        Bundle data = new Bundle();
        // Same key that CommLightSceneFragment reads its helper from in initField.
        data.putSerializable("key.light.ctrl.helper", lightHelper);
        SimpleActivity.startFragment(context, LightBeltControlFragment.class, data);
    }

    @Override
    protected boolean initLightData(@NonNull LightControlHelper lightHelper) {
        // Returns false when the helper has no belt implementation; in that case mBeltCtrlImpl
        // keeps its previous value.
        LightBeltInterface beltImpl = lightHelper.getLightImpl(LightBeltInterface.class);
        if (beltImpl != null) {
            mBeltCtrlImpl = beltImpl;
        }
        return beltImpl != null;
    }

    @Override
    protected void initField() {
        super.initField();

        // 灯带控制界面不支持沉浸式
        setImmerseTitle(false);
        setImmerseTab(false);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.cmlt_belt_fragment);
    }

    @Override
    protected void initView() {

        // The animator starts with no target view, so its updates change nothing until a mode
        // button is selected.
        mScaleAnimator = new ScaleAnimator();
        // 启动缩放动画
        mScaleAnimator.start();

        mLeftProgressContainer = findViewById(R.id.cmlt_progress_left_container);
        mLeftTitle = (TextView) findViewById(R.id.cmlt_left_title);
        mLeftIcon = (ImageView) findViewById(R.id.cmlt_left_ic);
        mLeftProgressBar = (LightVerticalSeekBar) findViewById(R.id.cmlt_left_progressbar);
        mLeftClick = findViewById(R.id.cmlt_strip_left_prog_group);

        mRightProgressContainer = findViewById(R.id.cmlt_progress_right_container);
        mRightTitle = (TextView) findViewById(R.id.cmlt_right_title);
        mRightIcon = (ImageView) findViewById(R.id.cmlt_right_ic);
        mRightProgressBar = (LightVerticalSeekBar) findViewById(R.id.cmlt_right_progressbar);
        mRightClick = findViewById(R.id.cmlt_strip_right_prog_group);
        mColorPicker = (LightPanelView) findViewById(R.id.cmlt_strip_color_picker);
        mColorPicker.setCircleColorPick(true);
        mColorPicker.setCirclIndictEnable(true);
        mModeAuto = (ImageView) findViewById(R.id.cmlt_strip_auto);
        mModeFlash = (ImageView) findViewById(R.id.cmlt_strip_flash);
        mModeFade = (ImageView) findViewById(R.id.cmlt_strip_fade);
        mModeStrobe = (ImageView) findViewById(R.id.cmlt_strip_strobe);
        mModeSmooth = (ImageView) findViewById(R.id.cmlt_strip_smooth);
        mPower = (ImageView) findViewById(R.id.cmlt_strip_power);

        // 设置按钮的模式属性
        mModeAuto.setTag((byte) 71);
        mModeFlash.setTag((byte) 85);
        mModeFade.setTag((byte) 89);
        mModeStrobe.setTag((byte) 86);
        mModeSmooth.setTag((byte) 87);

        mColorsPager = (OverViewPager) findViewById(R.id.cmlt_grid_pager);
        mPagerIndic = (ImageView) findViewById(R.id.cmlt_grid_indic);
        initProgressBarListener();
        initColorPickerListener();
        initButtonListener();
        initGridPager();
    }

    private void initProgressBarListener() {
        // 左侧亮度滑动条
        mLeftProgressBar.setProgressChangeListener(
                new LightVerticalSeekBar.OnProgressChangeListener() {
                    @Override
                    public void progressChangeListener(int progress, boolean isFromUser) {
                        // The title follows every change, including programmatic ones, but
                        // sendLightValue only sends changes made by the user.
                        refreshLeftTitle(progress);
                        sendLightValue(progress, isFromUser);
                        CommSoundHelper.getInstance().playSound(8, true, false);
                    }
                });

        // 右侧闪烁间隔滑动条
        mRightProgressBar.setMaxProgress(255);
        mRightProgressBar.setProgressChangeListener(
                new LightVerticalSeekBar.OnProgressChangeListener() {
                    @Override
                    public void progressChangeListener(int progress, boolean isFromUser) {
                        // 显示与实际频闪间隔相反,需要进行取反操作
                        sendPauseValue(255 - progress, isFromUser);
                        CommSoundHelper.getInstance().playSound(8, true, false);
                    }
                });
    }

    private void initColorPickerListener() {
        // 色盘
        mColorPicker.onValueChangeListener(LightPanelView.IDX_RGB,
                new LightPanelView.ValueChangeListener() {
                    @Override
                    public void onValueChange(int index, int value, boolean isFromUser) {
                        // A colour from the wheel also moves the colour grid to a matching entry.
                        // The mode buttons are redrawn afterwards because the strip's mode id is
                        // read again after the colour is set.
                        refreshColorGrid(value);
                        sendRgbValue(value, isFromUser);
                        refreshModeBtns();
                    }
                });
    }

    private void initButtonListener() {
        // mLeftClick is looked up but not registered; only the right group, the power button and
        // the five mode buttons get clicks.
        setOnClickListener(mRightClick);
        setOnClickListener(mModeAuto);
        setOnClickListener(mModeFlash);
        setOnClickListener(mModeFade);
        setOnClickListener(mModeSmooth);
        setOnClickListener(mModeStrobe);
        setOnClickListener(mPower);
    }

    private class ColorGridPagerAdapter extends PagerAdapter {

        /**
         * 1400 pages imitate an endless loop of the seven colours. The pager starts at page 700,
         * and 700 % 7 = 0, so the middle page shows the first colour.
         */
        private static final int SF_LOOP_MAX_LEN = 1400;

        /**
         * Zero means not yet known. The first nonzero value reported by a child is cached and then
         * never looked up again.
         */
        private float mNormalPosition = 0;

        @Override
        public int getCount() {
            return SF_LOOP_MAX_LEN;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The value is looked up before the new view is created, so the new view starts with
            // the same normal position as the existing children.
            getNormalPositionFromChildren(container);

            LightCircleScaleView view = new LightCircleScaleView(container.getContext());
            if (mNormalPosition != 0) {
                view.setNormalPosition(mNormalPosition);
            }
            view.setCircleColor(mGridColors[position % F_SRC_COLOR_LENGTH]);
            view.setPadding(mItemPadding, mItemPadding, mItemPadding, mItemPadding);
            // The page position is stored on the view under the pager's own tag id.
            view.setTag(R.id.bsvw_ov_pager_child_position_id, position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            getNormalPositionFromChildren(container);
        }

        /**
         * 从ViewPager的子view中取出正常态的位置，取到一次即可
         */
        private void getNormalPositionFromChildren(ViewGroup container) {
            if (mNormalPosition != 0) {
                return;
            }
            int childCount = container.getChildCount();
            for (int index = 0; index < childCount; index++) {
                // The cast holds because this adapter adds only LightCircleScaleView children to
                // the container.
                LightCircleScaleView child = (LightCircleScaleView) container.getChildAt(index);
                mNormalPosition = child.getNormalPosition();
                if (mNormalPosition != 0) {
                    return;
                }
            }
        }
    }

    private void initGridPager() {
        mColorsPager.setOffscreenPageLimit(F_PAGER_LIMIT);
        mGridColors = ThemeManager.getIntArray(R.array.cmlt_strip_colors);
        mItemPadding = ThemeManager.getDimens(R.dimen.cmlt_strip_color_grid_item_padding);

        mColorGridAdapter = new ColorGridPagerAdapter();

        mColorsPager.setAdapter(mColorGridAdapter);
        mColorsPager.setScrollable(true);
        // Starting in the middle leaves about 700 pages to scroll in either direction.
        mColorsPager.setCurrentItem(mColorGridAdapter.getCount() / 2);
        mColorsPager.setOnPageChangeListener(new OverViewPager.OnPageChangeListener() {
            @Override
            public void pageChanged(int position) {
                colorsSelected(position);
            }
        });
    }

    private void colorsSelected(int pos) {
        int color = mGridColors[pos % F_SRC_COLOR_LENGTH];
        refreshColorPicker(color);
        // Unlike sendRgbValue, a pick from the grid is always sent and is not filtered by the
        // command interval.
        mBeltCtrlImpl.setRgb(color);
        refreshModeBtns();
        onCmdHappened();
    }

    @Override
    protected void baseViewOnClickListerCallBack(View view) {
        super.baseViewOnClickListerCallBack(view);
        int id = view.getId();
        if (id == R.id.cmlt_strip_right_prog_group) {
            // 切换频闪暂停状态
            onPauseClick(!mRightProgressBar.getPausedStatus());
            return;
        }
        if (id == R.id.cmlt_strip_power) {
            // Toggles against the button's selected state, which refreshPowerState sets to the
            // current power state.
            onPowerClick(!view.isSelected());
            return;
        }
        if (id == R.id.cmlt_strip_strobe || id == R.id.cmlt_strip_auto || id == R.id.cmlt_strip_flash
                || id == R.id.cmlt_strip_fade || id == R.id.cmlt_strip_smooth) {
            onModeChecked(view);
        }
    }

    private void sendPauseValue(int pauseValue, boolean isFromUser) {
        if (isFromUser) {
            // 在有命令发送时,处理事件间隔
            onCmdHappened();
            // 灯带频闪间隔状态直接下发
            mBeltCtrlImpl.setFlickInterval(pauseValue);
        }
    }

    private void sendLightValue(int lightValue, boolean isFromUser) {
        if (isFromUser) {
            // 在有命令发送时,处理事件间隔
            onCmdHappened();
            // 灯带亮度状态直接下发
            mBeltCtrlImpl.setRgbLight((byte) lightValue);
        }
    }

    private void sendRgbValue(int rgbValue, boolean isFromUser) {
        // A user change is always sent. A programmatic change is sent only when
        // BsLogicUtils.IntervalTime.spaceInTime(getCmdSpace()) returns false.
        if (isFromUser || !BsLogicUtils.IntervalTime.spaceInTime(getCmdSpace())) {
            // 在有命令发送时,处理事件间隔
            onCmdHappened();
            mBeltCtrlImpl.setRgb(rgbValue);
        }
    }

    private void onModeChecked(View view) {
        CommSoundHelper.getInstance().playSound(7);
        // Tapping a selected button other than strobe leaves it selected, because
        // setModeBtnsSelected ignores deselection for those buttons; its mode id is still sent.
        setModeBtnsSelected(view, !view.isSelected());
        // 灯带模式处理
        if (view.getTag() instanceof Byte) {
            mBeltCtrlImpl.setModeId((Byte) view.getTag());
            refreshModeBtns();
            //  在有命令发送时,处理事件间隔
            onCmdHappened();
        }
    }

    private void onPauseClick(boolean isPause) {
        CommSoundHelper.getInstance().playSound(7);
        refreshPauseStatus(isPause);
        // 操作直接下发
        mBeltCtrlImpl.setFlickPause(isPause);
        //  在有命令发送时,处理事件间隔
        onCmdHappened();
    }

    private void onPowerClick(boolean power) {
        CommSoundHelper.getInstance().playSound(7);
        mPowerCtrlImpl.setPower(power);
        refreshPowerState(power);
        //  在有命令发送时,处理事件间隔
        onCmdHappened();
    }

    @Override
    public void onDestroy() {
        // The animator repeats forever, so it is cancelled here to stop update callbacks after the
        // page is destroyed.
        if (mScaleAnimator != null) {
            mScaleAnimator.stop();
        }
        super.onDestroy();
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        // Power is applied first, so the enabled state and visibility are set before the values
        // are filled in.
        refreshPowerState(mPowerCtrlImpl.getPower());
        refreshPicker(mBeltCtrlImpl.getRgb());
        refreshLeftProgress(mBeltCtrlImpl.getRgbLight());
        refreshRightProgress(mBeltCtrlImpl.getFlickInterval());
        refreshColorGrid(mBeltCtrlImpl.getRgb());
        refreshPauseStatus(mBeltCtrlImpl.getFlickPause());
        refreshModeBtns();
    }

    private void refreshPauseStatus(boolean isPause) {
        mRightProgressBar.setPausedStatus(isPause);
        mRightIcon.setSelected(isPause);
    }

    private void refreshPowerState(boolean isEnable) {
        mModeAuto.setEnabled(isEnable);
        mModeSmooth.setEnabled(isEnable);
        mModeFade.setEnabled(isEnable);
        mModeFlash.setEnabled(isEnable);
        mModeStrobe.setEnabled(isEnable);
        mColorPicker.setEnabled(isEnable);
        mColorsPager.setEnabled(isEnable);
        mPagerIndic.setEnabled(isEnable);
        mLeftProgressContainer.setVisibility(isEnable ? View.VISIBLE : View.INVISIBLE);
        mRightProgressContainer.setVisibility(isEnable ? View.VISIBLE : View.INVISIBLE);

        mPower.setSelected(isEnable);

        // 关机时暂停缩放动画
        mScaleAnimator.pause(!isEnable);
    }

    private void refreshPicker(int rgb) {
        mColorPicker.setCurrentValue(rgb);
    }

    private void refreshColorGrid(int curRgb) {
        // 颜色转换,设置为不透明
        curRgb |= 0xFF000000;
        int item = getGirdColorItem(curRgb);
        // -1 means the colour is not in the grid; the pager then stays where it is.
        if (item != -1) {
            mColorsPager.setCurrentItem(item, false);
        }
    }

    private void refreshLeftProgress(int value) {
        // 进度数据刷新
        refreshLeftTitle(value);
        mLeftProgressBar.setProgress(value);
    }

    private void refreshLeftTitle(int value) {
        // 标题数据刷新
        StringBuilder leftTitle = new StringBuilder();
        leftTitle.append(value).append("%");
        mLeftTitle.setText(leftTitle.toString());
    }

    private void refreshRightProgress(int value) {
        // 进度数据刷新
        // 显示与实际频闪间隔相反,需要进行取反操作
        mRightProgressBar.setProgress(255 - value);
    }

    private void refreshColorPicker(int color) {
        // 色盘
        mColorPicker.setCurrentValue(color);
    }

    private byte getModeViewTag(View view) {
        // An untagged view yields 0, which refreshModeBtns compares like any other mode id.
        return view.getTag() instanceof Byte ? (Byte) view.getTag() : 0;
    }

    private void refreshModeBtns() {
        byte mode = mBeltCtrlImpl.getModeId();
        View active = null;

        // The first button whose tag equals the current mode id becomes active. If no button
        // matches, all buttons are cleared and the pulse stops.
        if (mode == getModeViewTag(mModeAuto)) {
            active = mModeAuto;
        } else if (mode == getModeViewTag(mModeFade)) {
            active = mModeFade;
        } else if (mode == getModeViewTag(mModeFlash)) {
            active = mModeFlash;
        } else if (mode == getModeViewTag(mModeStrobe)) {
            active = mModeStrobe;
        } else if (mode == getModeViewTag(mModeSmooth)) {
            active = mModeSmooth;
        }
        setModeBtnsSelected(active, active != null);
    }

    private void setModeBtnsSelected(View checked, boolean isSelected) {
        if (checked == null) {
            setAllMode(false);
            // 重置缩放动画
            stopViewAnim(null);
        } else {
            if (isSelected) {
                // 选中一个高亮,其他高亮将被取消
                setAllMode(false);
                checked.setSelected(true);
                startScaleAnim(checked);
            } else {
                // 只有频闪按钮可以单独取消选中
                if (checked == mModeStrobe) {
                    checked.setSelected(false);
                    stopViewAnim(checked);
                }
            }
        }
    }

    private void setAllMode(boolean isSelected) {
        mModeAuto.setSelected(isSelected);
        mModeSmooth.setSelected(isSelected);
        mModeFade.setSelected(isSelected);
        mModeFlash.setSelected(isSelected);
        mModeStrobe.setSelected(isSelected);
    }

    /**
     * 停止视图动画
     * @param view 被控制的视图
     */
    private void stopViewAnim(View view) {
        if (view == null) {
            // view为空时,将动画视图设置为null
            mScaleAnimator.setAnimatorView(null);
        } else {
            mScaleAnimator.stopAnimView(view);
        }
    }

    /**
     * 启动视图动画
     * @param view 被控制的视图
     */
    private void startScaleAnim(View view) {
        // 开启一个放大动画
        mScaleAnimator.setAnimatorView(view);
    }

    private int getGirdColorItem(int color) {
        int colorPos = -1;
        for (int index = 0; index < mGridColors.length; index++) {
            if (mGridColors[index] == color) {
                // Returns a page in the middle loop. Because 700 is a multiple of 7, index + 700
                // maps back to the same colour; for example, index 2 gives page 702, and 702 % 7 =
                // 2.
                colorPos = index + mColorGridAdapter.getCount() / 2;
                break;
            }
        }
        return colorPos;
    }

    /**
     * One ValueAnimator runs from 1.0 to 1.2 and back every 600 ms, forever. Its value is applied
     * as the scale of at most one view, mAnim.
     */
    private class ScaleAnimator implements ValueAnimator.AnimatorUpdateListener {
        private ValueAnimator valueAnimator;
        View mAnim;
        private boolean mPauseAnim = false;

        ScaleAnimator() {
            // 创建动画
            valueAnimator = ValueAnimator.ofFloat(1f, 1.2f);
            valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
            valueAnimator.setRepeatMode(ValueAnimator.REVERSE);
            valueAnimator.setDuration(600);
            valueAnimator.setInterpolator(new DecelerateInterpolator(2f));
            valueAnimator.addUpdateListener(this);
        }

        void pause(boolean pause) {
            if (pause) {
                // 恢复原样式
                resetView();
            }
            mPauseAnim = pause;
        }

        void setAnimatorView(View view) {
            // 重置动画
            if (mAnim != null) {
                // The previous view is reset to scale 1 so it is not left enlarged when the pulse
                // moves to another button.
                resetView();
            }

            // 动画视图改变时重新开始缩放动画
            if (view != mAnim) {
                valueAnimator.start();
            }
            mAnim = view;
        }

        void stopAnimView(View view) {
            // Only the view currently pulsing is reset and released; a request for any other view
            // is ignored.
            if (view == mAnim) {
                // 重置动画
                resetView();
                mAnim = null;
            }
        }

        private void setScale(float value) {
            if (mAnim != null) {
                mAnim.setScaleX(value);
                mAnim.setScaleY(value);
            }
        }

        void resetView() {
            setScale(1f);
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // While paused, updates are skipped, so the view stays at the scale 1 that pause set.
            if (mPauseAnim) {
                // 动画挂起
                return;
            }
            float value = (float) animation.getAnimatedValue();
            setScale(value);
        }

        public void start() {
            valueAnimator.start();
        }

        void stop() {
            valueAnimator.cancel();
        }
    }

}
