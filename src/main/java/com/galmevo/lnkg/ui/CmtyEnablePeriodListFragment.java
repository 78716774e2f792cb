/*
 * Shows and edits the enable periods of a cached custom linkage rule as a list: a header, one
 * repeat-week row shared by all periods, one row per period sorted by start time, and an add row.
 * initDatas takes the rule's V1 periods, falls back to V2, and the page loads only if that list is
 * non-empty. Adding or tapping a period caches it in LnkgCacheManager and opens
 * CmtyEnablePeriodModifyFragment, with mode 1 for a new period and 2 for an existing one.
 * Deletions and week changes act on mEnablePeriods. The save button calls clearBakEnablePeriods on
 * the rule and closes, while back calls restoreEnablePeriods first.
 */
package com.galmevo.lnkg.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.parse.LnkgCustomRule;
import com.galmevo.lnkg.parse.LnkgEnablePeriod;
import com.galmevo.lnkg.ui.data.CmtyLnkgAddItemData;
import com.galmevo.lnkg.ui.data.CmtyLnkgHeaderIconData;
import com.galmevo.lnkg.ui.data.CmtyLnkgSwipeItemData;
import com.galmevo.lnkg.ui.helper.LnkgCacheManager;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WeekChoseDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;
import com.galmevo.view.recyview.swipe.OnSwipeMenuItemClickListener;
import com.galmevo.view.recyview.swipe.SwipeItemHelper;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 类描述：生效时段列表界面
 *
 */
