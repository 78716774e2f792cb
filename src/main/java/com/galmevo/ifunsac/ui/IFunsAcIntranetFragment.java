/*
 * Edits a device's intranet DHCP settings: gateway IP, mask, the address pool's start and end, and
 * the lease term. initDatas looks up the device by handle and keeps its DHCP config object.
 * refreshPageUi copies that object into the views, and the lease-term picker writes its choice
 * straight into the same object. The page has no save button of its own: while it is resumed it
 * listens for the intranet local broadcast that the tab fragment's apply button sends, and
 * clickApply then validates the fields and sends the config. The receiver is registered in
 * onCompatResume and removed in onCompatPause, so a broadcast that arrives while the page is
 * paused does nothing here.
 */
package com.galmevo.ifunsac.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.ifunsac.R;
import com.galmevo.ifunsac.dev.IFunsAcDev;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.wukit.data.ClibDHCPConfig;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

public class IFunsAcIntranetFragment extends BaseFragment {
	// 租期方式
	private static final int LEASE_TERM_ALL = 0;
	/**
	 * The stored lease values are divided by 60 for display in refreshLeaseTerm, so 360 shows as 6
	 * and 1440 as 24. LEASE_TERM_ALL (0) shows the "all" text instead.
	 */
	private static final int LEASE_TERM_6 = 360;
	private static final int LEASE_TERM_12 = 720;
	private static final int LEASE_TERM_18 = 1080;
	private static final int LEASE_TERM_24 = 1440;

	private EditText mEdtGatewayIp;
	private EditText mEdtGatewayMask;
	private EditText mEdtStartIp;
	private EditText mEdtEndIp;
	private TextView mTxtLeaseTerm;
	private LinearLayout mLlLeaseTerm;

	private LocalBroadcastManager mBroadcastManager;
	private IFunsAcDev mIFunsAcDev;
	private ClibDHCPConfig mDhcpConfig;
	
	/**
	 * Guards both registration and unregistration, so repeated resume or pause calls do not
	 * register or unregister the receiver twice.
	 */
	private boolean mRegisterReceiver = false;
	
