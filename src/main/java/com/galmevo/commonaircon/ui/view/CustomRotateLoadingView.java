/*
 * Builds a fixed-size round loading indicator: a layout with a circular background and one child
 * image that turns around its own centre without stopping.
 */
package com.galmevo.commonaircon.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galmevo.commonaircon.R;

public class CustomRotateLoadingView extends LinearLayout {

    private float density = 0;
    private int mViewHeight = 200;
    private int mViewWidth = 200;



    public CustomRotateLoadingView(Context context) {
        this(context, null);
    }

    public CustomRotateLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        System.out.println("density  = " +density);
        // The sizes are in dp and become pixels here; the compound assignment truncates to int, so
        // 200 at density 1.5 gives 300.
        mViewHeight *= density;
        mViewWidth *= density;

        initView();
    }

    private void initView() {
        LayoutParams params = new LayoutParams(mViewWidth, mViewHeight);
        params.gravity = Gravity.CENTER;
        setLayoutParams(params);
        setBackgroundResource(R.drawable.cmac_ic_round);

        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(R.drawable.cmac_ic_inner);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // 创建实例
        LayoutParams params2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Shifts the inner image down by 7/156 of the view height, so a view 400 px high gives 17
        // px.
        params2.topMargin = (int) (mViewHeight * 7f / 156f);
        params2.gravity = Gravity.CENTER;

        // Makes one turn about the image centre every 2.5 s at constant speed, and a repeat count
        // of Integer.MAX_VALUE keeps it going in practice.
        RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setFillAfter(true);// 不停止在开始的位置
        animation.setDuration(2500);// 动画的执行时间
        animation.setRepeatCount(Integer.MAX_VALUE);// 不断重复
        animation.setInterpolator(new LinearInterpolator());// 匀速
        imageView.startAnimation(animation);


        addView(imageView, params2);
    }

}