public class CmtyEnablePeriodListFragment extends BaseListFragment implements OnSwipeMenuItemClickListener,
        IItemClickListener<BaseHolderData> {

    /**
     * Only bit 20 is set, in initField; it selects the swipe menu item whose id 20 onMenuItemClick
     * handles as deletion.
     */
    private EnhBitSet mSwipeBitSet = new EnhBitSet();
    private List<LnkgEnablePeriod> mEnablePeriods;
    private CmtyLnkgAddItemData mAddItemData;
    /**
     * Uid of the rule in LnkgCacheManager; with 0, initDatas finds no periods and the page does
     * not load.
     */
    private long mLnkgUid = 0;
    /**
     * Week value shared by all periods; it starts at 127 and is replaced by the first sorted
     * period's week in initDatas, then by the week dialog.
     */
    private int mWeekValue = 127;

    public static void showThisPage(@NonNull BaseFragment fragment, long lnkgUid){
        Bundle extras = new Bundle();
        extras.putBoolean("bf.k.st", true);
        extras.putLong("key.linkage.uid", lnkgUid);
        SimpleActivity.startFragment(fragment.getContext(), CmtyEnablePeriodListFragment.class, extras);
    }

    @Override
    protected void initField() {
        mLnkgUid = mExtra.getLong("key.linkage.uid");

        if (mShowTitle){
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.lnkg_effect_period));
        }
        mSwipeBitSet.set(20);
        mAddItemData = new CmtyLnkgAddItemData();
        mAddItemData.desc = ThemeManager.getString(R.string.lnkg_add_effect_period);
        mAddItemData.mItemClickListener = new IItemClickListener<BaseHolderData>() {
            @Override
            public void onItemClick(View v, BaseHolderData data) {
                // A new period starts from the default one but takes the current shared week, so
                // it matches the periods already listed.
                LnkgEnablePeriod enablePeriod = LnkgEnablePeriod.buildDefaultPeriod();
                enablePeriod.setLocalWeek(mWeekValue);
                int cacheId = LnkgCacheManager.getManager().cacheEnablePeriod(enablePeriod);

                CmtyEnablePeriodModifyFragment.showThisPage(CmtyEnablePeriodListFragment.this,
                        mLnkgUid, cacheId, 1);
            }
        };


        // 右上角 保存动作
        mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save and back differ only in the call made on the rule: clearBakEnablePeriods
                // here, restoreEnablePeriods in onBackPressed; either way a missing rule just
                // closes the page.
                LnkgCustomRule customLnkg = (LnkgCustomRule) LnkgCacheManager.getManager().peekLnkgRule(mLnkgUid);
                if (customLnkg != null) {
                    customLnkg.clearBakEnablePeriods();
                }
                finish();
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        LnkgCustomRule customLnkg = (LnkgCustomRule) LnkgCacheManager.getManager().peekLnkgRule(mLnkgUid);
        if (customLnkg != null) {
            customLnkg.restoreEnablePeriods();
        }
        return super.onBackPressed();
    }

    @Override
    protected boolean initDatas() {
        if (mLnkgUid != 0){
            LnkgCustomRule customRule = (LnkgCustomRule) LnkgCacheManager.getManager().peekLnkgRule(mLnkgUid);
            if (customRule != null){
                mEnablePeriods = customRule.getEnablePeriodV1();
                // V2 periods are used only when the V1 list is null or empty.
                if (SysUtils.Arrays.isEmpty(mEnablePeriods)){
                    mEnablePeriods = customRule.getEnablePeriodV2();
                }
                if (!SysUtils.Arrays.isEmpty(mEnablePeriods)){
                    // Sorts ascending by the first entry of getLocalPeriod, treating a null or
                    // empty array as 0; e.g. periods beginning at 600 and 480 come out as 480 then
                    // 600.
                    Collections.sort(mEnablePeriods, new Comparator<LnkgEnablePeriod>() {
                        @Override
                        public int compare(LnkgEnablePeriod o1, LnkgEnablePeriod o2) {
                            int[] divTime = o1.getLocalPeriod();
                            int preBeginTime = divTime == null ? 0 : divTime.length > 0 ? divTime[0] : 0;
                            divTime = o2.getLocalPeriod();
                            int nextBeginTime = divTime == null ? 0 : divTime.length > 0 ? divTime[0] : 0;
                            return preBeginTime - nextBeginTime;
                        }
                    });
                    // 在时段中, 显示的周期数据一致的, 所以以第一个为准
                    mWeekValue = mEnablePeriods.get(0).getLocalWeek();
                }
            }
        }
        // Returns true only for a non-empty list; refreshPageUi reads mEnablePeriods.size()
        // without a null check.
        return !SysUtils.Arrays.isEmpty(mEnablePeriods);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        List<BaseHolderData> listDatas = new ArrayList<>();
        CmtyLnkgHeaderIconData headerIconData = new CmtyLnkgHeaderIconData();
        headerIconData.title = ThemeManager.getString(R.string.lnkg_effect_period);
        headerIconData.iconRid = R.drawable.lnkg_type_timer;
        listDatas.add(headerIconData);

        CmtyLnkgSwipeItemData weekItem = new CmtyLnkgSwipeItemData();
        weekItem.title = ThemeManager.getString(R.string.lnkg_repeat_week);
        // An empty short-week text is shown as the execute-once label.
        weekItem.desc = UiUtils.TimeEnh.getShortWeek(mWeekValue);
        if (SysUtils.Text.isEmpty(weekItem.desc)){
            weekItem.desc = ThemeManager.getString(R.string.lnkg_execute_once);
        }
        weekItem.mItemClickListener = new IItemClickListener<BaseHolderData>() {
            @Override
            public void onItemClick(View v, BaseHolderData data) {
                if (data instanceof CmtyLnkgSwipeItemData){
                    showWeekChoseDialog((CmtyLnkgSwipeItemData) data);
                }
            }
        };
        listDatas.add(weekItem);

        // The delete menu is attached only when more than one period exists, so the last remaining
        // period cannot be swiped away.
        boolean swipeEnable = mEnablePeriods.size() > 1;
        int index = 0;
        for (LnkgEnablePeriod enablePeriod : mEnablePeriods) {
            CmtyLnkgSwipeItemData swipeItemData = new CmtyLnkgSwipeItemData();
            // 设置标题为 "生效时段"
            swipeItemData.title = ThemeManager.getString(R.string.lnkg_effect_period);
            int[] divTime = enablePeriod.getLocalPeriod();
            if (divTime != null) {
                // A begin greater than the end is shown as ending on the next day: e.g. begin 1320
                // and end 360 show the formatted 1320, a dash, the next-day label, then the
                // formatted 360.
                if (divTime[0] > divTime[1]){
                    String dayTag = ThemeManager.getString(R.string.bsvw_comm_next_day);
                    swipeItemData.desc = SysUtils.Time.getFormatTime(divTime[0]) + "-" + dayTag + SysUtils.Time.getFormatTime(divTime[1]);
                } else {
                    swipeItemData.desc = SysUtils.Time.getFormatTime(divTime[0], divTime[1], "-");
                }
            }

            // 设置 bean 的回调函数
            swipeItemData.mItemClickListener = this;
            // 设置当前 bean 的数据的索引
            swipeItemData.extraObj = index++;
            if (swipeEnable) {
                // 设置侧滑删除菜单
                swipeItemData.setSwipeMenuItem(SwipeItemHelper.getInstance().
                        createSwipeMenuByBitSet(mSwipeBitSet, this));
            }
            listDatas.add(swipeItemData);
        }

        // 生效时段最多20个
        if (mEnablePeriods.size() < 20) {
            listDatas.add(mAddItemData);
        }

        // The whole list is rebuilt on each call, which is how a deletion or a changed count takes
        // effect, including showing or hiding the add row.
        updateListDatas(listDatas);
    }

    @Override
    protected void initView() {
        super.initView();

        SimpleItemDecoration itemDecoration = new SimpleItemDecoration(getContext());
        // Divider color comes from the theme attribute, with comm_black_20 as the fallback.
        itemDecoration.setLineColor(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_theme_divide_line,
                ThemeManager.getColor(R.color.comm_black_20)));
        setItemDecoration(itemDecoration);
    }

    @Override
    public void onMenuItemClick(BaseSwipeHolder swipeHolder, int adapterPosition, int menuId, String menuTag) {
        // The swipe menu is closed before the click is handled.
        swipeHolder.close(true);
        switch (menuId){
            case 20:
                BaseHolderData data = swipeHolder.getBindData();
                if (data != null && data.extraObj instanceof Integer){
                    int index = (Integer) data.extraObj;
                    // The stored index is the row's position in mEnablePeriods when the rows were
                    // built; refreshPageUi rebuilds every row, so later indices are renumbered
                    // after the removal.
                    mEnablePeriods.remove(index);
                    refreshPageUi();
                }
                break;
        }
    }

    /**
     * Keeps every period on the single shared week, since the page shows one week row for all of
     * them.
     */
    private void modifyAllWeekValue(){
        for (LnkgEnablePeriod enablePeriod : mEnablePeriods) {
            enablePeriod.setLocalWeek(mWeekValue);
        }
    }

    private void showWeekChoseDialog(final CmtyLnkgSwipeItemData swipeItemData){
        // The dialog opens on the current week; cancel leaves everything unchanged.
        final WeekChoseDialogFragment weekChoseDialogFragment = DialogFactory.buildWeekChoseDialog(mWeekValue);
        weekChoseDialogFragment.setTitle(ThemeManager.getString(R.string.lnkg_repeat_week));
        weekChoseDialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWeekValue = weekChoseDialogFragment.getWeekValue();
                // 修改所有时段的周期名称数据
                modifyAllWeekValue();
                swipeItemData.desc = UiUtils.TimeEnh.getShortWeek(mWeekValue);
                if (SysUtils.Text.isEmpty(swipeItemData.desc)){
                    swipeItemData.desc = ThemeManager.getString(R.string.lnkg_execute_once);
                }
                // Only the week row is redrawn; period rows do not display the week, so a full
                // rebuild is not needed.
                swipeItemData.notifyDataChanged();
            }
        });
        weekChoseDialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        weekChoseDialogFragment.show(this);
    }

    @Override
    public void onItemClick(View v, BaseHolderData data) {
        // Only period rows use this listener, and each carries its list index as an Integer
        // extraObj.
        if (data.extraObj instanceof Integer){
            int index = (Integer) data.extraObj;
            // The index is bounds-checked before the period is cached and opened for editing with
            // mode 2, the mode used here for existing periods.
            if (index >= 0 && index < mEnablePeriods.size()){
                LnkgEnablePeriod enablePeriod = mEnablePeriods.get(index);
                LnkgCacheManager manager = LnkgCacheManager.getManager();
                int cacheId = manager.cacheEnablePeriod(enablePeriod);
                CmtyEnablePeriodModifyFragment.showThisPage(CmtyEnablePeriodListFragment.this, mLnkgUid, cacheId,
                        2);
            }
        }
    }
}
