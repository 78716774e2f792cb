/*
 * Abstract list fragment that rebuilds its item list on a background thread and swaps the result
 * into the adapter on the main thread. refreshPageUi() cancels any build still running, calls
 * handleDatasInThread on a new thread, replaces mDataSource in onNext and pushes it with
 * updateListDatas in onComplete. The device count returned by that build sets mDelayRefreshMs, and
 * a delayed mCheckRefreshTask forces another refresh if a filter event is still pending. Swipe
 * callbacks from SwipeItemHelper keep mSwipeItemMoving current, with mCheckSwipeTask clearing it
 * when no item remains open. Pausing closes open items, unregisters the listener, disposes the
 * build and clears every handler task.
 */
package com.galmevo.base.cmpg;

import android.os.Handler;
import android.support.annotation.Nullable;

import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.swipe.OnSwipeStateListener;
import com.galmevo.view.recyview.swipe.SwipeItemHelper;
import com.galmevo.view.recyview.swipe.SwipeItemLayout;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.common.SimpleSubscriber;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Description: 公共同步刷新列表，数据在子线程中整理后统一刷新界面
 */


public abstract class BaseSyncListFragment extends BaseListFragment implements OnSwipeStateListener {

    // 最小自动更新时间，小于此时间不刷新界面
    private final static int DEX_FRESH_UI_MIN = 2000;
    // 设备数量较多时的刷新间隔
    private final static int DEX_FRESH_UI_MAX = 5000;
    // 设备数量的界线，超过设备的数量要进行刷新调整
    private final static int DEX_DEV_COUNT_THRESHOLD = 200;
    // 滑动操作开始后，延时检查是否仍有打开的Item
    private final static int DEX_CHECK_SWIPE_ITEM = 1500;

    /**
     * Written only in main-thread callbacks and refreshBaseMustItems; the background build fills
     * its own LinkedList, so this list is never touched off the main thread here.
     */
    private List<BaseHolderData> mDataSource = new ArrayList<>();

    /**
     * The latest build's subscription, disposed before a new build starts and when the page
     * pauses.
     */
    private Disposable mCurrentDisposable = null;

    /**
     * Bound to the Looper of the thread that constructs the fragment; onCompatPause empties its
     * whole queue.
     */
    private Handler mHandler = new Handler();
    // 因设备数量，动态改变自动刷新时间;
    protected volatile int mDelayRefreshMs = DEX_FRESH_UI_MIN;
    // 标记列表Item是否正在滑动
    protected boolean mSwipeItemMoving = false;
    /**
     * Cleared at the end of every refreshPageUi(); while true, both mCheckRefreshTask and a swipe
     * reaching state 2 force a refresh.
     */
    protected boolean mHasFilterEvent = false;
    /**
     * Passed once to updateListDatas in onComplete and then reset to false.
     */
    protected boolean mNeedCallUpdateRang = false;

    /**
     * Posted mDelayRefreshMs + 1000 ms after each refreshPageUi(), e.g. 3000 ms at the 2000 ms
     * default; it reloads data through refreshPageUi(true) only when a filter event is pending and
     * no item is being swiped.
     */
    private Runnable mCheckRefreshTask = new Runnable() {
        @Override
        public void run() {
            if (mHasFilterEvent && !mSwipeItemMoving) {
                refreshPageUi(true);
                Log.Fragment.w("long time to receive event, prepare to update dev list items.");
            }
        }
    };
    // 判断这个界面是否存在有界面操作的task
    private Runnable mCheckSwipeTask = new Runnable() {
        @Override
        public void run() {
            Log.Fragment.d("handle swipe item moving check, mSwipeItemMoving : %s.", mSwipeItemMoving);
            // Clears a moving flag left set when no item is actually open after the 1500 ms wait.
            if (mSwipeItemMoving && !SwipeItemHelper.getInstance().hasOpenedSwipeItems()) {
                Log.Fragment.e("check swipe item moving is not opened.");
                mSwipeItemMoving = false;
            }
        }
    };

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // The listener is registered only while resumed; onCompatPause sets it back to null.
        SwipeItemHelper.getInstance().setSwipeMovingListener(this);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // 关闭已经打开的Item
        SwipeItemHelper.getInstance().closeOpenedSwipeItemWithAnim();
        SwipeItemHelper.getInstance().setSwipeMovingListener(null);
        if (mCurrentDisposable != null && !mCurrentDisposable.isDisposed()) {
            // 页面不显示时，取消RxJava的订阅和任务执
            mCurrentDisposable.dispose();
            mCurrentDisposable = null;
        }
        // 清空handler队列， 所有任务全部结束
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void OnSwipeStateChanged(@Nullable SwipeItemLayout swipeItem, int state) {
        Log.Fragment.d("swipe state changed, current state : %d.", state);
        // States 1 and 3 mark swiping; state 1 also restarts the 1500 ms check, and state 2 clears
        // the flag.
        if (state == 1) {
            mSwipeItemMoving = true;
            mHandler.removeCallbacks(mCheckSwipeTask);
            mHandler.postDelayed(mCheckSwipeTask, DEX_CHECK_SWIPE_ITEM);
        } else if (state == 2) {
            mSwipeItemMoving = false;
            // 刷新间隔内且没有过滤事件时不刷新设备列表
            if (!BsLogicUtils.IntervalTime.refreshInTime(mDelayRefreshMs) || mHasFilterEvent) {
                // Skipped only when refreshInTime(mDelayRefreshMs) holds and no filter event is
                // pending.
                refreshPageUi();
            }
        } else if (state == 3) {
            mSwipeItemMoving = true;
        }
    }

