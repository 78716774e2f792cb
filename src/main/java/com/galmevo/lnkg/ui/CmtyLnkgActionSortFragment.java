/*
 * Shows a rule's then-actions as a draggable list and reorders the action list returned by the
 * rule as rows are moved. initDatas loads the cached LnkgCustomRule by uid, strips deleted scene
 * actions through LnkgUtils, and takes its then-actions. refreshPageUi turns each displayable
 * action into a row and records in mRowActions which action each row stands for. The drag adapter
 * calls onMove, which swaps the matching actions in both lists.
 */
package com.galmevo.lnkg.ui;

import android.os.Bundle;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.TextView;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.api.LnkgCmntyInterface;
import com.galmevo.lnkg.api.LnkgDevUiInfo;
import com.galmevo.lnkg.parse.LnkgCustomRule;
import com.galmevo.lnkg.parse.LnkgDelay;
import com.galmevo.lnkg.parse.LnkgRuleAction;
import com.galmevo.lnkg.parse.LnkgRuleExecDev;
import com.galmevo.lnkg.parse.LnkgScene;
import com.galmevo.lnkg.ui.data.CmtyLnkgThenSortData;
import com.galmevo.lnkg.ui.helper.LnkgCacheManager;
import com.galmevo.lnkg.ui.helper.LnkgUtils;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.OnItemDragListener;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleDragAdapter;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CmtyLnkgActionSortFragment extends BaseListFragment
        implements OnItemDragListener {

    /**
     * Tip text, shown only while the list is not empty (see setEmptyViewVisible).
     */
    private TextView mTxtTips;

    private long mLnkgUid;
    private LnkgCmntyInterface mCmntyInterface;
    private LnkgCustomRule mLnkgCustomRule;
    /**
     * The list returned by getThenActions, or a new empty list when that is null. onMove reorders
     * it.
     */
    private List<LnkgRuleAction> mRuleActions;
    /**
     * Holds one entry per visible row, in row order. It is needed because actions without a row
     * make row positions differ from indices in mRuleActions.
     */
    private List<LnkgRuleAction> mRowActions = new ArrayList<>();
    private SimpleDragAdapter mDragAdapter;
    private ItemTouchHelper mItemTouchHelper;

    public static void showThisPage(BaseFragment fragment, long lnkgUid) {
        // The same extra keys as in CmtyEnablePeriodModifyFragment.
        Bundle bd = new Bundle();;
        bd.putBoolean("bf.k.st", true);
        bd.putLong("key.linkage.uid", lnkgUid);
        SimpleActivity.startFragment(fragment.getContext(),
                CmtyLnkgActionSortFragment.class, bd);
    }

    @Override
    protected void initField() {
        if (mShowTitle) {
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.lnkg_sort));
        }
        mLnkgUid = mExtra.getLong("key.linkage.uid");
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.lnkg_fragment_linkage_sort);
    }

    @Override
    protected void initView() {
        super.initView();
        mTxtTips = (TextView)findViewById(R.id.txt_sort_tips);

        // Long-press dragging is off, so each row receives mItemTouchHelper in refreshPageUi.
        mDragAdapter = SimpleAdapterHelper.dragAdapter();
        // 长按不能拖动
        mDragAdapter.setLongPressDragEnabled(false);
        // 不可以侧划删除
        mDragAdapter.setItemSwipeEnable(false);
        // 交互监听
        mDragAdapter.setItemDragListener(this);
        mItemTouchHelper = mDragAdapter.getItemTouchHelper();

        setAdapter(mDragAdapter);
    }

    @Override
    protected boolean initDatas() {
        mCmntyInterface = LnkgShareData.sLnkgApiFactory.getCmntyInterface();
        // A uid of 0, or a rule missing from the cache, leaves mRuleActions null, and initDatas
        // returns false.
        if (mLnkgUid != 0) {
            mLnkgCustomRule = (LnkgCustomRule) LnkgCacheManager.getManager()
                    .peekLnkgRule(mLnkgUid);
            if (mLnkgCustomRule != null) {
                // 移除已删除的场景联动
                LnkgUtils.removeDeletedSceneAction(mLnkgCustomRule, mCmntyInterface);
                mRuleActions = mLnkgCustomRule.getThenActions();
                if (mRuleActions == null) {
                    mRuleActions = new ArrayList<>();
                }
            }
        }

        return mRuleActions != null && mCmntyInterface!= null;
    }

    @Override
    protected void refreshPageUi(boolean isBgRefresh) {
        super.refreshPageUi(isBgRefresh);


        List<BaseHolderData> sortDatas = new ArrayList<>();
        List<LnkgRuleAction> rowActions = new ArrayList<>();
        for (LnkgRuleAction action : mRuleActions) {
            CmtyLnkgThenSortData sortData = new CmtyLnkgThenSortData();
            sortData.mItemTouchHelper = mItemTouchHelper;

            // A delay row shows the delay duration, formatted as seconds.
            if (action instanceof LnkgDelay) {
                // 延迟执行
                sortData.iconRid = R.drawable.bsvw_comm_tab_timer;
                sortData.title = SysUtils.Text.format(ThemeManager.getString(R.string.lnkg_delay_desc),
                        UiUtils.TimeEnh.durationFormatSecond(((LnkgDelay)action).getDelay()));
                sortDatas.add(sortData);
            } else if (action instanceof LnkgRuleExecDev) {
                // 设备执行
                LnkgRuleExecDev execDev = (LnkgRuleExecDev)action;
                LnkgDevUiInfo devUiInfo = mCmntyInterface.getCustomLnkgDevType(execDev.getDevId());
                // Device actions without UI info get no row.
                if (devUiInfo != null) {
                    sortData.iconPath = devUiInfo.getIconPath();
                    sortData.title = devUiInfo.getName();
                    sortDatas.add(sortData);
                }
            } else if (action instanceof LnkgScene) {
                // 场景执行
                LnkgScene scene = (LnkgScene)action;
                List<Integer> execScenes = scene.getExecScenes();
                if (!SysUtils.Arrays.isEmpty(execScenes)) {
                    sortData.iconRid = R.drawable.lnkg_then_scene_mode;
                    String sceneName = "";
                    // Uses the first non-empty scene name among the executed scenes. A scene
                    // action with no named scene gets no row.
                    for (int execScene : execScenes) {
                        sceneName = LnkgShareData.sSceneManager.getSceneNameByRuleId(mCmntyInterface,
                                execScene);
                        if (!SysUtils.Text.isEmpty(sceneName)) {
                            break;
                        }
                    }
                    if (!SysUtils.Text.isEmpty(sceneName)) {
                        sortData.title = sceneName;
                        sortDatas.add(sortData);
                    }
                }
            }
            // The row list grows only when this action added a row, so rowActions[i] belongs to
            // row i. Example: actions [delay, unknown device, scene] give rows [delay, scene] and
            // the same two actions here.
            if (sortDatas.size() > rowActions.size()) {
                rowActions.add(action);
            }
        }

        mRowActions = rowActions;
        updateListDatas(sortDatas);
    }

    @Override
    protected void setEmptyViewVisible(boolean isVisible) {
        super.setEmptyViewVisible(isVisible);
        // The tips hide whenever the empty view shows, and show otherwise.
        mTxtTips.setVisibility(isVisible ?  View.GONE : View.VISIBLE);
    }

    @Override
    public boolean onMove(int oldPosition, int toPosition) {
        // Positions come from the list rows and are mapped to mRuleActions through mRowActions.
        // An out-of-range source refuses the move.
        if (oldPosition < 0 || oldPosition >= mRowActions.size()) {
            return false;
        }
        // Example: with mRuleActions [delay, hiddenDev, scene] and rows [delay, scene], moving row
        // 0 to row 1 swaps indices 0 and 2, leaving hiddenDev at index 1.
        Collections.swap(mRuleActions, mRuleActions.indexOf(mRowActions.get(oldPosition)),
                mRuleActions.indexOf(mRowActions.get(toPosition)));
        // Keeps mRowActions in row order after the move, so the next onMove maps the right
        // actions.
        Collections.swap(mRowActions, oldPosition, toPosition);
        Log.Fragment.d("move sort item, srcPosition[%d]->: targetPosition[%d]",
                oldPosition, toPosition);

        return true;
    }

    @Override
    public void onSwiped(BaseHolderData bhData) {
        // Swiping is disabled in initView, so there is nothing to handle.
        return;
    }
}
