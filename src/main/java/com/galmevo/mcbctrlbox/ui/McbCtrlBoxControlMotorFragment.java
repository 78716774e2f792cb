/*
 * Controls one motor-type line of a control box with open, stop and close buttons, and shows its
 * type and a mismatch warning. A button first animates the curtain view, then passes a CmdObj to
 * mCmdHandler.onHappened. doAction forwards CmdObj instances to sendCmd, which calls
 * controlCtrlDjDir on the device. For open and close, sendCmd also arms a 20 s timer that forces a
 * refresh. Kit events 1 to 4 reload the stat and request a refresh, and doRefresh reruns initDatas
 * and refreshPageUi. Event registration and the timer follow resume and pause.
 */
package com.galmevo.mcbctrlbox.ui;

import android.graphics.PorterDuff;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbctrlbox.R;
import com.galmevo.mcbctrlbox.data.ClibCtrlBoxStat;
import com.galmevo.mcbctrlbox.dev.McbCtrlBoxSlave;
import com.galmevo.view.custom.CurtainView;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.common.CommCmdHandler;

public class McbCtrlBoxControlMotorFragment extends BaseFragment implements KitEventHandler {
    /**
     * Passed to setDelayRefreshTimer to mean no forced refresh is wanted.
     */
    private static final int PERCENT_INVALID = -1;
    private static final int PERCENT_MAX = 100;
    private static final int PERCENT_MIN = 0;
    private static final int DEF_REFRESH_DELAY = 20 * 1000; // 20s 后就强制刷新一次


    /**
     * These byte values serve both as button actions for ctrlCurtain and as cmdParam in sendCmd.
     */
    private static final byte STAT_OPEN = 0x00;
    private static final byte STAT_CLOSE = 0x01;
    private static final byte STAT_STOP = 0x03;

    private boolean isFirst = true;
    private CurtainView mCvCurtain;
    private ImageView mImgVType;
    private ImageView mImgError;
    private TextView mTxtType;
    private ImageButton mImgBOpen;
    private ImageButton mImgBPause;
    private ImageButton mImgBClose;

    private ClibCtrlBoxStat mStat;
    private McbCtrlBoxSlave mcbCtrlBoxSlave;

    private String mBranchTitle;

    /**
     * True while the forced refresh is armed, so onCompatResume can restart a timer that pause
     * cancelled.
     */
    private boolean mRefreshPending = false;

    private CommCmdHandler mCmdHandler = new CommCmdHandler()
    {
        @Override
        public void doAction(int nCmdSn, boolean bResult, Object oCmdInfo)
        {
            // Commands with serial 0, or info that is not a CmdObj, are dropped.
            if (nCmdSn == 0 || !(oCmdInfo instanceof CmdObj))
                return;
            sendCmd(nCmdSn, (CmdObj) oCmdInfo);
        }

        @Override
        public void doRefresh()
        {
            // Repaints only when the device and its stat are present, since refreshPageUi reads
            // mStat without a check.
            if(initDatas()) {
                refreshPageUi();
            }
        }
    };

