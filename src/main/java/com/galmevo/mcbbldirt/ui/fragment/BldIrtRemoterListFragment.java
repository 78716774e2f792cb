/*
 * Lists a device's remote controls and sends taps and swipe actions on to the pages that control,
 * match, rename or delete them. The device is looked up by handle on every resume and whenever kit
 * event 4 arrives. After each lookup, refreshPageUi rebuilds the list from scratch: first a
 * built-in air-conditioner entry (outside link mode only), then each valid remote the device
 * reports, or a single placeholder when nothing is left. Link mode, chosen by the showThisPage
 * variant that takes a request code, drops the toolbar buttons and swipe menus, and passes an OK
 * result from the remote pages back to the caller.
 */
package com.galmevo.mcbbldirt.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.cmpg.CmpgWebViewFragment;
import com.galmevo.base.cmpg.data.ListEmptyData;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.commonaircon.ui.match.CmacCodeMatchFragment;
import com.galmevo.mcbbldirt.data.ClibBldIrtDev;
import com.galmevo.mcbbldirt.data.McbBldIrtInfo;
import com.galmevo.mcbbldirt.dev.McbBldIrtSlave;
import com.galmevo.mcbbldirt.helper.BldHelper;
import com.galmevo.mcbbldirt.ui.holder.RemoterHolderData;
import com.galmevo.mcbgw.R;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.view.dialog.popmenu.PopMenu;
import com.galmevo.view.dialog.popmenu.PopMenuItem;
import com.galmevo.view.dialog.popmenu.PopMenuItemClickListener;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;
import com.galmevo.view.recyview.swipe.OnSwipeMenuItemClickListener;
import com.galmevo.view.recyview.swipe.SwipeItemHelper;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 遥控器列表页面
 */
