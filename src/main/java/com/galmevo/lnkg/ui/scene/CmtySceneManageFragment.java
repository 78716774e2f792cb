/*
 * Shows the community's linkage scenes in a three-column grid and lets the user open, rename,
 * create a shortcut for, delete or reorder them. refreshPageUi is the single rebuild path: it
 * pulls scene items from LnkgShareData.sSceneManager, wires click, long-click and drag handlers
 * onto them according to isEditMode, and hands the list to the adapter. Edit mode is entered from
 * the pop menu or by a long press on a bound item. It is left through the Complete button, which
 * saves the dragged order, or through Back, which drops it. While resumed the fragment listens for
 * kit events 500 to 699 and rebuilds the list on event 502 outside edit mode, and rename and
 * delete check admin permission before calling the community interface.
 */
package com.galmevo.lnkg.ui.scene;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.api.LnkgCmntyInterface;
import com.galmevo.lnkg.data.ClibLnkgScene;
import com.galmevo.lnkg.ui.data.CmtySceneItemData;
import com.galmevo.lnkg.ui.scene.data.SceneManageData;
import com.galmevo.lnkg.ui.scene.data.SceneManageDecoration;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.view.dialog.fragment.TextInputDialogFragment;
import com.galmevo.view.dialog.popmenu.PopMenu;
import com.galmevo.view.dialog.popmenu.PopMenuItem;
import com.galmevo.view.dialog.popmenu.PopMenuItemClickListener;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.OnItemDragListener;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleDragAdapter;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.recyview.impl.IItemLongClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <p> 联动场景管理界面 (情景列表、情景排序以及进入情景编辑界面).</p>
 */
