/*
 * Runs the screen that matches a remote-control code for a panel device, in either set-top-box or
 * TV mode chosen by a launch flag. showThisPage packs the flag into the launch extras, initField
 * reads it back, initDatas resolves the panel device and picks the matching remote id, and
 * initView binds the views and subscribes to kit events 803, 804, 806, 807 and 808. A shared match
 * helper does the matching; each event makes the fragment read state back from that helper
 * (progress, next step id, error number) and switch between the code-match, cloud-match, failure
 * and success layouts. Matching is stopped on back press and view teardown, and events are
 * unregistered on view teardown.
 */
package com.galmevo.wukong.ui.rcpanel;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukong.R;
import com.galmevo.wukong.dev.WukongENHDev;
import com.galmevo.wukong.dev.WukongRcPanelDev;
import com.galmevo.wukong.event.WukongStbMatchHelper;

public class StbMatchFragment extends BaseFragment implements KitEventHandler {
    // 匹配助手
    private WukongStbMatchHelper mStbMatchHelper;
    // 是否是机顶盒匹配
    private boolean isMatchStb;
    /**
     * Button names for the current mode, filled in initPageView; a step id from the helper indexes
     * it only when in range, so it must be set before any prompt or 808 event is handled.
     */
    private String []btnArray;
    /**
     * Remote id handed to the helper's startMatch; stays 0 when initDatas finds no panel device.
     */
    private byte rCId = 0;
    // 设备
    private WukongRcPanelDev dev;
    // 各种控件
    private ImageView imgvCurStep;
    private TextView txtvCurStep;
    private RelativeLayout rlCloudMatch, rlCodeMatch, rlMatchFail;
    private ProgressBar pbMatch;
    private TextView tvMatchPercent, tvMatchFailTry;
    private TextView tvMatchStartRemind;
    private TextView tvMatchingWarn;
    private TextView tvMatchingTitle;

    // 匹配进度最大值
    private final static int MAX_PROGRESS = 1000;

    /**
     * 开启界面
     *
     * @param ctx
     * @param handle
     * @param isMatchStb
     *            true 机顶盒匹配 ，否则为电视匹配
     */
    public static void showThisPage(@NonNull Context ctx, int handle, boolean isMatchStb) {
        // The rc_match key must stay identical to the one read in initField, or the page always
        // opens in TV mode.
        Bundle extra = new Bundle();
        extra.putInt("bf.k.handle", handle);
        extra.putBoolean("rc_match", isMatchStb);
        SimpleActivity.startFragment(ctx, StbMatchFragment.class, extra);
    }

    @Override
    protected void initField() {
        // getBoolean yields false when the key is absent, which selects TV matching.
        isMatchStb = mExtra.getBoolean("rc_match");
    }

