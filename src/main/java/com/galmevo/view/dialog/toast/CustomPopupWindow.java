/*
 * A PopupWindow that shows a single rounded text bubble over an activity, either centred or pushed
 * toward one screen edge. Callers set the message, colour, direction and offset first, then call
 * show. show converts the text layout, builds or refreshes the TextView, computes an offset, and
 * posts the actual display to the activity's decor view. Calling show while the window is visible
 * only dismisses it, and cancel dismisses it if it is visible.
 */
package com.galmevo.view.dialog.toast;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 自定义的弹出窗口
 */
public class CustomPopupWindow extends PopupWindow {
    private Activity mActivity = null;
    private String mTips = null;
    /**
     * The wanted layout: true for one line of text, false for one character per line.
     */
    private boolean mTextDirection = true;
    /**
     * The layout mTips is currently in; checkTextDirection compares it with mTextDirection to
     * decide whether to convert.
     */
    private boolean mCurDirection = true;
    /**
     * The fraction of the free space between the bubble and the screen edge that is used as the
     * offset from centre.
     */
    private float mRateOffset = 0.7f;
    private int mTextColor = Color.WHITE;
    private TextView conentView;
    private boolean isCancelable = false;
    /**
     * Held in fields because show assigns them more than once and the posted runnable reads them
     * later.
     */
    private int showXDelta;
    private int showYDelta = 0;
    /**
     * 自定义的弹出窗口构造方法
     * @param activity 当前Activity
     * @param message 要提示的消息
     * @param textHorizontal 字符是否水平排列
     */
    public CustomPopupWindow(Activity activity, String message, boolean textHorizontal) {
        mActivity = activity;
        mTips = message;
        mTextDirection = textHorizontal;
    }

    /**
     * 自定义的弹出窗口构造方法
     * @param activity 当前Activity
     */
    public CustomPopupWindow(Activity activity) {
        this(activity, "", true);
    }

    /**
     * 设置要显示的提示语
     * @param message
     */
    public void setMessage(String message) {
        mTips = message;
        // New text always arrives as a single line, so it is marked horizontal for
        // checkTextDirection to convert if needed.
        mCurDirection = true;
    }

    /**
     * 设置字符显示的方向
     * @param textHorizontal true水平方式显示，false竖直显示
     */
    public void setTextDirection(boolean textHorizontal) {
        mTextDirection = textHorizontal;
    }

    /**
     * 相对中心的偏移百分比(取值1-99，取值越大，越远离中心)
     * @param percent 偏移的百分比
     */
    public void setViewOffset(int percent) {
        // Values outside 1 to 99 are ignored, leaving the previous rate; 50 gives 0.5.
        if (percent > 0 && percent < 100) {
            mRateOffset = percent / 100f;
        }
    }

    /**
     * 设置字体的颜色
     * @param textColor
     */
    public void setTextColor(int textColor) {
        mTextColor = textColor;
    }

    /**
     * 设置是否可以取消Popwindow的显示 false：不可以
     * @param isCancelable
     */
    public void setCancelable(boolean isCancelable) {
        this.isCancelable = isCancelable;
    }

