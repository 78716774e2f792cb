/*
 * Controls a smart socket's power from one button, with a status image and a menu for help and
 * device info. The on/off state in mLocalOnOff is flipped on each tap and drawn at once, then
 * handed to mCommCmdHandler, whose doAction calls sendCmd to set the device's power. Device events
 * of types 1 to 4 trigger a refresh in which initDatas reloads mLocalOnOff from the device, so the
 * shown state follows the power the device reports. Events are registered in resume and
 * unregistered in pause.
 */
package com.galmevo.switchpanel.ui.yinsu;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.cmpg.CmpgWebViewFragment;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.switchpanel.R;
import com.galmevo.switchpanel.dev.yinsu.SwpnYsSmartSocketSlave;
import com.galmevo.view.dialog.popmenu.PopMenu;
import com.galmevo.view.dialog.popmenu.PopMenuItem;
import com.galmevo.view.dialog.popmenu.PopMenuItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.system.SysUtils;

public class SwpnYsSmartScoketControlFragment extends BaseFragment implements KitEventHandler {

    private static final int KEY_ONOFF = 1;
    
    private SwpnYsSmartSocketSlave mSlave;
    
    private ImageView mIvStatus;
    private ImageView mIvPower;
    
    /**
     * The shown power state: overwritten from the device on each initDatas and flipped locally on
     * each tap.
     */
    private boolean mLocalOnOff;

    private CommCmdHandler mCommCmdHandler = new CommCmdHandler() {
        @Override
        public void doAction(int id, boolean isFirst, Object value) {
            sendCmd(id, value);
        }

        @Override
        public void doRefresh() {
            if (initDatas() && isPageActive()) {
                refreshPageUi(false);
            }
        }
    };

    /**
     * Always returns true, whether or not a device was there to receive the command.
     */
    private boolean sendCmd(int id, Object value){
        switch (id) {
            case KEY_ONOFF:
                if(null != mSlave){
                    mSlave.setPower((Boolean) value);
                }
                break;
        }

        return true;
    }
    
    @Override
    protected void initField() {
        // 获取设备名称
        String devName = UiUtils.Dev.getDevShowName(mSlave);
        if (SysUtils.Text.isEmpty(devName)) {
            devName = ThemeManager.getString(R.string.swpn_ys_smart_socket_dev_name);
        }
        setTitle(devName);
        mCommCmdHandler.setCmdDelayMs(1);
        mCtrlBarHelper.addRightButton(R.drawable.bsvw_ic_pop_menu, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDevHelpMenu(v);
            }
        });
    }

    /**
     * 显示设备帮助，设备信息等的菜单
     *
     * @param v 菜单依附的view
     */
    private void showDevHelpMenu(View v) {
        PopMenu helpMenu = new PopMenu(getActivity());
        // 帮助
        helpMenu.addItem(new PopMenuItem(R.drawable.bsvw_ic_more_menu_help, getString(R.string.bsvw_dev_setting_faq)));
        // 设备信息
        helpMenu.addItem(new PopMenuItem(R.drawable.bsvw_ic_more_menu_dev_info, getStringSafely(R.string.bsvw_dev_setting_dev_info)));

        helpMenu.setOnItemClickListener(new PopMenuItemClickListener() {
            @Override
            public void onItemClick(String itemText) {
                // Items are told apart by their text, so these strings must match the ones used
                // when the items were added.
                if (getStringSafely(R.string.bsvw_dev_setting_faq).equals(itemText)) {
                    // 帮助
                    CmpgWebViewFragment.showThisPage(getContext(), itemText, mSlave.getFaqUrl());
                } else if (getStringSafely(R.string.bsvw_dev_setting_dev_info).equals(itemText)) {
                    // 设备信息, 返回参数
                    Bundle b = new Bundle();
                    // The device-info page receives this page's handle under the key
                    // "bf.k.handle".
                    b.putInt("bf.k.handle", mHandle);
                    UiShareData.sCmpgManager.gotoDevInfoPage(getContext(), b);
                }
            }
        });
        helpMenu.show(v);
    }
    
    @Override
    protected boolean initDatas() {
        SwpnYsSmartSocketSlave dev = (SwpnYsSmartSocketSlave) UiShareData.sApiFactory.getDev(mHandle);
        if(null != dev){
            mSlave = dev;
            // Runs on every event refresh, so a local toggle the device has not yet confirmed is
            // replaced by the state the device reports.
            mLocalOnOff = mSlave.isPowerOn();
        }
        return null != mSlave;
    }
    
    @Override
    protected void setContent() {
        setContentView(R.layout.swpn_ys_smart_scoket_ctrl_fragment);
    }
    
    @Override
    protected void initView() {
        mIvStatus = (ImageView) findViewById(R.id.swpn_ys_smart_scoket_status_iv);
        mIvPower = (ImageView) findViewById(R.id.swpn_ys_smart_scoket_power_iv);
        setOnClickListener(mIvPower);
    }
    
    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        if(mIvPower == v){
            // The image is redrawn before the command is handed on, so the tap shows at once.
            mLocalOnOff = !mLocalOnOff;
            refreshPageUi();
            mCommCmdHandler.onHappened(KEY_ONOFF, mLocalOnOff);
        }
    }
    
    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // 注册设备监听器
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
    }
    
    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // 注销事件监听器
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onKitEventReceived(int eventType, int handle, int err) {
        UiUtils.Dev.logKitEvent(this, eventType, handle, err);
        // Types 1 to 4 each start a refresh; other types are only logged.
        switch (eventType) {
            case 1:
            case 2:
            case 3:
            case 4:
                mCommCmdHandler.doCmdRefresh();
                break;
            default:
                break;
        }
    }
    
    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // Only the status image reflects the state; the power button itself is not changed here.
        mIvStatus.setImageResource(mLocalOnOff ? R.drawable.swpn_ys_smart_scoket_status_on : R.drawable.swpn_ys_smart_scoket_status_off);
    }
}
