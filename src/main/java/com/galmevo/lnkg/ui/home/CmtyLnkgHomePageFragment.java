/*
 * Builds the scene section of a community home page from the scene manager's ClibLnkgScene list
 * and wires each item to the linkage interface. initDatas must obtain mLnkgCmntyInterface before
 * the click handlers run, because they use that field without checking it. handleSceneListData
 * caches every scene in mLnkgScenes, which the add-item handler later uses to pick a new index. A
 * tap runs the item's rule; a long press opens a strip dialog that leads to the editor, rename,
 * shortcut or delete/clear flows. Kit events 701 to 706 refresh the list, and refreshes that come
 * too close together are deferred.
 */
package com.galmevo.lnkg.ui.home;

import android.view.View;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.community.ui.home.CmtyHomePageFragment;
import com.galmevo.community.ui.home.data.CmtyHomeSceneAddItemData;
import com.galmevo.community.ui.home.data.CmtyHomeSceneItemData;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.api.LnkgCmntyInterface;
import com.galmevo.lnkg.data.ClibLnkgScene;
import com.galmevo.lnkg.ui.scene.CmtySceneEditFragment;
import com.galmevo.lnkg.ui.scene.tools.SceneDataManager;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.view.dialog.fragment.TextInputDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.recyview.impl.IItemLongClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.List;

// 墙盘联动主页
public class CmtyLnkgHomePageFragment extends CmtyHomePageFragment {
    // 名称最大长度
    private static final int DEF_MAX_LEN = 24;
    // 联动接口
    private LnkgCmntyInterface mLnkgCmntyInterface;
    // 所有的墙盘联动场景(包括隐藏的)
    private List<ClibLnkgScene> mLnkgScenes;

