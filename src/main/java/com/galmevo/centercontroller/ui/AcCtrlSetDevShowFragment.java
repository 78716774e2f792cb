/*
 * Lists the sub-devices of the current controller device and lets the user choose which ones are
 * shown on the main page. The controller and its sub-device list are loaded once in initDatas.
 * Each call to refreshPageUi rebuilds the holder rows from that list and then rebuilds the
 * title-bar button. A row tap flips one sub-device, while the title button sets every row to the
 * opposite of the current all-selected state. Both paths write the flag to the sub-device object
 * and to SubCtrlDevDataHelper, keyed by controller serial plus sub id, and then call refreshPageUi
 * so the rows and the button agree again.
 */
package com.galmevo.centercontroller.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.centercontroller.R;
import com.galmevo.centercontroller.dev.AbsAcCtrlDev;
import com.galmevo.centercontroller.dev.AbsSubCtrlDev;
import com.galmevo.centercontroller.help.SubCtrlDevDataHelper;
import com.galmevo.centercontroller.ui.data.AcCtrlSetDevShowHolderData;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 中控设置主页显示的子设备
 *
 */
public class AcCtrlSetDevShowFragment extends BaseListFragment {
    // 当前界面对应的设备
    private AbsAcCtrlDev mAcCtrlDev;
    // 设备唯一ID
    private long mSn;
    // 子设备列表
    private List<BaseDev> mCtrDevs;
    // 显示界面数据集合
    private List<BaseHolderData> tempList = new ArrayList<>();
    // 全选或全不选状态
    private boolean isAllSelect = true;
    /**
     * Opens this page through SimpleActivity in single-top mode, passing the device handle under
     * "bf.k.handle" and a true value under "bf.k.st".
     */
    public static void showThisPage(Context context, int handle) {
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", handle);
        bundle.putBoolean("bf.k.st", true);
        SimpleActivity.startFragmentSingleTop(context, AcCtrlSetDevShowFragment.class, bundle);
    }

    @Override
    protected void initField() {
        setTitle(R.string.ctrl_setting_main_show_title);
    }

