/*
 * Fades views in and out by driving alpha from one ValueAnimator that runs from 0 to 1 over 400
 * ms. Each start call stores its targets in the shared fields firstView, secondView, textView and
 * text, and onAnimationUpdate picks a mode from whichever of them are set: a cross-fade between
 * two views, a text swap that fades out and back in, or a plain fade-in of one view. A start made
 * while a run is still going first puts the old target into its final state, then restarts the
 * same animator. onAnimationEnd clears the targets.
 */
package com.galmevo.view.drawable;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.TextView;

/**
 * 淡入淡出动画控制
 *
 */
public class AlphaAnimator implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {
    // 淡入淡出动画的持续时间
    private static final int SF_ANIM_DURATION = 400;

    /**
     * Created once in the constructor and reused, so each start call restarts this same animator
     * rather than running a second one.
     */
    private ValueAnimator valueAnimator;// 动画器
    private View firstView;//第一个动画 View
    private View secondView;//第二个动画 View
    private TextView textView;//文本控件
    private String text;

    public AlphaAnimator() {
        initAnimator();
    }

    /**
     * 控件淡入
     * @param view 参与动画的控件
     * @return void
     *
     */
    public void start(View view) {
        // An unfinished text swap is completed at once (final text, full opacity) so it is not
        // left half faded when the target changes.
        if (valueAnimator.isRunning() && textView != null) {
            textView.setText(text);
            textView.setAlpha(1);
        }
        // Clearing textView sends onAnimationUpdate to a view branch instead of the text branch.
        this.textView = null;
        this.firstView = view;
        valueAnimator.start();
    }

    /**
     * TextView 淡入淡出动画，适用于TextView控件文本的淡入淡出切换效果
     * @param toText 文本控件
     * @param newText 文本控件要变为的新的文本内容
     * @return void
     *
     */
    public void start(TextView toText, String newText) {

        // Settles whatever the interrupted run was animating: a text target gets its pending text,
        // and a cross-fade pair gets its end alphas.
        if (valueAnimator.isRunning()) {// 动画正在进行
            if (textView != null) {
                textView.setText(text);
                if (textView != firstView) {
                    textView.setAlpha(1);
                }
            } else if (firstView != null && secondView != null){
                firstView.setAlpha(0);
                secondView.setAlpha(1);
            }
        }

        // A null text is replaced with the literal word "Null", so setText always receives a
        // non-null string.
        if (newText == null) {
            newText = "Null";
        }
        this.textView = toText;
        this.text = newText;
        valueAnimator.start();
    }

    private void initAnimator() {
        valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setDuration(SF_ANIM_DURATION);
        valueAnimator.addUpdateListener(this);
        valueAnimator.addListener(this);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float val =  (float) animation.getAnimatedValue();
        if (firstView != null && secondView != null){
            firstView.setAlpha(val);
            secondView.setAlpha(1 - val);
        } else if (textView != null) {
            // Example: at val 0.25 the alpha is 0.5 with the old text fading out, and at 0.5 it
            // reaches 0. At 0.75 the new text is shown at alpha 0.5, and at 1 it is fully opaque,
            // so the swap happens while the text is invisible.
            if (val > 0.5f) {
                textView.setText(text);
                textView.setAlpha(val * 2 - 1);
            } else {
                textView.setAlpha(1 - val * 2);
            }
        } else if (firstView != null) {
            firstView.setAlpha(val);
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {}

    /**
     * ValueAnimator also calls onAnimationEnd after a cancel, so cancelAnim clears the targets
     * too.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        firstView = null;
        secondView= null;
        textView = null;
    }

    @Override
    public void onAnimationCancel(Animator animation) {}

    @Override
    public void onAnimationRepeat(Animator animation) {}


    public boolean isRunning() {
        return valueAnimator.isRunning();
    }

    public void cancelAnim() {
        valueAnimator.cancel();
    }

}
