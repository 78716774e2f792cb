/*
 * Shows a list row holding a horizontal, looping carousel with one statistics page per device
 * type, snapped one page at a time. The data object owns the page list, which is reused across
 * binds, plus a visibility flag and the fragment and parent adapter. On bind, the holder rebuilds
 * that list from the shared record data, reusing page objects by type. It then chooses between a
 * full notify and a data-only update, and starts or stops the loop scroll, wave and arrow
 * animations according to mVisible. interceptNotify reapplies the animation state without
 * rebinding, unbinding stops the animations, and scrollOffset fades the fixed content.
 */
package com.galmevo.community.ui.data;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.community.R;
import com.galmevo.view.custom.CircleWaveView;
import com.galmevo.view.custom.GuideArrowView;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleLoopAdapter;
import com.galmevo.view.recyview.impl.IFixItemOffsetInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevRecordData;
import com.galmevo.wukit.tools.Log;

import java.util.ArrayList;
import java.util.List;

public class CmtyDevListCircleData extends BaseHolderData {

    /**
     * The holder mutates this list in place on every bind, so page objects and their counts
     * persist between binds.
     */
    private List<CmtyDevListCirclePageData> mList = new ArrayList<>();
    /**
     * Read on bind and in interceptNotify. When true the animations run, and when false they stop.
     */
    public boolean mVisible = true;
    private BaseFragment mBsFragment;
    private BaseRecyclerAdapter mParentAdapter;

    public CmtyDevListCircleData(BaseFragment fragment, BaseRecyclerAdapter parentAdapter) {
        mBsFragment = fragment;
        mParentAdapter = parentAdapter;
    }

    @Override
    public int getLayoutId() {
        return R.layout.cmty_item_dev_list_circle;
    }


