/*
 * Shows the gateway's zk sub-devices as a list, each row carrying its name, its online state, a
 * show-at-home toggle and a swipe edit menu. initDatas resolves the McbGwS0CbenDev from mHandle.
 * refreshPageUi then rebuilds mDataSource from getZkdevs, falling back to a single empty
 * placeholder row, and passes the list to the adapter. Kit events are received between resume and
 * pause, and event 4 triggers a fresh read. Add, rename and delete either open
 * CbenZkEditNameFragment or call the native delete.
 */
package com.galmevo.mcbgw.cben.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.cmpg.CmpgWebViewFragment;
import com.galmevo.base.cmpg.data.ListEmptyData;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.R;
import com.galmevo.mcbgw.cben.data.ClibScmCb2Dev;
import com.galmevo.mcbgw.cben.data.ClibScmCb2Info;
import com.galmevo.mcbgw.cben.data.S0CbenGwInfo;
import com.galmevo.mcbgw.cben.dev.McbGwS0CbenDev;
import com.galmevo.mcbgw.cben.ui.data.CbenZkHolderData;
import com.galmevo.mcbgw.cben.ui.helper.CbenConfigHelper;
import com.galmevo.mcbgw.cben.ui.helper.CbenHelper;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.view.dialog.popmenu.PopMenu;
import com.galmevo.view.dialog.popmenu.PopMenuItem;
import com.galmevo.view.dialog.popmenu.PopMenuItemClickListener;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;
import com.galmevo.view.recyview.swipe.OnSwipeMenuItemClickListener;
import com.galmevo.view.recyview.swipe.SwipeItemHelper;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;

import java.util.ArrayList;
import java.util.List;

public class CbenGwZkListFragment extends BaseListFragment implements KitEventHandler {


    /**
     * Set by initDatas; getZkdevs and the right-text listener return early while it is null.
     */
    private McbGwS0CbenDev mCbGwDev;
    /**
     * Rebuilt on every refresh; it holds either the zk rows or the single empty placeholder.
     */
    private List<BaseHolderData> mDataSource = new ArrayList<>();
    /**
     * Lists swipe menu item ids; initField sets only bit 17, the one id that onMenuItemClick
     * handles.
     */
    private EnhBitSet mZkSwipe;
    /**
     * Placeholder row created in initView and added when no zk row was produced.
     */
    private ListEmptyData mEmptyData = null;

