/*
 * Runs the layered dimming screen, which sends commands through the layer interface obtained in
 * initLightData. Only the warm panel is used: dragging it sets the cold value, the vertical bar
 * sets the cold brightness, and four bottom tabs toggle power, show or hide the bar, turn on night
 * mode or step to the next layer mode. Every path that sends a command calls onCmdHappened
 * afterwards. refreshPageUi then reads the power state and the layer values back into the view.
 * initLightData must return true before the other methods run, because they use mLayerImpl without
 * a null check.
 */
package com.galmevo.comm.light.ui;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.util.Log;

import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.ControlBarHelper;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.comm.light.R;
import com.galmevo.comm.light.impl.LightControlHelper;
import com.galmevo.comm.light.impl.LightLayerInterface;
import com.galmevo.comm.light.ui.realize.LightExtraViewHelper;
import com.galmevo.view.custom.light.LightControlTabUiAction;
import com.galmevo.view.custom.light.LightControlTabViewAttache;
import com.galmevo.view.custom.light.LightControlView;
import com.galmevo.view.custom.light.LightPanelView;
import com.galmevo.view.custom.light.LightVerticalSeekBar;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;

/**
 * 分层调光界面。
 */
public class LightLayerFragment extends CommLightBaseFragment
        implements LightPanelView.ValueChangeListener,
        LightControlView.CtrlTabViewClickListener,
        LightVerticalSeekBar.OnProgressChangeListener, KitEventHandler {
    private static final String TAG = "McbLightLayerFrag";
    /** 开关 */
    private static final int ACTION_POWER = 1;
    /** 亮度 */
    private static final int ACTION_LIGHT = 2;
    /** 夜景模式 */
    private static final int ACTION_NIGHT = 3;
    /** 调光器控制方式（是否分层） */
    private static final int ACTION_LAYER = 4;

    /** LightControlView 控件 */
    private LightControlView mLightView;
    /** 分层接口 */
    private LightLayerInterface mLayerImpl;
    /** 额外控件处理 */
    private LightExtraViewHelper mExtraViewHelper;

    @Override
    protected void initField() {
        super.initField();
        // initLightData calls updateWcInterface on this helper, so the helper must exist before
        // that method runs.
        mExtraViewHelper = new LightExtraViewHelper(this, 0);
    }

    @Override
    protected boolean initLightData(@NonNull LightControlHelper helper) {
        // Returns false and leaves mLayerImpl null when the helper has no LightLayerInterface
        // implementation.
        boolean rlt = false;
        LightLayerInterface layerImpl = helper.getLightImpl(LightLayerInterface.class);
        if (layerImpl != null) {
            rlt = true;
            mLayerImpl = layerImpl;
            mExtraViewHelper.updateWcInterface(layerImpl);
        }
        return rlt;
    }

    @Override
    protected void setContent() {
        mLightView = new LightControlView(getContext());
        setContentView(mLightView);
    }

    @Override
    protected void initView() {
        // Bottom padding reserves the tab layout height only when the title is hidden.
        mLightView.setPadding(0, ControlBarHelper.getTitleSpace(), 0,
                mShowTitle ? 0 : ThemeManager.getDimens(R.dimen.fmwk_tab_layout_height));
        // 只使用暖光面板
        mLightView.setCurrentIdx(LightPanelView.IDX_WARM);
        // 设置监听
        mLightView.addValueChangeListener(LightPanelView.IDX_WARM, this);
        mLightView.setCtrlTabViewClickListener(this);
        mLightView.setOnProgressChangeListener(this);
        mExtraViewHelper.bindLightView(mLightView);

        // 添加底部菜单
        LightControlTabViewAttache powerLtav = new LightControlTabViewAttache(
                R.drawable.bsvw_ic_light_power, ACTION_POWER,
                LightControlTabUiAction.ACTION_ALPHA_CLICK);
        mLightView.addCtrlTabItem(LightControlView.CtrlTab.CENTER, powerLtav);

        LightControlTabViewAttache lightLtav = new LightControlTabViewAttache(
                R.drawable.bsvw_ic_light_value, ACTION_LIGHT,
                LightControlTabUiAction.ACTION_ALPHA_NO_CLICK);
        mLightView.addCtrlTabItem(LightControlView.CtrlTab.LEFT, lightLtav);

        LightControlTabViewAttache nightLtav = new LightControlTabViewAttache(
                R.drawable.bsvw_ic_light_night, ACTION_NIGHT,
                LightControlTabUiAction.ACTION_ALL_HIGH_LIGHT);
        mLightView.addCtrlTabItem(LightControlView.CtrlTab.LEFT_CENTER, nightLtav);

        LightControlTabViewAttache layerLtav = new LightControlTabViewAttache(
                R.drawable.bsvw_ic_light_layer1, ACTION_LAYER,
                LightControlTabUiAction.ACTION_ALPHA_NO_CLICK);
        mLightView.addCtrlTabItem(LightControlView.CtrlTab.RIGHT, layerLtav);
    }

    /**
     * <p>按 1、2、3 轮流切换分层控制方式</p>
     */
    private void switchPanelLayerStyle(LightControlTabViewAttache ltav) {
        // Steps through the layers 1 → 2 → 3 → 1. For example, a current layer of 3 gives 4, which
        // falls outside 1..3 and resets to 1. Any other out-of-range current value, such as 0,
        // also ends at 1 or 2 after the step.
        byte type = (byte) (mLayerImpl.getCurrentLayer() + 1);
        if (type != 1 && type != 2 && type != 3) {
            type = 1;
        }
        // 切换分层图标
        ltav.setIcRes(getLayerDrawableRes(type));
        showLayerSwapRemind(type);


        // 设置控制类型
        mLayerImpl.setCurrentLayer(type);
        // 指令已发送，开始控制定时器
        onCmdHappened();
        // 刷新界面
        refreshPageUi();
    }

    private void showLayerSwapRemind(byte type) {
        // Type 3, and any value other than 1 or 2, shows the sync-mode reminder.
        if (type == 1) {
            showAlert(getStringSafely(R.string.cmlt_light_mode1));
        } else if (type == 2) {
            showAlert(getStringSafely(R.string.cmlt_light_mode2));
        } else {
            showAlert(getStringSafely(R.string.cmlt_light_mode_sync));
        }
    }

    /**
     * 获取控制方式图标
     *
     * @param type 控制方式
     * @return 图标 ID
     */
    @DrawableRes
    private int getLayerDrawableRes(byte type) {
        int res;
        // Any value other than 1 or 2 maps to the sync icon. For example, a stored layer of 0
        // shows the sync icon while switchPanelLayerStyle would treat 0 as the step to layer 1.
        if (type == 1) {
            res = R.drawable.bsvw_ic_light_layer1;
        } else if (type == 2) {
            res = R.drawable.bsvw_ic_light_layer2;
        } else {
            res = R.drawable.bsvw_ic_light_layer_sync;
        }
        return res;
    }

    @Override
    public void refreshPageUi() {
        // The base refresh runs first, and this class then overrides the light view state.
        super.refreshPageUi();

        // 获取灯开关状态
        boolean isOpen = mPowerCtrlImpl.getPower();
        // 刷新分层模式
        mLightView.setControlTabViewIc(ACTION_LAYER, getLayerDrawableRes(
                mLayerImpl.getCurrentLayer()));
        // 刷新数值
        mLightView.setCurrentValue(mLayerImpl.getCold());
        // The panel shows the cold value and the bar shows the cold brightness. They are two
        // separate channels of the same interface.
        mLightView.setProgressValue(mLayerImpl.getColdLight());
        // 设置控件显示
        mLightView.setExtraViewsVisible(isOpen);
        // The view is disabled while the light is off, so drags are blocked until power returns.
        mLightView.setEnabled(isOpen);
        // 断电情况下隐藏进度条
        if (!isOpen) {
            // This only hides the bar. It is shown again by the power tab, not by refresh.
            mLightView.setProgressVisible(false);
        }
        // 刷新额外控件
        mExtraViewHelper.refresh(mLightView);
    }

    @Override
    public void onValueChange(int index, int value, boolean isFinished) {
        Log.d(TAG, "onValueChange: mIdx=" + index + ",value=" + value + ",isFinished=" + isFinished);
        // 指令发送间隔
        if (BsLogicUtils.IntervalTime.spaceInTime(getCmdSpace()) && !isFinished) {
            return;
        }
        // 设置数值
        mLayerImpl.setCold((byte) value);
        // 刷新额外控件
        mExtraViewHelper.refresh(mLightView);
        // 指令已发送，开始控制定时器
        onCmdHappened();
    }

    @Override
    public void progressChangeListener(int progress, boolean isFinished) {
        Log.d(TAG, "progressChangeListener: progress=" + progress + ", isFinished=" + isFinished);
        // 播放音效
        CommSoundHelper.getInstance().playSound(8, true, false);

        // 指令发送间隔
        if (BsLogicUtils.IntervalTime.spaceInTime(getCmdSpace()) && !isFinished) {
            return;
        }
        // 设置亮度
        mLayerImpl.setColdLight((byte) progress);
        // 刷新额外控件
        mExtraViewHelper.refresh(mLightView);
        // 指令已发送，开始控制定时器
        onCmdHappened();
    }

    @Override
    public void onClickCtrlTab(LightControlTabViewAttache ltav) {
        Log.d(TAG, "onClickCtrlTab: action=" + ltav.getAction());
        // 播放一次音效
        CommSoundHelper.getInstance().playSound(7);
        switch (ltav.getAction()) {
            case ACTION_POWER:
                // 开关
                mPowerCtrlImpl.setPower(!mPowerCtrlImpl.getPower());
                mLightView.setProgressVisible(mPowerCtrlImpl.getPower());
                // 指令已发送，开始控制定时器
                onCmdHappened();
                // 刷新界面
                refreshPageUi();
                break;
            case ACTION_LIGHT:
                // 切换亮度进度条
                mLightView.setProgressOppos();
                break;
            case ACTION_NIGHT:
                // 夜景
                mLayerImpl.setNightMode();
                // 指令已发送，开始控制定时器
                onCmdHappened();
                // 刷新界面
                refreshPageUi();
                break;
            case ACTION_LAYER:
                switchPanelLayerStyle(ltav);
                break;
            default:
                break;
        }
    }

}
