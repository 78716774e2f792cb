/*
 * Builds an editable settings screen for one gateway device, in one of three modes: LAN DHCP
 * settings, wired WAN settings, or Wi-Fi with its WAN settings. initDatas copies the device's
 * current config into fields, and refreshPageUi turns those fields into list rows. Input listeners
 * write the edits back into the same objects, matching rows by their title strings. On save,
 * checkValid runs first and then onClickSave sends the objects to the device through Clib. The
 * selected network type (mNetType), the WAN item and the remembered DNS hints persist across
 * rebuilds, so each list refresh shows the user's pending edits.
 */
package com.galmevo.mcbgw.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.R;
import com.galmevo.mcbgw.dev.McbGwS3Dev;
import com.galmevo.mcbgw.ui.data.McbGwNetworkOthData;
import com.galmevo.mcbgw.ui.data.McbGwNetworkRadData;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleInputData;
import com.galmevo.view.recyview.data.SimpleLineData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.ClibDHCPConfig;
import com.galmevo.wukit.data.ClibDevStatNetwork;
import com.galmevo.wukit.data.ClibNetworkAbility;
import com.galmevo.wukit.data.ClibWanConfig;
import com.galmevo.wukit.data.ClibWanConfigItem;
import com.galmevo.wukit.data.ClibWanConfigReqItem;
import com.galmevo.wukit.data.ClibWanPhyItem;
import com.galmevo.wukit.data.DevStateInfo;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Also handles kit events, so that event 12 for the registered handle rebuilds the list while the
 * page is resumed.
 */
public class McbGwNetSettingFragment extends BaseListFragment implements KitEventHandler {

    /**
     * The show-type constants are passed to showThisPage and select title, rows, validation and
     * the save path; any other value gets the Wi-Fi title and an empty list.
     */
    public static final  int    TYPE_SHOW_DHCP             = 1;        // 显示内网设置
    public static final  int    TYPE_SHOW_WIRED            = 2;        // 显示外网设置
    public static final  int    TYPE_SHOW_WIFI             = 3;        // 显示无线设置

    private static final String KEY_SHOW_TYPE              = "net.setting.type";
    /**
     * Restricts the IP, mask, gateway and DNS inputs to digits and dots; the validation step still
     * checks the format.
     */
    private static final String DIGITS_IP                  = "0123456789.";

    private              int    mShowType                  = TYPE_SHOW_DHCP;
    /**
     * Labels for the lease dialog, built on first use in showHireTimeDialog.
     */
    private              String[] mHireTimeItems           = null;

    private              McbGwS3Dev        mMcbGwDev                  = null;
    private              ClibDHCPConfig       mDhcpConfig         = null;
    private              ClibWanPhyItem       mWanPhyItem         = null;
    private              ClibNetworkAbility   mNetworkAbility     = null;

    private              LinearLayout mLlNetworkTips;
    private              ImageView    mImgvTipsDelete;

    /**
     * Selected WAN network type (1, 2 or 3, as set by the radio row); getCurrentConfigItem uses it
     * to pick which config item edits and validation apply to.
     */
    private              byte         mNetType             = 0;
    /**
     * Null until initWiFiData first loads them from device state; after that they hold the user's
     * typed text.
     */
    private              String       mSSID                = null;
    private              String       mPwd                 = null;
    /**
     * DNS values the device had before the page cleared them; shown as hints and put back on save
     * when the user leaves a DNS field empty.
     */
    private              String       mMainDns;
    private              String       mSubDns;

    /**
     *  静态方法，用于启动麦动内网/外网/无线设置页面
     *
     * @param fragment 启动该页面的fragment
     * @param handle   需要进行设置的麦动网关句柄
     * @param showType 显示的设置类型
     */
    public static void showThisPage(@NonNull BaseFragment fragment, int handle, int showType) {
        // The handle and show type travel in the Bundle; initField reads the type back under
        // KEY_SHOW_TYPE and defaults to TYPE_SHOW_DHCP when it is absent.
        Bundle bundle = new Bundle();
        bundle.putBoolean("bf.k.st", true);
        bundle.putInt("bf.k.handle", handle);
        bundle.putInt(KEY_SHOW_TYPE, showType);
        bundle.putInt("bf.k.soft.input", 32);
        SimpleActivity.startFragment(fragment.getContext(), McbGwNetSettingFragment.class.getName(), bundle);
    }

