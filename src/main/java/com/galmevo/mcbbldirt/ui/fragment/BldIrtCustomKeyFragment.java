/*
 * Shows the keys of one remote appliance as a three-column grid, where the appliance is the entry
 * with the given device ID on the slave device reached through the handle. Depending on the mode,
 * the page either operates those keys or lets the user pick one and return it. initField reads the
 * launch arguments, initDatas finds the appliance, and refreshPageUi rebuilds the items from the
 * appliance's keys. Event 4, registered only while the page is resumed, is handed to
 * onRefreshDataAndUiEvent. In normal mode a trailing add item is appended, taps send, learn or
 * name keys, and long presses open rename, relearn and delete options. In link mode the save
 * button returns the chosen device and key IDs to the caller.
 */
package com.galmevo.mcbbldirt.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.commonaircon.data.ClibCmacIrKey;
import com.galmevo.irrt.ui.holder.CustomKeyHolderData;
import com.galmevo.irrt.ui.holder.IrtListItemDecoration;
import com.galmevo.irrt.ui.learn.McbIrrtLearnFragment;
import com.galmevo.mcbbldirt.R;
import com.galmevo.mcbbldirt.data.ClibBldIrtDev;
import com.galmevo.mcbbldirt.data.McbBldIrtInfo;
import com.galmevo.mcbbldirt.dev.McbBldIrtSlave;
import com.galmevo.mcbbldirt.helper.BldHelper;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.recyview.impl.IItemLongClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 远程电器的按键列表
 */
public class BldIrtCustomKeyFragment extends BaseListFragment implements KitEventHandler {

    private String                          configName;                  // 配置标示-即哪个界面的哪个控件的内容
    private int                             configIndex;                 // 配置索引
    /**
     * Zero means nothing is chosen yet; the save button shows a toast instead of returning while
     * it is zero.
     */
    private byte                            mKeyId = 0;                  // 复用链接的时候选中的key
    private String                          mDevName;                    // 设备名称
    private byte                            mDevId;                      // 设备ID
    private ClibBldIrtDev                   mCurRemoter;                 // 当前电器
    private boolean                         mIsLink;                     // 是否复用链接的界面
    /**
     * The same list instance is passed to the adapter and is refilled in place, so the tap
     * handlers always walk the items currently shown.
     */
    private List<BaseHolderData>            mListDatas;                  // 用于显示的列表数据
	
	/**
	 * Serves both as the grid's column count and as the decoration's item spacing.
	 */
	private static final int DEF_DECORATION = 3;
    
	/**
     * 跳转到列表页
     * @param handle
     */
    public static void showThisPage(@NonNull BaseFragment fragment, String configText, int configIndex, boolean isLink, int handle, byte devId, @NonNull String devName) {
        // The bundle keys here must match those read in initField. The page is opened for a result
        // under BldHelper.REQUEST_CODE_BLD_IRT, and the config name and index are handed back
        // unchanged with the result.
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", handle);
        bundle.putByte("dev_id", devId);
        bundle.putString("dev_name", devName);
        bundle.putString("k.ui_type.config", configText);
        bundle.putInt("k.ui_index.config", configIndex);
        bundle.putBoolean("is_lnk", isLink);
        SimpleActivity.startFragmentForResult(fragment, BldIrtCustomKeyFragment.class, bundle, BldHelper.REQUEST_CODE_BLD_IRT);
    }
    