	private BroadcastReceiver mDhcpReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// A null intent is mapped to an empty action, which never matches, so only the
			// intranet action triggers a save.
			if (IFunsAcTabFragment.BROADCAST_INTENT_FLAG_INTRANET.equals(intent == null ? "" : intent.getAction())) {
				clickApply();
			}
		}
	};

	@Override
	protected void initField() {
		mBroadcastManager = LocalBroadcastManager.getInstance(getContext());
	}
	
	@Override
	protected boolean initDatas() {
		BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
		// Fails when the handle resolves to a device of another type, or when the device has no
		// DHCP config. Every other method reads mDhcpConfig without a null check.
		if (baseDev == null || !(baseDev instanceof IFunsAcDev)) {
			return false;
		}
		mIFunsAcDev = (IFunsAcDev) baseDev;
		mDhcpConfig = mIFunsAcDev.getDhcpConfig();
		if (mDhcpConfig == null) {
			return false;
		}
		
		return true;
	}
	
	@Override
	protected void setContent() {
		setContentView(R.layout.ifac_fragment_intranet);
	}
	
	@Override
	public void onCompatResume() {
		super.onCompatResume();
		if (!mRegisterReceiver) {
			mBroadcastManager.registerReceiver(mDhcpReceiver, new IntentFilter(IFunsAcTabFragment.BROADCAST_INTENT_FLAG_INTRANET));
			mRegisterReceiver = true;
		}
	}
	
	@Override
	public void onCompatPause() {
		super.onCompatPause();
		if (mRegisterReceiver) {
			mBroadcastManager.unregisterReceiver(mDhcpReceiver);
			mRegisterReceiver = false;
		}
	}
	
	@Override
	public void refreshPageUi() {
		super.refreshPageUi();
		// Every refresh overwrites the edit fields from mDhcpConfig, so any text typed but not
		// applied is replaced.
		refreshLeaseTerm();

		mEdtGatewayIp.setText(SysUtils.Text.stringNotNull(mDhcpConfig.getGatewayIp()));
		mEdtGatewayMask.setText(SysUtils.Text.stringNotNull(mDhcpConfig.getMask()));
		mEdtStartIp.setText(SysUtils.Text.stringNotNull(mDhcpConfig.getStartIp()));
		mEdtEndIp.setText(SysUtils.Text.stringNotNull(mDhcpConfig.getEndIp()));
	}
	
	private void refreshLeaseTerm() {
		// 获取可读数值（最小单位为小时）
		int showValue = mDhcpConfig.getTime() / 60;
		if (showValue == 0) {
			mTxtLeaseTerm.setText(ThemeManager.getString(R.string.ifac_lease_term_all));
		} else {
			mTxtLeaseTerm.setText(SysUtils.Text.format(ThemeManager.getString(R.string.ifac_lease_term_desc), showValue));
		}
	}
	
	@Override
	protected void initView() {
		mEdtGatewayIp = (EditText) findViewById(R.id.edt_intranet_gateway_ip);
		mEdtGatewayMask = (EditText) findViewById(R.id.edt_intranet_gateway_mask);
		mEdtStartIp = (EditText) findViewById(R.id.edt_intranet_start_ip);
		mEdtEndIp = (EditText) findViewById(R.id.edt_intranet_end_ip);
		mLlLeaseTerm = (LinearLayout) findViewById(R.id.ll_intranet_lease_term);
		mTxtLeaseTerm = (TextView) findViewById(R.id.txt_intranet_lease_term);
		
		setOnClickListener(mLlLeaseTerm);
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		if (v == mLlLeaseTerm) {
			showLeaseTermDialog();
		}
	}
	
	private void showNoticeDialog(String tips) {
		MsgDialogFragment dialog = DialogFactory.buildMsgDialog(tips, 0);
		dialog.setTitle(ThemeManager.getString(R.string.bsvw_comm_remind_tips));
		dialog.setPositiveMsg(R.string.bsvw_comm_ok, null);
		dialog.show(this);
	}
	
	private void clickApply() {
		// The checks run in a fixed order. The first failure shows a notice and returns before
		// anything is written to mDhcpConfig or sent to the device.
		String ipValue = mEdtGatewayIp.getText().toString();
		if (!SysUtils.Text.isIpValid(ipValue)) {
			showNoticeDialog(ThemeManager.getString(R.string.ifac_gateway_error));
			return;
		}
		int ipValueInt = SysUtils.Format.formatIpAddr(ipValue);
		String ipMask = mEdtGatewayMask.getText().toString();
		if (!SysUtils.Text.isIpValid(ipMask)) {
			showNoticeDialog(ThemeManager.getString(R.string.ifac_mask_error));
			return;
		}
		int ipMaskInt = SysUtils.Format.formatIpAddr(ipMask);
		// 不能只有1或0的情况，必须是1和0（前缀全1后缀全0的情况），而且不能全0，也不能全1
		if (ipMaskInt >= 0 || Integer.toBinaryString(ipMaskInt).contains("01") || !Integer.toBinaryString(ipMaskInt).contains("0")) {
			showNoticeDialog(ThemeManager.getString(R.string.ifac_mask_error));
			return;
		}

		String startIpValue = mEdtStartIp.getText().toString();
		if (!SysUtils.Text.isIpValid(startIpValue)) {
			showNoticeDialog(ThemeManager.getString(R.string.ifac_start_ip_error));
			return;
		}
		int startIp = SysUtils.Format.formatIpAddr(startIpValue);

		String endIpValue = mEdtEndIp.getText().toString();
		if (!SysUtils.Text.isIpValid(endIpValue)) {
			showNoticeDialog(ThemeManager.getString(R.string.ifac_end_ip_error));
			return;
		}
		int endIp = SysUtils.Format.formatIpAddr(endIpValue);

		// ip掩码必须跟ip一致
		int ipMaskValue = ipMaskInt & ipValueInt;
		if ((ipMaskInt & startIp) != ipMaskValue || (ipMaskInt & endIp) != ipMaskValue) {
			showNoticeDialog(ThemeManager.getString(R.string.ifac_ip_mask_gateway_not_match));
			return;
		}
		// DHCP 范围包含网关，错误
		if (startIp <= ipValueInt && endIp >= ipValueInt) {
			showNoticeDialog(ThemeManager.getString(R.string.ifac_dhcp_not_contain_gateway));
			return;
		}
		// 网关主机位不能全为0或全为1
		int gatewayValue = ~ipMaskInt & ipValueInt;
		if (gatewayValue == ~ipMaskInt || gatewayValue == 0) {
			showNoticeDialog(ThemeManager.getString(R.string.ifac_gateway_error));
			return;
		}
		// 网络号不能全为0或全为1
		if (ipMaskValue == ipMaskInt || ipMaskValue == 0) {
			showNoticeDialog(ThemeManager.getString(R.string.ifac_gateway_error));
			return;
		}
		// Stores the raw field text rather than the parsed ints. The lease time was already set in
		// mDhcpConfig by the picker, so it goes out with this call.
		mDhcpConfig.setGatewayIp(mEdtGatewayIp.getText().toString());
		mDhcpConfig.setMask(mEdtGatewayMask.getText().toString());
		mDhcpConfig.setStartIp(mEdtStartIp.getText().toString());
		mDhcpConfig.setEndIp(mEdtEndIp.getText().toString());
		mDhcpConfig.setDataValid(true);
		
		// 配置DHCP
		int ret = mIFunsAcDev.configDevDHCP(mDhcpConfig);
		// Only a return of 0 shows the confirmation. Any other value is just logged, and the
		// edited config object is kept as is.
		if (ret == 0) {
			showAlert(ThemeManager.getString(R.string.ifac_network_intranet_set_tips));
		}
		Log.Tools.d("control ifuns dev dhcp : " + ret);
	}
	
	private void showLeaseTermDialog() {
		// The click listener matches items by their displayed text, not by position, so this order
		// affects only how the list is shown.
		String[] items = new String[] {
				ThemeManager.getString(R.string.ifac_lease_term_6),
				ThemeManager.getString(R.string.ifac_lease_term_12),
				ThemeManager.getString(R.string.ifac_lease_term_18),
				ThemeManager.getString(R.string.ifac_lease_term_24),
				ThemeManager.getString(R.string.ifac_lease_term_all)
		};
		StripDialogFragment dialog = DialogFactory.buildStripDialog(ThemeManager.getString(R.string.ifac_lease_term), items, null);
		dialog.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
			
			@Override
			public void onItemClick(String item) {
				// Each string is fetched again and compared with the clicked text. The time change
				// stays in memory only until the next apply sends it to the device.
				if (ThemeManager.getString(R.string.ifac_lease_term_6).equals(item)) {
					mDhcpConfig.setTime(LEASE_TERM_6);
				} else if (ThemeManager.getString(R.string.ifac_lease_term_12).equals(item)) {
					mDhcpConfig.setTime(LEASE_TERM_12);
				} else if (ThemeManager.getString(R.string.ifac_lease_term_18).equals(item)) {
					mDhcpConfig.setTime(LEASE_TERM_18);
				} else if (ThemeManager.getString(R.string.ifac_lease_term_24).equals(item)) {
					mDhcpConfig.setTime(LEASE_TERM_24);
				} else if (ThemeManager.getString(R.string.ifac_lease_term_all).equals(item)) {
					mDhcpConfig.setTime(LEASE_TERM_ALL);
				}
				
				refreshLeaseTerm();
			}
		});
		dialog.setColorDefault(ThemeManager.getColor(R.color.comm_black_70));
		// No cancel button; the dialog closes without calling the listener when the user dismisses
		// it some other way.
		dialog.setShowCancel(false);
		dialog.show(this);
	}
}
