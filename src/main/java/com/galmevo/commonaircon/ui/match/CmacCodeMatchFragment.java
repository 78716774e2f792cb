/*
 * Runs the air-conditioner code-matching screen for one device handle. On resume it registers for
 * code-match events and starts matching through the native module. On pause it unregisters, drops
 * pending UI steps and sends a stop unless matching already succeeded. Incoming kit events move
 * the status area through the connecting, press-remote, IR-code-received, cloud-match, download
 * and notify stages. Most stage changes are posted to a Handler and timed from preMatchTime and
 * count, so they follow the last recorded stage start by about DELAY_MATCH_TIME. Success is handed
 * to the device's code-match interface, and failure opens the failure page.
 */
package com.galmevo.commonaircon.ui.match;

import android.content.Context;
import android.os.Handler;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.commonaircon.CommAirconModule;
import com.galmevo.commonaircon.R;
import com.galmevo.commonaircon.event.CmacEventHelper;
import com.galmevo.commonaircon.ui.match.impl.CmacCodeMatchImpl;
import com.galmevo.commonaircon.ui.match.impl.CmacCodeMatchInterface;
import com.galmevo.commonaircon.ui.view.CloudMatchPanel;
import com.galmevo.commonaircon.ui.view.CustomRotateLoadingView;
import com.galmevo.view.custom.CustomGifMovieView;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

public class CmacCodeMatchFragment extends BaseFragment implements KitEventHandler {
    /**
     * Set only when the device is a CmacCodeMatchImpl; it supplies the start gif and the success
     * handling.
     */
    private CmacCodeMatchInterface mCodeMatch;
    private BaseDev mDev;
    /**匹配状态的文字*/
    private TextView mTvMatchStatus;
    /**匹配过程提示文字*/
    protected TextView mTxtMatchTitileTips = null;

    /**匹配过程的状态gif容器*/
    private LinearLayout mLLStatus = null;

    /**
     * Minimum gap in ms between staged UI changes, and also the extra wait added for each step
     * already queued.
     */
    private static final int DELAY_MATCH_TIME = 2000;
    /**
     * Time of the last recorded stage start, read by onKitEventReceived to work out how long a
     * staged change must still wait.
     */
    private long preMatchTime = 0;
    /// 是否匹配已经成功，为true时离开页面不再发送停止匹配命令
    private boolean isMatchSucc = true;
    /**
     * Holds the deferred stage changes; onCompatPause clears it so none of them run on a paused
     * page.
     */
    private Handler mDelayHandler = new Handler();
    /**
     * Number of posted stage runnables that have not run yet; each runnable decrements it when it
     * runs.
     */
    private int count = 0;

    /**
     * Opens this fragment inside a SimpleActivity, passing the device handle it will match for.
     */
    public static void showThisPage(Context context, int devHandle) {
        Class<CmacCodeMatchFragment> clsName = CmacCodeMatchFragment.class;
        SimpleActivity.startFragment(context, clsName, devHandle);
    }

    @Override
    protected boolean initDatas() {
        BaseDev baseDev = getBaseDev();
        if (baseDev instanceof CmacCodeMatchImpl) mCodeMatch = ((CmacCodeMatchImpl) baseDev).getCodeMatchInterface();
        mDev = baseDev;
        // False when the device is not a CmacCodeMatchImpl or returns a null interface.
        return mCodeMatch != null;
    }

