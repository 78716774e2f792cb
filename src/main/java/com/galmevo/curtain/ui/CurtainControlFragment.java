package com.galmevo.curtain.ui;

import android.os.CountDownTimer;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.BranchDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.QuitFragmentHelper;
import com.galmevo.base.ui.QuitInterface;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.curtain.CurtainDevUtils;
import com.galmevo.curtain.R;
import com.galmevo.curtain.data.ClibCurtain;
import com.galmevo.curtain.dev.CurtainBranchDev;
import com.galmevo.curtain.dev.CurtainDev;
import com.galmevo.curtain.dev.McbCurtainBatterySlave;
import com.galmevo.view.custom.CurtainView;
import com.galmevo.view.custom.SlashBatteryView;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.Locale;

/**
 * 窗帘控制器界面
 */
public class CurtainControlFragment extends BaseFragment implements
        RadioGroup.OnCheckedChangeListener,
        SeekBar.OnSeekBarChangeListener,
        CurtainView.OnCurtainChangeListener,
        KitEventHandler, QuitInterface {
    /**
     * Twenty seconds, used both as mCmdHandler's refresh delay and as the length of each
     * position-polling countdown.
     */
    private static final int DEF_REFRESH_DELAY = 20 * 1000;
    /**
     * Matches the -1 that sendCmd passes for commands with no predictable end position; the
     * polling timers never treat it as a target.
     */
    private static final int PERCENT_INVALID = -1;
    private static final int PERCENT_MIN = 0;
    private static final int PERCENT_MAX = 100;
    //控制类型
    private static final int CTRL_TYPE_2_IN_1 = 1;
    private static final int CTRL_TYPE_CURTAIN = 2;
    private static final int CTRL_TYPE_SCREEN = 3;

    private RadioGroup mRgTypes;
    private ImageView mIvWarning;
    private CurtainView mCvCurtain;
    private ImageButton mBtnOpen;
    private ImageButton mBtnClose;
    private ImageButton mBtnPause;
    private SlashBatteryView mBattery;
    private LinearLayout mBtnLayout;
    private SeekBar mSeekBar;
    private TextView mTvPercent;
    private TextView mTvOpen;
    private TextView mTvClose;

    /**
     * Stays -1 in this class, so refreshCurtian picks button icons from mType.
     */
    private int mSelPageType = -1;
    private int mType = 0;
    /**
     * Starts at -1 so the first refreshCurtian always configures the curtain view's type.
     */
    private int mLastType = -1;
    /**
     * One of the CTRL_TYPE_* values; it selects which device(s) the buttons and the seek bar act
     * on. It stays 0 if no data was loaded before setDefCtrlType ran, and then no control acts.
     */
    private int mCtrlType;
    private boolean hasBindDev = false;
    private boolean isGroupControl = false;
    /**
     * Set while the trip-limit dialog is up so that seek-bar handlers don't stack a second dialog
     * on each drag event.
     */
    private boolean isShowingWarning = false;

    private CurtainDev mCurDev;
    private CurtainDev mBindDev;
    private ClibCurtain mCurCurtain;
    private ClibCurtain mBindCurtain;
    private int mBindHandle;
    /**
     * Position the current device is expected to reach after the last command, or -1 when none is
     * expected; mOpFrefreshTimer compares it with the reported percent.
     */
    private int mCurSetPercent;
    private int mBindSetPercent;

    /**
     * Last position shown or sent; the seek bar snaps back to it when a warning blocks a drag.
     */
    private int mLastSetProgress;
    private int mLeftMargin;
    private String mBranchTitle;

    /**
     * Runs from mCmdHandler.doAction. A handle other than mHandle is routed to the bound device,
     * and the call is ignored when that device is not loaded.
     */
    private void sendCmd(int handle, CmdObj cmdObj) {
        CurtainDev curDev = null;
        if (handle == mHandle) {
            curDev = mCurDev;
        } else {
            curDev = mBindDev;
        }

        if (curDev == null) {
            return;
        }

        // Status codes map to expected positions: 0 (open) expects 100, 1 (close) expects 0, and
        // any other code, such as pause 3, gives -1, so the timer is stopped without a restart.
        if (cmdObj.cmdType == CmdObj.CMD_TYPE_STATUS) {
            int percent = -1;
            if (cmdObj.cmdParam == 0) {
                percent = 100;
            } else if (cmdObj.cmdParam == 1) {
                percent = 0;
            }
            setDelayRefreshTimer(handle, percent);
            curDev.curtainSetStatus(cmdObj.cmdParam);
        } else if (cmdObj.cmdType == CmdObj.CMD_TYPE_LOCATION) {
            setDelayRefreshTimer(handle, cmdObj.cmdParam);
            curDev.curtainSetLocation(cmdObj.cmdParam);
        }
    }

    /**
     * Records the expected percent and restarts the matching countdown. Cancelling before starting
     * means repeated commands restart the full 20 s window instead of stacking timers. A handle
     * matching neither device leaves both timers untouched.
     */
    private void setDelayRefreshTimer(int handle, int percent) {
        CountDownTimer frefreshTimer = null;
        if (handle == mHandle) {
            frefreshTimer = mOpFrefreshTimer;
            mCurSetPercent = percent;
        } else if (handle == mBindHandle) {
            frefreshTimer = mBindOpFrefreshTimer;
            mBindSetPercent = percent;
        }
        if (frefreshTimer != null) {
            frefreshTimer.cancel();
            if (percent != -1) {
                frefreshTimer.start();
            }
        }
    }

    /**
     * Commands go through this handler instead of straight to the device; its doRefresh reloads
     * data and redraws only when initDatas succeeds.
     */
    private CommCmdHandler mCmdHandler = new CommCmdHandler() {

        @Override
        public void doAction(int handle, boolean isFirst, Object val) {
            // A handle of 0 comes from getCurtainHandle or getScreenHandle when no loaded device
            // has that role, so such commands are dropped here.
            if (handle != 0 && val instanceof CmdObj) {
                sendCmd(handle, (CmdObj) val);
            }
        }

        @Override
        public void doRefresh() {
            if (initDatas()) {
                refreshCurtian();
            }
        }
    };

    @Override
    protected void initField() {
        mCmdHandler.setRefreshDelayMs(DEF_REFRESH_DELAY);

        if (mShowTitle) {
            mBranchTitle = mExtra.getString("bf.k.title");
        }
    }

    /**
     * Callers must pass a CurtainDev; any other BaseDev throws ClassCastException.
     */
    private ClibCurtain getCurtainData(BaseDev baseDev) {
        CurtainDev curtainDev = (CurtainDev) baseDev;
        return curtainDev.getCurtainData();
    }

    /**
     * Returns false, changing nothing, when the base device is not a CurtainDev. It returns true
     * once current data exists and, if a bound partner is found, only when that partner's data
     * also exists.
     */
    @Override
    protected boolean initDatas() {
        BaseDev baseDev = getBaseDev();
        if (baseDev instanceof CurtainDev) {
            mCurDev = (CurtainDev) baseDev;
        } else {
            return false;
        }

        ClibCurtain curtain = getCurtainData(baseDev);
        // Keeps the previously loaded data when the device returns none, so a transient null
        // doesn't blank the screen.
        mCurCurtain = curtain == null ? mCurCurtain : curtain;

        if (mCurCurtain != null) {
            BaseDev bindDev = CurtainDevUtils.findBindDev(mHandle, mCurCurtain.mMagic, mCurCurtain.mType);
            hasBindDev = bindDev != null;

            // With a partner found the method returns here, so mType is not updated and the branch
            // lookup below is skipped.
            if (bindDev != null) {
                mBindDev = (CurtainDev) bindDev;
                mBindHandle = bindDev.getHandle();
                mBindCurtain = getCurtainData(bindDev);
                return mCurCurtain != null && mBindCurtain != null;
            } else {
                if (mCurCurtain.isTypeDataValid()) {
                    mType = mCurCurtain.mType;
                }
            }
        }

        // For a branch, the branch device replaces mCurDev and mCurCurtain when it is a
        // CurtainBranchDev; otherwise the values loaded above remain.
        if (!SysUtils.Text.isEmpty(mBranchId)) {
            BranchDev branchDevs = UiShareData.sApiFactory.getBranchDevs(mBranchId);
            if (branchDevs instanceof CurtainBranchDev) {
                mCurDev = (CurtainDev) branchDevs;
                mCurCurtain = ((CurtainBranchDev) branchDevs).getCurtainData();
            }

            if (mShowTitle) {
                mCtrlBarHelper.setTitle(mBranchTitle);
            }
        }

        return mCurCurtain != null;
    }

    /**
     * Event registration here is undone in onCompatPause, so kit events arrive only while the
     * fragment is resumed.
     */
    @Override
    public void onCompatResume() {
        super.onCompatResume();
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);

    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.crtn_control_fragment);
    }

    /**
     * Listeners are attached before updateCheckedTag, so the RadioGroup.check call there fires
     * onCheckedChanged and syncs the seek bar at once.
     */
    @Override
    protected void initView() {
        // Stored for updatePercentText, which subtracts it when placing the percent label.
        mLeftMargin = ThemeManager.getDimens(R.dimen.bsvw_margin_big);
        mBattery = (SlashBatteryView) findViewById(R.id.battery_curtain);
        mCvCurtain = (CurtainView) findViewById(R.id.cv_curtain);
        mIvWarning = (ImageView) findViewById(R.id.iv_curtain_ctrl_warning);
        mRgTypes = (RadioGroup) findViewById(R.id.rg_curtain_ctrl_dev_select);
        mBtnOpen = (ImageButton) findViewById(R.id.curtain_ctrl_open);
        mBtnPause = (ImageButton) findViewById(R.id.curtain_ctrl_pause);
        mBtnClose = (ImageButton) findViewById(R.id.curtain_ctrl_close);
        mBtnLayout = (LinearLayout) findViewById(R.id.ll_curtain_ctrl_button);
        mTvPercent = (TextView) findViewById(R.id.tv_curtain_ctrl_seek_percent);
        mTvOpen = (TextView) findViewById(R.id.tv_curtain_ctrl_open);
        mTvClose = (TextView) findViewById(R.id.tv_curtain_ctrl_close);
        mSeekBar = (SeekBar) findViewById(R.id.sb_curtain_ctrl_seek_bar);

        mIvWarning.setColorFilter(ThemeManager.getColor(R.color.crtn_warning_color));
        mBattery.setVisibility(View.GONE);

        setOnClickListener(mIvWarning, mBtnOpen, mBtnClose, mBtnPause, mTvOpen, mTvClose);
        mRgTypes.setOnCheckedChangeListener(this);
        mSeekBar.setOnSeekBarChangeListener(this);
        mCvCurtain.setOnCurtainChangeListener(this);

        setDefCtrlType();
        updateCheckedTag();
    }

    /**
     * Prefers the paired mode whenever bound data exists; otherwise it uses the kind of the
     * current device. With no data, mCtrlType keeps its earlier value.
     */
    private void setDefCtrlType() {
        if (mCurCurtain != null) {
            if (mBindCurtain != null) {
                mCtrlType = CTRL_TYPE_2_IN_1;
            } else if (mCurCurtain.isCurtain()) {
                mCtrlType = CTRL_TYPE_CURTAIN;
            } else if (mCurCurtain.isScreen()) {
                mCtrlType = CTRL_TYPE_SCREEN;
            }
        }
    }

    private void updateCheckedTag() {
        switch (mCtrlType) {
            case CTRL_TYPE_2_IN_1:
                mRgTypes.check(R.id.rb_ctrl_type_2_in_1);
                break;
            case CTRL_TYPE_CURTAIN:
                mRgTypes.check(R.id.rb_ctrl_type_curtain);
                break;
            case CTRL_TYPE_SCREEN:
                mRgTypes.check(R.id.rb_ctrl_type_screen);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        if (R.id.rb_ctrl_type_2_in_1 == checkedId) {
            updateCtrlType(CTRL_TYPE_2_IN_1);
        } else if (R.id.rb_ctrl_type_curtain == checkedId) {
            updateCtrlType(CTRL_TYPE_CURTAIN);
        } else if (R.id.rb_ctrl_type_screen == checkedId) {
            updateCtrlType(CTRL_TYPE_SCREEN);
        }
    }

    /**
     * Pushes the chosen device's percent into the seek bar and label. In paired mode the current
     * device's percent stands for both; a mode whose device is missing leaves the widgets
     * unchanged.
     */
    private void updateCtrlType(int ctrlType) {
        mCtrlType = ctrlType;
        switch (mCtrlType) {
            case CTRL_TYPE_2_IN_1: {
                if (mCurCurtain != null && mBindCurtain != null) {
                    mSeekBar.setProgress(mCurCurtain.getPercent());
                    updatePercentText(mCurCurtain.getPercent());
                }
            }
            break;
            case CTRL_TYPE_CURTAIN: {
                ClibCurtain curtain = getCurtain();
                if (curtain != null) {
                    mSeekBar.setProgress(curtain.getPercent());
                    updatePercentText(curtain.getPercent());
                }
            }
            break;
            case CTRL_TYPE_SCREEN: {
                ClibCurtain screen = getScreen();
                if (screen != null) {
                    mSeekBar.setProgress(screen.getPercent());
                    updatePercentText(screen.getPercent());
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Also records the percent as mLastSetProgress, so any displayed value becomes the snap-back
     * target.
     */
    private void updatePercentText(int percent) {
        mLastSetProgress = percent;
        final float percentF = percent / 100.0f;
        mTvPercent.setText(percent + "%");
        // Posted so that widths are measured before use. The label slides from the bar's left edge
        // at 0% to right-aligned at 100%: with the bar at screen x 40, mLeftMargin 16, bar width
        // 600, label width 60 and 50%, the margin is 40 - 16 + 300 - 30 = 294.
        mTvPercent.post(new Runnable() {
            @Override
            public void run() {
                int[] loc = new int[2];
                mSeekBar.getLocationOnScreen(loc);
                final int leftMargin = (int) (loc[0] - mLeftMargin + mSeekBar.getWidth() * percentF - mTvPercent.getWidth() * percentF);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mTvPercent.getLayoutParams();
                layoutParams.leftMargin = leftMargin;
                mTvPercent.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * Returns whichever loaded device is a curtain, checking the current one first; null when
     * neither is.
     */
    private ClibCurtain getCurtain() {
        if (mCurCurtain != null && mCurCurtain.isCurtain()) {
            return mCurCurtain;
        }
        if (mBindCurtain != null && mBindCurtain.isCurtain()) {
            return mBindCurtain;
        }
        return null;
    }

    /**
     * Same search as getCurtain, for the screen role.
     */
    private ClibCurtain getScreen() {
        if (mCurCurtain != null && mCurCurtain.isScreen()) {
            return mCurCurtain;
        }
        if (mBindCurtain != null && mBindCurtain.isScreen()) {
            return mBindCurtain;
        }
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        mCmdHandler.doRefreshNow();
    }

    @Override
    public void onDestroyView() {
        // Stops both countdowns so pending ticks don't call initDatas and refreshCurtian after the
        // views are gone.
        mOpFrefreshTimer.cancel();
        mBindOpFrefreshTimer.cancel();
        super.onDestroyView();
    }

    /**
     * Full redraw from the loaded data. It ends by calling updateCtrlType(mCtrlType), so the seek
     * bar and label follow the latest reported position.
     */
    public void refreshCurtian() {
        if (mLastType != mType) {
            if (mType == 1) {
                mCvCurtain.setCurtainType(1);
            } else {
                mCvCurtain.setCurtainType(0);
            }
            mLastType = mType;
        }

        if (mSelPageType != -1) {
            refreshCtrlBtnIcon(mSelPageType);
        } else {
            refreshCtrlBtnIcon(mType);
        }

        // Both layers are hidden first and re-shown only by the device of that kind, so a missing
        // role stays hidden.
        mCvCurtain.setScreenVisible(false);
        mCvCurtain.setCurtainVisible(false);
        mIvWarning.setVisibility(checkWarning() ? View.VISIBLE : View.GONE);
        // The curtain/screen selector is useful only with a bound partner and outside group
        // control.
        mRgTypes.setVisibility(hasBindDev && !isGroupControl ? View.VISIBLE : View.GONE);

        refreshCurDev();
        refreshBindDev();

        // The battery view is shown only when setMacbeeV2Power accepts the reading; nothing here
        // hides it again.
        if (mCurDev instanceof McbCurtainBatterySlave) {
            if (mBattery.setMacbeeV2Power(mCurCurtain.getBattery())) {
                mBattery.setVisibility(View.VISIBLE);
            }
        }
        //刷新控制类型
        updateCtrlType(mCtrlType);
    }

    /**
     * 刷新控制方式背景
     *
     * @param type 控制方式
     */
    private void refreshCtrlBtnIcon(int type) {
        // Type 1 selects the up/down drawables and type 0 the left/right ones; any other value
        // leaves the current icons.
        if (type == 1) {
            mBtnOpen.setImageResource(R.drawable.crtn_ctrl_up);
            mBtnClose.setImageResource(R.drawable.crtn_ctrl_down);
        } else if (type == 0) {
            mBtnOpen.setImageResource(R.drawable.crtn_ctrl_left_right_open);
            mBtnClose.setImageResource(R.drawable.crtn_ctrl_left_right_close);
        }
    }

    /**
     * The two checks are independent, so one device's data can show both layers.
     */
    private void refreshCurDev() {
        ClibCurtain data = mCurCurtain;
        if (data != null && data.isCurtain()) {
            mCvCurtain.setCurtainVisible(true);
            mCvCurtain.setCurtain(mCurCurtain.getPercent());
        }

        if (data != null && data.isScreen()) {
            mCvCurtain.setScreenVisible(true);
            mCvCurtain.setScreen(mCurCurtain.getPercent());
        }
    }

    /**
     * Runs after refreshCurDev, so if both devices have the same role the bound device's percent
     * is the one drawn.
     */
    private void refreshBindDev() {
        ClibCurtain data = mBindCurtain;
        if (data != null && data.isCurtain()) {
            mCvCurtain.setCurtainVisible(true);
            mCvCurtain.setCurtain(mBindCurtain.getPercent());
        }

        if (data != null && data.isScreen()) {
            mCvCurtain.setScreenVisible(true);
            mCvCurtain.setScreen(mBindCurtain.getPercent());
        }
    }

    /**
     * True when any supporting device lacks a trip limit or has one that is too short.
     */
    private boolean checkWarning() {
        return !hasSetTripLimit() || isTripLimitTooShort();
    }

    /**
     * A device that doesn't support trip limits counts as set. The current and bound results are
     * ANDed, so one unset device makes the result false; with no current data it returns true.
     */
    private boolean hasSetTripLimit() {
        boolean hasSetTripLimit = true;
        if (mCurCurtain != null) {
            hasSetTripLimit = !mCurCurtain.isSupportTripLimit() || mCurCurtain.hasSetTripLimit();

            if (mBindCurtain != null) {
                boolean bindHasSetTripLimit = !mBindCurtain.isSupportTripLimit() || mBindCurtain.hasSetTripLimit();
                hasSetTripLimit = hasSetTripLimit && bindHasSetTripLimit;
            }
        }

        return hasSetTripLimit;
    }

    /**
     * ORs the two devices, counting only those that support trip limits; false when no current
     * data is loaded.
     */
    private boolean isTripLimitTooShort() {
        boolean isTripLimitTooShort = false;
        if (mCurCurtain != null) {
            boolean curIsTooShort = mCurCurtain.isSupportTripLimit() && mCurCurtain.isTripLimitTooShort();
            isTripLimitTooShort = curIsTooShort;

            if (mBindCurtain != null) {
                boolean bindIsTooShort = mBindCurtain.isSupportTripLimit() && mBindCurtain.isTripLimitTooShort();
                isTripLimitTooShort = isTripLimitTooShort || bindIsTooShort;
            }
        }

        return isTripLimitTooShort;
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        int id = v.getId();
        if (id == R.id.iv_curtain_ctrl_warning) {
            showTripLimitWarning();
        } else if (id == R.id.curtain_ctrl_open || id == R.id.tv_curtain_ctrl_open) {
            devOpen();
        } else if (id == R.id.curtain_ctrl_close || id == R.id.tv_curtain_ctrl_close) {
            devClose();
        } else if (id == R.id.curtain_ctrl_pause) {
            devPause();
        }
    }

    /**
     * An unset limit takes precedence over a too-short one. If no device name can be found, no
     * dialog is shown and isShowingWarning stays false.
     */
    private void showTripLimitWarning() {
        String tip = null;
        String devName = null;
        boolean hasSetTripLimit = hasSetTripLimit();
        if (!hasSetTripLimit) {
            devName = getUnsetDev();
            tip = getString(R.string.crtn_tips_no_trip_limit);
        } else {
            if (isTripLimitTooShort()) {
                devName = getLimitTooShortDev();
                tip = getString(R.string.crtn_tips_trip_limit_too_short);
            }
        }

        if (TextUtils.isEmpty(tip) || TextUtils.isEmpty(devName)) {
            return;
        }

        // The tip string is used as a format pattern with the device name as its argument.
        MsgDialogFragment dialogFragment = DialogFactory.buildMsgDialog(
                String.format(Locale.getDefault(), tip, devName), 0);
        dialogFragment.setTitle(getString(R.string.crtn_dev_setting_trip_limit));
        dialogFragment.setNegativeMsg(R.string.crtn_dialog_text_later, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShowingWarning = false;
            }
        });
        dialogFragment.setPositiveMsg(R.string.crtn_dialog_text_now, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShowingWarning = false;
                // Opens trip-limit setup for mHandle, the current device, even when the dialog
                // named the bound device.
                CurtainSetTripLimitFragment.showThisPage(CurtainControlFragment.this, mHandle);
            }
        });
        dialogFragment.show(this);
        isShowingWarning = true;
    }

    /**
     * The current device is checked first, so when both are unset only its name appears in the
     * dialog.
     */
    private String getUnsetDev() {
        if (mCurCurtain != null && mCurCurtain.isSupportTripLimit() && !mCurCurtain.hasSetTripLimit()) {
            return UiUtils.Dev.getDevShowName((BaseDev) mCurDev);
        }

        if (mBindCurtain != null && !mBindCurtain.hasSetTripLimit()) {
            return UiUtils.Dev.getDevShowName((BaseDev) mBindDev);
        }

        return null;
    }

    private String getLimitTooShortDev() {
        if (mCurCurtain != null && mCurCurtain.isTripLimitTooShort()) {
            return UiUtils.Dev.getDevShowName((BaseDev) mCurDev);
        }

        if (mBindCurtain != null && mBindCurtain.isTripLimitTooShort()) {
            return UiUtils.Dev.getDevShowName((BaseDev) mBindDev);
        }

        return null;
    }

    /**
     * Status codes sent to the device and the view: 0 open, 1 close, 3 pause.
     */
    private void devOpen() {
        setStatusByCtrlType((byte) 0);
    }

    private void devClose() {
        setStatusByCtrlType((byte) 1);
    }

    private void devPause() {
        setStatusByCtrlType((byte) 3);
    }

    /**
     * Any active warning blocks the command and shows the dialog instead. Otherwise the view
     * animates first and then a status CmdObj is queued for each affected role's handle.
     */
    private void setStatusByCtrlType(byte status) {
        if (checkWarning()) {
            showTripLimitWarning();
            return;
        }
        switch (mCtrlType) {
            case CTRL_TYPE_2_IN_1:
                ctrlCurtain(status);
                ctrlScreen(status);
                // In paired mode both roles get the same status; a role without a device yields
                // handle 0, which doAction drops.
                mCmdHandler.onHappened(getCurtainHandle(), new CmdObj(CmdObj.CMD_TYPE_STATUS, status));
                mCmdHandler.onHappened(getScreenHandle(), new CmdObj(CmdObj.CMD_TYPE_STATUS, status));
                break;
            case CTRL_TYPE_CURTAIN:
                ctrlCurtain(status);
                mCmdHandler.onHappened(getCurtainHandle(), new CmdObj(CmdObj.CMD_TYPE_STATUS, status));
                break;
            case CTRL_TYPE_SCREEN:
                ctrlScreen(status);
                mCmdHandler.onHappened(getScreenHandle(), new CmdObj(CmdObj.CMD_TYPE_STATUS, status));
                break;
            default:
                break;
        }
    }

    /**
     * Animates the curtain layer only; the device command is sent separately through mCmdHandler.
     * Unknown codes do nothing.
     */
    private void ctrlCurtain(int status) {
        switch (status) {
            case 0:
                mCvCurtain.openCurtain();
                break;
            case 1:
                mCvCurtain.closeCurtain();
                break;
            case 3:
                mCvCurtain.pauseCurtain();
                break;
            default:
                break;
        }
    }

    private void ctrlScreen(int status) {
        switch (status) {
            case 0:
                mCvCurtain.openScreen();
                break;
            case 1:
                mCvCurtain.closeScreen();
                break;
            case 3:
                mCvCurtain.pauseScreen();
                break;
            default:
                break;
        }
    }

    /**
     * Returns 0 when no loaded device is a curtain.
     */
    private int getCurtainHandle() {
        if (mCurCurtain != null && mCurCurtain.isCurtain()) {
            return mHandle;
        }

        if (mBindCurtain != null && mBindCurtain.isCurtain()) {
            return mBindHandle;
        }

        return 0;
    }

    private int getScreenHandle() {
        if (mCurCurtain != null && mCurCurtain.isScreen()) {
            return mHandle;
        }

        if (mBindCurtain != null && mBindCurtain.isScreen()) {
            return mBindHandle;
        }

        return 0;
    }

    /**
     * Programmatic setProgress calls arrive with fromUser false and return at once, so the
     * snap-back below doesn't loop back into this method.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser) {
            return;
        }
        boolean checkWarning = checkWarning();
        if (checkWarning) {
            if (!isShowingWarning) {
                showTripLimitWarning();
            }
            mSeekBar.setProgress(mLastSetProgress);
            return;
        }
        // During the drag only the label follows the rounded value; nothing is sent until the
        // touch ends.
        progress = CurtainDevUtils.getRoundTenPercent(progress);
        updatePercentText(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        //ignore
    }

    /**
     * Rounds the final position, shows it on the bar, sends it, and stores it as the new snap-back
     * value.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (checkWarning()) {
            if (!isShowingWarning) {
                showTripLimitWarning();
            }
            mSeekBar.setProgress(mLastSetProgress);
            return;
        }
        int progress = seekBar.getProgress();
        progress = CurtainDevUtils.getRoundTenPercent(progress);
        seekBar.setProgress(progress);
        handleTrackingStop(progress);
        mLastSetProgress = progress;
    }

    /**
     * Sends a location CmdObj whose parameter is the percent; values 0 to 100 fit in a byte
     * unchanged. Only paired mode updates the label here.
     */
    private void handleTrackingStop(int progress) {
        switch (mCtrlType) {
            case CTRL_TYPE_2_IN_1:
                mCvCurtain.setCurtain(progress);
                mCvCurtain.setScreen(progress);
                updatePercentText(progress);
                mCmdHandler.onHappened(getCurtainHandle(), new CmdObj(CmdObj.CMD_TYPE_LOCATION, (byte) progress));
                mCmdHandler.onHappened(getScreenHandle(), new CmdObj(CmdObj.CMD_TYPE_LOCATION, (byte) progress));
                break;
            case CTRL_TYPE_CURTAIN:
                mCvCurtain.setCurtain(progress);
                mCmdHandler.onHappened(getCurtainHandle(), new CmdObj(CmdObj.CMD_TYPE_LOCATION, (byte) progress));
                break;
            case CTRL_TYPE_SCREEN:
                mCvCurtain.setScreen(progress);
                mCmdHandler.onHappened(getScreenHandle(), new CmdObj(CmdObj.CMD_TYPE_LOCATION, (byte) progress));
                break;
            default:
                break;
        }
    }

    /**
     * Polls the current device once a second for up to 20 s after a command. Each tick reloads
     * data and stops early once the reported percent equals mCurSetPercent, for example on the
     * tick where an open command's device first reports 100. If no match arrives, onFinish
     * requests a refresh anyway.
     */
    private CountDownTimer mOpFrefreshTimer = new CountDownTimer(DEF_REFRESH_DELAY, 1 * 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            //位置匹配则终止
            if (initDatas() && mCurSetPercent != PERCENT_INVALID && mCurSetPercent == mCurCurtain.getPercent()) {
                cancel();
                refreshCurtian();
            }
        }

        @Override
        public void onFinish() {
            mCmdHandler.doRefreshNow();
        }
    };

    /**
     * Same polling as mOpFrefreshTimer, for the bound device against mBindSetPercent.
     */
    private CountDownTimer mBindOpFrefreshTimer = new CountDownTimer(DEF_REFRESH_DELAY, 1 * 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            //位置匹配则终止
            if (initDatas() && mBindSetPercent != PERCENT_INVALID && mBindSetPercent == mBindCurtain.getPercent()) {
                cancel();
                refreshCurtian();
            }
        }

        @Override
        public void onFinish() {
            mCmdHandler.doRefreshNow();
        }
    };

    @Override
    public void onCurtainChange(int percent) {
    }

    @Override
    public void onScreenChange(int percent) {
    }

    /**
     * Dragging the curtain in the view only moves the label and seek bar; no command is sent from
     * here.
     */
    @Override
    public void onCurtainStop(int percent) {
        percent = CurtainDevUtils.getRoundTenPercent(percent);
        updatePercentText(percent);
        mSeekBar.setProgress(percent);
    }

    @Override
    public void onScreenStop(int percent) {
        percent = CurtainDevUtils.getRoundTenPercent(percent);
        updatePercentText(percent);
        mSeekBar.setProgress(percent);
    }

    /**
     * Events 1 to 3 reload data without a redraw, 4 asks mCmdHandler for a refresh, and other
     * events are only logged.
     */
    @Override
    public void onKitEventReceived(int event, int handle, int paras) {
        UiUtils.Dev.logKitEvent(this, event, handle, paras);
        switch (event) {
            case 1:
            case 2:
            case 3:
                initDatas();
                break;
            case 4:
                mCmdHandler.doCmdRefresh();
                break;
        }
    }

    /**
     * Restores the main page, then clears the shortcut device.
     */
    @Override
    public void quit() {
        QuitFragmentHelper.restoreMainPage(getContext());
        QuitFragmentHelper.cleanShortcutDev();
    }

    /**
     * Queued command: a status code (CMD_TYPE_STATUS) or a target percent (CMD_TYPE_LOCATION),
     * both stored as a byte.
     */
    private class CmdObj {
        public static final byte CMD_TYPE_STATUS = 1;
        public static final byte CMD_TYPE_LOCATION = 2;

        byte cmdType;
        byte cmdParam;

        CmdObj(byte cmdType, byte cmdParam) {
            this.cmdType = cmdType;
            this.cmdParam = cmdParam;
        }
    }
}
