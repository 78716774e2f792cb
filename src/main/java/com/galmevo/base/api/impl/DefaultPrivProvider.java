/*
 * Supplies a fallback PrivProvider that holds no state: most getters return null, the navigation
 * and email-clearing hooks do nothing, and only a few methods act. The praise request is passed to
 * UiUtils.Praise.appIgnoreShow, and the jump-dialog request shows a failure toast. The default
 * server address is an empty string and every QR code parses as INVALID_UNKNOW. A caller using
 * this default therefore gets null for URLs, setting items, classes and dialogs.
 */
package com.galmevo.base.api.impl;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.galmevo.base.R;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.PrivProvider;
import com.galmevo.base.helper.upload.CommUploadHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.view.dialog.fragment.PolicyConfirmDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleCheckData;
import com.galmevo.view.recyview.data.SimpleNextData;

import java.util.List;
import java.util.Map;

/**
 * 特定参数接口的默认实现，大多返回空
 *
 */
public class DefaultPrivProvider implements PrivProvider {
	@Override
	public void showPraiseDialog(@NonNull BaseFragment fragment) {
		// No dialog is shown and the fragment argument is unused; the request goes only to
		// UiUtils.Praise.appIgnoreShow.
		UiUtils.Praise.appIgnoreShow();
	}

	/**
	 * The retrieve-password, modify-phone and email pages are never opened here, so requestCode
	 * never comes back with a result.
	 */
	@Override
	public void gotoRetrievePwdPage(@NonNull BaseFragment fragment, @Nullable Bundle bundle, int requestCode) {}

	@Override
	public void gotoModifyPhonePage(@NonNull BaseFragment fragment, @NonNull Bundle bundle) {}

	@Override
	public void gotoEmailManagePage(@NonNull BaseFragment fragment, @NonNull Bundle bundle) {}

	@Override
	public String getUploadFileUrl(@NonNull CommUploadHelper.UrlBuilder builder) {
		// The builder is not read, so no upload URL is formed.
		return null;
	}

	@Override
	public String getUploadCrashUrl() {
		return null;
	}

	@Override
	public String getPolicyTermsUrl() {
		return null;
	}

	@Nullable
	@Override
	public String getBoundEmail() {
		return null;
	}

	@Nullable
	@Override
	public String getUserPhoneNum() {
		return null;
	}

	@Override
	public String getLiteKnowRootUrl() {
		return null;
	}

	@Override
	public String getDefaultSeverAddress() {
		// Unlike the URL getters around it, this returns an empty string instead of null, so code
		// that only checks for null still receives a value.
		return "";
	}

	@Nullable
	@Override
	public String getAppFaqUrl(boolean isSplash) {
		return null;
	}

	@Override
	public void showWuYunJumpDialog(@NonNull BaseFragment fragment, long type) {
        // Every jump request, whatever its type, ends in the same failure toast taken from the
        // theme's strings; the fragment is not used.
        AlertToast.showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
	}

	@Nullable
	@Override
	public String getDevFaqUrl(@NonNull BaseDev dev) {
		return null;
	}

	@Override
	public Class<? extends BaseFragment> getRankListClass() {
		return null;
	}

	@NonNull
	@Override
	public PrivProvider.ScanQrType getParseScanQrType(String qrCode) {
		// Every input, including null, is classed as INVALID_UNKNOW, so no QR code is parsed here.
		return ScanQrType.INVALID_UNKNOW;
	}

	@Override
	public String getReqAdUrl(@NonNull Map<String, String> params) {
		return null;
	}

	/**
	 * No email is stored by this class, so clearing has nothing to do.
	 */
	@Override
	public void cleanLocalEmail() {

	}

	@Override
	public String getCommunityTypeUrl(@NonNull Map<String, String> params) {
		return null;
	}

	@Override
	public String getCloudRoomUrl(int cloudRoomId, String token) {
		return null;
	}

	@Nullable
	@Override
	public String getDailyFaqUrl(int position) {
		return null;
	}

	@Nullable
	@Override
	public List<BaseHolderData> getDetectNetworkItems(@NonNull Context context,
			@Nullable View.OnClickListener listener) {
		// Returns null rather than an empty list, so callers that iterate the items need a null
		// check; the listener is ignored.
		return null;
	}

	@Nullable
	@Override
	public SimpleNextData getFeedBackItem(@NonNull Context context) {
		return null;
	}

	@Nullable
	@Override
	public SimpleNextData getPraiseItem(@NonNull Context context) {
		return null;
	}

	@Nullable
	@Override
	public SimpleCheckData getNotifyDailyItem() {
		return null;
	}

	@Nullable
	@Override
	public SimpleNextData getServerDoNameHideItem(@NonNull Context context) {
		return null;
	}

	@Override
	public PolicyConfirmDialogFragment getPolicyDialog() {
		// No policy confirmation dialog is built; callers receive null.
		return null;
	}
}
