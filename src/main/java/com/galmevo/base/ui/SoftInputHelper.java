/*
 * Keeps a root view's content above the soft keyboard. On every global layout pass it measures how
 * much of the display lies below the visible window frame and sets that overlap as the root view's
 * bottom padding. Instances are created and removed only through the package-level newInstance and
 * resetInstance. The root view's context must be an Activity, because the display is read from its
 * WindowManager.
 */
package com.galmevo.base.ui;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 软件盘辅助类
 * 状态,键盘弹起不压缩到根布局
 * android:windowSoftInputMode="adjustPan"
 * 或者单独设置
 * InputMethodManager.SHOW_IMPLICIT
 *
 */
public final class SoftInputHelper {

    /**
     * Reused on every layout pass to receive the display size, so no new Point is allocated each
     * time.
     */
    private Point               mScreenRect = new Point();      // 屏幕尺寸的容器
    private View                mRootView;
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;       // 监听控件变化

    static SoftInputHelper newInstance(View rootView) {
        return new SoftInputHelper(rootView);
    }

    static void resetInstance(SoftInputHelper instance) {
        if (instance != null) {
            instance.reset();
        }
    }

    private SoftInputHelper(View rootView) {
        this.mRootView = rootView;

        mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Point screenSize = mScreenRect;
                Display display = ((Activity) mRootView.getContext()).getWindowManager()
                        .getDefaultDisplay();
                display.getSize(screenSize);

                Rect rect = new Rect();
                mRootView.getWindowVisibleDisplayFrame(rect);   // 获取视图可视部分的大小，因为rect.top 为0，所以就使用 rect.bottom

                // With a 1920 px tall display and a visible frame ending at 1200, the keyboard
                // height is 720; with the keyboard hidden the frame ends at 1920 and the height is
                // 0.
                int keyboardHeight = screenSize.y - rect.bottom; // 键盘高度 = 屏幕总高度 - 视图可视部分的高度

                notifyKeyboardHeightChanged(keyboardHeight);
            }
        };

        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
    }

    /**
     * 键盘高度变化时调整根布局的底部内边距
     *
     * @param keyboardHeight 键盘的高度
     */
    private void notifyKeyboardHeightChanged(int keyboardHeight) {

        Rect rect = new Rect();
        mRootView.getGlobalVisibleRect(rect);

        // Subtracts the part of the display already below the root view; a root ending at the
        // display bottom with a 720 px keyboard gets 720 - 0 = 720 of padding.
        int inbalence = keyboardHeight -
                (((Activity) mRootView.getContext()).getWindowManager().getDefaultDisplay().getHeight() - rect.bottom);

        // 通过 Padding 来在控件被盖住的时候压缩内容，实现自适应
        mRootView.setPadding(0, 0, 0, inbalence);
    }

    private void reset() {
        // removeOnGlobalLayoutListener exists only from API 16, so on older versions the listener
        // is not removed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (mRootView != null && mGlobalLayoutListener != null) {
                mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
            }
        }
    }
}
