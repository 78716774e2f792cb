/*
 * Static helpers that show short messages, either as system toasts or as a popup window drawn over
 * an activity. The bottom toast and the centred toast each keep one Toast instance, created lazily
 * or by initToast and then reused, with only the text and duration changed per call. The popup
 * path keeps one CustomPopupWindow, and a Handler message closes it after a delay when a duration
 * is given. initToast must run before the icon toasts, since imageToast is assigned only there.
 */
package com.galmevo.view.dialog.toast;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.wukit.ShareData;

public class AlertToast {
    /**
     * Assigned only in initToast, which must therefore run before showSuccessToast and
     * showFailedToast.
     */
    private static ImageToast imageToast;
    
    /**
     * Shared by showAlert and showShortAlert, so a new message replaces the text of the same Toast
     * instead of building another.
     */
    private static Toast toast;
    /**
     * Shared by both centred variants, and each call resets the duration, so the long and short
     * variants can alternate on one instance.
     */
    private static Toast centerToast;

    /**
     * The current popup is kept between calls to showTips. It is set to null whenever it is
     * cancelled or fails, so the next call builds a fresh one for the activity it is given.
     */
    private static CustomPopupWindow popupWindow;
    private static final int DEF_SHOW_DURATION = 2000;
    private static final int MSG_CANCEL_TIPS = 0x4E20;
    /**
     * Any message it receives closes the popup; showCenterTips schedules MSG_CANCEL_TIPS here and
     * cancelTips removes it.
     */
    private static Handler mCancelHandler = new Handler(){
        public void handleMessage(Message msg) {
            cancelTips();
        };
    };

    /**
     * 显示屏幕中间的提示
     * @param activity 当前的Activity
     * @param content 要显示的提示信息
     */
    public static void showCenterTips(Activity activity,String content){
        showTips(activity, content, Gravity.CENTER);
    }
    public static void showCenterTips(Activity activity, String content, int duration){
        // Dropping the old popup and timer first means the popup is rebuilt for this activity, and
        // an earlier timer cannot close it early.
        cancelTips();
        showTips(activity, content, Gravity.CENTER);
        // A negative duration means the default, so -1 becomes 2000 ms, while 0 is kept and closes
        // the popup on the next handler pass.
        duration = duration < 0 ? DEF_SHOW_DURATION : duration;
        mCancelHandler.sendEmptyMessageDelayed(MSG_CANCEL_TIPS, duration);
    }

    /**
     * Reuses the existing popup, so the activity passed here matters only when none exists yet;
     * the popup's show dismisses it instead if it is already visible.
     */
    public static void showTips(Activity activity, String content, int gravity) {
        try {
            if (popupWindow == null) {
                popupWindow = new CustomPopupWindow(activity);
            }
            popupWindow.setMessage(content);
            popupWindow.setTextColor(Color.WHITE);
            popupWindow.setTextDirection(true);
            popupWindow.show(gravity);
        } catch (Exception e) {
            // Discarding the window after any failure lets the next call start over with a new
            // one.
            popupWindow = null;
            e.printStackTrace();
        }
    }
    /**
     * 取消Toast提示
     */
    public static void cancelTips(){
        // Removing the pending timer first keeps it from closing a popup shown after this call.
        mCancelHandler.removeMessages(MSG_CANCEL_TIPS);
        if (popupWindow != null) {
            try {
                popupWindow.cancel();
                popupWindow = null;
            } catch (Exception e) {
                popupWindow = null;
                e.printStackTrace();
            }
        }
    }

    /**
     * The fragment is not used; the message goes through the shared application context.
     */
    public static void showAlert(BaseFragment fragment, CharSequence message) {
        showAlert(message);
    }

    public static void showAlert(CharSequence message) {
        showAlert(ShareData.sAppContext, message);
    }
    
    @SuppressLint("ShowToast") 
    public static void showAlert(Context context, CharSequence message) {
        try {
            if (toast == null) {
                // Only the first call's context is read; later calls just update the text and
                // duration of the cached instance.
                toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
            } else {
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setText(message);
            }
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showAlertCenter(BaseFragment fragment, CharSequence message) {
        showAlertCenter(message);
    }

    public static void showAlertCenter(CharSequence message) {
        showAlertCenter(ShareData.sAppContext, message);
    }

    @SuppressLint("ShowToast") 
    public static void showAlertCenter(Context context, CharSequence message) {
        try {
            if (centerToast == null) {
                // Created long and centred; gravity stays set on the instance, so later calls only
                // change text and duration.
                centerToast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG);
                centerToast.setGravity(Gravity.CENTER, 0, 0);
            } else {
                centerToast.setDuration(Toast.LENGTH_LONG);
                centerToast.setText(message);
            }
            centerToast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showShortAlert(BaseFragment fragment, CharSequence message) {
        // Unlike the other fragment overloads, this one uses the fragment's own context, though
        // only when the shared toast has not been created yet.
        showShortAlert(fragment.getContext(), message);
    }

    @SuppressLint("ShowToast") 
    public static void showShortAlert(Context context, CharSequence message) {
        try {
            if (toast == null) {
                toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
            } else {
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setText(message);
            }
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showShortAlertCenter(BaseFragment fragment, CharSequence message) {
        showShortAlertCenter(message);
    }

    public static void showShortAlertCenter(CharSequence message) {
        showShortAlertCenter(ShareData.sAppContext, message);
    }

    @SuppressLint("ShowToast") 
    public static void showShortAlertCenter(Context context, CharSequence message) {
        try {
            if (centerToast == null) {
                centerToast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
                centerToast.setGravity(Gravity.CENTER, 0, 0);
            } else {
                centerToast.setDuration(Toast.LENGTH_SHORT);
                centerToast.setText(message);
            }
            centerToast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showSuccessToast(String message) {
        imageToast.showSuccessToast(message);
    }

    public static void showFailedToast(String message) {
        imageToast.showFailedToast(message);
    }

    @SuppressLint("ShowToast") 
    public static void initToast(Context context) {
        // Pre-creating both toasts with empty text means later calls take the reuse branch and
        // never read their context argument.
        centerToast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
        centerToast.setGravity(Gravity.CENTER, 0, 0);

        toast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);

        // ImageToast builds its views from the shared application context in ShareData, not from
        // the context passed here.
        imageToast = new ImageToast();
    }
}
