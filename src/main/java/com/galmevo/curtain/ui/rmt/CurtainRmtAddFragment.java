/*
 * Runs the remote pairing screen for a chained curtain slave and binds keys from remotes that its
 * gateway master finds. initDatas resolves the curtain device and its gateway. initView registers
 * for events 4 and 1721 and asks the gateway to start a search. Event 1721 starts the countdown
 * and wave animation and marks the search active. While the search is active, each event 4
 * rebuilds the list of curtain remote keys from the gateway's search results. Tapping an unbound
 * key asks the curtain device to bind it. When the countdown ends, the page shows the list with an
 * ok icon or the failure state with a retry button.
 */
package com.galmevo.curtain.ui.rmt;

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
import com.galmevo.curtain.R;
import com.galmevo.curtain.dev.CurtainDev;
import com.galmevo.curtain.dev.McbCurtainSlave;
import com.galmevo.curtain.ui.data.CurtainRmtHolderData;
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
 * description：串接窗帘-遥控器添加界面
 *
 */
public class CurtainRmtAddFragment extends BaseFragment implements IItemClickListener, TimeCounter.ITimeCallBack, KitEventHandler {
    /**
     * Timeout handed to showWaitDialog after a bind request is accepted in onItemClick.
     */
    private static final int    DELAY_WAIT_DIALOG = 4000;

    /**
     * Each curtain remote found yields two rows, one for key id KEY_A and one for KEY_B.
     */
    private static final byte         KEY_A          = 0;
    private static final byte         KEY_B          = 1;
    /**
     * Used both as the search duration sent to jniMcbRmtSearch and as the starting value of the
     * countdown shown in mTvCounter.
     */
    private static final int          SF_MAX_TIMER   = 30;
    private McbGwDev mMcbGwDev;
    private CurtainDev               mCurtainDev;
    private WaveLineView             mWaveView;

    private Button                   mBtnBindAll;
    private TextView                 mTvTitle;
    private TextView                 mTvDesc;
    private TextView                 mTvCounter;
    private Button                   mBtnReTry;


    private BaseRecyclerAdapter      mRvAdapter;
    private RecyclerView             mRvList;
    /**
     * Rebuilt by refreshList; whether it is empty decides between success and failure when the
     * countdown ends.
     */
    private List<CurtainRmtHolderData> mListData      = new ArrayList<>();

    //计时器
    private TimeCounter    mTimeCounter;
    private ImageView mIvState;
    /**
     * Set by event 1721 and cleared by showTimeoutStat, so event 4 only refreshes the list during
     * an active search.
     */
    private boolean                  mStartSearching  = false;


    public static void showThisPage(@NonNull Context context, int handle) {
        SimpleActivity.startFragment(context, CurtainRmtAddFragment.class, handle);
    }

    /**
     * Accepts only a McbCurtainSlave and returns false when it has no master gateway or supports
     * no remotes. Event 4 also calls it again to pick up fresh device references.
     */
    @Override
    protected boolean initDatas() {
        BaseDev dev = getBaseDev();
        if (dev instanceof McbCurtainSlave) {
            McbCurtainSlave slave = (McbCurtainSlave) dev;
            mCurtainDev = slave;
            mMcbGwDev = slave.getMaster();
        }
        if(mMcbGwDev == null || mCurtainDev == null || mCurtainDev.getCurtainMaxSupportRmt() <= 0){
            return false;
        }
        return true;
    }

