/*
 * Main control page for a Wuneng switch or one of its branches: it shows the device name and icon,
 * a power button, and a background image that rotates while the power is on. initDatas picks the
 * controller and loads its power state into mPowerOnOff, which refreshPageUi renders through
 * setPowerStyle. The controller is the branch when a branch id resolves to one, otherwise the
 * device itself. A tap flips that state first, updates the look, then sends the power command
 * through a CommCmdHandler. Kit events for the device, and for a Slave also its master, ask the
 * same handler for a refresh; rotation resumes on resume when power is on and is halted on pause.
 */
package com.galmevo.mcbwuneng.ui;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.BranchDev;
import com.galmevo.base.api.Slave;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.helper.WnEquipTypeHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbwuneng.R;
import com.galmevo.mcbwuneng.dev.IMcbWunengCtrl;
import com.galmevo.mcbwuneng.dev.McbWunengSlave;
import com.galmevo.mcbwuneng.theme.McbWunengThemeProvider;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.system.PhoneInfo;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 五能设备控制主页面
 *
 */
public class McbWnNewControlFragment extends BaseFragment implements KitEventHandler {
    /** 设备背景旋转动画时间 */
    private static final int ANIMAL_DURING_TIME = 3 * 2 * 1000;

    /** 开关设备控制对象 */
    private IMcbWunengCtrl  mMcbWunengCtrl;
    /** 支路标题 */
    private String          mBranchTitle;
    /** 当前设备 */
    private BaseDev         mBaseDev;
    /** 背景view */
    private View            mViewbg;
    /** 五能标题文字 */
    private TextView        mTxtDevName             = null;
    /** 五能设备图标 */
    private ImageView       mImgVDevIcon            = null;
    /** 五能设备控制背景图片 */
    private ImageView       mImgVControlBg          = null;
    /** 五能设备控制开关按钮 */
    private ImageView       mImgVPower              = null;
    /** 五能设备控制RelControl */
    private RelativeLayout  mRelControl             = null;
    /** 顺时针旋转动画 */
    private ObjectAnimator  mCircleAnimator         = null;
    /** 顺时针旋转动画(API19以下) */
    private Animation       mCircleAnimation        = null;

    /**
     * Power state shown on the page; it is loaded from the controller in initDatas and flipped
     * locally on each tap before the device answers.
     */
    private boolean         mPowerOnOff             = false;

