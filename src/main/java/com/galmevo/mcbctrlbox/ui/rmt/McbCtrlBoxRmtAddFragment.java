/*
 * Runs a timed search for remote controls through the gateway that owns a control-box slave
 * device, and lets the user bind a found remote key to that box. initDatas resolves the slave and
 * its gateway, and initView sets up the list, the counter and the event registrations and then
 * starts a search. The countdown and wave animation begin only when event 1721 arrives; from then
 * on, each event 4 rebuilds the list from the gateway's search results. When the countdown ends,
 * the page shows the found or the failed state, and tapping an unbound row sends a bind request
 * for that remote and key.
 */
package com.galmevo.mcbctrlbox.ui.rmt;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.BsvwThemeProvider;
import com.galmevo.mcbctrlbox.R;
import com.galmevo.mcbctrlbox.data.McbCtrlBoxInfo;
import com.galmevo.mcbctrlbox.dev.McbCtrlBoxSlave;
import com.galmevo.mcbctrlbox.ui.data.McbCtrlBoxRmtHolderData;
import com.galmevo.mcbgw.data.ClibMcbCommRemote;
import com.galmevo.mcbgw.data.ClibMcbSearchRmt;
import com.galmevo.mcbgw.data.McbGwInfo;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.mcbgw.ui.rmt.RmtItemDecoration;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.widget.WaveLineView;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.smartconfig.TimeCounter;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备遥控搜索类
 */
