/*
 * One page of an advert pager. The data carries a local image path, a target URL and an optional
 * click listener; the nested holder decodes the image file on each bind and forwards clicks to the
 * listener along with the bound data.
 */
package com.galmevo.base.cmpg.data;

import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.galmevo.base.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.IItemClickListener;

/**
 * 广告页中的一页, 显示下载到本地的广告图片
 */
public class PageAdvertData extends BaseHolderData {
    /** 本地图片路径 */
    public String mImgPath;
    /** 点击后打开的页面 */
    public String mPageUrl;
    /** 点击回调 */
    public IItemClickListener<PageAdvertData> mItemListener;

    public static final class PageAdvertHolder extends BaseHolder<PageAdvertData> {
        private ImageView mImgvAdvert;

        public PageAdvertHolder(View itemView) {
            super(itemView);
            mImgvAdvert = findViewById(R.id.imgv_advert);
        }

        @Override
        public void onBindView(final PageAdvertData bindData, int position) {
            super.onBindView(bindData, position);
            // 文件不存在或不能解码时为空图
            mImgvAdvert.setImageBitmap(BitmapFactory.decodeFile(bindData.mImgPath));
            // A new listener is made on each bind and captures this bind's data, so a recycled row
            // reports the item it now shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, not at bind time, so one set after
                    // binding still gets clicks; with none set, the click is ignored.
                    if (bindData.mItemListener != null) {
                        bindData.mItemListener.onItemClick(v, bindData);
                    }
                }
            });
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.bsvw_item_advert_page;
    }
}
