/*
 * Shows a plain Dialog with a progress layout and an optional message, sized to wrap its content.
 * An optional timeout posts a Runnable on a Handler that calls dismiss. dismiss itself removes any
 * pending timeout, so a manual close leaves no callback behind. The two static factories differ
 * only in the style resource passed to the constructor.
 */
package com.galmevo.view.dialog.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.galmevo.base.R;

public class ProgressBarTextDialog extends Dialog {

    private View mContentView;

    public ProgressBarTextDialog(Context context) {
        super(context, R.style.bsvw_progress_bar_dialog);
        initDialog();
    }

    public ProgressBarTextDialog(Context context, int themeResId) {
        super(context, themeResId);
        initDialog();
    }

    @SuppressLint("InflateParams")
    private void initDialog() {
        // Inflated with a null parent because the dialog has no parent view at this point; setMsg
        // later looks up the text view inside this stored view.
        mContentView = getLayoutInflater().inflate(R.layout.bsvw_dialog_progress_center, null);
        setContentView(mContentView);
        // 设置宽高为包裹内容
        Window dialogWindow = getWindow();
        // The window is checked for null before resizing; wrap-content sizing keeps the dialog as
        // small as its layout.
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
        }
    }

    public void setMsg(String msg) {
        // A null message leaves the current text unchanged.
        if (msg != null) {
            TextView tvMsg = mContentView.findViewById(R.id.tv_progress_msg);
            tvMsg.setText(msg);
        }
    }

    public void setDismissOverTime(int overTime) {
        initDelayHandler();
        // Any earlier timeout is cancelled before a new one is posted, so only the latest call
        // counts. For example, calling with 3000 and then 0 leaves no timeout at all.
        mHandler.removeCallbacks(mRunner);
        if (overTime > 0) {
            mHandler.postDelayed(mRunner, overTime);
        }
    }

    private Handler mHandler;
    private Runnable mRunner;

    private void initDelayHandler() {
        if (mHandler == null) {
            // Created lazily on first use. The no-argument Handler binds to the calling thread's
            // Looper, so the first call must come from a thread that has one.
            mHandler = new Handler();
            mRunner = new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            };
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (mHandler != null) {
            // The Handler exists only if a timeout was ever set, hence the null check.
            mHandler.removeCallbacks(mRunner);
        }
    }

    public static ProgressBarTextDialog AlphaProgressDialog(Context cxt) {
        return new ProgressBarTextDialog(cxt);
    }

    public static ProgressBarTextDialog DimProgressDialog(Context cxt) {
        return new ProgressBarTextDialog(cxt, R.style.bsvw_dim_progress_bar_dialog);
    }
}
