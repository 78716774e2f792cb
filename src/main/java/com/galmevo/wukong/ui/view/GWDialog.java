/*
 * A dialog whose pop-up animation is chosen from where a point (x, y) lies on the screen, using
 * screen dimensions read once when the dialog is built. showDialog applies that animation, a
 * transparent background and the given width and height, then shows it.
 */
package com.galmevo.wukong.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.galmevo.wukit.tools.system.SysUtils;
import com.galmevo.wukong.R;

public class GWDialog extends Dialog{
    private Window window = null;
    private int mWidth = SysUtils.Screen.getScreenWidth();
    private int mHeight = SysUtils.Screen.getScreenHeight();

    public GWDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void showDialog(int x, int y, int width, int height) {
        windowDeploy(x, y, width, height);
        show();
    }

    public void windowDeploy(int x, int y, int width, int height){
        window = getWindow(); // 得到对话框
        if (window == null) {
            return;
        }
        // The screen is split into left and right halves and top, middle and bottom thirds. For
        // example, on 1080×1920, x 900 and y 1500 fall in the right half and above 1280, the
        // bottom third, so dialogWindowAnim is used. A point off the screen, or with y of 0,
        // matches no branch and keeps the theme's animation. x and y choose only the animation,
        // not the window's position.
        if(x > mWidth/2 && x<= mWidth && y > mHeight*2/3 && y <= mHeight) {
            window.setWindowAnimations(R.style.dialogWindowAnim); // 设置窗口弹出动画
        }else if(x > mWidth/2 && x<= mWidth && y > mHeight/3 && y <= mHeight*2/3) {
            window.setWindowAnimations(R.style.wukg_dialog_right_mid); // 设置窗口弹出动画
        }else if(x > mWidth/2 && x<= mWidth && y > 0 && y <= mHeight/3) {
            window.setWindowAnimations(R.style.wukg_dialog_right_top); // 设置窗口弹出动画
        }else if(x >= 0 && x <= mWidth/2 && y > mHeight*2/3 && y <= mHeight) {
            window.setWindowAnimations(R.style.wukg_dialog_left_bottom); // 设置窗口弹出动画
        }else if(x >= 0 && x <= mWidth/2 && y > mHeight/3 && y <= mHeight*2/3) {
            window.setWindowAnimations(R.style.wukg_dialog_left_mid); // 设置窗口弹出动画
        }else if(x >= 0 && x <= mWidth/2 && y > 0 && y <= mHeight/3) {
            window.setWindowAnimations(R.style.wukg_dialog_left_top); // 设置窗口弹出动画
        }
        window.setBackgroundDrawableResource(R.color.transparent);// 设置对话框背景为透明
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.height = height;
        wl.width = width;
        window.setAttributes(wl);
    }
}
