/*
 * Runs a timed search for remotes through the gateway device named by the fragment's handle, then
 * lists the ones found and binds one or all of them. Opening the page resets the counter and sends
 * the search command under a wait dialog. Kit event 1721 dismisses the dialog, starts the 30
 * second countdown and the wave animation, and lets event 4 rebuild the list from the gateway's
 * latest info. Event 1722 reports each bind result. When the countdown ends, timeCallBack chooses
 * between closing the page, the found state and the failed state with its retry button, using
 * mHasBindSuccess and the list size.
 */
package com.galmevo.mcblight.ui.rmt;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.BsvwThemeProvider;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.R;
import com.galmevo.mcbgw.data.ClibLampRemote;
import com.galmevo.mcbgw.data.ClibMcbSearchRmt;
import com.galmevo.mcbgw.data.McbGwInfo;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.mcbgw.ui.rmt.RmtHolderData;
import com.galmevo.mcbgw.ui.rmt.RmtItemDecoration;
import com.galmevo.view.dialog.toast.AlertToast;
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
 * Item clicks, timer ticks and kit events all arrive at this one instance, so the fields below are
 * shared by those three paths.
 */
public class McbRmtSearchFragment extends BaseFragment implements IItemClickListener, TimeCounter.ITimeCallBack, KitEventHandler {
    /** 搜索超时时间(单位:秒) */
    private final static int SF_MAX_TIMER = 30;
    /** 计时器 */
    private TimeCounter mTimeCounter;
    /** 绑定灯按钮 */
    private Button mBtnBindAll;
    /** 重试按钮 */
    private Button mBtnReTry;
    /** 波浪线控件 */
    private WaveLineView mWaveView;
    /** 云图标 */
    private ImageView mIvState;
    /** 计数 */
    private TextView mTvCounter;
    /** 标题 */
    private TextView mTvTitle;
    /** 描述信息 */
    private TextView mTvDesc;

    private RecyclerView mRvList;
    /** 阶段性绑定成功 */
    private boolean mHasBindSuccess = false;
    /** 是否已开始搜索, 避免刚进页面, 就开始扫描生成列表, 导致标题控件显示错乱问题 */
    private boolean mStartSearching = false;

