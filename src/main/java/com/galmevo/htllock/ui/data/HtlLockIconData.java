/*
 * Describes a list row that shows a user icon with a check mark; the holder sets the icon from
 * userIcon and shows or hides the mark from checked on every bind.
 */
package com.galmevo.htllock.ui.data;

import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.ImageView;

import com.galmevo.htllock.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

/**
 * @see HtlLockIconHolder
 */
public class HtlLockIconData extends BaseHolderData {
    /**
     * Drawable resource id passed straight to setImageResource.
     */
    @DrawableRes
    public int     userIcon;
    public int     index;
    /**
     * Controls whether the check mark is shown.
     */
    public boolean checked;

    @Override
    public int getLayoutId() {
        return R.layout.hlck_list_icon_item;
    }


    public final static class HtlLockIconHolder extends BaseHolder<HtlLockIconData> {
        private ImageView imgVUserIcon = null;
        private ImageView imgVCheck;

        public HtlLockIconHolder(View itemView) {
            super(itemView);

            imgVUserIcon = (ImageView) findViewById(R.id.imgV_user_icon);
            imgVCheck = (ImageView) findViewById(R.id.imgV_icon_check);
        }

        @Override
        public void onBindView(HtlLockIconData data, int position) {
            super.onBindView(data, position);
            imgVUserIcon.setImageResource(data.userIcon);
            if (data.checked) {
                imgVCheck.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the mark's space, so the icon does not move
                // when the check mark is toggled.
                imgVCheck.setVisibility(View.INVISIBLE);
            }
        }
    }
}
