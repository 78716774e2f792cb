/*
 * Shows a screen for one infrared remote bound to a slave device: tabbed key panels plus five
 * fixed key buttons, and, for category 3 devices that support channels, a channel list. The page
 * either sends the pressed key to the device at once or, in link mode, only records the chosen key
 * id and returns it to the caller through the Save button. Device state comes from McbBldIrtInfo,
 * which initDatas reloads on resume and on kit event 4 before refreshPageUi rebuilds the channel
 * list. The child panels get the same argument bundle as this page and receive the selected key id
 * through doSomeTask.
 */
package com.galmevo.mcbbldirt.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbbldirt.R;
import com.galmevo.mcbbldirt.data.ClibIrtvConst;
import com.galmevo.mcbbldirt.data.McbBldIrtInfo;
import com.galmevo.mcbbldirt.dev.McbBldIrtSlave;
import com.galmevo.mcbbldirt.helper.BldHelper;
import com.galmevo.mcbbldirt.ui.fragment.remoterpanels.RemoterDirectionFragment;
import com.galmevo.mcbbldirt.ui.fragment.remoterpanels.RemoterMixFragment;
import com.galmevo.mcbbldirt.ui.fragment.remoterpanels.RemoterNumFragment;
import com.galmevo.mcbbldirt.ui.holder.ChannelItemHolderData;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleRecyclerView;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;
import com.galmevo.view.recyview.swipe.OnSwipeMenuItemClickListener;
import com.galmevo.view.recyview.swipe.SwipeItemHelper;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClibIrtChannelData;
import com.galmevo.wukit.data.ClibIrtChannelInfo;
import com.galmevo.wukit.data.ClibIrtChannelItem;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description : 红外遥控器控制界面
 */


public class BldIrtRemoterFragment extends BaseFragment implements KitEventHandler {
    /**
     * Static handle to the live page; set in initField and cleared in onDestroy only while it
     * still points to this instance.
     */
    public static BldIrtRemoterFragment _instance;

    private SimpleRecyclerView          mRecycleChannel;
    protected ViewPager                 mViewPager;
    protected TabLayout                 mTabLayout;
    private BaseRecyclerAdapter         mRecyclerAdapter;
    protected ImageButton               mBtnPower;
    protected ImageButton               mBtnMenu;
    protected ImageButton               mBtnHome;
    protected ImageButton               mBtnUsb;
    protected ImageButton               mBtnMute;
    protected FragmentManager           mFragmentManager;
    private Button                      mBtnActionRemoter;
    private Button                      mBtnActionMenu;
    private View                        mViewRemoterBtns;
    protected View                      mViewAction;

    protected List<String>              mTitleList  = new ArrayList<String>();
    private List<ImageButton>           mImgBtns    = new ArrayList<ImageButton>();
    private List<ChannelItemHolderData> mChannelList = new ArrayList<ChannelItemHolderData>();
    private String[]                    mDefaultChannels;
    /**
     * Key id last picked by a key button or passed in through doSomeTask; Save in link mode
     * refuses to finish while it is 0.
     */
    private byte                        mKeyId      = 0;
    /**
     * Bit set with only bit 20 set; the swipe menu built from it yields menuPosition 20, which the
     * swipe listener treats as delete.
     */
    private EnhBitSet                   mChannelSwipe;
    private String                      configName;
    private int                         configIndex;

    private boolean                     mIsLink;// 是否是关联界面
    protected String                    mDevName;
    protected byte                      mCategory;
    protected byte                      mDevId;
    protected Bundle                    mBundle;

    private McbBldIrtSlave              mBldIrtSlave;
    private McbBldIrtInfo               mBldIrtInfo;
    /**
     * Panels shown by the pager, in tab order; MyFragmentPageAdapter writes the fragment it
     * actually attaches back into this same list.
     */
    private List<Fragment>              views       = new ArrayList<Fragment>();