    private BaseRecyclerAdapter mRvAdapter;
    /**
     * Rebuilt in full by refreshList on each event 4; its size decides which layout is shown while
     * searching and when the countdown ends.
     */
    private List<RmtHolderData> mListData = new ArrayList<>();
    /**
     * 开始本页面
     * @param context 上下文
     */
    public static void showThisPage(@NonNull Context context, int handle) {
        // The handle travels with the fragment class through SimpleActivity and is then used for
        // every McbGwDev call and event registration.
        SimpleActivity.startFragment(context, McbRmtSearchFragment.class, handle);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.mbgw_fragment_search_rmt);
    }

    @Override
    protected void initField() {
    }

    @Override
    protected void initView() {
        mRootView.setBackgroundDrawable(BsvwThemeProvider.getProvider().getGradientMainDrawable());
        // 初始化控件
        mWaveView = (WaveLineView) findViewById(R.id.wlv_anim);
        mIvState = (ImageView) findViewById(R.id.iv_rmt_state);
        mTvCounter = (TextView) findViewById(R.id.tv_rmt_count_down);
        mBtnBindAll = (Button) findViewById(R.id.btn_rmt_bind_all);
        mTvTitle = (TextView) findViewById(R.id.tv_rmt_title);
        mTvDesc = (TextView) findViewById(R.id.tv_rmt_desc);
        mBtnReTry = (Button) findViewById(R.id.btn_rmt_research);
        mRvList = (RecyclerView) findViewById(R.id.rv_rmt_list);
        // 初始化列表
        mRvList.setLayoutManager(new LinearLayoutManager(getContext()));
        mRvList.setItemAnimator(null);
        mRvList.addItemDecoration(
                new RmtItemDecoration(getContext(), 1f)
        );
        mRvAdapter = SimpleAdapterHelper.recyclerAdapter();
        mRvList.setAdapter(mRvAdapter);
        // 初始化计数控件
        mTimeCounter = new TimeCounter();
        mTimeCounter.setTimeCallBack(this);
        // The counter is left idle here, so isRunning stays false until event 1721 arrives and
        // starts it.
        mTimeCounter.stop();
        // 按钮点击事件
        setOnClickListener(mBtnBindAll, mBtnReTry);
        // 默认显示搜索中的状态
        showSearchingStat();
        // 更新倒计时文本
        refreshCounter(SF_MAX_TIMER);
        // 设置标题
        setTitle(R.string.mbgw_rmt_search_page_title);
        // 注册页面事件
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 4);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 1721);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 1722);
    }


    @Override
    protected boolean initDatas() {
        // 无需做任何处理
        return true;
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        if (v == mBtnBindAll) {
            // 绑定所有云遥控
            int retCode = McbGwDev.jniMcbRmtAdd(mHandle, getLightRmt());
            if (KitRs.clibRsMap(retCode) == 0) {
                showWaitDialog(getStringSafely(R.string.bsvw_comm_binding));
            } else {
                showAlert(getStringSafely(R.string.bsvw_comm_fail));
            }
        } else if (v == mBtnReTry) {
            // 显示搜索中状态
            showSearchingStat();
        }
    }

    /**
     * 显示时搜索中的状态
     */
    private void showSearchingStat() {
        // 重置计时器
        mTimeCounter.resetTimer();
        //进行UI的初始化
        mIvState.setVisibility(View.INVISIBLE);
        mBtnBindAll.setVisibility(View.INVISIBLE);
        mBtnReTry.setVisibility(View.INVISIBLE);
        mRvList.setVisibility(View.INVISIBLE);
        mTvCounter.setVisibility(View.VISIBLE);
        mTvTitle.setVisibility(View.VISIBLE);
        mTvDesc.setVisibility(View.VISIBLE);
        // 计数
        refreshCounter(SF_MAX_TIMER);
        mTvTitle.setText(R.string.bsvw_comm_searching);
        mTvDesc.setText(R.string.mbgw_rmt_remind_press);
        // 发送搜索命令, 开始搜索
        sendStartCmd();
    }

    /**
     * 执行开始动画
     */
    private void doStartAnim() {
        // 开始计时
        mTimeCounter.start();
        // 波浪动画开始
        mWaveView.start();
    }

    /**
     * 发送执行搜索命令
     */
    private void sendStartCmd() {
        // The wait dialog stays up until event 1721 dismisses it; a failed send shows the failed
        // layout with the retry button.
        int retCode = McbGwDev.jniMcbRmtSearch(mHandle, SF_MAX_TIMER);
        if (KitRs.clibRsMap(retCode) == 0) {
            showWaitDialog(getStringSafely(R.string.common_loading_wait));
        } else {
            showAlert(getStringSafely(R.string.bsvw_comm_fail));
            showTimeoutStat();
        }
    }

    @Override
    public void onDestroyView() {
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
        if (mTimeCounter != null) {
            // Stopped here, before the views go away, so that no further timeCallBack touches the
            // released widgets.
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
     * 显示超时的界面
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
        // Clearing this flag makes later event 4 deliveries ignored until the next event 1721.
        mStartSearching = false;
    }

    /**
     * 设置状态图标
     * @param isFound true: 成功, false: 失败
     */
    private void setStateImg(boolean isFound) {
        mIvState.setVisibility(View.VISIBLE);
        mTvCounter.setVisibility(View.INVISIBLE);
        mIvState.setImageResource(isFound ?
                R.drawable.mbgw_rmt_cloud_ok :
                R.drawable.mbgw_rmt_cloud_failed);
    }

    /**
     * 刷新计数器的状态
     * @param count 计数
     */
    private void refreshCounter(int count) {
        mTvCounter.setText(String.valueOf(count));
    }

    @Override
    public void timeCallBack(int timer) {
        // Each tick passes the elapsed seconds, so an elapsed value of 12 shows 18, and at 30 the
        // value reaches 0 and the search ends.
        int leftTim = SF_MAX_TIMER - timer;
        if (leftTim <= 0) {
            // 停止波浪及其它动画
            mWaveView.stop();
            // 停止计时
            mTimeCounter.stop();
            // 超时了
            if (mHasBindSuccess) {
                // 看看列表还没有余项
                if (mListData.size() == 0) {
                    doSuccessEvent();
                } else {
                    setStateImg(true);
                }
            } else {
                // 未完成绑定
                if (mListData.size() == 0) {
                    showTimeoutStat();
                } else {
                    setStateImg(true);
                }
            }
        } else {
            // 减1秒
            refreshCounter(leftTim);
        }
    }

    private void refreshList() {
        // Ids are read again from the gateway's current info each time, so items that became bound
        // meanwhile drop out of the list.
        int[] remoteIds = getLightRmt();
        // 清除列表数据并从新生成
        mListData.clear();
        if (remoteIds != null) {
            for (int id : remoteIds) {
                RmtHolderData data = new RmtHolderData(getStringSafely(R.string.mbgw_rmt_def_name),
                        UiUtils.Dev.getFormatNum(id));
                data.mItemClickListener = this;
                // Keeps the raw remote id so that onItemClick can bind exactly this item.
                data.mOriData = id;
                mListData.add(data);
            }
        }
        // 搜索结束, 跳下全部都绑定了, 直接结束本页面
        if (mListData.size() == 0 && !mTimeCounter.isRunning() && mHasBindSuccess) {
            doSuccessEvent();
            return;
        }
        // 搜索结束, 显示未搜到列表, 或个列表项
        mBtnBindAll.setVisibility(mListData.size() > 0 ? View.VISIBLE : View.INVISIBLE);
        mRvList.setVisibility(mListData.size() > 0 ? View.VISIBLE : View.INVISIBLE);
        mTvTitle.setVisibility(mListData.size() > 0 ? View.INVISIBLE : View.VISIBLE);
        mTvDesc.setVisibility(mListData.size() > 0 ? View.INVISIBLE : View.VISIBLE);
        mRvAdapter.updateData(mListData);
        mRvAdapter.notifyDataSetChanged();
    }

    /**
     * 成功事件处理
     */
    private void doSuccessEvent() {
        finish();
    }

    @Override
    public void onItemClick(View view, BaseHolderData holder) {
        // 弹出进度条
        int retCode = McbGwDev.jniMcbRmtAdd(mHandle, (int)holder.mOriData);
        if (KitRs.clibRsMap(retCode) == 0) {
            showWaitDialog(getStringSafely(R.string.bsvw_comm_binding));
        } else {
            showAlert(getStringSafely(R.string.bsvw_comm_fail));
        }
    }

    private int[] getLightRmt() {
        List<ClibMcbSearchRmt> rids = getSearchRids();
        List<Integer> ids = new ArrayList<>();
        for (ClibMcbSearchRmt rmt : rids) {
            // Only entries whose mRemoteType is 0 or 1 are kept; other types are never shown or
            // bound.
            if (rmt.mRemoteType == 0 || rmt.mRemoteType == 1) {
                ids.add(rmt.mRemoteId);
            }
        }

        // Copied into a primitive array, the form jniMcbRmtAdd takes; an empty result gives a
        // zero-length array.
        int[] retIds = new int[ids.size()];
        for (int i = 0; i < ids.size(); ++i) {
            retIds[i] = ids.get(i);
        }
        return retIds;
    }

    private List<ClibMcbSearchRmt> getSearchRids() {
        McbGwDev dev = getGwDev(mHandle);
        List<ClibMcbSearchRmt> rmts = new ArrayList<>();
        if (dev != null) {
            McbGwInfo mcbGwInfo = dev.getMcbGwInfo();
            // A missing device, info or search array yields an empty list, which the callers treat
            // as nothing found.
            if (mcbGwInfo != null && mcbGwInfo.mGwInfo != null && mcbGwInfo.mGwInfo.mSearchRmts != null) {
                ClibMcbSearchRmt[] localSearchRmts = mcbGwInfo.mGwInfo.mSearchRmts;
                ClibLampRemote[] localLampRemotes = mcbGwInfo.mGwInfo.mLampRemote;
                // 过滤掉已绑定过的遥控器id
                int i;
                for (i = 0; i < localSearchRmts.length; ++i) {
                    boolean isAlreadyBind = false;
                    if (localLampRemotes != null) {
                        for (ClibLampRemote local : localLampRemotes) {
                            if (local.mRemoteId == localSearchRmts[i].mRemoteId) {
                                // The first entry with a matching id decides the outcome, and it
                                // is excluded only when its mSupportDel is true; an id with no
                                // match, or with mSupportDel false, stays in the list.
                                isAlreadyBind = local.mSupportDel;
                                break;
                            }
                        }
                    }
                    if (!isAlreadyBind) {
                        rmts.add(localSearchRmts[i]);
                    }
                }
            }
        }
        return rmts;
    }

    private McbGwDev getGwDev(int handle) {
        BaseDev dev = UiShareData.sApiFactory.getDev(handle);
        // A handle with no device, or with a device of another kind, returns null, because
        // instanceof is false for null.
        if (dev instanceof McbGwDev) {
            return (McbGwDev) dev;
        }
        return null;
    }


    @Override
    public void onKitEventReceived(int event, int handle, int err) {
        switch (event) {
            case 4:
                // Before event 1721 confirms the search, updates are ignored, so entering the page
                // does not fill the list early.
                if (mStartSearching){
                    refreshList();
                }
                break;
            case 1721:
                // 可开始计时
                if (!mTimeCounter.isRunning()) {
                    dismissWaitDialog();
                    // 执行开始动画
                    doStartAnim();
                    mStartSearching = true;
                }
                break;
            case 1722:
                dismissWaitDialog();
                // err carries the bind result here; 0 means success.
                if (err == 0) {
                    // This flag is never cleared, so a success carries over into a retry and
                    // affects how the next timeout ends.
                    mHasBindSuccess = true;
                    AlertToast.showSuccessToast(getStringSafely(R.string.mbgw_rmt_remind_success));
                } else {
                    AlertToast.showFailedToast(getStringSafely(R.string.bsvw_comm_fail));
                }
                break;

            default:
                break;
        }
    }
}
