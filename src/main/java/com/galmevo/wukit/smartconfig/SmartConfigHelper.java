/*
 * Runs one SmartConfig attempt at a time and reacts to its kit events, optionally chaining into
 * device login. startConfig stops any earlier attempt, starts the new one and registers for
 * events. onKitEventReceived maps incoming ids to outgoing events 303, 301 or 302 (302 carries an
 * error number). On end states it calls stopConfig, which stops both implementations and
 * unregisters. For login to start, a login implementation must be set before event 336 arrives.
 */
package com.galmevo.wukit.smartconfig;

import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.smartconfig.login.DeviceLoginInterface;
import com.galmevo.wukit.smartconfig.way.SmartConfigInterface;
import com.galmevo.wukit.tools.Log;

/**
 * SmartConfig工具类, 管理配网流程以及配网成功后的设备登录
 */
public class SmartConfigHelper implements KitEventHandler {

    private DeviceLoginInterface mLoginImpl;
    private SmartConfigInterface mConfigImpl;

    public void setConfigLoginImpl(DeviceLoginInterface impl) {
        // Replacing the login implementation with a different one stops the old one first; setting
        // the same instance again leaves it running.
        if(mLoginImpl != null && mLoginImpl != impl) {
            mLoginImpl.stopLogin();
        }
        mLoginImpl = impl;
    }

    public void startConfig(SmartConfigInterface impl) {
        if(impl == null) return;

        Log.SmartConfig.d("ScHelper start config");
        // The previous config implementation is stopped before being replaced, so only one runs at
        // a time.
        if(mConfigImpl != null) mConfigImpl.stop();
        mConfigImpl = impl;
        mConfigImpl.start();

        // Registration follows start, so events from the new attempt reach onKitEventReceived
        // until stopConfig unregisters.
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 300, 399);
    }

    public void stopConfig() {
        Log.SmartConfig.d("ScHelper stop config");
        if(mConfigImpl != null) mConfigImpl.stop();
        if(mLoginImpl != null) mLoginImpl.stopLogin();

        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    /**
     * 判断当前配网的设备是否和要判断的设备数据名是否一致
     *
     * @param devDataName 设备数据名
     * @return 若一致返回true, 否者false
     */
    public boolean isCurrentConfig(String devDataName) {
        // False whenever no config has been started yet.
        return mConfigImpl != null
                && mConfigImpl.getConfigerName().equals(devDataName);
    }

    public SmartConfigDevicesInterface getConfigDevice() {
        return mConfigImpl != null ? mConfigImpl.getSuccessDevices() : null;
    }

    @Override
    public void onKitEventReceived(int eventId, int extra, int errId) {

        // 配置成功后若设置了登录实现, 则进入设备登录流程
        switch (eventId) {

            // Only the config is stopped and the listener stays registered, so later events are
            // still handled. If a login implementation is set, the success devices go to it and
            // 303 is dispatched; otherwise 301 is dispatched.
            case 336:
                mConfigImpl.stop();

                if(mLoginImpl != null) {
                    mLoginImpl.startLogin(mConfigImpl.getSuccessDevices());
                    ShareData.sKitEventDispatcher.dispatchEvent(303, extra, errId);

                } else { // 未设置登录实现时, 配置直接结束
                    ShareData.sKitEventDispatcher.dispatchEvent(301, extra, errId);
                }
                break;

            // Both ids report 301 with the original extra and errId, then stop config and login
            // and unregister.
            case 311:
            case 313:
                ShareData.sKitEventDispatcher.dispatchEvent(301, extra, errId);
                stopConfig();
                break;

            case 312:
            case 331:
            case 332:
            case 333:
            case 334:
            case 335:

                // Failure ids become 302 with an error number from mapEventToErrorNo; for example,
                // 333 yields -35.
                ShareData.sKitEventDispatcher.dispatchEvent(302, extra, mapEventToErrorNo(eventId));
                stopConfig();
                break;

            default:
                break;
        }
    }

    /** 将配网事件映射为错误码 */
    private int mapEventToErrorNo(int eventId) {
        // Ids outside the listed cases map to -1.
        switch (eventId) {
            case 312:return -2;
            case 331:return -7;
            case 332:
            case 333:
            case 334:return -35;
            case 335:return -6;
            default: return -1;
        }
    }
}
