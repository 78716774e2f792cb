/*
 * Lets a user with admin permission choose an opening direction and a device style for a curtain
 * device, then waits for the device to report the new type. `initDatas` only accepts a
 * `CurtainDev`; each click stores a choice in `mOpenDir` or `mType`, recolours the two matching
 * options and refreshes the OK button. OK sends both values through `curtainTypeSet`, shows a
 * non-cancelable loading dialog and starts a timer that reads the curtain data once a second.
 * Valid type data opens `CurtainTabFragment` and closes this page. If 20 seconds pass without it,
 * an alert is shown and the page closes.
 */
package com.galmevo.curtain.ui;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.QuitFragmentHelper;
import com.galmevo.base.ui.QuitInterface;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.curtain.CurtainDevUtils;
import com.galmevo.curtain.R;
import com.galmevo.curtain.data.ClibCurtain;
import com.galmevo.curtain.dev.CurtainDev;
import com.galmevo.curtain.theme.CurtainThemeProvider;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 窗帘设备界面.
 */
public class CurtainSetTypeFragment extends BaseFragment implements QuitInterface {

    private int mSelColor;
    private int mUnSelColor;
    private int mSeldBg;
    private int mUnSelBg;

    /**
     * Total wait in milliseconds for the device to report valid type data: 20 * 1000 = 20 seconds,
     * checked at 1-second ticks.
     */
    private static final int TIME_OUT = 20 * 1000;

    private RelativeLayout mLayoutUpDown;
    private RelativeLayout mLayoutLeftRigth;

    private TextView mTvUpDownDesc;
    private TextView mTvLeftRightDesc;

    private TextView mTvUpDown;
    private TextView mTvLeftRight;
    private TextView mTvCurtain;
    private TextView mTvScreen;

    private TextView mTvOk;

    private MsgDialogFragment mLoadingDialog;

    private CurtainThemeProvider mProvider;

    /**
     * Starting values match the up-down direction and the curtain style. These are the same values
     * a click on those options would store.
     */
    private byte mOpenDir = 1;
    private byte mType = 0;

    /**
     * Set on the first tick that sees valid data, so the control page opens at most once and
     * `onFinish` shows no timeout alert after a success.
     */
    private boolean hasEnterCtrl = false;

    /**
     * Marker for "not chosen". The byte fields are widened to int before being compared with it,
     * so a byte of -1 would match.
     */
    public final static int INVALID_PARAM = -1;

    private CurtainDev mCurtainDev;

    @Override
    protected void initField() {

        mProvider = CurtainThemeProvider.getProvider();
    }

    @Override
    protected boolean initDatas() {

        BaseDev dev = getBaseDev();

        // Every later use of `mCurtainDev` depends on this check having passed.
        if (!(dev instanceof CurtainDev))
            return false;
        mCurtainDev = (CurtainDev) dev;

        String title = UiUtils.Dev.getDevShowName(dev);
        // Falls back to the default curtain device name when the device has no display name.
        if (SysUtils.Text.isEmpty(title)) {
            title = ThemeManager.getString(R.string.crtn_dev_name);
        }
        mCtrlBarHelper.setTitle(title);

        return true;
    }

    @Override
    protected void setContent() {

        setContentView(R.layout.crtn_set_type_fragment);
    }