public class McbCtrlBoxRmtAddFragment extends BaseFragment implements IItemClickListener,
        TimeCounter.ITimeCallBack, KitEventHandler {
    /**
     * Timeout passed to showWaitDialog after a bind request has been accepted.
     */
    private static final int DELAY_WAIT_DIALOG = 4000; // DELAY_WAIT_DIALOG超时时间
    private static final byte KEY_A = 0;        // A键索引
    private static final byte KEY_B = 1;        // B键索引
    /**
     * Search length in seconds: sent to the gateway with the search command and used as the
     * starting value of the on-screen countdown.
     */
    private static final int SF_MAX_TIMER = 30; // 最长为30s

    private RecyclerView mRvList;
    private ImageView mIvState;
    private TextView mTvCounter, mTvTitle, mTvDesc;
    private Button mBtnReTry, mBtnBindAll;
    private WaveLineView mWaveView;
    private TimeCounter mTimeCounter; // 扫描倒计时
    private List<McbCtrlBoxRmtHolderData> mListData = new ArrayList<>();
    private BaseRecyclerAdapter mRvAdapter;
    private McbGwDev mMcbGwDev;
    private McbCtrlBoxSlave mcbCtrlBoxSlave;
    /**
     * Set once event 1721 confirms the search and cleared on timeout; event 4 refreshes the list
     * only while it is true.
     */
    private boolean mStartSearching = false;


    public static void showThisPage(@NonNull Context context, int devHandle) {
        SimpleActivity.startFragment(context, McbCtrlBoxRmtAddFragment.class, devHandle);
    }

    @Override
    protected void initField() {}

    @Override
    protected boolean initDatas() {
        BaseDev baseDev = getBaseDev();
        if (baseDev instanceof McbCtrlBoxSlave) {
            mcbCtrlBoxSlave = (McbCtrlBoxSlave) baseDev;
            mMcbGwDev = mcbCtrlBoxSlave.getMaster();
        }
        return mMcbGwDev != null && mcbCtrlBoxSlave != null &&
                mcbCtrlBoxSlave.getCurtainMaxSupportRmt() > 0;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.mbgw_fragment_search_rmt);
    }

    @Override
    protected void initView() {
        mRootView.setBackgroundDrawable(BsvwThemeProvider.getProvider().getGradientMainDrawable());

        mWaveView = findViewById(R.id.wlv_anim);
        mIvState = findViewById(R.id.iv_rmt_state);
        mTvCounter = findViewById(R.id.tv_rmt_count_down);
        mBtnBindAll = findViewById(R.id.btn_rmt_bind_all);
        mTvTitle = findViewById(R.id.tv_rmt_title);
        mTvDesc = findViewById(R.id.tv_rmt_desc);
        mBtnReTry = findViewById(R.id.btn_rmt_research);
        mRvList = findViewById(R.id.rv_rmt_list);
        mRvList.setLayoutManager(new LinearLayoutManager(getContext()));
        // Item animations are turned off; refreshList replaces the whole data set and calls
        // notifyDataSetChanged each time.
        mRvList.setItemAnimator(null);
        mRvList.addItemDecoration(new RmtItemDecoration(getContext(), 1));
        mRvList.setAdapter(mRvAdapter = SimpleAdapterHelper.recyclerAdapter());

        // 设置计时器
        mTimeCounter = new TimeCounter();
        mTimeCounter.setTimeCallBack(this);
        // Kept stopped here; doStartAnim starts it only after the gateway sends event 1721.
        mTimeCounter.stop();

        mBtnBindAll.setVisibility(View.INVISIBLE);

        setOnClickListener(mBtnReTry);

        showSearchingStat();
        refreshCounter(SF_MAX_TIMER);
        setTitle(R.string.mbgw_rmt_search_page_title);

        // Event 4 is registered on both this device's handle and the gateway's handle, and 1721
        // only on the gateway's; onDestroyView removes every registration.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 4);
        ShareData.sKitEventDispatcher.registerEvent(this, mMcbGwDev.getHandle(), 4);
        ShareData.sKitEventDispatcher.registerEvent(this, mMcbGwDev.getHandle(), 1721);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        // Retry runs the whole search flow again: counter reset, UI reset and a new search
        // command.
        if (v == mBtnReTry) {
            showSearchingStat();
        }
    }

    /**
     * Shows only the countdown, title and description; the list, state icon and buttons stay
     * hidden until results arrive or the search times out.
     */
    private void showSearchingStat() {
        mTimeCounter.resetTimer();
        mIvState.setVisibility(View.INVISIBLE);
        mBtnBindAll.setVisibility(View.INVISIBLE);
        mBtnReTry.setVisibility(View.INVISIBLE);
        mRvList.setVisibility(View.INVISIBLE);
        mTvCounter.setVisibility(View.VISIBLE);
        mTvTitle.setVisibility(View.VISIBLE);
        mTvDesc.setVisibility(View.VISIBLE);
        refreshCounter(SF_MAX_TIMER);
        mTvTitle.setText(R.string.bsvw_comm_searching);
        mTvDesc.setText(R.string.mbgw_rmt_remind_press);
        sendStartCmd();
    }

    private void doStartAnim() {
        mTimeCounter.start();
        mWaveView.start();
    }

    /**
     * 发送开始搜索帧
     */
    private void sendStartCmd() {
        // A mapped result of 0 means the gateway accepted the search, and the wait dialog stays up
        // until event 1721 dismisses it. Any other result shows an error and goes straight to the
        // failed state.
        int rslt = McbGwDev.jniMcbRmtSearch(mMcbGwDev.getHandle(), SF_MAX_TIMER);
        if (KitRs.clibRsMap(rslt) == 0) {
            showWaitDialog(getStringSafely(R.string.common_loading_wait));
        } else {
            showAlert(getStringSafely(R.string.bsvw_comm_fail));
            showTimeoutStat();
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistering and stopping the counter here means no event or tick callback reaches
        // views that are being destroyed.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
        if (mTimeCounter != null) {
            mTimeCounter.stop();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWaveView != null) {
            mWaveView.stop();
        }
    }

    /**
     * 显示无设备界面
     */
    private void showTimeoutStat() {
        mTvCounter.setVisibility(View.INVISIBLE);
        mBtnBindAll.setVisibility(View.INVISIBLE);
        mRvList.setVisibility(View.INVISIBLE);
        mBtnReTry.setVisibility(View.VISIBLE);
        mTvTitle.setVisibility(View.VISIBLE);
        mTvDesc.setVisibility(View.VISIBLE);
        mTvTitle.setText(R.string.bsvw_comm_search_failed);
        mTvDesc.setText(R.string.mbgw_rmt_remind_failed);
        setStateImg(false);
        // With the flag cleared, further event 4 notifications are ignored until a new search is
        // confirmed.
        mStartSearching = false;
    }

    /**
     * 显示找到遥控或者找不到遥控的icon
     *
     * @param hasRmt 是否找到遥控
     */
    private void setStateImg(boolean hasRmt) {
        mIvState.setVisibility(View.VISIBLE);
        mTvCounter.setVisibility(View.INVISIBLE);
        mIvState.setImageResource(hasRmt ? R.drawable.mbgw_rmt_cloud_ok : R.drawable.mbgw_rmt_cloud_failed);
    }

    /**
     * 刷新倒计时
     *
     * @param count 倒计时
     */
    private void refreshCounter(int count) {
        mTvCounter.setText(String.valueOf(count));
    }

    @Override
    public void timeCallBack(int second) {
        // second is treated as elapsed time. For example, second 12 shows 18 remaining, and at
        // second 30 or later the search ends.
        int timerLeft = SF_MAX_TIMER - second;
        if (timerLeft <= 0) {
            mWaveView.stop();
            mTimeCounter.stop();
            // An empty list at the end means nothing was found; otherwise the found icon replaces
            // the counter while the list stays visible.
            if (mListData.size() == 0) {
                showTimeoutStat();
            } else {
                // 找到设备
                setStateImg(true);
            }
        } else {
            refreshCounter(timerLeft);
        }
    }

    /**
     * 刷新遥控列表
     */
    private void refreshList() {
        // The list is rebuilt from scratch from the gateway's current results, so rows for remotes
        // that are no longer reported disappear.
        ClibMcbSearchRmt[] rids = getSearchRids();
        mListData.clear();
        if (rids != null) {
            for (ClibMcbSearchRmt rid : rids) {
                // Only remotes of type 2 are listed, each as two rows, key A then key B. For
                // example, two type-2 remotes and one other remote give four rows.
                if (rid.mRemoteType == 2) {
                    mListData.add(buildRidListItem(rid.mRemoteId, KEY_A));
                    mListData.add(buildRidListItem(rid.mRemoteId, KEY_B));
                }
            }
        }

        // With results, the list replaces the title and description; with none, those texts show
        // again.
        mRvList.setVisibility(mListData.size() > 0 ? View.VISIBLE : View.INVISIBLE);
        mTvTitle.setVisibility(mListData.size() > 0 ? View.INVISIBLE : View.VISIBLE);
        mTvDesc.setVisibility(mListData.size() > 0 ? View.INVISIBLE : View.VISIBLE);
        mRvAdapter.updateData(mListData);
        mRvAdapter.notifyDataSetChanged();
    }

    /**
     * 生成表项数据
     *
     * @param rid 遥控器id
     * @param keyId 遥控器按键 (A == 0, B == 1)
     * @return 表项数据
     */
    private McbCtrlBoxRmtHolderData buildRidListItem(int rid, byte keyId) {

        // The row is checked when the slave already holds a curtain remote with the same remote id
        // and key id; a null remote array leaves it unchecked.
        ClibMcbCommRemote[] curtainRemotes = mcbCtrlBoxSlave.getCurtainRemotes();
        McbCtrlBoxRmtHolderData listItemData = new McbCtrlBoxRmtHolderData(rid, keyId);
        listItemData.mItemClickListener = this;
        // The remote id and key id are stored on the item so onItemClick can send them without
        // looking them up again.
        listItemData.mOriData = rid;
        listItemData.extraObj = keyId;
        boolean bindState = false;
        if (curtainRemotes != null) {
            for (ClibMcbCommRemote remote : curtainRemotes) {
                if (remote.getRemoteId() == rid &&
                        keyId == remote.getKeyId()) {
                    bindState = true;
                    break;
                }
            }
        }
        listItemData.mChecked = bindState;
        return listItemData;
    }

    @Override
    public void onItemClick(View view, BaseHolderData data) {
        McbCtrlBoxRmtHolderData listItemData = (McbCtrlBoxRmtHolderData) data;
        // 如果已绑定了遥控则直接返回
        if (listItemData.mChecked) {
            return;
        }

        // These casts match what buildRidListItem stored: an Integer remote id and a Byte key id.
        int rid = (int) data.mOriData;
        byte keyId = (byte) data.extraObj;
        // The bind request goes to this fragment's device handle, not the gateway's. The checked
        // marks change only when refreshList runs again.
        int ret = McbCtrlBoxInfo.jniSetBoxRemote(mHandle, rid, keyId);
        if (KitRs.clibRsMap(ret) == 0) {
            showWaitDialog("", DELAY_WAIT_DIALOG);
        } else {
            showAlert(getStringSafely(R.string.bsvw_comm_fail));
        }
    }

    /**
     * 获得搜索到的遥控id
     *
     * @return 遥控id，如果没有则为null
     */
    private ClibMcbSearchRmt[] getSearchRids() {
        // Returns null when the gateway, its info or its inner gateway info is missing;
        // refreshList treats that as no results.
        if (mMcbGwDev != null) {
            McbGwInfo mcbGwInfo = mMcbGwDev.getMcbGwInfo();
            if (mcbGwInfo != null && mcbGwInfo.mGwInfo != null) {
                return mcbGwInfo.mGwInfo.mSearchRmts;
            }
        }
        return null;
    }

    @Override
    public void onKitEventReceived(int eventType, int handle, int subType) {
        switch (eventType) {
            case 4:
                if (mStartSearching) {
                    // The slave and gateway are resolved again before rebuilding, so the checked
                    // marks come from the current slave's curtain remotes.
                    initDatas();
                    refreshList();
                }
                break;
            case 1721:
                // 没有正在倒计时
                if (!mTimeCounter.isRunning()) {
                    dismissWaitDialog();
                    doStartAnim();
                    mStartSearching = true;
                }
                break;
            default:
                break;
        }
    }
}
