/*
 * Shows one lamp remote as a three-column grid of key buttons (A, B, ALL, C, D, power) over a list
 * of that remote's online light slaves. The remote device is handed in through static sRmtDev:
 * showThisPage sets it, initDatas copies it into fields, the delayed refresh may replace it, and
 * onDestroy clears it. refreshPageUi enables each key when its key group has an online light, then
 * rebuilds the light list. Key taps either open a group control page through McbLightRmtCtrlHelper
 * or toggle power on all online slaves. The overflow menu opens key setup or delay settings, and a
 * successful key setup schedules repeated delayed reloads.
 */
package com.galmevo.mcblight.ui.rmt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.DevUiInterface;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.comm.light.impl.LightPowerInterface;
import com.galmevo.mcbgw.data.ClibLampRemote;
import com.galmevo.mcbgw.data.ClibLampRemoteKey;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.mcblight.R;
import com.galmevo.mcblight.data.ClibMcbLightRemote;
import com.galmevo.mcblight.dev.McbLightRmtDev;
import com.galmevo.mcblight.dev.McbLightSlave;
import com.galmevo.mcblight.impl.helper.McbLightRmtCtrlHelper;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.view.dialog.popmenu.PopMenu;
import com.galmevo.view.dialog.popmenu.PopMenuItem;
import com.galmevo.view.dialog.popmenu.PopMenuItemClickListener;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.data.DevListData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;
import com.galmevo.view.recyview.swipe.OnSwipeMenuItemClickListener;
import com.galmevo.view.recyview.swipe.SwipeItemHelper;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;

import java.util.ArrayList;
import java.util.List;

