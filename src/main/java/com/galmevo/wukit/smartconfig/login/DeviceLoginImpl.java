/*
 * Runs one device login at a time: startLogin hands the device to the framework and, on an
 * accepted return code, starts a TimeCounter whose ticks drive timeCallBack. From count 5 on, each
 * tick dispatches event 311 and stops once the device is online, and from count 30 on it
 * dispatches event 313 while the device is not online; a rejected start dispatches event 312.
 */
package com.galmevo.wukit.smartconfig.login;

import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.smartconfig.SmartConfigDevicesInterface;
import com.galmevo.wukit.smartconfig.TimeCounter;
import com.galmevo.wukit.tools.Log;

public class DeviceLoginImpl implements DeviceLoginInterface,
        TimeCounter.ITimeCallBack{

    private static final int SF_LOGIN_OVERTIME = 30;
    private static final int SF_MIN_LOGIN_TIME = 5;

    private TimeCounter mTimeCounter;
    /**
     * True only between a successful startLogin and stopLogin, and blocks any other device from
     * starting in that time.
     */
    private boolean mStarting;
    private SmartConfigDevicesInterface mDevImpl;

    public DeviceLoginImpl() {
        mTimeCounter = new TimeCounter();
        mTimeCounter.setTimeCallBack(this);
    }

    @Override
    public void startLogin(SmartConfigDevicesInterface devImpl) {
        if (devImpl == null) {
            Log.SmartConfig.e("devImpl is null!!!");
            return;
        }
        if (mStarting) {
            // mDevImpl is non-null here, since mStarting is set only after it is assigned.
            Log.SmartConfig.e("is start login, curDev=%s, newDev=%s", mDevImpl.toString(), devImpl.toString());
            return;
        }
        mDevImpl = devImpl;
        int loginRet = mDevImpl.addToFramework();
        if (!isOkRet(loginRet)) {
            Log.SmartConfig.e("do dev[%s] login start ret=%d failed!!!", devImpl.toString(), loginRet);
            notifyStateCallBack(312, 0, 0);
            return;
        }
        Log.SmartConfig.d("do dev[%s] login start ret=%d", devImpl.toString(), loginRet);
        // Set only after the framework accepted the device, so a failed start leaves isLogging
        // false and allows a retry.
        mStarting = true;
        mTimeCounter.start();
    }

    @Override
    public void stopLogin() {
        mStarting = false;
        mTimeCounter.stop();
        Log.SmartConfig.d("do login stop");
    }

    @Override
    public boolean isLogging() {
        return mStarting;
    }

    @Override
    public void timeCallBack(int checkCount) {
        Log.SmartConfig.d("start check login state, dev=[%s], time=%d", mDevImpl.toString(), checkCount);
        // Counts 1 to 4 only log, which gives the device time before its online state is read.
        if (checkCount < SF_MIN_LOGIN_TIME)
            return;
        DevInfoInterface devInfo = mDevImpl.getDevInterface();
        if (devInfo != null && devInfo.isOnline()) {
            notifyStateCallBack(311, 0, 0);
            stopLogin();
            return;
        }

        // Reached only while the device is not online, e.g. at count 30 with no online report.
        if (checkCount >= SF_LOGIN_OVERTIME) {
            notifyStateCallBack(313, 0, 0);
            return;
        }
    }

    private void notifyStateCallBack(int event, int param, int ret) {
        Log.SmartConfig.d("login notify event=%d, handle=%d, err=%d", event, param, ret);
        ShareData.sKitEventDispatcher.dispatchEvent(event, param, ret);
    }

    // 返回码表示登录已开始
    private boolean isOkRet(int retCode) {
        // Any other code, including other negative values, makes startLogin dispatch event 312 and
        // stay idle.
        return retCode == 0
                || retCode == -3
                || retCode == -18
                || retCode == -14;
    }
}
