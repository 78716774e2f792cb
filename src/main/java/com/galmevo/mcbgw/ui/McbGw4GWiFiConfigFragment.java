/*
 * Shows and edits the gateway's 4G WiFi setting as a list: a switch row, the SSID the device was
 * told to join, a saved network, and the networks found by the phone's own WiFi scan.
 * refreshPageUi rebuilds the whole list from the fragment's fields each time it runs, so every
 * handler just updates fields and calls it. Three tasks on one main-thread Handler drive later
 * updates: a scan task fills the results, a refresh task allows device info to be read again, and
 * an event task merges device events into one reload. Event registration starts in onCompatResume,
 * and onCompatPause ends it and clears every pending task.
 */
package com.galmevo.mcbgw.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.CheckBox;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.R;
import com.galmevo.mcbgw.data.ClibG4GwInfo;
import com.galmevo.mcbgw.dev.McbGw4GDev;
import com.galmevo.mcbgw.ui.data.McbGw4GWiFiData;
import com.galmevo.mcbgw.ui.data.McbGwTextRoundData;
import com.galmevo.mcbgw.ui.data.McbGwWiFiSignalData;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.PaddingItemDecoration;
import com.galmevo.view.recyview.data.SimpleCheckData;
import com.galmevo.view.recyview.data.SimpleLineData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;
import com.galmevo.view.recyview.swipe.OnSwipeMenuItemClickListener;
import com.galmevo.view.recyview.swipe.SwipeItemHelper;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class McbGw4GWiFiConfigFragment extends BaseListFragment
		implements KitEventHandler {
	/**
	 * After a user change, device info is not reread for this long, so the local values stay on
	 * screen.
	 */
	private static final int DELAY_REFRESH_TASK_MS = 10 * 1000;
	private static final int DELAY_EVENT_REFRESH_TASK_MS = 5 * 1000;
	private static final int DELAY_SCAN_TASK_MS = 3 * 1000;

	/**
	 * Mirrors the device's WiFi switch; set from isSwitchWifi on each reload, or from the
	 * checkbox.
	 */
	private boolean mWiFiOpen = false;
	/**
	 * SSID the device was asked to join, set only by a join click or an edit-page result; while
	 * empty, no signal row is shown.
	 */
	private String mDevSsid = "";
	private WifiManager mWifiManager;
	private ClibG4GwInfo m4GInfo;
	private McbGw4GDev mMcbGw4GDev;
	private Handler mHandler = new Handler();
	private McbGwWiFiSignalData wiFiSignalData;
	
	/**
	 * Phone-side scan results with blank SSIDs removed, replaced as a whole each time the scan
	 * task runs.
	 */
	private List<ScanResult> mWiFiScanResult = new ArrayList<>();
	private Animation mRoundAnimation;
	/**
	 * True while a scan is pending: the header spins and refreshPageUi posts mScanTask; the task
	 * sets it false.
	 */
	private boolean mScanResult = true;
	/**
	 * Gates refreshPageUi(boolean): only when true does it call initDatas and reread the switch
	 * state.
	 */
	private boolean mNeedUpdate = true;
	/**
	 * 1 shows the signal row still, 3 shows it animated, and any other value hides it. It comes
	 * from getLinkState(0), or is set to 3 after a join request.
	 */
	private int mLinkState = 0;

	/**
	 * Saved network for this device, read from app config by its serial number in initDatas.
	 */
	private String mLocWiFiSSID = "";
	private String mLocWiFiPwd = "";
	private Button mBtnReScan;

	/**
	 * A row with a null pwd (secured, unknown key) opens the password page. Any non-null pwd,
	 * including "" for an open network, is sent at once through jniResetDevWiFi. A mapped result
	 * of 0 marks that SSID as joining.
	 */
	private IItemClickListener<BaseHolderData> itemClickListener = new IItemClickListener<BaseHolderData>() {
		@Override
		public void onItemClick(View view, BaseHolderData holderData) {
			if (holderData instanceof  McbGw4GWiFiData){
				McbGw4GWiFiData wifiData = (McbGw4GWiFiData) holderData;
				if (wifiData.pwd == null){
					McbGwInputPwdFragment.showThisPage(McbGw4GWiFiConfigFragment.this,
							mHandle, wifiData.title, null);
				}else {
					if (0 == KitRs.clibRsMap(Clib.jniResetDevWiFi(mHandle, wifiData.title, wifiData.pwd))) {
						mDevSsid = wifiData.title;
						mLinkState = 3;
						delayRefreshUi();
					}
				}
			}
		}
	};
	/**
	 * Clearing mScanResult before refreshing makes the new list show the results instead of
	 * posting this task again.
	 */
	private Runnable mScanTask = new Runnable() {
		@Override
		public void run() {
			mWiFiScanResult.clear();
			mWiFiScanResult.addAll(getWiFiResults());
			mScanResult = false;
			refreshPageUi();
		}
	};
	
	private boolean mEventRefresh = false;
	/**
	 * Ends the quiet period set by delayRefreshUi, so this refresh rereads device info.
	 */
	private Runnable mRefreshTask = new Runnable() {
		@Override
		public void run() {
			mNeedUpdate = true;
			refreshPageUi();
		}
	};
	/**
	 * The flag is cleared only after the reload, so events arriving during the 5 s wait add no
	 * extra task.
	 */
	private Runnable mEventRefreshTask = new Runnable() {
		@Override
		public void run() {
			mNeedUpdate = true;
			refreshPageUi(true);
			mEventRefresh = false;
		}
	};
	/**
	 * Button 17 is the only swipe button buildEditSet adds. The last argument is true only for a
	 * row with level -1, which marks the joined network.
	 */
	private OnSwipeMenuItemClickListener swipeMenuItemClickListener = new OnSwipeMenuItemClickListener() {
		@Override
		public void onMenuItemClick(BaseSwipeHolder holder, int pos, int btnId, String text) {
			BaseHolderData data = holder.getBindData();
			if (data instanceof McbGw4GWiFiData 
					&& 17 == btnId) {
				McbGw4GWiFiData wifiData = (McbGw4GWiFiData) data;
				McbGw4GWiFiEditFragment.showThisPage(McbGw4GWiFiConfigFragment.this,
						mHandle, wifiData.title, false, wifiData.level < 0);
			}
		}
	};

	/**
	 * Starts a SimpleActivity hosting this fragment, with the device handle in the bundle.
	 */
	public static void showThisPage(BaseFragment fragment, int handle) {
		Bundle bundle = new Bundle();
		bundle.putInt("bf.k.handle", handle);
		bundle.putBoolean("bf.k.st", true);
		SimpleActivity.startFragment(fragment.getContext(), McbGw4GWiFiConfigFragment.class, bundle);
	}

	@Override
	protected void initField() {
		mWifiManager = (WifiManager) ShareData.sAppContext.getSystemService(Context.WIFI_SERVICE);
		wiFiSignalData = new McbGwWiFiSignalData();

		if (mShowTitle) mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.mbgw_4g_wifi));
		// Turns about its centre once per second and repeats, for the list header while a scan is
		// pending.
		mRoundAnimation = new RotateAnimation(0f, 359f,
                Animation.RESTART, 0.5f,
                Animation.RESTART, 0.5f);
		mRoundAnimation.setRepeatCount(Integer.MAX_VALUE);
		mRoundAnimation.setFillAfter(true);
		mRoundAnimation.setDuration(1000);
	}

	@Override
	protected void setContent() {
		setContentView(R.layout.mbgw_fragment_4g_wifi);
	}

	@Override
	protected boolean initDatas() {
		// A handle that is not a McbGw4GDev leaves both fields unset, so this returns false and
		// refreshPageUi(boolean) falls back to the base behaviour.
		BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
		if (dev instanceof McbGw4GDev){
			mMcbGw4GDev = (McbGw4GDev) dev;
			m4GInfo = mMcbGw4GDev.getG4Info();
			mLinkState = m4GInfo.getLinkState(0);
			long sn = mMcbGw4GDev.getSn();
			mLocWiFiSSID = ShareData.sAppConfigHelper.getGw4GSSID(sn);
			mLocWiFiPwd = ShareData.sAppConfigHelper.getGw4GPwd(sn);
		}
		return m4GInfo != null && mMcbGw4GDev != null;
	}

	@Override
	protected void initView() {
		super.initView();
		mRecyclerView.setBackgroundColor(UiShareData.sThemeManager.getColor(
				R.styleable.CustomTheme_color_page_intro_bg, 0x08000000));
		mBtnReScan = (Button) findViewById(R.id.btn_wifi_rescan);
		setOnClickListener(mBtnReScan);
		setItemDecoration(new PaddingItemDecoration(getContext()) {
			@Override
			protected int getLPadding() {
				return ThemeManager.getDimens(R.dimen.fmwk_dimen_10);
			}

			@Override
			protected boolean isSameHolder(BaseHolder<?> holder, RecyclerView.ViewHolder viewHolder) {
				// 开关项与WiFi信号项之间不加间隔
				if (holder instanceof SimpleCheckData.SimpleCheckHolder
						&& (viewHolder instanceof McbGwWiFiSignalData.McbGwWiFiSignalHolder)) {
					return true;
				}
				// Consecutive network rows also get no padding between them.
				if (holder instanceof McbGw4GWiFiData.McbGw4GWiFiHolder
						&& (viewHolder instanceof McbGw4GWiFiData.McbGw4GWiFiHolder)) {
					return true;
				}
				return super.isSameHolder(holder, viewHolder);
			}
		});
	}

	@SuppressLint("MissingPermission")
	private List<ScanResult> getWiFiResults(){
		List<ScanResult> wiFiScanResults = new ArrayList<>();
		// Only reads the system's last scan results; no scan is started here.
		List<ScanResult> scanResults = mWifiManager.getScanResults();
		if (scanResults != null && !scanResults.isEmpty()){
			for (ScanResult result : scanResults) {
				if (!SysUtils.Text.isEmpty(result.SSID)){
					wiFiScanResults.add(result);
				}
			}
		}
		return wiFiScanResults;
	}
	
	@Override
	public void onCompatResume() {
		super.onCompatResume();
		// Each resume shows the scanning header again, so the next refresh posts a new scan.
		// Events are taken only for this device handle.
		mScanResult = true;
		ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0,
				99);
	}

	@Override
	public void onCompatPause() {
		super.onCompatPause();
		ShareData.sKitEventDispatcher.unRegisterEvent(this);
		// Drops pending scan and refresh tasks so none run after pause. The dropped event refresh
		// no longer holds back the next event.
		mHandler.removeCallbacksAndMessages(null);
		mEventRefresh = false;
		wiFiSignalData.releaseAll();
	}

	@Override
	protected void updateListDatas(List<? extends BaseHolderData> datas) {
		// The rescan button appears only when WiFi is on, the scan has finished, and it found
		// nothing.
		if (mWiFiOpen && !mScanResult && mWiFiScanResult.isEmpty()){
			mBtnReScan.setVisibility(View.VISIBLE);
		}else {
			mBtnReScan.setVisibility(View.GONE);
		}
		super.updateListDatas(datas);
	}

	@Override
	protected void refreshPageUi(boolean showLoading) {
		// Inside the 10 s after a user change, mNeedUpdate is false, so this skips initDatas and
		// the locally set values are kept.
		if (mNeedUpdate && initDatas()){
			mWiFiOpen = m4GInfo.isSwitchWifi();
			refreshPageUi();
		}else {
			super.refreshPageUi(showLoading);
		}
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		// Rescanning just marks a scan as pending; refreshPageUi then reposts the scan task.
		if (v == mBtnReScan){
			mScanResult = true;
			refreshPageUi();
		}
	}

	@Override
	public void refreshPageUi() {
		// Row order: spacer, switch, optional signal row. With WiFi on, this is followed by
		// spacer, add row, header, saved network, joined scanned network, and other scanned
		// networks.
		super.refreshPageUi();
		List<BaseHolderData> lists = new ArrayList<>();
		int colorBg = UiShareData.sThemeManager.getThemeResId(R.styleable.CustomTheme_color_page_intro_bg, R.color.comm_grayest);
		SimpleLineData simpleLineData = new SimpleLineData();
		simpleLineData.setLineHeightPx(ThemeManager.getDimens(R.dimen.fmwk_dimen_16));
		simpleLineData.setBgColorRid(colorBg);
		lists.add(simpleLineData);
		
		SimpleCheckData checkData = new SimpleCheckData();
		checkData.title = getString(R.string.mbgw_4g_wifi);
		checkData.checked = mWiFiOpen;
		checkData.checkListener = mCheckListener;
		lists.add(checkData);
		if (mWiFiOpen){
			if (!SysUtils.Text.isEmpty(mDevSsid)){
				wiFiSignalData.title = mDevSsid;
				if (mLinkState == 1){
					wiFiSignalData.showAnimation = false;
					lists.add(wiFiSignalData);
				}else if (mLinkState == 3){
					// 指定WiFi， 显示动画
					wiFiSignalData.showAnimation = true;
					lists.add(wiFiSignalData);
				}
			}
			
			SimpleLineData lineData = new SimpleLineData();
			lineData.setLineHeightPx(ThemeManager.getDimens(R.dimen.fmwk_dimen_16));
			lineData.setBgColorRid(colorBg);
			lists.add(lineData);
			
			McbGw4GWiFiData addData = new McbGw4GWiFiData();
			addData.title = ThemeManager.getString(R.string.mbgw_4g_add_wifi);
			addData.iconRid = R.drawable.bsvw_comm_arrow;
			addData.colorRid = mMainColor;
			addData.mItemClickListener = new IItemClickListener() {
				@Override
				public void onItemClick(View view, BaseHolderData holderData) {
					McbGw4GWiFiEditFragment.showThisPage(McbGw4GWiFiConfigFragment.this,
							mHandle, "", true, false);
				}
			};
			lists.add(addData);
			
			McbGwTextRoundData roundData = new McbGwTextRoundData();
			roundData.colorBgRid = ThemeManager.getColor(colorBg);
			// Removing the task before posting it means each refresh during a scan restarts the 3
			// s wait.
			if (mScanResult){
				roundData.title = ThemeManager.getString(R.string.mbgw_4g_wifi_list);
				roundData.iconRid = R.drawable.bsvw_detect_round;
				roundData.colorRid = mMainColor;
				roundData.animation = mRoundAnimation;
				roundData.needDivideLine = false;
				lists.add(roundData);
				// WIFI扫描
				mHandler.removeCallbacks(mScanTask);
				mHandler.postDelayed(mScanTask, DELAY_SCAN_TASK_MS);
			}else {
				// The "empty" header is used only when there are no scan results and no saved
				// SSID.
				if (mWiFiScanResult.isEmpty() && TextUtils.isEmpty(mLocWiFiSSID)){
					roundData.title = ThemeManager.getString(R.string.mbgw_4g_wifi_empty);
					roundData.needDivideLine = false;
				}else {
					roundData.title = ThemeManager.getString(R.string.mbgw_4g_wifi_list);
					roundData.needDivideLine = true;
				}
				roundData.iconRid = 0;
				roundData.colorRid = 0;
				roundData.animation = null;
				lists.add(roundData);

				if (!TextUtils.isEmpty(mLocWiFiSSID)){
					McbGw4GWiFiData history = new McbGw4GWiFiData();
					history.title = mLocWiFiSSID;
					history.pwd = mLocWiFiPwd;
					// A saved network equal to the joined SSID gets the hook and level -1, with no
					// click listener, so it can't be joined again.
					if (!TextUtils.isEmpty(mDevSsid) && mLocWiFiSSID.equals(mDevSsid)){
						history.iconRid = R.drawable.bsvw_comm_hook;
						history.colorRid = mMainColor;
						history.level = -1;
					}else {
						history.mItemClickListener = itemClickListener;
						// A saved network always gets a fixed level of 3, whatever its scanned
						// strength.
						history.level = 3;
						if (!TextUtils.isEmpty(history.pwd)){
							history.iconRid = R.drawable.mbgw_4g_wifi_pwd;
						}
						history.colorRid = UiShareData.sThemeManager.getColor(
								R.styleable.CustomTheme_color_theme_divide_line, 0x33000000);
					}
					history.mSwipeMenuList = SwipeItemHelper.getInstance().createSwipeMenuByBitSet(
							buildEditSet(), swipeMenuItemClickListener);
					lists.add(history);
				}
			}
			
			// 先显示已经连接列表
			for (ScanResult result : mWiFiScanResult) {
				// 显示连接WiFi项
				if (result.SSID.equals(mDevSsid)
						&& !result.SSID.equals(mLocWiFiSSID)){
					McbGw4GWiFiData data = new McbGw4GWiFiData();
					data.title = result.SSID;
					data.iconRid = R.drawable.bsvw_comm_hook;
					data.colorRid = mMainColor;
					data.level = -1;
					data.mSwipeMenuList = SwipeItemHelper.getInstance().createSwipeMenuByBitSet(
							buildEditSet(), swipeMenuItemClickListener);
					lists.add(data);
					break;
				}
			}
			
			// 过滤生效WiFi
			for (ScanResult result : mWiFiScanResult) {
				// The saved SSID's scan entry is not listed again; its strength sets the signal
				// row. calculateSignalLevel with 4 levels gives 0 to 3; for example, -55 dBm or
				// stronger gives 3.
				if (mLocWiFiSSID.equals(result.SSID)){
					wiFiSignalData.level = WifiManager.calculateSignalLevel(result.level, 4);
				}else if (!result.SSID.equals(mDevSsid)){
					McbGw4GWiFiData data = new McbGw4GWiFiData();
					data.title = result.SSID;
					data.mItemClickListener = itemClickListener;
					data.level = WifiManager.calculateSignalLevel(result.level, 4);
					// A WEP, WPA, PSK, SAE or EAP capability marks a secured network, which gets a null
					// pwd and so the password prompt. Any other ("[ESS]") is open and sent with "".
					if (result.capabilities != null && result.capabilities.matches(".*(WEP|WPA|PSK|SAE|EAP).*")){
						data.iconRid = R.drawable.mbgw_4g_wifi_pwd;
						data.colorRid = UiShareData.sThemeManager.getColor(
								R.styleable.CustomTheme_color_theme_divide_line, 0x33000000);
						data.pwd = null;
					}else {
						data.pwd = "";
					}
					data.mSwipeMenuList = SwipeItemHelper.getInstance().createSwipeMenuByBitSet(
							buildEditSet(), swipeMenuItemClickListener);
					lists.add(data);
				}
			}
		}
		updateListDatas(lists);
	}

	/**
	 * Sends the new WiFi state with the current 4G switch and priority unchanged. On 0 it stores
	 * the state and, when turning WiFi on, starts a scan. Otherwise it flips the flag and checkbox
	 * back.
	 */
	private View.OnClickListener mCheckListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view instanceof  CheckBox){
				CheckBox box = (CheckBox) view;
				mWiFiOpen = box.isChecked();
				int result = mMcbGw4GDev.configGw4GNet(mWiFiOpen, m4GInfo.isSwitch4g(),
						m4GInfo.getNetPriority());
				if (0 == result){
					m4GInfo.setSwitchWifi(mWiFiOpen);
					// 开启WiFi时扫描列表
					mScanResult = mWiFiOpen;
					delayRefreshUi();
				}else {
					mWiFiOpen = !mWiFiOpen;
					box.setChecked(mWiFiOpen);
				}
			}
		}
	};

	/** 延迟刷新,并设置mNeedUpdate状态 */
	private void delayRefreshUi(){
		// Redraws now, then blocks device rereads until mRefreshTask runs 10 s later; a newer
		// change restarts that wait.
		refreshPageUi();
		mNeedUpdate = false;
		mHandler.removeCallbacks(mRefreshTask);
		mHandler.postDelayed(mRefreshTask, DELAY_REFRESH_TASK_MS);
	}

	/** 收到事件后延迟刷新数据 */
	private void recvEventUpdate(){
		// Merges a burst of events into one reload 5 s after the first one.
		if (!mEventRefresh) {
			mHandler.removeCallbacks(mEventRefreshTask);
			mHandler.postDelayed(mEventRefreshTask, DELAY_EVENT_REFRESH_TASK_MS);
			mEventRefresh = true;
		}
	}

	/**
	 * Swipe menu holding only button 17, which swipeMenuItemClickListener handles as edit.
	 */
	private EnhBitSet buildEditSet(){
		EnhBitSet mSwipeItemBtnSet = new EnhBitSet();
		mSwipeItemBtnSet.set(17);
		return mSwipeItemBtnSet;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The page opened here returns the SSID it set, which is shown as joining (link state 3).
		if(resultCode == Activity.RESULT_OK && data != null) {
			mDevSsid = data.getStringExtra("ssid");
			mLinkState = 3;
			delayRefreshUi();
		}
	}

	@Override
	public void onKitEventReceived(int eventType, int handle, int reason) {
		UiUtils.Dev.logKitEvent(this, eventType, handle, reason);
		switch (eventType) {
			// Event types 2, 3 and 4 for this device trigger a delayed reload; all others are only
			// logged.
			case 2:
			case 3:
			case 4:
				if (handle == mHandle){
					recvEventUpdate();
				}
				break;
			default:
				break;
		}
	}
}
