/*
 * Describes a menu button row and binds it. The holder sets the text and an optional background,
 * and passes each button tap, with this row's data, to the listener stored in the data.
 */
package com.galmevo.community.ui.menu.data;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;

import com.galmevo.community.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.IItemClickListener;

/**
 * 菜单列表底部的按钮(如"删除此家庭")
 */
public class CmtySimpleButtonItemData extends BaseHolderData {
    public String mButtonDesc;
    public Drawable mButtonBackGroundDrawable;
    public IItemClickListener<CmtySimpleButtonItemData> mButtonClickListener;

    @Override
    public int getLayoutId() {
        return R.layout.cmty_item_menu_simple_button;
    }

    public static class CmtySimpleButtonItemDataHolder extends BaseHolder<CmtySimpleButtonItemData> {
        private Button mButton;

        public CmtySimpleButtonItemDataHolder(View itemView) {
            super(itemView);
            mButton = (Button) findViewById(R.id.cmty_item_menu_simple_button);
        }

        @Override
        public void onBindView(final CmtySimpleButtonItemData bindData, int position) {
            super.onBindView(bindData, position);
            mButton.setText(bindData.mButtonDesc);
            // A null drawable leaves whatever background the button already has.
            if (bindData.mButtonBackGroundDrawable != null) {
                mButton.setBackgroundDrawable(bindData.mButtonBackGroundDrawable);
            }
            // A new listener is set on every bind and holds this bind's data. A recycled holder
            // therefore reports the row it now shows, not an earlier one.
            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener field is read at click time, so it may be set after binding.
                    // While it is null, a tap does nothing.
                    if (bindData.mButtonClickListener != null) {
                        bindData.mButtonClickListener.onItemClick(v, bindData);
                    }
                }
            });
        }
    }
}