public class McbLightRemoteFragment extends BaseListFragment implements KitEventHandler,
        OnSwipeMenuItemClickListener{
    /**
     * Number of remote key groups. refreshTopList reads the keys only when the array length equals
     * this, and colorArray is sized by it.
     */
    private final static int RMT_KEY_NUM = 4;
    private final static int DEF_GRID_SIZE = 3;
    /**
     * Action codes that identify grid items. The on-screen order comes from the add order in
     * initView, not from these values.
     */
    private final static int ACTION_A = 1;
    private final static int ACTION_B = 2;
    private final static int ACTION_C = 3;
    private final static int ACTION_D = 4;
    private final static int ACTION_ALL = 5;
    private final static int ACTION_POWER = 6;

    /**
     * Request code for the key setup page. onActivityResult acts only on this code.
     */
    private final static int REQUEST_CD = 1001;

    /**
     * 5000 ms, passed to postLoopTimes both as the first delay and as the repeat delay, with
     * DELAY_REAL_REFRESH_TIMES as the count.
     */
    private final static int DELAY_REAL_REFRESH = 5 * 1000;
    private final static int DELAY_REAL_REFRESH_TIMES = 2;

    /**
     * Static handoff between showThisPage and the new fragment. Being static, it is shared by
     * every instance of this page.
     */
    public static McbLightRmtDev sRmtDev;

    /** 当前遥控器ID */
    private int mRmtId;
    /** 当前遥控器数据对象 */
    private ClibLampRemote mLampRemote;
    /** 灯控的设备对象 */
    private McbLightRmtDev mRmtDev;
    /** 灯开关控制接口 */
    private LightPowerInterface mPowerImpl;

    /** 顶部列表的ITEM数据 */
    private List<McbRmtKeyItemData> mTopListItems = new ArrayList<>();
    /** 顶部列表的适配器 */
    private BaseRecyclerAdapter mTopListAdapter;
    /** 灯列表 */
    private List<DevListData> mLightList = new ArrayList<>();

    public static void showThisPage(Context context, McbLightRmtDev dev) {
        sRmtDev = dev;
        // The page is started only for a non-null device. Passing null still clears sRmtDev.
        if (sRmtDev != null) {
            SimpleActivity.startFragment(context, McbLightRemoteFragment.class);
        }
    }

    @Override
    protected void initField() {

    }

    @Override
    protected void setContent() {
        setContentView(R.layout.mlgt_light_remote_fragment);
    }

    @Override
    protected boolean initDatas() {
        if (sRmtDev == null) {
            return false;
        }
        mRmtDev = sRmtDev;
        // mHandle is replaced with the remote's master handle, and the remote id and lamp data are
        // cached from the same device.
        mHandle = mRmtDev.getMasterHandle();
        mRmtId = mRmtDev.getRemoteId();
        mLampRemote = mRmtDev.getLampRemote();

        // Succeeds only when lamp remote data exists. This method also runs again on event 4 and
        // in mPostRealRefresh, and each run re-reads sRmtDev.
        return mLampRemote != null;
    }

    @Override
    protected void initView() {
        super.initView();

        setTitle(mRmtDev.getNickName());

        mTopListAdapter = SimpleAdapterHelper.recyclerAdapter();

        SimpleItemDecoration divider = new SimpleItemDecoration(getContext());
        // The theme's divider color is used, with the given literal as the default when the theme
        // has none.
        divider.setLineColor(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_theme_divide_line, 0x26FFFFFF));
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), DEF_GRID_SIZE);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.mlgt_rmt_recycler);
        // With no item animator, each updateAndNotifyData call redraws the items without change
        // animations.
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(divider);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mTopListAdapter);

        // This decoration is for the base class's light list, separate from the grid's divider.
        setItemDecoration(new SimpleItemDecoration(getContext()));

        // 把数据默认做好
        mTopListItems.add(createTopListData(ACTION_A, R.drawable.mlgt_ic_rmt_ctrl_a));
        mTopListItems.add(createTopListData(ACTION_B, R.drawable.mlgt_ic_rmt_ctrl_b));
        mTopListItems.add(createTopListData(ACTION_ALL, R.drawable.mlgt_ic_rmt_ctrl_all));
        mTopListItems.add(createTopListData(ACTION_C, R.drawable.mlgt_ic_rmt_ctrl_c));
        mTopListItems.add(createTopListData(ACTION_D, R.drawable.mlgt_ic_rmt_ctrl_d));
        mTopListItems.add(createTopListData(ACTION_POWER, R.drawable.mlgt_ic_rmt_ctrl_power));

        initMoreMenu();
    }

    private void initMoreMenu() {
        // Any right-side buttons already added are removed before the menu button is added.
        mCtrlBarHelper.clearRightAdded();
        mCtrlBarHelper.addPopMenuButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopMenu menu = new PopMenu(getActivity());
                menu.addItem(new PopMenuItem(R.drawable.mlgt_ic_rmt_ctrl,
                        getStringSafely(R.string.mlgt_rmt_ctrl)));
                // The delay entry is offered only when the remote device reports delay support.
                if (isSupportDelay()) {
                    menu.addItem(new PopMenuItem(R.drawable.mlgt_ic_rmt_light,
                            getStringSafely(R.string.cmlt_power_switch_delay)));
                }
                menu.setOnItemClickListener(new PopMenuItemClickListener() {
                    @Override
                    public void onItemClick(String item) {
                        // The tapped entry is identified by its text, so it is compared with the
                        // same resource strings used to build the menu.
                        if (getStringSafely(R.string.cmlt_power_switch_delay).equals(item)) {
                            McbLightRmtSettingFragment.showThisPage(getContext(), sRmtDev);

                        } else if (getStringSafely(R.string.mlgt_rmt_ctrl).equals(item)) {
                            showSetRmtKeyInfo();
                        }
                    }
                });
                menu.show(v);
            }
        });
    }

    private void showSetRmtKeyInfo() {
        final String title = getStringSafely(R.string.mlgt_rmt_key);
        // One entry per key name, each reading title plus key name. Every entry uses the main
        // color.
        final String[] itemArray = new String[ClibMcbLightRemote.KEY_NAME.length];
        final int[] colorArray = new int[RMT_KEY_NUM];
        colorArray[0] = mMainColor;
        colorArray[1] = mMainColor;
        colorArray[2] = mMainColor;
        colorArray[3] = mMainColor;
        for (int i = 0; i < ClibMcbLightRemote.KEY_NAME.length; i ++) {
            itemArray[i] = title + ClibMcbLightRemote.KEY_NAME[i];
        }
        StripDialogFragment fragment = DialogFactory.buildStripDialog(null,
                itemArray, colorArray);
        fragment.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
            @Override
            public void onItemClick(String key) {
                // The position of the matched text becomes the key index, so the second entry
                // opens key (byte) 1. REQUEST_CD routes the result back to onActivityResult.
                for (int i = 0; i < itemArray.length; i++) {
                    if (itemArray[i].equals(key)) {
                        McbLightRemoteSetFragment.showThisPage(McbLightRemoteFragment.this,
                                mRmtId, (byte) i, REQUEST_CD);
                    }
                }
            }
        });
        fragment.setColorCancel(mMainColor);
        fragment.show(this);
    }

    private boolean isSupportDelay() {
        return mRmtDev.isSupportDelay();
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        
        refreshTopList();

        refreshSlaveList();
    }

    /**
     * When no item has the action, a new A item that is not in the grid is returned, so callers
     * never receive null.
     */
    private McbRmtKeyItemData getTopListItemByAction(int action) {
        for (McbRmtKeyItemData item : mTopListItems) {
            if (item.mAction == action) {
                return item;
            }
        }
        return createTopListData(ACTION_A, R.drawable.mlgt_ic_rmt_ctrl_a);
    }

    private void refreshTopList() {
        ClibLampRemoteKey[] keys = mLampRemote != null ? mLampRemote.mRemoteKeys : null;
        // keys[0] to keys[3] map to A to D, and ALL is enabled when any group has an online light.
        // Example: if only keys[2] has an online slave, C and ALL are enabled and A, B and D are
        // not. Without exactly four keys, every item is disabled.
        if (keys != null && keys.length == RMT_KEY_NUM) {
            final boolean enableA = hasOnlineLight(keys[0]);
            final boolean enableB = hasOnlineLight(keys[1]);
            final boolean enableC = hasOnlineLight(keys[2]);
            final boolean enableD = hasOnlineLight(keys[3]);
            getTopListItemByAction(ACTION_A).setEnableAnSelected(enableA);
            getTopListItemByAction(ACTION_B).setEnableAnSelected(enableB);
            getTopListItemByAction(ACTION_C).setEnableAnSelected(enableC);
            getTopListItemByAction(ACTION_D).setEnableAnSelected(enableD);
            getTopListItemByAction(ACTION_ALL).setEnableAnSelected(enableA | enableB | enableC | enableD);

        } else {
            for (McbRmtKeyItemData item : mTopListItems) {
                item.mEnable = false;
            }
        }

        // 电源键不会受分组影响
        getTopListItemByAction(ACTION_POWER).mEnable = true;

        // The adapter is refreshed from the list itself, since items were changed in place.
        mTopListAdapter.updateAndNotifyData(mTopListItems);
    }


    /**
     * Returns true at the first slave handle that resolves to an online device. A null handle
     * array, unresolved handles or all-offline devices give false.
     */
    private boolean hasOnlineLight(@NonNull ClibLampRemoteKey grp) {
        if (grp.mSlaveHandle == null) {
            return false;
        }

        for (int handle : grp.mSlaveHandle) {
            BaseDev dev = getBaseDev(handle);
            if (dev != null && dev.isOnline()) {
                return true;
            }
        }
        return false;
    }

    private void refreshSlaveList() {
        // Rebuilt from scratch with online slaves only. onMenuItemClick indexes this list by
        // adapter position, so the two must stay in step.
        mLightList.clear();
        for (MacbeeSlave slave : getRmtLightSlaveList()) {
            if (slave.isOnline()) {
                mLightList.add(createLightData((McbLightSlave) slave));
            }
        }
        updateListDatas(mLightList);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();

        // Registers with handle 0, unlike the gateway page, with the argument 4. The registration
        // is removed on pause.
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 4);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();

        ShareData.sKitEventDispatcher.unRegisterEvent(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static keeps a later page from picking up this remote.
        sRmtDev = null;
    }

    @Override
    public void onKitEventReceived(int eventId, int handle, int err) {
        switch (eventId) {
            case 4:
                // On event 4 the data is reloaded from sRmtDev, and the UI is refreshed only if
                // the reload succeeded. Other event ids are ignored.
                if (initDatas()) {
                    refreshPageUi();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onInitDataFailed() {
        // The alert is shown before the base class handles the failure.
        showAlert(getStringSafely(R.string.mlgt_rmt_no_online_light));
        super.onInitDataFailed();
    }

    private McbRmtKeyItemData createTopListData(int action, int icRes) {
        McbRmtKeyItemData data = new McbRmtKeyItemData();

        data.mIcRes = icRes;
        data.mAction = action;

        data.mItemClickListener = mTopListItemClick;

        return data;
    }

    private DevListData createLightData(@NonNull McbLightSlave dev) {
        DevListData data = new DevListData();

        // The swipe menu is built from the device's swipe action bits with this fragment as
        // listener. The handle extra under "bf.k.handle" is read back in onMenuItemClick.
        data.setSwipeMenuItem(SwipeItemHelper.getInstance().createSwipeMenuByBitSet(
                dev.getSwipeActions(), this));
        data.mItemClickListener = mLightItemClick;
        data.icon = dev.getRmtListIc(mRmtId);
        data.iconColor = R.color.mlgt_rmt_list_ic_color;
        data.title = UiUtils.Dev.getDevShowName(dev);
        data.desc = getStringSafely(dev.parsePowerState());
        data.mOriData = dev;
        data.putExtra("bf.k.handle", dev.getHandle());

        return data;
    }

    private IItemClickListener<BaseHolderData> mLightItemClick = new IItemClickListener<BaseHolderData>() {
        @Override
        public void onItemClick(View v, BaseHolderData data) {
            McbLightSlave slave = (McbLightSlave) data.mOriData;
            // Opens the slave's own control page from this fragment, passing true.
            slave.gotoControlPage(McbLightRemoteFragment.this, true);
        }
    };

    private IItemClickListener<BaseHolderData> mTopListItemClick = new IItemClickListener<BaseHolderData>() {
        @Override
        public void onItemClick(View v, BaseHolderData data) {
            McbRmtKeyItemData keyData = (McbRmtKeyItemData) data;

            McbLightRmtCtrlHelper helper = null;
            switch (keyData.mAction) {
                case ACTION_A:
                    // Bytes 0 to 3 select groups A to D, and ALL passes 7. getPowerImpl uses the
                    // same 7.
                    helper = new McbLightRmtCtrlHelper(mRmtDev, (byte) 0);
                    break;

                case ACTION_B:
                    helper = new McbLightRmtCtrlHelper(mRmtDev, (byte) 1);
                    break;

                case ACTION_C:
                    helper = new McbLightRmtCtrlHelper(mRmtDev, (byte) 2);
                    break;

                case ACTION_D:
                    helper = new McbLightRmtCtrlHelper(mRmtDev, (byte) 3);
                    break;

                case ACTION_ALL:
                    helper = new McbLightRmtCtrlHelper(mRmtDev, (byte) 7);
                    break;

                case ACTION_POWER:
                    // Power leaves helper null, so no control page is opened.
                    onClickPower(keyData);
                    break;

                default:
                    break;
            }

            if (helper != null) {
                helper.createData();
                helper.gotoControlPage(McbLightRemoteFragment.this);
            }
        }
    };

    private void onClickPower(McbRmtKeyItemData data) {
        CommSoundHelper.getInstance().playSound(7);

        // The item's selection toggles and the new value is applied to every online slave's light.
        // Example: starting unselected with slaves 2 and 3 online, both get setPower(true), and
        // the power interface then receives slave 2's getPower().
        data.mSelected = ! data.mSelected;
        final boolean power = data.mSelected;

        McbLightSlave onlineSlave = null;
        for (MacbeeSlave slave : getRmtLightSlaveList()) {
            if (slave.isOnline()) {
                if (onlineSlave == null) {
                    onlineSlave = (McbLightSlave) slave;
                }

                ((McbLightSlave) slave).getMcbLight().setPower(power);
            }
        }

        if (onlineSlave != null) {
            LightPowerInterface powerInterface = getPowerImpl();
            if (powerInterface != null) {
                powerInterface.setPower(onlineSlave.getPower());
            }
        }

        // The item is redrawn, and the light list is rebuilt so each description is parsed again
        // from the slave's power state.
        data.notifyDataChanged();

        // 灯列表刷新
        refreshSlaveList();
    }

    private LightPowerInterface getPowerImpl() {
        if (mPowerImpl == null) {
            // Created once for group 7 and cached. createData runs before getLightImpl, and the
            // result can be null, which the caller checks.
            mPowerImpl = new McbLightRmtCtrlHelper(mRmtDev, (byte) 7).createData()
                    .getLightImpl(LightPowerInterface.class);
        }
        return mPowerImpl;
    }

    private List<McbLightSlave> getRmtLightSlaveList() {
        return mRmtDev.getRmtLightSlaveList();
    }

    @Override
    public void onMenuItemClick(BaseSwipeHolder holder, int position, int menuPosition, String btnText) {
        // The swipe is closed first. position indexes mLightList, and the handle comes from the
        // extra stored in createLightData.
        holder.close(true);
        BaseHolderData itemData = mLightList.get(position);
        if (itemData.mOriData instanceof DevUiInterface) {
            DevUiInterface dui = (DevUiInterface) itemData.mOriData;
            Object obj = itemData.getExtra("bf.k.handle");
            if (obj instanceof Integer) {
                int result = SwipeItemHelper.getInstance().handleClickSwipeMenu(this,
                        (Integer) obj, dui, menuPosition);
                // A result of -32 or -31 shows the not-authorized toast. Every result is logged.
                if (result == -32 || result == -31) {
                    AlertToast.showAlert(ThemeManager.getString(R.string.bsvw_not_auth_dev_tips));
                }
                Log.Fragment.d("click the swipe_menu : " + dui + ",menuIndex = " + menuPosition + ",result = " + result);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful key setup result counts. Any pending refresh is removed first so
        // repeated results do not stack schedules.
        if (requestCode == REQUEST_CD && resultCode == Activity.RESULT_OK) {
            removePost(mPostRealRefresh);
            // 延时多次重新加载数据并刷新界面
            postLoopTimes(mPostRealRefresh, DELAY_REAL_REFRESH, DELAY_REAL_REFRESH, DELAY_REAL_REFRESH_TIMES);
        }
    }

    private Runnable mPostRealRefresh = new Runnable() {
        @Override
        public void run() {
            // Looks up the latest remote device by id. A null lookup keeps the previous sRmtDev,
            // and the UI refreshes only when the reload succeeds.
            McbLightRmtDev rmtDev = McbLightRmtDev.getRmtDev(mRmtId);
            if (rmtDev != null) {
                sRmtDev = rmtDev;
            }
            if (initDatas()) {
                refreshPageUi();
            }
        }
    };
}