    /**
     * Packs every argument getExtras reads back, using the same keys, and opens the page for a
     * result under BldHelper.REQUEST_CODE_BLD_IRT.
     */
    public static void showThisPage( @NonNull BaseFragment parent, String k_ui_type, int k_ui_index, boolean isLnk, int handle, byte type, byte devId, @NonNull String name){
        Bundle bundle=new Bundle();
        bundle.putInt("bf.k.handle", handle);
        bundle.putString("k.ui_type.config",k_ui_type);
        bundle.putInt("k.ui_index.config",k_ui_index);
        bundle.putByte("dev_id", devId);
        bundle.putByte("type", type);
        bundle.putString("dev_name", name);
        bundle.putBoolean("is_lnk", isLnk);
        SimpleActivity.startFragmentForResult(parent, BldIrtRemoterFragment.class, bundle,BldHelper.REQUEST_CODE_BLD_IRT);
    }
    // 滑动菜单点击监听
    private OnSwipeMenuItemClickListener    mSwipeItemListener      =
            new OnSwipeMenuItemClickListener() {
                @Override
                public void onMenuItemClick(BaseSwipeHolder holder, int index, int menuPosition,
                                            String btnText) {
                    // The row is closed first, so it is also closed when the bound data is not a
                    // channel row and the method returns early.
                    holder.close(true);
                    BaseHolderData holderData = holder.getBindData();
                    if (!(holderData instanceof ChannelItemHolderData)) {
                        return;
                    }

                    // 删除菜单
                    if (menuPosition == 20) {
                        // The whole channel record bound to this remote is rewritten rather than
                        // one item removed on the device; the list shown on screen is only rebuilt
                        // later, by refreshPageUi on resume or on kit event 4.
                        ClibIrtChannelData channelData = findChannelByDevId();
                        if (channelData != null && channelData.getItems() != null) {
                            List<ClibIrtChannelItem> list = new ArrayList<ClibIrtChannelItem>();
                            for (ClibIrtChannelItem item : channelData.getItems()) {
                                // Every item whose value matches the row's value string is
                                // dropped, so with item values 5, 12, 5, deleting a row showing
                                // "5" leaves only 12.
                                if (!((ChannelItemHolderData) holderData).mValue.equals(String.valueOf(item.mValue))) {
                                    list.add(item);
                                }
                            }
                            channelData.mItems = SysUtils.Arrays.toArray(list);
                        }

                        // The raw native result is mapped through KitRs.clibRsMap, and any nonzero
                        // mapped code is shown as a failure toast.
                        int data = ClibIrtChannelInfo.jniConfigChannelList2Dev(mHandle, JniUtil.toJniClassName(ClibIrtChannelData.class), channelData);
                        int rs = KitRs.clibRsMap(data);
                        if (rs != 0) {
                            AlertToast.showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
                        }
                    }
                }
            };

