/*
 * Shows a centred toast with an icon and a line of text, choosing either a success or a failure
 * icon. The constructor builds one inflated layout and one Toast, and both are reused for every
 * message.
 */
package com.galmevo.view.dialog.toast;

import android.support.annotation.DrawableRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galmevo.base.R;
import com.galmevo.wukit.ShareData;

public final class ImageToast {
    private ImageView mIvIcon;
    private TextView mTvMsg;
    private Toast mToast;

    private static final int STYLE_SUCCESS = 1;
    private static final int STYLE_FAILED = 2;

    /**
     * Package-private, so AlertToast.initToast is where the instance is made; everything is built
     * from the shared application context.
     */
    ImageToast() {
        View layout = LayoutInflater.from(ShareData.sAppContext)
                .inflate(R.layout.bsvw_layout_image_toast, null);
        mIvIcon = layout.findViewById(R.id.imgv_toast_ic);
        mTvMsg = layout.findViewById(R.id.tv_toast_txt);

        mToast = new Toast(ShareData.sAppContext);
        mToast.setView(layout);
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.setGravity(Gravity.CENTER,0,0);
    }

    /**
     * Any unknown style falls back to the success icon.
     */
    private int styleToRes(int style) {
        switch (style) {
            case STYLE_SUCCESS:
                return R.drawable.bsvw_toast_success;
            case STYLE_FAILED:
                return R.drawable.bsvw_toast_failure;
            default:
                return R.drawable.bsvw_toast_success;
        }
    }
    private void setMsg(String msg) {
        mTvMsg.setText(msg);
    }

    private void setImage(@DrawableRes int res) {
        mIvIcon.setImageResource(res);
    }

    private void show() {
        mToast.show();
    }

    /**
     * The icon and text are replaced on the shared views before show, so each call changes what
     * the same Toast displays.
     */
    public void showToast(int style, String msg) {
        setImage(styleToRes(style));
        setMsg(msg);
        show();
    }

    public void showSuccessToast(String msg) {
        showToast(STYLE_SUCCESS, msg);
    }

    public void showFailedToast(String msg) {
        showToast(STYLE_FAILED, msg);
    }
}
