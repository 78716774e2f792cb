/*
 * Shows and edits one WAN port's settings for a device, picking the port whose WAN type matches
 * the value passed in the fragment arguments. initDatas loads the device's WAN config and the
 * port's current config item. checkAndInitRab shows only the DHCP, static IP and PPPoE buttons the
 * port supports, and the refresh methods fill the text fields from the stored item. A local
 * broadcast starts clickApply, which validates the fields for the chosen type and sends them
 * through configDevWanItem. For WAN type 2 the page also shows the AP SSID, the password and a
 * repeat on/off switch.
 */
package com.galmevo.ifunsac.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.ifunsac.R;
import com.galmevo.ifunsac.data.ClibRouterStat;
import com.galmevo.ifunsac.dev.IFunsAcDev;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClibApAcStat;
import com.galmevo.wukit.data.ClibDevStatNetwork;
import com.galmevo.wukit.data.ClibWanConfig;
import com.galmevo.wukit.data.ClibWanConfigItem;
import com.galmevo.wukit.data.ClibWanConfigReqItem;
import com.galmevo.wukit.data.ClibWanPhyItem;
import com.galmevo.wukit.data.DevStateInfo;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * Implements KitEventHandler so that, while resumed, event 12 for this device handle reloads the
 * page.
 */
public class IFunsAcExtranetFragment extends BaseFragment implements KitEventHandler {
	@Override
	protected void initField() {
		mBroadcastManager = LocalBroadcastManager.getInstance(getContext());
		// Defaults to 1 when the argument is absent. initDatas uses this value to pick the
		// matching phy item, so it must be set before initDatas runs.
		mWanType = mExtra.getByte(KEY_WAN_TYPE, (byte) 1);
	}


	/**
	 * Builds the request from the current text fields for mNetworkType and copies the port index
	 * from mWanPhyItem. It returns null for any type other than 1, 2 or 3 (including the initial
	 * 0), and clickApply then sends nothing.
	 */
	@Nullable
	private ClibWanConfigReqItem generateWanConfigItem() {
		ClibWanConfigReqItem configReqItem = new ClibWanConfigReqItem();
		configReqItem.setNetworkType(mNetworkType);
		configReqItem.setIndex(mWanPhyItem.getIndex());
		switch (mNetworkType) {
			case 3:
				configReqItem.setName(mEdtAccount.getText().toString());
				configReqItem.setPwd(mEdtPassword.getText().toString());
				configReqItem.setIp(mEdtPPPoEIpAddr.getText().toString());
				configReqItem.setPeerIp(mEdtPeerIp.getText().toString());
				configReqItem.setMainDNS(mEdtFirstDns.getText().toString());
				configReqItem.setSubDNS(mEdtSecondDns.getText().toString());
				break;
			// Static IP sets address, mask and gateway, then falls through into case 2 so that the
			// DNS fields are copied as well.
			case 1:
				configReqItem.setIp(mEdtIpAddr.getText().toString());
				configReqItem.setMask(mEdtMask.getText().toString());
				configReqItem.setGatewayIp(mEdtGateway.getText().toString());
			case 2:
				configReqItem.setMainDNS(mEdtFirstDns.getText().toString());
				configReqItem.setSubDNS(mEdtSecondDns.getText().toString());
				break;
				default:
					configReqItem = null;
					break;
		}
		return configReqItem;
	}