    public static class CmtyDevListCircleHolder extends BaseHolder<CmtyDevListCircleData>
            implements IFixItemOffsetInterface {
        private static final int DEF_SINGLE_SIZE = 1;
        private static final float NO_ALPHA = 1.0F;

        private RecyclerView mRecyclerView = findViewById(R.id.cmty_recycler);
        private CircleWaveView mCwv = findViewById(R.id.cmty_cwv);
        private GuideArrowView mArrowView = findViewById(R.id.cmty_arrow_view);
        private View mFixView = findViewById(R.id.cmty_fix_content);

        private SimpleLoopAdapter mLoopAdapter;

        public CmtyDevListCircleHolder(View itemView) {
            super(itemView);

            // The loop layout manager scrolls horizontally, not reversed. The loop adapter is
            // attached to the same RecyclerView.
            SimpleLoopAdapter.LoopLayoutManager layoutManager = new SimpleLoopAdapter
                    .LoopLayoutManager(mRecyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false);
            mLoopAdapter = SimpleAdapterHelper.loopAdapter();
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.setAdapter(mLoopAdapter);

            // 使用 SnapHelper 使列表按页对齐
            PagerSnapHelper snapHelper = new PagerSnapHelper();
            // PagerSnapHelper settles each scroll or fling on a single centered page.
            snapHelper.attachToRecyclerView(mRecyclerView);
        }

        @Override
        public void onBindView(CmtyDevListCircleData data, int position) {
            super.onBindView(data, position);

            mLoopAdapter.setParentRecycler(data.mParentAdapter);
            // 使 mRecyclerView 获取焦点
            mRecyclerView.setFocusableInTouchMode(false);
            mRecyclerView.requestFocus();

            Log.Fragment.d("loop devListCircle bind");
            // The size is captured before updateRecordData, because that call rewrites this same
            // list in place.
            int prevSize = data.mList.size();
            updateRecordData(data);
            int size = data.mList.size();
            // Example: going from 3 pages to 3 pages while the loop is running only swaps data.
            // Going from 2 to 3, having exactly 1 page, or having the loop stopped all trigger a
            // full notify.
            if (size == DEF_SINGLE_SIZE || size != prevSize || !mLoopAdapter.isLooping()) {
                // 更新数据并通知刷新
                mLoopAdapter.updateAndNotifyData(data.mList);
            } else {
                // 大小一致且正在循环, 只更新数据
                // 持有的 data 是复用的, 只要数量一致, 也是可以直接 updateData() 的
                mLoopAdapter.updateData(data.mList);
            }

            // 动画逻辑处理
            doAnimVisible(data.mVisible);
            // Resets any fade left by an earlier scrollOffset so a freshly bound row starts fully
            // opaque.
            mFixView.setAlpha(NO_ALPHA);
        }

        /**
         * 根据统计记录更新页面数据
         */
        private void updateRecordData(CmtyDevListCircleData data) {
            List<CmtyDevListCirclePageData> currList = data.mList;
            DevRecordData devRecordData = ShareData.sDataManager.getRecordTypeData();
            // With no record data or an empty record, the list collapses to the single no-device
            // page.
            if (devRecordData == null || devRecordData.hasNoneData()) {
                // 已经是无设备页则不再处理
                if (currList.size() == 1 && currList.get(0).getType() == DevAppliType.NONE) {
                    return;
                }
                currList.clear();
                // 统计数据没准备好的时候，显示无设备页
                currList.add(CmtyDevListCirclePageData.buildNone(data.mBsFragment));
                return;
            }

            // 临时列表，尽量复用 currList 中已有的对象
            List<CmtyDevListCirclePageData> tmpList = new ArrayList<>();
            // Pages follow the order of sSupportType. Example: totals of 5, 0 and 2 for three
            // types give two pages, and the zero-total type is skipped.
            for (DevAppliType type : DevAppliType.sSupportType) {
                DevRecordData.Record appliTypeData = devRecordData.getAppliTypeData(type);
                if (appliTypeData.getTotalNum() == 0) {
                    // 总数为 0 的不显示
                    continue;
                }
                // A page of the same type from the previous list is reused, and its counts are
                // overwritten just below.
                CmtyDevListCirclePageData pageData = getCirclePageData(data, type, currList);
                pageData.mDevTotal = appliTypeData.getTotalNum();
                pageData.mDevRunning = appliTypeData.getStatusNum();
                tmpList.add(pageData);
            }

            // 没有任何设备时显示无设备页
            if (tmpList.size() == 0) {
                tmpList.add(CmtyDevListCirclePageData.buildNone(data.mBsFragment));
            }
            // tmpList still holds the chosen objects, so clearing currList first does not lose
            // them.
            currList.clear();
            currList.addAll(tmpList);
        }

        /**
         * 获取一个对象，如果之前已经存在同类型的，使用之前的对象
         */
        private CmtyDevListCirclePageData getCirclePageData(CmtyDevListCircleData data,
                                                            DevAppliType type,
                                                            List<CmtyDevListCirclePageData> list) {
            // A linear scan that returns the first page whose type matches. If none matches, a new
            // page is built.
            for (CmtyDevListCirclePageData page : list) {
                if (page.getType() == type) {
                    return page;
                }
            }
            return CmtyDevListCirclePageData.buildCirclePageData(data.mBsFragment, type);
        }

        @Override
        public void onUnbindView() {
            super.onUnbindView();

            // Stops the animations when the row leaves the list.
            doAnimVisible(false);
        }

        @Override
        public void scrollOffset(float ofs) {
            // The square root lifts small offsets. For example, ofs 0.25 gives alpha 0.5 and ofs 1
            // gives full opacity.
            mFixView.setAlpha((float) Math.sqrt(ofs));
        }

        private void doAnimVisible(boolean visible) {
            // Starting turns on all three animations, and stopping turns off the same three.
            if (visible) {
                mLoopAdapter.startLoop();
                mCwv.startWaveAnim();
                mArrowView.start();
            } else {
                mCwv.stopWaveAnim();
                mArrowView.stop();
                // 停止滚动
                mLoopAdapter.stopLoop();
            }
        }

        @Override
        public boolean drawDecoration(Canvas c, RecyclerView parent, int position, Paint paint) {
            // 不绘制分割线
            return true;
        }

        @Override
        public boolean interceptNotify() {
            CmtyDevListCircleData data = getBindData();
            // With no bound data the animations are stopped. The method returns true in every
            // case.
            boolean visible = data != null && data.mVisible;
            doAnimVisible(visible);
            return true;
        }
    }
}
