/*
 * Drives a lamp from a two-panel colour screen: an RGB colour wheel, and a warm/cold panel with a
 * brightness bar. It takes a LightControlHelper from the fragment arguments and looks up its
 * power, RGB and warm/cold interfaces by type. Panel drags, progress changes and tab clicks write
 * to those interfaces, throttled by a per-device spacing. Each write then calls onCmdHappened. Kit
 * events and panel switches go through mCmdHandler and refreshPageUi, so the view is redrawn from
 * the interfaces' current values.
 */
package com.galmevo.acoustoopticalarm.ui.light;

import com.galmevo.acoustoopticalarm.R;
import com.galmevo.acoustoopticalarm.impl.AcoustoopticLightExtraViewHelper;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.ControlBarHelper;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.comm.light.impl.LightControlHelper;
import com.galmevo.comm.light.impl.LightPowerInterface;
import com.galmevo.comm.light.impl.LightRgbInterface;
import com.galmevo.comm.light.impl.LightWcInterface;
import com.galmevo.view.custom.light.LightControlTabUiAction;
import com.galmevo.view.custom.light.LightControlTabViewAttache;
import com.galmevo.view.custom.light.LightControlView;
import com.galmevo.view.custom.light.LightPanelView;
import com.galmevo.view.custom.light.LightVerticalSeekBar;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.common.CommCmdHandler;

public class AcoustoopticLightControlFragment extends BaseFragment implements LightPanelView.ValueChangeListener, LightControlView.CtrlTabViewClickListener, LightVerticalSeekBar.OnProgressChangeListener, KitEventHandler {
    // 控制数据接口对象
    private LightWcInterface mWcCtrlImpl;
    /**
     * Each of these stays null if the helper returned no implementation of that type; a non-null
     * result replaces the earlier one, and a later null leaves it as it was.
     */
    private LightRgbInterface mRgbCtrlImpl;
    private LightPowerInterface mPowerCtrlImpl;

    private LightControlView mLightView;
    private LightControlHelper mCtrlHelper;
    /**
     * Draws and refreshes the extra warm-light views attached to mLightView, and is handed the
     * warm/cold interface once one is found.
     */
    private AcoustoopticLightExtraViewHelper mExtraViewHelper;

    private static final int SEND_WIFI_CMD_SPACE = 100;
    /**
     * The spacing passed to the interval check before sending a drag value: 100 for LAN devices,
     * 300 otherwise.
     */
    private static final int SEND_CMD_SPACE = 300;
    private int mCmdSpace = SEND_CMD_SPACE;

    /**
     * Action ids attached to the tab items in initView and matched again in onClickCtrlTab; 0 is
     * left for the hidden placeholder.
     */
    private static final int ACTION_POWER = 1;
    private static final int ACTION_LIGHT = 2;
    private static final int ACTION_NIGHT = 4;

    protected int getCmdSpace() {
        return mCmdSpace;
    }

    /**
     * Reloads the interfaces and redraws only when initDatas succeeds, so a missing helper or
     * interface never reaches refreshPageUi; doAction ignores every action.
     */
    protected CommCmdHandler mCmdHandler = new CommCmdHandler() {

        @Override
        public void doRefresh() {
            boolean ret = initDatas();
            if (ret) {
                refreshPageUi();
            }
        }

        @Override
        public void doAction(int action, boolean isFirst, Object data) {
        }
    };

    public void onCmdHappened() {
        // Reported as action 0 with no data after every command this fragment sends.
        mCmdHandler.onHappened(0, null);
    }

    @Override
    protected void initField() {
        setImmerseTitle(true);
        setImmerseTab(true);

        // The key matches the one AcoustoopticLightTabFragment.showThisPage writes, which is how
        // the tab host passes the helper down.
        mCtrlHelper = (LightControlHelper) mExtra.getSerializable("key.light.ctrl.helper");
        mExtraViewHelper = new AcoustoopticLightExtraViewHelper(this);
    }

    @Override
    protected boolean initDatas() {
        if (mCtrlHelper == null) {
            return false;
        }
        // Example: when isLanDev() is true, the spacing is 100; otherwise it is 300.
        mCmdSpace = mCtrlHelper.isLanDev() ? SEND_WIFI_CMD_SPACE : SEND_CMD_SPACE;

        // 获取彩光控制接口，如果对象为空，则表示设备不支持彩光功能
        LightRgbInterface rgbCtrl = mCtrlHelper.getLightImpl(LightRgbInterface.class);
        if (rgbCtrl != null) {
            mRgbCtrlImpl = rgbCtrl;
        }
        // 获取冷暖光控制接口，如果对象为空，则表示设备不支持冷暖灯
        LightWcInterface wcCtrl = mCtrlHelper.getLightImpl(LightWcInterface.class);
        if (wcCtrl != null) {
            mWcCtrlImpl = wcCtrl;
            mExtraViewHelper.updateWcInterface(wcCtrl);
        }
        LightPowerInterface powerCtrl = mCtrlHelper.getLightImpl(LightPowerInterface.class);
        if (powerCtrl != null) {
            mPowerCtrlImpl = powerCtrl;
        }

        // Succeeds only when power control exists together with at least one colour mode; for
        // example, power plus warm/cold without RGB still returns true.
        return powerCtrl != null && (rgbCtrl != null || wcCtrl != null);
    }

