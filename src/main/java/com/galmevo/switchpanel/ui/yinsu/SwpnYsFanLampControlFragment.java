/*
 * Drives a fan-lamp switch panel page with three controls: a lamp toggle, a four-step wind dialog
 * (off, low, mid, high) and a shutdown-timer dialog. User actions go to mCommCmdHandler, whose
 * doAction sends them to the device through sendCmd, and the views are updated at once from the
 * chosen values. Device events of types 1 to 4 ask the handler to refresh; doRefresh fetches the
 * device again and redraws everything in refreshPageUi. Timer state is handled by
 * ShortcutPowerHelper, which is given the wind state and reports back through
 * updateShortcutTimerUi. The helper callback and the event registration are attached in resume and
 * detached in pause.
 */
package com.galmevo.switchpanel.ui.yinsu;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.switchpanel.R;
import com.galmevo.switchpanel.dev.yinsu.SwpnYsFanLampSlave;
import com.galmevo.view.dialog.fragment.BottomDialogFragment;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerHelper;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerImpl;

public class SwpnYsFanLampControlFragment extends BaseFragment implements KitEventHandler, ShortcutPowerHelper.ShortcutPowerUiCallBack {

    // 控制风力
    private static final int KEY_WIND_ON = 9527;
    // 关闭风力
    private static final int KEY_WIND_OFF = 9528;
    // 控制灯
    private static final int KEY_LAMP = 9529;
    // 定时关机
    private static final int KEY_TIMER = 9530;

    // 风扇动画
    private AnimationDrawable mAnimationDrawable;

    /**
     * Fetched again by initDatas on every refresh and kept at its last value if the lookup returns
     * null; sendCmd does nothing while it is null.
     */
    private SwpnYsFanLampSlave mSlave;

    /**
     * Center picture views: the pole and fan are dimmed when everything is off, the fan image also
     * carries the spin animation, and the light overlay is shown only while the lamp is on.
     */
    private ImageView mIvCenterFanPole;
    private ImageView mIvCenterFan;
    private ImageView mIvCenterLampLight;

    /**
     * Each control row has a clickable container plus an icon and text whose selected state
     * mirrors on/off; the wind icon's selected state also gates the timer dialog and feeds
     * refreshFanAlpha.
     */
    private LinearLayout mLlCtrlWindContainer;
    private ImageView mIvCtrlWindIcon;
    private TextView mTvCtrlWindDesc;

    private LinearLayout mLlCtrlLampContainer;
    private ImageView mIvCtrlLampIcon;
    private TextView mTvCtrlLampDesc;

    private LinearLayout mLlCtrlTimerContainer;
    private ImageView mIvCtrlTimerIcon;
    private TextView mTvCtrlTimerDesc;

    /**
     * 定时器时间对应的秒
     */
    private int[] mTimerSeconds = new int[] {0,60*60,(60*60)*2,(60*60)*4,(60*60)*8};

    /**
     * The timer command sender is taken from the device in initDatas; the helper turns timer state
     * into UI callbacks.
     */
    private ShortcutPowerImpl mShortcutPowerImpl;
    private ShortcutPowerHelper mShortcutPowerHelper;

    /**
     * Shared by all user actions; doAction only forwards to sendCmd and ignores its result.
     */
    private CommCmdHandler mCommCmdHandler = new CommCmdHandler() {
        @Override
        public void doAction(int id, boolean isFirst, Object value) {
            sendCmd(id, value);
        }

        @Override
        public void doRefresh() {
            // Redraws only when the device is found and the page is showing, so events that arrive
            // while the page is hidden do not touch its views.
            if (initDatas() && isPageActive()) {
                refreshPageUi(false);
            }
        }
    };

    /**
     * Returns true only when the device call returns 0. An unknown id leaves ret at -1, and a
     * missing device or timer sender returns false without sending anything.
     */
    private boolean sendCmd(int id, Object value){
        if(null == mSlave || null == mShortcutPowerImpl){
            return false;
        }

        int ret = -1;

        switch (id) {
            case KEY_WIND_ON:
                // The value is the dialog index 1 to 3 boxed as a Byte, the same indices that
                // refreshPageUi reads as low, normal and turbo.
                ret = mSlave.controlSwitchPanelSingle((Byte) value, true);
                break;
            case KEY_WIND_OFF:
                int onOffStat = mSlave.getOnOffStat();
                // Clears bits 1, 2 and 3 and keeps the rest, so lamp bit 0 stays as it was; for
                // example, a state of 0b0101 becomes 0b0001. The passed value is not used here.
                byte ctrlValue = (byte) (onOffStat & ~((0x01 << 1) | (0x01 << 2) | (0x01 << 3)));
                ret = mSlave.controlSwitchPanel(ctrlValue);
                break;
            case KEY_LAMP:
                // Index 0 is the lamp channel, the same one that refreshPageUi reads as lampOn.
                ret = mSlave.controlSwitchPanelSingle((byte) 0, (Boolean) value);
                break;
            case KEY_TIMER:
                // A positive seconds value turns the timer on with that duration; the 0 from the
                // off entry is sent as off.
                ret = mShortcutPowerImpl.sendShortcutPowerCmd((Integer)value > 0, false, (Integer)value);
                break;
            default:
                break;
        }

        return ret == 0;
    }

