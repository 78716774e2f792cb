/*
 * Control page for a single power switch that shows its on/off state, a pulsing centre image while
 * on, and voltage, power and current readings. initDatas resolves the device from the page handle
 * or, when a branch ID is present, from the branch, and seeds mPowerState from it. Tapping the
 * centre or the power button flips mPowerState, updates the UI at once, and passes the new state
 * to mCmdHandler. The handler's doAction sends the power command and its doRefresh reloads the
 * data. Kit events are registered in onCompatResume and unregistered in onCompatPause, and events
 * drive offline checks and data refreshes.
 */
package com.galmevo.mcbwnf1pdx.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Build;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.BranchDev;
import com.galmevo.base.api.Slave;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.decouple.wnf1.WnF1PdxDev;
import com.galmevo.mcbwnf1pdx.R;
import com.galmevo.mcbwnf1pdx.theme.WnF1PdxThemeProvider;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.system.SysUtils;

public class WnF1PdxControlFragment extends BaseFragment implements KitEventHandler {
    /**
     * Set by initDatas and stays null if neither source is a WnF1PdxDev. In that case initDatas
     * returns false and refreshPageUi(true) stops before drawing.
     */
    private WnF1PdxDev mWnF1PdxCtrl;
    private ImageView mImgVCenter;
    private ImageView mImgVCenterBg;
    private RelativeLayout mRlElecCenter;
    private TextView mTxtElecW;
    private TextView mTxtElecV;
    private TextView mTxtElecI;
    private ImageView mImgVPower;

    /**
     * Holds the state shown on screen. A click flips it before the device confirms, and the next
     * data refresh reloads it from the device.
     */
    private boolean mPowerState = false;
    /**
     * Only one of these two animations is created, depending on SDK level. startAnim and stopAnim
     * branch on the same check so they always use the one that exists.
     */
    private ObjectAnimator mTransAnimator;
    private AlphaAnimation mAlphaAnimation;
    private View mViewF1Bg;
    private String mBranchTitle;

    @Override
    protected void initField() {
        mBranchTitle = mExtra.getString("bf.k.title");
    }

    private CommCmdHandler mCmdHandler = new CommCmdHandler() {
        @Override
        public void doAction(int actionCode, boolean isFirst, Object actionValue) {
            // Every queued action goes to sendCmd with its code and value unchanged.
            sendCmd(actionCode, actionValue);
        }

        @Override
        public void doRefresh() {
            // 刷新
            refreshPageUi(true);
        }
    };

    private static final int CMD_EPLUG_POWER = 1; // 开关
    /**
     * Only the power code is handled. Any other code leaves result at -1, which is still logged.
     * The value must be a Boolean, as onClickPower supplies, or the cast fails.
     */
    private void sendCmd(int actionCode, Object actionValue) {
        int result = -1;
        switch (actionCode) {
            case CMD_EPLUG_POWER:
                boolean ctrl = (Boolean)actionValue;
                result = mWnF1PdxCtrl.ctrlPower(ctrl);
                break;
        }

        Log.Fragment.i("Ctrl WnF1Pdx Power, ret = %d, state = %s.", result, actionValue);
    }

