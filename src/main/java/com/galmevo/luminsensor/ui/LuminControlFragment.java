/*
 * Shows one light sensor's brightness level as a coloured page with a large level number, a value
 * line and a battery indicator, and animates the change from the displayed level to the new one.
 * The device is looked up by mHandle in initDatas. Kit events and the command handler both lead to
 * refreshPageUi, which in turn refreshes offline state, battery, level and value. mLastLumin and
 * mLastLevel record what is on screen, so showAnims runs a transition only when the level differs.
 * Events are registered on resume and unregistered on pause, and a top-bar pop menu offers FAQ,
 * device info and a confirmed remote reboot.
 */
package com.galmevo.luminsensor.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.cmpg.CmpgWebViewFragment;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.luminsensor.R;
import com.galmevo.luminsensor.dev.LuminSensorSlave;
import com.galmevo.luminsensor.ui.theme.luminsensorThemeProvider;
import com.galmevo.view.custom.SlashBatteryView;
import com.galmevo.view.custom.SquareImageView;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.popmenu.PopMenu;
import com.galmevo.view.dialog.popmenu.PopMenuItem;
import com.galmevo.view.dialog.popmenu.PopMenuItemClickListener;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.system.SysUtils;

public class LuminControlFragment extends BaseFragment implements KitEventHandler {

    /**
     * Supplies getTextImgColor, which turns a level's background colour into the colour used for
     * the texts in setViewColor.
     */
    private luminsensorThemeProvider mThemeProvider;
    /** 对应级别的颜色*/
    private int[] LEVELS_COLORS = null;
    /** 对应级别的背景*/
    private int[] LEVELS_BGS = null;
    /** 亮度展示动画 */
    private Animation mTranslateAnimationIn = null;
    /**
     * Played on mSquareOld when the level changes; loaded and given ANIML_TIME_TRANS as its
     * duration in initAnims.
     */
    private Animation mTranslateAnimationOut = null;
    /**
     * The two alpha animations are started together on the background and all three texts, fading
     * them out before a level change and back in after it.
     */
    private Animation mAlphaAnimationDisppear = null;
    private Animation mAlphaAnimationShow = null;
    /** 动画效果参数 */
    private static final int ANIML_TIME_TRANS = 1500;
    /**
     * ANIML_TIME_TRANS also sets the transition schedule in showAnims: fade-out at 150 ms, new
     * level at 750 ms, old square hidden at 1500 ms.
     */
    private static final int ANIML_TIME_ALPH = 1500;

    /** 弹出菜单 */
    private PopMenu mMenu;

    private ImageView mControlBg;
    private TextView mTxtLightDesp;
    private TextView mTxtLight;
    private TextView mTxtLightUnit;
    private SlashBatteryView mBattery;
    /**
     * mSquareCur shows the displayed level's drawable; mSquareOld briefly shows the previous level
     * while it animates away.
     */
    private SquareImageView mSquareCur;
    private SquareImageView mSquareOld;

    /** 通用命令处理器，用户记录命令状态 */
    protected CommCmdHandler mCmdHandler = new CommCmdHandler() {
        // Both callbacks end in a page refresh; doRefresh uses the forced variant, which also
        // re-fetches the device through initDatas.
        @Override
        public void doAction(int cmdType, boolean isFirst, Object extra) {
            LuminControlFragment.this.refreshPageUi();
        }

        @Override
        public void doRefresh() {
            LuminControlFragment.this.refreshPageUi(true);
        }
    };

    /**
     * mLumin is the device currently looked up for mHandle and may be replaced on each forced
     * refresh.
     */
    private LuminSensorSlave mLumin;
    /**
     * Non-null once a level has been drawn; until then showAnims draws the level directly without
     * animation.
     */
    private LuminSensorSlave mLastLumin;
    /**
     * Index into LEVELS_BGS and LEVELS_COLORS of the level currently displayed.
     */
    private int mLastLevel;