    @Override
    protected boolean initDatas() {
        // When there is no base device or no panel device, dev, mStbMatchHelper and rCId keep
        // their defaults and false is returned.
        WukongENHDev enhDev = (WukongENHDev) getBaseDev();
        WukongRcPanelDev rcPanelDev = enhDev != null ? enhDev.getRcPanelDev() : null;
        if (rcPanelDev != null) {
            dev = rcPanelDev;
            mStbMatchHelper = WukongStbMatchHelper.getInstance();
            // The set-top-box and TV remotes have separate ids on the same panel device.
            rCId = isMatchStb ? dev.getStbRcId() : dev.getTvRcId();
        }
        return rcPanelDev != null;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.wukg_fragment_rc_match);
    }

    @Override
    protected void initView() {
        rlMatchFail = (RelativeLayout) findViewById(R.id.rl_smart_socket_match_fail);
        rlCloudMatch = (RelativeLayout) findViewById(R.id.rl_cloud_match);
        rlCodeMatch = (RelativeLayout) findViewById(R.id.rl_all_code_match);
        pbMatch = (ProgressBar) findViewById(R.id.pb_match_progress);
        tvMatchPercent = (TextView) findViewById(R.id.tv_match_percent);
        tvMatchFailTry = (TextView) findViewById(R.id.match_fail_try_again);
        tvMatchStartRemind = (TextView) findViewById(R.id.tv_cloud_matching);
        tvMatchingWarn = (TextView) findViewById(R.id.tv_match_warn);
        tvMatchingTitle = (TextView) findViewById(R.id.tv_all_cloud_matching);

        imgvCurStep = (ImageView) findViewById(R.id.imgv_rc_cur_step);
        txtvCurStep = (TextView) findViewById(R.id.txtv_rc_cur_step);
        // Both step indicators get the same tint and circular outline, so swapping between the
        // icon form and the text form keeps the same look.
        imgvCurStep.setColorFilter(mMainColor);
        imgvCurStep.setBackgroundDrawable(UiUtils.View.buildShapeStrokeCircleDrawable(mMainColor, 0x50FFFFFF, 1));
        txtvCurStep.setBackgroundDrawable(UiUtils.View.buildShapeStrokeCircleDrawable(mMainColor, 0x50FFFFFF, 1));

        // Guards against a progress bar without a progress drawable before tinting it.
        if (pbMatch.getProgressDrawable() != null) {
            pbMatch.getProgressDrawable().setColorFilter(mMainColor, PorterDuff.Mode.SRC_ATOP);
        }
        // Runs before the event registrations below, so btnArray and the prompt exist before any
        // event can reach startNextMatch or buildStartRemind.
        initPageView();
        // Every id registered here has a case in onKitEventReceived; all registrations are removed
        // together in onDestroyView.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 803);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 804);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 806);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 808);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 807);
    }

    @Override
    protected void refreshPageUi(boolean restart) {
        super.refreshPageUi(restart);
        // Matching is started only on a restart refresh; other refreshes leave a running match
        // alone.
        if (restart) {
            mStbMatchHelper.startMatch(mHandle, rCId);
        }
    }

    /**
     * 初始化界面显示
     */
    private void initPageView() {
        // Keeps the screen on while the user follows the prompts; this fragment never clears the
        // flag.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (isMatchStb) {
            setTitle(getString(R.string.wukg_rc_match_stb));
            ((ImageView) findViewById(R.id.config_img)).setImageResource(R.drawable.wukg_img_rc_config_code_match_stb);
            btnArray = getStringArray(R.array.wukg_rc_stb_btns);
        } else {
            setTitle(getString(R.string.wukg_rc_match_tv));
            btnArray = getStringArray(R.array.wukg_rc_tv_btns);
        }

        // Resets the step indicator to the power icon before the mode-specific texts are filled
        // in.
        setMatchToDef();
        tvMatchingWarn.setText(mapTypeString(R.string.wukg_rc_match_warn));
        tvMatchingTitle.setText(mapTypeString(R.string.wukg_rc_match_remind_progress));
    }

    /**
     * 开始界面
     */
    private void setMatchToDef() {
        imgvCurStep.setVisibility(View.VISIBLE);
        txtvCurStep.setVisibility(View.GONE);
        imgvCurStep.setImageResource(R.drawable.wukg_stb_power);
        // Passing -1 is out of range on purpose, so the prompt names the on/off button rather than
        // an entry of btnArray.
        tvMatchStartRemind.setText(buildStartRemind(mapTypeString(R.string.wukg_rc_match_remind_press),(byte)-1));
    }

    /**
     * Replaces YY with the button name, then enlarges by 1.2 and colours red the first occurrence
     * of the device name and of the button name. Example: keynum 2 with five names uses
     * btnArray[2]; keynum -1 or 5 falls back to the on/off string.
     */
    private SpannableString buildStartRemind(String source, byte keynum) {
        int titleColor = getColor(R.color.comm_red);
        String devUnit = getString(R.string.wukg_device_name);
        String btnName;
        // keynum is a byte, so negative step ids are excluded here as well as ids past the array
        // end.
        if (keynum>=0 && keynum< btnArray.length) {
            btnName = btnArray[keynum];
        } else {
            btnName = getString(R.string.wukg_tv_onoff);
        }
        source = source.replace("YY", btnName);
        SpannableString span = new SpannableString(source);
        // Positions are searched after the replacement; if the button name also appears earlier in
        // the text, that earlier spot is the one highlighted.
        int devIndex = source.indexOf(devUnit), btnIndex = source.indexOf(btnName);

        if (devIndex >= 0) {
            span.setSpan(new RelativeSizeSpan(1.2f), devIndex, devIndex + devUnit.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new ForegroundColorSpan(titleColor), devIndex, devIndex + devUnit.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (btnIndex >= 0) {
            span.setSpan(new RelativeSizeSpan(1.2f), btnIndex, btnIndex + btnName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new ForegroundColorSpan(titleColor), btnIndex, btnIndex + btnName.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    /**
     * Fills XX with the panel device name in set-top-box mode and with the TV name otherwise.
     */
    private String mapTypeString(int typeName) {
        return isMatchStb ? getString(typeName).replace("XX", getString(R.string.wukg_panel_device_name))
                : getString(typeName).replace("XX", getString(R.string.wukg_panel_tv_name));
    }

    /**
     * 开始匹配
     */
    private void startMatch() {
        rlMatchFail.setVisibility(View.GONE);
        tvMatchFailTry.setVisibility(View.GONE);
        // A non-zero return from the helper is treated as failure at once, showing the failure
        // layout without waiting for event 807.
        if (mStbMatchHelper.startMatch(mHandle, rCId) != 0) {
            showAlertCenter(getStringSafely(R.string.wukg_match_fail));
            matchFail();
        }
    }

    /**
     * 获取下一次匹配
     */
    private void startNextMatch() {
        // The step id drives both the prompt text and the icon choice below.
        byte nextStepId = mStbMatchHelper.getNextStepId();
        byte index = 0;
        tvMatchStartRemind.setText(buildStartRemind(mapTypeString(R.string.wukg_rc_match_remind_press), nextStepId));

        // 显示下一个步骤
        int imgId = getKeyImg(nextStepId);
        // index stays 0 for out-of-range ids, so the text fallback then shows the first button
        // name; e.g. id 50 with ten names and no icon shows btnArray[0].
        if (nextStepId>=0 && nextStepId< btnArray.length){
            index = nextStepId;
        }
        // getKeyImg returns 0 when the step has no icon, so the button name is shown as text
        // instead.
        if (imgId == 0) {
            txtvCurStep.setText(btnArray[index]);
            txtvCurStep.setVisibility(View.VISIBLE);
            imgvCurStep.setVisibility(View.GONE);
        } else {
            imgvCurStep.setImageResource(imgId);
            imgvCurStep.setVisibility(View.VISIBLE);
            txtvCurStep.setVisibility(View.GONE);
        }

        // Each next step switches from the code-match layout to the cloud-match layout and hides
        // any earlier failure.
        rlCloudMatch.setVisibility(View.VISIBLE);
        rlCodeMatch.setVisibility(View.GONE);
        rlMatchFail.setVisibility(View.GONE);
        tvMatchFailTry.setVisibility(View.GONE);
    }

    /**
     * 由索引号，返回步骤按钮图片
     */
    private int getKeyImg(byte index) {
        // Step ids map to icons differently per mode: id 29 is previous page for a set-top box but
        // menu for a TV, and 33 is mute versus volume up. Ids without an icon return 0.
        if (isMatchStb) {
            if (index == 33) {
                return R.drawable.wukg_stb_mute;
            } else if (index == 46) {
                return R.drawable.wukg_stb_home;
            }
            keySwitch:
            switch (index) {
                case 15:
                    return R.drawable.wukg_stb_volume_plus;
                case 16:
                    return R.drawable.wukg_stb_volume_minus;
                case 17:
                    return R.drawable.wukg_stb_key_up;
                case 18:
                    return R.drawable.wukg_stb_key_down;
                case 19:
                    return R.drawable.wukg_stb_key_left;
                case 20:
                    return R.drawable.wukg_stb_key_right;
                default:
                    switch (index) {
                        case 22:
                            return R.drawable.wukg_stb_exit;
                        case 23:
                            return R.drawable.wukg_stb_menu;
                        default:
                            switch (index) {
                                case 29:
                                    return R.drawable.wukg_stb_previous_page;
                                case 30:
                                    return R.drawable.wukg_stb_next_page;
                                default:
                                    // Leaves the outermost switch labelled keySwitch and reaches
                                    // the final return 0.
                                    break keySwitch;
                            }
                    }
            }
        } else {
            if (index == 37) {
                return R.drawable.wukg_stb_mute;
            }

            switch (index) {
                case 25:
                    return R.drawable.wukg_stb_key_up;
                case 26:
                    return R.drawable.wukg_stb_key_down;
                case 27:
                    return R.drawable.wukg_stb_key_left;
                case 28:
                    return R.drawable.wukg_stb_key_right;
                case 29:
                    return R.drawable.wukg_stb_menu;
                default:
                    switch (index) {
                        case 33:
                            return R.drawable.wukg_stb_volume_plus;
                        case 34:
                            return R.drawable.wukg_stb_volume_minus;
                        default:
                            break;
                    }
                    break;
            }
        }
        return 0;
    }

    /**
     * 重置匹配
     */
    private void resetMatchView() {
        // Sets the scale to 0..MAX_PROGRESS before zeroing, so later progress values from event
        // 804 use the same scale.
        pbMatch.setMax(MAX_PROGRESS);
        pbMatch.setProgress(0);
        resetMatchProgress();
    }

    /**
     * 重置匹配进度
     */
    private void resetMatchProgress() {
        // Shows only the code-match layout, hiding both the cloud-match and failure views.
        rlCloudMatch.setVisibility(View.GONE);
        rlMatchFail.setVisibility(View.GONE);
        tvMatchFailTry.setVisibility(View.GONE);
        rlCodeMatch.setVisibility(View.VISIBLE);
    }

    /**
     * 匹配失败后的显示
     */
    private void matchFail() {
        rlMatchFail.setVisibility(View.VISIBLE);
        tvMatchFailTry.setVisibility(View.VISIBLE);
        rlCodeMatch.setVisibility(View.GONE);
        rlCloudMatch.setVisibility(View.GONE);

        // A new listener replaces the previous one on each failure; a retry restores the power
        // prompt and calls startMatch again, which may lead straight back here.
        tvMatchFailTry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 尝试再次匹配
                rlCloudMatch.setVisibility(View.VISIBLE);
                rlMatchFail.setVisibility(View.GONE);
                tvMatchFailTry.setVisibility(View.GONE);
                setMatchToDef();
                startMatch();
            }
        });
    }

    /**
     * 匹配成功，显示成功界面
     */
    private void matchSuccess() {
        // Success has no separate step; it goes straight to the dialog.
        showSuccessDialog();
    }

    private void showSuccessDialog() {
        rlCloudMatch.setVisibility(View.GONE);
        rlCodeMatch.setVisibility(View.GONE);
        rlMatchFail.setVisibility(View.GONE);
        tvMatchFailTry.setVisibility(View.GONE);

        // The dialog cannot be dismissed by touching outside, so its positive button is the only
        // way on to finishAllMatchPage.
        final MsgDialogFragment dialogFragment = DialogFactory.buildMsgDialog(getStringSafely(R.string.wukg_match_success), 0);
        dialogFragment.setTitle(R.string.wukg_match_success_title);
        dialogFragment.setTouchCancelEnable(false);
        dialogFragment.setPositiveMsg(R.string.wukg_match_success_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogFragment.dismiss();
                finishAllMatchPage();
            }
        });
        dialogFragment.show(this);
    }

    /**
     * 处理进度条
     *
     * @param currentNUm
     *            当前的进度值
     */
    private void handleProgressBar(int currentNUm) {
        // currentNUm is on the 0..MAX_PROGRESS scale; the percent uses integer division, e.g. 537
        // * 100 / 1000 gives 53%.
        pbMatch.setProgress(currentNUm);

        // 进度数字显示
        int percent = currentNUm * 100 / MAX_PROGRESS;
        tvMatchPercent.setText(percent + "%");
    }

    /**
     * 停止匹配
     */
    private void stopMatch() {
        // The helper is null when initDatas found no panel device, and onDestroyView still calls
        // this.
        if (mStbMatchHelper != null) {
            mStbMatchHelper.stopMatch();
        }
    }

    /**
     * 匹配成功后，跳转到面板页面
     */
    private void finishAllMatchPage() {
        // Set-top-box mode, or a device supporting IR learning, goes to the panel page unless a
        // StbPanelFragment is already open, in which case this page just closes. TV mode without
        // IR learning only closes.
        if (isMatchStb || dev.isSupportIrLearn()) {
            if (ActivityManager.getInstance().findBySingleFragment(StbPanelFragment.class.getName()) != null) {
                // 如果栈中存在面板页了，直接关闭
                finish();
                return;
            }
            // 如果不存在，跳转到面板页
            dev.gotoControlPage(this, true);
        }
        // Also reached after gotoControlPage, so this page always leaves the stack once matching
        // succeeds.
        finish();
    }

    @Override
    public boolean onBackPressed() {
        // Stops the helper before the base class handles the back press.
        stopMatch();
        return super.onBackPressed();
    }

    @Override
    public void onDestroyView() {
        // Stops matching and unregisters before the views go away, so no later event touches
        // released views.
        stopMatch();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
        super.onDestroyView();
    }

    @Override
    public void onKitEventReceived(int eventId, final int handle, final int err) {
        switch (eventId) {
        case 803: // 准备匹配
            resetMatchView();
            break;
        case 804: // 匹配进度
            handleProgressBar(mStbMatchHelper.getCurrentProgress());
            break;
        case 806:// 匹配成功
            matchSuccess();
            break;
        case 808:// 下一个按键步骤
            startNextMatch();
            break;
        case 807:// 匹配失败
            // The helper is stopped before its error number is read, then the message and failure
            // layout follow.
            stopMatch();
            int errorno = mStbMatchHelper.getErrorNo();
            showMatchErrorMsg(errorno);
            matchFail();
            break;
        default:
            break;
        }
    }

    /**
     * 显示匹配错误信息
     *
     * @param errorno
     *            错误码
     */
    public void showMatchErrorMsg(int errorno) {
        // Each known code shows its own message; any other code, including 0, shows the generic
        // match failure message.
        switch (errorno) {
        case 0x10:
            showAlertCenter(getStringSafely(R.string.wukg_match_dev_net_err));
            break;
        case 0x04:
            showAlertCenter(getStringSafely(R.string.wukg_match_no_result));
            break;

        case 1:
            showAlertCenter(getStringSafely(R.string.wukg_match_wait_ir_timeout));
            break;

        case 2:
            showAlertCenter(getStringSafely(R.string.wukg_match_process_matching));
            break;

        case 3:
            showAlertCenter(getStringSafely(R.string.wukg_match_wait_server_code_timeout));
            break;

        case 5:
            showAlertCenter(getStringSafely(R.string.wukg_match_dev_not_connect_server));
            break;

        default:
            showAlertCenter(getStringSafely(R.string.wukg_match_fail));
            break;
        }
    }

}
