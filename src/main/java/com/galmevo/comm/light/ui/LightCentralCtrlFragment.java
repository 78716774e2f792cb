/*
 * Builds a lamp control page whose buttons and panels depend on which control interfaces the
 * passed helper supplies: colour (RGB), warm/cold white, or layered white. The helper's interfaces
 * are captured first, then the view gets listeners and tab buttons placed by what is available.
 * Touch input flows from the panel, slider and tab callbacks into the stored interfaces. Changes
 * are rate-limited by the command interval, recorded through onCmdHappened, and refreshPageUi then
 * pulls the current state back into the view. A layer interface, when present, takes the place of
 * the plain warm/cold interface everywhere through getWcCtrlImpl.
 */
package com.galmevo.comm.light.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.ControlBarHelper;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.comm.light.R;
import com.galmevo.comm.light.impl.LightControlHelper;
import com.galmevo.comm.light.impl.LightLayerInterface;
import com.galmevo.comm.light.impl.LightRgbInterface;
import com.galmevo.comm.light.impl.LightWcInterface;
import com.galmevo.comm.light.ui.realize.LightExtraViewHelper;
import com.galmevo.view.custom.light.LightControlTabUiAction;
import com.galmevo.view.custom.light.LightControlTabViewAttache;
import com.galmevo.view.custom.light.LightControlView;
import com.galmevo.view.custom.light.LightPanelView;
import com.galmevo.view.custom.light.LightVerticalSeekBar;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;

/**
 * 中央式灯的控制页面
 *
 */
