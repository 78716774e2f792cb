/*
 * Retries smart-config of the saved network once for each supported charset. The SSID is encoded
 * with the charset at mCurIdx and passed, with the saved password, to a MultiConfigImpl started
 * through SmartConfigHelper. A list shows each charset as failed, in progress or waiting. Kit
 * event 301 ends in success. Events 302 and 305 move to the next charset after one second. Running
 * past the last charset, pressing back or losing Wi-Fi opens the failure page with code 4 and
 * closes this page. Being on another SSID closes the page at once.
 */
package com.galmevo.base.cmpg.config;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.WindowManager;

import com.galmevo.base.R;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.WifiDev;
import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.cmpg.data.ScanListItemData;
import com.galmevo.base.cmpg.data.ScanListTitleData;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.smartconfig.SmartConfigDataBundle;
import com.galmevo.wukit.smartconfig.SmartConfigDevicesInterface;
import com.galmevo.wukit.smartconfig.SmartConfigHelper;
import com.galmevo.wukit.smartconfig.login.DeviceLoginImpl;
import com.galmevo.wukit.smartconfig.way.MultiConfigImpl;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.NetUtil;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class CmpgConfigTryCharsetFragment extends BaseListFragment implements KitEventHandler {
    /** 默认的ssid配网名 */
    private static final String SF_DEF_CONFIG_NAME = "mult";
    /** 每个通道配网时长 */
    private static final int SF_EACH_CONFIG_TIME = 24;
    /** 通道等待时长 */
    private static final int SF_EACH_CONFIG_WAITING = 10;

    /**
     * Used as the denominator of the "n/total" progress text in the title row.
     */
    private static final int TOTAL_IDX = SmartConfigDataBundle.SF_SUPPORT_CHARSET.length;


    public static void showThisPage(@NonNull Context cxt) {
        SimpleActivity.startFragment(cxt, CmpgConfigTryCharsetFragment.class);
    }


    private SmartConfigDataBundle mDataBundler;
    private SmartConfigHelper mConfigHelper;
    private MultiConfigImpl mConfiger;
    private DeviceLoginImpl mLoginImpl;

    private Runnable mPostCheckWifiRunner;
    private Runnable mPostSwitchStatRunner;

    @Override
    protected void initField() {
        mDataBundler = SmartConfigDataBundle.getInstance();

        setErrorInfoEnable(false);

        // When Wi-Fi is off it is switched on here, and a check 10 s later ends the page if Wi-Fi
        // is still disabled.
        if (!SysUtils.Net.isWiFiEnable()) {
            SysUtils.Net.openWiFi();
            // 开启 wifi 后可能一直连接不上去 ,要处理这个情况
            postCheckWifiStat();
        }
    }


    private int mCurIdx = 0;
    private String[] mListCharSet = SmartConfigDataBundle.SF_SUPPORT_CHARSET;

    @Override
    protected void initView() {
        super.initView();


        // If the current SSID differs from the saved one, this returns before the config helper is
        // built and before events are registered, so mConfigHelper stays null on this path.
        if (!mDataBundler.getSsid().equals(SysUtils.Net.getWiFiSSID())) {
            // 如果不是指定 ssid
            handleOtherWifi();
            return;
        }


        if (getActivity() != null && getActivity().getWindow() != null) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        setTitle(R.string.bsvw_config_anyway);

        initListView();

        initConfigHelper();

        switchToStep(mCurIdx);

        // These registrations come after initConfigHelper because the handler for event 301 reads
        // mConfigHelper.
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 301);
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 305);
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 302);
    }

    private void initConfigHelper() {
        mConfigHelper = new SmartConfigHelper();

        mConfiger = new MultiConfigImpl(SF_DEF_CONFIG_NAME);
        mLoginImpl = new DeviceLoginImpl();

        mConfiger.setConfigTime(SF_EACH_CONFIG_TIME, SF_EACH_CONFIG_WAITING);

        mConfigHelper.setConfigLoginImpl(mLoginImpl);
    }

    private void setConfigerSsidAndStart() {
        try {
            // The same SSID string gives different bytes for each charset, so each step sends the
            // network name in another encoding while the password stays the same.
            byte[] ssid = mDataBundler.getSsid().getBytes(mListCharSet[mCurIdx]);
            mConfiger.setWifiSsidAndPwd(ssid, mDataBundler.getPassword());

            // Any running config is stopped before the new one starts, so only one attempt runs at
            // a time.
            mConfigHelper.stopConfig();
            mConfigHelper.startConfig(mConfiger);
        } catch (UnsupportedEncodingException e) {
            // 如果字符集不支持 直接配置下一个
            Log.SmartConfig.d("can not encode ssid=" + mDataBundler.getSsid() + ", charset="
                    + mListCharSet[mCurIdx]);
            // An unsupported charset is skipped. onNextStep only schedules the next switch, so
            // this does not recurse right away.
            onNextStep();
        }
    }

    private void postCheckWifiStat() {
        mPostCheckWifiRunner = new Runnable() {
            @Override
            public void run() {
                // The check may fire after the page has started closing, and then it does nothing.
                if (isFinishing()) {
                    return;
                }
                if (!SysUtils.Net.isWiFiEnable()) {
                    handleErrWifi();
                }
            }
        };
        postDelay(mPostCheckWifiRunner, 10000);
    }

    /**
     * A single Runnable is reused, and any pending post is removed first. Several 302/305 events
     * within one second therefore cause one switch. mCurIdx is still raised each time, so two
     * quick events move from step 0 straight to step 2.
     */
    private void posSwitchStat() {
        if (mPostSwitchStatRunner != null) {
            removePost(mPostSwitchStatRunner);
        } else {
            mPostSwitchStatRunner = new Runnable() {
                @Override
                public void run() {
                    switchToStep(mCurIdx);
                }
            };
        }
        postDelay(mPostSwitchStatRunner, 1000);
    }

    private List<BaseHolderData> mListData;

    private void initListView() {
        new SimpleItemDecoration(getContext())
                .setLineColor(ThemeManager.getColor(R.color.comm_grayer));


        // Row 0 is the title and row i+1 is charset i; switchToStep relies on this layout when it
        // casts rows.
        mListData = new ArrayList<>();
        mListData.add(initListTitle(mCurIdx, new ScanListTitleData()));
        for (int i = 0; i < mListCharSet.length; i++) {
            mListData.add(initListItem(i, new ScanListItemData()));
        }

        updateListDatas(mListData);
    }

    private ScanListTitleData initListTitle(int idx, ScanListTitleData data) {
        // For example, with mCurIdx 2 and five charsets, "3/5" is put into the format string.
        data.mTitle = String.format(getStringSafely(R.string.bsvw_config_trying_anyway),
                (idx+1) + "/" + TOTAL_IDX);
        data.mColor = ThemeManager.getColor(R.color.comm_read_gray);
        return data;
    }

    private ScanListItemData initListItem(int idx, ScanListItemData data) {
        // -1: 配置失败, 0: 正在配置, 1: 等待配置
        int status;
        // Status depends only on the position relative to mCurIdx: earlier rows are -1 (failed),
        // the current row is 0 (in progress) and later rows are 1 (waiting).
        if (idx < mCurIdx) {
            status = -1;
        } else if (idx > mCurIdx) {
            status = 1;
        } else {
            status = 0;
        }

        data.mTitle = mListCharSet[idx];
        data.mStatus = status;
        data.mDesc = getStatusString(status);
        return data;
    }

    private String getStatusString(int status) {
        String res;
        if (status == -1) { // 配置失败
            res = getStringSafely(R.string.bsvw_config_advance_failed);
        } else if (status == 0) { // 正在配置
            res = getStringSafely(R.string.bsvw_config_advance_ing);
        } else {
            res = getStringSafely(R.string.bsvw_config_advance_wait);
        }
        return res;
    }

    private void onNextStep() {
        // The index is raised right away, but the page only redraws and restarts when the delayed
        // runner calls switchToStep with the new mCurIdx.
        ++mCurIdx;
        posSwitchStat();
    }

    private void onSuccess(int retry) {
        gotoNextPage(retry);
        finish();
    }

    private void switchToStep(int curIdx) {
        // While a device login is running, the switch is dropped and not retried, and mCurIdx
        // keeps its raised value.
        if (mLoginImpl.isLogging()) {
            return;
        }
        // When every charset has been tried, the failure page opens with code 4.
        if (curIdx >= mListCharSet.length) {
            CmpgSmartConfigFailedFragment.showThisPage(getContext(), 4);
            finish();
            return;
        }
        mCurIdx = curIdx;
        // The row objects are updated in place and then pushed again, so the list is not rebuilt.
        initListTitle(mCurIdx, (ScanListTitleData) mListData.get(0));
        for (int i = 0; i < mListCharSet.length; i++) {
            initListItem(i, (ScanListItemData) mListData.get(i + 1));
        }
        updateListDatas(mListData);
        setConfigerSsidAndStart();
    }

    @Override
    public boolean onBackPressed() {
        CmpgSmartConfigFailedFragment.showThisPage(getContext(), 4);
        return super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
        // The helper is null when the page closed early on a different SSID.
        if (mConfigHelper != null) {
            mConfigHelper.stopConfig();
        }
    }

    @Override
    public void refreshNetWorkStat() {
        // Any network state other than Wi-Fi, including none, counts as a connection error.
        if (SysUtils.Net.getNetState() != NetUtil.NetState.WIFI) {
            handleErrWifi();
        }
    }

    private void handleErrWifi() {
        showAlert(getStringSafely(R.string.bsvw_config_wifi_connect_err));
        CmpgSmartConfigFailedFragment.showThisPage(getContext(), 4);
        finish();
    }
    private void handleOtherWifi() {
        showAlert(getStringSafely(R.string.bsvw_config_wifi_connect_other_one));
        finish();
    }

    /**
     * Shows success, lets a WifiDev open its own next page, then closes the setup guide activity.
     */
    private void gotoNextPage(int id) {
        showAlert(getStringSafely(R.string.bsvw_smart_config_success));

        BaseDev dev = getBaseDev(id);

        if (dev instanceof WifiDev) {
            ((WifiDev)dev).gotoSmartConfigNextPage(getContext());
        }

        // 配置声明(配置引导页)
        ActivityManager.getInstance().finishSingleFragmentActivity(CmpgSmartConfigFragment.class);
    }

    @Override
    public void onKitEventReceived(int eventId, int handle, int errId) {
        // 301 means the device was configured. 302 and 305 both mean the current charset failed.
        switch (eventId) {
            case 301:
                // 301 carries no handle: use the device the search found, as the setup page does
                SmartConfigDevicesInterface found = mConfigHelper.getConfigDevice();
                // The handle of the device found by the helper is used when there is one.
                // Otherwise the event's own handle is passed on.
                onSuccess(found != null && found.getDevInterface() != null ? found.getDevInterface().getHandle() : handle);
                break;

            case 302:
            case 305:
                onNextStep();
                break;

            default:
                break;
        }
    }

    @Override
    protected boolean initDatas() {
        return true;
    }
}