    private void checkTextDirection() {
        // Puts one character per line, so "abc" becomes "a\nb\nc". An empty message stays
        // empty.
        if (mCurDirection && !mTextDirection) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < mTips.length() - 1; i++) {
                sb.append(mTips.charAt(i));
                sb.append("\n");
            }
            if (mTips.length() > 0) {
                sb.append(mTips.charAt(mTips.length() - 1));
            }
            mTips = sb.toString();
            mCurDirection = mTextDirection;
        } else if (!mCurDirection && mTextDirection) {
            // Removes every newline, including any the caller put in the original message.
            mTips = mTips.replaceAll("\n", "");
            mCurDirection = mTextDirection;
        }
    }
    
    /**
     * The view is built only once. Text and colour are refreshed on every call; cancelable is
     * read only when the view is built.
     */
    private void initView() {
        if (conentView == null) {
            conentView = new TextView(mActivity);
            int volume = SysUtils.Dimen.dp2px(mActivity, 10);
            conentView.setGravity(Gravity.CENTER);
            conentView.setMinHeight(SysUtils.Dimen.dp2px(mActivity, 48));
            conentView.setBackgroundResource(R.drawable.bsvw_shape_round_rectangle);
            conentView.setTextColor(mTextColor);
            conentView.setPadding(volume, volume, volume, volume);
            conentView.setText(mTips);
            conentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            setContentView(conentView);
            setWidth(LayoutParams.WRAP_CONTENT);
            setHeight(LayoutParams.WRAP_CONTENT);
            // With the default false, the popup is not focusable and does not react to touches
            // outside it.
            setFocusable(isCancelable);
            setOutsideTouchable(isCancelable);
            update();
            setBackgroundDrawable(new ColorDrawable(0x00000000));
        }
        conentView.setTextColor(mTextColor);
        conentView.setText(mTips);
    }

    public void showCenter() {
        show(Gravity.CENTER);
    }

    public void cancel() {
        if (this.isShowing()) {
            this.dismiss();
        }
    }

    @SuppressLint("RtlHardcoded")
    public void show(int gravity) {
        // A second call while visible closes the window and does not show it again.
        if (this.isShowing()) {
            this.dismiss();
        } else {
            checkTextDirection();
            initView();
            int size;
            // Reset on every show, so a previous edge offset does not carry over to a centred
            // show.
            showXDelta = 0;
            showYDelta = 0;
            switch (gravity) {
                // Only exact gravity values match; a combined value such as LEFT|TOP takes the
                // default branch.
                case Gravity.LEFT:
                case Gravity.RIGHT:
                    size = SysUtils.Screen.getScreenWidth();
                    int conentWeight = conentView.getMeasuredWidth();
                    // Before the first layout the measured width is 0, so the view is measured at
                    // its natural size.
                    if (conentWeight == 0) {
                        int weight = View.MeasureSpec.makeMeasureSpec(0,
                                View.MeasureSpec.UNSPECIFIED);
                        int h = View.MeasureSpec.makeMeasureSpec(0,
                                View.MeasureSpec.UNSPECIFIED);
                        conentView.measure(weight, h);
                        conentWeight = conentView.getMeasuredWidth();
                    }
                    // Example: a 1080 px screen, a 280 px bubble and a rate of 0.7 give
                    // (1080-280)/2*0.7 = 280, and LEFT turns it into -280, shifting the bubble
                    // left of centre.
                    showXDelta = (int) ((size - conentWeight) / 2.0f * mRateOffset);
                    showXDelta = gravity == Gravity.LEFT ? -showXDelta : showXDelta;
                    break;
                case Gravity.TOP:
                case Gravity.BOTTOM:
                    size = SysUtils.Screen.getScreenHeight();
                    int conentHeight = conentView.getMeasuredHeight();
                    if (conentHeight == 0) {
                        int weight = View.MeasureSpec.makeMeasureSpec(0,
                                View.MeasureSpec.UNSPECIFIED);
                        int h = View.MeasureSpec.makeMeasureSpec(0,
                                View.MeasureSpec.UNSPECIFIED);
                        conentView.measure(weight, h);
                        conentHeight = conentView.getMeasuredHeight();
                    }
                    // The same rule applies vertically; TOP gives a negative offset, moving the
                    // bubble above centre.
                    showYDelta = (int) ((size - conentHeight) / 2.0f * mRateOffset);
                    showYDelta = gravity == Gravity.TOP ? -showYDelta : showYDelta;
                    break;
                // The deltas are reset above, so CENTER and other gravities show with no
                // offset.
                default:
                    break;
            }

            Runnable showRibbon = new Runnable() {
                public void run() {
                    // The offsets are measured from the centre of the decor view, so zero deltas
                    // place the bubble in the middle.
                    showAtLocation(mActivity.getWindow().getDecorView(), Gravity.CENTER, showXDelta, showYDelta);
                }
            };

            Window window = mActivity.getWindow();
            // Without a window or decor view, display is attempted after 500 ms through a Handler;
            // otherwise it runs from the decor view's message queue.
            if (window == null || window.getDecorView() == null) {
                new Handler().postDelayed(showRibbon, 500);
            } else {
                window.getDecorView().post(showRibbon);
            }
        }
    }
}
