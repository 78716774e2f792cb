/*
 * Item data for one lamp card: the lamp id, whether to show description and price, and the card
 * layout.
 */
package com.galmevo.lightmall.ui.holder;

import com.galmevo.lightmall.R;
import com.galmevo.view.recyview.BaseHolderData;

public class MallProductData extends BaseHolderData {
    public int mId;
    public boolean mShowDesc;

    @Override
    public int getLayoutId() {
        return R.layout.ltml_item_option;
    }
}