    @Override
    protected void initField() {
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.cmac_fragment_match_encode);
    }

    @Override
    protected void initView() {
        setTitle(R.string.cmac_match_encode_type);
        mTxtMatchTitileTips = (TextView) findViewById(R.id.fdp_match_encode);
        mLLStatus = (LinearLayout) findViewById(R.id.fdp_ll_state);
        mTvMatchStatus = (TextView) findViewById(R.id.fdp_match_status);
    }

    @Override
    public void onCompatResume(){
        super.onCompatResume();
        // Registers before startMatch so events raised after the start command reach this page.
        CmacEventHelper.registerCodeMatchEvent(this, getHandle());
        startMatch();
    }

    private void startMatch() {
        // 显示连接中的加载动画
        CustomRotateLoadingView rotateView = new CustomRotateLoadingView(getContext());
        mLLStatus.removeAllViews();
        mLLStatus.addView(rotateView);
        // 显示提示文字
        String tips = getStringSafely(R.string.cmac_conect_device);
        mTxtMatchTitileTips.setText(tips);

        // The mapped return code is only logged; progress is driven entirely by the events that
        // follow.
        int retCode = KitRs.clibRsMap(CommAirconModule.jniCmacMatchStart(getHandle()));
        isMatchSucc = false;
        // Resetting count and preMatchTime means the first staged event waits out whatever remains
        // of DELAY_MATCH_TIME measured from this moment.
        count = 0;
        preMatchTime = System.currentTimeMillis();
        mTvMatchStatus.setText("");
        Log.Activity.d("开始启动匹配：" + retCode);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        CmacEventHelper.unRegisterCodeMatchEvent(this);
        // Pending runnables are removed before stopMatch, so a queued success step cannot set
        // isMatchSucc and the stop command is still sent.
        mDelayHandler.removeCallbacksAndMessages(null);
        stopMatch();
    }

    private void stopMatch() {
        // 所有离开这个页面的动作只要匹配未完成停止匹配
        if(!isMatchSucc){
            CommAirconModule.jniCmacMatchStop(getHandle());
            Log.Activity.d("发送停止匹配命令.....");
        }
        // 标志为true，不再重复发送停止匹配命令
        isMatchSucc = true;
    }

    @Override
    public void onKitEventReceived(int event, int type, int serial) {
        UiUtils.Dev.logKitEvent(this, event, type, serial);
        long delayTime = System.currentTimeMillis() - preMatchTime;
        // Example: an event 500 ms after preMatchTime waits 1500 ms, while one 3000 ms after waits
        // just 1 ms.
        delayTime = delayTime > DELAY_MATCH_TIME ? 1 : DELAY_MATCH_TIME - delayTime;
        switch (event) {
        case 1801://通讯失败
            showAlert(getStringSafely(R.string.bsvw_comm_fail));
            break;
        case 1802://提示按下遥控器
            // This step ignores count, so it is not spaced behind other queued steps.
            mDelayHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mTvMatchStatus.setText("");
                    gotoPressRemoteCtrl();
                    Log.Activity.d("开始进入遥控器操作.....");
                }
            }, delayTime);
            break;
        case 1803://收到遥控器编码
            gotoRecvIRCode();
            Log.Activity.d("收到遥控器按下编码.....");
            break;
        case 1804://进入云匹配
            // Count is raised before the delay is computed. If 1804 arrives 500 ms after the last
            // start, it waits 1500 ms. If 1805 arrives at 600 ms while that step is still pending,
            // it waits 1400 + 2000 = 3400 ms, so the stages appear in order.
            count += 1;
            mDelayHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    gotoCloudMatch();
                    // Decrementing frees the slot, so later events are no longer pushed back by
                    // this step.
                    count--;
                    Log.Activity.d("开始进入云匹配操作.....");
                }
            }, delayTime + (count - 1) * DELAY_MATCH_TIME);
            break;
        case 1805://开始下载编码
            count += 1;
            mDelayHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    startDownloadCode();
                    count--;
                    Log.Activity.d("开始从服务器下载编码.....");
                }
            }, delayTime + (count - 1) * DELAY_MATCH_TIME);
            break;
        case 1806://通知设备
            count += 1;
            mDelayHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    startNotifyDev();
                    count--;
                    Log.Activity.d("开始通知设备学习编码成功.....");
                }
            }, delayTime + (count - 1) * DELAY_MATCH_TIME);
            break;
        case 1807:
        case 1808://匹配状态变化或停止匹配
            Log.Activity.d("匹配操作状态变化或停止匹配成功：" + event);
            break;
        case 1809://匹配成功
            count += 1;
            mDelayHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    Log.Activity.d("云匹配成功.....");
                    // The flag is set before doSuccessEvent, so leaving the page afterwards does
                    // not send a stop command.
                    isMatchSucc = true;
                    count--;
                    doSuccessEvent();
                }
            }, delayTime + (count - 1) * DELAY_MATCH_TIME);
            break;
        case 1810://匹配失败
            // Events 1803 and 1810 act at once without a delay; 1801 only shows an alert and
            // leaves the match running.
            gotoMatchFail();
            break;
        default:
            break;
        }
    }

    private void doSuccessEvent() {
        mCodeMatch.doSuccessEvent(this);
    }

    private void gotoMatchFail() {
        // Stopping here also sets isMatchSucc, so the pause caused by finish does not send the
        // stop a second time.
        stopMatch();
        CmacCodeMatchFailFragment.showThisPage(getContext(), getHandle());
        finish();
    }

    private String getPressRemoteCtrlMsg() {
        // Builds the press-remote prompt by putting the device's name string into the format
        // resource.
        String devName = getStringSafely(mDev.getNameRid());
        return String.format(getStringSafely(R.string.cmac_cloud_match_point), devName);
    }

    /**
     * 返回匹配gif图
     */
    protected int getMatchStartGif() {
        return mCodeMatch.getMatchStartGif();
    }

    private void gotoRecvIRCode() {
        // Guards against events that arrive after the page has started finishing.
        if (isFinishing()) {
            return;
        }
        mTxtMatchTitileTips.setText(getStringSafely(R.string.cmac_cloud_match_recv_ir));
        mLLStatus.removeAllViews();
        mTvMatchStatus.setText(""); // 此处不显示
        UploadCodeFragment uploadCodeFg = new UploadCodeFragment();
        // Replaces whatever child fragment sits in the status container with the upload animation,
        // after the views added directly were cleared.
        getChildFragmentManager().beginTransaction().replace(
                R.id.fdp_ll_state, uploadCodeFg).commit();
        // Restarts the timing base, so the next staged step is measured from this stage.
        preMatchTime = System.currentTimeMillis();
    }

    private void gotoPressRemoteCtrl() {
        CustomGifMovieView gifImageView = new CustomGifMovieView(getContext());
        mLLStatus.removeAllViews();
        // The gif comes from the code-match interface, so each device type can show its own.
        gifImageView.setMovieResource(getMatchStartGif());
        gifImageView.startAnimation(new AlphaAnimation(0.5f, 1f));
        mLLStatus.addView(gifImageView);
        mTxtMatchTitileTips.setText(getPressRemoteCtrlMsg());
    }

    private void gotoCloudMatch() {
        mTxtMatchTitileTips.setText("");
        mTvMatchStatus.setText(R.string.cmac_match_clouding);
        CloudMatchPanel cloudMatchPanel = new CloudMatchPanel(getContext());
        // Converts 20 dp to pixels; the value is used as both the margin and the padding on every
        // side of the cloud panel.
        int padding = SysUtils.Dimen.dp2px(20.0f);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.leftMargin = padding;
        params.rightMargin = padding;
        params.topMargin = padding;
        params.bottomMargin = padding;
        cloudMatchPanel.setPadding(padding, padding, padding, padding);
        mLLStatus.removeAllViews();
        mLLStatus.addView(cloudMatchPanel, params);
        preMatchTime = System.currentTimeMillis();
    }

    private void startDownloadCode() {
        if (isFinishing()) {
            return;
        }
        mLLStatus.removeAllViews();
        // From here on, each stage sets the status text and swaps in its own child fragment, which
        // animates while resumed.
        mTvMatchStatus.setText(R.string.cmac_download_code_lib);
        DownloadCodeFragment downloadFg = new DownloadCodeFragment();
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fdp_ll_state, downloadFg).commit();
        preMatchTime = System.currentTimeMillis();
    }

    private void startNotifyDev() {
        if (isFinishing()) {
            return;
        }
        mLLStatus.removeAllViews();
        mTvMatchStatus.setText(R.string.cmac_notify_dev);
        NotifyDevFragment notifyFg = new NotifyDevFragment();
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fdp_ll_state, notifyFg).commit();
        // As in the other stages, resetting the time base keeps the success step at least
        // DELAY_MATCH_TIME behind this one.
        preMatchTime = System.currentTimeMillis();
    }
}
