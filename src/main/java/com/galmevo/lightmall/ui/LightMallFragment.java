/*
 * Shows the mall's product pages, one tab per space name from WebLampManager, with an extra first
 * tab for all products and an empty view when there are none. It registers for manager updates in
 * initView and unregisters in onDestroy, and each update rebuilds the pager's list of pages. The
 * title holds a search entry, and a RESULT_OK from the search page switches the parent tab
 * fragment to its shopping car tab.
 */
package com.galmevo.lightmall.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lightmall.R;
import com.galmevo.lightmall.data.WebLampManager;
import com.galmevo.lightmall.ui.pager.LightImgAdapter;

import java.util.List;

public class LightMallFragment extends BaseFragment implements WebLampManager.UpdateCallBack {

    private WebLampManager mLampManager;
    // 空视图，界面留白时候显示
    private View mEmptyView;
    // 空间的标签布局
    private TabLayout mTabLayout;
    // viewpager容器
    private ViewPager mViewPager;
    // viewpager适配器
    private LightImgAdapter mPagerAdapter;



    @Override
    protected void initField() {
        initTitle();
        mLampManager = WebLampManager.getInstance();
    }

    private void initTitle(){
        View titleView = LayoutInflater.from(getContext()).inflate(R.layout.ltml_mall_title_view,null);
        setTitleVisibility(true);
        getBarHelper().setBarBackground(Color.WHITE);
        getBarHelper().addBackButton();
        // Tapping the custom title view opens the search page for a result, which onActivityResult
        // handles.
        getBarHelper().addLeftCustomButton(titleView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LightSearchFragment.showThisPage(LightMallFragment.this);
            }
        });
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.ltml_layout_main_fragment);
    }

    @Override
    protected boolean initDatas() {
        return true;
    }

    @Override
    protected void initView() {
        mEmptyView = findViewById(R.id.ltml_empty_container);
        mPagerAdapter = new LightImgAdapter(this);
        mLampManager.addUpdateCallBack(this);
        mTabLayout = (TabLayout) findViewById(R.id.ltml_tab_layout);
        mViewPager = (ViewPager) findViewById(R.id.ltml_pager_container);
        mPagerAdapter.attachToViewPager(mViewPager);
        // The tabs take their titles and count from the pager's adapter, so they follow
        // updatePagers.
        mTabLayout.setupWithViewPager(mViewPager);
        getBarHelper().setBarImageTintColor(ThemeManager.getColor(R.color.comm_gray));
    }

    @Override
    protected void refreshPageUi(boolean cache) {
        super.refreshPageUi(cache);
        // Only a cached refresh rebuilds the pages from the manager's current data.
        if(cache){
            update(mLampManager);
        }
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        mPagerAdapter.pageRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mLampManager.removeUpdateCallBack(this);
    }

    /**
     * viewpager 局部更新
     * @param manager
     */
    @Override
    public void update(WebLampManager manager) {
        List<String> spaceList = manager.getSpaceList();
        // The show-all label goes first only when there are spaces. Spaces [A, B] give three tabs:
        // all, A and B. No spaces give no tabs and show the empty view.
        if(spaceList.size()>0){
            spaceList.add(0,getStringSafely(R.string.mall_show_all));
        }
        mEmptyView.setVisibility(spaceList.size() > 0 ? View.GONE : View.VISIBLE);
        // Read before updatePagers, so pages are refreshed only if the pager already had pages
        // before this update and the first fill skips it.
        boolean needRefresh = mPagerAdapter.getCount()>0?true:false;
        mPagerAdapter.updatePagers(spaceList);
        // 需要原来viewpager有Page的时才需要刷新
        if (needRefresh)
            mPagerAdapter.pageRefresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK comes from the search page's shopping car button; the request code is not
        // checked.
        if(resultCode == Activity.RESULT_OK){
            Fragment fragment = getParentFragment();
            if(fragment instanceof LightMallTabFragment){
                ((LightMallTabFragment) fragment).setToShopCarTab();
            }
        }
    }
}
