/*
 * Drives one timed Wi-Fi configuration run shared by the hotspot and multi variants. start needs
 * an SSID set through setWifiSsidAndPwd, then starts the countdown, a LanDevSearch and the
 * subclass's native start command, and listens for event 320. Each tick dispatches event 304 with
 * the remaining time. When the remaining time equals the wait time, only the native command is
 * stopped, and at zero event 305 is sent and everything stops. A found device is wrapped by serial
 * into the result that getSuccessDevices returns, followed by event 336.
 */
package com.galmevo.wukit.smartconfig.way;

import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventDispatcher;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.smartconfig.SmartConfigDevicesInterface;
import com.galmevo.wukit.smartconfig.SmartConfigWifiDeviceImpl;
import com.galmevo.wukit.smartconfig.TimeCounter;
import com.galmevo.wukit.smartconfig.search.LanDevSearch;
import com.galmevo.wukit.tools.Log;

public abstract class BaseWifiDevConfig implements SmartConfigInterface,
        KitEventHandler, TimeCounter.ITimeCallBack {

    protected byte[] mWifiOccSsid;
    protected String mWifiPassword;

    protected int mDurationTime;
    protected int mWaitTime;
    private String mName;

    /**
     * Null until a device is found in the current run; start clears it.
     */
    private SmartConfigDevicesInterface mDevImpl;
    private TimeCounter mTimeCounter;
    private LanDevSearch mDevSearch;

    public BaseWifiDevConfig(String configName) {
        mWifiPassword = "";
        mName = configName == null ? "" : configName;
        mDevSearch = new LanDevSearch();
        mTimeCounter = new TimeCounter();
        mTimeCounter.setTimeCallBack(this);
    }

    public void setWifiSsidAndPwd(byte[] ssid, String pwd) {
        mWifiOccSsid = ssid;
        this.mWifiPassword = pwd == null ? "" : pwd;
    }

    public void setConfigTime(int mDurationTime, int mWaitTime) {
        this.mDurationTime = mDurationTime;
        this.mWaitTime = mWaitTime;
    }

    public int getDurationTime() {
        return this.mDurationTime;
    }

    @Override
    public String getConfigerName() {
        return mName;
    }

    @Override
    public void start() {
        if (mWifiOccSsid == null) {
            // Without an SSID only event 331 is sent, and no timer, search or native command
            // starts.
            notifyState(331);
            return;
        }

        Log.SmartConfig.d("print: ssid=%s, duration=%d, waitTime=%d",
                new String(mWifiOccSsid), mDurationTime, mWaitTime);
        Log.SmartConfig.d("OK start state");
        // Cleared so that a result from an earlier run is not returned while this one runs.
        mDevImpl = null;
        mTimeCounter.start();
        mDevSearch.startSearch();
        doStartCmd();

        // 注册监听搜索到局域网新设备的事件
        KitEventDispatcher.getInstance().registerEvent(this,
                                            0, 320);
    }

    public void waitDeviceConnect() {
        // 停止底层配置，其他流程继续
        Log.SmartConfig.d("OK waiting state");
        // The countdown and LAN search keep running, so a device joining after this point is still
        // found.
        doStopCmd();
    }

    @Override
    public void stop() {
        Log.SmartConfig.d("OK stop state");
        doStopCmd();
        mTimeCounter.stop();
        mDevSearch.stopSearch();

        // 取消事件通知
        KitEventDispatcher.getInstance().unRegisterEvent(this);
    }

    protected void notifyState(int event, int param, int ret) {
        Log.SmartConfig.d("baseconfig notify event=%d, er=%d", event, ret);
        ShareData.sKitEventDispatcher.dispatchEvent(event, 0, ret);
    }

    protected void notifyState(int event) {
        notifyState(event, 0, 0);
    }

    @Override
    public SmartConfigDevicesInterface getSuccessDevices() {
        return mDevImpl;
    }

    @Override
    public void onKitEventReceived(int event, int handle, int errId) {
        if (event == 320) {
            // 找到了新局域网设备
            mDevImpl = new SmartConfigWifiDeviceImpl(mDevSearch.getLastFoundDev().getSn());
            // Search stops after the first device, but the countdown goes on until it reaches zero
            // or stop is called.
            mDevSearch.stopSearch();
            notifyState(336);
        }
    }

    public abstract int doStartCmd();
    public abstract int doStopCmd();

    @Override
    public void timeCallBack(int currentTime) {
        // E.g. with 80 total and 30 wait, count 50 leaves 30 and triggers waitDeviceConnect, and
        // count 80 leaves 0 and ends the run; the wait step needs that exact count.
        int time = mDurationTime - currentTime;
        notifyState(304, 0, time);
        if (time <= 0) {
            notifyState(305);
            stop();
        } else if(time == mWaitTime) {
            waitDeviceConnect();
        }
    }
}
