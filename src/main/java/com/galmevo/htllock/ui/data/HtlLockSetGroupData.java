/*
 * Describes a group header row in an expandable list, with a title, an optional value and an
 * arrow. The holder sets these three views only in onBindView: an empty value hides its text view,
 * and the arrow shows the "next" drawable only when the group supports expanding and is expanded.
 * The expand and collapse callbacks do nothing, so the arrow changes only when the row is bound
 * again.
 */
package com.galmevo.htllock.ui.data;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.htllock.R;
import com.galmevo.view.recyview.BaseGroupHolder;
import com.galmevo.view.recyview.BaseGroupHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * @see HtlLockSetGroupHolder
 */
public class HtlLockSetGroupData extends BaseGroupHolderData {
    public String title;
    /**
     * Optional text; when it is null or empty, its view is hidden instead of showing blank text.
     */
    public String value;

    public HtlLockSetGroupData() {
        super(false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.hlck_list_set_group_item;
    }

    public static final class HtlLockSetGroupHolder extends BaseGroupHolder<HtlLockSetGroupData> {
        private TextView txtTitle = null;
        private TextView txtValue = null;
        private ImageView imgVExpand = null;
        private View viewDivider = null;
        public HtlLockSetGroupHolder(View itemView) {
            super(itemView);

            txtTitle = (TextView) findViewById(R.id.txt_item_title);
            txtValue = (TextView) findViewById(R.id.txt_item_value);
            imgVExpand = (ImageView) findViewById(R.id.imgv_item_arrow);
            viewDivider = findViewById(R.id.view_item_divide);

        }

        @Override
        public void onBindView(HtlLockSetGroupData data, int position) {
            super.onBindView(data, position);
            txtTitle.setText(data.title);

            if (SysUtils.Text.isEmpty(data.value)) {
                // INVISIBLE keeps the value's space, so the title and arrow stay in the same place
                // whether a value is shown or not.
                txtValue.setVisibility(View.INVISIBLE);
            } else {
                txtValue.setVisibility(View.VISIBLE);
                txtValue.setText(data.value);
            }

            // 有展开小三角时，显示小三角
            if (data.isSupportExpand() && data.isExpanded()) {
                imgVExpand.setImageResource(R.drawable.bsvw_comm_arrow_next);
            } else {
                imgVExpand.setImageResource(R.drawable.bsvw_comm_arrow);
            }
        }

        /**
         * Left empty because onBindView draws the arrow state; the header changes only after the
         * adapter binds it again.
         */
        @Override
        public void onGroupExpanded(HtlLockSetGroupData data) {
        }

        @Override
        public void onGroupCollapsed(HtlLockSetGroupData data) {
        }

    }
}
