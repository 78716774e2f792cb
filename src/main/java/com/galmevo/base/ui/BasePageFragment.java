/*
 * Turns the list into a horizontal pager that snaps one page per fling, backed by a looping
 * adapter and layout manager. A row of indicator dots follows the page position the adapter
 * reports through onPositionChange. The indicator is hidden when the extra disables it, when there
 * is one page or none, or when there are more than MAX_DOT_SIZE pages.
 */
package com.galmevo.base.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.view.View;

import com.galmevo.base.R;
import com.galmevo.view.custom.CustomPageIndicator;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleLoopAdapter;

import java.util.List;

public abstract class BasePageFragment extends BaseListFragment implements SimpleLoopAdapter.OnPositionChange {

    /*****************************************************************
     *                      预定义ExtraKey
     *****************************************************************/
    /** bool值，表示是否需要底部页面指示器*/
    private static final String KEY_SHOW_INDICATOR = "pf.k.show_indicator";

    /** 底部页面指示器原点数量最大值*/
    private static final int MAX_DOT_SIZE = 20;

    private CustomPageIndicator mPageIndicator;

    private boolean mShowIndicator = true;

    @Override
    protected void initField() {
        // The indicator is shown unless the extras set this key to false. initView reads the flag
        // to choose the indicator's visibility.
        mShowIndicator = mExtra.getBoolean(KEY_SHOW_INDICATOR, true);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.fmwk_layout_page_fragment);
    }

    @Override
    protected void initView() {
        super.initView();
        mPageIndicator = (CustomPageIndicator) findViewById(R.id.ll_page_indicator);

        // The adapter reports page changes back to this fragment. The adapter and the horizontal
        // loop layout manager go through the base setters, so initRecyclerView uses them instead
        // of its defaults.
        SimpleLoopAdapter adapter = SimpleAdapterHelper.loopAdapter();
        adapter.setOnPositionChangeListener(this);
        setAdapter(adapter);
        setLayoutManager(new SimpleLoopAdapter.LoopLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false));

        // 设置底部页面指示
        if (mShowIndicator) {
            mPageIndicator.setVisibility(View.VISIBLE);
        } else {
            mPageIndicator.setVisibility(View.GONE);
        }

        // mRecyclerView was found by super.initView; the snap helper makes each scroll settle on a
        // single page.
        new PagerSnapHelper().attachToRecyclerView(mRecyclerView);
    }

    @Override
    protected void updateListDatas(List<? extends BaseHolderData> listDatas) {
        super.updateListDatas(listDatas);
        if (mPageIndicator != null) {
            // Examples: 25 items hides the dots (over 20), 1 item hides them, and 5 items shows 5
            // dots. Only this one-argument overload updates the indicator; updateListDatas(list,
            // true) leaves it as it was.
            int dataSize = getDataSize();
            // 超过一定值则不显示底部原点
            if (!mShowIndicator || dataSize > MAX_DOT_SIZE) {
                // 底部页面指示器
                mPageIndicator.setVisibility(View.GONE);
                return;
            }

            // 数据只有一份时不显示底部
            if (dataSize <= 1) {
                mPageIndicator.setVisibility(View.GONE);
            } else {
                mPageIndicator.setVisibility(View.VISIBLE);
                mPageIndicator.updateIndicatorDots(getDataSize());
            }
        }
    }

    @Override
    public void onPositionChange(int position) {
        if (mShowIndicator && mPageIndicator != null) {
            // The position comes from the loop adapter's callback and is ignored while the
            // indicator is switched off.
            mPageIndicator.onPageSelected(position);
        }
    }
}
