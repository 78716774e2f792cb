/*
 * Describes the image-picker row of the feedback screen: a list of image paths, a cap on how many
 * are shown, and one tap listener. On every bind the holder empties its horizontal strip and
 * rebuilds it. It adds one thumbnail per path up to maxSize, then an add tile while the list is
 * shorter than the cap, and sets a count label. Taps on a thumbnail or the add tile report delete
 * false, and a thumbnail's delete button reports delete true. A thumbnail and its delete button
 * carry the image path as their view tag.
 */
package com.galmevo.aprivate.ui.data;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.aprivate.R;
import com.galmevo.aprivate.theme.PrivThemeProvider;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.List;

/**
 * 提交反馈界面 - 图片项目数据实体
 */
public class FeedBackImageData extends BaseHolderData {
    /** 图片资源 */
    public List<String> imagePaths;
    /** 最大长度 */
    public int maxSize = 5;
    /** 点击事件 */
    public OnItemClickListener onItemClickListener;

    @Override
    public int getLayoutId() {
        return R.layout.priv_item_feedback_image;
    }

    /**
     * Builds its child views afresh on every bind instead of recycling them, so the strip always
     * follows the current path list.
     */
    public static final class FeedBackImageHolder extends BaseHolder<FeedBackImageData> {
        private LinearLayout mLlImage;
        private TextView mTxtValue;

        public FeedBackImageHolder(View itemView) {
            super(itemView);

            HorizontalScrollView imageScrollView = findViewById(R.id.bsvw_hsv_feedback);
            // Turns off the over-scroll effect on the image strip.
            imageScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            mLlImage = findViewById(R.id.bsvw_ll_feedback_image);
            mTxtValue = this.findViewById(R.id.txt_recv_item_value);
        }

        private View buildAddItem() {
            // Inflated with the strip as parent but not attached, so the layout params come from
            // the strip and the caller adds the view itself.
            View addItem = LayoutInflater.from(itemView.getContext()).inflate(R.layout.priv_item_feedback_image_item, mLlImage, false);
            // Shares the thumbnail listener, so tapping the add tile also reports delete false;
            // unlike a thumbnail, the add tile gets no path tag.
            addItem.setOnClickListener(itemClickListener);
            // 隐藏删除按钮
            addItem.findViewById(R.id.btn_recv_item_del).setVisibility(View.GONE);
            ImageView imageView = findViewById(addItem, R.id.imgv_recv_item_icon);
            if (imageView != null) {
                imageView.setImageResource(R.drawable.bsvw_comm_add);
                // The gray tint and the provider's background are set only on the add tile;
                // buildImageItem clears both so a thumbnail never keeps them.
                imageView.setColorFilter(ThemeManager.getColor(R.color.comm_grayer));
                imageView.setBackgroundResource(PrivThemeProvider.getProvider().getFbImageBg());
            }

            return addItem;
        }


        /**
         * Both listeners read the bound data when tapped rather than when built, so they still
         * work after a rebind; with no data or no listener a tap does nothing.
         */
        private View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedBackImageData imageData = getBindData();
                if (imageData != null && imageData.onItemClickListener != null) {
                    imageData.onItemClickListener.onItemClick(v, false);
                }
            }
        };

        /**
         * Differs from itemClickListener only in passing delete as true.
         */
        private View.OnClickListener delClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedBackImageData imageData = getBindData();
                if (imageData != null && imageData.onItemClickListener != null) {
                    imageData.onItemClickListener.onItemClick(v, true);
                }
            }
        };

        private View buildImageItem(String path) {
            View imageItem = LayoutInflater.from(itemView.getContext()).inflate(R.layout.priv_item_feedback_image_item, mLlImage, false);
            imageItem.setOnClickListener(itemClickListener);

            // The path is also stored on the delete button, so the listener can tell which image
            // to remove from the button view alone.
            Button delBtn = findViewById(imageItem, R.id.btn_recv_item_del);
            if (delBtn != null) {
                delBtn.setVisibility(View.VISIBLE);
                delBtn.setOnClickListener(delClickListener);
                delBtn.setTag(path);
            }

            ImageView bgImageView = findViewById(imageItem, R.id.imgv_recv_item_icon);
            if (bgImageView != null) {
                // An empty path gets a placeholder drawable instead of an image load.
                if (SysUtils.Text.isEmpty(path)) {
                    bgImageView.setImageResource(R.drawable.bsvw_comm_tab_device);
                } else {
                    SysUtils.Bitmap.display(bgImageView, path);
                }
                bgImageView.setBackgroundColor(Color.TRANSPARENT);
                bgImageView.setColorFilter(null);
            }
            // 保存item的实时路径
            imageItem.setTag(path);

            return imageItem;
        }


        private void setTextValue(int addedSize, int totalSize) {
            // For example, 3 added with maxSize 5 shows "3/5".
            mTxtValue.setText(addedSize + "/" + totalSize);
        }

        @Override
        public void onBindView(FeedBackImageData data, int position) {
            super.onBindView(data, position);
            // Every bind starts from an empty strip; without this, views from an earlier bind of a
            // reused holder would pile up.
            mLlImage.removeAllViews();

            // 路径为空
            if (SysUtils.Arrays.isEmpty(data.imagePaths)) {
                // With no paths, the strip holds only the add tile and the label reads zero over
                // the cap.
                mLlImage.addView(buildAddItem());
                setTextValue(0, data.maxSize);
            } else {
                // The loop stops at maxSize, so with 7 paths and maxSize 5 only the first five
                // thumbnails are built.
                final int realSize = data.imagePaths.size();
                for (int index = 0; index < realSize; index++) {
                    if (index >= data.maxSize) {
                        break;
                    }
                    View childView = buildImageItem(data.imagePaths.get(index));
                    mLlImage.addView(childView);
                }
                // 没达到上限添加+
                if (realSize < data.maxSize) {
                    // The add tile appears only below the cap: 4 of 5 gets one, 5 of 5 does not.
                    mLlImage.addView(buildAddItem());
                }
                // The label uses the full list size rather than the number drawn, so 7 paths with
                // maxSize 5 read "7/5" while five thumbnails show.
                setTextValue(realSize, data.maxSize);
            }
        }
    }

    /**
     * The single callback for every tile in the strip; for a thumbnail or its delete button, the
     * path can be read from the tapped view's tag.
     */
    public interface OnItemClickListener {
        /**
         * @param delete true表示点击了删除按钮
         */
        void onItemClick(View v,boolean delete);
    }
}
