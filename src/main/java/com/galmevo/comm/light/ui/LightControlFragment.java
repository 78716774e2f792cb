/*
 * Builds the full light control page for a light that may offer an RGB interface, a tunable-white
 * interface or both. initLightData finds these interfaces. initView registers the panel, seek bar
 * and tab callbacks, and its tab set and listeners depend on the fields initLightData fills, so
 * that call has to come first. User input reaches onValueChange, progressChangeListener and
 * onClickCtrlTab, which write to the matching interface and then call onCmdHappened. The panel
 * index held by the view (RGB or warm) is the shared state that decides which interface receives a
 * colour or brightness value, and refreshPageUi redraws from it.
 */
package com.galmevo.comm.light.ui;

import android.support.annotation.NonNull;

import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.ControlBarHelper;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.comm.light.R;
import com.galmevo.comm.light.impl.LightControlHelper;
import com.galmevo.comm.light.impl.LightRgbInterface;
import com.galmevo.comm.light.impl.LightWcInterface;
import com.galmevo.comm.light.ui.realize.LightExtraViewHelper;
import com.galmevo.view.custom.light.LightControlTabUiAction;
import com.galmevo.view.custom.light.LightControlTabViewAttache;
import com.galmevo.view.custom.light.LightControlView;
import com.galmevo.view.custom.light.LightControlView.CtrlTab;
import com.galmevo.view.custom.light.LightPanelView;
import com.galmevo.view.custom.light.LightVerticalSeekBar;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;

