/*
 * Lists the ways to add a device: the config types registered in
 * CmpgSmartConfigFragment.sListData, plus one default entry that starts the flow without a config
 * type. Every row gets this fragment as its mOriData, so click handlers receive the host page.
 * showThisPage refuses to open the page and logs an error while sListData is null or empty.
 */
package com.galmevo.base.cmpg.config;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.R;
import com.galmevo.base.cmpg.config.holder.ConfigTypeData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.tools.Log;

import java.util.ArrayList;
import java.util.List;

public class CmpgConfigTypeFragment extends BaseListFragment {
    public static void showThisPage(@NonNull Context cxt) {
        if (CmpgSmartConfigFragment.sListData == null
                || CmpgSmartConfigFragment.sListData.size() == 0) {
            Log.SmartConfig.e("need register first!!!");
            return;
        }
        SimpleActivity.startFragment(cxt, CmpgConfigTypeFragment.class);
    }

    @Override
    protected void initField() {

    }

    @Override
    protected void initView() {
        super.initView();

        setTitle(R.string.bsvw_comm_add_device);
    }

    @Override
    protected void refreshPageUi(boolean first) {
        super.refreshPageUi(first);
        // The list is built on the first refresh only; later refreshes keep it as it is.
        if (!first) {
            return;
        }

        // The list is copied, so the default entry is not added to the shared list. The rows
        // themselves are still shared objects.
        List<BaseHolderData> list = new ArrayList<>(CmpgSmartConfigFragment.sListData);

        ConfigTypeData data = new ConfigTypeData();
        data.mTitle = ThemeManager.getString(R.string.bsvw_smart_config_def_title);
        data.mDesc = ThemeManager.getString(R.string.bsvw_smart_config_def_desc);
        data.mIcRes = R.drawable.bsvw_ic_dev_mcb;
        data.mItemClickListener = new IItemClickListener() {
            @Override
            public void onItemClick(View view, BaseHolderData baseHolderData) {
                // The cast holds because the loop below sets each row's mOriData to this fragment.
                CmpgSmartConfigFragment.showNoConfigType(
                        (BaseFragment) baseHolderData.mOriData);
            }
        };
        list.add(data);

        for (BaseHolderData bd : list) {
            // The shared rows from sListData get their mOriData changed as well, since the copy
            // holds the same objects.
            bd.mOriData = this;
        }
        updateListDatas(list);
    }

    @Override
    protected boolean initDatas() {
        return true;
    }
}
