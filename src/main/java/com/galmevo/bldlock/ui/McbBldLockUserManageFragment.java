/*
 * Lists the lock's valid users as swipeable rows and routes each user to rename, bind-key or
 * unbind-key screens. Each refresh re-reads the device for this page's handle through initDatas,
 * keeps only lock users that pass both validity checks, and counts each user's password,
 * fingerprint and card keys to build UserItemData rows. Rows whose key total exceeds one become
 * tappable and get a delete option in the swipe dialog. Kit events are registered on resume for
 * the device and its master and dropped on pause; events 1 to 4 rebuild the list.
 */
package com.galmevo.bldlock.ui;

import android.os.Bundle;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.bldlock.R;
import com.galmevo.bldlock.data.ClibBldLockKey;
import com.galmevo.bldlock.dev.McbBldLockSlave;
import com.galmevo.bldlock.ui.data.UserItemData;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;
import com.galmevo.view.recyview.swipe.OnSwipeMenuItemClickListener;
import com.galmevo.view.recyview.swipe.SwipeItemHelper;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class McbBldLockUserManageFragment extends BaseListFragment implements KitEventHandler {
	private static final int DELAY_MS_REFRESH_UI = 5000;

	private McbBldLockSlave mcbBldLockSlave;

	/**
	 * Selects which swipe menu entries each row gets; initField sets bit 17 and refreshPageUi
	 * passes the same set for every row.
	 */
	private EnhBitSet mSwipeBitSet = new EnhBitSet();

	/**
	 * Rebuilt from the device on every checkValidUserManage call and cleared before refilling.
	 */
	private List<ClibBldLockKey> mUserList = new ArrayList<>();
	/**
	 * Device serial, 0 until initDatas finds a McbBldLockSlave; used to resolve each user's
	 * display name.
	 */
	private long mDevSn = 0;


	/**
	 * Attached only to rows with more than one key in total, so other rows do not react to taps.
	 */
	private IItemClickListener mClickListener = new IItemClickListener() {
		@Override
		public void onItemClick(View itemView, BaseHolderData bindData) {
			if (bindData instanceof UserItemData) {
				// type 3: show the keys bound to the user
				showBindKeyFragment(((UserItemData) bindData).userId, 3);
			}
		}
	};

	/**
	 * The first parameter is the swiped holder. It closes its menu before the dialog opens, then
	 * reads the row data from it.
	 */
	private OnSwipeMenuItemClickListener mSwipeListener = new OnSwipeMenuItemClickListener() {
		@Override
		public void onMenuItemClick(BaseSwipeHolder position, int index, int direction, String tag) {
			position.close(true);
			BaseHolderData data = position.getBindData();
			if (data instanceof UserItemData) {
				showEditUserDialog((UserItemData) data);
			}
		}
	};

	@Override
	protected void initField() {
		mSwipeBitSet.set(17);
	}

	@Override
	protected void initView() {
		super.initView();
		setBackgroundColor(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_main_theme_bg, mMainColor));
	}

	@Override
	protected boolean initDatas() {
		BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
		// A null device also fails this test, so the page reports no data.
		if (!(dev instanceof McbBldLockSlave)) {
			return false;
		}

		mcbBldLockSlave = (McbBldLockSlave) dev;
		if (mcbBldLockSlave != null) {
			mDevSn = mcbBldLockSlave.getSn();
		}
		return mcbBldLockSlave != null;
	}

	@Override
	public void onCompatResume() {
		super.onCompatResume();
		// Listening on both the slave's handle and its master's handle lets changes reported on
		// either refresh this list. This needs mcbBldLockSlave already set by initDatas; if it is
		// still null, this line throws NullPointerException.
		ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
		ShareData.sKitEventDispatcher.registerEvent(this, mcbBldLockSlave.getMasterHandle(), 0, 99);
	}

	@Override
	public void onCompatPause() {
		super.onCompatPause();
		// Removes every registration made for this handler in onCompatResume.
		ShareData.sKitEventDispatcher.unRegisterEvent(this);
	}

	private void checkValidUserManage() {
		// If the device is gone, mUserList keeps its previous contents.
		if (!initDatas()) {
			return;
		}
		checkDevOffline(mcbBldLockSlave);

		mUserList.clear();
		ClibBldLockKey[] users = mcbBldLockSlave.getLockUsers();
		if (users != null && users.length > 0) {
			for (ClibBldLockKey key : users) {
				// A null or empty user array leaves mUserList empty, which produces an empty list
				// on screen.
				if (key.checkCreateIdValid() && key.isUserObj()) {
					mUserList.add(key);
				}
			}
		}
	}

	@Override
	public void refreshPageUi() {
		super.refreshPageUi();
		// Runs after the base refresh so the row data comes from the freshly read device.
		checkValidUserManage();

		List<BaseHolderData> dataList = new ArrayList<>();

		if (!SysUtils.Arrays.isEmpty(mUserList)) {
			for (ClibBldLockKey user : mUserList) {
				UserItemData data = new UserItemData();
				// Each row gets its own menu instance built from the shared bit set and listener.
				data.mSwipeMenuList = SwipeItemHelper.getInstance().createSwipeMenuByBitSet(
						mSwipeBitSet, mSwipeListener);
				data.userName = user.getIdName(mDevSn);
				data.desc = ClibBldLockKey.getDefaultName(user.getKeyType(), user.getKeyId());
				// userId is the user's key id, used later to look up that user's keys and to
				// launch the child screens.
				data.userId = user.mKeyId;

				// key types: 12 password, 11 fingerprint, 14 card
				data.pwdNum = mcbBldLockSlave.getLockKeyByIdAndType(12, data.userId).size();
				// Example: a user with 1 password, 0 fingerprints and 1 card totals 2, so the row
				// is tappable and shows the per-type counts. A user with only 1 password totals 1
				// and stays plain.
				data.fpNum = mcbBldLockSlave.getLockKeyByIdAndType(11, data.userId).size();
				data.cardNum = mcbBldLockSlave.getLockKeyByIdAndType(14, data.userId).size();
				if (data.pwdNum + data.fpNum + data.cardNum > 1) {
					data.mItemClickListener = mClickListener;
				}

				dataList.add(data);
			}
		}

		updateListDatas(dataList);
	}

	private void showEditUserDialog(final UserItemData data) {
		// The delete option appears only when the user has more than one key, matching the rule
		// that decides whether a row is tappable.
		String[] items = ((data.pwdNum + data.fpNum + data.cardNum) > 1 ?
				new String[] {ThemeManager.getString(R.string.bsvw_modify_name),
				ThemeManager.getString(R.string.bldl_add_key), ThemeManager.getString(R.string.bldl_del_key)} :
				new String[] {ThemeManager.getString(R.string.bsvw_modify_name),
						ThemeManager.getString(R.string.bldl_add_key)});
		StripDialogFragment fragment =
				DialogFactory.buildStripDialog(null, items, null);
		fragment.setColorCancel(0x33000000);
		fragment.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
			@Override
			public void onItemClick(String item) {
				// The dialog returns the chosen label text, so the choice is found by comparing it
				// with the same resource strings used to build the items.
				if (ThemeManager.getString(R.string.bsvw_modify_name).equals(item)) {
					showModifyNameFragment(data.userId, data.userName);
				} else if (ThemeManager.getString(R.string.bldl_add_key).equals(item)) {
					// type 1: bind a key
					showBindKeyFragment(data.userId, 1);
				} else if (ThemeManager.getString(R.string.bldl_del_key).equals(item)) {
					// type 2: unbind a key
					showBindKeyFragment(data.userId, 2);
				}
			}
		});
		fragment.show(this);
	}

	private void showModifyNameFragment(int userId, String userName) {
		Bundle mBundle = new Bundle();
		// The bundle carries this page's handle so the launched fragment can resolve the same
		// device.
		mBundle.putInt("bf.k.handle", getHandle());
		mBundle.putBoolean("bf.k.st", true);
		// The keys are those McbBldModifyUserNameFragment reads in initField.
		mBundle.putInt(McbBldModifyUserNameFragment.KEY_USER_ID, userId);
		mBundle.putString(McbBldModifyUserNameFragment.KEY_USER_NAME, userName);
		SimpleActivity.startFragment(getContext(), McbBldModifyUserNameFragment.class.getName(), mBundle);
	}

	private void showBindKeyFragment(int userId, int keyType) {
		Bundle mBundle = new Bundle();
		mBundle.putInt("bf.k.handle", getHandle());
		mBundle.putBoolean("bf.k.st", true);
		// Same key string as McbBldModifyUserNameFragment.KEY_USER_ID; the type value picks the
		// bind-key screen's mode.
		mBundle.putInt("bldlock.k.user_id", userId);
		mBundle.putInt("bldlock.k.type", keyType);
		SimpleActivity.startFragment(getContext(), McbBldLockBindKeyFragment.class.getName(), mBundle);
	}

	@Override
	protected void refreshPageUi(boolean isNight) {
		// In night mode the device is reloaded first, and the base refresh is skipped if it is
		// unavailable; in day mode the base refresh runs directly.
		if (isNight) {
			if (!initDatas()) {
				return;
			}
		}
		super.refreshPageUi(isNight);
	}

	@Override
	public void onKitEventReceived(int eventId, int handle, int errId) {
		UiUtils.Dev.logKitEvent(this, eventId, handle, errId);
		switch (eventId) {
			case 1:
			case 2:
			case 3:
			case 4:
				// Re-fetches the device before rebuilding, so a replaced device object for the
				// handle is picked up.
				initDatas();
				refreshPageUi();
				break;
			default:
				break;
		}
	}
}
