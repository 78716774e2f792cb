package com.galmevo.zxing.ui;

import android.graphics.Bitmap;
import android.os.Handler;
import android.support.annotation.Nullable;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.zxing.view.ViewfinderView;
import com.google.zxing.Result;

/**
 * 扫码页面: 预览界面和识别结果的处理由子类实现
 */
public abstract class ScanPage extends BaseFragment {

    /**
     * 识别成功
     * @param rawResult 识别结果
     * @param barcode 扫描框内的图像, 可能为空
     */
    public abstract void handleDecode(Result rawResult, @Nullable Bitmap barcode);

    /** 扫码的 Handler, 未开始扫码时为空 */
    @Nullable
    public abstract Handler getHandler();

    /** 扫描框视图 */
    @Nullable
    public abstract ViewfinderView getViewfinderView();

    /** 重新绘制扫描框 */
    public abstract void drawViewfinder();
}