    @Override
    public void OnSwipeItemMoving(SwipeItemLayout swipeItem, boolean isMoving) {
        Log.Fragment.d("swipe state changed isMoving : %s, mSwipeItemMoving : %s.", isMoving, mSwipeItemMoving);
        if (!isMoving) {
            // When movement stops, the flag follows whether any swipe item is still open.
            mSwipeItemMoving = SwipeItemHelper.getInstance().hasOpenedSwipeItems();
        }
    }

    /**
     * 刷新内部的数据源
     */
    @Override
    protected void refreshPageUi(boolean refrshInsideListDatas) {
        // 初始化底层数据
        if (refrshInsideListDatas && !initDatas()) {
            // A failed initDatas() skips both the default items and the superclass refresh.
            return;
        }

        refreshBaseMustItems();

        // 同时刷新UI
        // 防止refreshPageUi重复调用refreshPageUi导致初始化多次，这里直接进行
        // UI刷新，数据由外界更新
        super.refreshPageUi(refrshInsideListDatas);
    }

    @Override
    public void refreshPageUi() {
        // Unlike the boolean overload, this one starts the background build below.
        super.refreshPageUi();

        // Only the newest build may deliver results; an older one is cancelled.
        if (mCurrentDisposable != null && !mCurrentDisposable.isDisposed()) {
            mCurrentDisposable.dispose();
            Log.Fragment.w("unsubscribe last Refresh Subscription !!!!");
        }

        Observable.create(new ObservableOnSubscribe<List<BaseHolderData>>() {
            @Override
            public void subscribe(ObservableEmitter<List<BaseHolderData>> e) throws Exception {
                List<BaseHolderData> newDatas = new LinkedList<>();

                // Subclasses fill newDatas and return the device count used for the refresh
                // interval.
                int devCount = handleDatasInThread(newDatas);

                // Set on the background thread, hence volatile; e.g. 250 devices give 5000 ms,
                // exactly 200 give 2000 ms, and a negative override falls back to 2000 ms.
                mDelayRefreshMs = getCustomDelayRefreshMs(devCount);
                if (mDelayRefreshMs < 0) {
                    mDelayRefreshMs = DEX_FRESH_UI_MIN;
                }

                Log.Fragment.i("prepare to send dev list item to update, devNums : %d, item size : %d.",
                        devCount, newDatas.size());
                // The whole list is emitted as one item, so onNext replaces the data source in a
                // single step.
                e.onNext(newDatas); // 发送列表的数据事件（整体发送)
                e.onComplete();     // 发送数据排入队列结束事件
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<List<BaseHolderData>>() {
                    @Override
                    public void onComplete() {
                        Log.Fragment.d("receive the dev list item refresh complete.");
                        // The result arrives asynchronously, so a page that is no longer active is
                        // not updated.
                        if (isPageActive()) {
                            // 所有数据排入队列完毕，通知Fragment去执行界面更新
                            // 考虑 Adapter的实现，更新列表界面
                            updateListDatas(mDataSource, mNeedCallUpdateRang);
                            mNeedCallUpdateRang = false;

                            // Fills default items if the new list came back empty.
                            refreshBaseMustItems();

                            Log.Fragment.e("refresh all the dev list item !!!!!!!");
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        // Stored so the next refresh or onCompatPause can cancel this build.
                        mCurrentDisposable = d;
                    }

                    @Override
                    public void onNext(List<BaseHolderData> dataList) {
                        Log.Fragment.d("receive the dev list item, size : %d.", dataList.size());
                        if (isPageActive()) {
                            // 用接收到的整个列表替换当前数据源
                            mDataSource.clear();
                            mDataSource.addAll(dataList);

                            Log.Fragment.w("add all the dev list item !!!!!!!");
                        }
                    }
                });

        // 避免最后一次为结束的刷新，进行一次触发
        BsLogicUtils.IntervalTime.refreshRefreshTime();
        // Runs right after subscribing, so mDelayRefreshMs may still hold the previous build's
        // value.
        mHandler.removeCallbacks(mCheckRefreshTask);
        mHandler.postDelayed(mCheckRefreshTask, mDelayRefreshMs + 1000);
        // Cleared synchronously, before the background build has finished.
        mHasFilterEvent = false;
    }

    // ----------------------------------------------------------------------------------
    // ------------------供子类继承的管理接口------------------------------------------------
    // ----------------------------------------------------------------------------------

    // 如果mDataSource里面为空，添加默认数据项
    protected void refreshBaseMustItems() {
        // handleEmptyDatas may add placeholder items; the adapter is updated even if it adds none.
        if (mDataSource.isEmpty()) {
            handleEmptyDatas(mDataSource);
            updateListDatas(mDataSource);
        }
    }

    // 根据设备数量返回自动刷新间隔
    protected int getCustomDelayRefreshMs(int devCount) {
        // The threshold is exclusive: only counts above 200 switch to the longer interval.
        if (devCount > DEX_DEV_COUNT_THRESHOLD) {
            return DEX_FRESH_UI_MAX;
        } else {
            return DEX_FRESH_UI_MIN;
        }
    }

    /**
     * 处理list里的数据
     *
     * @param list 添加list里的数据
     * @return 需要 依靠数量进行判断的 设备数量
     */
    protected int handleDatasInThread(List<BaseHolderData> list) {
        // The default adds no items and returns 0, which selects the 2000 ms interval.
        return 0;
    }

    /**
     * 当数据源为空的，如果存在默认数据项
     *
     * @param list the data list to handle
     */
    protected void handleEmptyDatas(List<BaseHolderData> list) {
        // do nothing
    }
}
