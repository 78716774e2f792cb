/*
 * One category page in the mall pager. On first attach it builds a two-column RecyclerView grid.
 * It then moves that same view into whichever container it is attached to. updatePager fills the
 * grid with every lamp, or with only the lamps for one space title, as cards without descriptions.
 * updatePager needs the adapter that initRecyclerView creates, so onAttachToView must run first;
 * LightImgAdapter calls them in that order. Card taps open the lamp detail through the owning
 * fragment.
 */
package com.galmevo.lightmall.ui.pager;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lightmall.R;
import com.galmevo.lightmall.data.LampProduct;
import com.galmevo.lightmall.data.WebLampManager;
import com.galmevo.lightmall.ui.LightDetailFragment;
import com.galmevo.lightmall.ui.holder.MallProductData;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleSpaceDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;

import java.util.ArrayList;
import java.util.List;

public final class LightImgPager implements IItemClickListener<BaseHolderData> {
    private BaseFragment mFragment;
    private RecyclerView mRecycler;
    private BaseRecyclerAdapter mAdapter;

    public static final int SF_GRID_COUNT = 2;
    private String mLastTitle;

    public LightImgPager(BaseFragment fragment) {
        this.mFragment = fragment;
    }

    /**
     * 刷新页面
     * @param title 期望切换到的分类的名称
     */
    public void updatePager(@NonNull String title) {
        // 记录最后一次切换时的标题
        mLastTitle = title;

        // 根据情况获取数据
        List<LampProduct> products;
        // A title equal to the localized "show all" string loads the full lamp list; any other
        // title is treated as a space name and filtered on.
        if (ThemeManager.getString(R.string.mall_show_all).equals(title)) {
            products = WebLampManager.getInstance().getLampList();
        } else {
            products = WebLampManager.getInstance().getLampListBySpace(title);
        }

        List<BaseHolderData> datas = new ArrayList<>();
        // 构造列表项数据
        for (LampProduct product: products) {
            MallProductData data = new MallProductData();
            data.mId = product.getId();
            // mShowDesc false makes the holder hide the price and description block, keeping grid
            // cards to image and marker.
            data.mShowDesc = false;
            data.mItemClickListener = this;
            datas.add(data);
        }

        // 更新数据
        mAdapter.updateAndNotifyData(datas);
    }

    public void onAttachToView(ViewGroup container) {
        if (null == mRecycler) {
            // 创建view
            initRecyclerView(container);
        }

        // 添加至ViewGroup中
        if (null != mRecycler.getParent()) {
            ViewGroup parent = (ViewGroup) mRecycler.getParent();
            parent.removeView(mRecycler);
        }
        container.addView(mRecycler,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void onDetachedFromView(ViewGroup container) {
        if (null != mRecycler) {
            container.removeView(mRecycler);
        }
    }

    public boolean isThisView(View view) {
        // Identity comparison: only this pager's own RecyclerView matches.
        return null != view && mRecycler == view;
    }

    private void initRecyclerView(ViewGroup container) {
        mRecycler = new RecyclerView(container.getContext());
        // 初始化背景色
        mRecycler.setBackgroundColor(0x08000000);
        // 初始化列表为网格
        GridLayoutManager layoutManager = new GridLayoutManager(container.getContext(), SF_GRID_COUNT);
        mRecycler.setLayoutManager(layoutManager);
        // 初始化修饰
        mRecycler.addItemDecoration(new SimpleSpaceDecoration(6));
        // 初始化适配器
        mAdapter = SimpleAdapterHelper.recyclerAdapter();
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void onItemClick(View v, BaseHolderData holderData) {
        // The cast holds because updatePager only adds MallProductData items.
        MallProductData data = (MallProductData) holderData;
        LightDetailFragment.showThisPage(mFragment, data.mId);
    }
}
