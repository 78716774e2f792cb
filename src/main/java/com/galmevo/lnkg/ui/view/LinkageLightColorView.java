/*
 * Builds a compound view that places a LightPanelView filling the whole layout beneath a seek bar,
 * its percent label and an image, all inflated from a layout resource. Callers read and write the
 * panel's style and value and the bar's progress through the public methods. The label is updated
 * both when the bar reports a change and when setProgress is called.
 */
package com.galmevo.lnkg.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.lnkg.R;
import com.galmevo.view.custom.light.LightPanelView;
import com.galmevo.view.custom.light.LightVerticalSeekBar;
import com.zhy.android.percent.support.PercentRelativeLayout;

public class LinkageLightColorView extends PercentRelativeLayout {
    private LightPanelView mLightView;
    private LightVerticalSeekBar mProgressBar;
    private TextView mTitleProgress;
    private ImageView mImage;

    public LinkageLightColorView(Context context) {
        this(context, null);
    }

    public LinkageLightColorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    private void init(Context context) {
        // Clearing the children first makes the panel the first child, so the inflated views draw
        // above it.
        removeAllViews();

        // 彩灯样式设置
        mLightView = new LightPanelView(context);
        addView(mLightView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // 加载灯光条
        LayoutInflater.from(context).inflate(R.layout.lnkg_view_light_color, this, true);
        // These lookups rely on the inflate call attaching the layout's children to this view.
        // Without that, findViewById would return null and the setters below would fail.
        mProgressBar = (LightVerticalSeekBar) findViewById(R.id.lvs_lnkg_light_value);

        mProgressBar.setThumbColor(Color.WHITE);
        mProgressBar.setProgressBarColor(Color.WHITE);
        mProgressBar.setThumbStrokeColor(Color.WHITE);

        mTitleProgress = (TextView) findViewById(R.id.txt_lnkg_light_percent);
        mImage = (ImageView) findViewById(R.id.imgv_lnkg_light_value);

        // 默认监听
        mImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // 默认监听，有需要可以修改
        mProgressBar.setProgressChangeListener(new LightVerticalSeekBar.OnProgressChangeListener() {
            @Override
            public void progressChangeListener(int progress, boolean stop) {
                // The stop flag is ignored, so the label changes on every progress report; for
                // example, 40 shows "40%".
                mTitleProgress.setText(String.valueOf(progress) + "%");
            }
        });
    }

    /**
     * 设置彩灯main_type
     *
     * @param mainType main_type
     */
    public void setPanelStyle(int mainType) {
        mLightView.setCurrentIdx(mainType);
    }

    /**
     * 设置彩灯类型
     *
     * @param entry 彩灯类型
     */
    public void setPanelValue(int entry) {
        mLightView.setCurrentValue(entry);
    }

    /**
     * 获取彩灯类型
     *
     * @return 彩灯类型
     */
    public int getPanelValue() {
        return mLightView.getCurrentValue();
    }

    /**
     * 设置进度，百分比
     */
    public void setProgress(int progress) {
        mProgressBar.setProgress(progress);
        // The label is also set here, so it shows the same text whichever path changed the value;
        // for example, 75 gives "75%".
        mTitleProgress.setText(String.valueOf(progress) + "%");
    }

    /**
     * 获取进度，百分比
     */
    public int getProgress() {
        return mProgressBar.getProgress();
    }
}