public class BldIrtRemoterListFragment extends BaseListFragment
        implements KitEventHandler, IItemClickListener<BaseHolderData> {

    /**
     * True only when the page was opened through the request-code overload; it decides whether
     * toolbar buttons, the built-in entry and swipe menus exist.
     */
    private boolean mIsLink;
    private McbBldIrtSlave mBldIrtSlave;
    private List<BaseHolderData> mRemoterDataList = new ArrayList<>();
    /**
     * Passed unchanged to the key pages; in non-link mode it holds "" and configIndex holds -1.
     */
    private String configName;
    private int configIndex;
    /**
     * Built in initView, so initView must run before refreshPageUi, which adds this object as the
     * only item when no remote is listed.
     */
    private ListEmptyData mEmptyData = null;

    /**
     * The swipe listener below handles menu ids 17 and 25, the same indices that initField sets in
     * these two sets.
     */
    private EnhBitSet mSwipeBitSet;             // 动作对应的数据条目(非默认创建)
    private EnhBitSet mSwipeBitSetMatch;        // 动作对应的数据条目(默认创建)

    /**
     * Link-mode entry: the page is started for requestCode, so a result it sets goes back to bf.
     */
    public static void showThisPage(@NonNull BaseFragment bf, String configName, int configIndex, int handle, int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", handle);
        bundle.putBoolean("is_lnk", true);
        bundle.putString("k.ui_type.config", configName);
        bundle.putInt("k.ui_index.config", configIndex);
        SimpleActivity.startFragmentForResult(bf, BldIrtRemoterListFragment.class, bundle, requestCode);
    }

    /**
     * Plain entry: not linked, with no config name or index, and no result expected.
     */
    public static void showThisPage(@NonNull Context context, int handle) {
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", handle);
        bundle.putBoolean("is_lnk", false);
        bundle.putString("k.ui_type.config", "");
        bundle.putInt("k.ui_index.config", -1);
        SimpleActivity.startFragment(context, BldIrtRemoterListFragment.class, bundle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 247 that carries data is forwarded to this
        // page's caller, unchanged, before the page closes. Any other result leaves the page open.
        if (resultCode == Activity.RESULT_OK && requestCode == BldHelper.REQUEST_CODE_BLD_IRT && data != null) {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void initField() {
        // Read before anything else because fetchRemoterList and the swipe handling both branch on
        // these values.
        mIsLink = mExtra.getBoolean("is_lnk", false);
        configName = mExtra.getString("k.ui_type.config");
        configIndex = mExtra.getInt("k.ui_index.config", -1);

        // Both sets must exist before the first refresh, since fetchRemoterList builds every swipe
        // menu from them.
        mSwipeBitSet = new EnhBitSet();
        mSwipeBitSetMatch = new EnhBitSet();

        // 17: 编辑, 25: 匹配
        mSwipeBitSet.set(17);
        mSwipeBitSetMatch.set(17);
        mSwipeBitSetMatch.set(25);

        // In link mode the page is only used to pick a remote, so neither the add button nor the
        // pop menu is added.
        if(mIsLink) {
            return;
        }
        mCtrlBarHelper.addRightButton(R.drawable.bsvw_comm_add, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BldIrtChooseTypeFragment.showThisPage(getContext(), mHandle);
            }
        });
        mCtrlBarHelper.addPopMenuButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopMenu popMenu = new PopMenu(getActivity());
                // The delay item appears only when the device supports durations; the click reads
                // mBldIrtSlave, which initDatas sets on resume.
                if(mBldIrtSlave.getBldSlaveInfo().mSupportDuration) {
                    popMenu.addItem(new PopMenuItem(com.galmevo.mcbbldirt.R.drawable.bldirt_pop_delay,
                            getStringSafely(com.galmevo.mcbbldirt.R.string.bldirt_pop_delay)));
                }
                popMenu.addItem(new PopMenuItem(R.drawable.bsvw_ic_more_menu_dev_info,
                        getStringSafely(R.string.bsvw_dev_setting_dev_info)));
                popMenu.addItem(new PopMenuItem(com.galmevo.mcbbldirt.R.drawable.bsvw_ic_more_menu_help,
                        getStringSafely(com.galmevo.mcbbldirt.R.string.bsvw_dev_setting_faq)));
                // Menu items are told apart only by their displayed text, so each branch compares
                // against the same string used to build an item.
                popMenu.setOnItemClickListener(new PopMenuItemClickListener() {
                    @Override
                    public void onItemClick(String text) {
                        if (getStringSafely(R.string.bsvw_dev_setting_faq).equals(text)) {
                            CmpgWebViewFragment.showThisPage(getContext(), text, mBldIrtSlave.getFaqUrl());
                        } else if (getStringSafely(R.string.bsvw_dev_setting_dev_info).equals(text)) {
                            Bundle extras = new Bundle();
                            extras.putInt("bf.k.handle", mHandle);
                            UiShareData.sCmpgManager.gotoDevInfoPage(getContext(), extras);
                        } else if (getStringSafely(com.galmevo.mcbbldirt.R.string.bldirt_pop_delay).equals(text)) {
                            // 显示遥控器延时页面
                            BldRemoterDelayEditFragment.showThisPage(getContext(), mHandle);
                        }
                    }
                });
                popMenu.show(v);
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        // 初始化默认界面缺省内容
        mEmptyData = new ListEmptyData();
        mEmptyData.desc = getStringSafely(com.galmevo.mcbbldirt.R.string.bldirt_remoter_list_no);
        // 设置分割线
        SimpleItemDecoration itemDecoration = new SimpleItemDecoration(getContext());
        itemDecoration.setLineColor(UiShareData
                .sThemeManager.getColor(com.galmevo.mcbbldirt.R.styleable.CustomTheme_color_theme_divide_line,
                        ThemeManager.getColor(com.galmevo.mcbbldirt.R.color.comm_grayer)));
        setItemDecoration(itemDecoration);
        // 对齐控件，设置LinearLayoutManager
        setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Events for this handle arrive only between resume and pause; onKitEventReceived then
        // reacts to event 4.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the page, so renames and deletes made on other pages show up
        // without an event.
        if (initDatas()) {
            refreshPageUi();
        }
    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        // Fails when the handle maps to no device or to another device type; the list is then not
        // rebuilt and mBldIrtSlave keeps any earlier value.
        if(dev == null || !(dev instanceof McbBldIrtSlave)) {
            return false;
        }
        mBldIrtSlave = (McbBldIrtSlave) dev;
        setTitleName();
        return true;
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        setTitleName();

        // fetchRemoterList only appends, so without this clear each refresh would duplicate every
        // entry.
        mRemoterDataList.clear();
        fetchRemoterList();

        // Example: in link mode with no valid remotes the list is just the placeholder; outside
        // link mode the built-in entry means the placeholder never shows.
        if (mRemoterDataList.size() <= 0) {
            mRemoterDataList.add(mEmptyData);
        }
        updateListDatas(mRemoterDataList);
    }

    /**
     * 获取所有遥控器按键列表
     */
    private void fetchRemoterList() {
        // 非关联界面，添加默认的空调遥控器
        if(!mIsLink) {
            // The built-in entry has no mOriData; onItemClick and showEditDialog treat that null
            // as the mark of this entry, and it is always at position 0.
            RemoterHolderData holderData = new RemoterHolderData();
            holderData.mImgId = com.galmevo.mcbbldirt.R.drawable.bld_type_air;
            holderData.mType = getString(com.galmevo.mcbbldirt.R.string.bldirt_type_air);
            // Uses the device's own remote name if set, otherwise the air-conditioner type
            // followed by the remote suffix.
            holderData.mName = SysUtils.Text.isNotEmpty(mBldIrtSlave.getBldSlaveName()) ?
                    mBldIrtSlave.getBldSlaveName() : holderData.mType + getString(com.galmevo.mcbbldirt.R.string.bldirt_remoter_desc);
            holderData.mItemClickListener = this;
            // Built from the match set, so this entry offers both edit (17) and match (25).
            holderData.mSwipeMenuList = SwipeItemHelper.getInstance().createSwipeMenuByBitSet(mSwipeBitSetMatch, swipeMenuItemClickListener);
            mRemoterDataList.add(holderData);
        }
        ClibBldIrtDev[] devs = mBldIrtSlave.getBldRemoters();
        // A null array adds nothing, and entries with mValid false are skipped, so list positions
        // need not equal array indices.
        if (devs != null) {
            for (ClibBldIrtDev dev : devs) {
                if(!dev.mValid) {
                    continue;
                }
                RemoterHolderData holderData = new RemoterHolderData();
                holderData.mOriData = dev;

                holderData.mImgId = BldHelper.getRemoterImgIdByCategory(dev.mCategoryId);
                holderData.mType = BldHelper.getRemoterCategoryDesc(getContext(), dev.mCategoryId);
                // An unnamed remote shows its category text plus the remote suffix.
                holderData.mName = SysUtils.Text.isEmpty(dev.mName) ?
                        (holderData.mType + getString(com.galmevo.mcbbldirt.R.string.bldirt_remoter_desc)) : dev.mName;

                // In link mode real remotes get no swipe menu and can only be tapped.
                if (!mIsLink) {
                    holderData.mSwipeMenuList = SwipeItemHelper.getInstance().createSwipeMenuByBitSet(mSwipeBitSet, swipeMenuItemClickListener);
                }
                holderData.mItemClickListener = this;
                mRemoterDataList.add(holderData);
            }
        }
    }

    @Override
    public void onItemClick(View view, BaseHolderData extra) {
        if (extra instanceof RemoterHolderData) {
            RemoterHolderData holderData = (RemoterHolderData) extra;
            // 如果是系统默认添加的，直接进入空调开关界面，不做处理
            if(holderData.mOriData == null) {
                // The built-in entry always opens the air-conditioner control page, even in link
                // mode.
                SimpleActivity.startFragment(getContext(), BldIrtAirCtrlFragment.class, mHandle);

            } else if(holderData.mOriData instanceof ClibBldIrtDev) {
                ClibBldIrtDev dev = (ClibBldIrtDev) holderData.mOriData;
                // Category -1 marks a custom remote. Both pages are started with this fragment, so
                // their results return to onActivityResult.
                if(dev.mCategoryId == -1) {
                    // 如果是自定义遥控器，则打开自定义控键列表
                    BldIrtCustomKeyFragment.showThisPage(this, configName, configIndex, mIsLink, mHandle, dev.getDevId(), dev.getName());
                } else {
                    // 进入具体型号的遥控器界面
                    BldIrtRemoterFragment.showThisPage(this, configName, configIndex, mIsLink, mHandle, dev.mCategoryId, dev.getDevId(), dev.getName());
                }
            }
        }
    }

    /**
     * Menu 25 opens model matching and menu 17 opens the edit dialog. After any click on a remote
     * item, the open swipe item is closed.
     */
    private OnSwipeMenuItemClickListener swipeMenuItemClickListener = new OnSwipeMenuItemClickListener() {
        @Override
        public void onMenuItemClick(BaseSwipeHolder swipeHolder, int position, int menuId, String menuText) {
            final BaseHolderData holderData = swipeHolder.getBindData();
            if (holderData instanceof RemoterHolderData) {
                final RemoterHolderData data = (RemoterHolderData) holderData;
                if (menuId == 25) {
                    // 启动空调型号匹配界面
                    CmacCodeMatchFragment.showThisPage(getContext(), mHandle);

                }else if(menuId == 17) {
                    // Position 0 is the built-in entry only outside link mode; in link mode there
                    // are no swipe menus, so this branch is never reached there.
                    if(position == 0) {
                        // 默认编辑系统创建的项只能重命名，不能删除
                        showEditDialog(data, false);
                    } else {
                        // 如果是网关上原始数据才能真正的删除和重命名
                        if(data.mOriData != null && data.mOriData instanceof ClibBldIrtDev) {
                            showEditDialog(data, true);
                        }
                    }
                }
                // 默认关闭该item
                SwipeItemHelper.getInstance().closeOpenedSwipeItemWithAnim();
            }
        }
    };

    /**
     * 显示编辑操作对话框
     *
     * @param holderData 列表子条目
     */
    private void showEditDialog(final RemoterHolderData holderData, boolean bCanDelete) {
        // Parallel arrays: colors[i] is the text color of names[i], so both must keep the same
        // length and order.
        String[] names;
        int[] colors;
        // 对于有些默认添加的条目，则只显示重命名按钮，不可删除，也不需查询
        if(bCanDelete) {
            names = new String[] {
                    getString(R.string.bsvw_comm_rename),
                    getString(R.string.bsvw_comm_delete) };
            colors = new int[] { getResources().getColor(R.color.bsvw_strip_text),
                    getResources().getColor(R.color.comm_red) };
        } else {
            names = new String[] {
                    getString(R.string.bsvw_comm_rename) };
            colors = new int[] { getResources().getColor(R.color.bsvw_strip_text)};
        }
        // The dialog title is the item's displayed name, and a cancel button is added.
        StripDialogFragment dialogFragment = DialogFactory.buildStripDialog(holderData.mName, names, colors);
        dialogFragment.setShowCancel(true);
        dialogFragment.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
            @Override
            public void onItemClick(String item) {
                // 一定为ClibBldIrtDev对象
                ClibBldIrtDev dev = (ClibBldIrtDev) holderData.mOriData;
                // Example: for the built-in entry the rename page gets category 1, dev id 0, key
                // id 0 and an empty current name.
                if (ThemeManager.getString(R.string.bsvw_comm_rename).equals(item)) {
                    if(dev == null) {
                        // 重命名
                        BldIrtRemoterNameFragment.showThisPage(getContext(), mHandle,
                                BldIrtRemoterNameFragment.ACTION_RENAME,
                                (byte) 1,
                                (byte) 0,
                                (short) 0, ""); // 系统默认创建的遥控器dev_id为0
                    } else {
                        // 重命名
                        BldIrtRemoterNameFragment.showThisPage(getContext(), mHandle,
                                BldIrtRemoterNameFragment.ACTION_RENAME,
                                dev.mCategoryId, dev.mDevId, (short) 0, dev.getName());
                    }

                } else if (ThemeManager.getString(R.string.bsvw_comm_delete).equals(item)) {
                    // Delete is offered only for real remotes; this guard returns in any other
                    // case.
                    if(dev == null) {
                        return ;
                    }
                    // The native result is not checked here; the list changes on the next event 4
                    // or resume.
                    McbBldIrtInfo.jniDeleteIrtDev(mHandle, dev.mDevId);
                }
            }
        });
        dialogFragment.show(this);
    }

    private void setTitleName() {
        // Shows the device's display name once the device is loaded, and a generic title before
        // that.
        if(mBldIrtSlave != null) {
            setTitle(UiUtils.Dev.getDevShowName(mBldIrtSlave));
        } else {
            setTitle(ThemeManager.getString(com.galmevo.mcbbldirt.R.string.bldirt_irt_name));
        }
    }

    @Override
    public void onKitEventReceived(int eventid, int handle, int err) {
        UiUtils.Dev.logKitEvent(this, eventid, handle, err);
        switch (eventid) {
            case 4:
                // Only event 4 is acted on: the device is looked up again and the list is rebuilt.
                if (initDatas()) {
                    refreshPageUi();
                }
                break;
            default:
                break;
        }
    }

}