    @Override
    protected void initView() {

        // Each colour comes from the theme attribute, with a fixed colour resource given as the
        // fallback.
        mSeldBg = UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_state_enable, ThemeManager.getColor(R.color.comm_white));
        mUnSelBg = UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_theme_desc_extra, ThemeManager.getColor(R.color.comm_black_40));
        // Selected text reuses the unselected background colour, so it contrasts with the selected
        // background.
        mSelColor = mUnSelBg;
        mUnSelColor = UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_main_item_desc, ThemeManager.getColor(R.color.comm_white_60));

        mLayoutUpDown = (RelativeLayout) findViewById(R.id.rl_curtain_updown);
        mLayoutLeftRigth = (RelativeLayout) findViewById(R.id.rl_curtain_leftright);

        mTvUpDown = (TextView) findViewById(R.id.tv_curtain_type_updown);
        mTvUpDownDesc = (TextView) findViewById(R.id.tv_curtain_type_updown_desc);
        mTvLeftRight = (TextView) findViewById(R.id.tv_curtain_type_leftright);
        mTvLeftRightDesc = (TextView) findViewById(R.id.tv_curtain_type_leftright_desc);

        mTvCurtain = (TextView) findViewById(R.id.tv_curtain_style_curtain);
        mTvScreen = (TextView) findViewById(R.id.tv_curtain_style_screen);

        mTvOk = (TextView) findViewById(R.id.btn_curtain_sel_type_ok);

        setOnClickListener(mLayoutUpDown, mLayoutLeftRigth, mTvCurtain, mTvScreen, mTvOk);


        // OK stays disabled until a direction or style click runs `checkBtnEnable`.
        mTvOk.setEnabled(false);
        mTvOk.setBackground(mProvider.getTypeBtnBgColor());

    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {

        // The up-down row stores direction 1 and the left-right row stores 0. The curtain option
        // stores style 0 and the screen option stores 1.
        int id = v.getId();
        if (id == R.id.rl_curtain_updown) {

            setOpenDir((byte) 1);

        } else if (id == R.id.rl_curtain_leftright) {

            setOpenDir((byte) 0);

        } else if (id == R.id.tv_curtain_style_curtain) {

            setDevType((byte) 0);

        } else if (id == R.id.tv_curtain_style_screen) {

            setDevType((byte) 1);

        } else if (id == R.id.btn_curtain_sel_type_ok) {

            gotoControlPage();
        }
    }

    /**
     * Only 1 and 0 change the views and the button state. Any other value is stored but leaves the
     * screen as it was.
     */
    private void setOpenDir(byte dirType) {

        mOpenDir = dirType;
        if (1 == dirType) {

            mTvUpDownDesc.setTextColor(mSelColor);
            mTvUpDown.setTextColor(mSelColor);

            mTvLeftRightDesc.setTextColor(mUnSelColor);
            mTvLeftRight.setTextColor(mUnSelColor);

            mLayoutUpDown.setBackgroundColor(mSeldBg);
            mLayoutLeftRigth.setBackgroundColor(mUnSelBg);

            checkBtnEnable();

        } else if (dirType == 0) {

            mTvUpDownDesc.setTextColor(mUnSelColor);
            mTvUpDown.setTextColor(mUnSelColor);

            mTvLeftRightDesc.setTextColor(mSelColor);
            mTvLeftRight.setTextColor(mSelColor);

            mLayoutUpDown.setBackgroundColor(mUnSelBg);
            mLayoutLeftRigth.setBackgroundColor(mSeldBg);

            checkBtnEnable();
        }
    }

    private void checkBtnEnable() {

        // Both fields only ever hold 0 or 1, so any direction or style click enables the button.
        boolean enable = mOpenDir != INVALID_PARAM && mType != INVALID_PARAM;
        mTvOk.setEnabled(enable);
    }

    /**
     * 0 highlights the curtain option and 1 the screen option. Other values are stored without a
     * visual change.
     */
    private void setDevType(byte curtainType) {

        mType = curtainType;
        if (curtainType == 0) {

            mTvCurtain.setTextColor(mSelColor);
            mTvCurtain.setBackgroundColor(mSeldBg);

            mTvScreen.setTextColor(mUnSelColor);
            mTvScreen.setBackgroundColor(mUnSelBg);

            checkBtnEnable();

        } else if (1 == curtainType) {

            mTvScreen.setTextColor(mSelColor);
            mTvScreen.setBackgroundColor(mSeldBg);

            mTvCurtain.setTextColor(mUnSelColor);
            mTvCurtain.setBackgroundColor(mUnSelBg);

            checkBtnEnable();
        }
    }

    private void gotoControlPage() {

        // When the admin check fails, nothing is sent and the button stays enabled.
        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN))
            return;

        // A return of 0 means the request was accepted; any other value shows a failure toast and
        // leaves the button enabled for another try.
        int ret = mCurtainDev.curtainTypeSet(mType, mOpenDir);
        if (0 == ret) {

            // Disabled while waiting, so repeated taps cannot send the request again.
            mTvOk.setEnabled(false);

            showLoadingDialog();

            // Cancelling before starting restarts the full 20-second window instead of running two
            // countdowns.
            mRefreshDataTimer.cancel();
            mRefreshDataTimer.start();

        } else {

            AlertToast.showAlert(CurtainSetTypeFragment.this, ThemeManager.getString(R.string.bsvw_comm_fail));
        }

    }

    /**
     * Stops polling, opens the control page with this page's extras, then closes this page.
     */
    private void enterCtrlPage() {

        mRefreshDataTimer.cancel();
        SimpleActivity.startFragment(getContext(), CurtainTabFragment.class, mExtra);

        finish();
    }

    private CountDownTimer mRefreshDataTimer = new CountDownTimer(TIME_OUT, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // `CountDownTimer` also ticks right after `start`, so the first check happens at once.
            ClibCurtain curtainClib = CurtainDevUtils.getCurtainData(mHandle);
            if (!hasEnterCtrl && curtainClib != null && curtainClib.isTypeDataValid()) {
                hasEnterCtrl = true;
                mRefreshDataTimer.cancel();
                dismissLoadingDialog();
                enterCtrlPage();
                finish();
            }
        }

        @Override
        public void onFinish() {
            // Timeout path: the data never became valid, so the page closes with an alert.
            if (!hasEnterCtrl) {
                dismissLoadingDialog();
                AlertToast.showAlert(CurtainSetTypeFragment.this, ThemeManager.getString(R.string.crtn_synchronizing_dev_data));
                finish();
            }
        }
    };

    /**
     * The dialog is built once and reused on later calls; touches outside it cannot dismiss it.
     */
    private void showLoadingDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = DialogFactory.buildLoadingDialog(
                    ThemeManager.getString(R.string.crtn_synchronizing_dev_data), null);
            mLoadingDialog.setViewHzMode(false);
            mLoadingDialog.setTouchCancelEnable(false);
        }
        mLoadingDialog.show(this);
    }

    private void dismissLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // Stops the timer so no tick or finish callback runs after the fragment is gone.
        mRefreshDataTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void quit() {
        // 返回首页.
        QuitFragmentHelper.restoreMainPage(getContext());
        QuitFragmentHelper.cleanShortcutDev();
    }
}
