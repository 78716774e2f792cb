/*
 * Shows the universal remote's custom keys in a three-column grid, with one add entry at the end,
 * using the key array read from the slave that matches mHandle. Each refresh rebuilds the entries
 * from mIrKeys and reuses earlier holder objects by position. A tap tries a learned key, starts
 * learning an unlearned key or opens the add page. A long press opens rename, relearn and delete
 * options. The page listens for kit event 4 only between resume and pause, and that event calls
 * onRefreshDataAndUiEvent.
 */
package com.galmevo.irrt.ui;

import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.commonaircon.CommAirconModule;
import com.galmevo.commonaircon.data.ClibCmacIrKey;
import com.galmevo.irrt.R;
import com.galmevo.irrt.dev.McbIrrtSlave;
import com.galmevo.irrt.ui.holder.CustomKeyHolderData;
import com.galmevo.irrt.ui.holder.IrtListItemDecoration;
import com.galmevo.irrt.ui.learn.McbIrrtLearnFragment;
import com.galmevo.irrt.ui.learn.McbIrrtLearnWaitFragment;
import com.galmevo.irrt.utils.IrrtUtils;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.recyview.impl.IItemLongClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义按键Fragment
 */
public class McbIrrtCustomKeyFragment extends BaseListFragment implements KitEventHandler {
	/**
	 * Serves both as the grid's span count and as the decoration's item space.
	 */
	private static final int DEF_DECORATION = 3;
	private List<CustomKeyHolderData> mListDatas;
	/**
	 * Key array taken from the slave in initDatas; when it is null the grid holds only the add
	 * entry.
	 */
	private ClibCmacIrKey []mIrKeys;

	@Override
	protected void initField() {
		mListDatas = new ArrayList<>();
	}

	@Override
	protected boolean initDatas() {
		// 从dev slave中获取遥控器码的信息
		McbIrrtSlave slave = IrrtUtils.findIrrtSlave(mHandle);
		// When no slave matches the handle, false is returned to the base class and mIrKeys keeps
		// whatever value it had before.
		if (slave != null) {
			mIrKeys = slave.getIrKeys();
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void initView() {
		super.initView();
		this.setBackgroundColor(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_main_theme_bg, mMainColor));

		// 设置布局管理器
		GridLayoutManager layoutManager = new GridLayoutManager(getContext(), DEF_DECORATION);
		layoutManager.setOrientation(GridLayoutManager.VERTICAL);
		// 设置修饰
		IrtListItemDecoration itemDecoration = new IrtListItemDecoration();
		itemDecoration.setItemSpace(DEF_DECORATION);

		setLayoutManager(layoutManager);
		setItemDecoration(itemDecoration);
	}
	@Override
	public void refreshPageUi() {
		super.refreshPageUi();

		// 更新adapter的数据
		initOrRefreshKeyList();
	}

	@Override
	public void onCompatResume() {
		super.onCompatResume();
		// 注册kit event事件
		ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 4);
	}
	@Override
	public void onCompatPause() {
		super.onCompatPause();
		// 取消注册kit event事件
		ShareData.sKitEventDispatcher.unRegisterEvent(this);
	}

	/**
	 * Builds one entry per key plus one trailing add entry. With 2 keys, dataCnt is 3: indices 0
	 * and 1 get the keys, and index 2 gets null from getIrkByIdx and becomes the add entry.
	 */
	private void initOrRefreshKeyList() {
		int dataCnt = 0;
		if (mIrKeys != null) {
			dataCnt = mIrKeys.length;
		}
		// 自定义遥控器码时，需要多出来一项add的item
		dataCnt += 1;
		List<CustomKeyHolderData> tmpList = new ArrayList<>();
		// 根据遥控器码数量来初始化或者更新列表
		for (int i = 0; i < dataCnt; i++) {
			CustomKeyHolderData itemData;
			// Earlier holders are reused by position, and only extra positions get a new one from
			// buildKeyItem. When keys were removed, the leftover holders are dropped because
			// tmpList holds exactly dataCnt entries.
			if (i < mListDatas.size()) {
				itemData = mListDatas.get(i);
			} else {
				itemData = buildKeyItem();
			}
			// 封装数据
			packingItemData(itemData, getIrkByIdx(i));
			tmpList.add(itemData);
		}

		// 数据填充
		mListDatas.clear();
		// The list is cleared and refilled in place rather than replaced, so mListDatas stays the
		// same object that is handed to updateListDatas.
		mListDatas.addAll(tmpList);

		// 生效列表
		updateListDatas(mListDatas);
	}

	private ClibCmacIrKey getIrkByIdx(int idx) {
		// Any index past the end of the key array, including the add entry's index, yields null,
		// and callers treat null as the add entry.
		if (mIrKeys == null || idx < 0 || idx >= mIrKeys.length) {
			return null;
		} else {
			return mIrKeys[idx];
		}
	}

