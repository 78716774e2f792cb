/*
 * Drives the full-screen control panel for one colour light and sends each change straight to the
 * device. initDatas looks the device up by handle, keeps its live LedeLightStat and picks a
 * throttle interval. initView and refreshPageUi copy that stat into a CustomLightPanelView. Panel
 * callbacks mutate the same stat and pass it to ctrlPower or ctrlState through sendCtrlCmd. While
 * resumed, the fragment listens for device events, and events 1 to 4 reload the data and redraw,
 * keeping the panel in step with changes made elsewhere.
 */
package com.galmevo.ledelight.ui;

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
import com.galmevo.view.custom.CustomLightPanelView;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;

/**
 * 乐点M彩灯面板
 *
 * @ClassName LedeLightPanelFragment
 */
public class LedeLightPanelFragment extends BaseFragment implements KitEventHandler {

    /**
     * Shared with the device's ClibLedeLight: listeners change it in place, then hand it to the
     * control call.
     */
    private LedeLightStat mLightStat = null;

    private LedeLightDev mLedeLightDev = null;

    /**
     * Minimum gap in milliseconds between accepted power clicks.
     */
    private static final int CLICK_CTRL_SPACE = 300; // 点击延迟控制时间

    /**
     * Throttle in milliseconds for callbacks not raised by the user. It drops to 100 on a LAN
     * connection and is never set back to 1000 in this class.
     */
    private long mSpaceInterval = 1000;

    private static final int CMD_KEY_STATE = 2;// 发送彩灯属性命令
    private static final int CMD_KEY_POWER = 1;// 发送彩灯状态命令

    private CustomLightPanelView mLightPanelView = null; // 控制器

    @Override
    protected void initField() {
        // 沉浸标题
        setImmerseTitle(true);
        // 沉浸底部  Tab 类型的页面才需设置沉浸底部
        setImmerseTab(!mShowTitle);
    }

    @Override
    protected boolean initDatas() {
        // Data load fails if the handle is not a LedeLightDev, has no ClibLedeLight, or yields a
        // null stat; those paths leave the fields set so far unchanged.
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        if (!(baseDev instanceof LedeLightDev)) {
            return false;
        }
        mLedeLightDev = (LedeLightDev) baseDev;
        if (mShowTitle) {
            mCtrlBarHelper.setTitle(UiUtils.Dev.getDevShowName(mLedeLightDev));
        }
        ClibLedeLight cLedeLight = mLedeLightDev.getLedeLight();
        if (cLedeLight == null) {
            return false;
        }
        if (mLedeLightDev.isLanConnect()) {
            mSpaceInterval = 100;
        }
        mLightStat = cLedeLight.getStat();
        return mLightStat != null;
    }