	/**
	 * Validates the fields for the selected type and stops at the first bad field after showing
	 * one notice dialog. It sends the request only when every check passes.
	 */
	private void clickApply() {
		String firstDns = null;
		String secondDns = null;
		switch (mNetworkType) {
			case 3:
				String accont = mEdtAccount.getText().toString();
				if(SysUtils.Text.isEmpty(accont)){
					showNoticeDialog(ThemeManager.getString(R.string.ifac_account_error));
					return;
				}
				String password = mEdtPassword.getText().toString();
				if(SysUtils.Text.isEmpty(password)){
					showNoticeDialog(ThemeManager.getString(R.string.ifac_password_error));
					return;
				}
				String pppoeIp = mEdtPPPoEIpAddr.getText().toString();
				// The PPPoE address, peer address and both DNS fields are optional. An empty value
				// passes, but a non-empty one must be a valid IP.
				if (!SysUtils.Text.isEmpty(pppoeIp) && !SysUtils.Text.isIpValid(pppoeIp)) {
					showNoticeDialog(ThemeManager.getString(R.string.ifac_ip_error));
					return;
				}
				String peerIp = mEdtPeerIp.getText().toString();
				if (!SysUtils.Text.isEmpty(peerIp) && !SysUtils.Text.isIpValid(peerIp)) {
					showNoticeDialog(ThemeManager.getString(R.string.ifac_ip_error));
					return;
				}
				firstDns = mEdtFirstDns.getText().toString();
				if (!SysUtils.Text.isEmpty(firstDns) && !SysUtils.Text.isIpValid(firstDns)) {
					showNoticeDialog(ThemeManager.getString(R.string.ifac_dns_error));
					return;
				}
				secondDns = mEdtSecondDns.getText().toString();
				if (!SysUtils.Text.isEmpty(secondDns) && !SysUtils.Text.isIpValid(secondDns)) {
					showNoticeDialog(ThemeManager.getString(R.string.ifac_dns_error));
					return;
				}
				break;
			case 1:
				String ip = mEdtIpAddr.getText().toString();
				if (!SysUtils.Text.isIpValid(ip)) {
					showNoticeDialog(ThemeManager.getString(R.string.ifac_ip_error));
					return;
				}

				// The address, mask and gateway are turned into ints so that the subnet checks
				// below can use bit operations on them.
				int destIp = SysUtils.Format.formatIpAddr(ip);
				String mask = mEdtMask.getText().toString();
				if (!SysUtils.Text.isIpValid(mask)) {
					showNoticeDialog(ThemeManager.getString(R.string.ifac_mask_error));
					return;
				}
				int maskNum = SysUtils.Format.formatIpAddr(mask);
				String gateway = mEdtGateway.getText().toString();
				if (!SysUtils.Text.isIpValid(gateway)) {
					showNoticeDialog(ThemeManager.getString(R.string.ifac_gateway_error));
					return;
				}
				int gateWayNum = SysUtils.Format.formatIpAddr(gateway);
				// 不能相同
				if (gateWayNum == destIp) {
					showNoticeDialog(ThemeManager.getString(R.string.ifac_gateway_error));
					return;
				}
				// 检查子网掩码合法
				if (maskNum > 0 || Integer.toBinaryString(maskNum).contains("01") || !Integer.toBinaryString(maskNum).contains("0")) {
					showNoticeDialog(ThemeManager.getString(R.string.ifac_mask_error));
					return;
				}
				// 检查段网掩码 网关 IP合法性
				if((destIp & maskNum) != (gateWayNum & maskNum) || (destIp & maskNum) == maskNum || (destIp & maskNum) == 0){
					showNoticeDialog(ThemeManager.getString(R.string.ifac_ip_mask_gateway_not_match));
					return;
				}
				// The host part of the address can be neither all ones nor all zeros. With mask
				// 0xFFFFFF00, host bits 0xFF or 0x00 are both rejected.
				if ((destIp & (~maskNum)) == (~maskNum) || (destIp & (~maskNum)) == 0) {
					showNoticeDialog(ThemeManager.getString(R.string.ifac_ip_mask_gateway_not_match));
					return;
				}
				// 静态IP必须填写主DNS
				firstDns = mEdtFirstDns.getText().toString();
				if (SysUtils.Text.isEmpty(firstDns)) {
					showNoticeDialog(ThemeManager.getString(R.string.ifac_main_dns_empty));
					return;
				}
				if (!SysUtils.Text.isIpValid(firstDns)) {
					showNoticeDialog(ThemeManager.getString(R.string.ifac_dns_error));
					return;
				}
				secondDns = mEdtSecondDns.getText().toString();
				if (!SysUtils.Text.isEmpty(secondDns) && !SysUtils.Text.isIpValid(secondDns)) {
					showNoticeDialog(ThemeManager.getString(R.string.ifac_dns_error));
					return;
				}
				break;
			case 2:
				// For DHCP, DNS is optional: an empty primary with an empty secondary breaks out
				// and is accepted. A secondary without a primary is rejected.
				firstDns = mEdtFirstDns.getText().toString();
				if (SysUtils.Text.isEmpty(firstDns)) {
					secondDns = mEdtSecondDns.getText().toString();
					if(!SysUtils.Text.isEmpty(secondDns)){
						showNoticeDialog(ThemeManager.getString(R.string.ifac_main_dns_empty));
						return;
					}
					break;
				}
				if (!SysUtils.Text.isIpValid(firstDns)) {
					showNoticeDialog(ThemeManager.getString(R.string.ifac_dns_error));
					return;
				}
				secondDns = mEdtSecondDns.getText().toString();
				if (!SysUtils.Text.isEmpty(secondDns) && !SysUtils.Text.isIpValid(secondDns)) {
					showNoticeDialog(ThemeManager.getString(R.string.ifac_dns_error));
					return;
				}
				break;
				// Other types skip validation, and generateWanConfigItem then returns null, so
				// nothing is sent.
				default:
					break;
		}
		// The request is built from the same text fields just validated, so the checks above
		// decide what reaches the device.
		ClibWanConfigReqItem reqItem = generateWanConfigItem();
		if (reqItem != null) {
			int ret = mIFunsAcDev.configDevWanItem(reqItem);
			// The success alert appears only for a return of 0. The result code is logged in every
			// case.
			if (ret == 0) showAlert(ThemeManager.getString(R.string.bsvw_comm_apply_success_tips));
			Log.Tools.d("control extranet wan config : " + ret);
		}
	}

