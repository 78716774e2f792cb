/*
 * Describes a list row that shows a single title on a button styled by the current theme provider;
 * the holder sets the button background once and the text on every bind.
 */
package com.galmevo.htllock.ui.data;

import android.view.View;
import android.widget.Button;

import com.galmevo.htllock.R;
import com.galmevo.htllock.ui.theme.HtlLockThemeProvider;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

/**
 * @see HtlLockAddEditHolder
 */
public class HtlLockAddEditData extends BaseHolderData {
    /**
     * The button's text, set again each time the row is bound.
     */
    public String title;

    @Override
    public int getLayoutId() {
        return R.layout.hlck_list_add_edit_item;
    }

    public final static class HtlLockAddEditHolder extends BaseHolder<HtlLockAddEditData> {
        private Button btnAddOrEdit = null;

        public HtlLockAddEditHolder(View itemView) {
            super(itemView);

            btnAddOrEdit = (Button) findViewById(R.id.btn_add_or_edit);
            // The background is applied once per holder, so later theme changes do not restyle
            // holders that already exist.
            btnAddOrEdit.setBackgroundResource(HtlLockThemeProvider.getProvider().getUserDetailEditShapeRid());
        }

        @Override
        public void onBindView(HtlLockAddEditData data, int position) {
            super.onBindView(data, position);
            btnAddOrEdit.setText(data.title);
        }
    }
}
