/*
 * Backs one entry of the light scene list and its holder. The data carries the title, mode id,
 * icon tint, bar colours and flags. SceneHolder binds them by tinting the icon, drawing the bar
 * under it and marking the selected scene.
 */
package com.galmevo.comm.light.ui.data;

import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.comm.light.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

/**
 * One light scene of the scene page: its name, its mode id, the icon tint and the colours of the
 * bar under it (two or more).
 */
public class SceneData extends BaseHolderData {
    public String title;
    public byte mModeId;
    /**
     * Single colour used to tint the icon, and also to fill the bar when no bar colours are given.
     */
    public int imgColorFilter;
    /**
     * Two or more colours give a left-to-right gradient; exactly one gives a flat bar.
     */
    public int[] bottomColors;
    /** new-style scenes show no icon */
    public boolean mImgVisible = true;
    /** the scene the light is in */
    public boolean isSelect;

    @Override
    public int getLayoutId() {
        return R.layout.cmlt_list_scene_item;
    }

    public static final class SceneHolder extends BaseHolder<SceneData> {
        private ImageView mIvIcon;
        private TextView mTvTitle;
        private View mVBar;

        public SceneHolder(View itemView) {
            super(itemView);
            mIvIcon = (ImageView) findViewById(R.id.cmlt_iv_scene_icon);
            mTvTitle = (TextView) findViewById(R.id.cmlt_tv_scene_title);
            mVBar = findViewById(R.id.cmlt_v_scene_bar);
        }

        @Override
        public void onBindView(SceneData data, int position) {
            super.onBindView(data, position);
            mTvTitle.setText(data.title);
            mIvIcon.setVisibility(data.mImgVisible ? View.VISIBLE : View.GONE);
            // SRC_IN keeps the icon's shape but replaces its colours with the tint.
            mIvIcon.setColorFilter(data.imgColorFilter, PorterDuff.Mode.SRC_IN);
            // GradientDrawable is only used with at least two colours; shorter or null arrays take
            // the flat-colour branch.
            if (data.bottomColors != null && data.bottomColors.length >= 2) {
                mVBar.setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, data.bottomColors));
            } else {
                // One colour fills the bar directly; null or empty falls back to the icon tint,
                // e.g. bottomColors {0xFFFF0000} gives a plain red bar.
                mVBar.setBackgroundColor(data.bottomColors != null && data.bottomColors.length == 1
                        ? data.bottomColors[0] : data.imgColorFilter);
            }
            // Both the row and its title get the selected flag, so either can show the current
            // scene.
            itemView.setSelected(data.isSelect);
            mTvTitle.setSelected(data.isSelect);
        }
    }
}