    @Override
    protected boolean initDatas() {
        // 子设备
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (dev instanceof WnF1PdxDev) {
            mWnF1PdxCtrl = (WnF1PdxDev) dev;
            mPowerState = mWnF1PdxCtrl.isPowerOn();
        }
        // 组合设备
        if (!SysUtils.Text.isEmpty(mBranchId)) {
            BranchDev branch = UiShareData.sApiFactory.getBranchDevs(mBranchId);
            if (branch instanceof WnF1PdxDev) {
                mWnF1PdxCtrl = (WnF1PdxDev) branch;
                mPowerState = mWnF1PdxCtrl.isPowerOn();
            }
            if (mShowTitle) {
                mCtrlBarHelper.setTitle(mBranchTitle);
            }
        }
        return mWnF1PdxCtrl != null;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.wnf1_fragment_control_pdx);// 设置页面布局
    }

    private void initAnimation(){
        // On KitKat and above an ObjectAnimator is used because startAnim and stopAnim rely on
        // Animator pause and resume, which are available from that level. Older levels fall back
        // to a view AlphaAnimation that is cleared and restarted instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // One cycle fades the centre image from fully visible to invisible over
            // ANIMAL_DURING_TIME, then restarts at full alpha, forever.
            mTransAnimator = ObjectAnimator.ofFloat(mImgVCenter, "alpha", 1f, 0f);
            mTransAnimator.setDuration(ANIMAL_DURING_TIME);
            mTransAnimator.setInterpolator(new LinearInterpolator());//匀速
            mTransAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            mTransAnimator.setRepeatMode(ValueAnimator.RESTART);//重复模式
        } else {
            mAlphaAnimation = new AlphaAnimation(1f, 0f);
            mAlphaAnimation.setDuration(ANIMAL_DURING_TIME);
            mAlphaAnimation.setFillAfter(false);
            mAlphaAnimation.setFillBefore(true);
            mAlphaAnimation.setRepeatMode(Animation.RESTART);
            mAlphaAnimation.setRepeatCount(ObjectAnimator.INFINITE);
        }
    }

    @Override
    protected void initView() {// 初始化视图
        mViewF1Bg = findViewById(R.id.rel_mcbpdx_f1_bg);
        mImgVCenter = (ImageView) findViewById(R.id.imgv_eplug_center);
        mImgVCenterBg = (ImageView) findViewById(R.id.imgv_eplug_bg);
        mRlElecCenter = (RelativeLayout) findViewById(R.id.rl_elec_center);
        mTxtElecW = (TextView) findViewById(R.id.txt_eplug_w);
        mTxtElecV = (TextView) findViewById(R.id.txt_eplug_v);
        mTxtElecI = (TextView) findViewById(R.id.txt_eplug_a);
        mImgVPower = (ImageView) findViewById(R.id.imgv_eplug_power);
        initAnimation();
        // The whole centre area and the power button both route to onClickPower through
        // baseViewOnClickListerCallBack.
        setOnClickListener(mRlElecCenter, mImgVPower);

        // 设置主题背景
        WnF1PdxThemeProvider provider = WnF1PdxThemeProvider.getProvider();
        // If the theme style matches none of the provider's cases it returns 0, which leaves the
        // page with no background.
        mViewF1Bg.setBackgroundResource(provider.getCtrlBg());
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // This listens for event IDs 0 to 99 on the device's own handle.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);

        // For a slave device, the master's handle is registered too, so the master's events also
        // reach onKitEventReceived.
        if (mWnF1PdxCtrl instanceof Slave) {
            ShareData.sKitEventDispatcher.registerEvent(this, ((Slave)mWnF1PdxCtrl).getMasterHandle(),
                    0,
                    99);
        }
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Pending commands are released and the animation paused before events are unregistered,
        // so nothing continues while the page is hidden.
        mCmdHandler.releaseAll();
        stopAnim();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    /**
     * 刷新Ui
     *
     * @param needUpdateDatas true：代表重新从控制对象获取显示所需数据源；false：代表直接刷新UI，数据源不作变化；
     */
    @Override
    protected void refreshPageUi(boolean needUpdateDatas) {
        // initDatas runs only when a data reload is requested. If it finds no device, the base
        // refresh is skipped entirely.
        if (needUpdateDatas && !initDatas()) {
            return;
        }
        super.refreshPageUi(needUpdateDatas);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // The controller is cast to BaseDev for the offline check.
        checkDevOffline((BaseDev)mWnF1PdxCtrl);
        showPowerBtn(mPowerState);
        showIAW();
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        if (v == mRlElecCenter
                || v == mImgVPower) {
            onClickPower(v);
            return;
        }
    }

    private void showIAW(){
        // Readings stay at zero when no device is bound.
        float voltage = 0f;
        float power = 0f;
        float current = 0f;
        if (null != mWnF1PdxCtrl) {
            // Voltage and power are divided by 1000, but current is shown as returned. A raw
            // voltage of 220500 displays as "220.5V", and a current of 0.125 displays as "0.125A".
            voltage = mWnF1PdxCtrl.getVoltage() / 1000f;
            power = mWnF1PdxCtrl.getPower() / 1000f;
            current = mWnF1PdxCtrl.getCurrent();
        }

        mTxtElecI.setText(SysUtils.Format.formatFloat("0.###A", current));
        mTxtElecV.setText(SysUtils.Format.formatFloat("0.#V", voltage));
        mTxtElecW.setText(BsLogicUtils.Business.formatPdxPower(power));
    }

    /**
     * On state shows the animated centre image and starts the pulse. Off state hides it and pauses
     * the pulse.
     */
    private void showPowerBtn(boolean stat){
        if(stat){
            mImgVPower.setImageResource(R.drawable.wnf1_pdx_ctrl_on);
            mImgVCenter.setVisibility(View.VISIBLE);
            mImgVCenter.setImageResource(R.drawable.wnf1_pdx_power_anim);
            mImgVCenterBg.setImageResource(R.drawable.wnf1_pdx_power_on);
            startAnim();
        }else {
            mImgVPower.setImageResource(R.drawable.wnf1_pdx_ctrl_off);
            mImgVCenter.setVisibility(View.GONE);
            mImgVCenterBg.setImageResource(R.drawable.wnf1_pdx_power_off);
            stopAnim();
        }
    }

    private void onClickPower(View v){
        // The state is flipped and shown before any reply from the device.
        mPowerState = !mPowerState;
        Log.Activity.d("xxxddd set power to " + mPowerState);
        CommSoundHelper.getInstance().playSound(7);
        showPowerBtn(mPowerState);
        mCmdHandler.onHappened(CMD_EPLUG_POWER, mPowerState);
    }

    /**
     * Once a KitKat-level animator has been started it stays started while paused, so later calls
     * resume it instead of starting it again.
     */
    private void startAnim(){
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
            mImgVCenter.startAnimation(mAlphaAnimation);
        }else{
            if(mTransAnimator.isStarted()){
                // 已经开始了
                mTransAnimator.resume();
            }else{
                //未开始
                mTransAnimator.start();
            }
        }
    }

    private void stopAnim(){
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
            mImgVCenter.clearAnimation();
        }else{
            // This pauses rather than ends the animator, so the next startAnim resumes from the
            // paused point.
            mTransAnimator.pause();
        }
    }

    @Override
    public void onKitEventReceived(int eventID, int handle, int error) {
        UiUtils.Dev.logKitEvent(this, eventID, handle, error);
        // Events 1 to 3 only re-check whether the device is offline. Event 4 asks the command
        // handler to refresh, which reaches refreshPageUi(true) through doRefresh.
        switch (eventID) {
            case 1:
            case 2:
            case 3:
                checkDevOffline();
                break;
            case 4:
                mCmdHandler.doCmdRefresh();
                break;
            default:
                break;
        }
    }

    /**
     * Length in milliseconds of one fade cycle, used by both animation variants.
     */
    private static final int ANIMAL_DURING_TIME = 1000;
}