	@Override
	protected boolean initDatas() {
		// Returns false unless the handle resolves to an IFunsAcDev. Callers treat false as "no
		// configuration to show".
		BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
		if (dev != null && dev instanceof IFunsAcDev){
			mIFunsAcDev = (IFunsAcDev) dev;
			ClibWanConfig wanConfig = mIFunsAcDev.getWanConfig();
			if (wanConfig != null && wanConfig.isDataValid()) {
				ClibWanPhyItem[] wanPhyItems = wanConfig.getWanPhyItem();
				if (!SysUtils.Arrays.isEmpty(wanPhyItems)) {
					// The first phy item whose WAN type matches mWanType is taken, and any later
					// matches are ignored.
					for (ClibWanPhyItem item :wanPhyItems) {
						if (item.getWanType() == mWanType) {
							mWanPhyItem = item;
							break;
						}
					}
				}
			}
			// 未获取到设备网络配置参数，不能进入配置页面
			if (mWanPhyItem != null) {
				// The device's stored network type replaces any type picked earlier. The click
				// handler therefore sets its own type only after this method returns.
				mNetworkType = mWanPhyItem.getNetworkType();
				mWanConfigItem = mWanPhyItem.findCurrentConfigItem();
			}
			// True only when a current config item was found. The refresh methods dereference
			// mWanConfigItem, so they depend on this result.
			return mWanConfigItem != null;
		}
		return false;
	}

	/**
	 * Shows only the buttons for supported types and gives them left, mid, right or whole
	 * backgrounds so that the visible ones form one joined group. The seven branches cover every
	 * combination that has at least one supported type, so false means the port supports none of
	 * types 2, 1 or 3.
	 */
	private boolean checkAndInitRab(){
		boolean dhcpSupport = mWanPhyItem.checkSupportNetworkType((byte) 2);
		boolean staticIpSupport = mWanPhyItem.checkSupportNetworkType((byte) 1);
		boolean pppoeSupport = mWanPhyItem.checkSupportNetworkType((byte) 3);
		if (dhcpSupport && staticIpSupport && pppoeSupport) {
			mRabDhcp.setVisibility(View.VISIBLE);
			mRabDhcp.setBackgroundResource(R.drawable.ifac_selector_network_mode_left);
			mRabStaticIp.setVisibility(View.VISIBLE);
			mRabStaticIp.setBackgroundResource(R.drawable.ifac_selector_network_mode_mid);
			mRabPPPoE.setVisibility(View.VISIBLE);
			mRabPPPoE.setBackgroundResource(R.drawable.ifac_selector_network_mode_right);
		} else {
			if (!dhcpSupport && staticIpSupport && pppoeSupport) { // 不支持DHCP
				mRabDhcp.setVisibility(View.GONE);
				mRabStaticIp.setVisibility(View.VISIBLE);
				mRabStaticIp.setBackgroundResource(R.drawable.ifac_selector_network_mode_left);
				mRabPPPoE.setVisibility(View.VISIBLE);
				mRabPPPoE.setBackgroundResource(R.drawable.ifac_selector_network_mode_right);
			} else if (dhcpSupport && !staticIpSupport && pppoeSupport) { // 不支持静态IP
				mRabDhcp.setVisibility(View.VISIBLE);
				mRabDhcp.setBackgroundResource(R.drawable.ifac_selector_network_mode_left);
				mRabStaticIp.setVisibility(View.GONE);
				mRabPPPoE.setVisibility(View.VISIBLE);
				mRabPPPoE.setBackgroundResource(R.drawable.ifac_selector_network_mode_right);
			} else if (dhcpSupport && staticIpSupport && !pppoeSupport) { // 不支持pppoe
				mRabDhcp.setVisibility(View.VISIBLE);
				mRabDhcp.setBackgroundResource(R.drawable.ifac_selector_network_mode_left);
				mRabStaticIp.setVisibility(View.VISIBLE);
				mRabStaticIp.setBackgroundResource(R.drawable.ifac_selector_network_mode_right);
				mRabPPPoE.setVisibility(View.GONE);
			} else if (!dhcpSupport && !staticIpSupport && pppoeSupport) { // 仅支持pppoe
				mRabDhcp.setVisibility(View.GONE);
				mRabStaticIp.setVisibility(View.GONE);
				mRabPPPoE.setVisibility(View.VISIBLE);
				mRabPPPoE.setBackgroundResource(R.drawable.ifac_selector_network_mode_whole);
			} else if (!dhcpSupport && staticIpSupport && !pppoeSupport) { // 仅支持静态IP
				mRabDhcp.setVisibility(View.GONE);
				mRabStaticIp.setVisibility(View.VISIBLE);
				mRabStaticIp.setBackgroundResource(R.drawable.ifac_selector_network_mode_whole);
				mRabPPPoE.setVisibility(View.GONE);
			} else if (dhcpSupport && !staticIpSupport && !pppoeSupport) { // 仅支持DHCP
				mRabDhcp.setVisibility(View.VISIBLE);
				mRabDhcp.setBackgroundResource(R.drawable.ifac_selector_network_mode_whole);
				mRabStaticIp.setVisibility(View.GONE);
				mRabPPPoE.setVisibility(View.GONE);
			} else {
				return false;
			}
		}
		return true;
	}

