/*
 * Describes a menu row with a switch and binds it. A tap on the switch or the row toggles the
 * switch, copies the new state into mIsChecked and then calls mCheckBoxListener. The bottom
 * divider starts at the left edge or 16 dp in.
 */
package com.galmevo.community.ui.menu.data;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.community.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 菜单列表中带开关的一行: 点击开关(或整行)改变 mIsChecked 后回调 mCheckBoxListener
 */
public class CmtySimpleCheckItemData extends BaseHolderData {
    public String mMainDesc;
    public boolean mIsChecked;
    /**
     * When true, the bottom divider starts 16 dp in from the left instead of at the edge.
     */
    public boolean mIsBottomLineShort;
    public IItemClickListener<CmtySimpleCheckItemData> mCheckBoxListener;

    @Override
    public int getLayoutId() {
        return R.layout.cmty_item_menu_simple_check;
    }

    public static class CmtySimpleCheckItemDataHolder extends BaseHolder<CmtySimpleCheckItemData> {
        private TextView mMainDesc;
        private CompoundButton mCheckBox;
        private View mVBottomLine;

        public CmtySimpleCheckItemDataHolder(View itemView) {
            super(itemView);
            mMainDesc = (TextView) findViewById(R.id.cmty_item_menu_simple_check_main_desc);
            mCheckBox = (CompoundButton) findViewById(R.id.cmty_item_menu_simple_check_box);
            mVBottomLine = findViewById(R.id.cmty_item_menu_simple_check_bottom_line);
        }

        @Override
        public void onBindView(final CmtySimpleCheckItemData bindData, int position) {
            super.onBindView(bindData, position);
            mMainDesc.setText(bindData.mMainDesc);
            // The order against the listener below does not matter, because setChecked does not
            // fire an OnClickListener.
            mCheckBox.setChecked(bindData.mIsChecked);
            mCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // CompoundButton toggles itself inside performClick before calling this
                    // listener, so isChecked already holds the new state. Copying it into the data
                    // keeps a later rebind from undoing the user's change.
                    bindData.mIsChecked = mCheckBox.isChecked();
                    if (bindData.mCheckBoxListener != null) {
                        bindData.mCheckBoxListener.onItemClick(v, bindData);
                    }
                }
            });
            // a tap on the row switches as a tap on the switch does
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // performClick takes the same toggle-then-listener path, so a tap on the row
                    // updates mIsChecked and calls the callback once.
                    mCheckBox.performClick();
                }
            });
            // This cast needs the divider's parent to be a LinearLayout; with other layout params
            // it throws ClassCastException.
            LinearLayout.LayoutParams lineParams = (LinearLayout.LayoutParams) mVBottomLine.getLayoutParams();
            // A short divider is indented 16 dp, converted to pixels for this screen, and a full
            // one starts at 0. Both cases are set, so a recycled holder does not keep the last
            // row's margin.
            lineParams.leftMargin = bindData.mIsBottomLineShort
                    ? SysUtils.Dimen.dp2px(mVBottomLine.getContext(), 16) : 0;
        }
    }
}