    private CountDownTimer mOpFrefreshTimer = new CountDownTimer(DEF_REFRESH_DELAY, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // Cleared before refreshing so that a later resume does not restart a finished timer.
            mRefreshPending = false;
            mCmdHandler.doRefreshNow();
        }
    };


    private void sendCmd(int nCmdSn, CmdObj cmdObj)
    {
        if (mcbCtrlBoxSlave == null)
        {
            return ;
        }

        switch (cmdObj.cmdType)
        {
            case CmdObj.CMD_TYPE_STATUS:
                // Maps the button byte to a device direction: 0 (open) to 1, and 1 (close) to 2.
                // Anything else, such as STAT_STOP 3, gives 4 with an invalid percent, so no timer
                // is armed.
                int percent = PERCENT_INVALID;
                int stat = 4;
                if(cmdObj.cmdParam == 0) {
                    percent = PERCENT_MAX;
                    stat = 1;
                } else if(cmdObj.cmdParam == 1) {
                    percent = PERCENT_MIN;
                    stat = 2;
                }
                setDelayRefreshTimer(nCmdSn, percent);
                mcbCtrlBoxSlave.controlCtrlDjDir((byte)stat);
                break;
        }
    }

    private void setDelayRefreshTimer(int nCmdSn, int per) {
        if(mOpFrefreshTimer == null) {
            return;
        }
        // Cancelling first means each new command restarts the full 20 s. A stop command cancels a
        // pending refresh without arming a new one.
        mOpFrefreshTimer.cancel();
        mRefreshPending = false;
        if(per == PERCENT_INVALID) {
            return;
        }
        mRefreshPending = true;
        mOpFrefreshTimer.start();
    }

    @Override
    protected void initField() {
        if (mShowTitle) {
            mBranchTitle = mExtra.getString("bf.k.title");
        }
    }

    @Override
    protected boolean initDatas() {
        BaseDev tmpBaseDev = getBaseDev();
        mCtrlBarHelper.setTitle(UiUtils.Dev.getDevShowName(tmpBaseDev));
        mcbCtrlBoxSlave = (McbCtrlBoxSlave) tmpBaseDev;
        if(mcbCtrlBoxSlave != null) {
            mStat = mcbCtrlBoxSlave.getClibCtrlBoxStat();
        }

        // When a title bar is shown, the branch title from the extras replaces the device name set
        // above.
        if (mShowTitle) {
            mCtrlBarHelper.setTitle(mBranchTitle);
        }


        // 为null则直接取消
        return !(mcbCtrlBoxSlave == null || mStat == null);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.cbox_layout_type_motor);
    }

    @Override
    protected void initView() {
        mCvCurtain = (CurtainView) findViewById(R.id.cbox_motor_curtain);
        mImgVType = (ImageView) findViewById(R.id.cbox_imgv_type);
        mTxtType = (TextView) findViewById(R.id.cbox_txt_type);
        mImgBOpen = (ImageButton) findViewById(R.id.cbox_imgb_motor_open);
        mImgBPause = (ImageButton) findViewById(R.id.cbox_imgb_motor_pause);
        mImgBClose = (ImageButton) findViewById(R.id.cbox_imgb_motor_close);
        mImgError = (ImageView) findViewById(R.id.cbox_img_error);

        setOnClickListener(mImgBOpen, mImgBPause, mImgBClose);

        // The curtain starts at the midpoint and is not synced to the device's stat here.
        mCvCurtain.setCurtainType(0);
        mCvCurtain.setScreenVisible(false);
        mCvCurtain.setCurtainVisible(true);
        mCvCurtain.setCurtain(50);

        int color = UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_text_device,
                ThemeManager.getColor(R.color.comm_black_20));
        // Tints the three buttons with the theme's device text color, falling back to
        // comm_black_20.
        mImgBOpen.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        mImgBPause.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        mImgBClose.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        if (v == mImgBOpen) {
            setStatusByCtrlType(STAT_OPEN);
        } else if (v == mImgBPause) {
            setStatusByCtrlType(STAT_STOP);
        } else if (v == mImgBClose) {
            setStatusByCtrlType(STAT_CLOSE);
        }
    }

    private void setStatusByCtrlType(byte ctrlType) {
        // The animation runs at once, before the device answers.
        ctrlCurtain(ctrlType);
        mCmdHandler.onHappened(mHandle, new CmdObj(CmdObj.CMD_TYPE_STATUS, ctrlType));
    }

    private void ctrlCurtain(int stat) {
        switch (stat)
        {
            case STAT_OPEN:
                mCvCurtain.openCurtain();
                break;
            case STAT_CLOSE:
                mCvCurtain.closeCurtain();
                break;
            case STAT_STOP:
                mCvCurtain.pauseCurtain();
                break;
            default:
                break;
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        // The error icon appears when the current switch type differs from the initial one.
        if(mStat.mSwitchInit != mStat.mSwitchNow) {
            mImgError.setVisibility(View.VISIBLE);
        } else {
            mImgError.setVisibility(View.GONE);
        }

        refreshType();
    }

    private void refreshType() {
        // Type 1 shows the strong motor, and any other value the weak motor.
        if(mStat.mSwitchInit == 1) {
            mImgVType.setImageResource(R.drawable.cbox_type_motor_strong);
            mTxtType.setText(R.string.cbox_type_motor_strong);
        } else {
            mImgVType.setImageResource(R.drawable.cbox_type_motor_weak);
            mTxtType.setText(R.string.cbox_type_motor_weak);
        }
    }

    /**
     * Maps mSwitchStat 1 to open, 2 to close and anything else to stop.
     */
    private void refreshCurtain() {
        if(mStat.mSwitchStat == 1) {
            ctrlCurtain(STAT_OPEN);
        } else if(mStat.mSwitchStat == 2) {
            ctrlCurtain(STAT_CLOSE);
        } else {
            ctrlCurtain(STAT_STOP);
        }
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Registration is undone in onCompatPause. Events delivered while registered arrive in
        // onKitEventReceived.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        if (mRefreshPending) {
            // start restarts the full delay rather than resuming the time left.
            mOpFrefreshTimer.start();
        }
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
        // Releases commands still held by the handler, so none reach sendCmd while paused.
        mCmdHandler.releaseAll();
        mOpFrefreshTimer.cancel();
    }

    @Override
    public void onDestroyView() {
        // Stops onFinish from firing a refresh after the views are gone.
        mOpFrefreshTimer.cancel();
        super.onDestroyView();
    }

    @Override
    public void onKitEventReceived(int event, int handle, int err) {
        UiUtils.Dev.logKitEvent(this, event, handle, err);
        switch (event)
        {
            case 1:
            case 2:
            case 3:
            case 4:
                // Reloads mStat from the device before asking the handler to refresh.
                initDatas();
                mCmdHandler.doCmdRefresh();
                break;
        }
    }

    /**
     * Carries one command type and its byte parameter from a button to sendCmd. Only
     * CMD_TYPE_STATUS is handled there.
     */
    private class CmdObj {
        static final byte CMD_TYPE_STATUS = 0x01;
        byte cmdType;
        byte cmdParam;
        CmdObj(byte cmdType, byte cmdParam) {
            this.cmdType = cmdType;
            this.cmdParam = cmdParam;
        }
    }
}
