/*
 * Sets up one key of the gateway's virtual remote through a LightControlView: a warm/cold dial, a
 * brightness bar, and power, night and colour-mode controls. Each control sends its value straight
 * to the gateway through McbLightSlave native calls keyed by mHandle and mKey. initDatas takes the
 * ClibGwVirtualRmt from the gateway info, and the panel stays disabled until refreshPageUi finds
 * the remote valid and matched for this key; only then are the controls built, once. The title
 * button starts code matching and shows a countdown dialog. Kit events received while resumed
 * refresh the data and UI, and leaving while the dialog is visible stops matching in onDestroy.
 */
package com.galmevo.mcblight.ui.opt;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.ControlBarHelper;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbgw.data.ClibGwVirtualRmt;
import com.galmevo.mcbgw.data.McbGwInfo;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.mcblight.R;
import com.galmevo.mcblight.dev.McbLightSlave;
import com.galmevo.view.custom.light.LightControlTabUiAction;
import com.galmevo.view.custom.light.LightControlTabViewAttache;
import com.galmevo.view.custom.light.LightControlView;
import com.galmevo.view.custom.light.LightPanelView;
import com.galmevo.view.custom.light.LightVerticalSeekBar;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WaitDialogFragment;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;

/**
 * desc   : 虚拟遥控器配置选项
 */
