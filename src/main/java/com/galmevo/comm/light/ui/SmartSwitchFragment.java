/*
 * Shows a single-device power switch: one button toggles the light's power, and a status view is
 * drawn opaque when the power is on and at 0.4 alpha when it is off. Its data comes from the
 * LightControlHelper passed in the arguments, and the page opens only when the helper provides a
 * LightPowerInterface. While resumed, the page listens for event 4 on mHandle and reloads its data
 * and UI through mCmdHandler. Listening stops on pause.
 */
package com.galmevo.comm.light.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.cmpg.CmpgDeviceSettingFragment;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.comm.light.R;
import com.galmevo.comm.light.impl.LightControlHelper;
import com.galmevo.comm.light.impl.LightPowerInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.common.CommCmdHandler;

/**
 * 智能开关页面
 *
 */
public class SmartSwitchFragment extends BaseFragment implements KitEventHandler {
    private static final float                  DEF_ALPHA   = 0.4f;
    private static final float                  DEF_NO_ALPHA= 1.0f;
    private View                                mViewStatus;
    private LightControlHelper                  mCtrlHelper;
    private BaseDev                             mBaseDev;
    /**
     * Kept from the last successful initDatas. A later call that finds no power impl leaves the
     * old one in place.
     */
    private LightPowerInterface                 mPowerImpl;

    /**
     * 显示智能开关页面
     */
    public static void showThisPage(Context context, int handle, LightControlHelper ctrlHelper) {
        Bundle args = new Bundle();
        args.putInt("bf.k.handle", handle);
        args.putSerializable("key.light.ctrl.helper", ctrlHelper);
        SimpleActivity.startFragment(context, SmartSwitchFragment.class, args);
    }

    @Override
    protected void initField() {
        mCtrlHelper = (LightControlHelper) mExtra.getSerializable("key.light.ctrl.helper");
    }

    @Override
    protected boolean initDatas() {
        if (null == mCtrlHelper) {
            return false;
        }

        // 重新刷新下数据
        mCtrlHelper.createData();

        setTitle(mCtrlHelper.getName());

        mBaseDev = mCtrlHelper.getPrimDev();
        // A handle from the arguments wins; the primary device's handle fills it only when mHandle
        // is 0. This is the handle used for event registration.
        if (mBaseDev != null && mHandle == 0) {
            mHandle = mBaseDev.getHandle();
        }

        // 获取设备电源实现
        LightPowerInterface powerImpl = mCtrlHelper.getLightImpl(LightPowerInterface.class);
        if (null != powerImpl) {
            mPowerImpl = powerImpl;
        }

        // 没有必要的电源接口，退出界面
        return null != powerImpl;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.cmlt_switch_fragment);
    }

    @Override
    protected void initView() {
        mViewStatus = findViewById(R.id.cmlt_sw_status);
        setOnClickListener(findViewById(R.id.cmlt_sw_power));

        // The settings menu is offered only for a single primary device. In multi-control mode, or
        // with no device, the bar gets no menu.
        if (mBaseDev != null && !mCtrlHelper.isMultCtrl()) {
            // 有设备实例，并且不是多开控制，添加菜单按钮，进入设备设置
            mCtrlBarHelper.addPopMenuButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseDev dev = mBaseDev;
                    // Rechecked at click time, and nothing opens if the device has no setting
                    // interface.
                    if (null != dev && null != dev.getDevSettingInterface()) {
                        // 显示设备用户自定义功能界面
                        SimpleActivity.startFragment(getContext(), CmpgDeviceSettingFragment.class,
                                dev.getHandle());
                    }
                }
            });
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        // Sends the opposite of the current power state, which doAction casts back to a Boolean.
        if (v.getId() == R.id.cmlt_sw_power) {
            // 电源切换
            mCmdHandler.onHappened(0, !mPowerImpl.getPower());
        }
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // 4: 设备属性变化事件
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 4);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Unregistering on pause stops refreshes while the page is hidden; onCompatResume
        // registers again.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        mViewStatus.setAlpha(mPowerImpl.getPower() ? DEF_NO_ALPHA : DEF_ALPHA);
    }

    @Override
    public void onKitEventReceived(int eventId, int handle, int errId) {
        if (eventId == 4) {
            // Asks mCmdHandler to refresh. Its doRefresh reruns initDatas and redraws only when
            // initDatas succeeds.
            mCmdHandler.doCmdRefresh();
        }
    }

    private CommCmdHandler mCmdHandler = new CommCmdHandler() {
        @Override
        public void doRefresh() {
            // If the power impl is no longer found, initDatas returns false and the UI keeps its
            // last state.
            if (initDatas()) {
                refreshPageUi();
            }
        }

        @Override
        public void doAction(int funID, boolean isFirst, Object value) {
            CommSoundHelper.getInstance().playSound(7);

            boolean powerOn = (Boolean) value;
            // A return code of 0 counts as success and redraws the status. Any other code leaves
            // the UI as it is and is only logged.
            int retCode = mPowerImpl.setPower(powerOn);
            if (retCode == 0) {
                refreshPageUi();
            }
            Log.Fragment.d("mcb light switch power set ret=" + retCode);
        }
    };
}
