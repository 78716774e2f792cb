/*
 * Drives a light control panel for a lede light device. It resolves the device from mHandle, keeps
 * its LedeLightStat in lightStat, and shows it in a CustomWcLightPanelView whose gestures write
 * into that same stat object. After each gesture, sendLightCmd sends it through ctrlPower,
 * ctrlState or ctrlModeWc. Kit events 1 to 4 re-run initDatas and redraw the panel from the stat,
 * which also flips the page between style 1 (RGB) and 2 (WC) when the device changes mode. Event
 * registration is tied to resume and pause, and non-final drag values are dropped inside
 * mSpaceInterval.
 */
package com.galmevo.ledelight.ui;

import android.graphics.drawable.Drawable;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.ControlBarHelper;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.ledelight.R;
import com.galmevo.ledelight.data.ClibLedeLight;
import com.galmevo.ledelight.data.LedeLightStat;
import com.galmevo.ledelight.dev.LedeLightDev;
import com.galmevo.ledelight.dev.MagicLightDev;
import com.galmevo.view.custom.CustomWcLightPanelView;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;

/**
 * 魔光控制面板.
 */
public class MagicLightPanelFragment extends BaseFragment implements KitEventHandler {
    // 控制开关命令
    private static final int CMD_KEY_POWER = 1;
    // 控制RGB或冷暖命令.
    private static final int CMD_KEY_VALUE = 2;
    // 控制冷暖模式命令
    private static final int CMD_KEY_WC = 3;

    // 灯饰面板控件.
    private CustomWcLightPanelView lightPanelView = null;
    // the lede light device.
    private LedeLightDev mLedeLightDev;
    // the lede light stat.
    private LedeLightStat lightStat;
    // Working mode key.
    private int mPageStyle = 0;
    // 灯泡RGB灯控前景.
    private Drawable drawableRgb;
    // 灯泡WC灯控前景.
    private Drawable drawableWc;
    // RGB/WC 数值发送时间间隔,此间隔内控制包会丢弃.
    private long mSpaceInterval = 1000L;

    @Override
    protected void initField() {
        // 需要在initField中配置Title及tab的显示效果
        setImmerseTitle(true);
        // The tab bar gets immersive styling only when no title is shown.
        setImmerseTab(!mShowTitle);
    }

    /**
     * Returns false when the handle does not resolve to a LedeLightDev or no stat is obtained.
     * refreshPageUi(true) calls this again on every refresh, so the device and stat references are
     * re-read each time.
     */
    @Override
    protected boolean initDatas() {
        // init title.
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        if (!(baseDev instanceof LedeLightDev)) {
            return false;
        }

        if (mShowTitle) {
            mCtrlBarHelper.setTitle(UiUtils.Dev.getDevShowName(baseDev));
        }

        mLedeLightDev = (LedeLightDev) baseDev;
        // On LAN the drop window shrinks from 1000 ms to 100 ms, so a drag can send about ten
        // intermediate values a second instead of one.
        if (mLedeLightDev.isLanConnect()) {
            // 局域网直接发送局域网控制命令即可。
            mSpaceInterval = 100L;
        }
        ClibLedeLight llight = mLedeLightDev.getLedeLight();
        if (llight != null) {
            lightStat = llight.getStat();
        }

        // If getLedeLight returns null, lightStat keeps whatever an earlier call stored, and the
        // result then depends on that earlier value.
        return lightStat != null;
    }

    @Override
    protected void setContent() {
        lightPanelView = new CustomWcLightPanelView(getContext());
        setContentView(lightPanelView);
    }

    @Override
    protected void initView() {
        // Bottom padding reserves the tab bar height only when the title is hidden.
        lightPanelView.setPadding(0, ControlBarHelper.getTitleSpace(), 0,
                mShowTitle ? 0 :ThemeManager.getDimens(R.dimen.fmwk_tab_layout_height));
        drawableRgb = ThemeManager.getDrawable(R.drawable.wlgt_rgb_mode);
        drawableWc = ThemeManager.getDrawable(R.drawable.wlgt_wc_mode);

        // 1: RGB 模式, 2: 冷暖模式
        mPageStyle = lightStat.isRgbMode() ? 1 : 2;
        // The inner progress ring is shown only while the light is on.
        lightPanelView.setInnerProgressVisible(lightStat.isOnoff());
        lightPanelView.setInnerProgressAutoDismissEnable(false);
        lightPanelView.setModeStatus(mPageStyle);
        lightPanelView.setMinLightValueOffset(1); //灯光最小值设置为1
        lightPanelView.setLeftModeDrawable(ThemeManager.getDrawable(R.drawable.wlgt_value));
        lightPanelView.isModeLeftCenterHighLight = true;
        lightPanelView.supportExtraMode = 2;
        lightPanelView.setQuickCtrlDesc(getStringSafely(R.string.wlgt_desc_warm),
                getStringSafely(R.string.wlgt_desc_neuter),
                getStringSafely(R.string.wlgt_desc_white));
        // The right-hand button shows the mode that is not active: the WC image in RGB mode and
        // the RGB image in WC mode.
        lightPanelView.setRightModeDrawable(lightStat.isRgbMode() ? drawableWc : drawableRgb);
        initClickListener();
        lightPanelView.postRefreshView();
    }