    @Override
    protected void initField() {
        mListDatas = new ArrayList<BaseHolderData>();
        // Missing arguments fall back to 0 for handle and device ID, false for link mode and -1
        // for the config index.
        mHandle = mExtra.getInt("bf.k.handle", 0);
        mDevName = mExtra.getString("dev_name");
        mDevId = mExtra.getByte("dev_id", (byte)0);
        mIsLink = mExtra.getBoolean("is_lnk", false);
        configName = mExtra.getString("k.ui_type.config");
        configIndex = mExtra.getInt("k.ui_index.config", -1);
        
        // 只有复用链接才需要右上角的保存按键
        if (mIsLink) {
            // The button checks mKeyId at click time, so a key must have been tapped first.
            mCtrlBarHelper.addRightTextButton(getStringSafely(R.string.bsvw_comm_save), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	if (mKeyId == 0) {
                		AlertToast.showAlert(BaseFragment.getStringSafely(R.string.bldirt_remoter_key_no_choose));
                		return;
					}
                	// 返回结果
        			Intent intent = new Intent();
        			// The result list holds exactly two entries, the device ID first and the key
        			// ID second, each widened from byte to int.
        			ArrayList<Integer> arrayList = new ArrayList<Integer>(2);
        			arrayList.add((int)mDevId);
        			arrayList.add((int)mKeyId);
        			// The config name and index are echoed back so the caller can tell which
        			// control the chosen key belongs to.
        			intent.putExtra("k.ui_type.config", configName);
        			intent.putExtra("k.ui_index.config", configIndex);
        			intent.putExtra("k.ui_type.list", arrayList);
        			setResult(Activity.RESULT_OK, intent);
        			finish();
                }
            });
        }
    }

    @Override
    protected boolean initDatas() {
    	// Initialisation fails unless the handle resolves to a McbBldIrtSlave that has a non-empty
    	// remoter array.
    	BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (!(dev instanceof McbBldIrtSlave)) {
            return false;
        }
        ClibBldIrtDev[] devs = ((McbBldIrtSlave)dev).getBldRemoters();
        if (SysUtils.Arrays.isEmpty(devs)) {
        	return false;
        }
        // 查找当前电器
        for (ClibBldIrtDev clibBldIrtDev : devs) {
			// Only valid entries can match, and the first entry with the same device ID wins.
			if (clibBldIrtDev.mValid && clibBldIrtDev.mDevId == mDevId) {
				mCurRemoter = clibBldIrtDev;
				break;
			}
		}
        // Returns false when no valid appliance carries mDevId, which leaves mCurRemoter null.
        return mCurRemoter != null;
    }

    @Override
    protected void initView() {
        super.initView();
        setEmptyListText(getStringSafely(R.string.bldirt_remoter_key_no));
        int color = UiShareData.sThemeManager.getColor(com.galmevo.irrt.R.styleable.CustomTheme_color_main_theme_bg,
                ThemeManager.getColor(com.galmevo.irrt.R.color.comm_main));
        setBackgroundColor(color);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), DEF_DECORATION);
        gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        IrtListItemDecoration itemDecoration = new IrtListItemDecoration();
        itemDecoration.setItemSpace(DEF_DECORATION);
        setLayoutManager(gridLayoutManager);
        setItemDecoration(itemDecoration);
        // String.valueOf turns a null device name into the text "null" rather than failing.
        setTitle(String.valueOf(mDevName));
    }

    @Override
	public void refreshPageUi() {
		super.refreshPageUi();
		initOrRefreshKeyList();
	}
    
    @Override
	public void onCompatResume() {
		super.onCompatResume();
		// The refresh event is listened to only between resume and pause; onCompatPause removes
		// the registration.
		ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 4);
	}
    
    @Override
	public void onCompatPause() {
		super.onCompatPause();
		ShareData.sKitEventDispatcher.unRegisterEvent(this);
	}
    
    /**
     * 初始化或刷新按键列表
     */
    private void initOrRefreshKeyList() {
    	// Nothing is built until initDatas has found the appliance.
    	if (mCurRemoter == null) {
			return;
		}
    	int size;
    	if (mCurRemoter.getKeys() == null) {
    		// The item count is the number of keys plus one add slot in normal mode. For example,
    		// 5 keys give 6 items with the last one an add item, while link mode with no key array
    		// gives 0 items, so the empty-list text shows.
    		size = !mIsLink ? 1 : 0;
    	} else {
    		size = mCurRemoter.getKeys().length + (!mIsLink ? 1 : 0);
		}
    	List<BaseHolderData> listDatas = new ArrayList<BaseHolderData>();
    	for (int i = 0; i < size; i++) {
    		CustomKeyHolderData dataHolder = buildKeyItem();
    		// 添加一个为空的进行占位
    		if (mCurRemoter.getKeys() == null) {
    			// With no key array, the only item is the add placeholder.
    			packingItemData(dataHolder, null);
    		} else {
    			// 大于实际长度，包装为添加按钮
        		if (i >= mCurRemoter.getKeys().length) {
        			// Indices past the last key become the add item.
        			packingItemData(dataHolder, null);
        		} else {
            		packingItemData(dataHolder, mCurRemoter.getKeys()[i]);
				}
    		}
    		listDatas.add(dataHolder);
		}
    	// 刷新数据
		mListDatas.clear();
		mListDatas.addAll(listDatas);
		updateListDatas(mListDatas);
    }

    /**
     * 构建一个按键item
     * @return
     */
    private CustomKeyHolderData buildKeyItem() {
    	CustomKeyHolderData dataHolder = new CustomKeyHolderData();
    	// The holder's mOriData tells the cases apart: a key means a real button, and null means
    	// the add item.
    	dataHolder.mItemClickListener = new IItemClickListener<BaseHolderData>() {
            @Override
            public void onItemClick(View view, BaseHolderData data) {
            	ClibCmacIrKey key = (ClibCmacIrKey) data.mOriData;
            	if (key != null) {
            		// 如果是复用链接的界面点击选中
            		if (mIsLink) {
            			// This keeps a single selection: only the tapped holder, compared by
            			// identity, is marked chosen, and every other holder is cleared.
            			for (BaseHolderData holderData : mListDatas) {
            				if (holderData instanceof CustomKeyHolderData) {
            					CustomKeyHolderData customKeyHolderData = (CustomKeyHolderData) holderData;
            					if (customKeyHolderData == data) {
            						customKeyHolderData.isChoosed = true;
								} else {
									customKeyHolderData.isChoosed = false;
								}
							}
						}
            			// The key ID is narrowed to a byte both for the returned result and for
            			// the control commands.
            			mKeyId = (byte) key.mId;
            			updateListDatas(mListDatas);
            		} else {
            			// A learned key is sent to the device at once; an unlearned key opens the
            			// learning wait page instead.
            			if (key.isValid()) {
            				McbBldIrtInfo.jniCtrlIrtKey(getHandle(), mDevId, (byte) key.mId);
            			} else {
            				showLearnCodePage(key);
            			}
					}
            		// The sound plays for any tap on a real key, in both modes.
            		CommSoundHelper.getInstance().playSound(4);
				} else {
					// Tapping the add item opens the naming page with type 0 and no key data.
					gotoKeyNamePage(key, (byte) 0);
				}
            }
        };
        // Long presses are only wired in normal mode, so link mode offers no rename, relearn or
        // delete.
        if (!mIsLink) {
        	dataHolder.mItemLongClickListener = new IItemLongClickListener<BaseHolderData>() {
        		@Override
        		public boolean onItemLongClick(View view, BaseHolderData data) {
        			ClibCmacIrKey key = (ClibCmacIrKey) data.mOriData;
        			if (key != null) {
        				showStripDialog(key);
        			} else {
        				// A long press on the add item behaves like a tap on it and opens the
        				// naming page.
        				gotoKeyNamePage(key, (byte) 0);
					}
        			return true;
        		}
        	};
		}
		return dataHolder;
	}

    /**
     * 将数据包装成item可用的数据
     * @param dataHolder
     * @param key
     */
	private void packingItemData(CustomKeyHolderData dataHolder, ClibCmacIrKey key) {
		// A null key marks the holder as the add item; title and desc are then left unset.
		dataHolder.mOriData = key;
		dataHolder.isAddItem = key == null;
		if (key != null) {
			dataHolder.title = key.getKeyName();
			// A learned key shows an empty description, and an unlearned one shows the not-learned
			// text.
			dataHolder.desc = key.isValid() ? ""
	                : getStringSafely(com.galmevo.irrt.R.string.irrt_key_not_learn);
		}
		// The add item counts as learned, so only real keys without a code are flagged.
		dataHolder.isLearned = key == null || key.isValid();
	}
    
    /**
     * 显示长按的条状对话框
     *
     * @param key
     */
    private void showStripDialog(ClibCmacIrKey key) {
        // These are the three options in display order, with delete drawn in red.
        String[] srcs = new String[3];
        srcs[0] = getStringSafely(com.galmevo.irrt.R.string.irrt_key_rename);
        srcs[1] = getStringSafely(com.galmevo.irrt.R.string.irrt_key_relearn);
        srcs[2] = getStringSafely(com.galmevo.irrt.R.string.irrt_key_delete);
        int[] colors = new int[3];
        colors[0] = getColor(com.galmevo.irrt.R.color.comm_main);
        colors[1] = getColor(com.galmevo.irrt.R.color.comm_main);
        colors[2] = getColor(com.galmevo.irrt.R.color.comm_red);
        final StripDialogFragment dialog = DialogFactory.buildStripDialog(
                null, // 纯文字不需要图片资源，此处传null
                srcs, colors);
        dialog.setShowCancel(true);
        dialog.setColorCancel(getColor(com.galmevo.irrt.R.color.comm_read_gray)); // 设置取消字体颜色为灰色
        // The chosen option is identified by comparing its text with the same string resources
        // used to build the dialog.
        dialog.setItemClickListener(new StripDialogFragment.OnItemClickListener() {

            // 点击某个选项项触发
            @Override
            public void onItemClick(String item) {
            	// Admin权限校验
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    // When the admin check fails, no option is acted on.
                    return;
                }
                // 重命名
                if (getStringSafely(com.galmevo.irrt.R.string.irrt_key_rename).equals(item)) {
                	gotoKeyNamePage(key, (byte) 1);
                    // 重学习
                } else if (getStringSafely(com.galmevo.irrt.R.string.irrt_key_relearn).equals(item)) {
                    showLearnCodePage(key);
                    // 删除
                } else {
                	// Any text other than rename or relearn is treated as delete.
                	showDeleteDialog(key);
                }
            }
        });
        dialog.show(this);
    }
    
    /**
     * 跳转到按键命名页
     * @param key 
     */
    private void gotoKeyNamePage(ClibCmacIrKey key, byte type) {
    	// For a null key, ID 0 and a null name are passed; otherwise the key's own ID and name are
    	// passed. The fourth argument is always -1, and type is 0 from taps and 1 from rename.
    	if (key == null) {
        	BldIrtRemoterNameFragment.showThisPage(getContext(), mHandle, type, (byte) -1, mDevId, (short)0, null);
        } else {
        	BldIrtRemoterNameFragment.showThisPage(getContext(), mHandle, type, (byte) -1, mDevId, key.mId, key.mKeyName);
        }
	}
    
    /**
     * 显示学习的引导页
     *
     * @param key
     */
    private void showLearnCodePage(ClibCmacIrKey key) {
    	// The learning page receives the key ID from getId() and the key's stored name.
    	BldIrtLearnWaitFragment.showThisPage(getContext(), mHandle, mDevId, key.getId(), key.mKeyName);
    }

    /**
     * 查看学习的码库
     *
     * @param key
     */
    private void showLearnPage(ClibCmacIrKey key) {
    	if (key == null) { // 没有按键的那一项用0代替
    		McbIrrtLearnFragment.showThisPage(getContext(), mHandle, 0, true);
        } else {
        	McbIrrtLearnFragment.showThisPage(getContext(), mHandle, key.getId(), false);
        }
    }
    
    /**
     * 显示删除对话框
     *
     * @param key
     */
    private void showDeleteDialog(ClibCmacIrKey key) {
        // 确认删除
        String msg = String.format(
                getStringSafely(com.galmevo.irrt.R.string.irrt_key_dialog_del_msg),
                key.getKeyName());
        // The confirmation message is built by formatting the key's name into the delete template.
        final MsgDialogFragment dialog = DialogFactory.buildMsgDialog(msg, 0);
        dialog.setTitle(com.galmevo.irrt.R.string.irrt_key_dialog_del); // 标题
        dialog.setPositiveMsg(com.galmevo.irrt.R.string.common_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The delete command is sent only when the positive button is pressed; cancel just
            	// closes the dialog.
            	McbBldIrtInfo.jniDeleteIrtKey(getHandle(), mDevId, (byte) key.mId);
            }
        });
        dialog.setNegativeMsg(com.galmevo.irrt.R.string.common_cancel);
        dialog.show(this);
    }
    
    @Override
    public void onKitEventReceived(int event, int handle, int err) {
        // Every event is logged, but only event 4, the one registered in onCompatResume, causes a
        // refresh.
        UiUtils.Dev.logKitEvent(this, event, handle, err);
        switch (event) {
            case 4:
                onRefreshDataAndUiEvent();
                break;
            default:
                break;
        }
    }
}
