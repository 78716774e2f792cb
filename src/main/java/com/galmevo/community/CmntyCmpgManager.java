/*
 * Routes the shared page-launch hooks to this module's own fragments. Most overrides just open a
 * page, and the Bundle is not always passed on. The gesture-auth hook reads the gesture state from
 * CmtyLogicUiUtil. If the gesture was forgotten it sends the user to login with flag 2; if a
 * gesture is set it opens the auth page. The label picker opens its own page only when a community
 * API factory has labels, and otherwise defers to the superclass.
 */
package com.galmevo.community;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.cmpg.WujiaCmpgManager;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.community.api.CmntyInterface;
import com.galmevo.community.ui.CmtyAddDevFragment;
import com.galmevo.community.ui.CmtyAppSettingsFragment;
import com.galmevo.community.ui.gesture.CmtyGestureAuthFragment;
import com.galmevo.community.ui.gesture.CmtyLogicUiUtil;
import com.galmevo.community.ui.label.CmtyPickLabelFragment;
import com.galmevo.community.ui.menu.CmtyLoginFragment;
import com.galmevo.community.ui.menu.CmtyRegisterFragment;
import com.galmevo.wukit.tools.system.SysUtils;

public class CmntyCmpgManager extends WujiaCmpgManager {

	@Override
	public void gotoSettingsPage(Context context, Bundle data) {
		// The incoming Bundle is not forwarded; the settings fragment starts with no arguments.
		SimpleActivity.startFragment(context, CmtyAppSettingsFragment.class);
	}

	@Override
	public void gotoAddDevPage(Context context, Bundle data) {
		CmtyAddDevFragment.showThisPage(context, data);
	}

	@Override
	public boolean gotoAuthGesturePage(Context context, Bundle data) {
		boolean isAuthing = false;
		final CmtyLogicUiUtil logicUtil = CmtyLogicUiUtil.getInstance();
		final boolean gestureSet = logicUtil.isGestureEnabled();
		if (logicUtil.getGestureForget()) {
			// The forgotten-gesture check runs first, so a set gesture is ignored here and the
			// method still returns false.
			gotoLoginPage(context, data, 2); // 忘记手势密码, 需要重新登录
		} else if (gestureSet) {
			CmtyGestureAuthFragment.showThisPage(context, data);
			isAuthing = true;
		}
		// True only when the gesture auth page was shown; the login path and the no-gesture path
		// both return false.
		return isAuthing;
	}

	@Override
	public void gotoLoginPage(Context context, @Nullable Bundle data, int flag) {
		// Only the flag reaches the login fragment; data may be null because it is never read.
		CmtyLoginFragment.showThisPage(context, flag);
	}

	@Override
	public void gotoRegisterPage(Context context, Bundle data) {
		CmtyRegisterFragment.showThisPage(context, data);
	}

	@Override
	public boolean gotoPickLabelPage(BaseFragment callbackFragment, @NonNull Bundle data, int flag) {
		if (UiShareData.sApiFactory instanceof CmntyApiFactory) {
			CmntyInterface cmntyApi = ((CmntyApiFactory) UiShareData.sApiFactory).getCmntyInterface();
			// Both a non-community factory and an empty or missing label list fall through to the
			// superclass.
			if (!SysUtils.Arrays.isEmpty(cmntyApi.getLabels())) {
				CmtyPickLabelFragment.showThisPage(callbackFragment, data, flag);
				return true;
			}
		}
		return super.gotoPickLabelPage(callbackFragment, data, flag);
	}
}