public class McbOptRmtCtrlFragment extends BaseFragment implements LightPanelView.ValueChangeListener
        , LightControlView.CtrlTabViewClickListener, LightVerticalSeekBar.OnProgressChangeListener
        , KitEventHandler {

    public static void showThisPage(@NonNull Context context, int handle, byte vRmtKey) {
        Bundle args = new Bundle();
        args.putInt("bf.k.handle", handle);
        args.putByte("key", vRmtKey);
        SimpleActivity.startFragment(context, McbOptRmtCtrlFragment.class, args);
    }

    private static final int ACTION_POWER = 1;
    private static final int ACTION_LIGHT = 2;
    private static final int ACTION_NIGHT = 3;

    /**
     * Serves as the count passed to the match call, the countdown length in seconds and the
     * dialog's maximum progress. With 5 the dialog shows 5s, 4s, … 0s and closes on the next tick,
     * about six seconds in all.
     */
    private static final byte SF_TOTAL_COUNT = 5;

    private ClibGwVirtualRmt mVirRmt;

    private LightControlView mLightView;

    private byte mKey;

    /**
     * These are local starting values, not read from the device: power on, cold and light at 50.
     * Every command sends the latest of them.
     */
    private boolean mDefPower = true;
    private byte mDefCold = 50;
    private byte mDefLight = 50;
    private boolean mViewInited = false;

    private String[] mExtraItems;

    private WaitDialogFragment loadWindow;

    private int count = SF_TOTAL_COUNT;

    @Override
    protected void initField() {
        mKey = mExtra.getByte("key");
        setImmerseTitle(true);
    }

    @Override
    protected boolean initDatas() {
        McbGwDev gwDev = (McbGwDev) getBaseDev();
        if (gwDev == null) {
            return false;
        }
        // Any missing level leaves mVirRmt null, so initDatas returns false.
        McbGwInfo info = gwDev.getMcbGwInfo();
        if (info != null) {
            if (info.mGwInfo != null) {
                if (info.mGwInfo.mVirtualRmt != null) {
                    mVirRmt = info.mGwInfo.mVirtualRmt;
                }
            }
        }
        return mVirRmt != null;
    }

    @Override
    protected void setContent() {
        mLightView = new LightControlView(getContext());
        setContentView(mLightView);
    }

    private void initTitleBtn() {
        getBarHelper().addRightTextButton(R.string.mlgt_rmt_virtual_dev_code, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The mapped result is only logged; the countdown dialog opens whatever the result
                // is.
                int result = KitRs.clibRsMap(McbLightSlave.jniMcbVirtualRmtMatch(mHandle, true, mKey, SF_TOTAL_COUNT));
                Log.Fragment.d("start match ret=%d", result);
                // 显示弹窗
                showCodeLoading();
            }
        });
    }

    /**
     * 初始化标题
     */
    private void initTitle() {
        String title = getString(R.string.mlgt_rmt_key);
        // Key index 0 to 3 appends the matching letter, e.g. mKey 2 gives a "C" suffix; any other
        // value keeps the bare title.
        String[] keys = {"A", "B", "C", "D"};
        if (mKey >= 0 && mKey < keys.length) {
            title += keys[mKey];
        }
        setTitle(title);
        getBarHelper().setBarBackground(0);
    }

    @Override
    protected void initView() {
        initTitleBtn();
        initTitle();
        // The top padding leaves room for the immersive title bar, and the bottom padding covers
        // the tab layout when no title is shown.
        mLightView.setPadding(0, ControlBarHelper.getTitleSpace(), 0,
                mShowTitle ? 0 : ThemeManager.getDimens(R.dimen.fmwk_tab_layout_height));

        mLightView.addValueChangeListener(LightPanelView.IDX_WARM, this);
        // Until the key is matched, the centre tab is hidden and the whole view is disabled.
        mLightView.getTabItemView(LightControlView.CtrlTab.CENTER).setVisibility(View.INVISIBLE);
        mLightView.setCurrentIdx(LightPanelView.IDX_WARM);
        mLightView.setProgressVisible(false);
        mLightView.setEnabled(false);
        // These labels are also how initPanelView tells which mode item was clicked, because it
        // compares the clicked title with these strings.
        mExtraItems = new String[]{getStringSafely(R.string.cmlt_light_warm)
                , getStringSafely(R.string.cmlt_light_nature)
                , getStringSafely(R.string.cmlt_light_white)};
    }

    private void initPanelView() {
        mLightView.initExtraView(mExtraItems, new LightControlView.ExtraViewClickListener() {
            @Override
            public void onClickItem(int position, String title) {
                CommSoundHelper.getInstance().playSound(7);
                // The mode byte sent depends on which label text matches the clicked title; a
                // title that matches none sends nothing.
                if (getStringSafely(R.string.cmlt_light_warm).equals(title)) {
                    McbLightSlave.jniMcbVirtualRmtWcMode(mHandle, mKey, (byte) 3);
                } else if (getStringSafely(R.string.cmlt_light_nature).equals(title)) {
                    McbLightSlave.jniMcbVirtualRmtWcMode(mHandle, mKey, (byte) 1);
                } else if (getStringSafely(R.string.cmlt_light_white).equals(title)) {
                    McbLightSlave.jniMcbVirtualRmtWcMode(mHandle, mKey, (byte) 2);
                }
            }
        });

        // 开关
        mLightView.addCtrlTabItem(LightControlView.CtrlTab.CENTER, new LightControlTabViewAttache(R.drawable.bsvw_ic_light_power, ACTION_POWER, LightControlTabUiAction.ACTION_ALPHA_CLICK));
        mLightView.addCtrlTabItem(LightControlView.CtrlTab.LEFT, new LightControlTabViewAttache(R.drawable.bsvw_ic_light_value, ACTION_LIGHT, LightControlTabUiAction.ACTION_ALPHA_NO_CLICK));
        mLightView.addCtrlTabItem(LightControlView.CtrlTab.RIGHT, new LightControlTabViewAttache(R.drawable.bsvw_ic_light_night, ACTION_NIGHT, LightControlTabUiAction.ACTION_ALL_HIGH_LIGHT));

        mLightView.setCtrlTabViewClickListener(this);
        mLightView.setOnProgressChangeListener(this);
        // Seeds the view with the stored defaults before enabling it, so the dial and bar start at
        // what the commands will send.
        mLightView.setProgressValue(mDefLight);
        mLightView.setProgressVisible(true);
        mLightView.setCurrentValue(mDefCold);
        mLightView.setEnabled(true);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // mViewInited ensures initPanelView runs at most once for each fragment instance, however
        // often refreshes happen.
        if (!mViewInited && mVirRmt.isValid()
                && mVirRmt.hasMatchCode(mKey)) {
            mViewInited = true;
            initPanelView();
        }
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Events for this handle are received only between resume and pause.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 4);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onDestroy() {
        // Matching is stopped (false passed to the match call) only while the countdown dialog is
        // still visible.
        if (loadWindow != null && loadWindow.isVisible()) {
            loadWindow.dismiss();
            int result = McbLightSlave.jniMcbVirtualRmtMatch(mHandle, false, mKey, SF_TOTAL_COUNT);
            Log.Fragment.d("stop match ret = " + result);
        }
        super.onDestroy();
    }

    @Override
    public void onClickCtrlTab(LightControlTabViewAttache viewAttache) {
        CommSoundHelper.getInstance().playSound(7);
        if (viewAttache.isAction(ACTION_POWER)) {
            // Power is toggled locally, with no device read-back. When off, the brightness bar is
            // hidden and the view disabled, and the new state is sent.
            mDefPower = !mDefPower;
            mLightView.setProgressVisible(mDefPower);
            mLightView.setEnabled(mDefPower);
            McbLightSlave.jniMcbVirtualRmtOnoff(mHandle, mKey, mDefPower);
        } else if (viewAttache.isAction(ACTION_LIGHT)) {
            mLightView.setProgressOppos();
        } else if (viewAttache.isAction(ACTION_NIGHT)) {
            McbLightSlave.jniMcbVirtualRmtNight(mHandle, mKey);
        }
    }

    @Override
    public void onValueChange(int idx, int value, boolean fromUser) {
        if (fromUser) {
            // 发送冷暖调节指令
            mDefCold = (byte) value;
            // The dial and the bar both send cold and light together, so each command carries the
            // latest value of the other.
            McbLightSlave.jniMcbVirtualRmtColdLight(mHandle, mKey, mDefCold, mDefLight);
        }
    }

    @Override
    public void progressChangeListener(int progress, boolean fromUser) {
        // The sound plays on every progress change, including ones not made by the user.
        CommSoundHelper.getInstance().playSound(8);
        if (fromUser) {
            // 发送亮度调节指令
            mDefLight = (byte) progress;
            McbLightSlave.jniMcbVirtualRmtColdLight(mHandle, mKey, mDefCold, mDefLight);
        }
    }

    /**
     * 显示遥控器对码倒计时弹窗
     */
    private void showCodeLoading() {
        // A second click while the dialog is visible does not restart the countdown. hideLoad
        // clears any leftover dialog, because showLoading returns early while loadWindow is set.
        if (loadWindow != null && loadWindow.isVisible()) {
            return;
        }
        hideLoad();
        count = SF_TOTAL_COUNT;
        showLoading(getString(R.string.mlgt_rmt_virtual_dev_coding), count);
        // The runnable stops once loadWindow no longer refers to this dialog, so timers left from
        // an earlier dialog end without touching a newer one.
        final WaitDialogFragment dialog = loadWindow;
        postDelay(new Runnable() {
            @Override
            public void run() {
                if (dialog != loadWindow) {
                    return;
                }
                count -= 1;
                if (count < 0) {
                    hideLoad();
                } else {
                    // 显示弹窗
                    updateLoading(count);
                    postDelay(this, 1000);
                }
            }
        }, 1000);
    }

    /**
     * 显示加载弹窗
     *
     * @param message 显示标题
     * @param second  倒计时 秒数
     */
    private void showLoading(String message, int second) {
        if (loadWindow != null) {
            return;
        }
        loadWindow = DialogFactory.buildWaitDialog(message);
        loadWindow.setCancelable(true);
        loadWindow.setShowProgress(true);
        loadWindow.setMaxProgress(SF_TOTAL_COUNT);
        loadWindow.setCenterRid(0);
        loadWindow.setRoundRid(0);
        loadWindow.setCurProgress(second);
        loadWindow.setCenterMsg(second + "s");
        loadWindow.setContentTips(message);
        loadWindow.show(this);
    }

    private void updateLoading(int second) {
        // Only called from the countdown after it has checked that loadWindow is still the dialog
        // it started with.
        loadWindow.setCurProgress(second);
        loadWindow.setCenterMsg(second + "s");
        loadWindow.refreshDialog();
    }

    private void hideLoad() {
        if (loadWindow != null) {
            loadWindow.dismiss();
            loadWindow = null;
        }
    }

    @Override
    public void onKitEventReceived(int event, int handle, int err) {
        // Every event triggers a refresh, whatever its event code or error; this re-checks the
        // match in refreshPageUi.
        onRefreshDataAndUiEvent();
    }
}