public class LightCentralCtrlFragment extends CommLightBaseFragment implements LightPanelView.ValueChangeListener,
        LightControlView.CtrlTabViewClickListener, LightVerticalSeekBar.OnProgressChangeListener, KitEventHandler {
    /**
     * Action ids given to each tab button; onClickCtrlTab dispatches on them, and the view looks
     * tabs up by them to show, hide or restyle them.
     */
    private static final int ACTION_POWER = 1;
    private static final int ACTION_LIGHT = 2;
    private static final int ACTION_PANEL_SWITCH = 3;
    private static final int ACTION_NIGHT = 4;
    private static final int ACTION_AUX = 5;
    private static final int ACTION_LAYER = 6;

    /**
     * Created in setContent and used by every later step, so setContent must run before initView
     * and any refresh.
     */
    private LightControlView mLightView;
    private LightRgbInterface mRgbCtrlImpl;
    /**
     * Set only when the helper has no layer interface, so at most one of this and mLayerImpl is
     * ever non-null.
     */
    private LightWcInterface mWcCtrlImpl;
    private LightLayerInterface mLayerImpl;

    /**
     * Stays null unless a layer button was added in initView; refreshLayerUi checks for that.
     */
    private LightControlTabViewAttache mLayerAttacher;
    private LightExtraViewHelper mExtraViewHelper;

    /**
     * 显示中央式灯控制页面
     *
     * @param cxt 上下文对象
     * @param helper 灯控制帮助类
     */
    public static void showThisPage(Context cxt, LightControlHelper helper) {
        Bundle args = new Bundle();
        // putSerializable means the helper must be Serializable to travel in the fragment
        // arguments.
        args.putSerializable("key.light.ctrl.helper", helper);
        SimpleActivity.startFragment(cxt, LightCentralCtrlFragment.class, args);
    }

    @Override
    protected void initField() {
        super.initField();
        // initLightData calls updateWcInterface on this helper, so it has to exist before the
        // light data is read.
        mExtraViewHelper = new LightExtraViewHelper(this, 0);
    }

    @Override
    protected boolean initLightData(@NonNull LightControlHelper helper) {
        LightRgbInterface rgbImpl = helper.getLightImpl(LightRgbInterface.class);
        LightWcInterface wcImpl = helper.getLightImpl(LightWcInterface.class);
        LightLayerInterface layerImpl = helper.getLightImpl(LightLayerInterface.class);
        if (rgbImpl != null) {
            mRgbCtrlImpl = rgbImpl;
        }
        // A layer interface wins over a plain warm/cold one; if both are supplied, the warm/cold
        // one is dropped and mWcCtrlImpl stays null.
        if (layerImpl != null) {
            mLayerImpl = layerImpl;
            mExtraViewHelper.updateWcInterface(mLayerImpl);
        } else if (wcImpl != null) {
            mWcCtrlImpl = wcImpl;
            mExtraViewHelper.updateWcInterface(mWcCtrlImpl);
        }
        // Returns false only when none of the three interfaces was found.
        return rgbImpl != null || wcImpl != null || mLayerImpl != null;
    }

    @Override
    protected void setContent() {
        // 创建灯控View
        mLightView = new LightControlView(getContext());
        setContentView(mLightView);
    }

    /**
     * False whenever a layer interface exists, even though white control is still possible through
     * it.
     */
    private boolean isSupportWc() {
        return mWcCtrlImpl != null;
    }
    private boolean isSupportLayer() {
        return mLayerImpl != null;
    }

    private boolean hasRgbAndWcCtrl() {
        return mRgbCtrlImpl != null && (mWcCtrlImpl != null || mLayerImpl != null);
    }

    private boolean hasLightCtrl() {
        // Counts the layer interface as white control too, because getWcCtrlImpl falls back to it.
        return mRgbCtrlImpl != null || getWcCtrlImpl() != null;
    }

    @Override
    protected void initView() {
        // 设置状态栏背景
        mCtrlBarHelper.setBarBackground(new ColorDrawable(Color.TRANSPARENT));
        // 设置灯面板的留白
        mLightView.setPadding(0, ControlBarHelper.getTitleSpace(), 0, mShowTitle ? 0
                : ThemeManager.getDimens(R.dimen.fmwk_tab_layout_height));
        // 初始化灯RGB面板
        if (mRgbCtrlImpl != null) {
            mLightView.addValueChangeListener(LightPanelView.IDX_RGB, this);
        }
        // 初始化灯WC面板
        if (getWcCtrlImpl() != null) {
            mLightView.addValueChangeListener(LightPanelView.IDX_WARM, this);
        }
        // 设置按钮和滑动条监听器
        mLightView.setCtrlTabViewClickListener(this);
        mLightView.setOnProgressChangeListener(this);
        mExtraViewHelper.bindLightView(mLightView);
        // 添加电源按钮
        LightControlTabViewAttache attache = new LightControlTabViewAttache(R.drawable.bsvw_ic_light_power,
                ACTION_POWER, LightControlTabUiAction.ACTION_ALPHA_CLICK);
        // The power button is added in every case; the remaining buttons depend on the available
        // interfaces.
        mLightView.addCtrlTabItem(LightControlView.CtrlTab.CENTER, attache);
        if (hasLightCtrl()) {
            // 添加亮度按钮
            LightControlTabViewAttache valueAttache = new LightControlTabViewAttache(R.drawable.bsvw_ic_light_value,
                    ACTION_LIGHT, LightControlTabUiAction.ACTION_ALPHA_NO_CLICK);
            mLightView.addCtrlTabItem(LightControlView.CtrlTab.LEFT, valueAttache);
        }
        // Exactly one branch applies: colour plus white gets night, panel switch and, with layers,
        // the layer button; layers alone get night plus layer; plain white alone gets night plus
        // aux; colour alone gets only power and brightness.
        if (hasRgbAndWcCtrl()) {
            // 添加夜光按钮
            addNightCtrl(LightControlView.CtrlTab.LEFT_CENTER);
            // 添加RBG/W面板切换按钮
            LightControlTabViewAttache rgbAttache = new LightControlTabViewAttache(R.drawable.bsvw_ic_light_rgb,
                    ACTION_PANEL_SWITCH, LightControlTabUiAction.ACTION_ALPHA_NO_CLICK);
            mLightView.addCtrlTabItem(LightControlView.CtrlTab.RIGHT, rgbAttache);
            // 添加层切换按钮
            if (isSupportLayer()) {
                addLayerCtrl(LightControlView.CtrlTab.RIGHT_CENTER);
            }
        } else if (isSupportLayer()) {
            addNightCtrl(LightControlView.CtrlTab.LEFT_CENTER);
            addLayerCtrl(LightControlView.CtrlTab.RIGHT);
        } else if (isSupportWc()) {
            // 添加夜光按钮
            addNightCtrl(LightControlView.CtrlTab.LEFT_CENTER);
            // 添加辅助功能按钮
            LightControlTabViewAttache auxAttache = new LightControlTabViewAttache(R.drawable.bsvw_ic_light_aux,
                    ACTION_AUX, LightControlTabUiAction.ACTION_ALPHA_NO_CLICK);
            mLightView.addCtrlTabItem(LightControlView.CtrlTab.RIGHT, auxAttache);
        }
    }

    /**
     * 添加夜光按钮
     */
    private void addNightCtrl(LightControlView.CtrlTab tab) {
        LightControlTabViewAttache nightAttache = new LightControlTabViewAttache(R.drawable.bsvw_ic_light_night,
                ACTION_NIGHT, LightControlTabUiAction.ACTION_ALL_HIGH_LIGHT);
        mLightView.addCtrlTabItem(tab, nightAttache);
    }

    /**
     * 添加层切换按钮
     */
    private void addLayerCtrl(LightControlView.CtrlTab tab) {
        // The starting icon comes from the layer the device reports now: 1, 2 or, for any other
        // value, the sync icon.
        mLayerAttacher = new LightControlTabViewAttache(
                getLayerDrawableRes(mLayerImpl.getCurrentLayer()),
                ACTION_LAYER, LightControlTabUiAction.ACTION_ALPHA_NO_CLICK);
        mLightView.addCtrlTabItem(tab, mLayerAttacher);
    }

    private void refreshLayerUi(byte layer) {
        if (mLayerAttacher != null) {
            mLayerAttacher.setIcRes(getLayerDrawableRes(layer));
        }
    }

    /**
     * 切换面板类别图标状态
     *
     * @param attache 图标属性
     */
    private void switchPanelStyle(LightControlTabViewAttache attache) {
        // 切换面板
        if (mLightView.isCurrentIdx(LightPanelView.IDX_RGB)) {
            mLightView.setCurrentIdx(LightPanelView.IDX_WARM);
            // 切换面板需要把值同步到W/C灯的类型上
            LightWcInterface wcImpl = getWcCtrlImpl();
            // Sending the stored values again makes the device actually switch to white output,
            // not just the panel.
            wcImpl.setColdAndLight(wcImpl.getCold(), wcImpl.getColdLight());
        } else {
            mLightView.setCurrentIdx(LightPanelView.IDX_RGB);
            // 切换面板需要把值同步到RGB灯的类型上
            mRgbCtrlImpl.setRgbAndLight(mRgbCtrlImpl.getRgb(), mRgbCtrlImpl.getRgbLight());
        }
        // The night button, extra views and layer button all belong to the white panel and are
        // hidden while the colour panel shows.
        boolean isCt = mLightView.isCurrentIdx(LightPanelView.IDX_WARM);
        // 白光模式特有View
        mLightView.setControlTabViewVisible(ACTION_NIGHT, isCt);
        mLightView.setExtraViewsVisible(isCt);
        // 切换面板样式
        mLightView.resetSwitchPanelIc(attache);
        // 层切换按钮可见性控制
        mLightView.setControlTabViewVisible(ACTION_LAYER, isCt);
        // 缓存lastSend(切换面板不走此方法需要手动更新时间)
        onCmdHappened();
        refreshPageUi();
    }

    private void switchPanelLayerStyle(LightControlTabViewAttache attache) {
        // Steps 1 to 2 to 3 and then back to 1, since 3 plus 1 is 4 and falls outside the range;
        // any other stored value also restarts at 1, for example 0 gives 1 and 127 wraps to -128
        // and gives 1.
        byte currLayer = (byte) (mLayerImpl.getCurrentLayer()+1);
        if (currLayer != 1 && currLayer != 2 && currLayer != 3) {
            currLayer = 1;
        }
        // 切换UI显示
        attache.setIcRes(getLayerDrawableRes(currLayer));
        // The icon and the alert are updated before the command is sent, so both show the new
        // layer right away.
        showLayerSwapRemind(currLayer);
        // 同步层切换
        mLayerImpl.setCurrentLayer(currLayer);
        // 缓存lastSend(切换面板不走此方法需要手动更新时间)
        onCmdHappened();
        // refreshPageUi reads the layer back from mLayerImpl and sets the layer icon again.
        refreshPageUi();
    }

    // 刷新页面UI, 同时切换到白光面板
    @Override
    protected void refreshPageUi(boolean switchToWarm) {
        // Moves to the white panel only when white control exists; the extra views and panel
        // switch icon are then matched to whichever panel is current.
        if (switchToWarm) {
            if (getWcCtrlImpl() != null) {
                mLightView.setCurrentIdx(LightPanelView.IDX_WARM);
            }
            mLightView.setExtraViewsVisible(mLightView.isCurrentIdx(LightPanelView.IDX_WARM));
            mLightView.resetSwitchPanelIc(mLightView.getCtrlTabItem(ACTION_PANEL_SWITCH));
        }
        super.refreshPageUi(switchToWarm);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        boolean isPowerOn = mPowerCtrlImpl.getPower();
        // Disabling the whole view while power is off blocks panel and slider input until power
        // returns.
        mLightView.setEnabled(isPowerOn);

        // 更新色相滑块
        if (mLightView.isCurrentIdx(LightPanelView.IDX_RGB) && mRgbCtrlImpl != null) {
            // On the colour panel the slider shows colour brightness and the panel shows the
            // colour; on the white panel they show cold brightness and the cold value.
            mLightView.setProgressValue(mRgbCtrlImpl.getRgbLight());
            mLightView.setCurrentValue(mRgbCtrlImpl.getRgb());
        }
        // 更新白光滑块
        else if (mLightView.isCurrentIdx(LightPanelView.IDX_WARM) && getWcCtrlImpl() != null) {
            LightWcInterface wcImpl = getWcCtrlImpl();
            mLightView.setCurrentValue(wcImpl.getCold());
            mLightView.setProgressValue(wcImpl.getColdLight());
            mLightView.setExtraViewsVisible(isPowerOn);
        }

        // 开关控制
        if (!isPowerOn) {
            // Only hides the slider; showing it again when power returns is done by the power
            // button handler.
            mLightView.setProgressVisible(false);
        }
        // 更新辅助功能按钮ui
        LightControlTabViewAttache auxAttache = mLightView.getCtrlTabItem(ACTION_AUX);
        if (auxAttache != null && getWcCtrlImpl() != null) {
            // Keeps the aux button's selected state in line with the interface, which may have
            // changed outside this page.
            auxAttache.setSelected(getWcCtrlImpl().isDaEnabled());
        }

        if (mLayerImpl != null) {
            refreshLayerUi(mLayerImpl.getCurrentLayer());
        }

        // 刷新额外attaches
        mExtraViewHelper.refresh(mLightView);
    }

    @Override
    public void onValueChange(int mIdx, int value, boolean isEnd) {
        Log.Fragment.d("onValueChange: mIdx=" +mIdx+ ",value=" +value+ ",isFinished=" + isEnd);
        // Only white-panel moves play this sound; the brightness slider plays it for every move.
        if (LightControlView.isWhiteIdx(mIdx)) {
            // 播放提示音
            CommSoundHelper.getInstance().playSound(8, true, false);
        }

        // 若在间隔时间内，又不是最后松手的状态则不下控制命令
        if (BsLogicUtils.IntervalTime.spaceInTime(getCmdSpace()) && !isEnd) {
            return;
        }

        if (LightControlView.isRgbIdx(mIdx)) {
            mRgbCtrlImpl.setRgb(value);
        } else {
            // The white value is cut to a byte, so only values from -128 to 127 arrive unchanged.
            getWcCtrlImpl().setCold((byte)value);
            // Refreshed after white changes only, since the extra views belong to the white panel.
            mExtraViewHelper.refresh(mLightView);
        }
        onCmdHappened();
    }

    @Override
    public void progressChangeListener(int progress, boolean isFinished) {
        Log.Fragment.d("progressChangeListener: progress=" + progress + ", isFinished=" + isFinished);
        // 播放提示音
        CommSoundHelper.getInstance().playSound(8, true, false);
        // 时间间隔限制
        if (BsLogicUtils.IntervalTime.spaceInTime(getCmdSpace()) && !isFinished) {
            return;
        }

        // Brightness goes to whichever panel is showing; like the panel value, it is cut to a
        // byte.
        if (mLightView.isCurrentIdx(LightPanelView.IDX_RGB)) {
            mRgbCtrlImpl.setRgbLight((byte)progress);
        } else {
            getWcCtrlImpl().setColdLight((byte) progress);
            mExtraViewHelper.refresh(mLightView);
        }
        onCmdHappened();
    }

    @Override
    public void onClickCtrlTab(LightControlTabViewAttache attache) {
        Log.Fragment.d("onClickCtrlTab: action=" + attache.getAction());
        // 播放控制提示音
        CommSoundHelper.getInstance().playSound(7);
        switch (attache.getAction()) {
            case ACTION_POWER:
                mPowerCtrlImpl.setPower(!mPowerCtrlImpl.getPower());
                // Reads the power state back after toggling, so the slider matches what the
                // interface now reports.
                mLightView.setProgressVisible(mPowerCtrlImpl.getPower());
                onCmdHappened();
                refreshPageUi();
                break;
            case ACTION_LIGHT:
                // 切换亮度滑块移动方向
                mLightView.setProgressOppos();
                break;
            case ACTION_PANEL_SWITCH:
                switchPanelStyle(attache);
                break;
            case ACTION_NIGHT:
                // The night button exists only when white or layer control does, so getWcCtrlImpl
                // is not null here.
                getWcCtrlImpl().setNightMode();
                onCmdHappened();
                refreshPageUi();
                break;
            case ACTION_AUX:
                LightWcInterface wcAux = getWcCtrlImpl();
                wcAux.setDaEnable(!wcAux.isDaEnabled());
                // Updates the button straight away; refreshPageUi would set the same state from
                // isDaEnabled later.
                attache.setSelected(wcAux.isDaEnabled());
                onCmdHappened();
                break;
            case ACTION_LAYER:
                switchPanelLayerStyle(attache);
                break;
            default:
                break;
        }
    }

    private LightWcInterface getWcCtrlImpl() {
        // The layer interface is returned as a warm/cold interface, so every white command goes to
        // it whenever it exists.
        return isSupportLayer() ? mLayerImpl : mWcCtrlImpl;
    }

    private void showLayerSwapRemind(byte currLayer) {
        // Uses the same mapping as getLayerDrawableRes: 1 and 2 get their own message, and every
        // other value gets the sync message.
        if (currLayer == 1) {
            showAlert(getStringSafely(R.string.cmlt_light_mode1));
        } else if (currLayer == 2) {
            showAlert(getStringSafely(R.string.cmlt_light_mode2));
        } else {
            showAlert(getStringSafely(R.string.cmlt_light_mode_sync));
        }
    }

    @DrawableRes
    private int getLayerDrawableRes(byte currLayer) {
        // Layer 3, the last step of the cycle in switchPanelLayerStyle, lands in the final branch
        // and shows the sync icon.
        if (currLayer == 1) {
            return R.drawable.bsvw_ic_light_layer1;
        } else if (currLayer == 2) {
            return R.drawable.bsvw_ic_light_layer2;
        } else {
            return R.drawable.bsvw_ic_light_layer_sync;
        }
    }
}