    // 场景长按监听
    private IItemLongClickListener<CmtyHomeSceneItemData> mSceneLongClickListener =
            new IItemLongClickListener<CmtyHomeSceneItemData>() {
                @Override
                public boolean onItemLongClick(final View view, final CmtyHomeSceneItemData data) {
                    // Only bound items that are not placeholders and carry a ClibLnkgScene get the
                    // menu; anything else returns false with no dialog.
                    if (!(data.isBound && !data.isPadItem && data.extraObj instanceof ClibLnkgScene)) {
                        return false;
                    }
                    final ClibLnkgScene lnkgScene = (ClibLnkgScene) data.extraObj;
                    String[] strArray;
                    int[] colorArray;
                    // A default scene gets three options, with clear in place of delete and no
                    // rename. Any other scene gets four options.
                    if (LnkgShareData.sSceneManager.isDefaultScene(lnkgScene)) {
                        // 默认场景，显示编辑、生成快捷方式、清空
                        strArray = new String[]{
                                ThemeManager.getString(R.string.bsvw_comm_edit),
                                ThemeManager.getString(R.string.cmty_scene_edit_create_shortcut),
                                ThemeManager.getString(R.string.bsvw_comm_clear)
                        };
                        // Colors match strArray position by position, and only the last,
                        // destructive entry is red.
                        colorArray = new int[]{
                                ThemeManager.getColor(R.color.bsvw_strip_text),
                                ThemeManager.getColor(R.color.bsvw_strip_text),
                                ThemeManager.getColor(R.color.comm_red),
                        };
                    } else {
                        // 非默认场景，显示编辑、重命名、生成快捷方式、删除
                        strArray = new String[]{
                                ThemeManager.getString(R.string.bsvw_comm_edit),
                                ThemeManager.getString(R.string.bsvw_comm_rename),
                                ThemeManager.getString(R.string.cmty_scene_edit_create_shortcut),
                                ThemeManager.getString(R.string.bsvw_comm_delete)
                        };
                        colorArray = new int[]{
                                ThemeManager.getColor(R.color.bsvw_strip_text),
                                ThemeManager.getColor(R.color.bsvw_strip_text),
                                ThemeManager.getColor(R.color.bsvw_strip_text),
                                ThemeManager.getColor(R.color.comm_red),
                        };
                    }
                    StripDialogFragment dialog = DialogFactory.buildStripDialog(data.mTitle,
                            strArray, colorArray);
                    dialog.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
                        @Override
                        public void onItemClick(String strip) {
                            // The selected strip is matched by its displayed text, so these
                            // strings must stay distinct from one another; clear and delete both
                            // go to showDelDialog, which chooses the wording itself.
                            if (ThemeManager.getString(R.string.bsvw_comm_edit).equals(strip)) {
                                CmtySceneEditFragment.showThisPage(getContext(), lnkgScene.getRuleId(), lnkgScene.getIndex());
                            } else if (ThemeManager.getString(R.string.bsvw_comm_rename).equals(strip)) {
                                showRenameDialog(data);
                            } else if (ThemeManager.getString(R.string.cmty_scene_edit_create_shortcut).equals(strip)) {
                                createShortcut(lnkgScene);
                            } else if (ThemeManager.getString(R.string.bsvw_comm_clear).equals(strip)
                                    || ThemeManager.getString(R.string.bsvw_comm_delete).equals(strip)) {
                                showDelDialog(lnkgScene);
                            }
                        }
                    });
                    dialog.show(CmtyLnkgHomePageFragment.this);
                    return false;
                }
            };

    // 添加场景按钮点击监听
    private IItemClickListener<CmtyHomeSceneAddItemData> mSceneAddItemClickListener =
            new IItemClickListener<CmtyHomeSceneAddItemData>() {
                @Override
                public void onItemClick(final View view, final CmtyHomeSceneAddItemData data) {
                    // Rule id 0 opens the editor for a new rule. The index comes from the full
                    // cached list, hidden scenes included, so handleSceneListData must have run
                    // first.
                    UserAnalysisAgent.Click.sceneCreate(getContext());
                    // 添加按钮使用为新场景计算出的index值
                    CmtySceneEditFragment.showThisPage(getContext(), 0,
                            SceneDataManager.getManager().getAddSceneIndex(mLnkgScenes));
                }
            };
    // 场景点击监听
    private IItemClickListener<CmtyHomeSceneItemData> mSceneItemClickListener =
            new IItemClickListener<CmtyHomeSceneItemData>() {
                @Override
                public void onItemClick(final View view, final CmtyHomeSceneItemData data) {
                    // Items without a ClibLnkgScene behind them only show a tip and do nothing
                    // else.
                    if (!(data.extraObj instanceof ClibLnkgScene)) {
                        showAlert(ThemeManager.getString(R.string.cmty_no_community_info_tips));
                        return;
                    }
                    // Placeholder and unbound items open the editor at their raw index, so the new
                    // rule fills that exact slot instead of a computed one.
                    if (data.isPadItem || !data.isBound) {
                        // 占位布局，或者未绑定联动的场景
                        UserAnalysisAgent.Click.sceneCreate(getContext());
                        // 使用实际的index值
                        CmtySceneEditFragment.showThisPage(getContext(), 0, data.mRawIndex);
                        return;
                    }
                    UserAnalysisAgent.Click.sceneExec(getContext());
                    // 播放执行声音
                    CommSoundHelper.getInstance().playSound(1);
                    // A result of 0 means success; only a successful run is recorded for
                    // frequency-based sorting.
                    if (mLnkgCmntyInterface.execLnkgRule(data.mRuleId) == 0) {
                        showAlert(ThemeManager.getString(R.string.cmty_scene_execute_success));
                        // 记录执行的场景,方便使用频率排序
                        LnkgShareData.sSceneManager.saveSortIndex(
                                mLnkgCmntyInterface.getId(),
                                (ClibLnkgScene) data.extraObj);
                    } else {
                        showAlert(ThemeManager.getString(R.string.cmty_scene_execute_fail));
                    }
                }
            };

    @Override
    protected boolean initDatas() {
        // The base data must initialise first. A null linkage interface also makes the fragment
        // report failure, which is what lets the handlers use the field without a null check.
        if (!super.initDatas()) {
            return false;
        }
        mLnkgCmntyInterface = LnkgShareData.sLnkgApiFactory.getCmntyInterface();
        return mLnkgCmntyInterface != null;
    }

    @Override
    protected int handleSceneListData(List<BaseHolderData> itemDatas) {
        // Scene items are appended after whatever the caller has already put in itemDatas. The
        // full list, hidden scenes included, is kept for the add-item handler.
        mLnkgScenes = LnkgShareData.sSceneManager.getSceneItemData();
        // 添加墙盘联动场景列表
        if (!SysUtils.Arrays.isEmpty(mLnkgScenes)) {
            for (final ClibLnkgScene lnkgScene : mLnkgScenes) {
                // Null entries are skipped rather than failing the whole list.
                if (lnkgScene == null) {
                    continue;
                }
                // 隐藏的场景不显示
                if (!LnkgShareData.sSceneManager.isDefaultScene(lnkgScene)
                        && !lnkgScene.isValid()) {
                    continue;
                }
                CmtyHomeSceneItemData itemData = new CmtyHomeSceneItemData();
                // 使用场景的名称
                itemData.mTitle = lnkgScene.getName();
                // 未绑定联动的非占位场景，需要调整为编辑状态，为了绑定联动
                itemData.isBound = lnkgScene.getRuleId() != 0;
                // Because invalid non-default scenes were filtered out above, this is true only
                // for invalid default scenes.
                itemData.isPadItem = !lnkgScene.isValid();
                itemData.mRawIndex = lnkgScene.getIndex();
                itemData.extraObj = lnkgScene;
                itemData.mRuleId = lnkgScene.getRuleId();
                itemData.mItemClickListener = mSceneItemClickListener;
                itemData.mItemLongClickListener = mSceneLongClickListener;
                itemDatas.add(itemData);
            }
        }
        // 添加场景添加item
        if (itemDatas.size() < LnkgShareData.sSceneManager.getAppMaxScene()) {
            CmtyHomeSceneAddItemData addItemData = new CmtyHomeSceneAddItemData();
            addItemData.mItemClickListener = mSceneAddItemClickListener;
            itemDatas.add(addItemData);
        }
        // The returned total includes the add item when one was appended.
        return itemDatas.size();
    }

    /**
     * 重命名墙盘场景
     *
     * @param itemData item绑定的数据
     */
    private void showRenameDialog(final CmtyHomeSceneItemData itemData) {
        // The input starts with the current title and is capped at DEF_MAX_LEN (24) characters.
        final TextInputDialogFragment inputDialog = DialogFactory.
                buildInputTextDialog("", itemData.mTitle);
        inputDialog.setTitle(R.string.bsvw_comm_rename);
        inputDialog.setTextMaxLength(DEF_MAX_LEN);
        inputDialog.setNegativeMsg(R.string.bsvw_comm_cancel);
        inputDialog.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String newName = inputDialog.getCurrentValue();
                // An empty name changes nothing, locally or on the linkage side.
                if (SysUtils.Text.isEmpty(newName)) {
                    // 名称为空直接取消
                    return;
                }
                // Without admin permission the rename stops here, before any state is touched.
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }
                // The interface is fetched again here instead of read from the field, and the
                // rename is skipped when it is null.
                LnkgCmntyInterface lnkgCmntyInterface = LnkgShareData.sLnkgApiFactory.getCmntyInterface();
                if (lnkgCmntyInterface != null) {
                    // The item is retitled and redrawn first. The linkage side then receives the
                    // 1-based position, so raw index 0 is sent as 1.
                    itemData.mTitle = newName;
                    // 刷新墙盘联动名称
                    itemData.notifyDataChanged();
                    lnkgCmntyInterface.modSceneRuleName(itemData.mRawIndex + 1, newName);
                }
            }
        });
        inputDialog.show(this);
    }

    /**
     * 根据墙盘联动场景对象创建启动器快捷方式
     *
     * @param lnkgScene  墙盘联动场景
     */
    private void createShortcut(final ClibLnkgScene lnkgScene) {
        // Null scenes, invalid scenes and scenes without a positive rule id get no shortcut, which
        // also rules out placeholder and unbound items.
        if (lnkgScene == null || !lnkgScene.isValid() || lnkgScene.getRuleId() <= 0) {
            return;
        }
        // 联动可能被删除了，这里需要重新拿一遍最新的
        final ClibLnkgScene realLnkgScene = LnkgShareData.sSceneManager.getSceneByRuleId(
                mLnkgCmntyInterface, lnkgScene.getRuleId());
        if (realLnkgScene != null) {
            // 默认使用场景名称
            realLnkgScene.createLauncher(realLnkgScene.mName);
        }
    }

    /**
     * 显示删除/清空墙盘联动场景对话框
     *
     * @param lnkgScene 墙盘联动场景
     */
    private void showDelDialog(final ClibLnkgScene lnkgScene) {
        String title;
        String msg;
        // The same flow serves both cases; only the title and confirmation text differ between
        // default scenes (clear) and other scenes (delete).
        if (LnkgShareData.sSceneManager.isDefaultScene(lnkgScene)) {
            // 默认场景显示清空
            title = ThemeManager.getString(R.string.bsvw_comm_clear);
            msg = ThemeManager.getString(R.string.cmty_scene_clear_confirm);
        } else {
            // 非默认场景显示删除
            title = ThemeManager.getString(R.string.bsvw_comm_delete);
            msg = ThemeManager.getString(R.string.cmty_scene_del_confirm);
        }
        MsgDialogFragment dialog = DialogFactory.buildMsgDialog(msg, 0);
        dialog.setTitle(title);
        dialog.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialog.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Admin permission is checked on confirm. delSceneRule then takes the scene's own
                // index plus one, and a return of 0 counts as success.
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }
                // 这里需要用场景实际的位置
                if (mLnkgCmntyInterface.delSceneRule(lnkgScene.getIndex() + 1) == 0) {
                    // 删除消息通知
                    LnkgShareData.sSceneManager.removeSceneNoti(lnkgScene.getRuleId());
                    // 删除排序记录
                    LnkgShareData.sSceneManager.removeSortIndex(
                            mLnkgCmntyInterface.getId(), lnkgScene);
                    AlertToast.showAlert(ThemeManager.getString(R.string.bsvw_comm_apply_success_tips));
                } else {
                    AlertToast.showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
                }
            }
        });
        dialog.show(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Registration runs on every resume, with 0 and the event range 700 to 799.
        ShareData.sKitEventDispatcher.registerEvent(this,
                0, 700,
                799);
    }

    @Override
    public void onKitEventReceived(int evType, int handle, int errId) {
        super.onKitEventReceived(evType, handle, errId);
        // The base handler always runs first; this fragment acts only on event types 701 to 706.
        switch (evType) {
            case 701:
            case 702:
            case 703:
            case 704:
            case 705:
            case 706: {
                // 这些事件需要刷新列表，间隔过短时先记下稍后刷新
                if (!BsLogicUtils.IntervalTime.refreshInTime(mDelayRefreshMs)) {
                    refreshPageUi(true);
                } else {
                    mHasFilterEvent = true;
                }
                break;
            }
            default:
                break;
        }
    }
}
