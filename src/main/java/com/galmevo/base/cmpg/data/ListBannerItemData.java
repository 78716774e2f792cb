/*
 * One banner image in a list. The data holds a drawable id, an int id and a click listener; the
 * nested holder binds them onto its item view, and getLayoutId names the row layout.
 */
package com.galmevo.base.cmpg.data;

import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.ImageView;

import com.galmevo.base.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

/**
 * 列表顶部轮播中的一张图片
 */
public class ListBannerItemData extends BaseHolderData {
    /** 图片资源 */
    @DrawableRes
    public int drawableRid;
    /** 点击回调, 点击的View的tag为uuid */
    public View.OnClickListener mClickListener;
    /** 图片标识 */
    public int uuid;

    public static final class ListBannerItemHolder extends BaseHolder<ListBannerItemData> {
        private ImageView mImgvBanner;

        public ListBannerItemHolder(View itemView) {
            super(itemView);
            mImgvBanner = findViewById(R.id.imgv_banner);
        }

        @Override
        public void onBindView(final ListBannerItemData bindData, int position) {
            super.onBindView(bindData, position);
            mImgvBanner.setImageResource(bindData.drawableRid);
            // The tag is set on the same view that gets the listener, so the handler can read
            // uuid, boxed as an Integer, from the clicked view's tag.
            itemView.setTag(bindData.uuid);
            // A null listener clears any listener left from an earlier bind of this recycled view.
            itemView.setOnClickListener(bindData.mClickListener);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.bsvw_item_list_banner_item;
    }
}
