/*
 * Describes a list row with a title and an optional icon; the holder shows a null title as a
 * non-null string and hides the icon when iconRid is 0.
 */
package com.galmevo.htllock.ui.data;

import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.htllock.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * @see HtlLockTypeHolder
 */
public class HtlLockTypeData extends BaseHolderData {
    public String  title;
    @DrawableRes
    public int     iconRid;

    @Override
    public int getLayoutId() {
        return R.layout.hlck_list_type_item;
    }


    public static final class HtlLockTypeHolder extends BaseHolder<HtlLockTypeData> {
        private TextView txtTitle = null;
        private ImageView imgVIcon = null;
        public HtlLockTypeHolder(View itemView) {
            super(itemView);

            txtTitle = (TextView) findViewById(R.id.txt_item_title);
            imgVIcon = (ImageView) findViewById(R.id.imgv_item_id_type);
        }

        @Override
        public void onBindView(HtlLockTypeData data, int position) {
            super.onBindView(data, position);
            // stringNotNull guards against a null title before it goes to setText.
            txtTitle.setText(SysUtils.Text.stringNotNull(data.title));
            if (data.iconRid != 0) {
                imgVIcon.setImageResource(data.iconRid);
                imgVIcon.setVisibility(View.VISIBLE);
            } else {
                // GONE rather than INVISIBLE removes the icon's space, so the title can use that
                // width.
                imgVIcon.setVisibility(View.GONE);
            }
        }
    }
}
