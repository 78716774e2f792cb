/*
 * Lists the remotes bound to one SmartBox line, each followed by its keys, and lets the user
 * rename or unbind them. refreshPageUi rebuilds a flat row list from the device's bind map for the
 * line, with names taken from a local name helper. Tapping a row opens SmartBoxRenameFragment for
 * that remote or key. Swipe-menu unbinds, allowed only for admins, ask the device first and on
 * success remove rows and clear names locally, so the list and the helper stay in step until the
 * next rebuild.
 */
package com.galmevo.smartbox.ui;

import android.os.Bundle;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.smartbox.R;
import com.galmevo.smartbox.data.ClibSmartBox;
import com.galmevo.smartbox.dev.SmartBoxSlave;
import com.galmevo.smartbox.ui.data.RmtGroupData;
import com.galmevo.smartbox.ui.data.RmtKeyData;
import com.galmevo.smartbox.ui.data.SboxLocalNameHepler;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;
import com.galmevo.view.recyview.swipe.OnSwipeMenuItemClickListener;
import com.galmevo.view.recyview.swipe.SwipeItemHelper;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 包含子遥控器和遥控器的按键列表页面。
 * 
 */
public class SmartBoxRmtListFragment extends BaseListFragment implements
		OnSwipeMenuItemClickListener, IItemClickListener<BaseHolderData> {
	private static final String KEY_LINE = "sbox.k.line";
	private static final String KEY_INDEX = "sbox.k.index";

	private ClibSmartBox mSbox;
	private SmartBoxSlave mSboxSlave;
	private SboxLocalNameHepler mLocalNameHepler;

	/**
	 * Flat rows in display order, each RmtGroupData followed by its RmtKeyData rows; the same list
	 * object is reused across refreshes.
	 */
	private List<BaseHolderData> mListData;
	/**
	 * Line index from the bundle, used for the bind map lookup, name lookups, renames and unbinds.
	 */
	private byte mIndex;
	private String mLineName;

	/**
	 * 显示 遥控器和按键列表页面。
	 *
	 * @param from 当前的fragment
	 * @param sboxHandle SmartBOX的句柄
	 * @param index 回路的索引编号
	 * @param lineName 回路的名字
	 */
	public static void showThisPage(BaseFragment from, int sboxHandle, byte index, String lineName) {
		Bundle bd = new Bundle();
		bd.putInt("bf.k.handle", sboxHandle);
		bd.putByte(KEY_INDEX, index);
		bd.putString(KEY_LINE, lineName);
		SimpleActivity.startFragment(from.getContext(), SmartBoxRmtListFragment.class, bd);
	}

	@Override
	protected void initField() {
		mIndex = mExtra.getByte(KEY_INDEX);
		mLineName = mExtra.getString(KEY_LINE, "");
	}

	@Override
	protected boolean initDatas() {
		BaseDev dev = getBaseDev();
		if (!(dev instanceof SmartBoxSlave)) {
			return false;
		}
		
		mSboxSlave = (SmartBoxSlave) dev;
		ClibSmartBox sbox = mSboxSlave.getSmartBoxInfo();
		// A null info keeps the box from an earlier call, so only a page that never had one fails.
		mSbox = sbox == null ? mSbox : sbox;
		if (mLocalNameHepler == null) {
			mLocalNameHepler = new SboxLocalNameHepler(mSboxSlave.getSn() + "",
					mSboxSlave.getDictValidNum());
		}
		
		return mSbox != null;
	}

	@Override
	protected void initView() {
		super.initView();
		if (!SysUtils.Text.isEmpty(mLineName)) {
			mCtrlBarHelper.setTitle(mLineName);
		} else {
			mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.sbox_device_name));
		}
	}

	@Override
	public void refreshPageUi() {
		super.refreshPageUi();
		prepareListData();
		// The list is rebuilt from mSbox on every refresh, which replaces the local edits made by
		// the swipe handler.
		updateListDatas(mListData);
	}
	
	/**
	 * 设置列表数据
	 */
	private void prepareListData() {
		if (mListData == null) {
			mListData = new ArrayList<BaseHolderData>();
		} else {
			mListData.clear();
		}
		// Leaves the list empty when there is no box, no bind groups, or mIndex is past the last
		// group, e.g. 2 groups and index 2.
		if (mSbox == null || SysUtils.Arrays.isEmpty(mSbox.mBindGroups) 
				|| mSbox.mBindGroups.length <= mIndex) {
			return;
		}
		
		// Maps each remote id to its key ids for this line; e.g. {5: [1, 2]} yields the rows
		// remote 5, key 1, key 2, with isLast set only on key 2.
		Map<Integer, ArrayList<Integer>> mapData = mSbox.getMappedBindData(mIndex);
		
		for (Integer key : mapData.keySet()) {
			RmtGroupData groupData = new RmtGroupData();
			groupData.mRmtId = key;
			groupData.mName = mLocalNameHepler.getRemoteName(mIndex, key);
			// 遥控器能删除
			EnhBitSet showSet = new EnhBitSet();
			showSet.set(20);
			// Each row gets a swipe menu built from a bitset with one bit set, and this fragment
			// serves as both menu and item click listener.
			groupData.setSwipeMenuItem(SwipeItemHelper.getInstance().createSwipeMenuByBitSet(showSet, this));
			groupData.mItemClickListener = this;

			mListData.add(groupData);
			
			ArrayList<Integer> keyList = mapData.get(key);
			int rmtId = key;
			for (int i = 0; i < keyList.size(); i++) {
				int keyId = keyList.get(i);
				RmtKeyData keyData = new RmtKeyData();
				keyData.mRmtData = groupData;
				keyData.mKeyId = keyId;
				keyData.mName = mLocalNameHepler.getKeyName(mIndex, rmtId, keyId);
				keyData.isLast = i == keyList.size() - 1;

				EnhBitSet keyShow = new EnhBitSet();
				keyShow.set(20);
				keyData.setSwipeMenuItem(SwipeItemHelper.getInstance().createSwipeMenuByBitSet(keyShow, this));
				keyData.mItemClickListener = this;
				mListData.add(keyData);
			}
		}
	}

	@Override
	public void onItemClick(View v, BaseHolderData data) {
		// A group row opens the remote rename; a key row opens the key rename, with the key id
		// narrowed to a byte for that page.
		if (data instanceof RmtGroupData) {
			int rmtId = ((RmtGroupData) data).mRmtId;
			SmartBoxRenameFragment.showThisPage(this, mHandle, SmartBoxRenameFragment.RENAME_RMT,
					mIndex, rmtId);
		} else if (data instanceof RmtKeyData) {
			int rmtId = ((RmtKeyData) data).mRmtData.mRmtId;
			int keyId = ((RmtKeyData) data).mKeyId;
			SmartBoxRenameFragment.showThisPage(this, mHandle, SmartBoxRenameFragment.RENAME_KEY,
					mIndex, rmtId, (byte) keyId);
		}
	}

	@Override
	public void onMenuItemClick(BaseSwipeHolder holder, int menuPosition, int direction,
			String menuText) {
		// 先关闭
		holder.close(true);
		// 检测权限
		if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
			return;
		}

		// The device unbind runs first; rows and stored names change only when it reports success,
		// otherwise the list stays as it is.
		final BaseHolderData data = holder.getBindData();
		if (data instanceof RmtGroupData) {
			RmtGroupData gData = (RmtGroupData) data;
			if (mSboxSlave.unBindRemoter(mIndex, gData.mRmtId)) {
				mListData.remove(gData);
				// A name is cleared by storing an empty string.
				mLocalNameHepler.setRemoteName(mIndex, gData.mRmtId, "");
				// Drops every key row of the removed remote; i-- after each removal rechecks the
				// element that shifted into slot i, e.g. with [K1, K2], i=0 removes K1, goes back
				// to 0, then removes K2.
				for (int i = 0; i < mListData.size(); i++) {
					BaseHolderData item = mListData.get(i);
					if (!(item instanceof RmtKeyData)) {
						continue;
					}
					RmtKeyData iData = (RmtKeyData) item;
					if (iData.mRmtData.mRmtId != gData.mRmtId) {
						continue;
					}
					
					mListData.remove(i);
					mLocalNameHepler.setKeyName(mIndex, gData.mRmtId, iData.mKeyId, "");
					i--;
				}
				
				// Shows the pruned list without rebuilding it from mSbox.
				updateListDatas(mListData);
			}
		} else if (data instanceof RmtKeyData) {
			// 同一遥控器下是否还有其他按键
			boolean remove = false;
			RmtKeyData rKey = (RmtKeyData) data;
			if (mSboxSlave.unBindRemoterKey(mIndex, rKey.mRmtData.mRmtId, (byte) rKey.mKeyId)) {
				mListData.remove(rKey);
				mLocalNameHepler.setKeyName(mIndex, rKey.mRmtData.mRmtId, rKey.mKeyId, "");
				for (BaseHolderData item : mListData) {
					if (!(item instanceof RmtKeyData)) {
						continue;
					}
					
					RmtKeyData iKey = (RmtKeyData) item;
					if (iKey.mRmtData.mRmtId == rKey.mRmtData.mRmtId) {
						remove = true;
						break;
					}
				}
				if (!remove) {
					mListData.remove(rKey.mRmtData);
					mLocalNameHepler.setRemoteName(mIndex, rKey.mRmtData.mRmtId, "");
				}
				
				updateListDatas(mListData);
			}
		}
	}
}
