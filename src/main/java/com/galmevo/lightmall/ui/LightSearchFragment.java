/*
 * Searches lamp products by a keyword typed in the title bar and lists the matches in a two-column
 * grid; tapping one opens LightDetailFragment. The search runs when the keyboard's search action
 * fires and again on every resume, so returning from a detail page rebuilds both the list and the
 * shopping car badge. The car button in the title ends the page with RESULT_OK, which the opener
 * uses to switch to its car tab.
 */
package com.galmevo.lightmall.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.lightmall.R;
import com.galmevo.lightmall.data.LampProduct;
import com.galmevo.lightmall.data.WebLampManager;
import com.galmevo.lightmall.ui.holder.MallProductData;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleSpaceDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.widget.FreeTintImageView;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class LightSearchFragment extends BaseListFragment implements IItemClickListener<BaseHolderData> {
    private static final int RQS_ID = 257;

    private EditText mTitleEdit;
    private FreeTintImageView mImgShopCar;
    private String mSearchText;

    public static void showThisPage(@NonNull BaseFragment fragment){
        Bundle exbundle = new Bundle();
        SimpleActivity.startFragmentForResult(fragment, LightSearchFragment.class, exbundle, RQS_ID);
    }

    @Override
    protected void initField() {
        getBarHelper().setBarBackground(Color.WHITE);

        // 添加购物车角标到标题
        View mTitleShopView = LayoutInflater.from(getContext()).inflate(R.layout.ltml_mall_search_title_shopcar, null);
        mImgShopCar = (FreeTintImageView) mTitleShopView.findViewById(R.id.ltml_shop_car);
        getBarHelper().addRightCustomButton(mTitleShopView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty Intent is enough, because the caller checks only the result code.
                setResult(Activity.RESULT_OK,new Intent());
                finish();
            }
        });
        // 设置标题字体色
        getBarHelper().setTitleColor(ThemeManager.getColor(R.color.comm_gray));

        // 添加搜索框
        View titleView = LayoutInflater.from(getContext()).inflate(R.layout.ltml_mall_search_title_view,null);
        mTitleEdit = (EditText) titleView.findViewById(R.id.ltml_search_edit);
        mTitleEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search key runs a query; other editor actions return false and keep
                // their default handling.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    UiUtils.View.tryHideSoftInput(getContext(),mTitleEdit);
                    // Stored so that onCompatResume can rerun the same query.
                    mSearchText = v.getText().toString();
                    refreshSearchResult();
                    return true;
                }
                return false;
            }
        });
        // No click listener is given, because the search box is a title element, not a button.
        getBarHelper().addLeftCustomButton(titleView,null);

        // 设置item间距
        setItemDecoration(new SimpleSpaceDecoration(6));
        // 设置网格样式
        setLayoutManager(new GridLayoutManager(getContext(),2));
    }

    @Override
    protected boolean initDatas() {
        return true;
    }

    @Override
    protected void initView() {
        super.initView();
        setEmptyListText(getStringSafely(R.string.mall_search_empty));
        setBackgroundColor(0x08000000);
        getBarHelper().setBarImageTintColor(ThemeManager.getColor(R.color.comm_gray));
        // 显示键盘
        UiUtils.View.tryShowSoftInput(getContext(),mTitleEdit,200);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        refreshSearchResult();
        // The keyboard is shown again only until a search has been made.
        if(mSearchText == null){
            UiUtils.View.tryShowSoftInput(getContext(),mTitleEdit);
        }

    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Hides the keyboard whenever the page pauses, including when a detail page opens.
        UiUtils.View.tryHideSoftInput(getContext(),mTitleEdit);
    }

    private void refreshSearchResult(){
        // Null or empty text gives an empty list without querying the manager, so the empty-search
        // text is shown.
        List<LampProduct> lampList = SysUtils.Text.isNotEmpty(mSearchText)?WebLampManager.getInstance().getLampListByKeyWords(mSearchText):new ArrayList<LampProduct>(0);
        List<BaseHolderData> datas = new ArrayList<>();
        for (LampProduct lamp: lampList) {
            MallProductData mpd = new MallProductData();
            mpd.mId = lamp.getId();
            // Each result carries only the product id, has its description hidden, and uses this
            // fragment as its click listener.
            mpd.mShowDesc = false;
            mpd.mItemClickListener = this;
            datas.add(mpd);
        }
        updateListDatas(datas);
        int lampSize = WebLampManager.getInstance().getShoppingCar().getLampSize();
        // The badge shows the car's lamp count, or null when the car is empty.
        mImgShopCar.setBadgeText(lampSize>0?String.valueOf(lampSize):null);
    }

    @Override
    public void onItemClick(View view, BaseHolderData data) {
        UiUtils.View.tryHideSoftInput(getContext(),mTitleEdit);
        // The cast holds because every item built in refreshSearchResult is a MallProductData.
        LightDetailFragment.showThisPage(this,((MallProductData)data).mId);
    }


}