    private OnSwipeMenuItemClickListener mSwipeItemListener = new OnSwipeMenuItemClickListener() {
        @Override
        public void onMenuItemClick(BaseSwipeHolder holder, int position, int menuId, String itemText) {
            // The swipe menu is closed before acting; only CbenZkHolderData rows react, so the
            // empty placeholder is ignored.
            holder.close(true);
            BaseHolderData baseHolderData = holder.getBindData();
            if (baseHolderData instanceof CbenZkHolderData) {
                // 17 matches the bit set in initField.
                if (menuId == 17) {
                    showEditDialog((CbenZkHolderData) baseHolderData);
                }
            }
        }
    };

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Registers for event ids 0 to 99 on this handle while the page is visible, which brackets
        // event 4 handled below; onCompatPause unregisters so no events arrive after pause.
        ShareData.sKitEventDispatcher.registerEvent(CbenGwZkListFragment.this, mHandle, 0, 99);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(CbenGwZkListFragment.this);
    }

    private CbenZkHolderData.ItemClickListener mItemClickListener = new CbenZkHolderData.ItemClickListener<CbenZkHolderData>() {
        @Override
        public void onItemClick(View view, int position, CbenZkHolderData data) {

            // Opens the light page for the tapped zk by its id_2, then logs the row.
            CbenGwLightFragment.showThisPage(getContext(), mHandle, data.id_2);

            Log.Activity.e("---cben22 item click zk" + data.toString());
        }
    };

    private CbenZkHolderData.ItemClickListener<CbenZkHolderData> mRightTextClickListener = new CbenZkHolderData.ItemClickListener<CbenZkHolderData>() {
        @Override
        public void onItemClick(View view, int position, CbenZkHolderData data) {
            // Flips the row's show flag, stores it per device serial and zk id, then re-sends the
            // same list so the row redraws without reading the device again.
            if (mCbGwDev == null || data == null) return;
            data.showHome = !data.showHome;
            CbenHelper.setLocalShowIds(mCbGwDev.getSn(), data.id_2, data.showHome);
            updateListDatas(mDataSource);
        }
    };

    @Override
    protected void initField() {
        // Fresh bit set and list each time fields are initialised; bit 17 enables the edit swipe
        // item.
        mZkSwipe = new EnhBitSet();
        mDataSource = new ArrayList<>();
        mZkSwipe.set(17);
        // Opens the editor in add mode (action 0, zk id 0), like the empty-view click.
        mCtrlBarHelper.addRightButton(R.drawable.bsvw_comm_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CbenZkEditNameFragment.showThisPage(getContext(), (byte) 0, mHandle, mCbGwDev.getSn(), (byte) 0);
            }
        });

        mCtrlBarHelper.addPopMenuButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup holds one item; choosing device info passes the handle under
                // bf.k.handle to the device info page.
                PopMenu builder = new PopMenu(getActivity());
                builder.addItem(new PopMenuItem(R.drawable.bsvw_ic_more_menu_dev_info, getStringSafely(R.string.bsvw_dev_setting_dev_info)));
                builder.setOnItemClickListener(new PopMenuItemClickListener() {
                    @Override
                    public void onItemClick(String item) {
                        if (getStringSafely(R.string.bsvw_dev_setting_faq).equals(item)) {
                            CmpgWebViewFragment.showThisPage(getContext(), item, mCbGwDev.getFaqUrl());
                        } else if (getStringSafely(R.string.bsvw_dev_setting_dev_info).equals(item)) {
                            Bundle data = new Bundle();
                            data.putInt("bf.k.handle", mHandle);
                            UiShareData.sCmpgManager.gotoDevInfoPage(getContext(), data);
                        }
                    }
                });
                builder.show(v);
            }
        });
    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        // Returns false for a null device or another type, and callers then skip the refresh.
        if (!(dev instanceof McbGwS0CbenDev)) {
            return false;
        }
        mCbGwDev = (McbGwS0CbenDev) dev;
        return true;
    }

    @Override
    protected void initView() {
        super.initView();
        mEmptyData = new ListEmptyData();
        mEmptyData.desc = ThemeManager.getString(R.string.cbgw_zk_list_empty);
        setItemDecoration(new SimpleItemDecoration(getContext()));
        setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override
    protected void onEmptyViewClick() {
        super.onEmptyViewClick();
        // Tapping the empty placeholder opens the add page, like the add button.
        CbenZkEditNameFragment.showThisPage(getContext(), (byte) 0, mHandle, mCbGwDev.getSn(), (byte) 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The device is resolved again on every resume so the list reflects the current device
        // object.
        if (initDatas()) {
            refreshPageUi();
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        setTitle(UiUtils.Dev.getDevShowName(mCbGwDev));
        // The list is cleared before fetching; if nothing is added, the placeholder is shown.
        // Example: an array holding one null slot, one uncreated slot and one created device
        // yields one row.
        mDataSource.clear();
        fetchZkList();
        if (mDataSource.size() <= 0) {
            mDataSource.add(mEmptyData);
        }
        updateListDatas(mDataSource);
    }


    private void fetchZkList() {

        ClibScmCb2Dev[] devs = getZkdevs();
        // A null array (missing device, info or ScmCb2 info) leaves the list empty, so the
        // placeholder appears.
        if (devs == null) return;
        for (ClibScmCb2Dev cb2Dev : devs) {
            if (cb2Dev == null) continue;
            // Only slots whose isCreated is true become rows.
            if (!cb2Dev.isCreated()) continue;
            CbenZkHolderData data = new CbenZkHolderData();
            // The name comes from CbenHelper and the show flag from CbenConfigHelper, both keyed
            // by device serial and zk id.
            data.title = CbenHelper.getZkName(mCbGwDev.getSn(), cb2Dev.mId);
            data.id_2 = cb2Dev.mId;
            data.showHome = CbenConfigHelper.getInstance().getCbZkIsShow(mCbGwDev.getSn(), cb2Dev.mId);
            data.rightTextClickListener = mRightTextClickListener;
            data.itemClickListener = mItemClickListener;
            data.icon = R.drawable.cbgw_dev_icon_remoter;
            // Online devices get the online text and the main colour; all others get the offline
            // text and colour.
            if (cb2Dev.isOnline()) {
                data.desc = ThemeManager.getString(R.string.bsvw_comm_online);
                data.iconColor = R.color.comm_main;
            } else {
                data.desc = ThemeManager.getString(R.string.bsvw_comm_offline);
                data.iconColor = R.color.comm_offline_color;
            }
            // Each row gets its own swipe menu built from mZkSwipe and wired to
            // mSwipeItemListener.
            data.setSwipeMenuItem(SwipeItemHelper.getInstance().createSwipeMenuByBitSet(mZkSwipe, mSwipeItemListener));
            mDataSource.add(data);
        }
    }

    private void showEditDialog(final CbenZkHolderData holderData) {
        String[] strip;
        int[] color;
        // Zk id 1 is offered rename only; every other id also gets delete, drawn in red. The strip
        // texts and colours are parallel arrays of equal length.
        if (holderData.id_2 == 1) {
            strip = new String[]{getString(R.string.bsvw_comm_rename)};
            color = new int[]{getResources().getColor(R.color.bsvw_strip_text)};
        } else {
            strip = new String[]{getString(R.string.bsvw_comm_rename), getString(R.string.bsvw_comm_delete)};
            color = new int[]{getResources().getColor(R.color.bsvw_strip_text)
                    , getResources().getColor(R.color.comm_red)};
        }
        StripDialogFragment dialog = DialogFactory.buildStripDialog(CbenHelper.getZkName(mCbGwDev.getSn(), holderData.id_2),
                strip, color);
        dialog.setShowCancel(true);
        dialog.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
            @Override
            public void onItemClick(String item) {
                // The clicked text is compared against the themed strings to decide the action.
                if (ThemeManager.getString(R.string.bsvw_comm_rename).equals(item)) {
                    // Opens the editor in rename mode (action 1) for this zk's id.
                    CbenZkEditNameFragment.showThisPage(getContext(), (byte) 1, mHandle, mCbGwDev.getSn(), holderData.id_2);
                } else if (ThemeManager.getString(R.string.bsvw_comm_delete).equals(item)) {
                    S0CbenGwInfo.jniDeleteCbenDev(mHandle, holderData.id_2);
                    // 删除了设备，同时删除其是否可显示的配置
                    CbenConfigHelper.getInstance().setCbZkNotShow(mCbGwDev.getSn(), holderData.id_2);
                }
            }
        });
        dialog.show(CbenGwZkListFragment.this);
    }

    @Nullable
    public ClibScmCb2Dev[] getZkdevs() {
        // Returns null when the device, its gateway info or the ScmCb2 info is missing.
        if (mCbGwDev == null || mCbGwDev.getMcbGwInfo() == null) return null;
        ClibScmCb2Info cbInfo = mCbGwDev.getMcbGwInfo().mScmCb2Info;
        if (cbInfo == null) return null;

        return cbInfo.mDevs;
    }

    @Override
    public void onKitEventReceived(int eventId, int errCode, int pkgId) {
        UiUtils.Dev.logKitEvent(this, eventId, errCode, pkgId);
        // Only event 4 is acted on: the device is re-resolved and the list rebuilt. Other ids are
        // only logged.
        switch (eventId) {
            case 4:
                if (initDatas()) {
                    refreshPageUi();
                }
                break;
        }
    }
}