    @Override
    protected void initField() {
        // Any type other than DHCP or wired falls to the Wi-Fi title.
        mShowType = mExtra.getInt(KEY_SHOW_TYPE, TYPE_SHOW_DHCP);
        if (mShowType == TYPE_SHOW_DHCP)
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.mbgw_inside_net_config));
        else if (mShowType == TYPE_SHOW_WIRED)
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.mbgw_outside_net_config));
        else
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.mbgw_network_wireless_wifi));
        mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without ADMIN permission the tap does nothing, so no validation or device call
                // happens.
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }
                onClickSave();
            }
        });
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.mbgw_fragment_net_setting);
    }

    @Override
    protected void initView() {
        super.initView();
        mLlNetworkTips = (LinearLayout) findViewById(R.id.ll_network_setting_tip);
        mImgvTipsDelete = (ImageView) findViewById(R.id.imgv_network_setting_delete);
        // The tip banner is made visible each time the view is created; the delete icon hides it
        // only for the current view.
        mLlNetworkTips.setVisibility(View.VISIBLE);
        mImgvTipsDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLlNetworkTips.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 点击保存发送数据到设备
     */
    private void onClickSave() {
        // Nothing is sent unless every check passes; checkValid has already shown a message for
        // the first failed check.
        if (checkValid()) {
            // Stays -1 for an unknown show type, which leads to the failure alert below.
            int rs = -1;
            switch (mShowType) {
                case TYPE_SHOW_DHCP:
                    rs = KitRs.clibRsMap(Clib.jniCtrlDHCPConfig(mHandle,
                            JniUtil.toJniClassName(ClibDHCPConfig.class), mDhcpConfig));
                    // On success the DHCP note is shown, and execution then continues to finish()
                    // below.
                    if (rs == 0) {
                        showAlert(ThemeManager.getString(R.string.mbgw_network_intranet_set_tips));
                    }
                    break;

                case TYPE_SHOW_WIFI:
                case TYPE_SHOW_WIRED:
                    ClibWanConfigItem wanConfigItem = getCurrentConfigItem();
                    if (wanConfigItem == null) {
                        showAlert(ThemeManager.getString(R.string.bsvw_comm_invalid_param));
                        return;
                    }

                    // The request item is built from the selected config item; index 2 marks the
                    // Wi-Fi WAN and index 1 the wired WAN.
                    ClibWanConfigReqItem reqItem = new ClibWanConfigReqItem(wanConfigItem);
                    if (mShowType == TYPE_SHOW_WIFI)
                        reqItem.setIndex((byte) 2);
                    else
                        reqItem.setIndex((byte) 1);

                    rs = KitRs.clibRsMap(Clib.jniCtrlWanConfig(mHandle,
                            JniUtil.toJniClassName(ClibWanConfigReqItem.class), reqItem));
                    // Wired mode stops after the WAN call, and so does any failed WAN call, so the
                    // Wi-Fi reset never runs after a WAN error.
                    if (rs != 0 || mShowType != TYPE_SHOW_WIFI)
                        break;

                    // In Wi-Fi mode the SSID and password are sent after the WAN config succeeds.
                    rs = KitRs.clibRsMap(Clib.jniResetDevWiFi(mHandle, mSSID, mPwd));
                    break;

                default:
                    break;
            }

            Log.Tools.i("control wan or dhcp or wifi config ,result : %d",  rs);
            // Any nonzero mapped result, from whichever call ran last, shows the generic failure
            // alert and keeps the page open so the user can retry.
            if (rs != 0) {
                showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
                return;
            }

            // 操作设备成功, 退出此界面
            finish();
        }
    }

    /**
     * 弹窗提示信息
     *
     * @param tipsRes 提示信息
     */
    private void notifyMsg(@StringRes int tipsRes) {
        // The message dialog has only an OK button with no callback, so validation errors block
        // nothing beyond returning false.
        MsgDialogFragment dialog = DialogFactory.buildMsgDialog(ThemeManager.getString(tipsRes), 0);
        dialog.setPositiveMsg(R.string.bsvw_comm_ok, null);
        dialog.show(this);
    }

    /**
     * 校验数据的合法性
     *
     * @return true, 合法
     */
    private boolean checkValid() {
        // Validation failures stop at the first bad field, and each check shows its own message
        // through notifyMsg.
        switch (mShowType) {
            case TYPE_SHOW_DHCP:
                return checkDHCPValid();

            case TYPE_SHOW_WIFI:
                if (SysUtils.Text.isEmpty(mSSID)) {
                    notifyMsg(R.string.mbgw_network_error_no_wifissid);
                    return false;
                }
                // 无线设置同样需要校验外网配置

            case TYPE_SHOW_WIRED:
                return checkWanValid();

            default:
                break;
        }

        // Reached only for unknown show types, which therefore pass validation.
        return true;
    }

    /**
     * 校验外网设置数据的合法性
     *
     * @return true，合法
     */
    private boolean checkWanValid() {
        // Null when no config item matches mNetType; this returns false with no message.
        ClibWanConfigItem curConfigItem = getCurrentConfigItem();
        if (curConfigItem == null) {
            return false;
        }

        if (!SysUtils.Text.isEmpty(mMainDns) && SysUtils.Text.isEmpty(curConfigItem.getMainDNS())) {
            curConfigItem.setMainDNS(mMainDns);
        }

        if (!SysUtils.Text.isEmpty(mSubDns) && SysUtils.Text.isEmpty(curConfigItem.getSubDNS())) {
            curConfigItem.setSubDNS(mSubDns);
        }

        // Types follow the radio row: 1 is the option labelled static IP, 2 the DHCP label, 3 the
        // PPPoE label; any other type passes unchecked.
        switch (curConfigItem.getNetworkType()) {
            case 1:
                if (!SysUtils.Text.isIpValid(curConfigItem.getIp())) {
                    notifyMsg(R.string.mbgw_network_error_ip);
                    return false;
                }

                // This only checks the dotted format; the bit-pattern test of the mask follows
                // below.
                if (!SysUtils.Text.isIpValid(curConfigItem.getMask())) {
                    notifyMsg(R.string.mbgw_network_error_mask);
                    return false;
                }

                if (!SysUtils.Text.isIpValid(curConfigItem.getGatewayIp())) {
                    notifyMsg(R.string.mbgw_network_error_gateway);
                    return false;
                }

                // A mask passes only if its bit string from formatIpAddr has no 0 followed by a 1
                // and has at least one 0. So a run of ones then zeros, such as 24 ones and 8
                // zeros, is accepted. A string with "01" in it (the ones are split) is rejected,
                // and so is a string of all ones, or one whose top bit is 0 (its leading zeros
                // are not in the string).
                if(SysUtils.Format.formatIpAddr(curConfigItem.getMask()) > 0 ||
                        Integer.toBinaryString(SysUtils.Format.formatIpAddr(curConfigItem.getMask())).contains("01") ||
                        !Integer.toBinaryString(SysUtils.Format.formatIpAddr(curConfigItem.getMask())).contains("0")){
                    notifyMsg(R.string.mbgw_network_error_mask);
                    return false;
                }

                if ((SysUtils.Format.formatIpAddr(curConfigItem.getIp()) & SysUtils.Format.formatIpAddr(curConfigItem.getMask()))
                        != (SysUtils.Format.formatIpAddr(curConfigItem.getMask()) & SysUtils.Format.formatIpAddr(curConfigItem.getGatewayIp()))) {
                    notifyMsg(R.string.mbgw_network_error_not_match);
                    return false;
                }

                // Static mode needs a main DNS, which may be the one restored above; the backup
                // DNS is checked only when it is filled in.
                if (SysUtils.Text.isEmpty(curConfigItem.getMainDNS())) {
                    notifyMsg(R.string.mbgw_network_error_first_DNS);
                    return false;
                }

                if (!SysUtils.Text.isIpValid(curConfigItem.getMainDNS())) {
                    notifyMsg(R.string.mbgw_network_error_DNS);
                    return false;
                }

                if (!SysUtils.Text.isEmpty(curConfigItem.getSubDNS()) &&
                        !SysUtils.Text.isIpValid(curConfigItem.getSubDNS())) {
                    notifyMsg(R.string.mbgw_network_error_DNS);
                    return false;
                }
                break;

            case 2:

                // Here at least one DNS must be given, and only the fields that are filled in must
                // be valid IPs. An empty main DNS with a valid backup passes.
                if (SysUtils.Text.isEmpty(curConfigItem.getMainDNS())) {
                    if (SysUtils.Text.isEmpty(curConfigItem.getSubDNS())) {
                        notifyMsg(R.string.mbgw_network_error_first_DNS);
                        return false;
                    }

                    if (!SysUtils.Text.isIpValid(curConfigItem.getSubDNS())) {
                        notifyMsg(R.string.mbgw_network_error_DNS);
                        return false;
                    }

                } else {
                    if (!SysUtils.Text.isIpValid(curConfigItem.getMainDNS())) {
                        notifyMsg(R.string.mbgw_network_error_DNS);
                        return false;
                    }

                    if (!SysUtils.Text.isEmpty(curConfigItem.getSubDNS()) &&
                            !SysUtils.Text.isIpValid(curConfigItem.getSubDNS())) {
                        notifyMsg(R.string.mbgw_network_error_DNS);
                        return false;
                    }
                }
                break;

            case 3:
                // PPPoE needs non-empty account and password; its IP and DNS fields are not
                // validated here.
                if (SysUtils.Text.isEmpty(curConfigItem.getName())) {
                    notifyMsg(R.string.mbgw_network_error_no_account);
                    return false;
                }

                if (SysUtils.Text.isEmpty(curConfigItem.getPwd())) {
                    notifyMsg(R.string.mbgw_network_error_no_password);
                    return false;
                }
                break;

            default:
                break;
        }

        return true;
    }

    /**
     * 校验DHCP数据的合法性
     *
     * @return true，合法
     */
    private boolean checkDHCPValid() {
        // Null when the device had no DHCP config; this fails silently.
        if (mDhcpConfig == null) {
            return false;
        }

        if (!SysUtils.Text.isIpValid(mDhcpConfig.getGatewayIp())) {
            notifyMsg(R.string.mbgw_network_error_gateway);
            return false;
        }

        if (!SysUtils.Text.isIpValid(mDhcpConfig.getStartIp())) {
            notifyMsg(R.string.mbgw_network_error_start_ip);
            return false;
        }

        if (!SysUtils.Text.isIpValid(mDhcpConfig.getEndIp())) {
            notifyMsg(R.string.mbgw_network_error_end_ip);
            return false;
        }

        if (!SysUtils.Text.isIpValid(mDhcpConfig.getMask())) {
            notifyMsg(R.string.mbgw_network_error_mask);
            return false;
        }

        // Applies the same mask test as checkWanValid: the int from formatIpAddr must not be
        // positive, and its binary string must contain a 0 with no 0 followed by a 1.
        if(SysUtils.Format.formatIpAddr(mDhcpConfig.getMask()) > 0 ||
                Integer.toBinaryString(SysUtils.Format.formatIpAddr(mDhcpConfig.getMask())).contains("01") ||
                !Integer.toBinaryString(SysUtils.Format.formatIpAddr(mDhcpConfig.getMask())).contains("0")){
            notifyMsg(R.string.mbgw_network_error_mask);
            return false;
        }

        int mask = SysUtils.Format.formatIpAddr(mDhcpConfig.getMask());
        int gatewayIp = SysUtils.Format.formatIpAddr(mDhcpConfig.getGatewayIp());
        int start = SysUtils.Format.formatIpAddr(mDhcpConfig.getStartIp());
        int end = SysUtils.Format.formatIpAddr(mDhcpConfig.getEndIp());
        if ((mask & start) != (mask & gatewayIp)) {
            notifyMsg(R.string.mbgw_network_error_not_match);
            return false;
        }

        if ((mask & end) != (mask & gatewayIp)) {
            notifyMsg(R.string.mbgw_network_error_not_match);
            return false;
        }

        // Compares the signed ints from formatIpAddr. A gateway inside [start, end] would fall in
        // the pool it hands out, so it is refused.
        if(gatewayIp <= end && gatewayIp >= start){
            notifyMsg(R.string.mbgw_network_error_can_not_include);
            return false;
        }

        if((gatewayIp & ~mask) == ~mask || (gatewayIp & ~mask) == 0){
            notifyMsg(R.string.mbgw_network_error_gateway);
            return false;
        }

        // A start address is rejected when its host part under the mask is all ones or all
        // zero. The gateway message is reused for this.
        if((start & ~mask) == ~mask || (start & ~mask) == 0){
            notifyMsg(R.string.mbgw_network_error_gateway);
            return false;
        }

        // The end address gets no host-part check; only its subnet is checked.
        return true;
    }

    @Override
    protected boolean initDatas() {
        // Returning false here leaves the page without data when the handle is unknown or belongs
        // to another device class.
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (dev == null || !(dev instanceof McbGwS3Dev)) {
            return false;
        }

        if (mShowType == TYPE_SHOW_WIFI) {
            // Requests fresh state for the device before initWiFiData reads getStateInfo for the
            // SSID and password.
            dev.queryStateInfo();
        }

        mMcbGwDev = (McbGwS3Dev) dev;
        mNetworkAbility = mMcbGwDev.getNetworkAbility();

        try {
            if (mShowType == TYPE_SHOW_DHCP) {
                // The page keeps what clone() returns rather than the device's own object; edits
                // go to that clone and reach the device only through onClickSave.
                mDhcpConfig = mMcbGwDev.getDhcpConfig();
                if (mDhcpConfig != null) {
                    mDhcpConfig = mDhcpConfig.clone();
                }

            } else {
                ClibWanConfig wanConfig = mMcbGwDev.getWanConfig();
                if (wanConfig != null && wanConfig.isDataValid()) {
                    ClibWanPhyItem[] wanPhyItems = wanConfig.getWanPhyItem();
                    if (wanPhyItems != null) {
                        for (ClibWanPhyItem item : wanPhyItems) {
                            // Takes the first physical WAN item whose type fits the mode: type 1
                            // for wired, type 2 for Wi-Fi.
                            if (mShowType == TYPE_SHOW_WIRED && item.getWanType() == 1
                                    || mShowType == TYPE_SHOW_WIFI && item.getWanType() == 2) {
                                mWanPhyItem = item.clone();
                                break;
                            }
                        }
                    }
                }
            }

        } catch (CloneNotSupportedException e) {
            // A failed clone only logs, leaving the field null, so the method returns false unless
            // the other branch produced data.
            e.printStackTrace();
        }

        // Succeeds with a valid DHCP config or with a matched WAN item; for WAN modes the DHCP
        // field stays null, so only the second test applies.
        return (mDhcpConfig != null && mDhcpConfig.isDataValid()) ||
                (mWanPhyItem != null);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Registers for this handle's events only while resumed, and onCompatPause removes the
        // registration, so refreshes never reach a paused page.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // The list is rebuilt from scratch on each call, using the fields as they stand, so
        // unsaved edits reappear in the new rows.
        List<BaseHolderData> datas = new ArrayList<>();

        switch (mShowType) {
            case TYPE_SHOW_DHCP:
                initDHCPData(datas);
                break;

            case TYPE_SHOW_WIRED:
                initWiredData(datas);
                break;

            case TYPE_SHOW_WIFI:
                // The Wi-Fi rows come first, followed by the rows of the Wi-Fi WAN config.
                initWiFiData(datas);
                initWiredData(datas);
                break;

            default:
                break;
        }

        updateListDatas(datas);
    }

    @Nullable
    private ClibWanConfigItem getCurrentConfigItem() {
        ClibWanConfigItem configItem = null;
        // Assumes initDatas found a WAN item; this is called only on the WAN and Wi-Fi paths.
        ClibWanConfigItem[] wanConfigItems = mWanPhyItem.getWanConfig();
        if (wanConfigItems != null && wanConfigItems.length > 0) {
            // Returns the last item whose type is 1, 2 or 3 and equals mNetType, or null when none
            // matches, for example when the user picked a type the device lists no item for.
            for (ClibWanConfigItem wci : wanConfigItems) {
                if (wci.getNetworkType() == 3) {
                    if (mNetType == wci.getNetworkType()) {
                        configItem = wci;
                    }

                } else if (wci.getNetworkType() == 1) {
                    if (mNetType == wci.getNetworkType()) {
                        configItem = wci;
                    }

                } else if (wci.getNetworkType() == 2) {
                    if (mNetType == wci.getNetworkType()) {
                        configItem = wci;
                    }
                }
            }
        }

        return configItem;
    }

    /**
     * 初始化外网设置的数据
     *
     * @param datas 需要填写的数据集
     */
    private void initWiredData(List<BaseHolderData> datas) {
        McbGwNetworkRadData radData = new McbGwNetworkRadData();
        // Picking an option maps its label back to a type, stores it on the WAN item so the next
        // rebuild reads it back at the mNetType line below, and redraws the rows for that type.
        radData.selectListener = new McbGwNetworkRadData.OnSelectListener() {
            @Override
            public void onSelect(String selectItem) {
                if (ThemeManager.getString(R.string.mbgw_network_dhcp).equals(selectItem)) {
                    mNetType = 2;

                } else if (ThemeManager.getString(R.string.mbgw_network_static_ip).equals(selectItem)) {
                    mNetType = 1;

                } else if (ThemeManager.getString(R.string.mbgw_network_pppoe).equals(selectItem)) {
                    mNetType = 3;
                }

                mWanPhyItem.setNetworkType(mNetType);
                refreshPageUi();
            }
        };

        // Read fresh on each rebuild, so it reflects the last radio selection.
        mNetType = mWanPhyItem.getNetworkType();
        ClibWanConfigItem configItem = null;
        ClibWanConfigItem[] wanConfigItems = mWanPhyItem.getWanConfig();
        if (wanConfigItems != null && wanConfigItems.length > 0) {
            // A radio label is filled only for types present in the device's item list (2 on the
            // left, 1 in the center, 3 on the right). configItem ends up as the item matching
            // mNetType, because continue skips the assignment for every other item.
            for (ClibWanConfigItem wci : wanConfigItems) {
                if (wci.getNetworkType() == 3) {
                    radData.titleRight = ThemeManager.getString(R.string.mbgw_network_pppoe);
                    if (mNetType == wci.getNetworkType())
                        radData.selectItem = radData.titleRight;
                    else
                        continue;

                } else if (wci.getNetworkType() == 1) {
                    radData.titleCenter = ThemeManager.getString(R.string.mbgw_network_static_ip);
                    if (mNetType == wci.getNetworkType())
                        radData.selectItem = radData.titleCenter;
                    else
                        continue;

                } else if (wci.getNetworkType() == 2) {
                    radData.titleLeft = ThemeManager.getString(R.string.mbgw_network_dhcp);
                    if (mNetType == wci.getNetworkType()) {
                        radData.selectItem = radData.titleLeft;
                    } else {
                        continue;
                    }
                } else {
                    continue;
                }
                configItem = wci;
            }
        }
        // The radio row is always added; when no item matches the selected type, nothing follows
        // it.
        datas.add(radData);
        if (configItem == null) {
            return ;
        }

        // 记录原有的首选DNS作为提示，并清空输入内容
        if(SysUtils.Text.isEmpty(mMainDns)){
            mMainDns = configItem.getMainDNS();
            configItem.setMainDNS("");
        }

        // 记录原有的备用DNS作为提示，并清空输入内容
        if(SysUtils.Text.isEmpty(mSubDns)){
            mSubDns = configItem.getSubDNS();
            configItem.setSubDNS("");
        }

        switch (mNetType) {
            // Type 2 falls through to type 1 and shows the same rows, but IP, mask and gateway are
            // read-only for it; DNS stays editable for both.
            case 2:

            case 1:
                SimpleInputData ipAddressStatic = new SimpleInputData();
                ipAddressStatic.title = ThemeManager.getString(R.string.mbgw_network_ip_address);
                ipAddressStatic.inputEnable = mNetType != 2;
                ipAddressStatic.content = configItem.getIp();
                ipAddressStatic.inputDigits = DIGITS_IP;
                ipAddressStatic.inputListener = mWiredInputListener;
                datas.add(ipAddressStatic);

                SimpleInputData mask = new SimpleInputData();
                mask.title = ThemeManager.getString(R.string.mbgw_network_ip_mask);
                mask.inputEnable = mNetType != 2;
                mask.content = configItem.getMask();
                mask.inputDigits = DIGITS_IP;
                mask.inputListener = mWiredInputListener;
                datas.add(mask);

                SimpleInputData gateway = new SimpleInputData();
                gateway.title = ThemeManager.getString(R.string.mbgw_network_gateway);
                gateway.inputEnable = mNetType != 2;
                gateway.content = configItem.getGatewayIp();
                gateway.inputDigits = DIGITS_IP;
                gateway.inputListener = mWiredInputListener;
                datas.add(gateway);

                SimpleInputData dns = new SimpleInputData();
                dns.title = ThemeManager.getString(R.string.mbgw_network_preferred_dns);
                dns.inputDigits = DIGITS_IP;
                dns.content = configItem.getMainDNS();
                dns.hint = mMainDns;
                dns.inputListener = mWiredInputListener;
                datas.add(dns);

                SimpleInputData spareDns = new SimpleInputData();
                spareDns.title = ThemeManager.getString(R.string.mbgw_network_spare_dns);
                spareDns.content = configItem.getSubDNS();
                // In Wi-Fi mode the backup DNS hint shows the remembered device value; in wired
                // mode it shows the auto-obtain text.
                if (mShowType == TYPE_SHOW_WIFI) {
                    spareDns.hint = mSubDns;
                } else {
                    spareDns.hint = ThemeManager.getString(R.string.mbgw_network_dns_auto_obtain);
                }
                spareDns.inputDigits = DIGITS_IP;
                spareDns.inputListener = mWiredInputListener;
                spareDns.lastItem = true;
                datas.add(spareDns);
                break;

            case 3:
                SimpleInputData account = new SimpleInputData();
                account.title = ThemeManager.getString(R.string.mbgw_network_broad_account);
                account.content = configItem.getName();
                account.inputListener = mWiredInputListener;
                datas.add(account);

                SimpleInputData password = new SimpleInputData();
                password.title = ThemeManager.getString(R.string.mbgw_network_broad_password);
                password.content = configItem.getPwd();
                password.inputListener = mWiredInputListener;
                datas.add(password);

                SimpleInputData ipAddressPape = new SimpleInputData();
                ipAddressPape.title = ThemeManager.getString(R.string.mbgw_network_ip_address);
                ipAddressPape.content = configItem.getIp();
                ipAddressPape.inputDigits = DIGITS_IP;
                // In PPPoE the IP address is read-only; account, password, peer address and both
                // DNS fields can be edited.
                ipAddressPape.inputEnable = false;
                ipAddressPape.inputListener = mWiredInputListener;
                datas.add(ipAddressPape);

                SimpleInputData peerAddress = new SimpleInputData();
                peerAddress.title = ThemeManager.getString(R.string.mbgw_network_peer_address);
                peerAddress.content = configItem.getPeerIp();
                peerAddress.inputDigits = DIGITS_IP;
                peerAddress.inputListener = mWiredInputListener;
                datas.add(peerAddress);

                SimpleInputData pppoeDns = new SimpleInputData();
                pppoeDns.title = ThemeManager.getString(R.string.mbgw_network_preferred_dns);
                pppoeDns.content = configItem.getMainDNS();
                pppoeDns.inputDigits = DIGITS_IP;
                pppoeDns.hint =ThemeManager.getString(R.string.mbgw_network_dns_auto_obtain);
                pppoeDns.inputListener = mWiredInputListener;
                datas.add(pppoeDns);

                SimpleInputData pppoeSpareDns = new SimpleInputData();
                pppoeSpareDns.title = ThemeManager.getString(R.string.mbgw_network_spare_dns);
                pppoeSpareDns.content = configItem.getSubDNS();
                pppoeSpareDns.inputDigits = DIGITS_IP;
                pppoeSpareDns.hint = ThemeManager.getString(R.string.mbgw_network_dns_auto_obtain);
                pppoeSpareDns.inputListener = mWiredInputListener;
                pppoeSpareDns.lastItem = true;
                datas.add(pppoeSpareDns);
                break;

            default:
                break;
        }
    }

    /**
     * 初始化无线设置的数据
     *
     * @param datas 需要填写的数据集
     */
    private void initWiFiData(List<BaseHolderData> datas) {
        // Loads from device state only while both fields are still null, so typed values survive
        // later rebuilds.
        if (mSSID == null && mPwd == null) {
            DevStateInfo stateInfo = mMcbGwDev.getStateInfo();
            if (stateInfo != null) {
                ClibDevStatNetwork dNetwork = stateInfo.getNetworkState();
                if (dNetwork != null) {
                    mSSID = dNetwork.getApSsid();
                    mPwd = dNetwork.getApPwd();
                }
            }

            mSSID = SysUtils.Text.stringNotNull(mSSID);
            mPwd = SysUtils.Text.stringNotNull(mPwd);
        }

        SimpleInputData wifiName = new SimpleInputData();
        wifiName.title = ThemeManager.getString(R.string.common_ssid);
        wifiName.content = mSSID;
        wifiName.inputListener = mWiFiInputListener;
        datas.add(wifiName);

        SimpleInputData wifiPwd = new SimpleInputData();
        wifiPwd.title = ThemeManager.getString(R.string.common_password);
        wifiPwd.content = mPwd;
        wifiPwd.inputListener = mWiFiInputListener;
        datas.add(wifiPwd);

        // The relay row appears when the device reports repeat support or the network ability
        // includes flag 6.
        if (mMcbGwDev.isSupportRepeat() || (mNetworkAbility != null &&
                mNetworkAbility.isSupportNetworkAbility(6))) {
            McbGwNetworkOthData othData = new McbGwNetworkOthData();
            othData.title = ThemeManager.getString(R.string.mbgw_wifi_relay);
            othData.state = mMcbGwDev.isRepeatOnOff();
            othData.listener = new McbGwNetworkOthData.onCheckListener() {
                @Override
                public void onCheck(boolean isCheck) {
                    // Toggling sends the change at once instead of waiting for Save, and only the
                    // result is logged; the row state is not reverted on failure.
                    int result = mMcbGwDev.ctrlRepeatOnOff(isCheck);
                    Log.Tools.i("control wifi repeat, result : " + result);
                }
            };
            datas.add(othData);
        }
    }

    /**
     * 初始化内网设置的数据
     *
     * @param datas 需要填写的数据集
     */
    private void initDHCPData(List<BaseHolderData> datas) {
        // When AC mode is supported and set to 2, no DHCP rows are built and the empty-list text
        // explains why.
        if (mMcbGwDev.isSupportAcMode() && mMcbGwDev.getAcMode() == 2) {
            setEmptyListText(ThemeManager.getString(R.string.common_empty_list) + "\n"
                    + ThemeManager.getString(R.string.mbgw_network_no_intranet_set));
            return ;
        }

        if (mDhcpConfig != null) {
            SimpleInputData gatewayIp = new SimpleInputData();
            gatewayIp.title = ThemeManager.getString(R.string.mbgw_network_gateway_ip);
            gatewayIp.content = mDhcpConfig.getGatewayIp();
            gatewayIp.inputDigits = DIGITS_IP;
            gatewayIp.inputListener = mDhcpInputListener;
            datas.add(gatewayIp);

            SimpleInputData gatewayMask = new SimpleInputData();
            gatewayMask.title = ThemeManager.getString(R.string.mbgw_network_gateway_mask);
            gatewayMask.content = mDhcpConfig.getMask();
            gatewayMask.inputDigits = DIGITS_IP;
            gatewayMask.inputListener = mDhcpInputListener;
            gatewayMask.lastItem = true;
            datas.add(gatewayMask);

            // This radio row has only a center label, preselected, so it serves as a section
            // header for the pool fields below.
            McbGwNetworkRadData dhcpPool = new McbGwNetworkRadData();
            dhcpPool.titleCenter = ThemeManager.getString(R.string.mbgw_network_dhcp_pool);
            dhcpPool.selectItem = dhcpPool.titleCenter;
            datas.add(dhcpPool);

            SimpleInputData startIp = new SimpleInputData();
            startIp.title = ThemeManager.getString(R.string.mbgw_network_start_ip);
            startIp.content = mDhcpConfig.getStartIp();
            startIp.inputDigits = DIGITS_IP;
            startIp.inputListener = mDhcpInputListener;
            datas.add(startIp);

            SimpleInputData endIp = new SimpleInputData();
            endIp.title = ThemeManager.getString(R.string.mbgw_network_end_ip);
            endIp.content = mDhcpConfig.getEndIp();
            endIp.inputDigits = DIGITS_IP;
            endIp.inputListener = mDhcpInputListener;
            datas.add(endIp);

            McbGwNetworkOthData ipHire = new McbGwNetworkOthData();
            ipHire.title = ThemeManager.getString(R.string.mbgw_network_ip_hire_time);
            ipHire.desc = getHireTimeDesc();
            // Tapping the lease row opens the picker; the chosen lease is written to mDhcpConfig
            // and the list is rebuilt.
            ipHire.mItemClickListener = new IItemClickListener<BaseHolderData>() {
                @Override
                public void onItemClick(View view, BaseHolderData data) {
                    showHireTimeDialog();
                }
            };
            datas.add(ipHire);

            SimpleLineData line = new SimpleLineData();
            line.setLineHeight(R.dimen.fmwk_dimen_half);
            line.setBgColorRid(R.color.comm_black_20);
            datas.add(line);
        }
    }

    /**
     * 获取租期描述
     *
     * @return 描述
     */
    private String getHireTimeDesc() {
        if (mDhcpConfig == null)
            return null;

        // A lease of 0 shows the unlimited label; any other value is shown in hours by integer
        // division. For example, 720 minutes is shown as 12, and 90 minutes as 1.
        if (mDhcpConfig.getTime() == 0) {
            return ThemeManager.getString(R.string.mbgw_network_lease_all);
        }

        return SysUtils.Text.format(ThemeManager.getString(R.string.mbgw_network_lease_any), mDhcpConfig.getTime() / 60);
    }

    /**
     * 显示租期选择对话框
     */
    private void showHireTimeDialog() {
        if (mHireTimeItems == null) {
            // The order here is the order of the dialog entries; selection is matched by label
            // text, not position.
            mHireTimeItems = new String[] {
                    ThemeManager.getString(R.string.mbgw_network_lease_6),
                    ThemeManager.getString(R.string.mbgw_network_lease_12),
                    ThemeManager.getString(R.string.mbgw_network_lease_18),
                    ThemeManager.getString(R.string.mbgw_network_lease_24),
                    ThemeManager.getString(R.string.mbgw_network_lease_all)
            };
        }

        StripDialogFragment dialog = DialogFactory.buildStripDialog(null, mHireTimeItems, null);
        dialog.setColorDefault(ThemeManager.getColor(R.color.comm_black_70));
        dialog.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
            @Override
            public void onItemClick(String itemStr) {
                // Lease minutes: 360, 720, 1080 and 1440 are 6, 12, 18 and 24 hours, matching the
                // labels. A label that matches nothing leaves the time unchanged but still
                // redraws.
                if (mDhcpConfig == null) {
                    Log.Fragment.i("the dhcp config is null.");
                    return;
                }
                // 租期以分钟为单位，0 表示不限
                if (ThemeManager.getString(R.string.mbgw_network_lease_6).equals(itemStr)) {
                    mDhcpConfig.setTime(360);

                } else if (ThemeManager.getString(R.string.mbgw_network_lease_12).equals(itemStr)) {
                    mDhcpConfig.setTime(720);

                } else if (ThemeManager.getString(R.string.mbgw_network_lease_18).equals(itemStr)) {
                    mDhcpConfig.setTime(1080);

                } else if (ThemeManager.getString(R.string.mbgw_network_lease_24).equals(itemStr)) {
                    mDhcpConfig.setTime(1440);

                } else if (ThemeManager.getString(R.string.mbgw_network_lease_all).equals(itemStr)) {
                    mDhcpConfig.setTime(0);
                }

                refreshPageUi();
            }
        });
        dialog.show(this);
    }

    /**
     * Routes each edit by comparing the row title with the same strings the init methods use.
     * Renaming one side without the other silently drops that field's edits.
     */
    private SimpleInputData.OnSimpleInputListener mWiredInputListener = new SimpleInputData.OnSimpleInputListener() {
        @Override
        public void onText(String title, String text) {
            // The item is resolved at each keystroke from the current mNetType, so edits go to the
            // item of the type now selected.
            ClibWanConfigItem curConfigItem = getCurrentConfigItem();
            if (curConfigItem == null) {
                return ;
            }

            if (ThemeManager.getString(R.string.mbgw_network_ip_address).equals(title)) {
                curConfigItem.setIp(text);
            } else if (ThemeManager.getString(R.string.mbgw_network_ip_mask).equals(title)) {
                curConfigItem.setMask(text);
            } else if (ThemeManager.getString(R.string.mbgw_network_gateway).equals(title)) {
                curConfigItem.setGatewayIp(text);
            } else if (ThemeManager.getString(R.string.mbgw_network_preferred_dns).equals(title)) {
                curConfigItem.setMainDNS(text);
            } else if (ThemeManager.getString(R.string.mbgw_network_spare_dns).equals(title)) {
                curConfigItem.setSubDNS(text);
            } else if (ThemeManager.getString(R.string.mbgw_network_broad_account).equals(title)) {
                curConfigItem.setName(text);
            } else if (ThemeManager.getString(R.string.mbgw_network_broad_password).equals(title)) {
                curConfigItem.setPwd(text);
            } else if (ThemeManager.getString(R.string.mbgw_network_peer_address).equals(title)) {
                curConfigItem.setPeerIp(text);
            }
        }
    };

    /**
     * Keeps the SSID and password in fields instead of a config object; onClickSave sends them
     * only after the WAN config succeeds.
     */
    private SimpleInputData.OnSimpleInputListener mWiFiInputListener = new SimpleInputData.OnSimpleInputListener() {
        @Override
        public void onText(String title, String text) {
            if (ThemeManager.getString(R.string.common_ssid).equals(title)) {
                mSSID = text;
            } else if (ThemeManager.getString(R.string.common_password).equals(title)) {
                mPwd = text;
            }
        }
    };

    private SimpleInputData.OnSimpleInputListener mDhcpInputListener = new SimpleInputData.OnSimpleInputListener() {
        @Override
        public void onText(String title, String text) {
            // Edits are ignored when initDatas found no DHCP config.
            if (mDhcpConfig == null) {
                return ;
            }

            if (ThemeManager.getString(R.string.mbgw_network_gateway_ip).equals(title)) {
                mDhcpConfig.setGatewayIp(text);
            } else if (ThemeManager.getString(R.string.mbgw_network_gateway_mask).equals(title)) {
                mDhcpConfig.setMask(text);
            } else if (ThemeManager.getString(R.string.mbgw_network_start_ip).equals(title)) {
                mDhcpConfig.setStartIp(text);
            } else if (ThemeManager.getString(R.string.mbgw_network_end_ip).equals(title)) {
                mDhcpConfig.setEndIp(text);
            }
        }
    };

    @Override
    public void onKitEventReceived(int event, int eventId, int handle) {
        UiUtils.Dev.logKitEvent(this, event, eventId, handle);
        switch (event) {
            // Event 12 rebuilds the rows from the current fields; other events are only logged.
            case 12:
                refreshPageUi();
                break;

            default:
                break;
        }
    }
}
