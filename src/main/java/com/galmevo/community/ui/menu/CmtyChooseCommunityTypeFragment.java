/*
 * Lets the user pick a type for a new community. It fetches the type list over HTTPS, then creates
 * the community either with the chosen type id or, through the skip button, with the name alone.
 * The fetched JSON is parsed in the HTTP callback and posted to TimeOutHandler, whose message
 * handling fills the list. A create call that returns 0 registers for kit events 552 and 503,
 * starts a 60-second timer and shows a spinner. Whichever comes first, the success event, the
 * failure event or the timer, clears the other two and reports the outcome.
 */
package com.galmevo.community.ui.menu;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.community.R;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.community.api.CmntyUserInterface;
import com.galmevo.community.ui.menu.data.CmtyCommunityTypeItemData;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.https.CommHttpsHelper;
import com.galmevo.wukit.tools.https.ICallBack;
import com.galmevo.wukit.tools.system.SysUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CmtyChooseCommunityTypeFragment extends BaseListFragment
		implements KitEventHandler {

	/**
	 * Bundle key that carries the community name from showThisPage to initField.
	 */
	public static final String KEY_CMTY_NAME = "cmty.name";

	/** 类型选择表单创建超时，一分钟 */
	private static final int TIMEOUT_DELAY = 60 * 1000;
	/** 类型选择表单创建超时 */
	private static final int MSG_WHAT_CREATE_COMMUNITY_TIMEOUT = 1;
	/** 从服务器获取社区类型 */
	private static final int MSG_WHAT_GOT_COMMUNITY_TYPE = 2;

	/** 等待对话框 */
	private MsgDialogFragment mLoadingDialog = null;
	private CmntyUserInterface mCmntyUserInterface;
	private String mCmtyName;
	/**
	 * Created lazily by startTimeOut or dispatchResult; it carries both the create timeout message
	 * and the parsed type list.
	 */
	private TimeOutHandler mTimeOutHandler;

	/**
	 * Reused across refreshes: it is cleared and refilled each time a non-empty type list arrives.
	 */
	private List<CmtyCommunityTypeItemData> mHolderDataList = new ArrayList<>();
	private IItemClickListener mItemClickListener = null;

	public static void showThisPage(Context context, String cmtyName) {
		Bundle bundle = new Bundle();
		// A null name falls back to the default community name string, so the page always receives
		// a name to create with.
		bundle.putString(KEY_CMTY_NAME, null != cmtyName ? cmtyName
				: ThemeManager.getString(R.string.cmty_def_community_name));
		SimpleActivity.startFragment(context, CmtyChooseCommunityTypeFragment.class.getName(), bundle);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void initField() {
		// Read once here and used as the name in both create calls.
		mCmtyName = mExtra.getString(KEY_CMTY_NAME);
		setTitle(getString(R.string.cmty_create_community_choose_family_type_title));
	}

	@Override
	protected boolean initDatas() {
		// The interface stays null when the global factory is not a CmntyApiFactory or returns
		// null, and initDatas then returns false.
		if (UiShareData.sApiFactory instanceof CmntyApiFactory) {
			CmntyUserInterface impl = ((CmntyApiFactory) UiShareData.sApiFactory).getLnkgInterface();
			if (null != impl) {
				mCmntyUserInterface = impl;
			}
		}
		return null != mCmntyUserInterface;
	}

	@Override
	protected void initView() {
		super.initView();
		mRecyclerView.setBackgroundColor(mMainColor);
		// Starts the type request as soon as the view is built; a failed or empty response leaves
		// the list as it was.
		getFamilyType();
		//初始化底部跳过按钮
		mCtrlBarHelper.addRightTextButton(R.string.cmty_create_community_choose_family_later
				, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 上报用户分析
						UserAnalysisAgent.Click.defHomeType(getContext());

						// The skip path creates the community with the name only and shares the
						// event, timer and spinner handling of the typed path.
						doCreateCommunity();
					}
				});
	}

	@Override
	public void onCompatResume() {
		super.onCompatResume();
	}

	@SuppressWarnings("unchecked")
	private void registerEvent() {
		// Any earlier registration of this fragment is dropped before it subscribes to 552 and 503
		// with handle 0; onCompatPause removes the registration again.
		ShareData.sKitEventDispatcher.unRegisterEvent(this);
		ShareData.sKitEventDispatcher.registerEvent(this, 0, 552);
		ShareData.sKitEventDispatcher.registerEvent(this, 0, 503);
	}

	@Override
	public void onCompatPause() {
		super.onCompatPause();
		ShareData.sKitEventDispatcher.unRegisterEvent(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Leaving the page cancels the pending timeout and the spinner, so no failure toast
		// appears after the page is gone.
		removeTimeOut();
		dismissLoadingDialog();
	}

	@Override
	public void onKitEventReceived(int eid, int handle, int param) {
		UiUtils.Dev.logKitEvent(this, eid, handle, param);
		switch (eid) {
			case 552:
				/*创建社区成功后，切换到该社区*/
				mCmntyUserInterface.setCurCmnty(handle);

				removeTimeOut();
				dismissLoadingDialog();
				AlertToast.showAlert(this, getStringSafely(R.string.cmty_create_community_success));
				finish();
				break;
			// On failure the page stays open, so another type or the skip button can be tried.
			case 503:
				removeTimeOut();
				dismissLoadingDialog();
				AlertToast.showAlert(this, getStringSafely(R.string.cmty_create_community_failed));
				break;
		}
	}


	private void refreshCommunityType(List<CommunityTypeResultItem> data) {
		// A null or empty list, including the null result of a failed parse, returns early and
		// keeps whatever rows are shown.
		if(data==null||data.size()==0){
			return;
		}
		mHolderDataList.clear();
		for (CommunityTypeResultItem item : data) {
			CmtyCommunityTypeItemData communityTypeItemData = new CmtyCommunityTypeItemData();
			communityTypeItemData.mId = item.id;
			communityTypeItemData.mName = item.name;
			communityTypeItemData.mLabel = item.label;
			// Every row shares one lazily built click listener.
			communityTypeItemData.mItemClickListener = getItemClickListener();
			mHolderDataList.add(communityTypeItemData);
		}
		updateListDatas(mHolderDataList);//响应显示数据更新
	}


	private void doCreateCommunityWithTypeId(CmtyCommunityTypeItemData currentItemData) {
		// -1 is the failure value when no interface is available, so the error branch runs without
		// a call.
		int ret = -1;
		if(mCmntyUserInterface != null) {
			// The id is narrowed to a byte, which keeps only its low eight bits: 5 stays 5, while
			// 300 becomes 44.
			ret = mCmntyUserInterface.createCmntyWithType(mCmtyName, (byte) currentItemData.mId);
		}

		// 上报用户分析
		UserAnalysisAgent.Click.homeType(getContext(), currentItemData.mName);

		// Any non-zero result is an immediate failure: no events are registered, no timer or
		// spinner starts, and only the toast is shown.
		if(ret != 0) {
			removeTimeOut();
			Log.Activity.e("DEBUG create community failed, ret = " + ret);
			AlertToast.showAlert(this, getStringSafely(R.string.cmty_create_community_failed));
		} else {
			// Success here only means the request was accepted; the outcome arrives later as event
			// 552 or 503, or as the timeout after 60000 ms.
			registerEvent();
			startTimeOut();
			showLoadingDialog();
		}
	}

	private void doCreateCommunity() {
		int ret = -1;
		if(mCmntyUserInterface != null) {
			// Same flow as the typed create, but without a type id and without the home-type
			// analytics report.
			ret = mCmntyUserInterface.createCmnty(mCmtyName);
		}

		if(ret != 0) {
			removeTimeOut();
			Log.Activity.e("DEBUG create community failed, ret = " + ret);
			AlertToast.showAlert(this, getStringSafely(R.string.cmty_create_community_failed));
		} else {
			registerEvent();
			startTimeOut();
			showLoadingDialog();
		}
	}

	/**
	 * 从服务器拉取家庭套餐类型
	 */
	private void getFamilyType() {
		HashMap<String, String> map = new HashMap<>();
		// The same map goes to the URL provider and to the GET call, so any entries the provider
		// puts in it are sent with the request; an empty URL skips the fetch.
		String url = UiShareData.sPrivProvider.getCommunityTypeUrl(map);
		if (SysUtils.Text.isEmpty(url)) {
			Log.Fragment.e("request community type url is empty.");
			return;
		}
		CommHttpsHelper.getInstance().get(url, map, new ICallBack<String>() {
			@Override
			public void onStart() {
				setEmptyViewVisible(false);
				showWaitDialog("");
			}

			@Override
			public void onSuccess(String response) {
				Log.Activity.d("DEBUG o = " + response);
				// Parsing runs in the callback, and the result is posted to the handler, which
				// dismisses the loading dialog and fills the list.
				dispatchResult(new CommunityTypeResult(response));
			}

			@Override
			public void onFinish() {
				dismissWaitDialog();
			}

			@Override
			public void onError(Throwable throwable) {
				Log.Activity.e("DEBUG error = " + throwable.toString());
				// Posting null still makes the handler dismiss the loading dialog, but nothing is
				// refreshed because null fails the instanceof check.
				dispatchResult(null);
				setEmptyViewVisible(true);
			}

			@Override
			public void progress(String fileName, long current, long total) {
			}

			@Override
			public ResultType getResultType() {
				// Asks for the body as plain text, which CommunityTypeResult then parses as a JSON
				// array.
				return ResultType.TEXT_STR;
			}

			@Override
			public Class<String> getGenericClass() {
				return String.class;
			}
		});
	}

	/**
	 * One element of the type array: an int id, a name string and a label array of strings.
	 */
	private class CommunityTypeResultItem {
		public int id;
		public String name;
		public String[] label;

		public CommunityTypeResultItem(JSONObject obj) {
			try {
				// Fields are read in order, and a JSONException stops the rest. A missing label
				// leaves id and name set and label null; a missing id leaves all three at their
				// defaults.
				id = obj.getInt("id");
				name = obj.getString("name");
				JSONArray jsonArray = obj.getJSONArray("label");
				label = new String[jsonArray.length()];
				for (int i = 0; i < jsonArray.length(); i++) {
					label[i] = jsonArray.getString(i);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Parses the whole response as a JSON array of type objects.
	 */
	private class CommunityTypeResult {
		public List<CommunityTypeResultItem> result;

		public CommunityTypeResult(String object) {
			try {
				JSONArray jsonArray = new JSONArray(object);
				// result stays null for an empty array or for a body that is not a JSON array, and
				// refreshCommunityType treats that as nothing to show.
				if (jsonArray.length() > 0) {
					int len = jsonArray.length();
					result = new ArrayList<>();
					for (int i = 0; i < len; i++) {
						CommunityTypeResultItem item = new CommunityTypeResultItem(jsonArray.getJSONObject(i));
						result.add(item);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The dialog and its animation are built once and reused on later create attempts.
	 */
	private void showLoadingDialog() {
		if (mLoadingDialog == null) {
			mLoadingDialog = DialogFactory.buildMsgDialog(getString(R.string.cmty_create_community_doing),
					R.drawable.comm_loading);
			mLoadingDialog.setViewHzMode(false);
			mLoadingDialog.setStyle((byte) 2);
			mLoadingDialog.setDrawableColor(ThemeManager.getColor(R.color.comm_item_white));

			// Pivot type 1 is relative to the view itself, so the icon spins around its own
			// centre, one 0 to 359 degree turn every 800 ms, repeating.
			Animation anim = new RotateAnimation(0, 359, 1, 0.5f, 1, 0.5f);
			anim.setDuration(800);
			anim.setRepeatCount(Integer.MAX_VALUE);
			anim.setFillAfter(true);
			mLoadingDialog.setAnimation(anim);
		}
		mLoadingDialog.show(this);
	}

	private void dismissLoadingDialog() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
	}

	private void startTimeOut() {
		if (mTimeOutHandler == null) {
			mTimeOutHandler = new TimeOutHandler(this);
		}
		// Each call queues another delayed message, and removeTimeOut clears all pending timeouts
		// of this kind at once.
		mTimeOutHandler.sendEmptyMessageDelayed(MSG_WHAT_CREATE_COMMUNITY_TIMEOUT, TIMEOUT_DELAY);
	}

	private void removeTimeOut() {
		if (mTimeOutHandler != null) {
			// Only timeout messages are removed; a queued type-list message is still delivered.
			mTimeOutHandler.removeMessages(MSG_WHAT_CREATE_COMMUNITY_TIMEOUT);
		}
	}

	/**
	 * Hands the parsed data, or null on error, to the handler instead of touching the list from
	 * the callback.
	 */
	private void dispatchResult(CommunityTypeResult data) {
		if (mTimeOutHandler == null) {
			mTimeOutHandler = new TimeOutHandler(this);
		}
		Message msg = mTimeOutHandler.obtainMessage();
		msg.what = MSG_WHAT_GOT_COMMUNITY_TYPE;
		msg.obj = data;
		mTimeOutHandler.sendMessage(msg);
	}

	@SuppressWarnings("unchecked")
	private IItemClickListener getItemClickListener() {
		// Built once so every row holds the same listener; a click creates the community with that
		// row's type id.
		if (mItemClickListener == null) {
			mItemClickListener = new IItemClickListener<CmtyCommunityTypeItemData>() {
				@Override
				public void onItemClick(View v, CmtyCommunityTypeItemData data) {
					doCreateCommunityWithTypeId(data);
				}
			};
		}
		return mItemClickListener;
	}

	/**
	 * Static and holding the fragment only weakly, so queued messages do not keep a finished
	 * fragment alive; once the fragment is collected, messages are ignored.
	 */
	private static class TimeOutHandler extends Handler {
		private WeakReference<Fragment> fragmentWeakReference;

		private TimeOutHandler(Fragment fragment) {
			fragmentWeakReference = new WeakReference<>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			CmtyChooseCommunityTypeFragment fragment = (CmtyChooseCommunityTypeFragment) fragmentWeakReference.get();
			if (fragment == null) {
				return;
			}
			// Every message dismisses the create spinner, whether it is the timeout or the arrival
			// of the type list.
			fragment.dismissLoadingDialog();
			if (MSG_WHAT_CREATE_COMMUNITY_TIMEOUT == msg.what) {
				AlertToast.showAlert(fragment, BaseFragment.getStringSafely(R.string.cmty_create_community_failed));
			} else if (MSG_WHAT_GOT_COMMUNITY_TYPE == msg.what) {
				if (msg.obj instanceof CommunityTypeResult) {
					fragment.refreshCommunityType(((CommunityTypeResult) msg.obj).result);
				}
			}
		}
	}

}
