/*
 * Lets the user set up a gateway's Wi-Fi uplink in one of three ways: add a new network by SSID
 * and password, re-apply settings to the network it is connected to, or join a listed network that
 * is not connected. showThisPage starts the page with a device handle, SSID and two flags.
 * initField reads the flags to set the title and right-hand button, and initDatas loads the
 * device's current WAN settings into the request. refreshPageUi builds input rows whose text
 * watchers write straight into the shared request object mWanConfigReqItem. The title button
 * validates that object, then calls native Clib functions or opens the password page, and
 * onActivityResult passes a child page's success back to the caller.
 */
package com.galmevo.mcbgw.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultTextWatcher;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbgw.R;
import com.galmevo.mcbgw.dev.McbGw4GDev;
import com.galmevo.mcbgw.ui.data.McbGwNetworkRadData;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.PaddingItemDecoration;
import com.galmevo.view.recyview.data.SimpleEditData;
import com.galmevo.view.recyview.data.SimpleInputData;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.ClibWanConfig;
import com.galmevo.wukit.data.ClibWanConfigItem;
import com.galmevo.wukit.data.ClibWanConfigReqItem;
import com.galmevo.wukit.data.ClibWanPhyItem;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 微网关WiFi联网编辑页
 */
public class McbGw4GWiFiEditFragment extends BaseListFragment {

    /**
     * Request code used when this page is started for a result.
     */
    private final static int         REQUEST_CODE       = 255;
    private final static String      KEY_SSID           = "k.ssid";
    private final static String      KEY_ADDED          = "k.added";
    private final static String      KEY_CONNECTED      = "k.connected";
    private final static String      DIGITS_IP          = "0123456789.";

    /**
     * Set only by initDatas when the handle resolves to this device type; the add-network path
     * reads its serial number.
     */
    private McbGw4GDev               mMcbGw4GDev;
    private String                   mSsid;
    private boolean                  mConnected;
    private boolean                  mAdded;
    /**
     * True means DHCP, false means static IP; it stays true when initDatas finds no physical WAN
     * item of type 2.
     */
    private boolean                  mChoseDhcp         = true;
    /**
     * The device's current configuration for the type-2 WAN item, copied into the request only
     * when editing the connected network; may be null.
     */
    private ClibWanConfigItem        mWanConfigItem;
    /**
     * Single request shared by every row watcher, the validators and the native calls, so edits
     * survive each rebuild of the list.
     */
    private ClibWanConfigReqItem     mWanConfigReqItem  = new ClibWanConfigReqItem();


    /**
     * Puts the handle, SSID and the added/connected flags in the bundle and starts this fragment
     * for a result with REQUEST_CODE.
     */
    public static void showThisPage(BaseFragment host, int hdl, String ssid, boolean isAdded, boolean connected) {
        Bundle bdl = new Bundle();
        bdl.putInt("bf.k.handle", hdl);
        bdl.putBoolean("bf.k.st", true);
        bdl.putString(KEY_SSID, ssid);
        bdl.putBoolean(KEY_CONNECTED, connected);
        bdl.putBoolean(KEY_ADDED, isAdded);
        SimpleActivity.startFragmentForResult(host, McbGw4GWiFiEditFragment.class, bdl, REQUEST_CODE);
    }


