/*
 * Screen for choosing one device to bind with the current curtain device. initDatas loads the
 * current curtain data, collects bindable devices and preselects the one already bound.
 * refreshPageUi rebuilds the rows, checking the row whose handle equals mBindHandle. onChecked
 * changes the selection and refreshes, which keeps the choice single. The Complete button runs
 * bindDev, which binds both devices with one magic number derived from the current device's
 * serial.
 */
package com.galmevo.curtain.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.curtain.CurtainDevUtils;
import com.galmevo.curtain.R;
import com.galmevo.curtain.data.ClibCurtain;
import com.galmevo.curtain.dev.CurtainDev;
import com.galmevo.curtain.ui.data.BindDevData;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.CheckState;
import com.galmevo.view.recyview.impl.ICheckListener;
import com.galmevo.view.recyview.impl.ICheckStateSet;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc : 窗帘绑定支持绑定的窗帘控制器。
 */
public class CurtainBindDevFragment extends BaseListFragment implements IItemClickListener, ICheckListener {
    /**
     * Extra key under which each row stores its device, so the click and check callbacks can
     * recover it.
     */
    private static final String KEY_DEV = "cbdf.k.dev";

    private CurtainDev mCurDev;
    private ClibCurtain mCurtain;

    private List<BaseDev> mBindableDevs;

    private CurtainDev mBindDev;
    /**
     * Handle of the currently selected device, 0 when nothing is selected.
     */
    private int mBindHandle;
    /**
     * Handle found bound when the page loaded, 0 if none; compared in bindDev to reject rebinding
     * the same device.
     */
    private int mBoundHandle;

    private List<BaseHolderData> mListData;

