/*
 * A grid page that lists the community's custom linkage device types; tapping one writes its
 * device id into the LnkgRuleDev cached under the aid and opens CmtyLnkgChoseDevFragment. The page
 * is opened for a result with request code 4094. When the device pick returns OK with that code,
 * it passes the result up unchanged and closes. The type, uid and aid come from the extras that
 * showThisPage builds.
 */
package com.galmevo.lnkg.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.api.LnkgCmntyInterface;
import com.galmevo.lnkg.api.LnkgDevUiInfo;
import com.galmevo.lnkg.parse.LnkgRuleDev;
import com.galmevo.lnkg.ui.data.CmtyDevTypeData;
import com.galmevo.lnkg.ui.helper.CommLnkgData;
import com.galmevo.lnkg.ui.helper.LnkgCacheManager;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择设备类型界面
 */
public class CmtyChoseDevTypeFragment extends BaseListFragment
            implements IItemClickListener<BaseHolderData> {

    /**
     * Number of grid columns passed to the GridLayoutManager in initView.
     */
    public static final byte LNKG_GRID_COLUMN_NUM = 4;

    private LnkgCmntyInterface mCmntyInterface;
    /**
     * refreshPageUi passes true to getCustomLnkgDevTypes only when this equals 1.
     */
    private byte mLnkgType = 1;
    private int mLnkgAid = 0;
    private long mLnkgUid = 0;

    /**
     * The request code 4094 used here is the same one onActivityResult compares against.
     */
    public static void showThisPage(BaseFragment fragment, byte lnkgSrc,
                                    long lnkgUid, int lnkgAid) {

        Bundle backData = CommLnkgData.buildLnkgBundle((byte) 1, lnkgSrc);
        backData.putLong("key.linkage.uid", lnkgUid);
        backData.putInt("key.linkage.aid", lnkgAid);
        SimpleActivity.startFragmentForResult(fragment,
                CmtyChoseDevTypeFragment.class, backData, 4094);
    }

    @Override
    protected void initField() {
        mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.lnkg_dev_type_title));
        mLnkgType = mExtra.getByte("key.linkage.type");
        mLnkgUid = mExtra.getLong("key.linkage.uid");
        mLnkgAid = mExtra.getInt("key.linkage.aid");
    }

    @Override
    protected boolean initDatas() {
        // Returns false when the community interface is unavailable; refreshPageUi uses
        // mCmntyInterface without a null check.
        mCmntyInterface = LnkgShareData.sLnkgApiFactory.getCmntyInterface();
        if (mCmntyInterface != null) {
            return true;
        }
        return false;
    }

    @Override
    protected void initView() {
        super.initView();
        setLayoutManager(new GridLayoutManager(getContext(), LNKG_GRID_COLUMN_NUM));
        setAdapter(SimpleAdapterHelper.recyclerAdapter());
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // A raw list, filled with CmtyDevTypeData holders and passed to updateListDatas.
        List dataList = new ArrayList<>();

        List<LnkgDevUiInfo> devTypes = mCmntyInterface.getCustomLnkgDevTypes(
                mLnkgType == 1);
        if (!SysUtils.Arrays.isEmpty(devTypes)) {
            for (LnkgDevUiInfo devType : devTypes) {
                CmtyDevTypeData devTypeData = new CmtyDevTypeData();
                // Each holder routes its clicks back to this fragment's onItemClick.
                devTypeData.mItemClickListener = this;
                devTypeData.deviceId = devType.getDeviceId();
                devTypeData.devName = devType.getName();
                devTypeData.iconPath = devType.getIconPath();
                dataList.add(devTypeData);
            }
        }
        updateListDatas(dataList);
    }

    @Override
    public void onItemClick(View view, BaseHolderData holderData) {
        if (holderData instanceof CmtyDevTypeData) {
            CmtyDevTypeData data = (CmtyDevTypeData) holderData;
            // Assumes the cached action for this aid is a LnkgRuleDev; when nothing is cached, the
            // tap does nothing.
            LnkgRuleDev dev = (LnkgRuleDev) LnkgCacheManager.getManager().peekLnkgAction(mLnkgAid);
            if (dev != null) {
                dev.setDevId(data.deviceId);
                CmtyLnkgChoseDevFragment.showThisPage(this, (byte) 1,
                        mLnkgType, mLnkgUid, mLnkgAid, (byte) 1);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful device pick is handed up unchanged and this page closes, so the whole chain
        // returns to the caller.
        if (resultCode == Activity.RESULT_OK
                && requestCode == 4094) {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back discards the cached action for this aid and reports RESULT_CANCELED.
        LnkgCacheManager.getManager().removeLnkgAction(mLnkgAid);
        setResult(Activity.RESULT_CANCELED, null);
        return super.onBackPressed();
    }
}