    @Override
    protected void initField() {
        // Created once here and kept across pause and resume; only its UI callback is detached
        // while the page is paused.
        mShortcutPowerHelper = new ShortcutPowerHelper();
        mShortcutPowerHelper.setUiCallBack(this);
    }

    @Override
    protected boolean initDatas() {
        // The cast assumes the handle points at this device type; any other type throws
        // ClassCastException instead of returning false.
        SwpnYsFanLampSlave dev = (SwpnYsFanLampSlave) UiShareData.sApiFactory.getDev(mHandle);
        if(null != dev){
            mSlave = dev;
            mShortcutPowerImpl = mSlave.getShortcutPowerImpl();
        }
        return null != mSlave;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.swpn_ys_fanlamp_ctrl_fragment);
    }

    @Override
    protected void initView() {
        mIvCenterFanPole = (ImageView) findViewById(R.id.swpn_ys_fanlamp_ctrl_center_fan_pole_icon);
        mIvCenterFan = (ImageView) findViewById(R.id.swpn_ys_fanlamp_ctrl_center_fan_icon);
        mIvCenterLampLight = (ImageView) findViewById(R.id.swpn_ys_fanlamp_ctrl_center_fan_lamp_light_icon);
        mLlCtrlWindContainer = (LinearLayout) findViewById(R.id.swpn_ys_fanlamp_ctrl_wind_container);
        mIvCtrlWindIcon = (ImageView) findViewById(R.id.swpn_ys_fanlamp_ctrl_wind_icon);
        mTvCtrlWindDesc = (TextView) findViewById(R.id.swpn_ys_fanlamp_ctrl_wind_desc);
        mLlCtrlLampContainer = (LinearLayout) findViewById(R.id.swpn_ys_fanlamp_ctrl_lamp_container);
        mIvCtrlLampIcon = (ImageView) findViewById(R.id.swpn_ys_fanlamp_ctrl_lamp_icon);
        mTvCtrlLampDesc = (TextView) findViewById(R.id.swpn_ys_fanlamp_ctrl_lamp_desc);
        mLlCtrlTimerContainer = (LinearLayout) findViewById(R.id.swpn_ys_fanlamp_ctrl_timer_container);
        mIvCtrlTimerIcon = (ImageView) findViewById(R.id.swpn_ys_fanlamp_ctrl_timer_icon);
        mTvCtrlTimerDesc = (TextView) findViewById(R.id.swpn_ys_fanlamp_ctrl_timer_desc);
        setOnClickListener(mLlCtrlWindContainer, mLlCtrlLampContainer, mLlCtrlTimerContainer);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        if(mLlCtrlWindContainer == v){
            CommSoundHelper.getInstance().playSound(1);
            // The current description text is passed in so the dialog can preselect the matching
            // level.
            showWindCtrlDialog(mTvCtrlWindDesc.getText().toString());
        }else if(mLlCtrlLampContainer == v){
            CommSoundHelper.getInstance().playSound(1);
            onClickLampPower();
        }else if(mLlCtrlTimerContainer == v){
            CommSoundHelper.getInstance().playSound(1);
            // The timer is offered only while the fan is running, which is read from the wind
            // icon's selected state set by refreshWind.
            if(!mIvCtrlWindIcon.isSelected()){
                AlertToast.showFailedToast(getString(R.string.swpn_ys_fanlamp_timer_tips));
                return;
            }
            showTimerCtrlDialog();
        }
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        if(null != mShortcutPowerHelper){
            // Attached again because onCompatPause sets it to null.
            mShortcutPowerHelper.setUiCallBack(this);
        }
        // 注册设备监听器
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        if(null != mShortcutPowerHelper){
            mShortcutPowerHelper.setUiCallBack(null);
        }

        if(null != mAnimationDrawable){
            // Stops the spin while the page is hidden; the next refreshPageUi starts it again if
            // wind is on.
            mAnimationDrawable.stop();
        }
        // 注销事件监听器
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(null != mShortcutPowerHelper){
            // release is called before the callback is cleared, and the helper is not used after
            // this.
            mShortcutPowerHelper.release();
            mShortcutPowerHelper.setUiCallBack(null);
        }
    }

    @Override
    public void onKitEventReceived(int eventType, int handle, int err) {
        UiUtils.Dev.logKitEvent(this, eventType, handle, err);
        // Types 1 to 4 all lead to a single refresh; other types are only logged.
        switch (eventType) {
            case 1:
            case 2:
            case 3:
            case 4:
                mCommCmdHandler.doCmdRefresh();
                break;
            default:
                break;
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        if(null == mSlave){
            return;
        }

        // 灯的状态
        boolean lampOn = mSlave.isIndexSelect(0);
        refreshLamp(lampOn);

        // 风的状态
        boolean windLow = mSlave.isIndexSelect(1);
        boolean windNormal = mSlave.isIndexSelect(2);
        boolean windTurb = mSlave.isIndexSelect(3);
        boolean windOn = windLow || windNormal || windTurb;
        refreshWind(windLow, windNormal, windTurb);

        // Tells the timer helper whether the fan is running; its answer arrives through
        // updateShortcutTimerUi.
        refreshTimer(windOn);

        // 刷新风扇背景透明度
        refreshFanAlpha(lampOn, windOn);
    }

    @Override
    public void updateShortcutTimerUi(boolean isOpenTimer, int time) {
        // Only the time decides the display: a positive count is shown as formatted time with the
        // row selected, and zero or less shows the off text with the row unselected.
        if(time > 0){
            mTvCtrlTimerDesc.setText(ShortcutPowerHelper.buildTimeString(time));
            mIvCtrlTimerIcon.setSelected(true);
            mTvCtrlTimerDesc.setSelected(true);
        }else{
            mTvCtrlTimerDesc.setText(getString(R.string.swpn_ys_fanlamp_timer_off));
            mIvCtrlTimerIcon.setSelected(false);
            mTvCtrlTimerDesc.setSelected(false);
        }
    }

    /**
     * 刷新风扇背景透明度
     */
    private void refreshFanAlpha(boolean lampOn, boolean windOn) {
        // Full opacity when either the lamp or the fan is on; 0.7 only when both are off.
        if(lampOn ||windOn){
            mIvCenterFanPole.setAlpha(1.0f);
            mIvCenterFan.setAlpha(1.0f);
        }else{
            mIvCenterFanPole.setAlpha(0.7f);
            mIvCenterFan.setAlpha(0.7f);
        }
    }

    /**
     * 刷新风扇转动状态
     */
    private void refreshWind(boolean low, boolean normal, boolean turb) {
        boolean isOn = low || normal || turb;
        // 刷新状态
        mIvCtrlWindIcon.setSelected(isOn);
        mTvCtrlWindDesc.setSelected(isOn);
        // 刷新文案
        mTvCtrlWindDesc.setText(SwpnYsFanLampSlave.getWindDesc(getContext(), low, normal, turb));
        // 刷新动画
        refreshWindAnim(isOn);
    }

    /**
     * 刷新风扇动画状态
     */
    private void refreshWindAnim(boolean isStart) {

        // The fan image's drawable must be an AnimationDrawable or this cast throws; it is cached
        // after the first call.
        if(null == mAnimationDrawable){
            mAnimationDrawable = (AnimationDrawable) mIvCenterFan.getDrawable();
        }

        // Stopping first means a false call halts a running fan, and a true call restarts the
        // animation instead of being ignored because it is already running.
        if(mAnimationDrawable.isRunning()){
            mAnimationDrawable.stop();
        }

        if(isStart){
            mAnimationDrawable.start();
        }
    }

    /**
     * 刷新灯的状态
     */
    private void refreshLamp(boolean lampOn) {
        mIvCtrlLampIcon.setSelected(lampOn);
        mTvCtrlLampDesc.setSelected(lampOn);
        mTvCtrlLampDesc.setText(SwpnYsFanLampSlave.getLampDesc(lampOn));
        // INVISIBLE rather than GONE keeps the overlay's space in the layout.
        mIvCenterLampLight.setVisibility(lampOn ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 刷新定时器
     */
    private void refreshTimer(boolean windOn){
        // Passes the wind state and the timer sender taken in initDatas; the helper reports back
        // through updateShortcutTimerUi.
        mShortcutPowerHelper.updateShortcutPower(windOn, mShortcutPowerImpl);
    }

    /**
     * 用户点击了灯的开关
     */
    private void onClickLampPower() {
        // The new state is the opposite of what the icon shows, not a fresh read from the device.
        boolean lampOn = !mIvCtrlLampIcon.isSelected();
        mCommCmdHandler.onHappened(KEY_LAMP, lampOn);
        // Updates the lamp row and the fan opacity at once instead of waiting for the refresh that
        // follows a device event.
        refreshLamp(lampOn);
        refreshFanAlpha(lampOn, mIvCtrlWindIcon.isSelected());
    }

    /**
     * 弹出风扇控制弹框
     */
    private void showWindCtrlDialog(String windDesc) {

        // 底部对话框文案
        final String WIND_LABELS[] = new String[]{
                getStringSafely(R.string.swpn_ys_fanlamp_off),
                getStringSafely(R.string.swpn_ys_fanlamp_low),
                getStringSafely(R.string.swpn_ys_fanlamp_mid),
                getStringSafely(R.string.swpn_ys_fanlamp_high),
        };
        // 根据当前风力文案确定默认选中项
        int selectIndex = 0;
        // Matches the current description text: low gives 1, mid gives 2, high gives 3, and any
        // other text, including the off text, leaves 0.
        if(getStringSafely(R.string.swpn_ys_fanlamp_wind_low).equals(windDesc)){
            selectIndex = 1;
        }else if(getStringSafely(R.string.swpn_ys_fanlamp_wind_mid).equals(windDesc)){
            selectIndex = 2;
        }else if(getStringSafely(R.string.swpn_ys_fanlamp_wind_high).equals(windDesc)){
            selectIndex = 3;
        }

        final BottomDialogFragment dialogFragment = DialogFactory.buildBottomDialog(null, WIND_LABELS, selectIndex);
        dialogFragment.setTitle(R.string.swpn_ys_fanlamp_wind_setting);
        dialogFragment.setColorText(Color.WHITE);
        dialogFragment.setNegativeMsg(getStringSafely(R.string.common_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogFragment.dismiss();
            }
        });
        dialogFragment.setPositiveMsg(getStringSafely(R.string.bsvw_comm_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index maps directly: 0 is off, and 1 to 3 are the wind indices used by
                // sendCmd and refreshPageUi.
                byte selectIndex = (byte) dialogFragment.getSelectedIndex();
                if(selectIndex == 0){
                    mCommCmdHandler.onHappened(KEY_WIND_OFF, selectIndex);
                    // The views are updated straight away from the choice; a later event refresh
                    // replaces them with the state the device reports.
                    refreshWind(false, false, false);
                    refreshTimer(false);
                    refreshFanAlpha(mIvCtrlLampIcon.isSelected(), false);
                }else{
                    mCommCmdHandler.onHappened(KEY_WIND_ON, selectIndex);
                    refreshWind(1 == selectIndex, 2 == selectIndex, 3 == selectIndex);
                    refreshTimer(true);
                    refreshFanAlpha(mIvCtrlLampIcon.isSelected(), true);
                }
            }
        });

        dialogFragment.show(this);
    }

    /**
     * 显示关机时间控制选择对话框
     */
    private void showTimerCtrlDialog() {

        // 底部对话框数据
        final String TIMER_LABELS[] = new String[]{
                getStringSafely(R.string.swpn_ys_fanlamp_off),
                getStringSafely(R.string.swpn_ys_fanlamp_hour1),
                getStringSafely(R.string.swpn_ys_fanlamp_hour2),
                getStringSafely(R.string.swpn_ys_fanlamp_hour4),
                getStringSafely(R.string.swpn_ys_fanlamp_hour8),
        };

        // Always opens on the off entry, because the current timer is not mapped back to an entry.
        final BottomDialogFragment dialogFragment = DialogFactory.buildBottomDialog(null, TIMER_LABELS, 0);
        dialogFragment.setTitle(R.string.swpn_ys_fanlamp_timer_shutdown_setting);
        dialogFragment.setColorText(Color.WHITE);
        dialogFragment.setNegativeMsg(getStringSafely(R.string.common_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogFragment.dismiss();
            }
        });
        dialogFragment.setPositiveMsg(getStringSafely(R.string.bsvw_comm_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                byte selectIndex = (byte) dialogFragment.getSelectedIndex();
                // Guards the index into mTimerSeconds, which holds 0, 3600, 7200, 14400 and 28800
                // seconds in the same order as the labels; for example, index 3 sends 14400, which
                // is four hours.
                if(selectIndex >= 0 && selectIndex < mTimerSeconds.length){
                    mCommCmdHandler.onHappened(KEY_TIMER, mTimerSeconds[selectIndex]);
                }
            }
        });

        dialogFragment.show(this);

    }
}