    @Override
    protected void refreshPageUi(boolean needCheckPageFlag) {
        // When the check fails, the method returns before any view call, so the panel keeps its
        // last drawn state.
        if (needCheckPageFlag) {
            // 需要预检查数据是否有效
            if (!initDatas()) {
                return;
            }
        }

        // The mode change here comes from the device, so the panel is restyled without sending.
        // Example: the stat reports WC while the page shows RGB, so style 2 differs from 1 and the
        // panel redraws as WC with no command.
        int style = lightStat.isRgbMode() ? 1 : 2;
        if (mPageStyle != style) {
            refreshPanelStyle(style, false);
        }
        super.refreshPageUi(needCheckPageFlag);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // 刷新面板
        lightPanelView.setPowerStatus(lightStat.isOnoff());
        lightPanelView.setRGBLightValue(lightStat.getColorL());
        lightPanelView.setColdLightValue(lightStat.getColdL());
        lightPanelView.setRgbValue(lightStat.getColor());
        lightPanelView.setColourTempValue(lightStat.getCold());
        lightPanelView.refreshView();

        // 判断是否需要高亮
        int mode = 0;
        // Quick-button highlight applies only in WC mode with coldL at 100. Cold 0, 50 and 100
        // map to 1, 2 and 4. Any other value gives 0, which clears the highlight.
        if (!lightStat.isRgbMode() && lightStat.getColdL() == 100) {
            // Example: coldL 100 with cold 50 gives mode 2, while coldL 80 with cold 50 gives 0.
            if (lightStat.getCold() == 0) {
                mode = 1;
            } else if (lightStat.getCold() == 50) {
                mode =2;
            } else if (lightStat.getCold() == 100) {
                mode =4;
            }
        }
        lightPanelView.setColourTempValueSelected(mode);
    }

    private void initClickListener() {
        // RGB brightness changes are tagged action 0 and cold brightness changes action 1.
        // setLightValue still chooses the stat field from the stat's mode.
        lightPanelView.setOnLightValueChangeListener(new CustomWcLightPanelView.OnLightValueChangeListener() {
            @Override
            public void onRGBLightValueChange(CustomWcLightPanelView view, int value, boolean isEnd) {
                setLightValue(value, isEnd, 0);
            }

            @Override
            public void onColdLightValueChange(CustomWcLightPanelView view, int value, boolean isEnd) {
                setLightValue(value, isEnd, 1);
            }
        });
        lightPanelView.setPanelClickListener(new CustomWcLightPanelView.LightPanelClickListener() {
            @Override
            public void onClickLeftCenter(CustomWcLightPanelView view) {}

            @Override
            public void onClickRightCenter(CustomWcLightPanelView view) {}

            @Override
            public void onLightValueChange(CustomWcLightPanelView view, int value, boolean isEnd) {}

            @Override
            public void onClickPowerLeft(CustomWcLightPanelView view) {
                // The left power button only toggles the inner progress on the view and sends
                // nothing.
                view.setInnerProgressOpposed();
            }

            @Override
            public void onClickPower(CustomWcLightPanelView view, int powerStatus) {
                // The stat is flipped before the command so ctrlPower carries the new on/off
                // state. refreshPageUi then redraws every value from the stat.
                lightStat.setOnoff(!lightStat.isOnoff());
                view.setPowerStatus(lightStat.isOnoff());
                view.setInnerProgressVisible(lightStat.isOnoff());
                sendLightCmd(CMD_KEY_POWER);
                refreshPageUi();
            }

            @Override
            public void onClickSwitchPanel(CustomWcLightPanelView view, int mode) {
                // Switching between RGB and WC panels is ignored while the light is off.
                if (!lightStat.isOnoff()) {
                    return;
                }
                if (mPageStyle != mode) {
                    refreshPanelStyle(mode, true);
                }
            }

            @Override
            public void onCtrlRGBColor(CustomWcLightPanelView view, int rgb, boolean isEnd) {
                // The brightness is read from the view so the colour command carries both values.
                setRgbValue(rgb, view.getRGBLightValue(), isEnd);
            }

            @Override
            public void onChangeCtrlColdValue(CustomWcLightPanelView view, int value, boolean isEnd) {
                setWcValue(value, view.getColdLightValue(), isEnd);
            }

            @Override
            public void onClickLightMode(CustomWcLightPanelView view, int mode) {
                // The highlight is set even outside WC mode, but a command is sent only when the
                // panel is in mode 2 and getColdValueScale does not return -1.
                view.setColourTempValueSelected(mode);
                // WC 模式通过快捷按钮进行设置
                if (view.getModeStatus() == 2) {
                    CommSoundHelper.getInstance().playSound(1);
                    int coldView = view.getColdValueScale(mode);
                    if (coldView != -1) {
                        view.setColourTempValue(coldView);
                        // Forcing brightness to 100 matches the coldL == 100 rule in
                        // refreshPageUi, so the quick-button highlight survives the next refresh
                        // from the stat.
                        view.setColdLightValue(100);
                        view.refreshView();
                        setWcValue(coldView, 100, true);
                    }
                }
            }
        });
    }