public class CmtySceneManageFragment extends BaseListFragment implements IItemClickListener<BaseHolderData>, IItemLongClickListener<BaseHolderData>,
        KitEventHandler {
    /**< 情景名称最大长度  */
    private static final int DEF_MAX_LEN = 24;

    /**
     * Positions of the four actions in the items array built by showEditDialog. Each must match
     * its string's slot there, because clicks are routed by comparing the clicked text with items
     * at these indexes.
     */
    private static final int INDEX_EDIT = 0;
    private static final int INDEX_RENAME = 1;
    private static final int INDEX_SHORTCUT = 2;
    private static final int INDEX_DEL = 3;

    /**< list数据  */
    private List<BaseHolderData> mListData;
    /**
     * Obtained once in initDatas and used by createShortcut and showDelDialog, while
     * showRenameDialog fetches its own copy from the factory.
     */
    private LnkgCmntyInterface mCmntyInterface;
    /**
     * Built on the first showMoreMenu call and reused afterwards.
     */
    private PopMenu mMenu;
    /**< 是否是编辑模式  */
    private boolean isEditMode = false;
    /**< 拖动相关参数  */
    private ItemTouchHelper mItemTouchHelper;


    @Override
    protected void initField() {

    }

    @Override
    protected boolean initDatas() {
        // Returns false when the factory yields no community interface; the base class decides
        // what that result means.
        mCmntyInterface = LnkgShareData.sLnkgApiFactory.getCmntyInterface();
        return mCmntyInterface !=null;
    }

    @Override
    protected void initView() {
        super.initView();
        mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.cmty_scene_title));
        setLayoutManager(new GridLayoutManager(getContext(), 3));
        setItemDecoration(new SceneManageDecoration());

        // Long-press dragging and swiping are switched off on the adapter. Its mItemTouchHelper is
        // kept so prepareListData can hand it to each item that is not isShowNone, and reorders
        // are reported to mDragListener.
        SimpleDragAdapter adapter = SimpleAdapterHelper.dragAdapter();
        mItemTouchHelper = adapter.getItemTouchHelper();
        adapter.setLongPressDragEnabled(false);
        adapter.setItemSwipeEnable(false);
        adapter.setItemDragListener(mDragListener);
        setAdapter(adapter);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();

        // Registration is scoped to the current community handle and paired with unRegisterEvent
        // in onCompatPause, so events arrive only while the page is resumed.
        int cmntyHandle = ((CmntyApiFactory) UiShareData.sApiFactory).getCurCmntyHandle();
        // 监听事件范围 500 ~ 699
        ShareData.sKitEventDispatcher.registerEvent(this,
                cmntyHandle,
                500,
                699);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    /**
     * 显示标题右按钮：弹出菜单按钮.
     */
    private void showMoreTitleBtn() {
        // Right-side buttons are cleared first so that switching between the menu button and the
        // Complete button never stacks both.
        mCtrlBarHelper.clearRightAdded();
        mCtrlBarHelper.addPopMenuButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreMenu(v);
            }
        });
    }

    /**
     * 显示弹出菜单.
     */
    private void showMoreMenu(View v) {
        if (mMenu == null) {
            mMenu = new PopMenu(getActivity());
            mMenu.addItem(new PopMenuItem(R.drawable.lnkg_scene_menu_sort, ThemeManager.getString(R.string.cmty_scene_title_btn_order)));
            mMenu.addItem(new PopMenuItem(R.drawable.lnkg_scene_menu_noti_onff, ThemeManager.getString(R.string.cmty_scene_title_btn_noti_onoff)));
            mMenu.setOnItemClickListener(new PopMenuItemClickListener() {
                @Override
                public void onItemClick(String itemText) {
                    // Menu clicks are matched by item text, so the strings compared here must be
                    // the same resources used when the items were added.
                    if (ThemeManager.getString(R.string.cmty_scene_title_btn_order).equals(itemText)) {
                        showEditMode();
                    } else if (ThemeManager.getString(R.string.cmty_scene_title_btn_noti_onoff).equals(itemText)) {
                        SimpleActivity.startFragment(getContext(), CmtySceneNotiBarSetFragment.class);
                    }
                }
            });
        }

        mMenu.show(v);
    }

    /**
     * 显示标题栏编辑按钮： 完成按钮.
     */
    private void showCompleteTitleBtn() {
        mCtrlBarHelper.clearRightAdded();
        mCtrlBarHelper.addRightTextButton(R.string.common_complete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the current order of mListData, which the drag listener has rearranged in
                // place, before leaving edit mode and rebuilding the list.
                LnkgShareData.sSceneManager.saveSortResult(mListData);
                isEditMode = false;
                refreshPageUi();
            }
        });
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        prepareListData();

        // In edit mode the Complete button set by showEditMode is left in place, and with an empty
        // list no menu button is added.
        if (!isEditMode && !mListData.isEmpty()) {
            // 非编辑模式且列表非空时显示菜单按钮
            showMoreTitleBtn();
        }

        updateListDatas(mListData);
    }

    /**
     * 准备列表数据.
     */
    private void prepareListData() {
        // The same list instance is reused across refreshes, and both the drag listener and the
        // Complete button work on mListData.
        if (mListData == null) {
            mListData = new ArrayList<>();
        } else {
            mListData.clear();
        }

        List<BaseHolderData> originData = LnkgShareData.sSceneManager.getSceneData(true);
        for (BaseHolderData item : originData) {
            if (!(item instanceof SceneManageData)) {
                continue;
            }

            // Only SceneManageData entries are kept. Each item's edit flag is reset on every
            // refresh, and items marked isShowNone get no touch helper or listeners. In edit mode
            // taps are disabled by a null click listener and unbound scenes are filtered out, so
            // only bound scenes can be reordered.
            SceneManageData old = (SceneManageData)item;
            old.isEditMode = isEditMode;
            if (!old.isShowNone) {
                old.mItemTouchHelper = mItemTouchHelper;
                old.mItemClickListener = isEditMode ? null : this;
                old.mItemLongClickListener = this;
            }
            // 编辑模式只显示已绑定的情景
            if (isEditMode && !old.isBound) {
               continue;
            }

            mListData.add(old);
        }
    }

    @Override
    public void onItemClick(View view, BaseHolderData data) {
        if(!(data instanceof CmtySceneItemData)) {
            return;
        }

        CmtySceneItemData itemData =(CmtySceneItemData) data;
        // Placeholder items only show a notice. Bound scenes open the action dialog, while unbound
        // ones go straight to the edit page with their rule id and raw index.
        if (itemData.isPadItem) {
            showAlert(ThemeManager.getString(R.string.cmty_no_community_info_tips));
            return;
        }

        if (itemData.isBound) {
            showEditDialog(itemData);
        } else {
            CmtySceneEditFragment.showThisPage(getContext(), itemData.mRuleId, itemData.mRawIndex);
        }
    }

    @Override
    public boolean onItemLongClick(View view, BaseHolderData data) {
        // Only a bound scene starts edit mode, and only when the page is not already in it; any
        // other long press returns false and is not consumed.
        if (!isEditMode && data instanceof CmtySceneItemData && ((CmtySceneItemData) data).isBound) {
            isEditMode = true;
            showEditMode();
            return true;
        }


        return false;
    }

    @Override
    public boolean onBackPressed() {
        // Back leaves edit mode without calling saveSortResult. refreshPageUi then rebuilds
        // mListData from the scene manager, so the dragged order is not saved.
        if (isEditMode) {
            isEditMode = false;
            refreshPageUi();
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    /**
     * 刷新特定状态至可编辑状态: 更新标题栏按钮，刷新已编辑.
     */
    private void showEditMode() {
        // The Complete button is set before the flag and the refresh, so refreshPageUi sees edit
        // mode and leaves this button alone. The menu path enters edit mode without checking
        // whether any scene is bound.
        showCompleteTitleBtn();
        isEditMode = true;
        refreshPageUi();
    }


    private void showEditDialog(final CmtySceneItemData scene) {
        final String[] items = {ThemeManager.getString(R.string.bsvw_comm_edit),
                ThemeManager.getString(R.string.bsvw_comm_rename),
                ThemeManager.getString(R.string.cmty_scene_edit_create_shortcut),
                ThemeManager.getString(R.string.bsvw_comm_delete)  };

        // Colours line up with items by position, and only the delete row uses the warning colour.
        int[] itemColor = new int[] {getResources().getColor(R.color.bsvw_strip_text),
                getResources().getColor(R.color.bsvw_strip_text),
                getResources().getColor(R.color.bsvw_strip_text),
                getResources().getColor(R.color.bsvw_swipe_list_text_warming)};

        final StripDialogFragment dialogFragment =
                DialogFactory.buildStripDialog("", items, itemColor);
        dialogFragment.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
            @Override
            public void onItemClick(String item) {
                // Because actions are told apart by text, two action labels with identical strings
                // would both run the first matching branch.
                if (items[INDEX_EDIT].equals(item)) {
                    gotoEditPage(scene);
                } else if (items[INDEX_RENAME].equals(item)) {
                    showRenameDialog(scene);
                } else if (items[INDEX_SHORTCUT].equals(item)) {
                    createShortcut(scene);
                }else if (items[INDEX_DEL].equals(item)) {
                    showDelDialog(scene);
                }
            }
        });
        dialogFragment.show(this);
    }

    private void gotoEditPage(CmtySceneItemData scene) {
        CmtySceneEditFragment.showThisPage(getContext(), scene.mRuleId, scene.mRawIndex);
    }

    private void showRenameDialog(final CmtySceneItemData scene) {
        final TextInputDialogFragment dialogFragment = DialogFactory.buildInputTextDialog("", scene.mTitle);
        dialogFragment.setTitle(R.string.bsvw_comm_rename);
        dialogFragment.setTextMaxLength(DEF_MAX_LEN);
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String currentValue = dialogFragment.getCurrentValue();
                // Empty input returns without renaming. The admin permission and interface checks
                // follow, and only when all pass is the local title changed and the item notified.
                // This happens before modSceneRuleName is sent, so the list shows the new name
                // without waiting on the call.
                if (SysUtils.Text.isEmpty(currentValue)) {
                    return;
                }

                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }
                LnkgCmntyInterface cmntyInterface = LnkgShareData.sLnkgApiFactory.getCmntyInterface();
                if (cmntyInterface == null) {
                    return;
                }
                scene.mTitle = currentValue;
                scene.notifyDataChanged();
                // The interface receives the raw index plus one, so raw index 0 is sent as 1;
                // delSceneRule uses the same offset.
                cmntyInterface.modSceneRuleName(scene.mRawIndex + 1, currentValue);
            }
        });
        dialogFragment.show(this);
    }

    private void createShortcut(CmtySceneItemData data) {
        // Null or unbound items are ignored. The shortcut is created from the scene found by rule
        // id and labelled with that scene's mName, not the list item's title.
        if (data == null || !data.isBound) {
            return;
        }

        ClibLnkgScene clibLnkgScene = LnkgShareData.sSceneManager.getSceneByRuleId(mCmntyInterface, data.mRuleId);
        if (clibLnkgScene == null) {
            return;
        }
        clibLnkgScene.createLauncher(clibLnkgScene.mName);
    }


    private void showDelDialog(final CmtySceneItemData scene) {
        String msgContent = ThemeManager.getString(R.string.cmty_scene_del_confirm);
        MsgDialogFragment dialogFragment = DialogFactory.buildMsgDialog(msgContent, 0);
        dialogFragment.setTitle(R.string.bsvw_comm_delete);
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion removes the rule by raw index plus one and drops its status-bar
                // notification by rule id; mListData is not changed here.
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }

                mCmntyInterface.delSceneRule(scene.mRawIndex + 1);
                LnkgShareData.sSceneManager.removeSceneNoti(scene.mRuleId);

            }
        });
        dialogFragment.show(this);
    }


    @Override
    public void onKitEventReceived(int eventId, int handle, int evtData) {
        // Other events in the registered range are ignored. Event 502 rebuilds the list only
        // outside edit mode, so an unsaved drag order is not replaced.
        if (eventId == 502) {
            // 编辑模式下不刷新列表
            if(!isEditMode) {
                refreshPageUi();
            }
        }
    }

    private OnItemDragListener mDragListener = new OnItemDragListener() {
        @Override
        public boolean onMove(int srcPosition, int targetPosition) {
            Log.Fragment.d("move sort item, srcPosition[%d]->: targetPosition[%d]", srcPosition, targetPosition);
            // Moves one element by adjacent swaps, shifting the items in between. For example, src
            // 1 and target 3 swap (1,2) and then (2,3): the item at 1 ends at 3, and the items at
            // 2 and 3 move up to 1 and 2. Only mListData changes here, and the method then returns
            // true.
            if (srcPosition < targetPosition) {
                for (int i = srcPosition; i < targetPosition; i++) {
                    Collections.swap(mListData, i, i + 1);
                }
            } else {
                for (int i = srcPosition; i > targetPosition; i--) {
                    Collections.swap(mListData, i, i - 1);
                }
            }
            return true;
        }

        @Override
        public void onSwiped(BaseHolderData item) {

        }
    };
}
