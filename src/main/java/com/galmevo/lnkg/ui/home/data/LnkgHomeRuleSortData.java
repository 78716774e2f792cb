/*
 * Extends the rule row with a sort handle so rows can be reordered by dragging. Pressing the
 * handle, or long-pressing the row, starts a drag on the ItemTouchHelper stored in the bound data
 * and vibrates briefly. When the data has no helper, neither gesture does anything. getBindData
 * narrows the bound data to this type and returns null for any other, so the drag paths only run
 * for sort rows.
 */
package com.galmevo.lnkg.ui.home.data;

import android.support.annotation.Nullable;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.galmevo.lnkg.R;
import com.galmevo.wukit.tools.system.SysUtils;

public class LnkgHomeRuleSortData extends LnkgHomeRuleData {
    public int ruleId;
    /**
     * Set on each data item; while it is null, dragging is off for that row.
     */
    public ItemTouchHelper mItemTouchHelper;

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_home_rule_sort;
    }

    public static class LnkgHomeRuleSortHolder
            extends LnkgHomeRuleData.LnkgHomeRuleHolder
            implements View.OnTouchListener, View.OnLongClickListener {
        private ImageView mImgVSort;

        public LnkgHomeRuleSortHolder(View itemView) {
            super(itemView);

            mImgVSort = findViewById(R.id.imgv_item_sort);

            // Only the handle gets the touch listener; long presses on the whole row arrive
            // through getItemLongClickListener below.
            mImgVSort.setOnTouchListener(this);
        }

        @Override
        public void onBindView(LnkgHomeRuleData data, int position) {
            super.onBindView(data, position);
        }

        @Nullable
        @Override
        public LnkgHomeRuleSortData getBindData() {
            LnkgHomeRuleData bindData = super.getBindData();
            // instanceof is also false for null, so an unbound holder returns null too.
            if (bindData instanceof LnkgHomeRuleSortData) {
                return (LnkgHomeRuleSortData) bindData;
            }
            return null;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true on ACTION_DOWN consumes the press so the drag starts at once, without
            // waiting for a long press.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                LnkgHomeRuleSortData bindData = getBindData();
                if (bindData != null && bindData.mItemTouchHelper != null) {
                    bindData.mItemTouchHelper.startDrag(LnkgHomeRuleSortHolder.this);
                    // The same vibration value 70 is used in both drag paths, so the haptic
                    // feedback matches.
                    SysUtils.Vibrator.Vibrate(70);
                    return true;
                }
            }else if (event.getAction() == MotionEvent.ACTION_UP) {
                // On release, the view's click is fired; false is returned so the view's own
                // handling still runs.
                v.performClick();
            }

            return false;
        }

        @Override
        public boolean onLongClick(View v) {
            LnkgHomeRuleSortData bindData = getBindData();
            if (bindData != null && bindData.mItemTouchHelper != null) {
                bindData.mItemTouchHelper.startDrag(LnkgHomeRuleSortHolder.this);
                SysUtils.Vibrator.Vibrate(70);
                return true;
            }
            return false;
        }

        @Override
        protected View.OnLongClickListener getItemLongClickListener() {
            // Routes the row's long clicks to onLongClick above.
            return this;
        }
    }
}
