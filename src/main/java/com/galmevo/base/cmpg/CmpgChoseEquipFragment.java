/*
 * Shows every equipment type as a two-column grid, marks the current one, and writes the chosen
 * index back to a listener when the user leaves the page. The listener comes from the launch
 * bundle, or is built from mHandle when the bundle holds none. initField picks the listener and
 * reads the type count, initDatas loads the starting index, and refreshPageUi rebuilds the grid
 * from mEquipIndex. Item clicks change only mEquipIndex and redraw; the listener sees the choice
 * only in onBackPressed.
 */
package com.galmevo.base.cmpg;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.galmevo.base.R;
import com.galmevo.base.cmpg.data.ChoseEquipData;
import com.galmevo.base.helper.WnEquipTypeHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.tools.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @brief : 选设备类型Fragment
 */
public class CmpgChoseEquipFragment extends BaseListFragment implements IItemClickListener<BaseHolderData>{

    private static final String KEY_CHOSE_EQUIP_TYPE = "k.cdf.interface";

    private WnEquipTypeHelper mWnEquipTypeHelper;
    private WnEquipTypeHelper.OnEquipTypeListener mEquipTypeListener;

    private int mEquipIndex = 0;
    private int mEquipTypeMax = 0;

    /**
     * Launches the page with a handle and no listener, so initField falls back to the default
     * listener built from mHandle.
     */
    public static void showThisPage(BaseFragment baseFragment, int handle){
        Bundle bundle = new Bundle();
        bundle.putBoolean("bf.k.title", true);
        bundle.putInt("bf.k.handle", handle);
        SimpleActivity.startFragment(baseFragment.getContext(), CmpgChoseEquipFragment.class, bundle);
    }
    public static void showThisPage(BaseFragment baseFragment, WnEquipTypeHelper.OnEquipTypeListener listener){
        Bundle bundle = new Bundle();
        bundle.putBoolean("bf.k.title", true);
        // The listener travels in the bundle as a Serializable; initField accepts it only if it
        // still implements OnEquipTypeListener.
        bundle.putSerializable(KEY_CHOSE_EQUIP_TYPE, listener);
        SimpleActivity.startFragment(baseFragment.getContext(), CmpgChoseEquipFragment.class, bundle);
    }

    @Override
    protected void initField() {
        Serializable serializable = mExtra.getSerializable(KEY_CHOSE_EQUIP_TYPE);
        if (serializable instanceof WnEquipTypeHelper.OnEquipTypeListener) {
            mEquipTypeListener = (WnEquipTypeHelper.OnEquipTypeListener) serializable;
        } else {
            // 默认获取子设备的EquipType
            mEquipTypeListener = new WnEquipTypeHelper.OnDefaultEquipType(mHandle);
        }

        mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.bsvw_equip_type));

        mWnEquipTypeHelper = WnEquipTypeHelper.getInstance();
        // Indexes 0 to mEquipTypeMax - 1 are the only types the grid shows.
        mEquipTypeMax = mWnEquipTypeHelper.getEquipTypeMax();
    }

    @Override
    protected boolean initDatas() {
        if (mEquipTypeListener != null) {
            // The starting selection is whatever the listener reports; false is returned only when
            // no listener was set.
            mEquipIndex = mEquipTypeListener.getEquipTypeIndex();
            return true;
        }
        return false;
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        List<BaseHolderData> baseHolderData = new ArrayList<>();
        int typeIndex;
        // Builds one row per type index; a count of 0 gives an empty grid, and an mEquipIndex
        // outside the range leaves no row checked. With a count of 4 and mEquipIndex 2, only the
        // third row is checked.
        for (typeIndex = 0; typeIndex < mEquipTypeMax; typeIndex++) {
            ChoseEquipData equipData = new ChoseEquipData();
            equipData.title = mWnEquipTypeHelper.getEquipName(typeIndex);
            equipData.iconRid = mWnEquipTypeHelper.getEquipIconRid(typeIndex);
            if (typeIndex == mEquipIndex) {
                equipData.check = true;
            }
            // The boxed index is what onItemClick reads back to learn which type was tapped.
            equipData.extraObj = typeIndex;
            equipData.mItemClickListener = this;

            baseHolderData.add(equipData);
        }
        // 更新列表
        updateListDatas(baseHolderData);
    }

    @Override
    protected void initView() {
        super.initView();
        // 设置分割线
        setItemDecoration(new SimpleItemDecoration(getContext()));
        // 每行显示两个Item
        setLayoutManager(new GridLayoutManager(getContext(), 2));
    }

    @Override
    public void onItemClick(View v, BaseHolderData holderData) {
        if (holderData instanceof ChoseEquipData) {
            // Only Integer extras change the selection; rebuilding the whole list moves the check
            // mark to the tapped row.
            if (holderData.extraObj != null && holderData.extraObj instanceof Integer) {
                // 获取点击的设备类型
                mEquipIndex = (Integer)holderData.extraObj;
                // 刷新界面
                refreshPageUi();
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // 返回把改变的值进行设置
        if (mEquipIndex >= 0 && mEquipTypeListener != null) {
            // The choice is committed only here, when leaving the page, and only for a
            // non-negative index; the listener's return code is only logged.
            int setEquipIndexRet = mEquipTypeListener.setEquipTypeIndex(mEquipIndex);
            Log.Fragment.d("control equip type index : %d, ret = %d.", mEquipIndex, setEquipIndexRet);
        }
        return super.onBackPressed();
    }

}