    /**
     * Runs before initDatas, so the title and button depend only on the launch flags.
     */
    @Override
    protected void initField() {
        mSsid = mExtra.getString(KEY_SSID);
        mConnected = mExtra.getBoolean(KEY_CONNECTED);
        mAdded = mExtra.getBoolean(KEY_ADDED);
        // Add mode gets a fixed title and a save button; otherwise the SSID (never null here) is
        // the title, with apply for the connected network or join for one not connected.
        if(mAdded) {
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.mbgw_4g_add_network));
            mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_save, mTitleListener);
        }
        else {
            mCtrlBarHelper.setTitle(SysUtils.Text.stringNotNull(mSsid));
            if(mConnected) {
                mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_apply, mTitleListener);
            }
            else {
                mCtrlBarHelper.addRightTextButton(R.string.mbgw_4g_join, mTitleListener);
            }
        }
    }

    /**
     * Each branch first runs checkRequestConfigValid, which shows an alert on bad input and sets
     * the network type on the request.
     */
    private View.OnClickListener mTitleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mAdded) {
                // 添加网络，先复位AP 配置
                if(checkRequestConfigValid()) {
                    // Because of &&, the WAN config is sent only after the Wi-Fi reset maps to 0;
                    // if either call fails the page stays open and this code shows nothing.
                    if(KitRs.clibRsMap(Clib.jniResetDevWiFi(mHandle, mWanConfigReqItem.getName(), mWanConfigReqItem.getPwd())) == 0
                            && KitRs.clibRsMap(Clib.jniCtrlWanConfig(mHandle, JniUtil.toJniClassName(ClibWanConfigReqItem.class), mWanConfigReqItem)) == 0) {
                        // After both calls succeed, the SSID and password are stored under the
                        // device serial number, and the SSID is returned to the caller in the
                        // result intent.
                        ShareData.sAppConfigHelper.setGw4GSSID(mMcbGw4GDev.getSn(), mWanConfigReqItem.getName());
                        ShareData.sAppConfigHelper.setGw4GPwd(mMcbGw4GDev.getSn(), mWanConfigReqItem.getPwd());
                        Intent intent = new Intent();
                        intent.putExtra("ssid", mWanConfigReqItem.getName());
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }
            }
            else {
                // 连接已有网络
                if(mConnected) {
                    if(checkRequestConfigValid()) {
                        // The connected network only needs the WAN config re-sent; the page closes
                        // without a result.
                        if(KitRs.clibRsMap(Clib.jniCtrlWanConfig(mHandle, JniUtil.toJniClassName(ClibWanConfigReqItem.class), mWanConfigReqItem)) == 0) {
                            finish();
                        }
                    }
                }
                // 未连接的网络，进入输入密码页
                else {
                    if(checkRequestConfigValid()) {
                        // Passes the request to the password page only if checkNeedConfig finds
                        // user-entered addresses or DNS, otherwise null.
                        McbGwInputPwdFragment.showThisPage(McbGw4GWiFiEditFragment.this, mHandle, mSsid, checkNeedConfig() ? mWanConfigReqItem : null);
                    }
                }
            }
        }
    };

    /**
     * Adjacent SimpleEditHolder rows are reported to the padding decoration as the same holder
     * kind; all other pairs use the default rule.
     */
    @Override
    protected void initView() {
        super.initView();
        mRecyclerView.setBackgroundColor(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_page_intro_bg, 0x08000000));
        setItemDecoration(new PaddingItemDecoration(getContext()) {
            @Override
            protected boolean isSameHolder(BaseHolder<?> holder, RecyclerView.ViewHolder next) {
                if((holder instanceof SimpleEditData.SimpleEditHolder) &&
                        (next instanceof SimpleEditData.SimpleEditHolder)) {
                    return true;
                }
                else {
                    return super.isSameHolder(holder, next);
                }
            }
        });
    }

    /**
     * Returns the first failing rule's message, or null when the request passes;
     * checkRequestConfigValid turns a non-null result into an alert.
     */
    private String checkRequestConfigErrMsg() {
        if(mAdded) {
            if(SysUtils.Text.isEmpty(mWanConfigReqItem.getName())) {
                return ThemeManager.getString(R.string.mbgw_network_error_no_wifissid);
            }
            // An empty password is allowed, but a non-empty one needs at least 8 characters, so
            // "abc" fails while "" passes.
            if(!SysUtils.Text.isEmpty(mWanConfigReqItem.getPwd()) && mWanConfigReqItem.getPwd().length() < 8) {
                return ThemeManager.getString(R.string.mbgw_network_error_no_wifipsd_short);
            }
        }
        // Static mode needs valid IP, mask and gateway, then checks the mask's shape, the subnet,
        // DNS and the host parts, in that order.
        if(!mChoseDhcp) {
            if(!SysUtils.Text.isIpValid(mWanConfigReqItem.getIp())) {
                return ThemeManager.getString(R.string.mbgw_network_error_ip);
            }
            else if(!SysUtils.Text.isIpValid(mWanConfigReqItem.getMask())) {
                return ThemeManager.getString(R.string.mbgw_network_error_mask);
            }
            else if(!SysUtils.Text.isIpValid(mWanConfigReqItem.getGatewayIp())) {
                return ThemeManager.getString(R.string.mbgw_network_error_gateway);
            }
            // Any positive packed mask is rejected. The binary-string tests reject a "01" (a 1
            // after a 0) and a mask with no 0 bit. Example: 0xFFFFFF00 is twenty-four 1s then
            // eight 0s and passes, while 0xFF00FF00 contains "01" and fails.
            int mask = SysUtils.Format.formatIpAddr(mWanConfigReqItem.getMask());
            if (mask > 0 || Integer.toBinaryString(mask).contains("01") || !Integer.toBinaryString(mask).contains("0")) {
                return ThemeManager.getString(R.string.mbgw_network_error_mask);
            } else if ((SysUtils.Format.formatIpAddr(mWanConfigReqItem.getIp())
                    & mask) != (SysUtils.Format.formatIpAddr(mWanConfigReqItem.getGatewayIp())
                    & mask)) {
                return getString(R.string.mbgw_network_error_not_match);
            } else if(TextUtils.isEmpty(mWanConfigReqItem.getMainDNS())) {
                return getString(R.string.mbgw_network_error_first_DNS);
            } else if(!SysUtils.Text.isIpValid(mWanConfigReqItem.getMainDNS())) {
                return getString(R.string.mbgw_network_error_DNS);
            } else if(!TextUtils.isEmpty(mWanConfigReqItem.getSubDNS()) &&
                    !SysUtils.Text.isIpValid(mWanConfigReqItem.getSubDNS())){
                return getString(R.string.mbgw_network_error_DNS);
            } else if ((SysUtils.Format.formatIpAddr(mWanConfigReqItem.getIp())&(~mask))
                    ==(~mask) || (SysUtils.Format.formatIpAddr(mWanConfigReqItem.getIp())&(~mask)) == 0){
                // Rejects an IP whose host bits (ip & ~mask) are all ones or all zeros. With ~mask
                // of 0xFF, host part 0xFF or 0x00 fails.
                return getString(R.string.mbgw_network_error_gateway);
            } else if ((SysUtils.Format.formatIpAddr(mWanConfigReqItem.getGatewayIp())&(~mask))
                    ==(~mask) || (SysUtils.Format.formatIpAddr(mWanConfigReqItem.getGatewayIp())&(~mask)) == 0) {
                // The same host-bit rule is applied to the gateway.
                return getString(R.string.mbgw_network_error_gateway);
            } else if(SysUtils.Format.formatIpAddr(mWanConfigReqItem.getIp()) ==
                    SysUtils.Format.formatIpAddr(mWanConfigReqItem.getGatewayIp())) {
                // The device IP may not equal the gateway IP.
                return getString(R.string.mbgw_network_error_gateway);
            }
        }
        else {
            // In DHCP mode DNS is optional, but a spare DNS without a preferred one is an error,
            // and any DNS given must be a valid IP.
            if(SysUtils.Text.isEmpty(mWanConfigReqItem.getMainDNS())) {
                if(!SysUtils.Text.isEmpty(mWanConfigReqItem.getSubDNS())) {
                    return ThemeManager.getString(R.string.mbgw_network_error_first_DNS);
                }
            }
            else if(!SysUtils.Text.isIpValid(mWanConfigReqItem.getMainDNS())) {
                return ThemeManager.getString(R.string.mbgw_network_error_DNS);
            }
            else if(!SysUtils.Text.isEmpty(mWanConfigReqItem.getSubDNS())
                    && !SysUtils.Text.isIpValid(mWanConfigReqItem.getSubDNS())) {
                return ThemeManager.getString(R.string.mbgw_network_error_DNS);
            }
        }

        return null;
    }

    /**
     * True in static mode if any of IP, gateway or mask has text; in either mode, also true if any
     * DNS has text.
     */
    private boolean checkNeedConfig() {
        // 手动网络配置，要检测手动配置
        if(!mChoseDhcp) {
            if(!SysUtils.Text.isEmpty(mWanConfigReqItem.getIp())
                    || !SysUtils.Text.isEmpty(mWanConfigReqItem.getGatewayIp())
                    || !SysUtils.Text.isEmpty(mWanConfigReqItem.getMask())) {
                return true;
            }
        }
        return !SysUtils.Text.isEmpty(mWanConfigReqItem.getMainDNS())
                || !SysUtils.Text.isEmpty(mWanConfigReqItem.getSubDNS());
    }

    /**
     * 检测请求配置是否合法
     * @return 检测失败，返回false，弹框
     */
    private boolean checkRequestConfigValid() {
        // On success also sets the network type: 2 for DHCP and 1 for static, the same encoding
        // initDatas reads back with != 1.
        String errMsg = checkRequestConfigErrMsg();
        if(!TextUtils.isEmpty(errMsg)) {
            showAlert(errMsg);
            return false;
        }

        // 合法，则设置联网方式
        if(mChoseDhcp) {
            mWanConfigReqItem.setNetworkType((byte) 2);
        }
        else {
            mWanConfigReqItem.setNetworkType((byte) 1);
        }

        return true;
    }

    /**
     * Returns false unless the handle resolves to a McbGw4GDev; the caller then skips building the
     * list.
     */
    @Override
    protected boolean initDatas() {
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if(dev instanceof McbGw4GDev) {
            mMcbGw4GDev = (McbGw4GDev)dev;
            ClibWanConfig config = mMcbGw4GDev.getWanConfig();
            if(config != null && config.isDataValid()) {
                ClibWanPhyItem[] items = config.getWanPhyItem();
                if(items != null) {
                    // The loop does not break, so if several items have WAN type 2, the last one
                    // sets the index, mode and current config.
                    for(ClibWanPhyItem item : items) {
                        if(item.getWanType() == 2) {
                            mWanConfigReqItem.setIndex(item.getIndex());
                            // Only network type 1 counts as static; any other value selects DHCP.
                            mChoseDhcp = item.getNetworkType() != 1;
                            mWanConfigItem = item.findCurrentConfigItem();
                        }
                    }
                }
            }

            // 已经在连接，则使用当前配置作为配置列表
            if(!mAdded && mConnected) {
                // Only the connected network starts from the device's live addresses; add and join
                // start from an empty request.
                if(mWanConfigItem != null) {
                    mWanConfigReqItem.setIp(mWanConfigItem.getIp());
                    mWanConfigReqItem.setGatewayIp(mWanConfigItem.getGatewayIp());
                    mWanConfigReqItem.setPeerIp(mWanConfigItem.getPeerIp());
                    mWanConfigReqItem.setMainDNS(mWanConfigItem.getMainDNS());
                    mWanConfigReqItem.setSubDNS(mWanConfigItem.getSubDNS());
                    mWanConfigReqItem.setMask(mWanConfigItem.getMask());
                }
            }
        }
        return mMcbGw4GDev != null;
    }

    /**
     * When asked to refresh data, reloads from the device first and leaves the list untouched if
     * the device is not available.
     */
    @Override
    protected void refreshPageUi(boolean refreshDatas) {
        if(refreshDatas && !initDatas()) {
            return;
        }

        super.refreshPageUi(refreshDatas);
    }

    /**
     * Rebuilds the whole row list on each call; each row's content is read back from
     * mWanConfigReqItem, so typed values persist.
     */
    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        List datas = new ArrayList<>();
        // 联入新网络才有这两个选项
        if(mAdded) {
            // The SSID and password rows exist only in add mode, which is where
            // checkRequestConfigErrMsg checks name and password.
            SimpleInputData data = new SimpleInputData();
            data.title = getString(R.string.common_ssid);
            data.content = mWanConfigReqItem.getName();
            data.maxLen = 30;
            data.maxLines = 1;
            data.mInputType = InputType.TYPE_CLASS_TEXT;
            data.textWater = new DefaultTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    mWanConfigReqItem.setName(s.toString());
                }
            };
            datas.add(data);

            data = new SimpleInputData();
            data.title = getString(R.string.bsvw_comm_password);
            data.content = mWanConfigReqItem.getPwd();
            data.maxLen = 15;
            data.mInputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
            data.textWater = new DefaultTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    mWanConfigReqItem.setPwd(s.toString());
                }
            };
            datas.add(data);
        }
        McbGwNetworkRadData radData = new McbGwNetworkRadData();
        radData.titleLeft = ThemeManager.getString(R.string.mbgw_network_dhcp);
        radData.titleRight = ThemeManager.getString(R.string.mbgw_network_static_ip);
        // The radio row compares the selected title with the DHCP string; any other selection
        // means static, and it rebuilds the list so the address rows appear or hide.
        radData.selectItem = mChoseDhcp ? radData.titleLeft : radData.titleRight;
        radData.selectListener = new McbGwNetworkRadData.OnSelectListener() {
            @Override
            public void onSelect(String select) {
                if(ThemeManager.getString(R.string.mbgw_network_dhcp).equals(select)) {
                    mChoseDhcp = true;
                }
                else {
                    mChoseDhcp = false;
                }
                refreshPageUi();
            }
        };
        datas.add(radData);
        // dhcp模式下，仅已连接的网络显示IP地址（只读）
        if(!mChoseDhcp || (!mAdded && mConnected)) {
            // Address rows show in static mode, or in DHCP mode when editing the connected
            // network, where they display the device's current values.
            SimpleInputData data = new SimpleInputData();
            data.title = getString(R.string.mbgw_network_ip_address);
            data.content = mWanConfigReqItem.getIp();
            data.hint = ThemeManager.getString(R.string.mbgw_ap_channel_auto);
            data.inputDigits = DIGITS_IP;
            data.maxLen = 15;
            // In DHCP mode on the connected network the watcher is null, so text in these three
            // rows is never copied into the request.
            if (mChoseDhcp && !mAdded && mConnected){
                data.textWater = null;
            }else{
                data.textWater = new DefaultTextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        mWanConfigReqItem.setIp(s.toString());
                    }
                };
            }
            datas.add(data);

            data = new SimpleInputData();
            data.title = getString(R.string.mbgw_network_ip_mask);
            data.content = mWanConfigReqItem.getMask();
            data.hint = ThemeManager.getString(R.string.mbgw_ap_channel_auto);
            data.inputDigits = DIGITS_IP;
            data.maxLen = 15;
            if (mChoseDhcp && !mAdded && mConnected){
                data.textWater = null;
            }else{
                data.textWater = new DefaultTextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        mWanConfigReqItem.setMask(s.toString());
                    }
                };
            }
            datas.add(data);

            data = new SimpleInputData();
            data.title = getString(R.string.mbgw_network_gateway);
            data.content = mWanConfigReqItem.getGatewayIp();
            data.inputDigits = DIGITS_IP;
            data.hint = ThemeManager.getString(R.string.mbgw_ap_channel_auto);
            data.maxLen = 15;
            if (mChoseDhcp && !mAdded && mConnected){
                data.textWater = null;
            }else{
                data.textWater = new DefaultTextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        mWanConfigReqItem.setGatewayIp(s.toString());
                    }
                };
            }
            datas.add(data);
        }

        // The DNS rows always show and always write back to the request, whatever the mode.
        SimpleInputData data = new SimpleInputData();
        data.title = getString(R.string.mbgw_network_preferred_dns);
        data.content = mWanConfigReqItem.getMainDNS();
        data.inputDigits = DIGITS_IP;
        data.hint = ThemeManager.getString(R.string.mbgw_ap_channel_auto);
        data.maxLen = 15;
        data.textWater = new DefaultTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                mWanConfigReqItem.setMainDNS(s.toString());
            }
        };
        datas.add(data);

        data = new SimpleInputData();
        data.title = getString(R.string.mbgw_network_spare_dns);
        data.content = mWanConfigReqItem.getSubDNS();
        data.inputDigits = DIGITS_IP;
        data.hint = ThemeManager.getString(R.string.mbgw_ap_channel_auto);
        data.maxLen = 15;
        data.textWater = new DefaultTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                mWanConfigReqItem.setSubDNS(s.toString());
            }
        };
        datas.add(data);

        // Hands the finished row list to the base list fragment.
        updateListDatas(datas);
    }

    /**
     * Ignores requestCode, so an OK result from any child page closes this one.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 子页面设置成功，则带结果返回
        if(resultCode == Activity.RESULT_OK) {
            // Forwards the child's intent unchanged as this page's result, so the caller gets
            // whatever extras that page set.
            setResult(Activity.RESULT_OK, data);
            finish();
            return;
        }
    }
}
