/*
 * Hosts the mall as two tabs, product browsing at index 0 and the shopping car at index 1, and
 * keeps a count badge on the car tab. It listens to WebLampManager updates between initView and
 * onDestroyView. It requests the product list on each resume, and again when the network is
 * available while no spaces are loaded.
 */
package com.galmevo.lightmall.ui;

import android.support.annotation.NonNull;

import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.lightmall.R;
import com.galmevo.lightmall.data.WebLampManager;
import com.galmevo.lightmall.ui.view.BlurHelper;
import com.galmevo.view.widget.TabItemLayout;
import com.galmevo.wukit.tools.system.NetUtil;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class LightMallTabFragment extends BaseTabFragment implements WebLampManager.UpdateCallBack {
    /**
     * Matches the car tab's position in getTabItemData; setToShopCarTab and the badge both depend
     * on it.
     */
    public static final int TAB_SHOP_IDX = 1;


    private WebLampManager mLampManager;
    @Override
    protected void initField() {
        super.initField();
        setTitleVisibility(false);
        mLampManager = WebLampManager.getInstance();
    }

    @NonNull
    @Override
    protected List<TabItemData> getTabItemData() {
        List<TabItemData> tabs = new ArrayList<>();
        tabs.add(new TabItemData(LightMallFragment.class, R.drawable.mall_tab_lamp, R.string.mall_tab_scan_light));
        tabs.add(new TabItemData(LightShopCarFragment.class, R.drawable.mall_tab_shopping_car, R.string.mall_tab_shopping_cart));
        return tabs;
    }

    public void setToShopCarTab(){
        setCurrentTab(TAB_SHOP_IDX);
    }

    @Override
    protected void initView() {
        super.initView();
        mLampManager.addUpdateCallBack(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        mLampManager.requestProductList();
        // Sets the badge at once from the car's current size, without waiting for the request.
        update(WebLampManager.getInstance());
    }

    @Override
    public void onDestroyView() {
        mLampManager.removeUpdateCallBack(this);
        // Releases the BlurHelper instance along with the mall view.
        BlurHelper.getInstance().release();
        super.onDestroyView();
    }

    @Override
    protected void onTabItemSelected(TabItemLayout tab) {

    }

    @Override
    public void update(WebLampManager manager) {
        // Uses the field rather than the argument. An empty car passes null instead of "0", and 3
        // lamps show "3".
        int lampSize = mLampManager.getShoppingCar().getLampSize();
        // 设置Tab的角标
        setTabBadgeText(TAB_SHOP_IDX,lampSize>0?String.valueOf(lampSize):null);
    }

    @Override
    public void refreshNetWorkStat() {
        if(SysUtils.Net.getNetState() != NetUtil.NetState.DISABLE &&
                mLampManager.getSpaceList().size() == 0){
            // 如果网络可用，而且商城数据为空时需要重新请求
            mLampManager.requestProductList();
        }
    }

    @Override
    protected boolean initDatas() {
        return true;
    }
}