    @Override
    protected void initField() {
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.mbgw_fragment_search_rmt);
    }

    @Override
    protected void initView() {
        mRootView.setBackgroundDrawable(BsvwThemeProvider.getProvider().getGradientMainDrawable());

        mWaveView = (WaveLineView) findViewById(R.id.wlv_anim);
        mIvState = (ImageView) findViewById(R.id.iv_rmt_state);
        mTvCounter = (TextView) findViewById(R.id.tv_rmt_count_down);
        mBtnBindAll = (Button) findViewById(R.id.btn_rmt_bind_all);

        mTvTitle = (TextView) findViewById(R.id.tv_rmt_title);
        mTvDesc = (TextView) findViewById(R.id.tv_rmt_desc);
        mBtnReTry = (Button) findViewById(R.id.btn_rmt_research);

        mRvList = (RecyclerView) findViewById(R.id.rv_rmt_list);
        mRvList.setLayoutManager(new LinearLayoutManager(getContext()));
        mRvList.setItemAnimator(null);
        mRvList.addItemDecoration(new RmtItemDecoration(getContext(), 1));
        mRvList.setAdapter(mRvAdapter = SimpleAdapterHelper.recyclerAdapter());

        // The counter is created stopped; it only runs once event 1721 calls doStartAnim.
        mTimeCounter = new TimeCounter();
        mTimeCounter.setTimeCallBack(this);
        mTimeCounter.stop();

        mBtnBindAll.setVisibility(View.INVISIBLE);
        setOnClickListener(mBtnReTry);

        // 发送搜索遥控器
        showSearchingStat();
        refreshCounter(SF_MAX_TIMER);

        setTitle(R.string.mbgw_rmt_search_page_title);
        // Event 4 is watched on both the page handle and the gateway handle, and 1721 only on the
        // gateway; onDestroyView removes all of them.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 4);
        ShareData.sKitEventDispatcher.registerEvent(this, mMcbGwDev.getHandle(), 4);
        ShareData.sKitEventDispatcher.registerEvent(this, mMcbGwDev.getHandle(), 1721);

    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        if (v == mBtnReTry) {
            //重新搜索
            showSearchingStat();
        }
    }

    /**
     * Shared by first entry and by retry. It puts the views back into the searching layout and
     * then sends the start command again.
     */
    private void showSearchingStat() {
        // Resetting first lets a retry count down again instead of carrying over the previous run.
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
        //允许搜索网关中的遥控器
        sendStartCmd();
    }

    private void doStartAnim() {
        mTimeCounter.start();
        mWaveView.start();
    }


    /**
     * Result codes pass through KitRs.clibRsMap, where 0 means accepted. On success the wait
     * dialog stays until event 1721 dismisses it; otherwise the page goes straight to the failure
     * state.
     */
    private void sendStartCmd() {
        int ret = McbGwDev.jniMcbRmtSearch(mMcbGwDev.getHandle(), SF_MAX_TIMER);
        if (KitRs.clibRsMap(ret) == 0) {
            showWaitDialog(getStringSafely(R.string.common_loading_wait));
        } else {
            showAlert(getStringSafely(R.string.bsvw_comm_fail));
            showTimeoutStat();
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistering before super keeps dispatcher callbacks from touching views that are being
        // torn down.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
        if (null != mTimeCounter) {
            mTimeCounter.stop();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != mWaveView) {
            mWaveView.stop();
        }
    }

    private void showTimeoutStat() {
        //显示最终搜索结果 显示重新搜索按钮 显示中间标题提示文字
        mTvCounter.setVisibility(View.INVISIBLE);

        mBtnBindAll.setVisibility(View.INVISIBLE);
        mRvList.setVisibility(View.INVISIBLE);

        mBtnReTry.setVisibility(View.VISIBLE);
        mTvTitle.setVisibility(View.VISIBLE);
        mTvDesc.setVisibility(View.VISIBLE);

        mTvTitle.setText(R.string.bsvw_comm_search_failed);
        mTvDesc.setText(R.string.mbgw_rmt_remind_failed);
        setStateImg(false);

        // Clearing the flag makes later event 4 updates leave the list untouched until a new
        // search starts.
        mStartSearching = false;
    }

    /**
     * Replaces the countdown text with the cloud icon, ok or failed.
     */
    private void setStateImg(boolean isOk) {
        mIvState.setVisibility(View.VISIBLE);
        mTvCounter.setVisibility(View.INVISIBLE);
        mIvState.setImageResource(isOk ? R.drawable.mbgw_rmt_cloud_ok : R.drawable.mbgw_rmt_cloud_failed);
    }

    private void refreshCounter(int count) {
        mTvCounter.setText(String.valueOf(count));
    }

    /**
     * Converts the elapsed value into remaining time: time 5 shows 25, and time 30 gives 0.
     * Anything at or below 0 stops the wave and the counter and shows the outcome.
     */
    @Override
    public void timeCallBack(int time) {
        int progress = SF_MAX_TIMER - time;
        if (progress <= 0) {
            //计时结束 显示结果
            mWaveView.stop();
            mTimeCounter.stop();
            // An empty list at the end counts as failure; any rows found count as success.
            if (mListData.size() == 0) {
                showTimeoutStat();
            } else {
                setStateImg(true);
            }
        } else {
            refreshCounter(progress);
        }
    }

    /**
     * Keeps only remotes of type 2 and expands each into two key rows. For example, three results
     * with one of type 2 give two rows. The title and description are hidden whenever rows exist.
     */
    private void refreshList() {
        ClibMcbSearchRmt[] rmts = getSearchRids();
        mListData.clear();
        if (null != rmts) {
            for (ClibMcbSearchRmt rmt : rmts) {
                // 只列出窗帘遥控器类型
                if (rmt.mRemoteType == 2) {
                    mListData.add(buildRidListItem(rmt.mRemoteId, KEY_A));
                    mListData.add(buildRidListItem(rmt.mRemoteId, KEY_B));
                }
            }
        }
        mRvList.setVisibility(mListData.size() > 0 ? View.VISIBLE : View.INVISIBLE);
        mTvTitle.setVisibility(mListData.size() > 0 ? View.INVISIBLE : View.VISIBLE);
        mTvDesc.setVisibility(mListData.size() > 0 ? View.INVISIBLE : View.VISIBLE);
        mRvAdapter.updateData(mListData);
        mRvAdapter.notifyDataSetChanged();
    }

    //构建rid+keyId列表 item
    private CurtainRmtHolderData buildRidListItem(int rid, byte keyId) {
        // 遍历串接窗帘设备中的遥控器,判断此按钮是否已添加至串接窗帘设备中
        boolean added = false;
        ClibMcbCommRemote[] devRmts = mCurtainDev.getCurtainRemotes();
        CurtainRmtHolderData holderData = new CurtainRmtHolderData(rid, keyId);
        holderData.mItemClickListener = this;
        holderData.mOriData = rid;
        holderData.extraObj = keyId;
        if (devRmts != null) {
            for (ClibMcbCommRemote rmt : devRmts) {
                if (rmt.getRemoteId() == rid && keyId == rmt.getKeyId()) {
                    added = true;
                    break;
                }
            }
        }
        holderData.mChecked = added;
        return holderData;
    }

    /**
     * Rows already bound are ignored. The bind command uses the page handle, the curtain slave's
     * handle, not the gateway's. The checked state is recomputed only when a later event 4
     * rebuilds the list during an active search.
     */
    @Override
    public void onItemClick(View view, BaseHolderData holderData) {
        CurtainRmtHolderData rmtData = (CurtainRmtHolderData) holderData;
        // 如果遥控此按钮已被添加到串接窗帘设备,则不再添加
        if (rmtData.mChecked) {
            return;
        }
        int rid = (int) holderData.mOriData;
        byte keyId = (byte) holderData.extraObj;
        // 添加遥控按钮
        int ret = McbCurtainSlave.jniMcbSetRemote(mHandle, rid, keyId);
        if (KitRs.clibRsMap(ret) == 0) {
            showWaitDialog("", DELAY_WAIT_DIALOG);
        } else {
            showAlert(getStringSafely(R.string.bsvw_comm_fail));
        }
    }

    /**
     * Returns null when the gateway or its info is missing; refreshList treats that as no results.
     */
    private ClibMcbSearchRmt[] getSearchRids() {
        if (mMcbGwDev == null) {
            return null;
        }
        McbGwInfo info = mMcbGwDev.getMcbGwInfo();
        if (info != null && info.mGwInfo != null) {
            return info.mGwInfo.mSearchRmts;
        }
        return null;
    }

    @Override
    public void onKitEventReceived(int event, int handle, int mask) {
        switch (event) {
            case 4:
                if (mStartSearching) {
                    initDatas();
                    refreshList();
                }
                break;
            // A running counter means the search has already started, so repeated 1721 events do
            // not restart the countdown or animation.
            case 1721:
                if (mTimeCounter.isRunning()) {
                    return;
                }
                dismissWaitDialog();
                doStartAnim();
                mStartSearching = true;
                break;
        }
    }
}
