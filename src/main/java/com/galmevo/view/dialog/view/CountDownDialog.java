/*
 * Shows a dialog whose text counts down once per second, then switches to a finished message and
 * closes itself. onStart resets the count and schedules the first tick on a main-looper handler.
 * Each tick decrements the count, rewrites the text and reschedules itself until the count reaches
 * zero, and then it posts the dismiss task instead. onStop cancels both runnables, so stopping
 * mid-count leaves nothing pending. Texts passed to setContentShow appear from the next refresh;
 * the first refresh happens in onStart.
 */
package com.galmevo.view.dialog.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;

/**
 * 倒计时提示框: 显示进行中的文字和剩余秒数, 倒计时结束后显示完成文字, 稍后自动关闭.
 */
public class CountDownDialog extends Dialog {

    /** 倒计时秒数 */
    private static final int COUNT_DOWN_SECONDS = 10;
    /** 显示完成文字的时间 */
    private static final long DONE_SHOW_MS = 1500;

    /**
     * Bound to the main looper so ticks run on the UI thread and may update mTxtContent directly.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private TextView mTxtContent;
    private String mCountingText = "";
    private String mDoneText = "";
    /**
     * Seconds left. With 10, the dialog shows 10s at start and 9s one second later. After the
     * tenth tick the count reaches 0, the done text appears, and the dialog closes about 1.5 s
     * later.
     */
    private int mRemain;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            mRemain--;
            if (mRemain > 0) {
                refreshText();
                mHandler.postDelayed(this, 1000);
            } else {
                mTxtContent.setText(mDoneText);
                mHandler.postDelayed(mDismissTask, DONE_SHOW_MS);
            }
        }
    };

    private final Runnable mDismissTask = new Runnable() {
        @Override
        public void run() {
            // Skips dismiss when the dialog has already been closed by other code before the delay
            // ran out.
            if (isShowing()) {
                dismiss();
            }
        }
    };

    public CountDownDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mTxtContent = new TextView(getContext());
        float density = getContext().getResources().getDisplayMetrics().density;
        // 24 dp converted to pixels, for example 72 px at density 3.
        int padding = (int) (24 * density);
        mTxtContent.setPadding(padding, padding, padding, padding);
        mTxtContent.setGravity(Gravity.CENTER);
        mTxtContent.setTextColor(Color.WHITE);
        mTxtContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xD9000000);
        bg.setCornerRadius(8 * density);
        mTxtContent.setBackground(bg);
        setContentView(mTxtContent);
        if (getWindow() != null) {
            // Clears the default window background so only the rounded translucent text background
            // is visible.
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    /**
     * @param countingText 倒计时中显示的文字
     * @param doneText     倒计时结束后显示的文字
     */
    public void setContentShow(String countingText, String doneText) {
        // Null becomes empty text so refreshText never prints the word null.
        mCountingText = countingText == null ? "" : countingText;
        mDoneText = doneText == null ? "" : doneText;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Pending runnables are removed first, so a dialog shown again does not run two countdowns
        // at once.
        mHandler.removeCallbacks(mTick);
        mHandler.removeCallbacks(mDismissTask);
        mRemain = COUNT_DOWN_SECONDS;
        refreshText();
        mHandler.postDelayed(mTick, 1000);
    }

    @Override
    protected void onStop() {
        mHandler.removeCallbacks(mTick);
        mHandler.removeCallbacks(mDismissTask);
        super.onStop();
    }

    private void refreshText() {
        mTxtContent.setText(mCountingText + " (" + mRemain + "s)");
    }
}