    @Override
    protected void setContent() {
        mLightView = new LightControlView(getContext());

        setContentView(mLightView);
    }

    @Override
    protected void initView() {
        // When no title is shown, the bottom padding reserves the tab bar's height so the panel is
        // not hidden behind it.
        mLightView.setPadding(0, ControlBarHelper.getTitleSpace(), 0,
                mShowTitle ? 0 : ThemeManager.getDimens(R.dimen.fmwk_tab_layout_height));
        mLightView.addValueChangeListener(LightPanelView.IDX_RGB, this);
        mLightView.addValueChangeListener(LightPanelView.IDX_WARM, this);
        mLightView.setCtrlTabViewClickListener(this);
        mLightView.setOnProgressChangeListener(this);

        mExtraViewHelper.bindLightView(mLightView);

        LightControlTabViewAttache powerAttachView = new LightControlTabViewAttache(R.drawable.bsvw_ic_light_power, ACTION_POWER,
                LightControlTabUiAction.ACTION_ALPHA_CLICK);
        mLightView.addCtrlTabItem(LightControlView.CtrlTab.CENTER, powerAttachView);
        LightControlTabViewAttache lightAttachView = new LightControlTabViewAttache(R.drawable.bsvw_ic_light_value, ACTION_LIGHT,
                LightControlTabUiAction.ACTION_ALPHA_NO_CLICK);
        mLightView.addCtrlTabItem(LightControlView.CtrlTab.LEFT, lightAttachView);
        LightControlTabViewAttache nightAttachView = new LightControlTabViewAttache(R.drawable.bsvw_ic_light_night, ACTION_NIGHT,
                LightControlTabUiAction.ACTION_ALL_HIGH_LIGHT);
        mLightView.addCtrlTabItem(LightControlView.CtrlTab.RIGHT, nightAttachView);
        // A single invisible placeholder with action 0 fills both inner slots; its clicks fall
        // through to the default case.
        LightControlTabViewAttache emptyView = new LightControlTabViewAttache(0, 0);
        emptyView.setVisible(false);
        mLightView.addCtrlTabItem(LightControlView.CtrlTab.LEFT_CENTER, emptyView);
        mLightView.addCtrlTabItem(LightControlView.CtrlTab.RIGHT_CENTER, emptyView);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Listens for kit events 0 to 99 for this device handle, and only while resumed, because
        // onCompatPause unregisters.
        ShareData.sKitEventDispatcher.registerEvent(this, this.mHandle, 0, 99);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onKitEventReceived(int msg, int handle, int errId) {
        switch (msg) {
            // Messages 1 to 4 all lead to a full reload through mCmdHandler.
            case 1:
            case 2:
            case 3:
            case 4:
                mCmdHandler.doCmdRefresh();
                break;
        }
    }

    /**
     * 切换彩色灯光面板的显示样式
     */
    public void switchPanelStyle() {
        // After the switch, the new panel's current values are written back so the lamp matches
        // the panel now shown.
        if (mLightView.isCurrentIdx(LightPanelView.IDX_RGB)) {
            mLightView.setCurrentIdx(LightPanelView.IDX_WARM);// 更新到琥珀板

            // 同步亮度
            mWcCtrlImpl.setColdAndLight(mWcCtrlImpl.getCold(), mWcCtrlImpl.getColdLight());
        } else {
            mLightView.setCurrentIdx(LightPanelView.IDX_RGB);

            // 同步数据
            mRgbCtrlImpl.setRgbAndLight(mRgbCtrlImpl.getRgb(), mRgbCtrlImpl.getRgbLight());
        }
        // The night tab and extra views are shown only on the warm panel.
        boolean isWarm = mLightView.isCurrentIdx(LightPanelView.IDX_WARM);
        mLightView.setControlTabViewVisible(ACTION_NIGHT, isWarm);
        mLightView.setExtraViewsVisible(isWarm);
        onCmdHappened();
        refreshPageUi();
    }

    @Override
    protected void refreshPageUi(boolean updatePanelStyle) {
        if (updatePanelStyle) {
            // A style refresh always returns to the RGB panel, so the night tab and extra views
            // are hidden here.
            mLightView.setCurrentIdx(LightPanelView.IDX_RGB);
            // 根据展示效果决定是否要显示按钮
            boolean isWarm = mLightView.isCurrentIdx(LightPanelView.IDX_WARM);
            mLightView.setControlTabViewVisible(ACTION_NIGHT, isWarm);
            mLightView.setExtraViewsVisible(isWarm);
        }
        super.refreshPageUi(updatePanelStyle);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        // Power decides whether the panel is enabled. When it is off, the brightness bar is hidden
        // after the panel values are applied.
        boolean isOn = mPowerCtrlImpl.getPower();
        mLightView.setEnabled(isOn);
        // 更新面板状态, 亮度和电源显示状态需要在之后单独设置
        if (mLightView.isCurrentIdx(LightPanelView.IDX_RGB)) {
            mLightView.setProgressValue(mRgbCtrlImpl.getRgbLight());
            mLightView.setCurrentValue(mRgbCtrlImpl.getRgb());
            mLightView.setControlTabViewVisible(ACTION_NIGHT, false);
            mLightView.setExtraViewsVisible(false);
        } else if (mLightView.isCurrentIdx(LightPanelView.IDX_WARM)) {
            mLightView.setCurrentValue(mWcCtrlImpl.getCold());
            mLightView.setProgressValue(mWcCtrlImpl.getColdLight());
            mLightView.setControlTabViewVisible(ACTION_NIGHT, true);
            // On the warm panel the extra views also require power, while the night tab is shown
            // regardless.
            mLightView.setExtraViewsVisible(isOn);
        }

        // 进度条是否显示，根据电源是否开关了
        if (!isOn) {
            mLightView.setProgressVisible(false);
        }

        // 额外信息刷新
        mExtraViewHelper.refresh(mLightView);
    }

    @Override
    public void onValueChange(int positionIdx, int value, boolean isDown) {
        Log.Activity.d("DEBUG onValueChange: mIdx=" + positionIdx + ",value=" + value + ",isFinished=" + isDown);
        // Values are sent when the interval check returns false, and always when isDown is set, so
        // the last value of a gesture is written even within the spacing.
        if (!BsLogicUtils.IntervalTime.spaceInTime(getCmdSpace()) || isDown) {
            if (LightControlView.isRgbIdx(positionIdx)) {
                mRgbCtrlImpl.setRgb(value);
            } else {
                // The value is narrowed to a byte, which keeps its low 8 bits; for example, 200
                // becomes -56.
                mWcCtrlImpl.setCold((byte) value);
                // 冷暖光变化后额外信息也要更新
                mExtraViewHelper.refresh(mLightView);
            }
            onCmdHappened();
        }
    }

    @Override
    public void progressChangeListener(int progress, boolean isDown) {
        Log.Activity.d("DEBUG progressChangeListener: progress=" + progress + ", isFinished=" + isDown);
        // The sound plays for every progress event, including throttled ones that send nothing.
        CommSoundHelper.getInstance().playSound(8);
        if (!BsLogicUtils.IntervalTime.spaceInTime(getCmdSpace()) || isDown) {
            if (mLightView.isCurrentIdx(LightPanelView.IDX_RGB)) {
                mRgbCtrlImpl.setRgbLight((byte) progress);
            } else {
                mWcCtrlImpl.setColdLight((byte) progress);
                // 冷暖光变化后额外信息也要更新
                mExtraViewHelper.refresh(mLightView);
            }
            onCmdHappened();
        }
    }

    @Override
    public void onClickCtrlTab(LightControlTabViewAttache clickedAttachView) {
        Log.Activity.d("DEBUG onClickCtrlTab: action=" + clickedAttachView.getAction());
        CommSoundHelper.getInstance().playSound(7);
        switch (clickedAttachView.getAction()) {
            case ACTION_POWER:
                // Power is toggled first and then read back, so the bar's visibility follows the
                // state stored by the interface.
                mPowerCtrlImpl.setPower(!mPowerCtrlImpl.getPower());
                mLightView.setProgressVisible(mPowerCtrlImpl.getPower());
                onCmdHappened();
                refreshPageUi();
                break;
            case ACTION_LIGHT:
                // Only toggles the brightness bar locally; no command is sent and onCmdHappened is
                // not called.
                mLightView.setProgressOppos();
                break;
            case ACTION_NIGHT:
                mWcCtrlImpl.setNightMode();
                onCmdHappened();
                refreshPageUi();
                break;
            default:
                break;
        }
    }
}