public class LightControlFragment extends CommLightBaseFragment implements
        LightPanelView.ValueChangeListener,
        LightControlView.CtrlTabViewClickListener,
        LightVerticalSeekBar.OnProgressChangeListener,
        KitEventHandler {

	/**
	 * The single content view; created in setContent and used by every later step, so setContent
	 * must precede initView.
	 */
	private LightControlView mLightView;

    /**
     * Created in initField so that it already exists when initLightData hands it the white
     * interface.
     */
    private LightExtraViewHelper mExtraViewHelper;

    private LightRgbInterface mRgbCtrlImpl; // RGB灯光控制接口
    private LightWcInterface mWcCtrlImpl; // 可调色温灯光控制接口

    /**
     * Ids carried by each tab attachment; onClickCtrlTab switches on them and getCtrlTabItem looks
     * tabs up by the same ids.
     */
    private static final int ACTION_POWER = 1; // 电源
    private static final int ACTION_LIGHT = 2; // 灯光亮度
    private static final int ACTION_PANEL_SWITCH = 3; // 切换控制面板（RGB, 色温）
    private static final int ACTION_NIGHT = 4; // 夜灯模式
    private static final int ACTION_AUX = 5; // 渐开渐闭

	@Override
	protected void initField() {
		super.initField();

        mExtraViewHelper = new LightExtraViewHelper(this, 0);
	}

    @Override
    protected boolean initLightData(@NonNull final LightControlHelper ctrlHelper) {
        // Either lookup may return null; a null result leaves the existing field as it was instead
        // of clearing it.
        LightRgbInterface rgbImpl = ctrlHelper.getLightImpl(LightRgbInterface.class);
        LightWcInterface wcImpl = ctrlHelper.getLightImpl(LightWcInterface.class);
        if (rgbImpl != null) {
            mRgbCtrlImpl = rgbImpl;
        }
        if (wcImpl != null) {
            mWcCtrlImpl = wcImpl;
            mExtraViewHelper.updateWcInterface(wcImpl);
        }
        // Reports false only when the helper offers neither interface.
        return rgbImpl != null || wcImpl != null;
    }

    @Override
	protected void setContent() {
		mLightView = new LightControlView(getContext());
        setContentView(mLightView);
	}

	@Override
	protected void initView() {
        // 上边距留出标题栏，不显示标题时底部留出标签栏高度
        mLightView.setPadding(0, ControlBarHelper.getTitleSpace(), 0, // NOSONAR
                mShowTitle ? 0 : ThemeManager.getDimens(R.dimen.fmwk_tab_layout_height));
		// 添加面板控制回调
        if (mRgbCtrlImpl != null) {
            // A panel only gets a value callback when its interface was found.
            mLightView.addValueChangeListener(LightPanelView.IDX_RGB, this);
        }
        if (mWcCtrlImpl != null) {
            mLightView.addValueChangeListener(LightPanelView.IDX_WARM, this);
        }
        mLightView.setCtrlTabViewClickListener(this);
        mLightView.setOnProgressChangeListener(this);

        mExtraViewHelper.bindLightView(mLightView);

        // 默认显示电源、亮度
        LightControlTabViewAttache lightViewAttache;
        // 开关
        lightViewAttache = new LightControlTabViewAttache(
                R.drawable.bsvw_ic_light_power, ACTION_POWER,
                LightControlTabUiAction.ACTION_ALPHA_CLICK);
        mLightView.addCtrlTabItem(CtrlTab.CENTER, lightViewAttache);
        // 亮度
        lightViewAttache = new LightControlTabViewAttache(
                R.drawable.bsvw_ic_light_value, ACTION_LIGHT,
                LightControlTabUiAction.ACTION_ALPHA_NO_CLICK);
        mLightView.addCtrlTabItem(CtrlTab.LEFT, lightViewAttache);

        // Night mode and the right-hand tab exist only with the white interface: with both
        // interfaces the right tab switches panels, with white alone it toggles the fade in/out
        // feature. An RGB-only light gets just power and brightness.
        if (mWcCtrlImpl != null) {
            // 夜灯模式
            lightViewAttache = new LightControlTabViewAttache(
                    R.drawable.bsvw_ic_light_night, ACTION_NIGHT,
                    LightControlTabUiAction.ACTION_ALL_HIGH_LIGHT);
            mLightView.addCtrlTabItem(CtrlTab.LEFT_CENTER, lightViewAttache);
            if (mRgbCtrlImpl != null) {
                // 切换面板（RGB, 色温）
                lightViewAttache = new LightControlTabViewAttache(
                        R.drawable.bsvw_ic_light_rgb, ACTION_PANEL_SWITCH,
                        LightControlTabUiAction.ACTION_ALPHA_NO_CLICK);
            } else {
                // 渐开渐闭
                lightViewAttache = new LightControlTabViewAttache(
                        R.drawable.bsvw_ic_light_aux, ACTION_AUX,
                        LightControlTabUiAction.ACTION_ALPHA_NO_CLICK);
            }
            mLightView.addCtrlTabItem(CtrlTab.RIGHT, lightViewAttache);
        }
	}

    /**
     * Reached only from the panel switch tab, which initView adds only when both interfaces exist.
     * It flips the visible panel, then re-sends the newly shown mode's stored colour or
     * temperature and brightness through its interface.
     */
    private void switchPanelStyle(final LightControlTabViewAttache selfViewAttache) {
        if (mLightView.isCurrentIdx(LightPanelView.IDX_RGB)) {
            mLightView.setCurrentIdx(LightPanelView.IDX_WARM);
            mWcCtrlImpl.setColdAndLight(mWcCtrlImpl.getCold(), mWcCtrlImpl.getColdLight());
        } else {
            mLightView.setCurrentIdx(LightPanelView.IDX_RGB);
            mRgbCtrlImpl.setRgbAndLight(mRgbCtrlImpl.getRgb(), mRgbCtrlImpl.getRgbLight());
        }

        // The night tab and the extra views are tied to the warm panel, so both are hidden while
        // RGB is shown.
        boolean isWcLight = mLightView.isCurrentIdx(LightPanelView.IDX_WARM);
        mLightView.setControlTabViewVisible(ACTION_NIGHT, isWcLight);
        mLightView.setExtraViewsVisible(isWcLight);
        mLightView.resetSwitchPanelIc(selfViewAttache);

        onCmdHappened();
        refreshPageUi();
    }

    @Override
    protected void refreshPageUi(boolean forceRefreshAll) {
        // The RGB panel wins when the RGB interface reports its mode showing; otherwise the warm
        // panel is chosen if available. With neither, the index is left unchanged.
        if (forceRefreshAll) {
            if (mRgbCtrlImpl != null && mRgbCtrlImpl.isRgbModeShowing()) {
                mLightView.setCurrentIdx(LightPanelView.IDX_RGB);
            } else if (mWcCtrlImpl != null) {
                mLightView.setCurrentIdx(LightPanelView.IDX_WARM);
            }
            mLightView.setExtraViewsVisible(mLightView.isCurrentIdx(LightPanelView.IDX_WARM));
            mLightView.resetSwitchPanelIc(mLightView.getCtrlTabItem(ACTION_PANEL_SWITCH));
            mLightView.setControlTabViewVisible(ACTION_NIGHT, mLightView.isCurrentIdx(LightPanelView.IDX_WARM));
        }
        super.refreshPageUi(forceRefreshAll);
    }

	@Override
	public void refreshPageUi() {
        super.refreshPageUi();

        // mPowerCtrlImpl is inherited from the base fragment; its state enables or disables the
        // whole view.
        boolean isOn = mPowerCtrlImpl.getPower();

        mLightView.setEnabled(isOn);

        // Only the active panel's colour and brightness are pushed to the view. In the warm case
        // the extra views also follow the power state.
        if (mLightView.isCurrentIdx(LightPanelView.IDX_RGB) && mRgbCtrlImpl != null) {
            mLightView.setProgressValue(mRgbCtrlImpl.getRgbLight());
            mLightView.setCurrentValue(mRgbCtrlImpl.getRgb());
        } else if (mLightView.isCurrentIdx(LightPanelView.IDX_WARM) && mWcCtrlImpl != null) {
            mLightView.setCurrentValue(mWcCtrlImpl.getCold());
            mLightView.setProgressValue(mWcCtrlImpl.getColdLight());
            mLightView.setExtraViewsVisible(isOn);
        }

        // 开关处理
        if (!isOn) {
            mLightView.setProgressVisible(false);
        }

        // The fade tab is added only when the white interface exists without RGB, so a non-null
        // tab implies mWcCtrlImpl is set.
        LightControlTabViewAttache viewAttache = mLightView.getCtrlTabItem(ACTION_AUX);
        if (viewAttache != null) {
            viewAttache.setSelected(mWcCtrlImpl.isDaEnabled());
        }

        mExtraViewHelper.refresh(mLightView);
	}

    @Override
    public void onValueChange(int change_id, int value, boolean need_force_push_cmd) {
        Log.Fragment.d("idx=%d, value=%d", change_id, value);
        // When spaceInTime(getCmdSpace()) is true the value is dropped unless the caller forces
        // it, which rate limits drag events while still letting a forced final value through.
        if (BsLogicUtils.IntervalTime.spaceInTime(getCmdSpace()) && !need_force_push_cmd) {
            return;
        }

        // Any index that is not RGB is treated as the warm panel. The temperature is cast to byte,
        // so only its low 8 bits are sent; 300 would become 44.
        if (LightControlView.isRgbIdx(change_id)) {
            mRgbCtrlImpl.setRgb(value);
        } else {
            mWcCtrlImpl.setCold((byte)value);
            mExtraViewHelper.refresh(mLightView);
        }
        onCmdHappened();
    }

    @Override
    public void progressChangeListener(int progress, boolean need_force_rsp) {
        Log.Fragment.d("progress=%d", progress);
        // 调节亮度声音
        CommSoundHelper.getInstance().playSound(8, true, false);

        if (BsLogicUtils.IntervalTime.spaceInTime(getCmdSpace()) && !need_force_rsp) {
            return;
        }
        // Brightness goes to whichever panel is current; the byte cast keeps 0–127 unchanged,
        // while 200 would become -56.
        if (mLightView.isCurrentIdx(LightPanelView.IDX_RGB)) {
            mRgbCtrlImpl.setRgbLight((byte) progress);
        } else {
            mWcCtrlImpl.setColdLight((byte) progress);
            mExtraViewHelper.refresh(mLightView);
        }
        onCmdHappened();
    }

    @Override
    public void onClickCtrlTab(final LightControlTabViewAttache viewAttache) {
        Log.Fragment.d("action=%d", viewAttache.getAction());
        // 控制面板点击声音
        CommSoundHelper.getInstance().playSound(7);
        switch (viewAttache.getAction()) {
            case ACTION_POWER:
                // 电源
                mPowerCtrlImpl.setPower(!mPowerCtrlImpl.getPower());
                mLightView.setProgressVisible(mPowerCtrlImpl.getPower());
                onCmdHappened();
                refreshPageUi();
                break;
            case ACTION_LIGHT:
                // Only toggles the bar in the view; no command is sent.
                mLightView.setProgressOppos();
                break;
            case ACTION_NIGHT:
                // 夜灯模式
                mWcCtrlImpl.setNightMode();
                onCmdHappened();
                refreshPageUi();
                break;
            case ACTION_PANEL_SWITCH:
                // 切换面板
                switchPanelStyle(viewAttache);
                break;
            case ACTION_AUX:
                // 渐开渐闭
                mWcCtrlImpl.setDaEnable(!mWcCtrlImpl.isDaEnabled());
                viewAttache.setSelected(mWcCtrlImpl.isDaEnabled());
                onCmdHappened();
                break;
            default:
                break;
        }
    }
}
