/*
 * Lets the user choose, for each of three lines, on, off or not controlled, and returns the choice
 * to the calling fragment as two bytes. showThisPage puts the mask and status bytes in the extras.
 * initDatas copies them into mMask and mSetValue. Each cell's click listener flips bits in those
 * two fields and calls refreshPageUi, which rebuilds the whole holder list from them. Save hands
 * both bytes back with RESULT_OK under the same keys, and refuses when no line is controlled.
 */
package com.galmevo.mcbctrlbox.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbctrlbox.R;
import com.galmevo.mcbctrlbox.ui.adapters.GridLayoutSpanLookUp;
import com.galmevo.mcbctrlbox.ui.data.CircleDoubleSelectHolderData;
import com.galmevo.mcbctrlbox.ui.data.LineHolderData;
import com.galmevo.mcbctrlbox.ui.data.NoContentHolderData;
import com.galmevo.mcbctrlbox.ui.data.SingleTitleHolderData;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class McbCtrlBoxChoseLineFragment extends BaseListFragment {
    protected List<BaseHolderData> mHolderDataList;
    /**
     * Created on the first updateListDatas and reused on every later refresh.
     */
    GridLayoutManager layoutManager;
    /**
     * Serves as both the number of lines and the number of grid columns. Each line's row fills
     * three cells (on, off, not controlled), and full-width items take all 3 spans.
     */
    protected static final int DF_GRID_NUM = 3;
    private static final String KEY_GROUP_MASK = "mcf.k.g.m";
    private static final String KEY_GROUP_STATUS = "mcf.k.g.s";
    private byte mMask;
    /**
     * A set bit i means line i+1 is switched on. It only matters for lines whose mMask bit is
     * clear.
     */
    private byte mSetValue = 0;

    public static void showThisPage(BaseFragment fragment, int requestCode, byte mask, byte status) {
        Bundle ext = new Bundle();
        ext.putBoolean("bf.k.st", true); // 默认需要标题栏
        ext.putByte(KEY_GROUP_MASK, mask);
        ext.putByte(KEY_GROUP_STATUS, status);
        SimpleActivity.startFragmentForResult(fragment, McbCtrlBoxChoseLineFragment.class.getName(), ext, requestCode);
    }

    @Override
    protected void initField() {
        mHolderDataList = new ArrayList<>();

        mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.cbox_timer_choise_lines));
        mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_save, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blocks saving when every line has its mask bit set, so at least one line is
                // controlled in any saved result.
                if (getValidCount() <= 0) {
                    AlertToast.showAlert(getContext(), getString(R.string.cbox_no_line_choise));
                    return;
                }
                Intent data = new Intent();
                data.putExtra(KEY_GROUP_MASK, mMask);
                // Bits of uncontrolled lines keep whatever value they last had.
                data.putExtra(KEY_GROUP_STATUS, mSetValue);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    protected boolean initDatas() {
        // Bundle.getByte gives 0 for an absent key, which means all lines are controlled and all
        // are off.
        mMask = mExtra.getByte(KEY_GROUP_MASK);
        mSetValue = mExtra.getByte(KEY_GROUP_STATUS);
        return true;
    }

    @Override
    protected void initView() {
        super.initView();

        SimpleItemDecoration divider = new SimpleItemDecoration(getContext());
        divider.setLineColor(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_theme_divide_line,
                ThemeManager.getColor(R.color.comm_grayer)));
        setItemDecoration(divider);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // Cleared first because buildNormalHolderData2 only appends, and each click triggers a
        // full rebuild.
        mHolderDataList.clear();
        buildNormalHolderData2();
        mRecyclerAdapter.updateData(mHolderDataList);
        mRecyclerAdapter.notifyDataSetChanged();
        updateListDatas(mHolderDataList);
    }

    private void buildNormalHolderData2() {
        // Summary section: one item per controlled line showing on or off. Uncontrolled lines are
        // left out, and a placeholder appears when there are none.
        mHolderDataList.add(buildTitle(getString(R.string.cbox_timer_control)));
        boolean hasLine = false;
        for (int i = 0; i < DF_GRID_NUM; i++) {
            if(isIndexValid(i)) {
                String statStr = getString(isIndexSelect(i)? R.string.cmtm_action_on : R.string.cmtm_action_off);
                mHolderDataList.add(buildItem(i, String.valueOf(i + 1), statStr, false,
                        true, false, null, null, null));
                hasLine = true;
            }
        }
        if(!hasLine) {
            mHolderDataList.add(buildNoContent(getString(R.string.cbox_timer_no_control)));
        }
        mHolderDataList.add(buildTitle(getString(R.string.cbox_timer_choise)));
        // Choice section: for each line, a divider except before the first, then three cells.
        // Exactly one cell is selected: on when the line is valid and enabled, off when valid and
        // not enabled, and not controlled when the line is invalid.
        for (int i = 0; i < DF_GRID_NUM; i++) {

            if(i != 0) {
                // 添加分割线
                mHolderDataList.add(buildHorLine());
            }

            boolean validLine = isIndexValid(i);
            boolean isEnable = isIndexSelect(i);
            CircleDoubleSelectHolderData openSelecteData = buildItem(i, ThemeManager.getString(R.string.cbox_line_path_format, i + 1), getString(R.string.cmtm_action_on), false,
                    (validLine && isEnable), false, new IItemClickListener<CircleDoubleSelectHolderData>() {
                        @Override
                        public void onItemClick(View view, CircleDoubleSelectHolderData holderData) {
                            // Choosing on or off also makes the line controlled again. Both bits
                            // change before the rebuild.
                            setIndexValid(holderData.mIndex, true);
                            setIndexEnable(holderData.mIndex, true);
                            refreshPageUi();
                        }
                    }, null, null);
            openSelecteData.mIsShowLeftLine = false;
            openSelecteData.mIsShowRightLine = true;
            mHolderDataList.add(openSelecteData);

            CircleDoubleSelectHolderData closeSelectData = buildItem(i, ThemeManager.getString(R.string.cbox_line_path_format, i + 1), getString(R.string.cmtm_action_off), false,
                    (validLine && (!isEnable)), false, new IItemClickListener<CircleDoubleSelectHolderData>() {
                        @Override
                        public void onItemClick(View view, CircleDoubleSelectHolderData holderData) {
                            setIndexValid(holderData.mIndex, true);
                            setIndexEnable(holderData.mIndex, false);
                            refreshPageUi();
                        }
                    }, null, null);
            closeSelectData.mIsShowLeftLine = true;
            closeSelectData.mIsShowRightLine = true;
            mHolderDataList.add(closeSelectData);

            // 添加不控制项
            CircleDoubleSelectHolderData unSlectData = buildItem(i, getString(R.string.cbox_un_ctrl), null, false,
                    (!validLine), false, new IItemClickListener<CircleDoubleSelectHolderData>() {
                        @Override
                        public void onItemClick(View view, CircleDoubleSelectHolderData holderData) {
                            // Sets validity to the cell's current selection, so it toggles. A
                            // selected cell (line uncontrolled) makes the line controlled again,
                            // showing on or off from its kept mSetValue bit. An unselected cell
                            // clears control.
                            setIndexValid(holderData.mIndex, holderData.mIsCenterSelected);
                            refreshPageUi();
                        }
                    },
                    null, null);
            unSlectData.mIsShowLeftLine = true;
            unSlectData.mIsShowRightLine = false;
            // This cell shows a drawable in place of on/off text, which is why btnDesc is null.
            unSlectData.mCenterBitmapRes = R.drawable.cbox_slid_disable;
            mHolderDataList.add(unSlectData);
        }
    }

    @Override
    protected void updateListDatas(List<? extends BaseHolderData> datas) {
        if (layoutManager == null) {
            layoutManager = new GridLayoutManager(getContext(), DF_GRID_NUM);
            // The span lookup reads item span sizes from the adapter, so titles, placeholders and
            // dividers stretch across all 3 columns.
            layoutManager.setSpanSizeLookup(new GridLayoutSpanLookUp(mRecyclerAdapter, DF_GRID_NUM));
        }
        // Set on each call, before the base class applies the data.
        mRecyclerView.setLayoutManager(layoutManager);
        super.updateListDatas(datas);
    }

    private boolean isIndexValid(int index) {
        return (mMask & (1 << index)) == 0;
    }

    private boolean isIndexSelect(int index) {
        return (mSetValue & (1 << index)) != 0;
    }

    protected SingleTitleHolderData buildTitle(String desc) {
        SingleTitleHolderData data = new SingleTitleHolderData();
        data.mItemSpanSize = DF_GRID_NUM;
        data.mTitleDesc = desc;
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

    private int getValidCount() {
        int result = 0;
        for (int i = 0; i < DF_GRID_NUM; ++i) {
            if(isIndexValid(i)) {
                result++;
            }
        }
        return result;
    }

    /**
     * When rightListener is null, the top-right listener falls back to centerListener. Every call
     * here passes null for both, so only mItemClickListener reacts.
     */
    protected CircleDoubleSelectHolderData buildItem(int index, String desc, String btnDesc,
                                                     boolean isShowCenterBtn, boolean selCenterItem, boolean selCenterBtn,
                                                     IItemClickListener<CircleDoubleSelectHolderData> itemListener,
                                                     IItemClickListener<CircleDoubleSelectHolderData> centerListener,
                                                     IItemClickListener<CircleDoubleSelectHolderData> rightListener) {
        CircleDoubleSelectHolderData data = new CircleDoubleSelectHolderData();
        data.mIndex = index;
        data.mBottomDesc = desc;
        data.mCenterText = btnDesc;
        data.mIsShowTopRight = isShowCenterBtn;
        data.mIsCenterSelected = selCenterItem;
        data.mIsTopRightSelected = selCenterBtn;
        data.mCenterClickListener = centerListener;
        data.mItemClickListener = itemListener;
        if (rightListener == null) {
            data.mTopRightClickListener = centerListener;
        } else {
            data.mTopRightClickListener = rightListener;
        }
        return data;
    }

    private void setIndexEnable(int index, boolean enable) {
        if(enable) {
            // Compound assignment narrows the int result back to byte. The index stays below 3, so
            // only the low bits change.
            mSetValue |= (1 << index);
        } else {
            mSetValue &= ~(1 << index);
        }
    }

    private void setIndexValid(int index, boolean valid) {
        if(valid) {
            mMask &= ~(1 << index);
        } else {
            mMask |= (1 << index);
        }
    }

}