    /**
     * 启动绑定窗帘的界面。
     *
     * @param fragment 当前页面，用于启动界面。
     * @param handle   待绑定的窗帘Dev的Handle。
     */
    public static void showThisPage(@NonNull BaseFragment fragment, int handle) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("bf.k.st", true);
        bundle.putInt("bf.k.handle", handle);
        SimpleActivity.startFragment(fragment.getContext(),
                CurtainBindDevFragment.class.getName(), bundle);
    }

    @Override
    protected void initField() {

    }

    @Override
    protected void initView() {
        super.initView();
        // Title
        mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.crtn_page_bind_dev));

        mCtrlBarHelper.addRightTextButton(R.string.common_complete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindDev();
            }
        });

        // RecyView
        setItemDecoration(new SimpleItemDecoration(getContext()));
    }

    @Override
    protected boolean initDatas() {
        BaseDev baseDev = getBaseDev();
        if (!(baseDev instanceof CurtainDev)) {
            // 当前并不一定是CurtainDev, 如果不是则中止页面，直接返回。
            return false;
        }

        mCurDev = (CurtainDev) baseDev;
        mCurtain = mCurDev.getCurtainData();

        // With null curtain data no list is built, and the method returns false.
        if (mCurtain != null) {
            // 寻找当前可绑定的 Dev 列表，如果列表为空，则中止显示，返回。
            mBindableDevs = CurtainDevUtils.findAllBindableDev(mHandle, mCurtain.mType);
            if (SysUtils.Arrays.isEmpty(mBindableDevs)) {
                AlertToast.showShortAlertCenter(this,
                        ThemeManager.getString(R.string.crtn_no_bindable_dev_tip));
                return false;
            }
            // 寻找当前已经绑定的 Dev 如果不为空，则提取Handle用于初始化选中。
            BaseDev bindDev = CurtainDevUtils.findBindDev(mHandle, mCurtain.mMagic, mCurtain.mType);
            if (bindDev != null) {
                mBoundHandle = bindDev.getHandle();
                mBindHandle = mBoundHandle;
                // The found bound device is cast to CurtainDev, as every row device is in
                // prepareListData.
                mBindDev = (CurtainDev) bindDev;
            }
        }
        return mCurtain != null;
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        prepareListData();
        updateListDatas(mListData);
    }

    /**
     * Reuses the same list instance, clearing it, and fills it from mBindableDevs, which initDatas
     * has already checked to be non-empty.
     */
    private void prepareListData() {
        // 准备列表数据。
        if (mListData == null) {
            mListData = new ArrayList<>();
        } else {
            mListData.clear();
        }

        for (BaseDev bindableDev : mBindableDevs) {
            int handle = bindableDev.getHandle();
            BindDevData bindDevData = new BindDevData();
            bindDevData.putExtra(KEY_DEV, bindableDev);
            bindDevData.mHandle = handle;
            bindDevData.mTitle = UiUtils.Dev.getDevShowName(bindableDev);

            ClibCurtain data = ((CurtainDev) bindableDev).getCurtainData();
            // The right-hand description shows only when data exists but its type data is invalid;
            // a device with no data shows none.
            if (data != null && !data.isTypeDataValid()) {
                bindDevData.mShowRightDesc = true;
            } else {
                bindDevData.mShowRightDesc = false;
            }

            // 只单选，根据状态初始化选择。
            boolean isChecked = handle == mBindHandle;
            // Exactly the row matching mBindHandle is checked; after a deselection mBindHandle is
            // 0, so normally no row is checked.
            bindDevData.setChecked(isChecked ? CheckState.ALL_CHECKED : CheckState.ALL_UNCHECKED);
            bindDevData.setTryListener(this);// 试试手气的点击回调。
            bindDevData.setCheckListener(this);// 选中菜单之后的回调。

            mListData.add(bindDevData);
        }
    }

    @Override
    public void onItemClick(View v, BaseHolderData holderData) {
        // 试用手气
        Object object = holderData.getExtra(KEY_DEV);
        if (!(object instanceof CurtainDev)) {
            return;
        }
        CurtainDev curtainDev = (CurtainDev) object;
        ClibCurtain curtain = curtainDev.getCurtainData();
        if (curtain == null) {
            return;
        }

        // Sends status 1 when the curtain's percent is nonzero and status 0 when it is 0; e.g. 40
        // sends 1.
        if (curtain.getPercent() != 0) {
            curtainDev.curtainSetStatus((byte) 1);
        } else {
            curtainDev.curtainSetStatus((byte) 0);
        }
    }

    @Override
    public void onChecked(@NonNull ICheckStateSet stateSet) {
        if (!(stateSet instanceof BindDevData)) {
            return;
        }
        BindDevData bindDevData = (BindDevData) stateSet;
        // Checking a row replaces the selection; the refresh then rebuilds all rows so only that
        // row appears checked. Unchecking any row clears the selection.
        if (stateSet.getChecked() == CheckState.ALL_CHECKED) {
            // 选中
            Object object = bindDevData.getExtra(KEY_DEV);
            if (object instanceof CurtainDev) {
                // 更新当前选择的对象。
                mBindDev = (CurtainDev) object;
                mBindHandle = bindDevData.mHandle;
            }
        } else {
            // 取消选中
            mBindHandle = 0;
            mBindDev = null;
        }

        // 重新刷新列表。
        refreshPageUi();
    }

    private void bindDev() {
        // 绑定之前检查一下权限，管理员才可以进行绑定操作。
        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
            return;
        }

        // 必须要选择一个支持的绑定对象，用户有可能取消选择。
        if (mBindDev == null) {
            AlertToast.showShortAlert(this, ThemeManager.getString(R.string.crtn_sel_bind_dev_tip));
            return;
        }

        // If nothing was bound at load, mBoundHandle is 0, so any real selection passes this
        // check.
        if (mBindHandle == mBoundHandle) {
            // 绑定相同的Dev，提示重复绑定。
            AlertToast.showShortAlertCenter(this, ThemeManager.getString(R.string.crtn_bind_dev_repeat));
            return;
        }

        // 绑定类型：当前 Dev 是窗帘时为 1，否则为 0。
        byte type = (byte) (mCurtain.isCurtain() ? 1 : 0);
        // One magic number goes to both bind calls, so both devices store the same pairing value.
        int magic = CurtainDevUtils.getMagicNumber(mCurDev.getSn());

        // 对方 Dev 的绑定。
        int ret1 = mBindDev.curtainBind(magic, type, mCurtain.mType);

        // 当前 Dev 的绑定。
        int ret2 = mCurDev.curtainBind(magic, mCurtain.mIndex, mCurtain.mType);

        // The page closes only when both calls return 0; otherwise it shows the failure toast and
        // stays open.
        if (ret1 == 0 && ret2 == 0) {
            finish();
        } else {
            AlertToast.showAlert(this, ThemeManager.getString(R.string.bsvw_comm_fail));
        }
    }

}
