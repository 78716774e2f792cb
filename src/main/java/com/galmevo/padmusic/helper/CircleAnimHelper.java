/*
 * A single shared instance spins a view with an endless, linear, centre-pivoted rotation. On stop,
 * it writes the angle reached into the view's rotation before clearing the animation, so the view
 * stays where it was.
 */
package com.galmevo.padmusic.helper;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * 唱片旋转动画: 播放时匀速旋转, 停止时停在当前位置
 */
public class CircleAnimHelper {
    /** 转一圈的时间 */
    private static final long CIRCLE_DURATION = 10 * 1000;

    private static CircleAnimHelper sInstance;

    public static synchronized CircleAnimHelper getInstance() {
        if (sInstance == null) {
            sInstance = new CircleAnimHelper();
        }
        return sInstance;
    }

    private CircleAnimHelper() {
    }

    /**
     * 为控件准备旋转动画(不启动)
     */
    public void initAnimation(Context context, View view) {
        if (view != null) {
            view.clearAnimation();
        }
    }

    /**
     * 开始旋转, 已在旋转时不重新开始
     */
    public void startAnimation(View view) {
        if (view == null) {
            return;
        }
        Animation running = view.getAnimation();
        // A running animation of any type is left alone, so repeated start calls do not reset the
        // angle.
        if (running != null && running.hasStarted() && !running.hasEnded()) {
            return;
        }
        RotateAnimation anim = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(CIRCLE_DURATION);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setInterpolator(new LinearInterpolator());
        view.startAnimation(anim);
    }

    public void stopAnimation(View view) {
        if (view != null) {
            Animation running = view.getAnimation();
            if (running instanceof RotateAnimation && running.hasStarted() && !running.hasEnded()) {
                long elapsed = AnimationUtils.currentAnimationTimeMillis() - running.getStartTime();
                // Time elapsed modulo one turn gives the angle; e.g. 25 s into a 10 s turn is 5 s,
                // so 180 degrees.
                float angle = (elapsed % CIRCLE_DURATION) * 360f / CIRCLE_DURATION;
                // Adds to the existing rotation, wrapping at 360, so the view keeps its visual
                // angle once the animation transform is cleared.
                view.setRotation((view.getRotation() + angle) % 360f);
            }
            view.clearAnimation();
        }
    }
}