    @Override
    protected void initField() {
        // Title put on the control bar when this page controls a branch.
        mBranchTitle = mExtra.getString("bf.k.title");
    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        // Only devices implementing IMcbWunengCtrl are accepted.
        if(dev == null || dev instanceof IMcbWunengCtrl == false) {
            return false;
        }
        mBaseDev = dev;
        mMcbWunengCtrl = (IMcbWunengCtrl) dev;
        // With a branch id, commands go to the branch when it also implements IMcbWunengCtrl;
        // otherwise the whole device stays the target, and the name and icon still come from
        // mBaseDev either way.
        if(!SysUtils.Text.isEmpty(mBranchId)) {
            BranchDev branch = UiShareData.sApiFactory.getBranchDevs(mBranchId);
            if(branch instanceof IMcbWunengCtrl) {
                mMcbWunengCtrl = (IMcbWunengCtrl)branch;
            }
            if (mShowTitle) {
                mCtrlBarHelper.setTitle(mBranchTitle);
            }
        }
        // Reloading data replaces any locally flipped state with what the controller reports.
        mPowerOnOff = mMcbWunengCtrl.isPowerOn();
        return mMcbWunengCtrl != null ? true : false;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.mbpg_new_control_fragment);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        // Only a Slave has a master handle, so only then are the master's events also subscribed.
        if(mBaseDev instanceof Slave) {
            ShareData.sKitEventDispatcher.registerEvent(this, ((Slave)mBaseDev).getMasterHandle(), 0, 99);
        }
        checkDevOffline();
        if(mPowerOnOff) {
            startAnimation();
        }
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
        // cancel, unlike pause, ends the animator, so the next startAnimation starts a fresh turn
        // from 0 degrees instead of resuming.
        if(mCircleAnimator != null) {
            mCircleAnimator.cancel();
        }
        if(mCircleAnimation != null) {
            mImgVControlBg.clearAnimation();
        }
    }

    @Override
    protected void refreshPageUi(boolean isInitdData) {
        if(isInitdData && !initDatas()) {
            return;
        }
        super.refreshPageUi(isInitdData);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        checkDevOffline(mBaseDev);

        mTxtDevName.setText(ThemeManager.getString(mBaseDev.getNameRid()));
        // Slaves supply their own control-page icon; other devices get an icon looked up from
        // their serial number.
        if(mBaseDev instanceof McbWunengSlave) {
            mImgVDevIcon.setImageResource(((McbWunengSlave)mBaseDev).getDevControlPageIconRid());
        } else {
            WnEquipTypeHelper helper = WnEquipTypeHelper.getInstance();
            mImgVDevIcon.setImageResource(helper.getEquipIcon(mBaseDev.getSn()));
        }
        setPowerStyle(mPowerOnOff);
    }

    /** 初始化五能控制台旋转动画 */
    private void initAnimation() {
        // KitKat and later use an ObjectAnimator, which can pause and resume mid-turn; older
        // versions load a view animation, which can only be started or cleared.
        if(PhoneInfo.AndroidSDK >= Build.VERSION_CODES.KITKAT) {
            // One full turn every ANIMAL_DURING_TIME (6000 ms) at a constant speed, repeating
            // without end.
            mCircleAnimator = ObjectAnimator.ofFloat(mImgVControlBg, "rotation", 0, 360);
            mCircleAnimator.setDuration(ANIMAL_DURING_TIME);
            mCircleAnimator.setInterpolator(new LinearInterpolator());
            mCircleAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            mCircleAnimator.setRepeatMode(ObjectAnimator.RESTART);
        } else {
            mCircleAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.bsvw_rotate_around_center);
            mCircleAnimation.setInterpolator(new LinearInterpolator());
        }
    }

    /** 开始动画 */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void startAnimation() {
        if(PhoneInfo.AndroidSDK >= Build.VERSION_CODES.KITKAT && mCircleAnimator != null) {
            // An animator paused by stopAnimation still counts as started, so it resumes from its
            // current angle; on first use or after cancel it is started afresh.
            if(mCircleAnimator.isStarted()) {
                mCircleAnimator.resume();
            } else {
                mCircleAnimator.start();
            }
        } else if(mCircleAnimation != null) {
            mImgVControlBg.startAnimation(mCircleAnimation);
        }
    }

    /** 停止动画 */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void stopAnimation() {
        if(PhoneInfo.AndroidSDK >= Build.VERSION_CODES.KITKAT) {
            if(mCircleAnimator != null) {
                // Pausing keeps the current angle so a later resume continues from it.
                mCircleAnimator.pause();
            }
        } else if(mCircleAnimation != null) {
            mImgVControlBg.clearAnimation();
        }
    }

    /**
     * Renders the power state. On shows the on icon, full opacity, white name text and rotation;
     * off shows the off icon, half opacity, the comm_white_50 text color, and stops the rotation.
     */
    private void setPowerStyle(boolean isPowerOn) {
        if(isPowerOn) {
            mImgVPower.setImageResource(R.drawable.mbpg_dev_new_power_on);
            startAnimation();
            mImgVDevIcon.setAlpha(1f);
            mImgVControlBg.setAlpha(1f);
            mTxtDevName.setTextColor(ThemeManager.getColor(R.color.comm_white));
        } else {
            mImgVPower.setImageResource(R.drawable.mbpg_dev_new_power_off);
            stopAnimation();
            mImgVDevIcon.setAlpha(0.5f);
            mImgVControlBg.setAlpha(0.5f);
            mTxtDevName.setTextColor(ThemeManager.getColor(R.color.comm_white_50));
        }
    }

    @Override
    protected void initView() {
        mViewbg            = findViewById(R.id.rel_wuneng_bg);
        mTxtDevName        = (TextView) findViewById(R.id.txt_dev_name);
        mImgVDevIcon       = (ImageView) findViewById(R.id.imgv_wuneng_dev_icon);
        mImgVControlBg     = (ImageView) findViewById(R.id.imgv_wuneng_control_bg);
        mImgVPower         = (ImageView) findViewById(R.id.imgv_wuneng_power);
        mRelControl        = (RelativeLayout) findViewById(R.id.rel_wuneng_control);

        McbWunengThemeProvider provider = McbWunengThemeProvider.getProvider();
        mViewbg.setBackgroundResource(provider.getCtrlBg());
        // setPowerStyle replaces this text color whenever it runs.
        mTxtDevName.setTextColor(provider.getCtrlTextColor());

        setOnClickListener(mImgVPower, mRelControl);

        // Created after mImgVControlBg is bound, because both the animator and the view animation
        // act on that view.
        initAnimation();
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        int id = v.getId();
        // Both the power icon and the whole control area act as the power toggle.
        if (id == R.id.imgv_wuneng_power || id == R.id.rel_wuneng_control) {
            // The UI flips before the command is sent. doAction sends the already-toggled value
            // passed with it.
            mPowerOnOff = !mPowerOnOff;
            setPowerStyle(mPowerOnOff);
            CommSoundHelper.getInstance().playSound(7);
            // The new state is passed as a boxed Boolean with code 0, and doAction casts it back.
            mCmdHandler.onHappened(0, mPowerOnOff);
        }
    }

    private CommCmdHandler mCmdHandler = new CommCmdHandler() {
        @Override
        public void doAction(int code, boolean isFirst, Object value) {
            // The value is the target state chosen by the tap; a return of 0 redraws from
            // mPowerOnOff, and any other result leaves the flipped UI in place until a reload.
            int ret = mMcbWunengCtrl.ctrlPower((Boolean) value);
            if(ret == 0) {
                refreshPageUi();
            }
            Log.Tools.d("control mcb wuneng power, onoff : " + value + ",ret = " + ret);
        }

        @Override
        public void doRefresh() {
            // A full reload re-reads the power state from the controller through initDatas.
            refreshPageUi(true);
        }
    };

    @Override
    public void onKitEventReceived(int eventcode, int handle, int errType) {
        UiUtils.Dev.logKitEvent(this, eventcode, handle, errType);
        // Codes 1 to 4 all ask the command handler for a refresh instead of reloading directly.
        switch (eventcode) {
            case 1:
            case 2:
            case 3:
            case 4:
                mCmdHandler.doCmdRefresh();
                break;
        }
    }
}