    @Override
    protected void initView() {
        super.initView();
        SimpleItemDecoration decoration = new SimpleItemDecoration(getContext());
        decoration.setLineColor(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_theme_divide_line, ThemeManager.getColor(R.color.comm_grayer)));
        setItemDecoration(decoration);
        setEmptyListText(getString(R.string.ctrl_sub_dev_empty));
    }

    /**
     * Returns false when the bound device is not an AbsAcCtrlDev; otherwise keeps the controller,
     * its sub-device list and its serial, which later keys every stored show flag.
     */
    @Override
    protected boolean initDatas() {
        BaseDev dev = getBaseDev();
        if (!(dev instanceof AbsAcCtrlDev)) {
            return false;
        }
        mAcCtrlDev = (AbsAcCtrlDev) dev;
        mCtrDevs = mAcCtrlDev.getSubCtrlDevs();
        mSn = dev.getSn();
        return true;
    }

    /**
     * Clears and rebuilds tempList on every call so that toggles made since the last call show up;
     * entries of mCtrDevs that are not AbsSubCtrlDev are skipped and get no row.
     */
    @Override
    public void refreshPageUi() {
        // 刷新UI
        this.tempList.clear();
        // 更新子设备列表
        if (mCtrDevs != null && mCtrDevs.size() > 0) {
            for (BaseDev ctrlDev: mCtrDevs ) {
                if (ctrlDev instanceof AbsSubCtrlDev ) {
                    AbsSubCtrlDev subCtrDev = (AbsSubCtrlDev) ctrlDev;
                    AcCtrlSetDevShowHolderData holderData = new AcCtrlSetDevShowHolderData();
                    holderData.iconId = ctrlDev.getIconRid();
                    holderData.title = ctrlDev.getNickName();
                    holderData.chose = subCtrDev.getIsShowMain();
                    // The sub-device is kept on the row so the click handlers can read its id and
                    // change its show flag directly.
                    holderData.extraObj = subCtrDev;
                    holderData.mItemClickListener = iItemClickListener;
                    this.tempList.add(holderData);
                }
            }
        }
        // The title button is rebuilt after the rows because its label depends on the chose flags
        // just copied into tempList.
        updateListDatas(tempList);
        refreshTitleButton();
    }

    /**
     * 刷新右上角状态
     */
    private void refreshTitleButton() {
        mCtrlBarHelper.clearRightAdded();
        // isAllSelect starts true and becomes false at the first unchosen row, so rows chosen
        // true, false, true give false and the button offers select all; with an empty list no
        // button is added after the clear.
        isAllSelect = true;
        if (tempList.size() > 0) {
            for (BaseHolderData data: tempList) {
                if (data instanceof AcCtrlSetDevShowHolderData) {
                    if (!((AcCtrlSetDevShowHolderData) data).chose) {
                        isAllSelect = false;
                        break;
                    }
                }
            }
            mCtrlBarHelper.addRightTextButton(isAllSelect ? R.string.ctrl_comm_all_unselect : R.string.bsvw_comm_select_all, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 全选这个按钮
                    for (BaseHolderData data : tempList) {
                        if (data instanceof AcCtrlSetDevShowHolderData) {
                            AcCtrlSetDevShowHolderData showHolderData = (AcCtrlSetDevShowHolderData) data;
                            // 转换版成其内存的子设备数据
                            byte subId = ((AbsSubCtrlDev) data.extraObj).getId();
                            // 子设备数据
                            SubCtrlDevDataHelper.SubCtrlDevDataItem item = SubCtrlDevDataHelper.getHelper().queryItem(mSn, subId);
                            // The bulk action inverts the state computed when the button was
                            // built: if every row was chosen, all are cleared; otherwise all are
                            // set, including rows that were already chosen.
                            if (isAllSelect) {
                                if (item != null) {
                                    item.isShowMain = false;
                                }
                                ((AbsSubCtrlDev) data.extraObj).setIsShowMain(false);
                                SubCtrlDevDataHelper.getHelper().saveOrUpdate(item);
                            } else {
                                // A record missing from storage is created with this serial and
                                // sub id, so setting a row persists even for a sub-device never
                                // stored before.
                                if (item == null) {
                                    item = new SubCtrlDevDataHelper.SubCtrlDevDataItem();
                                    item.sn = mSn;
                                    item.subId = subId;
                                }
                                item.isShowMain = true;
                                ((AbsSubCtrlDev) data.extraObj).setIsShowMain(true);
                                SubCtrlDevDataHelper.getHelper().saveOrUpdate(item);
                            }
                        }
                    }
                    // Rebuilding the page also recomputes isAllSelect and the button label, so
                    // they flip after each press.
                    refreshPageUi();
                }
            });
        }
    }

    /**
     * 监听许用首页显示子设备的操作
     */
    private IItemClickListener iItemClickListener = new IItemClickListener() {
        @Override
        public void onItemClick(View itemView, BaseHolderData data) {
            if (data instanceof AcCtrlSetDevShowHolderData) {
                AcCtrlSetDevShowHolderData showHolderData = (AcCtrlSetDevShowHolderData) data;
                // The row's chose flag is flipped first, and that value then drives both the
                // sub-device object and the stored record, keeping all three in step.
                showHolderData.chose = !showHolderData.chose;
                // 转换版成其内存的子设备数据
                byte subId = ((AbsSubCtrlDev) data.extraObj).getId();
                // 子设备数据
                SubCtrlDevDataHelper.SubCtrlDevDataItem item = SubCtrlDevDataHelper.getHelper().queryItem(mSn, subId);
                if (item == null) {
                    item = new SubCtrlDevDataHelper.SubCtrlDevDataItem();
                    item.sn = mSn;
                    item.subId = subId;
                }
                if (showHolderData.chose) {
                    item.isShowMain = true;
                    ((AbsSubCtrlDev) data.extraObj).setIsShowMain(true);
                } else {
                    item.isShowMain = false;
                    ((AbsSubCtrlDev) data.extraObj).setIsShowMain(false);
                }
                SubCtrlDevDataHelper.getHelper().saveOrUpdate(item);
                // A full rebuild also refreshes the title button, e.g. choosing the last unchosen
                // row turns its label into all unselect.
                refreshPageUi();
            }
        }
    };
}