    /**
     * needSendCmd is true only for a user switch. It then sends the view's current values for the
     * new mode as a final value, so they pass the drop window.
     */
    private void refreshPanelStyle(int style, boolean needSendCmd) {
        mPageStyle = style;
        lightPanelView.setInnerProgressVisible(true);
        lightPanelView.setModeStatus(mPageStyle);
        lightPanelView.refreshView();
        if (needSendCmd) {
            if (style == 1) {
                setRgbValue(lightPanelView.getRgbValue(), lightPanelView.getRGBLightValue(), true);
            } else if (style == 2) {
                setWcValue(lightPanelView.getColourTempValue(), lightPanelView.getColdLightValue(), true);
            }
        }
        // The image follows the stat's mode, not the style argument.
        lightPanelView.setRightModeDrawable(lightStat.isRgbMode() ? drawableWc : drawableRgb);
    }

    /**
     * The result is only logged: there is no retry or user feedback. An unknown key sends nothing
     * and logs -2.
     */
    private void sendLightCmd(int cmdType) {
        int result;
        switch (cmdType){
            case CMD_KEY_POWER:
                result = mLedeLightDev.ctrlPower(lightStat);
                break;
            case CMD_KEY_VALUE:
                result = mLedeLightDev.ctrlState(lightStat);
                break;
            case CMD_KEY_WC:
                result = mLedeLightDev.ctrlModeWc(lightStat);
                break;
            default:
                result = -2;
                break;
        }
        Log.Tools.i("control lede light state,result : " + result);
    }

    private void setLightValue(int value, boolean ctrl, int action) {
        // Final values (isEnd) always pass. Intermediate ones are dropped whenever spaceInTime
        // reports that the window has not yet elapsed.
        if (!ctrl && BsLogicUtils.IntervalTime.spaceInTime(mSpaceInterval)) {
            // 过滤发送间隔内的值
            return;
        }

        lightStat.setAction(action);
        // The stat's mode, not the callback, picks the field. Example: in WC mode an RGB
        // brightness drag to 40 sets action 0 but writes coldL 40 and sends the WC command.
        if (lightStat.isRgbMode()) {
            // MagicLightDev keeps RGB brightness in coldL, and other devices keep it in colorL.
            if (mLedeLightDev instanceof MagicLightDev) {
                lightStat.setColdL(value);
            } else {
                lightStat.setColorL(value);
            }
            // modeId is reset to 0 on every value change, here and in both setters below.
            lightStat.setModeId(0);
            sendLightCmd(CMD_KEY_VALUE);
        } else {
            lightStat.setColdL(value);
            lightStat.setModeId(0);
            sendLightCmd(CMD_KEY_WC);
        }
        // 没有频繁刷新,就播放声音.
        if (!BsLogicUtils.IntervalTime.refreshInTime(1000L)) {
            CommSoundHelper.getInstance().playSound(8);
        }
    }

    /**
     * Writes brightness and colour temperature together with action 1, then sends the WC command.
     */
    private void setWcValue(int value, int lightValue, boolean ctrl) {
        if (!ctrl && BsLogicUtils.IntervalTime.spaceInTime(mSpaceInterval)) {
            // 过滤发送间隔内的值
            return;
        }
        lightStat.setColdL(lightValue);
        lightStat.setCold(value);
        lightStat.setModeId(0);
        lightStat.setAction(1);
        sendLightCmd(CMD_KEY_WC);
    }

    /**
     * Writes colour and brightness together with action 0, using the same MagicLightDev split for
     * the brightness field as setLightValue.
     */
    private void setRgbValue(int value, int lightValue, boolean ctrl) {
        if (!ctrl && BsLogicUtils.IntervalTime.spaceInTime(mSpaceInterval)) {
            // 过滤发送间隔内的值
            return;
        }
        lightStat.setColor(value);
        if (mLedeLightDev instanceof MagicLightDev) {
            lightStat.setColdL(lightValue);
        } else {
            lightStat.setColorL(lightValue);
        }
        lightStat.setModeId(0);
        lightStat.setAction(0);
        sendLightCmd(CMD_KEY_VALUE);
    }

    @Override
    public void onCompatResume() {
        // The panel listens for kit events on its handle with bounds 0 and 99 only while it is
        // resumed.
        super.onCompatResume();
        // 打开面板时,注册事件
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
    }

    @Override
    public void onCompatPause() {
        // Unregistering on pause keeps events from reaching the panel while it is not visible.
        super.onCompatPause();
        // 关闭面板时，注消事件
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onKitEventReceived(int evtType, int handle, int errId) {
        UiUtils.Dev.logKitEvent(this, evtType, handle, errId);
        // Events 1 to 4 trigger a validated refresh, and any other event is only logged.
        switch (evtType) {
            case 1:
            case 2:
            case 3:
            case 4:
                refreshPageUi(true);
                break;
            default:
                break;
        }
    }
}
