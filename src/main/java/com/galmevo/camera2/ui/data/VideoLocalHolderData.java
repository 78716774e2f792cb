/*
 * Backs one row of the local recordings list. The data object holds preformatted text, an optional
 * thumbnail and the file. getLayoutId picks the row layout, and the nested VideoLocalHolder binds
 * those values to the row's views. Swipe-to-delete handling comes from BaseSwipeHolder.
 */
package com.galmevo.camera2.ui.data;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.camera2.R;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.File;

/**
 * 本地录像列表的一行: 缩略图, 文件名, 大小和时长, 左滑删除
 */
public class VideoLocalHolderData extends BaseHolderData {
    /**
     * Optional thumbnail; null makes the row show the default recording image.
     */
    public Bitmap mImgRecord;
    /**
     * Name, size and duration are stored as ready display text; each is passed through
     * SysUtils.Text.stringNotNull before it is set, so null values do not reach setText directly.
     */
    public String mTxtRecordName;
    public String mTxtRecordSize;
    public String mTxtRecordTime;
    /**
     * The recording file itself; binding never reads it, so it is there for the list's actions.
     */
    public File mFile;

    @Override
    public int getLayoutId() {
        return R.layout.camr2_item_local_record;
    }

    public static final class VideoLocalHolder extends BaseSwipeHolder<VideoLocalHolderData> {
        private ImageView mImgRecord;
        private TextView mTxtName;
        private TextView mTxtSize;
        private TextView mTxtTime;

        public VideoLocalHolder(View itemView) {
            super(itemView);
            mImgRecord = findViewById(R.id.imgv_camr2_record);
            mTxtName = findViewById(R.id.txt_camr2_record_name);
            mTxtSize = findViewById(R.id.txt_camr2_record_size);
            mTxtTime = findViewById(R.id.txt_camr2_record_time);
        }

        @Override
        public void onBindView(VideoLocalHolderData data, int position) {
            // The swipe base class binds first, then this row's own views are filled.
            super.onBindView(data, position);
            // 没有缩略图时显示默认图
            if (data.mImgRecord != null) {
                mImgRecord.setImageBitmap(data.mImgRecord);
            } else {
                mImgRecord.setImageResource(R.drawable.camr2_record_default);
            }
            mTxtName.setText(SysUtils.Text.stringNotNull(data.mTxtRecordName));
            mTxtSize.setText(SysUtils.Text.stringNotNull(data.mTxtRecordSize));
            mTxtTime.setText(SysUtils.Text.stringNotNull(data.mTxtRecordTime));
        }
    }
}