    @Override
    protected void setContent() {
        mLightPanelView = new CustomLightPanelView(getContext());
        setContentView(mLightPanelView);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Events 0 to 99 for this handle are received only while resumed; pause unregisters so no
        // redraws run against a hidden page.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    /**
     * 刷新页面，需要时按设备状态同步彩灯模式
     */
    @Override
    protected void refreshPageUi(boolean isRefreshData) {
        if (isRefreshData) {
            // Action 0 shows mode 1 with the stored colour; any other action shows mode 3.
            // initView switches only when action equals 1.
            if (mLightStat.getAction() == 0) {
                mLightPanelView.setModeStatus(1);
                mLightPanelView.setRgbValue(mLightStat.getColor());
            } else {
                mLightPanelView.setModeStatus(3);
            }
            mLightPanelView.refreshView();
        }
        // Brightness and power are refreshed whether or not the mode was resynced.
        refreshPageUi();
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        mLightPanelView.setLightValue(mLightStat.getColorL());
        mLightPanelView.setPowerStatus(mLightStat.isOnoff());
    }

    @Override
    protected void initView() {
        // Top padding clears the immersed title; bottom padding clears the tab bar only when no
        // title is shown.
        int bottomSpace = mShowTitle ?
                0 : ThemeManager.getDimens(R.dimen.fmwk_tab_layout_height);
        mLightPanelView.setPadding(0, ControlBarHelper.getTitleSpace(), 0, bottomSpace);
        mLightPanelView.setLeftModeDrawable(ThemeManager.getDrawable(R.drawable.wlgt_value));
        mLightPanelView.isLeftNotAlwaysEnable = true;
        mLightPanelView.supportExtraMode = 3;
        mLightPanelView.setQuickCtrlDesc("20%", "50%", "100%");

        mLightPanelView.setPowerStatus(mLightStat.isOnoff());
        mLightPanelView.setLightValue(mLightStat.getColorL());
        mLightPanelView.setRgbValue(mLightStat.getColor());

        if (mLightStat.getAction() == 1) {
            mLightPanelView.setModeStatus(3);
        }
        initClickListener();
        mLightPanelView.postRefreshView();
    }

    /**
     * 发送彩灯命令
     *
     * @param cmdKey 命令字
     */
    private void sendCtrlCmd(int cmdKey) {
        // -2 remains for an unknown key. The result is only logged, and the user gets no failure
        // feedback.
        int ctrlRet = -2;
        switch (cmdKey) {
            case CMD_KEY_POWER:
                ctrlRet = mLedeLightDev.ctrlPower(mLightStat);
                break;
            case CMD_KEY_STATE:
                ctrlRet = mLedeLightDev.ctrlState(mLightStat);
                break;
            default:
                break;
        }
        Log.Tools.i("control lede light state,result : " + ctrlRet);
    }

    @Override
    public void onKitEventReceived(int eventType, int time, int serial) {
        UiUtils.Dev.logKitEvent(this, eventType, time, serial);
        switch (eventType) {
            case 1:
            case 2:
            case 3:
            case 4: { // 设备属性发生改变
                // Events 1 to 4 rerun initDatas so the device and stat references are fetched
                // again. The redraw uses the no-argument refresh, which updates brightness and
                // power but not the mode.
                if (initDatas()) {
                    refreshPageUi();
                }
                break;
            }
            default:
                break;
        }
    }

    private void initClickListener() {
        mLightPanelView.setPanelClickListener(
                new CustomLightPanelView.LightPanelClickListener() {
                    @Override
                    public void onClickPowerLeft(CustomLightPanelView panelView) {
                        panelView.setInnerProgressOpposed();
                    }

                    /**
                     * lede彩灯开关
                     */
                    @Override
                    public void onClickPower(CustomLightPanelView panelView,
                            int progress) {
                        // A click within 300 ms of the last one is ignored, so double taps do not
                        // toggle twice.
                        if (BsLogicUtils.IntervalTime.
                                clickInTime(CLICK_CTRL_SPACE)) {
                            return;
                        }
                        // Toggled before sending so ctrlPower carries the new state; the sound
                        // plays whatever the result.
                        mLightStat.setOnoff(!mLightStat.isOnoff());
                        sendCtrlCmd(CMD_KEY_POWER);
                        CommSoundHelper.getInstance().playSound(1);
                    }

                    /**
                     * 点击切换模式
                     */
                    @Override
                    public void onClickSwitchPanel(CustomLightPanelView panelView,
                            int progress) {
                        // Mode changes are ignored while the light is off, so the panel does not
                        // switch either.
                        if (!mLightStat.isOnoff()) {
                            return;
                        }
                        panelView.setModeStatus(progress);
                        panelView.refreshView();
                        // Both modes resend the panel's current colour with modeId and cold
                        // cleared. Only mode 1 sets action to 0; mode 3 leaves action unchanged,
                        // and other modes change only the panel.
                        if (progress == 1) {
                            mLightStat.setAction(0);
                            int rgb = panelView.getRgbValue();
                            mLightStat.setColor(rgb);
                            mLightStat.setModeId(0);
                            mLightStat.setCold(0);
                            sendCtrlCmd(CMD_KEY_STATE);
                        } else if (progress == 3) {
                            panelView.setInnerProgressVisible(true);
                            int rgb = panelView.getRgbValue();
                            mLightStat.setColor(rgb);
                            mLightStat.setModeId(0);
                            mLightStat.setCold(0);
                            sendCtrlCmd(CMD_KEY_STATE);
                        }
                    }

                    /**
                     * 滑动改变彩灯颜色
                     */
                    @Override
                    public void onCtrlRGBColor(CustomLightPanelView panelView,
                            int rgb, boolean isFromUser) {
                        // User drags are always sent. Programmatic colour updates are dropped
                        // while spaceInTime(mSpaceInterval) returns true, which limits traffic to
                        // one send per interval.
                        if (!isFromUser && BsLogicUtils.IntervalTime.spaceInTime(mSpaceInterval)) {
                            return;
                        }
                        mLightStat.setColor(rgb);
                        mLightStat.setModeId(0);
                        mLightStat.setAction(0);
                        sendCtrlCmd(CMD_KEY_STATE);
                    }

                    @Override
                    public void onChangeCtrlColdValue(CustomLightPanelView panelView,
                            int colorTempValue,
                            boolean isFromUser) {
                        // Only plays a sound; no colour-temperature command is sent from this
                        // panel.
                        CommSoundHelper.getInstance().playSound(1);
                    }

                    /**
                     * 改变冷白灯亮度
                     */
                    @Override
                    public void onClickLightMode(CustomLightPanelView panelView,
                            int progress) {
                        panelView.setColourTempValue(progress);
                        int lightValue = panelView.getLightValueScale(progress);
                        // A scaled value of 0, or one equal to the current brightness, sends
                        // nothing. For example, tapping a preset that already matches colorL is a
                        // no-op.
                        if (lightValue != 0 && lightValue != mLightStat.getColorL()) {
                            mLightStat.setColorL(lightValue);
                            sendCtrlCmd(CMD_KEY_STATE);
                        }
                    }

                    @Override
                    public void onLightValueChange(CustomLightPanelView panelView,
                            int lightValue, boolean isFromUser) {
                        // Sends only on a real change, and for non-user updates only when the
                        // throttle allows. The sound plays on every callback, including suppressed
                        // ones.
                        if ((isFromUser || !BsLogicUtils.IntervalTime.spaceInTime(mSpaceInterval))
                                && mLightStat.getColorL() != lightValue) {
                            mLightStat.setColorL(lightValue);
                            sendCtrlCmd(CMD_KEY_STATE);
                        }
                        CommSoundHelper.getInstance().playSound(8);
                    }
                });
    }
}
