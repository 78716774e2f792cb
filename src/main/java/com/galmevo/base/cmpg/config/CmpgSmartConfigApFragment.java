/*
 * Drives AP-mode network configuration: opens a phone hotspot, waits for probe results from
 * front-end devices, logs in to one device, sends it the Wi-Fi SSID info, then restores Wi-Fi and
 * waits for that device to come online. Each stage swaps the kit events it listens to (probe 201,
 * login 311–313, SSID set 1409/1410), and posted runners drive the timing: a one-time AP check
 * after 10 s and a scanning loop. mIsConfigOk decides whether a 201 event rebuilds the device list
 * or checks whether the configured device (mTaskSn) is online. mUpdateSn remembers a device sent
 * to the update page, so that a later probe result can log straight into it. Failures show the
 * failed page with a reason code and finish this page.
 */
package com.galmevo.base.cmpg.config;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.galmevo.base.R;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.ProbeDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.WifiDev;
import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.cmpg.data.ScanListItemData;
import com.galmevo.base.cmpg.data.ScanListTitleData;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.ClibSmartConfigSsidInfo;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.data.ProbeDevInfo;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.smartconfig.SmartConfigDataBundle;
import com.galmevo.wukit.smartconfig.SmartConfigWifiDeviceImpl;
import com.galmevo.wukit.smartconfig.login.DeviceLoginImpl;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.NetUtil;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>AP试探配网页面</p>
 *
 */
public class CmpgSmartConfigApFragment extends CmpgApBaseFragment implements KitEventHandler, IItemClickListener<BaseHolderData> {

    /**
     * 延时判断是否在AP模式的间隔
     */
    private static final int SF_DELAY_CHECK_AP = 10 * 1000;
    /**
     * 延时探测前端设备的间隔
     */
    private static final int SF_DELAY_CHECK_PROBE = 6 * 1000;
    /**
     * 回调Activity的requestCode
     */
    public static final int SF_REQUEST_CODE = 100;
    /**
     * 总共要扫描的次数(每6s检查一次，最多检查50次)
     */
    private static final int SF_SCANNING_COUNTER_MAX = 50;

    /**
     * 点点点走动的动画值，根据字符个数
     */
    private String[] pointString = {"", ".", "..", "...", "...."};
    /**
     * Created in initField and stopped both on back press and in onDestroy.
     */
    private DeviceLoginImpl mLoginModule;
    private ValueAnimator mOmitAnim;

    /**
     * Kept so that stopCheckApStat can remove a pending AP check.
     */
    private Runnable mPostCheckApRunner;
    /**
     * Created once and then reused, so cancelScanningRunner can always remove the instance that is
     * posted.
     */
    private Runnable mScanningOverTimeRunner;
    /**
     * Counts scanning ticks since the last cancelScanningRunner. The loop first fires at 12 s and
     * then every 6 s, so tick 50, which shows the failed page, comes at 12 + 49 × 6 = 306 s.
     */
    private int mProbeCounter;
    /**
     * Serial number of the device being logged in and configured; checkProbList looks it up, and
     * showFailedPage resets it to 0.
     */
    private long mTaskSn;
    /**
     * Serial number of a device sent to the update page; 0 means none is pending.
     */
    private long mUpdateSn;
    /**
     * Set by the SSID-set result; while true, probe events and network changes check for the
     * device coming online instead of rebuilding the list.
     */
    private boolean mIsConfigOk;

    /**
     * 显示试探配置前端设备的AP页面
     */
    public static void showThisPage(@NonNull Context context){
        SimpleActivity.startFragment(context, CmpgSmartConfigApFragment.class);
    }

    @Override
    protected void initField() {
        super.initField();
        mLoginModule = new DeviceLoginImpl();
    }

