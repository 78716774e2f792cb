/*
 * Shows the lamps in the shopping car from WebLampManager as a two-column grid of product cards
 * with descriptions. refreshPageUi rebuilds the item list from the car's lamp list. It runs
 * whenever the manager notifies this fragment through update(), and after the car is cleared. The
 * fragment registers for those notifications in initField and unregisters in onDestroy. The right
 * bar button asks for confirmation before it empties and saves the car, resets the mall tab badge
 * and redraws the list; tapping a card opens that lamp's detail page.
 */
package com.galmevo.lightmall.ui;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lightmall.R;
import com.galmevo.lightmall.data.LampProduct;
import com.galmevo.lightmall.data.LampShoppingCar;
import com.galmevo.lightmall.data.WebLampManager;
import com.galmevo.lightmall.ui.holder.MallProductData;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleSpaceDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class LightShopCarFragment extends BaseListFragment implements View.OnClickListener,
        WebLampManager.UpdateCallBack, IItemClickListener<BaseHolderData> {
    @Override
    protected void initField() {
        setTitleVisibility(true);
        getBarHelper().setBarBackground(Color.WHITE);
        getBarHelper().setTitleColor(0xd9000000);
        getBarHelper().setTitle(getStringSafely(R.string.mall_tab_shopping_cart));

        getBarHelper().clearLeftAdded();
        getBarHelper().addRightTextButton(R.string.mall_shop_clear, this);

        // Paired with the removal in onDestroy so the manager stops calling update() on this
        // fragment once it is destroyed.
        WebLampManager.getInstance().addUpdateCallBack(this);

        setItemDecoration(new SimpleSpaceDecoration(6));
        setLayoutManager(new GridLayoutManager(getContext(), 2));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        WebLampManager.getInstance().removeUpdateCallBack(this);
    }

    @Override
    protected void initView() {
        super.initView();
        setEmptyListText(getStringSafely(R.string.mall_shop_empty));
        setBackgroundColor(0x08000000);
        getBarHelper().setBarImageTintColor(ThemeManager.getColor(R.color.comm_gray));
    }

    @Override
    protected boolean initDatas() {
        return true;
    }

    @Override
    public void onClick(View v) {
        final LampShoppingCar car = WebLampManager.getInstance().getShoppingCar();
        // An empty car shows no confirmation dialog at all.
        if (car.getLampSize() == 0) {
            return;
        }

        // 清空提示
        MsgDialogFragment dialogFragment = DialogFactory.buildMsgDialog(
                getStringSafely(R.string.mall_shop_clear_msg), 0);
        dialogFragment.setTitle(R.string.mall_shop_clear_title);
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing happens only from the positive button; cancel just closes the dialog.
                doClear();
            }
        });
        dialogFragment.show(this);
    }

    private void doClear() {
        // 清空购物车
        LampShoppingCar car = WebLampManager.getInstance().getShoppingCar();
        car.clearShoppingCar();
        // Saved straight after clearing so the stored product list matches the now empty car.
        car.saveProductList();
        // 根据情况看看要不要更新徽章
        Fragment parentFragment = getParentFragment();
        // The badge is touched only when the parent is the mall tab fragment; tab index 1 gets
        // null badge text.
        if (parentFragment instanceof LightMallTabFragment) {
            BaseTabFragment tabFragment = (BaseTabFragment) parentFragment;
            tabFragment.setTabBadgeText(1, null);
        }
        // 刷新UI
        refreshPageUi();
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        List<LampProduct> products = WebLampManager.getInstance().getShoppingCar().getLampList();
        // 构造列表项数据
        List<BaseHolderData> datas = new ArrayList<>();
        // Each card carries only the lamp id; the holder looks the product up again at bind time,
        // and mShowDesc true makes the car show price and description lines.
        for (LampProduct product: products) {
            MallProductData holderData = new MallProductData();
            holderData.mId = product.getId();
            holderData.mShowDesc = true;
            holderData.mItemClickListener = this;
            datas.add(holderData);
        }
        // 更新数据
        updateListDatas(datas);
        // 更新清空按钮颜色
        if (datas.size() == 0) {
            getBarHelper().setRightButtonTintColor(0, ThemeManager.getColor(R.color.comm_gray));
        } else {
            getBarHelper().setRightButtonTintColor(0, mMainColor);
        }
    }

    @Override
    public void update(WebLampManager manager) {
        // 刷新UI
        refreshPageUi();
    }

    @Override
    public void onItemClick(View v, BaseHolderData holderData) {
        // The cast holds because refreshPageUi only ever adds MallProductData items.
        MallProductData data = (MallProductData) holderData;
        LightDetailFragment.showThisPage(this, data.mId);
    }
}