	@Override
	protected void setContent() {
		setContentView(R.layout.ifac_fragment_extranet);
	}

	@Override
	public void onCompatResume() {
		super.onCompatResume();
		if (mIFunsAcDev != null) mIFunsAcDev.queryStateInfo();
		// The flag keeps the receiver from being registered twice across repeated resumes.
		// onCompatPause clears it when it unregisters.
		if (!mRegisterReceiver) {
			mBroadcastManager.registerReceiver(mExtranetReceiver, new IntentFilter("broadcast_extranet_setting"));
			mRegisterReceiver = true;
		}
		// Subscribes to event 12 for this handle. The matching unRegisterEvent in onCompatPause
		// stops updates while the page is paused.
		ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 12);
	}

	@Override
	public void onCompatPause() {
		super.onCompatPause();
		if (mRegisterReceiver){
			mBroadcastManager.unregisterReceiver(mExtranetReceiver);
			mRegisterReceiver = false;
		}
		ShareData.sKitEventDispatcher.unRegisterEvent(this);
	}

	/**
	 * Shows a titled message with a single OK button and no listener, so the dialog only informs
	 * the user.
	 */
	private void showNoticeDialog(String msg) {
		MsgDialogFragment dialog = DialogFactory.buildMsgDialog(msg, 0);
		dialog.setTitle(ThemeManager.getString(R.string.bsvw_comm_remind_tips));
		dialog.setPositiveMsg(R.string.bsvw_comm_ok, null);
		dialog.show(this);
	}

	private void refreshWirelessParam() {
		// Only WAN type 2 has the wireless section, which matches the visibility set in initView.
		if (mWanType == 2) {
			DevStateInfo info = mIFunsAcDev.getStateInfo();
			if (info != null) {
				ClibDevStatNetwork networkInfo = info.getNetworkState();
				if (networkInfo != null) {
					mEdtSSID.setText(SysUtils.Text.stringNotNull(networkInfo.getApSsid()));
					mEdtPwd.setText(SysUtils.Text.stringNotNull(networkInfo.getApPwd()));
				}
			}
			ClibRouterStat routerStat = mIFunsAcDev.getRouterStat();
			if (routerStat != null && routerStat.getApAcStat() != null) {
				ClibApAcStat apAcStat = routerStat.getApAcStat();
				// When repeat is supported, the SSID and password fields are enabled and the
				// checkbox mirrors the device's repeat state. Otherwise the repeat row is hidden
				// and both fields are read-only.
				if (apAcStat.isSupportRepeat()) {
					mLlWirelessRepeat.setVisibility(View.VISIBLE);
					mEdtSSID.setEnabled(true);
					mEdtPwd.setEnabled(true);
					mChbRepeat.setChecked(apAcStat.isRepeatOnoff());
				} else {
					mLlWirelessRepeat.setVisibility(View.GONE);
					mEdtSSID.setEnabled(false);
					mEdtPwd.setEnabled(false);
				}
			}
		}
	}

	/**
	 * Checks the radio button for mNetworkType, shows the matching field group and fills it from
	 * mWanConfigItem, which must not be null here.
	 */
	private void refreshWanConfigParam() {
		switch (mNetworkType) {
			case 2:
				mRabDhcp.setChecked(true);
				mRabStaticIp.setChecked(false);
				mRabPPPoE.setChecked(false);
				mLlPPPoE.setVisibility(View.GONE);
				mLlDhcpStaticIp.setVisibility(View.GONE);
				break;
			case 1:
				mRabDhcp.setChecked(false);
				mRabStaticIp.setChecked(true);
				mRabPPPoE.setChecked(false);
				mLlPPPoE.setVisibility(View.GONE);
				mLlDhcpStaticIp.setVisibility(View.VISIBLE);
				mEdtIpAddr.setText(SysUtils.Text.stringNotNull(mWanConfigItem.getIp()));
				mEdtMask.setText(SysUtils.Text.stringNotNull(mWanConfigItem.getMask()));
				mEdtGateway.setText(SysUtils.Text.stringNotNull(mWanConfigItem.getGatewayIp()));
				break;
			case 3:
				mRabDhcp.setChecked(false);
				mRabStaticIp.setChecked(false);
				mRabPPPoE.setChecked(true);
				mLlPPPoE.setVisibility(View.VISIBLE);
				mLlDhcpStaticIp.setVisibility(View.GONE);
				mEdtAccount.setText(SysUtils.Text.stringNotNull(mWanConfigItem.getName()));
				mEdtPassword.setText(SysUtils.Text.stringNotNull(mWanConfigItem.getPwd()));
				mEdtPPPoEIpAddr.setText(SysUtils.Text.stringNotNull(mWanConfigItem.getIp()));
				mEdtPeerIp.setText(SysUtils.Text.stringNotNull(mWanConfigItem.getPeerIp()));
				break;
			default:
				break;
		}
		// Both DNS fields are filled for every type, including the default case, from the same
		// config item.
		mEdtFirstDns.setText(SysUtils.Text.stringNotNull(mWanConfigItem.getMainDNS()));
		mEdtSecondDns.setText(SysUtils.Text.stringNotNull(mWanConfigItem.getSubDNS()));
	}

	@Override
	public void refreshPageUi() {
		super.refreshPageUi();

		// Wireless fields are filled first, then the WAN fields. Each reads device state again, so
		// a later event 12 overwrites any unsaved edits.
		refreshWirelessParam();
		refreshWanConfigParam();
	}

	@Override
	protected void initView() {
		mRabDhcp = (RadioButton) findViewById(R.id.rab_switch_dhcp);
		mRabStaticIp = (RadioButton) findViewById(R.id.rab_switch_static_ip);
		mRabPPPoE = (RadioButton) findViewById(R.id.rab_switch_pppoe);
		mLlDhcpStaticIp = (LinearLayout) findViewById(R.id.ll_extranet_dhcp_static_ip);
		mLlPPPoE = (LinearLayout) findViewById(R.id.ll_extranet_pppoe);
		mLlWireless = (LinearLayout) findViewById(R.id.ll_extranet_wireless);
		mEdtSSID = (EditText) findViewById(R.id.edt_extranet_ssid);
		mEdtPwd = (EditText) findViewById(R.id.edt_extranet_pwd);
		mChbRepeat = (CheckBox) findViewById(R.id.chb_extranet_wifi_repeat);
		mLlWirelessRepeat = (LinearLayout) findViewById(R.id.ll_extranet_wireless_repeat);

		mEdtIpAddr = (EditText) findViewById(R.id.edt_extranet_ip_addr);
		mEdtMask = (EditText) findViewById(R.id.edt_extranet_mask);
		mEdtGateway = (EditText) findViewById(R.id.edt_extranet_gateway);
		mEdtFirstDns = (EditText) findViewById(R.id.edt_extranet_first_dns);
		mEdtSecondDns = (EditText) findViewById(R.id.edt_extranet_second_dns);

		mEdtAccount = (EditText) findViewById(R.id.edt_extranet_account);
		mEdtPassword = (EditText) findViewById(R.id.edt_extranet_password);
		mEdtPeerIp = (EditText) findViewById(R.id.edt_extranet_peer_addr);
		mEdtPPPoEIpAddr = (EditText) findViewById(R.id.edt_extranet_pppoe_ip_addr);

		setOnClickListener(mRabDhcp, mRabStaticIp, mRabPPPoE, mChbRepeat);

		// Shows the wireless section only for WAN type 2, matching the check in
		// refreshWirelessParam.
		if (mWanType == 2) {
			mLlWireless.setVisibility(View.VISIBLE);
		} else {
			mLlWireless.setVisibility(View.GONE);
		}

		// Closes the page when the port supports no network type, so no empty button group is
		// shown.
		if (!checkAndInitRab()) finish();
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		// Each radio click reloads the device config through initDatas and then overrides the type
		// with the clicked one. If initDatas fails, the previous type is kept and the code still
		// continues below.
		if (v == mRabDhcp) {
			if (initDatas()) mNetworkType = 2;
		} else if (v == mRabStaticIp) {
			if (initDatas()) mNetworkType = 1;
		} else if (v == mRabPPPoE) {
			if (initDatas()) mNetworkType = 3;
		} else {
			if (v == mChbRepeat) {
				// Reads the checkbox's new state after the click and sends it straight to the
				// device. The return skips the WAN refresh below.
				boolean option = false;
				if (v instanceof CheckBox)
					option = ((CheckBox) v).isChecked();
				clickCheckRepeat(option);
				return;
			}
		}
		// Sets the chosen type on the phy item before looking up the current config item again, so
		// the fields refill for that type.
		mWanPhyItem.setNetworkType(mNetworkType);
		mWanConfigItem = mWanPhyItem.findCurrentConfigItem();
		refreshWanConfigParam();
	}

	private void clickCheckRepeat(boolean option) {
		// Applies the repeat switch at once, without waiting for the apply broadcast. A 0 result
		// shows the success alert, and the result is always logged.
		int ret = mIFunsAcDev.ctrlRepeatOnoff(option);
		if (ret == 0) showAlert(ThemeManager.getString(R.string.bsvw_comm_apply_success_tips));
		Log.Tools.d("control repeat onoff : " + ret);
	}

	private BroadcastReceiver mExtranetReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A null intent maps to an empty action, which does not match, so nothing is applied.
			String action = intent == null ? "" : intent.getAction();
			if ("broadcast_extranet_setting".equals(action)) {
				clickApply();
			}
		}
	};

	@Override
	public void onKitEventReceived(int event, int handle, int errId) {
		// Other event codes are ignored. Only event 12 triggers a full refresh.
		if (event == 12) {
			refreshPageUi();
		}
	}

	/**
	 * Tracks whether mExtranetReceiver is currently registered, so that register and unregister
	 * calls stay paired.
	 */
	private boolean mRegisterReceiver = false;
	private LocalBroadcastManager mBroadcastManager;
	private IFunsAcDev mIFunsAcDev;
	/**
	 * Holds 1 for static IP, 2 for DHCP or 3 for PPPoE. The value comes from the device or a radio
	 * click, and it decides both the validation and the request fields.
	 */
	private byte mNetworkType = 0;

	private RadioButton mRabDhcp;
	private RadioButton mRabStaticIp;
	private RadioButton mRabPPPoE;


	private EditText mEdtSSID;
	private EditText mEdtPwd;
	private CheckBox mChbRepeat;
	private LinearLayout mLlWirelessRepeat;

	private EditText mEdtIpAddr;
	private EditText mEdtMask;
	private EditText mEdtGateway;
	private EditText mEdtFirstDns;
	private EditText mEdtSecondDns;

	private EditText mEdtAccount;
	private EditText mEdtPassword;
	private EditText mEdtPeerIp;
	private EditText mEdtPPPoEIpAddr;

	private LinearLayout mLlDhcpStaticIp;
	private LinearLayout mLlPPPoE;
	private LinearLayout mLlWireless;

	/**
	 * Selects which WAN port is edited. It is overwritten in initField from the fragment
	 * arguments.
	 */
	private byte mWanType = 1;
	private ClibWanPhyItem mWanPhyItem;
	private ClibWanConfigItem mWanConfigItem;

	/**
	 * Argument key that initField reads to get the WAN type.
	 */
	private static final String KEY_WAN_TYPE = "f.key.wan_type";
}