	private CustomKeyHolderData buildKeyItem() {
		CustomKeyHolderData itemData = new CustomKeyHolderData();
		itemData.mItemClickListener = new IItemClickListener<BaseHolderData>() {
			@Override
			public void onItemClick(View view, BaseHolderData data) {
				// The key is read from mOriData at click time rather than captured, so a reused
				// holder acts on whatever key the latest refresh packed into it.
				ClibCmacIrKey irtKey = (ClibCmacIrKey) data.mOriData;
				if (irtKey != null) {
					// 已学习的按键，直接试发
					if (irtKey.isValid()) {
						CommAirconModule.jniCmacIrtKeyTry(getHandle(), irtKey.getId());
					} else {
						//用户未学习按键，直接进入学习遥控器码页面
						showLearnCodePage(irtKey);
					}
					CommSoundHelper.getInstance().playSound(4);
				} else {
					// 添加按键
					showLearnPage(null);
				}
			}
		};

		itemData.mItemLongClickListener = new IItemLongClickListener<BaseHolderData>() {
			@Override
			public boolean onItemLongClick(View view, BaseHolderData data) {
				ClibCmacIrKey mOriData = (ClibCmacIrKey) data.mOriData;
				if (mOriData != null) {
					// 展示对话框
					showStripDialog(mOriData);
				} else {
					// 添加按键
					showLearnPage(null);
				}
				// Returning true marks the long press as consumed for every entry, including the
				// add entry.
				return true;
			}
		};
		return itemData;
	}

	private void packingItemData(CustomKeyHolderData itemData, ClibCmacIrKey irKey) {
		itemData.mOriData = irKey;
		// A null key marks the add entry and also counts as learned, so isLearned is false only
		// for a key whose isValid returns false.
		itemData.isAddItem = irKey == null;

		if (irKey != null) {
			itemData.title = irKey.getKeyName();
			// 未学习提示出来
			itemData.desc = irKey.isValid() ? "" : getStringSafely(R.string.irrt_key_not_learn);
		}
		itemData.isLearned = (irKey == null || irKey.isValid());
	}

	/** 展示按键操作选项对话框 */
	private void showStripDialog(ClibCmacIrKey key) {
		StripDialogFragment dialog = DialogFactory.buildStripDialog(null,
				new String[] {
						getStringSafely(R.string.irrt_key_rename),
						getStringSafely(R.string.irrt_key_relearn),
						getStringSafely(R.string.irrt_key_delete) },
				new int[] { getColor(R.color.comm_main), getColor(R.color.comm_main),
						getColor(R.color.comm_red) });
		dialog.setShowCancel(true);
		dialog.setColorCancel(getColor(R.color.comm_read_gray));
		dialog.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
			@Override
			public void onItemClick(String item) {
				// Without admin permission the chosen option is dropped.
				if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
					return;
				}

				// Options are told apart by comparing label text; any label other than rename or
				// relearn falls through to the delete dialog.
				if (getStringSafely(R.string.irrt_key_rename).equals(item)) {
					showLearnPage(key);
				} else if (getStringSafely(R.string.irrt_key_relearn).equals(item)) {
					showLearnCodePage(key);
				} else{
					showDeleteDialog(key);
				}
			}
		});
		dialog.show(this);
	}

	/** 进入学习遥控器码页面 */
	private void showLearnCodePage(ClibCmacIrKey key) {
		// The learn request is sent before navigating. The waiting page opens only when the mapped
		// result is 0; otherwise an alert is shown and this page stays.
		int ret = CommAirconModule.jniCmacIrtLearn(getHandle(), key.getId(), key.getKeyName());
		if (KitRs.clibRsMap(ret) == 0) {
			McbIrrtLearnWaitFragment.showThisPage(getContext(), mHandle);
		} else {
			showAlert(getStringSafely(R.string.bsvw_comm_fail));
		}
	}

	/** 进入按键学习页面 */
	private void showLearnPage(ClibCmacIrKey key) {
		if (key == null) {
			// A null key opens the learn page with id 0 and true, which is add mode; an existing
			// key opens it with the key's id and false.
			McbIrrtLearnFragment.showThisPage(getContext(), mHandle, 0, true);
		} else {
			McbIrrtLearnFragment.showThisPage(getContext(), mHandle, key.getId(), false);
		}
	}

	/** 展示删除的提示对话框 */
	private void showDeleteDialog(ClibCmacIrKey item) {
		String msg = String.format(getStringSafely(R.string.irrt_key_dialog_del_msg),
				item.getKeyName());
		MsgDialogFragment dialog = DialogFactory.buildMsgDialog(msg, 0);
		dialog.setTitle(R.string.irrt_key_dialog_del);
		dialog.setPositiveMsg(R.string.common_delete, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// This click only calls the native delete and does not touch mListDatas; the grid
				// changes only on a later refresh, such as the one event 4 triggers.
				CommAirconModule.jniCmacIrtKeyDelete(getHandle(), item.getId());
			}
		});
		dialog.setNegativeMsg(R.string.common_cancel);
		dialog.show(this);
	}

	@Override
	public void onKitEventReceived(int eventId, int handle, int errId) {
		UiUtils.Dev.logKitEvent(this, eventId, handle, errId);
		// Only event 4 leads to a refresh; any other event is just logged.
		if (eventId == 4) {
			onRefreshDataAndUiEvent();
		}
	}
}
