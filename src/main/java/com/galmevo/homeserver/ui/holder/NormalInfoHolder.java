/*
 * Binds one list row of icon, title and subtitle: NormalInfoHolderData names the row layout
 * through getLayoutId, the holder looks up its three views once in the constructor, and onBindView
 * fills them from the data each time a row is shown.
 */
package com.galmevo.homeserver.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.homeserver.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

/**
 * 磁盘信息的一项: 图标, 标题和内容
 */
public class NormalInfoHolder extends BaseHolder<NormalInfoHolder.NormalInfoHolderData> {

    private ImageView mIcon;
    private TextView mTitle;
    private TextView mSubTitle;

    public NormalInfoHolder(View itemView) {
        super(itemView);
        mIcon = (ImageView) findViewById(R.id.hsvr_normal_icon);
        mTitle = (TextView) findViewById(R.id.hsvr_normal_title);
        mSubTitle = (TextView) findViewById(R.id.hsvr_normal_subtitle);
    }

    @Override
    public void onBindView(NormalInfoHolderData data, int position) {
        super.onBindView(data, position);
        // A zero resource id means no icon, and the image is cleared rather than left alone, so a
        // reused row never keeps the previous row's icon.
        if (data.mIcRes != 0) {
            mIcon.setImageResource(data.mIcRes);
        } else {
            mIcon.setImageDrawable(null);
        }
        // Null text is shown as an empty string, which also overwrites any text left from a reused
        // row.
        mTitle.setText(data.mTitle == null ? "" : data.mTitle);
        mSubTitle.setText(data.mSubTitle == null ? "" : data.mSubTitle);
    }

    public static class NormalInfoHolderData extends BaseHolderData {
        /** 图标 */
        public int mIcRes;
        /** 标题 */
        public String mTitle;
        /** 内容 */
        public String mSubTitle;

        @Override
        public int getLayoutId() {
            return R.layout.hsvr_normal_info_holder;
        }
    }
}
