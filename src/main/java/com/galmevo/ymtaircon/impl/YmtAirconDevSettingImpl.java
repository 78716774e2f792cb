/*
 * Adapts the inherited air-conditioner settings page to this device family. After the base
 * initData succeeds, it keeps a typed reference to the device and turns off smart curve and smart
 * temperature control for fresh-air units. It also replaces the child-lock row with a two-option
 * expandable item. Choosing an option sends the lock command, and only on success updates the
 * cached state and redraws the row.
 */
package com.galmevo.ymtaircon.impl;

import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.kxmaircon.R;
import com.galmevo.kxmaircon.impl.KxmAirconDevSettingImpl;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleExpChildData;
import com.galmevo.view.recyview.data.SimpleExpandData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.ymtaircon.data.ClibYmtAirconStat;
import com.galmevo.ymtaircon.dev.YmtAirconDev;
import com.galmevo.ymtaircon.dev.YmtAirconFreshAirDev;

public class YmtAirconDevSettingImpl extends KxmAirconDevSettingImpl {
	/**
	 * Set only when the base device is a YmtAirconDev; otherwise it stays null.
	 */
	protected YmtAirconDev mYmtAirconDev;
	/** 童锁是否展开 */
	private boolean mChildLockExpand = false;

	@Override
	public boolean initData(@NonNull BaseFragment fragment) {
		if (super.initData(fragment)) {
			if (mBaseDev instanceof YmtAirconDev) {
				mYmtAirconDev = (YmtAirconDev) mBaseDev;
			}

			/* 新风机不支持智能曲线和智能温控 */
			if (mYmtAirconDev instanceof YmtAirconFreshAirDev) {
				// Fresh-air units get both features marked unsupported on the shared info, and
				// initData still returns true.
				setSupportSmartCurve(false);
				setSupportTempCtrl(false);
			}
			return true;
		}
		return false;
	}

	public void setSupportSmartCurve(boolean supportSmartCurve) {
		// Does nothing when the info object or the feature entry is absent, so calls made before
		// that data exists have no effect.
		if (mCmacInfo != null && mCmacInfo.mSmartCurve != null) {
			mCmacInfo.mSmartCurve.setSupport(supportSmartCurve);
		}
	}

	public void setSupportTempCtrl(boolean supportTempCtrl) {
		if (mCmacInfo != null && mCmacInfo.mSmartTempCtrl != null) {
			mCmacInfo.mSmartTempCtrl.setSupport(supportTempCtrl);
		}
	}

	@Override
	protected SimpleExpandData buildChildLockItem() {
		// When the app config disables child lock, returning null leaves the row out of the page.
		if (!ShareData.sAppConfigHelper.getChildLockSupport()) {
			// 童锁功能不支持
			return null;
		}

		ClibYmtAirconStat stat = mYmtAirconDev.getAirconStat();
		if (stat != null) {
			// Exactly one of the two options is marked selected: "off" when the stat reports no
			// lock, "all" when it does.
			SimpleExpChildData[] datas = { //
					buildExpChildItem(ThemeManager.getString(R.string.cmac_childlock_desp_short_off),
							ThemeManager.getString(R.string.cmac_childlock_desp_off), !stat.isChildLock()),
					buildExpChildItem(ThemeManager.getString(R.string.cmac_childlock_desp_short_all),
							ThemeManager.getString(R.string.cmac_childlock_desp_all), stat.isChildLock()),
			};

			SimpleExpandData item = buildExpandItem(ThemeManager.getString(R.string.cmac_childlock_title),
					mChildLockExpand, new IItemClickListener<BaseHolderData>() {
						@Override
						public void onItemClick(View v, BaseHolderData data) {
							if (mBaseFragment != null && data instanceof SimpleExpandData) {
								// Stores the toggled expand flag so the next build of this item
								// passes the same state to buildExpandItem.
								mChildLockExpand = ((SimpleExpandData) data).isExpand;
								mBaseFragment.refreshPageUi();
							}
						}
					}, new IItemClickListener<SimpleExpChildData>() {
						@Override
						public void onItemClick(View v, SimpleExpChildData data) {

							// Only admin-level users may change the lock; for anyone else the tap
							// is ignored with no feedback.
							if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
								// 没有权限
								return;
							}

							// The choice is recognised by comparing the tapped option's title with
							// the short "all" string: that option sends 1, any other option sends
							// 0.
							int childLock = ThemeManager.getString(R.string.cmac_childlock_desp_short_all)
									.equals(data.title) ? 1 : 0;
							int result = mYmtAirconDev.ctrlChildLock((byte) childLock);
							// A result of 0 means the command went through; any other value leaves
							// the cached stat untouched and is only logged.
							if (result == 0) {
								// 控制成功, 设置缓存
								mYmtAirconDev.setChildLock(childLock == 1);
								refreshThisDataUi();
							}
							Log.Tools.i("control child lock,result : " + result);
						}
					}, datas);
			// 点击就会收起
			item.clickAutoCollapse = true;
			return item;
		}
		// With no stat yet, no child-lock row is shown.
		return null;
	}
}