    @Override
    protected void initField() {

        // The static handle is set here, before the extras are read, so it points at this page
        // from its first setup step.
        _instance = this;
        getExtras();
        mDefaultChannels = ThemeManager.getStringArray(R.array.bld_remoter_channel_default);

        mChannelSwipe = new EnhBitSet();
        mChannelSwipe.set(20);

        // Link mode swaps the edit button for Save, which returns the result list [devId, keyId]
        // together with the config name and index it was given.
        if (mIsLink) {
            mCtrlBarHelper.addRightTextButton(getStringSafely(R.string.bsvw_comm_save), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mKeyId == 0) {
                        AlertToast.showAlert(getStringSafely(R.string.bldirt_remoter_key_no_choose));
                    } else {
                        Intent intent = new Intent();
                        // Both bytes are widened to int, so the caller gets a two-element
                        // ArrayList<Integer>, with the device id first.
                        ArrayList<Integer> list = new ArrayList<Integer>(2);
                        list.add((int)mDevId);
                        list.add((int)mKeyId);
                        intent.putExtra("k.ui_type.config",configName);
                        intent.putExtra("k.ui_index.config",configIndex);
                        intent.putExtra("k.ui_type.list",list);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }
            });
        } else {

            mCtrlBarHelper.addRightButton(R.drawable.bsvw_comm_edit, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BldIrtRemoterEditFragment.showThisPage(getContext(), mHandle, mCategory, mDevId, mDevName);
                }
            });
        }
    }

    @Override
    protected boolean initDatas() {
        // Returns true only when the handle resolves to a McbBldIrtSlave whose info is not null;
        // onResume and the event handler use this result to decide whether to refresh.
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (dev != null && dev instanceof McbBldIrtSlave ) {
            mBldIrtSlave = (McbBldIrtSlave) dev;
            mBldIrtInfo = mBldIrtSlave.getBldSlaveInfo();
            if (mBldIrtInfo == null) {
                return false;
            }
            return true;
        }

        return false;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.bld_remoter_main);
    }

    @Override
    protected void initView() {

        mViewAction = findViewById(R.id.lin_chart_action);
        mBtnActionRemoter = (Button) findViewById(R.id.btn_tab_remoter);
        mBtnActionMenu = (Button) findViewById(R.id.btn_tab_menu);
        mViewRemoterBtns = findViewById(R.id.lin_remoter_btns);
        mRecycleChannel = (SimpleRecyclerView) findViewById(R.id.fmwk_list_fragment_list);
        mTabLayout = (TabLayout) findViewById(R.id.remoter_tabs);
        mViewPager = (ViewPager) findViewById(R.id.vp_remoter_view);
        mBtnPower = (ImageButton) findViewById(R.id.btn_power);
        mBtnMenu = (ImageButton) findViewById(R.id.btn_menu);
        mBtnHome = (ImageButton) findViewById(R.id.btn_home);
        mBtnUsb = (ImageButton) findViewById(R.id.btn_usb);
        mBtnMute = (ImageButton) findViewById(R.id.btn_mute);


        // Needs mBldIrtInfo already loaded by initDatas; the channel/remote switch bar shows only
        // for category 3 with channel support.
        mViewAction.setVisibility((mBldIrtInfo.isSupportChannel() && mCategory == 3) ? View.VISIBLE : View.GONE);

        // The most panels any category adds is three, so a limit of 5 keeps every panel alive when
        // tabs change.
        mViewPager.setOffscreenPageLimit(5);
        setViews();

        // Collected so the highlight on all five key buttons can be reset together before one is
        // marked.
        mImgBtns = BldHelper.addImgButton(mBtnPower, mBtnMenu, mBtnHome, mBtnUsb, mBtnMute);
        setOnClickListener(mBtnPower, mBtnMenu, mBtnHome, mBtnUsb, mBtnMute, mBtnActionRemoter, mBtnActionMenu);

        initList();
    }

    private void initList() {
        mRecyclerAdapter = SimpleAdapterHelper.recyclerAdapter();
        mRecyclerAdapter.updateAndNotifyData(mChannelList);
        mRecycleChannel.setLayoutManager(new LinearLayoutManager(getContext()));
        // Binds the adapter to mChannelList itself, so refreshPageUi can refill that list in place
        // and notify. Item animations are off.
        mRecycleChannel.setItemAnimator(null);
        mRecycleChannel.setAdapter(mRecyclerAdapter);
    }

    private void getExtras() {
        // Defaults when an extra is missing: category 2, device id 0, not link mode.
        mCategory = mExtra.getByte("type", (byte) 2);
        mDevId = mExtra.getByte("dev_id", (byte) 0);
        mDevName = mExtra.getString("dev_name");
        mIsLink = mExtra.getBoolean("is_lnk", false);
        configName=mExtra.getString("k.ui_type.config");
        configIndex=mExtra.getInt("k.ui_index.config");
        // A fresh bundle with the same keys, including this page's handle, is handed unchanged to
        // every child panel in setViews.
        mBundle = new Bundle();
        mBundle.putInt("bf.k.handle", mHandle);
        mBundle.putByte("type", mCategory);
        mBundle.putByte("dev_id", mDevId);
        mBundle.putString("dev_name", mDevName);
        mBundle.putBoolean("is_lnk", mIsLink);
        mBundle.putString("k.ui_type.config",configName);
        mBundle.putInt("k.ui_index.config",configIndex);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Events are only wanted while the page is visible; onCompatPause unregisters, so
        // onKitEventReceived runs only between the two calls.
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
        // Device data is reloaded on every resume, so changes made on the edit pages appear when
        // the user returns.
        if (initDatas()) {
            refreshPageUi();
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        // Rebuilt from scratch each time: first the device channels for this remote, then
        // placeholders for any default names still missing.
        mChannelList.clear();
        ClibIrtChannelData channelData = findChannelByDevId();
        // Null items are skipped. Every real channel row is valid, carries its numeric value as
        // text, and gets the delete swipe menu.
        if (channelData != null && channelData.getItems() != null) {
            for (ClibIrtChannelItem item : channelData.getItems()) {
                if (item == null) {
                    continue;
                }

                ChannelItemHolderData itemData = new ChannelItemHolderData();
                itemData.mVaild = true;
                itemData.mId = item.getId();
                itemData.mName = item.getName();
                itemData.mValue = String.valueOf(item.getValue());
                itemData.mItemClickListener = mChannelItemClicker;
                itemData.setSwipeMenuItem(SwipeItemHelper.getInstance().createSwipeMenuByBitSet(mChannelSwipe,
                        mSwipeItemListener));
                mChannelList.add(itemData);
            }
        }

        // With defaults A and B and a device channel named A, the list ends as device A followed
        // by a placeholder B.
        for (String defaultName : mDefaultChannels) {
            // The name check also covers placeholders added earlier in this loop, so a default
            // name repeated in the array is listed only once.
            if (!isExitVaildByName(defaultName)) {
                ChannelItemHolderData itemData = new ChannelItemHolderData();
                itemData.mVaild = false;
                itemData.mName = defaultName;
                // Placeholders get no id and no swipe menu, so they cannot be deleted, only tapped
                // to open the edit page.
                itemData.mValue = getStringSafely(R.string.bldirt_channel_item_default);
                itemData.mItemClickListener = mChannelItemClicker;
                mChannelList.add(itemData);
            }
        }

        mRecyclerAdapter.updateAndNotifyData(mChannelList);
    }

    private ClibIrtChannelData findChannelByDevId() {
        // Returns the first non-null valid channel record whose bound remote id equals mDevId, or
        // null when there are none.
        ClibIrtChannelData[] list = mBldIrtInfo.getChannels();
        if (!SysUtils.Arrays.isEmpty(list)) {
            for (ClibIrtChannelData channel : list) {
                if (channel != null && channel.isValid() && channel.getBindRemoteId() == mDevId) {
                    return channel;
                }
            }
        }
        return null;
    }

    private boolean isExitVaildByName(String name) {
        for (ChannelItemHolderData data : mChannelList) {
            if (name.equals(data.mName)) {
                return true;
            }
        }

        return false;
    }

    private IItemClickListener mChannelItemClicker = new IItemClickListener() {
        @Override
        public void onItemClick(View view, BaseHolderData holderData) {
            if (!(holderData instanceof ChannelItemHolderData)) {
                return;
            }

            ChannelItemHolderData data = (ChannelItemHolderData) holderData;
            // A valid row sends its channel value to the device; a placeholder opens the channel
            // edit page, prefilled with its id, name and placeholder text.
            if (data.mVaild) {
                // Short.valueOf throws NumberFormatException for text that is not a number or is
                // outside -32768..32767; valid rows hold String.valueOf of the device value.
                short curr = Short.valueOf(data.mValue);
                int arry = ClibIrtChannelInfo.jniCtrlIrtChannel(mHandle, mDevId, curr);
                int rs = KitRs.clibRsMap(arry);
                if (rs != 0) {
                    // 操作失败, 提示
                    AlertToast.showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
                }

            } else {
                // Passes 1 here, while the add button in the channel list view passes 0 with id 0,
                // a null name and an empty value.
                BldRemoterChannelEditFragment.showThisPage(getContext(), mHandle, (byte) 1,
                        mCategory, mDevId, data.mId, data.mName, data.mValue);
            }
        }
    };

    protected void setViews() {
        views.clear();


        // String concatenation turns a null device name into the text "null".
        setTitle(mDevName + "");
        RemoterDirectionFragment directFmt = new RemoterDirectionFragment();
        directFmt.setArguments(mBundle);

        RemoterNumFragment numFmt = new RemoterNumFragment();
        numFmt.setArguments(mBundle);

        RemoterMixFragment mixFmt = new RemoterMixFragment();
        mixFmt.setArguments(mBundle);

        // Categories 2 and 4 get number and direction panels, while 3 and 5 also get the mix panel
        // and hide Home. Any other category adds no panels, which leaves the pager empty.
        switch (mCategory) {
            case 2:
                mTitleList.add(getString(R.string.bldirt_remoter_num));
                mTitleList.add(getString(R.string.bldirt_remoter_diret));
                mTabLayout.setTabMode(TabLayout.MODE_FIXED);
                mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(0)));
                mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(1)));
                views.add(numFmt);
                views.add(directFmt);
                break;

            case 3:
                mTitleList.add(getString(R.string.bldirt_remoter_num));
                mTitleList.add(getString(R.string.bldirt_remoter_diret));
                mTitleList.add(getString(R.string.bldirt_remoter_mix));
                mTabLayout.setTabMode(TabLayout.MODE_FIXED);
                mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(0)));
                mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(1)));
                mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(2)));
                mBtnHome.setVisibility(View.GONE);
                views.add(numFmt);
                views.add(directFmt);
                views.add(mixFmt);
                break;

            case 4:
                mTitleList.add(getString(R.string.bldirt_remoter_num));
                mTitleList.add(getString(R.string.bldirt_remoter_diret));
                mTabLayout.setTabMode(TabLayout.MODE_FIXED);
                mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(0)));
                mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(1)));
                // Category 4 hides the USB and mute keys as well.
                mBtnUsb.setVisibility(View.GONE);
                mBtnMute.setVisibility(View.GONE);
                views.add(numFmt);
                views.add(directFmt);
                break;

            case 5:
                mTitleList.add(getString(R.string.bldirt_remoter_num));
                mTitleList.add(getString(R.string.bldirt_remoter_diret));
                mTitleList.add(getString(R.string.bldirt_remoter_mix));
                mTabLayout.setTabMode(TabLayout.MODE_FIXED);
                mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(0)));
                mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(1)));
                mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(2)));
                mBtnHome.setVisibility(View.GONE);
                views.add(numFmt);
                views.add(directFmt);
                views.add(mixFmt);
                break;
        }

        // The pager uses this fragment's child manager, so the panels go away with this page.
        mFragmentManager = getChildFragmentManager();
        // The adapter holds mTitleList and views themselves rather than copies, so titles and
        // panels stay paired by index.
        MyFragmentPageAdapter myFragmentPagerAdapter = new MyFragmentPageAdapter(mFragmentManager, mTitleList, views);
        mViewPager.setAdapter(myFragmentPagerAdapter);
        // setupWithViewPager removes the existing tabs and rebuilds them from the adapter's page
        // titles, so the tab text ends up coming from mTitleList through getPageTitle.
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setTabsFromPagerAdapter(myFragmentPagerAdapter);
    }

    @Override
    public void doSomeTask(int msgWhat) {
        // Clears the highlight on this page's five key buttons and records the key id it is given
        // as the current selection.
        BldHelper.setViewsColorFiter(getContext(), mImgBtns);
        this.mKeyId = (byte) msgWhat;
    }

    /**
     * Serves the panels from the shared list by position, with titles from the parallel title
     * list.
     */
    public class MyFragmentPageAdapter extends FragmentPagerAdapter {
        private List<Fragment> views;
        private List<String> title;

        public MyFragmentPageAdapter(FragmentManager fm, List<String> title, List<Fragment> views) {
            super(fm);
            this.title = title;
            this.views = views;
        }

        @Override
        public Fragment getItem(int position) {

            return views.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter reuses a fragment the manager already holds for this position
            // instead of calling getItem. Writing that instance back keeps views pointing at the
            // attached panels that the doSomeTask calls reach.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            views.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {

            return title.get(position);
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View view) {
        super.baseViewOnClickListerCallBack(view);
        // Every click on a registered view plays the sound before it is handled.
        CommSoundHelper.getInstance().playSound(6);
        int viewId = view.getId();

        // The two switch buttons only change which area is shown and replace the toolbar's right
        // button, then return early so no key is sent or recorded.
        if (viewId == R.id.btn_tab_remoter) {
            mBtnActionRemoter.setTextColor(mMainColor);
            mBtnActionRemoter.setBackgroundResource(R.drawable.bldirt_shape_rectangle50_white);
            mBtnActionMenu.setTextColor(ThemeManager.getColor(R.color.comm_white_40));
            mBtnActionMenu.setBackgroundResource(0);
            mViewRemoterBtns.setVisibility(View.VISIBLE);
            mRecycleChannel.setVisibility(View.GONE);
            mCtrlBarHelper.clearRightAdded();
            mCtrlBarHelper.addRightButton(R.drawable.bsvw_comm_edit, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BldIrtRemoterEditFragment.showThisPage(getContext(), mHandle, mCategory, mDevId, mDevName);
                }
            });
            return;


        } else if (viewId == R.id.btn_tab_menu) {
            mBtnActionRemoter.setTextColor(ThemeManager.getColor(R.color.comm_white_40));
            mBtnActionRemoter.setBackgroundResource(0);
            mBtnActionMenu.setTextColor(mMainColor);
            mBtnActionMenu.setBackgroundResource(R.drawable.bldirt_shape_rectangle50_white);
            mViewRemoterBtns.setVisibility(View.GONE);
            mRecycleChannel.setVisibility(View.VISIBLE);
            mCtrlBarHelper.clearRightAdded();
            // In the channel list view the toolbar button adds a channel instead of editing the
            // remote.
            mCtrlBarHelper.addRightButton(R.drawable.bsvw_comm_add, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BldRemoterChannelEditFragment.showThisPage(getContext(), mHandle, (byte) 0,
                            mCategory, mDevId, (byte) 0, null, "");

                }
            });
            return;
        } else if (viewId == R.id.btn_power) {
            // Key ids are the TvKey ordinals narrowed to a byte.
            mKeyId = (byte) ClibIrtvConst.TvKey.IV_KEY_POWER.ordinal();

        } else if (viewId == R.id.btn_menu) {
            mKeyId = (byte) ClibIrtvConst.TvKey.IV_KEY_MENU.ordinal();

        } else if (viewId == R.id.btn_home) {
            mKeyId = (byte) ClibIrtvConst.TvKey.IV_KEY_HOME.ordinal();

        } else if (viewId == R.id.btn_usb) {
            mKeyId = (byte) ClibIrtvConst.TvKey.IV_KEY_INPUT.ordinal();

        } else if (viewId == R.id.btn_mute) {
            mKeyId = (byte) ClibIrtvConst.TvKey.IV_KEY_MUTE.ordinal();
        }

        if(mIsLink){// 关联界面: 只记录选中的按键
            // Only image buttons are highlighted here; the chosen id is also passed to each
            // panel's doSomeTask.
            if (view instanceof ImageButton) {
                BldHelper.setViewsColorFiter(getContext(), mImgBtns);
                BldHelper.setViewsBlueStyle(getContext(), (ImageButton) view);
                for (Fragment fmt : views) {
                    if (fmt instanceof BaseFragment) {
                        ((BaseFragment) fmt).doSomeTask(mKeyId);
                    }
                }
            }
        }else {
            // Outside link mode the key is sent at once, and any nonzero result is shown as a
            // failure toast.
            int rst = McbBldIrtInfo.jniCtrlIrtKey(mHandle, mDevId, mKeyId);
            if(rst!=0){
                AlertToast.showAlert(getString(R.string.bsvw_comm_fail));
            }

        }

    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // The identity check keeps a newer page's handle from being cleared when an older instance
        // is destroyed later.
        if (_instance == this) {
            _instance = null;
        }
    }

    @Override
    public void onKitEventReceived(int eventId, int handle, int err) {
        UiUtils.Dev.logKitEvent(this, eventId, handle, err);
        // Only event 4 triggers a refresh, and only after a successful reload; every event is
        // logged first.
        if (eventId == 4 && initDatas()) {
            refreshPageUi();
        }
    }
}