    @Override
    protected void initField() {
        // LEVELS_BGS and LEVELS_COLORS must keep the same length and order, because one level
        // value indexes both arrays.
        mThemeProvider = luminsensorThemeProvider.getProvider();
        LEVELS_BGS = new int[]{R.drawable.lumi_level_0, R.drawable.lumi_level_1,
                R.drawable.lumi_level_2, R.drawable.lumi_level_3,
                R.drawable.lumi_level_4, R.drawable.lumi_level_5,
                R.drawable.lumi_level_6, R.drawable.lumi_level_7,
                R.drawable.lumi_level_8, R.drawable.lumi_level_9,
                R.drawable.lumi_level_10};
        // Colours are resolved to colour ints once here, so setViewColor receives actual colours,
        // not resource ids.
        LEVELS_COLORS = new int[]{ getResources().getColor(R.color.lumi_level_0),
                getResources().getColor(R.color.lumi_level_1), getResources().getColor(R.color.lumi_level_2),
                getResources().getColor(R.color.lumi_level_3), getResources().getColor(R.color.lumi_level_4),
                getResources().getColor(R.color.lumi_level_5), getResources().getColor(R.color.lumi_level_6),
                getResources().getColor(R.color.lumi_level_7), getResources().getColor(R.color.lumi_level_8),
                getResources().getColor(R.color.lumi_level_9), getResources().getColor(R.color.lumi_level_10)};

        mCtrlBarHelper.addBackButton();
        // The menu is rebuilt on each click, so the FAQ item appears only while the current device
        // has a FAQ URL, and the reboot item only when ability 37 is reported.
        mCtrlBarHelper.addPopMenuButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopMenu popMenu = new PopMenu(getActivity());
                if (mLumin != null && mLumin.getFaqUrl() != null) {//跳转至FAQ页面
                    popMenu.addItem(new PopMenuItem(R.drawable.bsvw_ic_more_menu_help, getStringSafely(R.string.bsvw_dev_setting_faq)));
                }
                //跳转至设备信息
                popMenu.addItem(new PopMenuItem(R.drawable.bsvw_ic_more_menu_dev_info, getStringSafely(R.string.bsvw_dev_setting_dev_info)));
                //如果支持远程重启,加入重启选项操作
                if (mLumin.isSupportAbility((byte) 37)) {
                    popMenu.addItem(new PopMenuItem(R.drawable.bsvw_ic_more_menu_reboot, getStringSafely(R.string.bsvw_dev_setting_remote_reboot)));
                }

                popMenu.setOnItemClickListener(new PopMenuItemClickListener() {
                    @Override
                    public void onItemClick(String title) {
                        // Items are matched by comparing the clicked title with the same strings
                        // used to build them, so each menu label must stay distinct.
                        if (getStringSafely(R.string.bsvw_dev_setting_faq).equals(title)) {
                            CmpgWebViewFragment.showThisPage(getContext(), title, mLumin.getFaqUrl());
                        } else if (getStringSafely(R.string.bsvw_dev_setting_dev_info).equals(title)) {
                            Bundle bundle = new Bundle();
                            // Passes this page's handle so the device info page can look up the
                            // same device.
                            bundle.putInt("bf.k.handle", mHandle);
                            UiShareData.sCmpgManager.gotoDevInfoPage(getContext(), bundle);
                        } else if (getStringSafely(R.string.bsvw_dev_setting_remote_reboot).equals(title)) {
                            MsgDialogFragment dialog = DialogFactory.buildMsgDialog(
                                    ThemeManager.getString(com.galmevo.base.R.string.bsvw_dev_setting_reboot_desc), 0);
                            dialog.setTitle(ThemeManager.getString(com.galmevo.base.R.string.bsvw_dev_setting_remote_reboot));
                            // Only the positive button acts, running mPopRebootClickListener; the
                            // cancel button has no listener.
                            dialog.setPositiveMsg(com.galmevo.base.R.string.bsvw_comm_reboot, mPopRebootClickListener);
                            dialog.setNegativeMsg(com.galmevo.base.R.string.bsvw_comm_cancel, null);
                            dialog.show(LuminControlFragment.this);
                        } else if (getStringSafely(R.string.bsvw_dev_setting_remote_shutdown).equals(title)) {
                            MsgDialogFragment dialog = DialogFactory.buildMsgDialog(
                                    ThemeManager.getString(com.galmevo.base.R.string.bsvw_dev_setting_shutdown_desc), 0);
                            dialog.setTitle(ThemeManager.getString(com.galmevo.base.R.string.bsvw_dev_setting_remote_shutdown));
                            dialog.setPositiveMsg(com.galmevo.base.R.string.bsvw_comm_shutdown, mPopShutdownClickListener);
                            dialog.setNegativeMsg(com.galmevo.base.R.string.bsvw_comm_cancel, null);
                            dialog.show(LuminControlFragment.this);
                        }

                    }
                });

                popMenu.show(v);
            }
        });
    }

    /** 重启 对话框 点击 监听器*/
    private View.OnClickListener mPopRebootClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Sends command 0x02 addressed by the device's serial number. A result of 0 counts as
            // success and is the only case that shows a toast; every result is logged.
            int result = mLumin.ctrlSimpleSlave((byte) 0x02,
                    new long[]{mLumin.getSn()});

            if (result == 0) {
                AlertToast.showAlert(LuminControlFragment.this,
                        ThemeManager.getString(R.string.bsvw_comm_reboot_success_desc));
            }
            Log.Tools.i("control lumi remote reboot, result = " + result);
        }
    };

    /** 关机 对话框 点击 监听器*/
    private View.OnClickListener mPopShutdownClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same flow as reboot, but with command 0x01 and the shutdown success text.
            int result = mLumin.ctrlSimpleSlave((byte) 0x01,
                    new long[]{mLumin.getSn()});
            if (result == 0) {
                AlertToast.showAlert(LuminControlFragment.this,
                        ThemeManager.getString(R.string.bsvw_comm_shutdown_success_desc));
            }
            Log.Tools.i("control lumi remote shutdown, result = " + result);
        }
    };

    @Override
    protected boolean initDatas() {
        // Returns false when the handle has no device or the device is another type; mLumin then
        // keeps its previous value. On success the bar title is also updated, on every forced
        // refresh.
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (dev == null || !(dev instanceof LuminSensorSlave)) {
            // 没能获取到设备，或者设备类型不是绑定的设备类型
            return false;
        }
        mCtrlBarHelper.setTitle(UiUtils.Dev.getDevShowName(dev));
        mLumin = (LuminSensorSlave) dev;
        return true;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.lumi_fragment_control);
    }

    @Override
    protected void initView() {
        mControlBg = (ImageView) findViewById(R.id.img_lumi_bg);
        mSquareCur = (SquareImageView) findViewById(R.id.simg_lumi_center_now);
        mSquareOld = (SquareImageView) findViewById(R.id.simg_lumi_center_old);
        mBattery = (SlashBatteryView) findViewById(R.id.battery_lumi);
        mTxtLightDesp = (TextView) findViewById(R.id.txt_g1_down1);
        mTxtLight = (TextView) findViewById(R.id.txt_g1_down2);
        mTxtLightUnit = (TextView) findViewById(R.id.txt_g1_down3);

        // Runs after findViewById because it sizes mTxtLight; animations are loaded here so they
        // exist before any refresh plays them.
        CalcViewsSize();
        initAnims();
    }

    /**
     * Registers for events from both this device's handle and its master's handle. It dereferences
     * mLumin, so initDatas must already have succeeded.
     */
    @Override
    public void onCompatResume() {
        //注册设备事件
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        //注册父设备事件
        ShareData.sKitEventDispatcher.registerEvent(this, mLumin.getMasterHandle(), 0, 99);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // One unregister call removes this handler for both registrations made in onCompatResume.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each time the fragment starts, asks the command handler for a refresh so the page shows
        // current device data.
        mCmdHandler.doCmdRefresh();
    }


    @Override
    protected void refreshPageUi(boolean force) {
        // If the device can no longer be found, the base refresh is skipped entirely and the page
        // keeps its last state.
        if (!initDatas()) {
            // 没能获取到设备对象
            return;
        }

        super.refreshPageUi(force);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // mLumin is null until initDatas first succeeds, so no view is touched before then.
        if (mLumin == null)
            return;

        // 刷新在线离线状态和背景色
        checkDevOffline(mLumin);
        // 刷新电量
        refreshBatteryStatus();
        // 刷新级别
        refreshLevel();
        // 刷新数值
        refreshDetailData();
    }

    private void refreshBatteryStatus() {
        // setMacbeeV2Power reports whether a value was shown; INVISIBLE rather than GONE keeps the
        // indicator's layout space.
        if (mBattery.setMacbeeV2Power(mLumin.getBattery())) {
            mBattery.setVisibility(View.VISIBLE);
        } else {
            mBattery.setVisibility(View.INVISIBLE);
        }
    }

    private void refreshLevel() {
        // Levels of 11 or more have no drawable or colour, so they are ignored and the previous
        // display stays.
        if (mLumin.getLightLevel() >= LEVELS_BGS.length) {
            return;
        }

        // Before a possible transition, the views are reset to the last displayed level so the
        // fade-out starts from what the user saw.
        if (mLastLumin != null) {
            mSquareCur.setImageResource(LEVELS_BGS[mLastLevel]);
            setViewColor(LEVELS_COLORS[mLastLevel]);

            mTxtLight.setText(String.valueOf(mLastLevel));
        }

        showAnims();
    }

    private void refreshDetailData() {
        // The string resource is formatted with the device's light value.
        mTxtLightUnit.setText(ThemeManager.getString(R.string.lumi_light_unit, mLumin.getLightValue()));
    }

    private void showAnims() {
        if (mLumin != null && mLastLumin != null) {
            // Example from level 3 to 5: at 150 ms the background and texts fade out, mSquareCur
            // hides and mSquareOld shows level 3 while playing the out animation. At 750 ms
            // mSquareCur gets level 5's drawable, colour and text, then fades and slides in. At
            // 1500 ms mSquareOld is hidden.
            if (mLastLevel != mLumin.getLightLevel()) {
                mSquareOld.setImageResource(LEVELS_BGS[mLastLevel]);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setViewsAnim(mAlphaAnimationDisppear,mControlBg,mTxtLightDesp,mTxtLight,mTxtLightUnit);
                        mSquareCur.setVisibility(View.GONE);

                        mSquareOld.setVisibility(View.VISIBLE);
                        mSquareOld.startAnimation(mTranslateAnimationOut);
                    }
                }, ANIML_TIME_TRANS / 10);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSquareOld.setVisibility(View.GONE);
                    }
                }, ANIML_TIME_TRANS);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The level is read from mLumin when this runnable runs, not when it was
                        // posted, so a newer device object at that time decides the result.
                        mSquareCur.setImageResource(LEVELS_BGS[mLumin.getLightLevel()]);
                        setViewColor(LEVELS_COLORS[mLumin.getLightLevel()]);

                        mTxtLight.setText(String.valueOf(mLumin.getLightLevel()));

                        mSquareCur.setVisibility(View.VISIBLE);
                        setViewsAnim(mAlphaAnimationShow,mControlBg,mTxtLightDesp,mTxtLight,mTxtLightUnit);
                        mSquareCur.startAnimation(mTranslateAnimationIn);
                    }
                }, ANIML_TIME_TRANS / 2);

                // Updated immediately rather than after the animations, so a refresh during the
                // transition with the same level does not start another one.
                mLastLumin = mLumin;
                mLastLevel = mLumin.getLightLevel();
            }
        } else if (mLastLumin == null && mLumin != null) {
            // First display: the level is drawn directly and recorded, with no transition.
            mSquareOld.setVisibility(View.GONE);
            mSquareCur.setImageResource(LEVELS_BGS[mLumin.getLightLevel()]);
            setViewColor(LEVELS_COLORS[mLumin.getLightLevel()]);

            mTxtLight.setText(String.valueOf(mLumin.getLightLevel()));

            mLastLumin = mLumin;
            mLastLevel = mLumin.getLightLevel();
        }
    }

    @Override
    public void onKitEventReceived(int eventId, int errCode, int errSubCode) {
        UiUtils.Dev.logKitEvent(this, eventId, errCode, errSubCode);

        // Events 1 to 3 only re-check the offline state; event 4 asks the command handler for a
        // refresh; other ids are ignored.
        switch (eventId) {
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

    private void cancelAnims() {
        cancelAnim(mTranslateAnimationIn,mTranslateAnimationOut, mAlphaAnimationDisppear, mAlphaAnimationShow );
    }

    /**
     * Skips null animations and ones that have not started; only started ones are cancelled.
     */
    private void cancelAnim (Animation... ani) {
        for (Animation tpAnim : ani) {
            if (tpAnim != null && tpAnim.hasStarted()) {
                tpAnim.cancel();
            }
        }
    }

    /**
     * The same Animation instance is started on every view, so all of them share one timing.
     */
    private void setViewsAnim (Animation ani, View... views) {
        for (View tpView : views) {
            tpView.startAnimation(ani);
        }
    }

    /**
     * Despite its name, colorId is an already resolved colour from LEVELS_COLORS. It tints the bar
     * and background, while the texts use a colour derived from it.
     */
    private void setViewColor(int colorId) {
        mCtrlBarHelper.setBarBackground(colorId);
        mControlBg.setColorFilter(colorId);

        colorId = mThemeProvider.getTextImgColor(colorId);
        mTxtLightDesp.setTextColor(colorId);
        mTxtLight.setTextColor(colorId);
        mTxtLightUnit.setTextColor(colorId);
    }

    private void CalcViewsSize() {
        int screenWidth = SysUtils.Screen.getScreenWidth();

        // 字号为屏幕宽度的 1/6
        mTxtLight.setTextSize(SysUtils.Dimen.px2dp(getContext(), screenWidth/6));
    }

    private void initAnims() {
        mAlphaAnimationDisppear = AnimationUtils.loadAnimation(getContext(), R.anim.lumi_anim_alpha20_out);
        // Durations from the animation resources are overridden, so both fades take
        // ANIML_TIME_ALPH and both slides take ANIML_TIME_TRANS.
        mAlphaAnimationDisppear.setDuration(ANIML_TIME_ALPH);
        mAlphaAnimationShow = AnimationUtils.loadAnimation(getContext(), R.anim.lumi_anim_alpha20_in);
        mAlphaAnimationShow.setDuration(ANIML_TIME_ALPH);
        mTranslateAnimationIn = AnimationUtils.loadAnimation(getContext(), R.anim.lumi_anim_in_from_right);
        mTranslateAnimationIn.setDuration(ANIML_TIME_TRANS);
        mTranslateAnimationOut = AnimationUtils.loadAnimation(getContext(), R.anim.lumi_anim_out_to_left);
        mTranslateAnimationOut.setDuration(ANIML_TIME_TRANS);
    }
}
