/*
 * Lets the user choose, for each switch line, whether it is set on, set off, or left uncontrolled,
 * and hands the choice back to the calling fragment as one packed int. Callers open the page
 * through showThisPage with a line count and the current value, and initDatas unpacks them. Every
 * tap edits the bits of mSetValue and calls refreshPageUi, which rebuilds the whole list from
 * those bits. The list is laid out in a 3-column grid: a summary of controlled lines comes first,
 * followed by choice rows, either one row per line or a lamp row and a fan-speed row in the mutex
 * layout. Save returns mSetValue with RESULT_OK only when getValidCount is above zero.
 */
package com.galmevo.switchpanel.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.switchpanel.R;
import com.galmevo.mcbctrlbox.ui.adapters.GridLayoutSpanLookUp;
import com.galmevo.mcbctrlbox.ui.data.CircleDoubleSelectHolderData;
import com.galmevo.mcbctrlbox.ui.data.LineHolderData;
import com.galmevo.mcbctrlbox.ui.data.NoContentHolderData;
import com.galmevo.mcbctrlbox.ui.data.SingleTitleHolderData;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.IPageStyle;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class SwitchPanelChoseLineFragment extends BaseListFragment implements IPageStyle {
    /**
     * Column count of the grid; header, no-content and divider rows set their span to this value.
     */
    protected static final int DF_GRID_NUM = 3;

    protected List<BaseHolderData> mHolderDataList;
    GridLayoutManager layoutManager;
    private static final int STYLE_MUTEX_YS = 1;
    /**
     * Page colour scheme read from the "bf.k.style" extra in initField; setStyle recognises 1 and
     * 2, which pick different theme colours.
     */
    private byte mPageStyle = 1;

    private int mSetValue   = 0;//用于界面设置参数: 低位为各路开关, (0x10000 << i) 位置位表示该路不控制
    /**
     * Number of lines shown in the normal layout and counted by getValidCount; 0 gives an empty
     * choice section and blocks saving.
     */
    private byte mLineNum   = 0;
    /**
     * Chooses the layout in refreshPageUi: STYLE_MUTEX_YS builds the lamp and fan rows, and any
     * other value builds the per-line rows.
     */
    private int mStyle      = -1;

    /**
     * Opens this page in a SimpleActivity for result under request code req. The caller reads the
     * edited packed value back from the "mcf.k.g.s" extra of the result Intent, the same key used
     * to pass setValue in.
     */
    public static void showThisPage(BaseFragment fragment, int req, byte lineNum, int setValue) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("bf.k.st", true);
        bundle.putByte("mcf.k.g.n", lineNum);
        bundle.putInt("mcf.k.g.s", setValue);
        SimpleActivity.startFragmentForResult(fragment,
                SwitchPanelChoseLineFragment.class.getName(), bundle, req);
    }

    @Override
    protected void initField() {
        mHolderDataList = new ArrayList<>();
        // Style defaults to 1 when the extra is missing; initView applies it later through
        // setStyle.
        mPageStyle = mExtra.getByte("bf.k.style", (byte) 1);

        mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.swpn_timer_choise_lines));
        mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getValidCount() <= 0) {
                    AlertToast.showAlert(getContext(), getString(R.string.swpn_no_line_choise));
                } else {
                    Intent intent = new Intent();
                    // The result is the working copy mSetValue as edited by the cell click
                    // handlers, not the value passed in.
                    intent.putExtra("mcf.k.g.s", mSetValue);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    @Override
    protected boolean initDatas() {
        // Both extras are read without defaults, so a missing key reads as 0: a missing line count
        // gives no lines, and a missing value makes every line controlled and off.
        mLineNum = mExtra.getByte("mcf.k.g.n");
        mSetValue = mExtra.getInt("mcf.k.g.s");
        return true;
    }

    @Override
    protected void initView() {
        super.initView();
        setStyle(mPageStyle);
    }

    @Override
    public byte getStyle() {
        return mPageStyle;
    }

    /**
     * Colours the page and list and sets the divider colour for the given style. A value other
     * than 1 or 2 keeps the current backgrounds but still installs a divider with its default
     * colour. The style is not stored, so getStyle keeps returning mPageStyle.
     */
    @Override
    public void setStyle(byte style) {
        SimpleItemDecoration decoration = new SimpleItemDecoration(getContext());
        switch(style) {
            case 1:
                setBackgroundColor(ThemeManager.getColor(R.color.bsvw_cmpg_background));
                mRecyclerView.setBackgroundColor(ThemeManager.getColor(R.color.bsvw_cmpg_background));
                decoration.setLineColor(ThemeManager.getColor(R.color.comm_black_20));
                break;
            case 2:
                setBackgroundColor(ThemeManager.getColor(R.color.bsvw_cmpg_background_black));
                mRecyclerView.setBackgroundColor(ThemeManager.getColor(R.color.comm_white_20));
                decoration.setLineColor(ThemeManager.getColor(R.color.comm_white_20));
                break;
        }
        setItemDecoration(decoration);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
    }

    /**
     * Rebuilds the entire list from mSetValue on each call. The click handlers depend on this,
     * because they only change bits and never edit holder data. The list is cleared first so that
     * repeated refreshes do not append duplicate rows.
     */
    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        mHolderDataList.clear();
        if (STYLE_MUTEX_YS == mStyle) {
            buildYsMutexHolderData2();
        } else {
            buildNormalHolderData2();
        }
        // The adapter receives the new list and a full change notification, and then
        // updateListDatas installs the grid layout manager.
        mRecyclerAdapter.updateData(mHolderDataList);
        mRecyclerAdapter.notifyDataSetChanged();
        updateListDatas(mHolderDataList);
    }


    /**
     * Mutex layout: bit 0 is the lamp, and bits 1 to 3 are the fan speeds low, mid and high. The
     * summary lists the lamp if index 0 is controlled and the fan if any of indexes 1 to 3 is. The
     * choice section offers on, off and uncontrolled for the lamp, and off, low, mid, high and
     * uncontrolled for the fan.
     */
    private void buildYsMutexHolderData2() {
        String str;
        boolean isNoControl = true;

        // 创建已控制头布局
        mHolderDataList.add(buildTitle(getString(R.string.swpn_timer_control)));
        // 创建已控制灯布局
        if (isIndexValid(0)) {
            str = getString(isIndexSelect(0) ? R.string.cmtm_action_on : R.string.cmtm_action_off);
            mHolderDataList.add(buildItem(0, getString(R.string.swpn_ys_fanlamp_lamp), str, false,
                                        true, false, null, null, null));
            isNoControl = false;
        }
        // The non-short-circuit | evaluates all three checks and gives the same result as ||. The
        // speed label picks the lowest set bit, so 0x6 (bits 1 and 2) reads as low.
        if (isIndexValid(1) | isIndexValid(2) | isIndexValid(3)) {
            str = getString(R.string.swpn_ys_fanlamp_off);
            if (isIndexSelect(1)) {
                str = getString(R.string.swpn_ys_fanlamp_low);
            } else if (isIndexSelect(2)) {
                str = getString(R.string.swpn_ys_fanlamp_mid);
            } else if (isIndexSelect(3)) {
                str = getString(R.string.swpn_ys_fanlamp_high);
            }
            mHolderDataList.add(buildItem(1, getString(R.string.swpn_ys_fanlamp_fan), str, false,
                    true, false, null, null, null));
            isNoControl = false;
        }
        // Added only when neither the lamp nor any fan index is controlled, so the summary section
        // always has at least one entry.
        if (isNoControl) {
            mHolderDataList.add(buildNoContent(getString(R.string.swpn_timer_no_control)));
        }

        // 创建选择头布局
        int defLineColor = getResources().getColor(R.color.comm_black_20);
        mHolderDataList.add(buildTitle(getString(R.string.swpn_timer_choise)));

        // 创建灯选择布局
        boolean isValid = isIndexValid(0);
        // The on and off cells both require isValid, so an uncontrolled lamp shows only the
        // uncontrolled cell as selected.
        boolean isSelect = isIndexSelect(0);
        CircleDoubleSelectHolderData lamImage = buildItem(0, getString(R.string.swpn_ys_fanlamp_lamp),
                getString(R.string.cmtm_action_on), false, isValid && isSelect, false,
                new IItemClickListener<CircleDoubleSelectHolderData>() {
                    @Override
                    public void onItemClick(View view, CircleDoubleSelectHolderData holderData) {
                        setIndexValid(holderData.mIndex, true);
                        setIndexEnable(holderData.mIndex, true);
                        refreshPageUi();
                    }
                }, null, null);
        // Separator flags: the first cell of a row shows only its right line, middle cells show
        // both lines, and the last cell shows only its left line.
        lamImage.mIsShowLeftLine = false;
        lamImage.mIsShowRightLine = true;
        lamImage.mLineColor = defLineColor;
        mHolderDataList.add(lamImage);

        lamImage = buildItem(0, getString(R.string.swpn_ys_fanlamp_lamp),
                getString(R.string.cmtm_action_off), false, isValid && !isSelect, false,
                new IItemClickListener<CircleDoubleSelectHolderData>() {
            @Override
            public void onItemClick(View view, CircleDoubleSelectHolderData holderData) {
                setIndexValid(holderData.mIndex, true);
                setIndexEnable(holderData.mIndex, false);
                refreshPageUi();
            }
        }, null, null);
        lamImage.mIsShowLeftLine = true;
        lamImage.mIsShowRightLine = true;
        lamImage.mLineColor = defLineColor;
        mHolderDataList.add(lamImage);

        lamImage = buildItem(0, getString(R.string.swpn_ys_fanlamp_un_ctrl), null, false,
                !isValid, false,
                new IItemClickListener<CircleDoubleSelectHolderData>() {
                    @Override
                    public void onItemClick(View view, CircleDoubleSelectHolderData holderData) {
                        // Passes the cell's selected flag, which is built here as !isValid. With
                        // that value, tapping the selected cell makes the lamp controlled again,
                        // and tapping the unselected cell marks the lamp uncontrolled.
                        setIndexValid(holderData.mIndex, holderData.mIsCenterSelected);
                        refreshPageUi();
                    }
                }, null, null);
        lamImage.mIsShowLeftLine = true;
        lamImage.mIsShowRightLine = false;
        lamImage.mLineColor = defLineColor;
        lamImage.mCenterBitmapRes = R.drawable.swpn_slid_disable;
        mHolderDataList.add(lamImage);

        mHolderDataList.add(buildHorLine());

        // 创建风扇选择布局
        isValid = isIndexValid(1) | isIndexValid(2) | isIndexValid(3);
        // The fan counts as on if any speed bit is set, so the off cell is selected only when the
        // fan is controlled and no speed bit is set.
        boolean isOn = isIndexSelect(1) | isIndexSelect(2)|isIndexSelect(3);
        CircleDoubleSelectHolderData fanAndLight = buildItem(1, getString(R.string.swpn_ys_fanlamp_fan),
                getString(R.string.swpn_ys_fanlamp_off), false, isValid && !isOn, false,
                new IItemClickListener<CircleDoubleSelectHolderData>() {
            @Override
            public void onItemClick(View view, CircleDoubleSelectHolderData holderData) {
                // Off makes all three speed indexes controlled and clears every speed bit, which
                // leaves the fan controlled with no speed.
                setIndexValid(1, true);
                setIndexValid(2, true);
                setIndexValid(3, true);
                setIndexEnable(1, false);
                setIndexEnable(2, false);
                setIndexEnable(3, false);
                refreshPageUi();
            }
        }, null, null);
        fanAndLight.mIsShowLeftLine = false;
        fanAndLight.mIsShowRightLine = true;
        fanAndLight.mLineColor = defLineColor;
        mHolderDataList.add(fanAndLight);
        // low
        boolean itemSelect = isIndexSelect(1);
        // Built with index 1. The handler reads holderData.mIndex, so the low, mid and high cells
        // share the same handler logic and differ only in the index passed to buildItem.
        fanAndLight = buildItem(1, getString(R.string.swpn_ys_fanlamp_fan), getString(R.string.swpn_ys_fanlamp_low), false,
                isValid && itemSelect, false,
                new IItemClickListener<CircleDoubleSelectHolderData>() {
            @Override
            public void onItemClick(View view, CircleDoubleSelectHolderData holderData) {
                // The other speed bits are cleared first, so only this speed's bit is set.
                setIndexValid(holderData.mIndex, true);
                setIndexEnable(1, false);
                setIndexEnable(2, false);
                setIndexEnable(3, false);
                setIndexEnable(holderData.mIndex, true);
                refreshPageUi();
            }
        }, null, null);
        fanAndLight.mIsShowLeftLine = true;
        fanAndLight.mIsShowRightLine = true;
        fanAndLight.mLineColor = defLineColor;
        mHolderDataList.add(fanAndLight);
        // mid
        itemSelect = !isIndexSelect(1) && isIndexSelect(2);
        // Mid is shown as selected only if low's bit is clear, and high only if both low and mid
        // are clear. This matches the priority used in the summary, so at most one speed cell is
        // selected.
        fanAndLight = buildItem(2, getString(R.string.swpn_ys_fanlamp_fan), getString(R.string.swpn_ys_fanlamp_mid), false,
                isValid && itemSelect, false,
                new IItemClickListener<CircleDoubleSelectHolderData>() {
            @Override
            public void onItemClick(View view, CircleDoubleSelectHolderData holderData) {
                // Only this speed's uncontrolled flag is cleared; the other two speeds keep
                // whatever controlled state they already had.
                setIndexValid(holderData.mIndex, true);
                setIndexEnable(1, false);
                setIndexEnable(2, false);
                setIndexEnable(3, false);
                setIndexEnable(holderData.mIndex, true);
                refreshPageUi();
            }
        }, null, null);
        fanAndLight.mIsShowLeftLine = true;
        fanAndLight.mIsShowRightLine = true;
        fanAndLight.mLineColor = defLineColor;
        mHolderDataList.add(fanAndLight);
        // high
        itemSelect = !isIndexSelect(1) && !isIndexSelect(2) && isIndexSelect(3);
        fanAndLight = buildItem(3, getString(R.string.swpn_ys_fanlamp_fan), getString(R.string.swpn_ys_fanlamp_high), false,
                isValid && itemSelect, false,
                new IItemClickListener<CircleDoubleSelectHolderData>() {
            @Override
            public void onItemClick(View view, CircleDoubleSelectHolderData holderData) {
                setIndexValid(holderData.mIndex, true);
                setIndexEnable(1, false);
                setIndexEnable(2, false);
                setIndexEnable(3, false);
                setIndexEnable(holderData.mIndex, true);
                refreshPageUi();
            }
        }, null, null);
        fanAndLight.mIsShowLeftLine = true;
        fanAndLight.mIsShowRightLine = true;
        fanAndLight.mLineColor = defLineColor;
        mHolderDataList.add(fanAndLight);

        fanAndLight = buildItem(1, getString(R.string.swpn_ys_fanlamp_un_ctrl), null, false,
                !isValid, false,
                new IItemClickListener<CircleDoubleSelectHolderData>() {
                    @Override
                    public void onItemClick(View view, CircleDoubleSelectHolderData holderData) {
                        // All three speed indexes take the same controlled state from the cell's
                        // selected flag, so the fan's control toggles as a unit, just as the
                        // lamp's uncontrolled cell does for index 0.
                        setIndexValid(1, holderData.mIsCenterSelected);
                        setIndexValid(2, holderData.mIsCenterSelected);
                        setIndexValid(3, holderData.mIsCenterSelected);
                        refreshPageUi();
                    }
                }, null, null);
        fanAndLight.mIsShowLeftLine = true;
        fanAndLight.mIsShowRightLine = false;
        fanAndLight.mLineColor = defLineColor;
        fanAndLight.mCenterBitmapRes = R.drawable.swpn_slid_disable;
        mHolderDataList.add(fanAndLight);
    }

    /**
     * Normal layout: the summary has one entry per controlled line, labelled with its 1-based
     * number. The choice section then gives each of the mLineNum lines a row of on, off and
     * uncontrolled cells, with a horizontal line between rows.
     */
    private void buildNormalHolderData2() {
        boolean isValid;
        boolean isOn;
        String path;
        boolean isNoControl = true;

        // 创建已控制头布局
        mHolderDataList.add(buildTitle(getString(R.string.swpn_timer_control)));
        // 创建已控制线路
        for (int i = 0; i < mLineNum; ++i) {
            isValid = isIndexValid(i);
            if (isValid) {
                String state = getString(isIndexSelect(i) ? R.string.cmtm_action_on :
                        R.string.cmtm_action_off);
                // Summary items pass true for the selected flag and no click handlers, so they
                // only show the current on/off state.
                mHolderDataList.add(buildItem(i, String.valueOf(i + 1), state, false,
                        true, false, null, null, null));
                isNoControl = false;
            }
        }
        if (isNoControl) {
            mHolderDataList.add(buildNoContent(getString(R.string.swpn_timer_no_control)));
        }

        // 创建线路选择头布局
        mHolderDataList.add(buildTitle(getString(R.string.swpn_timer_choise)));
        // 创建各线路选择项
        for (int i = 0; i < mLineNum; ++i) {
            // A divider goes between line rows but not before the first one, so n lines produce n
            // - 1 dividers.
            if (0 != i) {
                mHolderDataList.add(buildHorLine());
            }

            isValid = isIndexValid(i);
            isOn = isIndexSelect(i);
            // The per-line label is formatted with the 1-based line number and used as the bottom
            // text of the on and off cells.
            path = ThemeManager.getString(R.string.swpn_line_path_format, i + 1);
            CircleDoubleSelectHolderData nOn = buildItem(i, path,
                    getString(R.string.cmtm_action_on), false, isValid && isOn, false,
                    new IItemClickListener<CircleDoubleSelectHolderData>() {
                        @Override
                        public void onItemClick(View view, CircleDoubleSelectHolderData holderData) {
                            setIndexValid(holderData.mIndex, true);
                            setIndexEnable(holderData.mIndex, true);
                            refreshPageUi();
                        }
                    }, null, null);
            // Unlike the mutex layout, these cells do not set mLineColor.
            nOn.mIsShowLeftLine = false;
            nOn.mIsShowRightLine = true;
            mHolderDataList.add(nOn);

            CircleDoubleSelectHolderData nOff = buildItem(i, path,
                    getString(R.string.cmtm_action_off), false, isValid && !isOn, false,
                    new IItemClickListener<CircleDoubleSelectHolderData>() {
                        @Override
                        public void onItemClick(View view, CircleDoubleSelectHolderData holderData) {
                            setIndexValid(holderData.mIndex, true);
                            setIndexEnable(holderData.mIndex, false);
                            refreshPageUi();
                        }
                    }, null, null);
            nOff.mIsShowLeftLine = true;
            nOff.mIsShowRightLine = true;
            mHolderDataList.add(nOff);

            CircleDoubleSelectHolderData disable = buildItem(i, getString(R.string.swpn_ys_fanlamp_un_ctrl),
                    null, false, !isValid, false,
                    new IItemClickListener<CircleDoubleSelectHolderData>() {
                        @Override
                        public void onItemClick(View view, CircleDoubleSelectHolderData holderData) {
                            // Same toggle as the lamp's uncontrolled cell: with the flag built as
                            // !isValid, tapping the cell while it is selected restores control of
                            // line i, and tapping it otherwise removes control.
                            setIndexValid(holderData.mIndex, holderData.mIsCenterSelected);
                            refreshPageUi();
                        }
                    }, null, null);
            disable.mIsShowLeftLine = true;
            disable.mIsShowRightLine = false;
            disable.mCenterBitmapRes = R.drawable.swpn_slid_disable;
            mHolderDataList.add(disable);
        }
    }

    @Override
    protected void updateListDatas(List<? extends BaseHolderData> list) {
        // The layout manager and its span lookup are created once and reused, but the manager is
        // set on the view on every update.
        if (layoutManager == null) {
            layoutManager = new GridLayoutManager(getContext(), DF_GRID_NUM);
            // 以GridLayout进行3列排序
            layoutManager.setSpanSizeLookup(new GridLayoutSpanLookUp(mRecyclerAdapter, DF_GRID_NUM));
        }
        mRecyclerView.setLayoutManager(layoutManager);
        super.updateListDatas(list);
    }

    /**
     * Returns true when line i's uncontrolled flag (0x10000 << i) is clear. Example: for mSetValue
     * 0x20000 this gives false for i = 1 and true for i = 0.
     */
    private boolean isIndexValid(int i) {
        return (0 == (mSetValue & (0x10000 << i)));
    }

    /**
     * Returns true when low bit i is set. This is read even for uncontrolled lines, where the bit
     * keeps the last on/off choice.
     */
    private boolean isIndexSelect(int i) {
        return (0 != (mSetValue & (0x01 << i)));
    }

    /**
     * The header, no-content and divider builders all give their rows a span of DF_GRID_NUM.
     */
    protected SingleTitleHolderData buildTitle(String titleTxt) {
        SingleTitleHolderData data = new SingleTitleHolderData();
        data.mItemSpanSize = DF_GRID_NUM;
        data.mTitleDesc = titleTxt;
        return data;
    }

    protected NoContentHolderData buildNoContent(String desc) {
        NoContentHolderData data = new NoContentHolderData();
        data.mItemSpanSize = DF_GRID_NUM;
        data.mDesc = desc;
        return data;
    }

    protected LineHolderData buildHorLine() {
        LineHolderData data = new LineHolderData();
        data.mItemSpanSize = DF_GRID_NUM;
        return data;
    }

    /**
     * Counts the controlled lines among the first mLineNum indexes; save is refused when the count
     * is 0.
     */
    private int getValidCount() {
        int n = 0;
        for (int i = 0; i < mLineNum; ++i) {
            if (isIndexValid(i)) {
                ++n;
            }
        }
        return n;
    }

    /**
     * Fills in a choice or summary cell. index is stored in mIndex for the click handlers to read,
     * and isCenterSelect marks the cell as selected.
     */
    protected CircleDoubleSelectHolderData buildItem(int index, String bottomDesc, String centerText,
                                                   boolean isShowTopRight,
                                                   boolean isCenterSelect, boolean isTopRSelect,
                            IItemClickListener<CircleDoubleSelectHolderData> clickListener,
                            IItemClickListener<CircleDoubleSelectHolderData> centerListener,
                            IItemClickListener<CircleDoubleSelectHolderData> topRightListener) {
        CircleDoubleSelectHolderData data = new CircleDoubleSelectHolderData();
        data.mIndex = index;
        data.mBottomDesc = bottomDesc;
        data.mCenterText = centerText;
        data.mIsShowTopRight = isShowTopRight;
        data.mIsCenterSelected = isCenterSelect;
        data.mIsTopRightSelected = isTopRSelect;
        data.mCenterClickListener = centerListener;
        data.mItemClickListener = clickListener;
        // A null topRightListener falls back to centerListener; every call here passes null for
        // both, so both end up null.
        if (null == topRightListener) {
            data.mTopRightClickListener = centerListener;
        } else {
            data.mTopRightClickListener = topRightListener;
        }
        return data;
    }

    /**
     * Sets or clears the on bit of line i without touching its uncontrolled flag.
     */
    private void setIndexEnable(int i, boolean isOn) {
        if (isOn) {
            mSetValue |= (1 << i);
        } else {
            mSetValue &= ~(1 << i);
        }
    }

    /**
     * The sense is inverted: making line i controlled clears bit 0x10000 << i, and making it
     * uncontrolled sets that bit. The low on bits are left alone, so a line that is made
     * uncontrolled keeps its last on/off bit.
     */
    private void setIndexValid(int i, boolean isOn) {
        if (isOn) {
            mSetValue &= ~(0x10000 << i);
        } else {
            mSetValue |= (0x10000 << i);
        }
    }
}