    private void registerLoginEvent(){
        // Login stage: 311 leads to doLoginSuccess, and 312 or 313 lead to the login failed page.
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 311);
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 312);
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 313);
    }

    private void registerProbeEvent(){
        ShareData.sKitEventDispatcher.registerEvent(this, 0,
                201);
    }

    private void registerWifiSetEvent(){
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 1409);
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 1410);
    }

    /**
     * Drops every registration of this handler, so each stage switch calls this before it
     * registers the next stage's events.
     */
    private void unregisterEvent(){
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    protected void initView() {
        super.initView();

        mAdapter = SimpleAdapterHelper.recyclerAdapter();
        mRecycler.setAdapter(mAdapter);
        // No item animator, so the whole-list replacement in refreshProbeList redraws without
        // change animations.
        mRecycler.setItemAnimator(null);
        mRecycler.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false));
        SimpleItemDecoration itemDecoration = new SimpleItemDecoration(getContext());
        itemDecoration.setLineColor(0x1affffff);
        mRecycler.addItemDecoration(itemDecoration);

        showOpenApStyle();
    }

    private void showOpenApStyle(){
        // If the hotspot is already open, scanning starts at once; otherwise the hotspot is
        // started, the scan animation runs and the AP state is checked again after 10 s.
        if (SysUtils.Net.isWifiApOpen()){
            showScanningStat();
        } else {
            mTvTitle.setText(getStringSafely(R.string.bsvw_config_opening_ap));
            mTvDesc.setVisibility(View.GONE);
            // 测试用热点名称和密码
            SysUtils.Net.startWiFiAp("EXAMPLE_TEST", "12345678");
            startScanAnim();
            postCheckApStat();
        }
    }

    /**
     * 添加延时检查AP状态的任务
     * <p>如果没有打开AP，则跳转配置失败页面，由用户选择重试或退出。 </p>
     */
    private void postCheckApStat(){
        // Removing any earlier check first leaves at most one check pending when this is called
        // again.
        stopCheckApStat();
        mPostCheckApRunner = new Runnable() {
            @Override
            public void run() {
                if (SysUtils.Net.isWifiApOpen()){
                    showScanningStat();
                } else {
                    // 入参2表示开热点失败
                    CmpgSmartConfigFailedFragment.showThisPage(getContext(), 2);
                    // 恢复WIFI
                    restoreWifi();
                    // 本页面延时退出
                    postFinish();
                }
            }
        };
        // Runs once, SF_DELAY_CHECK_AP = 10 × 1000 ms after posting.
        postDelay(mPostCheckApRunner, SF_DELAY_CHECK_AP);
    }

    private void stopCheckApStat(){
        if (mPostCheckApRunner != null) {
            removePost(mPostCheckApRunner);
        }
    }

    /**
     * Listens for probe events, starts the scanning loop and switches the UI to the scanning
     * style; the loop ticks themselves raise 201 events.
     */
    private void showScanningStat(){
        // 开始检查前端设备
        registerProbeEvent();

        // 定时进行前端检查，检查结果有相关事件回调
        postScanningRunner();

        // AP开启成功，显示扫描设备样式
        showScanningUi();
    }

    /**
     * The list stays hidden until refreshProbeList decides whether there are rows to show.
     */
    private void showScanningUi(){
        mTvTitle.setText(getStringSafely(R.string.bsvw_config_scanning));
        mTvDesc.setVisibility(View.GONE);
        mRecycler.setVisibility(View.INVISIBLE);

        startOmitAnim();
    }

    /**
     * Stops the dot animation; the description keeps the scanning text while the user picks a
     * device.
     */
    private void showSelectDevice(){
        mTvTitle.setText(R.string.bsvw_config_select_device);
        mTvDesc.setVisibility(View.VISIBLE);
        mTvDesc.setText(R.string.bsvw_config_scanning);

        stopOmitAnim();
    }

    private void showLoginStyle(){
        mTvTitle.setText(getStringSafely(R.string.bsvw_config_login));
        mTvDesc.setVisibility(View.GONE);

        stopScanAnim();
        startOmitAnim();
    }

    private void showConfigStyle(){
        mTvTitle.setText(getStringSafely(R.string.bsvw_config_doing));
        mTvDesc.setVisibility(View.GONE);

        startOmitAnim();
    }

    /**
     * On success, Wi-Fi is restored and only probe events are kept. Later 201 ticks then go
     * through checkProbList, because mIsConfigOk is true, until the device is online or 50 ticks
     * pass.
     */
    private void onHandleSetApSsidResult(boolean result){
        mIsConfigOk = result;
        if (result) {
            // 设置成功，恢复WiFi并注销事件
            restoreWifi();
            unregisterEvent();
            // 接着再注册相关事件，再扫描是否上线
            registerProbeEvent();
            postScanningRunner();
        } else {
            showFailedPage();
        }
    }

    /**
     * 发布延时定时扫描任务
     */
    private void postScanningRunner(){
        // Cancelling first resets mProbeCounter and removes any pending loop, so each call
        // restarts the full 50-tick window.
        cancelScanningRunner();
        if (mScanningOverTimeRunner == null){
            mScanningOverTimeRunner = new Runnable() {
                @Override
                public void run() {
                    // The counter is incremented before the check, so ticks 1 to 49 dispatch a
                    // probe event and tick 50 fails.
                    mProbeCounter++;
                    if (mProbeCounter >= SF_SCANNING_COUNTER_MAX){
                        showFailedPage();
                    } else {
                        // 触发一次探测结果处理
                        ShareData.sKitEventDispatcher.dispatchEvent(201, 0, 0);
                    }
                }
            };
        }
        // 首次延时12s，之后每6s执行一次
        postLoop(mScanningOverTimeRunner, SF_DELAY_CHECK_PROBE * 2, SF_DELAY_CHECK_PROBE);
    }

    /**
     * Also used to stop scanning once a device is chosen or found, so that no more 201 ticks
     * arrive during login.
     */
    private void cancelScanningRunner(){
        mProbeCounter = 0;
        if (mScanningOverTimeRunner != null) {
            removePost(mScanningOverTimeRunner);
        }
    }

    /**
     * Runs before the page closes. It stops the login, closes the hotspot and opens Wi-Fi
     * immediately (without the 1 s delay restoreWifi uses), and always shows the failed page with
     * code 1.
     */
    @Override
    public boolean onBackPressed() {
        // 关闭登录
        mLoginModule.stopLogin();

        // 退出时需要重新打开WIFI
        SysUtils.Net.closeWiFiAp();
        SysUtils.Net.openWiFi();

        // 没有配网成功，跳到配置失败界面
        CmpgSmartConfigFailedFragment.showThisPage(getContext(), 1);

        return super.onBackPressed();
    }

    /**
     * Removes the AP-check and scanning runners, stops both animations, drops all event
     * registrations and stops any login, so that a destroyed view gets no further updates from
     * them.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        stopCheckApStat();

        cancelScanningRunner();

        stopScanAnim();

        stopOmitAnim();

        unregisterEvent();

        // 销毁时关闭登录
        mLoginModule.stopLogin();
    }

    /**
     * 探测结果刷新
     */
    private void refreshProbeList(){
        // The order of precedence is: a pending update device, then a single device that supports
        // SSID set, then the selection list. For example, with three devices of which two support
        // SSID set, the list gets a title, two items, a title and one item, five rows in all.
        List<ProbeDevInfo> infoList = getSupportLanDev();
        // 发现结果后，隐藏列表
        mRecycler.setVisibility(View.INVISIBLE);
        // 如果有更新设备，那么更新以后，不继续后续操作，直接用更新设备登录
        if (mUpdateSn != 0){
            // If the update device is not in this result yet, the code falls through to the normal
            // handling; mUpdateSn is cleared only once that device is used.
            for (ProbeDevInfo info1 : infoList) {
                if (info1.getSn() == mUpdateSn && info1.isSupportSsidSet()){
                    cancelScanningRunner();
                    doTempLogin(mUpdateSn);
                    mUpdateSn = 0;
                    return;
                }
            }
        }
        // 找到一个看下是不是适配的直接连接
        if (infoList.size() == 1){
            ProbeDevInfo info1 = infoList.get(0);
            if (info1.isSupportSsidSet()){
                cancelScanningRunner();
                doTempLogin(info1.getSn());
                return;
            }
        }
        // 有设备没有更新设备，就直接显示列表
        mRecycler.setVisibility(infoList.size() != 0 ? View.VISIBLE : View.INVISIBLE);
        List<BaseHolderData> listData = new ArrayList<>();
        List<ProbeDevInfo> configList = new ArrayList<>(infoList.size());
        List<ProbeDevInfo> unableList = new ArrayList<>(infoList.size());
        for (ProbeDevInfo info : infoList) {
            if (info.isSupportSsidSet()) {
                configList.add(info);
            } else {
                unableList.add(info);
            }
        }

        if (configList.size() > 0){
            listData.add(buildTitle(getStringSafely(R.string.bsvw_config_configable_dev)));
            for (ProbeDevInfo info : configList) {
                listData.add(buildItemData(info));
            }
        }
        if (unableList.size() > 0){
            // 标题
            listData.add(buildTitle(getStringSafely(R.string.bsvw_config_unable_dev)));
            // 数据
            for (ProbeDevInfo info : unableList) {
                listData.add(buildItemData(info));
            }
        }
        mAdapter.updateAndNotifyData(listData);

        // With no devices, the scanning loop keeps running and retries on its next tick; with any
        // rows, scanning stops and the user chooses.
        if (listData.size() > 0) {
            showSelectDevice();
            // 已有结果，停止扫描
            cancelScanningRunner();
        }

    }

    /**
     * 检查配置的设备是否已上线
     */
    private void checkProbList(){
        // Needs the phone back on Wi-Fi or mobile data, the page not finishing, and the device for
        // mTaskSn known and online. Otherwise nothing happens, and the next tick or network change
        // tries again.
        BaseDev checkDev = UiShareData.sApiFactory.getDev(mTaskSn);
        if (SysUtils.Net.isCollectWiFiOrMobile()
                && !isFinishing()
                && checkDev != null && checkDev.isOnline()) {
            // 链接上就立刻跳过吧
            gotoNextPage(checkDev);
        }
    }

    /**
     * 取一个标题
     */
    private ScanListTitleData buildTitle(String title) {
        ScanListTitleData data = new ScanListTitleData();
        data.mTitle = title;
        return data;
    }

    /**
     * 取所有支持的连接设备
     */
    private List<ProbeDevInfo> getSupportLanDev(){
        // Skips entries with no mProbeInfo or whose digest type the data manager does not support.
        List<ProbeDevInfo> newList = new ArrayList<>();
        List<ProbeDevInfo> probeDevInfos = ShareData.sDataManager.getProbeInfo();
        for (ProbeDevInfo info : probeDevInfos) {
            if (info.mProbeInfo != null
                    && ShareData.sDataManager.isSupportType(info.getDigest())) {
                newList.add(info);
            }
        }

        return newList;
    }

    /**
     * 取一个探测对象
     */
    private ScanListItemData buildItemData(@NonNull ProbeDevInfo oriData){
        ScanListItemData itemData = new ScanListItemData();
        ProbeDev dev = new ProbeDev(oriData);
        // The title is the device name string followed by the formatted serial number.
        itemData.mTitle = getStringSafely(dev.getNameRid()) + UiUtils.Dev.getFormatNum(dev.getSn());
        itemData.mItemClickListener = this;
        itemData.mOriData = oriData;
        return itemData;
    }

    /**
     * If the device is already online, login is skipped and the SSID is sent through its handle.
     * Otherwise the page switches to login events, starts the login and records the serial number
     * in mTaskSn.
     */
    private void doTempLogin(long sn){
        // 如果已连接，直接走登录成功逻辑
        BaseDev dev = UiShareData.sApiFactory.getDev(sn);
        if (dev != null && dev.isOnline()) {
            // 可能是已经在线的设备，比如更新设备，记录sn
            mTaskSn = dev.getSn();
            doLoginSuccess(dev.getHandle());
            return;
        }
        // Probe events are dropped first, so scanning results no longer interfere during login.
        unregisterEvent();
        registerLoginEvent();
        showLoginStyle();
        mLoginModule.startLogin(new SmartConfigWifiDeviceImpl(sn));
        mTaskSn = sn;
    }

    /**
     * A true result from sendWifiSsid only means the native call returned success; the outcome of
     * the SSID set itself arrives later as event 1409 or 1410.
     */
    private void doLoginSuccess(int handle){
        if (sendWifiSsid(handle)) {
            showConfigStyle();
            unregisterEvent();
            // 接着再注册相关事件
            registerWifiSetEvent();
        } else {
            showFailedPage();
        }
    }

    @Override
    public void onKitEventReceived(int event, int handle, int errId) {
        // Events not listed here are ignored.
        switch (event){
            case 311:
                // For 311 the handle argument is the handle of the device that logged in.
                doLoginSuccess(handle);
                break;
            case 312:
            case 313:
                restoreWifi();
                showLoginFailedPage();
                break;
            // Raised both by the kit and by each scanning-loop tick.
            case 201:
                // 扫描到有相应结果
                if (mIsConfigOk) {
                    // 这里直接去看连上没
                    checkProbList();
                } else {
                    refreshProbeList();
                }
                break;
            case 1409:
                onHandleSetApSsidResult(true);
                break;
            case 1410:
                onHandleSetApSsidResult(false);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK result with SF_REQUEST_CODE restarts scanning with a fresh counter and keeps
        // mUpdateSn, so refreshProbeList can log into the updated device. Any other result clears
        // mUpdateSn.
        super.onActivityResult(requestCode, resultCode, data);
        // 更新状态返回了
        if (requestCode == SF_REQUEST_CODE
                && resultCode == Activity.RESULT_OK){
            // 重新发布延时扫描
            postScanningRunner();
            registerProbeEvent();
            showScanningUi();
        } else {
            mUpdateSn = 0;
        }
    }

    /**
     * Null-checks both the info and mProbeInfo before reading the flag.
     */
    private boolean isSupportWifiSsidSet(ProbeDevInfo info){
        return info != null && info.mProbeInfo != null && info.mProbeInfo.mSupportWifiSsidSet;
    }

    @Override
    public void onItemClick(View v, BaseHolderData holder) {
        // Item rows carry the ProbeDevInfo stored as mOriData in buildItemData.
        ProbeDevInfo info = (ProbeDevInfo) holder.mOriData;
        // 停止检查
        cancelScanningRunner();

        if (isSupportWifiSsidSet(info)){
            doTempLogin(info.getSn());
        } else {
            // Sending a device to the update page requires Wi-Fi or mobile data; otherwise only an
            // alert is shown and scanning stays stopped.
            if (SysUtils.Net.isCollectWiFiOrMobile()){
                // 需要去更新设备
                unregisterEvent();
                mLoginModule.startLogin(new SmartConfigWifiDeviceImpl(info.getSn()));
                // Recorded so that the next probe result after the update can log into this device
                // directly.
                mUpdateSn = info.getSn();
                CmpgConfigUpdateFragment.showThisPage(this, info.getSn());
            } else {
                // 需要更新设备但是没有打开wifi或移动网络
                showAlertCenter(getStringSafely(R.string.bsvw_config_remind_open_md));
            }
        }
    }

    /**
     * mTaskSn is cleared even when finishing, and the isFinishing guard keeps the failed page from
     * opening twice. removeAllPost must run before restoreWifi; otherwise the delayed Wi-Fi
     * reopening that restoreWifi posts would be removed too.
     */
    private void showFailedPage(){
        mTaskSn = 0;
        if (isFinishing()) return;
        removeAllPost();
        restoreWifi();
        unregisterEvent();
        // 入参1标识配网失败
        CmpgSmartConfigFailedFragment.showThisPage(getContext(), 1);
        postFinish();
    }

    /**
     * Does not restore Wi-Fi itself; the 312 and 313 cases call restoreWifi before this.
     */
    private void showLoginFailedPage(){
        unregisterEvent();
        // 入参5标识登录失败
        CmpgSmartConfigFailedFragment.showThisPage(getContext(), 5);
        postFinish();
    }

    /**
     * Closes both this page and the smart-config page, leaving the whole configuration flow.
     */
    private void handleOtherWifi(){
        unregisterEvent();
        // 链接到其他wifi了，直接关闭配网页面
        showAlert(getStringSafely(R.string.bsvw_config_wifi_connect_other_one));
        finish();
        ActivityManager.getInstance().finishSingleFragmentActivity(CmpgSmartConfigFragment.class);
    }

    /**
     * 恢复WIFI(先关闭热点，再延时打开WiFi)
     */
    private void restoreWifi(){
        // 需要先关闭热点，然后在开启WIFI
        if (SysUtils.Net.isWifiApOpen()) {
            // The hotspot is closed first, and Wi-Fi is reopened 1000 ms later by a posted runner.
            SysUtils.Net.closeWiFiAp();
            postDelay(new Runnable() {
                @Override
                public void run() {
                    SysUtils.Net.openWiFi();
                }
            }, 1000);
        } else {
            SysUtils.Net.openWiFi();
        }

    }

    /**
     * 开始扫描动画
     */
    private void startScanAnim(){
        // The cast relies on this drawable resource being an AnimationDrawable.
        mIvImg.setImageResource(R.drawable.bsvw_anim_list_sc_wifi);
        AnimationDrawable drawable = (AnimationDrawable) mIvImg.getDrawable();
        drawable.start();
    }
    /**
     * 停止扫描动画
     */
    private void stopScanAnim(){
        // Acts only while an AnimationDrawable is showing and then swaps in a static image, so
        // repeated calls are harmless.
        Drawable drawable = mIvImg.getDrawable();
        if (drawable instanceof AnimationDrawable){
            ((AnimationDrawable) drawable).stop();
            mIvImg.setImageResource(R.drawable.bsvw_sc_ap_wifi3);
        }
    }

    /**
     * 开始省略号(xxxx)动画
     */
    private void startOmitAnim(){
        // Built lazily once and reused. A linear 0 to 4 over 2000 ms indexes pointString; for
        // example, about 1000 ms into a cycle the value is 2, which shows "..".
        if (mOmitAnim == null) {
            mOmitAnim = ValueAnimator.ofInt(0, 4);
            mOmitAnim.setDuration(2000);
            mOmitAnim.setInterpolator(new LinearInterpolator());
            mOmitAnim.setRepeatCount(ValueAnimator.INFINITE);
            mOmitAnim.setRepeatMode(ValueAnimator.RESTART);
            mOmitAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    // 切换文字
                    int val = (int) animator.getAnimatedValue();
                    // Guards the index against values outside pointString.
                    if (val >= 0 && val < pointString.length) {
                        mTvTitleAnim.setText(pointString[val]);
                    }
                }
            });
        }

        // Login and config styles both call this, and the isStarted check keeps a running
        // animation from restarting.
        if (!mOmitAnim.isStarted()) {
            mOmitAnim.start();
        }
    }
    /**
     * 停止省略号(xxxx)动画
     */
    private void stopOmitAnim(){
        // Cancelling leaves the animator for reuse, and the dots are cleared.
        if (mOmitAnim != null) {
            mOmitAnim.cancel();
            mTvTitleAnim.setText("");
        }
    }

    /**
     * 将SSID信息发给前端
     */
    private boolean sendWifiSsid(int handle){
        // Password and SSID info come from the shared SmartConfigDataBundle, passed with the JNI
        // class name of ClibSmartConfigSsidInfo; success means the mapped result is 0.
        SmartConfigDataBundle bundle = SmartConfigDataBundle.getInstance();
        String ssidInfoName = JniUtil.toJniClassName(ClibSmartConfigSsidInfo.class);
        int rs = Clib.jniLanDevSetApSsid(handle, bundle.getPassword(), ssidInfoName, bundle.buildSsidInfo());
        Log.SmartConfig.d("send wifi ssid, handle = %d, ret = %d", handle, rs);
        return KitRs.clibRsMap(rs) == 0;
    }

    /**
     * Acts only after the SSID was set and the phone is on Wi-Fi. If the current SSID differs from
     * the configured one, the flow ends; otherwise the device's online state is checked.
     */
    @Override
    public void refreshNetWorkStat() {
        // 如果已经配置成功，并且连接为WiFi，检查设备是否上线
        if (SysUtils.Net.getNetState() == NetUtil.NetState.WIFI
                && mIsConfigOk) {
            String curSsid = SmartConfigDataBundle.getInstance().getSsid();
            if (!curSsid.equals(SysUtils.Net.getWiFiSSID())){
                handleOtherWifi();
            } else {
                checkProbList();
            }

        }
    }

    /**
     * 页面跳转到下一页
     */
    private void gotoNextPage(BaseDev dev) {
        // WifiDev devices open their own next page; after that, this page and the smart-config
        // page are closed either way.
        showAlert(getStringSafely(R.string.bsvw_smart_config_success));
        if (dev instanceof WifiDev) {
            ((WifiDev) dev).gotoSmartConfigNextPage(getContext());
        }

        finish();
        // 结束smartConfig引导流程
        ActivityManager.getInstance().finishSingleFragmentActivity(CmpgSmartConfigFragment.class);
    }

    @Override
    protected boolean initDatas() {
        return true;
    }
}
